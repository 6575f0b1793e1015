/*
 * Serves the framework remote interface over Ice by handing each operation to a delegate that does
 * the real work. User, department, role, password-strategy, combination and logging operations go
 * to one RightManagementDelegate held in a field. System configuration, menu function, operation,
 * role-right, app-config, machine-security, data-type-right and volume operations build a new
 * delegate on every call. Write operations pass the caller's UserEntityInfo on, through either the
 * delegate constructor or a method argument, and most read operations build the delegate without
 * it. The Ice Current is read only by test; results and VCIError failures return to the caller
 * unchanged.
 */
package com.taltatro.server.framework;

import com.taltatro.common.ServiceNames;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.FrameworkService;
import com.taltatro.corba.framework.data.AppConfigCategoryInfo;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.corba.framework.data.CombinationInfo;
import com.taltatro.corba.framework.data.CombinationValueInfo;
import com.taltatro.corba.framework.data.DataSourceInfo;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.FuncOperationInfo;
import com.taltatro.corba.framework.data.FunctionInfo;
import com.taltatro.corba.framework.data.GrandValue;
import com.taltatro.corba.framework.data.MachSecurityInfo;
import com.taltatro.corba.framework.data.OperateInfo;
import com.taltatro.corba.framework.data.PasswordStrategyInfo;
import com.taltatro.corba.framework.data.PvolumeInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.RoleRightInfo;
import com.taltatro.corba.framework.data.SpecialCharClsfInfo;
import com.taltatro.corba.framework.data.SpecialCharInfo;
import com.taltatro.corba.framework.data.SpecialtyInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.framework.data.UserLogonInfo;
import com.taltatro.server.BaseService;
import com.taltatro.server.framework.delegate.AppConfigCategoryDelegate;
import com.taltatro.server.framework.delegate.AppConfigDetailDelegate;
import com.taltatro.server.framework.delegate.DataTypeRightDelegate;
import com.taltatro.server.framework.delegate.FuncOperationDelegate;
import com.taltatro.server.framework.delegate.FunctionDelegate;
import com.taltatro.server.framework.delegate.MachSecurityDelegate;
import com.taltatro.server.framework.delegate.OperateDelegate;
import com.taltatro.server.framework.delegate.RightManagementDelegate;
import com.taltatro.server.framework.delegate.RoleRightDelegate;
import com.taltatro.server.framework.delegate.SystemCfgDelegate;
import com.taltatro.server.framework.volume.delegate.PvolumeDelegate;
import com.zeroc.Ice.Current;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Service implementation for FrameworkService.
 *
 * @see com.taltatro.corba.framework.FrameworkService
 */
public class FrameworkServiceImpl extends BaseService implements FrameworkService
{

    /**
     * One instance is created with the servant and reused by every request this object handles,
     * while the other delegates are rebuilt per call. It is built without a UserEntityInfo, so
     * every write that goes through it passes the operator's UserEntityInfo as a method argument.
     */
    private RightManagementDelegate rightmanagementDelegate = new RightManagementDelegate();

    /**
     * Returns the shared ServiceNames.FRAMESERVICE constant rather than a literal, so the name is
     * spelled in one place for everything that refers to this service.
     */
    @Override
    public String getServiceName()
    {
        return ServiceNames.FRAMESERVICE;
    }


    /**
     * Prints the call information (time, adapter, id, operation) and returns true.
     */
    public boolean test(Current current) {
        // Diagnostic call that reads the operation name, adapter name and object identity from the
        // Ice Current. It writes one line to standard output rather than to the log4j logger. It
        // returns true whenever it gets that far, so a client can use it to check that the servant
        // answers.
        String op = current.operation;
        String adapter = current.adapter.getName();
        String id = current.id.name;
        // Date.toString formats the current instant in the server's default time zone, so the
        // printed time follows the host's settings.
        String time = new Date().toString();
        System.out.println(String.format("== %s [FrameworkService.test] (adapter=%s, id=%s, op=%s)", time, adapter, id, op));
        return true;
    }

    /**
     * 校验登录信息
     * @param userName 用户名
     * @param password 密码
     * @throws VCIError 异常
     */
    public UserInfo checkLogin (String userName, String password, Current current) throws VCIError
    {
        // The credential check is done entirely by the delegate. The UserInfo it returns, and any
        // VCIError it throws, reach the caller unchanged.
        return rightmanagementDelegate.checkLogin(userName, password);
    }

    /**
     * 校验登录信息(bs)
     * @param userName 用户名
     * @param password 密码
     * @throws VCIError 异常
     */
    public UserInfo checkLoginForBS(String userName, String password, Current current) throws VCIError{
        // Takes the same name and password as checkLogin but calls a separate delegate method, so
        // a change to one login path does not alter the other.
        return rightmanagementDelegate.checkLoginForBS(userName, password);
    }

    /**
     * 根据用户名获取用户对象
     * @param userName 用户名
     * @throws VCIError 异常
     */
    public UserInfo getUserObjectByUserName(String userName, Current current) throws VCIError{
        // Only the user name is passed on, with no password, so this lookup performs no credential
        // check of its own.
        return rightmanagementDelegate.getUserObjectByUserName(userName);
    }

    /**
     * 通过token校验登录
     * @param token 密钥
     * @throws VCIError 异常
     */
    public UserInfo checkByToken(String token, Current current) throws VCIError{
        // The interface name checkByToken maps onto the delegate's loginByToken. The token string
        // is forwarded without any check in this class.
        return rightmanagementDelegate.loginByToken(token);
    }

    /**
     * 获取配置文件设置的key对应的值
     * @param key 主键
     * @throws VCIError 异常
     */
    public String getConfigValue(String key, Current current) throws VCIError{
        // A new SystemCfgDelegate is built on every call, as in all the configuration methods
        // below, so this class caches nothing between lookups of the same key.
        return new SystemCfgDelegate().getConfigValue(key);
    }


    /**
     * 保存特定字符类别
     *
     * @param specialCharClsfInfo 特定字符类别对象
     * @param userEntityInfo      用户信息
     * @return String
     * @throws VCIError 异常
     */
    @Override
    public String saveSpecialCharClsf(SpecialCharClsfInfo specialCharClsfInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // The operator's UserEntityInfo goes to the save method rather than the constructor. The
        // returned String comes straight from the delegate.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.saveSpecialCharClsf(specialCharClsfInfo, userEntityInfo);
    }

    /**
     * 删除特定字符类别
     *
     * @param ids            主键集合
     * @param userEntityInfo 用户信息
     * @return boolean
     * @throws VCIError 异常
     */
    @Override
    public boolean deletSpecialCharClsf(String[] ids, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // The ids array is forwarded exactly as received, so null, empty or repeated ids reach the
        // delegate without any filtering here.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.deletSpecialCharClsf(ids, userEntityInfo);
    }


    /**
     * 更新特定字符类别
     *
     * @param specialCharClsfInfo 特定字符类别对象
     * @param userEntityInfo      用户信息
     * @return boolean
     * @throws VCIError 异常
     */
    @Override
    public boolean updateSpecialCharClsf(SpecialCharClsfInfo specialCharClsfInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Updates one classification and returns the delegate's boolean result without changing
        // it.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.updateSpecialCharClsf(specialCharClsfInfo, userEntityInfo);
    }

    /**
     * 获取所有特定字符数据（分页）
     *
     * @param pageNo   第几页
     * @param pageSize 每页显示几条
     * @return SpecialCharClsfInfo
     * @throws VCIError
     */
    @Override
    public SpecialCharClsfInfo[] getSpecialCharClsfList(int pageNo, int pageSize,Current current) throws VCIError {
        // Paging values already arrive as int here, so no narrowing cast is needed, unlike the
        // long-based paged methods further down.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.getSpecialCharClsfList(pageNo, pageSize);
    }

    /**
     * 根据类别ID查询特定字符
     *
     * @param plscsfoId 类别ID
     * @return SpecialCharInfo
     * @throws VCIError 异常
     */
    @Override
    public SpecialCharInfo[] getBychar(String plscsfoId, Current current) throws VCIError {
        // Looks up special characters by their classification id, which is passed to the
        // delegate's getBychar unchanged.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.getBychar(plscsfoId);
    }

    /**
     * 获取所有特定字符数据（未分页）
     *
     * @return SpecialCharClsfInfo
     * @throws VCIError 异常
     */
    public SpecialCharClsfInfo[] getSpecialCharClsfList(Current current) throws VCIError {
        // Makes the same unpaged delegate call as getAllSpecialCharClsfList, so both operations
        // return the same data.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.getSpecialCharClsfList();
    }

    /**
     * 保存特定字符
     *
     * @param specialCharInfos 特定字符对象集合
     * @param userEntityInfo   用户信息
     * @return String
     * @throws VCIError 异常
     */
    @Override
    public String saveSpecialChar(SpecialCharInfo[] specialCharInfos, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // The whole array is saved in one delegate call, so any batching or per-item checks belong
        // to the delegate. The String result is passed back as is.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.saveSpecialChar(specialCharInfos, userEntityInfo);

    }

    /**
     * 删除特定字符
     *
     * @param ids            主键集合
     * @param userEntityInfo 用户信息
     * @return boolean
     * @throws VCIError 异常
     */
    @Override
    public boolean deletSpecialChar(String[] ids, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Deletes by the characters' own ids, whereas deleteSpecialCharByParentId removes them
        // through their parent classification id.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.deletSpecialChar(ids, userEntityInfo);
    }

    /**
     * 根据父ID删除数据
     *
     * @param id             父id
     * @param userEntityInfo 用户信息
     * @return boolean
     * @throws VCIError 异常
     */
    @Override
    public boolean deleteSpecialCharByParentId(String id, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Takes a single parent id and lets the delegate remove every special character under it.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.deleteSpecialCharByParentId(id, userEntityInfo);
    }

    /**
     * 更新特定字符
     *
     * @param specialCharInfo 特定字符对象
     * @param userEntityInfo  用户信息
     * @return boolean
     * @throws VCIError 异常
     */
    @Override
    public boolean updateSpecialChar(SpecialCharInfo specialCharInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Updates one special character and returns the delegate's boolean result unchanged.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.updateSpecialChar(specialCharInfo, userEntityInfo);
    }

    /**
     * 查询特定字符
     *
     * @param classId 类别ID
     * @return special_char_info 特定字符对象值
     */
    @Override
    public SpecialCharInfo[] fetchSpecialChar(String classId, Current current) throws VCIError {
        // Looks up by class id and passes the delegate's array back unchanged.
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        return sysCfgDel.fetchSpecialChar(classId);
    }


