package com.taltatro.server.message.objects;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 文件名: MessageTo.java<br>
 * 功能描述: 消息接收者对象<br>
 * 
 */
public class MessageTo implements Serializable
{
	/**
	 * serialVersionUID 用于序列化对象
	 */
	private static final long serialVersionUID = -546646127289429380L;

	/**
	 * 字段描述: OID
	 */
	public String oid;
	
	/**
	 * 字段描述: 消息的OID
	 */
	public String msgOid;
	
	/**
	 * 字段描述: 接收者用户标识
	 */
	public String userName;
	
	/**
	 * 字段描述: 接收时间
	 */
	public Timestamp createTime;
	
	/**
	 * 字段描述: 修改时间
	 */
	public Timestamp modifyTime;
	
	/**
	 * 字段描述: 消息状态
	 */
	public short status;
	
	/**
	 * 字段描述: 条目是否使用
	 */
	public short isApply;
	
	/**
	 * 字段描述: 是否被锁定
	 */
	public short isLocked;

	/**
	 * 方法描述: getOid<br>
	 * 
	 * @return
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * 方法描述: setOid<br>
	 */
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
	 * 方法描述: getUserName<br>
	 * 
	 * @return
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 方法描述: setUserName<br>
	 */
	public void setUserName(String user) {
		this.userName = user;
	}

	/**
	 * 方法描述: getCreateTime<br>
	 * 
	 * @return
	 */
	public Timestamp getCreateTime() {
		return createTime;
	}

	/**
	 * 方法描述: setCreateTime<br>
	 */
	public void setCreateTime(Timestamp createTime) {
		// Stores the caller's Timestamp object itself, not a copy, so later changes to that object
		// show up here. The same holds for modifyTime.
		this.createTime = createTime;
	}

	/**
	 * 方法描述: getModifyTime<br>
	 * 
	 * @return
	 */
	public Timestamp getModifyTime() {
		return modifyTime;
	}

	/**
	 * 方法描述: setModifyTime<br>
	 */
	public void setModifyTime(Timestamp modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * 方法描述: getStatus<br>
	 * 
	 * @return
	 */
	public short getStatus() {
		return status;
	}

	/**
	 * 方法描述: setStatus<br>
	 */
	public void setStatus(short status) {
		// There is no range check, so any short is accepted. The public fields can also be written
		// without going through these setters.
		this.status = status;
	}

	/**
	 * 方法描述: getIsApply<br>
	 * 
	 * @return
	 */
	public short getIsApply() {
		return isApply;
	}

	/**
	 * 方法描述: setIsApply<br>
	 */
	public void setIsApply(short isApply) {
		this.isApply = isApply;
	}

	/**
	 * 方法描述: getIsLocked<br>
	 * 
	 * @return
	 */
	public short getIsLocked() {
		return isLocked;
	}

	/**
	 * 方法描述: setIsLocked<br>
	 */
	public void setIsLocked(short isLocked) {
		this.isLocked = isLocked;
	}

	/**
	 * 方法描述: getSerialversionuid<br>
	 * 
	 * @return
	 */
	public static long getSerialversionuid() {
		// Returns the fixed serialVersionUID. Changing that constant makes instances serialized
		// before the change fail to deserialize.
		return serialVersionUID;
	}

}
