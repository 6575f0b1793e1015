/*
 * Holds the inputs of one service call so that the pre events, the action and the post events read
 * them from one place. Fields the calling overload does not set keep their defaults, so an event
 * must check before use, as the history events do by returning early on a null object or list.
 * Setters and getters store and return references; arrays, holders and objects are not copied.
 */
package com.taltatro.server.bof.server;

import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.lcm.TransitionVO;

import javax.xml.rpc.holders.LongHolder;

/**
 * <ul>
 * <li>保存服务执行时的入参</li>
 * </ul>
 */
public class ServiceParams
{
    /**
     * The single business object; the single-object history event returns early when it is null.
     */
    private BusinessObject bo = null;
    private LinkObject lo = null;
    private boolean isRevision = false;
    private boolean isNewVersion = false;
    private BusinessObject[] bos = null;

    private BusinessObject[] createBos = null;
    /**
     * Feeds MultiBOSaveHistroyEvent, which skips the call when this is null or empty.
     */
    private BusinessObject[] updateBos = null;
    private BusinessObject[] deleteBos = null;

    private LinkObject[] los = null;
    private LinkObject[] createLos = null;
    private LinkObject[] updateLos = null;
    private LinkObject[] deleteLos = null;

    /**
     * A holder rather than a long, so code given these params can write a value back to the caller
     * through it.
     */
    private LongHolder ts = null;
    private String btmName = null;
    private String releaseStatus = null;//放行时候使用
    private String[] releaseStatuss = null;//批量放行使用
    private String toStatus = null;//按目标状态跃迁时使用
    /**
     * Set together with btmName by the oid-list overload.
     */
    private String[] oids = null;
    /**
     * Stays 0 when the calling overload takes no type argument.
     */
    private int type = 0;
    /**
     * vo and releaseStatus come with a single bo; vos and releaseStatuss are arrays given
     * alongside bos.
     */
    private TransitionVO vo = null;
    private TransitionVO[] vos = null;
    /**
     * userInfo goes with a single bo, userList with an array of bos.
     */
    private UserInfo userInfo = null;
    private UserInfo[] userList = null;

    public BusinessObject[] getCreateBos()
    {
        return createBos;
    }

    public void setCreateBos(BusinessObject[] createBos)
    {
        this.createBos = createBos;
    }

    public BusinessObject[] getUpdateBos()
    {
        // Returns the very array the caller passed, so changes an event makes to its elements
        // reach the action and the caller.
        return updateBos;
    }

    public void setUpdateBos(BusinessObject[] updateBos)
    {
        this.updateBos = updateBos;
    }

    public BusinessObject[] getDeleteBos()
    {
        return deleteBos;
    }

    public void setDeleteBos(BusinessObject[] deleteBos)
    {
        this.deleteBos = deleteBos;
    }

    public LinkObject[] getCreateLos()
    {
        return createLos;
    }

    public void setCreateLos(LinkObject[] createLos)
    {
        this.createLos = createLos;
    }

    public LinkObject[] getUpdateLos()
    {
        return updateLos;
    }

    public void setUpdateLos(LinkObject[] updateLos)
    {
        this.updateLos = updateLos;
    }

    public LinkObject[] getDeleteLos()
    {
        return deleteLos;
    }

    public void setDeleteLos(LinkObject[] deleteLos)
    {
        this.deleteLos = deleteLos;
    }

    public BusinessObject getBo()
    {
        return bo;
    }

    public void setBo(BusinessObject bo)
    {
        this.bo = bo;
    }

    public LinkObject getLo()
    {
        return lo;
    }

    public void setLo(LinkObject lo)
    {
        this.lo = lo;
    }

    public boolean isRevision()
    {
        return isRevision;
    }

    /**
     * Stored apart from isNewVersion; only the two-flag overloads set either.
     */
    public void setRevision(boolean isRevision)
    {
        this.isRevision = isRevision;
    }

    public boolean isNewVersion()
    {
        return isNewVersion;
    }

    public void setNewVersion(boolean isNewVersion)
    {
        this.isNewVersion = isNewVersion;
    }

    public BusinessObject[] getBos()
    {
        return bos;
    }

    public void setBos(BusinessObject[] bos)
    {
        this.bos = bos;
    }

    public LinkObject[] getLos()
    {
        return los;
    }

    public void setLos(LinkObject[] los)
    {
        this.los = los;
    }

    public LongHolder getTs()
    {
        // Null unless an overload taking ts was used.
        return ts;
    }

    public void setTs(LongHolder ts)
    {
        this.ts = ts;
    }

    public String getBtmName()
    {
        return btmName;
    }

    public void setBtmName(String btmName)
    {
        this.btmName = btmName;
    }

    public String getReleaseStatus()
    {
        return releaseStatus;
    }

    public void setReleaseStatus(String releaseStatus)
    {
        this.releaseStatus = releaseStatus;
    }

    public String getToStatus()
    {
        return toStatus;
    }

    public String[] getReleaseStatuss()
    {
        return releaseStatuss;
    }

    public void setReleaseStatuss(String[] releaseStatuss)
    {
        // Filled from the batch overload's releaseStatus array argument.
        this.releaseStatuss = releaseStatuss;
    }

    public String[] getOids()
    {
        return oids;
    }

    public void setOids(String[] oids)
    {
        this.oids = oids;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public TransitionVO getVo()
    {
        return vo;
    }

    public void setVo(TransitionVO vo)
    {
        this.vo = vo;
    }

    public TransitionVO[] getVos()
    {
        return vos;
    }

    public void setVos(TransitionVO[] vos)
    {
        this.vos = vos;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public UserInfo[] getUserList() {
        return userList;
    }

    public void setUserList(UserInfo[] userList) {
        this.userList = userList;
    }
}
