/*
 * Exposes the server's object queries as one lazily created shared instance that turns query
 * template text, a template object or raw SQL into arrays of business objects, link objects,
 * business-and-link pairs, key/value rows or string rows. Template-text entry points parse the
 * text first, return an empty array when parsing yields no template, and then pass to the
 * template-object overloads or to QueryObjectService. Count-style entry points fill an IntHolder
 * out parameter with the total. Count and raw SQL methods build or run native SQL through a
 * Hibernate session. Every public path catches any Throwable, logs it and rethrows it as a
 * localized PLException carrying a fixed error key.
 */
package com.taltatro.server.query.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.PageInfo;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.query.data.BOAndLO;
import com.taltatro.corba.query.data.BtmRefQueryOption;
import com.taltatro.corba.query.data.KV;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OQueryHelper;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.query.parsers.Parser;
import com.taltatro.server.query.service.QueryObjectService;
import com.taltatro.server.query.util.QTSqlUtil;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.omg.CORBA.IntHolder;

/**
 * @description 对象查询服务代理，提供对外本程序提供对象查询接口
 */
public class ObjectQueryServiceDelegate {

    /**
     * @fieldName: instance
     * @fieldType: ObjectQueryServiceDelegate
     * @Description: 当前类对象
     */
    private static ObjectQueryServiceDelegate instance = null;

    /**
     * @return ObjectQueryServiceDelegate
     * @description :静态实例方法，获取当前类单例
     */
    public static ObjectQueryServiceDelegate getInstance() {
        // The instance is created on the first call and every later call returns that same object.
        if (instance == null) {
            instance = new ObjectQueryServiceDelegate();
        }
        return instance;
    }

