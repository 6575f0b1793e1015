/*
 * Keeps business-type definitions in the plbtmtype table: scalar columns hold identity and audit
 * data, and an XML content column holds the rest, such as the parent name fName, the comma-joined
 * attribute names, lifecycle and revision settings. Every read maps rows through getBT, which
 * parses the XML with getBtDetails and setBTValueFormDoc, and every write serialises back through
 * getXmlText. Updates and deletes match on both oid and ts, so a stale copy changes nothing.
 * Hierarchy queries follow fName upward to ancestors or downward to descendants. A second group
 * compares each type's attributes with its table's columns, encodes the gaps as "name/DML_..."
 * strings in btmConsistencyCheck, and turns them back into DDL in executeRepair through
 * parseToSql.
 */
package com.taltatro.server.omd.biztype.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.btm.BtmAndApName;
import com.taltatro.corba.omd.data.SystemModelData;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.common.OmdViewTool;
import com.taltatro.server.omd.ddlTool.DDLHelper;
import com.taltatro.server.omd.delegate.SystemConfDelegate;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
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

public class BTMService {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static BTMService instance;

	private BTMService() {

	}

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static BTMService getInstance() {
		if (instance == null) {
			instance = new BTMService();
		}
		return instance;
	}

	/**
	 * <div>Description：获取所有的BTM(包括子类型)</div>
	 * <div>@param filter 根据filter的前缀取btm，为空则表示取全部的btm</div>
	 * 
	 * @return BizType[] 所以的业务对象类型
	 * @throws SQLException
	 * @throws IOException
	 * @throws DocumentException
	 * 
	 */
	public BizType[] getAllBtmItem(String filter) throws Exception {
		String sql = "";
		// The select list depends on the database type: the default case reads content through
		// getclobval() so getBT can fetch it with getClob, while the DM8 case selects the column
		// as it is.
		switch(HibernateSessionFactory.getDbType()){
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plbtmtype t";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plbtmtype t";
			break;
		}
		// An empty filter gives no where clause and returns every type. Otherwise the filter is a
		// name prefix: "PL" is bound as "PL%". filter must not be null, since equals is called on
		// it.
		if (!filter.equals("")) {
			sql += " where t.name like ?";
		}
		sql += " order by name ";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		if (!filter.equals("")) {
			pst.setString(1, filter + "%");
		}
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		List<BizType> bts = new ArrayList<BizType>();
		// Each row is fully built by getBT, including parsing its XML content.
		while (rs.next()) {
			BizType bt = getBT(rs);
			bts.add(bt);
		}
		rs.close();
		pst.close();
		return bts.toArray(new BizType[] {});
	}

	/**
	 * <div>Description：获取btmName的直接子类型</div>
	 * 
	 * @param btmName
	 *            业务对象类型名称
	 * @return BizType[] 直接子类型
	 */
	public BizType[] getChildrenBtms(String btmName) throws Exception {
		// Only direct children match, meaning rows whose XML fName equals btmName exactly.
		// Grandchildren are not returned; getChildrenNames walks all levels.
		String sql = "";
		switch(HibernateSessionFactory.getDbType()){
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plbtmtype t where extractvalue(content, '/btm/fName') = ?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plbtmtype t where extractvalue(content, '/btm/fName') = ?";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, btmName);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		List<BizType> bts = new ArrayList<BizType>();
		while (rs.next()) {
			BizType bt = getBT(rs);
			bts.add(bt);
		}
		rs.close();
		pst.close();
		return bts.toArray(new BizType[] {});
	}

	/**
	 * 
	 * <div>Description：沿父类型链获取各业务类型及其属性名<div>
	 * 
	 * @param btmName
	 *            业务类型名称
	 * @return BtmAndApName[] 业务类型名与属性名组成的数组
	 */
	public BtmAndApName[] getBtmAndApNameArray(String btmName) throws Throwable {
		// Walks from btmName up the parent chain, reading each type by name, recording its own
		// attribute names, then moving to its fName. For C with fName B, and B with an empty
		// fName, the result is [C, B].
		ArrayList<BtmAndApName> btmAndeApNameList = new ArrayList<BtmAndApName>();
		// 获取Btm的参数
		while (!btmName.equals("")) {
			BizType bt = getBtmItemByName(btmName);
			BtmAndApName btmAndApName = new BtmAndApName();
			btmAndApName.btmName = btmName;
			btmAndApName.apName = bt.apNameArray;
			btmAndeApNameList.add(btmAndApName);
			btmName = bt.fName;
		}
		return btmAndeApNameList.toArray(new BtmAndApName[] {});
	}

	/**
	 * <div>Description：删除一个BizType，并删除其实现表</div>
	 * 
	 * @throws Exception
	 */
	public boolean deleteBtmItem(BizType bt) throws Exception {
		// The delete matches both oid and ts. If the row changed after bt was read, no row
		// matches, false is returned and the table is kept.
		boolean flag = false;
		Connection connection = HibernateSessionFactory.getSessionConnection();
		// 删除实现表
		String tableName = OmdHelper.getBTTableName(bt.name);
		String sql = "delete from plbtmtype where oid = ? and ts = ?";
		PreparedStatement pst = connection.prepareStatement(sql);

		pst.setString(1, bt.oid);
		pst.setTimestamp(2, new Timestamp(bt.ts));
		int size = pst.executeUpdate();
		ServerWithLog4j.logger.debug(sql);
		pst.close();
		// The implementation table is dropped only when a row was actually deleted.
		if (size > 0) {
			DDLHelper.dropTable(tableName);
			flag = true;
		}
		return flag;
	}

	/**
	 * <div>Description：删除一个BizType</div>
	 */
	public boolean deleteBtmItemNoCache(BizType bt) throws Exception {
		// Same optimistic delete as deleteBtmItem, but it never touches the implementation table
		// and returns true whatever the number of affected rows.
		boolean flag = false;

		String sql = "delete from plbtmtype where oid = ? and ts = ?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);

		pst.setString(1, bt.oid);
		pst.setTimestamp(2, new Timestamp(bt.ts));
		pst.executeUpdate();
		ServerWithLog4j.logger.debug(sql);
		pst.close();
		flag = true;

		return flag;
	}

	/**
	 * 
	 * <div>Description：删除多个BizType及其实现表</div>
	 * 
	 * @throws Exception
	 * 
	 */

	public boolean deleteBtmItems(BizType[] bts) throws Exception {
		boolean flag = true;
		for (BizType bt : bts) {
			// deleteBtmItem is evaluated before "&& flag", so every item is still attempted after
			// a failure. For three items where the second fails, all three are tried and the
			// result is false.
			flag = deleteBtmItem(bt) && flag;
		}
		return flag;
	}

	/**
	 * Counts rows with exactly this name and returns true for one or more.
	 */
	public boolean checkRowIsExists(String name) throws Exception {
		String sql = "select count(name) count from plbtmtype t where t.name = ?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, name);

		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);

		if (rs.next()) {
			int count = rs.getInt("count");
			rs.close();
			pst.close();
			if (count > 0)
				return true;
			return false;
		}

		rs.close();
		pst.close();

		return false;
	}

