/*
 * Stores link type definitions as rows in pllinktype, with their structure serialized to an XML
 * content column, and manages the per-link-type database tables and views that mirror those
 * definitions. Writes bind values through raw JDBC on the Hibernate session connection and use
 * getXmlText for the XML. Reads choose a DM8 or default select, and getLT and getLtDetails rebuild
 * each LinkType from its row. The ts column acts as an optimistic lock: modify and delete match on
 * both oid and the caller's ts, so a stale object changes zero rows. linkTypeConsistencyCheck
 * compares the definitions with the schema dictionary and emits repair codes shaped like
 * name/DML_..., which executeRepair validates, turns into DDL through parseToSql, and runs.
 */
package com.taltatro.server.omd.linktype.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.common.LinkTypeHelper;
import com.taltatro.server.omd.common.OmdViewTool;
import com.taltatro.server.omd.ddlTool.DDLHelper;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.xml.sax.SAXException;

/**
 * Holds no state except its own instance, so every method works only through the shared Hibernate
 * session and its connection.
 */
public class LTService {
	private static LTService instance;

	private LTService() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LTService getInstance() {
		if (instance == null) {
			instance = new LTService();
		}
		return instance;
	}

	public boolean addLinkType(LinkType lt) throws Exception {
		// CONTENT is wrapped in xmltype(?) so the string from getXmlText is stored as an XML
		// value; the readers later turn it back into a CLOB.
		String insertSql = "insert into pllinktype (OID, NAME, LABEL, DESCRIPTION, TS, CREATOR, CREATETIME, MODIFIER, MODIFYTIME, CONTENT) values(?,?,?,?,?,?,?,?,?,xmltype(?))";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(insertSql);

		// The new oid and all three times are written into the passed object before the insert.
		// The caller therefore sees the stored values, and its ts equals the row's TS, which a
		// later modify or delete must match.
		lt.oid = ObjectUtility.getNewObjectID36();
		long time = Calendar.getInstance().getTimeInMillis();
		lt.createTime = time;
		lt.modifyTime = time;
		lt.ts = time;
		// One Timestamp is bound to TS, CREATETIME and MODIFYTIME, so all three are identical on a
		// new row.
		Timestamp ts = new Timestamp(time);

		pst.setString(1, lt.oid);
		pst.setString(2, lt.name);
		pst.setString(3, lt.tag);
		pst.setString(4, lt.description);
		pst.setTimestamp(5, ts);
		pst.setString(6, lt.creator);
		pst.setTimestamp(7, ts);
		pst.setString(8, lt.modifier);
		pst.setTimestamp(9, ts);
		String xmlText = getXmlText(lt);
		pst.setString(10, xmlText);
		int size = pst.executeUpdate();
		ServerWithLog4j.logger.debug(insertSql);
		pst.close();

		// executeUpdate returns the affected row count, so a successful single-row insert gives 1.
		if (size > 0) {
			return true;
		}

		return false;
	}

