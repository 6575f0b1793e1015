/*
 * Converts between MachSecurityInfo structs and MachSecurity entities, and passes listing,
 * counting, paging, saving, updating, deleting and address lookup of machine security grades to
 * MachSecurityService. Write methods first call setUserEntityInfo with the caller's user, which
 * refreshes the inherited userEntity and pushes it into the shared service. They then convert the
 * input with changeInfoToEntity, call a service and write an operation log through LogRecordUtil.
 * Read methods convert each entity with changeEntityToInfo. Most methods wrap service exceptions
 * in a VCIError with a fixed code, while deletion and address lookup let them pass through
 * unchanged.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.MachSecurityInfo;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.utility.LogHelper;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.framework.systemConfig.security.MachSecurity;
import com.taltatro.server.framework.systemConfig.security.MachSecurityService;

import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MachSecurityDelegate extends BaseDelegate {

	/**
	 * Shared by most methods, and kept in step with the caller's user by the setUserEntityInfo
	 * override.
	 */
	private MachSecurityService service = null;

	public MachSecurityDelegate(UserEntityInfo userInfo) {
		super(userInfo);
		service = new MachSecurityService(userEntity);
	}

	public MachSecurityDelegate() {
		service = new MachSecurityService();
	}

	@Override
	public void setUserEntityInfo(UserEntityInfo userInfo) {
		super.setUserEntityInfo(userInfo);
		// Without this the service would keep acting for whichever user it was built with.
		service.setUserEntity(this.userEntity);
	}

	/**
	 * 获得所有的机器密级实体
	 * 
	 * @return
	 */
	public MachSecurityInfo[] getAllMachSecurity() throws VCIError {
		List<MachSecurity> list = null;
		try {
			list = service.getMachSecurityList();
		} catch (Exception e) {
			// Any service failure becomes the same error code, and the cause is dropped.
			throw new VCIError("120311", new String[0]);
		}
		int size = list.size();
		MachSecurityInfo[] infos = new MachSecurityInfo[size];
		for (int i = 0; i < size; i++) {
			infos[i] = changeEntityToInfo(list.get(i));
		}
		return infos;
	}

	/**
	 * 获得所有机器密级条数
	 * 
	 * @return
	 * @throws VCIError
	 */
	public int getMachSecurityTolal() throws VCIError {
		int total = 0;
		try {
			total = service.getMachSecurityTolal();
		} catch (Exception e) {
			throw new VCIError("120312", new String[0]);
		}
		return total;
	}

	/**
	 * Counts only the rows matching the given name, address and grade, so a caller can size the
	 * pages that fetchMachSecurityByConditionPage returns.
	 */
	public int getMachSecurityTolalByCondition(String name, String ipAddress, int security) throws VCIError {
		int total = 0;
		try {
			total = service.getMachSecurityTolal(name, ipAddress, security);
		} catch (Exception e) {
			throw new VCIError("120312", new String[0]);
		}
		return total;
	}

	public MachSecurityInfo[] fetchMachSecurityByPage(int pageNo, int pageSize) throws VCIError {
		List<MachSecurity> list = null;
		try {
			list = service.fetchMachSecurityByPage(pageNo, pageSize);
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

	public MachSecurityInfo[] fetchMachSecurityByConditionPage(String name, String ipAddress, int security, int pageNo, int pageSize) throws VCIError {
		List<MachSecurity> list = null;
		try {
			list = service.fetchMachSecurityByConditionPage(name, ipAddress, security, pageNo, pageSize);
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
	 * 新建机器密级
	 * 
	 * @return
	 */
	public String saveMachSecurity(MachSecurityInfo info, UserEntityInfo userInfo) throws VCIError {
		// Runs before conversion so that userEntity, and the creator and modifier names taken from
		// it below, belong to this caller.
		setUserEntityInfo(userInfo);
		MachSecurity security = null;
		security = changeInfoToEntity(info);
		// Whatever creator, modifier and times the client sent are overwritten, and both times get
		// the same instant, so a new record starts with createTime equal to modifyTime.
		security.setCreator(this.userEntity.getUserName());
		security.setModifier(this.userEntity.getUserName());
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		security.setCreateTime(currentTime);
		security.setModifyTime(currentTime);
		String id = security.getId();
		// changeInfoToEntity leaves an empty id as "", so a blank check is needed here, and the
		// generated id is what the caller gets back.
		if (StringUtils.isBlank(id)) {
			id = ObjectUtility.getNewObjectID36();
			security.setId(id);
		}
		// The log write is inside the try, so a logging failure after a successful save is also
		// reported as 120315.
		try {
			service.saveMachSecurity(security);
			String log = String.format("添加机器密级：%s [%s]", security.getName(), LogHelper.toNewLogString(security));
			LogRecordUtil.writeLog(userInfo, "添加", "成功", log, LogType.General, security.getId());
		} catch (Exception e) {
			throw new VCIError("120315", new String[0]);
		}
		return id;
	}

	/**
	 * 
	 * 批量新建机器密级
	 * 
	 */
	public boolean batchSaveMachSecurity(MachSecurityInfo[] infos, UserEntityInfo userInfo) throws VCIError {
		setUserEntityInfo(userInfo);
		MachSecurity[] securities = new MachSecurity[infos.length];
		String[] ids = new String[infos.length];
		// After the loop this holds the last element's id, which becomes the log's object id.
		String id = null;
		for (int i = 0; i < infos.length; i++) {
			MachSecurityInfo info = infos[i];
			// Unlike the single save, creator and modifier are not stamped here, and times stay as
			// sent or become now when 0.
			securities[i] = this.changeInfoToEntity(info);
			id = securities[i].getId();
			if (StringUtils.isBlank(id)) {
				id = ObjectUtility.getNewObjectID36();
				securities[i].setId(id);
			}
			ids[i] = id;
		}
		try {
			MachSecurityService machService = new MachSecurityService(this.userEntity);
			machService.saveMachSecurities(securities);
			String log = String.format("添加机器密级对象：%s", String.join(";", ids));
			LogRecordUtil.writeLog(userInfo, "添加", "成功", log, LogType.General, id);
		} catch (Exception e) {
			throw new VCIError("120316", new String[0]);
		}
		return true;
	}

	/**
	 * 
	 * 更新机器密级信息
	 * 
	 * @return
	 */
	public boolean updateMachSecurity(MachSecurityInfo info, UserEntityInfo userInfo) throws VCIError {
		setUserEntityInfo(userInfo);
		boolean rs = true;
		MachSecurity ent = changeInfoToEntity(info);
		try {
			MachSecurityService msService = new MachSecurityService();
			// The old row is read before updating so that the log can record the difference
			// between old and new values.
			MachSecurity old = msService.selectMachSecurity(ent.getId());
			rs = msService.updateMachSecurity(ent);
			String log = "";
			log = String.format("更改机器密级信息：%s; %s", ent.getName(), LogHelper.toUpdataLogString(old, ent));
			// A false result is logged as a failure and returned, not thrown.
			if (rs) {
				LogRecordUtil.writeLog(userInfo, "更新", "成功", log, LogType.General, ent.getId());
			} else {
				LogRecordUtil.writeLog(userInfo, "更新", "失败", log, LogType.General, ent.getId());
			}
		} catch (Exception e) {
			throw new VCIError("120117", new String[0]);
		}
		return rs;
	}

	/**
	 * 
	 * 批量更新机器密级信息
	 * 
	 * @return
	 */
	public boolean batchUpdateMachSecurity(MachSecurityInfo[] infos, UserEntityInfo userInfo) throws VCIError {
		// Expects at least one element, since ids[0] is used as the object id of both log entries.
		setUserEntityInfo(userInfo);
		MachSecurity[] securities = new MachSecurity[infos.length];
		String[] ids = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			securities[i] = this.changeInfoToEntity(infos[i]);
			ids[i] = securities[i].getId();
		}
		// Built before the try so that the failure branch can log the same text.
		String log = String.format("更新机器密级对象：%s", String.join(";", ids));
		try {
			MachSecurityService machService = new MachSecurityService(this.userEntity);
			machService.updateMachSecurities(securities);
			LogRecordUtil.writeLog(userInfo, "更新", "成功", log, LogType.General, ids[0]);
		} catch (Exception e) {
			LogRecordUtil.writeLog(userInfo, "更新", "失败", log, LogType.General, ids[0]);
			throw new VCIError("120318", new String[0]);
		}
		return true;
	}

	/**
	 * 
	 * 根据ID批量删除机器密级
	 * 
	 * @return
	 */
	public boolean deletMachSecurity(String[] ids, UserEntityInfo userEnt) throws VCIError {
		setUserEntityInfo(userEnt);
		// Service exceptions are not wrapped here.
		return this.service.deleteMachSecurityByMQL(ids);
	}

	public int getMachSecurity(String machAddress, int type, UserEntityInfo userInfo) throws VCIError {
		this.setUserEntityInfo(userInfo);
		// Looks up by address only, and returns 0 when no record matches; the long grade is
		// narrowed to int.
		MachSecurity ms = this.service.selectMachSecurityByIP(machAddress);
		if (ms != null) {
			long sgrade = ms.getSecretGrade();
			return (int) sgrade;
		} else {
			return 0;
		}
	}

	public MachSecurityInfo getMachSecurityInfo(String machAddress, int type, UserEntityInfo userInfo) throws VCIError {
		this.setUserEntityInfo(userInfo);
		MachSecurityInfo info = new MachSecurityInfo();
		// When nothing matches, an empty MachSecurityInfo is returned instead of null.
		MachSecurity ms = this.service.selectMachSecurityByIP(machAddress);
		if (ms != null) {
			info = changeEntityToInfo(ms);
		} else {
			info = new MachSecurityInfo();
		}
		return info;
	}

	/**
	 * Null strings become "" and null times become 0, because a CORBA struct cannot carry null
	 * strings; for example, a missing createTime yields 0 and its getTime() is not called.
	 */
	private MachSecurityInfo changeEntityToInfo(MachSecurity ent) {
		MachSecurityInfo info = new MachSecurityInfo();
		info.id = ent.getId();
		info.name = ent.getName() == null ? "" : ent.getName();
		info.ipAddress = ent.getIpAddress() == null ? "" : ent.getIpAddress();
		info.macAddress = ent.getMacAddress() == null ? "" : ent.getMacAddress();
		info.secretGrade = ent.getSecretGrade();
		info.createTime = ent.getCreateTime() == null ? 0 : ent.getCreateTime().getTime();
		info.creator = ent.getCreator() == null ? "" : ent.getCreator();
		info.modifyTime = ent.getModifyTime() == null ? 0 : ent.getModifyTime().getTime();
		info.modifier = ent.getModifier() == null ? "" : ent.getModifier();
		info.desc = ent.getDescription() == null ? "" : ent.getDescription();
		return info;
	}

	private MachSecurity changeInfoToEntity(MachSecurityInfo info) {
		MachSecurity ent = new MachSecurity();
		ent.setId(info.id);
		ent.setName(info.name);
		// Reverses changeEntityToInfo by turning "" back into null; id is copied as is.
		ent.setIpAddress("".equals(info.ipAddress) ? null : info.ipAddress);
		ent.setMacAddress("".equals(info.macAddress) ? null : info.macAddress);
		ent.setSecretGrade(info.secretGrade);
		ent.setDescription("".equals(info.desc) ? null : info.desc);
		// Overrides the earlier setName, so an empty name is stored as null.
		ent.setName("".equals(info.name) ? null : info.name);
		// A time of 0 means unset and is replaced by the current time, so unset times are never
		// stored as the epoch.
		ent.setCreateTime(info.createTime == 0 ? new Timestamp(System.currentTimeMillis()) : new Timestamp(info.createTime));
		ent.setCreator("".equals(info.creator) ? null : info.creator);
		ent.setModifyTime(info.modifyTime == 0 ? new Timestamp(System.currentTimeMillis()) : new Timestamp(info.modifyTime));
		ent.setModifier("".equals(info.modifier) ? null : info.modifier);
		return ent;
	}
}