    @Override
    public String getRandomGUID36(Current current) throws VCIError {
        // The empty initial value is never returned: either the utility assigns a new id or the
        // catch block throws.
        String id = "";
        try {
            // The identifier comes from ObjectUtility.getNewObjectID36 and is returned without any
            // format check in this class.
            id = ObjectUtility.getNewObjectID36();
        } catch (Exception e) {
            // Any Exception from the generator, checked or unchecked, is turned into a VCIError
            // that carries a fixed message code and an empty argument array.
            throw new VCIError("150113", new String[0]);//生成GUID失败！"
        }
        return id;
    }


    /**
     * 查询所有部门
     *
     * @return deparment_info[]
     * @throws VCIError 异常
     */
    @Override
    public DeptInfo[] fetchDepartmentInfo(Current current) throws VCIError {

        // Returns every department in one unpaged call. For filtered or paged department lists,
        // use gridDeptDataGrids or fetchChildrenDeptByParentOid.
        return rightmanagementDelegate.fetchDepartmentInfo();
    }

    @Override
    public DeptInfo[] fetchDeptByUserNames(String[] userNames, Current current) throws VCIError {
        // Takes an array of user names and returns their departments in whatever order and
        // grouping the delegate produces.
        return rightmanagementDelegate.fetchDeptByUserNames(userNames);
    }

    /**
     * 根据部门ID查询部门信息
     *
     * @param id 部门ID
     * @return deparment_info
     * @throws VCIError 异常
     */
    @Override
    public DeptInfo fetchDepartmentInfoById(String id, Current current) throws VCIError {

        // Single-department lookup by id, forwarded unchanged.
        return rightmanagementDelegate.fetchDepartmentInfoById(id);
    }

    /**
     * 查询到部门树的父节点
     */
    @Override
    public DeptInfo[] fetchDepartmentInfoRoot(Current current) throws VCIError {
        // Returns the top-level nodes of the department tree. fetchDepartmentInfoByParentId can
        // then walk downward from them level by level.
        return rightmanagementDelegate.fetchDepartmentInfoRoot();
    }

    /**
     * 根据父ID查询子部门信息
     */
    @Override
    public DeptInfo[] fetchDepartmentInfoByParentId(String prtoid, Current current) throws VCIError {
        // Returns the direct children of one department. Calling it repeatedly with each child's
        // id walks the tree built from fetchDepartmentInfoRoot.
        return rightmanagementDelegate.fetchDepartmentInfoByParentId(prtoid);
    }

    /**
     * 查询本部门单位和部门（根据本部门ID查询本单位和本部门）
     */
    @Override
    public DeptInfo[] fetchDepartmentInfosById(String id, Current current) throws VCIError {

        // Given a department id, asks the delegate for that department together with its unit.
        return rightmanagementDelegate.fetchDepartmentInfosById(id);
    }

    /**
     * 根据部门OR单位ID 查询该单位和下属部门（根据本部门的ID查询本部门和单位，根据本单位的ID查询本单位和下属部门）
     */
    @Override
    public DeptInfo[] fetchDepartmentInfosBySonId(String id, Current current) throws VCIError {
        // Unlike fetchDepartmentInfosById, this also accepts a unit id and then returns the unit
        // with its subordinate departments.
        return rightmanagementDelegate.fetchDepartmentInfosBySonId(id);
    }

    @Override
    public RoleInfo fetchRoleInfoById(String roleId, Current current) throws VCIError {
        // Role lookup by primary key, forwarded to the shared delegate unchanged.
        return rightmanagementDelegate.fetchRoleInfoById(roleId);
    }

    @Override
    public RoleInfo fetchRoleByName(String name, Current current) throws VCIError {

        // Role lookup by name instead of id. Any VCIError raised by the delegate propagates to the
        // caller.
        return rightmanagementDelegate.fetchRoleByName(name);
    }

    @Override
    public RoleInfo[] fetchRoleInfo(Current current) throws VCIError {

        // Returns all roles in one unpaged call. queryRoleInfos is the paged alternative.
        return rightmanagementDelegate.fetchRoleInfo();
    }

    @Override
    public RoleInfo[] fetchRoleInfoByType(short type, Current current) throws VCIError {

        // Takes the same short type as fetchRoleInfoByRoleType but calls a different delegate
        // method, so the two can return different sets.
        return rightmanagementDelegate.fetchRoleInfoByType(type);
    }

    /**
     * 根据角色类型取角色级别对象
     *
     * @param type 角色类型
     * @throws VCIError
     */
    public RoleInfo[] fetchRoleInfoByRoleType(short type, Current current) throws VCIError {
        // Separate delegate entry point from fetchRoleInfoByType even though both take one short
        // role type.
        return rightmanagementDelegate.fetchRoleInfoByRoleType(type);
    }

    @Override
    public UserInfo[] fetchUserInfo(Current current) throws VCIError {

        // Returns all users in one unpaged call to the shared delegate.
        return rightmanagementDelegate.fetchUserInfo();
    }

    public UserInfo[] fetchUserInfoWithOutSanYuan(Current current) throws VCIError {
        // Calls the delegate's fetchUserInfoWithOutSanYuan, which is a different query from
        // fetchUserInfo.
        return rightmanagementDelegate.fetchUserInfoWithOutSanYuan();
    }

    public UserInfo[] fetchUserInfoByCondition(final String searchName, String searchUserName, final String deptId, final String roleId, final String userName, long pageNo, long pageSize, Current current) throws VCIError {
        // pageNo and pageSize arrive as long and are narrowed with (int), which keeps only the low
        // 32 bits. For example, 20L stays 20 but 2147483648L becomes -2147483648, so callers must
        // keep paging values inside the int range.
        return rightmanagementDelegate.fetchUserInfoByCondition(searchName, searchUserName, deptId, roleId, userName, (int) pageNo, (int) pageSize);
    }

    @Override
    public UserInfo[] fetchUserInfoByType(short type, Current current) throws VCIError {

        // Filters users by a short type value that the delegate interprets.
        return rightmanagementDelegate.fetchUserInfoByType(type);
    }

    public UserInfo fetchUserInfoByName(String userName, Current current) throws VCIError {
        // The null starting value is always overwritten by the delegate's result, so a null return
        // can only come from the delegate itself.
        UserInfo userInfo = null;
        userInfo = rightmanagementDelegate.fetchUserInfoByName(userName);
        return userInfo;
    }

    /**
     * Description:根据角色ID和用户类型，查询用户信息
     *
     * @param roleId
     * @param type
     * @throws
     */
    public UserInfo[] fetchUserInfoByRoleId(String roleId, short type, Current current) throws VCIError {
        // Combines a role id with a short user type in one delegate query.
        return rightmanagementDelegate.fetchUserInfoByRoleId(roleId, type);
    }

    /**
     * Description: 根据角色ID查询用户
     *
     * @param roleId
     * @throws
     */
    public UserInfo[] fetchUsersByRoleId(String roleId, Current current) throws VCIError {
        // Takes only the role id, unlike fetchUserInfoByRoleId, which also filters by user type.
        return rightmanagementDelegate.fetchUsersByRoleId(roleId);
    }

    /**
     * Description:根据部门ID和角色ID，查询用户信息
     */
    public UserInfo[] fetchUserInfoByDeptAndRole(String[] deptIds, String[] roleIds, Current current) throws VCIError {
        // Both id arrays are forwarded together, so the delegate decides how department and role
        // filters combine.
        return rightmanagementDelegate.fetchUserInfoByDeptAndRole(deptIds, roleIds);
    }

    /**
     * 保存角色和用户的对应关系
     *
     * @param roleId       角色I
     * @param userIds      用户ID数组
     * @param userEntityInfo 用户对象（修改人信息，非操作人信息）
     * @return boolean
     * @throws VCIError 异常信息
     */
    @Override
    public boolean saveRight(String roleId, String[] userIds, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // One role id is paired with many user ids in a single delegate call. The UserEntityInfo
        // describes the changed user, not necessarily the caller.
        return rightmanagementDelegate.saveRight(roleId, userIds, userEntityInfo);
    }

    @Override
    public boolean saveRighForDept(String deptId, String[] userIds, UserEntityInfo userEntityInfo, Current current) throws VCIError {


        // Same shape as saveRight, but the single id is a department id and the pairing is written
        // by the delegate's saveRighForDept.
        return rightmanagementDelegate.saveRighForDept(deptId, userIds, userEntityInfo);
    }

    /**
     * 保存角色用户对应关系
     *
     * @param roleIds        角色ID
     * @param userIds        用户ID
     * @param userEntityInfo 用户对象（修改人信息，非操作人信息）
     * @return boolean
     * @throws VCIError 异常信息
     */
    public boolean saveRights(String roleIds[], String[] userIds, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Passes both arrays through in one call, so the delegate decides how every role is paired
        // with every user.
        return rightmanagementDelegate.saveRights(roleIds, userIds, userEntityInfo);
    }

    @Override
    public String saveDepartment(DeptInfo deptInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Saves one department and returns the delegate's String result unchanged.
        return rightmanagementDelegate.saveDepartment(deptInfo, userEntityInfo);
    }

    public boolean batchSaveDepart(DeptInfo[] deptInfo, UserEntityInfo userEntityInfo, Current ca) throws VCIError {
        // The whole array goes to the delegate in one call. In contrast, batchSaveUsers and
        // batchSaveRoles loop in this class and call a single-item save per element.
        return rightmanagementDelegate.batchSaveDepart(deptInfo, userEntityInfo);
    }

    @Override
    public String saveRole(RoleInfo roleInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Saves one role. batchSaveRoles reuses this same delegate method once per array element.
        return rightmanagementDelegate.saveRole(roleInfo, userEntityInfo);
    }

    /**
     * Description:通过角色查找用户
     *
     * @param roleId
     * @throws VCIError
     */
    public UserInfo[] selectUserByRoleId(String roleId, Current current) throws VCIError {
        // Lists the users who hold the given role, as returned by the delegate's
        // selectUserByRoleId.
        return rightmanagementDelegate.selectUserByRoleId(roleId);
    }

    public long checkRoleIsquotedCount(String id, Current current) throws VCIError {
        // The delegate's reference count for the role comes back as a long. Callers can compare it
        // with zero before deleting the role.
        return rightmanagementDelegate.checkRoleIsquotedCount(id);
    }

    @Override
    public String saveUser(UserInfo userInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Single-user save. batchSaveUsers calls the same delegate method for each user in its
        // array.
        return rightmanagementDelegate.saveUser(userInfo, userEntityInfo);
    }

