/*
 * Converts query templates to and from an XML text and builds simple equality conditions.
 * getQTTextByQT walks a template into a QueryTemplate root element: scalar settings become
 * attributes, while clauses, the condition tree, orders and paging become child elements.
 * getQTByQTText parses that text back with toQT, which reverses the same layout and recurses into
 * a QueryTemplate nested in a leaf value. A condition is a map of ConditionItems keyed by id plus
 * a root id. Leaves hold clause, operator and value, and inner nodes name their left and right
 * children by id. getCondition and getConditionItemVlaue build and read such maps.
 */
package com.taltatro.server.base.utility;

import com.taltatro.common.qt.object.ChildrenInfo;
import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.ConditionItem;
import com.taltatro.common.qt.object.LeafInfo;
import com.taltatro.common.qt.object.LeafValue;
import com.taltatro.common.qt.object.OrderInfo;
import com.taltatro.common.qt.object.PageInfo;
import com.taltatro.common.qt.object.QueryTemplate;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 查询模板工具：查询模板与其XML文本（qtText）互转，由键值对生成条件，取条件项的值
 */
public class OQueryHelper {

	/**
	 * 由查询模板的XML文本得到查询模板，文本为空时返回null
	 */
	public static QueryTemplate getQTByQTText(String qtName, String qtText) throws DocumentException {
		// Blank text gives null rather than an empty template, so callers must check the result
		// before using it.
		if (qtText == null || qtText.trim().equals("")) {
			return null;
		}
		SAXReader reader = new SAXReader();
		try {
			// With this feature set, any text that contains a DOCTYPE declaration fails in read
			// with DocumentException. A parser that rejects the feature also ends in
			// DocumentException.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		Document doc = reader.read(new StringReader(qtText));
		QueryTemplate qt = toQT(doc.getRootElement());
		// The caller's name fills in only when the XML has no id attribute; an id written in the
		// XML wins.
		if (qt.getId() == null) {
			qt.setId(qtName);
		}
		return qt;
	}

	/**
	 * 查询模板的XML文本
	 */
	public static String getQTTextByQT(QueryTemplate qt) {
		// set skips null values, so null template fields are left out of the XML and later parse
		// back as the defaults of a fresh QueryTemplate.
		Document doc = DocumentHelper.createDocument();
		toElement(doc.addElement("QueryTemplate"), qt);
		return doc.asXML();
	}

	/**
	 * 由"字段=值"的键值对生成条件，各条件用and连接
	 */
	public static Condition getCondition(Map<String, String> map) {
		Condition condition = new Condition();
		Map<String, ConditionItem> ciMap = new HashMap<String, ConditionItem>();
		// Each entry becomes a leaf ci<n> with operator "=". From the second entry on, an and-node
		// joins the previous root and the new leaf. For {a=1, b=2} this gives ci1 (a=1), ci2 (b=2)
		// and ci3 = ci1 and ci2, with root ci3. A third entry adds ci4 and ci5 = ci3 and ci4. The
		// order of the leaves follows the map's iteration order.
		String last = null;
		int i = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			ConditionItem ci = new ConditionItem();
			// One counter serves both leaves and and-nodes, so every id in the map is unique.
			ci.setId("ci" + (++i));
			ci.setLeafFlag(true);
			LeafInfo leafInfo = new LeafInfo();
			leafInfo.setClause(entry.getKey());
			leafInfo.setOperator("=");
			LeafValue value = new LeafValue();
			value.setOrdinaryValue(entry.getValue());
			leafInfo.setValue(value);
			ci.setLeafInfo(leafInfo);
			ciMap.put(ci.getId(), ci);
			if (last != null) {
				ConditionItem and = new ConditionItem();
				and.setId("ci" + (++i));
				and.setChildrenInfo(new ChildrenInfo(last, "and", ci.getId()));
				ciMap.put(and.getId(), and);
				// The and-node replaces the leaf as the subtree carried to the next entry, so the
				// chain nests to the left.
				ci = and;
			}
			last = ci.getId();
		}
		// An empty map gives an empty item map and a null root name.
		condition.setCIMap(ciMap);
		condition.setRootCIName(last);
		return condition;
	}

