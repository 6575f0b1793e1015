/*
 * Changes the owner of one business object to the user in the request. When that succeeds, it
 * writes a general success log for the object under the ownership-change label. Before logging, it
 * derives a client address from the current session and a display label for the object.
 */
package com.taltatro.server.bof.server.update;

import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

import org.apache.commons.lang3.StringUtils;

public class ChangeBOOwner extends ServiceFacadeExecuteHelper {
    private static ServiceFacadeExecuteHelper instance = null;

    public static ServiceFacadeExecuteHelper getInstance() {
        if (instance == null) {
            instance = new ChangeBOOwner();
        }
        return instance;
    }

    @Override
    protected Object doAction() throws Throwable {
        boolean rs = false;
        // This is read outside the try block, so a failure here is not converted to
        // P0010SOF-00009.
        BusinessObject bo = params.getBo();
        try {
            BOFactoryServices services = BOFactoryServices.getInstance();
            rs = services.changeBusinessObjectOwner(bo, params.getUserInfo() );
            if(!rs) return rs;

            VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
            String ip = "127.0.0.1";
            if (info != null) {
                ip = info.clientIPInfo != null && !"".equals(info.clientIPInfo)?info.clientIPInfo:"127.0.0.1";
            }
            // The label is the first non-blank of name, then id, then oid; for example, a name of
            // "  " with an id of "A-1" gives "A-1".
            String logInfo = StringUtils.isNotBlank(bo.name)?bo.name:(StringUtils.isNotBlank(bo.id)?bo.id:bo.oid);
            //写修改对象所属的日志
            LogRecordUtil.writeGeneralSuccessLog(bo,"变更所有者");
        } catch (Exception e) {
            e.printStackTrace();
            throw getLocalString("P0010SOF-00009", e);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalString("P0010SOF-00009", e);
        }
        return rs;
    }

}
