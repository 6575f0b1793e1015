/*
 * Manages configuration detail entries by pairing writes through AppConfigDetailService with cache
 * maintenance. Duplicate-key checks and all reads go through ConfigCacheProvider. After a save,
 * update or delete succeeds, the same entry is written to or removed from AppConfigDetailCatch,
 * which keeps later reads in line with the write. Keys must be unique, and this is checked against
 * the cached entry for the key before anything is written. Errors are reported as VCIError codes
 * 106001 to 106006, and check failures (106001) are passed through unchanged.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.cache.ConfigCacheProvider;
import com.taltatro.server.framework.appConfig.AppConfigCategory;
import com.taltatro.server.framework.appConfig.AppConfigCategoryService;
import com.taltatro.server.framework.appConfig.AppConfigDetail;
import com.taltatro.server.framework.appConfig.AppConfigDetailService;
import com.taltatro.server.framework.appConfig.AppConfigUtils;
import com.taltatro.server.framework.cache.AppConfigDetailCatch;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppConfigDetailDelegate extends BaseDelegate {
	AppConfigDetailService service = null;

	public AppConfigDetailDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new AppConfigDetailService(getUserEntity());
	}

	public String saveAppConfigDetail(AppConfigDetailInfo info)
			throws VCIError {

		// A blank id gets a freshly generated one, which is returned even when the service reports
		// failure.
		if (StringUtils.isBlank(info.id)) {
			String id = ObjectUtility.getNewObjectID36();
			info.id = id;
		}
		try {
			// A cached entry under the same key with a non-empty id means the key is taken, so
			// 106001 is raised before any write.
			AppConfigDetailInfo cInfo = ConfigCacheProvider.getAppConfig(info.key);
			if (null != cInfo && !cInfo.id.equals("")) {
				throw new VCIError("106001", new String[] {});
			}
			boolean success = service.saveAppConfigDetail(AppConfigUtils.convertConfigInfoToConfig(info));
			// The cache is only touched when the service reports success; a false result leaves
			// the cache as it was.
			if(success){
				AppConfigDetailCatch.setAppConfig(info);
			}
		} catch (VCIError ex) {
			throw ex;
		} catch (Exception ex) {
			throw new VCIError("106002", new String[] {});
		}
		return info.id;
	}

	public boolean updateAppConfigDetail(AppConfigDetailInfo info)
			throws VCIError {
		boolean res = false;
		try {
			AppConfigDetailInfo cInfo = ConfigCacheProvider.getAppConfig(info.key);
			// The key may only belong to the entry being updated; a cached entry with the same key
			// and another id raises 106001.
			if (null != cInfo && !cInfo.id.equals(info.id)) {
				throw new VCIError("106001", new String[] {});
			}
			res = service.updateAppConfigDetail(AppConfigUtils.convertConfigInfoToConfig(info));
			if (res) {
				AppConfigDetailCatch.setAppConfig(info);
			}
			return res;
		} catch (VCIError ex) {
			throw ex;
		} catch (Exception ex) {
			throw new VCIError("106003", new String[] {});
		}
	}

	public boolean deleteAppConfigDetail(String[] ids) throws VCIError {
		boolean res = false;
		try {
			res = service.deleteAppConfigDetail(ids);
			if (res) {
				// Each id is evicted from the cache only after the service reports success for the
				// whole batch.
				for(int i=0;i<ids.length;i++){
					AppConfigDetailCatch.delConfigById(ids[i]);
				}
			}
			return res;
		} catch (Exception ex) {
			throw new VCIError("106004", new String[] {});
		}
	}

	public AppConfigDetailInfo[] getAppConfigDetails() throws VCIError {
		// Not wrapped in try/catch, so unchecked exceptions from the provider propagate without a
		// 1060xx code.
		AppConfigDetailInfo[] infos = ConfigCacheProvider.getAllConfig();
		return infos;
	}

	public AppConfigDetailInfo[] getAppConfigDetailsByCatId(String clsfId) throws VCIError {
		try {
			AppConfigDetailInfo[] infos = ConfigCacheProvider.getAllConfig();
			List<AppConfigDetailInfo> list = new ArrayList<AppConfigDetailInfo>();
			for (int i=0;i<infos.length;i++) {
				// Exact, case-sensitive match on category id; results keep the order of the cached
				// array.
				if(infos[i].categoryId.equals(clsfId)){
					list.add(infos[i]);
				}
			}
			return list.toArray(new AppConfigDetailInfo[]{});
		} catch (Exception ex) {
			throw new VCIError("106005", new String[] {});
		}
	}
	
	public AppConfigDetailInfo[] getAppConfigDetailsByCategory(String catName) throws VCIError {
		try {
			// The category is looked up by name with a new UserEntity rather than this delegate's
			// user. If no category has that name, cat is null and cat.getId() throws, which
			// surfaces as 106005.
			AppConfigCategoryService catSrv = new AppConfigCategoryService(new UserEntity());
			AppConfigCategory cat = catSrv.getAppConfigCategoryByName(catName);
			AppConfigDetailInfo[] infos = ConfigCacheProvider.getAllConfig();
			List<AppConfigDetailInfo> list = new ArrayList<AppConfigDetailInfo>();
			for (int i=0;i<infos.length;i++) {
				if(infos[i].categoryId.equals(cat.getId())){
					list.add(infos[i]);
				}
			}
			return list.toArray(new AppConfigDetailInfo[]{});
		} catch (Exception ex) {
			throw new VCIError("106005", new String[] {});
		}
	}

	public AppConfigDetailInfo getAppConfigDetailById(String id) throws VCIError {
		try {
			AppConfigDetailInfo info=ConfigCacheProvider.getAppConfigById(id);
			return info;
		} catch (Exception ex) {
			throw new VCIError("106006", new String[] {});
		}
	}

	public AppConfigDetailInfo getAppConfigDetailByKey(String key) throws VCIError {
		try {
			AppConfigDetailInfo info = ConfigCacheProvider.getAppConfig(key);
			return info;
		} catch (Exception ex) {
			throw new VCIError("106006", new String[] {});
		}
	}

	public AppConfigDetailInfo[] getAppConfigDetailsByName(String name) throws VCIError {
		try {
			AppConfigDetailInfo[] infos = ConfigCacheProvider.getAllConfig();
			List<AppConfigDetailInfo> list = new ArrayList<AppConfigDetailInfo>();
			for (int i=0;i<infos.length;i++) {
				// Exact match on name; several entries may share a name, so all matches are
				// returned.
				if(infos[i].name.equals(name)){
					list.add(infos[i]);
				}
			}
			return list.toArray(new AppConfigDetailInfo[]{});
		} catch (Exception ex) {
			throw new VCIError("106005", new String[] {});
		}
	}


	public AppConfigDetailInfo[] convertConfigsToConfigInfos(
			AppConfigDetail[] objects) {
		AppConfigDetailInfo[] infos = new AppConfigDetailInfo[objects.length];
		int i = 0;
		for (AppConfigDetail obj : objects) {
			// Maps entities one-to-one, in order, using the same converter the save and update
			// paths rely on in the other direction.
			infos[i++] = AppConfigUtils.convertConfigToConfigInfo(obj);
		}
		return infos;
	}


}
