/*
 * Gives the service's single business object a newly generated name oid and saves a history record
 * of it; a call made without a single object does nothing.
 */
package com.taltatro.server.bof.event.impl;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.bof.event.IServerEvent;
import com.taltatro.server.bof.histroy.BOHistroyService;
import com.taltatro.server.bof.server.ServiceParams;

/**
 * <ul>
 * <li>业务对象历史记录：为服务入参中的业务对象生成新的nameoid后保存历史记录</li>
 * </ul>
 */
public class BOSaveHistroyEvent implements IServerEvent
{

    @Override
    public void doAction(ServiceParams params) throws Exception
    {
        BusinessObject bo = params.getBo();
        if (bo == null)
        {
            return;
        }
        // Assigned on the caller's own object, so the new value stays on it after this event.
        bo.nameoid = ObjectUtility.getNewObjectID36();
        BOHistroyService.getInstance().saveHistroy(bo);

    }

}
