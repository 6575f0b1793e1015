/*
 * Bridges the corba data structs and the server services for system settings and special
 * characters. Each public method builds a fresh service, often copies the caller's user entity
 * into it, and converts between structs and entities with the private helpers. Adds, updates and
 * the id-based deletes each write a log entry per record. Write paths turn service exceptions into
 * VCIError codes, while several read paths only print them.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.corba.framework.data.DataSourceInfo;
import com.taltatro.corba.framework.data.SpecialCharClsfInfo;
import com.taltatro.corba.framework.data.SpecialCharInfo;
import com.taltatro.corba.framework.data.SystemCfgInfo;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.framework.systemConfig.SystemCfg;
import com.taltatro.server.framework.systemConfig.SystemCfgService;
import com.taltatro.server.framework.systemConfig.specialchar.SpecialChar;
import com.taltatro.server.framework.systemConfig.specialchar.SpecialCharService;
import com.taltatro.server.framework.systemConfig.specialcharclsf.SpecialCharClsf;
import com.taltatro.server.framework.systemConfig.specialcharclsf.SpecialCharClsfService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SystemCfgDelegate extends BaseDelegate {

	// 优先取应用配置中的值，未配置时取配置文件中的值
	public String getConfigValue(String key) throws VCIError {
	    // The lookup runs under a user entity of three empty strings. A record counts only when
	    // its id is non-blank, so an entry with a blank id falls through to the properties file
	    // even if its value is set.
	    AppConfigDetailInfo acdi = new AppConfigDetailDelegate(new UserEntityInfo("", "", "")).getAppConfigDetailByKey(key);
		if (acdi != null && StringUtils.isNotBlank(acdi.id)) {
			return acdi.value;
		} else {
			return CommonProperties.getStringProperty(key);
		}
	}
	
	/**
	 * Returns one converted struct per row of the given type, in the service's order; an empty
	 * result gives an empty array.
	 */
	public SystemCfgInfo[] fetchSystemCfgInfo(String type) throws VCIError {
		List<SystemCfg> list = null;
		try {
				SystemCfgService systemCfgService = new SystemCfgService();
				list = systemCfgService.selectSystemCfgByType(type);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		int size = list.size();
		SystemCfgInfo[] systemCfgInfo = new SystemCfgInfo[size];
		for (int i = 0;i < size;i++) {
			systemCfgInfo[i] = changeSystemCfgToSystemCfgInfo(list.get(i));
		}
		return systemCfgInfo;
	}

	// *****************Special Char*****************

	public String saveSpecialCharClsf(SpecialCharClsfInfo specialCharClsfInfo,UserEntityInfo userEntityInfo) throws VCIError {
		SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
		UserEntityDelegate.setUserEntityToService(specialCharClsfService, userEntityInfo);
		// Names must be unique: an existing classification with this name rejects the save with
		// 10061 before any id is generated.
		SpecialCharClsf checkSpecialCharClsf = specialCharClsfService
				.selectSpecialCharClsfByName(specialCharClsfInfo.name);
		if (checkSpecialCharClsf != null) {
			throw new VCIError("10061", new String[] {});
		}
		// The new id is written into the caller's struct as well as returned, so the caller's
		// struct is changed even if the save then fails.
		String id = ObjectUtility.getNewObjectID36();
		specialCharClsfInfo.id = id;
		try {
			SpecialCharClsf special = changeSpecialCharClsfInfoToSpecialCharClsf(specialCharClsfInfo);
			specialCharClsfService.saveSpecialCharClsf(special);

			LogRecordUtil.writeLog(userEntityInfo, "添加", "成功", special.getLogInfo(), LogType.General,
					special.getId());
		} catch (Exception e) {
			e.printStackTrace();
			 throw new VCIError("150008", new String[] {  });
		}
		return id;
	}

	public boolean updateSpecialCharClsf(SpecialCharClsfInfo specialCharClsfInfo,UserEntityInfo userEntityInfo) throws VCIError {
		SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
		SpecialCharClsf checkSpecialCharClsf = specialCharClsfService
				.selectSpecialCharClsfByName(specialCharClsfInfo.name);
		UserEntityDelegate.setUserEntityToService(specialCharClsfService,userEntityInfo);
		// A name match only counts as a clash when it belongs to another id, so saving a
		// classification under its own current name passes.
		if (checkSpecialCharClsf != null && !checkSpecialCharClsf.getId().equals(specialCharClsfInfo.id)) {
			throw new VCIError("10063", new String[] {  });
		} else {
			try {
				SpecialCharClsf specia = changeSpecialCharClsfInfoToSpecialCharClsf(specialCharClsfInfo);
				// The stored record is read before the update so the log can pair its old text
				// with the new; reading it afterwards would log the new state twice.
				SpecialCharClsf speciaBefore = specialCharClsfService.selectSpecialCharClsfById(specia.getId());
				specialCharClsfService.updateSpecialCharClsf(specia);
				StringBuilder logres = new StringBuilder();
				logres.append("更新前：" + speciaBefore.getLogInfo());
				logres.append(" 更新后:" + specia.getLogInfo());
				LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", logres.toString(), LogType.General,
						specia.getId());
			} catch (Exception e) {
				e.printStackTrace();
				 throw new VCIError("150012", new String[] {  });
			}
			return true;
		}
	}

	/**
	 * pageNo and pageSize go to the service unchanged.
	 */
	public SpecialCharClsfInfo[] getSpecialCharClsfList(int pageNo, int pageSize) throws VCIError {
		SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
		List<SpecialCharClsf> list = null;
		try {
			list = specialCharClsfService.getSpecialCharClsfList(pageNo, pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int size = list.size();
		SpecialCharClsfInfo[] specialCharClsfInfo = new SpecialCharClsfInfo[size];

		for (int i = 0; i < size; i++) {
			specialCharClsfInfo[i] = changeSpecialCharClsfToSpecialCharClsfInfo(list.get(i));
		}
		return specialCharClsfInfo;
	}

	/**
	 * Unlike the other readers this declares no VCIError and catches nothing, so a service
	 * exception reaches the caller as is; characters are fetched through the classification
	 * service.
	 */
	public  SpecialCharInfo[] getBychar(String plscsfoId){
		SpecialCharInfo[] specialCharInfos=null;
		SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
		List<SpecialChar> specialCharList=specialCharClsfService.getbyChar(plscsfoId);
		specialCharInfos=new SpecialCharInfo[specialCharList.size()];
		for(int i=0; i<specialCharList.size();i++){
			specialCharInfos[i]=changeSpecialCharToSpecialCharInfo(specialCharList.get(i));
		}
		return specialCharInfos;
	}
	/**
	 * Unpaged variant that converts the whole list the service returns.
	 */
	public SpecialCharClsfInfo[] getSpecialCharClsfList() throws VCIError {
		SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
		List<SpecialCharClsf> list = null;
		try {
			list = specialCharClsfService.getSpecialCharClsfList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int size = list.size();
		SpecialCharClsfInfo[] specialCharClsfInfo = new SpecialCharClsfInfo[size];

		for (int i = 0; i < size; i++) {
			specialCharClsfInfo[i] = changeSpecialCharClsfToSpecialCharClsfInfo(list.get(i));
		}
		return specialCharClsfInfo;
	}

	public int getSpecialCharClsTotal() throws VCIError {
		int total = 0;
		try {
			total = new SpecialCharClsfService().getSpecialCharClsTotal();
		} catch (Exception e) {
			// Any failure becomes 150117, and unlike most handlers here the exception is not
			// printed.
			throw new VCIError("150117", new String[] {  });
		}
		return total;
	}

	public boolean deletSpecialCharClsf(String[] ids,UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
		try {
			UserEntityDelegate.setUserEntityToService(specialCharClsfService, userEntityInfo);

			// Records are read before the delete so their log text survives it. The map is keyed
			// by log text, so two records with identical text share one entry holding the later
			// id; insertion order keeps logs in the order of ids.
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			for (String id : ids) {
				SpecialCharClsf specia = specialCharClsfService.selectSpecialCharClsfById(id);
				map.put(specia.getLogInfo(), specia.getId());
			}
			// Logs are written only after this call returns, so an exception here writes no log
			// and surfaces as 150002.
			rs = specialCharClsfService.deleteSpecialCharClsfByHQL(ids);

			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String speciaId = it.next();
				LogRecordUtil.writeLog(userEntityInfo, "删除", "成功", speciaId, LogType.General,map.get(speciaId));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("150002", new String[] {   });
		}
		return rs;

	}

	public String saveSpecialChar(SpecialCharInfo[] specialCharInfos,UserEntityInfo userEntityInfo) throws VCIError {
		SpecialCharService specialCharService = new SpecialCharService();
		int length = specialCharInfos.length;
		UserEntityDelegate.setUserEntityToService(specialCharService,userEntityInfo);
		// Every item is checked before any is saved, so one existing match on parent and value
		// rejects the whole batch with 10060 and nothing is written.
		for (int i = 0; i < length; i++) {
			SpecialChar checksPecialChar = specialCharService.getSepcialCharByClsfIdAndVal(
							specialCharInfos[i].parentId, specialCharInfos[i].value);
			if (checksPecialChar != null) {
				throw new VCIError("10060", new String[] {""});
			}
		}
		// Each item gets its own id, written back into the caller's array, then is saved and
		// logged in turn; a failure stops with 150006 after earlier items have already been saved
		// and logged.
		for (int i = 0; i < length; i++) {
			String id = ObjectUtility.getNewObjectID36();
			specialCharInfos[i].id = id;
			try {
				SpecialChar specia = changeSpecialCharInfoToSpecialChar(specialCharInfos[i]);
				specialCharService.saveSpecialChar(specia);
				LogRecordUtil.writeLog(userEntityInfo, "添加", "成功", specia.getLogInfo(), LogType.General,
                    specia.getId());
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new VCIError("150006", new String[] {   });
			}
		}
		// The result is always the empty string; callers get the new ids from the structs they
		// passed in.
		return "";
	}

	public boolean updateSpecialChar(SpecialCharInfo specialCharInfo,UserEntityInfo userEntityInfo) throws VCIError {
		SpecialCharService specialCharService = new SpecialCharService();
		UserEntityDelegate.setUserEntityToService(specialCharService, userEntityInfo);
		SpecialChar checksPecialChar = specialCharService.getSepcialCharByClsfIdAndVal(specialCharInfo.parentId,
				specialCharInfo.value);
		// Uniqueness is per parent and value; a match on the item's own id is allowed, any other
		// match raises 10062.
		if (checksPecialChar != null && !checksPecialChar.getId().equals(specialCharInfo.id)) {
			throw new VCIError("10062", new String[] {  });

		} else {
			try {
				SpecialChar specia = changeSpecialCharInfoToSpecialChar(specialCharInfo);
				// Read before the update for the same reason as in the classification update: the
				// log needs the old text.
				SpecialChar speciaBefore = specialCharService.getSepcialCharById(specia.getId());
				specialCharService.updateSpecialChar(specia);
				StringBuilder logres = new StringBuilder();
				logres.append("更新前：" + speciaBefore.getLogInfo());
				logres.append(" 更新后:" + specia.getLogInfo());
				LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", logres.toString(), LogType.General,
						specia.getId());
			} catch (Exception e) {
				e.printStackTrace();
				throw new VCIError("150010", new String[] {   });
			}
			return true;
		}
	}


	public boolean deletSpecialChar(String[] ids,UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		SpecialCharService specialCharService = new SpecialCharService();

		try {
			UserEntityDelegate.setUserEntityToService(specialCharService, userEntityInfo);
			// Same scheme as the classification delete: read each record for its log text, delete
			// by HQL, then one log per map entry; duplicate log text collapses to one entry, and
			// errors become 150001.
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

			for (String id : ids) {
				SpecialChar spe = specialCharService.getSepcialCharById(id);
				map.put(spe.getLogInfo(), spe.getId());
			}
			rs = specialCharService.deleteSpecialCharByHql(ids);
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String logKey = it.next();
				LogRecordUtil.writeLog(userEntityInfo, "删除", "成功", logKey, LogType.General,map.get(logKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("150001", new String[] { });
		}
		return rs;
	}

	public SpecialCharInfo[] fetchSpecialChar(String classId) throws VCIError {
		SpecialCharService specialCharService = new SpecialCharService();
		List<SpecialChar> list = null;
		try {
			// Characters of one classification, looked up by its id.
			list = specialCharService.getSepcialCharByClsfId(classId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int size = list.size();
		SpecialCharInfo[] specialCharInfo = new SpecialCharInfo[size];

		for (int i = 0; i < size; i++) {
			specialCharInfo[i] = changeSpecialCharToSpecialCharInfo(list.get(i));
		}
		return specialCharInfo;
	}

	public boolean deleteSpecialCharByParentId(String id,UserEntityInfo userEntityInfo) throws VCIError {
		// The service result replaces this initial true; unlike the id-based deletes this path
		// writes no log.
		boolean rs = true;
		SpecialCharService specialCharService = new SpecialCharService();
		this.changeUserEntityInfoToUserEntity(userEntityInfo);
		try {
		    UserEntityDelegate.setUserEntityToService(specialCharService, userEntityInfo);
			// Service failures are printed and swallowed, so the method then returns false.
			rs = specialCharService.deleteSpecialCharByParentId(id);
		} catch (Exception e) {
			e.printStackTrace();
			rs = false;
		}
		return rs;
	}

	/**
	 * Null name and desc become empty strings; the id is copied as is.
	 */
	private SpecialCharClsfInfo changeSpecialCharClsfToSpecialCharClsfInfo(
			SpecialCharClsf specialCharClsf) {
		SpecialCharClsfInfo specialCharClsfInfo = new SpecialCharClsfInfo();
		specialCharClsfInfo.id = specialCharClsf.getId();
		specialCharClsfInfo.name = specialCharClsf.getName() == null ? "" : specialCharClsf.getName();
		specialCharClsfInfo.desc = specialCharClsf.getDesc() == null ? "" : specialCharClsf.getDesc();
		return specialCharClsfInfo;
	}

	/**
	 * Reverse of the above: empty id, desc or name become null, so an empty id reaches the service
	 * as null.
	 */
	private SpecialCharClsf changeSpecialCharClsfInfoToSpecialCharClsf(
			SpecialCharClsfInfo specialCharClsfInfo) {
		SpecialCharClsf specialCharClsf = new SpecialCharClsf();
		specialCharClsf.setId("".equals(specialCharClsfInfo.id) ? null : specialCharClsfInfo.id);
		specialCharClsf.setDesc("".equals(specialCharClsfInfo.desc) ? null : specialCharClsfInfo.desc);
		specialCharClsf.setName("".equals(specialCharClsfInfo.name) ? null : specialCharClsfInfo.name);
		return specialCharClsf;
	}

	/**
	 * Empty id, value or parentId become null before the entity reaches the service.
	 */
	private SpecialChar changeSpecialCharInfoToSpecialChar(SpecialCharInfo specialCharInfo) {
		SpecialChar specialChar = new SpecialChar();
		specialChar.setId("".equals(specialCharInfo.id) ? null : specialCharInfo.id);
		specialChar.setValue("".equals(specialCharInfo.value) ? null : specialCharInfo.value);
		specialChar.setParentId("".equals(specialCharInfo.parentId) ? null : specialCharInfo.parentId);
		return specialChar;
	}

	/**
	 * Only value is defaulted to empty; id and parentId are copied even when null.
	 */
	private SpecialCharInfo changeSpecialCharToSpecialCharInfo(SpecialChar specialChar) {
		SpecialCharInfo specialCharInfo = new SpecialCharInfo();
		specialCharInfo.id = specialChar.getId();
		specialCharInfo.value = specialChar.getValue() == null ? "" : specialChar.getValue();
		specialCharInfo.parentId = specialChar.getParentId();
		return specialCharInfo;
	}
	
	/**
	 * Empty id, name or value become null, while the reverse conversion below copies all three
	 * unchanged, nulls included.
	 */
	public SystemCfg changeSystemCfgInfoToSystemCfg(SystemCfgInfo systemCfgInfo) {
		SystemCfg systemCfg = new SystemCfg();
		systemCfg.setId("".equals(systemCfgInfo.id) ? null:systemCfgInfo.id);
		systemCfg.setName("".equals(systemCfgInfo.name) ? null:systemCfgInfo.name);
		systemCfg.setValue("".equals(systemCfgInfo.value) ? null : systemCfgInfo.value);
		return systemCfg;
	}
	public SystemCfgInfo changeSystemCfgToSystemCfgInfo(SystemCfg systemCfg) {
		SystemCfgInfo systemCfgInfo = new SystemCfgInfo();
		systemCfgInfo.id =systemCfg.getId();
		systemCfgInfo.name =systemCfg.getName();
		systemCfgInfo.value = systemCfg.getValue();
		return systemCfgInfo;
	}

	/**
	 * Copies only modules, ip and user name into a fresh UserEntity.
	 */
	public UserEntity changeUserEntityInfoToUserEntity(UserEntityInfo info) {
		UserEntity entity = new UserEntity();
		entity.setModule(info.modules);
		entity.setIp(info.ip);
		entity.setUserName(info.userName);
		return entity;
	}
	
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo info = new DataSourceInfo();
		SystemCfgService systemCfgService = new SystemCfgService();
		// One struct goes through two service calls, data source details then log size, and is
		// returned as they leave it.
		systemCfgService.getDataSourceInfo(info);
		systemCfgService.getLogSize(info);
		return info;
	}
}
