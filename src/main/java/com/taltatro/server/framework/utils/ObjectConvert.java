/*
 * Converts between persistence entities and the transfer structs of the corba data packages, with
 * one static method per direction. Outbound methods replace null strings with empty strings and
 * null timestamps with 0. Inbound methods stamp audit times with the current clock. User passwords
 * pass through ThreeDES with one fixed key string in both directions. The methods hold no state
 * and build a new object on every call.
 */
package com.taltatro.server.framework.utils;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.PasswordStrategyInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.framework.data.UserLogonInfo;
import com.taltatro.server.common.ThreeDES;
import com.taltatro.server.framework.systemConfig.stafforgmanage.dept.Department;
import com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy.PasswordStrategy;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.Role;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.User;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.UserLogon;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/***
 * java类型转换工具类
 */
public final class ObjectConvert
{
    /**
     * Requires a non-null user. Each string maps null to "", and each timestamp maps to its epoch
     * milliseconds or to 0.
     */
    public static UserInfo changeUserToUserInfo(User user)
    {
        UserInfo userInfo = new UserInfo();
        userInfo.id = ((user.getId() == null) ? "" : user.getId());
        userInfo.userName = ((user.getUserName() == null) ? "" : user.getUserName());
        // The stored password goes through getDesString, the counterpart of the getEncString call
        // in changeUserInfoToUser. Both calls key the cipher with the same string, so changing
        // either one breaks the round trip.
        String desPwd = ((user.getPassword() == null) ? "" : user.getPassword());
        ThreeDES des = new ThreeDES();
        des.getKey("THREE_DES_KEY_PLACEHOLDER");
        String pwd = des.getDesString(desPwd);
        userInfo.pwd = pwd;
        userInfo.email = ((user.getEmail() == null) ? "" : user.getEmail());
        userInfo.trueName = ((user.getTrueName() == null) ? "" : user.getTrueName());
        userInfo.specialties = ((user.getSpecialties() == null) ? "" : user.getSpecialties());
        userInfo.desc = ((user.getDesc() == null) ? "" : user.getDesc());
        // Copied without the shift done in changeUserInfoToUser, so a type stored as 1 from an
        // incoming 0 leaves here as 1.
        userInfo.userType = user.getUserType();
        userInfo.status = user.getStatus();
        userInfo.createTime = ((user.getCreateTime() == null) ? 0L : user.getCreateTime().getTime());
        userInfo.createUser = ((user.getCreateUser() == null) ? "" : user.getCreateUser());
        userInfo.updateTime = ((user.getUpdateTime() == null) ? 0L : user.getUpdateTime().getTime());
        userInfo.updateUser = ((user.getUpdateUser() == null) ? "" : user.getUpdateUser());
        userInfo.pwdUpdateTime = ((user.getPwdUpdateTime() == null) ? 0L : user.getPwdUpdateTime().getTime());
        userInfo.grantor = ((user.getGrantor() == null) ? "" : user.getGrantor());
        // A null or empty grade gives 0. Otherwise the text must be a decimal integer: "3" gives
        // 3, and anything else throws NumberFormatException.
        userInfo.secretGrade = ((user.getSecretGrade() == null || user.getSecretGrade().isEmpty()) ? 0 : Integer.parseInt(user.getSecretGrade()));
        // A null flag is sent out as "0", which matches the entity default.
        userInfo.isDeptLeader = ((user.getIsDeptLeader() == null) ? "0" : user.getIsDeptLeader());
        return userInfo;
    }

    public static Department changeDepartmentInfoToDepartment(DeptInfo departmentInfo)
    {
        Department department = new Department();
        department.setId((departmentInfo.id == "") ? null : departmentInfo.id);
        department.setDesc((departmentInfo.description == "") ? null : departmentInfo.description);
        department.setName((departmentInfo.name == "") ? null : departmentInfo.name);
        department.setNum((departmentInfo.num == "") ? null : departmentInfo.num);
        department.setCode((departmentInfo.code == "") ? null : departmentInfo.code);
        // Unlike the other strings here, a null specialties value becomes an empty string on the
        // way in.
        department.setSpecialties((departmentInfo.specialties == null) ? "" : departmentInfo.specialties);
        department.setStatus((departmentInfo.status == 0) ? 0 : departmentInfo.status);

        department.setParentId((departmentInfo.parentId == "") ? null : departmentInfo.parentId);
        // A non-zero incoming createTime is not copied; the entity gets the current server time
        // instead, and 0 gives null. updateTime below follows the same rule.
        department.setCreateTime((departmentInfo.createTime == 0L) ? null : new Timestamp(System.currentTimeMillis()));
        department.setCreateUser((departmentInfo.createUser == "") ? null : departmentInfo.createUser);
        department.setUpdateTime((departmentInfo.updateTime == 0L) ? null : new Timestamp(System.currentTimeMillis()));
        department.setUpdateUser((departmentInfo.updateUser == "") ? null : departmentInfo.updateUser);
        department.setGrantor((departmentInfo.grantor == "") ? null : departmentInfo.grantor);
        return department;
    }

