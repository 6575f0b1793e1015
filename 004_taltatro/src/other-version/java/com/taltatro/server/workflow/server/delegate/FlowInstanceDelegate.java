/*
 * Converts between CORBA FlowInstanceInfo records and server FlowInstance objects and forwards
 * save and lookup calls to FlowInstanceService. saveFlowInstance picks insert or update by whether
 * the incoming id is blank. The two query methods list instances by applicant or by name. Any
 * service failure becomes a PLException with a fixed code and no arguments, 410102 for saves and
 * 420101 for queries, so the original cause is not carried.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;
import com.taltatro.server.workflow.objects.FlowInstance;
import com.taltatro.server.workflow.server.instance.FlowInstanceService;

import java.util.List;

public class FlowInstanceDelegate extends com.taltatro.server.base.delegate.BaseDelegate {

	/**
	 * Built in the constructor, with or without a user entity depending on which constructor ran.
	 */
	FlowInstanceService service = null;

	/**
	 * 构造方法，无参数，默认UserEntity值为Null
	 */
	public FlowInstanceDelegate() {
		// Builds the service without any user entity.
		service = new FlowInstanceService();
	}

	/**
	 * 构造方法，有参数，创建User信息
	 * 
	 * @param userEntityInfo
	 */
	public FlowInstanceDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new FlowInstanceService(this.getUserEntity());
	}

	/**
	 * 保存流程实例信息
	 * 
	 * @throws PLException
	 */
	public String saveFlowInstance(FlowInstanceInfo info) throws PLException {
		String flowId = info.id;
		// A null, empty or whitespace-only id such as "  " counts as new, so a fresh id is
		// generated, written back into info, and the record is inserted. Any other id triggers an
		// update under that id.
		if (flowId == null || flowId.trim().length() <= 0) {
			flowId = ObjectUtility.getNewObjectID36();
			info.id = flowId;
			try {
				service.saveFlowInstance(convertFlowInstanceInfoToFlowInstance(info));
			} catch (Exception ex) {
				throw new PLException("410102", new String[0]);
			}
		} else {
			try {
				service.updateFlowInstance(convertFlowInstanceInfoToFlowInstance(info));
			} catch (Exception ex) {
				throw new PLException("410102", new String[0]);
			}

		}

		// Either the caller's own id or the one generated above.
		return flowId;
	}

	/**
	 * Results keep the order of the service's list, and each null string field comes back as an
	 * empty string.
	 */
	public FlowInstanceInfo[] getFlowInstances(String applicant) throws PLException {
		FlowInstanceInfo[] infos = new FlowInstanceInfo[0];
		try {
			List<FlowInstance> list = service.getFlowInstances(applicant);
			FlowInstance[] objects = list.toArray(new FlowInstance[0]);
			infos = convertFlowInstancesToFlowInstanceInfos(objects);
		} catch (Exception ex) {
			throw new PLException("420101", new String[0]);
		}

		return infos;
	}

	public FlowInstanceInfo[] getFlowInstancesname(String name) throws PLException {
		FlowInstanceInfo[] infos = new FlowInstanceInfo[0];
		try {
			List<FlowInstance> list = service.getFlowInstancesname(name);
			FlowInstance[] objects = list.toArray(new FlowInstance[0]);
			infos = convertFlowInstancesToFlowInstanceInfos(objects);
		} catch (Exception ex) {
			throw new PLException("420101", new String[0]);
		}

		return infos;
	}

	/**
	 * 转换流程实例信息
	 * 
	 * @param info
	 * @return
	 */
	private FlowInstance convertFlowInstanceInfoToFlowInstance(FlowInstanceInfo info) {
		// All ten fields are copied as they are, including nulls.
		FlowInstance object = new FlowInstance();
		object.setId(info.id);
		object.setExecutionid(info.executionid);
		object.setApplicant(info.applicant);
		object.setCreator(info.creator);
		object.setTemplatePuid(info.templatePuid);
		object.setTemplateName(info.templateName);
		object.setClsfOid(info.clsfOid);
		object.setTableName(info.tableName);
		object.setDesc(info.desc);
		object.setProcessType(info.processType);
		return object;
	}

	/**
	 * 转换流程实例信息
	 * 
	 * @param objects
	 * @return
	 */
	private FlowInstanceInfo[] convertFlowInstancesToFlowInstanceInfos(FlowInstance[] objects) {
		FlowInstanceInfo[] infos = new FlowInstanceInfo[objects.length];
		int index = 0;
		for (FlowInstance obj : objects) {
			infos[index++] = convertFlowInstanceToFlowInstanceInfo(obj);
		}
		return infos;
	}

	/**
	 * 转换流程实例信息
	 * 
	 * @return
	 */
	private FlowInstanceInfo convertFlowInstanceToFlowInstanceInfo(FlowInstance flowInstance) {
		FlowInstanceInfo flowInstanceInfo = new FlowInstanceInfo();
		flowInstanceInfo.id = flowInstance.getId() == null ? "" : flowInstance.getId();
		flowInstanceInfo.executionid = flowInstance.getExecutionid() == null ? "" : flowInstance.getExecutionid();
		flowInstanceInfo.applicant = flowInstance.getApplicant() == null ? "" : flowInstance.getApplicant();
		flowInstanceInfo.creator = flowInstance.getCreator() == null ? "" : flowInstance.getCreator();
		flowInstanceInfo.templatePuid = flowInstance.getTemplatePuid() == null ? "" : flowInstance.getTemplatePuid();
		flowInstanceInfo.templateName = flowInstance.getTemplateName() == null ? "" : flowInstance.getTemplateName();
		flowInstanceInfo.clsfOid = flowInstance.getClsfOid() == null ? "" : flowInstance.getClsfOid();
		flowInstanceInfo.tableName = flowInstance.getTableName() == null ? "" : flowInstance.getTableName();
		flowInstanceInfo.desc = flowInstance.getDesc() == null ? "" : flowInstance.getDesc();
		flowInstanceInfo.processType = flowInstance.getProcessType() == null ? "" : flowInstance.getProcessType();
		return flowInstanceInfo;
	}

}