	/**
	 * 条件中字段为clause（不分大小写）的叶子的普通值，没有时返回null
	 */
	public static String getConditionItemVlaue(Condition condition, String clause) {
		if (condition == null) {
			return null;
		}
		// Scans the items in HashMap order and returns the first leaf that matches, so with two
		// leaves on the same clause it is not defined which value comes back. A null clause throws
		// NullPointerException.
		for (ConditionItem ci : condition.getCIMap().values()) {
			if (ci.isLeaf() && clause.equalsIgnoreCase(ci.getLeafInfo().getClause())) {
				return ci.getLeafInfo().getValue().getOrdinaryValue();
			}
		}
		return null;
	}

	private static void toElement(Element e, QueryTemplate qt) {
		set(e, "id", qt.getId());
		set(e, "type", qt.getType());
		set(e, "btmType", qt.getBtmType());
		set(e, "linkType", qt.getLinkType());
		set(e, "version", String.valueOf(qt.getVersion()));
		set(e, "level", String.valueOf(qt.getLevel()));
		set(e, "direction", qt.getDirection());
		set(e, "recReturnMode", String.valueOf(qt.getRecReturnMode()));
		set(e, "queryChildren", String.valueOf(qt.isQueryChildren()));
		set(e, "queryISLeaf", String.valueOf(qt.isQueryISLeaf()));
		set(e, "rightFlag", String.valueOf(qt.isRightFlag()));
		set(e, "secretFlag", String.valueOf(qt.isSecretFlag()));
		// A null list writes no clauses element, while an empty list writes an empty one, which
		// parses back as an empty list.
		if (qt.getClauseList() != null) {
			Element clauses = e.addElement("clauses");
			for (String clause : qt.getClauseList()) {
				clauses.addElement("clause").setText(clause);
			}
		}
		Condition condition = qt.getCondition();
		if (condition != null) {
			Element ce = e.addElement("condition");
			set(ce, "rootCIName", condition.getRootCIName());
			// Items are written in HashMap order. The tree is rebuilt only from ids and
			// rootCIName, so the order of the elements does not matter.
			for (ConditionItem ci : condition.getCIMap().values()) {
				Element cie = ce.addElement("ci");
				set(cie, "id", ci.getId());
				set(cie, "leaf", String.valueOf(ci.isLeaf()));
				if (ci.getLeafInfo() != null) {
					LeafInfo leaf = ci.getLeafInfo();
					Element le = cie.addElement("leaf");
					set(le, "clause", leaf.getClause());
					set(le, "operator", leaf.getOperator());
					if (leaf.getValue() != null) {
						Element ve = le.addElement("value");
						// A nested template takes precedence over an ordinary value. A value with
						// neither gives an empty value element, which toQT reads back as the
						// ordinary value "".
						if (leaf.getValue().getQueryTemplate() != null) {
							// Recurses with the same layout, so templates nested to any depth
							// round-trip.
							toElement(ve.addElement("QueryTemplate"), leaf.getValue().getQueryTemplate());
						} else if (leaf.getValue().getOrdinaryValue() != null) {
							ve.setText(leaf.getValue().getOrdinaryValue());
						}
					}
				}
				if (ci.getChildrenInfo() != null) {
					Element che = cie.addElement("children");
					set(che, "left", ci.getChildrenInfo().getLeftCIName());
					set(che, "connector", ci.getChildrenInfo().getConnector());
					set(che, "right", ci.getChildrenInfo().getRightCIName());
				}
			}
		}
		if (qt.getOrderInfoList() != null) {
			Element orders = e.addElement("orders");
			for (OrderInfo oi : qt.getOrderInfoList()) {
				Element oe = orders.addElement("order");
				set(oe, "field", oi.getOrderField());
				set(oe, "mode", oi.getOrderMode());
				set(oe, "level", String.valueOf(oi.getLevel()));
			}
		}
		// Paging is written only when present; toQT defaults a missing pageNO to 1 and a missing
		// rowCount to 0.
		if (qt.getPageInfo() != null) {
			Element pe = e.addElement("page");
			set(pe, "pageNO", String.valueOf(qt.getPageInfo().getPageNO()));
			set(pe, "rowCount", String.valueOf(qt.getPageInfo().getRowCount()));
		}
	}

