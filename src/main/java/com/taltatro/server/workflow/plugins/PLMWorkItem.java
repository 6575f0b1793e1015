/*
 * Keeps the PLM store's to-do records ("workitem" business objects) in step with a running jBPM
 * process. Each record is created with an "input" link from the work item to every business object
 * the process handles. Later calls find records by task id, execution id and principal to
 * reassign, complete, hand over or delete them. Writes go through the BO factory service and, for
 * some status changes, through raw SQL on the current Hibernate session; reads use query templates
 * or raw SQL through the object query service. Apart from these constants nothing is shared
 * between calls, but every record carries businesstype "5", and the lookups filter on that value.
 */
package com.taltatro.server.workflow.plugins;

import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.common.util.CollectionUtils;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.query.ObjectQueryServicePrx;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;
import com.taltatro.omd.constants.BusinessConstants;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OQueryHelper;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.workflow.common.resouce.WorkflowProperties;
import com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface;
import com.taltatro.server.workflow.server.template.ProcessTemplateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SQLQuery;
import org.jbpm.api.task.Task;

/**
 * 流程运行时操作PLM库中WorkItem业务接口类
 */
public class PLMWorkItem implements PLMWorkItemInterface {
    /**
     * Raw update and delete statements in updataWorkItem target this table, while its select
     * statements spell the same table name literally, so renaming the table means changing both.
     */
    private static final String WI_TABLE_NAME = "PLATFORMBTM_WORKITEM";
    /**
     * Read only by getFlowInstanceOwner, which takes the owner column of the row whose executionid
     * matches.
     */
    private static final String WFI_TABLE_NAME = "PLATFORMBTM_WORKFLOWINSTANCE";
    /**
     * BTM type passed to initBusinessObject and used by the query template in
     * ObsoleteWorkflowInstance.
     */
    private static final String WFI_NAME = "workflowinstance";
    /**
     * BTM type of every work item created here; the query templates use the same literal
     * "workitem".
     */
    private static final String WI_NAME = "workitem";

