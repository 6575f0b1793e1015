/*
 * Builds query templates by hand and runs them through the query service: one for business objects
 * of type "part" and its child types, filtered through a reference attribute, and one for "ebom"
 * link objects. getRefQT recursively turns a dotted attribute path into nested templates, each
 * level filtering with "in" against a subquery that selects only OID. main runs just the link
 * query and prints the number of results to standard error.
 */
package com.taltatro.test.qttest;

import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.ConditionItem;
import com.taltatro.common.qt.object.LeafInfo;
import com.taltatro.common.qt.object.LeafValue;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.omd.objects.OtherInfo;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.query.service.QueryObjectService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestQTAPI {

	/**
	 * Queries "part" first, then, because the children flag is set, reruns the same template once
	 * per child type and appends each result to the first list.
	 */
	public static BusinessObject[] testBOQt() {
		QueryTemplate qt = new QueryTemplate();
		qt.setId("qt1");
		qt.setType("btm");
		qt.setBtmType("part");
		qt.setQueryChildrenFlag(true);
		List<String> clauseList = new ArrayList();
		clauseList.add("*");
		qt.setClauseList(clauseList);
		Condition con = new Condition();
		qt.setCondition(con);
		HashMap<String, ConditionItem> ciMap = new HashMap<String, ConditionItem>();
		ConditionItem ci = new ConditionItem();
		ci.setId("test1");
		ci.setLeafFlag(true);
		// 设置一个条件
		LeafInfo leafInfo = new LeafInfo();
		// 仅仅作为临时测试，在这里使用所属项目作为目标属性进行测试操作
		leafInfo.setClause("ownproduct");
		leafInfo.setOperator("in");
		// Clause "code" has no dot, so this yields a single-level subquery with leaf code = test
		// and id "qt_ownproduct_code", on the type that ownproduct references.
		QueryTemplate qtse = getRefQT("ownproduct","code","=","test");
		// 测试引用属性的参数值
		LeafValue lValue = new LeafValue();
		lValue.setQueryTemplate(qtse);
		leafInfo.setValue(lValue);
		ci.setLeafInfo(leafInfo);
		ciMap.put(ci.getId(), ci);
		con.setCIMap(ciMap);
		// The map holds only the "test1" item, so the root name is derived from that single entry.
		con.setRootCIName(con.getRootCINameByCIMap(ciMap));
		List<BusinessObject> result=null;
		try{
			// 首先查询本身
			try {
				result = QueryObjectService.getInstance().findBtmObjects(qt);
			} catch (Throwable e) {
			}
			// 如果需要查询孩子的话则continue
			if (qt.isQueryChildren()) {
				BizType[] btms = null;
				try {
					// 根据传入的参数进行查找操作
					btms=ServerServiceProvider.getOMDService().getBTMService().getChildrenBizTypes(qt.getBtmType());
				} catch (Exception e1) {
				} catch (Throwable e1) {
				}
				for (int i = 0; i < btms.length; i++) {
					// The one template object is mutated in place, so after the loop its btm type
					// is the last child type's name.
					qt.setBtmType(btms[i].name);
					try {
						result.addAll(QueryObjectService.getInstance().findBtmObjects(qt));
					} catch (Throwable e) {
					}
				}
			}
			// Any throwable escaping the inner blocks ends in the outer catch, which returns an
			// empty array instead.
			return result.toArray(new BusinessObject[0]);
		}catch (Throwable e) {
			return new BusinessObject[0];
		}
		
	}

	/**
	 * 获取一个根据查询模板条件进行查询的查询模板
	 * @param refAbName--最外部属性引用值，也就是父属性
	 * @param clause--查询字段名称
	 * @param operator--操作符
	 * @param ordinaryValue--比较值
	 * @return 查询模板
	 */
	private static QueryTemplate getRefQT(String refAbName, String clause, String operator,
			String ordinaryValue) {
		QueryTemplate qt=new QueryTemplate();
		try {
			List<String> clauseList = new ArrayList<String>();
			clauseList.add("OID");
			qt.setClauseList(clauseList);
			AttributeDef refAb = ServerServiceProvider.getOMDService().getAttributeService().getAttributeDefByName(refAbName);
			// The attribute's other text decides the subquery target: refFlag 0 queries a business
			// type and 1 a link type; any other value sets neither type.
			OtherInfo otherInfo = OtherInfo.getOtherInfoByText(refAb.other);
			int refFlag=otherInfo.getRefFlag();
			String type=otherInfo.getRefTypeName();
			if(refFlag==0){
				qt.setType("btm");
				qt.setBtmType(type);
			}else if(refFlag==1){
				qt.setType("link");
				qt.setLinkType(type);
			}
			//设置查询条件
			Condition condition=new Condition();
			qt.setCondition(condition);
			condition.setRootCIName("ci1");
			HashMap<String,ConditionItem> ciMap=new HashMap<String,ConditionItem>();
			condition.setCIMap(ciMap);
			ConditionItem ci=new ConditionItem();
			ci.setId("ci1");
			ciMap.put(ci.getId(), ci);
			ci.setLeafFlag(true);
			LeafInfo leafInfo=new LeafInfo();
			//在此处判定是否为最后一级引用属性
			if(clause.contains(".")){
				//如果不是最后一级
				int fpIndex=clause.indexOf(".");
				//取出下一级引用属性名
				String refAbName_=clause.substring(0,fpIndex);
				//换算为后续的查找方式
				clause=clause.substring(fpIndex+1);
				leafInfo.setClause(refAbName_);
				leafInfo.setOperator("in");
				// operator and ordinaryValue pass down unchanged and are applied only at the last
				// level.
				QueryTemplate qt_=getRefQT(refAbName_, clause, operator, ordinaryValue);
				LeafValue lValue = new LeafValue();
				lValue.setQueryTemplate(qt_);
				leafInfo.setValue(lValue);
				
				qt.setId("qt_"+refAbName+"_"+refAbName_);
			}else{
				//如果是最后一级则直接设置比较条件及Id
				leafInfo.setClause(clause);
				leafInfo.setOperator(operator);
				LeafValue lValue=new LeafValue();
				lValue.setOrdinaryValue(ordinaryValue);
				leafInfo.setValue(lValue);
				qt.setId("qt_"+refAbName+"_"+clause);
			}
			ci.setLeafInfo(leafInfo);
			
			condition.setCIMap(ciMap);
		} catch (VCIError e2) {
			e2.printStackTrace();
		}
		return qt;
	}

	public static void main(String[] args) {
		System.err.println(testLinkQt().length);
	}
	private static LinkObject[] testLinkQt() {
		QueryTemplate qt = new QueryTemplate();
		qt.setId("qt1");
		qt.setType("link");
		qt.setLinkType("ebom");
		qt.setBtmType("part");
		// Level 5 is not 1, so the multi-level findLinkObject branch runs.
		qt.setLevel(5);
		List<String> clauseList = new ArrayList();
		clauseList.add("*");
		qt.setClauseList(clauseList);
		Condition con = new Condition();
		qt.setCondition(con);
		HashMap<String, ConditionItem> ciMap = new HashMap<String, ConditionItem>();
		ConditionItem ci = new ConditionItem();
		ci.setId("test1");
		ci.setLeafFlag(true);
		// 设置一个条件
		LeafInfo leafInfo = new LeafInfo();
		// f_oid is matched with "in" against a subquery that selects t_oid; that subquery sets no
		// type or condition of its own.
		leafInfo.setClause("f_oid");
		leafInfo.setOperator("in");
		LeafValue lValue = new LeafValue();
		leafInfo.setValue(lValue);
		try {

			QueryTemplate qt_ = new QueryTemplate();
			List<String> clauseListse = new ArrayList();
			clauseListse.add("t_oid");
			qt_.setClauseList(clauseListse);

			// 测试引用属性的参数值
			lValue.setQueryTemplate(qt_);
		} catch (Throwable e) {
			
		}
		ci.setLeafInfo(leafInfo);
		ciMap.put(ci.getId(), ci);
		con.setCIMap(ciMap);
		con.setRootCIName(con.getRootCINameByCIMap(ciMap));
		List<LinkObject> result=null;
		try{
			if (qt.getLevel() == 1) {
				try {
					result = QueryObjectService.getInstance().findLinkObjectOneLevel(qt);
				} catch (Throwable e) {
				}
			} else {
				try {
					result = QueryObjectService.getInstance().findLinkObject(qt);
				} catch (Throwable e) {
				}
				// Mode 2 passes the multi-level result through filterLos before conversion.
				int recReturnMode = qt.getRecReturnMode();
				if (recReturnMode == 2) {
					result = QueryObjectService.getInstance().filterLos(result);
				}
			}
			// A zero-length array is passed only to fix the element type of the returned array.
			return result.toArray(new LinkObject[0]);
		}catch (Throwable e) {
			return new LinkObject[0];
		}
		
	}
}