	public boolean modifyLinkType(LinkType lt) throws Exception {
		// Matching on t.ts = ? means the row changes only if its TS still equals the caller's ts;
		// after a concurrent change zero rows match and the method returns false.
		String sql = "update pllinktype t set t.name=?, t.label=?, t.description=?, t.ts=?, t.modifier=?, t.modifytime=?, t.content=xmltype(?) where t.oid=? and t.ts = ?";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);

		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);

		// The running index keeps the bind order tied to the placeholders; the last two values
		// feed the where clause (oid, then the old ts).
		int index = 1;
		pst.setString(index++, lt.name);
		pst.setString(index++, lt.tag);
		pst.setString(index++, lt.description);
		pst.setTimestamp(index++, ts);
		pst.setString(index++, lt.modifier);
		pst.setTimestamp(index++, ts);
		String xmlText = getXmlText(lt);
		pst.setString(index++, xmlText);
		pst.setString(index++, lt.oid);
		pst.setTimestamp(index++, new Timestamp(lt.ts));
		int size = pst.executeUpdate();
		ServerWithLog4j.logger.debug(sql);
		pst.close();

		// These assignments run whatever size is, so after a zero-row update the object also
		// carries the new time.
		lt.modifyTime = time;
		lt.ts = time;

		if (size > 0) {
			return true;
		}

		return false;
	}

	public boolean deleteLinkType(LinkType lt) throws Exception {
		// Uses the same oid plus ts match as modifyLinkType, so a stale ts deletes nothing.
		String sql = "delete from pllinktype where oid = ? and ts = ?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);

		pst.setString(1, lt.oid);
		pst.setTimestamp(2, new Timestamp(lt.ts));
		int size = pst.executeUpdate();
		ServerWithLog4j.logger.debug(sql);
		pst.close();

		// When no row matched, the method returns before the link type's table is touched.
		if (size <= 0) {
			return false;
		}

		// The drop uses the same connection; if it throws, the definition row has already been
		// deleted.
		String tableName = OmdHelper.getLTTableName(lt.name);
		sql = new StringBuilder().append("drop table ").append(tableName).toString();
		pst = connection.prepareStatement(sql);
		pst.executeUpdate();
		ServerWithLog4j.logger.debug(sql);
		pst.close();

		// size is at least 1 here because of the check above, so this branch always returns true.
		if (size > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Calling deleteLinkType before && makes every element run even after one fails. The result is
	 * true only if all succeeded, and an empty array gives true.
	 */
	public boolean deleteLinkTypes(LinkType[] lts) throws Exception {
		boolean flag = true;
		for (LinkType lt : lts) {
			flag = deleteLinkType(lt) && flag;
		}

		return flag;
	}

	/**
	 * The DM8 select reads content directly, while the default one converts the XMLType with
	 * getclobval(). Both alias the column as content, so getLT reads one column name either way.
	 */
	public LinkType[] getLinkTypes() throws SQLException, IOException, DocumentException {
		String sql = "";
		switch (HibernateSessionFactory.getDbType()) {
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from pllinktype t";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from pllinktype t";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);

		List<LinkType> lts = new ArrayList<LinkType>();
		// Builds one LinkType per row in whatever order the database returns, since there is no
		// order by.
		while (rs.next()) {
			LinkType lt = getLT(rs);
			lts.add(lt);
		}
		rs.close();
		pst.close();

		return lts.toArray(new LinkType[0]);
	}

	public String getLTData() throws PLException {
		return "";
	}

	public String[] getLTNamesByAPName(String apName) throws PLException, SQLException {
		// Extracts the /linkType/attibute nodes as a string and matches a whole element with LIKE.
		// For apName "weight" the pattern is %<attibute>weight</attibute>%, which the closing tag
		// keeps from matching "weight2".
		String sql = "select t.name from pllinktype t where extract(content, '/linkType/attibute').getstringval() like ?";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setString(1, new StringBuilder().append("%<attibute>").append(apName).append("</attibute>%").toString());
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);

		// The HashSet drops duplicate names, so the order of the returned array is not defined.
		Set<String> set = new HashSet<>();
		while (rs.next()) {
			set.add(rs.getString("name"));
		}
		rs.close();
		pst.close();

		return set.toArray(new String[0]);
	}

	/**
	 * 检查表是否存在，和字段是否存在
	 */
	public String[] linkTypeConsistencyCheck() throws Throwable {
		// Each entry is "name/DML_CREATE" for a missing table, or "name/DML_ADD(a,b)",
		// "name/DML_DROP(c)", or both as "name/DML_ADD(a,b);_DROP(c)". Example: attributes [A,B]
		// against custom columns [b,c] give "lt/DML_ADD(a);_DROP(c)". Link types whose table
		// matches exactly produce no entry.
		List<String> infoList = new ArrayList<>();
		LinkType[] links = getLinkTypes();
		//用来记录当前数据库中所有表，一次查询获取，方便比对，不需要每次需要时都去比对，减少与数据库的交互
		List<String> tableNameList = getAllLinkTables();
		//查询数据库当前表和当前列，一次获取，避免每个链接都需要与数据库交互，方便比对
		Map<String, List<String>> map = getTableAndCols();
		
		String info = "";
		for (int i = 0; i < links.length; i++) {
			info = "";
			LinkType link = links[i];
			// Lowercased because getAllLinkTables and getTableAndCols both lowercase their names.
			String tableName = OmdHelper.getLTTableName(link.name).toLowerCase();
			
			if(tableNameList.contains(tableName)) {
				String[] abNames = link.attributes;
				// colList is the map's own list, so the removals below leave only the columns that
				// no attribute claims.
				List<String> colList = map.get(tableName);
				List<String> addList = new ArrayList<String>();
				List<String> dropList = new ArrayList<String>();
				for (int k = 0; k < abNames.length; k++) {
					String abName = abNames[k].toLowerCase();
					// colList is null when the table has no columns beyond the system ones; in
					// that case every attribute goes to the add list.
					if(colList == null || !colList.contains(abName)) {
						//此属性字段不存在，需要添加
						addList.add(abName);
					}else {
						colList.remove(abName);
					}
				}
				if(colList != null) {
					// The columns left after matching have no attribute, so they become the drop
					// list.
					dropList = colList;
				}
				if(addList.size() > 0) {
					info += link.name;
					info += "/DML_ADD(";
					for (int k = 0; k < addList.size(); k++) {
						String abName = addList.get(k);
						info = info + abName + ",";
					}
					// Removes the trailing comma that the loop left after the last name.
					info = info.substring(0, info.lastIndexOf(","));
					info = info + ")";
				}
				if(dropList.size() > 0) {
					// With no add part, the drop becomes the main "/DML_DROP" code. Otherwise it
					// follows a ';' as ";_DROP(", which is the separator executeRepair splits on.
					if(info.equals("")) {
						info += link.name;
						info += "/DML_DROP(";
					}else {
						info += ";_DROP(";
					}
					for (int k = 0; k < dropList.size(); k++) {
						String abName = dropList.get(k);
						info = info + abName + ",";
					}
					info = info.substring(0, info.lastIndexOf(","));
					info = info + ")";
				}
				if(!info.equals("")) {
					infoList.add(info);
				}
				
			}else {
				// info was reset at the top of the loop, so this entry holds only the create code.
				info += link.name;
				info += "/DML_CREATE";
				infoList.add(info);
			}
			
		}
		
		String[] results = infoList.toArray(new String[0]);
		
		return results;
	}
	
	/**
	 * 执行对应被修复的sql列表
	 */
	public String[] executeRepair(String[] sqlArray) throws Throwable {
		
		// Collects the type names whose repair ran, suffixed with _ADD or _DROP when only one half
		// of a combined entry succeeded.
		List<String> list = new ArrayList<String>();
		
		// Names and columns are read once before any statement runs, so every check below sees the
		// state at the start of the call, not changes made by earlier entries.
		Set<String> ltNames = new HashSet<String>();
		for (LinkType lt : getLinkTypes()) {
			ltNames.add(lt.name);
		}
		Map<String, List<String>> tableCols = getTableAndCols();
		
		for (int i = 0; i < sqlArray.length; i++) {
			
			// "lt/DML_ADD(a);_DROP(c)" splits into type "lt" and "_ADD(a);_DROP(c)". A name
			// containing "/DML" would split differently.
			String[] sqlInfo = sqlArray[i].split("/DML");
			String type = sqlInfo[0];
			String sql = sqlInfo[1];
			if(sql.contains(";")) {
				String[] sqls = sql.split(";");
				// Both statements are built before isRepairOf decides whether they run.
				String addSql = parseToSql(type, sqls[0]);
				String dropSql = parseToSql(type, sqls[1]);
				// && short-circuits, so executeUpdate runs only for parts that pass isRepairOf.
				// executeUpdate throws on a database error instead of returning false, which ends
				// the whole loop.
				boolean addFlag = isRepairOf(type, sqls[0], ltNames, tableCols) && executeUpdate(addSql);
				boolean dropFlag = isRepairOf(type, sqls[1], ltNames, tableCols) && executeUpdate(dropSql);
				// Both halves give the plain type, one half gives type_ADD or type_DROP, and
				// neither gives no entry.
				if(addFlag && dropFlag) {
					list.add(type);
				}else if(addFlag){
					list.add(type + "_ADD");
				}else if(dropFlag){
					list.add(type + "_DROP");
				}
			}else {
				
				if (!isRepairOf(type, sql, ltNames, tableCols)) {
					continue;
				}
				String sql_ = parseToSql(type, sql);
				boolean flag = executeUpdate(sql_);
				
				// When the statement was a create table for this type, the primary key is added as
				// well, and the type is reported only if both statements succeed.
				if(sql_.toLowerCase().contains("create table " + OmdHelper.getLTTableName(type).toLowerCase())) {
					String consSql = LinkTypeHelper.getInstance().getAddPKSql(type);
					boolean flag_ = executeUpdate(consSql);
					if(flag && flag_) {
						list.add(type);
					}
				}else {
					if(flag) {
						list.add(type);
					}
				}
			}
		}
		
		return list.toArray(new String[0]);
	}
	
	/**
	 * 判断修复项是否对应已有链接类型，删除的字段是否为该表现有字段
	 */
	private boolean isRepairOf(String type, String part, Set<String> ltNames, Map<String, List<String>> tableCols) {
		// The type must be an existing link type name, compared with exact case.
		if (!ltNames.contains(type)) {
			return false;
		}
		// Add and create parts pass on the name check alone; only drop parts are checked against
		// the columns.
		if (part.contains("_ADD") || !part.contains("_DROP")) {
			return true;
		}
		// Every name in a drop list must currently be a custom column of the table. For
		// "_DROP(c,d)" against columns [c] the result is false, and nothing from that part is
		// dropped.
		List<String> cols = tableCols.get(OmdHelper.getLTTableName(type).toLowerCase());
		String names = part.substring(part.indexOf("(") + 1, part.indexOf(")"));
		for (String name : names.split(",")) {
			if (cols == null || !cols.contains(name.toLowerCase())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 执行 可更新方法
	 */
	public boolean executeUpdate(String sql) throws Throwable{
		// Runs the SQL as a native query on the Hibernate session. The row count is ignored, so
		// the result is always true unless an exception is thrown.
		Session session = HibernateSessionFactory.getSession();
		SQLQuery sqlQuery = null;
		try {
			sqlQuery = session.createSQLQuery(sql);
			sqlQuery.executeUpdate();
		} catch (Throwable e) {
			throw e;
		} 
		
		return true;
		
	}
	
	/**
	 * 将一个sql中的修复格式转化成一个可运行的更新sql
	 */
	public String parseToSql(String type, String sql) {
		String operator = null;
		// The operator is decided by the first marker found, tested in the order ADD, DROP,
		// CREATE; text with none of them gives null.
		if (sql.contains("_ADD")) {
			operator = "add";
        } else if (sql.contains("_DROP")) {
        	operator = "drop";
        }else if (sql.contains("_CREATE")) {
        	operator = "create";
        }else {
        	return null;
        }
		
		if(operator.equals("create")) {
			// A create statement is built from the definition found by name through
			// LinkTypeHelper, not from the code's text.
			return getCreateLtSql(LinkTypeHelper.getInstance().getLinkTypeByName(type));
		}else {
		
			StringBuilder stb = new StringBuilder();
			stb.append("alter table ");
			stb.append(OmdHelper.getLTTableName(type));
			stb.append(" ");
			stb.append(operator);
			stb.append("(");
			
			// Keeps the text between the first '(' and the first ')', for example "a,b" from
			// "_ADD(a,b)".
			sql = sql.substring(sql.indexOf("(") + 1, sql.indexOf(")"));
			String[] abNames = sql.split(",");
			
			// Each attribute is looked up in OMCacheProvider and turned into a column definition
			// by DDLHelper.getAbSql.
			if(operator.equals("add")) {
				for (int i = 0; i < abNames.length; i++) {
		        	String abName = abNames[i];
		        	
		        	AttributeDef abItem = OMCacheProvider.getAttribute(abName);
		            String abSql_ = DDLHelper.getAbSql(abItem);
		            stb.append(abSql_);
				}
			}else if(operator.equals("drop")) {
				// Example: type lt with "_DROP(c,d)" yields "alter table <table name> drop(c,d)"
				// once the trailing comma is cut below.
				for (int i = 0; i < abNames.length; i++) {
					String abName = abNames[i];
					stb.append(abName);
					stb.append(",");
				}
			}
			
			// Cuts everything from the last comma onward and closes the list. The drop loop writes
			// a comma after each name; the add branch needs its getAbSql fragments to end in one
			// as well.
			return stb.substring(0, stb.lastIndexOf(",")) + ")";
		}
		
	}
	
	/**
	 * 创建数据库中缺失的表
	 */
	public boolean createTable(String ltName) throws Throwable{
		
		 // getLinkType never returns null; an unknown name yields an empty LinkType.
		 LinkType lt = getLinkType(ltName);
		 String createSql = getCreateLtSql(lt);
		 String alterSql = getAddPKSql(ltName);
		 
		Session session = HibernateSessionFactory.getSession();
		// Each statement counts as failed only if executeUpdate returns a negative count; an
		// exception propagates to the caller.
		if(!createSql.equals("")) {
			SQLQuery query = session.createSQLQuery(createSql);
			int re = query.executeUpdate();
			if(re < 0) {
				return false;
			}
		}
		if(!alterSql.equals("")) {
			SQLQuery query = session.createSQLQuery(alterSql);
			int re = query.executeUpdate();
			if(re < 0) {
				return false;
			}
		}
		 
		return true;
	}
	
	
	/**
	 * 创建或者修改视图
	 */
	public boolean createView() {
		// A failure reading the definitions is printed and not rethrown.
		LinkType[] linkTypes = null;
		try {
			linkTypes = getLinkTypes();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		Session session = HibernateSessionFactory.getSession();
		for (LinkType lt : linkTypes) {
			// 源头视图
			
			String[] btmItemsFrom = lt.btmItemsFrom;
            // Builds the source-side view over the link type's btmItemsFrom; an empty string means
            // there is nothing to create.
            String sql = OmdViewTool.getBTSViewSql(btmItemsFrom, OmdViewTool
                .getFromViewName(lt.name));
            
            if (!sql.equals(""))
            {
            	//语句过长时拆分为两个视图，再由总视图合并
            	if (sql.length() >= 65536)
            	{
            		// Renames the view in the statement to name_1. replaceAll reads the view name
            		// as a regular expression.
            		String newSQL = sql.replaceAll(OmdViewTool.getFromViewName(lt.name), OmdViewTool.getFromViewName(lt.name) + "_1");
            		String[] strs = newSQL.split("union all");
            		String firstSql = strs[0];
            		// The first half keeps the create header held in strs[0]. Example: 5 branches
            		// give nMiddle 2, so view _1 gets branches 0–1 and view _2 gets branches 2–4.
            		int nMiddle = strs.length/2;
            		for(int i = 1;i < nMiddle;i++)
            		{
            			firstSql += " union all " + strs[i];
            		}
            		SQLQuery createSQLQuery = session.createSQLQuery(firstSql);
            		int re = createSQLQuery.executeUpdate();
    				if(re < 0) {
    					return false;
    				}
            		
    				// The second view needs its own header because the original header is in
    				// strs[0], which went to the first view.
    				String secondSql = "create or replace view " + OmdViewTool.getFromViewName(lt.name) + "_2 as ";
    				boolean added = false;
    				for(int i = nMiddle;i < strs.length;i++)
            		{
    					 secondSql += strs[i] + " union all ";
    					 added = true;
            		}
    				if(added) // 判断是否添加过
    				{
    					// The marker lets replaceAll remove only the trailing "union all" left
    					// after the last branch.
    					secondSql += "#";   // 标记下
    					secondSql = secondSql.replaceAll("union all #", "");
    				}
    				
    				createSQLQuery = session.createSQLQuery(secondSql);
            		re = createSQLQuery.executeUpdate();
    				if(re < 0) {
    					return false;
    				}
    				
    				// The outer view keeps the original name, so readers still query one view
    				// while its text stays short.
    				StringBuilder sb = new StringBuilder();
					// 将新的语句拼接
					sb.append("create or replace view  ");
					sb.append(OmdViewTool.getFromViewName(lt.name));
					sb.append(" as select * from ");
					sb.append(OmdViewTool.getFromViewName(lt.name) + "_1");
					sb.append(" union all ");
					sb.append(" select * from " + OmdViewTool.getFromViewName(lt.name) + "_2");
					
					createSQLQuery = session.createSQLQuery(sb.toString());
            		re = createSQLQuery.executeUpdate();
    				if(re < 0) {
    					return false;
    				}
            	}
            	else
            	{
            		SQLQuery createSQLQuery = session.createSQLQuery(sql);
            		int re = createSQLQuery.executeUpdate();
    				if(re < 0) {
    					return false;
    				}
            	}
            	
            }
			
			// 目标视图
            btmItemsFrom = lt.btmItemsTo;
            // Repeats the same steps for the target-side view over btmItemsTo.
            sql = OmdViewTool.getBTSViewSql(btmItemsFrom, OmdViewTool
                .getToViewName(lt.name));
            if (!sql.equals(""))
            {
            	//语句过长时拆分为两个视图，再由总视图合并
            	if (sql.length() >= 65536)
            	{
            		// Same renaming and halving as the source view, here using the _1 and _2
            		// suffixes on the target view name.
            		String newSQL = sql.replaceAll(OmdViewTool.getToViewName(lt.name), OmdViewTool.getToViewName(lt.name) + "_1");
            		String[] strs = newSQL.split("union all");
            		String firstSql = strs[0];
            		int nMiddle = strs.length/2;
            		for(int i = 1;i < nMiddle;i++)
            		{
            			firstSql += " union all " + strs[i];
            		}
            		SQLQuery createSQLQuery = session.createSQLQuery(firstSql);
            		int re = createSQLQuery.executeUpdate();
    				if(re < 0) {
    					return false;
    				}
            		
    				String secondSql = "create or replace view " + OmdViewTool.getToViewName(lt.name) + "_2 as ";
    				boolean added = false;
    				for(int i = nMiddle;i < strs.length;i++)
            		{
    					secondSql += strs[i] + " union all ";
    					added = true;
            		}
    				if(added) // 判断是否添加过
    				{
    					secondSql += "#";   // 标记下
    					secondSql = secondSql.replaceAll("union all #", "");
    				}
    				
    				createSQLQuery = session.createSQLQuery(secondSql);
            		re = createSQLQuery.executeUpdate();
    				if(re < 0) {
    					return false;
    				}

    				StringBuilder sb = new StringBuilder();
    				// 将新的语句拼接
    				sb.append("create or replace view  ");
    				sb.append(OmdViewTool.getToViewName(lt.name));
    				sb.append(" as select * from ");
    				sb.append(OmdViewTool.getToViewName(lt.name) + "_1");
    				sb.append(" union all ");
    				sb.append(" select * from " + OmdViewTool.getToViewName(lt.name) + "_2");
    				
    				createSQLQuery = session.createSQLQuery(sb.toString());
    				re = createSQLQuery.executeUpdate();
    				if(re < 0) {
    					return false;
    				}
            	}
            	else 
            	{
        			SQLQuery createSQLQuery = session.createSQLQuery(sql);
        			int re = createSQLQuery.executeUpdate();
        			if(re < 0) {
        				return false;
        			}
            	}
            }
		}
		// Reached only after both views of every link type were created without a negative count.
		return true;
	}

	public boolean deleteLtsAndTables(LinkType[] lts) throws Exception {
		// deleteLinkTypes already drops each deleted type's table. The loop below issues the drop
		// again and prints and ignores any HibernateException, so a missing table does not stop
		// it.
		if (!deleteLinkTypes(lts)) {
			return false;
		}
		
		Session session = HibernateSessionFactory.getSession();
		for(LinkType lt : lts) {
			String tableName = OmdHelper.getLTTableName(lt.name);
			String sql = new StringBuilder().append("drop table ").append(tableName).toString();
			try {
				session.createSQLQuery(sql).executeUpdate();
			}catch(HibernateException e) {
				e.printStackTrace();
			}
		}
    	
		return true;
	}

	public LinkType getLinkType(String name) throws PLException, SQLException, IOException, DocumentException {
		String sql = "";
		switch (HibernateSessionFactory.getDbType()) {
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from pllinktype t where t.name =?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from pllinktype t where t.name =?";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, name);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		LinkType lt = null;
		// If several rows share the name, the last row read wins.
		while (rs.next()) {
			lt = getLT(rs);
		}
		rs.close();
		pst.close();

		// The empty arrays let callers such as getCreateLtSql and getXmlText loop over the result
		// without a null check.
		if (lt == null) {
			lt = new LinkType();
			//避免空指针，只能设置为空数组
			lt.attributes = new String[0];
			lt.btmItemsFrom = new String[0];
			lt.btmItemsTo = new String[0];
		}

		return lt;
	}

	public boolean xml2DB(String userName) throws PLException {
		return true;
	}

	public boolean addLinkTypeNoCache(LinkType lt) throws PLException, SQLException, IOException {
		boolean flag = false;
		// There is no column list, so the values must follow the table's column order. Unlike
		// addLinkType, the generated oid and times are not copied back into lt.
		String insertSql = "insert into pllinktype values(?,?,?,?,?,?,?,?,?,xmltype(?))";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(insertSql);

		pst.setString(1, ObjectUtility.getNewObjectID36());
		pst.setString(2, lt.name);
		pst.setString(3, lt.tag);
		pst.setString(4, lt.description);
		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);
		pst.setTimestamp(5, ts);
		pst.setString(6, lt.creator);
		pst.setTimestamp(7, ts);
		pst.setString(8, lt.modifier);
		pst.setTimestamp(9, ts);
		String xmlText = getXmlText(lt);
		pst.setString(10, xmlText);
		pst.executeUpdate();
		ServerWithLog4j.logger.debug(insertSql);
		pst.close();
		// Returns true whenever no exception occurred, whatever the row count.
		flag = true;
		return flag;
	}

	/**
	 * Reports true even when oid and ts match no row, and leaves the link type's table in place.
	 */
	public boolean deleteLinkTypeNoCache(LinkType lt) throws PLException, SQLException {
		boolean flag = false;
		String sql = "delete from pllinktype where oid = ? and ts = ?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);

		pst.setString(1, lt.oid);
		pst.setTimestamp(2, new Timestamp(lt.ts));
		pst.executeUpdate();
		ServerWithLog4j.logger.debug(sql);
		pst.close();
		flag = true;

		return flag;
	}

	public LinkType getLT(ResultSet rs) throws SQLException, IOException, DocumentException {
		LinkType lt = new LinkType();
		String value = rs.getString("oid");
		// Null text columns become empty strings.
		lt.oid = value == null ? "" : value;
		value = rs.getString("name");
		lt.name = value == null ? "" : value;
		value = rs.getString("label");
		lt.tag = value == null ? "" : value;
		value = rs.getString("description");
		lt.description = value == null ? "" : value;
		// The timestamp columns are read without a null check, so a null TS, CREATETIME or
		// MODIFYTIME throws a NullPointerException.
		lt.ts = rs.getTimestamp("ts").getTime();
		value = rs.getString("creator");
		lt.creator = value == null ? "" : value;
		lt.createTime = rs.getTimestamp("createTime").getTime();
		value = rs.getString("modifier");
		lt.modifier = value == null ? "" : value;
		lt.modifyTime = rs.getTimestamp("modifyTime").getTime();

		// "content" is the alias both select forms give the XML column.
		Clob clob = rs.getClob("content");
		Element ltDetails = getLtDetails(clob);
		// Fills the remaining fields, such as the type lists and attributes, from the parsed root
		// element.
		LinkTypeHelper.getInstance().setLTValueFormDoc(lt, ltDetails);

		return lt;
	}

	public Element getLtDetails(Clob clob) throws DocumentException, SQLException {
		Element root = null;
		SAXReader saxReader = new SAXReader();
		try {
			// 禁止DOCTYPE声明，防止外部实体注入
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			// Wrapping the SAXException means callers handle only DocumentException.
			throw new DocumentException(e);
		}
		// Parses the whole CLOB stream and returns its root element, which getXmlText writes as
		// <linkType>.
		Document document = saxReader.read(clob.getCharacterStream());
		root = document.getRootElement();

		return root;
	}

	public String getXmlText(LinkType lt) {
		StringBuilder stb = new StringBuilder();
		stb.append("<linkType>");
		// Only name, tag and description are escaped; the lists and other values below are
		// appended as they are.
		stb.append(new StringBuilder().append("<name>").append(OmdHelper.escapeXml(lt.name)).append("</name>").toString());
		stb.append(new StringBuilder().append("<tag>").append(OmdHelper.escapeXml(lt.tag)).append("</tag>").toString());
		stb.append(new StringBuilder().append("<description>").append(OmdHelper.escapeXml(lt.description)).append("</description>")
				.toString());
		// A null array here would throw, which is why getLinkType fills blank objects with empty
		// arrays.
		for (String btmFrom : lt.btmItemsFrom) {
			stb.append(new StringBuilder().append("<btmFrom>").append(btmFrom).append("</btmFrom>").toString());
		}
		for (String btmTo : lt.btmItemsTo) {
			stb.append(new StringBuilder().append("<btmTo>").append(btmTo).append("</btmTo>").toString());
		}
		// Non-string fields are appended through StringBuilder.append, so a null field becomes the
		// text "null".
		stb.append(new StringBuilder().append("<primitivesFrom>").append(lt.primitivesFrom).append("</primitivesFrom>")
				.toString());
		stb.append(new StringBuilder().append("<primitivesTo>").append(lt.primitivesTo).append("</primitivesTo>")
				.toString());
		stb.append(new StringBuilder().append("<relationFrom>").append(lt.relationFrom).append("</relationFrom>")
				.toString());
		stb.append(new StringBuilder().append("<relationTo>").append(lt.relationTo).append("</relationTo>").toString());
		stb.append(new StringBuilder().append("<relation>").append(lt.relation).append("</relation>").toString());
		stb.append(new StringBuilder().append("<implClass>").append(lt.implClass).append("</implClass>").toString());
		stb.append(new StringBuilder().append("<shape>").append(lt.shape).append("</shape>").toString());
		// The element name attibute must match the XPath in getLTNamesByAPName.
		for (String attibute : lt.attributes) {
			stb.append(new StringBuilder().append("<attibute>").append(attibute).append("</attibute>").toString());
		}
		stb.append("</linkType>");

		return stb.toString();
	}

	public LinkType getLinkTypeByOid(String oid) throws PLException, SQLException, IOException, DocumentException {
		String sql = "";
		switch (HibernateSessionFactory.getDbType()) {
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from pllinktype t where t.oid =?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from pllinktype t where t.oid =?";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, oid);
		ResultSet rs = pst.executeQuery();
		LinkType lt = null;
		while (rs.next()) {
			lt = getLT(rs);
		}
		rs.close();
		pst.close();

		// Unlike getLinkType, this fallback object gets no arrays assigned here. Nothing is logged
		// for this query either.
		if (lt == null) {
			lt = new LinkType();
		}

		return lt;
	}
	
	private String getCreateLtSql(LinkType linkType) {
        String tableName = OmdHelper.getLTTableName(linkType.name);
        // The system fields from DDLHelper come first, then one column definition per attribute.
        String sql = new StringBuilder().append("create table ").append(tableName).append("(").append(
            DDLHelper.getLTSysFields()).toString();

        String[] abInfo = linkType.attributes;
        for (int i = 0; i < abInfo.length; i++) {
            AttributeDef abItem = null;
            abItem = OMCacheProvider.getAttribute(abInfo[i]);
            String abSql = DDLHelper.getAbSql(abItem);
            sql = sql + abSql;
        }
        // Cuts from the last comma to drop the separator after the final column, then closes the
        // column list.
        sql = sql.substring(0, sql.lastIndexOf(","));
        sql = sql + "\n)";
        
        return sql;
    }
	
	private String getAddPKSql(String typeName) {
        // The constraint is named PKLT_ plus the type name and is placed on the OID column.
        return new StringBuilder().append("alter table ").append(OmdHelper.getLTTableName(typeName)).append(
            " add constraint " + "PKLT_").append(typeName).append(" primary key (OID)\n").toString();
    }

	public boolean modifyLinkTypeTable(LinkType lt) throws Throwable {
		 //表结构的变更
        LinkType oldLT = OMCacheProvider.getLinkType(lt.name);
        List<String> addedAbList = new ArrayList<String>();
        List<String> removeAbList = new ArrayList<String>();
        getAddedApList(oldLT, lt, addedAbList, removeAbList);
        
        //链接类型对应的表名
        String tableName = OmdHelper.getLTTableName(oldLT.name);
        
        if (addedAbList != null && addedAbList.size() != 0) {
            String sql = new StringBuilder().append("alter table ").append(tableName).append(" add(").toString();
            for (int i = 0; i < addedAbList.size(); i++) {
                String abName = addedAbList.get(i);
                AttributeDef abItem = OMCacheProvider.getAttribute(abName);

                sql = new StringBuilder().append(sql).append(DDLHelper.getAbSql(abItem)).toString();
            }
            // Cuts from the last comma, which drops the separator after the final column
            // definition.
            sql = sql.substring(0, sql.lastIndexOf(","));
            sql = sql + ")";
            // 添加列到数据库
            boolean flag = DDLHelper.executeSql(sql);
            if (!flag) {
                return false;
            }
        }

        // When instances exist, removed attributes stay as columns and the method still returns
        // true.
        if (removeAbList.size() > 0 && !DDLHelper.hasInstance(tableName)) {
            // 判断不存在链接类型实例的时候才可以删除列。
            String dropSql = new StringBuilder().append("alter table ").append(tableName).append(" drop(").toString();
            for (int i = 0; i < removeAbList.size(); i++) {
                dropSql = dropSql + removeAbList.get(i);
                // Puts a comma between names but not after the last one, so no trimming is needed.
                if (i < removeAbList.size() - 1) {
                    dropSql = dropSql + ",";
                }
            }
            dropSql = dropSql + ")";
            // 从数据库中删除列
            boolean dropFlag = DDLHelper.executeSql(dropSql);
            if (!dropFlag) {
                return false;
            }

        }
        return true;
	}
	
	/**
	 * Computes a case-sensitive difference in both directions. Old [a,b] and new [b,c] give add
	 * [c] and remove [a]; a name repeated in the new list is added twice.
	 */
	private void getAddedApList(LinkType oldLt, LinkType newLt, List<String> lstAdd,
            List<String> lstRemove) {
        // 属性的比较
        List<String> lstOldAttr = Arrays.asList(oldLt.attributes);
        List<String> lstNewAttr = Arrays.asList(newLt.attributes);

        Iterator<String> iterator = lstNewAttr.iterator();
        while (iterator.hasNext()) {
            String newName = iterator.next();
            if (!lstOldAttr.contains(newName)) {
                lstAdd.add(newName);
            }
        }

        Iterator<String> iterator1 = lstOldAttr.iterator();
        while (iterator1.hasNext()) {
            String oldName = iterator1.next();
            if (!lstNewAttr.contains(oldName)) {
                lstRemove.add(oldName);
            }
        }
    }
	
	public List<String> getAllLinkTables()
	{
		List<String> tableNameList = new ArrayList<String>();
		
		// Reads user_tables, so only tables in the connected schema are seen. The '_' in the LIKE
		// pattern matches any single character.
		String sql = "select t.TABLE_NAME from user_tables t where t.TABLE_NAME like 'PLATFORMLT_%'";
		Session session = HibernateSessionFactory.getSession();
		List<?> list = session.createSQLQuery(sql).list();
		for(int i = 0;i < list.size();i++)
		{
			String tableName = (String) list.get(i);
			tableNameList.add(tableName.toLowerCase());
		}
		
		return tableNameList;
	}
	
	/**
	 * 获取所有的表和自定义字段
	 */
	public Map<String, List<String>> getTableAndCols()
	{
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		
		// Excludes the first N columns by COLUMN_ID, where N is the system item count. This works
		// because getCreateLtSql always places the system fields first.
		int sysAbLength = OmdHelper.getLTSysAbItems().length;//排除系统字段
		
		String sql = "select t.TABLE_NAME, t.COLUMN_NAME from user_tab_columns t where t.TABLE_NAME like 'PLATFORMLT_%' and t.COLUMN_ID > " + sysAbLength + " order by t.TABLE_NAME";
		Session session = HibernateSessionFactory.getSession();
		List<?> list = session.createSQLQuery(sql).list();
		for(int i = 0;i < list.size();i++)
		{
			Object[] o = (Object[]) list.get(i);
			String tableName = ((String) o[0]).toLowerCase();
			String colName = ((String) o[1]).toLowerCase();
			List<String> colList = map.get(tableName);
			// A table gets an entry only when it has at least one custom column, so callers must
			// treat a missing entry as "no custom columns".
			if(colList == null) {
				colList = new ArrayList<>();
				colList.add(colName);
				map.put(tableName, colList);
			}else {
				colList.add(colName);
			}
		}
		
		return map;
	}
	
}
