/*
 * A serializable bag of per-session facts about the logged-on user, each exposed as a plain bean
 * property. It covers organisation, department, duty, workgroup and work type; user and person
 * identity; classification levels; the client machine and browser; contact ids; single-sign-on
 * state; and password-change hints. Each id is paired with a display text field, and the two are
 * stored independently, so nothing keeps them in step. Collections are held and returned by
 * reference.
 */
package com.taltatro.server.framework.Logon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session中的一些常用的信息
 * 
 */
public class SessionInfo implements Serializable
{
	/** 序列化的ID号 */
	private static final long serialVersionUID = 7950268190988911233L;

	/** 所属组织（公司）ID */
    private String orgsOid;
    /** 所属组织（公司）名称 */
    private String orgsName;
    /** 所属部门ID */
    private String deptOid;
    /** 所属部门名称 */
    private String deptName;
    /** 当前用户ID */
    private String userOid;
    /** 当前用户登录名 */
    private String userId;
    /** 当前用户名称 */
    private String userName;
    /** 所属人员ID */
    private String personOid;
    /** 所属人员工号 */
    private String personId;
    /** 当前人员名称 */
    private String personName;
    /**岗位ID*/
    private String dutyOid;
    /**岗位名称*/
    private String dutyName;
    /**工作组*/
    private String workgroupOid;
    /**工作组名称*/
    private String workgroupName;
    /** 工作类别oid **/
    private String workTypeOid;
    /** 工作类别名称 **/
    private String workTypeName;
    /** 用户类型 */
    private String usertype;
    /** 用户类型名称 */
    private String usertypeText;
    /** 用户性别 */
    private String sex;
    /** 用户性别名称 */
    private String sexText;

    /** 用户所具有的批次角色 */
    private Map<String, String> rolesName;
    /** 用户所具有的权限集合 */
    private List<String> functionOids;
    /** 用户头像地址URL */
    private String photoUrl;
    /** 登录者的IP地址 */
    private String ip;
    /** 系统语系 */
    private String language;
    /** 密级 */
    private String userSecret;
    /** 密级名称 */
    private String userSecretText;
    /** 所在网段密级 */
    private String ipSecret;
    /** 所在网段密级名称 */
    private String ipSecretText;
    /** 客户端名称  */
    private String machine;
    /** 操作系统 */
    private String os;
    /** 浏览器 */
    private String browser;
    /** 本地用户 */
    private String osUser;
    /** 设备指纹 */
    private List<String> deviceInfo = new ArrayList<>();
    /** 用户的邮箱 */
    private String email;
    /** 用户的电话号码 */
    private String phoneNo;
    /** RTX号 */
    private String rtxNo;
    /** PORTAL平台的用户ID */
    private String portalId;
    /** 即时通讯ID */
    private String IMId;
    /** 是否是单点登录 */
    private boolean sso;
    /** 单点登录的服务名 */
    private String ssoServiceName;
    /** 单点登录的票据信息 */
    private String token;
    /** 扩展信息 */
    private Map<String, String> globalAttributeMap = new HashMap<>();
    /**工号*/
	private String workNo;

	/**是否需要更新密码，页面初始化的时候出现更新密码的界面，否则不出现*/
	private boolean mustChangePassword;

	/**密码规则提示信息*/
	private String passwordTips;
    
	/**
	 * Every field starts at its Java default, null or false, except deviceInfo and
	 * globalAttributeMap. Those two start as an empty ArrayList and an empty HashMap.
	 */
	public SessionInfo() {}
	
    public String getDutyOid()
    {
        return dutyOid;
    }
    
    public void setDutyOid(String dutyOid)
    {
        this.dutyOid = dutyOid;
    }

    public String getDutyName()
    {
        return dutyName;
    }

    public void setDutyName(String dutyName)
    {
        this.dutyName = dutyName;
    }

    /**
     * orgsOid and orgsName are independent fields, so setting one leaves the other unchanged.
     */
    public String getOrgsOid() {
        return orgsOid;
    }

