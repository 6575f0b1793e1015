/*
 * Holds one terminal's secret-grade record: a string key, a name, the IP and MAC address that
 * identify the machine, a numeric grade, and who created and last changed it and when.
 * MachSecurityService reads and writes these objects in two ways, through the Hibernate DAO and by
 * binding the getters straight into INSERT and UPDATE statements.
 */
package com.taltatro.server.framework.systemConfig.security;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 终端(IP)安全等级实体 (PLMACHINESECRET)。
 */
@CustomAnnotaion(CustomDescription = "终端安全")
public class MachSecurity extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key type matches the String id of MachSecurityDAO, and the batch SQL binds it as PLUID;
	 * it is marked InToString = false, unlike the descriptive fields.
	 */
	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	@CustomAnnotaion(CustomDescription = "名称")
	private String name;
	@CustomAnnotaion(CustomDescription = "IP地址")
	private String ipAddress;
	@CustomAnnotaion(CustomDescription = "MAC地址")
	private String macAddress;
	/**
	 * A primitive int, so a record whose grade was never set carries 0. The service's conditional
	 * count and page queries treat a grade of 0 or less as no grade filter.
	 */
	@CustomAnnotaion(CustomDescription = "密级")
	private int secretGrade;
	/**
	 * The four audit fields have no annotation. A batch insert overwrites them with one shared
	 * timestamp and the acting user's name, while updateMachSecurity copies modifyTime and
	 * modifier from its argument.
	 */
	private Timestamp createTime;
	private String creator;
	private Timestamp modifyTime;
	private String modifier;
	@CustomAnnotaion(CustomDescription = "描述")
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getSecretGrade() {
		return secretGrade;
	}

	public void setSecretGrade(int secretGrade) {
		this.secretGrade = secretGrade;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Timestamp getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Timestamp modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
