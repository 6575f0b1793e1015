/*
 * Reads, saves and deletes task copy-to (CC) records by converting between TaskCCInfo structures
 * and TaskCCSObject server objects and passing them to a TaskCCService. Conversions in both
 * directions turn null strings into "", and pljbpmdeploymentid on the Info side maps to
 * jbpmdeploymentid on the object side. Failures are reported as VCIError 420001 for reads, 420002
 * for saves and 420003 for deletes.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.data.TaskCCInfo;
import com.taltatro.server.workflow.objects.TaskCCSObject;
import com.taltatro.server.workflow.server.template.TaskCCService;

import java.util.List;

public class TaskCCDelegate extends com.taltatro.server.base.delegate.BaseDelegate {

	TaskCCService service = null;
	/**
	 * The service is given the user entity kept by the base constructor; the no-argument
	 * constructor builds a service without one.
	 */
	public TaskCCDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new TaskCCService(getUserEntity());
	}
	
	public TaskCCDelegate() {
		service = new TaskCCService();
	}
	
	/**
	 * 获取抄送信息
	 * @param jbpmDeploymentId
	 * @return
	 * @throws VCIError
	 */
	public TaskCCInfo[] getTaskCCInfos(String jbpmDeploymentId) throws VCIError{
		TaskCCInfo[] infos = new TaskCCInfo[0];
		// The service's list is copied to an array and converted element by element, keeping the
		// order; any exception, such as one from a null list, becomes VCIError 420001 without
		// being printed.
		try {
			List<TaskCCSObject> list = service.getTaskCCInfos(jbpmDeploymentId);
			TaskCCSObject[] objects = list.toArray(new TaskCCSObject[0]);
			infos = convertTaskCCSObjectsToTaskCCInfos(objects);
			return infos;
		} catch (Exception ex) {
			throw new VCIError("420001", new String[0]);
		}
	}
	
	public boolean saveTaskCCInfo(TaskCCInfo[] info) throws VCIError{
		boolean falg = false;
		// All entries are converted before the single service call, so a null array or element
		// fails before anything is saved and is reported as 420002; the service's boolean is
		// returned as is.
		try {
			falg = service.saveTaskCCInfo(convertTaskCCInfoToTaskCCSObject(info));
			return falg;
		} catch (Exception ex) {
			throw new VCIError("420002", new String[0]);
		}
	}
	
	/**
	 * 删除抄送信息
	 * @param jbpmDeploymentId
	 * @param userName
	 * @return
	 * @throws VCIError
	 */
	public boolean deleteTaskCC(String jbpmDeploymentId, String userName) throws VCIError{
		boolean res = false;
		try {
			res = service.deleteTaskCC(jbpmDeploymentId, userName);
			return res;
		} catch (Exception ex) {
			// Unlike the read and save methods, a failure here is printed before it is reported as
			// 420003.
			ex.printStackTrace();
			throw new VCIError("420003", new String[0]);
		}
	}

	private TaskCCSObject[] convertTaskCCInfoToTaskCCSObject(
			TaskCCInfo[] info) {
		// The output array holds one object per input entry, at the same index.
		TaskCCSObject[] objects = new TaskCCSObject[info.length];
		for(int i = 0; i < info.length; i++){
			TaskCCSObject object = new TaskCCSObject();
			//预处理为null的值
			object.setId(info[i].id == null ? "" : info[i].id);
			object.setAssigner(info[i].assigner == null ? "" : info[i].assigner);
			object.setCc(info[i].cc == null ? "" : info[i].cc);
			object.setJbpmdeploymentid(info[i].pljbpmdeploymentid == null ? "" : info[i].pljbpmdeploymentid);
			object.setTaskname(info[i].taskname == null ? "" : info[i].taskname);
			objects[i] = object;
		}
		return objects;
	}
	
	private TaskCCInfo[] convertTaskCCSObjectsToTaskCCInfos(TaskCCSObject[] objects) {
		TaskCCInfo[] infos = new TaskCCInfo[objects.length];
		int i = 0;
		for(TaskCCSObject obj:objects){
			infos[i++] = convertTaskCCSObjectToTaskCCInfo(obj);
		}
		return infos;
	}
	
	private TaskCCInfo convertTaskCCSObjectToTaskCCInfo(TaskCCSObject object) {
		TaskCCInfo info = new TaskCCInfo();
		info.id = object.getId() == null ? "" : object.getId();
		info.assigner = object.getAssigner() == null ? "" : object.getAssigner();
		info.cc = object.getCc() == null ? "" : object.getCc();
		info.pljbpmdeploymentid = object.getJbpmdeploymentid() == null ? "" : object.getJbpmdeploymentid();
		info.taskname = object.getTaskname() == null ? "" : object.getTaskname();
		return info;
	}

}
