/*
 * Bridges module management between the FunctionInfo structs used by callers and the Function
 * entities handled by FunctionService. Most public methods map input with changeFuncInfoToEntity,
 * call the single service built in the constructor, and map results back with
 * changeFuncEntityToInfo. Failures are logged and rethrown as a VCIError whose code depends on the
 * method. deleteModules does not use the service: it builds SQL itself and runs three deletes on
 * the Hibernate session. The four level methods at the end call the service directly with no
 * logging or error translation.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.FunctionInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.framework.funcmng.function.Function;
import com.taltatro.server.framework.funcmng.function.FunctionService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;

public class FunctionDelegate extends BaseDelegate {
	/**
	 * Created once per delegate by either constructor and used by every method except
	 * deleteModules.
	 */
	private FunctionService service = null;

	public FunctionDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new FunctionService(userEntity);
	}

	public FunctionDelegate() {
		service = new FunctionService();
	}

	/**
	 * 保存模块
	 * 
	 * @param info
	 * @throws VCIError
	 */
	public String saveModule(FunctionInfo info) throws VCIError {

		String res = "";
		// A blank id is replaced by a new object id in the caller's info before mapping, so the
		// saved entity and the caller's object carry the same id.
		if (StringUtils.isBlank(info.id)) {
			String id = ObjectUtility.getNewObjectID36();
			info.id = id;
		}
		try {

			res = service.saveModule(changeFuncInfoToEntity(info));

		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return res;

	}

	/**
	 * 修改模块
	 * 
	 * @param info
	 * @throws VCIError
	 */
	public String updateModule(FunctionInfo info) throws VCIError {
		String res = "";
		try {

			// No id is generated here; the update relies on the id that info already carries.
			res = service.updateModule(changeFuncInfoToEntity(info));
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return res;

	}

	/**
	 * 删除模块
	 * 
	 * @param id
	 * @throws VCIError
	 */
	public String deleteModule(String id) throws VCIError {
		String res = "";
		try {
			// Only the id is sent; the meaning of the returned string is left to the service.
			res = service.deleteModule(id);
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return res;

	}

	/**
	 * 根据父节点获得想应的子节点
	 * 
	 * @param parentId
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo[] getModuleListByParentId(String parentId, boolean isAll) throws VCIError {
		FunctionInfo[] functions = null;
		try {
			// An empty list yields a zero-length array, not null; each element is mapped in list
			// order.
			List<Function> list = service.getModuleListByParentId(parentId, isAll);
			functions = new FunctionInfo[list.size()];
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					functions[i] = changeFuncEntityToInfo(list.get(i));
				}
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return functions;
	}

	/**
	 * 根据父节点获得想应的子节点
	 * 
	 * @param parentId
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo[] getChildrenFunctionsByParentId(String parentId, boolean isAll) throws VCIError {
		FunctionInfo[] functions = null;
		try {
			List<Function> list = service.getChildrenFunctionsByParentId(parentId, isAll);
			functions = new FunctionInfo[list.size()];
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Function function = list.get(i);
					functions[i] = changeFuncEntityToInfo(function);
				}
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			// This lookup reports failure with code "120701" instead of the "0" used by the other
			// list methods.
			throw new VCIError("120701", new String[0]);
		}
		return functions;
	}
	
	
	
	
	/**
	 * 根据父节点获得BS模块想应的子节点
	 * 
	 * @param parentId
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo[] getModuleListByParentIdForBS(String parentId, boolean isAll) throws VCIError {
		FunctionInfo[] functions = null;
		try {
			// The same mapping as getModuleListByParentId; only the service query differs.
			List<Function> list = service.getModuleListByParentIdForBS(parentId, isAll);
			functions = new FunctionInfo[list.size()];
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					functions[i] = changeFuncEntityToInfo(list.get(i));
				}
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return functions;
	}
	
	/**
	 * 根据父节点获得CS模块想应的子节点
	 * 
	 * @param parentId
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo[] getModuleListByParentIdForCS(String parentId, boolean isAll) throws VCIError {
		FunctionInfo[] functions = null;
		try {
			// Mirrors the BS variant, differing only in the service query it calls.
			List<Function> list = service.getModuleListByParentIdForCS(parentId, isAll);
			functions = new FunctionInfo[list.size()];
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					functions[i] = changeFuncEntityToInfo(list.get(i));
				}
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return functions;
	}
	
	
	/**
	 * 根据用户和父节点获得相应子节点
	 * 
	 * @param parentId
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo[] getModuleListByRoleRight(String parentId, String userName) throws VCIError {
		FunctionInfo[] functions = null;
		try {
			// Filtering by the user's role rights happens in the service; this method only maps
			// the result to infos.
			List<Function> list = service.getModuleListByRoleRight(parentId, userName);
			functions = new FunctionInfo[list.size()];
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					functions[i] = changeFuncEntityToInfo(list.get(i));
				}
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return functions;
	}
	
	/**
	 * 根据用户和父节点获得相应子节点
	 * 
	 * @param parentId
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo[] getModuleListByRoleRightForBS(String parentId, String userName) throws VCIError {
		FunctionInfo[] functions = null;
		try {
			List<Function> list = service.getModuleListByRoleRightForBS(parentId, userName);
			functions = new FunctionInfo[list.size()];
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					functions[i] = changeFuncEntityToInfo(list.get(i));
				}
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return functions;
	}

	/**
	 * 根据类名获得模块信息
	 * 
	 * @param classPath
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo getModuleByClass(String classPath) throws VCIError {
		FunctionInfo function = null;
		try {
			// Unlike getFunctionObjectById there is no null check, so a null from the service ends
			// in a VCIError instead of an empty info.
			Function fun = service.getModuleByClass(classPath);

			function = changeFuncEntityToInfo(fun);
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("200006", new String[0]);
		}
		return function;

	}

	/**
	 * 根据ID查询功能模块信息
	 * @param funcOid
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo getFunctionObjectById(String funcOid) throws VCIError {
		// Starts from an empty FunctionInfo, so when the service returns null the caller gets that
		// empty object rather than null or an error.
		FunctionInfo function = new FunctionInfo();
		try {
			Function fun = service.getFunctionObjectById(funcOid);
			if(fun != null){
				function = changeFuncEntityToInfo(fun);
			}
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("200006", new String[0]);
		}
		return function;
	}

	/**
	 * 根据名称获得模块信息
	 * 
	 * @param moduleName
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo getModuleByName(String moduleName) throws VCIError {
		FunctionInfo function = null;
		try {
			// Like getModuleByClass, a null result is mapped without a check and ends in a
			// VCIError.
			Function fun = service.getModuleByName(moduleName);

			function = changeFuncEntityToInfo(fun);
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("200006", new String[0]);
		}
		return function;

	}

	/**
	 * 判断是否有子节点
	 * 
	 * @param moduleId
	 * @return
	 * @throws VCIError
	 */
	public int checkChildObject(String moduleId) throws VCIError {
		int res = 0;
		try {
			res = service.checkChildObject(moduleId);

		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return res;
	}

	/**
	 * 将模块对象由info转为entity
	 * 
	 * @param info
	 * @return
	 * @throws VCIError
	 */
	public Function changeFuncInfoToEntity(FunctionInfo info) throws VCIError {
		// Copies fields one to one; the try turns a runtime failure such as a null info into
		// VCIError "110004".
		Function entity = new Function();

		try {
			entity.setId(info.id);
			entity.setName(info.name);
			entity.setParentId(info.parentId);
			entity.setResourceC(info.resourceC);
			entity.setSuffixC(info.suffixC);
			entity.setDesc(info.desc);
			entity.setResourceB(info.resourceB);
			entity.setSuffixB(info.suffixB);
			// seq on the info maps to the entity's sequence property, the one field whose names
			// differ.
			entity.setSequence(info.seq);
			entity.setImage(info.image);
			entity.setIsValid(info.isValid);
			entity.setAliasName(info.aliasName);
			entity.setResourceDotNet(info.resourceDotNet);
			entity.setResourceMobile(info.resourceMobile);
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("110004", new String[0]);
		}
		return entity;

	}

	/**
	 * 将功能符模块由entity转为info
	 * 
	 * @param entity
	 * @return
	 * @throws VCIError
	 */
	public FunctionInfo changeFuncEntityToInfo(Function entity) throws VCIError {
		FunctionInfo info = new FunctionInfo();
		try {
			// Every string that is null on the entity is defaulted to ""; seq and isValid are
			// copied directly.
			info.id = entity.getId() == null ? "" : entity.getId();
			info.name = entity.getName() == null ? "" : entity.getName();
			info.parentId = entity.getParentId() == null ? "" : entity.getParentId();
			info.desc = entity.getDesc() == null ? "" : entity.getDesc();
			info.suffixC = entity.getSuffixC() == null ? "" : entity.getSuffixC();
			info.resourceC = entity.getResourceC() == null ? "" : entity.getResourceC();
			info.resourceB = entity.getResourceB() == null ? "" : entity.getResourceB();
			info.suffixB = entity.getSuffixB() == null ? "" : entity.getSuffixB();
			info.seq = entity.getSequence();
			info.image = entity.getImage() == null ? "" : entity.getImage();
			info.isValid = entity.getIsValid();
			info.aliasName=entity.getAliasName() == null ? "" : entity.getAliasName();
			info.resourceDotNet=entity.getResourceDotNet()==null ? "" : entity.getResourceDotNet();
			info.resourceMobile=entity.getResourceMobile()==null ? "" : entity.getResourceMobile();

		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("110004", new String[0]);
		}
		return info;

	}

	/**
	 * 删除非系统管理菜单项
	 * 
	 * @return
	 * @throws VCIError
	 */
	public boolean deleteModules(String flag) throws VCIError {

		try {
			String conditionSql = null;
			// Flag comparison ignores case: "nonsys" deletes modules whose plmoduleno does not
			// start with '1', and "business" deletes those starting with 5 to 9. A null flag
			// throws here and becomes VCIError "110006".
			if (flag.equalsIgnoreCase("nonsys")) {
				conditionSql = "where plmoduleno not like '1%'";
			} else if (flag.equalsIgnoreCase("business")) {
				conditionSql = "where plmoduleno like '5%' or plmoduleno like '6%' or plmoduleno like '7%' "
						+ "or plmoduleno like '8%' or plmoduleno like '9%'";
			}
			// Any other flag deletes nothing and still returns true.
			if (conditionSql == null) {
				return true;
			}
			String delFuncOperation = new StringBuilder()
					.append("delete from plfuncoperation where plfuncoid in (select ploid from plfunction ")
					.append(conditionSql).append(" )").toString();
			String delRoleRight = new StringBuilder()
					.append("delete from plroleright where plfuncoid in (select ploid from plfunction ")
					.append(conditionSql).append(" )").toString();
			String delFunction = new StringBuilder()
					.append("delete from plfunction ").append(conditionSql).toString();

			// Operations and role rights are deleted first because their subqueries select from
			// plfunction; deleting plfunction first would leave those rows unmatched.
			Session session = HibernateSessionFactory.getSession();
			session.createSQLQuery(delFuncOperation).executeUpdate();
			session.createSQLQuery(delRoleRight).executeUpdate();
			session.createSQLQuery(delFunction).executeUpdate();

		} catch (Throwable e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("110006", new String[0]);
		}

		return true;
	}


	public String[][] getAllDatas(int size) throws VCIError {
		// 实例化并存放数组
		String[][] res = new String[size][23];
		try {
			// size is used for the initial array and is also passed to the service; the array the
			// service returns is what the caller receives.
			res = service.getAllDatas(size);
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			// Unlike most methods here, failure raises a VCIError built with no code.
			throw new VCIError();
		}
		return res;
	}


	public int getAllModelManagementNum() throws VCIError {
		int res = 0;
		try {
			res = service.getAllModelManagementNum();
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError();
		}
		return res;
	}

	public String[][] checkLevel() throws VCIError {
		String[][] res = new String[3000][23];
		try {
			// On success the preallocated array is replaced by the array the service returns.
			res=service.checkLevel();
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return res;
	}


	public boolean importModules(FunctionInfo info)throws VCIError{
		String res = "";
		// The same blank-id fill as saveModule, done before mapping so the imported entity carries
		// the id.
		if (StringUtils.isBlank(info.id)) {
			String id = ObjectUtility.getNewObjectID36();
			info.id = id;
		}
		boolean flag = true;
		try {

			// The method returns true whenever this service call completes without throwing.
			res = service.importModules(changeFuncInfoToEntity(info));
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("0", new String[0]);
		}
		return flag;
	}


	public boolean firstLevel(String plName)throws VCIError{
		// The level methods have no try, so service exceptions reach the caller unlogged and
		// untranslated.
		return  service.firstLevel(plName);
	}

	public String changeFirstLevel(FunctionInfo functionInfo,String plName)throws VCIError{
		// Mapping can still throw VCIError "110004" before the service is reached.
		return service.changeFirstLevel(changeFuncInfoToEntity(functionInfo),plName);
}

	public boolean secondLevel(String plName, String fParentId) throws VCIError {
		return service.secondLevel(plName,fParentId);
	}

	public String changeSecondLevel(FunctionInfo functionInfo,String plName, String fParentId) throws VCIError {
		// The info is mapped and then passed to the service together with plName and fParentId.
		return service.changeSecondLevel(changeFuncInfoToEntity(functionInfo),plName,fParentId);
	}
}