    /**
     * Requires a non-null department. The id is copied as it is, while every other string maps
     * null to "".
     */
    public static DeptInfo changeDepartmentToDepartmentInfo(Department department)
    {
        DeptInfo departmentInfo = new DeptInfo();
        departmentInfo.id = department.getId();
        departmentInfo.name = ((department.getName() == null) ? "" : department.getName());

        departmentInfo.num = ((department.getNum() == null) ? "" : department.getNum());
        departmentInfo.code = ((department.getCode() == null) ? "" : department.getCode());
        departmentInfo.specialties = ((department.getSpecialties() == null) ? "" : department.getSpecialties());
        departmentInfo.status = ((department.getStatus() == 0) ? 0 : department.getStatus());
        departmentInfo.description = ((department.getDesc() == null) ? "" : department.getDesc());
        departmentInfo.parentId = ((department.getParentId() == null) ? "" : department.getParentId());

        departmentInfo.createTime = ((department.getCreateTime() == null) ? 0L : department.getCreateTime().getTime());
        departmentInfo.createUser = ((department.getCreateUser() == null) ? "" : department.getCreateUser());
        departmentInfo.updateTime = ((department.getUpdateTime() == null) ? 0L : department.getUpdateTime().getTime());
        departmentInfo.updateUser = ((department.getUpdateUser() == null) ? "" : department.getUpdateUser());
        departmentInfo.grantor = ((department.getGrantor() == null) ? "" : department.getGrantor());
        return departmentInfo;
    }

    /**
     * Builds a new Role. Its audit times follow the same rule as the department conversion:
     * non-zero becomes now, and 0 becomes null.
     */
    public static Role changeRoleInfoToRole(RoleInfo roleInfo)
    {
        Role role = new Role();
        role.setId((roleInfo.id == "") ? null : roleInfo.id);
        role.setDesc((roleInfo.description == "") ? null : roleInfo.description);
        role.setName((roleInfo.name == "") ? null : roleInfo.name);

        // Types below 2 are shifted by one: an incoming 0 becomes 1 and 1 becomes 2, while 2 or
        // more stay. changeRoleToRoleInfo copies the type back unshifted, so a stored 1 leaves as
        // 1 and comes back in as 2.
        short roleType = roleInfo.type;
        if (roleType < 2) {
            // 类型值小于2时加1
            roleType += 1;
        }
        role.setType(roleType);

        role.setCreateTime((roleInfo.createTime == 0L) ? null : new Timestamp(System.currentTimeMillis()));
        role.setCreateUser((roleInfo.createUser == "") ? null : roleInfo.createUser);
        role.setUpdateTime((roleInfo.updateTime == 0L) ? null : new Timestamp(System.currentTimeMillis()));
        role.setUpdateUser((roleInfo.updateUser == "") ? null : roleInfo.updateUser);
        role.setGrantor((roleInfo.grantor == "") ? null : roleInfo.grantor);
        return role;
    }

    /**
     * A null role yields a default RoleInfo instead of an exception. The id is copied as it is.
     */
    public static RoleInfo changeRoleToRoleInfo(Role role) {
        RoleInfo roleInfo = new RoleInfo();
        if (role != null) {
            roleInfo.id = role.getId();
            roleInfo.name = ((role.getName() == null) ? "" : role.getName());
            roleInfo.description = ((role.getDesc() == null) ? "" : role.getDesc());
            roleInfo.type = role.getType();
            roleInfo.createTime = ((role.getCreateTime() == null) ? 0L : role.getCreateTime().getTime());
            roleInfo.createUser = ((role.getCreateUser() == null) ? "" : role.getCreateUser());
            roleInfo.updateTime = ((role.getUpdateTime() == null) ? 0L : role.getUpdateTime().getTime());
            roleInfo.updateUser = ((role.getUpdateUser() == null) ? "" : role.getUpdateUser());
            roleInfo.grantor = ((role.getGrantor() == null) ? "" : role.getGrantor());
        }

        return roleInfo;
    }

