/*
 * Converts between the CORBA-facing PvolumeInfo and the persisted Pvolume entity, passes each
 * request to one PvolumeService instance, and keeps the volume cache in step with writes that
 * succeed. Write methods first hand the caller's UserEntityInfo to that service through
 * UserEntityDelegate, then call the service, then update VolumeCatch and write a log record
 * through LogRecordUtil. Reads of all volumes, or of one volume by name, come from
 * VolumeCacheProvider rather than the database. Paged reads and preferred-path lookups go through
 * the service. Exceptions from the service are turned into a VCIError with a fixed code for each
 * operation.
 */
package com.taltatro.server.framework.volume.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.PvolumeInfo;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.cache.VolumeCacheProvider;
import com.taltatro.server.framework.cache.VolumeCatch;
import com.taltatro.server.framework.volume.dao.Pvolume;
import com.taltatro.server.framework.volume.service.PvolumeService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * pvolume 逻辑处理层
 */
public class PvolumeDelegate extends BaseDelegate {

	/**
	 * pvolume服务层
	 */
	private PvolumeService pvoSer = new PvolumeService();

	/*
	 * 构造方法
	 * 
	 * @参数 userEntityInfo 用户信息
	 */
	public PvolumeDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
	}

	public PvolumeDelegate() {
	}

	/**
	 * 保存新建pvolume
	 */
	public String savePvolume(PvolumeInfo pvolumeInfo, UserEntityInfo userEntityInfo) throws VCIError {

		// Done before the service call, because the service's callbacks attach their inherited
		// userEntity to what they save.
		UserEntityDelegate.setUserEntityToService(pvoSer, userEntityInfo);
		String id = "";
		// A null, empty or whitespace id gets a fresh ID from ObjectUtility. The new ID is written
		// back into pvolumeInfo, so the copy cached below carries the same id as the stored row.
		if (StringUtils.isBlank(pvolumeInfo.id)) {
			id = ObjectUtility.getNewObjectID36();
			pvolumeInfo.id = id;
		}

		// 通过解析参数， 产生对应的pvolume
		Pvolume pvolume = changePvolumeInfoToPvolume(pvolumeInfo);
		// Any failure in this block, including in the cache update or logging, becomes VCIError
		// 310100.
		try {
			boolean success = this.pvoSer.savePvolume(pvolume);
			// The cache is updated only on success, while the log is written either way with a
			// success or failure text.
			if (success) {
				VolumeCatch.setVolume(pvolumeInfo);
			}
			LogRecordUtil.writeLog(userEntityInfo, "添加", success ? "添加成功" : "添加失败", pvolume.getLogInfo(),
					LogType.General, pvolume.getId());
		} catch (Exception e) {
			throw new VCIError("310100", new String[0]);
		}

		// 返回pvolume ID
		return pvolume.getId();
	}

	/**
	 * 从缓存里获取所有的卷
	 * 
	 * @return 所有的卷
	 */
	public PvolumeInfo[] getAllPvolumes() throws VCIError {
		// Served from the cache without a database query.
		return VolumeCacheProvider.getAllVolumes();
	}

	/**
	 * 获取分页卷
	 */
	public PvolumeInfo[] getPvolumesPage(int pageSize, int pageIndex) throws VCIError {
		List<Pvolume> list = null;
		try {
			// The argument order flips here: this method takes (pageSize, pageIndex), but the
			// service takes (pageIndex, pageSize).
			list = this.pvoSer.getPvolumesPage(pageIndex, pageSize);
		} catch (Exception e) {
			throw new VCIError("310101", new String[0]);
		}
		// Each entity is converted in list order, with nulls turned into empty strings, so the
		// array matches the page one to one.
		int size = list.size();
		PvolumeInfo[] infos = new PvolumeInfo[size];
		for (int i = 0; i < size; i++) {
			infos[i] = this.changePvolumeToPvolumeInfo(list.get(i));
		}
		return infos;
	}

	/**
	 * 通过卷名称从缓存里获取卷
	 * 
	 * @param name
	 *            卷名称
	 */
	public PvolumeInfo getVolumnByName(String name) throws VCIError {
		// Looks up the volume by name in the cache, not in the database.
		return VolumeCacheProvider.getVolume(name);
	}

	/**
	 * 修改根据参数修改Pvolume
	 */
	public boolean updatePvolume(PvolumeInfo pvoInfo, UserEntityInfo userEntityInfo) throws VCIError {
		UserEntityDelegate.setUserEntityToService(pvoSer, userEntityInfo);

		// 根据参数产生Pvolume
		Pvolume pvolume = this.changePvolumeInfoToPvolume(pvoInfo);
		try {
			// Loading the current row first lets the log show before and after values.
			Pvolume pvolumeBefore = this.pvoSer.getProlumeById(pvolume.getId());
			// The update copies onto this same loaded entity, so the old name is kept first.
			String nameBefore = pvolumeBefore.getName();
			boolean success = this.pvoSer.updatePvolume(pvolume);
			if (success) {
				// On a rename, the cache entry under the old name is removed before the new info
				// is stored. For example, renaming vol1 to vol2 drops vol1 and then stores vol2.
				if (!StringUtils.equals(nameBefore, pvoInfo.name)) {
					VolumeCatch.delVolume(nameBefore);
				}
				VolumeCatch.setVolume(pvoInfo);
			}

			StringBuilder logres = new StringBuilder();
			logres.append("更新前：" + pvolumeBefore.getLogInfo());
			logres.append("更新后：" + pvolume.getLogInfo());
			LogRecordUtil.writeLog(userEntityInfo, "更新", success ? "修改成功" : "修改失败", logres.toString(), LogType.General,
					pvolumeBefore.getId());
		} catch (Exception e) {
			// Logs the exception message against the requested id, then reports VCIError 310103.
			LogRecordUtil.writeLog(userEntityInfo, "更新", "修改失败", e.getMessage(), LogType.General, pvoInfo.id);
			throw new VCIError("310103", new String[0]);
		}

		// Returns true whenever no exception occurred, whatever the service's success flag was.
		return true;
	}

	/**
	 * 通过ID数组来删除Pvolume记录
	 */
	public boolean deletePvolume(String[] ids, UserEntityInfo userEntityInfo) throws VCIError {
		UserEntityDelegate.setUserEntityToService(pvoSer, userEntityInfo);
		try {
			// Every entity is loaded before the bulk delete, because its name and log info are
			// needed afterwards to clear cache entries and write one log per volume.
			List<Pvolume> list = new ArrayList<>();
			for (String id : ids) {
				Pvolume pvolume = this.pvoSer.getProlumeById(id);
				list.add(pvolume);
			}
			this.pvoSer.deletePvolume(ids);

			for (Pvolume vol : list) {
				String volId = vol.getId();
				VolumeCatch.delVolume(vol.getName());
				LogRecordUtil.writeLog(userEntityInfo, "删除", "删除成功", volId, LogType.General, vol.getLogInfo());
			}

		} catch (Exception e) {
			throw new VCIError("310104", new String[0]);
		}

		return true;
	}

	/**
	 * 批量将isvalid变成0
	 */
	public void updatePvolumeInvalid(UserEntityInfo userEntityInfo) throws VCIError {
		UserEntityDelegate.setUserEntityToService(pvoSer, userEntityInfo);
		// When no row is flagged, the service returns a new, empty Pvolume, and the id check below
		// decides whether anything needs clearing.
		Pvolume pvo = pvoSer.getIsvalidVolumeName();
		try {
			if (pvo.getId() != null && pvo.getId() != "") {
				// Clears the flag on the rows in the database, then marks every cached volume
				// invalid to match.
				this.pvoSer.updatePvolumeInvalid();
				for (PvolumeInfo info : VolumeCacheProvider.getAllVolumes()) {
					info.isvalid = false;
					VolumeCatch.setVolume(info);
				}
				StringBuilder logres = new StringBuilder();
				logres.append("更新前：" + pvo.getLogInfo() + "为首选路径！");
				// The flag is changed on the loaded copy only to produce the "after" text of the
				// log.
				pvo.setIsvalid(false);
				logres.append(" 更新后:" + pvo.getLogInfo() + "不为首选路径");
				LogRecordUtil.writeLog(userEntityInfo, "更新", "修改成功", logres.toString(), LogType.General, pvo.getId());

			}

		} catch (Exception e) {
			LogRecordUtil.writeLog(userEntityInfo, "更新", "修改失败", e.getMessage(), LogType.General, pvo.getId());

			throw new VCIError("310105", new String[0]);
		}

	}

	/**
	 * 
	 * @param id
	 * @return plvolumefile中属于该卷的记录数
	 */
	public int fetchVolumnInfoByIds(String id) throws VCIError {
		int count = 0;
		try {
			// Counts the plvolumefile rows that reference this volume id.
			count = this.pvoSer.fetchVolumnInfoByIds(id);
		} catch (Exception e) {
			throw new VCIError("310106", new String[0]);
		}
		return count;
	}

	/**
	 * 
	 * @param id
	 * @return true:该卷为首选路径;false:该卷不是首选路径
	 */
	public boolean checkDelIsvalid(String id) throws VCIError {
		boolean res = false;
		try {
			res = this.pvoSer.checkDelIsvalid(id);
		} catch (Exception e) {
			throw new VCIError("310106", new String[0]);
		}
		return res;

	}

	/**
	 * 
	 * @return 返回首选路径
	 */
	public PvolumeInfo getIsvalidVolumeName() throws VCIError {
		PvolumeInfo info = null;
		try {
			// If no volume is flagged, the service returns an empty entity, which converts to an
			// info with empty strings.
			Pvolume pvolume = this.pvoSer.getIsvalidVolumeName();
			info = this.changePvolumeToPvolumeInfo(pvolume);
		} catch (Exception e) {
			throw new VCIError("310106", new String[0]);
		}
		return info;
	}

	/**
	 * 得到服务端附件路径
	 * 
	 * @return
	 * @throws VCIError
	 */
	public PvolumeInfo getIsvalidVolumeNameInServerEnv() throws VCIError {
		PvolumeInfo info = null;
		try {
			// Only the path is set on this entity, so every other string field of the result comes
			// back empty.
			Pvolume pvolume = this.pvoSer.getIsvalidVolumeNameInServerEnv();
			info = this.changePvolumeToPvolumeInfo(pvolume);
		} catch (Exception e) {
			throw new VCIError("310106", new String[0]);
		}
		return info;
	}

	/**
	 * 根据函数参数变成Pvolume
	 */
	public Pvolume changePvolumeInfoToPvolume(PvolumeInfo pvolumeInfo) {
		Pvolume pvolume = new Pvolume();
		// Maps an empty string back to null, the reverse of changePvolumeToPvolumeInfo.
		pvolume.setId(pvolumeInfo.id == "" ? null : pvolumeInfo.id);
		pvolume.setName(pvolumeInfo.name == "" ? null : pvolumeInfo.name);
		pvolume.setService(pvolumeInfo.service == "" ? null : pvolumeInfo.service);
		pvolume.setHost(pvolumeInfo.host == "" ? null : pvolumeInfo.host);
		// Type is normalized so that any nonzero value becomes 1. For example, 2 maps to 1 and 0
		// stays 0.
		pvolume.setType(pvolumeInfo.type == 0 ? 0 : 1);
		pvolume.setPath(pvolumeInfo.path == "" ? null : pvolumeInfo.path);
		
		pvolume.setIsvalid(pvolumeInfo.isvalid);
		
		return pvolume;
	}

	/**
	 * 通过Pvolume得到获取Pvolume的信息
	 * 
	 * @param pvolume
	 * @return
	 */
	private PvolumeInfo changePvolumeToPvolumeInfo(Pvolume pvolume) {

		PvolumeInfo pvoInfo = new PvolumeInfo();
		pvoInfo.id = pvolume.getId() == null ? "" : pvolume.getId();
		pvoInfo.name = pvolume.getName() == null ? "" : pvolume.getName();
		pvoInfo.service = pvolume.getService() == null ? "" : pvolume.getService();
		pvoInfo.host = pvolume.getHost() == null ? "" : pvolume.getHost();
		// Type collapses to 0 or 1 and is narrowed to short for the info struct.
		pvoInfo.type = (short) (pvolume.getType() == 0 ? 0 : 1);
		pvoInfo.path = pvolume.getPath() == null ? "" : pvolume.getPath();
		pvoInfo.isvalid = pvolume.getIsvalid();
		return pvoInfo;
	}

	/**
	 * 通过UserEntityInfo得到获取UserEntity
	 * 
	 * @param info
	 * @return
	 */
	public UserEntity changeUserEntityInfoToUserEntity(UserEntityInfo info) {
		// Copies only modules, ip and userName, so other UserEntity fields keep their defaults.
		UserEntity entity = new UserEntity();
		entity.setModule(info.modules);
		entity.setIp(info.ip);
		entity.setUserName(info.userName);
		return entity;
	}

	/**
	 * 
	 * 新建目录
	 * 
	 * @param destDirName
	 * @return
	 */
	public boolean createDir(String destDirName) {
		// Returns false both when the path already exists and when mkdirs fails, so false does not
		// tell the two apart. mkdirs also creates missing parent directories.
		File dir = new File(destDirName);
		if (dir.exists()) {
			return false;
		}
		if (!destDirName.endsWith(File.separator)) {
			/**
			 * 如果结尾不是文件分隔符，则追加其结尾为文件分隔符
			 */
			destDirName = destDirName + File.separator;
		}
		// 创建目录
		if (dir.mkdirs()) {
			return true;
		} else {
			return false;
		}
	}

}
