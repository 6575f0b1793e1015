/*
 * Runs single update statements, with or without named parameters, through CustomSqlService behind
 * one lazily created shared delegate. Any throwable is turned into a VCIError with key
 * P001OSOF-90001; a VCIError thrown by the service keeps its own code.
 */
package com.taltatro.server.bof.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.VCIError;
import com.taltatro.server.bof.service.CustomSqlService;

import java.util.Map;

public class CustomSqlServerDelegate extends FactoryBaseDelegate
{
    
    private static CustomSqlServerDelegate instance = null;
    
    /**
     * Public and static, so it is shared by all callers; it is null until the first getInstance
     * call runs the private constructor.
     */
    public static UserEntity userEntity = null;
    
    private CustomSqlServerDelegate()
    {
        userEntity = new UserEntity();
    }
    
    /**
     * Synchronized so racing first calls cannot create two delegates.
     */
    public synchronized static CustomSqlServerDelegate getInstance()
    {
        if (instance == null)
        {
            instance = new CustomSqlServerDelegate();
        }
        return instance;
    }
    
    /**
     * 执行更新sql
     */
    public boolean executeUpdateSql(String sql)
            throws VCIError
    {
        boolean rs = false;
        try
        {
            CustomSqlService css = CustomSqlService.getInstance();
            rs = css.executeUpdateSql(sql);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P001OSOF-90001", t);
        }
        return rs;
    }
    
    /**
     * 执行带参数的更新sql
     */
    public boolean executeUpdateSql(String sql, Map<String, String> params)
            throws VCIError
    {
        boolean rs = false;
        try
        {
            CustomSqlService css = CustomSqlService.getInstance();
            // The params map goes to the service unchanged; how its names bind into sql is decided
            // there.
            rs = css.executeUpdateSql(sql, params);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P001OSOF-90001", t);
        }
        return rs;
    }
}