    /**
     * Builds a User for saving. userInfo must be non-null.
     */
    public static User changeUserInfoToUser(UserInfo userInfo)
    {
        User user = new User();
        user.setId((userInfo.id == "") ? null : userInfo.id);
        user.setUserName((userInfo.userName == "") ? null : userInfo.userName);
        String pwd = (userInfo.pwd == "") ? null : userInfo.pwd;
        // The password is passed through getEncString with the same key string used in
        // changeUserToUserInfo. The result is the value User stores.
        ThreeDES des = new ThreeDES();
        des.getKey("THREE_DES_KEY_PLACEHOLDER");
        String desPwd = des.getEncString(pwd);
        user.setPassword(desPwd);
        user.setEmail((userInfo.email == "") ? null : userInfo.email);
        user.setTrueName((userInfo.trueName == "") ? null : userInfo.trueName);
        user.setSpecialties((userInfo.specialties == "") ? null : userInfo.specialties);
        user.setDesc((userInfo.desc == "") ? null : userInfo.desc);
        // Same shift as for roles: 0 becomes 1, 1 becomes 2, and 2 and above are kept.
        short userType = userInfo.userType;
        if (userType < 2) {
            // 类型值小于2时加1
            userType += 1;
        }
        user.setUserType(userType);

        user.setStatus(userInfo.status);
        // Create and update times become the current time when the incoming value is non-zero, and
        // null when it is 0.
        user.setCreateTime((userInfo.createTime == 0L) ? null : new Timestamp(System.currentTimeMillis()));
        user.setCreateUser((userInfo.createUser == "") ? null : userInfo.createUser);
        user.setUpdateTime((userInfo.updateTime == 0L) ? null : new Timestamp(System.currentTimeMillis()));
        user.setUpdateUser((userInfo.updateUser == "") ? null : userInfo.updateUser);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // 0 means no password update time and leaves the field null. Any other value is kept as
        // the given epoch milliseconds, unlike the create and update times.
        if( userInfo.pwdUpdateTime != 0){
            user.setPwdUpdateTime(new Timestamp(userInfo.pwdUpdateTime));
        }
        user.setGrantor((userInfo.grantor == "") ? null : userInfo.grantor);
        // String.valueOf always yields digits, so a grade of 0 is stored as "0" and parses back to
        // 0.
        user.setSecretGrade(String.valueOf(userInfo.secretGrade));
        // Copied as it is, null included, which replaces the entity's "0" default.
        user.setIsDeptLeader(userInfo.isDeptLeader);
        return user;
    }

    /**
     * Requires both the create and the update time to be set, because getTime is called on each
     * with no null check. Only desc and grantor map null to "". Name, createUser and updateUser
     * are copied as they are.
     */
    public static PasswordStrategyInfo changePasswordStrategyToInfo(PasswordStrategy pwdStg) {
        PasswordStrategyInfo info = new PasswordStrategyInfo();
        info.id = pwdStg.getId();
        info.name = pwdStg.getName();
        info.passwordLen=pwdStg.getPasswordLen();
        info.passwordMaxLen=pwdStg.getPasswordMaxLen();
        info.charTypes=pwdStg.getCharTypes();
        info.requiredType=pwdStg.getRequiredType();
        info.overdueDay=pwdStg.getOverdueDay();
        info.remideDay=pwdStg.getRemideDay();
        info.retryTime=pwdStg.getRetryTime();
        info.lockTime=pwdStg.getLockTime();
        info.isDefault=pwdStg.getIsDefault();
        info.desc=(pwdStg.getDesc()==null)?"":pwdStg.getDesc();
        info.createTime=pwdStg.getCreateTime().getTime();
        info.createUser=pwdStg.getCreateUser();
        info.updateTime=pwdStg.getUpdateTime().getTime();
        info.updateUser=pwdStg.getUpdateUser();
        info.grantor=(pwdStg.getGrantor()==null)?"":pwdStg.getGrantor();
        return info;
    }

    public static PasswordStrategy changePassStrategyInfoToEntity(PasswordStrategyInfo info) {
        PasswordStrategy entity = new PasswordStrategy();
        entity.setId(info.id);
        entity.setName(info.name);
        entity.setPasswordLen(info.passwordLen);
        entity.setPasswordMaxLen(info.passwordMaxLen);
        entity.setCharTypes(info.charTypes);
        entity.setRequiredType(info.requiredType);
        entity.setOverdueDay(info.overdueDay);
        entity.setRemideDay(info.remideDay);
        entity.setRetryTime(info.retryTime);
        entity.setLockTime(info.lockTime);
        entity.setDesc(info.desc);
        entity.setIsDefault(info.isDefault);
        entity.setCreateUser(info.createUser);
        // Both audit times are set to now. info.createTime and info.updateTime are never read, so
        // the entity does not keep the creation time carried by info.
        entity.setCreateTime(new Timestamp(System.currentTimeMillis()));
        entity.setUpdateUser(info.updateUser);
        entity.setUpdateTime(new Timestamp(System.currentTimeMillis()));
        entity.setGrantor(info.grantor);
        return entity;
    }

    /**
     * A null input yields a default UserLogonInfo. Otherwise plLogonTime must be non-null, because
     * getTime is called on it.
     */
    public static UserLogonInfo changeUserLogonToUserLogonInfo(UserLogon userLogon) {
        UserLogonInfo info = new UserLogonInfo();
        if (userLogon != null) {
            info.pluserOid = userLogon.getPluserOid();
            info.plLogonTime = userLogon.getPlLogonTime().getTime();
            info.plWrongNum = userLogon.getPlWrongNum();
        }
        return info;
    }
    
    /**
     * Copies only modules, ip and userName into a new UserEntity. info must be non-null.
     */
    public static UserEntity changeUserEntityInfoToUserEntity(UserEntityInfo info) {
    	UserEntity entity =new UserEntity();
    	entity.setModule(info.modules);
    	entity.setIp(info.ip);
    	entity.setUserName(info.userName);
    	return entity;
    }
}