	private static QueryTemplate toQT(Element e) {
		QueryTemplate qt = new QueryTemplate();
		qt.setId(e.attributeValue("id"));
		qt.setType(e.attributeValue("type"));
		qt.setBtmType(e.attributeValue("btmType"));
		qt.setLinkType(e.attributeValue("linkType"));
		// getInt and getBoolean fall back to what a fresh QueryTemplate already returns, so
		// attributes that are absent keep the constructor defaults.
		qt.setVersion(getInt(e, "version", qt.getVersion()));
		qt.setLevel(getInt(e, "level", qt.getLevel()));
		// direction is only overwritten when present, whereas id, type, btmType and linkType above
		// become null when their attribute is missing.
		if (e.attributeValue("direction") != null) {
			qt.setDirection(e.attributeValue("direction"));
		}
		qt.setRecReturnMode(getInt(e, "recReturnMode", qt.getRecReturnMode()));
		qt.setQueryChildrenFlag(getBoolean(e, "queryChildren", qt.isQueryChildren()));
		qt.setQueryISLeaf(getBoolean(e, "queryISLeaf", qt.isQueryISLeaf()));
		qt.setRightFlag(getBoolean(e, "rightFlag", qt.isRightFlag()));
		qt.setSecretFlag(getBoolean(e, "secretFlag", qt.isSecretFlag()));
		Element clauses = e.element("clauses");
		if (clauses != null) {
			List<String> clauseList = new ArrayList<String>();
			for (Object o : clauses.elements("clause")) {
				clauseList.add(((Element) o).getText());
			}
			qt.setClauseList(clauseList);
		}
		Element ce = e.element("condition");
		if (ce != null) {
			Condition condition = new Condition();
			Map<String, ConditionItem> ciMap = new HashMap<String, ConditionItem>();
			for (Object o : ce.elements("ci")) {
				Element cie = (Element) o;
				ConditionItem ci = new ConditionItem();
				ci.setId(cie.attributeValue("id"));
				// An item without a leaf attribute is treated as a non-leaf, so
				// getConditionItemVlaue skips it.
				ci.setLeafFlag(getBoolean(cie, "leaf", false));
				Element le = cie.element("leaf");
				if (le != null) {
					LeafInfo leaf = new LeafInfo();
					leaf.setClause(le.attributeValue("clause"));
					leaf.setOperator(le.attributeValue("operator"));
					Element ve = le.element("value");
					if (ve != null) {
						LeafValue value = new LeafValue();
						// A QueryTemplate child is parsed recursively; otherwise the element text,
						// possibly "", becomes the ordinary value.
						if (ve.element("QueryTemplate") != null) {
							value.setQueryTemplate(toQT(ve.element("QueryTemplate")));
						} else {
							value.setOrdinaryValue(ve.getText());
						}
						leaf.setValue(value);
					}
					ci.setLeafInfo(leaf);
				}
				Element che = cie.element("children");
				if (che != null) {
					ci.setChildrenInfo(new ChildrenInfo(che.attributeValue("left"),
							che.attributeValue("connector"), che.attributeValue("right")));
				}
				// Items that share an id overwrite one another, and the last one wins. An item
				// without an id is stored under the key null.
				ciMap.put(ci.getId(), ci);
			}
			condition.setCIMap(ciMap);
			condition.setRootCIName(ce.attributeValue("rootCIName"));
			qt.setCondition(condition);
		}
		Element orders = e.element("orders");
		if (orders != null) {
			List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
			for (Object o : orders.elements("order")) {
				Element oe = (Element) o;
				OrderInfo oi = new OrderInfo();
				oi.setOrderField(oe.attributeValue("field"));
				oi.setOrderMode(oe.attributeValue("mode"));
				// A missing order level defaults to 0.
				oi.setLevel(getInt(oe, "level", 0));
				orderInfoList.add(oi);
			}
			qt.setOrderInfoList(orderInfoList);
		}
		Element pe = e.element("page");
		if (pe != null) {
			qt.setPageInfo(new PageInfo(getInt(pe, "pageNO", 1), getInt(pe, "rowCount", 0)));
		}
		return qt;
	}

	/**
	 * Adding no attribute for null lets the readers use their defaults instead of receiving the
	 * text "null".
	 */
	private static void set(Element e, String name, String value) {
		if (value != null) {
			e.addAttribute(name, value);
		}
	}

	/**
	 * A missing attribute gives def; a present but non-numeric one throws NumberFormatException
	 * out of toQT.
	 */
	private static int getInt(Element e, String name, int def) {
		String value = e.attributeValue(name);
		return value == null ? def : Integer.parseInt(value);
	}

	/**
	 * Boolean.parseBoolean treats anything other than "true" (any case) as false, so a misspelled
	 * flag reads as false, not as def.
	 */
	private static boolean getBoolean(Element e, String name, boolean def) {
		String value = e.attributeValue(name);
		return value == null ? def : Boolean.parseBoolean(value);
	}
}