    /**
     * @param key
     * @param e
     * @return PLException
     * @description 本地化对外CORBA异常对象
     */
    private PLException getLocalVciError(String key, Throwable e) {
        // The two message arguments are the exception's short text and its detail text, in that
        // order, so the localized message can fill both.
        PLException error = new PLException(key, new String[]{VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
        // The handler resolves the key within the "PLMOQ" group and returns the localized
        // exception that callers throw.
        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMOQ");
        return rsError;
    }

    /**
     * @param qtName
     * @param qtText
     * @return QueryTemplate
     * @description 根据QTName及QtText获取OQueryTemplate类型的查询模版对象
     * @exception DocumentException
     * @exception PLException
     */
    protected QueryTemplate getQTByNamAndText(String qtName, String qtText) throws DocumentException, PLException {
        // This protected hook is the single place the text-based BTM and link finders turn text
        // into a template, so a subclass can change parsing for them; the getBOAndLOS text
        // overload and findTotalCount call OQueryHelper directly and bypass it.
        return OQueryHelper.getQTByQTText(qtName, qtText);
    }

    //region find BTM objects -----------------------------------------------------------------------------------------------------------
    /**
     * @param qtName
     * @param qtText
     * @return BusinessObject[]
     * @description 通过查询模板名称及查询模板文件内容查找对象数据，不设置查询条数
     * @exception PLException
     */
    public BusinessObject[] findBTMObjects(String qtName, String qtText) throws PLException {
        // A throwaway holder of 0 is passed, so the total the service writes is discarded and only
        // the objects are returned.
        return findBTMObjectsV2(qtName, qtText, new IntHolder(0));
    }

    /**
     * @param qtName
     * @param qtText
     * @param page
     * @param pageSize
     * @return BusinessObject[]
     * @description  通过查询模板名称及查询模板文件内容分页查找对象数据，分页设置查询条数
     * @exception PLException
     */
    public BusinessObject[] findBTMObjectsByPage(String qtName, String qtText, int page, int pageSize) throws PLException {
        // Same as the non-paged form but with paging applied; the total written to the fresh
        // holder is discarded.
        return findBTMObjectsByPageV2(qtName, qtText, page, pageSize, new IntHolder(0));
    }

    /**
     * @param qtName
     * @param qtText
     * @param count
     * @return BusinessObject[]
     * @description 通过查询模板名称及查询模板文件内容查找对象数据，以out参数形式返回对象数据总条数
     * @exception PLException
     */
    public BusinessObject[] findBTMObjectsV2(String qtName, String qtText, IntHolder count) throws PLException {
        try {
            List<BusinessObject> boList = new ArrayList<BusinessObject>();
            QueryTemplate qt = getQTByNamAndText(qtName, qtText);
            // Text that parses to no template gives an empty array rather than an error.
            if (qt == null)
                return boList.toArray(new BusinessObject[0]);
            return findBTMObjectsV2(qt, count);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findBTMObjectsV2 Error", e);
            throw getLocalVciError("P0010QT-00001", e);
        }
    }

    /**
     * @param qtName
     * @param qtText
     * @param page
     * @param pageSize
     * @param count
     * @return BusinessObject[]
     * @description 通过查询模板名称及查询模板文件内容分页查找对象数据，分页设置查询条数，以out参数形式返回对象数据总条数
     * @exception PLException
     */
    public BusinessObject[] findBTMObjectsByPageV2(String qtName, String qtText, int page, int pageSize, IntHolder count) throws PLException {
        try {
            List<BusinessObject> boList = new ArrayList<BusinessObject>();
            QueryTemplate qt = getQTByNamAndText(qtName, qtText);
            if (qt == null)
                return boList.toArray(new BusinessObject[0]);
            // Paging is set on the parsed template before the query, so the service returns only
            // the requested page while count can still receive the overall total.
            qt.setPageInfo(new PageInfo(page, pageSize));
            return findBTMObjectsV2(qt,count);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findBTMObjectsV2 Error", e);
            throw getLocalVciError("P0010QT-00001", e);
        }
    }

    /**
     * @param qtName
     * @param qtText
     * @param count
     * @param btmRefQueryOptions
     * @return BusinessObject[]
     * @description 查询业务对象对象数组
     * @exception PLException
     */
    public BusinessObject[] findBTMObjectsV3(String qtName, String qtText, IntHolder count, BtmRefQueryOption[] btmRefQueryOptions) throws PLException {
        try {
            List<BusinessObject> boList = new ArrayList<BusinessObject>();
            QueryTemplate qt = getQTByNamAndText(qtName, qtText);
            if (qt == null)
                return boList.toArray(new BusinessObject[0]);
            // btmRefQueryOptions is passed through unchanged to the service's V3 query, which is
            // the only difference from the V2 path.
            return findBTMObjectsV3(qt,count, btmRefQueryOptions);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findBTMObjectsV3 Error", e);
            throw getLocalVciError("P0010QT-00001", e);
        }
    }

    /**
     * @param qt
     * @return BusinessObject[]
     * @description 通过查询模板对象查询业务对象数组，默认情况下不返回对象总条数
     * @exception PLException
     */
    public BusinessObject[] findBTMObjects(QueryTemplate qt) throws PLException {
        // No total is needed here, so a fresh holder absorbs the count.
        return findBTMObjectsV2(qt, new IntHolder(0));
    }

    /**
     * @param qt
     * @param count
     * @return BusinessObject[]
     * @description 通过查询模板对象查询业务对象数组，以out参数形式返回对象总条数
     * @exception PLException
     */
    public BusinessObject[] findBTMObjectsV2(QueryTemplate qt, IntHolder count) throws PLException {
        try {
            List<BusinessObject> boList = new ArrayList<BusinessObject>();
            if (qt == null)
                return boList.toArray(new BusinessObject[0]);

            // A null holder is replaced so the service always has somewhere to write; the caller
            // then never sees the total.
            if(count==null)
                count=new IntHolder(0);

            // The service fills count for the template's own business type only; objects added by
            // the child-type step below are not included in that total.
            boList = QueryObjectService.getInstance().findBtmObjectsV2(qt,count);
            // 处理子节点查询
            findBTMObjectChildrenDatas(qt, boList);
            // The list holds the main type's objects first, then each child type's objects in the
            // order the children were returned.
            return boList.toArray(new BusinessObject[0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findBTMObjectsV2 Error", e);
            throw getLocalVciError("P0010QT-00001", e);
        }
    }

    /**
     * @param qt
     * @param count
     * @param btmRefQueryOptions
     * @return BusinessObject[]
     * @description 通过查询模板对象查询业务对象数组，以out参数形式返回对象总条数
     * @exception PLException
     */
    public BusinessObject[] findBTMObjectsV3(QueryTemplate qt, IntHolder count, BtmRefQueryOption[] btmRefQueryOptions) throws PLException {
        try {
            List<BusinessObject> boList = new ArrayList<BusinessObject>();
            if (qt == null)
                return boList.toArray(new BusinessObject[0]);

            if(count==null)
                count=new IntHolder(0);

            // Same flow as findBTMObjectsV2, except the reference query options reach the service;
            // the child-type step after it still uses the plain findBtmObjects call without these
            // options.
            boList = QueryObjectService.getInstance().findBtmObjectsV3(qt,count,btmRefQueryOptions);
            // 处理子节点查询
            findBTMObjectChildrenDatas(qt, boList);
            return boList.toArray(new BusinessObject[0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findBTMObjectsV3 Error", e);
            throw getLocalVciError("P0010QT-00001", e);
        }
    }

    /**
     * @description: 查询业务对象类型孩子节点的不同类型对象
     * @param qt
     * @param boList
     * @return void
     * @exception Throwable
     */
    protected void findBTMObjectChildrenDatas(QueryTemplate qt, List<BusinessObject> boList) throws Throwable {
        // Nothing is added unless the template asks for child types, so a plain template leaves
        // boList as the main query returned it.
        if (qt.isQueryChildren()) {
            // The child types are looked up from the template's current business type before the
            // loop changes that type.
            BizType[] btms = ServerServiceProvider.getOMDService().getBTMService().getChildrenBizTypes(qt.getBtmType());
            for (int i = 0; i < btms.length; i++) {
                // The shared template is changed in place for each child query, so after the loop
                // its business type is the last child's name; a caller that reuses qt afterwards
                // sees that name.
                qt.setBtmType(btms[i].name);
                // findBtmObjects is used, not the V2 form, so these rows do not change any count,
                // while the condition and any paging set on qt still apply to each child query.
                boList.addAll(QueryObjectService.getInstance().findBtmObjects(qt));
            }
        }
    }

    //endregion

    //region  find link objects  ------------------------------------------------------------------------------------------------
    /**
     * @param qtName
     * @param qtText
     * @return LinkObject[]
     * @description 根据查询模板名称及模板内容，查询链接类型数据，默认情况不返回对象的总数
     * @exception PLException
     */
    public LinkObject[] findLTObjects(String qtName, String qtText) throws PLException {
        // The total is written to a throwaway holder, so only the link objects come back.
        return findLTObjectsV2(qtName, qtText, new IntHolder(0));
    }


    /**
     * @param qtName
     * @param qtText
     * @param page
     * @param pageSize
     * @return LinkObject[]
     * @description 根据查询模板名称及模板内容分页，查询链接类型数据
     * @exception PLException
     */
    public LinkObject[] findLTObjectsByPage(String qtName, String qtText, int page, int pageSize) throws PLException {
        // Delegates with a fresh holder, so the total from the paged query is discarded.
        return findLTObjectsByPageV2(qtName, qtText, page, pageSize, new IntHolder(0));
    }

    /**
     * @param qtName
     * @param qtText
     * @param count
     * @return LinkObject[]
     * @description 根据查询模板名称及模板内容，查询链接类型数据，返回对象数据的总数据
     * @exception PLException
     */
    public LinkObject[] findLTObjectsV2(String qtName, String qtText, IntHolder count) throws PLException {
        try {
            List<LinkObject> loList = new ArrayList<LinkObject>();
            QueryTemplate qt = getQTByNamAndText(qtName, qtText);
            if (qt == null)
                return loList.toArray(new LinkObject[0]);
            // Level 1 templates use the one-level link query; any other level uses the general
            // query and may be filtered afterwards.
            if (qt.getLevel() == 1) {
                loList = QueryObjectService.getInstance().findLinkObjectOneLevelV2(qt, count);
            } else {
                loList = QueryObjectService.getInstance().findLinkObjectV2(qt, count);
                int recReturnMode = qt.getRecReturnMode();
                // Only when the template's rec return mode is 2 does filterLos replace the list;
                // any other mode returns the query result as is.
                if (recReturnMode == 2) {
                    loList = QueryObjectService.getInstance().filterLos(loList);
                }
            }
            return loList.toArray(new LinkObject[0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findLTObjectsV2 Error", e);
            throw getLocalVciError("P0010QT-00002", e);
        }
    }

    /**
     * @param qtName
     * @param qtText
     * @param page
     * @param pageSize
     * @param count
     * @return LinkObject[]
     * @description 根据查询模板名称及模板内容分页，查询链接类型数据以及总体对象数据
     * @exception PLException
     */
    public LinkObject[] findLTObjectsByPageV2(String qtName, String qtText, int page, int pageSize, IntHolder count) throws PLException {
        try {
            List<LinkObject> loList = new ArrayList<LinkObject>();
            QueryTemplate qt = getQTByNamAndText(qtName, qtText);
            if (qt == null)
                return loList.toArray(new LinkObject[0]);
            // Paging is set before the level check, so it reaches both the one-level and the
            // general link query.
            qt.setPageInfo(new PageInfo(page, pageSize));
            if (qt.getLevel() == 1) {
                loList = QueryObjectService.getInstance().findLinkObjectOneLevelV2(qt, count);
            } else {
                loList = QueryObjectService.getInstance().findLinkObjectV2(qt, count);
                int recReturnMode = qt.getRecReturnMode();
                if (recReturnMode == 2) {
                    loList = QueryObjectService.getInstance().filterLos(loList);
                }
            }
            return loList.toArray(new LinkObject[0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findLTObjectsV2 Error", e);
            throw getLocalVciError("P0010QT-00002", e);
        }
    }

    /**
     * @param qtName
     * @param qtText
     * @param btmOId
     * @return BOAndLO[]
     * @description  查询主业务及链接类型对象数组，从View取数
     * @exception PLException
     */
    public BOAndLO[] getBOAndLOS(String qtName, String qtText, String btmOId) throws PLException {
        try {
            // Parsing calls OQueryHelper directly, so an override of getQTByNamAndText does not
            // affect this method.
            QueryTemplate qt = OQueryHelper.getQTByQTText(qtName, qtText);
            if (qt == null)
                return new BOAndLO[0];
            List<BOAndLO> list = null;
            // btmOId is only used by the non-level-1 view query; level 1 templates ignore it.
            if (qt.getLevel() == 1) {
                list = QueryObjectService.getInstance().findBOAndLOByViewOneLevel(qt);
            } else {
                list = QueryObjectService.getInstance().findBOAndLOByView(qt, btmOId);
                int recReturnMode = qt.getRecReturnMode();
                // As with links, a rec return mode of 2 sends the pairs through filterLoAndBOs;
                // other modes keep the view result unchanged.
                if (recReturnMode == 2) {
                    list = QueryObjectService.getInstance().filterLoAndBOs(list);
                }
            }
            return list.toArray(new BOAndLO[0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("getBOAndLOS Error", e);
            throw getLocalVciError("P0010QT-00007", e);
        }
    }
    //endregion

    /**
     * @param qt
     * @param btmOId
     * @return BOAndLO[]
     * @description  查询主业务及链接类型对象数组，从View取数
     * @exception PLException
     */
    public BOAndLO[] getBOAndLOS(QueryTemplate qt, String btmOId) throws PLException {
        try {
            if (qt == null)
                return new BOAndLO[0];
            List<BOAndLO> list = null;
            // Same branching as the text-based overload, for callers that already hold a template
            // object.
            if (qt.getLevel() == 1) {
                list = QueryObjectService.getInstance().findBOAndLOByViewOneLevel(qt);
            } else {
                list = QueryObjectService.getInstance().findBOAndLOByView(qt, btmOId);
                int recReturnMode = qt.getRecReturnMode();
                if (recReturnMode == 2) {
                    list = QueryObjectService.getInstance().filterLoAndBOs(list);
                }
            }
            return list.toArray(new BOAndLO[0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("getBOAndLOS Error", e);
            throw getLocalVciError("P0010QT-00007", e);
        }
    }

    /**
     * @param typeName
     * @param version
     * @return BusinessObject[]
     * @description  根据业务对象类型名称和版本号查询当前类型的所有业务对象信息
     * @exception PLException
     */
    public BusinessObject[] findBTMObjectsByTypeNameAndVersion(String typeName, int version) throws PLException {
        try {
            List<BusinessObject> boList = new ArrayList<BusinessObject>();
            // The template is built by hand rather than parsed, with type "btm" and no condition,
            // so every object of typeName at the given version is selected.
            QueryTemplate qt = new QueryTemplate();
            qt.setType("btm");
            qt.setBtmType(typeName);
            List<String> clauseList = new ArrayList<String>();
            // The single "*" clause asks for all attributes of each object.
            clauseList.add("*");
            qt.setClauseList(clauseList);
            // The version value is placed on the template and handed to findBtmObjects, which is
            // where it takes effect.
            qt.setVersion(version);
            boList = QueryObjectService.getInstance().findBtmObjects(qt);
            return boList.toArray(new BusinessObject[0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findBTMObjectsByTypeNameAndVersion Error", e);
            throw getLocalVciError("P0010QT-00010", e);
        }
    }

    /**
     * @param qtName
     * @param qtText
     * @return int
     * @description 根据查询模板名以及模板内容查询对象总数量信息
     * @exception PLException
     */
    public int findTotalCount(String qtName, String qtText) throws PLException {
        StringBuilder sql = new StringBuilder();
        try {
            int totalCount = 0;
            QueryTemplate qt = OQueryHelper.getQTByQTText(qtName, qtText);
            // A link template whose business type is "*" may point at several business types, so
            // one count is run per type and the results are summed; any other template gets a
            // single count query. qt is not checked for null before this point.
            if (qt.getType().equals("link") && qt.getBtmType().equals("*")) {
                String ltName = qt.getLinkType();
                LinkType lt = OMCacheProvider.getLinkType(ltName);
                String[] btmNames = null;
                // The direction "opposite" takes the link type's from-side business types; any
                // other direction takes the to-side types.
                if (qt.getDirection().equals("opposite")) {
                    btmNames = lt.btmItemsFrom;
                } else {
                    btmNames = lt.btmItemsTo;
                }
                for (int i = 0; i < btmNames.length; i++) {
                    // The builder is shared across iterations and is declared outside the try, so
                    // it must be cleared before each type's statement is built.
                    sql.setLength(0);
                    // Setting the business type before building the Parser lets each iteration's
                    // parser target that type; the template keeps the last type after the loop.
                    qt.setBtmType(btmNames[i]);
                    sql.append("select count(*) from ");
                    Parser parser = new Parser(qt);
                    String queryType = parser.getQueryType();
                    sql.append(queryType);
                    // The "1 = 1" predicate lets each optional filter below begin with "and"
                    // whatever came before it.
                    sql.append(" where 1 = 1 ");
                    Condition condition = qt.getCondition();
                    if (condition != null) {
                        sql.append("and ");
                        // The condition is turned into SQL by QTSqlUtil with the flag true and
                        // joined with "and"; with no condition the count covers every row the
                        // constraints below allow.
                        sql.append(QTSqlUtil.getSql(qt, true));
                    }
                    // Revision, version and secret-check fragments from the parser are appended as
                    // given, so each must start with its own connector if it is not empty.
                    sql.append(parser.getRevConstraint());
                    sql.append(parser.getVerConstraint());
                    // The grant-right fragment is added only when the parser's right switch is on,
                    // the template type is "btm" and the template's right flag is set.
                    if (parser.isRightSwitch() && qt.getType().equals("btm") && qt.isRightFlag()) {
                        sql.append(parser.getGrandRightSQL());
                    }
                    sql.append(parser.getSecretCheckSql());
                    Session session = HibernateSessionFactory.getSession();
                    SQLQuery sqlQuery = session.createSQLQuery(sql.toString());
                    List<?> list = sqlQuery.list();
                    // The count comes back as a single BigDecimal in the first row; each type's
                    // count is added, so types counting 3 and 5 give a total of 8.
                    totalCount += ((BigDecimal) list.get(0)).intValue();
                }
                return totalCount;
            }
            // other types
            sql.append("select count(*) from ");
            // Non-wildcard templates follow the same build steps once, with the template's own
            // business type.
            Parser parser = new Parser(qt);
            String queryType = parser.getQueryType();
            sql.append(queryType);
            sql.append(" where 1 = 1 ");
            Condition condition = qt.getCondition();
            if (condition != null) {
                sql.append("and ");
                sql.append(QTSqlUtil.getSql(qt, true));
            }
            sql.append(parser.getRevConstraint());
            sql.append(parser.getVerConstraint());
            if (parser.isRightSwitch() && qt.getType().equals("btm") && qt.isRightFlag()) {
                sql.append(parser.getGrandRightSQL());
            }
            sql.append(parser.getSecretCheckSql());
            Session session = HibernateSessionFactory.getSession();
            SQLQuery sqlQuery = session.createSQLQuery(sql.toString());
            List<?> list = sqlQuery.list();
            // The single count is converted to int from the BigDecimal the code casts it to.
            totalCount = ((BigDecimal) list.get(0)).intValue();
            return totalCount;
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("findTotalCount Error", e);
            throw getLocalVciError("P0010QT-00012", e);
        }
    }

    /**
     * @param sql
     * @return KV[][]
     * @description 根据sql语句查询数据
     * @exception PLException
     */
    public KV[][] queryBySql(String sql) throws PLException {
        try {
            Session session = HibernateSessionFactory.getSession();
            SQLQuery sqlQuery = session.createSQLQuery(sql);
            // Each row becomes a map from column alias to value, which is what lets the loop below
            // keep column names as keys.
            sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            List<?> list = sqlQuery.list();
            List<KV[]> listKVs = new ArrayList<KV[]>();
            for (int i = 0; i < list.size(); i++) {
                List<KV> listKV = new ArrayList<KV>();
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) list.get(i);
                // Pairs are added in the map's key iteration order, so callers should find values
                // by key rather than by position.
                for (String key : map.keySet()) {
                    Object value = map.get(key);
                    listKV.add(new KV(key, getValueString(value)));
                }
                listKVs.add(listKV.toArray(new KV[0]));
            }
            // Each row is its own KV array, so rows may differ in length only if the maps differ;
            // no rows gives an empty outer array.
            return listKVs.toArray(new KV[0][0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("queryBySql Error", e);
            throw getLocalVciError("P0010QT-00014", e);
        }
    }


    /**
     * @param value
     * @return String
     * @description 获取值对应的字符串格式值
     */
    private String getValueString(Object value) {
        // Null columns become empty strings, so the returned arrays never contain null values.
        if (value == null) {
            return "";
        }
        // Timestamp and java.sql.Date values are both sent as milliseconds since the epoch in
        // decimal text, for example a timestamp at the epoch plus one second becomes "1000"; every
        // other type uses its toString.
        if (value instanceof Timestamp) {
            Timestamp ts = (Timestamp) value;
            return String.valueOf(ts.getTime());
        } else if (value instanceof Date) {
            Date ts = (Date) value;
            return String.valueOf(ts.getTime());
        } else {
            return value.toString();
        }

    }

    /**
     * @param sql
     * @return String[][]
     * @description 根据sql语句查询数据
     * @exception PLException
     */
    public String[][] queryBySqlWithoutKey(String sql) throws PLException {
        // Passing null parameters means the SQL runs with no bindings.
        return queryBySqlWithoutKeyExec(sql, null);
    }

    /**
     * @param sql
     * @param paramValues
     * @return String[][]
     * @description 根据sql语句查询数据
     * @exception PLException
     */
    public String[][] queryBySqlAndValuesWithoutKey(String sql, String[] paramValues) throws PLException {
        // Each value in paramValues is bound to a positional placeholder in the SQL in array
        // order.
        return queryBySqlWithoutKeyExec(sql, paramValues);
    }

    /**
     * @param sql
     * @param paramValues
     * @return String[][]
     * @description 根据sql语句和参数的值执行查询语句
     * @exception PLException
     */
    protected String[][] queryBySqlWithoutKeyExec(String sql, String[] paramValues) throws PLException {
        try {
            Session session = HibernateSessionFactory.getSession();
            SQLQuery sqlQuery = session.createSQLQuery(sql);
            // Null or empty paramValues skip binding entirely.
            if(paramValues!=null&&paramValues.length>0) {
                for (int i = 0; i < paramValues.length; i++) {
                    // Values are bound as strings at zero-based positions, so paramValues[0] fills
                    // the first placeholder.
                    sqlQuery.setString(i,paramValues[i]);
                }
            }
            List<?> re = sqlQuery.list();
            List<String[]> lists = new ArrayList<String[]>();
            if (re.size() > 0) {
                // The shape of the first row decides how every row is read: an Object[] means
                // multi-column rows, anything else means one column per row.
                if (re.get(0) instanceof Object[]) {
                    for (Object obj : re) {
                        Object[] values = (Object[]) obj;
                        List<String> list = new ArrayList<String>();
                        for (Object value : values) {
                            list.add(getValueString(value));
                        }
                        lists.add(list.toArray(new String[0]));
                    }

                } else {
                    // Single-column results come back as plain values, so each is wrapped in a
                    // one-element array; for example two rows "a" and "b" become {{"a"},{"b"}}.
                    for (Object obj : re) {
                        List<String> list = new ArrayList<String>();
                        list.add(getValueString(obj));
                        lists.add(list.toArray(new String[0]));
                    }
                }
            }
            // An empty result set gives a zero-length outer array, not null.
            return lists.toArray(new String[0][0]);
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("queryBySqlWithoutKeyExec Error", e);
            throw getLocalVciError("P0010QT-00014", e);
        }

    }

}