    public void setOrgsOid(String orgsOid) {
        this.orgsOid = orgsOid;
    }

    public String getOrgsName() {
        return orgsName;
    }

    public void setOrgsName(String orgsName) {
        this.orgsName = orgsName;
    }

    public String getDeptOid() {
        return deptOid;
    }

    public void setDeptOid(String deptOid) {
        this.deptOid = deptOid;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getUserOid() {
        return userOid;
    }

    public void setUserOid(String userOid) {
        this.userOid = userOid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPersonOid() {
        return personOid;
    }

    public void setPersonOid(String personOid) {
        this.personOid = personOid;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getWorkgroupOid() {
        return workgroupOid;
    }

    public void setWorkgroupOid(String workgroupOid) {
        this.workgroupOid = workgroupOid;
    }

    public String getWorkgroupName() {
        return workgroupName;
    }

    public void setWorkgroupName(String workgroupName) {
        this.workgroupName = workgroupName;
    }

    /**
     * usertype holds the code and usertypeText its display text. Callers must set both, because
     * neither setter derives the other.
     */
    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getUsertypeText() {
        return usertypeText;
    }

    public void setUsertypeText(String usertypeText) {
        this.usertypeText = usertypeText;
    }

    /**
     * sex and sexText follow the same code-and-text pairing as usertype, and each is set on its
     * own.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Stays null until setFunctionOids is called, because this list has no initial value. Callers
     * must check for null before iterating it.
     */
    public List<String> getFunctionOids() {
        return functionOids;
    }

    /**
     * The given list is stored as is, so later changes the caller makes to it show through this
     * session.
     */
    public void setFunctionOids(List<String> functionOids) {
        this.functionOids = functionOids;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * userSecret and userSecretText are a code-and-label pair, set separately like the other
     * pairs.
     */
    public String getUserSecret() {
        return userSecret;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public String getUserSecretText() {
        return userSecretText;
    }

    public void setUserSecretText(String userSecretText) {
        this.userSecretText = userSecretText;
    }

    /**
     * ipSecret describes the client's network segment and is kept apart from the user's own level
     * in userSecret.
     */
    public String getIpSecret() {
        return ipSecret;
    }

    public void setIpSecret(String ipSecret) {
        this.ipSecret = ipSecret;
    }

    public String getIpSecretText() {
        return ipSecretText;
    }

    public void setIpSecretText(String ipSecretText) {
        this.ipSecretText = ipSecretText;
    }

    public String getMachine()
    {
        return machine;
    }
    public void setMachine(String machine)
    {
        this.machine = machine;
    }
    public String getOs()
    {
        return os;
    }
    public void setOs(String os)
    {
        this.os = os;
    }
    public String getBrowser()
    {
        return browser;
    }
    public void setBrowser(String browser)
    {
        this.browser = browser;
    }
    public String getOsUser()
    {
        return osUser;
    }
    public void setOsUser(String osUser)
    {
        this.osUser = osUser;
    }
    /**
     * Never null on a new instance, because the field starts as an empty ArrayList. The stored
     * list itself is returned, so adding to it changes the session directly.
     */
    public List<String> getDeviceInfo()
    {
        return deviceInfo;
    }
    /**
     * Replaces the list reference, and null is accepted. After that, getDeviceInfo can return
     * null.
     */
    public void setDeviceInfo(List<String> deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getRtxNo() {
        return rtxNo;
    }

    public void setRtxNo(String rtxNo) {
        this.rtxNo = rtxNo;
    }

    public String getPortalId() {
        return portalId;
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    /**
     * Under JavaBean introspection this pair maps to the property name IMId. The first two letters
     * are upper case, so the name is not lower-cased to iMId.
     */
    public String getIMId() {
        return IMId;
    }

    public void setIMId(String IMId) {
        this.IMId = IMId;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean, which bean tools read as
     * property sso. It defaults to false.
     */
    public boolean isSso() {
        return sso;
    }

    public void setSso(boolean sso) {
        this.sso = sso;
    }

    public String getSsoServiceName() {
        return ssoServiceName;
    }

    public void setSsoServiceName(String ssoServiceName) {
        this.ssoServiceName = ssoServiceName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Starts as an empty HashMap and is returned by reference, so callers add extension entries
     * straight into the session.
     */
    public Map<String, String> getGlobalAttributeMap() {
        return globalAttributeMap;
    }

    /**
     * Serializing this object succeeds only if the map assigned here, and every other collection
     * assigned, is itself serializable. HashMap and ArrayList are.
     */
    public void setGlobalAttributeMap(Map<String, String> globalAttributeMap) {
        this.globalAttributeMap = globalAttributeMap;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }


	public String getSexText() {
		return sexText;
	}

	public void setSexText(String sexText) {
		this.sexText = sexText;
	}

	/**
	 * Null until set, because this map has no initial value, unlike globalAttributeMap.
	 */
	public Map<String, String> getRolesName() {
		return rolesName;
	}

	public void setRolesName(Map<String, String> rolesName) {
		this.rolesName = rolesName;
	}

	public String getWorkNo()
    {
        return workNo;
    }

    public void setWorkNo(String workNo)
    {
        this.workNo = workNo;
    }

    public String getWorkTypeOid() {
        return workTypeOid;
    }

    public void setWorkTypeOid(String workTypeOid) {
        this.workTypeOid = workTypeOid;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

	/**
	 * Defaults to false, so a password-change prompt is shown only after
	 * setMustChangePassword(true).
	 */
	public boolean isMustChangePassword() {
		return mustChangePassword;
	}

	public void setMustChangePassword(boolean mustChangePassword) {
		this.mustChangePassword = mustChangePassword;
	}

	public String getPasswordTips() {
		return passwordTips;
	}

	public void setPasswordTips(String passwordTips) {
		this.passwordTips = passwordTips;
	}

	@Override
    public String toString() {
        // Concatenates every field in declaration order, including token. Collections print
        // through their own toString, so a fresh instance shows deviceInfo=[],
        // globalAttributeMap={} and functionOids=null.
        return "SessionInfo [orgsOid=" + orgsOid + ", orgsName="
                + orgsName + ", deptOid=" + deptOid + ", deptName="
                + deptName + ", userOid=" + userOid + ", userId="
                + userId + ", userName=" + userName + ", personOid="
                + personOid + ", personId=" + personId + ", personName=" + personName + ", dutyOid="
                + dutyOid + ", dutyName=" + dutyName + ", workgroupOid="
                + workgroupOid + ", workgroupName=" + workgroupName
				+ ", workTypeOid=" + workTypeOid
				+ ", workTypeName=" + workTypeName
                + ", usertype=" + usertype
                + ", usertypeText=" + usertypeText + ", sex=" + sex
                + ", sexText=" + sexText + ", rolesName=" + rolesName + ", functionOids="
                + functionOids + ", photoUrl=" + photoUrl
                + ", ip=" + ip + ", language=" + language + ", userSecret="
                + userSecret + ", userSecretText=" + userSecretText
                + ", ipSecret=" + ipSecret + ", ipSecretText=" + ipSecretText
                + ", machine=" + machine + ", os=" + os + ", browser="
                + browser + ", osUser=" + osUser + ", deviceInfo=" + deviceInfo
                + ", email=" + email + ", phoneNo=" + phoneNo
                + ", rtxNo=" + rtxNo + ", portalId=" + portalId + ", IMId=" + IMId
                + ", sso=" + sso + ", ssoServiceName=" + ssoServiceName
                + ", token=" + token + ", globalAttributeMap=" + globalAttributeMap
                +", workNo="+workNo
				+ ", mustChangePassword=" + mustChangePassword
				+ ", passwordTips=" + passwordTips
				+ "]";
    }
}
