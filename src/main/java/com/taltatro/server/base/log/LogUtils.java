/*
 * Turns annotated bean properties into readable log text and forwards login, logout, general and
 * batch object logs to the log service. The two string builders walk the declared fields of an
 * object, keep those marked CustomAnnotaion with InToString set, and read each value through its
 * JavaBeans getter via getTargetObjectValue. The write methods fetch the service proxy from
 * ServerServiceProvider on each call and, where no user is passed, take it from SessionUtils, so
 * those paths need a current session. Batch logging copies each business object's oid, btName,
 * name and id into a RefObj before a single batchSaveObjLog call.
 */
package com.taltatro.server.base.log;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.log.LogServicePrx;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.corba.log.data.RefObj;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.object.SessionInfo;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.base.utility.SessionUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public class LogUtils {

    /**
     * 对象转报文
     * 转换规则为：对象属性上包含注解
     *
     * @return
     */

    public static String toNewLogString(Object obj) {
        // A null object yields an empty string rather than an exception.
        if(obj == null) return "";

        Class<?> objClass = obj.getClass();
        // Only fields declared on the runtime class itself are seen, not inherited ones, in
        // whatever order the JVM returns them.
        Field[] fields = objClass.getDeclaredFields();
        StringBuffer sbLog = new StringBuffer();

        for (Field f : fields) {
            // 属性判断
            if (!f.isAnnotationPresent(CustomAnnotaion.class))
                continue;

            //判断注解是否需要保存
            CustomAnnotaion caField = f.getAnnotation(CustomAnnotaion.class);
            if (!caField.InToString())
                continue;

            String fieldDes = caField.CustomDescription();
            // A null property comes back as an empty string, so it is written as the description
            // followed by '=' and nothing.
            Object value = LogUtils.getTargetObjectValue(f, obj);

            // Entries are joined with comma and space; two fields described Name and Age holding
            // Tom and 3 give 'Name=Tom, Age=3'.
            if (sbLog.length() > 0)
                sbLog.append(", ");

            sbLog.append(String.format("%s=%s", fieldDes, value));
        }
        return sbLog.toString();
    }


    /**
     * Builds a before/after text listing only annotated properties whose string values differ
     * between the two objects, or an empty string if either object is null or nothing changed.
     */
    public static String toUpdataLogString(Object oldObj, Object newObj) {
        if (oldObj == null || newObj == null)
            return "";

        // Fields come from newObj's class, but each getter is looked up on the object being read,
        // so oldObj needs the same properties or getTargetObjectValue throws.
        Class<?> objClass = newObj.getClass();
        Field[] fields = objClass.getDeclaredFields();
        StringBuffer sbBefor = new StringBuffer();
        StringBuffer sbAfter = new StringBuffer();

        for (Field f : fields) {
            // 属性判断
            if (!f.isAnnotationPresent(CustomAnnotaion.class))
                continue;

            //判断注解是否需要保存
            CustomAnnotaion caField = f.getAnnotation(CustomAnnotaion.class);
            if (!caField.InToString())
                continue;

            String fieldDes = caField.CustomDescription();
            // Values are compared as strings, so null and empty count as equal, as do two values
            // with the same toString.
            String oldValue = LogUtils.getTargetObjectValue(f, oldObj);
            String newValue = LogUtils.getTargetObjectValue(f, newObj);

            // 未更改
            if (oldValue.equals(newValue))
                continue;

            // Both buffers gain one entry per changed field, so they stay in step.
            if (sbBefor.length() > 0)
                sbBefor.append(", ");
            sbBefor.append(String.format("%s=%s", fieldDes, oldValue));

            if (sbAfter.length() > 0)
                sbAfter.append(", ");
            sbAfter.append(String.format("%s=%s", fieldDes, newValue));
        }

        // With no differing field both buffers are empty and '' is returned; one change, Name from
        // a to b, gives '更改前[Name=a]；更改后[Name=b]'.
        if (sbAfter.length() == 0 || sbBefor.length() == 0) {
            return "";
        } else {
            return String.format("更改前[%s]；更改后[%s]", sbBefor.toString(), sbAfter.toString());
        }
    }

    /**
     * 通过反射获取对象值
     *
     * @param field
     * @param t
     * @return
     */
    private static String getTargetObjectValue(Field field, Object t) {
        Object value;
        try {
            // This PropertyDescriptor constructor expects get/is and set accessors named after the
            // field and throws if either is missing, so a logged field needs both.
            PropertyDescriptor propDesc = new PropertyDescriptor(field.getName(), t.getClass());
            Method methodGetX = propDesc.getReadMethod();

            value = methodGetX.invoke(t);
            // Mapping null to '' lets callers use equals and format without null checks.
            if (value == null)
                value = "";
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup or invocation failure, including an exception from the getter, is printed
            // and rethrown unchecked, aborting the whole string build.
            throw new RuntimeException("获取对应数据失败");
        }
        return value.toString();
    }





   /*-----------------------------------------------------corba 使用--------------------------------------------------------*/
    public static void saveLoginLog(boolean success, String content, UserEntityInfo userEnt) throws VCIError {

        // Without an explicit user, the one bound to the current session is logged.
        if (userEnt == null) {
            userEnt = SessionUtils.getUserEntityInfo();
        }
        LogServicePrx logService = ServerServiceProvider.getLogService();
        logService.saveLoginLog(success, content, userEnt);
    }

    public static void saveLogoutLog(String content, UserEntityInfo userEnt) throws VCIError {
        if (userEnt == null) {
            userEnt = SessionUtils.getUserEntityInfo();
        }
        LogServicePrx logService = ServerServiceProvider.getLogService();
        logService.saveLogoutLog(content, userEnt);
    }

    /**
     * Converts the UserEntity to UserEntityInfo first; the service takes result, content and
     * optType in a different order from this method's parameters.
     */
    public static void writeLog(UserEntity userEnt, String optType, String result, String content, LogType logType,
                                String dataObjId) throws VCIError {
        LogServicePrx logService = ServerServiceProvider.getLogService();
        logService.saveLog(result, content, optType, logType, dataObjId, UserEntityDelegate.changeUserEntityToInfo(userEnt));
    }

    /**
     * 使用SessionInfo中的用户信息作为写入日志的用户
     *
     * @param bo
     * @param optType
     * @throws PLException
     */
    public static void writeGeneralSuccessLog(BusinessObject bo, String optType) throws VCIError {
        writeGeneralLog(bo, optType, "操作成功");
    }

    public static void writeGeneralFailLog(BusinessObject bo, String optType) throws VCIError {
        writeGeneralLog(bo, optType, "操作失败");
    }

    /**
     * 使用SessionInfo中的用户信息作为写入日志的用户
     *
     * @param bo
     * @param optType
     * @throws PLException
     */
    public static void writeGeneralLog(BusinessObject bo, String optType, String result) throws VCIError {
        UserEntityInfo userEnt = SessionUtils.getUserEntityInfo();
        LogServicePrx logService = ServerServiceProvider.getLogService();

        // The logged text prefers a non-blank name, then a non-blank id, else the oid; with a
        // blank name and id 'P-1' it logs 'P-1'.
        String logInfo = bo.oid;
        if (StringUtils.isNotBlank(bo.name))
            logInfo = bo.name;
        else if (StringUtils.isNotBlank(bo.id))
            logInfo = bo.id;

        // The data object id sent is bo.id, and this method hard-codes the General log type.
        logService.saveLog(result, logInfo, optType, LogType.General, bo.id, userEnt);
    }

    /**
     * 写入日志
     *
     * @param userEnt       用户实体
     * @param optType       待写日志操作类型
     * @param result
     * @param content
     * @param logType
     * @param dataObjId
     * @throws PLException
     */
    public static void writeLog(UserEntityInfo userEnt, String optType, String result, String content,
                                LogType logType, String dataObjId) throws VCIError {
        LogServicePrx logService = ServerServiceProvider.getLogService();
        logService.saveLog(result, content, optType, logType, dataObjId, userEnt);
    }

    /**
     * 批量记录日志
     *
     * @param userEnt   用户实体
     * @param bos
     * @param operation
     * @param result
     * @throws PLException
     */
    public static void batchWriteLog(UserEntityInfo userEnt, BusinessObject[] bos, String operation, String result)
            throws VCIError {
        // Null or empty input returns before touching userEnt or the service.
        if (bos == null || bos.length < 1) {
            return;
        }

        LogServicePrx logService = ServerServiceProvider.getLogService();
        // Writes modules on the caller's object, so userEnt must be non-null and keeps 'bo'
        // afterwards.
        userEnt.modules = "bo";
        RefObj[] ros = new RefObj[bos.length];
        for (int i = 0; i < bos.length; i++) {
            BusinessObject bo = bos[i];
            RefObj ro = new RefObj();
            ro.oid = bo.oid;
            ro.btName = bo.btName;
            ro.name = bo.name;
            ro.id = bo.id;
            ros[i] = ro;
        }
        try {
            // Only PLException is caught here; it is printed and not rethrown, so the caller is
            // not told of that failure.
            logService.batchSaveObjLog(ros, operation, result, userEnt);
        } catch (PLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand that logs the batch as '操作成功' under the session user.
     */
    public static void batchWriteLog(BusinessObject[] bos, String operation) throws VCIError {
        batchWriteLog(bos, operation, "操作成功");
    }

    /**
     * 批量记录日志
     *
     * @param bos
     * @param opType
     * @param result
     * @throws PLException
     */
    public static void batchWriteLog(BusinessObject[] bos, String opType, String result) throws VCIError {
        if (bos == null || bos.length < 1) {
            return;
        }
        // A fresh user record carries only the session's userName, so an active session is
        // required and no other user fields are sent.
        SessionInfo session = SessionUtils.getSession();
        UserEntityInfo userEnt = new UserEntityInfo();
        userEnt.userName = session.getUserName();

        LogServicePrx logService = ServerServiceProvider.getLogService();
        userEnt.modules = "bo";
        RefObj[] ros = new RefObj[bos.length];
        for (int i = 0; i < bos.length; i++) {
            RefObj ro = new RefObj();
            BusinessObject bo = bos[i];
            ro.oid = bo.oid;
            ro.btName = bo.btName;
            ro.name = bo.name;
            ro.id = bo.id;
            ros[i] = ro;
        }
        try {
            logService.batchSaveObjLog(ros, opType, result, userEnt);
        } catch (PLException e) {
            e.printStackTrace();
        }
    }

}
