/*
 * Keeps a business-object record of workflow engine tasks. Each user task becomes a flowtask
 * object, joined by "input" links to the data objects the process works on, and a process run can
 * also get a flowinstance object linked the same way. The methods create these records when a
 * process starts or a task moves on, reassign principals, mark records Completed or Obsoleted, and
 * delete task records for an execution. Most writes go through the BO factory service and lookups
 * go through the object query service, using query templates or raw SQL; some updates and deletes
 * run as native SQL on the current Hibernate session. Records are keyed by the engine's execution
 * id and task id, and every argument or looked-up value placed in hand-built SQL passes through
 * escapeSql.
 */
package com.taltatro.server.workflow.plugins;

import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.common.util.CollectionUtils;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.PLException;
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
 * Holds no state besides constants, so one instance can serve any number of calls; each method
 * that needs a service fetches it from ServerServiceProvider when it runs.
 */
public class PLMWorkItem implements PLMWorkItemInterface {
    /**
     * Table names are used only in hand-written SQL, while the BO factory and query templates take
     * the business type names below.
     */
    private static final String WI_TABLE_NAME = "PBT_FLOWTASK";
    private static final String WFI_TABLE_NAME = "PBT_FLOWINSTANCE";
    /**
     * Business type names passed to initBusinessObject and to QueryTemplate.setBtmType.
     */
    private static final String WFI_NAME = "flowinstance";
    private static final String WI_NAME = "flowtask";
    public PLMWorkItem() {

    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // Example: It's becomes It''s, which the database reads back as It's inside a quoted
        // literal. Null is returned unchanged, and StringBuilder.append then writes the text null.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Creates the first task record of a newly started process. It builds one Executing flowtask
     * named processName-taskName, with the process creator as assigner and userName as principal,
     * plus one input link from it to each object in objIds. Nothing is written until the final
     * batch call.
     */
    public void saveForStart(FlowInstanceInfo fiInfo, Task task, String userName, String taskId, String executionid, String[] objIds, Map<String, Object> variables) throws PLException {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<BusinessObject>();

        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        // Example: process ECN Release and task Review give the name ECN Release-Review; the bare
        // task name is also stored as code.
        fromBo.name = fiInfo.processName + "-" + task.getName();
        fromBo.description = fiInfo.desc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", fiInfo.creator);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", taskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", executionid);
        cboList.add(fromBo);

        LinkObject clo = null;
        // Every id is read with the single type fiInfo.tableName, so all of objIds must belong to
        // that type; one link is built per object returned.
        BusinessObject[] toBOs = bofService.batchReadBusinessObject(objIds, fiInfo.tableName);
        for (int j = 0; j < toBOs.length; j++) {
            BusinessObject toBO = toBOs[j];

            clo = bofService.initLinkObject("input");

            ObjectTool.setLOAttributeValue(clo, "linkdescription", fiInfo.desc);

            ObjectTool.setLOFromBO(clo, fromBo);
            ObjectTool.setLOToBO(clo, toBO);

            cloList.add(clo);
        }

        BusinessObject[] bos = cboList.toArray(new BusinessObject[0]);
        LinkObject[] los = cloList.toArray(new LinkObject[0]);
        // Writes the task object and all its links together, only after every link has been built.
        bofService.batchCreateBusinessObjectWithLink(bos, los);
    }

    /**
     * Reads workflow.plmworkflowInstance.isExist from the workflow properties. Returns true only
     * for y or Y and false for any other text; endProcess uses it to decide whether flowinstance
     * objects are obsoleted too.
     */
    private boolean isWorkFlowInstanceExist() {
        String isWFInstanceExist = WorkflowProperties.getStringProperty("workflow.plmworkflowInstance.isExist");
        if (isWFInstanceExist.equalsIgnoreCase("y")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds, without saving, an Executing flowinstance object and one input link from it to each
     * of toBos, and appends them to the caller's lists. The caller must persist both lists,
     * because this method writes nothing.
     */
    private void cunstructWorkFlowInstanceObj(List<BusinessObject> cboList, List<LinkObject> cloList, FlowInstanceInfo fiInfo, String executionid, BusinessObject[] toBos) throws PLException {
        System.out.println("=======================PLMWorkItem:创建流程实例对象=========================");
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        BusinessObject wfInstanceBo = bofService.initBusinessObject(WFI_NAME);
        wfInstanceBo.id = ObjectUtility.getNewObjectID36();
        wfInstanceBo.name = fiInfo.processName;
        wfInstanceBo.description = fiInfo.desc;
        wfInstanceBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(wfInstanceBo, "executionid", executionid);
        cboList.add(wfInstanceBo);
        LinkObject clo = null;
        for (int j = 0; j < toBos.length; j++) {

            clo = bofService.initLinkObject("input");

            ObjectTool.setLOAttributeValue(clo, "linkdescription", fiInfo.desc);

            ObjectTool.setLOFromBO(clo, wfInstanceBo);
            ObjectTool.setLOToBO(clo, toBos[j]);

            cloList.add(clo);
        }
    }

    /**
     * Reassigns the open records of a task to curUserName. The condition is built from
     * businesstype 5, the task id and lcstatus Executing, and each object found gets its principal
     * overwritten. The batch update runs only when something matched, so an unknown taskId changes
     * nothing.
     */
    @Override
    public void updateWorkItemPrincipal(String taskId, String curUserName) throws PLException {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        QueryTemplate qt = new QueryTemplate();

        List<String> list = new ArrayList<String>();
        // The single "*" clause selects all attributes. The same template setup (id p, type btm,
        // right flag off) is repeated in every template query of this class except
        // ObsoleteWorkflowInstance, which uses its own id.
        list.add("*");
        qt.setBtmType(WI_NAME);
        qt.setClauseList(list);
        qt.setId("p");
        qt.setType("btm");
        qt.setRightFlag(false);
        Map<String, String> map = new HashMap<String, String>();
        // Value 5 is the same one the raw SQL in updataWorkItem and getUser matches as
        // BusinessType '5'.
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
        if (oldBoUpdatelist.size() > 0) {
            bofService.batchUpdateBusinessObject(oldBoUpdatelist.toArray(new BusinessObject[0]));
        }
    }

    /**
     * Records a process run as one Executing flowinstance object and links it by an input link to
     * each data object read as btmType. The object stores the execution id, the template id and
     * name, the data type, and the data ids joined by semicolons; for example oids {A1, B2} become
     * A1;B2. The object and its links are created in one batch call.
     */
    @Override
    public void createFlowInstance(String executionid, String processName, String templOid,
                                   String templName, String desc, String btmType, String[] oids) throws PLException {

        long start = System.currentTimeMillis();
        BusinessObject wfInstanceBo = ServerServiceProvider.getBOFService().initBusinessObject(WFI_NAME);
        wfInstanceBo.id = ObjectUtility.getNewObjectID36();
        wfInstanceBo.name = processName;
        wfInstanceBo.description = desc;
        wfInstanceBo.lcStatus = "Executing";

        ObjectTool.setBOAttributeValue(wfInstanceBo, "executionid", executionid);
        ObjectTool.setBOAttributeValue(wfInstanceBo, "flowtemplid", templOid);
        ObjectTool.setBOAttributeValue(wfInstanceBo, "flowtemplname", templName);
        ObjectTool.setBOAttributeValue(wfInstanceBo, "objtype", btmType);
        ObjectTool.setBOAttributeValue(wfInstanceBo, "objoids", String.join(";", oids));
        // All oids are read with one type, the same btmType that was stored in objtype.
        BusinessObject[] toBos = ServerServiceProvider.getBOFService().batchReadBusinessObject(oids, btmType);
        LinkObject clo = null;
        List<LinkObject> linkObjectList = new ArrayList<LinkObject>();
        LinkObject inputLo = null;
        for (int j = 0; j < toBos.length; j++) {

            clo = ServerServiceProvider.getBOFService().initLinkObject("input");

            ObjectTool.setLOAttributeValue(clo, "linkdescription".toLowerCase(), desc);

            ObjectTool.setLOFromBO(clo, wfInstanceBo);
            ObjectTool.setLOToBO(clo, toBos[j]);

            linkObjectList.add(clo);

        }

        BusinessObject[] bos = new BusinessObject[]{wfInstanceBo};

        LinkObject[] los = linkObjectList.toArray(new LinkObject[0]);
        ServerServiceProvider.getBOFService().batchCreateBusinessObjectWithLink(bos, los);
    }


    /**
     * Closes the current user's share of a task and returns the data objects linked from that
     * user's work item. It finds the user's BusinessType 5 row for the execution and keeps its
     * oid. It then loads every BusinessType 5 row of taskId and splits them by principal: the
     * current user's rows are set to Completed and all other rows are deleted. Finally it reads
     * t_oid from plt_input where f_oid is the kept oid.
     */
    public String[] updataWorkItem(String taskId, String executId, String curUserName, String owner, Map<String, String> linkDataMap) throws PLException {
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();

        String queryWorkItemByUserSql = new StringBuilder().append("select creator,")
                .append("oid from ").append(WI_TABLE_NAME).append(" where Principal =")
                .append(" '").append(escapeSql(curUserName.trim())).append("'").append(" and BusinessType= '5'")
                .append(" and executionid ='").append(escapeSql(executId.trim())).append("'").toString();

        // Throws when the user has no BusinessType 5 row in this execution, before any row has
        // been changed.
        String[][] workItemResult = oqService.queryBySqlWithoutKey(queryWorkItemByUserSql);

        if (workItemResult == null || workItemResult.length == 0) {
            throw new PLException("查询任务对象出现了错误", new String[0]);
        }

        String workItemOid = "";

        // Only the first row is used. If it has fewer than two columns, workItemOid stays empty
        // and the final lookup searches plt_input for f_oid ''.
        if (workItemResult[0] != null && workItemResult[0].length > 1) {
            owner = workItemResult[0][0];
            workItemOid = workItemResult[0][1];
        }

        String queryWorkItemByTaskSql = new StringBuilder().append("select principal,").append("oid from ").append(WI_TABLE_NAME)
                .append(" where  BusinessType= '5' and TaskOID = '").append(escapeSql(taskId.trim())).append("'").toString();

        // This query is by task id, not by execution id, so it returns the rows of every principal
        // holding the same task, including the current user.
        String[][] allUserTaskResult = oqService.queryBySqlWithoutKey(queryWorkItemByTaskSql);

        if (allUserTaskResult == null || allUserTaskResult.length == 0) {
            throw new PLException("查询任务对象出现了错误,taskId", new String[0]);
        }
        Set<String> needUpdateWorkItemOidList = new HashSet<String>();
        Set<String> needDeleteWorkItemOidList = new HashSet<String>();
        // Example: rows (alice,o1), (bob,o2), (ALICE,o3) with curUserName alice put o1 and o3 in
        // the update set and o2 in the delete set. A null principal also goes to deletion, because
        // equalsIgnoreCase(null) is false. The comparison uses curUserName as passed, untrimmed,
        // while the SQL above used the trimmed name; the sets keep a repeated oid only once.
        for (int i = 0; i < allUserTaskResult.length; i++) {
            String[] record = allUserTaskResult[i];
            if (record != null && record.length > 1) {
                String principal = record[0];
                String oid = record[1];
                if (curUserName.equalsIgnoreCase(principal)) {
                    needUpdateWorkItemOidList.add(oid);
                } else {
                    needDeleteWorkItemOidList.add(oid);
                }
            }
        }
        if (!CollectionUtils.isEmpty(needUpdateWorkItemOidList)) {
            // The prefix ends with the opening quote, so each loop pass appends only the escaped
            // oid and the closing quote. One statement runs per oid on the current Hibernate
            // session.
            String updateSql = new StringBuilder("update ").append(WI_TABLE_NAME).append(" set ")
                    .append(BusinessConstants.SELECT_LCSTATUS.toLowerCase())
                    .append(" = 'Completed' where oid ='").toString();
            for (String oid : needUpdateWorkItemOidList) {
                String sql = new StringBuilder(updateSql).append(escapeSql(oid)).append("'").toString();
                HibernateSessionFactory.getSession().createSQLQuery(sql).executeUpdate();
            }
        }
        if (!CollectionUtils.isEmpty(needDeleteWorkItemOidList)) {
            // Rows are deleted from the task table only; the code here issues nothing against
            // plt_input for those rows.
            String deleteSql = new StringBuilder("delete from ").append(WI_TABLE_NAME).append(" where ")
                    .append("oid ='").toString();
            for (String oid : needDeleteWorkItemOidList) {
                String sql = new StringBuilder(deleteSql).append(escapeSql(oid)).append("'").toString();
                HibernateSessionFactory.getSession().createSQLQuery(sql).executeUpdate();
            }
        }
        // Reads the t_oid column of plt_input rows whose f_oid is the oid found by the first
        // query.
        String queryInputToOidSql = new StringBuilder().append("select t_oid from ").append("plt_input where ")
                .append("f_oid = '").append(escapeSql(workItemOid)).append("'").toString();
        String[][] inputResult = oqService.queryBySqlWithoutKey(queryInputToOidSql);
        if (inputResult == null || inputResult.length == 0) {
            return new String[0];
        }
        // The result keeps one slot per row so positions line up, and a row with no columns
        // becomes an empty string rather than null.
        String[] ObjectOids = new String[inputResult.length];
        for (int i = 0; i < inputResult.length; i++) {
            if (inputResult[i] != null && inputResult[i].length > 0) {
                ObjectOids[i] = inputResult[i][0];
            } else {
                ObjectOids[i] = "";
            }
        }
        return ObjectOids;
    }

    /**
     * Returns the creator column of the first BusinessType 5 task row held by curUserName in this
     * execution. Throws when there is no such row and returns an empty string when the row has no
     * columns. It is the same lookup that starts updataWorkItem, but it changes nothing.
     */
    @Override
    public String getUser(String curUserName, String executId) throws PLException {
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();

        String queryWorkItemByUserSql = new StringBuilder().append("select creator")
                .append(" from ").append(WI_TABLE_NAME).append(" where Principal =")
                .append(" '").append(escapeSql(curUserName.trim())).append("'").append(" and BusinessType= '5'")
                .append(" and executionid ='").append(escapeSql(executId.trim())).append("'").toString();

        String[][] workItemResult = oqService.queryBySqlWithoutKey(queryWorkItemByUserSql);

        if (workItemResult == null || workItemResult.length == 0) {
            throw new PLException("查询任务对象出现了错误", new String[0]);
        }
        String owner = "";
        if (workItemResult[0] != null && workItemResult[0].length > 0) {
            owner = workItemResult[0][0];
        }
        return owner;
    }

    /**
     * Deletes every flowtask object matched by the execution id with '*' appended, the same
     * condition form that endProcess and ObsoleteWorkflowInstance use. The result goes straight to
     * batchDeleteBusinessObject without checking whether it is empty.
     */
    @Override
    public void deleteForkTask(String excutionid) throws PLException {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        QueryTemplate qtl = new QueryTemplate();

        List<String> queryList = new ArrayList<String>();
        queryList.add("*");
        qtl.setBtmType(WI_NAME);
        qtl.setClauseList(queryList);
        qtl.setId("p");
        qtl.setType("btm");
        qtl.setRightFlag(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("executionid", excutionid + "*");
        Condition condition = OQueryHelper.getCondition(map);
        qtl.setCondition(condition);
        BusinessObject[] findBTMObjects = oqService.findBTMObjects(qtl.getId(), OQueryHelper.getQTTextByQT(qtl));
        bofService.batchDeleteBusinessObject(findBTMObjects, 0x01);
    }

    /**
     * Creates the record for the next task after one completes. The new Executing flowtask is held
     * by userName under nextTaskId and carries the completed task's execution id. Its assigner is
     * the flow instance owner, or the owner argument when that is empty. Each id in ObjectOids
     * gets an input link described by btmDesc, and each target is read with a type looked up for
     * that object in plflowobject.
     */
    public void saveForComplete(String userName, String[] ObjectOids, Task task, String btmType,
                                String btmDesc, String processName, String nextTaskId, String owner) throws PLException {
        List<LinkObject> cloList = new ArrayList<LinkObject>();

        List<BusinessObject> cboList = new ArrayList<>();

        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        String idExec = task.getExecutionId();
        // getFlowInstanceOwner matches the execution id exactly; a null or empty result, including
        // no row at all, falls back to the owner argument.
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = owner;
        }

        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = processName + "-" + task.getName();
        fromBo.description = btmDesc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", nextTaskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", idExec);
        cboList.add(fromBo);
        LinkObject clo = null;
        BusinessObject toBO = null;
        for (int k = 0; k < ObjectOids.length; k++) {
            String flowinstancesql = new StringBuilder()
                    .append("select t.PLPROCESSTYPE from plflowobject t where t.plobjectid ").append("='").append(escapeSql(ObjectOids[k])).append(
                            new StringBuilder().append("' and t.plexecutionid = '")
                                    .append(escapeSql(task.getExecutionId())).append("'").toString()).toString();
            SQLQuery flowinstancecreateSQLQuery = HibernateSessionFactory.getSession().createSQLQuery(flowinstancesql);

            List flowinstancelist = flowinstancecreateSQLQuery.list();

            // When plflowobject has rows, the last row's value wins, and String.valueOf turns a
            // null column into the text null. With no rows, btmType keeps its previous value: the
            // argument for the first object, or whatever an earlier object set. Example: for ids A
            // and B where only A has a row with type part, both A and B are read as part.
            for (int j = 0; j < flowinstancelist.size(); j++) {

                Object object = flowinstancelist.get(j);
                btmType = String.valueOf(object);
            }
            clo = bofService.initLinkObject("input");

            // Each id costs one plflowobject query and one readBusinessObject call, so n objects
            // mean 2n round trips before the batch write.
            toBO = bofService.readBusinessObject(ObjectOids[k], btmType);

            ObjectTool.setLOAttributeValue(clo, "linkdescription", btmDesc);

            ObjectTool.setLOFromBO(clo, fromBo);
            ObjectTool.setLOToBO(clo, toBO);

            cloList.add(clo);
        }

        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]),
                cloList.toArray(new LinkObject[0]));
    }

    /**
     * Creates the same next-task record as saveForComplete, but the link targets come from a table
     * of values instead of reads. objectProperty names the columns and each row of
     * objectPropertyValues describes one target object. No object is read and no link description
     * is set.
     */
    public void saveForComplete_v1(String userName, String[] ObjectOids, Task task, String btmType,
                                   String btmDesc, String processName, String nextTaskId, String owner, String[] objectProperty, String[][] objectPropertyValues)
            throws PLException {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<>();
        String idExec = task.getExecutionId();
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = owner;
        }

        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = processName + "-" + task.getName();
        fromBo.description = btmDesc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", nextTaskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", task.getExecutionId());
        cboList.add(fromBo);

        // Each row becomes one link, and columns are matched by position, so objectProperty needs
        // at least as many names as the longest row. Example: names OID, btmName and name with row
        // o1, part, x give toOid o1 and toBTName part, and name is skipped. Names are compared in
        // lower case, and any name other than the four below is ignored.
        for (int j = 0; j < objectPropertyValues.length; j++) {
            LinkObject clo = bofService.initLinkObject("input");
            for (int j1 = 0; j1 < objectPropertyValues[j].length; j1++) {
                String value = objectPropertyValues[j][j1];
                String filed = objectProperty[j1].toLowerCase();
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
        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]),
                cloList.toArray(new LinkObject[0]));
    }

    /**
     * Works like saveForComplete_v1, and also writes the approval opinion into the description of
     * each link whose row the user selected.
     */
    public void saveForCompleteAndSaveOpinion_v1(String userName, String[] objectOids, Task task, String btmType,
                                                 String btmDesc, String processName, String nextTaskId, String owner, String[] objectProperty,
                                                 String[][] allObjectPropertyValues, String outcome, String approvalNote, Set<String> selecedOidSet)
            throws PLException {
        List<LinkObject> cloList = new ArrayList<LinkObject>();

        List<BusinessObject> cboList = new ArrayList<BusinessObject>();

        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        String idExec = task.getExecutionId();
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = owner;
        }

        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = processName + "-" + task.getName();
        fromBo.description = btmDesc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", nextTaskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", task.getExecutionId());
        cboList.add(fromBo);

        for (int j = 0; j < allObjectPropertyValues.length; j++) {
            LinkObject clo = bofService.initLinkObject("input");
            for (int j1 = 0; j1 < allObjectPropertyValues[j].length; j1++) {
                String value = allObjectPropertyValues[j][j1];
                String filed = objectProperty[j1].toLowerCase();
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
            // Only rows whose first column is in selecedOidSet get an opinion. Example: outcome
            // Agree with note ok gives Agree:ok, with note '' gives Agree, and an unselected row
            // gives ''. A null note is not equal to '' and is appended as :null.
            String option = "";
            // The first column is the key checked against the set, so every row needs at least one
            // value, and that value must be the one the selected set holds.
            if (selecedOidSet.contains(allObjectPropertyValues[j][0])) {
                option = option + outcome;
                if (!"".equals(approvalNote)) {
                    option = option + ":" + approvalNote;
                }
            }
            ObjectTool.setLOAttributeValue(clo, "linkdescription", option);
            ObjectTool.setLOFromBO(clo, fromBo);
            cloList.add(clo);
        }
        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]),
                cloList.toArray(new LinkObject[0]));
    }

    /**
     * Ends a run. Every flowtask whose execution id matches processInstanceId with '*' appended is
     * moved to Obsoleted through transferBusinessObject, one call per object. When
     * isWorkFlowInstanceExist returns true, the matching flowinstance objects are set to Obsoleted
     * as well.
     */
    @Override
    public void endProcess(String processInstanceId) throws PLException {
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();
        QueryTemplate qtl = new QueryTemplate();
        List<String> queryList = new ArrayList<String>();
        queryList.add("*");
        qtl.setBtmType(WI_NAME);
        qtl.setClauseList(queryList);
        qtl.setId("p");
        qtl.setType("btm");
        qtl.setRightFlag(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("executionid", processInstanceId + "*");
        Condition condition = OQueryHelper.getCondition(map);
        qtl.setCondition(condition);
        BusinessObject[] bos = oqService.findBTMObjects(qtl.getId(), OQueryHelper.getQTTextByQT(qtl));

        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        for (BusinessObject bo : bos) {
            bofService.transferBusinessObject(bo, "Obsoleted");
        }
        if (isWorkFlowInstanceExist())
        {
            ObsoleteWorkflowInstance(processInstanceId);
        }
    }

    /**
     * Sets the lifecycle status attribute of every matching flowinstance to Obsoleted. It does
     * this by writing the attribute and batch-updating, not through transferBusinessObject as
     * endProcess does for tasks. The query has its own id, workflowinstanceQuery, but uses the
     * same condition of the execution id plus '*'.
     */
    private void ObsoleteWorkflowInstance(String processInstanceId) throws PLException {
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

        // Runs even when nothing matched, in which case it passes an empty array.
        bofService.batchUpdateBusinessObject(bos);
    }

    /**
     * Sets the status column of PBT_FLOWINSTANCE rows to Completed with one native SQL update,
     * bypassing the BO services. Unlike the Obsoleted path, EXECUTIONID is matched exactly, with
     * no '*' appended. Example: processInstanceId p.7 yields WHERE EXECUTIONID='p.7'.
     */
    @Override
    public void completeWorkflowInstance(String processInstanceId) throws PLException {
        String sql = String.format("UPDATE %s SET %s='%s' WHERE EXECUTIONID='%s'",
                WFI_TABLE_NAME, BusinessConstants.SELECT_LCSTATUS, "Completed", escapeSql(processInstanceId));

        SQLQuery sqlQuery = HibernateSessionFactory.getSession().createSQLQuery(sql);
        sqlQuery.executeUpdate();
    }

    /**
     * Hands one work item from fromUser to userName[j]. It takes the first flowtask matching
     * fromUser and taskId, whatever its status, and updates its principal. A match must exist and
     * j must be a valid index into userName.
     */
    @Override
    public void updataForAssign(String fromUser, String[] userName, String taskId, int j) throws PLException {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        BusinessObject[] bos = getTaskBusinessObject(fromUser, taskId);
        ObjectTool.setBOAttributeValue(bos[0], "principal", userName[j]);
        bofService.updateBusinessObject(bos[0]);
    }

    /**
     * Finds flowtask objects by principal and task id only, with no status or businesstype
     * condition, so both Executing and Completed records can come back; the callers use element 0.
     */
    private BusinessObject[] getTaskBusinessObject(String fromUser, String taskId) throws PLException {
        QueryTemplate qtl = new QueryTemplate();
        List<String> list = new ArrayList<String>();
        list.add("*");
        qtl.setBtmType(WI_NAME);
        qtl.setClauseList(list);
        qtl.setId("p");
        qtl.setType("btm");
        qtl.setRightFlag(false);

        Map<String, String> map = new HashMap<String, String>();
        map.put("principal", fromUser);
        map.put("taskoid", taskId);
        Condition condition = OQueryHelper.getCondition(map);

        qtl.setCondition(condition);
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();

        BusinessObject[] findBTMObjects = oqService.findBTMObjects(qtl.getId(), OQueryHelper.getQTTextByQT(qtl));

        return findBTMObjects;
    }

    /**
     * Records that fromUser finished a task. It copies name, description, code and execution id
     * from the first matching task into a new Completed flowtask, with the flow instance owner, or
     * else the task's owner, as assigner. The found task object itself is not modified. The new
     * record is linked to each data id of the execution, and each link carries the instance
     * description read from PLFLOWINSTANCE.
     */
    @Override
    public void updataWorkitemForComplete(String fromUser, String taskId) throws PLException {

        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();

        List<BusinessObject> cboList = new ArrayList<BusinessObject>();
        BusinessObject[] tasks = getTaskBusinessObject(fromUser, taskId);
        // Without a matching task there is nothing to copy, so the method throws before building
        // anything.
        if (tasks == null || tasks.length == 0) {
            throw new PLException("查询任务对象出现了错误", new String[0]);
        }
        BusinessObject task = tasks[0];
        String idExec = ObjectTool.getBOAttributeValue(task, "executionid");
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = task.owner;
        }
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = task.name;
        fromBo.description = task.description;
        fromBo.lcStatus = "Completed";
        ObjectTool.setBOAttributeValue(fromBo, "code", ObjectTool.getBOAttributeValue(task, "code"));
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", fromUser);
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", taskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", ObjectTool.getBOAttributeValue(task, "executionid"));
        cboList.add(fromBo);

        ProcessTemplateService ptService = new ProcessTemplateService();
        // getDataId supplies the data ids of this execution, and each one becomes one link below.
        String[] ObjectOids = ptService.getDataId(ObjectTool.getBOAttributeValue(task, "executionid"));
        String flowinstancesql = new StringBuilder()
                .append("select t.pltablename,t.pldesc,t.processname from PLFLOWINSTANCE t where t.plexecutionid ").append(
                        new StringBuilder().append("='").append(escapeSql(ObjectTool.getBOAttributeValue(task, "executionid"))).append("'")
                                .toString()).toString();
        SQLQuery flowinstancecreateSQLQuery = HibernateSessionFactory.getSession().createSQLQuery(flowinstancesql);

        List flowinstancelist = flowinstancecreateSQLQuery.list();
        String btmType = "";
        String btmDesc = "";
        // When several PLFLOWINSTANCE rows match, the last row's table name and description win;
        // with none, btmType and btmDesc stay empty strings. Each row is cast to Object[] because
        // three columns are selected.
        for (int j = 0; j < flowinstancelist.size(); j++) {

            Object[] object = (Object[]) flowinstancelist.get(j);
            btmType = String.valueOf(object[0]);
            btmDesc = (String) object[1];
        }
        for (int k = 0; k < ObjectOids.length; k++) {
            String flowobjectsql = new StringBuilder()
                    .append("select t.PLPROCESSTYPE from plflowobject t where t.plobjectid ").append("='").append(escapeSql(ObjectOids[k])).append(
                            new StringBuilder().append("' and t.plexecutionid = '")
                                    .append(escapeSql(ObjectTool.getBOAttributeValue(task, "executionid"))).append("'").toString()).toString();
            SQLQuery flowobjectSQLQuery = HibernateSessionFactory.getSession().createSQLQuery(flowobjectsql);

            List flowobjectlist = flowobjectSQLQuery.list();

            // This is the same override as in saveForComplete: a plflowobject type replaces
            // btmType and stays in effect for later objects that have no row of their own.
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

        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]),
                cloList.toArray(new LinkObject[0]));
    }

    /**
     * Forwards fromUser's task to the users in userName, then records fromUser's part as
     * Completed. The first user takes over the existing object, and each later user gets a copy of
     * it under four fresh ids. A Completed flowtask for fromUser is then linked to every data id
     * of the execution.
     */
    @Override
    public void transmitTaskByPlm(String taskid, String fromUser, String[] userName)
            throws PLException {

        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();

        List<LinkObject> cloList = new ArrayList<LinkObject>();

        List<BusinessObject> cboList = new ArrayList<BusinessObject>();

        BusinessObject[] tasks = getTaskBusinessObject(fromUser, taskid);

        if (tasks == null || tasks.length == 0) {
            throw new PLException("查询任务信息失败！", null);
        }

        BusinessObject task = tasks[0];
        // Example: users u1, u2 and u3 update the found record to u1 and create new records for u2
        // and u3. The same object is changed in place on each pass, so after the loop task holds
        // the last user and the last new ids, while its executionid attribute, read below, is
        // unchanged. An empty userName reassigns nothing.
        for (int j = 0; j < userName.length; j++) {
            ObjectTool.setBOAttributeValue(task, "principal", userName[j]);
            if (j == 0)
                bofService.updateBusinessObject(task);
            else {
                task.id = ObjectUtility.getNewObjectID36();
                task.oid = ObjectUtility.getNewObjectID36();
                task.revisionid = ObjectUtility.getNewObjectID36();
                task.nameoid = ObjectUtility.getNewObjectID36();
                bofService.batchCreateBusinessObject(new BusinessObject[]{task},false,false);
            }
        }

        String idExec = ObjectTool.getBOAttributeValue(task, "executionid");
        String ownerWFI = getFlowInstanceOwner(idExec);
        if (StringUtils.isEmpty(ownerWFI)) {
            ownerWFI = task.owner;
        }
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = task.name;
        fromBo.description = task.description;
        // Unlike updataWorkitemForComplete, this record gets no code attribute.
        fromBo.lcStatus = "Completed";
        ObjectTool.setBOAttributeValue(fromBo, "assigner", ownerWFI);
        ObjectTool.setBOAttributeValue(fromBo, "principal", fromUser);
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", taskid);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", idExec);
        cboList.add(fromBo);

        ProcessTemplateService ptService = new ProcessTemplateService();
        String[] ObjectOids = ptService.getDataId(ObjectTool.getBOAttributeValue(task, "executionid"));

        String sqlFI = String.format("select t.pltablename,t.pldesc,t.processname from PLFLOWINSTANCE t where t.plexecutionid ='%s'", escapeSql(idExec));

        SQLQuery flowinstancecreateSQLQuery = HibernateSessionFactory.getSession().createSQLQuery(sqlFI);
        List<Object[]> flowinstancelist = flowinstancecreateSQLQuery.list();

        String btmType = "";
        String btmDesc = "";
        // Only the first PLFLOWINSTANCE row is used, and no per-object plflowobject type is looked
        // up. Every id is therefore read as that row's table name, or as '' when no row exists.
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

        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]),
                cloList.toArray(new LinkObject[0]));
    }

    /**
     * Creates the same start record as saveForStart, but builds the links from objectProperty and
     * objectPropertyValues the way saveForComplete_v1 does: one link per row and no link
     * description.
     */
    @Override
    public void saveForStart_v1(FlowInstanceInfo fiInfo, Task task, String userName, String taskId, String executionid,
                                String[] objIds, Map<String, Object> variables, String[] objectProperty, String[][] objectPropertyValues) throws PLException {
        BOFactoryServicePrx bofService = ServerServiceProvider.getBOFService();
        List<LinkObject> cloList = new ArrayList<LinkObject>();
        List<BusinessObject> cboList = new ArrayList<BusinessObject>();
        BusinessObject fromBo = bofService.initBusinessObject(WI_NAME);
        fromBo.id = ObjectUtility.getNewObjectID36();
        fromBo.name = fiInfo.processName + "-" + task.getName();
        fromBo.description = fiInfo.desc;
        fromBo.lcStatus = "Executing";
        ObjectTool.setBOAttributeValue(fromBo, "code", task.getName());
        ObjectTool.setBOAttributeValue(fromBo, "assigner", fiInfo.creator);
        ObjectTool.setBOAttributeValue(fromBo, "principal", userName);
        ObjectTool.setBOAttributeValue(fromBo, "taskoid", taskId);
        ObjectTool.setBOAttributeValue(fromBo, "executionid", executionid);
        cboList.add(fromBo);

        BusinessObject[] toBOs = bofService.batchReadBusinessObject(objIds, fiInfo.tableName);

        for (int j = 0; j < objectPropertyValues.length; j++) {
            LinkObject link = bofService.initLinkObject("input");
            for (int j1 = 0; j1 < objectPropertyValues[j].length; j1++) {
                String value = objectPropertyValues[j][j1];
                String filed = objectProperty[j1].toLowerCase();
                if ("oid".equals(filed)) {
                    link.toOid = value;
                } else if ("revisionoid".equals(filed)) {
                    link.toRevOid = value;
                } else if ("nameoid".equals(filed)) {
                    link.toNameOid = value;
                } else if ("btmname".equals(filed)) {
                    link.toBTName = value;
                }
            }
            ObjectTool.setLOFromBO(link, fromBo);
            cloList.add(link);
        }

        bofService.batchCreateBusinessObjectWithLink(cboList.toArray(new BusinessObject[0]),
                cloList.toArray(new LinkObject[0]));
    }

    /**
     * Moves every Executing flowtask of taskId held by fromUserName to newUserName. Unlike
     * updateWorkItemPrincipal, the condition names the current principal and has no businesstype,
     * so records of the same task held by other users keep their principal. The batch update runs
     * only when at least one object matched.
     */
    @Override
    public void updateExecutingWorkItemPrincipalToNewUserName(String taskId, String fromUserName, String newUserName)
            throws PLException {
        QueryTemplate qt = new QueryTemplate();
        List<String> list = new ArrayList<String>();
        list.add("*");

        qt.setBtmType(WI_NAME);
        qt.setClauseList(list);
        qt.setId("p");
        qt.setType("btm");
        qt.setRightFlag(false);
        Map<String, String> map = new HashMap<String, String>();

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

        if (oldBoUpdatelist != null && oldBoUpdatelist.size() > 0) {
            bofService.batchUpdateBusinessObject(oldBoUpdatelist.toArray(new BusinessObject[0]));
        }

    }

    /**
     * Looks up the owner column of PBT_FLOWINSTANCE for the trimmed execution id, matched exactly,
     * and returns the first row's value. Returns an empty string when there is no row or the row
     * has no column. A stored null comes back as null, and every caller in this class treats null
     * and empty alike through StringUtils.isEmpty and falls back to another owner.
     */
    private String getFlowInstanceOwner(String idExec) throws PLException {
        ObjectQueryServicePrx oqService = ServerServiceProvider.getOQService();

        String sql = new StringBuilder().append("select owner")
                .append(" from ").append(WFI_TABLE_NAME).append(" where executionid =")
                .append("'").append(escapeSql(idExec.trim())).append("'").toString();

        String[][] result = oqService.queryBySqlWithoutKey(sql);

        if (result == null || result.length == 0) {
            return "";
        }
        if (result[0] != null && result[0].length > 0) {
            return result[0][0];
        }
        return "";
    }
}
