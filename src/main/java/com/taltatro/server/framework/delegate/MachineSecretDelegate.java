/*
 * Bridges machine security-level records between the IDL MachineSecretInfo structs and
 * MachineSecret entities managed through MachineSecretService. Reads convert service lists entry
 * by entry with changeEntityToInfo. Writes convert with changeInfoToEntity and fill in missing
 * ids, then call the service; the save and update methods then record an audit entry through
 * LogUtils. Each write first calls setUserEntityInfo, which also pushes the user into the shared
 * service. Service failures in most methods become PLException with a per-operation code, while
 * the IP lookups and delete let exceptions pass through unchanged.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.MachineSecretInfo;
import com.taltatro.corba.pllog.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.log.LogUtils;
import com.taltatro.server.framework.systemConfig.security.MachineSecret;
import com.taltatro.server.framework.systemConfig.security.MachineSecretService;

import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：机器密级的Delegate
 *
 */
public class MachineSecretDelegate extends BaseDelegate {

    /**
     * Used by the reads, saveMachineSecret, delete and the IP lookups; the batch methods and
     * updateMachineSecret build their own service instance instead.
     */
    private MachineSecretService service = null;

    /**
     * 构造MachineSecretDelegate
     *
     * @param userInfo
     */
    public MachineSecretDelegate(UserEntityInfo userInfo) {
        super(userInfo);
        this.service = new MachineSecretService(super.userEntity);
    }
    
    public MachineSecretDelegate() {
        this.service = new MachineSecretService();
    }

    /**
     * 描述：刷新service的user上下文
     * @see com.taltatro.server.base.delegate.BaseDelegate#setUserEntityInfo(com.taltatro.corba.common.data.UserEntityInfo)
     */
    @Override
    public void setUserEntityInfo(UserEntityInfo userInfo) {
        // The base call runs first so super.userEntity already holds the new user when it is
        // handed to the service; the reverse order would give the service the previous user.
        super.setUserEntityInfo(userInfo);
        this.service.setUserEntity(super.userEntity);
    }

    /**
     * 描述：获取所有的机器密级
     *
     * @return
     * @throws PLException
     */
    public MachineSecretInfo[] getAllMachineSecret() throws PLException {
        List<?> list = null;
        try {
            // Only the service call is inside the try; the cast and conversion below run outside
            // it, so their failures are not mapped to 120311.
            list = this.service.getMachSecurityList();
        } catch (Exception e) {
            throw new PLException("120311", new String[0]);
        }

        // Each list entry is cast to MachineSecret and converted, keeping list order in the array.
        int size = list.size();
        MachineSecretInfo[] infos = new MachineSecretInfo[size];
        for (int i = 0; i < size; i++) {
            infos[i] = this.changeEntityToInfo((MachineSecret) list.get(i));
        }
        return infos;
    }

    /**
     * 描述：获取机器密级的个数
     *
     * @return
     * @throws PLException
     */
    public int getMachineSecretTolal() throws PLException {
        int total = 0;
        try {
            total = this.service.getMachSecurityTolal();
        } catch (Exception e) {
            throw new PLException("120312", new String[0]);
        }
        return total;
    }

    /**
     * 描述：根据条件获取机器密级的个数
     *
     * @param name
     * @param ipAddress
     * @param security
     * @return
     * @throws PLException
     */
    public int getMachineSecretTolalByCondition(String name, String ipAddress, int security) throws PLException {
        int total = 0;
        try {
            // Overload of the total query that filters by name, IP address and security grade.
            total = this.service.getMachSecurityTolal(name, ipAddress, security);
        } catch (Exception e) {
            throw new PLException("120312", new String[0]);
        }
        return total;
    }

    /**
     * 描述：根据页面和页数获取相应数量的机器密级
     *
     * @param pageNo
     * @param pageSize
     * @return
     * @throws PLException
     */
    public MachineSecretInfo[] fetchMachineSecretByPage(int pageNo, int pageSize) throws PLException {
        List<?> list = null;
        try {
            // The service decides how pageNo and pageSize map to rows; this method only converts
            // the returned list.
            list = this.service.fetchMachSecurityByPage(pageNo, pageSize);
        } catch (Exception e) {
            throw new PLException("120313", new String[0]);
        }

        int size = list.size();
        MachineSecretInfo[] infos = new MachineSecretInfo[size];
        for (int i = 0; i < size; i++) {
            infos[i] = this.changeEntityToInfo((MachineSecret) list.get(i));
        }
        return infos;
    }