	/**
	 * <div>Description：添加一个BizType</div>
	 * 
	 * @param bt
	 *            业务类型
	 * @return boolean 是否插入成功
	 * @throws SQLException
	 */
	public boolean addBtmItem(BizType bt) throws Exception {
		// The content parameter is wrapped in xmltype(?) so the string built by getXmlText is
		// stored as XML, and later read back through extractvalue.
		String insertSql = "insert into plbtmtype (OID, NAME, LABEL, DESCRIPTION, TS,"
				+ " CREATOR, CREATETIME, MODIFIER, MODIFYTIME, CONTENT) values(?,?,?,?,?,?,?,?,?,xmltype(?))";
		// One timestamp is reused for ts, createtime and modifytime, so a new row starts with all
		// three equal.
		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(insertSql);

		// A fresh oid is written into the caller's object before the insert runs, replacing any
		// oid it already had.
		bt.oid = ObjectUtility.getNewObjectID36();
		int index = 1;
		pst.setString(index++, bt.oid);
		pst.setString(index++, bt.name);
		pst.setString(index++, bt.label);
		pst.setString(index++, bt.description);
		pst.setTimestamp(index++, ts);
		pst.setString(index++, bt.creator);
		pst.setTimestamp(index++, ts);
		pst.setString(index++, bt.modifier);
		pst.setTimestamp(index++, ts);
		String xmlText = getXmlText(bt);
		pst.setString(index++, xmlText);
		int size = pst.executeUpdate();
		ServerWithLog4j.logger.debug(insertSql);
		pst.close();

		// The new times are copied back into bt. Without this the caller's ts would not match the
		// row, and a later updateBtmItem or deleteBtmItem on the same object would affect nothing.
		if (size > 0) {
			bt.createTime = time;
			bt.modifyTime = time;
			bt.ts = time;
		}

		if (size > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * <div>Description：更新一个BizType</div>
	 * 
	 * @throws Exception
	 * 
	 * @throws SQLException
	 */
	public boolean updateBtmItem(BizType bt) throws Exception {
		// ts is both set to the new time and used with oid in the where clause. The where clause
		// uses the old value from bt, which is bound last.
		String sql = "update plbtmtype t set t.name=?, t.label=?, t.description=?,"
				+ " t.ts=?, t.modifier=?, t.modifytime=?, t.content=xmltype(?) where t.oid=? and t.ts = ?";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);
		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);
		int index = 1;

		pst.setString(index++, bt.name);
		pst.setString(index++, bt.label);
		pst.setString(index++, bt.description);
		pst.setTimestamp(index++, ts);
		pst.setString(index++, bt.modifier);
		pst.setTimestamp(index++, ts);
		String xmlText = getXmlText(bt);
		pst.setString(index++, xmlText);
		pst.setString(index++, bt.oid);
		// If another writer has changed the row since bt was read, its ts differs, zero rows are
		// updated, false is returned and bt is left as it was.
		pst.setTimestamp(index++, new Timestamp(bt.ts));

		int size = pst.executeUpdate();
		ServerWithLog4j.logger.debug(sql);
		pst.close();

		// bt takes the new ts so it can be updated or deleted again without being reloaded.
		if (size > 0) {
			bt.modifyTime = time;
			bt.ts = time;
		}
		if (size > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * <div>Description：获取业务类型及其所有父类型的属性名</div>
	 * 
	 * @throws Exception
	 */

	public String[] getBtmApNameArray(String btmName) throws Exception {

		// Starts at btmName and connects each row to the row named by its fName, so it collects
		// the attribute names of the type and every ancestor. Duplicates are kept because the
		// result is a List.
		List<String> list = new ArrayList<String>();
		String sql = "";
		switch(HibernateSessionFactory.getDbType()){
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plbtmtype t start with name = ? connect by prior extractvalue(content, '/btm/fName') = name";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plbtmtype t start with name = ? connect by prior extractvalue(content, '/btm/fName') = name";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, btmName);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		while (rs.next()) {
			BizType bt = getBT(rs);
			List<String> apNames = Arrays.asList(bt.apNameArray);
			list.addAll(apNames);
		}
		rs.close();
		pst.close();
		return list.toArray(new String[] {});
	}

	/**
	 * 
	 * <div>Description：通过属性名称获取其所通过的BizType</div>
	 * 
	 * @param apName
	 *            属性名称
	 * @return 所通过的数据类型
	 * @throws SQLException
	 */

	public String[] getBTMNamesByAPName(String apName) throws Exception {
		// apNameArray is stored as a comma-joined string, so the four tests match apName at the
		// start, at the end, in the middle or as the whole value. For "a,b,c", "b" matches through
		// "%,b,%", while "bc" does not match "b". CONNECT BY then adds all descendants of the
		// matching types.
		String sql = "select t.name from plbtmtype t start with extractvalue(content, '/btm/apNameArray') like ?"
				+ " or extractvalue(content, '/btm/apNameArray') like ?"
				+ "or extractvalue(content, '/btm/apNameArray') like ? "
				+ "or extractvalue(content, '/btm/apNameArray') = ? connect by prior "
				+ "t.name = extractvalue(content, '/btm/fName')";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setString(1, apName + ",%");
		pst.setString(2, "%," + apName);
		pst.setString(3, "%," + apName + ",%");
		pst.setString(4, apName);

		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);

		// A set drops names reached more than once, for example a type that matches directly and
		// also as a descendant of another match.
		Set<String> set = new HashSet<String>();
		while (rs.next()) {
			set.add(rs.getString("name"));
		}
		rs.close();
		pst.close();
		return set.toArray(new String[] {});
	}

	public String getBTMData() throws PLException {
		return "";
	}

	/**
	 * 获取使用指定版本规则的BizType的Name
	 * 
	 */

	public String[] getBTMNamesByVerName(String verName) throws Exception {

		// Matches the single revRuleName element of each type's XML exactly.
		String sql = "select t.name from plbtmtype t where extractvalue(content, '/btm/revRuleName') = ?";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setString(1, verName);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		List<String> list = new ArrayList<String>();
		while (rs.next()) {
			list.add(rs.getString("name"));
		}
		rs.close();
		pst.close();
		return list.toArray(new String[] {});
	}

	/**
	 * 获取所属生命周期的BizType的Name
	 * 
	 * @param lCyName
	 *            生命周期名
	 * @return String []
	 * @throws SQLException
	 * 
	 */
	public String[] getBTMNamesByLCyName(String lCyName) throws Exception {
		// Compares only the single lifeCycle element; names held in the lifeCycles list are not
		// matched here.
		String sql = "select t.name from plbtmtype t where extractvalue(content, '/btm/lifeCycle') = ?";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setString(1, lCyName);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		List<String> list = new ArrayList<String>();
		while (rs.next()) {
			list.add(rs.getString("name"));
		}
		rs.close();
		pst.close();
		return list.toArray(new String[] {});
	}

	/**
	 * 获取所有子类型的名字
	 * 
	 * @param btmName
	 *            业务类型的名字
	 * @return String []
	 * @throws SQLException
	 * @throws IOException
	 * @throws DocumentException
	 */
	public String[] getChildrenNames(String btmName) throws Exception {
		// Walks down from btmName through every level of descendants, each step taking rows whose
		// fName equals the previous row's name.
		String sql = "select t.name from plbtmtype t start with t.name = ? connect by prior t.name = "
				+ "extractvalue(content, '/btm/fName')";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setString(1, btmName);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		Set<String> set = new HashSet<String>();
		while (rs.next()) {
			set.add(rs.getString("name"));
		}
		// The starting type is returned by the query itself and is removed here, so the result
		// holds descendants only.
		set.remove(btmName);
		rs.close();
		pst.close();
		return set.toArray(new String[] {});
	}

	public String[] getImagePaths() throws PLException {
		// Lists the entries of the directory set by the imagePath property and returns each one as
		// "images/" plus the file name.
		String imagePath = CommonProperties.getStringProperty("imagePath");
		File imageFolder = new File(imagePath);
		File[] files = imageFolder.listFiles();
		ArrayList<String> pathList = new ArrayList<String>();
		for (File file : files) {
			String name = file.getName();
			pathList.add("images/" + name);
		}
		return pathList.toArray(new String[] {});
	}

	public SystemModelData getAllConfigurationData(String[] boTypes) throws Throwable {
		return SystemConfDelegate.getInstance().getAllConfigurationData(boTypes);
	}

	/**
	 * Produces one string per type whose table differs from its definition: "T/DML_CREATE" when
	 * the table is missing, "T/DML_ADD(x,y)", "T/DML_DROP(z)", or "T/DML_ADD(x);_DROP(z)" when
	 * both apply. executeRepair parses exactly this format.
	 */
	public String[] btmConsistencyCheck() throws Exception {
		List<String> infoList = new ArrayList<String>();
		// 所有btm
		BizType[] btms = getAllBtmItem("");
		// 所有btmTables
		List<String> tableNameList = getAllBtmTables();
		// 所有btmViews
		List<String> viewNameList = getAllBtmViews();
		// btm表及其非系统字段
		Map<String, List<String>> map = getTableAndCols();
		
		// One builder is reused and cleared at the start of each type, so text never carries over
		// from one type to the next.
		StringBuilder info = new StringBuilder();// 检查结果
		for (int i = 0; i < btms.length; i++) {
			info.setLength(0);
			BizType btm = btms[i];
			// Lower-cased to match the table and view lists, which are lower-cased when they are
			// built.
			String tableName = OmdHelper.getBTTableName(btm.name).toLowerCase();
			// Types whose name resolves to a view are skipped entirely.
			if (!viewNameList.contains(tableName)) {
				if (tableNameList.contains(tableName)) {
					// 比较字段是否一致
					String[] abNames = OMCacheProvider.getBTAttributes(btm.name);
					List<String> colList = map.get(tableName);
					List<String> addList = new ArrayList<String>();
					List<String> dropList = new ArrayList<String>();
					for (int k = 0; k < abNames.length; k++) {
						String abName = abNames[k].toLowerCase();
						// Matched columns are removed from the list held in the map, so whatever
						// remains afterwards is a column with no attribute, which becomes the drop
						// list.
						if (colList != null && colList.contains(abName)) {
							colList.remove(abName);
						} else {
							addList.add(abName);
						}
					}
					if (colList != null) {
						dropList = colList;
					}
					if (addList.size() > 0) {
						info.append(btm.name).append("/DML_ADD(");
						for (int k = 0; k < addList.size(); k++) {
							String abName = addList.get(k);
							info.append(abName).append(",");
						}
						// Turns the trailing comma into the closing bracket: "T/DML_ADD(x,y,"
						// becomes "T/DML_ADD(x,y)".
						info.setCharAt(info.lastIndexOf(","), ')');
					}
					
					if (dropList.size() > 0) {
						if (info.length() == 0) {
							info.append(btm.name).append("/DML_DROP(");
						} else {
							// When an ADD part already exists, the DROP part follows a ";" without
							// repeating the type name. executeRepair splits on that semicolon.
							info.append(";_DROP(");
						}
						for (int k = 0; k < dropList.size(); k++) {
							String abName = dropList.get(k);
							info.append(abName).append(",");
						}
						info.setCharAt(info.lastIndexOf(","), ')');
					}
					
					if (info.length() > 0) {
						infoList.add(info.toString());
					}
				} else {
					// No table with the expected name exists, so a CREATE is reported. The info is
					// added directly because the builder was empty before this.
					info.append(btm.name).append("/DML_CREATE");
					infoList.add(info.toString());
				}
			}
		}

		return infoList.toArray(new String[] {});
	}

	public String[] executeRepair(String[] sqlArray) throws Throwable {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < sqlArray.length; i++) {
			// "T/DML_ADD(x);_DROP(z)" splits into type "T" and the rest "_ADD(x);_DROP(z)".
			String[] sqlInfo = sqlArray[i].split("/DML");
			String type = sqlInfo[0];
			String sql = sqlInfo[1];
			// Entries for types that are no longer defined are skipped and reported as nothing.
			if (!checkRowIsExists(type)) {
				continue;
			}

			// A combined entry runs ADD and then DROP. The result holds "T" when both succeed,
			// "T_ADD" or "T_DROP" when only one does, and nothing when neither does.
			if (sql.contains(";")) {
				String[] sqls = sql.split(";");
				String addSql = parseToSql(type, sqls[0]);
				String dropSql = parseToSql(type, sqls[1]);
				boolean addFlag = DDLHelper.executeSql(addSql);
				boolean dropFlag = DDLHelper.executeSql(dropSql);
				if (addFlag && dropFlag) {
					list.add(type);
				} else if (addFlag) {
					list.add(type + "_ADD");
				} else if (dropFlag) {
					list.add(type + "_DROP");
				}

			} else {
				String singleSql = parseToSql(type, sql);
				boolean flag = DDLHelper.executeSql(singleSql);
				// A CREATE also needs the primary key. The check lower-cases the statement because
				// getCreateBTMTableSql writes "create Table". The type is reported only when both
				// the table and the constraint succeed.
				if(singleSql.toLowerCase().contains("create table " + OmdHelper.getBTTableName(type).toLowerCase())){
					String consSql = getAddPKSql(type);
					boolean consFlag = DDLHelper.executeSql(consSql);
					if (flag && consFlag) {
						list.add(type);
					}
				}else if(flag){
					list.add(type);
				}
			}
		}
		return list.toArray(new String[] {});
	}

