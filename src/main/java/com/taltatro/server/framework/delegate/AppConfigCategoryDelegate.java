/*
 * Converts category transfer objects (AppConfigCategoryInfo) to AppConfigCategory entities and
 * back, and checks category rules before handing persistence to AppConfigCategoryService. Names
 * must be unique. A category that still has details cannot be deleted; AppConfigDetailService
 * checks this. Each public operation maps unexpected failures to a VCIError with its own code:
 * 107002 save, 107003 update, 107004 delete, 107005 list and 107006 get. A VCIError raised by one
 * of the checks is rethrown unchanged, so its specific code reaches the caller.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.AppConfigCategoryInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.framework.appConfig.AppConfigCategory;
import com.taltatro.server.framework.appConfig.AppConfigCategoryService;
import com.taltatro.server.framework.appConfig.AppConfigDetailService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppConfigCategoryDelegate extends BaseDelegate {
	/**
	 * Assigned in the constructor from getUserEntity(), so it can only be built after
	 * super(userEntityInfo) has run.
	 */
	AppConfigCategoryService service = null;

	public AppConfigCategoryDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new AppConfigCategoryService(getUserEntity());
	}

	public String saveAppConfigCategory(AppConfigCategoryInfo info)
			throws VCIError {

		// A null, empty or whitespace-only id is replaced by a newly generated one, which is also
		// the return value; an id the caller supplied is kept.
		if (StringUtils.isBlank(info.id)) {
			String id = ObjectUtility.getNewObjectID36();
			info.id = id;
		}
		try {
			// Any stored category with this name and a non-empty id blocks the insert with 107001,
			// even if it has the same id the caller passed.
			AppConfigCategory cInfo = service.getAppConfigCategoryByName(info.name);
			if (null != cInfo && !cInfo.getId().equals("")) {
				throw new VCIError("107001", new String[] {});
			}
			service.saveAppConfigCategory(convertAppConfigCategoryInfoToAppConfigCategory(info));
		} catch (VCIError ex) {
			// Rethrown as is so the 107001 code is not replaced by the generic 107002 below.
			throw ex;
		} catch (Exception ex) {
			throw new VCIError("107002", new String[] {});
		}
		return info.id;
	}

	public boolean updateAppConfigCategory(AppConfigCategoryInfo info)
			throws VCIError {
		boolean res = false;
		try {
			AppConfigCategory cInfo = service.getAppConfigCategoryByName(info.name);
			// The name may only belong to the record being updated. For example, if name "A" is
			// held by id x, an update of x passes, but an update of y that renames it to "A" fails
			// with 107001.
			if (null != cInfo && !cInfo.getId().equals(info.id)) {
				throw new VCIError("107001", new String[] {});
			}
			res = service.updateAppConfigCategory(convertAppConfigCategoryInfoToAppConfigCategory(info));
			return res;
		} catch (VCIError ex) {
			throw ex;
		} catch (Exception ex) {
			throw new VCIError("107003", new String[] {});
		}
	}

	public boolean deleteAppConfigCategory(String[] ids) throws VCIError {
		boolean res = false;
		try {
			AppConfigDetailService aService = new AppConfigDetailService(getUserEntity());
			// If any of the ids still has details, nothing is deleted and 107007 is raised.
			boolean hasDetail = aService.hasAppConfigDetail(ids);
			if(hasDetail){
				throw new VCIError("107007", new String[] {});
			}
			res = service.deleteAppConfigCategory(ids);
			return res;
		} catch (VCIError ex) {
			throw ex;
		} catch (Exception ex) {
			throw new VCIError("107004", new String[] {});
		}
	}

	public AppConfigCategoryInfo[] getAppConfigCategorys() throws VCIError {
		AppConfigCategoryInfo[] infos = new AppConfigCategoryInfo[0];
		try {
			List<AppConfigCategory> list = service.getAppConfigCategorys();
			// An empty list yields a zero-length array, never null.
			AppConfigCategory[] objects = list.toArray(new AppConfigCategory[] {});
			infos = convertAppConfigCategorysToAppConfigCategoryInfos(objects);
		} catch (Exception ex) {
			throw new VCIError("107005", new String[] {});
		}
		return infos;
	}

	public AppConfigCategoryInfo getAppConfigCategoryById(String id) throws VCIError {
		AppConfigCategoryInfo info = new AppConfigCategoryInfo();
		try {
			AppConfigCategory object = service.getAppConfigCategoryById(id);
			// If the service returns null, the conversion's getId() call throws, so the caller
			// gets 107006 rather than a null result.
			info = convertAppConfigCategoryToAppConfigCategoryInfo(object);
		} catch (Exception ex) {
			throw new VCIError("107006", new String[] {});
		}
		return info;
	}

	public AppConfigCategoryInfo[] convertAppConfigCategorysToAppConfigCategoryInfos(
			AppConfigCategory[] objects) {
		AppConfigCategoryInfo[] infos = new AppConfigCategoryInfo[objects.length];
		int i = 0;
		for (AppConfigCategory obj : objects) {
			infos[i++] = convertAppConfigCategoryToAppConfigCategoryInfo(obj);
		}
		return infos;
	}

	public AppConfigCategoryInfo convertAppConfigCategoryToAppConfigCategoryInfo(
			AppConfigCategory object) {
		AppConfigCategoryInfo info = new AppConfigCategoryInfo();
		// Null entity fields become empty strings, so the transfer object never carries a null id,
		// name or desc.
		info.id = object.getId() == null ? "" : object.getId();
		info.name = object.getName() == null ? "" : object.getName();
		info.desc = object.getDesc() == null ? "" : object.getDesc();
		return info;
	}

	public AppConfigCategory[] convertAppConfigCategoryInfosToAppConfigCategorys(
			AppConfigCategoryInfo[] infos) {
		AppConfigCategory[] objects = new AppConfigCategory[infos.length];
		int i = 0;
		for (AppConfigCategoryInfo info : infos) {
			objects[i++] = convertAppConfigCategoryInfoToAppConfigCategory(info);
		}
		return objects;
	}

	public AppConfigCategory convertAppConfigCategoryInfoToAppConfigCategory(
			AppConfigCategoryInfo info) {
		AppConfigCategory object = new AppConfigCategory();
		// Copied without null handling; null fields in the info reach the entity unchanged.
		object.setId(info.id);
		object.setName(info.name);
		object.setDesc(info.desc);
		return object;
	}

}