    /**
     * 描述：根据条件与页面和页数获取相应数量的机器密级
     *
     * @param name
     * @param ipAddress
     * @param security
     * @param pageNo
     * @param pageSize
     * @return
     * @throws PLException
     */
    public MachineSecretInfo[] fetchMachineSecretByConditionPage(String name, String ipAddress, int security, int pageNo, int pageSize)
            throws PLException {
        List<?> list = null;
        try {
            list = this.service.fetchMachSecurityByConditionPage(name, ipAddress, security, pageNo, pageSize);
        } catch (Exception e) {
            throw new PLException("120314", new String[0]);
        }

        int size = list.size();
        MachineSecretInfo[] infos = new MachineSecretInfo[size];
        for (int i = 0; i < size; i++) {
            infos[i] = this.changeEntityToInfo((MachineSecret) list.get(i));
        }
        return infos;
    }

    /**
     * 描述：保存机器密级
     *
     * @param info
     * @param userInfo
     * @return
     * @throws PLException
     */
    public String saveMachineSecret(MachineSecretInfo info, UserEntityInfo userInfo) throws PLException {
        // Switching the user first makes this.userEntity the caller's user, whose name becomes
        // both creator and modifier below.
        this.setUserEntityInfo(userInfo);
        MachineSecret security = this.changeInfoToEntity(info);
        security.setCreator(this.userEntity.getUserName());
        security.setModifier(this.userEntity.getUserName());
        // One timestamp serves both fields, so a new record has equal create and modify times,
        // overriding whatever changeInfoToEntity derived from the struct.
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        security.setCreateTime(currentTime);
        security.setModifyTime(currentTime);

        String id = security.getId();
        // A blank id is replaced by a generated one, which is also the value returned to the
        // caller.
        if (StringUtils.isBlank(id)) {
            id = ObjectUtility.getNewObjectID36();
            security.setId(id);
        }

        try {
            this.service.saveMachSecurity(security);
            // The audit entry is written only after the save returns and inside the same try, so a
            // failure in either step gives PLException 120315.
            String log = String.format("添加机器密级：%s [%s]", security.getName(), LogUtils.toNewLogString(security));
            LogUtils.writeLog(userInfo, "添加", "成功", log, LogType.General, security.getId());
        } catch (Exception e) {
            throw new PLException("120315", new String[0]);
        }

        return id;
    }

    /**
     * 描述：批量保存机器密级
     *
     * @param infos
     * @param userInfo
     * @return
     * @throws PLException
     */
    public boolean batchSaveMachineSecret(MachineSecretInfo[] infos, UserEntityInfo userInfo) throws PLException {
        this.setUserEntityInfo(userInfo);
        MachineSecret[] securities = new MachineSecret[infos.length];
        String[] ids = new String[infos.length];
        // After the loop id holds the last record's id, which becomes the log entry's object
        // reference; for an empty array it stays null.
        String id = null;
        for (int i = 0; i < infos.length; i++) {
            securities[i] = this.changeInfoToEntity(infos[i]);
            id = securities[i].getId();
            if (StringUtils.isBlank(id)) {
                id = ObjectUtility.getNewObjectID36();
                securities[i].setId(id);
            }
            // Collected in input order for the log text; two records with ids a and b give "a;b".
            ids[i] = id;
        }

        try {
            // A fresh service built with the current user performs the batch save; unlike
            // saveMachineSecret, creator, modifier and times stay as changeInfoToEntity set them.
            MachineSecretService machService = new MachineSecretService(this.userEntity);
            machService.saveMachSecurities(securities);
            String log = String.format("添加机器密级对象：%s", String.join(";", ids));
            LogUtils.writeLog(userInfo, "添加", "成功", log, LogType.General, id);
        } catch (Exception e) {
            throw new PLException("120316", new String[0]);
        }
        return true;
    }

    /**
     * 描述：更新机器密级
     *
     * @param info
     * @param userInfo
     * @return
     * @throws PLException
     */
    public boolean updateMachineSecret(MachineSecretInfo info, UserEntityInfo userInfo) throws PLException {
        this.setUserEntityInfo(userInfo);
        boolean rs = true;
        MachineSecret ent = this.changeInfoToEntity(info);
        try {
            MachineSecretService msService = new MachineSecretService();
            // The stored record is read before the update so the log can show old against new
            // values through toUpdataLogString.
            MachineSecret old = msService.selectMachSecurity(ent.getId());
            rs = msService.updateMachSecurity(ent);
            String log = "";
            log = String.format("更改机器密级信息：%s; %s", ent.getName(), LogUtils.toUpdataLogString(old, ent));
            // The log outcome follows the service's boolean: true writes success, false writes
            // failure, and rs is returned either way.
            if (rs) {
                LogUtils.writeLog(userInfo, "更新", "成功", log, LogType.General, ent.getId());
            } else {
                LogUtils.writeLog(userInfo, "更新", "失败", log, LogType.General, ent.getId());
            }
        } catch (Exception e) {
            throw new PLException("120117", new String[0]);
        }
        return rs;
    }

