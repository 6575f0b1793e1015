/*
 * Carries one message row: id, title, content, description, the creator and modifier with their
 * times, and two short codes for status and type. It is a plain serializable bean with no checks,
 * so status and msgType start at 0 and the Timestamp fields at null until set.
 */
package com.taltatro.server.message.objects;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 文件名: MessageEntity.java<br>
 * 功能描述: 消息对象（表 PL_MESSAGE）<br>
 * 
 */
public class MessageEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 字段描述: OID
	 */
	private String oid;

	/**
	 * 字段描述: 标题
	 */
	private String title;

	/**
	 * 字段描述: 内容
	 */
	private String content;

	/**
	 * 字段描述: 描述
	 */
	private String description;

	/**
	 * 字段描述: 创建者
	 */
	private String creator;

	/**
	 * 字段描述: 创建时间
	 */
	private Timestamp createTime;

	/**
	 * 字段描述: 修改者
	 */
	private String modifier;

	/**
	 * 字段描述: 修改时间
	 */
	private Timestamp modifyTime;

	/**
	 * 字段描述: 消息状态（PLMsgStatus 的值）
	 */
	private short status;

	/**
	 * 字段描述: 消息类型（PLMsgType 的值）
	 */
	private short msgType;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	/**
	 * modifier and modifyTime have setters but no getters, so they can be filled in but not read
	 * back through this class, and bean-based tools treat them as write-only properties.
	 */
	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public void setModifyTime(Timestamp modifyTime) {
		this.modifyTime = modifyTime;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}
}