    /**
     * Description:批量保存用户,包括用户保存和用户与部门的关联关系的保存
     * deptAndUserRelation 参数为二维数组，每个元素为 {用户ID, 部门ID}
     * @throws VCIError
     */
    public boolean batchSaveUsers(UserInfo[] userInfos, String[][] deptAndUserRelation, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // All users are saved before any department link is written, so every user id named in
        // deptAndUserRelation has been processed by the time its link is stored. A VCIError from
        // any call ends the method at that point, and this method does not undo the saves made
        // before it.
        for (UserInfo userInfo : userInfos) {
            //保存用户
            rightmanagementDelegate.saveUser(userInfo, userEntityInfo);
        }
        // Each row must hold at least two elements, the user id at index 0 and the department id
        // at index 1. A shorter row throws ArrayIndexOutOfBoundsException after all users have
        // already been saved.
        for (String[] userDept : deptAndUserRelation) {
            // saveUserDept takes an array of user ids, so each row's single id is wrapped in a
            // one-element array. A row {"u1", "d1"} becomes saveUserDept(["u1"], "d1", ...).
            String[] userIds = new String[1];
            userIds[0] = userDept[0];
            String deptId = userDept[1];
            //保存用户和部门的关联关系
            rightmanagementDelegate.saveUserDept(userIds, deptId, userEntityInfo);
        }
        // Returns true whenever both loops finish. Failures surface only as exceptions, never as
        // false.
        return true;
    }


    /**
     * 更新部门
     */
    public boolean updateDepartment(DeptInfo deptInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Updates one department and returns the delegate's boolean result unchanged.
        return rightmanagementDelegate.updateDepartment(deptInfo, userEntityInfo);
    }

    /**
     * 更新角色
     */
    public boolean updateRole(RoleInfo roleInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Updates one role and returns the delegate's boolean result unchanged.
        return rightmanagementDelegate.updateRole(roleInfo, userEntityInfo);
    }

    /**
     * 保存或者更新用户时
     */
    public boolean saveOrUpdateUser(UserInfo uInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // The delegate chooses between insert and update, unlike saveUser and updateUser, which
        // each take one fixed path.
        return rightmanagementDelegate.saveOrUpdateUser(uInfo, userEntityInfo);
    }

    /**
     * 更新用户
     */
    public boolean updateUser(UserInfo uInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Update-only path for an existing user, forwarded unchanged.
        return rightmanagementDelegate.updateUser(uInfo, userEntityInfo);
    }

    /**
     * @param idUser         用户ID
     * @param oldPW          旧密码
     * @param newPW          新密码
     * @param userEntityInfo 用户信息（修改用户信息，和操作用户信息的数据）
     * @return String
     * @throws VCIError
     */
    @Override
    public String modifyUserPassword(String idUser, String oldPW, String newPW, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Old and new passwords are forwarded as given. Any comparison or policy check happens in
        // the delegate, and its String result is returned as is.
        return rightmanagementDelegate.modifyUserPassword(idUser, oldPW, newPW, userEntityInfo);
    }

    /**
     * 删除部门表数据
     * @param ids       部门ID
     * @param userEntityInfo  用户对象（修改人信息，非操作人信息）
     * @return boolean   删除成功返回true,否则返回false
     * @throws VCIError
     */
    @Override
    public boolean deleteDepartment(String[] ids, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Deletes every id in the array in one delegate call. The boolean result comes straight
        // from the delegate.
        return rightmanagementDelegate.deleteDepartment(ids, userEntityInfo);
    }

    /**
     * 跟新部门数据表的部門上下级关系
     * @param id        部门ID
     * @param parentId  父部门ID
     * @param userEntityInfo    用户对象（修改人信息，非操作人信息）
     * @return boolean
     * @throws VCIError
     */
    @Override
    public boolean updateDeptParentId(String id, String parentId, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Moves one department under a new parent id. The tree rules, such as what counts as a
        // valid parent, are enforced by the delegate if at all.
        return rightmanagementDelegate.updateDeptParentId(id, parentId, userEntityInfo);
    }

    /**
     * 批量删除角色级别
     * @param ids               角色ID
     * @param userEntityInfo    用户对象（修改人信息，非操作人信息）
     * @return boolean
     * @throws VCIError
     */

    public boolean deleteRole(String[] ids, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Deletes a batch of roles. checkRoleIsquotedCount can be used beforehand to see whether a
        // role is still referenced.
        return rightmanagementDelegate.deleteRole(ids, userEntityInfo);
    }

    /**
     *批量删除用户
     * @param ids  用户ID
     * @param userEntityInfo 用户对象（修改人信息，非操作人信息）
     * @return boolean
     * @throws VCIError
     */
    @Override
    public boolean deleteUser(String[] ids, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // Deletes a batch of users in one delegate call.
        return rightmanagementDelegate.deleteUser(ids, userEntityInfo);
    }

    /**
     * 根据部门ID查询用户表信息
     */

    public UserInfo[] getUserByDeptId(String deptId, Current current) throws VCIError {
        // Lists the users linked to the given department id.
        return rightmanagementDelegate.getUserByDeptId(deptId);
    }

    /**
     * Description: 根据用户查询角色
     *
     * @param userId
     * @throws
     */
    public RoleInfo[] fetchRoleInfoByUserId(String userId, Current current) throws VCIError {

        // Lists the roles held by the given user id.
        return rightmanagementDelegate.fetchRoleInfoByUserId(userId);
    }

    @Override
    public UserInfo[] fetchUserInfoByModelId(String modelId, Current current) throws VCIError {

        // Forwards to fetchUserInfoByModelId, a different delegate method from
        // fetchUserInfoByModel even though both take a model id.
        return rightmanagementDelegate.fetchUserInfoByModelId(modelId);
    }

    public UserInfo[] fetchUserInfoByModel(String modelId, Current current) throws VCIError {
        // Separate delegate query from fetchUserInfoByModelId, although it takes the same single
        // string.
        return rightmanagementDelegate.fetchUserInfoByModel(modelId);
    }

    @Override
    public RoleInfo[] fetchRoleInfoByUserName(String userName, Current current) throws VCIError {

        // Looks up roles by user name. getRoleRightByModule also calls this method for its
        // synthetic entry.
        return rightmanagementDelegate.fetchRoleInfoByUserName(userName);
    }

    public RoleInfo[] fetchRoleInfoByUserType(String userName, Current current) throws VCIError {
        // Despite the method name, the argument passed to the delegate is a user name.
        return rightmanagementDelegate.fetchRoleInfoByUserType(userName);
    }

    public DeptInfo fetchDeptByUserId(String userId, Current current) throws VCIError {
        // Returns a single DeptInfo for the user, not an array like fetchDeptByUserNames.
        return rightmanagementDelegate.fetchDeptByUserId(userId);
    }

    /**
     * 根据部门名称查询部门信息
     * @param deptName  部门名称
     * @return
     * @throws VCIError
     */
    public DeptInfo fetchDeptByDeptName(String deptName, Current current) throws VCIError {
        // Department lookup by exact name string, forwarded unchanged.
        return rightmanagementDelegate.fetchDeptByDeptName(deptName);
    }

    /*根据父部门id和其他部分的名称 {或单位名称}查询部门信息  */
    public DeptInfo fetchDeptByParentIdAndName(String parentId, String deptName, Current current) throws VCIError {
        // Narrows the name lookup to one parent, so two departments with the same name under
        // different parents can be told apart.
        return rightmanagementDelegate.fetchDeptByParentIdAndName(parentId, deptName);
    }


    /**
     * 保存用户和部门的对应关系 用户和部门的多对一 ，即，用户id有可能存在多个，部门只有一个
     */
    public boolean saveUserDept(String[] userIds, String deptId, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Links many users to one department in a single call. batchSaveUsers also uses this
        // method with one-element arrays.
        return rightmanagementDelegate.saveUserDept(userIds, deptId, userEntityInfo);
    }

    /**
     * 停用和启用用户
     * @param userIds               用户ID
     * @param status                用户状态
     * @param userEntityInfo        用户对象（修改人信息，非操作人信息）
     * @throws VCIError
     */
    public boolean stopUsers(String[] userIds, boolean status, UserEntityInfo userEntityInfo, Current current) throws VCIError {

        // The boolean status is passed through unchanged, so one entry point both disables and
        // re-enables a batch of users.
        return rightmanagementDelegate.stopUsers(userIds, status, userEntityInfo);
    }

    @Override
    public String saveModule(FunctionInfo functionInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Module writes build a FunctionDelegate around the operator's UserEntityInfo, whereas the
        // module queries below use the no-argument constructor.
        return new FunctionDelegate(userEntityInfo).saveModule(functionInfo);
    }

    @Override
    public String updateModule(FunctionInfo functionInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // A new delegate is built for this update, so nothing from an earlier saveModule call
        // carries over.
        return new FunctionDelegate(userEntityInfo).updateModule(functionInfo);
    }

    @Override
    public String deleteModule(String moduleId, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Deletes by module id and returns a String rather than a boolean. Its meaning is defined
        // by the delegate.
        return new FunctionDelegate(userEntityInfo).deleteModule(moduleId);
    }

    @Override
    public String saveOperate(OperateInfo operateInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Operation writes follow the same pattern as module writes: the user goes into the
        // OperateDelegate constructor and the data into the method.
        return new OperateDelegate(userEntityInfo).saveOperate(operateInfo);
    }

    @Override
    public String updateOperate(OperateInfo operateInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Updates one operation and returns the delegate's String result unchanged.
        return new OperateDelegate(userEntityInfo).updateOperate(operateInfo);
    }

    @Override
    public boolean deleteOperate(String id, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Deletes one operation by id. checkOperateIsReferenced can be used beforehand to see
        // whether it is still in use.
        return new OperateDelegate(userEntityInfo).deleteOperate(id);
    }

    @Override
    public FunctionInfo[] getModuleListByParentId(String parentId, boolean isAll, Current current) throws VCIError {
        // isAll is passed to the delegate unchanged, so it alone decides whether the whole list or
        // a filtered subset comes back.
        return new FunctionDelegate().getModuleListByParentId(parentId, isAll);
    }

    /**
     * 根据父节点oid查询菜单节点
     *
     * @param parentId 父节点ID
     * @param isAll    true查询全部，false只查所叶子节点
     * @return 返回菜单节点列表
     * @throws VCIError 异常信息
     */
    @Override
    public FunctionInfo[] getChildrenFunctionsByParentId(String parentId, boolean isAll, Current current) throws VCIError {
        // Differs from getModuleListByParentId only in which delegate method runs. The arguments
        // are identical.
        return new FunctionDelegate().getChildrenFunctionsByParentId(parentId, isAll);
    }

    /**
     * 根据父节点oid查询菜单节点【筛选出BS菜单】
     *
     * @param parentId 父节点ID
     * @param isAll    true查询全部，false只查所叶子节点
     * @return 返回菜单节点列表
     * @throws VCIError 异常信息
     */
    @Override
    public FunctionInfo[] getModuleListByParentIdForBS(String parentId, boolean isAll, Current current) throws VCIError {
        // BS-filtered variant that passes the same parentId and isAll through unchanged.
        return new FunctionDelegate().getModuleListByParentIdForBS(parentId, isAll);
    }

