package com.taltatro.server.message.objects;

import java.io.Serializable;

/**
 * 文件名: RefObject.java<br>
 * 功能描述: 消息关联对象<br>
 * 
 */
public class RefObject implements Serializable
{
	/**
	 * serialVersionUID 用于序列化对象
	 */
	private static final long serialVersionUID = 6539378416152172255L;
	/**
	 * oid : oid
	 */
	public String oid;
	
	/**
	 * 字段描述: 消息的OID
	 */
	public String msgOid;
	
	/**
	 * 字段描述: 关联对象的OID
	 */
	public String objOid;
	
	/**
	 * 字段描述: 关联对象名称
	 */
	public String objType;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * 方法描述: getMsgOid<br>
	 * 
	 * @return
	 */
	public String getMsgOid() {
		return msgOid;
	}

	/**
	 * 方法描述: setMsgOid<br>
	 */
	public void setMsgOid(String msgOid) {
		this.msgOid = msgOid;
	}

	/**
	 * 方法描述: getObjOid<br>
	 * 
	 * @return
	 */
	public String getObjOid() {
		return objOid;
	}

	/**
	 * 方法描述: setObjOid<br>
	 */
	public void setObjOid(String objOid) {
		// Nothing keeps objOid and objType consistent with each other; each is stored as given.
		this.objOid = objOid;
	}

	/**
	 * 方法描述: getObjType<br>
	 * 
	 * @return
	 */
	public String getObjType() {
		return objType;
	}

	/**
	 * 方法描述: setObjType<br>
	 */
	public void setObjType(String objType) {
		this.objType = objType;
	}

	/**
	 * 方法描述: getSerialversionuid<br>
	 * 
	 * @return
	 */
	public static long getSerialversionuid() {
		// Same rule as the constant: changing serialVersionUID breaks reading of instances
		// serialized before.
		return serialVersionUID;
	}

}
