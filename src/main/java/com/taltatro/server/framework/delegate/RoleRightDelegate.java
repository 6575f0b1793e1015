/*
 * Turns role-right transfer objects into RoleRight entities and back, and hands them to
 * RoleRightService to save, remove, add, clear and query a role's rights. The write methods follow
 * one pattern. They map each incoming info to an entity, give it a new id, look up the role for
 * logging, call the service, and then write a grant log through LogRecordUtil. The query methods
 * call the service and map each returned entity back to an info object. Most methods log any
 * exception and rethrow it as a VCIError, so callers get one error type.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.RoleRightInfo;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.utility.LogRecordUtil;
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
	 * The one service instance used by every method; which constructor ran decides whether it was
	 * built with a user entity.
	 */
	private RoleRightService service = null;

	public RoleRightDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		// Runs after super, so the service is built with the userEntity field that the base class
		// holds.
		service = new RoleRightService(userEntity);
	}

	public RoleRightDelegate() {
		this.service = new RoleRightService();
	}

	/**
	 * 批量保存角色权限
	 *
	 * @param roleRightInfos RoleRightInfo[]
	 * @param roleId         String
	 * @param userName       String
	 * @return boolean
	 * @throws VCIError
	 */
	public boolean saveRoleRight(RoleRightInfo[] roleRightInfos,
			String roleId, String userName) throws VCIError {
		boolean res = true;
		// This check sits outside the try block, so this message reaches the caller directly
		// instead of being rewrapped by the outer catch.
		if (roleRightInfos == null || roleRightInfos.length == 0) {
			throw new VCIError("没有任何的权限，不能执行授权", new String[0]);
		}
		RoleRight[] roleRights = null;
		try {
			RoleService roleService = new RoleService();
			FunctionService functionService = new FunctionService();
			// The whole batch is saved under the first entry's rightType; later entries' types are
			// not used for this argument.
			short rightType = 0;
			if (roleRightInfos.length > 0) {
				rightType = roleRightInfos[0].rightType;
			}
			roleRights = new RoleRight[roleRightInfos.length];
			List<String> functionOids = new ArrayList<>();
			for (int i = 0; i < roleRightInfos.length; i++) {
				roleRights[i] = changeRoleRightInfoToEntity(roleRightInfos[i]);
				// Any id sent by the caller is replaced, so each saved right gets a fresh
				// identifier.
				roleRights[i].setId(ObjectUtility.getNewObjectID36());
				// Only the first 20 function ids are collected, and they serve only the log
				// summary; a batch of 50 rights looks up at most 20 functions.
				if (i < 20)
					functionOids.add(roleRights[i].getFuncId());
			}
			// The role comes from the organisation cache rather than the database. It is used only
			// to build the log text and id.
			RoleInfo role = OrgCacheProvider.getRole(roleId);

			if (roleRights.length > 0) {
				res = service.saveRoleRight(roleRights, roleId, rightType);
				// Logging sits in its own try block so that a failure while building or writing
				// the log cannot change res or raise an error after the save.
				try {
					String logInfo = "";
					if (functionOids != null && functionOids.size() > 0) {
						List<Function> functions = functionService.listRootFunctionByOids(functionOids);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < functions.size(); i++) {
							Function func = functions.get(i);
							sb.append(func.getAliasName()).append(",");
							// The break runs after the name at index 21 is appended, so at most 22
							// names are written.
							if (i > 20) {
								break;
							}
						}
						// For example, 30 rights yield "name1,name2,…,等共计30个权限"; the comma after
						// the last name is kept before the count.
						sb.append("等共计").append(roleRightInfos.length).append("个权限");
						logInfo = new StringBuilder("操作的角色信息为:角色[").append(role.name).append("],权限包括:").append(sb.toString()).toString();

					} else {
						logInfo = new StringBuilder("操作的角色信息为:角色[").append(role.name).append("]").toString();
					}
					if (res)
						LogRecordUtil.writeLog(userEntityInfo, "授权", "成功", logInfo, LogType.Grant, role.id);
					else
						LogRecordUtil.writeLog(userEntityInfo, "授权", "失败", logInfo, LogType.Grant, role.id);
				} catch (Exception e) {
					ServerWithLog4j.logger.error(e);
				}
			}
		} catch (Exception e) {
			// Any failure during mapping or saving is logged, recorded as a failed grant against
			// the given roleId, and rethrown with code "0" and the exception message as its
			// parameter.
			ServerWithLog4j.logger.error(e);
			com.taltatro.server.base.utility.LogRecordUtil.writeLog(userEntityInfo, "授权", "功能模块授权失败！", e.getMessage(), LogType.Grant, roleId);
			throw new VCIError("0", new String[] { e.getMessage() });
		}
		return res;
	}

	/**
	 * Fetches the functions for all the rights' function ids in one call. It returns 1 when none
	 * are found, 0 when every right has a match, and 2 otherwise; for example, 3 rights with 2
	 * found functions give 2.
	 */
	private int getFunctionType(RoleRight[] roleRights) throws VCIError {
		List<String> funcOidList = new ArrayList<>();
		for (RoleRight rr : roleRights) {
			funcOidList.add(rr.getFuncId());
		}
		FunctionService functionService = new FunctionService();

		List<Function> functions = functionService.batchGetFunctionObjectByOid(funcOidList);
		if (functions.size() == 0) {
			return 1;
		} else {
			if (roleRights.length == functions.size()) {
				return 0;
			} else
				return 2;
		}
	}
	
     
	/**
	 * A null array fails at its length inside the try, so the caller gets VCIError "0". An empty
	 * array skips the service call and the log and returns true.
	 */
	public boolean removeRoleRight(RoleRightInfo[] roleRightInfos, String roleId, String userName) throws VCIError {
		boolean res = true;
		RoleRight[] roleRights = null;
		try {
			RoleService roleService = new RoleService();
			roleRights = new RoleRight[roleRightInfos.length];
			for (int i = 0; i < roleRightInfos.length; i++) {
				roleRights[i] = changeRoleRightInfoToEntity(roleRightInfos[i]);
				roleRights[i].setId(ObjectUtility.getNewObjectID36());
			}
			// Unlike saveRoleRight, the role is read through RoleService instead of the cache, and
			// its own getLogInfo supplies the log text.
			Role role = roleService.selectRole(roleId);
			if (roleRights != null && roleRights.length != 0) {
				res = service.removeRoleRight(roleRights, roleId);
				if (res)
					LogRecordUtil.writeLog(userEntityInfo, "授权", "成功", role.getLogInfo(), LogType.Grant, role.getId());
				else
					LogRecordUtil.writeLog(userEntityInfo, "授权", "失败", role.getLogInfo(), LogType.Grant, role.getId());
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[] {});
		}
		return res;
	}

	
	/**
	 * An empty array leaves rightType at 0 and still passes an empty batch to reAddRoleRight along
	 * with roleId.
	 */
	public boolean addRoleRight(RoleRightInfo[] roleRightInfos, String roleId, String userName) throws VCIError {
		boolean res = true;
		RoleRight[] roleRights = null;
		try {
			RoleService roleService = new RoleService();
			int rightType = 0;
			if (roleRightInfos.length > 0) {
				rightType = roleRightInfos[0].rightType;
			}
			roleRights = new RoleRight[roleRightInfos.length];
			for (int i = 0; i < roleRightInfos.length; i++) {
				roleRights[i] = changeRoleRightInfoToEntity(roleRightInfos[i]);
				roleRights[i].setId(ObjectUtility.getNewObjectID36());
			}
			Role role = roleService.selectRole(roleId);
			// reAddRoleRight gets the role id and the first entry's rightType, as in
			// saveRoleRight.
			res = service.reAddRoleRight(roleRights, roleId, rightType);
			LogRecordUtil.writeLog(userEntityInfo, "增加授权", "成功", role.getLogInfo(), LogType.Grant, role.getId());
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[] {});
		}
		return res;
	}

	/**
	 * Same mapping as addRoleRight, but it calls reAddRoleRightWithNoCheck, which receives no
	 * roleId, and the log status follows the returned result.
	 */
	public boolean addRoleRightWithNoCheck(RoleRightInfo[] roleRightInfos, String roleId, String userName) throws VCIError {
		boolean res = true;
		RoleRight[] roleRights = null;
		try {
			RoleService roleService = new RoleService();
			int rightType = 0;
			if (roleRightInfos.length > 0) {
				rightType = roleRightInfos[0].rightType;
			}
			roleRights = new RoleRight[roleRightInfos.length];
			for (int i = 0; i < roleRightInfos.length; i++) {
				roleRights[i] = changeRoleRightInfoToEntity(roleRightInfos[i]);
				roleRights[i].setId(ObjectUtility.getNewObjectID36());
			}
			Role role = roleService.selectRole(roleId);
			res = service.reAddRoleRightWithNoCheck(roleRights, rightType);

			if (res)
				LogRecordUtil.writeLog(userEntityInfo, "增加授权", "成功", role.getLogInfo(), LogType.Grant, role.getId());
			else
				LogRecordUtil.writeLog(userEntityInfo, "增加授权", "失败", role.getLogInfo(), LogType.Grant, role.getId());
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[] {});
		}
		return res;
	}

	/**
	 * 通过角色查询权限列表
	 *
	 * @param roleId   String
	 * @param userName String
	 * @return RoleRightInfo[]
	 * @throws VCIError
	 */
	public RoleRightInfo[] getRoleRightList(String roleId, String userName) throws VCIError {
		RoleRightInfo[] roleRightInfos = null;
		try {
			// The list is always requested with rightType 0, whatever the caller passes.
			int rightType = 0;
			List<RoleRight> ls = service.getRoleRightList(roleId, rightType);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[] {});
		}
		return roleRightInfos;
	}

	// 按权限类型查询角色权限
	public RoleRightInfo[] getRoleRightListByType(String[] rightType) throws VCIError {
		RoleRightInfo[] roleRightInfos = null;
		try {
			// The rightType array goes to the service unchanged, so its meaning and any handling
			// of null or empty input depend on RoleRightService.
			List<RoleRight> ls = service.getRoleRightListByType(rightType);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[] {});
		}
		return roleRightInfos;
	}

	// 按功能模块查询角色权限
	public RoleRightInfo[] getRoleRightByModule(String funcId, String userName) throws VCIError {
		RoleRightInfo[] roleRightInfos = null;
		try {
			List<RoleRight> ls = service.getRoleRightByModule(funcId, userName);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			// This method reports failures with code "120601", while the other queries use "0".
			throw new VCIError("120601", new String[] {});
		}
		return roleRightInfos;
	}

	/**
	 * 查本人全部权限
	 *
	 * @param userName String
	 * @return RoleRightInfo[]
	 * @throws VCIError
	 */
	public RoleRightInfo[] getRoleRightByUserName(String userName) throws VCIError {
		RoleRightInfo[] roleRightInfos = null;
		try {
			// Returns the rights the service links to this user name. An empty service list gives
			// an empty array, never null.
			List<RoleRight> ls = service.getRoleRightByUserName(userName);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[] {});
		}
		return roleRightInfos;
	}

	public RoleRightInfo[] getFunctionRoleRightByUserName(String userName) throws VCIError {
		RoleRightInfo[] roleRightInfos = null;
		try {
			// Same mapping as getRoleRightByUserName, but over the service's function-specific
			// query.
			List<RoleRight> ls = service.getFunctionRoleRightByUserName(userName);
			roleRightInfos = new RoleRightInfo[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				roleRightInfos[i] = changeRoleRightEntityToInfo(ls.get(i));
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[] {});
		}
		return roleRightInfos;
	}

	// 将RoleRight实体转化为RoleRightInfo对象
	private RoleRightInfo changeRoleRightEntityToInfo(RoleRight roleRight) {
		RoleRightInfo info = new RoleRightInfo();
		// Null ids are replaced with empty strings so that the transfer object never carries null
		// in its string fields.
		info.id = roleRight.getId() == null ? "" : roleRight.getId();
		info.roleId = roleRight.getRoleId() == null ? "" : roleRight.getRoleId();

		info.rightValue = roleRight.getRightValue();
		info.rightType = roleRight.getRightType();
		// rightValue and rightType are copied as they are, since primitive fields cannot be null.
		info.funcId = roleRight.getFuncId() == null ? "" : roleRight.getFuncId();

		return info;
	}

	// 将RoleRightInfo对象转化为RoleRight实体
	private RoleRight changeRoleRightInfoToEntity(RoleRightInfo roleRightInfo) {
		// The id set here is overwritten by every caller in this class with a new object id.
		RoleRight entity = new RoleRight();
		entity.setId(roleRightInfo.id);
		entity.setFuncId(roleRightInfo.funcId);
		entity.setRoleId(roleRightInfo.roleId);
		entity.setRightType(roleRightInfo.rightType);
		entity.setRightValue(roleRightInfo.rightValue);
		entity.setCreateUser(roleRightInfo.createUser);
		// createTime and modifyTime are epoch milliseconds; a value of 0 becomes the epoch date,
		// not null.
		entity.setCreateTime(new Date(roleRightInfo.createTime));
		entity.setModifyTime(new Date(roleRightInfo.modifyTime));
		entity.setModifyUser(roleRightInfo.modifyUser);
		entity.setLicensor(roleRightInfo.licensor);
		return entity;
	}

	public boolean clearRoleRight(String roleId, String userName, int functionType) {
		// Has no try block, so exceptions from the service reach the caller unwrapped; userName is
		// not forwarded.
		return service.clearRoleRight(roleId, functionType);
	}
}
