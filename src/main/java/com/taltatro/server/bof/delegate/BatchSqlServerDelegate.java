/*
 * Hands an array of update statements to BatchSqlService in one call and turns any failure into a
 * localized VCIError.
 */
package com.taltatro.server.bof.delegate;

import com.taltatro.corba.common.VCIError;
import com.taltatro.server.bof.service.BatchSqlService;

public class BatchSqlServerDelegate extends FactoryBaseDelegate
{
    
    private static BatchSqlServerDelegate instance = null;
    
    public static synchronized BatchSqlServerDelegate getInstance()
    {
        if (instance == null)
        {
            instance = new BatchSqlServerDelegate();
        }
        return instance;
    }
    
    /**
     * 批量执行更新sql
     */
    public boolean executeUpdateSqls(String[] sqls)
            throws VCIError
    {
        boolean rs = false;
        try
        {
            BatchSqlService bss = BatchSqlService.getInstance();
            rs = bss.executeUpdateSqls(sqls);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            // Every throwable, Errors included, is mapped under key P001OSOF-90001, except that a
            // VCIError from the service keeps its own code.
            throw this.getLocalString("P001OSOF-90001", t);
        }
        return rs;
    }
}
