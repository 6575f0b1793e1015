package com.taltatro.server.omd.statepool.delegate;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.stm.StatePool;

/**
 * State pool operations behind the Ice servant. Implementations report failures as PLException.
 */
public interface IStatePoolServerDelegate
{

    /**
     * 添加生命周期
     * 
     * @param state
     * @return
     * @throws PLException
     */
    public boolean addStatePool(StatePool state) throws PLException;

    /**
     * 修改生命周期
     * 
     * @param state
     * @return
     * @throws PLException
     */
    public boolean modifyStatePool(StatePool state) throws PLException;

    /**
     * 删除生命周期
     * 
     * @param lcs
     * @return
     * @throws PLException
     */
    public boolean deleteStatePool(StatePool lcs) throws PLException;

    /**
     * Removes every pool in the array. Returns true when the whole batch succeeded.
     */
    boolean deleteStatePools(StatePool[] sps) throws PLException;

    /**
     * 获取所有的生命周期
     * 
     * @return
     * @throws PLException
     */
    public StatePool[] getStatePools() throws PLException;

    /**
     * 获取图片路径
     * 
     * @return
     * @throws Throwable
     */
    public String[] getImagePaths() throws PLException, Throwable;

    /**
     * 根据state名称获取state对象
     * 
     * @param name
     * @return
     * @throws PLException
     */
    public StatePool getStatePool(String name) throws PLException;

    /**
     * Takes the user name and returns a success flag.
     */
    public boolean xml2DB(String userName) throws PLException;
}