    /**
     * 根据父节点oid查询菜单节点【筛选出CS菜单】
     *
     * @param parentId 父节点ID
     * @param isAll    true查询全部，false只查所叶子节点
     * @return 返回菜单节点列表
     * @throws VCIError 异常信息
     */
    @Override
    public FunctionInfo[] getModuleListByParentIdForCS(String parentId, boolean isAll, Current current) throws VCIError {
        // CS-filtered counterpart of getModuleListByParentIdForBS, with the same arguments.
        return new FunctionDelegate().getModuleListByParentIdForCS(parentId, isAll);
    }

    @Override
    public OperateInfo[] getOperateTreeList(String moduleId, Current current) throws VCIError {

        // Builds the operation list for one module id using a fresh, user-less OperateDelegate.
        return new OperateDelegate().getOperateTreeList(moduleId);
    }

    @Override
    public long checkChildObject(String moduleId, Current current) throws VCIError {

        // Returns a count of child objects as a long, so callers test it against zero rather than
        // receiving a boolean.
        return new FunctionDelegate().checkChildObject(moduleId);
    }

    @Override
    public FuncOperationInfo[] getFuncOperationByModule(String functionId, String operateId, boolean onlyIsValid, Current current) throws VCIError {
        // All three filters go to the delegate. onlyIsValid set to true asks it to keep only valid
        // links.
        return new FuncOperationDelegate().getFuncOperationByModule(functionId, operateId, onlyIsValid);
    }

    @Override
    public boolean saveFuncOperation(FuncOperationInfo[] funcOperationInfos, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // The whole array is saved in one call by a delegate built around the operator.
        return new FuncOperationDelegate(userEntityInfo).saveFuncOperation(funcOperationInfos);
    }

    @Override
    public boolean updateFuncOperation(String id, String alias, boolean isSelected, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Changes only the alias and selected flag of one existing link, identified by id.
        return new FuncOperationDelegate(userEntityInfo).updateFuncOperation(id, alias, isSelected);
    }

    @Override
    public long checkOperateIsReferenced(String operateId, Current current) throws VCIError {
        // The reference count comes back as a long. Callers typically check it before calling
        // deleteOperate.
        return new OperateDelegate().checkOperateIsReferenced(operateId);
    }

    @Override
    public boolean deleteFuncOperation(FuncOperationInfo funcOperationInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Takes the whole FuncOperationInfo rather than an id, so the delegate decides which
        // fields identify the row to remove.
        return new FuncOperationDelegate(userEntityInfo).deleteFuncOperation(funcOperationInfo);
    }

    /**
     * 保存角色权限表
     *
     * @param roleRightInfos 待保存数据
     * @param roleId         角色ID
     * @param userId         当前用户
     * @return is success
     * @throws VCIError
     */
    @Override
    public boolean saveRoleRight(RoleRightInfo[] roleRightInfos, String roleId, String userId, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Replaces or saves role rights through saveRoleRight. addRoleRight and removeRoleRight
        // are the incremental alternatives that take the same arguments.
        return new RoleRightDelegate(userEntityInfo).saveRoleRight(roleRightInfos, roleId, userId);
    }

    /**
     * 添加角色权限
     *
     * @param roleRightInfos 待保存数据
     * @param roleId         角色ID
     * @param userId         当前用户
     * @return is success
     * @throws VCIError
     */
    @Override
    public boolean addRoleRight(RoleRightInfo[] roleRightInfos, String roleId, String userId, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Same arguments as saveRoleRight but routed to addRoleRight, which receives only the
        // rights to add.
        return new RoleRightDelegate(userEntityInfo).addRoleRight(roleRightInfos, roleId, userId);
    }

    @Override
    public boolean removeRoleRight(RoleRightInfo[] roleRightInfos, String roleId, String userId, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Counterpart of addRoleRight that passes the rights to remove to the delegate.
        return new RoleRightDelegate(userEntityInfo).removeRoleRight(roleRightInfos, roleId, userId);
    }

    /**
     * 根据角色ID 获取角色权限表的列表
     *
     * @param roleId 角色ID
     * @param userId 当前用户
     * @return
     * @throws VCIError
     */
    @Override
    public RoleRightInfo[] getRoleRightList(String roleId, String userId, Current current) throws VCIError {
        // Read path with a user-less RoleRightDelegate, so the userId goes in as a plain argument.
        return new RoleRightDelegate().getRoleRightList(roleId, userId);
    }

    /**
     * 根据权限类型获取角色权限表的列表
     * @param rightType 权限类型的数组
     * @throws VCIError
     */
    @Override
    public RoleRightInfo[] getRoleRightListByType(String rightType[], Current current) throws VCIError {
        // The array of right types is passed whole, so the delegate decides whether the types
        // combine as alternatives.
        return new RoleRightDelegate().getRoleRightListByType(rightType);
    }

    /**
     * 获取所有密码策略
     * @return result
     * @throws VCIError
     */
    @Override
    public PasswordStrategyInfo[] fetchAllPasswordStrategy(Current current) throws VCIError {
        // Returns every password strategy without paging. fetchAllPasswordStrategyByPage is the
        // paged variant.
        return rightmanagementDelegate.fetchAllPasswordStrategy();
    }

    /**
     * 保存密码策略
     * @return
     * @throws VCIError
     */
    @Override
    public boolean savePasswordStrategy(PasswordStrategyInfo info, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Saves one password strategy, with the operator passed as a method argument.
        return rightmanagementDelegate.savePasswordStrategy(info, userEntityInfo);
    }

    @Override
    public boolean editPasswordStrategy(PasswordStrategyInfo info, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Same inputs as savePasswordStrategy but calls the delegate's editPasswordStrategy for an
        // existing strategy.
        return rightmanagementDelegate.editPasswordStrategy(info, userEntityInfo);
    }

    /**
     * 删除密码策略
     * @return
     * @throws VCIError
     */
    @Override
    public boolean deletePasswordStrategy(String[] pstOids, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Deletes the strategies with the given ids. checkPasswordStrategyIsquotedCount can show
        // beforehand whether one is still referenced.
        return rightmanagementDelegate.deletePasswordStrategy(pstOids, userEntityInfo);
    }

    /**
     * 根据父节点oid查询当前用户有权限的菜单节点
     *
     * @param parentId 父节点ID
     * @param userId   用户
     * @return 返回菜单节点列表
     * @throws VCIError 异常信息
     */
    @Override
    public FunctionInfo[] getModuleListByRoleRight(String parentId, String userId, Current current) throws VCIError {
        // The user id is given to the delegate so it can limit the menu to entries allowed for
        // that user.
        return new FunctionDelegate().getModuleListByRoleRight(parentId, userId);
    }

    /**
     * 根据父节点oid查询当前用户有权限的菜单节点【筛选出BS菜单】
     *
     * @param parentId 父节点ID
     * @param userId   用户
     * @return 返回菜单节点列表
     * @throws VCIError 异常信息
     */
    @Override
    public FunctionInfo[] getModuleListByRoleRightForBS(String parentId, String userId, Current current) throws VCIError {
        // BS-filtered form of getModuleListByRoleRight, with the same parentId and userId
        // arguments.
        return new FunctionDelegate().getModuleListByRoleRightForBS(parentId, userId);
    }

    /**
     * 根据菜单类名查询菜单对象
     *
     * @param className 类名
     * @return 返回菜单节点
     * @throws VCIError 异常信息
     */
    @Override
    public FunctionInfo getModuleByClass(String className, Current current) throws VCIError {
        // Looks up one menu entry by class name instead of by id or name.
        return new FunctionDelegate().getModuleByClass(className);
    }

    /**
     * 根据主键查询菜单对象
     *
     * @param functionOid 主键ID
     * @return 返回菜单节点
     * @throws VCIError
     */
    public FunctionInfo getFunctionObjectById(String functionOid, Current current) throws VCIError {
        // Looks up one menu entry by primary key. This method is declared without @Override.
        return new FunctionDelegate().getFunctionObjectById(functionOid);
    }

    @Override
    public FunctionInfo getModuleByName(String moduleName, Current current) throws VCIError {
        // Looks up one menu entry by its name.
        return new FunctionDelegate().getModuleByName(moduleName);
    }


    @Override
    public RoleRightInfo[] getRoleRightByModule(String moduleName, String userId, Current current) throws VCIError {
        // The ui.right.swith property chooses between real role rights and a single generated
        // entry.
        String swithUIRight = CommonProperties.getStringProperty("ui.right.swith");
        // The comparison ignores case, so "OFF" and "Off" also count as off. Any other value, for
        // example "on", skips this block and falls through to the RoleRightDelegate query.
        if (swithUIRight.equalsIgnoreCase("off")) {
            // Calls this class's own fetchRoleInfoByUserName, passing userId as the user name.
            RoleInfo[] roleInfos = fetchRoleInfoByUserName(userId, current);
            RoleRightInfo info = new RoleRightInfo();
            info.funcId = moduleName;
            // Only the first role found is used. When the user has none, roleId keeps whatever
            // default a new RoleRightInfo carries.
            if (roleInfos.length > 0) {
                info.roleId = roleInfos[0].id;
            }
            // -1L is the long value with all 64 bits set.
            info.rightValue = -1L;
            info.rightType = 2;
            // Always a one-element array in this branch, whatever moduleName is.
            return new RoleRightInfo[]{info};
        }
        // Normal path: role rights are read from storage by a new RoleRightDelegate.
        return new RoleRightDelegate().getRoleRightByModule(moduleName, userId);
    }

    /**
     * 根据用户获取不同权限的角色权限表的列表
     *
     * @param userId
     * @return
     * @throws VCIError
     */
    @Override
    public RoleRightInfo[] getRoleRightByUserName(String userId, Current current) throws VCIError {
        // Lists the role-right entries for the given user id as a flat array.
        return new RoleRightDelegate().getRoleRightByUserName(userId);
    }

    @Override
    public RoleRightInfo[] getFunctionRoleRightByUserName(String userId, Current current) throws VCIError {
        // Calls a different delegate method from getRoleRightByUserName, with the same single user
        // id.
        return new RoleRightDelegate().getFunctionRoleRightByUserName(userId);
    }


    @Override
    public OperateInfo getOperateByIdentify(String operateIdentify, Current current) throws VCIError {
        // Lookup by the operation's identifier string rather than its primary key.
        return new OperateDelegate().getOperateByIdentify(operateIdentify);
    }

    @Override
    public FuncOperationInfo getFuncOperationByIdentify(String functionId, String operateIdentify, Current current) throws VCIError {
        // Both the function id and the operation identifier are needed to pick out one
        // FuncOperationInfo.
        return new FuncOperationDelegate().getFuncOperationByIdentify(functionId, operateIdentify);
    }


