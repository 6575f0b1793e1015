/*
 * Bridges CORBA-side FlowApproveContentInfo records and server FlowApproveContent objects for
 * approval-comment create, update, delete, list and paged queries. Each public operation converts
 * its input and calls the FlowApproveContentService built in the constructor. It then converts the
 * result back and rewraps any exception as a PLException carrying only the original message:
 * 410801 for save, 410802 for update, 410803 for delete and 410804 for every read. Conversion to
 * the Info form replaces null strings with empty ones and turns dates into epoch milliseconds. The
 * reverse direction copies fields as they are.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.common.objects.QueryParam;
import com.taltatro.common.objects.QueryResult;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.data.FlowApproveContentInfo;
import com.taltatro.corba.workflow.data.QueryParamInfo;
import com.taltatro.server.workflow.objects.FlowApproveContent;
import com.taltatro.server.workflow.server.task.approve.FlowApproveContentService;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.omg.CORBA.LongHolder;

public class FlowApproveContentDelegate extends com.taltatro.server.base.delegate.BaseDelegate {

	/**
	 * Created once per delegate with the user entity from the superclass, so every call on this
	 * delegate runs as that user.
	 */
	FlowApproveContentService service = null;

	/**
	 * 构造方法，有参数，创建User信息
	 * 
	 * @param userEntityInfo
	 */
	public FlowApproveContentDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new FlowApproveContentService(this.getUserEntity());
	}


	/**
	 * 保存流程审批意见信息
	 */
	public boolean saveFlowApproveContent(FlowApproveContentInfo info) throws PLException {

		boolean res = false;
		// Any id the caller put in info is overwritten with a fresh one from getNewObjectID36, and
		// the caller's object keeps that new id.
		String id = ObjectUtility.getNewObjectID36();
		info.id = id;
		try {
			FlowApproveContent obj = convertFlowApproveContentInfoToFlowApproveContent(info);
			res = service.saveFlowApproveContent(obj);
		} catch (Exception ex) {
			throw new PLException("410801", new String[] { ex.getMessage() });
		}

		return res;
	}
	/**
	 * 修改流程审批意见信息
	 */
	public boolean updateFlowApproveContent(FlowApproveContentInfo info) throws PLException {

		boolean res = false;
		try {
			FlowApproveContent obj = convertFlowApproveContentInfoToFlowApproveContent(info);
			// The stored record is fetched before the update, so a failure in fetching it or
			// reading its log text aborts the update with code 410802.
			FlowApproveContent objBefore = this.service.getFlowApproveContentById(info.id);
			StringBuffer sbLog = new StringBuffer();

			sbLog.append("更新前：" + objBefore.getLogInfo());
			sbLog.append("更新后：" + obj.getLogInfo());

			res = service.updateFlowApproveContent(obj);

		} catch (Exception ex) {
			throw new PLException("410802", new String[] { ex.getMessage() });
		}

		return res;

	}

	/**
	 * 根据签名ID值删除流程审批意见信息
	 */
	public boolean deleteFlowApproveContent(String[] ids) throws PLException {

		boolean res = false;
		LinkedHashMap<String, String> delLogMap = new LinkedHashMap<String, String>();

		try {
			// Every id is looked up before anything is deleted, so a failing lookup stops the
			// method before the delete call and surfaces as 410803.
			for (String id : ids) {

				delLogMap.put(id, this.service.getFlowApproveContentById(id).getLogInfo());

			}

			res = service.deleteFlowApproveContent(ids);

			Iterator<String> keys = delLogMap.keySet().iterator();
			while (keys.hasNext()) {
				String id = keys.next();
				String s = delLogMap.get(id);
			}
		} catch (Exception ex) {
			throw new PLException("410803", new String[] { ex.getMessage() });
		}

		return res;
	}

	/**
	 * 获取所有流程审批意见信息
	 */
	public FlowApproveContentInfo[] getFlowApproveContents() throws PLException {

		FlowApproveContentInfo[] infos = new FlowApproveContentInfo[0];
		try {

			List<FlowApproveContent> list = service.getFlowApproveContents();

			FlowApproveContent[] objects = list.toArray(new FlowApproveContent[0]);

			infos = convertFlowApproveContentsToFlowApproveContentInfos(objects);

		} catch (Exception ex) {
			throw new PLException("410804", new String[] { ex.getMessage() });
		}

		return infos;
	}



	/**
	 * Writes the full match count into total and returns only the current page. If getDatas
	 * returns an array of another type, the cast fails and surfaces as 410804.
	 */
	public FlowApproveContentInfo[] getFlowApproveContentByPageing(LongHolder total, QueryParamInfo queryParamInfo) throws PLException {

		FlowApproveContentInfo[] infos = new FlowApproveContentInfo[0];
		try {
			QueryParam queryParam = convertQueryParamInfo(queryParamInfo);

			QueryResult<FlowApproveContent> res = service.getFlowApproveContentByPageing(queryParam);
			// The total is set before conversion, so it can already hold a value when the method
			// then throws.
			total.value = res.getTotal();
			FlowApproveContent[] objects = (FlowApproveContent[]) res.getDatas();

			infos = convertFlowApproveContentsToFlowApproveContentInfos(objects);

		} catch (Exception ex) {
			throw new PLException("410804", new String[] { ex.getMessage() });
		}

		return infos;
	}

	/**
	 * 根据流程审批意见ID值获取流程审批意见信息
	 */
	public FlowApproveContentInfo getFlowApproveContentById(String id) throws PLException {
		FlowApproveContentInfo info = new FlowApproveContentInfo();
		try {
			FlowApproveContent object = service.getFlowApproveContentById(id);

			info = convertFlowApproveContentToFlowApproveContentInfo(object);

		} catch (Exception ex) {
			throw new PLException("410804", new String[] { ex.getMessage() });
		}
		return info;
	}

	/**
	 * The output keeps the input order and length, and a null element makes the per-item
	 * conversion throw.
	 */
	public FlowApproveContentInfo[] convertFlowApproveContentsToFlowApproveContentInfos(FlowApproveContent[] objects) {
		FlowApproveContentInfo[] infos = new FlowApproveContentInfo[objects.length];
		int index = 0;
		for (FlowApproveContent obj : objects) {
			infos[index++] = convertFlowApproveContentToFlowApproveContentInfo(obj);
		}
		return infos;
	}

	public FlowApproveContentInfo convertFlowApproveContentToFlowApproveContentInfo(FlowApproveContent object) {
		FlowApproveContentInfo info = new FlowApproveContentInfo();
		info.id = object.getId() == null ? "" : object.getId();
		info.userId = object.getUserId() == null ? "" : object.getUserId();
		info.approveContent = object.getApproveContent() == null ? "" : object.getApproveContent();
		info.seq = object.getSeq();
		// Unlike the string fields, the creation and modification dates are read without a null
		// check, so a record lacking either one throws here.
		info.createTime = object.getCreateTime().getTime();
		info.createUser = object.getCreateUser() == null ? "" : object.getCreateUser();
		info.createRole = object.getCreateRole() == null ? "" : object.getCreateRole();
		info.createOrg = object.getCreateOrg() == null ? "" : object.getCreateOrg();
		info.modifyTime = object.getModifyTime().getTime();
		info.modifyUser = object.getModifyUser() == null ? "" : object.getModifyUser();
		info.modifyRole = object.getModifyRole() == null ? "" : object.getModifyRole();
		info.modifyOrg = object.getModifyOrg() == null ? "" : object.getModifyOrg();
		info.licensors =  object.getLicensors() == null ? "" : object.getLicensors();
		return info;
	}

	public FlowApproveContent[] convertFlowApproveContentInfosToFlowApproveContents(FlowApproveContentInfo[] infos) {
		FlowApproveContent[] objects = new FlowApproveContent[infos.length];
		int index = 0;
		for (FlowApproveContentInfo info : infos) {
			objects[index++] = convertFlowApproveContentInfoToFlowApproveContent(info);
		}
		return objects;
	}

	/**
	 * Values are copied unchanged, nulls included, and the millisecond times become Date objects,
	 * so a time of 0 becomes the start of the epoch.
	 */
	public FlowApproveContent convertFlowApproveContentInfoToFlowApproveContent(FlowApproveContentInfo info) {
		FlowApproveContent object = new FlowApproveContent();
		object.setId(info.id);
		object.setUserId(info.userId);
		object.setApproveContent(info.approveContent);
		object.setSeq(info.seq);
		object.setCreateTime(new Date(info.createTime));
		object.setCreateUser(info.createUser);
		object.setCreateRole(info.createRole);
		object.setCreateOrg(info.createOrg);
		object.setModifyTime(new Date(info.modifyTime));
		object.setModifyUser(info.modifyUser);
		object.setModifyRole(info.modifyRole);
		object.setModifyOrg(info.modifyOrg);
		object.setLicensors(info.licensors);
		return object;
	}

	/**
	 * Only the custom query string, page index and page size carry over to the QueryParam.
	 */
	protected QueryParam convertQueryParamInfo(QueryParamInfo info) {
		QueryParam obj = new QueryParam();
		obj.setCustomQueryString(info.customQueryString);
		obj.setPageIndex(info.pageIndex);
		obj.setPageSize(info.pageSize);
		return obj;
	}
}
