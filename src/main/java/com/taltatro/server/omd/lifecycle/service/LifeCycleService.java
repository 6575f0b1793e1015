/*
 * Stores and loads LifeCycle objects in the pllifecycle table over JDBC on the Hibernate session
 * connection, keeping the body as XML text from LifeCycleHelper and parsing it back with dom4j on
 * read. Each row's ts acts as a version: addLifeCyle writes it into lc.ts, and modifyLifeCyle and
 * deleteLifeCyle only touch the row while the caller's lc.ts still equals it. Reads choose the
 * content expression by database type and pass every row through resultSetToLifeCycle. Path
 * methods derive properties file locations from where a server class was loaded, and the event key
 * methods read the map built by LifeCycleServerUtil.
 */
package com.taltatro.server.omd.lifecycle.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.lcm.Bound;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransationHistoryRecord;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.omd.constants.OmdConstants;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.omd.common.LifeCycleHelper;
import com.taltatro.server.omd.lifecycle.LifeCycleServerUtil;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class LifeCycleService
{
	
	private static LifeCycleService instance;

	private LifeCycleService()
	{

	}

	/**
	 * Created on the first call and reused afterwards; the private constructor leaves this as the
	 * only way to get an instance.
	 */
	public static LifeCycleService getInstance()
	{
		if (instance == null)
		{
			instance = new LifeCycleService();
		}
		return instance;
	}

	public boolean addLifeCyle(LifeCycle lc) throws Exception
	{
		boolean flag = false;
		// With no column list, the ten binds below fill, in order, the columns the selects name:
		// oid, name, label, description, ts, creator, createtime, modifier, modifytime and
		// content, the last converted with xmltype.
		String insertSql = "insert into pllifecycle values(?,?,?,?,?,?,?,?,?,xmltype(?))";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(insertSql);
		String id = lc.id;
		// A blank id is replaced by a newly generated one, and oid is set equal to id in every
		// case so the caller's object carries the key it was stored under.
		if(StringUtils.isBlank(id))
		{
			id = ObjectUtility.getNewObjectID36();
			lc.id = id;
		}
		lc.oid = id;
		pst.setString(1,id);
		pst.setString(2,lc.name);
		pst.setString(3,lc.tag);
		pst.setString(4,lc.description);
		// One instant supplies ts, createtime and modifytime, so a fresh row has all three equal.
		long time=Calendar.getInstance().getTimeInMillis();  
	       Timestamp ts = new Timestamp(time);
		pst.setTimestamp(5,ts);
		pst.setString(6,lc.creator);
		pst.setTimestamp(7, ts);
		pst.setString(8,lc.modifier);
		pst.setTimestamp(9, ts);
		String xmlText = LifeCycleHelper.getInstance().getXmlText(lc);
		pst.setString(10, xmlText);
		pst.executeUpdate();
		// lc.ts is formatted only after executeUpdate succeeds, so it matches the stored version
		// for a later modify or delete; an exception from the insert leaves ts and the times
		// unchanged while id and oid are already set.
		lc.ts = OmdConstants.tsDF.format(ts);
		lc.createTime = time;
		lc.modifyTime = time;
		ServerWithLog4j.logger.debug(insertSql);
		pst.close();
		flag = true;	
		return flag;
	}

	public boolean modifyLifeCyle(LifeCycle lc) throws Exception
	{
		boolean flag = false;
		// The ts in the where clause makes this update conditional: if the stored ts differs from
		// lc.ts, no row matches and nothing changes. The method returns whether a row
		// matched.
		String sql = "update pllifecycle t set t.name=?, t.label=?, t.description=?, t.ts=?, t.creator=?, t.createtime=?, t.modifier=?, t.modifytime=?, t.content=xmltype(?) where t.oid=? and t.ts = ?";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setString(1,lc.name);
		pst.setString(2,lc.tag);
		pst.setString(3,lc.description);
		long time=Calendar.getInstance().getTimeInMillis();  
	       Timestamp ts = new Timestamp(time);
		pst.setTimestamp(4,ts);
		pst.setString(5,lc.creator);
		// creator and createtime are rewritten from the caller's object, so they must still hold
		// the stored values or the row takes whatever lc carries.
		pst.setTimestamp(6,new Timestamp(lc.createTime));
		pst.setString(7,lc.modifier);
		pst.setTimestamp(8,ts);
		String xmlText = LifeCycleHelper.getInstance().getXmlText(lc);
		pst.setString(9, xmlText);
		pst.setString(10, lc.oid);
		// Timestamp.valueOf needs lc.ts in the yyyy-mm-dd hh:mm:ss[.f...] form and throws
		// IllegalArgumentException otherwise, so tsDF output must parse in that form.
		pst.setTimestamp(11, Timestamp.valueOf(lc.ts));
		flag = pst.executeUpdate() > 0;
		// lc.ts and modifyTime take the new stamp whatever executeUpdate returned, so after a
		// false result the stored ts has to be reloaded before retrying.
		lc.ts = OmdConstants.tsDF.format(ts);
		lc.modifyTime = time;
		ServerWithLog4j.logger.debug(sql);
		pst.close();
		return flag;
	}

	public boolean deleteLifeCyle(LifeCycle lc) throws Exception
	{
		boolean flag = false;
		// Matching on both oid and ts leaves a row changed since lc was read in place, and the
		// method then returns false.
		String sql = "delete from pllifecycle where oid = ? and ts = ?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1,lc.oid);
		String ts = lc.ts;
		pst.setTimestamp(2,Timestamp.valueOf(ts));
		int count = pst.executeUpdate();
		ServerWithLog4j.logger.debug(sql);
		pst.close();
		flag = count > 0;
		return flag;
	}
	
	public boolean deleteLifeCyles(LifeCycle[] lcs) throws Exception
	{
		boolean flag = true;
		for (LifeCycle lc : lcs)
		{
			// The delete comes before && so it runs for every element even after one fails; e.g.
			// results true, false, true give false with all three attempted. An empty array
			// returns true, and an exception stops the loop there.
			flag = this.deleteLifeCyle(lc) && flag;
		}
		return flag;
	}
	
	public LifeCycle[] getLifeCyles() throws Exception
	{
		String sql = "";
		// DM8 reads content as is; other databases call getclobval() so the XMLType column arrives
		// as a CLOB that resultSetToLifeCycle reads through getClob.
		switch(HibernateSessionFactory.getDbType())
		{
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from pllifecycle t";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from pllifecycle t";
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);		
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		LifeCycle lc = null;
		List<LifeCycle> lcs = new ArrayList<>();
		while (rs.next())
		{
			lc = resultSetToLifeCycle(rs);
			lcs.add(lc);
		}
		rs.close();
		pst.close();
		// No rows give an empty array, not null.
		return lcs.toArray(new LifeCycle[0]);
	}
	
	/**
	 * 获取所有的事件的配置文件
	 */
	public String getLifeCycleEventPath() throws PLException
	{
		// From a jar the path looks like file:/opt/app/lib/plm-lifeCycle-server.jar!/com/...;
		// skipping file: plus one slash leaves opt/app/lib/, giving
		// opt/app/lib/properties/lce.properties, which handlerOS turns into
		// /opt/app/lib/properties/lce.properties outside Windows.
		String classPath = com.taltatro.server.omd.lifecycle.LifeCycleServiceImpl.class.getResource("").getPath();
		String filePath = "";
		if (classPath.contains("file:"))
		{
			String subPath = classPath.substring(classPath.indexOf("file:") + 6, classPath.indexOf("plm-lifeCycle-server.jar"));
			filePath = subPath + "properties/lce.properties";
		}
		else
		{
			// From a directory path such as /D:/ws/LifeCycle/target/classes/..., dropping the
			// first slash and cutting before LifeCycle gives D:/ws/, then the folder name is added
			// back. If the jar name or LifeCycle is absent, indexOf returns -1 and substring
			// throws StringIndexOutOfBoundsException.
			String subPath = classPath.substring(1, classPath.indexOf("LifeCycle"));
			filePath = subPath + "LifeCycle/properties/lce.properties";
		}
		return handlerOS(filePath);
	}
	
	/**
	 * 非 Windows 系统下统一路径分隔符并加上根路径前缀
	 */
	public String handlerOS( String filePath )
	{
		// Example: opt\app\x.properties becomes /opt/app/x.properties; the leading slash restores
		// the root the path builders cut off. On Windows the path is returned unchanged.
		String osName = System.getProperty("os.name");
		if (!osName.startsWith("Win"))
		{
			filePath = "/" + filePath.replace("\\", "/");
		}
		return filePath;
	}
	
	/**
	 * Same derivation as getLifeCycleEventPath, ending in lce_view.properties.
	 */
	public String getLifeCycleEventViewPath() throws PLException
	{
		String classPath = com.taltatro.server.omd.lifecycle.LifeCycleServiceImpl.class.getResource("").getPath();
		String filePath = "";
		if (classPath.contains("file:"))
		{
			String subPath = classPath.substring(classPath.indexOf("file:") + 6, classPath.indexOf("plm-lifeCycle-server.jar"));
			filePath = subPath + "properties/lce_view.properties";
		}
		else
		{
			String subPath = classPath.substring(1, classPath.indexOf("LifeCycle"));
			filePath = subPath + "LifeCycle/properties/lce_view.properties";
		}
		return handlerOS(filePath);
	}
	
	/**
	 * Same derivation again, ending in lce_view_save.properties.
	 */
	public String getLifeCycleEventViewSavePath() throws PLException
	{
		String classPath = com.taltatro.server.omd.lifecycle.LifeCycleServiceImpl.class.getResource("").getPath();
		String filePath = "";
		if (classPath.contains("file:"))
		{
			String subPath = classPath.substring(classPath.indexOf("file:") + 6, classPath.indexOf("plm-lifeCycle-server.jar"));
			filePath = subPath + "properties/lce_view_save.properties";
		}
		else
		{
			String subPath = classPath.substring(1, classPath.indexOf("LifeCycle"));
			filePath = subPath + "LifeCycle/properties/lce_view_save.properties";
		}
		return handlerOS(filePath);
	}
	
	public String get_lifecycle_event_path() throws PLException
	{
		// Uses the location of LifeCycleServerDelegate instead, ending in lce_events.properties;
		// the jar branch still expects plm-lifeCycle-server.jar in that path.
		String classPath = com.taltatro.server.omd.lifecycle.delegate.LifeCycleServerDelegate.class.getResource("").getPath();
		String filePath = "";
		if (classPath.contains("file:"))
		{
			String subPath = classPath.substring(classPath.indexOf("file:") + 6, classPath.indexOf("plm-lifeCycle-server.jar"));
			filePath = subPath + "properties/lce_events.properties";
		}
		else
		{
			String subPath = classPath.substring(1, classPath.indexOf("LifeCycle"));
			filePath = subPath + "LifeCycle/properties/lce_events.properties";
		}
		return handlerOS(filePath);
	}
	
	/**
	 * 记录流转历史
	 */
	public boolean recordTransitionHistory(TransationHistoryRecord transationHistoryRecord) throws Throwable
	{
		// Returns false without reading the record.
		boolean flag = false;
		return flag;
	}
	
	public String[] getLCEventKeys() throws Throwable
	{
		// Keys are copied in the map's iteration order and trimmed, while the debug log shows the
		// untrimmed key; the array is sized to the map, so an empty map gives an empty array.
		Map<String, String> allLifyCycleFileName = LifeCycleServerUtil.getInstance().getAllLifeEventConf();
		String keys[] = new String[allLifyCycleFileName.size()];
		Set<Map.Entry<String, String>> entrySet = allLifyCycleFileName.entrySet();
		Iterator<Map.Entry<String, String>> it = entrySet.iterator();
		int index = 0;
		while (it.hasNext())
		{
			Map.Entry<String, String> element = it.next();
			String key = element.getKey().trim();
			keys[index] = key;
			ServerWithLog4j.logger.debug(element.getKey());
			index++;
		}
		return keys;
	}

	public String getLCEventValueByKey(String key) throws Throwable
	{
		try
		{
			String value = "";
			Map<String, String> allLifyCycleFileName = LifeCycleServerUtil.getInstance().getAllLifeEventConf();
			// The key is used as given, so a key trimmed by getLCEventKeys finds nothing if the
			// stored key had surrounding spaces; a missing key returns null.
			value = allLifyCycleFileName.get(key);
			return value;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	public LifeCycle getLifeCycle(String name) throws Exception
	{
		String sql = "";
		switch(HibernateSessionFactory.getDbType())
		{
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from pllifecycle t where t.name =?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from pllifecycle t where t.name =?";
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, name);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		LifeCycle lc = null;
		// If several rows share the name, the last one read wins.
		while (rs.next())
		{
			lc = resultSetToLifeCycle(rs);
		}
		rs.close();
		pst.close();
		// No matching row gives a new LifeCycle with empty bounds and routes arrays instead of
		// null, so callers can loop over them; other fields keep LifeCycle's defaults.
		if(lc == null)
		{
			lc = new LifeCycle();
			lc.bounds = new Bound[0];
			lc.routes = new TransitionVO[0];
		}
		return lc;
	}

	public boolean xml2DB(String userName) throws PLException
	{
		// Returns true without using userName.
		return true;
	}

	public LifeCycle getLifeCycleByOid(String oid) throws Exception
	{
		String sql = "";
		switch(HibernateSessionFactory.getDbType())
		{
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from pllifecycle t where t.oid =?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from pllifecycle t where t.oid =?";
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, oid);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		LifeCycle lc = null;
		while (rs.next())
		{
			lc = resultSetToLifeCycle(rs);
		}
		rs.close();
		pst.close();
		// Unlike getLifeCycle, this returns null when no row has the oid; with several rows the
		// last one wins.
		return lc;
	}
	
	private LifeCycle resultSetToLifeCycle(ResultSet rs) throws SQLException, DocumentException
	{
		LifeCycle lc = new LifeCycle();
		String value = rs.getString("oid");
		// Null text columns become empty strings; ts, createTime and modifyTime are read without a
		// null check, so those columns must be filled in every row.
		lc.oid= value==null?"":value;
		value = rs.getString("name");
		lc.name= value==null?"":value;
		value = rs.getString("label");
		lc.tag= value==null?"":value;
		value = rs.getString("description");
		lc.description= value==null?"":value;
		lc.ts = OmdConstants.tsDF.format(rs.getTimestamp("ts"));
		value = rs.getString("creator");
		lc.creator= value==null?"":value;
		lc.createTime = rs.getTimestamp("createTime").getTime();
		value = rs.getString("modifier");
		lc.modifier = value==null?"":value;
		lc.modifyTime = rs.getTimestamp("modifyTime").getTime();
		// The content CLOB is parsed to a dom4j root element, from which LifeCycleHelper fills the
		// fields not set above.
		Clob clob = rs.getClob("content");
		Element lcDetails = getLCDetails(clob);
		LifeCycleHelper.getInstance().setLCValueFormDoc(lc, lcDetails);
		return lc;
	}
	
	private Element getLCDetails(Clob clob) throws DocumentException, SQLException
	{
		SAXReader saxReader = new SAXReader();
		// 禁止解析外部实体
		try
		{
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			// A SAXException from any setFeature is logged at debug level and skips the remaining
			// settings in the block, but the read still runs.
			ServerWithLog4j.logger.debug(e.getMessage());
		}
		// The CLOB is read as a character stream; malformed XML raises DocumentException to the
		// caller.
		Document document = saxReader.read(clob.getCharacterStream());
		Element root = document.getRootElement();
		return root;
	}
}
