/*
 * Caches storage volumes in the Redis hash VOLUMES, one JSON value per lowercased volume name.
 * InitCatch clears the hash, and the private instance then queries all Pvolume rows sorted by name
 * through a Hibernate callback. Each row is converted to PvolumeInfo and written with setVolume.
 * setVolume and delVolume are static and can be called on their own to keep single entries in
 * step.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.PvolumeInfo;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.framework.volume.dao.Pvolume;
import com.taltatro.server.framework.volume.dao.PvolumeDaoImp;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;

/**
 * 卷缓存处理
 */
public class VolumeCatch {
	private static VolumeCatch _instance = null;

	private static VolumeCatch getInstance() {
		if (_instance == null) {
			_instance = new VolumeCatch();
		}
		return _instance;
	}


	public static synchronized void InitCatch() {
		clearCatch();
		getInstance().InitVolumes();
	}

	/**
	 * 清空所有的卷的缓存
	 */
	public static void clearCatch() {
		RedisUtil.getInstance().del("VOLUMES");
	}

	public static void setVolume(PvolumeInfo item) {
		if (item == null) {
			return;
		}
		String jsonObj = JSONObject.toJSONString(item);
		// Keys are lowercased, so "Vol1" and "vol1" share one field and the later write wins.
		RedisUtil.getInstance().hset("VOLUMES", item.name.toLowerCase(), jsonObj);
	}

	/**
	 * 删除卷信息
	 *
	 * @param vol
	 */
	public static void delVolume(String vol) {
		if (StringUtils.isBlank(vol)) {
			return;
		}
		// Lowercases the name too, so removal matches whatever case is passed.
		RedisUtil.getInstance().hdel("VOLUMES", vol.toLowerCase());
	}

	private void InitVolumes() {
		List<Pvolume> lstVolume = (List<Pvolume>) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				PvolumeDaoImp impl = new PvolumeDaoImp();
				String hsql = "from Pvolume p order by p.name";
				return impl.findEntities(hsql);
			}
		});
		for (Pvolume item : lstVolume) {
			setVolume(changePvolumeToPvolumeInfo(item));
		}

	}

	/**
	 * 将 Pvolume 转换为 PvolumeInfo
	 *
	 * @param pvolume
	 * @return
	 */
	private PvolumeInfo changePvolumeToPvolumeInfo(Pvolume pvolume) {
		PvolumeInfo pvoInfo = new PvolumeInfo();
		// Null strings become "", so the serialized info never carries null for these fields.
		pvoInfo.id = pvolume.getId() == null ? "" : pvolume.getId();
		pvoInfo.name = pvolume.getName() == null ? "" : pvolume.getName();
		pvoInfo.service = pvolume.getService() == null ? "" : pvolume.getService();
		pvoInfo.host = pvolume.getHost() == null ? "" : pvolume.getHost();
		// Type collapses to two values: 0 stays 0, and any other value, such as 2 or -1, becomes
		// 1.
		pvoInfo.type = (short) (pvolume.getType() == 0 ? 0 : 1);
		pvoInfo.path = pvolume.getPath() == null ? "" : pvolume.getPath();
		pvoInfo.isvalid = pvolume.getIsvalid();
		return pvoInfo;
	}
}
