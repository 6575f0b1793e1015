/*
 * Saves one business object from the request, passing in the attribute default values defined for
 * its business type. On success it writes a general success log for the object under the modify
 * label.
 */
package com.taltatro.server.bof.server.update;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

import org.apache.commons.lang3.StringUtils;

public class UpdateBO extends ServiceFacadeExecuteHelper {
    private static ServiceFacadeExecuteHelper instance = null;
    public static ServiceFacadeExecuteHelper getInstance() {
        if(instance==null){
            instance = new UpdateBO();
        }
        return instance;
    }
    @Override
    protected Object doAction() throws VCIError {
        boolean rs = false;
        BusinessObject bo = params.getBo();
        try {
            BOFactoryServices services = BOFactoryServices.getInstance();
            // bo.btName selects the default-value map for that business type, so a null bo fails
            // here and is wrapped by the catch below.
            rs = services.updateBuinessObject(bo,services.getBOAttributeItemDefaultValMap(bo.btName));
            if(!rs) return rs;

            VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
            // The address defaults to loopback unless the session info exists and carries a
            // non-null, non-empty client IP.
            String ip = "127.0.0.1";
            if (info != null) {
                ip = info.clientIPInfo != null && !"".equals(info.clientIPInfo)?info.clientIPInfo:"127.0.0.1";
            }
            // The label uses name if it is not blank, otherwise id if it is not blank, otherwise
            // oid.
            String logInfo = StringUtils.isNotBlank(bo.name)?bo.name:(StringUtils.isNotBlank(bo.id)?bo.id:bo.oid);
            //写修改对象所属的日志
            LogRecordUtil.writeGeneralSuccessLog(bo,"修改");
        } catch (Exception e) {
            e.printStackTrace();
            throw getLocalString("P0010SOF-00002", e);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalString("P0010SOF-00002", e);
        }
        return rs;
    }
}
