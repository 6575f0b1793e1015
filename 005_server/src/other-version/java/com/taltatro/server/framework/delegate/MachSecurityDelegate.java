/*
 * Moves machine security-grade records between the CORBA-facing MachSecurityInfo structs and the
 * MachSecurity entities that MachSecurityService works on. Each write or lookup method first
 * records the caller as the current user, which setUserEntityInfo also passes to the shared
 * service. It then converts the input with changeInfoToEntity, calls a service, and maps any
 * results back with changeEntityToInfo. Exceptions inside each guarded block are replaced by a
 * VCIError with a fixed code per operation, and the original cause is not passed on. Saves and
 * updates are recorded through LogRecordUtil under the acting user's entity.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.log.LogType;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.MachSecurityInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.utility.LogHelper;
import com.taltatro.server.framework.systemConfig.log.LogRecordUtil;
import com.taltatro.server.framework.systemConfig.security.MachSecurity;
import com.taltatro.server.framework.systemConfig.security.MachSecurityService;

import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 机器密级信息
 */
public class MachSecurityDelegate extends BaseDelegate {
    /**
     * Service shared by the read methods, the single save, the delete and the lookups. It is
     * created in each constructor and kept in step with the delegate's user by setUserEntityInfo.
     * The batch methods and updateMachSecurity build their own service instances instead.
     */
    private MachSecurityService service = null;

    public MachSecurityDelegate(UserEntityInfo _ue) {
        super(_ue);
        // The service gets the user entity that super(_ue) has just stored, so the delegate and
        // the service hold the same user from the start.
        this.service = new MachSecurityService(this.userEntity);
    }

    public MachSecurityDelegate() {
        // The service starts with no user here. The save, update, delete and lookup methods set
        // one themselves through setUserEntityInfo before they use it.
        this.service = new MachSecurityService();
    }

    @Override
    public void setUserEntityInfo(UserEntityInfo userEntity) {
        super.setUserEntityInfo(userEntity);
        // Passes the new user on to the shared service. Without this, the service would keep the
        // user it was built with while the delegate's logs named a different one.
        this.service.setUserEntity(this.userEntity);
    }

    /**
     * 获取系统内所有的机器密级信息
     *
     * @return MachSecurityInfo[] 机器密级信息集合
     * @throws VCIError
     */
    public MachSecurityInfo[] getAllMachSecurity() throws VCIError {
        List<MachSecurity> list = null;
        try {
            list = this.service.getMachSecurityList();
        } catch (Exception e) {
            // Any exception from the service, checked or runtime, becomes error code 120311, and
            // the cause is dropped.
            throw new VCIError("120311", new String[0]);
        }

        // Builds an array of the same length and order as the service list, with one converted
        // struct per entity. An empty list yields an empty array.
        int size = list.size();
        MachSecurityInfo[] infos = new MachSecurityInfo[size];
        for (int i = 0; i < size; i++) {
            infos[i] = changeEntityToInfo(list.get(i));
        }
        return infos;
    }

    /**
     * 获取系统内所有的机器密级信息条数
     *
     * @return int 机器密级信息条数
     * @throws VCIError
     */
    public int getMachSecurityTolal() throws VCIError {
        int total = 0;
        try {
            total = this.service.getMachSecurityTolal();
        } catch (Exception e) {
            // Count failures share code 120312 with getMachSecurityTolalByCondition.
            throw new VCIError("120312", new String[0]);
        }

        return total;

    }

    /**
     * 获取满足条件的机器密级信息条数
     *
     * @param name
     * @param ipAddress
     * @param security
     * @return
     * @throws VCIError
     */
    public int getMachSecurityTolalByCondition(String name, String ipAddress, int security) throws VCIError {
        int total = 0;
        try {
            // Calls the three-argument overload of the service count. How a blank name or address,
            // or a given security value, narrows the count is decided by the service.
            total = this.service.getMachSecurityTolal(name, ipAddress, security);
        } catch (Exception e) {
            throw new VCIError("120312", new String[0]);
        }

        return total;

    }