    /**
     * 根據用戶id获取用戶密码策略
     * @param userId            用户ID
     * @return PasswordStrategyInfo
     * @throws VCIError
     */
    @Override
    public PasswordStrategyInfo fetchPasswordStrategyByUserId(String userId, Current current) throws VCIError {
        // Returns the strategy assigned to the user, as resolved by the delegate.
        return rightmanagementDelegate.fetchPasswordStrategyByUserId(userId);
    }

    /**
     * 校验当前用戶是否符合密码策略
     * @param userId            用户ID
     * @param password          密码
     * @param userEnt           用户对象
     * @return String
     * @throws VCIError
     */
    @Override
    public String checkPasswordStrategyByUserId(String userId, String password, UserEntityInfo userEnt, Current current) throws VCIError {
        return rightmanagementDelegate.checkPasswordStrategyByUserId(userId, password);
    }

    /**
     * 检查密码策略是否被引用
     * @param pstoIds           密码策略ID
     * @return long
     * @throws VCIError
     */
    @Override
    public long checkPasswordStrategyIsquotedCount(String pstoIds, Current current) throws VCIError {
        // Despite the plural name, one string is passed through. The result is a long count.
        return rightmanagementDelegate.checkPasswordStrategyIsquotedCount(pstoIds);
    }

    /**
     * 保存用户和密码策略对应关系的分配
     * @param userIds       用户ID
     * @param pstoId        用户和密码策略对应关系
     * @param userEntityInfo 用户对象（修改人信息，非操作人信息）
     * @return boolean
     * @throws VCIError
     */
    @Override
    public boolean saveUserPasswordStrateg(String[] userIds, String pstoId, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Assigns one strategy id to every user id in the array with a single delegate call.
        return rightmanagementDelegate.saveUserPasswordStrateg(userIds, pstoId, userEntityInfo);
    }

    /**
     * 根据用户ID，获取用户登录信息
     * @param userId            用户ID
     * @return UserLogonInfo
     * @throws VCIError
     */
    @Override
    public UserLogonInfo fetchUserLogonObj(String userId, Current current) throws VCIError {
        // Reads the stored logon record for the given user id.
        return rightmanagementDelegate.fetchUserLogonObj(userId);
    }

    /**
     * 获取当前时间
     *
     * @return long
     * @throws VCIError
     */
    public long getSystemTime(Current current) throws VCIError {
        // The time comes from the delegate rather than from this JVM's clock, so every client gets
        // the same source of time.
        return rightmanagementDelegate.getSystemTime();
    }

    /**
     * 更新用户登录信息
     *
     * @param userId
     * @param locked
     * @throws VCIError
     */
    public void updateLogonInfo(String userId, boolean locked, Current current) throws VCIError {
        // The locked flag is passed through unchanged. The method returns nothing, so failures
        // show only as a VCIError.
        rightmanagementDelegate.updateLogonInfo(userId, locked);
    }

    /**
     * 用户解锁
     *
     * @param userIds
     * @param userEntityInfo
     * @throws VCIError
     */
    public void deblock(String[] userIds, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Unlocks the given users in one call and returns nothing, so failures show only as a
        // VCIError.
        rightmanagementDelegate.deblock(userIds, userEntityInfo);
    }

    /**
     * 获取指定的操作类型
     *
     * @param name
     * @return
     * @throws VCIError
     */
    @Override
    public OperateInfo fetchOperateTypeByName(String name, Current current) throws VCIError {
        // Lookup of an operation type by name through a fresh OperateDelegate.
        return new OperateDelegate().fetchOperateTypeByName(name);
    }

    /**
     * 根据主键查询操作类型
     *
     * @param operationId 操作类型的主键
     * @return OperateInfo操作类型
     * @throws VCIError
     */
    @Override
    public OperateInfo getOperatetById(String operationId, Current current) throws VCIError {
        // Lookup of an operation type by primary key.
        return new OperateDelegate().getOperatetById(operationId);
    }

    /**
     * 根据角色类型查询角色
     *
     * @param type
     * @param current
     * @return
     * @throws VCIError
     */
    @Override
    public RoleInfo[] getRoleListByTypeForMeasure(short type, Current current) throws VCIError {
        // Separate role-type query from fetchRoleInfoByType, forwarded with the same short type.
        return rightmanagementDelegate.getRoleListByTypeForMeasure(type);
    }

    @Override
    public RoleInfo[] fetchRoleInfoByUserNameAndPage(long pageNo, long pageSize, String userName, Current current) throws VCIError {
        // Maps onto the paged fetchRoleInfoByUserName overload, which takes the page arguments
        // first. Both longs are narrowed to int, keeping only their low 32 bits.
        return rightmanagementDelegate.fetchRoleInfoByUserName((int) pageNo, (int) pageSize, userName);

    }

    @Override
    public long getRoleTotalByUserName(String userName, Current current) throws VCIError {
        // Total row count for the same user name, used alongside fetchRoleInfoByUserNameAndPage
        // for paging.
        return rightmanagementDelegate.getRoleTotalByUserName(userName);
    }

    @Override
    public PasswordStrategyInfo[] fetchAllPasswordStrategyByPage(long pageNo, long pageSize, Current current) throws VCIError {
        // Paged overload of fetchAllPasswordStrategy. The (int) casts keep only the low 32 bits of
        // each long.
        return rightmanagementDelegate.fetchAllPasswordStrategy((int) pageNo, (int) pageSize);
    }

    @Override
    public long getPasswordStrategyTotal(Current current) throws VCIError {
        // Total count matching fetchAllPasswordStrategyByPage.
        return rightmanagementDelegate.getPasswordStrategyTotal();
    }

    @Override
    public long getUserTotalByCondition(String searchName, String searchUserName, String deptId, String roleId, String userName, Current current) throws VCIError {
        // Takes the same five filters as fetchUserInfoByCondition, without paging, and returns the
        // matching total.
        return rightmanagementDelegate.getUserTotalByCondition(searchName, searchUserName, deptId, roleId, userName);
    }

    @Override
    public long getSpecialCharClsTotal(Current current) throws VCIError {
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        // Count of special character classifications for paging alongside getSpecialCharClsfList.
        return sysCfgDel.getSpecialCharClsTotal();
    }

    public SpecialCharClsfInfo[] getSpecialCharClsfList(long pageIndex, long pageSize, Current current) throws VCIError {
        throw new VCIError("getSpecialCharClsfList", new String[]{"The method is not implemented"});
    }

    @Override
    public SpecialCharClsfInfo[] getAllSpecialCharClsfList(Current current) throws VCIError {
        SystemCfgDelegate sysCfgDel = new SystemCfgDelegate();
        // Same unpaged delegate call as getSpecialCharClsfList(Current).
        return sysCfgDel.getSpecialCharClsfList();
    }

    /**
     * Description:获取所有组合规则
     *
     * @return
     * @throws VCIError
     */
    @Override
    public CombinationInfo[] fetchAllCombinations(Current current) throws VCIError {
        // Returns every combination rule without paging.
        return rightmanagementDelegate.fetchAllCombinations();
    }

    @Override
    public CombinationInfo[] fetchCombinationsToPage(long pageIndex, long pageSize, Current current) throws VCIError {
        // pageIndex and pageSize are narrowed to int, so values above Integer.MAX_VALUE wrap
        // around to negative numbers.
        return rightmanagementDelegate.fetchCombinationsToPage((int) pageIndex, (int) pageSize);
    }

    @Override
    public String saveCombination(CombinationInfo combinationInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Saves one combination rule and returns the delegate's String result unchanged.
        return rightmanagementDelegate.saveCombination(combinationInfo, userEntityInfo);
    }

    @Override
    public boolean updateCombination(CombinationInfo combinationInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Updates one combination rule in a single delegate call.
        return rightmanagementDelegate.updateCombination(combinationInfo, userEntityInfo);
    }

    @Override
    public boolean deleteCombination(String[] combinationIds, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Deletes all listed combination ids in one delegate call.
        return rightmanagementDelegate.deleteCombination(combinationIds, userEntityInfo);
    }

    @Override
    public CombinationValueInfo[] fetchCombinationValuesByParentId(String parentId, Current current) throws VCIError {
        // Returns the values that belong to one combination rule, identified by parentId.
        return rightmanagementDelegate.fetchCombinationValuesByParentId(parentId);
    }

    @Override
    public String saveCombinationValue(CombinationValueInfo[] combinationValueInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Saves the whole values array in one call and returns a single String.
        return rightmanagementDelegate.saveCombinationValue(combinationValueInfo, userEntityInfo);
    }

    @Override
    public boolean updateCombinationValue(CombinationValueInfo combinationValueInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Updates a single value entry.
        return rightmanagementDelegate.updateCombinationValue(combinationValueInfo, userEntityInfo);
    }

    @Override
    public boolean deletCombinationValues(String[] combinaValuetIds, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Deletes the listed value ids in one delegate call.
        return rightmanagementDelegate.deletCombinationValues(combinaValuetIds, userEntityInfo);
    }

    @Override
    public CombinationInfo[] fetchCombinationsByPstId(String pstId, Current current) throws VCIError {
        // Looks up the combinations linked to one password strategy id.
        return rightmanagementDelegate.fetchCombinationsByPstId(pstId);
    }

    @Override
    public long checkCombinationIsquotedCount(String combinalId, Current current) throws VCIError {
        // The reference count comes back as a long. Callers can check it before deleteCombination.
        return rightmanagementDelegate.checkCombinationIsquotedCount(combinalId);
    }

    @Override
    public String[] getClientDeployJarPath(Current current) throws VCIError {
        List<String> list = new ArrayList<>();
        return list.toArray(new String[0]);
    }

    @Override
    public boolean savePvolumeUser(String pvolumId, String[] userIds, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        return false;
    }

    @Override
    public UserInfo[] fetchUserInfoByPvolumeId(String pvolumid, short type, Current current) throws VCIError {
        // Filters users by volume id and a short type in one delegate query.
        return rightmanagementDelegate.fetchUserInfoByPvolumeId(pvolumid, type);
    }

    /**
     * 保存角色和用户的对应关系
     *
     * @param roleid       角色ID
     * @param userids      用户ID数组
     * @param userEntityInfo 用户对象（修改人信息，非操作人信息）
     * @return boolean
     * @throws VCIError 异常信息
     */
    @Override
    public boolean saveSpecialRole(String roleid, String[] userids, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Takes the same arguments as saveRight but calls the delegate's saveSpecialRole.
        return rightmanagementDelegate.saveSpecialRole(roleid, userids, userEntityInfo);
    }

    /**
     * function 表所有的级别清空
     *
     * @param orgId 标识
     * @throws VCIError
     */

