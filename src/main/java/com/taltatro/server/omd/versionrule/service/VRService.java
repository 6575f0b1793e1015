/*
 * Stores, updates, deletes and reads version rules in the plversionrule table through JDBC on the
 * connection taken from HibernateSessionFactory, with each rule's detail body kept as XML in the
 * content column. Writers serialize a rule with VersionRuleHelper.getXmlText and wrap it in
 * xmltype. Readers choose a DM8 or default query, map each row with getVR and parse the XML back
 * through getVRDetails and VersionRuleHelper. The ts column works as a version stamp: modify and
 * delete match on both oid and the ts the caller last read, and writes copy the new ts back into
 * the passed object for the next call.
 */
package com.taltatro.server.omd.versionrule.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.omd.constants.OmdConstants;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.omd.common.VersionRuleHelper;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class VRService{
	private static VRService instance = null;
	private VRService()
	{
		
	}
	
	/**
	 * Creates the single shared instance on the first call; later calls return that same object.
	 */
	public static VRService getInstance()
	{
		if(instance == null)
		{
			instance = new VRService();
		}
		
		return instance;
	}
	
	/**
	 * Inserts vr as a new row and fills in its oid, ts, createTime and modifyTime in place;
	 * returns true once executeUpdate completes, since any failure throws instead.
	 */
	public boolean addVersionRule(VersionRule vr)throws PLException, SQLException, IOException
	{
		boolean flag = false;
		String insertSql = "insert into plversionrule values(?,?,?,?,?,?,?,?,?,xmltype(?))";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(insertSql);
		// Any oid already on vr is replaced by a newly generated ID, which is both bound here and
		// kept on the object.
		pst.setString(1, vr.oid = ObjectUtility.getNewObjectID36());
		pst.setString(2, vr.name);
		pst.setString(3, vr.tag);
		pst.setString(4, vr.description);
		// One instant is read once and bound to all three timestamp parameters, so they hold the
		// same value; the same millis go into createTime and modifyTime below.
		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);
		pst.setTimestamp(5, ts);
		pst.setString(6, vr.creator);
		pst.setTimestamp(7, ts);
		pst.setString(8, vr.modifier);
		pst.setTimestamp(9, ts);
		String xmlText = VersionRuleHelper.getInstance().getXmlText(vr);
		pst.setString(10, xmlText);
		pst.executeUpdate();
		// Copying the stored stamp back lets a following modify or delete of this object match the
		// row's ts.
		vr.ts = OmdConstants.tsDF.format(ts);
		vr.createTime = time;
		vr.modifyTime = time;
		flag = true;
		ServerWithLog4j.logger.info(insertSql);
		pst.close();
		return flag;
	}

	/**
	 * Rewrites every column of the row with the matching oid, but only if its ts still equals
	 * vr.ts; returns false when no row matched, for example after another writer changed ts.
	 */
	public boolean modifyVersionRule(VersionRule vr)throws PLException, SQLException, IOException
	{
		boolean flag = false;
		String sql = "update plversionrule t set t.name=?, t.label=?, t.description=?, t.ts=?, t.creator=?, t.createtime=?, t.modifier=?, t.modifytime=?, t.content=xmltype(?) where t.oid=? and t.ts = ?";
		Connection conn = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setString(1, vr.name);
		pst.setString(2, vr.tag);
		pst.setString(3, vr.description);
		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);
		pst.setTimestamp(4,ts);
		pst.setString(5, vr.creator);
		// createTime is written back from the object, so vr must carry the value read earlier.
		pst.setTimestamp(6, new Timestamp(vr.createTime));
		pst.setString(7, vr.modifier);
		pst.setTimestamp(8, ts);
		String xmlText = VersionRuleHelper.getInstance().getXmlText(vr);
		pst.setString(9, xmlText);
		pst.setString(10, vr.oid);
		// vr.ts must be in a form Timestamp.valueOf accepts, otherwise it throws
		// IllegalArgumentException before the update runs.
		pst.setTimestamp(11, Timestamp.valueOf(vr.ts));
		flag = pst.executeUpdate() > 0;
		// vr receives the stamp that was just bound to ts, so a further modify can match the row
		// written here.
		vr.ts = OmdConstants.tsDF.format(ts);
		vr.modifyTime = time;
		ServerWithLog4j.logger.info(sql);
		pst.close();
		return flag;
	}
	
	/**
	 * Deletes by oid and stamp together; returns false if the row is gone or its ts differs from
	 * vr.ts, which must parse with Timestamp.valueOf.
	 */
	public boolean deleteVersionRule(VersionRule vr) throws PLException, SQLException
	{
		boolean flag = false;
		String sql = "delete from plversionrule where oid = ? and ts = ?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, vr.oid);
		String ts = vr.ts;
		pst.setTimestamp(2, Timestamp.valueOf(ts));
		flag = pst.executeUpdate() > 0;
		ServerWithLog4j.logger.info(sql);
		pst.close();
		return flag;
	}
	
	public boolean deleteVersionRules(VersionRule[] vrs)throws PLException, SQLException
	{
		boolean flag = true;
		for(VersionRule vr: vrs)
		{
			// The call comes before && so every rule is attempted even after one fails; the result
			// is true only if all deletions hit a row, and true for an empty array.
			flag = deleteVersionRule(vr) && flag;
		}
		return flag;
	}
	
	/**
	 * Reads every row in the order the database returns, each mapped by getVR; an empty table
	 * yields an empty array.
	 */
	public VersionRule[] getVersionRules()throws PLException, SQLException, IOException, DocumentException
	{
		String sql="";
		// DM8 returns content directly; other databases convert the XML column with getclobval and
		// alias it content, so getVR reads the same column label either way.
		switch (HibernateSessionFactory.getDbType()) {
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plversionrule t";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plversionrule t";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.info(sql);
		List<VersionRule> sps = new ArrayList<VersionRule>();
		while(rs.next()){
			VersionRule vr = getVR(rs);
			sps.add(vr);
		}
		rs.close();
		pst.close();
		return sps.toArray(new VersionRule[0]);
	}
	
	/**
	 * Looks up by name; if several rows share the name, the loop keeps the last one returned.
	 */
	public VersionRule getVersionRule(String name)throws PLException, SQLException, IOException, DocumentException
	{
		String sql="";
		switch (HibernateSessionFactory.getDbType()) {
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plversionrule t where t.name =?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plversionrule t where t.name =?";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, name);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.info(sql);
		VersionRule vr = null;
		while(rs.next()){
			vr = getVR(rs);
		}
		rs.close();
		pst.close();
		// A miss gives a new, empty VersionRule rather than null, so callers must inspect its
		// fields to tell a miss from a hit.
		if(vr==null){
			vr = new VersionRule();
		}
		return vr;
	}
	
	public boolean xml2DB(String userName)throws PLException
	{
		return true;
	}
	
	/**
	 * Same lookup as getVersionRule but keyed on oid, and without logging the SQL.
	 */
	public VersionRule getVersionRuleByOid(String oid)throws PLException, SQLException, IOException, DocumentException
	{
		String sql="";
		switch (HibernateSessionFactory.getDbType()) {
		case DM8:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plversionrule t where t.oid =?";
			break;
		default:
			sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plversionrule t where t.oid =?";
			break;
		}
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, oid);
		ResultSet rs = pst.executeQuery();
		VersionRule vr = null;
		while(rs.next()){
			vr = getVR(rs);
		}
		rs.close();
		pst.close();
		if(vr==null){
			vr = new VersionRule();
		}
		return vr;
	}

	/**
	 * Maps the current row without moving the cursor; null text columns become "", while
	 * createtime and modifytime must be non-null because getTime is called on them directly.
	 */
	public VersionRule getVR(ResultSet rs)throws SQLException, IOException, DocumentException
	{
		VersionRule vr = new VersionRule();
		String value = rs.getString("oid");
		vr.oid = value==null?"":value;
		value = rs.getString("name");
		vr.name = value==null?"":value;
		value = rs.getString("label");
		vr.tag = value==null?"":value;
		value = rs.getString("description");
		vr.description = value==null?"":value;
		vr.ts = OmdConstants.tsDF.format(rs.getTimestamp("ts"));
		value = rs.getString("creator");
		vr.creator= value==null?"":value;
		vr.createTime=rs.getTimestamp("createTime").getTime();
		value = rs.getString("modifier");
		vr.modifier=value==null?"":value;
		vr.modifyTime=rs.getTimestamp("modifyTime").getTime();
		// The XML body is parsed to its root element and handed to VersionRuleHelper, which fills
		// the remaining rule fields from it.
		Clob clob = rs.getClob("content");
		Element vrDetails = getVRDetails(clob);
		VersionRuleHelper.getInstance().setVRValueFormDoc(vr, vrDetails);
		return vr;
	}

	/**
	 * Parses the XML text held in a CLOB into a dom4j document and returns its root element;
	 * malformed XML raises DocumentException.
	 */
	public Element getVRDetails(Clob clob)throws DocumentException, SQLException {
		SAXReader saxReader = new SAXReader();
		// do not resolve external entities or DTDs in stored content
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// parser does not support these features; continue with defaults
		}
		// Reads straight from the CLOB's character stream.
		Document document = saxReader.read(clob.getCharacterStream());
		Element root = document.getRootElement();
		return root;
	}

}
