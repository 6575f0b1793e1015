/*
 * Converts between the transport RoleRightInfo records and RoleRight entities, and passes them to
 * a RoleRightService that saves, removes, adds, reads or clears a role's rights. The save, remove
 * and add methods each turn the incoming infos into entities with freshly generated ids, load the
 * role for log text, call the service and write a grant log entry. The read methods turn the
 * service's entity list back into an info array of the same size. Most public methods catch any
 * failure, log it and rethrow it as a PLException with a code. The only exception is
 * clearRoleRight.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.RoleRightInfo;
import com.taltatro.corba.pllog.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.log.LogUtils;
import com.taltatro.server.cache.OrgCacheProvider;
import com.taltatro.server.framework.funcmng.function.Function;
import com.taltatro.server.framework.funcmng.function.FunctionService;
import com.taltatro.server.framework.right.roleRight.RoleRight;
import com.taltatro.server.framework.right.roleRight.RoleRightService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.Role;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.RoleService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoleRightDelegate extends BaseDelegate {
	/**
	 * Created by whichever constructor runs and shared by every method, so each call goes through
	 * the same service instance.
	 */
	private RoleRightService service = null;

	/**
	 * Gives the user entity to both the base delegate and the service, so service work runs for
	 * this user.
	 */
	public RoleRightDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new RoleRightService(this.userEntity);
	}

	public RoleRightDelegate () {

		// Builds the service without a user entity, and the base class is built by its no-argument
		// constructor.
		service = new RoleRightService();
	}

	/**
	 * 为指定角色指定权限(删除老权限，加上新权限)
	 *
	 * @param roleRightInfos
	 * @param roleId
	 * @param userName
	 * @return
	 * @throws PLException
	 */
	public boolean saveRoleRight(RoleRightInfo[] roleRightInfos, String roleId, String userName) throws PLException {
		boolean res = true;
		// This check is outside the try block, so this PLException reaches the caller directly and
		// is not rewrapped as code "0".
		if (roleRightInfos == null || roleRightInfos.length == 0) {
			throw new PLException("没有任何的权限，不能执行授权", new String[0]);
		}
		RoleRight[] roleRights = null;
		try {
			RoleService roleService =new RoleService();
			FunctionService functionService=new FunctionService();
			short rightType = 0;
			if(roleRightInfos.length > 0){
				// The whole batch goes to the service under the first element's rightType; for
				// example, infos with types 0 and 1 are saved with type 0.
				rightType = roleRightInfos[0].rightType;
			}
			roleRights = new RoleRight[roleRightInfos.length];
			List<String>  functionOids = new ArrayList<String>();//菜单功能id
			for (int i = 0; i < roleRightInfos.length; i++) {
				roleRights[i] = changeRoleRightInfoToEntity(roleRightInfos[i]);
				// Any id sent by the client is replaced, so each saved row gets a new generated
				// id.
				roleRights[i].setId(ObjectUtility.getNewObjectID36());
				// Only indexes 0 to 19 are collected, so at most 20 function ids are looked up for
				// the log's names.
				if(i< 20 ){
					functionOids.add(roleRights[i].getFuncId());//将前20个功能添加到列表，用于中文描述内容生成
				}
			}
			// The role comes from the org cache, while the other write methods load it through
			// RoleService; its name and id are used only in the log.
			RoleInfo role = OrgCacheProvider.getRole(roleId);
			if(roleRights.length > 0){
				res = service.saveRoleRight(roleRights, roleId, rightType);
				// This inner try means a failure while building or writing the log is only logged,
				// so a completed save still returns its result.
				try {
					String logInfo ="";
					//获取名称特殊处理
					if(functionOids!=null && functionOids.size()>0){
						List<Function> functions= functionService.listRootFunctionByOids(functionOids);
						StringBuilder sb = new StringBuilder();
						for(int i=0;i<functions.size(); i++) {
							Function func = functions.get(i);
							sb.append(func.getAliasName()).append(",");
							// The break comes after appending, so up to 22 names (indexes 0 to 21)
							// can appear. For example, names A, B and C with 40 infos give
							// "A,B,C,等共计40个权限"; the total is the input count, not the number of
							// names found.
							if(i>20) {
								break;
							}
						}
						sb.append("等共计"+roleRightInfos.length+"个权限");
						logInfo="操作的角色信息为:角色["+role.name+"],权限包括:"+sb.toString();
					}else{
						logInfo="操作的角色信息为:角色["+role.name+"]";
					}

				if (res) {
						LogUtils.writeLog(userEntityInfo, "授权", "成功", logInfo, LogType.Grant, role.id);
					}else{
						LogUtils.writeLog(userEntityInfo, "授权", "失败", logInfo, LogType.Grant, role.id);
					}
				} catch (Exception e) {
					ServerWithLog4j.logger.error(e);
				}
			}
		} catch (Exception e) {
			// Any failure during conversion or save writes a failure grant log against the raw
			// roleId and is rethrown with the message as its argument.
			ServerWithLog4j.logger.error(e);
			LogUtils.writeLog(this.userEntityInfo, "授权", "功能模块授权失败！", e.getMessage(), LogType.Grant, roleId);
			throw new PLException("0", new String[]{e.getMessage()});
		}
		return res;
	}

	/**
	 * 根据roleRights的功能id查询功能对象：一个都未查到返回1，查到的数量与权限数不一致返回2，否则返回0
	 * @param roleRights
	 * @return
	 * @throws PLException
	 */
	private int getFunctionType(RoleRight[] roleRights) throws PLException {
		// Returns 1 when the lookup finds no functions and 2 when the count differs from the
		// number of rights. For example, 5 rights with 3 functions found returns 2; otherwise it
		// returns 0.
		List<String> funcOidList = new ArrayList<String>();
		for (RoleRight rr : roleRights) {
			funcOidList.add(rr.getFuncId());
		}
		FunctionService functionService = new FunctionService();
		List<Function> functions = functionService.batchGetFunctionObjectByOid(funcOidList);
		if(functions.size() == 0)
			return 1;
		if(roleRights.length != functions.size())
			return 2;
		return 0;
	}

	/**
	 * 清除功能权限
	 *
	 * @param roleRightInfos
	 * @param roleId
	 * @param userName
	 * @return
	 * @throws PLException
	 */
	public boolean removeRoleRight(RoleRightInfo[] roleRightInfos, String roleId, String userName) throws PLException {
		boolean res = true;
		RoleRight[] roleRights = null;
		try {
			RoleService roleService = new RoleService();
			// A null array fails here with a NullPointerException, which the catch below turns
			// into PLException "0".
			roleRights = new RoleRight[roleRightInfos.length];
			for (int i = 0; i < roleRightInfos.length; i++) {
				roleRights[i] = changeRoleRightInfoToEntity(roleRightInfos[i]);
				// New ids are generated here even though these entities are passed for removal.
				roleRights[i].setId(ObjectUtility.getNewObjectID36());
			}
			Role role = roleService.selectRole(roleId);
			// An empty array skips the service call and the log, and the method returns true.
			if (roleRights != null && roleRights.length != 0) {
				res = service.removeRoleRight(roleRights, roleId);
				if (res) {
					// The log text comes from the Role entity's getLogInfo, not from the function
					// names that saveRoleRight uses.
					LogUtils.writeLog(userEntityInfo, "授权", "成功", role.getLogInfo(), LogType.Grant, role.getId());
				} else {
					LogUtils.writeLog(userEntityInfo, "授权", "失败", role.getLogInfo(), LogType.Grant, role.getId());
				}
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("0", new String[0]);
		}
		return res;
	}

	/**
	 * 增量实现权限
	 *
	 * @param roleRightInfos
	 * @param roleId
	 * @param userName
	 * @return
	 * @throws PLException
	 */
	public boolean addRoleRight(RoleRightInfo[] roleRightInfos, String roleId, String userName) throws PLException {
		boolean res = true;
		RoleRight[] roleRights = null;
		try {
			RoleService roleService = new RoleService();
			int rightType = 0;
			if(roleRightInfos.length > 0){
				// With an empty array rightType stays 0, and an empty entity array is still passed
				// to the service.
				rightType = roleRightInfos[0].rightType;
			}
			roleRights = new RoleRight[roleRightInfos.length];
			for (int i = 0; i < roleRightInfos.length; i++) {
				roleRights[i] = changeRoleRightInfoToEntity(roleRightInfos[i]);
				roleRights[i].setId(ObjectUtility.getNewObjectID36());
			}
			Role role = roleService.selectRole(roleId);
			// Unlike saveRoleRight, this call goes to reAddRoleRight with the role id and right
			// type.
			res = service.reAddRoleRight(roleRights, roleId, rightType);
			// The success entry is written whatever value res holds; only an exception leads to no
			// log.
			LogUtils.writeLog(userEntityInfo, "增加授权", "成功", role.getLogInfo(), LogType.Grant, role.getId());
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("0", new String[0]);
		}
		return res;
	}

	/**
	 * @param roleRightInfos 需要增加授权的权限列表
	 * @param roleId         角色ID
	 * @param userName
	 * @return
	 * @throws PLException
	 */
	public boolean addRoleRightWithNoCheck(RoleRightInfo[] roleRightInfos, String roleId, String userName) throws PLException {
		boolean res = true;
		RoleRight[] roleRights = null;
		try {
			RoleService roleService = new RoleService();
			int rightType = 0;
			if(roleRightInfos.length > 0){
				rightType = roleRightInfos[0].rightType;
			}
			roleRights = new RoleRight[roleRightInfos.length];
			for (int i = 0; i < roleRightInfos.length; i++) {
				roleRights[i] = changeRoleRightInfoToEntity(roleRightInfos[i]);
				roleRights[i].setId(ObjectUtility.getNewObjectID36());
			}
			Role role = roleService.selectRole(roleId);
			// The role id is not passed to this service call; here it is used only to load the
			// role for the log entry.
			res = service.reAddRoleRightWithNoCheck(roleRights, rightType);
			if (res) {
				LogUtils.writeLog(userEntityInfo, "增加授权", "成功", role.getLogInfo(), LogType.Grant, role.getId());
			} else {
				LogUtils.writeLog(userEntityInfo, "增加授权", "失败", role.getLogInfo(), LogType.Grant, role.getId());
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("0", new String[0]);
		}
		return res;
	}

	/**
	 * 通过roleId获取功能权限
	 *
	 * @param roleId
	 * @param userName
	 * @return
	 * @throws PLException
	 */
	public RoleRightInfo[] getRoleRightList(String roleId, String userName) throws PLException {
		RoleRightInfo[] roleRightInfos = null;
		try {
			int rightType = 0;
			// Reads only rights of type 0 for the role.
			List<RoleRight> ls = service.getRoleRightList(roleId, rightType);
			// The info array has exactly one slot per entity returned, so an empty list gives an
			// empty array rather than null.
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("0", new String[0]);
		}

		return roleRightInfos;
	}

	/**
	 * 通过权限类型获取权限
	 *
	 * @param rightType
	 * @return
	 * @throws PLException
	 */
	public RoleRightInfo[] getRoleRightListByType(String[] rightType) throws PLException {
		RoleRightInfo[] roleRightInfos = null;
		try {
			List<RoleRight> ls = service.getRoleRightListByType(rightType);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("0", new String[0]);
		}

		return roleRightInfos;
	}

	/**
	 * 获取一个节点下的功能权限
	 *
	 * @param funcId   功能Code
	 * @param userName
	 * @return
	 * @throws PLException
	 */
	public RoleRightInfo[] getRoleRightByModule(String funcId, String userName) throws PLException {
		RoleRightInfo[] roleRightInfos = null;
		try {
			List<RoleRight> ls = service.getRoleRightByModule(funcId, userName);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			// Failures here use code "120601" instead of the "0" used by the other read methods.
			throw new PLException("120601", new String[0]);
		}

		return roleRightInfos;

	}

	/**
	 * 获取用户所有功能权限
	 *
	 * @param userName
	 * @return
	 * @throws PLException
	 */
	public RoleRightInfo[] getRoleRightByUserName(String userName) throws PLException {
		RoleRightInfo[] roleRightInfos = null;
		try {
			List<RoleRight> ls = service.getRoleRightByUserName(userName);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("0", new String[0]);
		}

		return roleRightInfos;
	}
	/**
	 * Same conversion as getRoleRightByUserName, but the entity list comes from the service's
	 * function-specific query.
	 */
	public RoleRightInfo[] getFunctionRoleRightByUserName(String userName) throws PLException {
		RoleRightInfo[] roleRightInfos = null;
		try {
			List<RoleRight> ls = service.getFunctionRoleRightByUserName(userName);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("0", new String[0]);
		}

		return roleRightInfos;
	}
	/**
	 * 将RoleRight实体类转换成WEB层展现的 RoleRightInfo实体
	 *
	 * @param roleRight
	 * @return
	 */
	private RoleRightInfo changeRoleRightEntityToInfo(RoleRight roleRight) {
		RoleRightInfo info = new RoleRightInfo();
		// Null id, roleId and funcId become empty strings; rightValue and rightType are copied as
		// they are.
		info.id = roleRight.getId() == null ? "" : roleRight.getId();
		info.roleId = roleRight.getRoleId() == null ? "" : roleRight.getRoleId();
		info.rightValue = roleRight.getRightValue();
		info.rightType = roleRight.getRightType();
		info.funcId = roleRight.getFuncId() == null ? "" : roleRight.getFuncId();
		return info;
	}

	/**
	 * 将RoleRightInfo转换成RoleRight实体
	 *
	 * @param roleRightInfo
	 * @return
	 */
	private RoleRight changeRoleRightInfoToEntity(RoleRightInfo roleRightInfo) {
		RoleRight entity = new RoleRight();
		// The copied id is overwritten by the write methods right after conversion.
		entity.setId(roleRightInfo.id);
		entity.setFuncId(roleRightInfo.funcId);
		entity.setRoleId(roleRightInfo.roleId);
		entity.setRightType(roleRightInfo.rightType);
		entity.setRightValue(roleRightInfo.rightValue);
		entity.setCreateUser(roleRightInfo.createUser);
		// createTime and modifyTime are taken as millisecond counts; a value of 0 becomes the
		// epoch date.
		entity.setCreateTime(new Date(roleRightInfo.createTime));
		entity.setModifyTime(new Date(roleRightInfo.modifyTime));
		entity.setModifyUser(roleRightInfo.modifyUser);
		entity.setLicensor(roleRightInfo.licensor);
		return entity;
	}

	/**
	 * 清除角色下的所有权限
	 *
	 * @param roleId
	 * @param userName
	 * @param functionType 权限类型
	 * @return 是否成功
	 */
	public boolean clearRoleRight(String roleId, String userName,int functionType) {
		// No try block and no grant log here, so any runtime failure from the service reaches the
		// caller unchanged; userName is not passed on.
		return service.clearRoleRight(roleId,functionType);
	}

}