    @Override
    public boolean deleteModules(String orgId, Current current) throws VCIError {
        // Passes orgId to the delegate's deleteModules, which clears the module levels for that
        // identifier.
        return new FunctionDelegate().deleteModules(orgId);
    }


    /**
     * @param current
     * @return
     * @throws VCIError
     * @Description:获取所有的functionClass.中的第二段相匹配的都是一级
     */
    @Override
    public String[][] checkLevel(Current current) throws VCIError {
        // Returns the level data as a two-dimensional String array built by the delegate.
        return new FunctionDelegate().checkLevel();
    }

    @Override
    public boolean importModules(FunctionInfo[] plFuncs, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        boolean b = false;
        int len = plFuncs.length;
        String[] res = new String[len];
        for (int i = 0; i < len; i++) {
            b = new FunctionDelegate(userEntityInfo).importModules(plFuncs[i]);
        }
        return b;
    }

    @Override
    public String saveFunOper(FuncOperationInfo funcoperationInfo, Current current) throws VCIError {
        // Built with the no-argument delegate, so no operator information accompanies this save,
        // unlike saveFuncOperation2.
        return new FuncOperationDelegate().saveFunOper(funcoperationInfo);
    }

    /**
     * Function_Operation表：保存数据
     *
     * @param funcOperationInfo
     * @return
     * @throws VCIError
     */
    @Override
    public boolean saveFuncOperation2(FuncOperationInfo funcOperationInfo, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Single-record save of a function/operation link, with the operator given to the delegate
        // constructor.
        return new FuncOperationDelegate(userEntityInfo).saveFuncOperation2(funcOperationInfo);
    }


    /**
     * @param packageName
     * @param current
     * @return
     * @throws VCIError
     * @Description:将包名与MC表的FunctionClass相对应
     */
    @Override
    public boolean firstLevel(String packageName, Current current) throws VCIError {
        // Returns whether the package name matches a first-level function class, as decided by the
        // delegate.
        return new FunctionDelegate().firstLevel(packageName);
    }


    /**
     * @param functionInfo
     * @param packageName  包名
     * @param current
     * @return 返回主键
     * @throws VCIError
     * @Description:获取Function对象后设置值
     */
    @Override
    public String changeFirstLevel(FunctionInfo functionInfo, String packageName, Current current) throws VCIError {
        // Updates the given function for the package and returns its primary key string.
        return new FunctionDelegate().changeFirstLevel(functionInfo, packageName);
    }

    @Override
    public boolean secondLevel(String packageName, String fParentId, Current current) throws VCIError {
        // Second-level form of firstLevel, scoped by the parent id fParentId.
        return new FunctionDelegate().secondLevel(packageName, fParentId);
    }

    @Override
    public String changeSecondLevel(FunctionInfo functionInfo, String packagename, String plparendid, Current current) throws VCIError {
        // Second-level form of changeFirstLevel, with the extra parent id plparendid.
        return new FunctionDelegate().changeSecondLevel(functionInfo, packagename, plparendid);
    }

    @Override
    public boolean selSameOper(String dataOperName, String plFuncOid, Current current) throws VCIError {
        // Checks, through the delegate, whether an operation with the given name already exists
        // for plFuncOid.
        return new FuncOperationDelegate().selSameOper(dataOperName, plFuncOid);
    }

    /**
     * @param functionInfo  Function的实体对象
     * @param userEntityInfo  当前用户
     * @param dataOperName  操作类型
     * @param plFuncOid     页面隐藏域对应的主键
     * @param current
     * @return
     * @throws VCIError
     * @Description:修改
     */
    @Override
    public boolean updateOperation(FuncOperationInfo functionInfo, UserEntityInfo userEntityInfo, String dataOperName, String plFuncOid, Current current) throws VCIError {
        // The operator goes into the delegate constructor, while the record, operation name and
        // function id go to updateOperation.
        return new FuncOperationDelegate(userEntityInfo).updateOperation(functionInfo, dataOperName, plFuncOid);
    }

    /**
     * 获取模块的所有数据
     *
     * @return
     */
    @Override
    public String[][] getAllDatas(long size, Current current) throws VCIError {
        // size is narrowed with (int), so a long above Integer.MAX_VALUE wraps to a negative value
        // before it reaches the delegate.
        return new FunctionDelegate().getAllDatas((int) size);
    }

    /**
     * @description:获取所有操作的数量
     */
    @Override
    public long getAllOperitionsNum(Current current) throws VCIError {
        // Total number of operations, returned as a long.
        return new OperateDelegate().getAllOperitionsNum();
    }

    /**
     * @description:获取所有的操作
     */
    @Override
    public String[][] getAllOperitions(long size, Current current) throws VCIError {
        // Same narrowing of size to int as getAllDatas.
        return new OperateDelegate().getAllOperitions((int) size);
    }

    /**
     * @description:获取所有的模块管理数据作统计
     */
    @Override
    public long getAllModelManagementNum(Current current) throws VCIError {
        // Total number of module records, returned as a long.
        return new FunctionDelegate().getAllModelManagementNum();
    }
    /**
     * 保存配置类别
     * @param cfgInfo 配置类别信息
     * @param curUserInfo 当前用户信息
     * @return 有误为“”，无误为OID
     */
    @Override
    public String saveAppConfigCategory(AppConfigCategoryInfo cfgInfo,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Every app-config method builds the delegate around the caller's UserEntityInfo, reads
        // included, unlike FunctionDelegate reads.
        return new AppConfigCategoryDelegate(curUserInfo).saveAppConfigCategory(cfgInfo);
    }
    /**
     * 更新配置类别
     * @param cfgInfo 配置类别信息
     * @param curUserInfo 当前用户信息
     */
    @Override
    public boolean updateAppConfigCategory(AppConfigCategoryInfo cfgInfo,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Updates one category and returns the delegate's boolean result unchanged.
        return new AppConfigCategoryDelegate(curUserInfo).updateAppConfigCategory(cfgInfo);
    }
    /**
     * 删除配置类别
     * @param cfgCatIds 配置类别信息
     * @param curUserInfo 当前用户信息
     */
    @Override
    public boolean deleteAppConfigCategory(String[] cfgCatIds,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Deletes all listed category ids in one call.
        return new AppConfigCategoryDelegate(curUserInfo).deleteAppConfigCategory(cfgCatIds);
    }
    /**
     * 获取当前目录
     * @return
     */
    @Override
    public AppConfigCategoryInfo[] getAppConfigCategorys(UserEntityInfo curUserInfo,Current current)throws VCIError{
        // The user is given to the delegate constructor even for this read of all categories.
        return new AppConfigCategoryDelegate(curUserInfo).getAppConfigCategorys();
    }
    /**
     * 获取类别基本信息
     * @return
     */
    @Override
    public AppConfigCategoryInfo getAppConfigCategoryById(String id,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Category lookup by primary key.
        return new AppConfigCategoryDelegate(curUserInfo).getAppConfigCategoryById(id);
    }
    /**
     * 保存配置详细信息
     * @param cfgDetailInfo 配置项
     * @param curUserInfo 当前用户
     * @return 为“”说明有问题，不是就是OID
     */
    @Override
    public String saveAppConfigDetail(AppConfigDetailInfo cfgDetailInfo,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // The String result is passed back as received, so an empty string reported by the
        // delegate reaches the caller unchanged.
        return new AppConfigDetailDelegate(curUserInfo).saveAppConfigDetail(cfgDetailInfo);
    }
    /**
     * 更新配置详细
     * @param cfgDetailInfo 配置项
     * @param curUserInfo 当前用户
     */
    @Override
    public boolean updateAppConfigDetail(AppConfigDetailInfo cfgDetailInfo,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Updates one configuration entry.
        return new AppConfigDetailDelegate(curUserInfo).updateAppConfigDetail(cfgDetailInfo);
    }
    /**
     * 删除配置详细
     * @param cfgDetailIds
     * @param curUserInfo
     */
    @Override
    public boolean deleteAppConfigDetail(String[] cfgDetailIds,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Deletes all listed entry ids in one call.
        return new AppConfigDetailDelegate(curUserInfo).deleteAppConfigDetail(cfgDetailIds);
    }

    /**
     * 获取所有配置项信息
     * @return
     */
    @Override
    public AppConfigDetailInfo[] getAppConfigDetails(UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Returns every configuration entry without filtering.
        return new AppConfigDetailDelegate(curUserInfo).getAppConfigDetails();
    }
    /**
     * 根据类别主键查询配置项
     * @param catOrId
     * @return
     */
    @Override
    public AppConfigDetailInfo[] getAppConfigDetailsByCatId(String catOrId,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Filters entries by category id.
        return new AppConfigDetailDelegate(curUserInfo).getAppConfigDetailsByCatId(catOrId);
    }
    /**
     * 根据类别名称查询配置项
     * @param catOrId
     * @return
     */
    @Override
    public AppConfigDetailInfo[] getAppConfigDetailsByCategory(String catOrId,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Same parameter as getAppConfigDetailsByCatId but calls the delegate method that filters
        // by category name.
        return new AppConfigDetailDelegate(curUserInfo).getAppConfigDetailsByCategory(catOrId);
    }
    /**
     * 根据主键查询配置信息
     * @param id 主键
     * @return
     */
    @Override
    public AppConfigDetailInfo getAppConfigDetailById(String id,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // Entry lookup by primary key.
        return new AppConfigDetailDelegate(curUserInfo).getAppConfigDetailById(id);
    }
    /**
     * 通过KEY
     * @param key KEY
     * @return 基本信息
     */
    @Override
    public AppConfigDetailInfo getAppConfigDetailByKey(String key,UserEntityInfo curUserInfo,Current current)throws VCIError{
        // The key lookup that userSecuritySwith, ipSecuritySwitch and defaultHasRight also use,
        // with an empty UserEntityInfo.
        return new AppConfigDetailDelegate(curUserInfo).getAppConfigDetailByKey(key);
    }

    /**
     * 通过名称
     *
     * @return 配置详情
     */
    @Override
    public AppConfigDetailInfo[] getAppConfigDetailsByName(String name, UserEntityInfo curUserInfo, Current current) throws VCIError {
        // Name lookup that returns an array, so several entries may share one name.
        return new AppConfigDetailDelegate(curUserInfo).getAppConfigDetailsByName(name);
    }

    /**
     * Description: 保存操作角色
     *
     * @param roleInfos 角色信息
     * @throws
     */
    @Override
    public boolean batchSaveRoles(RoleInfo[] roleInfos, UserEntityInfo userEntityInfo, Current current) throws VCIError {
        // Saves each role with its own delegate call in array order. A VCIError stops the loop,
        // and roles saved before it are not undone by this method.
        for (RoleInfo roleInfo : roleInfos) {
            rightmanagementDelegate.saveRole(roleInfo, userEntityInfo);
        }
        // Returns true once every role is processed. The ids from saveRole are not collected for
        // the caller.
        return true;
    }

