/*
 * Turns enum rows from a JDBC ResultSet into EnumType objects. Plain columns are copied, with null
 * strings replaced by empty ones. The XML in the content CLOB is parsed with external entities and
 * external DTD loading switched off. Its root element is then handed to
 * EnumService.setEnumValueFormDoc, which fills the enum's values.
 */
package com.taltatro.server.omd.enumtype;

import com.taltatro.corba.omd.etm.EnumType;
import com.taltatro.omd.constants.OmdConstants;
import com.taltatro.server.omd.enumtype.service.EnumService;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 枚举类型服务帮助类
 * 
 * 
 */
public class EnumServiceImplHelper {
	/**
	 * The holder class is initialised on first getInstance call, giving lazy, thread-safe creation
	 * without locking.
	 */
	private static class InstanceHolder {
		private static EnumServiceImplHelper helper = new EnumServiceImplHelper();
	}

	/*
	 * 构造函数
	 */
	private EnumServiceImplHelper() {

	}

	/**
	 * 
	 * @return 获取当前服务类的实例对象
	 */
	public static EnumServiceImplHelper getInstance() {
		return InstanceHolder.helper;
	}
	
	/**
	 * 获取枚举配置数据的xml格式文本
	 * 
	 * @param emItem
	 * @return 枚举配置数据的xml格式文本
	 */
	public String getXmlText(EnumType emItem) {
		return EnumService.getInstance().getXmlText(emItem);
	}

	/**
	 * 获取枚举数据（带枚举值）
	 * 
	 * @param rs
	 * @return 枚举数据（带枚举值）
	 * @throws SQLException
	 * @throws DocumentException
	 */
	public EnumType getEnum(ResultSet rs) throws SQLException, DocumentException {
		EnumType em = new EnumType();
		String value = rs.getString("oid");
		em.oid = value == null ? "" : value;
		value = rs.getString("name");
		em.name = value == null ? "" : value;
		value = rs.getString("label");
		em.label = value == null ? "" : value;
		// The ts, createTime and modifyTime columns get no null fallback, so rows must carry
		// values in all three.
		em.ts = OmdConstants.tsDF.format(rs.getTimestamp("ts"));
		value = rs.getString("creator");
		em.creator = value == null ? "" : value;
		em.createTime = rs.getTimestamp("createTime").getTime();
		value = rs.getString("modifier");
		em.modifier = value == null ? "" : value;
		em.modifyTime = rs.getTimestamp("modifyTime").getTime();

		// The content column must hold XML whose root element EnumService can read enum values
		// from.
		Clob clob = rs.getClob("content");
		Element enumDetails = getEnumDetails(clob);

		EnumService.getInstance().setEnumValueFormDoc(em, enumDetails);
		return em;
	}

	/**
	 * 获取枚举配置数据内容的根节点
	 * 
	 * @param clob
	 * @return 配置数据内容的根节点
	 * @throws DocumentException
	 * @throws SQLException
	 */
	public Element getEnumDetails(Clob clob) throws DocumentException, SQLException {
		SAXReader saxReader = new SAXReader();
		// 禁止解析外部实体和外部DTD
		try {
			// Disabling external general and parameter entities and external DTD loading keeps
			// stored XML from pulling in local files or remote resources while parsing.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// Wrapping the SAXException lets callers handle a single XML exception type.
			throw new DocumentException(e);
		}
		Document document = saxReader.read(clob.getCharacterStream());

		Element root = document.getRootElement();

		return root;
	}
}
