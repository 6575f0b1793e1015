/*
 * Runs native SQL queries described by a QueryTemplate and turns each result row into business
 * objects, link objects, or link-and-object pairs. Each find method first widens or filters the
 * template's clause list into qualified column names and appends a count marker clause. It then
 * sets the list back on the template, has a Parser or a subclass build the SQL, strips the table
 * qualifiers from the list and reads each row by clause position or by upper-case column alias.
 * Reference queries, whose clauses look like "owner.name", add left joins to the referenced
 * business type tables and map generated column aliases back to those dotted names. Link queries
 * either read the CONNECT_BY_ISLEAF and LEVEL pseudocolumns from the row or take leaf flags from a
 * second start-with query keyed by link OID, and two of the mappers run rows on a thread pool
 * created for each call.
 */
package com.taltatro.server.query.service;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.query.data.BOAndLO;
import com.taltatro.corba.query.data.BtmRefQueryOption;
import com.taltatro.omd.constants.BusinessConstants;
import com.taltatro.omd.constants.LinkConstants;
import com.taltatro.omd.constants.SystemAttribute;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OQueryHelper;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.query.parsers.BtmRefQueryParser;
import com.taltatro.server.query.parsers.Parser;
import com.taltatro.server.query.parsers.ParserForOneLevel;
import com.taltatro.server.query.refquery.utils.RefQueryUtils;
import com.taltatro.server.query.util.ServerTool;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.omg.CORBA.IntHolder;

/**
 * Two pieces of state outlive a call: the processor count used to size thread pools and the
 * attribute definition cache. Everything else lives in locals. The find methods do replace the
 * clause list on the QueryTemplate they are given, so a caller reading the template afterwards
 * sees the widened list with the count marker appended.
 */
public class QueryObjectService {
    /**
     * getInstance creates this on first use and returns it from then on.
     */
    private static QueryObjectService queryObj = null;

    /**
     * Read once when the instance is built. executeSqlForLinkWithVersion and executeSqlForBOAndLO
     * each create a fixed pool of this many threads on every call, so a machine reporting 8
     * processors gets up to 8 workers per such call.
     */
    private int nCpu = Runtime.getRuntime().availableProcessors();

    /**
     * Wraps a failure into a VCIError whose key is the given message key and whose two arguments
     * are the exception text and its detail. It then passes that error through
     * ExceptionLocalHandler with the "PLMOQ" argument to get the localized error that the
     * executeSql methods throw.
     */
    private VCIError getLocalVciError(String key, Throwable e) {
        VCIError error = new VCIError(key, new String[]{VciExceptionTool.getExceptionStr(e),
                VciExceptionTool.getExceptionDetail(e)});
        VCIError rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMOQ");
        return rsError;
    }

    /**
     * The first call builds the shared instance, and later calls return that same object.
     */
    public static QueryObjectService getInstance() {
        if (queryObj == null) {
            queryObj = new QueryObjectService();
        }
        return queryObj;
    }

    /**
     * Same as findBtmObjectsV2 with a throwaway count holder, so the total row count is not
     * returned.
     */
    public List<BusinessObject> findBtmObjects(QueryTemplate queryTemplate)
            throws Throwable {
        return findBtmObjectsV2(queryTemplate, new IntHolder(0));
    }

    /**
     * Business object query driven by the template's clause list. "*" or a children query selects
     * every system and user attribute, and plain names select only those names. Any name
     * containing a dot, such as "owner.name", hands the whole query to findBtmObjectsV3 as a
     * reference query. count receives the total carried by the count marker column.
     */
    public List<BusinessObject> findBtmObjectsV2(QueryTemplate queryTemplate,
                                                 IntHolder count) throws Throwable {
        List<BtmRefQueryOption> refOpts = new ArrayList<BtmRefQueryOption>();
        List<String> clauseList = queryTemplate.getClauseList();
        // Either condition replaces the requested names with the full column list, so dotted names
        // are not examined on this branch.
        if (clauseList.contains("*") || queryTemplate.isQueryChildren()) {
            clauseList = getAllAbNamesForBtm(queryTemplate.getBtmType());
        } else {
            if (clauseList.size() > 0) {

                boolean hasRefQuery = false;
                // This is the template's own list, so removing dotted names through the iterator
                // also removes them from the template.
                List<String> list = queryTemplate.getClauseList();
                for (Iterator<String> its = list.iterator(); its.hasNext(); ) {
                    String clause = its.next();

                    if (clause.indexOf(".") >= 0) {
                        if (!hasRefQuery) {
                            hasRefQuery = true;
                        }
                        // Only "attr.refattr", which splits into exactly two parts, becomes a
                        // reference option; its referenced type is left empty for findBtmObjectsV3
                        // to fill from the attribute definition. "a.b.c" splits into three parts
                        // and is dropped, yet it still sets hasRefQuery.
                        String[] kvs = clause.split("\\.");
                        int len = kvs.length;
                        if (len == 2) {
                            BtmRefQueryOption refOpt = new BtmRefQueryOption(kvs[0], "", new String[]{kvs[1]});
                            refOpts.add(refOpt);
                        }

                        // Every dotted clause leaves the list, including ones that produced no
                        // option, so only plain names remain for the base table.
                        its.remove();
                    }
                }
                clauseList = list;
                queryTemplate.setClauseList(clauseList);
                // The plain names kept in the list reach findBtmObjectsV3 through the template and
                // are resolved there together with the options collected above.
                if (hasRefQuery) {
                    return findBtmObjectsV3(queryTemplate, count, refOpts.toArray(new BtmRefQueryOption[0]));
                }


                // With no dotted names, the plain names are qualified against the base table.
                // Names that are not attributes of the type come back as empty placeholders
                // instead of failing.
                clauseList = getSelectedAbNamesForBtm(
                        queryTemplate.getBtmType(),
                        queryTemplate.getClauseList());
            }
        }

        Parser parser = new Parser(queryTemplate);
        // Appended last, so the count column is the final clause. With an empty clause list and no
        // "*", this adds to the template's own list.
        clauseList.add("##VCI_COUNT_VCI##");
        // The template holds the final list, count marker included, before parseToSql builds the
        // SQL from it.
        queryTemplate.setClauseList(clauseList);
        String sql = parser.parseToSql();
        // Qualifiers are stripped only after parsing, so the names match attribute names: "T.name"
        // becomes "name", while "'' as foo" has no dot and is kept. The executor reads column k of
        // each row as clause k, so this list keeps the order the SELECT was built from.
        clauseList = removeTableName(clauseList);
        List<BusinessObject> objList = executeSqlForBtmAndClauseV2(clauseList,
                sql, count, parser);
        return objList;
    }