    /**
     * 分页获取机器密级信息
     *
     * @param pageNo   页码
     * @param pageSize 每页记录数
     * @return 机器密级信息集合
     * @throws VCIError
     */
    public MachSecurityInfo[] fetchMachSecurityByPage(int pageNo, int pageSize) throws VCIError {
        List<MachSecurity> list = null;
        try {
            // pageNo and pageSize are passed through unchanged, so whether pages start at 0 or 1
            // is set by the service.
            list = this.service.fetchMachSecurityByPage(pageNo, pageSize);
        } catch (Exception e) {
            throw new VCIError("120313", new String[0]);
        }

        int size = list.size();
        MachSecurityInfo[] infos = new MachSecurityInfo[size];
        for (int i = 0; i < size; i++) {
            infos[i] = changeEntityToInfo(list.get(i));
        }
        return infos;
    }

    /**
     * 加载指定页的机器信息列表
     *
     * @param name
     * @param ipAddress
     * @param security
     * @param pageNo
     * @param pageSize
     * @return
     * @throws VCIError
     */
    public MachSecurityInfo[] fetchMachSecurityByConditionPage(String name, String ipAddress, int security,
                                                               int pageNo, int pageSize) throws VCIError {
        List<MachSecurity> list = null;
        try {
            // All five filter and paging arguments go to the service as given. Failures map to
            // 120314, apart from the unfiltered paging code 120313.
            list = this.service.fetchMachSecurityByConditionPage(name, ipAddress, security, pageNo, pageSize);
        } catch (Exception e) {
            throw new VCIError("120314", new String[0]);
        }

        int size = list.size();
        MachSecurityInfo[] infos = new MachSecurityInfo[size];
        for (int i = 0; i < size; i++) {
            infos[i] = changeEntityToInfo(list.get(i));
        }
        return infos;
    }

    /**
     * 保存机器密级信息
     *
     * @param info     密级信息
     * @param userInfo
     * @return 机器密级信息的id
     * @throws VCIError
     */
    public String saveMachSecurity(MachSecurityInfo info, UserEntityInfo userInfo) throws VCIError {
        // Sets the caller as the current user first, so that the creator, the modifier and the log
        // entry all name that user.
        setUserEntityInfo(userInfo);
        MachSecurity security = changeInfoToEntity(info);
        security.setCreator(userEntity.getUserName());
        security.setModifier(userEntity.getUserName());
        // One timestamp is used for both fields, so a new record has equal create and modify
        // times. These values override whatever changeInfoToEntity took from the struct.
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        security.setCreateTime(currentTime);
        security.setModifyTime(currentTime);
        String id = security.getId();
        // A caller-supplied id is kept. A null, empty or whitespace-only id is replaced with a new
        // one from ObjectUtility.getNewObjectID36, and that id is what the method returns.
        if (StringUtils.isBlank(id)) {
            id = ObjectUtility.getNewObjectID36();
            security.setId(id);
        }

        try {
            this.service.saveMachSecurity(security);
            // The log text pairs the record name with LogHelper's rendering of the new entity. It
            // is written only after the service save returns without throwing.
            String log = String.format("添加机器密级：%s [%s]", security.getName(), LogHelper.toNewLogString(security));
            LogRecordUtil.writeLog(userEntity, "添加", "成功", log, LogType.GeneralOperation, security.getId());
        } catch (Exception e) {
            // A failure in either the save or the log write becomes 120315. A record that was
            // saved can therefore still be reported as an error if the log write throws.
            throw new VCIError("120315", new String[0]);
        }
        return id;
    }