	/**
	 * 生成btm表
	 * 
	 * @param btName
	 *            业务对象类型名称
	 * @throws Throwable
	 */
	@SuppressWarnings("unchecked")
	public boolean createTable(String btName) throws Throwable {
		// Builds the create and primary-key statements from the stored definition and runs them in
		// order on the Hibernate session, so the table exists before the constraint is added.
		BizType btItem = this.getBtmItemByName(btName);
		String sqlCreate = getCreateBTMTableSql(btItem);
		String sqlAlter = getAddPKSql(btItem.name);
		Session session = com.taltatro.server.base.persistence.dao.HibernateSessionFactory.getSession();
		if (!sqlCreate.equals("")) {
			SQLQuery query = session.createSQLQuery(sqlCreate);
			int re = query.executeUpdate();
			if (re < 0) {
				return false;
			}
		}
		if (!sqlAlter.equals("")) {
			SQLQuery query = session.createSQLQuery(sqlAlter);
			int re = query.executeUpdate();
			if (re < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 生成btm表的视图
	 * 
	 * @return boolean 是否执行创建成功
	 * @throws Exception
	 */
	public boolean createView() throws Exception {
		Session session = com.taltatro.server.base.persistence.dao.HibernateSessionFactory.getSession();
		// Only types that have descendants get a view. It covers the type plus all its
		// descendants, under the name from OmdViewTool.getBtViewName. The method stops at the
		// first negative update result.
		for (BizType bt : getAllBtmItem("")) {
			String[] childrenNames = getChildrenNames(bt.name);
			if (childrenNames.length > 0) {
				List<String> asList = new ArrayList<String>(Arrays.asList(childrenNames));
				asList.add(bt.name);
				String vName = OmdViewTool.getBtViewName(bt.name);
				String vSql = OmdViewTool.getBTSViewSql(asList.toArray(new String[] {}), vName);
				if (!vSql.equals("")) {
					SQLQuery createSQLQuery = session.createSQLQuery(vSql);
					int re = createSQLQuery.executeUpdate();
					if (re < 0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 删除业务对象类型和相应的表
	 * 
	 * @param bts
	 *            业务对象类型数组
	 * @return boolean 是否删除成功
	 * @throws Exception
	 */
	public boolean deleteBtsAndTables(BizType[] bts) throws Exception {
		// If any deletion fails, false is returned at once. Rows and tables already removed for
		// earlier items stay removed.
		if (!deleteBtmItems(bts)) {
			return false;
		}
		Session session = HibernateSessionFactory.getSession();
		for (BizType bt : bts) {
			String tableName = OmdHelper.getBTTableName(bt.name);
			String sql = "drop table " + tableName;
			try {
				// Errors from these drops are printed and ignored, so the method still returns
				// true once all rows were deleted.
				session.createSQLQuery(sql).executeUpdate();
			} catch (HibernateException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 判断表的哪些字段不可删除
	 * 
	 * @param tableName
	 * @param fields
	 * @return 存在非空数据的字段
	 * @throws Throwable
	 */
	public String[] getUnRemovableFields(String tableName, String[] fields) throws Throwable {
		try {
			List<String> list = new ArrayList<String>();
			Session session = HibernateSessionFactory.getSession();
			for (String field : fields) {
				// Each field's column is checked first, and a missing one raises an SQLException
				// naming table.field before any count query is built from it.
				if (!columnExists(tableName, field)) {
					throw new SQLException("Column not found: " + tableName + "." + field);
				}
				String sql = "select count(oid) from " + tableName + " where " + field + " is not null";
				// The count comes back as a BigDecimal and is narrowed to int. A field is reported
				// when any row holds a non-null value in it.
				int count = ((BigDecimal) session.createSQLQuery(sql).list().get(0)).intValue();
				if (count > 0) {
					list.add(field);
				}
			}
			return list.toArray(new String[] {});
		} catch (Throwable e) {
			throw e;
		}
	}

	public boolean xml2DB(String userName) throws PLException {

		return true;
	}

	/**
	 * 判断表是否存在，不存在则创建
	 * 
	 * @param tableName
	 * @param createSql
	 * @throws PLException
	 */
	public boolean checkTable(String tableName, String createSql) throws PLException {

		String sql;
		try {
			sql = "select count(table_name) count from user_tables " + "where table_name = ?";

			Connection connection = HibernateSessionFactory.getSessionConnection();
			PreparedStatement pst = connection.prepareStatement(sql);
			// The name is upper-cased before it is compared with user_tables.
			pst.setString(1, tableName.toUpperCase());

			ResultSet rs = pst.executeQuery();
			ServerWithLog4j.logger.debug(sql);
			int count = 0;
			while (rs.next()) {
				count = rs.getInt("count");
			}
			rs.close();
			pst.close();

			// createSql is run only when no table of that name is found. SQLExceptions are printed
			// here and not passed to the caller.
			if (count < 1) {
				pst = connection.prepareStatement(createSql);
				pst.executeUpdate();

				ServerWithLog4j.logger.debug(createSql);
				pst.close();
				return false;
			} else {
				return false;
			}
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取一个BizType
	 * 
	 * @param oid
	 * @return 找不到时为null
	 * @throws Exception
	 */
	public BizType getBTMByOid(String oid) throws Exception {
		// Returns null when no row has this oid. If the loop saw several rows, the last one wins.
		String sql = "";
		switch(HibernateSessionFactory.getDbType()){
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plbtmtype t where t.oid =?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plbtmtype t where t.oid =?";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, oid);

		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		BizType bt = null;

		while (rs.next()) {
			bt = getBT(rs);
		}

		rs.close();
		pst.close();
		return bt;
	}

	/**
	 * 获取创建btm表的语句。
	 * 
	 * @param btm
	 * @return 建表语句
	 */
	private String getCreateBTMTableSql(BizType btm) {

		String btmName = btm.name;
		String btmTableName = OmdHelper.getBTTableName(btmName);

		// System fields from DDLHelper come first, then one column fragment per attribute, built
		// from its cached definition.
		String sql = "create Table " + btmTableName + "(" + DDLHelper.getBTSysFields();

		String[] apNames = btm.apNameArray;
		if (apNames != null && apNames.length != 0) {
			for (int k = 0; k < apNames.length; k++) {
				String abName = apNames[k];
				AttributeDef abItem = null;
				abItem = OMCacheProvider.getAttribute(abName);
				String abSql = DDLHelper.getAbSql(abItem);
				sql += abSql;
			}
		}

		// 去除最后的逗号
		sql = sql.substring(0, sql.lastIndexOf(","));
		sql += "\n)";

		return sql;
	}

	private String getAddPKSql(String typeName) {
		// The constraint is named PKBTM_ plus the type name and covers the OID column.
		String alterSql = "alter table " + OmdHelper.getBTTableName(typeName) + " add constraint PKBTM_" + typeName
				+ " primary key (OID)\n";
		return alterSql;
	}

	public boolean hasData(String btName) {
		boolean flag = false;
		Session session = HibernateSessionFactory.getSession();
		String table = OmdHelper.getBTTableName(btName);
		// Checks that the table exists before counting, so a type without a table gives false
		// instead of a query error.
		String tableSql = "select count(1) from user_tables where TABLE_NAME = :tableName";
		List<?> tableList = session.createSQLQuery(tableSql).setParameter("tableName", table).list();
		Object tableObj = tableList.get(0);
		int tableCount = ((java.math.BigDecimal) tableObj).intValue();
		if (tableCount < 1) {
			return false;
		}
		String sql = "select count(*) from " + table;
		List<?> list = session.createSQLQuery(sql).list();
		Object obj = list.get(0);
		int count = ((java.math.BigDecimal) obj).intValue();
		if (count > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Reads one type by exact name. When no row matches, a placeholder with empty attribute and
	 * lifecycle arrays is returned instead of null, so callers can use apNameArray without a null
	 * check.
	 */
	public BizType getBtmItemByName(String btmName) throws Throwable {
		String sql = "";
		switch(HibernateSessionFactory.getDbType()){
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plbtmtype t where t.name =?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plbtmtype t where t.name =?";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, btmName);

		ResultSet rs = pst.executeQuery();
		BizType bt = null;
		while (rs.next()) {
			bt = getBT(rs);
		}
		rs.close();
		pst.close();
		if (bt == null) {
			bt = new BizType();
			bt.apNameArray = new String[] {};
			bt.lifeCycles = new String[] {};
		}
		return bt;
	}

	public BizType[] getBtmItems(String[] btNames) throws SQLException, IOException, DocumentException {
		StringBuilder sql = null;
		switch(HibernateSessionFactory.getDbType()){
		case DM8:
			sql = new StringBuilder(
					"select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plbtmtype t where ");
			break;
		default:
			sql = new StringBuilder(
					"select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plbtmtype t where ");
			break;
		}
		List<BizType> bts = new ArrayList<BizType>();

		// One "t.name=?" is added per requested name, each followed by " or ". A null or empty
		// array uses "1 = 1", which selects every type.
		if (btNames != null && btNames.length > 0) {
			for (int i = 0; i < btNames.length; i++) {
				sql.append("t.name=?");
				sql.append(" or ");
			}
		} else {
			sql.append(" 1 = 1 or ");
		}
		// Removes the last " or ": for two names the clause becomes "t.name=? or t.name=?".
		String whereSql = sql.substring(0, sql.lastIndexOf(" or "));
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(whereSql);
		if (btNames != null && btNames.length > 0) {
			int index = 1;
			for (String btName : btNames) {
				pst.setString(index++, btName);
			}
		}
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.info(sql);
		while (rs.next()) {
			BizType bt = getBT(rs);
			bts.add(bt);
		}
		rs.close();
		pst.close();
		return bts.toArray(new BizType[] {});
	}

	public Map<String, List<String>> getTableAndCols() {
		Map<String, List<String>> map = new HashMap<String, List<String>>();

		int sysAbLength = OmdHelper.getBTSysANames().length;

		// Skips the first columns by position, one per system attribute name. This works because
		// getCreateBTMTableSql puts the system fields first, so only attribute columns are
		// compared in btmConsistencyCheck.
		String sql = "select t.TABLE_NAME, t.COLUMN_NAME from user_tab_columns t where " + "t.TABLE_NAME like '"
				+ "PLATFORMBTM_" + "%' and " + "t.COLUMN_ID > " + sysAbLength
				+ " order by t.TABLE_NAME";
		Session session = HibernateSessionFactory.getSession();
		List<?> list = session.createSQLQuery(sql).list();
		for (int i = 0; i < list.size(); i++) {
			Object[] o = (Object[]) list.get(i);
			String tableName = ((String) o[0]).toLowerCase();
			String colName = ((String) o[1]).toLowerCase();

			// Rows come sorted by table name and are grouped into one column list per lower-cased
			// table name.
			List<String> colList = map.get(tableName);
			if (colList == null) {
				colList = new ArrayList<String>();
				colList.add(colName);
				map.put(tableName, colList);
			} else {
				colList.add(colName);
			}
		}
		return map;
	}

	public List<String> getAllBtmTables() {
		List<String> tableNameList = new ArrayList<String>();

		// Returns the lower-cased names of tables starting with PLATFORMBTM_, ready to compare
		// with the lower-cased names built in btmConsistencyCheck.
		String sql = "select t.TABLE_NAME from user_tables t where t.TABLE_NAME like '"
				+ "PLATFORMBTM_" + "%'";
		Session session = HibernateSessionFactory.getSession();
		List<?> list = session.createSQLQuery(sql).list();
		for (int i = 0; i < list.size(); i++) {
			String tableName = (String) list.get(i);
			tableNameList.add(tableName.toLowerCase());
		}
		return tableNameList;
	}

	public List<String> getAllBtmViews() {
		List<String> viewNameList = new ArrayList<String>();

		// Same as getAllBtmTables but for views, which lets btmConsistencyCheck skip types backed
		// by a view.
		String sql = "select t.view_name from user_views t where t.view_name like '"
				+ "PLATFORMBTM_" + "%'";
		Session session = HibernateSessionFactory.getSession();
		List<?> list = session.createSQLQuery(sql).list();
		for (int i = 0; i < list.size(); i++) {
			String tableName = (String) list.get(i);
			viewNameList.add(tableName.toLowerCase());
		}
		return viewNameList;
	}

	public String parseToSql(String type, String sql) throws Throwable {

		String operator = null;
		// The marker picks the operation. _ADD is tested first, so a combined "ADD;DROP" string
		// has to be split by the caller first. Unknown markers return null.
		if (sql.contains("_ADD")) {
			operator = "add";
		} else if (sql.contains("_DROP")) {
			operator = "drop";
		} else if (sql.contains("_CREATE")) {
			operator = "create";
		} else {
			return null;
		}

		if(operator.equals("create")){
			// CREATE ignores the attribute list in the text and rebuilds the full statement from
			// the stored definition.
			return getCreateBTMTableSql(this.getBtmItemByName(type));
		}else{
			StringBuilder stb = new StringBuilder("alter table ");
			stb.append(OmdHelper.getBTTableName(type));
			stb.append(" ");
			stb.append(operator);
			stb.append("(");
			// Takes the text between the first "(" and the first ")": "_ADD(x,y)" gives "x,y".
			sql = sql.substring(sql.indexOf("(") + 1, sql.indexOf(")"));
			String[] abNames = sql.split(",");
			if (operator.equals("add")) {
				for (int i = 0; i < abNames.length; i++) {
					String abName = abNames[i];
					// Each added column's SQL comes from the cached attribute definition, the same
					// way it does when a table is created.
					AttributeDef abItem = OMCacheProvider.getAttribute(abName);
					String abSql = DDLHelper.getAbSql(abItem);
					stb.append(abSql);
				}
			} else if (operator.equals("drop")) {
				String tableName = OmdHelper.getBTTableName(type);
				for (int i = 0; i < abNames.length; i++) {
					String abName = abNames[i];
					// A missing column raises an SQLException naming table.column before any DDL
					// is returned. The names are joined with commas, for example "alter table
					// <table> drop(y,z)".
					if (!columnExists(tableName, abName)) {
						throw new SQLException("Column not found: " + tableName + "." + abName);
					}
					stb.append(abName);
					if (i != abNames.length - 1) {
						stb.append(",");
					}
				}
			}
			String temp = stb.toString();
			// Strips a trailing comma, or a trailing comma-newline-tab left by the last column
			// fragment, before the closing bracket is added.
			if (temp.endsWith(",")) {
				temp = temp.substring(0, temp.length() - 1);
			}
			if (temp.endsWith(",\n\t")) {
				temp = temp.substring(0, temp.length() - ",\n\t".length());
			}
			return temp + ")";
		}
	}

	/**
	 * Builds the XML stored in content, using the same element names that setBTValueFormDoc reads
	 * back. Label and description are escaped; the other values are inserted as they are; the
	 * arrays are stored comma-joined.
	 */
	private String getXmlText(BizType bt) {
		String apNameArray = arrayTOString(bt.apNameArray);
		String lifeCycles = arrayTOString(bt.lifeCycles);
		StringBuilder stb = new StringBuilder("<btm>");
		stb.append("<name>" + bt.name + "</name>");
		stb.append("<label>" + OmdHelper.escapeXml(bt.label) + "</label>");
		stb.append("<description>" + OmdHelper.escapeXml(bt.description) + "</description>");
		stb.append("<isAbstract>" + bt.isAbstract + "</isAbstract>");
		stb.append("<shape>" + bt.shape + "</shape>");
		stb.append("<implClass>" + bt.implClass + "</implClass>");
		stb.append("<fName>" + bt.fName + "</fName>");
		stb.append("<lifeCycle>" + bt.lifeCycle + "</lifeCycle>");
		stb.append("<imageName>" + bt.imageName + "</imageName>");
		stb.append("<revLevel>" + bt.revLevel + "</revLevel>");
		stb.append("<revRuleName>" + bt.revRuleName + "</revRuleName>");
		stb.append("<revInput>" + bt.revInput + "</revInput>");
		stb.append("<delimiter>" + bt.delimiter + "</delimiter>");
		stb.append("<verRuleName>" + bt.verRuleName + "</verRuleName>");
		stb.append("<apNameArray>" + apNameArray + "</apNameArray>");
		stb.append("<lifeCycles>" + lifeCycles + "</lifeCycles>");
		stb.append("</btm>");
		return stb.toString();
	}

	private boolean columnExists(String tableName, String columnName) throws SQLException {
		String sql = "select count(1) count from user_tab_columns t where t.TABLE_NAME = ? and t.COLUMN_NAME = ?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		// Both names are upper-cased before they are compared with user_tab_columns.
		pst.setString(1, tableName.toUpperCase());
		pst.setString(2, columnName.toUpperCase());
		ResultSet rs = pst.executeQuery();
		int count = 0;
		if (rs.next()) {
			count = rs.getInt("count");
		}
		rs.close();
		pst.close();
		return count > 0;
	}

	/**
	 * Joins with commas and cuts the last one: ["a","b"] gives "a,b". A null or empty array gives
	 * "".
	 */
	private String arrayTOString(String[] array) {
		String str = "";
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				str += array[i];
				str += ",";
			}
			str = str.substring(0, str.lastIndexOf(","));
			return str;
		}
		return str;
	}
	
	private Element getBtDetails(Clob clob) throws DocumentException, SQLException{
		SAXReader saxReader = new SAXReader();
		// 禁止DOCTYPE，防止外部实体注入
		try {
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			// The parser's SAXException is rethrown as a DocumentException, so callers only deal
			// with the parse exception type.
			throw new DocumentException(e.getMessage(), e);
		}
		// Reads straight from the CLOB's character stream and returns the root element, whose
		// children are the fields written by getXmlText.
		Document document = saxReader.read(clob.getCharacterStream());
		Element root = document.getRootElement();
		return root;
	}
	
	/**
	 * Null string columns become "", so callers never see null for these fields. Timestamps are
	 * turned into epoch milliseconds, which is the form updateBtmItem and deleteBtmItem bind back
	 * as ts.
	 */
	private BizType getBT(ResultSet rs) throws SQLException, IOException, DocumentException {
		BizType bt = new BizType();
		String value = rs.getString("oid");
		bt.oid = value == null ? "" : value;
		value = rs.getString("name");
		bt.name = value == null ? "" : value;
		value = rs.getString("label");
		bt.label = value == null ? "" : value;
		value = rs.getString("description");
		bt.description = value == null ? "" : value;
		bt.ts = rs.getTimestamp("ts").getTime();
		value = rs.getString("creator");
		bt.creator = value == null ? "" : value;
		// JDBC column labels are matched without regard to case, so "createTime" finds the
		// selected createtime column.
		bt.createTime = rs.getTimestamp("createTime").getTime();
		value = rs.getString("modifier");
		bt.modifier = value == null ? "" : value;
		bt.modifyTime = rs.getTimestamp("modifyTime").getTime();
		Clob clob = rs.getClob("content");
		Element btDetails = getBtDetails(clob);
		setBTValueFormDoc(bt, btDetails);
		return bt;
	}
	
	
	private void setBTValueFormDoc(BizType bt, Element element){
		// Missing elements fall back to defaults. Boolean.valueOf gives true only for the text
		// "true" in any case, so any other text means false.
		String value = element.elementText("isAbstract");
		bt.isAbstract = value == null ? false : Boolean.valueOf(value);
		value = element.elementText("fName");
		bt.fName = value == null ? "" : value;
		value = element.elementText("implClass");
		bt.implClass = value == null ? "" : value;
		value = element.elementText("shape");
		bt.shape = value == null ? "" : value;
		value = element.elementText("lifeCycle");
		bt.lifeCycle = value == null ? "" : value;
		value = element.elementText("lifeCycles");
		// An absent or empty lifeCycles element gives an empty array. Otherwise the text is
		// trimmed and split on commas, reversing arrayTOString.
		if (value == null || value.equals("")) {
			bt.lifeCycles = new String[] {};
		} else {
			bt.lifeCycles = value.trim().split(",");
		}
		value = element.elementText("imageName");
		bt.imageName = value == null ? "" : value;
		value = element.elementText("revLevel");
		// revLevel and verRuleName are parsed as shorts and default to 0 when absent. Non-numeric
		// text throws NumberFormatException.
		bt.revLevel = value == null ? 0 : Short.valueOf(value);
		value = element.elementText("revRuleName");
		bt.revRuleName = value == null ? "" : value;
		value = element.elementText("revInput");
		bt.revInput = value == null ? false : Boolean.valueOf(value);
		value = element.elementText("delimiter");
		bt.delimiter = value == null ? "" : value;
		value = element.elementText("verRuleName");
		bt.verRuleName = value == null ? 0 : Short.valueOf(value);
		value = element.elementText("apNameArray");
		// Empty attribute text gives an empty array rather than [""], which keeps hierarchy walks
		// and table building from seeing a blank attribute name.
		if (value == null || value.equals("")) {
			bt.apNameArray = new String[] {};
		} else {
			bt.apNameArray = value.trim().split(",");
		}
	}

}