    /**
     * Business object query with references. Each BtmRefQueryOption names a reference attribute of
     * the queried type and the attributes to read from the type it points to. Each referenced
     * table gets a left join, and its columns are selected under generated aliases that the row
     * mapper turns back into names like "owner.name". Plain names from the clause list are still
     * selected from the base table.
     */
    public List<BusinessObject> findBtmObjectsV3(QueryTemplate queryTemplate,
                                                 IntHolder count, BtmRefQueryOption[] btmRefQueryOptions) throws Throwable {

        List<String> joinOnTables = new ArrayList<String>();
        Map<String, String> refBtmNameMap = new HashMap<String, String>();
        Map<String, Integer> refSameBtmNameMap = new HashMap<String, Integer>();
        Map<String, Set<String>> refSameBtmNameAttrMap = new HashMap<String, Set<String>>();
        // Referenced table name plus lower-cased reference attribute to the join alias given to
        // that attribute.
        Map<String, String> refAttrAliasMap = new HashMap<String, String>();
        // Number of letter aliases given so far, over all referenced tables.
        int refLetterAliasCount = 0;

        Map<String, String> refBtmQueryAttrToAliasMap = new HashMap<String, String>();
        Map<String, String> refBtmQueryAliasToAttrMap = new HashMap<String, String>();
        Map<String, String> dotRemoveTableNameClauseMap = new HashMap<String, String>();
        List<String> clauseList = queryTemplate.getClauseList();
        // A request for all columns ignores the reference options and runs as a plain query.
        if (clauseList.contains("*") || queryTemplate.isQueryChildren()) {
            return findBtmObjectsV2(queryTemplate, count);
        } else {
            // With an empty clause list and no options, nothing below is built, and the parser
            // runs on the template with only the count marker added.
            if (clauseList.size() > 0 || (btmRefQueryOptions != null && btmRefQueryOptions.length > 0)) {
                String btmTableName = OmdHelper.getBTTableName(queryTemplate.getBtmType());
                List<String> list = queryTemplate.getClauseList();
                // Options are processed in order, and that order decides which join aliases and
                // column alias letters are handed out.
                for (BtmRefQueryOption refOpt : btmRefQueryOptions) {
                    if (StringUtils.isEmpty(refOpt.attrName)) {
                        continue;
                    }
                    // The attribute name is pasted into the join text, so it must pass the
                    // identifier check; a bad name stops the query with IllegalArgumentException.
                    checkColumnName(refOpt.attrName);
                    if (StringUtils.isEmpty(refOpt.refBtmName)) {
                        // Options built by findBtmObjectsV2 arrive with an empty type. The type is
                        // read from the attribute definition's "btm=" entry, and an attribute
                        // without one is skipped.
                        String refBtmName = this.getAttrRefBtmName(refOpt.attrName);
                        if (StringUtils.isEmpty(refBtmName)) {
                            continue;
                        }
                        refOpt.refBtmName = refBtmName;
                    }
                    // An option with nothing to read adds neither a join nor columns.
                    if (refOpt.refBtmQueryAttrs.length == 0) {
                        continue;
                    }
                    // trueRefTable is the real table to join, and refBtmTable becomes the join
                    // alias. When the attribute points back to the queried type itself, the alias
                    // drops "PLATFORM" and gains "_1". A table named PLATFORMX is then joined as
                    // "platformx x_1", and its columns do not clash with the base table.
                    String refBtmTable = OmdHelper.getBTTableName(refOpt.refBtmName);
                    String trueRefTable = refBtmTable.toLowerCase();
                    if (btmTableName.equals(refBtmTable)) {
                        refBtmTable = refBtmTable.replace("PLATFORM", "") + "_1";
                    }


                    // Identifies one reference attribute on one referenced table, e.g. "X_1.owner"
                    // with the attribute trimmed and lower-cased. A repeated option uses it to
                    // find the alias its join already has.
                    String refAttrKey = refBtmTable + "." + refOpt.attrName.trim().toLowerCase();
                    // A table seen before means one of two cases. The same reference attribute
                    // again reuses its alias. A different attribute pointing at the same type
                    // needs a second join under a new letter alias.
                    if (refSameBtmNameMap.containsKey(refBtmTable)) {

                        int max = 0;
                        if (refSameBtmNameMap.containsKey(refBtmTable)) {
                            max = refSameBtmNameMap.get(refBtmTable);
                        }

                        boolean isNewReferTable = true;
                        if (refSameBtmNameAttrMap.containsKey(refBtmTable)) {
                            Set<String> attrSet = refSameBtmNameAttrMap.get(refBtmTable);
                            if (attrSet.contains(refOpt.attrName.trim().toLowerCase())) {
                                isNewReferTable = false;
                            } else {

                                attrSet.add(refOpt.attrName.trim().toLowerCase());
                            }

                            refSameBtmNameAttrMap.put(refBtmTable, attrSet);
                        }
                        if (isNewReferTable) {
                            refSameBtmNameMap.put(refBtmTable, max + 1);

                            // Only a second or later distinct reference attribute to the same
                            // table reaches this point, and it needs its own join. It gets a
                            // one-letter alias from a running count kept over all referenced
                            // tables. The first such alias is 'A' + 1 + 1 = 'C' and the next is
                            // 'D'. The per-table count is stored under the table name before
                            // refBtmTable is replaced by the letter. A reference attribute already
                            // seen for this table reuses the alias recorded for it, which already
                            // has a join, so no second join is added for it.
                            refBtmTable = String.valueOf((char) ('A' + (++refLetterAliasCount) + 1));
                            refAttrAliasMap.put(refAttrKey, refBtmTable);
                        } else {
                            refBtmTable = refAttrAliasMap.get(refAttrKey);
                        }
                    } else {
                        // On the first reference to this table, the attribute is recorded, the
                        // table's count starts at 1, and the table name itself is used as the join
                        // alias.
                        Set<String> attrSet = new HashSet<String>();
                        attrSet.add(refOpt.attrName.trim().toLowerCase());
                        refSameBtmNameAttrMap.put(refBtmTable, attrSet);


                        refSameBtmNameMap.put(refBtmTable, 1);
                        refAttrAliasMap.put(refAttrKey, refBtmTable);
                    }
                    for (String refBtmAttr : refOpt.refBtmQueryAttrs) {
                        checkColumnName(refBtmAttr);
                        // Lower case, so the qualifier matches the lower-cased alias written into
                        // the join text.
                        String queryField = (refBtmTable + "." + refBtmAttr).toLowerCase();
                        // The column alias letter grows with the number of distinct referenced
                        // columns selected so far. The first column gets 'b', e.g. "b__name", and
                        // the second 'c', e.g. "c__id"; the double underscore separates the letter
                        // from the attribute.
                        char refAliasChar = (char) ('A' + refBtmQueryAttrToAliasMap.size() + 1);
                        String alias = (refAliasChar + "__" + refBtmAttr).toLowerCase();
                        // Lets the row mapper report the column under the requested dotted name,
                        // so alias "b__name" of option owner comes back as attribute "owner.name".
                        String aliasColumnName = (refOpt.attrName + "." + refBtmAttr).toLowerCase();
                        refBtmQueryAttrToAliasMap.put(queryField, alias);
                        refBtmQueryAliasToAttrMap.put(alias, aliasColumnName);
                        // Added to the template's own clause list, so getSelectedAbNamesForBtmV3
                        // sees it next to the plain names.
                        list.add(queryField);
                        // This is the exact "<field> as <alias>" text that
                        // getSelectedAbNamesForBtmV3 later produces through the same helper.
                        // removeTableNameV3 keeps clauses found under these keys whole.
                        String key = getAppendAliasClause(queryField, alias);
                        dotRemoveTableNameClauseMap.put(key, key);
                    }
                    // One join per alias: a later option that reuses an alias adds columns but no
                    // join. The fragment reads " left join platformx x_1 on x_1.oid=<base
                    // table>.<reference attribute> ", matching the referenced object's oid to the
                    // value stored in the reference column.
                    if (!refBtmNameMap.containsKey(refBtmTable)) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(" ");
                        sb.append("left join");
                        sb.append(" ");
                        sb.append(trueRefTable);
                        sb.append(" ");
                        sb.append(refBtmTable.toLowerCase());
                        sb.append(" ");
                        sb.append("on");
                        sb.append(" ");
                        sb.append(refBtmTable.toLowerCase() + ".oid=");
                        sb.append(btmTableName + ".");
                        sb.append(refOpt.attrName);
                        sb.append(" ");
                        joinOnTables.add(sb.toString());
                        refBtmNameMap.put(refBtmTable, refOpt.refBtmName);
                    }
                }
                queryTemplate.setClauseList(list);
                // The template now holds plain names plus the qualified referenced fields. This
                // call turns them into system columns, base attributes and aliased reference
                // columns, and drops anything else.
                clauseList = getSelectedAbNamesForBtmV3(
                        queryTemplate.getBtmType(),
                        queryTemplate.getClauseList(), refBtmQueryAttrToAliasMap);
            }
            // Anonymous parser that appends each collected join fragment, separated by spaces, to
            // the text super.getQueryType returns, so the joins become part of whatever the parser
            // builds from that text. Without joins the parent text is returned unchanged.
            Parser parser = new BtmRefQueryParser(queryTemplate) {
                @Override
                public String getQueryType() {
                    String res = super.getQueryType();
                    if (joinOnTables.size() > 0) {
                        StringBuffer sb = new StringBuffer(res);
                        for (String string : joinOnTables) {
                            sb.append(" ").append(string);
                        }
                        sb.append(" ");
                        res = sb.toString();
                        return res;
                    }
                    return res;
                }
            };
            // The count marker goes after every selected column, so it is also the last clause
            // once qualifiers are removed.
            clauseList.add("##VCI_COUNT_VCI##");
            queryTemplate.setClauseList(clauseList);
            String sql = parser.parseToSql();
            // Aliased reference clauses are kept whole so the row mapper can take the alias after
            // " as "; every other clause loses its qualifier.
            clauseList = removeTableNameV3(clauseList, dotRemoveTableNameClauseMap);
            List<BusinessObject> objList = executeSqlForBtmAndClauseV3(clauseList,
                    sql, count, parser, refBtmQueryAliasToAttrMap);
            return objList;
        }
    }

    /**
     * Attribute definitions by name, filled on first lookup by getAttribItem and kept for the life
     * of this instance. Entries are only added, so a definition fetched once is reused by later
     * calls.
     */
    private Map<String, AttributeDef> apMap = new HashMap<>();

    /**
     * Reads the referenced type from the definition's other text, taken as "key=value" pairs split
     * on ';'. With "btm=part;x=1" the result is "part". Keys match without regard to case and both
     * sides are trimmed. Pairs without '=' are skipped, and "" means the attribute refers to no
     * type.
     */
    protected String getAttrRefBtmName(String attrName) throws VCIError {
        String[] names = getAttribItem(attrName).other.split(";");
        for (String string : names) {
            String[] kvs = string.split("=");
            if (kvs.length < 2) {
                continue;
            }
            String key = kvs[0].trim();
            String val = kvs[1].trim();
            if ("btm".equalsIgnoreCase(key)) {
                return val;
            }
        }
        return "";
    }

    /**
     * Checks the cache first and falls back to OMCacheProvider, storing the answer. A null answer
     * is stored too but reads back as a miss, so the next call asks the provider again.
     */
    protected AttributeDef getAttribItem(String attrName) throws VCIError {
        AttributeDef ai = apMap.get(attrName);
        if (ai == null) {
            ai = OMCacheProvider.getAttribute(attrName);
            apMap.put(attrName, ai);
        }
        return ai;
    }

    /**
     * Maps each row of the reference query. Each row is an Object[] whose column k holds the value
     * of clause k, so the clause list must be in SELECT order. A name is the text after " as "
     * when present and is then translated through the alias map, so "x_1.name as b__name" yields
     * attribute "owner.name".
     */
    private List<BusinessObject> executeSqlForBtmAndClauseV3(
            List<String> clauseList, String sql, IntHolder count, Parser parser, Map<String, String> refBtmQueryAliasToAttrMap) {
        List<BusinessObject> objList = new ArrayList<BusinessObject>();
        Session session = HibernateSessionFactory.getSession();

        ServerWithLog4j.logger.debug(sql);
        SQLQuery sqlquery = session.createSQLQuery(sql);
        // All rows are loaded into memory at once, and one BusinessObject is built per row.
        List<?> list = sqlquery.list();
        BusinessObject bo;
        String countOverAlias = "##VCI_COUNT_VCI##";
        int countValue = 0;
        Map<String, String> mapValue = new HashMap<String, String>();
        for (int i = 0; i < list.size(); i++) {
            bo = new BusinessObject();
            List<AttributeValue> abList = new ArrayList<AttributeValue>();
            Object[] objs = (Object[]) list.get(i);
            mapValue.clear();
            for (int k = 0; k < clauseList.size(); k++) {
                String clauseField = clauseList.get(k);
                // Each row carries the same total in the marker column, so the holder ends with
                // the last row's value; with no rows it keeps whatever the caller put in.
                if (countOverAlias.equalsIgnoreCase(clauseField)) {
                    countValue = Integer.valueOf(objs[k].toString());
                    // A null holder is replaced by a local one, so the count then reaches no
                    // caller.
                    if (count == null) {
                        count = new IntHolder();
                    }
                    count.value = countValue;
                } else {
                    AttributeValue ab = new AttributeValue();
                    Object value = objs[k];
                    String abName = clauseField;
                    // Placeholder clauses "'' as foo" are named foo. The " as " test that follows
                    // gives the same name for them and also handles the aliased reference columns.
                    if (clauseField.indexOf("'' as ") > -1) {
                        abName = abName.substring(abName.lastIndexOf("'' as ")
                                + "'' as ".length());
                    }
                    String asChar = " as ";
                    int asPos = clauseField.indexOf(asChar);
                    if (asPos >= 0) {
                        abName = clauseField.substring(asPos + asChar.length());
                    }

                    // Only generated aliases are in the map; ordinary names pass through
                    // unchanged.
                    String orignalField = refBtmQueryAliasToAttrMap.get(abName);
                    if (StringUtils.isNotEmpty(orignalField)) {
                        abName = orignalField;
                    }
                    ab.attrName = abName;
                    ab.attrVal = objValueToString(value);
                    abList.add(ab);
                    // Lower-case keys let setBOAttribute match columns to fields whatever case the
                    // clause used.
                    mapValue.put(ab.attrName.toLowerCase(), ab.attrVal);
                }
            }
            AttributeValue[] abArray = abList.toArray(new AttributeValue[0]);
            // Values read from the database go to hisAttrValList, and newAttrValList is left
            // empty.
            bo.newAttrValList = new AttributeValue[0];
            bo.hisAttrValList = abArray;
            // Also copies the values into the object's typed fields, such as oid or btName.
            setBOAttribute(bo, mapValue);
            objList.add(bo);
        }
        return objList;
    }

    /**
     * Converts one column value to the text used in attribute lists. Null becomes "", and a Clob
     * becomes its text. Timestamp and java.sql.Date become epoch milliseconds, so a
     * Timestamp one second after the epoch gives "1000".
     */
    private String objValueToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Clob) {
            return RefQueryUtils.clobToString((Clob) value);
        } else if (value instanceof Timestamp) {
            Timestamp ts = (Timestamp) value;
            return String.valueOf(ts.getTime());
        } else if (value instanceof Date) {
            Date date = (Date) value;
            return String.valueOf(date.getTime());
        } else {
            // Anything else, numbers included, uses its own string form, so a BigDecimal 12.50
            // gives "12.50".
            return String.valueOf(value);
        }
    }

    /**
     * Copies row values into the object's public primitive and String fields by reflection. Each
     * field name is lower-cased and looked up in mapValue. A few fields are named differently from
     * their columns: field btName reads column "btmname" and field modifyTime reads
     * "lastmodifytime". Fields with no matching column keep their default.
     */
    private void setBOAttribute(BusinessObject bo, Map<String, String> mapValue) {
        String name;
        Field[] fields = bo.getClass().getFields();
        for (Field field : fields) {
            // Arrays and object-typed fields, such as the attribute lists, are skipped.
            if (!(field.getType().isPrimitive() || field.getType().equals(java.lang.String.class))) {
                continue;
            }
            field.setAccessible(true);
            name = field.getName();
            if (name.equalsIgnoreCase("BTNAME")) {
                name = "BTMNAME";
            } else if (name.equalsIgnoreCase("MODIFIER")) {
                name = "LASTMODIFIER";
            } else if (name.equalsIgnoreCase("MODIFYTIME")) {
                name = "LASTMODIFYTIME";
            } else if (name.equalsIgnoreCase("FROMVERSION")) {
                name = "COPYFROMVERSION";
            } else if (name.equalsIgnoreCase("REVISIONOID")) {
                name = "revisionid";
            }
            name = name.toLowerCase();

            // Lookups use the lower-cased field name, since mapValue keys were lower-cased by the
            // row mappers.
            if (mapValue.containsKey(name)) {
                String value = mapValue.get(name);
                try {
                    if (field.getType().equals(java.lang.String.class)) {
                        field.set(bo, value);
                    } else if (field.getType().equals(boolean.class)) {
                        // Booleans are stored as integers: "1" or any other non-zero number gives
                        // true, and "0" or blank gives false.
                        field.set(bo, StringUtils.isBlank(value) ? false : Integer.valueOf(value) != 0);
                    } else if (field.getType().equals(short.class)) {
                        field.set(bo, StringUtils.isBlank(value) ? 0 : Short.valueOf(value));
                    } else if (field.getType().equals(int.class)) {
                        // A blank value sets 0. Non-numeric text throws NumberFormatException, an
                        // IllegalArgumentException, which the catch below reports while the field
                        // keeps its value.
                        field.set(bo, StringUtils.isBlank(value) ? 0 : Integer.valueOf(value));
                    } else if (field.getType().equals(long.class)) {
                        // An empty string leaves a long field untouched, and a value of spaces
                        // only sets 0. Digits are parsed, so the "1000" produced for a timestamp
                        // one second after the epoch becomes 1000.
                        if (value != null && value.length() > 0) {
                            field.set(bo, StringUtils.isBlank(value) ? 0 : Long.valueOf(value));
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Conversion failures are printed and mapping goes on with the next field, so
                    // one bad column does not drop the row.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Row mapper for the plain business object query. It works like the reference version, but
     * names come only from the clause text, with placeholders "'' as foo" reported as foo.
     */
    private List<BusinessObject> executeSqlForBtmAndClauseV2(
            List<String> clauseList, String sql, IntHolder count, Parser parser) {
        List<BusinessObject> objList = new ArrayList<BusinessObject>();
        Session session = HibernateSessionFactory.getSession();

        ServerWithLog4j.logger.debug(sql);
        SQLQuery sqlquery = session.createSQLQuery(sql);
        List<?> list = sqlquery.list();
        BusinessObject bo;
        String countOverAlias = "##VCI_COUNT_VCI##";
        int countValue = 0;
        Map<String, String> mapValue = new HashMap<String, String>();
        for (int i = 0; i < list.size(); i++) {
            bo = new BusinessObject();
            List<AttributeValue> abList = new ArrayList<AttributeValue>();
            mapValue.clear();
            Object[] objs = (Object[]) list.get(i);
            for (int k = 0; k < clauseList.size(); k++) {
                String clauseField = clauseList.get(k);
                if (countOverAlias.equalsIgnoreCase(clauseField)) {
                    countValue = Integer.valueOf(objs[k].toString());
                    if (count == null) {
                        count = new IntHolder();
                    }
                    count.value = countValue;
                } else {
                    AttributeValue ab = new AttributeValue();
                    Object value = objs[k];
                    String abName = clauseList.get(k);
                    if (clauseList.get(k).indexOf("'' as ") > -1) {
                        abName = abName.substring(abName.lastIndexOf("'' as ")
                                + "'' as ".length());
                    }
                    ab.attrName = abName;
                    ab.attrVal = objValueToString(value);
                    abList.add(ab);
                    mapValue.put(ab.attrName.toLowerCase(), ab.attrVal);
                }
            }
            AttributeValue[] abArray = abList.toArray(new AttributeValue[0]);
            bo.newAttrValList = new AttributeValue[0];
            bo.hisAttrValList = abArray;
            setBOAttribute(bo, mapValue);
            objList.add(bo);
        }
        return objList;
    }

    /**
     * findLinkObjectV2 with a throwaway count holder.
     */
    public List<LinkObject> findLinkObject(QueryTemplate queryTemplate)
            throws Throwable {
        return findLinkObjectV2(queryTemplate, new IntHolder(0));
    }

    /**
     * Link query over a link type. "*" or "<link table>.*" selects all system and user link
     * fields; any other nonempty list selects only the named ones. When the template names a
     * business type, the OID and REVISIONOID of the other end are added as OID2 and REVISIONOID2,
     * and the versioned mapper is used. CONNECT_BY_ISLEAF and LEVEL, the Oracle hierarchical
     * pseudocolumns, are always appended in this branch. An empty clause list adds none of these.
     * count gets the number of links found, over all pages.
     */
    public List<LinkObject> findLinkObjectV2(QueryTemplate queryTemplate,
                                             IntHolder count) throws Throwable {
        List<String> clauseList = queryTemplate.getClauseList();
        String ltName = queryTemplate.getLinkType();
        String ltTableName = OmdHelper.getLTTableName(ltName);
        String btmName = queryTemplate.getBtmType();
        boolean btmFlag = false;
        // The first two tests imply a non-empty list, so this branch runs exactly when the clause
        // list has entries.
        if (clauseList.contains(ltTableName + ".*") || clauseList.contains("*")
                || clauseList.size() > 0) {
            // A full request selects every system and user link column qualified by the link
            // table. Otherwise only the listed names are kept, and unknown ones become empty
            // placeholders.
            if (clauseList.contains(ltTableName + ".*")
                    || clauseList.contains("*")) {
                clauseList = getAllLinkTypeFiledsWithTableName(ltName,
                        ltTableName);
            } else {
                clauseList = getSelectedLinkTypeFiledsWithTableName(ltName,
                        ltTableName, clauseList);
            }

            if (btmName != null && !btmName.equals("")) {
                btmFlag = true;
                String viewName = null;
                // With several types or any type, the end object comes from the link's to-view
                // when direction is "positive" and from the from-view for any other direction
                // value. A single type uses its own table.
                if (btmName.equals("*") || btmName.contains(",")) {
                    if (queryTemplate.getDirection().equals("positive")) {
                        viewName = OmdHelper.getToViewName(ltName);
                    } else {
                        viewName = OmdHelper.getFromViewName(ltName);
                    }
                } else {
                    viewName = OmdHelper.getBTTableName(btmName);
                }
                // The other end's ids are selected under the aliases OID2 and REVISIONOID2. The
                // versioned mappers read them to fill the end on the query direction's side.
                clauseList.add(viewName + ".OID AS OID2");
                clauseList.add(viewName + ".REVISIONOID AS REVISIONOID2");
            }

            // Both pseudocolumns are added whenever the list is non-empty, and the clause-driven
            // mappers also report them as attributes.
            clauseList.add("CONNECT_BY_ISLEAF");
            clauseList.add("LEVEL");
        }
        Parser parser = new Parser(queryTemplate);
        clauseList.add("##VCI_COUNT_VCI##");
        queryTemplate.setClauseList(clauseList);
        String sql = parser.parseToSql();
        List<LinkObject> objList = null;
        // After stripping, "V.OID AS OID2" becomes "OID AS OID2", and the mappers turn that into
        // the alias OID2 by taking the text after " AS ".
        clauseList = removeTableName(clauseList);
        // Only the versioned mapper handles OID2 and REVISIONOID2, so it is chosen whenever a
        // business type was named.
        if (btmFlag) {

            objList = executeSqlForLinkWithVersion(clauseList, sql,
                    queryTemplate.getDirection(), ltName, count);
        } else {
            objList = executeSqlForLink(clauseList, sql, ltName, count);
        }
        return objList;
    }

    /**
     * findLinkObjectOneLevelV2 with a throwaway count holder.
     */
    public List<LinkObject> findLinkObjectOneLevel(QueryTemplate queryTemplate)
            throws Throwable {
        return findLinkObjectOneLevelV2(queryTemplate, new IntHolder(0));
    }

    /**
     * Single-level link query. Columns are chosen as in findLinkObjectV2, but no CONNECT_BY_ISLEAF
     * or LEVEL clause is added. Leaf flags come instead from a second query when the template asks
     * for them, keyed by link OID.
     */
    public List<LinkObject> findLinkObjectOneLevelV2(
            QueryTemplate queryTemplate, IntHolder count) throws Throwable {
        List<String> clauseList = queryTemplate.getClauseList();
        String ltName = queryTemplate.getLinkType();
        String ltTableName = OmdHelper.getLTTableName(ltName);
        String btmName = queryTemplate.getBtmType();
        boolean btmFlag = false;
        // As in findLinkObjectV2, this branch runs exactly when the clause list is non-empty.
        if (clauseList.contains(ltTableName + ".*") || clauseList.contains("*")
                || clauseList.size() > 0) {
            if (clauseList.contains("*")
                    || clauseList.contains(ltTableName + ".*")) {
                clauseList = getAllLinkTypeFiledsWithTableName(ltName,
                        ltTableName);
            } else {
                clauseList = getSelectedLinkTypeFiledsWithTableName(ltName,
                        ltTableName, clauseList);
            }
            if (btmName != null && !btmName.equals("")) {
                btmFlag = true;
                String viewName = null;
                if (btmName.equals("*") || btmName.contains(",")) {
                    if (queryTemplate.getDirection().equals("positive")) {
                        viewName = OmdHelper.getToViewName(ltName);
                    } else {
                        viewName = OmdHelper.getFromViewName(ltName);
                    }
                } else {
                    viewName = OmdHelper.getBTTableName(btmName);
                }
                clauseList.add(viewName + ".OID AS OID2");
                clauseList.add(viewName + ".REVISIONOID AS REVISIONOID2");
            }

        }
        // The one-level parser builds the main SQL and, when leaf flags are requested, the
        // start-with query used for them.
        ParserForOneLevel parser = new ParserForOneLevel(queryTemplate);
        clauseList.add("##VCI_COUNT_VCI##");
        queryTemplate.setClauseList(clauseList);
        String sql = parser.parseToSql();
        Map<String, String> isLeafMap = null;
        // When leaf flags are not requested the map stays empty, and each link gets an empty
        // _ISLEAF value.
        if (queryTemplate.isQueryISLeaf()) {
            String startWithSql = parser.parseToSqlForLinkStartWith();

            isLeafMap = getIsLeaf(startWithSql);
        } else {
            isLeafMap = new HashMap<String, String>();
        }
        List<LinkObject> objList = null;
        clauseList = removeTableName(clauseList);
        if (btmFlag) {
            objList = executeSqlForLinkWithVersionOneLevelV2(clauseList, sql,
                    queryTemplate.getDirection(), ltName, isLeafMap, count);
        } else {
            // This mapper takes no count holder, so on this path count keeps the caller's value.
            objList = executeSqlForLinkOneLevel(clauseList, sql, ltName,
                    isLeafMap);
        }
        return objList;
    }

    /**
     * Builds the select list for named business attributes: every system column qualified by the
     * table, then each requested user attribute. Requested system names are skipped because they
     * are already present. A name that is neither becomes "'' as name", an empty column, after the
     * identifier check. For ["weight","foo"] where only weight is a user attribute, the tail is
     * ["T.weight", "'' as foo"].
     */
    private List<String> getSelectedAbNamesForBtm(String btmName,
                                                  List<String> clauseList) throws Throwable {
        try {
            String tableName = OmdHelper.getBTTableName(btmName);

            // System names are compared and selected in lower case.
            String[] sysAbs = BusinessConstants.SELECT_CONSTANTS;
            List<String> sysList = new ArrayList<String>();
            List<String> abList = new ArrayList<String>();
            if (sysAbs != null && sysAbs.length > 0) {
                for (String sysAb : sysAbs) {
                    String abLower = sysAb.toLowerCase();
                    sysList.add(abLower);
                    abList.add(tableName + "." + abLower);
                }
            }


            String[] abs = OMCacheProvider.getBTAttributes(btmName);

            List<String> absList = new ArrayList<String>();
            if (abs != null && abs.length > 0) {
                for (String ab : abs) {
                    absList.add(ab.toLowerCase());
                }
            }

            for (int i = 0; i < clauseList.size(); i++) {
                String lowerCaseName = clauseList.get(i).toLowerCase();

                if (sysList.contains(lowerCaseName)) {
                    continue;

                } else {

                    // User attributes match without regard to case but keep the caller's spelling
                    // in the clause.
                    if (absList.contains(lowerCaseName)) {
                        abList.add(tableName + "." + clauseList.get(i));
                    } else {
                        // The placeholder keeps one column per requested name, so a name the type
                        // lacks yields an empty value instead of an SQL error.
                        abList.add("'' as " + checkColumnName(clauseList.get(i)));
                    }
                }

            }
            return abList;

        } catch (Throwable e) {
            // Failures are printed and rethrown unchanged.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * V3 select list: system columns and user attributes as in getSelectedAbNamesForBtm, plus each
     * referenced field that has a generated alias, written as "<field> as <alias>". A name that is
     * none of these is left out rather than replaced by a placeholder.
     */
    private List<String> getSelectedAbNamesForBtmV3(String btmName,
                                                    List<String> clauseList, Map<String, String> refBtmQueryAttrToAliasMap) throws Throwable {
        try {
            String tableName = OmdHelper.getBTTableName(btmName);

            String[] sysAbs = BusinessConstants.SELECT_CONSTANTS;
            List<String> sysList = new ArrayList<String>();
            List<String> abList = new ArrayList<String>();
            if (sysAbs != null && sysAbs.length > 0) {
                for (String sysAb : sysAbs) {
                    String abLower = sysAb.toLowerCase();
                    sysList.add(abLower);
                    abList.add(tableName + "." + abLower);
                }
            }


            String[] abs = OMCacheProvider.getBTAttributes(btmName);

            List<String> absList = new ArrayList<String>();
            if (abs != null && abs.length > 0) {
                for (String ab : abs) {
                    absList.add(ab.toLowerCase());
                }
            }

            for (int i = 0; i < clauseList.size(); i++) {
                String clauseString = clauseList.get(i);
                String lowerCaseName = clauseString.toLowerCase();

                if (sysList.contains(lowerCaseName)) {
                    continue;

                } else {

                    if (absList.contains(lowerCaseName)) {
                        abList.add(tableName + "." + clauseString);
                    } else {
                        // The lookup uses the lower-case text, which is how findBtmObjectsV3
                        // stored the referenced fields.
                        String alias = refBtmQueryAttrToAliasMap.get(lowerCaseName);
                        if (StringUtils.isNotEmpty(alias)) {
                            abList.add(getAppendAliasClause(lowerCaseName, alias));
                        }
                    }
                }

            }
            return abList;

        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * The single place that forms "field as alias": "x_1.name" with "b__name" gives "x_1.name as
     * b__name". findBtmObjectsV3 builds the keys for removeTableNameV3 with it, and
     * getSelectedAbNamesForBtmV3 builds the clauses with it, so the two match character for
     * character.
     */
    private String getAppendAliasClause(String clause, String alias) {
        return clause + " as " + alias;
    }

    /**
     * Accepts a name whose first character is a letter and whose remaining characters are letters,
     * digits, '_', '$' or '#', and returns it unchanged for chaining. "part_no" passes, while
     * "1abc", "a.b", "a b" and an empty or null name throw IllegalArgumentException. Because these
     * names are pasted into SQL text, this keeps them to identifier characters.
     */
    private String checkColumnName(String name) {
        if (name == null || name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            throw new IllegalArgumentException("invalid column name: " + name);
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#')) {
                throw new IllegalArgumentException("invalid column name: " + name);
            }
        }
        return name;
    }

    /**
     * Full select list: each system column and then each user attribute of the type, qualified by
     * the table name. Names keep their case here, unlike in the selective version.
     */
    private List<String> getAllAbNamesForBtm(String btmName) throws Throwable {
        try {
            String tableName = OmdHelper.getBTTableName(btmName);
            List<String> abList = new ArrayList<String>();
            String[] sysAbs = BusinessConstants.SELECT_CONSTANTS;
            for (int i = 0; i < sysAbs.length; i++) {
                abList.add(tableName + "." + sysAbs[i]);
            }
            String[] abs = OMCacheProvider.getBTAttributes(btmName);
            for (int i = 0; i < abs.length; i++) {
                abList.add(tableName + "." + abs[i]);
            }
            return abList;
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Returns a new list in which everything up to the last dot is removed from each clause;
     * clauses without a dot are kept as they are. The input list is not changed.
     */
    private List<String> removeTableName(List<String> clauseList) {
        List<String> list = new ArrayList<String>(clauseList.size());
        for (String clause : clauseList) {
            if (clause.contains(".")) {
                clause = clause.substring(clause.lastIndexOf(".") + 1);
            }
            list.add(clause);
        }
        return list;
    }

    /**
     * Works like removeTableName, but clauses present as keys in the map are copied whole.
     */
    private List<String> removeTableNameV3(List<String> clauseList, Map<String, String> dotRemoveTableNameClauseMap) {
        List<String> list = new ArrayList<String>(clauseList.size());
        for (String clause : clauseList) {
            if (dotRemoveTableNameClauseMap.containsKey(clause)) {
                list.add(clause);
            } else {
                if (clause.contains(".")) {
                    clause = clause.substring(clause.lastIndexOf(".") + 1);
                }
                list.add(clause);
            }
        }
        return list;
    }

    /**
     * Select list for named link attributes. Names must match the link system names or the link
     * type's attributes exactly, case included. A match is qualified by the table, and anything
     * else becomes "'' as name" after the identifier check.
     */
    private List<String> getSelectedLinkTypeFiledsWithTableName(String ltName,
                                                                String tableName, List<String> clauseList) throws Throwable {
        try {
            ServerWithLog4j.logger.debug("非全量查詢。。。。。。");
            String[] sysAbs = LinkConstants.SELECT_CONSTANTS;
            List<String> sysAbsList = new ArrayList<String>();

            if (sysAbs != null && sysAbs.length > 0) {
                sysAbsList = Arrays.asList(sysAbs);
            }

            LinkType linkType = OMCacheProvider.getLinkType(ltName);
            String[] abs = linkType.attributes;
            List<String> absList = new ArrayList<String>();
            if (abs != null && abs.length > 0) {
                absList = Arrays.asList(abs);
            }
            List<String> abList = new ArrayList<String>();

            for (int i = 0; i < clauseList.size(); i++) {

                if (sysAbsList.contains(clauseList.get(i))
                        || absList.contains(clauseList.get(i))) {
                    abList.add(tableName + "." + clauseList.get(i));
                } else {
                    abList.add("'' as " + checkColumnName(clauseList.get(i)));
                }
            }
            return abList;

        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Loads the link type and delegates to the overload below.
     */
    private List<String> getAllLinkTypeFiledsWithTableName(String ltName,
                                                           String tableName) throws Throwable {

        LinkType linkType = OMCacheProvider.getLinkType(ltName);
        return getAllLinkTypeFiledsWithTableName(linkType, tableName);

    }

    /**
     * Every link system column, then every user attribute with surrounding spaces trimmed, each
     * qualified by the table.
     */
    private List<String> getAllLinkTypeFiledsWithTableName(LinkType linkType,
                                                           String tableName) throws Throwable {
        try {
            List<String> abList = new ArrayList<String>();
            String[] sysAbs = LinkConstants.SELECT_CONSTANTS;
            for (int i = 0; i < sysAbs.length; i++) {
                abList.add(tableName + "." + sysAbs[i]);
            }

            String[] abs = linkType.attributes;


            for (int i = 0; i < abs.length; i++) {
                abList.add(tableName + "." + abs[i].trim());
            }
            return abList;
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Hierarchical link query returning each link together with the object at its far end. The
     * caller's clause list is discarded: the select list is all link columns, the two
     * pseudocolumns and the end-object view columns. When btmOId is given, the start condition is
     * narrowed to links whose f_oid equals it.
     */
    public List<BOAndLO> findBOAndLOByView(QueryTemplate qt, String btmOId)
            throws Throwable {
        List<String> clauseList = qt.getClauseList();
        String ltName = qt.getLinkType();
        String btmName = qt.getBtmType();
        String ltTableName = OmdHelper.getLTTableName(ltName);
        // Replaces whatever the template listed, so the select list starts with the link columns.
        clauseList = getAllLinkTypeFiledsWithTableName(ltName, ltTableName);
        clauseList.add("CONNECT_BY_ISLEAF");
        clauseList.add("LEVEL");


        List<String> viewCols = null;
        LinkType linkType = OMCacheProvider.getLinkType(ltName);
        String viewName = null;
        // No type, "*", or a list of types leaves viewName null. The end-object columns then come
        // from the to-view or from-view covering all end types of the link, while a single type
        // uses its own table.
        if (btmName == null || btmName.equals("*") || btmName.contains(",")) {

        } else {
            viewName = OmdHelper.getBTTableName(btmName);
        }
        if (viewName == null) {
            if (qt.getDirection().equals("positive")) {
                viewCols = ServerTool.getViewColsWithAlias(
                        linkType.btmItemsTo, OmdHelper.getToViewName(ltName));
            } else {
                viewCols = ServerTool.getViewColsWithAlias(
                        linkType.btmItemsFrom, OmdHelper.getFromViewName(ltName));
            }

        } else {
            viewCols = ServerTool.getViewColsWithAlias(new String[]{btmName},
                    viewName);
        }
        clauseList.addAll(viewCols);

        qt.setClauseList(clauseList);
        Parser parser = new Parser(qt);
        String sql = parser.parseToSql();
        String key = "start with";
        // indexOf > 0 requires "start with" somewhere after the first character. The replace puts
        // the condition right after every lower-case "start with", so oid abc gives "start with
        // <link table>.f_oid = 'abc' and <original condition>".
        if (sql.toLowerCase().indexOf("start with") > 0
                && StringUtils.isNotEmpty(btmOId)) {
            // quotes are doubled so the oid stays inside the SQL literal
            String f_oidCondition = " " + (ltTableName + ".f_oid = '" + btmOId.replace("'", "''")) + "' and ";
            sql = sql.replace(key, key + f_oidCondition);
        }

        // Rows are mapped in parallel, and the result keeps SQL row order.
        List<BOAndLO> boAndLos = executeSqlForBOAndLO(clauseList, sql, ltName,
                qt.getDirection());
        return boAndLos;
    }

    /**
     * One-level counterpart of findBOAndLOByView: the same select list without the pseudocolumns,
     * with leaf flags taken from a separate start-with query when requested.
     */
    public List<BOAndLO> findBOAndLOByViewOneLevel(QueryTemplate qt)
            throws Throwable {
        List<String> clauseList = qt.getClauseList();
        String ltName = qt.getLinkType();
        String btmName = qt.getBtmType();
        String ltTableName = OmdHelper.getLTTableName(ltName);
        LinkType linkType = OMCacheProvider.getLinkType(ltName);
        clauseList = getAllLinkTypeFiledsWithTableName(linkType, ltTableName);

        List<String> viewCols = null;
        String viewName = null;
        if (btmName == null || btmName.equals("*") || btmName.contains(",")) {

        } else {
            viewName = OmdHelper.getBTTableName(btmName);
        }
        if (viewName == null) {
            if (qt.getDirection().equals("positive")) {
                viewCols = ServerTool.getViewColsWithAlias(
                        linkType.btmItemsTo, OmdHelper.getToViewName(ltName));
            } else {
                viewCols = ServerTool.getViewColsWithAlias(
                        linkType.btmItemsFrom, OmdHelper.getFromViewName(ltName));
            }

        } else {
            viewCols = ServerTool.getViewColsWithAlias(
                    new String[]{btmName}, viewName);
        }
        clauseList.addAll(viewCols);
        qt.setClauseList(clauseList);
        ParserForOneLevel parser = new ParserForOneLevel(qt);
        String sql = parser.parseToSql();
        Map<String, String> isLeafMap = null;
        // Leaf flags are computed only on request; otherwise the map is empty and _ISLEAF is ""
        // for each link.
        if (qt.isQueryISLeaf()) {
            String startWithSql = parser.parseToSqlForLinkStartWith();

            isLeafMap = getIsLeaf(startWithSql);
        } else {
            isLeafMap = new HashMap<String, String>();
        }
        List<BOAndLO> boAndLos = executeSqlForBOAndLOOneLevel(clauseList, sql, ltName,
                qt.getDirection(), isLeafMap);
        return boAndLos;
    }

    /**
     * Runs the start-with SQL and maps each row's OID to its CONNECT_BY_ISLEAF value as text, e.g.
     * "1" or "0". Rows are read as alias maps, so the query must return columns labelled OID and
     * CONNECT_BY_ISLEAF, the latter as a BigDecimal. A repeated OID keeps its last value.
     */
    private Map<String, String> getIsLeaf(String startWithSql) {
        Map<String, String> isLeafMap = new HashMap<String, String>();
        Session session = HibernateSessionFactory.getSession();
        ServerWithLog4j.logger.debug(startWithSql);
        SQLQuery sqlQuery = session.createSQLQuery(startWithSql);
        sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        List<?> list = sqlQuery.list();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = (Map<String, Object>) list.get(i);
            String key = (String) map.get("OID");
            String val = String.valueOf(((BigDecimal) map
                    .get("CONNECT_BY_ISLEAF")).intValue());
            isLeafMap.put(key, val);
        }
        return isLeafMap;
    }

    /**
     * Non-versioned link mapper. Each row becomes a LinkObject whose attribute list follows
     * clauseList. Any failure, a missing count column included, is printed and rethrown as the
     * localized VCIError.
     */
    public List<LinkObject> executeSqlForLink(List<String> clauseList,
                                              String sql, String ltName, IntHolder count) throws VCIError {
        try {
            String[] ltSysAttrs = OmdHelper.getLTSysAbItems();
            LinkType linkType = OMCacheProvider.getLinkType(ltName);
            String[] ltUserAttrs = linkType.attributes;
            // Sized for the system attributes, the user attributes and the _ISLEAF and _LEVEL
            // slots; only the fixed-layout mappers use it.
            int loAttrSize = (ltSysAttrs.length + ltUserAttrs.length + 2);
            List<LinkObject> objList = new ArrayList<LinkObject>();
            Session session = HibernateSessionFactory.getSession();
            LinkObject lo;
            ServerWithLog4j.logger.debug(sql);
            SQLQuery sqlQuery = session.createSQLQuery(sql);
            // ALIAS_TO_ENTITY_MAP turns each row into a map from column label to value, so columns
            // are found by name rather than by position.
            sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            List<?> list = sqlQuery.list();
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) list.get(i);
                // Each row carries the total in the marker column. The holder ends with the last
                // row's value and stays unchanged when there are no rows.
                count.value = Integer.valueOf(map.get("##VCI_COUNT_VCI##").toString());
                // The clause-list overload of getLO is used, so attributes follow the selected
                // columns.
                lo = getLO(map, ltUserAttrs, ltName, loAttrSize, clauseList);
                objList.add(lo);
            }
            return objList;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00009", e);
        }
    }

    /**
     * Non-versioned single-level link mapper: _ISLEAF comes from isLeafMap, and no count is read.
     */
    public List<LinkObject> executeSqlForLinkOneLevel(List<String> clauseList,
                                                      String sql, String ltName, Map<String, String> isLeafMap)
            throws VCIError {
        try {
            String[] ltSysAttrs = OmdHelper.getLTSysAbItems();
            LinkType linkType = OMCacheProvider.getLinkType(ltName);
            String[] ltUserAttrs = linkType.attributes;
            int loAttrSize = (ltSysAttrs.length + ltUserAttrs.length + 2);
            List<LinkObject> objList = new ArrayList<LinkObject>();
            Session session = HibernateSessionFactory.getSession();
            LinkObject lo;
            ServerWithLog4j.logger.debug(sql);
            SQLQuery sqlQuery = session.createSQLQuery(sql);
            sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            List<?> list = sqlQuery.list();
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) list.get(i);

                lo = getLOOneLevel(map, ltUserAttrs, ltName, loAttrSize,
                        isLeafMap, clauseList);
                objList.add(lo);
            }
            return objList;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00009", e);
        }
    }

    /**
     * Rows are mapped in parallel on a pool of nCpu threads made for this call. Results are taken
     * in submission order, so the returned list follows SQL row order. Exactly one result is taken
     * per submitted task. A failing task surfaces through get() as an ExecutionException
     * and is reported as VCIError.
     */
    public List<LinkObject> executeSqlForLinkWithVersion(
            List<String> clauseList, String sql, String direction, String ltName, IntHolder count)
            throws VCIError {
        ExecutorService executor = Executors.newFixedThreadPool(nCpu);
        try {
            List<Future<LinkObject>> futures = new ArrayList<Future<LinkObject>>();
            String[] ltSysAttrs = OmdHelper.getLTSysAbItems();
            LinkType linkType = OMCacheProvider.getLinkType(ltName);
            String[] ltUserAttrs = linkType.attributes;
            int loAttrSize = (ltSysAttrs.length + ltUserAttrs.length + 2);
            List<LinkObject> objList = new ArrayList<LinkObject>();
            Session session = HibernateSessionFactory.getSession();
            ServerWithLog4j.logger.debug(sql);
            SQLQuery sqlQuery = session.createSQLQuery(sql);
            sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            List<?> list = sqlQuery.list();
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) list.get(i);
                // Set in the submitting loop, so the count is final before any task result is
                // awaited.
                count.value = Integer.valueOf(map.get("##VCI_COUNT_VCI##").toString());
                // Each task gets its own row map plus the same clauseList and user attribute
                // array.
                futures.add(executor.submit(new QueryLOWithVersion(map, direction,
                        ltUserAttrs, ltName, loAttrSize, clauseList)));
            }
            // get() blocks until that task is done, and later tasks may still be running while
            // earlier results are collected.
            for (Future<LinkObject> future : futures) {
                objList.add(future.get());
            }
            return objList;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00009", e);
        } finally {
            // Shutdown accepts no new tasks but lets running ones finish, and it runs after an
            // error too, so the pool's threads end either way.
            executor.shutdown();
        }
    }

    /**
     * V2 with a throwaway count holder.
     */
    public List<LinkObject> executeSqlForLinkWithVersionOneLevel(
            List<String> clauseList, String sql, String direction,
            String ltName, Map<String, String> isLeafMap) throws VCIError {
        return executeSqlForLinkWithVersionOneLevelV2(clauseList, sql,
                direction, ltName, isLeafMap, new IntHolder(0));
    }

    /**
     * Versioned single-level link mapper that runs on the calling thread. The per-row mapper reads
     * the count column and takes the far end from OID2 and REVISIONOID2 according to direction.
     */
    public List<LinkObject> executeSqlForLinkWithVersionOneLevelV2(
            List<String> clauseList, String sql, String direction,
            String ltName, Map<String, String> isLeafMap, IntHolder count)
            throws VCIError {
        try {
            String[] ltSysAttrs = OmdHelper.getLTSysAbItems();
            LinkType linkType = OMCacheProvider.getLinkType(ltName);
            String[] ltUserAttrs = linkType.attributes;
            int loAttrSize = (ltSysAttrs.length + ltUserAttrs.length + 2);
            List<LinkObject> objList = new ArrayList<LinkObject>();
            Session session = HibernateSessionFactory.getSession();
            LinkObject lo;
            ServerWithLog4j.logger.debug(sql);
            SQLQuery sqlQuery = session.createSQLQuery(sql);
            sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            List<?> list = sqlQuery.list();
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) list.get(i);
                // The same holder is passed for every row, and each row sets it from its marker
                // column.
                lo = getLOWithVersionOneLevelV2(map, direction, ltUserAttrs,
                        ltName, loAttrSize, isLeafMap, clauseList, count);
                objList.add(lo);
            }
            return objList;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00009", e);
        }
    }

    /**
     * Link-plus-object rows, mapped in parallel, with results in SQL row order. The first pass
     * loads the user attribute list of each end type into btUserAttrMap before any task starts, so
     * the map the tasks receive is already complete. Rows without a type name share the "" entry.
     */
    public List<BOAndLO> executeSqlForBOAndLO(List<String> clauseList,
                                              String sql, String ltName, String direction) throws VCIError {
        // A new pool is created for every call, with at most nCpu threads.
        ExecutorService executor = Executors.newFixedThreadPool(nCpu);
        try {
            ServerWithLog4j.logger.debug("create exec");
            List<Future<BOAndLO>> futures = new ArrayList<Future<BOAndLO>>();
            String[] btSysAttrs = OmdHelper.getBTSysANames();

            String[] ltSysAttrs = OmdHelper.getLTSysAbItems();
            LinkType linkType = OMCacheProvider.getLinkType(ltName);
            String[] ltUserAttrs = linkType.attributes;
            int loAttrSize = (ltSysAttrs.length + ltUserAttrs.length + 2);
            int btSysAttrSize = btSysAttrs.length;
            Map<String, String[]> btUserAttrMap = new HashMap<String, String[]>();
            List<BOAndLO> boAndLoList = new ArrayList<BOAndLO>();
            Session session = HibernateSessionFactory.getSession();
            ServerWithLog4j.logger.debug(sql);
            SQLQuery sqlQuery = session.createSQLQuery(sql);
            sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            List<?> list = sqlQuery.list();
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) list.get(i);
                // The first pass collects each row's end type: the to-end type for "positive" and
                // the from-end type for any other direction.
                String btName = "";
                if (direction.equals("positive")) {
                    Object value = map
                            .get(SystemAttribute.T_BTWNAME.text());
                    btName = String.valueOf(value == null ? "" : value);
                } else {
                    Object value = map
                            .get(SystemAttribute.F_BTWNAME.text());
                    btName = String.valueOf(value == null ? "" : value);
                }
                // Each distinct type name is looked up only once.
                if (!btUserAttrMap.containsKey(btName)) {
                    String[] btUserAttrs = OMCacheProvider
                            .getBTAttributes(btName);
                    btUserAttrMap.put(btName, btUserAttrs);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) list.get(i);
                futures.add(executor.submit(new QueryBOAndLO(map, direction,
                        ltUserAttrs, ltName, loAttrSize, btUserAttrMap,
                        btSysAttrSize)));
            }
            for (Future<BOAndLO> future : futures) {
                boAndLoList.add(future.get());
            }

            return boAndLoList;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00009", e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Sequential counterpart of executeSqlForBOAndLO. The end-type attribute map starts empty, and
     * getBOAndLOOneLevel fills it as new type names appear.
     */
    public List<BOAndLO> executeSqlForBOAndLOOneLevel(List<String> clauseList,
                                                      String sql, String ltName, String direction,
                                                      Map<String, String> isLeafMap) throws VCIError {
        try {

            String[] btSysAttrs = OmdHelper.getBTSysANames();

            String[] ltSysAttrs = OmdHelper.getLTSysAbItems();
            LinkType linkType = OMCacheProvider.getLinkType(ltName);
            String[] ltUserAttrs = linkType.attributes;
            int loAttrSize = (ltSysAttrs.length + ltUserAttrs.length + 2);
            int btSysAttrSize = btSysAttrs.length;
            Map<String, String[]> btUserAttrMap = new HashMap<String, String[]>();
            List<BOAndLO> boAndLoList = new ArrayList<BOAndLO>();
            Session session = HibernateSessionFactory.getSession();
            ServerWithLog4j.logger.debug(sql);
            SQLQuery sqlQuery = session.createSQLQuery(sql);
            sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            List<?> list = sqlQuery.list();
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) list.get(i);
                // Each row's end type is looked up in btUserAttrMap along the way, and the map is
                // filled the first time a type appears.
                BOAndLO boAndLo = getBOAndLOOneLevel(map, direction,
                        ltUserAttrs, ltName, loAttrSize, btUserAttrMap,
                        btSysAttrSize, isLeafMap);
                boAndLoList.add(boAndLo);
            }
            return boAndLoList;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00009", e);
        }
    }

    /**
     * Keeps the first link for each oid and drops later ones, preserving order: oids [a, b, a]
     * give [a, b].
     */
    public List<LinkObject> filterLos(List<LinkObject> los) {
        List<LinkObject> list = new ArrayList<LinkObject>();
        Map<String, String> map = new HashMap<String, String>();
        for (LinkObject lo : los) {
            if (!map.containsKey(lo.oid)) {
                list.add(lo);
                map.put(lo.oid, lo.oid);
            }
        }
        return list;
    }

    /**
     * Same de-duplication keyed on the link's oid, so two pairs with the same link but different
     * objects keep only the first.
     */
    public List<BOAndLO> filterLoAndBOs(List<BOAndLO> loAndBos) {
        List<BOAndLO> list = new ArrayList<BOAndLO>();
        Map<String, String> map = new HashMap<String, String>();
        for (BOAndLO loAndBo : loAndBos) {
            if (!map.containsKey(loAndBo.lo.oid)) {
                list.add(loAndBo);
                map.put(loAndBo.lo.oid, loAndBo.lo.oid);
            }
        }
        return list;
    }

    /**
     * Fixed-layout mapper: fourteen link system values in a set order, then the link type's user
     * attributes, then _ISLEAF and _LEVEL from the pseudocolumns. The array is sized by
     * loAttrSize, which must be at least 14 plus the user attribute count plus 2; any extra slots
     * stay null. Missing columns give "", and times go through ObjectUtility.getTimeMillis.
     */
    private LinkObject getLO(Map<String, Object> map, String[] ltUserAttrs,
                             String ltName, int loAttrSize) {
        LinkObject lo = new LinkObject();
        AttributeValue[] loAttrArray = new AttributeValue[loAttrSize];
        int k = 0;

        String attrName = SystemAttribute.OID.text();
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.oid);

        attrName = SystemAttribute.CREATOR.text();
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.creator);

        attrName = SystemAttribute.CREATETIME.text();
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.createTime));

        attrName = SystemAttribute.LASTMODIFIER.text();
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.modifier);

        attrName = SystemAttribute.LASTMODIFYTIME.text();
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.modifyTime));

        attrName = SystemAttribute.F_OID.text();
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromOid);

        attrName = SystemAttribute.F_REVISIONOID.text();
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromRevOid);

        attrName = SystemAttribute.F_NAMEOID.text();
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromNameOid);

        attrName = SystemAttribute.F_BTWNAME.text();
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromBTName);

        attrName = SystemAttribute.T_OID.text();
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toOid);

        attrName = SystemAttribute.T_REVISIONOID.text();
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toRevOid);

        attrName = SystemAttribute.T_NAMEOID.text();
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toNameOid);

        attrName = SystemAttribute.T_BTWNAME.text();
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toBTName);

        attrName = SystemAttribute.TS.text();
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName, String.valueOf(lo.ts));

        // User attributes are looked up by upper-case column name but stored under their declared
        // spelling, and Clob values are read out as text.
        for (String userAttr : ltUserAttrs) {
            attrName = userAttr.toUpperCase();
            value = map.get(attrName);

            loAttrArray[k++] = new AttributeValue(userAttr, this
                    .getDbRetrunVal(value));
        }

        value = map.get("CONNECT_BY_ISLEAF");
        loAttrArray[k++] = new AttributeValue("_ISLEAF", String
                .valueOf(value == null ? "" : value));

        value = map.get("LEVEL");
        loAttrArray[k++] = new AttributeValue("_LEVEL", String
                .valueOf(value == null ? "" : value));
        lo.hisAttrValList = loAttrArray;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;
        return lo;
    }

    /**
     * Clause-driven mapper: one attribute per clause, in clause order, named by the upper-case
     * text after the last " AS ", with OID2 and REVISIONOID2 left out. The typed fields are filled
     * separately from the fixed system column names, whatever the clause list holds.
     */
    private LinkObject getLO(Map<String, Object> map, String[] ltUserAttrs,
                             String ltName, int loAttrSize, List<String> clauseList) {
        LinkObject lo = new LinkObject();
        List<AttributeValue> attrList = new ArrayList<AttributeValue>();
        AttributeValue[] loAttrArrayNew = new AttributeValue[clauseList.size()];

        for (int i = 0; i < clauseList.size(); i++) {
            // Map keys are compared in upper case, so lookups depend on the driver reporting
            // unquoted column labels in upper case; "oid as oid2" becomes "OID2".
            String attrName = clauseList.get(i).toUpperCase();
            if (attrName.indexOf(" AS ") > -1) {
                attrName = attrName.substring(attrName.lastIndexOf(" AS ") + 4);
            }
            Object attrVal = map.get(attrName);

            // The far-end ids are not link attributes, so they are left out. The count marker and
            // pseudocolumn clauses are not filtered here and become attributes too.
            if (attrName.equals(SystemAttribute.REVISIONOID + "2")
                    || attrName.equals(SystemAttribute.OID + "2")) {
                continue;
            }
            String attrValStr = String
                    .valueOf(attrVal == null ? "" : attrVal);

            attrList.add(new AttributeValue(attrName, attrValStr));
        }
        String attrName = SystemAttribute.OID.text();
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.CREATOR.text();
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);
        attrName = SystemAttribute.CREATETIME.text();
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);

        attrName = SystemAttribute.LASTMODIFIER.text();
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);
        attrName = SystemAttribute.LASTMODIFYTIME.text();
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);

        attrName = SystemAttribute.F_OID.text();
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);
        attrName = SystemAttribute.F_REVISIONOID.text();
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);
        attrName = SystemAttribute.F_NAMEOID.text();
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);
        attrName = SystemAttribute.F_BTWNAME.text();
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_OID.text();
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);
        attrName = SystemAttribute.T_REVISIONOID.text();
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);
        attrName = SystemAttribute.T_NAMEOID.text();
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);
        attrName = SystemAttribute.T_BTWNAME.text();
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.TS.text();
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);

        // _ISLEAF and _LEVEL are added after the clause-derived attributes whether or not the
        // clause list named the pseudocolumns.
        value = map.get("CONNECT_BY_ISLEAF");
        attrList.add(new AttributeValue("_ISLEAF", String.valueOf(value == null ? "" : value)));

        value = map.get("LEVEL");
        attrList.add(new AttributeValue("_LEVEL", String.valueOf(value == null ? "" : value)));


        loAttrArrayNew = attrList.toArray(new AttributeValue[0]);
        lo.hisAttrValList = loAttrArrayNew;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;
        return lo;
    }

    /**
     * Fixed-layout single-level mapper. It works like getLO, but _ISLEAF comes from isLeafMap by
     * the link's oid and is "" when absent.
     */
    private LinkObject getLOOneLevel(Map<String, Object> map,
                                     String[] ltUserAttrs, String ltName, int loAttrSize,
                                     Map<String, String> isLeafMap) {
        LinkObject lo = new LinkObject();
        AttributeValue[] loAttrArray = new AttributeValue[loAttrSize];
        int k = 0;
        String attrName = SystemAttribute.OID.text();
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.oid);

        attrName = SystemAttribute.CREATOR.text();
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.creator);

        attrName = SystemAttribute.CREATETIME.text();
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);

        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.createTime));

        attrName = SystemAttribute.LASTMODIFIER.text();
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.modifier);

        attrName = SystemAttribute.LASTMODIFYTIME.text();
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.modifyTime));

        attrName = SystemAttribute.F_OID.text();
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromOid);

        attrName = SystemAttribute.F_REVISIONOID.text();
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromRevOid);

        attrName = SystemAttribute.F_NAMEOID.text();
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromNameOid);

        attrName = SystemAttribute.F_BTWNAME.text();
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromBTName);

        attrName = SystemAttribute.T_OID.text();
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toOid);

        attrName = SystemAttribute.T_REVISIONOID.text();
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toRevOid);

        attrName = SystemAttribute.T_NAMEOID.text();
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toNameOid);

        attrName = SystemAttribute.T_BTWNAME.text();
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toBTName);

        attrName = SystemAttribute.TS.text();
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName, String.valueOf(lo.ts));

        for (String userAttr : ltUserAttrs) {
            attrName = userAttr.toUpperCase();
            value = map.get(attrName);

            loAttrArray[k++] = new AttributeValue(userAttr, this
                    .getDbRetrunVal(value));
        }
        // lo.oid has been filled above, so this lookup can use it.
        value = (isLeafMap.get(lo.oid));
        loAttrArray[k++] = new AttributeValue("_ISLEAF", String
                .valueOf(value == null ? "" : value));

        value = map.get("LEVEL");
        loAttrArray[k++] = new AttributeValue("_LEVEL", String
                .valueOf(value == null ? "" : value));
        lo.hisAttrValList = loAttrArray;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;
        return lo;
    }

    /**
     * Clause-driven single-level mapper: attributes in clause order, then _ISLEAF from isLeafMap
     * and _LEVEL from the row.
     */
    private LinkObject getLOOneLevel(Map<String, Object> map,
                                     String[] ltUserAttrs, String ltName, int loAttrSize,
                                     Map<String, String> isLeafMap, List<String> clauseList) {
        LinkObject lo = new LinkObject();
        List<AttributeValue> attrList = new ArrayList<AttributeValue>();
        AttributeValue[] loAttrArrayNew = new AttributeValue[clauseList.size()];

        for (int i = 0; i < clauseList.size(); i++) {
            String attrName = clauseList.get(i).toUpperCase();
            if (attrName.indexOf(" AS ") > -1) {
                attrName = attrName.substring(attrName.lastIndexOf(" AS ") + 4);
            }
            Object attrVal = map.get(attrName);

            if (attrName.equals(SystemAttribute.REVISIONOID + "2")
                    || attrName.equals(SystemAttribute.OID + "2")) {
                continue;
            }
            String attrValStr = String
                    .valueOf(attrVal == null ? "" : attrVal);
            attrList.add(new AttributeValue(attrName, attrValStr));
        }

        String attrName = SystemAttribute.OID.text();
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.CREATOR.text();
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.CREATETIME.text();
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);

        attrName = SystemAttribute.LASTMODIFIER.text();
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.LASTMODIFYTIME.text();
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);

        attrName = SystemAttribute.F_OID.text();
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.F_REVISIONOID.text();
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.F_NAMEOID.text();
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.F_BTWNAME.text();
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_OID.text();
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_REVISIONOID.text();
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_NAMEOID.text();
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_BTWNAME.text();
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.TS.text();
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);

        value = (isLeafMap.get(lo.oid));
        attrList.add(new AttributeValue("_ISLEAF", String
                .valueOf(value == null ? "" : value)));

        value = map.get("LEVEL");
        attrList.add(new AttributeValue("_LEVEL", String
                .valueOf(value == null ? "" : value)));

        loAttrArrayNew = attrList.toArray(new AttributeValue[0]);
        lo.hisAttrValList = loAttrArrayNew;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;
        return lo;
    }

    /**
     * Fixed-layout versioned mapper that reads the link's own columns except for the far end on
     * the query's side. With "opposite" the from-end OID and REVISIONOID come from OID2 and
     * REVISIONOID2, and with "positive" the to-end ones do. Any other direction value reads the
     * link's columns for both ends, and the attribute names stay F_OID, T_OID and so on.
     */
    private LinkObject getLOWithVersion(Map<String, Object> map, String direction,
                                        String[] ltUserAttrs, String ltName, int loAttrSize) {
        LinkObject lo = new LinkObject();
        AttributeValue[] loAttrArray = new AttributeValue[loAttrSize];
        int k = 0;
        String attrName = SystemAttribute.OID.text();// 1
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.oid);

        attrName = SystemAttribute.CREATOR.text();// 2
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.creator);

        attrName = SystemAttribute.CREATETIME.text();// 3
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);

        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.createTime));

        attrName = SystemAttribute.LASTMODIFIER.text();// 4
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.modifier);

        attrName = SystemAttribute.LASTMODIFYTIME.text();// 5
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.modifyTime));

        attrName = SystemAttribute.F_OID.text();// 6
        // With direction "opposite" and OID2 "x", fromOid becomes "x" and is stored under the
        // F_OID name.
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(SystemAttribute.F_OID.text(),
                lo.fromOid);

        attrName = SystemAttribute.F_REVISIONOID.text();// 7
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(
                SystemAttribute.F_REVISIONOID.text(), lo.fromRevOid);

        attrName = SystemAttribute.F_NAMEOID.text();// 8
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromNameOid);

        attrName = SystemAttribute.F_BTWNAME.text();// 9
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromBTName);

        attrName = SystemAttribute.T_OID.text();// 10
        if (direction.equals("positive")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(SystemAttribute.T_OID.text(),
                lo.toOid);

        attrName = SystemAttribute.T_REVISIONOID.text();// 11
        if (direction.equals("positive")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(
                SystemAttribute.T_REVISIONOID.text(), lo.toRevOid);

        attrName = SystemAttribute.T_NAMEOID.text();// 12
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toNameOid);

        attrName = SystemAttribute.T_BTWNAME.text();// 13
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toBTName);

        attrName = SystemAttribute.TS.text();// 14
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName, String.valueOf(lo.ts));

        for (String userAttr : ltUserAttrs) {
            attrName = userAttr.toUpperCase();
            value = map.get(attrName);

            loAttrArray[k++] = new AttributeValue(userAttr, this
                    .getDbRetrunVal(value));
        }
        value = map.get("CONNECT_BY_ISLEAF");
        loAttrArray[k++] = new AttributeValue("_ISLEAF", String
                .valueOf(value == null ? "" : value));

        value = map.get("LEVEL");
        loAttrArray[k++] = new AttributeValue("_LEVEL", String
                .valueOf(value == null ? "" : value));
        lo.hisAttrValList = loAttrArray;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;
        return lo;
    }

    /**
     * Works like getLOWithVersion, but _ISLEAF comes from isLeafMap keyed by the link's oid.
     */
    private LinkObject getLOWithVersionOneLevel(Map<String, Object> map,
                                                String direction, String[] ltUserAttrs, String ltName,
                                                int loAttrSize, Map<String, String> isLeafMap) {
        LinkObject lo = new LinkObject();
        AttributeValue[] loAttrArray = new AttributeValue[loAttrSize];
        int k = 0;
        String attrName = SystemAttribute.OID.text();// 1
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.oid);

        attrName = SystemAttribute.CREATOR.text();// 2
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.creator);

        attrName = SystemAttribute.CREATETIME.text();// 3
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.createTime));

        attrName = SystemAttribute.LASTMODIFIER.text();// 4
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.modifier);

        attrName = SystemAttribute.LASTMODIFYTIME.text();// 5
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.modifyTime));

        attrName = SystemAttribute.F_OID.text();// 6
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(SystemAttribute.F_OID.text(),
                lo.fromOid);

        attrName = SystemAttribute.F_REVISIONOID.text();// 7
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(
                SystemAttribute.F_REVISIONOID.text(), lo.fromRevOid);

        attrName = SystemAttribute.F_NAMEOID.text();// 8
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromNameOid);

        attrName = SystemAttribute.F_BTWNAME.text();// 9
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromBTName);

        attrName = SystemAttribute.T_OID.text();// 10
        if (direction.equals("positive")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(SystemAttribute.T_OID.text(),
                lo.toOid);

        attrName = SystemAttribute.T_REVISIONOID.text();// 11
        if (direction.equals("positive")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(
                SystemAttribute.T_REVISIONOID.text(), lo.toRevOid);

        attrName = SystemAttribute.T_NAMEOID.text();// 12
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toNameOid);

        attrName = SystemAttribute.T_BTWNAME.text();// 13
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toBTName);

        attrName = SystemAttribute.TS.text();// 14
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName, String.valueOf(lo.ts));

        for (String userAttr : ltUserAttrs) {
            attrName = userAttr.toUpperCase();

            value = map.get(attrName);

            loAttrArray[k++] = new AttributeValue(userAttr, this
                    .getDbRetrunVal(value));
        }
        value = isLeafMap.get(lo.oid);
        loAttrArray[k++] = new AttributeValue("_ISLEAF", String
                .valueOf(value == null ? "" : value));

        value = map.get("LEVEL");
        loAttrArray[k++] = new AttributeValue("_LEVEL", String
                .valueOf(value == null ? "" : value));
        lo.hisAttrValList = loAttrArray;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;

        return lo;
    }

    /**
     * Delegates with a throwaway count holder.
     */
    private LinkObject getLOWithVersionOneLevel(Map<String, Object> map,
                                                String direction, String[] ltUserAttrs, String ltName,
                                                int loAttrSize, Map<String, String> isLeafMap, List<String> clauseList) {
        return getLOWithVersionOneLevelV2(map, direction, ltUserAttrs, ltName,
                loAttrSize, isLeafMap, clauseList, new IntHolder(0));
    }

    /**
     * Clause-driven versioned single-level mapper. It walks the clause list in order: the count
     * marker sets count, and the four end-id clauses are read from OID2 or REVISIONOID2 according
     * to direction but keep their F_ and T_ names. OID2 and REVISIONOID2 themselves are left out,
     * and the typed fields are then filled with the same direction swap.
     */
    private LinkObject getLOWithVersionOneLevelV2(Map<String, Object> map,
                                                  String direction, String[] ltUserAttrs, String ltName,
                                                  int loAttrSize, Map<String, String> isLeafMap,
                                                  List<String> clauseList, IntHolder count) {
        LinkObject lo = new LinkObject();
        List<AttributeValue> attrList = new ArrayList<AttributeValue>();
        AttributeValue[] loAttrArrayNew = new AttributeValue[clauseList.size()];
        for (int i = 0; i < clauseList.size(); i++) {
            String attrName = clauseList.get(i).toUpperCase();
            if (attrName.indexOf(" AS ") > -1) {
                attrName = attrName.substring(attrName.lastIndexOf(" AS ") + 4);
            }
            Object attrVal = map.get(attrName);

            String countOverAlias = "##VCI_COUNT_VCI##";
            // Each row carries the same total, so the holder ends with the last row's value.
            if (attrName.equalsIgnoreCase(countOverAlias)) {
                int countValue = Integer.valueOf(attrVal.toString());
                if (count == null) {
                    count = new IntHolder(0);
                }
                count.value = countValue;
            } else {


                // For "positive", F_OID is read from the link's own column and T_OID from OID2;
                // for "opposite" it is the other way round. After the read the name is reset to
                // the system name, so the attribute is reported as F_OID whichever column it came
                // from.
                if (attrName.equalsIgnoreCase(SystemAttribute.F_OID.text())) {
                    if (direction.equals("opposite")) {
                        attrName = SystemAttribute.OID + "2";
                    }
                    attrVal = map.get(attrName);
                    attrName = SystemAttribute.F_OID.text();
                } else if (attrName.equalsIgnoreCase(SystemAttribute.F_REVISIONOID.text())) {
                    if (direction.equals("opposite")) {
                        attrName = SystemAttribute.REVISIONOID + "2";
                    }
                    attrVal = map.get(attrName);
                    attrName = SystemAttribute.F_REVISIONOID.text();
                } else if (attrName.equalsIgnoreCase(SystemAttribute.T_OID.text())) {
                    if (direction.equals("positive")) {
                        attrName = SystemAttribute.OID + "2";
                    }
                    attrVal = map.get(attrName);
                    attrName = SystemAttribute.T_OID.text();
                } else if (attrName.equalsIgnoreCase(SystemAttribute.T_REVISIONOID.text())) {
                    if (direction.equals("positive")) {
                        attrName = SystemAttribute.REVISIONOID + "2";
                    }
                    attrVal = map.get(attrName);
                    attrName = SystemAttribute.T_REVISIONOID.text();
                }

                // Reached by the OID2 and REVISIONOID2 clauses themselves, which are not link
                // attributes.
                if (attrName.equals(SystemAttribute.REVISIONOID + "2")
                        || attrName.equals(SystemAttribute.OID + "2")) {
                    continue;
                }
                String attrValStr = String.valueOf(attrVal == null ? "" : attrVal);
                attrList.add(new AttributeValue(attrName, attrValStr));
            }
        }
        String attrName = SystemAttribute.OID.text();
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.CREATOR.text();
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.CREATETIME.text();
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);

        attrName = SystemAttribute.LASTMODIFIER.text();
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.LASTMODIFYTIME.text();
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);

        attrName = SystemAttribute.F_OID.text();
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.F_REVISIONOID.text();
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.F_NAMEOID.text();
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.F_BTWNAME.text();
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_OID.text();
        if (direction.equals("positive")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_REVISIONOID.text();
        if (direction.equals("positive")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_NAMEOID.text();
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.T_BTWNAME.text();
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);

        attrName = SystemAttribute.TS.text();
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);

        value = (isLeafMap.get(lo.oid));
        attrList.add(new AttributeValue("_ISLEAF", String
                .valueOf(value == null ? "" : value)));

        value = map.get("LEVEL");

        attrList.add(new AttributeValue("_LEVEL", String
                .valueOf(value == null ? "" : value)));

        loAttrArrayNew = attrList.toArray(new AttributeValue[0]);
        lo.hisAttrValList = loAttrArrayNew;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;
        return lo;
    }

    /**
     * Builds a link and the business object at its far end from one row. The link part follows
     * getLOWithVersion. The object part reads 26 system values and then the end type's user
     * attributes, each under its column name with "2" appended, e.g. NAME2 for NAME. The object
     * array is sized btSysAttrSize plus the user attribute count, so btSysAttrSize must be at
     * least 26.
     */
    private BOAndLO getBOAndLO(Map<String, Object> map, String direction,
                               String[] ltUserAttrs, String ltName, int loAttrSize,
                               Map<String, String[]> btUserAttrMap, int btSysAttrSize)
            throws VCIError {
        LinkObject lo = new LinkObject();
        AttributeValue[] loAttrArray = new AttributeValue[loAttrSize];
        int k = 0;
        String attrName = SystemAttribute.OID.text();// 1
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.oid);

        attrName = SystemAttribute.CREATOR.text();// 2
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.creator);

        attrName = SystemAttribute.CREATETIME.text();// 3
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.createTime));

        attrName = SystemAttribute.LASTMODIFIER.text();// 4
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.modifier);

        attrName = SystemAttribute.LASTMODIFYTIME.text();// 5
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.modifyTime));

        attrName = SystemAttribute.F_OID.text();// 6
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(SystemAttribute.F_OID.text(),
                lo.fromOid);

        attrName = SystemAttribute.F_REVISIONOID.text();// 7
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(
                SystemAttribute.F_REVISIONOID.text(), lo.fromRevOid);

        attrName = SystemAttribute.F_NAMEOID.text();// 8
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromNameOid);

        attrName = SystemAttribute.F_BTWNAME.text();// 9
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromBTName);

        attrName = SystemAttribute.T_OID.text();// 10
        if (direction.equals("positive")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(SystemAttribute.T_OID.text(),
                lo.toOid);

        attrName = SystemAttribute.T_REVISIONOID.text();// 11
        if (direction.equals("positive")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(
                SystemAttribute.T_REVISIONOID.text(), lo.toRevOid);

        attrName = SystemAttribute.T_NAMEOID.text();// 12
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toNameOid);

        attrName = SystemAttribute.T_BTWNAME.text();// 13
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toBTName);

        attrName = SystemAttribute.TS.text();// 14
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName, String.valueOf(lo.ts));

        for (String userAttr : ltUserAttrs) {
            attrName = userAttr.toUpperCase();
            value = map.get(attrName);

            loAttrArray[k++] = new AttributeValue(userAttr, this
                    .getDbRetrunVal(value));
        }

        value = map.get("CONNECT_BY_ISLEAF");
        loAttrArray[k++] = new AttributeValue("_ISLEAF", String
                .valueOf(value == null ? "" : value));

        value = map.get("LEVEL");
        loAttrArray[k++] = new AttributeValue("_LEVEL", String
                .valueOf(value == null ? "" : value));
        lo.hisAttrValList = loAttrArray;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;

        // The end type comes from the link row: the to-end for "positive", the from-end otherwise.
        String btName = null;
        if (direction.equals("positive")) {
            btName = lo.toBTName;
        } else {
            btName = lo.fromBTName;
        }

        String[] btUserAttrs = null;
        // Attribute lists per type are shared through btUserAttrMap. A type not yet present is
        // fetched and added, which changes the caller's map.
        if (btUserAttrMap.containsKey(btName)) {
            btUserAttrs = btUserAttrMap.get(btName);
        } else {
            btUserAttrs = OMCacheProvider.getBTAttributes(btName);


            btUserAttrMap.put(btName, btUserAttrs);
        }
        int boAttrSize = btSysAttrSize + btUserAttrs.length;

        AttributeValue[] boAttrArray = new AttributeValue[boAttrSize];
        BusinessObject bo = new BusinessObject();
        k = 0;
        attrName = SystemAttribute.OID.text();// 1
        value = map.get(attrName + "2");
        bo.oid = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.oid);

        attrName = SystemAttribute.REVISIONOID.text();// 2
        value = map.get(attrName + "2");
        bo.revisionid = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.revisionid);

        attrName = SystemAttribute.NAMEOID.text();// 3
        value = map.get(attrName + "2");
        bo.nameoid = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.nameoid);

        attrName = SystemAttribute.BTMNAME.text();// 4
        value = map.get(attrName + "2");
        bo.btName = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.btName);

        attrName = SystemAttribute.ISLASTR.text();// 5
        value = map.get(attrName + "2");
        // Flags are numeric text read as short: "1" gives true, and "0" or a missing column gives
        // false. The attribute records the string "true" or "false".
        bo.isLastR = Short.valueOf(String.valueOf(value == null ? "0" : value)) != 0;
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.isLastR));

        attrName = SystemAttribute.ISFIRSTR.text();// 6
        value = map.get(attrName + "2");
        bo.isFirstR = Short.valueOf(String.valueOf(value == null ? "0" : value)) != 0;
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.isFirstR));

        attrName = SystemAttribute.ISLASTV.text();// 7
        value = map.get(attrName + "2");
        bo.isLastV = Short.valueOf(String.valueOf(value == null ? "0" : value)) != 0;
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.isLastV));

        attrName = SystemAttribute.ISFIRSTV.text();// 8
        value = map.get(attrName + "2");
        bo.isFirstV = Short.valueOf(String.valueOf(value == null ? "0" : value)) != 0;
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.isFirstV));

        attrName = SystemAttribute.CREATOR.text();// 9
        value = map.get(attrName + "2");
        bo.creator = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.creator);

        attrName = SystemAttribute.CREATETIME.text();// 10
        value = map.get(attrName + "2");
        bo.createTime = ObjectUtility.getTimeMillis(value);
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.createTime));

        attrName = SystemAttribute.LASTMODIFIER.text();// 11
        value = map.get(attrName + "2");
        bo.modifier = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.modifier);

        attrName = SystemAttribute.LASTMODIFYTIME.text();// 12
        value = map.get(attrName + "2");
        bo.modifyTime = ObjectUtility.getTimeMillis(value);
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.modifyTime));

        attrName = SystemAttribute.REVISIONRULE.text();// 13
        value = map.get(attrName + "2");
        bo.revisionRule = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.revisionRule);

        attrName = SystemAttribute.VERSIONRULE.text();// 14
        value = map.get(attrName + "2");
        bo.versionRule = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.versionRule);

        attrName = SystemAttribute.REVISIONSEQ.text();// 15
        value = map.get(attrName + "2");
        // A missing sequence column gives 0.
        bo.revisionSeq = Short.valueOf(String.valueOf(value == null ? "0"
                : value));
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.revisionSeq));

        attrName = SystemAttribute.REVISIONVALUE.text();// 16
        value = map.get(attrName + "2");
        bo.revisionValue = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.revisionValue);

        attrName = SystemAttribute.VERSIONSEQ.text();// 17
        value = map.get(attrName + "2");
        bo.versionSeq = Short.valueOf(String
                .valueOf(value == null ? "0" : value));
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.versionSeq));

        attrName = SystemAttribute.VERSIONVALUE.text();// 18
        value = map.get(attrName + "2");
        bo.versionValue = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.versionValue);

        attrName = SystemAttribute.LCTID.text();// 19
        value = map.get(attrName + "2");
        bo.lctId = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.lctId);

        attrName = SystemAttribute.LCSTATUS.text();// 20
        value = map.get(attrName + "2");
        bo.lcStatus = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.lcStatus);

        attrName = SystemAttribute.TS.text();// 21
        value = map.get(attrName + "2");
        bo.ts = ObjectUtility.getTimeMillis(value);
        boAttrArray[k++] = new AttributeValue(attrName, String.valueOf(bo.ts));

        attrName = SystemAttribute.ID.text();// 22
        value = map.get(attrName + "2");
        bo.id = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.id);

        attrName = SystemAttribute.NAME.text();// 23
        value = map.get(attrName + "2");
        bo.name = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.name);

        attrName = SystemAttribute.DESCRIPTION.text();// 24
        value = map.get(attrName + "2");
        bo.description = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.description);

        attrName = SystemAttribute.OWNER.text();// 25
        value = map.get(attrName + "2");
        bo.owner = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.owner);

        attrName = SystemAttribute.COPYFROMVERSION.text();// 26
        value = map.get(attrName + "2");
        bo.fromVersion = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.fromVersion);

        // User attributes of the end type are read as the upper-case name plus "2" and stored
        // under their declared spelling.
        for (String userAttr : btUserAttrs) {
            attrName = userAttr.toUpperCase() + "2";

            value = map.get(attrName);

            boAttrArray[k++] = new AttributeValue(userAttr, this
                    .getDbRetrunVal(value));
        }
        bo.hisAttrValList = boAttrArray;
        bo.newAttrValList = new AttributeValue[0];
        BOAndLO boAndLo = new BOAndLO();
        boAndLo.bo = bo;
        // The pair records the object's type name as read from BTMNAME2.
        boAndLo.btmName = bo.btName;
        boAndLo.lo = lo;
        boAndLo.ltName = ltName;
        return boAndLo;
    }

    /**
     * Single-level counterpart of getBOAndLO: the same link and object layout, with _ISLEAF taken
     * from isLeafMap by the link's oid instead of from the row.
     */
    private BOAndLO getBOAndLOOneLevel(Map<String, Object> map,
                                       String direction, String[] ltUserAttrs, String ltName,
                                       int loAttrSize, Map<String, String[]> btUserAttrMap,
                                       int btSysAttrSize, Map<String, String> isLeafMap) {
        LinkObject lo = new LinkObject();
        AttributeValue[] loAttrArray = new AttributeValue[loAttrSize];
        int k = 0;
        String attrName = SystemAttribute.OID.text();// 1
        Object value = map.get(attrName);
        lo.oid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.oid);

        attrName = SystemAttribute.CREATOR.text();// 2
        value = map.get(attrName);
        lo.creator = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.creator);

        attrName = SystemAttribute.CREATETIME.text();// 3
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);

        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.createTime));

        attrName = SystemAttribute.LASTMODIFIER.text();// 4
        value = map.get(attrName);
        lo.modifier = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.modifier);

        attrName = SystemAttribute.LASTMODIFYTIME.text();// 5
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(lo.modifyTime));

        attrName = SystemAttribute.F_OID.text();// 6
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(SystemAttribute.F_OID.text(),
                lo.fromOid);

        attrName = SystemAttribute.F_REVISIONOID.text();// 7
        if (direction.equals("opposite")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(
                SystemAttribute.F_REVISIONOID.text(), lo.fromRevOid);

        attrName = SystemAttribute.F_NAMEOID.text();// 8
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromNameOid);

        attrName = SystemAttribute.F_BTWNAME.text();// 9
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.fromBTName);

        attrName = SystemAttribute.T_OID.text();// 10
        if (direction.equals("positive")) {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.toOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(SystemAttribute.T_OID.text(),
                lo.toOid);

        attrName = SystemAttribute.T_REVISIONOID.text();// 11
        if (direction.equals("positive")) {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(
                SystemAttribute.T_REVISIONOID.text(), lo.toRevOid);

        attrName = SystemAttribute.T_NAMEOID.text();// 12
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toNameOid);

        attrName = SystemAttribute.T_BTWNAME.text();// 13
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value == null ? "" : value);
        loAttrArray[k++] = new AttributeValue(attrName, lo.toBTName);

        attrName = SystemAttribute.TS.text();// 14
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);
        loAttrArray[k++] = new AttributeValue(attrName, String.valueOf(lo.ts));

        for (String userAttr : ltUserAttrs) {
            attrName = userAttr.toUpperCase();

            value = map.get(attrName);
            loAttrArray[k++] = new AttributeValue(userAttr, this
                    .getDbRetrunVal(value));
        }

        // lo.oid is already set, so the leaf flag can be looked up by it; a link missing from the
        // map gets "".
        value = (isLeafMap.get(lo.oid));
        loAttrArray[k++] = new AttributeValue("_ISLEAF", String
                .valueOf(value == null ? "" : value));

        value = map.get("LEVEL");
        loAttrArray[k++] = new AttributeValue("_LEVEL", String
                .valueOf(value == null ? "" : value));
        lo.hisAttrValList = loAttrArray;
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;
        String btName = null;
        if (direction.equals("positive")) {
            btName = lo.toBTName;
        } else {
            btName = lo.fromBTName;
        }

        String[] btUserAttrs = null;
        if (btUserAttrMap.containsKey(btName)) {
            btUserAttrs = btUserAttrMap.get(btName);
        } else {
            btUserAttrs = OMCacheProvider.getBTAttributes(btName);


            btUserAttrMap.put(btName, btUserAttrs);
        }
        int boAttrSize = btSysAttrSize + btUserAttrs.length;

        AttributeValue[] boAttrArray = new AttributeValue[boAttrSize];
        BusinessObject bo = new BusinessObject();
        k = 0;
        attrName = SystemAttribute.OID.text();// 1
        value = map.get(attrName + "2");
        bo.oid = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.oid);

        attrName = SystemAttribute.REVISIONOID.text();// 2
        value = map.get(attrName + "2");
        bo.revisionid = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.revisionid);

        attrName = SystemAttribute.NAMEOID.text();// 3
        value = map.get(attrName + "2");
        bo.nameoid = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.nameoid);

        attrName = SystemAttribute.BTMNAME.text();// 4
        value = map.get(attrName + "2");
        bo.btName = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.btName);

        attrName = SystemAttribute.ISLASTR.text();// 5
        value = map.get(attrName + "2");
        bo.isLastR = Short.valueOf(String.valueOf(value == null ? "0" : value)) != 0;
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.isLastR));

        attrName = SystemAttribute.ISFIRSTR.text();// 6
        value = map.get(attrName + "2");
        bo.isFirstR = Short.valueOf(String.valueOf(value == null ? "0" : value)) != 0;
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.isFirstR));

        attrName = SystemAttribute.ISLASTV.text();// 7
        value = map.get(attrName + "2");
        bo.isLastV = Short.valueOf(String.valueOf(value == null ? "0" : value)) != 0;
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.isLastV));

        attrName = SystemAttribute.ISFIRSTV.text();// 8
        value = map.get(attrName + "2");
        bo.isFirstV = Short.valueOf(String.valueOf(value == null ? "0" : value)) != 0;
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.isFirstV));

        attrName = SystemAttribute.CREATOR.text();// 9
        value = map.get(attrName + "2");
        bo.creator = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.creator);

        attrName = SystemAttribute.CREATETIME.text();// 10
        value = map.get(attrName + "2");
        bo.createTime = ObjectUtility.getTimeMillis(value);
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.createTime));

        attrName = SystemAttribute.LASTMODIFIER.text();// 11
        value = map.get(attrName + "2");
        bo.modifier = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.modifier);

        attrName = SystemAttribute.LASTMODIFYTIME.text();// 12
        value = map.get(attrName + "2");
        bo.modifyTime = ObjectUtility.getTimeMillis(value);
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.modifyTime));

        attrName = SystemAttribute.REVISIONRULE.text();// 13
        value = map.get(attrName + "2");
        bo.revisionRule = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.revisionRule);

        attrName = SystemAttribute.VERSIONRULE.text();// 14
        value = map.get(attrName + "2");
        bo.versionRule = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.versionRule);

        attrName = SystemAttribute.REVISIONSEQ.text();// 15
        value = map.get(attrName + "2");
        bo.revisionSeq = Short.valueOf(String.valueOf(value == null ? "0"
                : value));
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.revisionSeq));

        attrName = SystemAttribute.REVISIONVALUE.text();// 16
        value = map.get(attrName + "2");
        bo.revisionValue = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.revisionValue);

        attrName = SystemAttribute.VERSIONSEQ.text();// 17
        value = map.get(attrName + "2");
        bo.versionSeq = Short.valueOf(String
                .valueOf(value == null ? "0" : value));
        boAttrArray[k++] = new AttributeValue(attrName,
                String.valueOf(bo.versionSeq));

        attrName = SystemAttribute.VERSIONVALUE.text();// 18
        value = map.get(attrName + "2");
        bo.versionValue = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.versionValue);

        attrName = SystemAttribute.LCTID.text();// 19
        value = map.get(attrName + "2");
        bo.lctId = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.lctId);

        attrName = SystemAttribute.LCSTATUS.text();// 20
        value = map.get(attrName + "2");
        bo.lcStatus = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.lcStatus);

        attrName = SystemAttribute.TS.text();// 21
        value = map.get(attrName + "2");
        bo.ts = ObjectUtility.getTimeMillis(value);
        boAttrArray[k++] = new AttributeValue(attrName, String.valueOf(bo.ts));

        attrName = SystemAttribute.ID.text();// 22
        value = map.get(attrName + "2");
        bo.id = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.id);

        attrName = SystemAttribute.NAME.text();// 23
        value = map.get(attrName + "2");
        bo.name = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.name);

        attrName = SystemAttribute.DESCRIPTION.text();// 24
        value = map.get(attrName + "2");
        bo.description = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.description);

        attrName = SystemAttribute.OWNER.text();// 25
        value = map.get(attrName + "2");
        bo.owner = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.owner);

        attrName = SystemAttribute.COPYFROMVERSION.text();// 26
        value = map.get(attrName + "2");
        bo.fromVersion = String.valueOf(value == null ? "" : value);
        boAttrArray[k++] = new AttributeValue(attrName, bo.fromVersion);

        for (String userAttr : btUserAttrs) {
            attrName = userAttr.toUpperCase() + "2";

            value = map.get(attrName);

            boAttrArray[k++] = new AttributeValue(userAttr, this
                    .getDbRetrunVal(value));
        }
        bo.hisAttrValList = boAttrArray;
        bo.newAttrValList = new AttributeValue[0];
        BOAndLO boAndLo = new BOAndLO();
        boAndLo.bo = bo;
        boAndLo.btmName = bo.btName;
        boAndLo.lo = lo;
        boAndLo.ltName = ltName;
        return boAndLo;
    }

    /**
     * Turns a column value into text: a Clob is read out in full, null gives "", and anything else
     * uses its string form, so BigDecimal 3 gives "3".
     */
    public String getDbRetrunVal(Object value) {
        String attrVal = "";

        if (value instanceof Clob) {
            attrVal = String.valueOf(value == null ? "" : RefQueryUtils
                    .clobToString((Clob) value));
        } else {
            attrVal = String.valueOf(value == null ? "" : value);
        }
        return attrVal;
    }

}