    /**
     * Description: 根据用户姓名或者用户职务，得到筛选后的用户。筛选条件之间是” 或者“ 的关系
     *
     * @param searchName
     * @param searchUserName
     * @param deptId
     * @param roleId
     * @param userName
     * @param pageNo
     * @param pageSize
     * @param ca
     * @throws
     */
    @Override
    public UserInfo[] fetchUserInfoByConditionUnited(String searchName, String searchUserName, String deptId, String roleId, String userName, long pageNo, long pageSize, Current ca) throws VCIError {
        // OR-combined variant of fetchUserInfoByCondition with the same int narrowing of the
        // paging values.
        return rightmanagementDelegate.fetchUserInfoByConditionUnited(searchName, searchUserName, deptId, roleId, userName, (int) pageNo, (int) pageSize);
    }

    @Override
    public void savelogGeneralOperation(String result, String content, UserEntityInfo userEntityInfo, String dataId, String plType, Current current) throws VCIError {
        // Writes a general operation log entry. The method returns nothing, so failures show only
        // as a VCIError.
        rightmanagementDelegate.savelogGeneralOperation(result, content, userEntityInfo, dataId, plType);
    }

    @Override
    public DataSourceInfo getDataSourceInfo(Current current) throws VCIError {
        // Returns the data source description built by a fresh SystemCfgDelegate.
        return new SystemCfgDelegate().getDataSourceInfo();
    }

    @Override
    public boolean clearRoleRight(String roleId, String pvolumeid, UserEntityInfo userInfo, short funcClassTypeRule, Current current) throws VCIError {
        // The user goes into the RoleRightDelegate constructor. The role, volume and rule type go
        // to clearRoleRight.
        return new RoleRightDelegate(userInfo).clearRoleRight(roleId, pvolumeid, funcClassTypeRule);
    }

    @Override
    public DeptInfo[] fetchDepartmentInfoByIds(String plid, Current current) throws VCIError {
        // String.split with ";" drops trailing empty pieces but keeps inner ones. "a;b;" gives [a,
        // b], "a;;b" gives [a, "", b], and an empty input gives one empty id. A null plid throws
        // NullPointerException before the delegate is reached.
        String[] ids = plid.split(";");
        return rightmanagementDelegate.fetchDepartmentInfoByIds(ids);
    }

    @Override
    public DeptInfo[] fetchChildrenDeptByParentOid(String plid, boolean isTop, String plFilter, Current current) throws VCIError {
        // isTop and plFilter are forwarded unchanged, so the delegate decides how the filter and
        // the top flag interact.
        return rightmanagementDelegate.fetchChildrenDeptByParentOid(plid, isTop, plFilter);
    }

    /**
     * 查询本单位和部门
     * @param plDeptNameLike 部门名称
     * @param start          开始
     * @param area           结束
     * @throws VCIError
     */
    @Override
    public DeptInfo[] gridDeptDataGrids(String plDeptNameLike, long start, long area, Current current) throws VCIError {
        // start and area become int with the usual low-32-bit narrowing. gridDeptDataGridsCount
        // gives the matching total.
        return rightmanagementDelegate.gridDeptDataGrids(plDeptNameLike, (int) start, (int) area);
    }

    /**
     * 查询本单位和部门 数量
     * @param plDeptNameLike 部门名称
     * @throws VCIError
     */
    @Override
    public long gridDeptDataGridsCount(String plDeptNameLike, Current current) throws VCIError {
        // Count for the same name filter as gridDeptDataGrids.
        return rightmanagementDelegate.gridDeptDataGridsCount(plDeptNameLike);
    }

    /**
     * 角色分页查询列表
     *
     * @param plRoleNameLike
     * @param firstResult
     * @param maxResult
     * @throws VCIError
     */
    @Override
    public RoleInfo[] queryRoleInfos(String plRoleNameLike, long firstResult, long maxResult, Current current) throws VCIError {
        // firstResult and maxResult are narrowed to int before the paged role query.
        return rightmanagementDelegate.queryRoleInfos(plRoleNameLike, (int) firstResult, (int) maxResult);
    }

    /**
     * 角色分页查询数量
     *
     * @param plRoleNameLike
     * @throws VCIError
     */
    @Override
    public long queryRoleInfosCount(String plRoleNameLike, Current current) throws VCIError {
        // Count for the same name filter as queryRoleInfos.
        return rightmanagementDelegate.queryRoleInfosCount(plRoleNameLike);
    }


    /**
     * 人员分页查询列表
     *
     * @param deptIds
     * @param firstResult
     * @param maxResult
     * @param current
     * @throws VCIError
     */
    @Override
    public UserInfo[] fetchUserInfoByFilterString(String deptIds, long firstResult, long maxResult, Current current) throws VCIError {
        // Despite the name, deptIds is one string passed through unchanged. Both paging values are
        // narrowed to int.
        return rightmanagementDelegate.fetchUserInfoByFilterString(deptIds, (int) firstResult, (int) maxResult);
    }

    /**
     * 人员分页查询数量
     *
     * @param deptIds
     * @param current
     * @throws VCIError
     */
    @Override
    public long fetchUserInfoByFilterStringCount(String deptIds, Current current) throws VCIError {
        // Total matching fetchUserInfoByFilterString for the same deptIds string.
        return rightmanagementDelegate.fetchUserInfoByFilterStringCount(deptIds);
    }

    /**
     * 根据过滤条件查询用户
     *
     * @param plUserNameLike
     * @param current
     * @throws VCIError
     */
    @Override
    public UserInfo[] fetchUserInfosByFilterStringsql(String plUserNameLike, Current current) throws VCIError {
        // Filters users by a name pattern, passed to the delegate as given.
        return rightmanagementDelegate.fetchUserInfosByFilterStringsql(plUserNameLike);
    }

    /**
     * GET userInfo objects by the userName.
     *
     * @param userNames 用户名称
     */
    public UserInfo[] fetchUserInfoByNames(String[] userNames, Current current) throws VCIError {
        // Batch lookup by user names in one delegate call.
        return rightmanagementDelegate.fetchUserInfoByNames(userNames);
    }

    /**
     * 根据主键获取用户对象
     *
     * @param userOid
     */
    @Override
    public UserInfo getUserObjectByoid(String userOid, Current current) throws VCIError {
        // Single-user lookup by primary key.
        return rightmanagementDelegate.getUserObjectByoid(userOid);
    }

    /**
     * 根据主键集合获取用户对象
     *
     * @param useroids
     */
    @Override
    public UserInfo[] getUserObjectByoids(String[] useroids, Current current) throws VCIError {
        // Batch form of getUserObjectByoid.
        return rightmanagementDelegate.getUserObjectByoids(useroids);
    }

    /**
     * Description: 根据用户姓名或者用户职务，得到筛选后的用户。筛选条件之间是” 或者“ 的关系
     */
    @Override
    public UserInfo[] fetchNoramlUserInfoByConditionUnited(String searchName, String searchUserName, String deptId, String roleId, String userName, final long pageNo, long pageSize, Current current) throws VCIError {
        // Interface name fetchNoramlUserInfoByConditionUnited maps onto the delegate's
        // fetchNormalUserInfoByConditionUnited. Paging values are narrowed to int.
        return rightmanagementDelegate.fetchNormalUserInfoByConditionUnited(searchName, searchUserName, deptId, roleId, userName, (int) pageNo, (int) pageSize);
    }

    @Override
    public long getNormalUserTotalByCondition(String searchName, String searchUserName, String deptId, String roleId, String userName, Current current) throws VCIError {
        // Total for the normal-user filters used by the two methods around it.
        return rightmanagementDelegate.getNormalUserTotalByCondition(searchName, searchUserName, deptId, roleId, userName);
    }


    /**
     * Description: 根据条件对普通用户查询
     */
    @Override
    public UserInfo[] fetchNormalUserInfoByCondition(final String searchName, String searchUserName, final String deptId, final String roleId, final String userName, long pageNo, long pageSize, Current current) throws VCIError {
        // Normal-user counterpart of fetchUserInfoByCondition, with the same int narrowing of the
        // paging values.
        return rightmanagementDelegate.fetchNormalUserInfoByCondition(searchName, searchUserName, deptId, roleId, userName, (int) pageNo, (int) pageSize);
    }

    @Override
    public SpecialtyInfo[] getAllSpecialtyInfo(Current current) throws VCIError {
        return null;
    }

    /**
     * 保存专业信息
     *
     * @param specialty 专业对象
     * @param userEnt   用户信息
     * @return String
     * @throws VCIError 异常
     */
    @Override
    public String saveSpecialty(SpecialtyInfo specialty, UserEntityInfo userEnt, Current current) throws VCIError {
        return null;
    }

    /**
     * 批量保存专业信息
     *
     * @param specialtys 批量专业信息
     * @param userEnt    用户信息
     * @return 保存结果
     * @throws VCIError 异常
     */
    @Override
    public boolean batchSaveSpecialties(SpecialtyInfo[] specialtys, UserEntityInfo userEnt, Current current) throws VCIError {
        return false;
    }

    /**
     * 更新专业
     *
     * @param specialty 专业对象
     * @param userEnt   用户信息
     * @return 更新结果
     * @throws VCIError 异常
     */
    @Override
    public boolean updateSpecialty(SpecialtyInfo specialty, UserEntityInfo userEnt, Current current) throws VCIError {
        return false;
    }

    /**
     * 批量更新专业
     *
     * @param specialtys 专业对象信息
     * @param userEnt    用户信息
     * @return 更新结果
     * @throws VCIError 异常
     */
    @Override
    public boolean batchUpdateSpecialty(SpecialtyInfo[] specialtys, UserEntityInfo userEnt, Current current) throws VCIError {
        return false;
    }

    /**
     * 删除专业
     *
     * @param specialtyIds 主键
     * @param userEnt      用户信息
     * @return 删除结果
     * @throws VCIError
     */
    @Override
    public boolean deletSpecialty(String[] specialtyIds, UserEntityInfo userEnt, Current current) throws VCIError {
        return false;
    }

    /**
     * 用户安全策略是否开关
     *
     * @throws VCIError 异常
     */
    @Override
    public boolean userSecuritySwith(Current current) throws VCIError {
        // Built with an empty UserEntityInfo because no caller identity is passed to this method.
        AppConfigDetailDelegate appConfigDetailDelegate = new AppConfigDetailDelegate(new UserEntityInfo());
        AppConfigDetailInfo config = appConfigDetailDelegate.getAppConfigDetailByKey("userSecuritySwith");
        // Only the exact, case-sensitive value "on" enables the switch. A missing entry, a null
        // value, "ON" or "off" all return false.
        if (config != null && "on".equals(config.value)) {
            return true;
        }
        return false;
    }

