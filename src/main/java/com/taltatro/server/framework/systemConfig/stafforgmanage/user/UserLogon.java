/*
 * Records login tracking for one user: the user's oid, a count of wrong attempts and a login time.
 * The oid defaults to an empty string and the count to 0, while the time has no default.
 * ObjectConvert copies all three into UserLogonInfo, reading the time with getTime.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.user;

import com.taltatro.common.objects.AbstractEntity;

import java.io.Serializable;
import java.sql.Timestamp;

/***
 * 登陆日志
 */
public class UserLogon extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The Pluser oid.
     */
    private String pluserOid = "";
    /**
     * 错误次数.
     */
    private short plWrongNum = 0;

    /**
     * The Pl logon time.
     */
    private Timestamp plLogonTime ;

    public String getPluserOid() {
        return pluserOid;
    }

    public void setPluserOid(String pluserOid) {
        this.pluserOid = pluserOid;
    }

    public short getPlWrongNum() {
        return plWrongNum;
    }

    public void setPlWrongNum(short plWrongNum) {
        this.plWrongNum = plWrongNum;
    }

    public Timestamp getPlLogonTime() {
        return plLogonTime;
    }

    /**
     * changeUserLogonToUserLogonInfo calls getTime on this value, so it must be set before that
     * conversion.
     */
    public void setPlLogonTime(Timestamp plLogonTime) {
        this.plLogonTime = plLogonTime;
    }
    
    /**
     * Returns a fixed descriptive label, not any field values, so printed instances never show the
     * oid or the count.
     */
    @Override
	public String toString() {
    	return "人员组织-用户-用户登录信息";
    }

}