    /**
     * Creates one Executing work item for the process's first task and links it to each object
     * named in objIds, read from flowInfo.tableName. The work item and all its links are sent in a
     * single batch call at the end, so nothing is stored until every link is built.
     */
    public void saveForStart(FlowInstanceInfo flowInfo, Task task, String userName, String taskId, String executionid, String[] objIds, Map<String, Object> variables) throws VCIError {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<BusinessObject>();
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        // The display name joins the process and task names, e.g. process "Review" and task
        // "Approve" give "Review-Approve".
        fromBo.name = flowInfo.processName + "-" + task.getName();
        fromBo.description = flowInfo.desc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", flowInfo.creator);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        // worktype "2" and businesstype "5" are set on every work item this class creates; the
        // lookups in this class filter on businesstype "5", so changing the code here would hide
        // new items from them.
        ObjectTool.setBOAttributeValue(fromBo, "worktype", "2");
        ObjectTool.setBOAttributeValue(fromBo, "businesstype", "5");
        // taskoid and executionid are the keys later used by updateWorkItemPrincipal,
        // updataWorkItem, getTaskBusinessObject and the prefix deletes in deleteForkTask and
        // endProcess.
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", taskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", executionid);
        cboList.add(fromBo);
        // Every object returned gets its own "input" link, so three ids give one work item and
        // three links.
        BusinessObject[] toBOs = bofService.getBatchBusinessObject(objIds, flowInfo.tableName);
        for (int j = 0; j < toBOs.length; j++) {
            BusinessObject toBO = toBOs[j];
            LinkObject clo = bofService.initLinkObject("input");
            ObjectTool.setLOAttributeValue(clo, "linkdescription", flowInfo.desc);
            // The work item is the link's from side; updataWorkItem later reads the t_oid of input
            // links whose f_oid is a work item's oid to recover these objects.
            ObjectTool.setLOFromBO(clo, fromBo);
            ObjectTool.setLOToBO(clo, toBO);
            cloList.add(clo);
        }
        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]), cloList.toArray(new LinkObject[0]));
    }

    /**
     * wfi是否有对应的PLMBTM
     *
     * @return
     */
    private boolean isWorkFlowInstanceExist() {
        // Returns true only when the workflow property is "y" in any letter case; endProcess uses
        // it to decide whether workflowinstance objects are marked Obsoleted.
        String isWFInstanceExist = WorkflowProperties.getStringProperty("workflow.plmworkflowInstance.isExist");
        if (isWFInstanceExist.equalsIgnoreCase("y")) {
            return true;
        }
        return false;
    }

    /**
     * Builds a workflowinstance object for the execution and an "input" link from it to each of
     * toBos, adding them to the caller's lists. It stores nothing itself, so the caller must pass
     * the lists to a batch create afterwards.
     */
    private void cunstructWorkFlowInstanceObj(List<BusinessObject> cboList, List<LinkObject> cloList, FlowInstanceInfo flowInfo, String executionid, BusinessObject[] toBos)
            throws VCIError {
        System.out.println("=======================PLMWorkItem:创建流程实例对象=========================");
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        BusinessObject wfInstanceBo = bofService.initBusinessObject(WFI_NAME);
        wfInstanceBo.id = ObjectUtility.getNewObjectID36();
        wfInstanceBo.name = flowInfo.processName;
        wfInstanceBo.description = flowInfo.desc;
        wfInstanceBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(wfInstanceBo, "executionid", executionid);
        cboList.add(wfInstanceBo);
        for (int j = 0; j < toBos.length; j++) {
            LinkObject clo = bofService.initLinkObject("input");
            ObjectTool.setLOAttributeValue(clo, "linkdescription", flowInfo.desc);
            ObjectTool.setLOFromBO(clo, wfInstanceBo);
            ObjectTool.setLOToBO(clo, toBos[j]);
            cloList.add(clo);
        }
    }

    /**
     * Moves every Executing type-5 work item of taskId to curUserName, whoever the current
     * principal is. Items that are already Completed keep their principal.
     */
    @Override
    public void updateWorkItemPrincipal(String taskId, String curUserName) throws VCIError {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        // Template setup shared in shape by every lookup in this class: all attributes ("*") of
        // the BTM, of type "btm", with the right flag off. getQTTextByQT turns it into query text
        // that findBTMObjects receives together with the template id.
        QueryTemplate qt = new QueryTemplate();
        List<String> list = new ArrayList<String>();
        list.add("*");
        qt.setBtmType("workitem");
        qt.setClauseList(list);
        qt.setId("p");
        qt.setType("btm");
        qt.setRightFlag(false);

        // getCondition turns each map entry into a test on the attribute named by the key;
        // lcstatus "Executing" excludes finished items.
        Map<String, String> map = new HashMap<String, String>();
        map.put("businesstype", "5");
        map.put("taskoid", taskId);
        map.put("lcstatus", "Executing");
        Condition condition = OQueryHelper.getCondition(map);
        qt.setCondition(condition);
        BusinessObject[] findBTMObjects = oqService.findBTMObjects(qt.getId(), OQueryHelper.getQTTextByQT(qt));
        List<BusinessObject> oldBoUpdatelist = new ArrayList<BusinessObject>();
        for (BusinessObject businessObject : findBTMObjects) {
            ObjectTool.setBOAttributeValue(businessObject, "principal", curUserName);
            oldBoUpdatelist.add(businessObject);
        }
        // The batch update is skipped when the search finds nothing.
        if (oldBoUpdatelist.size() > 0) {
            bofService.batchUpdateBusinessObject(oldBoUpdatelist.toArray(new BusinessObject[0]));
        }
    }

    /**
     * 更新代办信息
     *
     * @param taskId
     * @param executId
     * @param curUserName
     * @param owner
     * @param linkDataMap
     * @return
     * @throws VCIError
     */
    public String[] updataWorkItem(String taskId, String executId, String curUserName, String owner, Map<String, String> linkDataMap) throws VCIError {
        // Closes the current user's part of a task. It reads that user's work item in execution
        // executId to get its creator and oid, then loads all type-5 items of taskId. The user's
        // own items are set to Completed and every other user's item on the task is deleted. It
        // returns the oids of the objects linked from the user's work item. Both lookups throw
        // VCIError when they return no rows.
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        // 查询 当前用户的指定代办
        String queryWorkItemByUserSql;
        // Values are trimmed and have their single quotes doubled by escapeSql before being
        // concatenated, so curUserName and executId must not be null.
        queryWorkItemByUserSql = "select creator,oid from PLATFORMBTM_WORKITEM where Principal = '" + escapeSql(curUserName.trim())
                + "' and BusinessType= '5' and executionid ='" + escapeSql(executId.trim()) + "'";
        String[][] workItemResult = oqService.queryBySqlWithoutKey(queryWorkItemByUserSql);
        if (workItemResult == null || workItemResult.length == 0) {
            throw new VCIError("查询任务对象出现了错误", new String[] {});
        }
        String workItemOid = "";
        // Only the first matching row is used. If it has fewer than two columns, workItemOid stays
        // empty and owner keeps the caller's value.
        if (workItemResult[0] != null && workItemResult[0].length > 1) {
            owner = workItemResult[0][0];// 如果该流程为并行任务，则取当前执行人的Creator作为Owner
            workItemOid = workItemResult[0][1];// 取当前代办的oid以查询对应的业务对象
        }
        String queryWorkItemByTaskSql;
        queryWorkItemByTaskSql = "select principal,oid from PLATFORMBTM_WORKITEM where  BusinessType= '5' and TaskOID = '"
                + escapeSql(taskId.trim()) + "'";
        String[][] allUserTaskResult = oqService.queryBySqlWithoutKey(queryWorkItemByTaskSql);
        if (allUserTaskResult == null || allUserTaskResult.length == 0) {
            throw new VCIError("查询任务对象出现了错误,taskId", new String[] {});
        }
        // Sets collapse duplicate oids, so each row is updated or deleted once.
        Set<String> needUpdateWorkItemOidList = new HashSet<String>();
        Set<String> needDeleteWorkItemOidList = new HashSet<String>();
        for (int i = 0; i < allUserTaskResult.length; i++) {
            String[] record = allUserTaskResult[i];
            if (record == null || record.length <= 1) {
                continue;
            }
            String principal = record[0];
            String oid = record[1];
            // The principal match ignores case. Example: curUserName "alice" with rows (Alice, o1)
            // and (bob, o2) puts o1 in the update set and o2 in the delete set.
            if (curUserName.equalsIgnoreCase(principal)) {
                needUpdateWorkItemOidList.add(oid);
            } else {
                needDeleteWorkItemOidList.add(oid);
            }
        }
        if (!CollectionUtils.isEmpty(needUpdateWorkItemOidList)) {
            // The column name is the lower-cased SELECT_LCSTATUS constant, and the oid is bound as
            // a named parameter. One statement runs per oid on the current Hibernate session.
            String updateSql = "update " + WI_TABLE_NAME + " set " + BusinessConstants.SELECT_LCSTATUS.toLowerCase()
                    + " = 'Completed' where oid = :oid";
            for (String oid : needUpdateWorkItemOidList) {
                SQLQuery updateQuery = HibernateSessionFactory.getSession().createSQLQuery(updateSql);
                updateQuery.setParameter("oid", oid);
                updateQuery.executeUpdate();
            }
        }
        if (!CollectionUtils.isEmpty(needDeleteWorkItemOidList)) {
            // Deleting the other principals' rows leaves this task with only the current user's
            // items, now Completed.
            String deleteSql = "delete from " + WI_TABLE_NAME + " where oid = :oid";
            for (String oid : needDeleteWorkItemOidList) {
                SQLQuery deleteQuery = HibernateSessionFactory.getSession().createSQLQuery(deleteSql);
                deleteQuery.setParameter("oid", oid);
                deleteQuery.executeUpdate();
            }
        }
        // The input links' to side (t_oid) holds the business objects that saveForStart and the
        // other save methods linked to the work item from f_oid.
        String queryInputToOidSql = "select t_oid from platformlt_input where f_oid = '" + escapeSql(workItemOid) + "'";
        String[][] inputResult = oqService.queryBySqlWithoutKey(queryInputToOidSql);
        String[] ObjectOids;
        // No links gives an empty array rather than null, so callers can loop over the result
        // directly.
        if (inputResult == null || inputResult.length == 0) {
            ObjectOids = new String[0];
        } else {
            ObjectOids = new String[inputResult.length];
            for (int i = 0; i < inputResult.length; i++) {
                // The array keeps one slot per row; a row that is null or has no columns gives ""
                // in that slot.
                if (inputResult[i] != null && inputResult[i].length > 0) {
                    ObjectOids[i] = inputResult[i][0];
                } else {
                    ObjectOids[i] = "";
                }
            }
        }
        return ObjectOids;
    }

    /**
     * Runs the same lookup as the first query in updataWorkItem and returns the creator of the
     * first row. It gives "" when that row is null or has no columns, and throws VCIError when no
     * row matches.
     */
    public String getUser(String curUserName, String executId) throws VCIError {
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        // 查询 当前用户的指定代办
        String queryWorkItemByUserSql;
        queryWorkItemByUserSql = "select creator from PLATFORMBTM_WORKITEM where Principal = '" + escapeSql(curUserName.trim())
                + "' and BusinessType= '5' and executionid ='" + escapeSql(executId.trim()) + "'";
        String[][] workItemResult = oqService.queryBySqlWithoutKey(queryWorkItemByUserSql);
        if (workItemResult == null || workItemResult.length == 0) {
            throw new VCIError("查询任务对象出现了错误", new String[] {});
        }
        String owner = "";
        if (workItemResult[0] != null && workItemResult[0].length > 0) {
            owner = workItemResult[0][0];// 如果该流程为并行任务，则取当前执行人的Creator作为Owner

        }
        return owner;
    }

    /**
     * 按executionid*模糊查询代办并全部删除
     */
    @Override
    public void deleteForkTask(String excutionid) throws VCIError {
        // The "*" added to the execution id makes the condition match the id itself and every id
        // that begins with it; for example "abc" matches both "abc" and "abc.1". All of the
        // matched work items are deleted in one batch call.
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();

        QueryTemplate qtl = new QueryTemplate();
        List<String> queryList = new ArrayList<String>();
        queryList.add("*");
        qtl.setBtmType("workitem");
        qtl.setClauseList(queryList);
        qtl.setId("p");
        qtl.setType("btm");
        qtl.setRightFlag(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("executionid", excutionid + "*");
        Condition condition = OQueryHelper.getCondition(map);
        qtl.setCondition(condition);
        BusinessObject[] findBTMObjects = oqService.findBTMObjects(qtl.getId(), OQueryHelper.getQTTextByQT(qtl));
        bofService.batchDeleteBusinessObject(findBTMObjects, 1L);

    }

    /**
     * 功能描述: <br>
     * 〈针对该用户的任务完成后，自动增加修改任务明细〉
     *
     * @param userName
     * @param ObjectOids
     * @param task
     * @param btmType
     * @param btmDesc
     * @param processName
     * @param nextTaskId
     * @param owner
     * @throws VCIError
     */
    @Override
    public void saveForComplete(String userName, String[] ObjectOids, Task task, String btmType, String btmDesc, String processName, String nextTaskId, String owner) throws VCIError {
        // Creates an Executing work item for nextTaskId assigned to userName in the task's
        // execution, and links it to each object in ObjectOids. The object's type is looked up per
        // object in plflowobject.
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<BusinessObject>();
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        String idExec = task.getExecutionId();
        // The assigner is the flow instance's owner. StringUtils.isEmpty treats both a missing row
        // ("") and a null owner column as absent, and in that case the caller's owner is used
        // instead.
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = owner;
        }
        // 创建代办
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = processName + "-" + task.getName();
        fromBo.description = btmDesc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "workType", "2");
        ObjectTool.setBOAttributeValue(fromBo, "businesstype", "5");
        // taskoid stores the next task's id, not the finished task's, so later lookups by task id
        // find this item under the task it waits for.
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", nextTaskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", idExec);
        cboList.add(fromBo);
        for (int k = 0; k < ObjectOids.length; k++) {
            // When several rows match, the last PLPROCESSTYPE wins. When none match, btmType keeps
            // the value from the parameter or from the previous object. Example: ObjectOids [a,
            // b], where a has type "part" and b has no row, reads b as "part".
            String flowinstancesql = "select t.PLPROCESSTYPE from plflowobject t where t.plobjectid ='" + escapeSql(ObjectOids[k]) + "' and t.plexecutionid = '" + escapeSql(task.getExecutionId()) + "'";
            SQLQuery flowinstancecreateSQLQuery = HibernateSessionFactory.getSession().createSQLQuery(flowinstancesql);
            List<?> flowinstancelist = flowinstancecreateSQLQuery.list();
            for (int j = 0; j < flowinstancelist.size(); j++) {
                Object object = flowinstancelist.get(j);
                btmType = String.valueOf(object);
            }
            LinkObject clo = bofService.initLinkObject("input");
            BusinessObject toBO = bofService.readBusinessObject(ObjectOids[k], btmType);
            ObjectTool.setLOAttributeValue(clo, "linkdescription", btmDesc);
            ObjectTool.setLOFromBO(clo, fromBo);
            ObjectTool.setLOToBO(clo, toBO);
            cloList.add(clo);
        }
        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]), cloList.toArray(new LinkObject[0]));
    }

    @Override
    public void saveForComplete_v1(String userName, String[] objectOids, Task task, String btmType, String btmDesc, String processName, String nextTaskId, String owner,
            String[] objectProperty, String[][] objectPropertyValues) throws VCIError {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> listCreateBO = new ArrayList<BusinessObject>();
        String idExec = task.getExecutionId();
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = owner;
        }
        // 创建代办
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = processName + "-" + task.getName();
        fromBo.description = btmDesc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "workType", "2");
        ObjectTool.setBOAttributeValue(fromBo, "businesstype", "5");
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", nextTaskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", task.getExecutionId());
        listCreateBO.add(fromBo);
        // Column h of each row is interpreted through objectProperty[h], compared in lower case;
        // only oid, revisionoid, nameoid and btmname are used, and other columns are ignored.
        // Example: objectProperty ["OID", "BtmName"] with row ["x1", "part"] sets toOid "x1" and
        // toBTName "part". objectProperty must be at least as long as every row.
        for (int j = 0; j < objectPropertyValues.length; j++) {
            LinkObject clo = bofService.initLinkObject("input");
            for (int h = 0; h < objectPropertyValues[j].length; h++) {
                String value = objectPropertyValues[j][h];
                String filed = objectProperty[h].toLowerCase();
                if ("oid".equals(filed)) {
                    clo.toOid = value;
                } else if ("revisionoid".equals(filed)) {
                    clo.toRevOid = value;
                } else if ("nameoid".equals(filed)) {
                    clo.toNameOid = value;
                } else if ("btmname".equals(filed)) {
                    clo.toBTName = value;
                }
            }
            // Only the from side goes through ObjectTool; the to side was filled from the row
            // fields above.
            ObjectTool.setLOFromBO(clo, fromBo);
            cloList.add(clo);
        }
        bofService.batchCreateBusinessObjectWithLink(listCreateBO.toArray(new BusinessObject[0]), cloList.toArray(new LinkObject[0]));
    }

    @Override
    public void saveForCompleteAndSaveOpinion_v1(String userName, String[] objectOids, Task task, String btmType, String btmDesc, String processName, String nextTaskId, String owner,
            String[] objectProperty, String[][] allObjectPropertyValues, String outcome, String approvalNote, Set<String> selecedOidSet) throws VCIError {
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<BusinessObject>();
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        String idExec = task.getExecutionId();
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = owner;
        }
        // 创建代办
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = processName + "-" + task.getName();
        fromBo.description = btmDesc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "worktype", "2");
        ObjectTool.setBOAttributeValue(fromBo, "businesstype", "5");
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", nextTaskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", task.getExecutionId());
        cboList.add(fromBo);
        for (int j = 0; j < allObjectPropertyValues.length; j++) {
            LinkObject clo = bofService.initLinkObject("input");
            for (int h = 0; h < allObjectPropertyValues[j].length; h++) {
                String value = allObjectPropertyValues[j][h];
                String filed = objectProperty[h].toLowerCase();
                if ("oid".equals(filed)) {
                    clo.toOid = value;
                } else if ("revisionoid".equals(filed)) {
                    clo.toRevOid = value;
                } else if ("nameoid".equals(filed)) {
                    clo.toNameOid = value;
                } else if ("btmname".equals(filed)) {
                    clo.toBTName = value;
                }
            }
            String option = "";
            // Selection is tested on column 0 of the row, whatever objectProperty calls it, so
            // that column must hold the values used in selecedOidSet, and every row needs at least
            // one column.
            if (selecedOidSet.contains(allObjectPropertyValues[j][0])) {
                option += outcome;
                // Example: outcome "agree" with note "ok" gives "agree:ok"; with note "" it gives
                // just "agree".
                if (!"".equals(approvalNote)) {
                    option += ":" + approvalNote;
                }
            }
            ObjectTool.setLOAttributeValue(clo, "linkdescription", option);
            ObjectTool.setLOFromBO(clo, fromBo);
            cloList.add(clo);
        }
        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]), cloList.toArray(new LinkObject[0]));
    }

    /**
     * 功能描述: <br>
     * 〈流程运行结束,去除修改任务明细〉
     *
     * @param processInstanceId
     * @throws VCIError
     */
    public void endProcess(String processInstanceId) throws VCIError {
        // Removes every work item whose executionid equals processInstanceId or starts with it,
        // using the same prefix match as deleteForkTask. When the property checked by
        // isWorkFlowInstanceExist is "y", the matching workflowinstance objects are then marked
        // Obsoleted.
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        QueryTemplate qtl = new QueryTemplate();
        List<String> queryList = new ArrayList<String>();
        queryList.add("*");
        qtl.setBtmType("workitem");
        qtl.setClauseList(queryList);
        qtl.setId("p");
        qtl.setType("btm");
        qtl.setRightFlag(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("executionid", processInstanceId + "*");
        Condition condition = OQueryHelper.getCondition(map);
        qtl.setCondition(condition);

        BusinessObject[] findBTMObjects = oqService.findBTMObjects(qtl.getId(), OQueryHelper.getQTTextByQT(qtl));
        bofService.batchDeleteBusinessObject(findBTMObjects, 1L);
        if (isWorkFlowInstanceExist()) {
            // 将对应的wfi设置为废弃
            ObsoleteWorkflowInstance(processInstanceId);
        }
    }

    /**
     * Finds the workflowinstance objects by the same executionid prefix and sets their lifecycle
     * attribute, named by the lower-cased SELECT_LCSTATUS constant, to "Obsoleted". The batch
     * update runs even when nothing was found.
     */
    private void ObsoleteWorkflowInstance(String processInstanceId) throws VCIError {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        QueryTemplate qtl = new QueryTemplate();
        List<String> queryList = new ArrayList<String>();
        queryList.add("*");
        qtl.setBtmType(WFI_NAME);
        qtl.setClauseList(queryList);
        qtl.setId("workflowinstanceQuery");
        qtl.setType("btm");
        qtl.setRightFlag(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("executionid", processInstanceId + "*");
        Condition condition = OQueryHelper.getCondition(map);
        qtl.setCondition(condition);
        BusinessObject[] bos = oqService.findBTMObjects(qtl.getId(), OQueryHelper.getQTTextByQT(qtl));
        for (BusinessObject bo : bos) {
            ObjectTool.setBOAttributeValue(bo, BusinessConstants.SELECT_LCSTATUS.toLowerCase(), "Obsoleted");
        }
        bofService.batchUpdateBusinessObject(bos);

    }

    /**
     * 功能描述: <br>
     * 〈将该用户在指定任务上的代办负责人改为分配的用户〉
     *
     * @param fromUser
     * @param userName
     * @param taskId
     * @param j
     * @throws VCIError
     */
    @Override
    public void updataForAssign(String fromUser, final String[] userName, String taskId, int j) throws VCIError {
        // Changes the principal of the first work item that fromUser holds on taskId to
        // userName[j]. Other matches are left alone, and the call fails with an index error when
        // nothing matches or j is outside userName.
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        BusinessObject[] bos = getTaskBusinessObject(fromUser, taskId);
        ObjectTool.setBOAttributeValue(bos[0], "principal", userName[j]);
        bofService.updateBusinessObject(bos[0]);
    }

    /**
     * Returns the type-5 work items with the given principal and taskoid in any lifecycle status,
     * in the order returned by the query service. updataForAssign, updataWorkitemForComplete and
     * transmitTaskByPlm all use the first element.
     */
    private BusinessObject[] getTaskBusinessObject(String fromUser, String taskId) throws VCIError {
        QueryTemplate qtl = new QueryTemplate();
        List<String> list = new ArrayList<String>();
        list.add("*");
        qtl.setBtmType("workitem");
        qtl.setClauseList(list);
        qtl.setId("p");
        qtl.setType("btm");
        qtl.setRightFlag(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("principal", fromUser);
        map.put("businesstype", "5");
        map.put("taskoid", taskId);
        Condition condition = OQueryHelper.getCondition(map);
        qtl.setCondition(condition);
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        BusinessObject[] findBTMObjects = oqService.findBTMObjects(qtl.getId(), OQueryHelper.getQTTextByQT(qtl));
        return findBTMObjects;
    }

    @Override
    public void updataWorkitemForComplete(String fromUser, String taskId) throws VCIError {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<BusinessObject>();
        BusinessObject[] tasks = getTaskBusinessObject(fromUser, taskId);
        if (tasks == null || tasks.length == 0) {
            throw new VCIError("查询任务对象出现了错误", new String[] {});
        }
        BusinessObject task = tasks[0];
        String idExec = ObjectTool.getBOAttributeValue(task, "executionid");
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            // Without a flow instance owner, the found work item's own owner becomes the assigner.
            ownerWFI = task.owner;
        }
        // 创建代办
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = task.name;
        fromBo.description = task.description;
        fromBo.lcStatus = "Completed";
        ObjectTool.setBOAttributeValue(fromBo, "code", ObjectTool.getBOAttributeValue(task, "code"));
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", fromUser);
        ObjectTool.setBOAttributeValue(fromBo, "worktype", "2");
        ObjectTool.setBOAttributeValue(fromBo, "businesstype", "5");
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", taskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", ObjectTool.getBOAttributeValue(task, "executionid"));
        cboList.add(fromBo);
        String[] ObjectOids = new ProcessTemplateService().getDataId(ObjectTool.getBOAttributeValue(task, "executionid"));
        String flowinstancesql = "select t.pltablename,t.pldesc,t.processname from PLFLOWINSTANCE t where t.plexecutionid = :executionid";
        SQLQuery flowinstancecreateSQLQuery = HibernateSessionFactory.getSession().createSQLQuery(flowinstancesql);
        flowinstancecreateSQLQuery.setParameter("executionid", ObjectTool.getBOAttributeValue(task, "executionid"));
        List<?> flowinstancelist = flowinstancecreateSQLQuery.list();
        String btmType = "";
        String btmDesc = "";
        // If several PLFLOWINSTANCE rows match, the last one sets the default type and the link
        // description.
        for (int j = 0; j < flowinstancelist.size(); j++) {
            Object[] object = (Object[]) flowinstancelist.get(j);
            btmType = String.valueOf(object[0]);
            btmDesc = (String) object[1];
        }
        for (int k = 0; k < ObjectOids.length; k++) {
            String flowobjectsql = "select t.PLPROCESSTYPE from plflowobject t where t.plobjectid = :objectid"
                    + " and t.plexecutionid = :executionid";
            SQLQuery flowobjectSQLQuery = HibernateSessionFactory.getSession().createSQLQuery(flowobjectsql);
            flowobjectSQLQuery.setParameter("objectid", ObjectOids[k]);
            flowobjectSQLQuery.setParameter("executionid", ObjectTool.getBOAttributeValue(task, "executionid"));
            List<?> flowobjectlist = flowobjectSQLQuery.list();

            // A plflowobject row overrides the type for its object. The override carries over to
            // later objects that have no row of their own.
            for (int j = 0; j < flowobjectlist.size(); j++) {
                Object object = flowobjectlist.get(j);
                btmType = String.valueOf(object);
            }
            LinkObject clo = bofService.initLinkObject("input");
            BusinessObject toBO = bofService.readBusinessObject(ObjectOids[k], btmType);
            ObjectTool.setLOAttributeValue(clo, "linkdescription", btmDesc);
            ObjectTool.setLOFromBO(clo, fromBo);
            ObjectTool.setLOToBO(clo, toBO);
            cloList.add(clo);
        }
        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]), cloList.toArray(new LinkObject[0]));
    }

    /**
     * Hands fromUser's work item on taskid to every user in userName, then adds a Completed record
     * of fromUser's part linked to the execution's data objects. Unlike updataWorkitemForComplete,
     * each object's type comes only from the first PLFLOWINSTANCE row, and the record sets no code
     * attribute.
     */
    @Override
    public void transmitTaskByPlm(String taskid, String fromUser, String[] userName) throws VCIError {

        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<BusinessObject>();
        BusinessObject[] tasks = getTaskBusinessObject(fromUser, taskid);
        if (tasks == null || tasks.length == 0) {
            throw new VCIError("查询任务信息失败！", null);
        }
        BusinessObject task = tasks[0];
        // The first user takes over the existing work item through an update. Each further user gets
        // a new work item copied from it through batchCreateBusinessObject, with principal set to that user.
        for (int j = 0; j < userName.length; j++) {
            // Setting principal on the shared task object before each branch is what makes the
            // attribute copy below give user j's item the principal userName[j]. With an empty
            // userName nothing is handed over, but the Completed record is still created.
            ObjectTool.setBOAttributeValue(task, "principal", userName[j]);
            if (j == 0) {
                bofService.updateBusinessObject(task);
            } else {
                BusinessObject newBo = bofService.initBusinessObject(WI_NAME);
                newBo.id = ObjectUtility.getNewObjectID36();
                newBo.name = task.name;
                newBo.description = task.description;
                newBo.lcStatus = task.lcStatus;
                for (String attr : new String[] { "code", "assigner", "principal", "worktype", "businesstype", "taskoid", "executionid" }) {
                    ObjectTool.setBOAttributeValue(newBo, attr, ObjectTool.getBOAttributeValue(task, attr));
                }
                bofService.batchCreateBusinessObject(new BusinessObject[] { newBo }, false, false);
            }
        }
        // The loop changes only principal, so the execution id read here is still the original
        // item's.
        String idExec = ObjectTool.getBOAttributeValue(task, "executionid");
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = task.owner;
        }
        // 创建代办
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = task.name;
        fromBo.description = task.description;
        fromBo.lcStatus = "Completed";
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", fromUser);
        ObjectTool.setBOAttributeValue(fromBo, "worktype", "2");
        ObjectTool.setBOAttributeValue(fromBo, "businesstype", "5");
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", taskid);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", idExec);
        cboList.add(fromBo);
        String[] ObjectOids = new ProcessTemplateService().getDataId(ObjectTool.getBOAttributeValue(task, "executionid"));
        String sqlFI = "select t.pltablename,t.pldesc,t.processname from PLFLOWINSTANCE t where t.plexecutionid = :executionid";
        SQLQuery flowinstancecreateSQLQuery = HibernateSessionFactory.getSession().createSQLQuery(sqlFI);
        flowinstancecreateSQLQuery.setParameter("executionid", idExec);
        List<?> flowinstancelist = flowinstancecreateSQLQuery.list();
        String btmType = "";
        String btmDesc = "";
        // Only the first PLFLOWINSTANCE row is used; with none, btmType and btmDesc stay "".
        if (flowinstancelist.size() > 0) {
            Object[] object = (Object[]) flowinstancelist.get(0);
            btmType = String.valueOf(object[0]);
            btmDesc = (String) object[1];
        }
        for (int k = 0; k < ObjectOids.length; k++) {
            LinkObject clo = bofService.initLinkObject("input");
            BusinessObject toBO = bofService.readBusinessObject(ObjectOids[k], btmType);
            ObjectTool.setLOAttributeValue(clo, "linkdescription", btmDesc);
            ObjectTool.setLOFromBO(clo, fromBo);
            ObjectTool.setLOToBO(clo, toBO);
            cloList.add(clo);
        }
        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]), cloList.toArray(new LinkObject[0]));
    }

    /**
     * 启动流程
     *
     * @param flowInfo
     * @param task
     * @param userName
     * @param taskId
     * @param executionid
     * @param objId
     * @param variables
     * @param objectPropertyValues
     * @param objectProperty
     * @throws VCIError
     */
    public void saveForStart_v1(FlowInstanceInfo flowInfo, Task task, String userName, String taskId, String executionid, String[] objId,
            Map<String, Object> variables, String[] objectProperty, String[][] objectPropertyValues) throws VCIError {
        // Start-of-process counterpart of saveForComplete_v1. It creates the first task's
        // Executing work item with flowInfo.creator as assigner and one "input" link per row of
        // objectPropertyValues, with targets mapped through objectProperty.
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<BusinessObject>();
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = flowInfo.processName + "-" + task.getName();
        fromBo.description = flowInfo.desc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", flowInfo.creator);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "worktype", "2");
        ObjectTool.setBOAttributeValue(fromBo, "businesstype", "5");
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", taskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", executionid);
        cboList.add(fromBo);
        bofService.getBatchBusinessObject(objId, flowInfo.tableName);
        for (int j = 0; j < objectPropertyValues.length; j++) {
            LinkObject clo = bofService.initLinkObject("input");
            for (int h = 0; h < objectPropertyValues[j].length; h++) {
                String value = objectPropertyValues[j][h];
                String filed = objectProperty[h].toLowerCase();
                if ("oid".equals(filed)) {
                    clo.toOid = value;
                } else if ("revisionoid".equals(filed)) {
                    clo.toRevOid = value;
                } else if ("nameoid".equals(filed)) {
                    clo.toNameOid = value;
                } else if ("btmname".equals(filed)) {
                    clo.toBTName = value;
                }
            }
            ObjectTool.setLOFromBO(clo, fromBo);
            cloList.add(clo);
        }
        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]), cloList.toArray(new LinkObject[0]));
    }

    /**
     * Like updateWorkItemPrincipal, but only fromUserName's Executing type-5 items on taskId move
     * to newUserName, so other users' items on the same task stay as they are.
     */
    @Override
    public void updateExecutingWorkItemPrincipalToNewUserName(String taskId, String fromUserName, String newUserName) throws VCIError {
        QueryTemplate qt = new QueryTemplate();
        List<String> list = new ArrayList<String>();
        list.add("*");
        qt.setBtmType("workitem");
        qt.setClauseList(list);
        qt.setId("p");
        qt.setType("btm");
        qt.setRightFlag(false);

        Map<String, String> map = new HashMap<String, String>();
        map.put("businesstype", "5");
        map.put("taskoid", taskId);
        map.put("lcstatus", "Executing");
        map.put("principal", fromUserName);
        Condition condition = OQueryHelper.getCondition(map);
        qt.setCondition(condition);
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        BusinessObject[] findBTMObjects = oqService.findBTMObjects(qt.getId(), OQueryHelper.getQTTextByQT(qt));
        List<BusinessObject> oldBoUpdatelist = new ArrayList<BusinessObject>();
        for (BusinessObject businessObject : findBTMObjects) {
            ObjectTool.setBOAttributeValue(businessObject, "principal", newUserName);
            oldBoUpdatelist.add(businessObject);
        }
        if (null != oldBoUpdatelist && oldBoUpdatelist.size() > 0) {
            bofService.batchUpdateBusinessObject(oldBoUpdatelist.toArray(new BusinessObject[0]));
        }
    }

    /**
     * Returns the owner column of the first workflowinstance row with exactly this executionid, or
     * "" when there is no row or the first row is empty. A null owner column is returned as null,
     * and callers treat it the same as "". idExec must not be null because it is trimmed.
     */
    private String getFlowInstanceOwner(String idExec) throws VCIError {
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        String sql = "select owner from " + WFI_TABLE_NAME + " where executionid ='" + escapeSql(idExec.trim()) + "'";
        String[][] result = oqService.queryBySqlWithoutKey(sql);
        if (result == null || result.length == 0) {
            return "";
        }
        if (result[0] != null && result[0].length > 0) {
            return result[0][0];
        }
        return "";
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
        // becomes it''s; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
