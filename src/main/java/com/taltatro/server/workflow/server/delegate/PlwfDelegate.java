/*
 * Moves workflow instance templates and their person settings between the Info structures with
 * public fields and the server objects with getters and setters, leaving storage to two services
 * fetched in the constructor. Reads build a fresh Info from each stored object, turning null
 * strings into "" and Date values into their millisecond counts. Writes go the other way through
 * two private converters, which turn null strings into "" and longs back into Date. Saving a
 * template first gives it an id when its ploid is empty, then stamps that id into each person set
 * and saves those before the template itself. Every public method wraps any exception in a
 * VCIError: 411116 for saving, 411117 for reads and 411118 for deletes.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.workflow.data.PlwfinstancetemplateInfo;
import com.taltatro.corba.workflow.data.PlwfpersonsetInfo;
import com.taltatro.server.workflow.objects.Plwfinstancetemplate;
import com.taltatro.server.workflow.objects.Plwfpersonset;
import com.taltatro.server.workflow.server.service.PlwfinstancetemplateService;
import com.taltatro.server.workflow.server.service.PlwfpersonsetService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流程操作委托类
 */
public class PlwfDelegate extends BaseDelegate {
    /**
     * 实例化对象
     */
    private PlwfinstancetemplateService plwfinstancetemplate = null;

    /**
     * Service that stores, lists and deletes person settings; it is set once in the constructor
     * and shared by savePlwfinstancetemplate, getPlwfpersonset and deletePlwfpersonset.
     */
    private PlwfpersonsetService plwfpersonset = null;

    /**
     * 构造函数，获取模板实例服务和人员设置服务
     */
    public PlwfDelegate() {
        // Both services come from getInstance rather than being built here, so the delegate keeps
        // no state of its own beyond these two references.
        plwfinstancetemplate = PlwfinstancetemplateService.getInstance();
        plwfpersonset = PlwfpersonsetService.getInstance();
    }

    /**
     * plwfinstancetemplate
     *
     * @param obj 对象
     * @param personSets 人员设置
     * @throws VCIError VCI异常
     * @return boolean
     */
    public boolean savePlwfinstancetemplate(PlwfinstancetemplateInfo obj,
            PlwfpersonsetInfo[] personSets) throws VCIError {
        // Any exception inside, including one from a null personSets array or element or from
        // either service, is printed and rethrown as VCIError 411116, so the caller never sees the
        // underlying exception type.
        try {
            // 1.1 ploid为空时生成新的id
            String tid = ObjectUtility.getNewObjectID36();
            // Only an empty-string ploid is replaced; a null ploid stays null, and the converters
            // later store it as "". For example, a ploid of "" becomes the new id tid, while a
            // ploid that is already set keeps its value and tid goes unused.
            if("".equals(obj.ploid)) {
            	obj.ploid = tid;
            }
            
            // Each person set is tied to the template by copying obj.ploid into pltempid, and it
            // receives its own new ploid, overwriting any id it arrived with; the caller's array
            // is changed in place. With two sets and an empty template ploid, both sets get
            // pltempid tid and two distinct ploids, and each is saved at once.
            for(int i = 0; i < personSets.length; i++) {
            	String oid = ObjectUtility.getNewObjectID36();
                personSets[i].pltempid = obj.ploid;
                personSets[i].ploid = oid;
            	plwfpersonset.savePlwfpersonset(convertPlwfpersonsetToPlwfpersonset(personSets[i]));
            }
            
            // The template is saved only after every person set, so the template id must already
            // be settled above; the service's boolean result is returned unchanged.
            boolean res = plwfinstancetemplate
                    .savePlwfinstancetemplate(convertPlwfinstancetemplateToPlwfinstancetemplate(obj));
            return res;
        } catch (Exception e) {
            // 1.2 出现异常，抛出VCI异常
            e.printStackTrace();
            // The original exception is only printed; the VCIError carries just the code and an
            // empty argument array.
            throw new VCIError("411116", new String[0]);
        }
    }

