/*
 * Entry points for services: every doExecute overload stores its arguments in a new ServiceParams
 * and runs execute, which calls doBefore, doAction and doAfter in that order. A VCIError from any
 * stage passes through unchanged; any other Throwable is printed and rewrapped as a VCIError with
 * its message and a label naming the stage. When a stage throws, later stages do not run, so a
 * failed action skips the post events. The result of doAction is returned only when all three
 * stages finish without throwing.
 */
package com.taltatro.server.bof.server;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.lcm.TransitionVO;

import javax.xml.rpc.holders.LongHolder;

/**
 * <ul>
 * <li>服务类基类</li>
 * </ul>
 */
public abstract class ServiceFacadeExecuteHelper extends ServiceFacade
{

    /**
     * Each overload replaces params with a fresh ServiceParams and sets only its own inputs; every
     * other field stays null, false or 0. params is an instance field, so execute puts the call's
     * own inputs back after the pre events, which may call the same facade again.
     */
    public Object doExecute(LinkObject lo) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setLo(lo);

        return this.execute();
    }

    public Object doExecute(LinkObject[] los) throws VCIError
    {
        this.params = new ServiceParams();
        this.params.setLos(los);

        return this.execute();

    }

    private Object execute() throws VCIError
    {
        ServiceParams params = this.params;
        Object obj = null;
        try
        {
            doBefore();
        }
        catch (VCIError e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // Only the message is carried over; the stack trace is printed here but not passed
            // into the VCIError.
            throw new VCIError(e.getMessage(), new String[]{"前置事件异常"});
        }
        // Without this, doAction and doAfter would see a nested call's parameters; changes the pre
        // events made inside this call's own params object are kept, since only the reference is
        // put back.
        this.params = params;

        try
        {
            obj = doAction();
        }
        catch (VCIError e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // Same wrapping as the pre-event stage with its own label; doAfter is not reached on
            // this path.
            throw new VCIError(e.getMessage(), new String[]{"服务端异常"});
        }

        try
        {
            doAfter();
        }
        catch (VCIError e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // An error here comes after doAction has already finished, so its work is not undone
            // by this method even though the caller gets an error.
            throw new VCIError(e.getMessage(), new String[]{"后置事件异常"});
        }

        // The events never see or change this value; it is null when doAction returns null.
        return obj;
    }

    public Object doExecute(BusinessObject bo) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBo(bo);

        return this.execute();
    }

    public Object doExecute(BusinessObject bo, int type) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBo(bo);
        this.params.setType(type);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos, int type) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBos(bos);
        this.params.setType(type);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos) throws VCIError
    {
        this.params = new ServiceParams();
        this.params.setBos(bos);

        return this.execute();

    }

    public Object doExecute(BusinessObject bo, boolean isRevision, boolean isNewVersion) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBo(bo);
        this.params.setRevision(isRevision);
        this.params.setNewVersion(isNewVersion);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos, LinkObject lo) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBos(bos);
        this.params.setLo(lo);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos, LinkObject lo, LongHolder ts) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBos(bos);
        this.params.setLo(lo);
        // The holder is stored by reference, so a value set in it during any stage is visible to
        // the caller afterwards.
        this.params.setTs(ts);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos, LinkObject[] los) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBos(bos);
        this.params.setLos(los);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos, LinkObject[] los, LongHolder ts) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBos(bos);
        this.params.setLos(los);
        this.params.setTs(ts);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos, boolean isRevision, boolean isNewVersion) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBos(bos);
        this.params.setRevision(isRevision);
        this.params.setNewVersion(isNewVersion);

        return this.execute();
    }

    public Object doExecute(String[] oids, String btmName) throws VCIError
    {

        this.params = new ServiceParams();
        // The oids and type name are stored as given; null or empty arrays are not checked here.
        this.params.setOids(oids);
        this.params.setBtmName(btmName);

        return this.execute();
    }

    public Object doExecute(BusinessObject bo, TransitionVO vo, String releaseStatus) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBo(bo);
        this.params.setVo(vo);
        this.params.setReleaseStatus(releaseStatus);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos, TransitionVO[] vos, String[] releaseStatus) throws VCIError
    {

        this.params = new ServiceParams();
        this.params.setBos(bos);
        this.params.setVos(vos);
        // The array goes to the releaseStatuss field, not releaseStatus, which only the
        // single-object overload sets.
        this.params.setReleaseStatuss(releaseStatus);

        return this.execute();
    }

    public Object doExecute(BusinessObject bo, UserInfo userInfo) throws VCIError
    {
        this.params = new ServiceParams();
        this.params.setBo(bo);
        this.params.setUserInfo(userInfo);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] bos, UserInfo[] userList) throws VCIError
    {
        this.params = new ServiceParams();
        this.params.setBos(bos);
        this.params.setUserList(userList);

        return this.execute();
    }

    public Object doExecute(BusinessObject[] createBOs, LinkObject[] createLOs, BusinessObject[] updateBOs, LinkObject[] updateLOs, BusinessObject[] deleteBOs,
            LinkObject[] deleteLOs) throws VCIError
    {
        this.params = new ServiceParams();
        this.params.setCreateBos(createBOs);
        this.params.setDeleteBos(deleteBOs);
        // Of the overloads here only this one sets updateBos, the list MultiBOSaveHistroyEvent
        // reads.
        this.params.setUpdateBos(updateBOs);

        this.params.setCreateLos(createLOs);
        this.params.setUpdateLos(updateLOs);
        this.params.setDeleteLos(deleteLOs);

        return this.execute();

    }

    public Object doExecute(BusinessObject[] createBOs, LinkObject[] createLOs, BusinessObject[] deleteBOs, LinkObject[] deleteLOs) throws VCIError
    {
        // Unlike the six-list overload, this one leaves both update lists null, so events reading
        // them find nothing to update.
        this.params = new ServiceParams();
        this.params.setCreateBos(createBOs);
        this.params.setDeleteBos(deleteBOs);

        this.params.setCreateLos(createLOs);
        this.params.setDeleteLos(deleteLOs);

        return this.execute();

    }

}