    /**
     * 描述：批量更新机器密级
     *
     * @param infos
     * @param userInfo
     * @return
     * @throws PLException
     */
    public boolean batchUpdateMachineSecret(MachineSecretInfo[] infos, UserEntityInfo userInfo) throws PLException {
        this.setUserEntityInfo(userInfo);
        MachineSecret[] securities = new MachineSecret[infos.length];
        String[] ids = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            securities[i] = this.changeInfoToEntity(infos[i]);
            ids[i] = securities[i].getId();
        }
        // Built before the try so the success and failure branches log the same id list, each
        // using the first id as the object reference.
        String log = String.format("更新机器密级对象：%s", String.join(";", ids));
        try {
            MachineSecretService machService = new MachineSecretService(this.userEntity);
            machService.updateMachSecurities(securities);
            LogUtils.writeLog(userInfo, "更新", "成功", log, LogType.General, ids[0]);
            return true;
        } catch (Exception e) {
            // The failure is logged before the exception is mapped to PLException 120318.
            LogUtils.writeLog(userInfo, "更新", "失败", log, LogType.General, ids[0]);
            throw new PLException("120318", new String[0]);
        }

    }

    /**
     * Refreshes the user context, then deletes by the given ids; the service's boolean and any
     * exception reach the caller unchanged.
     */
    public boolean deletMachineSecret(String[] ids, UserEntityInfo userEnt) throws PLException {
        this.setUserEntityInfo(userEnt);
        return this.service.deleteMachSecurityByMQL(ids);
    }

    //!--getMachineSecret---Method begin-------------------------!
    /**
     * 通过IP地址获取机器密级
     *
     * @param ip IP地址
     * @return 密级，未找到时为0
     * @throws PLException
     */
    public int getMachineSecret(String ip) throws PLException {

        MachineSecret ms = this.service.selectMachSecurityByIP(ip);
        if (ms != null) {
            // The grade is read as a long and narrowed to int; when no record matches the IP, the
            // method returns 0.
            long sgrade = ms.getSecretGrade();
            return (int) sgrade;
        } else {
            return 0;
        }
    }

    public MachineSecretInfo getMachineSecretInfo(String ip) throws PLException {

        // When no record matches, a default-constructed struct is returned, so callers get a
        // non-null value either way.
        MachineSecretInfo info = new MachineSecretInfo();
        MachineSecret ms = this.service.selectMachSecurityByIP(ip);
        if (ms != null) {
            info = this.changeEntityToInfo(ms);
        } else {
            info = new MachineSecretInfo();
        }
        return info;
    }
    //!--getMachineSecret---Method end-------------------------!

    private MachineSecretInfo changeEntityToInfo(MachineSecret ent) {
        // Null strings become "" and null timestamps become 0; id is copied without a null check,
        // unlike the other string fields.
        MachineSecretInfo info = new MachineSecretInfo();
        info.id = ent.getId();
        info.name = ent.getName() == null ? "" : ent.getName();
        info.ipAddress = ent.getIpAddress() == null ? "" : ent.getIpAddress();
        info.macAddress = ent.getMacAddress() == null ? "" : ent.getMacAddress();
        info.secretGrade = ent.getSecretGrade();
        // A Timestamp is stored as its epoch milliseconds from getTime, so a missing time reads as
        // 0 on the IDL side.
        info.createTime = ent.getCreateTime() == null ? 0 : ent.getCreateTime().getTime();
        info.creator = ent.getCreator() == null ? "" : ent.getCreator();
        info.modifyTime = ent.getModifyTime() == null ? 0 : ent.getModifyTime().getTime();
        info.modifier = ent.getModifier() == null ? "" : ent.getModifier();
        info.desc = ent.getDescription() == null ? "" : ent.getDescription();
        return info;
    }

    /**
     * Reverses changeEntityToInfo: empty strings become null and zero times become the current
     * time. An entity with a null createTime therefore goes to 0 and comes back with createTime
     * set to now.
     */
    private MachineSecret changeInfoToEntity(MachineSecretInfo info) {
        MachineSecret ent = new MachineSecret();
        ent.setId(info.id);
        ent.setName(info.name);
        ent.setIpAddress("".equals(info.ipAddress) ? null : info.ipAddress);
        ent.setMacAddress("".equals(info.macAddress) ? null : info.macAddress);
        ent.setSecretGrade(info.secretGrade);
        ent.setDescription("".equals(info.desc) ? null : info.desc);
        // The name is set a second time; this later call wins, turning an empty name into null.
        ent.setName("".equals(info.name) ? null : info.name);
        ent.setCreateTime(info.createTime == 0 ? new Timestamp(System.currentTimeMillis()) : new Timestamp(info.createTime));
        ent.setCreator("".equals(info.creator) ? null : info.creator);
        ent.setModifyTime(info.modifyTime == 0 ? new Timestamp(System.currentTimeMillis()) : new Timestamp(info.modifyTime));
        ent.setModifier("".equals(info.modifier) ? null : info.modifier);
        return ent;
    }
}
