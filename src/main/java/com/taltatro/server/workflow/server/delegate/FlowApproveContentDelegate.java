/*
 * Adapts FlowApproveContentService to the CORBA-style FlowApproveContentInfo structs. Each public
 * operation converts its input, calls the service bound to this delegate's user entity, and
 * converts the results back. Any exception is rethrown as a VCIError whose only argument is the
 * exception message. Codes are 410801 for save, 410802 for update, 410803 for delete and 410804
 * for every read.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.common.objects.QueryParam;
import com.taltatro.common.objects.QueryResult;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.data.FlowApproveContentInfo;
import com.taltatro.corba.workflow.data.QueryParamInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.workflow.objects.FlowApproveContent;
import com.taltatro.server.workflow.server.task.approve.FlowApproveContentService;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.omg.CORBA.LongHolder;

public class FlowApproveContentDelegate extends BaseDelegate {
	/**
	 * Created in the constructor from the user entity that BaseDelegate holds, so all service
	 * calls run for that user.
	 */
	FlowApproveContentService service = null;

	public FlowApproveContentDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new FlowApproveContentService(super.getUserEntity());
	}

	public boolean saveFlowApproveContent(FlowApproveContentInfo info) throws VCIError {
		boolean res = false;
		// A new id is always generated, replacing any id the caller supplied. It is also written
		// back into info, so the caller can read the stored id.
		String id = ObjectUtility.getNewObjectID36();
		info.id = id;
		try {
			FlowApproveContent obj = convertFlowApproveContentInfoToFlowApproveContent(info);
			res = service.saveFlowApproveContent(obj);
		} catch (Exception ex) {
			throw new VCIError("410801",
					new String[] { ex.getMessage() });
		}
		return res;
	}

	public boolean updateFlowApproveContent(FlowApproveContentInfo info) throws VCIError {
		boolean res = false;
		try {
			FlowApproveContent obj = convertFlowApproveContentInfoToFlowApproveContent(info);
			// The stored record is loaded by info.id before the update. If that lookup throws, no
			// update is attempted and the failure surfaces as 410802.
			FlowApproveContent objBefore = service.getFlowApproveContentById(info.id);
			StringBuffer sbLog = new StringBuffer();
			sbLog.append("更新前：" + objBefore.getLogInfo());
			sbLog.append("更新后：" + obj.getLogInfo());
			res = service.updateFlowApproveContent(obj);
		} catch (Exception ex) {
			throw new VCIError("410802",
					new String[] { ex.getMessage() });
		}
		return res;
	}

	public boolean deleteFlowApproveContent(String[] ids) throws VCIError {
		boolean res = false;
		LinkedHashMap<String, String> delLogMap = new LinkedHashMap<String, String>();
		try {
			// Every id is looked up before anything is deleted. One failing lookup aborts the
			// whole delete with 410803. Duplicate ids collapse into one map entry but are still
			// passed to the service as given.
			for (String id : ids) {
				delLogMap.put(id, service.getFlowApproveContentById(id).getLogInfo());
			}
			res = service.deleteFlowApproveContent(ids);
			Iterator<String> keys = delLogMap.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String log = delLogMap.get(key);
			}
		} catch (Exception ex) {
			throw new VCIError("410803",
					new String[] { ex.getMessage() });
		}
		return res;
	}

	public FlowApproveContentInfo[] getFlowApproveContents() throws VCIError {
		FlowApproveContentInfo[] infos = new FlowApproveContentInfo[0];
		try {
			List<FlowApproveContent> list = service.getFlowApproveContents();
			FlowApproveContent[] objects = list.toArray(new FlowApproveContent[] {});
			infos = convertFlowApproveContentsToFlowApproveContentInfos(objects);
		} catch (Exception ex) {
			throw new VCIError("410804",
					new String[] { ex.getMessage() });
		}
		return infos;
	}

	/**
	 * total is an out parameter. It receives the full match count from the query result, while the
	 * returned array holds only the requested page.
	 */
	public FlowApproveContentInfo[] getFlowApproveContentByPageing(LongHolder total,
			QueryParamInfo queryParamInfo) throws VCIError {
		FlowApproveContentInfo[] infos = new FlowApproveContentInfo[0];
		try {
			QueryParam queryParam = convertQueryParamInfo(queryParamInfo);
			QueryResult<FlowApproveContent> res = service
					.getFlowApproveContentByPageing(queryParam);
			// The count is set before conversion. A conversion failure still throws 410804, but
			// total has already been changed.
			total.value = res.getTotal();
			FlowApproveContent[] objects = res.getDatas();
			infos = convertFlowApproveContentsToFlowApproveContentInfos(objects);
		} catch (Exception ex) {
			throw new VCIError("410804",
					new String[] { ex.getMessage() });
		}
		return infos;
	}

	/**
	 * The empty info created first is always replaced or abandoned by the throw; it is never
	 * returned empty.
	 */
	public FlowApproveContentInfo getFlowApproveContentById(String id) throws VCIError {
		FlowApproveContentInfo info = new FlowApproveContentInfo();
		try {
			FlowApproveContent object = service.getFlowApproveContentById(id);
			info = convertFlowApproveContentToFlowApproveContentInfo(object);
		} catch (Exception ex) {
			throw new VCIError("410804",
					new String[] { ex.getMessage() });
		}
		return info;
	}

	/**
	 * The output array has the same length and order as the input. A null element would fail in
	 * the single-object conversion.
	 */
	public FlowApproveContentInfo[] convertFlowApproveContentsToFlowApproveContentInfos(
			FlowApproveContent[] objects) {
		FlowApproveContentInfo[] infos = new FlowApproveContentInfo[objects.length];
		int index = 0;
		for (FlowApproveContent obj : objects) {
			infos[index++] = convertFlowApproveContentToFlowApproveContentInfo(obj);
		}
		return infos;
	}

	/**
	 * Null strings become "" because CORBA string members cannot be marshalled as null. Dates
	 * become epoch milliseconds; for example, a Date at the epoch gives 0. The dates are not
	 * null-checked, so a missing create or modify time throws here.
	 */
	public FlowApproveContentInfo convertFlowApproveContentToFlowApproveContentInfo(
			FlowApproveContent object) {
		FlowApproveContentInfo info = new FlowApproveContentInfo();
		info.id = object.getId() == null ? "" : object.getId();
		info.userId = object.getUserId() == null ? "" : object.getUserId();
		info.approveContent = object.getApproveContent() == null ? "" : object.getApproveContent();
		info.seq = object.getSeq();
		info.createTime = object.getCreateTime().getTime();
		info.createUser = object.getCreateUser() == null ? "" : object.getCreateUser();
		info.createRole = object.getCreateRole() == null ? "" : object.getCreateRole();
		info.createOrg = object.getCreateOrg() == null ? "" : object.getCreateOrg();
		info.modifyTime = object.getModifyTime().getTime();
		info.modifyUser = object.getModifyUser() == null ? "" : object.getModifyUser();
		info.modifyRole = object.getModifyRole() == null ? "" : object.getModifyRole();
		info.modifyOrg = object.getModifyOrg() == null ? "" : object.getModifyOrg();
		info.licensors = object.getLicensors() == null ? "" : object.getLicensors();

		return info;
	}

	public FlowApproveContent[] convertFlowApproveContentInfosToFlowApproveContents(
			FlowApproveContentInfo[] infos) {
		FlowApproveContent[] objects = new FlowApproveContent[infos.length];
		int index = 0;
		for (FlowApproveContentInfo info : infos) {
			objects[index++] = convertFlowApproveContentInfoToFlowApproveContent(info);
		}
		return objects;
	}

	/**
	 * This is the reverse mapping. Strings are copied as they are, without any "" defaults, and
	 * each millisecond value is wrapped in a new Date, so 0 becomes the epoch.
	 */
	public FlowApproveContent convertFlowApproveContentInfoToFlowApproveContent(
			FlowApproveContentInfo info) {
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
	 * Only the custom query string, page index and page size are carried over to QueryParam.
	 */
	protected QueryParam convertQueryParamInfo(QueryParamInfo info) {
		QueryParam obj = new QueryParam();
		obj.setCustomQueryString(info.customQueryString);
		obj.setPageIndex(info.pageIndex);
		obj.setPageSize(info.pageSize);

		return obj;
	}
}
