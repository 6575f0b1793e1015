/*
 * Caches storage volumes in the Redis hash "VOLUMES", storing the JSON of each PvolumeInfo under
 * the lower-cased volume name. InitCatch loads every Pvolume through HQL ordered by name, converts
 * each one and writes it. Two locks guard the load: the static synchronized modifier keeps threads
 * in one JVM apart, and a hsetnx field in "CACHELOCK" keeps processes apart. The class also offers
 * a direct lookup by name from the database.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.PvolumeInfo;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.framework.volume.dao.Pvolume;
import com.taltatro.server.framework.volume.dao.PvolumeDaoImp;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;

public class VolumeCatch {
    private static VolumeCatch _instance = null;

    private static VolumeCatch getInstance() {
        if (_instance == null) {
            _instance = new VolumeCatch();
        }
        return _instance;
    }

   synchronized public static void InitCatch() {
        // autolock
        if (RedisUtil.getInstance().hsetnx("CACHELOCK", "VOLUMES", "1") != 1L)
            return;
        try {
            VolumeCatch.getInstance().InitVolumes();
        } finally {
            // Released in finally, so an exception thrown while loading still frees the lock.
            RedisUtil.getInstance().hdelObj("CACHELOCK", "VOLUMES");
        }
    }

    synchronized public static void InitNoLockCatch() {
        // Keeps the JVM-level synchronization but skips the Redis lock.
        VolumeCatch.getInstance().InitVolumes();
    }

    public static void clearCatch() {
        RedisUtil.getInstance().del("VOLUMES");
    }

    public static void setVolume(PvolumeInfo item) {
        if (item == null) {
            return;
        }
        String jsonObj = JSONObject.toJSONString(item);
        RedisUtil.getInstance().hset("VOLUMES", item.name.toLowerCase(), jsonObj);
    }

    public static void delVolume(String vol) {
        if (StringUtils.isBlank(vol)) {
            return;
        }
        // Lower-cased to match the keys written by setVolume, so "Data" and "data" name the same
        // field.
        RedisUtil.getInstance().hdel("VOLUMES", vol.toLowerCase());
    }

    /**
     * Entries are overwritten one at a time, and volumes missing from the list keep their old
     * fields.
     */
    private void InitVolumes() {
        List<Pvolume> lstVolume = getPvolumeAll();
        for (Pvolume item : lstVolume) {
            setVolume(changePvolumeToPvolumeInfo(item));
        }
    }

    //通过名字查找对象
    public static Pvolume getPvolumeByName(final String name) {
        Pvolume target = (Pvolume) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException, SQLException {
                PvolumeDaoImp volumeImp = new PvolumeDaoImp();
                String hql = "from Pvolume p where p.name =?";
                // When several rows share the name, only the first one the query returns is used.
                List<?> list = volumeImp.findEntites(hql, new String[]{name});
                if (list.size() > 0) {
                    return list.get(0);
                }
                // When no row matches, the callback returns a new, empty Pvolume instead of null.
                return new Pvolume();
            }
        });

        return target;
    }

    public static List<Pvolume> getPvolumeAll() {
        List<Pvolume> volumes = (List<Pvolume>) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                PvolumeDaoImp voluemImp = new PvolumeDaoImp();

                String hsql = "from Pvolume p order by p.name";
                return voluemImp.findEntities(hsql);

            }
        });
        return volumes;
    }

    public static PvolumeInfo changePvolumeToPvolumeInfo(Pvolume pvolume) {
        PvolumeInfo pvoInfo = new PvolumeInfo();
        pvoInfo.id = pvolume.getId() == null ? "" : pvolume.getId();
        pvoInfo.name = pvolume.getName() == null ? "" : pvolume.getName();
        pvoInfo.service = pvolume.getService() == null ? "" : pvolume.getService();
        pvoInfo.host = pvolume.getHost() == null ? "" : pvolume.getHost();
        // Any nonzero type becomes 1, so type 0 stays 0 while types 1 and 2 both become 1.
        pvoInfo.type = (short) (pvolume.getType() == 0 ? 0 : 1);
        pvoInfo.path = pvolume.getPath() == null ? "" : pvolume.getPath();
        // isvalid is copied without a null default, unlike the string fields above.
        pvoInfo.isvalid = pvolume.getIsvalid();
        return pvoInfo;
    }
}