    /**
     * getPlwfinstancetemplateById
     *
     * @param plOId 模板实例id
     * @throws VCIError VCI异常
     * @return PlwfinstancetemplateInfo
     */
    public PlwfinstancetemplateInfo getPlwfinstancetemplateById(String plOId)
            throws VCIError {
        // The result is created before the lookup and filled field by field.
        PlwfinstancetemplateInfo info2 = new PlwfinstancetemplateInfo();
        // An unknown id gives the empty info. Like the list methods, any other Throwable is printed
        // and reported as VCIError 411117, for example when a time is null.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            // 1.3 获取指定id的Plwfinstancetemplate
            Plwfinstancetemplate info = plwfinstancetemplate
                    .getPlwfinstancetemplateById(plOId);
            if (info == null) {
                return info2;
            }
            // 1.4 把Plwfinstancetemplate转为PlwfinstancetemplateInfo
            info2.plcreatetime = info.getPlcreatetime().getTime();
            // Each string field is copied with null mapped to "", so callers of the Info never see
            // a null string, while a null create time has already failed on the line above.
            info2.plcreateuser = info.getPlcreateuser() == null ? "" : info
                    .getPlcreateuser();
            info2.pldesc = info.getPldesc() == null ? "" : info.getPldesc();
            info2.plinstancedesc = info.getPlinstancedesc() == null ? "" : info
                    .getPlinstancedesc();
            info2.plinstancename = info.getPlinstancename() == null ? "" : info
                    .getPlinstancename();
            info2.pllicensors = info.getPllicensors() == null ? "" : info
                    .getPllicensors();
            info2.plname = info.getPlname() == null ? "" : info.getPlname();
            info2.ploid = info.getPloid() == null ? "" : info.getPloid();
            // Copied as milliseconds since the epoch. A null update time throws here, and the
            // catch then reports it as a VCIError.
            info2.plupdatetime = info.getPlupdatetime().getTime();
            info2.plupdateuser = info.getPlupdateuser() == null ? "" : info
                    .getPlupdateuser();
            info2.plwftemplateid = info.getPlwftemplateid() == null ? ""
                    : info.getPlwftemplateid();
            info2.plclass = info.getPlclass() == null ? ""
                    : info.getPlclass();
            info2.plisdefault = info.getPlisdefault() == null ? ""
                    : info.getPlisdefault();

        } catch (Throwable e) {
            // 1.6 捕获异常
            e.printStackTrace();
            throw new VCIError("411117", new String[0]);
        }
        // 1.7 返回
        return info2;
    }

    /**
     * getPlwfinstancetemplate
     *
     * @throws VCIError VCI异常
     * @return List<PlwfinstancetemplateInfo>
     */
    public List<PlwfinstancetemplateInfo> getPlwfinstancetemplate()
            throws VCIError {
        // Builds one Info per stored template, in the order the service returns them; an empty
        // result gives an empty list. A null list, or a null create or update time on any element,
        // raises a NullPointerException that is printed and reported as VCIError 411117.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            // 1.3 获取所有的Plwfinstancetemplate
            List<Plwfinstancetemplate> list = plwfinstancetemplate
                    .getPlwfinstancetemplate();
            // 1.4 把Plwfinstancetemplate列表转为PlwfinstancetemplateInfo并存入List
            List<PlwfinstancetemplateInfo> info = new ArrayList<PlwfinstancetemplateInfo>();
            // Plwfinstancetemplate转换为PlwfinstancetemplateInfo
            for (Plwfinstancetemplate plwfinstancetemplate : list) {
                // 构造出当前对象
                PlwfinstancetemplateInfo info2 = new PlwfinstancetemplateInfo();
                // Times are sent as milliseconds since the epoch; for example, a Date 1500 ms
                // after the epoch becomes 1500, which
                // convertPlwfinstancetemplateToPlwfinstancetemplate turns back into the same Date.
                info2.plcreatetime = plwfinstancetemplate.getPlcreatetime().getTime();
                info2.plcreateuser = plwfinstancetemplate.getPlcreateuser() == null ? ""
                        : plwfinstancetemplate.getPlcreateuser();
                info2.pldesc = plwfinstancetemplate.getPldesc() == null ? ""
                        : plwfinstancetemplate.getPldesc();
                info2.plinstancedesc = plwfinstancetemplate
                        .getPlinstancedesc() == null ? "" : plwfinstancetemplate
                        .getPlinstancedesc();
                info2.plinstancename = plwfinstancetemplate
                        .getPlinstancename() == null ? "" : plwfinstancetemplate
                        .getPlinstancename();
                info2.pllicensors = plwfinstancetemplate.getPllicensors() == null ? ""
                        : plwfinstancetemplate.getPllicensors();
                info2.plname = plwfinstancetemplate.getPlname() == null ? ""
                        : plwfinstancetemplate.getPlname();
                info2.ploid = plwfinstancetemplate.getPloid() == null ? ""
                        : plwfinstancetemplate.getPloid();
                info2.plupdatetime = plwfinstancetemplate.getPlupdatetime()
                        .getTime();
                info2.plupdateuser = plwfinstancetemplate.getPlupdateuser() == null ? ""
                        : plwfinstancetemplate.getPlupdateuser();
                info2.plwftemplateid = plwfinstancetemplate.getPlwftemplateid() == null ? ""
                        : plwfinstancetemplate.getPlwftemplateid();
                info2.plclass = plwfinstancetemplate.getPlclass() == null ? ""
                        : plwfinstancetemplate.getPlclass();
                info2.plisdefault = plwfinstancetemplate.getPlisdefault() == null ? ""
                        : plwfinstancetemplate.getPlisdefault();
                // 把PlwfinstancetemplateInfo对象存入List
                info.add(info2);
            }
            // 1.5 返回List
            return info;
        } catch (Exception e) {
            // 1.6 捕获异常
            e.printStackTrace();
            throw new VCIError("411117", new String[0]);
        }
    }

    /**
     * Same conversion as getPlwfinstancetemplate, but only for the templates the service selects
     * by the given plclass and plisdefault; both arguments are passed through unchanged, and
     * failures are reported with the same code 411117.
     */
    public List<PlwfinstancetemplateInfo> getPlwfinstancetemplateByClassAndDefault(String plclass, String plisdefault)
            throws VCIError {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            // 1.3 按分类和默认标志获取Plwfinstancetemplate
            List<Plwfinstancetemplate> list = plwfinstancetemplate
                    .getPlwfinstancetemplateByClassAndDefault(plclass, plisdefault);
            // 1.4 把Plwfinstancetemplate列表转为PlwfinstancetemplateInfo并存入List
            List<PlwfinstancetemplateInfo> info = new ArrayList<PlwfinstancetemplateInfo>();
            // Plwfinstancetemplate转换为PlwfinstancetemplateInfo
            for (Plwfinstancetemplate plwfinstancetemplate : list) {
                // 构造出当前对象
                PlwfinstancetemplateInfo info2 = new PlwfinstancetemplateInfo();
                info2.plcreatetime = plwfinstancetemplate.getPlcreatetime().getTime();
                info2.plcreateuser = plwfinstancetemplate.getPlcreateuser() == null ? ""
                        : plwfinstancetemplate.getPlcreateuser();
                info2.pldesc = plwfinstancetemplate.getPldesc() == null ? ""
                        : plwfinstancetemplate.getPldesc();
                info2.plinstancedesc = plwfinstancetemplate
                        .getPlinstancedesc() == null ? "" : plwfinstancetemplate
                        .getPlinstancedesc();
                info2.plinstancename = plwfinstancetemplate
                        .getPlinstancename() == null ? "" : plwfinstancetemplate
                        .getPlinstancename();
                info2.pllicensors = plwfinstancetemplate.getPllicensors() == null ? ""
                        : plwfinstancetemplate.getPllicensors();
                info2.plname = plwfinstancetemplate.getPlname() == null ? ""
                        : plwfinstancetemplate.getPlname();
                info2.ploid = plwfinstancetemplate.getPloid() == null ? ""
                        : plwfinstancetemplate.getPloid();
                info2.plupdatetime = plwfinstancetemplate.getPlupdatetime()
                        .getTime();
                info2.plupdateuser = plwfinstancetemplate.getPlupdateuser() == null ? ""
                        : plwfinstancetemplate.getPlupdateuser();
                info2.plwftemplateid = plwfinstancetemplate.getPlwftemplateid() == null ? ""
                        : plwfinstancetemplate.getPlwftemplateid();
                info2.plclass = plwfinstancetemplate.getPlclass() == null ? ""
                        : plwfinstancetemplate.getPlclass();
                info2.plisdefault = plwfinstancetemplate.getPlisdefault() == null ? ""
                        : plwfinstancetemplate.getPlisdefault();
                // 把PlwfinstancetemplateInfo对象存入List
                info.add(info2);
            }
            // 1.5 返回List
            return info;
        } catch (Exception e) {
            // 1.6 捕获异常
            e.printStackTrace();
            throw new VCIError("411117", new String[0]);
        }
    }


    /**
     * deletePlwfinstancetemplate
     *
     * @param obj PlwfinstancetemplateInfo对象
     * @throws VCIError VCI异常
     * @return boolean
     */
    public boolean deletePlwfinstancetemplate(PlwfinstancetemplateInfo obj)
            throws VCIError {
        // The whole Info is converted, times included, before the service deletes it, and the
        // service's boolean is returned as is. Failures are printed and reported as 411118, the
        // same code deletePlwfpersonset uses.
        try {
            // 1 删除Plwfinstancetemplate
            boolean res = plwfinstancetemplate
                    .deletePlwfinstancetemplate(convertPlwfinstancetemplateToPlwfinstancetemplate(obj));
            return res;
        } catch (Exception e) {
            // 2 捕获异常
            e.printStackTrace();
            throw new VCIError("411118", new String[0]);
        }
    }

    /**
     * getPlwfpersonset
     *
     * @throws VCIError VCI异常
     * @return List<PlwfpersonsetInfo>
     */
    public List<PlwfpersonsetInfo> getPlwfpersonset(String tid)
            throws VCIError {
        // Lists the person settings the service returns for tid; savePlwfinstancetemplate stores
        // each set's template id in pltempid. Only the five string fields are copied, with null
        // becoming "", and any exception is printed and reported as 411117, the code also used for
        // template reads.
        try {
        	List<Plwfpersonset> list = plwfpersonset
                        .getPlwfpersonset(tid);
                List<PlwfpersonsetInfo> info = new ArrayList<PlwfpersonsetInfo>();
                // Plwfpersonset转换为PlwfpersonsetInfo
                for (Plwfpersonset plwfpersonset : list) {
                    PlwfpersonsetInfo info2 = new PlwfpersonsetInfo();
                    info2.plnodename = plwfpersonset.getPlnodename() == null ? "" : plwfpersonset.getPlnodename();
                    // plnodeorder is copied as a string and the list is not sorted here, so the
                    // sets come back in the service's order.
                    info2.plnodeorder = plwfpersonset.getPlnodeorder() == null ? "" : plwfpersonset.getPlnodeorder();
                    info2.plnodevalue = plwfpersonset.getPlnodevalue() == null ? "" : plwfpersonset.getPlnodevalue();
                    info2.ploid = plwfpersonset.getPloid() == null ? "" : plwfpersonset.getPloid();
                    info2.pltempid = plwfpersonset.getPltempid() == null ? "" : plwfpersonset.getPltempid();
                    // 把对象存入List
                    info.add(info2);
                }
                // 返回List
                return info;
            } catch (Exception e) {
                // 捕获异常
                e.printStackTrace();
                throw new VCIError("411117", new String[0]);
            }

    }

    /**
     * deletePlwfpersonset
     *
     * @param obj PlwfpersonsetInfo对象
     * @throws VCIError VCI异常
     * @return boolean
     */
    public boolean deletePlwfpersonset(PlwfpersonsetInfo obj)
            throws VCIError {
        // The Info is converted with nulls replaced by "" and passed to the service; the boolean
        // result is returned unchanged, and failures are printed and become 411118.
        try {
            // 1 删除Plwfpersonset
            boolean res = plwfpersonset
                    .deletePlwfpersonset(convertPlwfpersonsetToPlwfpersonset(obj));
            return res;
        } catch (Exception e) {
            // 2 捕获异常
            e.printStackTrace();
            throw new VCIError("411118", new String[0]);
        }
    }

    /**
     * convertPlwfpersonsetToPlwfpersonset
     *
     * @param obj 对象
     * @return Plwfpersonset
     */
    private Plwfpersonset convertPlwfpersonsetToPlwfpersonset(
            PlwfpersonsetInfo obj) {
        // 1.1 创建Plwfpersonset对象
        Plwfpersonset plwfpersonset = new Plwfpersonset();
        // 1.2预处理为null的值
        plwfpersonset.setPloid(obj.ploid == null ? "" : obj.ploid);
        // pltempid links the set to its template; when called from savePlwfinstancetemplate it
        // holds the template's ploid, so it is "" only if that ploid was null.
        plwfpersonset.setPltempid(obj.pltempid == null ? "":obj.pltempid);
        plwfpersonset.setPlnodename(obj.plnodename == null ? "" : obj.plnodename);
        plwfpersonset.setPlnodevalue(obj.plnodevalue == null ? "" : obj.plnodevalue);
        plwfpersonset.setPlnodeorder(obj.plnodeorder == null ? "" : obj.plnodeorder);   
        // A new object is returned and obj is only read, so the caller's Info is not changed by
        // this conversion.
        return plwfpersonset;
    }
    
    /**
     * convertPlwfinstancetemplateToPlwfinstancetemplate
     *
     * @param obj PlwfinstancetemplateInfo对象
     * @return Plwfinstancetemplate
     */
    private Plwfinstancetemplate convertPlwfinstancetemplateToPlwfinstancetemplate(
            PlwfinstancetemplateInfo obj) {
        // 1.1 创建Plwfinstancetemplate对象
        Plwfinstancetemplate plwfinstancetemplate = new Plwfinstancetemplate();
        // 1.2预处理为null的值
        plwfinstancetemplate.setPloid(obj.ploid == null ? "" : obj.ploid);
        plwfinstancetemplate.setPlname(obj.plname == null ? "" : obj.plname);
        // The long is wrapped straight into a Date, so a value of 0 becomes the epoch Date rather
        // than a missing time.
        plwfinstancetemplate.setPlcreatetime(new Date(obj.plcreatetime));
        plwfinstancetemplate.setPlcreateuser(obj.plcreateuser == null ? ""
                : obj.plcreateuser);
        plwfinstancetemplate.setPldesc(obj.pldesc == null ? "" : obj.pldesc);
        plwfinstancetemplate
                .setPlinstancedesc(obj.plinstancedesc == null ? ""
                        : obj.plinstancedesc);
        plwfinstancetemplate
                .setPlinstancename(obj.plinstancename == null ? ""
                        : obj.plinstancename);
        plwfinstancetemplate.setPllicensors(obj.pllicensors == null ? ""
                : obj.pllicensors);
        // The update time is converted the same way, so a round trip through this converter and
        // the read methods keeps the exact millisecond value.
        plwfinstancetemplate.setPlupdatetime(new Date(obj.plupdatetime));
        plwfinstancetemplate.setPlupdateuser(obj.plupdateuser == null ? ""
                : obj.plupdateuser);
        plwfinstancetemplate.setPlwftemplateid(obj.plwftemplateid == null ? ""
                : obj.plwftemplateid);
        plwfinstancetemplate.setPlclass(obj.plclass == null ? ""
                : obj.plclass);
        plwfinstancetemplate.setPlisdefault(obj.plisdefault == null ? ""
                : obj.plisdefault);
        // Every string field of the result is non-null, because each null was replaced above.
        return plwfinstancetemplate;
    }
}
