/*
 * Saves a history record for each business object in the service's update list, first reading each
 * one's stored state by oid and type name rather than using the incoming copy.
 */
package com.taltatro.server.bof.event.impl;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.bof.delegate.BOFactoryServerDelegate;
import com.taltatro.server.bof.event.IServerEvent;
import com.taltatro.server.bof.histroy.BOHistroyService;
import com.taltatro.server.bof.server.ServiceParams;

/**
 * <ul>
 * <li>业务对象历史记录：对每个待修改的业务对象，查询其当前信息并保存历史记录</li>
 * </ul>
 */
public class MultiBOSaveHistroyEvent implements IServerEvent
{

    @Override
    public void doAction(ServiceParams params) throws Exception
    {

        BusinessObject[] bos = params.getUpdateBos();
        if (bos == null || bos.length == 0)
        {
            return;
        }
        for (BusinessObject updateBo : bos)
        {

            // The fetched object, not updateBo, receives the new name oid, so the caller's update
            // objects are left unchanged.
            BusinessObject bo = BOFactoryServerDelegate.getInstance().getInfoBusinessObject(updateBo.oid, updateBo.btName);
            bo.nameoid = ObjectUtility.getNewObjectID36();
            BOHistroyService.getInstance().saveHistroy(bo);
        }
    }

}
