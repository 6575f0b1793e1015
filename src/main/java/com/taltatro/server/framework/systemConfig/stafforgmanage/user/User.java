/*
 * Holds one user account record as a plain bean: id, login name, stored password, contact and
 * profile text, type and status codes, audit stamps, grantor, secret grade and a department-leader
 * flag. Each field carries a CustomAnnotaion with a display description and an InToString flag.
 * UserDAO persists it by its String id. ObjectConvert maps it to and from UserInfo, encoding the
 * password on the way in, and on the way out it turns null strings into empty ones and null
 * timestamps into 0. Two fields have defaults set here: secretGrade starts as an empty string and
 * isDeptLeader as "0".
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.user;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;

import java.io.Serializable;
import java.sql.Timestamp;

/***
 * 用户实体
 */
@CustomAnnotaion(CustomDescription = "用户")
public class User extends AbstractEntity implements Serializable {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -2803126612504981325L;


    /** 用户ID */
    @CustomAnnotaion(CustomDescription = "用户ID",InToString = false)
    private String               id;
    /** 用户名 */
    @CustomAnnotaion(CustomDescription = "用户名")
    private String               userName;
    /** 密码 */
    @CustomAnnotaion(CustomDescription = "密码",InToString = false)
    private String               password;
    /** 真实姓名 */
    @CustomAnnotaion(CustomDescription = "真实姓名")
    private String               trueName;
    /** 专业 */
    @CustomAnnotaion(CustomDescription = "专业")
    private String               specialties;
    /** 电子邮件 */
    @CustomAnnotaion(CustomDescription = "电子邮件")
    private String               email;
    /** 描述 */
    @CustomAnnotaion(CustomDescription = "描述")
    private String               desc;
    /** 用户类型 */
    @CustomAnnotaion(CustomDescription = "",InToString = false)
    private short                userType;
    /** 状态 */
    @CustomAnnotaion(CustomDescription = "状态")
    private short                status;
    /** 创建时间 */
    @CustomAnnotaion(CustomDescription = "",InToString = false)
    private Timestamp            createTime;
    /** 创建者 */
    @CustomAnnotaion(CustomDescription = "",InToString = false)
    private String               createUser;
    /** 更新时间 */
    @CustomAnnotaion(CustomDescription = "",InToString = false)
    private Timestamp            updateTime;
    /** 更新者 */
    @CustomAnnotaion(CustomDescription = "",InToString = false)
    private String               updateUser;
    /** 密码更新时间 */
    @CustomAnnotaion(CustomDescription = "",InToString = false)
    private Timestamp            pwdUpdateTime;
    /** 授权者 */
    @CustomAnnotaion(CustomDescription = "授权者",InToString = false)
    private String               grantor;

    /**
     * Static bean-style accessor for the serialization id. It does not read or change any user's
     * state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /** 密级 */
    @CustomAnnotaion(CustomDescription = "密级")
    private String               secretGrade = "";
    /** 是否是部门领导 */
    @CustomAnnotaion(CustomDescription = "是否是部门领导标识 1：是 0：不是",InToString = false)
    private String                isDeptLeader = "0";


    /**
     * May be null. ObjectConvert sends a null creation time out as 0 epoch milliseconds.
     */
    public Timestamp getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public String getSpecialties() {
        return specialties;
    }

    public String getGrantor() {
        return grantor;
    }

    /**
     * String primary key used by UserDAO. ObjectConvert sends a null id out as an empty string.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the value as stored. When the User comes from changeUserInfoToUser, this is the
     * output of ThreeDES getEncString and not the text the user typed.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Null unless set. changeUserInfoToUser sets it only when the incoming value is non-zero, so
     * an incoming 0 leaves it null.
     */
    public Timestamp getPwdUpdateTime() {
        return pwdUpdateTime;
    }

    /**
     * Defaults to an empty string. ObjectConvert reads it with Integer.parseInt, so it must be
     * empty, null or a decimal number such as "2". Any other text makes the conversion to UserInfo
     * throw NumberFormatException.
     */
    public String getSecretGrade() {
        return secretGrade;
    }

    public short getStatus() {
        return status;
    }

    public String getTrueName() {
        return trueName;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Types built by changeUserInfoToUser are shifted by one below 2: an incoming 0 is stored as 1
     * and 1 as 2, while 2 and above are kept.
     */
    public short getUserType() {
        return userType;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setDesc(java.lang.String desc) {
        this.desc = desc;
    }

    public void setSpecialties(String specialties) {
        this.specialties = specialties;
    }

    public void setEmail(java.lang.String email) {
        this.email = email;
    }

    public void setGrantor(String grantor) {
        this.grantor = grantor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPwdUpdateTime(Timestamp pwdUpdateTime) {
        this.pwdUpdateTime = pwdUpdateTime;
    }

    /**
     * changeUserInfoToUser always passes String.valueOf of an int here, so a grade of 0 arrives as
     * "0" and not as the empty default.
     */
    public void setSecretGrade(String secretGrade) {
        this.secretGrade = secretGrade;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(short userType) {
        this.userType = userType;
    }

    /**
     * Flag string, "1" for a leader and "0" otherwise according to its annotation. It defaults to
     * "0".
     */
    public String getIsDeptLeader() {
        return isDeptLeader;
    }

    /**
     * Accepts null, which replaces the "0" default. changeUserToUserInfo then sends a null flag
     * out as "0".
     */
    public void setIsDeptLeader(String isDeptLeader) {
        this.isDeptLeader = isDeptLeader;
    }

}
