/*
 * Implements the object query service over query templates: each method resolves a template from
 * its name and text, runs it through QueryObjectService or QueryObjectPartationStrategy, and
 * returns the results as an array. A business type of "*" on a link template fans out over the
 * types listed on one side of the link type, changing the template's type before each call; links
 * whose both sides list two or more types go to the partition strategy instead. findTotalCount
 * builds count SQL itself with Parser and runs it on the Hibernate session. Every failure becomes
 * a localized VCIError with a method-specific key.
 */
package com.taltatro.server.query.service;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.query.ObjectQueryService;
import com.taltatro.corba.query.data.BOAndLO;
import com.taltatro.corba.query.data.KV;
import com.taltatro.server.BaseService;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OQueryHelper;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.query.parsers.Parser;
import com.taltatro.server.query.util.QTSqlUtil;
import com.zeroc.Ice.Current;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public abstract class QTServiceImplPartationStrategy extends BaseService implements ObjectQueryService {
	private DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Date date = Calendar.getInstance().getTime();

	/**
	 * 通过异常返回自定义的错误码和报错信息
	 * @param errorKey
	 * @param e
	 * @return
	 */
	private VCIError getLocalVciError(String errorKey,Throwable e){
		// The exception's text and detail become the two message arguments of the error key, and
		// the error is then localized under the PLMOQ group.
		VCIError error = new VCIError(errorKey, new String[] { VciExceptionTool.getExceptionStr(e),
				VciExceptionTool.getExceptionDetail(e) });
		error = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMOQ");
		return error;
	}

	@Override
	public BusinessObject[] findBTMObjects(String qtName, String qtText, Current __current) throws VCIError {
		try {
			List<BusinessObject> boList = new ArrayList<>();
			QueryTemplate qt = OQueryHelper.getQTByQTText(qtName, qtText);
			// When no template comes back, an empty array is returned rather than an error.
			if (qt == null) {
				return boList.toArray(new BusinessObject[0]);
			}

			boList = QueryObjectService.getInstance().findBtmObjects(qt);

			// Each child type is set on the same template before its query, so the template ends
			// up holding the last child type and its results are appended after the parent's.
			if (qt.isQueryChildren()) {
				BizType[] btms = ServerServiceProvider.getOMDService().getBTMService()
						.getChildrenBizTypes(qt.getBtmType());

				for (int i = 0; i < btms.length; i++) {
					qt.setBtmType(btms[i].name);
					boList.addAll(QueryObjectService.getInstance().findBtmObjects(qt));
				}
			}
			return boList.toArray(new BusinessObject[0]);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00001",e);
		}
	}

	@Override
	public LinkObject[] findLTObjects(String qtName, String qtText, Current __current) throws VCIError {
		try {
			List<LinkObject> loList = new ArrayList<>();
			QueryTemplate qt = OQueryHelper.getQTByQTText(qtName, qtText);
			if (qt == null) {
				return loList.toArray(new LinkObject[0]);
			}

			String btmType = qt.getBtmType();
			// A "*" business type means every type allowed on the chosen side of the link type is
			// queried in turn.
			if (btmType != null && btmType.equals("*")) {
				String ltName = qt.getLinkType();
				LinkType lt = OMCacheProvider.getLinkType(ltName);

				//对分区进行分离
				if (lt.btmItemsFrom.length >= 2 && lt.btmItemsTo.length >= 2) {
					List<LinkObject> list = QueryObjectPartationStrategy.getInstance().findLinkObjectByPartion(qt);
					return list.toArray(new LinkObject[0]);
				}
				String[] btmNames = null;
				// The "opposite" direction uses the from-side types; any other direction uses the
				// to-side types.
				if (qt.getDirection().equals("opposite")) {
					btmNames = lt.btmItemsFrom;
				} else {
					btmNames = lt.btmItemsTo;
				}

				List<LinkObject> list = new ArrayList<>();
				List<String> clauseList = qt.getClauseList();
				for (int i = 0; i < btmNames.length; i++) {
					qt.setBtmType(btmNames[i]);
					// Each type gets a fresh copy of the clause list taken before the loop, so
					// every query starts from the original clauses whatever an earlier query did
					// to its copy.
					qt.setClauseList(new ArrayList<>(clauseList));
					list.addAll(QueryObjectService.getInstance().findLinkObject(qt));
				}

				//如果只将最新版本的线条也一起返回，则需要进行整理
				int recReturnMode = qt.getRecReturnMode();
				// Only mode 2 passes the collected links through filterLos; other modes return
				// them as gathered.
				if (recReturnMode == 2) {
					list = QueryObjectService.getInstance().filterLos(list);
				}
				return list.toArray(new LinkObject[0]);

			} else {
				loList = QueryObjectService.getInstance().findLinkObject(qt);
				int recReturnMode = qt.getRecReturnMode();

				if (recReturnMode == 2) {
					loList = QueryObjectService.getInstance().filterLos(loList);
				}
				return loList.toArray(new LinkObject[0]);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00002",e);
		}
	}

	@Override
	public BOAndLO[] getBOAndLOS(String qtName, String qtText, String btmOId, Current __current) throws VCIError {
		try {
			QueryTemplate qt = OQueryHelper.getQTByQTText(qtName, qtText);
			if (qt == null) {
				return new BOAndLO[0];
			}

			if (qt.getBtmType().equals("*")) {
				String ltName = qt.getLinkType();
				LinkType lt = OMCacheProvider.getLinkType(ltName);

				// Same partition rule as findLTObjects, here returning BOAndLO pairs from
				// findBOAndLOByPartion.
				if (lt.btmItemsFrom.length >= 2 && lt.btmItemsTo.length >= 2) {
					//进行分区非全量特殊处理
					List<BOAndLO> list = QueryObjectPartationStrategy.getInstance().findBOAndLOByPartion(qt);
					return list.toArray(new BOAndLO[0]);
				}
				String[] btmNames = null;
				if (qt.getDirection().equals("opposite")) {
					btmNames = lt.btmItemsFrom;
				} else {
					btmNames = lt.btmItemsTo;
				}

				List<BOAndLO> list = new ArrayList<>();

				for (int i = 0; i < btmNames.length; i++) {
					qt.setBtmType(btmNames[i]);
					// Per-type pairs come from the partition strategy's findBOAndLOList, while the
					// mode 2 filter below comes from QueryObjectService.
					list.addAll(QueryObjectPartationStrategy.getInstance().findBOAndLOList(qt));
				}

				int recReturnMode = qt.getRecReturnMode();

				if (recReturnMode == 2) {
					list = QueryObjectService.getInstance().filterLoAndBOs(list);
				}

				return list.toArray(new BOAndLO[0]);
			} else {
				List<BOAndLO> list = QueryObjectPartationStrategy.getInstance().findBOAndLOList(qt);

				int recReturnMode = qt.getRecReturnMode();

				if (recReturnMode == 2) {
					list = QueryObjectService.getInstance().filterLoAndBOs(list);
				}

				return list.toArray(new BOAndLO[0]);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00007",e);
		}
	}
	@Override
	public KV[][] queryBySql(String sql, Current __current) throws VCIError{
		return null;
	}

	@Override
	public BusinessObject[] findBTMObjectsByTypeNameAndVersion(String typeName, short version, Current __current) throws VCIError {
		try {

			List<BusinessObject> boList = new ArrayList<>();
			// The template is built in code instead of parsed: type btm, the given type name, a
			// single "*" clause and the requested version.
			QueryTemplate qt = new QueryTemplate();

			qt.setType("btm");
			qt.setBtmType(typeName);
			List<String> clauseList = new ArrayList<>();
			clauseList.add("*");
			qt.setClauseList(clauseList);
			qt.setVersion(version);
			boList = QueryObjectService.getInstance().findBtmObjects(qt);
			return boList.toArray(new BusinessObject[0]);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00010",e);
		}

	}
	/**
	 * 查询某个对象符合查询条件的对象个数
	 */
	@Override
	public long findTotalCount(String qtName, String qtText, Current __current) throws VCIError {
		try {
			int totalCount = 0;
			QueryTemplate qt = OQueryHelper.getQTByQTText(qtName, qtText);
			// For a link template with a "*" type the counts are summed over every type on the
			// chosen side; the partition split used by the other methods is not applied here.
			if (qt.getType().equals("link") && qt.getBtmType().equals("*")) {
				String ltName = qt.getLinkType();
				LinkType lt = OMCacheProvider.getLinkType(ltName);

				String[] btmNames = null;
				if (qt.getDirection().equals("opposite")) {
					btmNames = lt.btmItemsFrom;
				} else {
					btmNames = lt.btmItemsTo;
				}

				for (int i = 0; i < btmNames.length; i++) {
					qt.setBtmType(btmNames[i]);
					StringBuilder sql = new StringBuilder();
					sql.append("select count(*) from ");

					Parser parser = new Parser(qt);

					// 获取需要查询的视图表名称
					String queryType = parser.getQueryType();

					sql.append(queryType);
					// "where 1 = 1" lets every later clause start with "and" whether or not a
					// condition was added.
					sql.append(" where 1 = 1 ");

					Condition condition = qt.getCondition();

					// 获取sql语句
					if (condition != null) {
						sql.append("and ");
						sql.append(QTSqlUtil.getSql(qt, true));
					}

					// 添加修订状态过滤约束
					sql.append(parser.getRevConstraint());

					// 添加版本状态约束
					sql.append(parser.getVerConstraint());

					// 添加是否授权返回的sql语句
					if (parser.isRightSwitch() && qt.getType().equals("btm") && qt.isRightFlag()) {
						sql.append(parser.getGrandRightSQL());
					}

					sql.append(parser.getSecretCheckSql());

					// 获取session
					Session session = HibernateSessionFactory.getSession();
					SQLQuery sqlQuery = session.createSQLQuery(sql.toString());
					List list = sqlQuery.list();
					// The cast expects count(*) as a BigDecimal, whose int value is added to the
					// running total.
					int rs = ((BigDecimal) list.get(0)).intValue();
					totalCount += rs;
				}
			} else {
				StringBuilder sql = new StringBuilder();
				sql.append("select count(*) from ");

				Parser parser = new Parser(qt);

				// 获取需要查询的视图表名称
				String queryType = parser.getQueryType();

				sql.append(queryType);
				sql.append(" where 1 = 1 ");

				Condition condition = qt.getCondition();

				// 获取sql语句
				if (condition != null) {
					sql.append("and ");
					sql.append(QTSqlUtil.getSql(qt, true));
				}

				// 添加修订状态过滤约束
				sql.append(parser.getRevConstraint());

				// 添加版本状态约束
				sql.append(parser.getVerConstraint());

				// 添加是否授权返回的sql语句
				if (parser.isRightSwitch() && qt.getType().equals("btm") && qt.isRightFlag()) {
					sql.append(parser.getGrandRightSQL());
				}

				sql.append(parser.getSecretCheckSql());

				// 获取session
				Session session = HibernateSessionFactory.getSession();
				SQLQuery sqlQuery = session.createSQLQuery(sql.toString());
				List list = sqlQuery.list();
				totalCount = ((BigDecimal) list.get(0)).intValue();
			}
			// The int total widens to the long return type.
			return totalCount;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00012",e);
		}

	}
}