    /**
     * 批量保存机器密级信息
     *
     * @param infos    密级信息
     * @param userInfo
     * @return 是否成功
     * @throws VCIError
     */
    public boolean batchSaveMachSecurity(MachSecurityInfo[] infos, UserEntityInfo userInfo) throws VCIError {
        setUserEntityInfo(userInfo);
        // ids mirrors securities index for index and collects each record's final id for the log
        // message.
        MachSecurity[] securities = new MachSecurity[infos.length];
        String[] ids = new String[infos.length];
        String id = null;
        for (int i = 0; i < infos.length; i++) {
            securities[i] = changeInfoToEntity(infos[i]);
            id = securities[i].getId();
            // A blank id gets a new one, as in saveMachSecurity. For example, an input of two
            // structs, one with id "a" and one with a blank id, yields ids "a" and a freshly
            // generated id.
            if (StringUtils.isBlank(id)) {
                id = ObjectUtility.getNewObjectID36();
                securities[i].setId(id);
            }
            ids[i] = id;
        }

        try {
            // A fresh service bound to the current user saves every entity in one call. Unlike
            // saveMachSecurity, creator and times come only from changeInfoToEntity.
            MachSecurityService machService = new MachSecurityService(this.userEntity);
            machService.saveMachSecurities(securities);
            String log = String.format("添加机器密级对象：%s", String.join(";", ids));
            // The log entry's object id is id, which after the loop holds the last element's id.
            // For an empty input array it is still null.
            LogRecordUtil.writeLog(userEntity, "添加", "成功", log, LogType.GeneralOperation, id);
        } catch (Exception e) {
            throw new VCIError("120316", new String[0]);
        }
        // Always true when the method returns. Failures surface only as VCIError 120316.
        return true;
    }

    /**
     * 更新机器密级信息
     *
     * @param info
     * @param userEnt
     * @return
     * @throws VCIError
     */
    public boolean updateMachSecurity(MachSecurityInfo info, UserEntityInfo userEnt) throws VCIError {
        setUserEntityInfo(userEnt);
        boolean rs = true;
        // Creator, modifier and times are not refreshed here. changeInfoToEntity fills a zero time
        // with the current time and copies any other value.
        MachSecurity ent = changeInfoToEntity(info);
        try {
            MachSecurityService msService = new MachSecurityService();
            // The stored record is read before the update, so the log can show old against new
            // values through LogHelper.toUpdataLogString.
            MachSecurity old = msService.selectMachSecurity(ent.getId());
            rs = msService.updateMachSecurity(ent);
            String log = "";
            log = String.format("更改机器密级信息：%s; %s", ent.getName(), LogHelper.toUpdataLogString(old, ent));

            // The service's boolean result picks the success or failure log entry and is also
            // returned. Only an exception becomes VCIError 120117.
            if (rs) {
                LogRecordUtil.writeLog(userEntity, "更新", "成功", log, LogType.GeneralOperation, ent.getId());
            } else {
                LogRecordUtil.writeLog(userEntity, "更新", "失败", log, LogType.GeneralOperation, ent.getId());
            }
        } catch (Exception e) {
            throw new VCIError("120117", new String[0]);
        }
        return rs;
    }

    /**
     * 批量更新机器密级信息
     *
     * @param infos
     * @param userEnt
     * @return
     * @throws VCIError
     */
    public boolean batchUpdateMachSecurity(MachSecurityInfo[] infos, UserEntityInfo userEnt) throws VCIError {
        setUserEntityInfo(userEnt);
        MachSecurity[] securities = new MachSecurity[infos.length];
        String[] ids = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            securities[i] = changeInfoToEntity(infos[i]);
            ids[i] = securities[i].getId();
        }