    /**
     * ip安全策略是否开关
     *
     * @throws VCIError 异常
     * '检查ip安全是否开启'
     */
    @Override
    public boolean ipSecuritySwitch(Current current) throws VCIError {
        // Same lookup pattern as userSecuritySwith, using the key ipSecuritySwitch.
        AppConfigDetailDelegate appConfigDetailDelegate = new AppConfigDetailDelegate(new UserEntityInfo());
        AppConfigDetailInfo config = appConfigDetailDelegate.getAppConfigDetailByKey("ipSecuritySwitch");
        // As in userSecuritySwith, only the exact string "on" returns true, and a missing entry
        // counts as off.
        if (config != null && "on".equals(config.value)) {
            return true;
        }
        return false;
    }

    /**
     * 检查添加新用户的时候，默认角色是否开启
     */
    @Override
    public String defaultHasRight(Current current) throws VCIError {
        // Any Throwable raised while reading the setting is logged and mapped to "0", so this
        // method never passes an exception to the caller.
        try {
            AppConfigDetailDelegate appConfigDetailDelegate = new AppConfigDetailDelegate(new UserEntityInfo());
            AppConfigDetailInfo info = appConfigDetailDelegate.getAppConfigDetailByKey("defaultHasRight");
            // The value is trimmed and compared without case, so " y " yields "1". An entry whose
            // id is null yields "0".
            if (info.id != null && "Y".equalsIgnoreCase(info.value.trim())) {
                return "1";
            } else {
                return "0";
            }
        } catch (Throwable e) {
            // The error goes to the log4j logger and the caller still receives the disabled
            // answer.
            ServerWithLog4j.logger.error(e);
            return "0";
        }
    }

    /**
     * 获取所有ip安全策略
     *
     * @throws VCIError
     */
    @Override
    public MachSecurityInfo[] getAllMachSecurity(Current current) throws VCIError {
        // Returns every machine-security entry without paging.
        return new MachSecurityDelegate().getAllMachSecurity();
    }

    /**
     * 获取ip数量
     */
    @Override
    public long getMachSecurityTolal(Current current) throws VCIError {
        // Total count, used with fetchMachSecurityByPage.
        return new MachSecurityDelegate().getMachSecurityTolal();
    }

    /**
     * 获取ip安全策略列表
     *
     * @throws VCIError
     */
    @Override
    public MachSecurityInfo[] fetchMachSecurityByPage(long firstResult, long maxResult, Current current) throws VCIError {
        // firstResult and maxResult are narrowed to int, keeping only the low 32 bits of each
        // long.
        return new MachSecurityDelegate().fetchMachSecurityByPage((int) firstResult, (int) maxResult);
    }

    /**
     * 保存ip
     */
    @Override
    public String saveMachSecurity(MachSecurityInfo info, UserEntityInfo userInfo, Current current) throws VCIError {
        // MachSecurityDelegate is always built without a user, so the operator is passed as a
        // method argument here.
        return new MachSecurityDelegate().saveMachSecurity(info, userInfo);
    }

    /**
     * 批量保存ip
     *
     * @param infos    ip信息列表
     * @param userInfo 当前用户数据
     * @return 返回信息
     */
    @Override
    public boolean batchSaveMachSecurity(MachSecurityInfo[] infos, UserEntityInfo userInfo, Current current) throws VCIError {
        // The whole array is saved in one delegate call.
        return new MachSecurityDelegate().batchSaveMachSecurity(infos, userInfo);
    }

    /**
     * 更新ip安全策略
     *
     * @throws VCIError
     */
    @Override
    public boolean updateMachSecurity(MachSecurityInfo info, UserEntityInfo userInfo, Current current) throws VCIError {
        // Updates one entry in a single delegate call.
        return new MachSecurityDelegate().updateMachSecurity(info, userInfo);
    }

    /**
     * 批量更新ip安全策略
     *
     * @throws VCIError
     */
    @Override
    public boolean batchUpdateMachSecurity(MachSecurityInfo[] infos, UserEntityInfo userInfo, Current current) throws VCIError {
        // Batch form of updateMachSecurity.
        return new MachSecurityDelegate().batchUpdateMachSecurity(infos, userInfo);
    }

    /**
     * 删除ip安全策略
     *
     * @throws VCIError
     */
    @Override
    public boolean deletMachSecurity(String[] ids, UserEntityInfo userInfo, Current current) throws VCIError {
        // Deletes all listed ids in one call.
        return new MachSecurityDelegate().deletMachSecurity(ids, userInfo);
    }

    /**
     * 获取Count
     *
     * @throws VCIError
     */
    @Override
    public long getMachSecurity(String ipAddress, short type, UserEntityInfo userInfo, Current current) throws VCIError {
        // Returns a count as a long for the given address and type.
        return new MachSecurityDelegate().getMachSecurity(ipAddress, type, userInfo);
    }

    /**
     * 获取ip安全对象
     *
     * @throws VCIError
     */
    @Override
    public MachSecurityInfo getMachSecurityInfo(String ipAddress, short type, UserEntityInfo userInfo, Current current) throws VCIError {
        // Returns the single entry for the address and type, as chosen by the delegate.
        return new MachSecurityDelegate().getMachSecurityInfo(ipAddress, type, userInfo);
    }

    /**
     * 条件查询所有ip安全策略分页查询
     *
     * @throws VCIError
     */
    @Override
    public MachSecurityInfo[] fetchMachSecurityConditionByPage(String name, String ipAddress, short ipType, long firstResult, long maxResult, Current current) throws VCIError {
        // Interface name fetchMachSecurityConditionByPage maps onto the delegate's
        // fetchMachSecurityByConditionPage. Both paging values are narrowed to int.
        return new MachSecurityDelegate().fetchMachSecurityByConditionPage(name, ipAddress, ipType, (int) firstResult, (int) maxResult);
    }

    /**
     * 条件查询所有ip安全策略数量
     *
     * @throws VCIError
     */
    @Override
    public long getMachSecurityTolalByCondition(String name, String ipAddress, short ipType, Current current) throws VCIError {
        // Count for the same three filters as fetchMachSecurityConditionByPage.
        return new MachSecurityDelegate().getMachSecurityTolalByCondition(name, ipAddress, ipType);
    }

    /**
     * 保存权限控制
     */
    @Override
    public boolean saveGrand(GrandValue[] grandInfos, Current current) throws VCIError {
        // DataTypeRightDelegate is always built without a user, so these grant calls carry no
        // operator information.
        return new DataTypeRightDelegate().saveGrand(grandInfos);
    }

    /**
     * 查询权限控制
     */
    @Override
    public GrandValue[] queryGrand(String plIdentifier, Current current) throws VCIError {
        // Reads the grants stored under one identifier.
        return new DataTypeRightDelegate().queryGrand(plIdentifier);
    }

    /**
     * 删除权限控制
     */
    @Override
    public boolean deleteGrand(String plIdentifier, Current current) throws VCIError {
        // Removes all grants under one identifier.
        return new DataTypeRightDelegate().deleteGrand(plIdentifier);
    }

    /**
     * 删除权限控制
     */
    @Override
    public boolean deleteTypeRuleGrand(String plTypeRuleIdentifier, String plName, Current current) throws VCIError {
        // Narrower removal keyed by both a type-rule identifier and a name.
        return new DataTypeRightDelegate().deleteTypeRuleGrand(plTypeRuleIdentifier, plName);
    }

    /**
     * 权限校验
     */
    @Override
    public String checkRight(CheckValue params, Current current) throws VCIError {
        // Passes the whole CheckValue and returns the delegate's String answer rather than a
        // boolean.
        return new DataTypeRightDelegate().checkRight(params);
    }

    /**
     * 保存权限卷
     */
    @Override
    public String savePvolume(PvolumeInfo val, UserEntityInfo userInfo, Current current) throws VCIError {
        // The operator is given both to the PvolumeDelegate constructor and to savePvolume itself.
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate(userInfo);
        return pvolumeDelegate.savePvolume(val, userInfo);
    }

    /**
     * 查询所有MC权限卷
     */
    @Override
    public PvolumeInfo[] getAllPvolumes(Current current) throws VCIError {
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate();
        // Reads every volume with a user-less delegate.
        return pvolumeDelegate.getAllPvolumes();
    }

    /**
     * 获取默认权限卷
     *
     * @param current
     * @return
     * @throws VCIError
     */
    @Override
    public PvolumeInfo getDefaultVolume(Current current) throws VCIError {
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate();
        // Interface getDefaultVolume maps onto the delegate's getIsvalidVolumeName.
        return pvolumeDelegate.getIsvalidVolumeName();
    }

    @Override
    public PvolumeInfo getVolumnByName(String volumnName, Current current) throws VCIError {
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate();
        // Lookup of one volume by its name.
        return pvolumeDelegate.getVolumnByName(volumnName);
    }

    /**
     * 分页查询MC权限卷
     */
    @Override
    public PvolumeInfo[] getPvolumesPage(short bstart, short bamount, Current current) throws VCIError {
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate();
        // bstart and bamount are shorts, so no narrowing is needed and each is limited to the
        // range -32768 to 32767.
        return pvolumeDelegate.getPvolumesPage(bstart, bamount);
    }

    /**
     * 更新MC权限卷
     */
    @Override
    public boolean updatePvolume(PvolumeInfo val, UserEntityInfo userInfo, Current current) throws VCIError {
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate(userInfo);
        // Like savePvolume, the user goes to both the constructor and the method.
        return pvolumeDelegate.updatePvolume(val, userInfo);
    }

    /**
     * 删除MC权限卷
     */
    @Override
    public boolean deletePvolume(String[] pvolumeids, UserEntityInfo userInfo, Current current) throws VCIError {
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate(userInfo);
        // Deletes all listed volume ids in one delegate call.
        return pvolumeDelegate.deletePvolume(pvolumeids, userInfo);
    }

    /**
     * 更新isvalid
     *
     * @throws VCIError
     */
    @Override
    public void updatePvolumeInvalid(UserEntityInfo cuser, Current current) throws VCIError {
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate(cuser);
        // Takes only the user and returns nothing, so failures show only as a VCIError.
        pvolumeDelegate.updatePvolumeInvalid(cuser);
    }

    /**
     * 校验isvalid
     *
     * @throws VCIError
     */
    @Override
    public boolean checkIsvalid(String pVolumeName, Current current) throws VCIError {
        PvolumeDelegate pvolumeDelegate = new PvolumeDelegate();
        // Interface checkIsvalid maps onto the delegate's checkDelIsvalid for the given volume
        // name.
        return pvolumeDelegate.checkDelIsvalid(pVolumeName);
    }


}
