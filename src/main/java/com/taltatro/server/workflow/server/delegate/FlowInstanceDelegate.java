/*
 * Saves and queries flow instance records through FlowInstanceService, converting between
 * FlowInstance objects and FlowInstanceInfo structs. A save is an update when the info already has
 * a non-blank id and an insert with a newly generated id otherwise. Every failure becomes a
 * VCIError that carries only a code, 410102 for saves and 420101 for queries, with no arguments.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.workflow.objects.FlowInstance;
import com.taltatro.server.workflow.server.instance.FlowInstanceService;

import java.util.List;

public class FlowInstanceDelegate extends BaseDelegate {
	/**
	 * Set by whichever constructor runs. It is bound to a user entity only when one is supplied.
	 */
	FlowInstanceService service = null;

	public FlowInstanceDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new FlowInstanceService(super.getUserEntity());
	}
	
	/**
	 * Builds the service without a user entity, for callers that have none.
	 */
	public FlowInstanceDelegate() {
		service = new FlowInstanceService();
	}

	public String saveFlowInstance(FlowInstanceInfo info) throws VCIError {		
		String flowId = info.id;
		// Example: an id of "  " trims to length 0, so a new id is generated and the record is
		// inserted. An id of "abc" updates the existing record instead.
		if(flowId!=null && flowId.trim().length()>0){
			try {
				service.updateFlowInstance(convertFlowInstanceInfoToFlowInstance(info));
			} catch (Exception ex) {
				throw new VCIError("410102",
						new String[0] );
			}
		} else {
			flowId = ObjectUtility.getNewObjectID36();
			// The new id is written back into info as well as returned, so the caller's struct
			// matches the stored record.
			info.id=flowId;		
			try {
				service.saveFlowInstance(convertFlowInstanceInfoToFlowInstance(info));
			} catch (Exception ex) {
				throw new VCIError("410102",
						new String[0] );
			}
		}
		return flowId;
	}
	/**
	 * Returns the flow instances of the given applicant. An empty service result gives an empty
	 * array.
	 */
	public FlowInstanceInfo[] getFlowInstances(String applicant) throws VCIError {
		FlowInstanceInfo[] infos = new FlowInstanceInfo[0];
		try {
			List<FlowInstance> list = service.getFlowInstances(applicant);
			FlowInstance[] objects = list.toArray(new FlowInstance[] {});
			infos = convertFlowInstancesToFlowInstanceInfos(objects);
		} catch (Exception ex) {
			throw new VCIError("420101",
					new String[0]);
		}
		return infos;
	}
	/**
	 * Same as getFlowInstances, but the service selects the records by name.
	 */
	public FlowInstanceInfo[] getFlowInstancesname(String name) throws VCIError {
		FlowInstanceInfo[] infos = new FlowInstanceInfo[0];
		try {
			List<FlowInstance> list = service.getFlowInstancesname(name);
			FlowInstance[] objects = list.toArray(new FlowInstance[] {});
			infos = convertFlowInstancesToFlowInstanceInfos(objects);
		} catch (Exception ex) {
			throw new VCIError("420101",
					new String[0]);
		}
		return infos;
	}
	
	
	/**
	 * All ten fields are copied as they are. Unlike the reverse mapping, nulls are not replaced.
	 */
	private FlowInstance convertFlowInstanceInfoToFlowInstance(FlowInstanceInfo info){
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
	 * The output array has the same length and order as the input objects.
	 */
	private FlowInstanceInfo[] convertFlowInstancesToFlowInstanceInfos(FlowInstance[] objects){
		FlowInstanceInfo[] infos = new FlowInstanceInfo[objects.length] ;
		int index = 0;
		for(FlowInstance obj:objects){
			infos[index++] = convertFlowInstanceToFlowInstanceInfo(obj);
		}
		return infos;
	}
	
	/**
	 * Every string field maps null to "" because the CORBA struct cannot carry null strings.
	 */
	private FlowInstanceInfo convertFlowInstanceToFlowInstanceInfo(FlowInstance object) {
		FlowInstanceInfo info = new FlowInstanceInfo();

		info.id = object.getId() == null ? "" : object.getId();
		info.executionid = object.getExecutionid() == null ? "" : object.getExecutionid();
		info.applicant = object.getApplicant()==null?"":object.getApplicant();
		info.creator = object.getCreator()==null?"":object.getCreator();
		info.templatePuid =object.getTemplatePuid()==null?"":object.getTemplatePuid();
		info.templateName = object.getTemplateName()==null?"":object.getTemplateName();
		info.clsfOid = object.getClsfOid()==null?"":object.getClsfOid();
		info.tableName = object.getTableName()==null?"":object.getTableName();
		info.desc = object.getDesc()==null?"":object.getDesc();
		info.processType = object.getProcessType()==null?"":object.getProcessType();
		
		return info;
	}

}
