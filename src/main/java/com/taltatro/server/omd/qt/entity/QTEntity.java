/*
 * Plain serializable bean for one query template: its business type, creator and creation time, a
 * short level flag, and two texts, one for the UI and one for the template itself. QTDaoImpl
 * declares it with a String id type, which matches the string template name used as the key.
 */
package com.taltatro.server.omd.qt.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 查询模板实体，对应表 PL_QTEMPLATE，以模板名 qtName 为主键
 */
public class QTEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 查询模板名 */
	private String qtName;
	/** 业务类型名 */
	private String btmName;
	/** 创建人 */
	private String creator;
	/** 创建时间 */
	private Date createTime;
	/** 级别标识 */
	private short levelFlag;
	/** 界面文本 */
	private String qtUIText;
	/** 模板文本 */
	private String qtText;

	public String getQtName() {
		return qtName;
	}

	public void setQtName(String qtName) {
		this.qtName = qtName;
	}

	public String getBtmName() {
		return btmName;
	}

	public void setBtmName(String btmName) {
		this.btmName = btmName;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public short getLevelFlag() {
		return levelFlag;
	}

	public void setLevelFlag(short levelFlag) {
		this.levelFlag = levelFlag;
	}

	public String getQtUIText() {
		return qtUIText;
	}

	public void setQtUIText(String qtUIText) {
		this.qtUIText = qtUIText;
	}

	public String getQtText() {
		return qtText;
	}

	public void setQtText(String qtText) {
		this.qtText = qtText;
	}
}