        // The message is built before the try, so the same text is logged on both success and
        // failure.
        String log = String.format("更新机器密级对象：%s", String.join(";", ids));
        try {
            MachSecurityService machService = new MachSecurityService(this.userEntity);
            machService.updateMachSecurities(securities);
            // The log entry takes the first element's id as its object id.
            LogRecordUtil.writeLog(userEntity, "更新", "成功", log, LogType.GeneralOperation, ids[0]);
        } catch (Exception e) {
            // The failure is logged first, then the exception is rethrown as 120318. If this log
            // write throws, that exception propagates instead of the VCIError.
            LogRecordUtil.writeLog(userEntity, "更新", "失败", log, LogType.GeneralOperation, ids[0]);
            throw new VCIError("120318", new String[0]);
        }
        return true;
    }

    /**
     * 根据MachSecurity的Id删除MachSecurity
     *
     * @param ids
     * @return
     * @throws VCIError
     */
    public boolean deletMachSecurity(String[] ids, UserEntityInfo userEnt) throws VCIError {
        setUserEntityInfo(userEnt);

        // Deletion goes straight to the shared service with no conversion, no logging and no
        // error-code wrapping. Its result is returned as is.
        return this.service.deleteMachSecurityByMQL(ids);
    }

    /**
     * 根据机器MAC地址或者IP地址获取机器密级信息
     *
     * @param machAddress
     * @param type
     * @param userInfo
     * @return
     * @throws VCIError
     */
    public int getMachSecurity(String machAddress, int type, UserEntityInfo userInfo) throws VCIError {
        setUserEntityInfo(userInfo);
        // type 未使用，始终按IP检索
        MachSecurity ms;
        // machAddress is looked up only as an IP address.
        ms = this.service.selectMachSecurityByIP(machAddress);
        // A machine with no matching record gets grade 0. A grade that is found is narrowed from
        // long to int.
        if (ms != null) {
            long sgrade = ms.getSecretGrade();
            return (int) sgrade;
        } else
            return 0;

    }

    /**
     * 根据机器MAC地址或者IP地址获取机器密级所有信息
     *
     * @param machAddress
     * @param type
     * @param userInfo
     * @return
     * @throws VCIError
     */
    public MachSecurityInfo getMachSecurityInfo(String machAddress, int type, UserEntityInfo userInfo)
            throws VCIError {
        setUserEntityInfo(userInfo);
        MachSecurityInfo info = new MachSecurityInfo();
        // No match returns an empty struct with default field values rather than null.
        MachSecurity ms = this.service.selectMachSecurityByIP(machAddress);
        if (ms != null) {
            info = changeEntityToInfo(ms);
        } else {
            info = new MachSecurityInfo();
        }
        return info;
    }

    /**
     * 将MachSecurity实体转换为MachSecurityInfo信息
     *
     * @param ent
     * @return
     */
    private MachSecurityInfo changeEntityToInfo(MachSecurity ent) {
        // Null strings become empty strings and null timestamps become 0. The struct therefore
        // never carries null in these fields, except id, which is copied as is.
        MachSecurityInfo info = new MachSecurityInfo();
        info.id = ent.getId();
        info.name = ent.getName() == null ? "" : ent.getName();
        info.ipAddress = ent.getIpAddress() == null ? "" : ent.getIpAddress();
        info.macAddress = ent.getMacAddress() == null ? "" : ent.getMacAddress();
        info.secretGrade = ent.getSecretGrade();
        // Times cross as epoch milliseconds. For example, a Timestamp one second after the epoch
        // becomes 1000.
        info.createTime = ent.getCreateTime() == null ? 0 : ent.getCreateTime().getTime();
        info.creator = ent.getCreator() == null ? "" : ent.getCreator();
        info.modifyTime = ent.getModifyTime() == null ? 0 : ent.getModifyTime().getTime();
        info.modifier = ent.getModifier() == null ? "" : ent.getModifier();
        info.desc = ent.getDescription() == null ? "" : ent.getDescription();
        return info;
    }

    /**
     * 将MachSecurityInfo信息转换为MachSecurity实体
     *
     * @param info
     * @return
     */
    private MachSecurity changeInfoToEntity(MachSecurityInfo info) {
        // Builds a new entity on every call. Both save paths and both update paths depend on this
        // conversion.
        MachSecurity ent = new MachSecurity();
        ent.setId(info.id);
        ent.setName(info.name);
        ent.setIpAddress(info.ipAddress == "" ? null : info.ipAddress);
        ent.setMacAddress(info.macAddress == "" ? null : info.macAddress);
        // The grade is copied directly, with no range check.
        ent.setSecretGrade(info.secretGrade);
        ent.setDescription(info.desc == "" ? null : info.desc);
        ent.setName(info.name == "" ? null : info.name);
        // A createTime of 0 is treated as unset and replaced by the current time. Any other value
        // is read as epoch milliseconds, so 1000 becomes one second after the epoch.
        ent.setCreateTime(info.createTime == 0 ? new Timestamp(System.currentTimeMillis())
                : new Timestamp(info.createTime));
        ent.setCreator(info.creator == "" ? null : info.creator);
        // The same rule applies to modifyTime: 0 becomes now, so an update struct without a modify
        // time is stamped with the current time.
        ent.setModifyTime(info.modifyTime == 0 ? new Timestamp(System.currentTimeMillis())
                : new Timestamp(info.modifyTime));
        ent.setModifier(info.modifier == "" ? null : info.modifier);
        return ent;
    }
}
