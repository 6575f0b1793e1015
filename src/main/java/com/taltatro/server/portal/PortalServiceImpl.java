/*
 * Exposes the portal UI configuration service over Ice. It covers portal views, actions and their
 * parameters and classes, command parameters, UI layouts, tab pages, tab buttons, page
 * definitions, type-action links and icons. Nearly every remote method hands its arguments to the
 * shared PortalServiceDelegate singleton and returns its result unchanged. Most of them also catch
 * failures, print the stack trace and rethrow them as a localized PLException under an
 * operation-specific key. initCache is the exception: it reloads the chosen in-memory caches
 * directly through their singleton cache utilities. Paged queries pass an IntHolder to the
 * delegate and pack the returned rows together with its total into an Ice result object.
 */
package com.taltatro.server.portal;

import com.taltatro.common.ServiceNames;
import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.PortalService;
import com.taltatro.corba.portal.data.Constraint;
import com.taltatro.corba.portal.data.PLAction;
import com.taltatro.corba.portal.data.PLActionCls;
import com.taltatro.corba.portal.data.PLActionParam;
import com.taltatro.corba.portal.data.PLCommandParameter;
import com.taltatro.corba.portal.data.PLIcon;
import com.taltatro.corba.portal.data.PLPageDefination;
import com.taltatro.corba.portal.data.PLTabButton;
import com.taltatro.corba.portal.data.PLTabPage;
import com.taltatro.corba.portal.data.PLTypeAction;
import com.taltatro.corba.portal.data.PLUILayout;
import com.taltatro.corba.portal.data.PortalVI;
import com.taltatro.server.BaseService;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.portal.cache.ActionCacheUtil;
import com.taltatro.server.portal.cache.ActionClsCacheUtil;
import com.taltatro.server.portal.cache.ActionParamCacheUtil;
import com.taltatro.server.portal.cache.ButtonParamCacheUtil;
import com.taltatro.server.portal.cache.ComponentBtnCacheUtil;
import com.taltatro.server.portal.cache.ComponentCacheUtil;
import com.taltatro.server.portal.cache.PLIconCacheUtil;
import com.taltatro.server.portal.cache.PortalVICacheUtil;
import com.taltatro.server.portal.cache.TabPageCacheUtil;
import com.taltatro.server.portal.cache.UIContextCacheUtil;
import com.taltatro.server.portal.delegate.PortalServiceDelegate;
import com.zeroc.Ice.Current;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.omg.CORBA.IntHolder;

/**
 * Remote servant for the PortalService interface. The Current argument that Ice passes to every
 * operation is ignored everywhere except test, so callers get the same behaviour whichever adapter
 * or identity the request arrived on.
 */
public class PortalServiceImpl extends BaseService implements PortalService {
    /**
     * Holds the delegate last returned by getPortalServiceDelegate. It starts as null and is
     * overwritten on every call, so nothing should read it directly; always go through the getter.
     */
    PortalServiceDelegate delegate = null;

    /**
     * Builds the PLException thrown to remote callers. The error key, for example
     * "P0010UIService-00001", is combined with two arguments taken from the caught throwable: its
     * exception string and its detail text.
     */
    private PLException getLocalVciError(String key, Throwable e) {
        PLException error = new PLException(key, new String[]{
                VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
        // Passes the raw exception through the local exception handler under the "PLMUIService"
        // scope. The returned, localized PLException is what callers receive, not the one built
        // just above.
        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMUIService");
        return rsError;
    }

    /**
     * Fetches the delegate singleton on each call and caches it in the field. Every delegating
     * method calls this first, so if getInstance fails, that failure falls into the calling
     * method's catch block, where one exists, and is reported under that method's key.
     */
    private PortalServiceDelegate getPortalServiceDelegate() {
        this.delegate = PortalServiceDelegate.getInstance();
        return this.delegate;
    }


    @Override
    public String getServiceName() {
        // Name under which this service is registered, taken from the shared ServiceNames
        // constants instead of a literal.
        return ServiceNames.UISERVICE;
    }

    @Override
    public void test(Current current) {
        // Reads the operation name, the adapter name and the identity name from the Ice request
        // context, so a test call shows which endpoint and object handled it.
        String op = current.operation;
        String adapter = current.adapter.getName();
        String id = current.id.name;
        String time = new java.util.Date().toString();
        // Writes one line to standard output, for example "== <time> [PortalService.test]
        // (adapter=A, id=portal, op=test)", with the current Date rendered by its default
        // toString.
        System.out.println(String.format("== %s [PortalService.test] (adapter=%s, id=%s, op=%s)", time, adapter, id, op));
    }

    @Override
    public void initCache(String type, Current current) throws PLException {
        // StringUtils.isBlank treats null, "" and whitespace-only strings the same way, so any of
        // them reloads every cache. Type names below are compared case-insensitively, so "tabpage"
        // and "TABPAGE" act alike. An unrecognised name reloads nothing and raises no error.
        if (StringUtils.isBlank(type)) {
            //全部都初始化
            ActionClsCacheUtil.getInstance().initCache();
            ActionCacheUtil.getInstance().initCache();
            ActionParamCacheUtil.getInstance().initCache();
            ComponentCacheUtil.getInstance().initCache();
            ComponentBtnCacheUtil.getInstance().initCache();
            ButtonParamCacheUtil.getInstance().initCache();
            UIContextCacheUtil.getInstance().initCache();
            PortalVICacheUtil.getInstance().initCache();
            TabPageCacheUtil.getInstance().initCache();
            PLIconCacheUtil.getInstance().initCache();
        } else
        if (type.equalsIgnoreCase("ACTIONCLS")) {
            ActionClsCacheUtil.getInstance().initCache();
            ActionCacheUtil.getInstance().initCache();
            ActionParamCacheUtil.getInstance().initCache();
        } else if (type.equalsIgnoreCase("COMPONENT")) {
            ComponentCacheUtil.getInstance().initCache();
        } else if (type.equalsIgnoreCase("PAGEBUTTON")) {
            ComponentBtnCacheUtil.getInstance().initCache();
            ButtonParamCacheUtil.getInstance().initCache();
        } else if (type.equalsIgnoreCase("PORTALVI")) {
            PortalVICacheUtil.getInstance().initCache();
        } else if (type.equalsIgnoreCase("UICONTEXT")) {
            UIContextCacheUtil.getInstance().initCache();
        } else if (type.equalsIgnoreCase("TABPAGE")) {
            TabPageCacheUtil.getInstance().initCache();
        } else if (type.equalsIgnoreCase("ICON")) {
            PLIconCacheUtil.getInstance().initCache();
        } else if (type.equalsIgnoreCase("ACTION")) {
            ActionCacheUtil.getInstance().initCache();
        }
    }

    /**
     * Saves a new portal view through the delegate and returns its boolean result. Any throwable
     * is caught, printed and rethrown as key 00001. A PLException thrown by the delegate is
     * wrapped again, not passed through.
     */
    @Override
    public boolean savePortalVI(PortalVI portalVI, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePortalVI(portalVI);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00001", e);
        }
    }

    /**
     * Updates an existing portal view. Failures are reported under key 00002.
     */
    @Override
    public boolean updatePortalVI(PortalVI portalVI, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().updatePortalVI(portalVI);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00002", e);
        }
    }

    /**
     * Deletes a portal view given as an object. Failures are reported under key 00003, which the
     * ID-based and cascade deletes share, so the key alone does not tell which delete failed.
     */
    @Override
    public boolean deletePortalVI(PortalVI portalVI, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePortalVI(portalVI);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00003", e);
        }
    }

    /**
     * Deletes a portal view by its ID string and reports failures under the same key 00003 as the
     * object-based delete.
     */
    @Override
    public boolean deletePortalVIByID(String id, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePortalVIByID(id);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00003", e);
        }
    }

    /**
     * Lists portal views for one type name. Failures use key 00004, which several other lookups
     * and copyComptToTabPage also use.
     */
    @Override
    public PortalVI[] getPortalVIArrayByTypeName(String typeName, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPortalVIArrayByTypeName(typeName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00004", e);
        }
    }

    /**
     * Paged query of portal views filtered by type, view name, view type and type flag. Unlike the
     * layout query further down, pageIndex and pageSize are passed to the delegate as longs
     * without narrowing.
     */
    @Override
    public GetPagePortalVIArrayByPageInfoResult getPagePortalVIArrayByPageInfo(String typeName, String viName, short viType, short viTypeFlag, long pageIndex
            , long pageSize, Current current) throws PLException {
        try {
            // Out-parameter that the delegate fills with the total number of matches. If the
            // delegate never sets it, the total stays at IntHolder's default of 0.
            IntHolder total = new IntHolder();
            PortalVI[] vis = this.getPortalServiceDelegate().getPagePortalVIArrayByPageInfo(typeName, viName, viType, viTypeFlag, pageIndex, pageSize, total);
            // Packs the page rows and the total into the Ice result object. For example, 3 rows
            // from a 25-row match with pageSize 3 return vis of length 3 and total 25.
            return new GetPagePortalVIArrayByPageInfoResult(vis, total.value);
        } catch (Throwable e1) {
            e1.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00004", e1);
        }
    }

    /**
     * Cascade delete of several portal views by ID array. Whether related records are removed is
     * up to the delegate. Failures use key 00003.
     */
    @Override
    public boolean deletePagePortalVIForCascade(String[] ids, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePagePortalVIForCascade(ids);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00003", e);
        }
    }

    /**
     * Counts portal views for a type name. The delegate's long is returned as is, and failures use
     * key 00004.
     */
    @Override
    public long getPortalVICountByTypeName(String typeName, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPortalVICountByTypeName(typeName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00004", e);
        }
    }

    /**
     * Counts views filtered by type name, sheet type and sheet name, under the same error key as
     * the other view queries.
     */
    @Override
    public long getPortalVICountByCondition(String typeName, short sheetType, String sheetName, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPortalVICountByCondition(typeName, sheetType, sheetName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00004", e);
        }
    }

    /**
     * Looks up a single view by ID. Failures use key 00005, shared with the symbol lookup.
     */
    @Override
    public PortalVI getPortalVIById(String id, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPortalVIById(id);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00005", e);
        }
    }

    /**
     * Looks up a single view by its symbol through the delegate. Failures use key 00005.
     */
    @Override
    public PortalVI getPortalVIBySymbol(String symbol, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPortalVIBySymbol(symbol);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00005", e);
        }
    }

    /**
     * Actions follow the same save/update/delete pattern, with keys 00006, 00007 and 00008. Both
     * delete forms share 00008.
     */
    @Override
    public boolean savePLAction(PLAction plAction, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLAction(plAction);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00006", e);
        }
    }

    @Override
    public boolean updatePLAction(PLAction plAction, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().updatePLAction(plAction);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00007", e);
        }
    }

    @Override
    public boolean deletePLAction(PLAction plAction, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLAction(plAction);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00008", e);
        }
    }

    /**
     * Deletes an action by ID string. Failures use key 00008.
     */
    @Override
    public boolean deletePLActionByID(String id, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLActionByID(id);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00008", e);
        }
    }

    /**
     * Command parameter writes use keys 00009, 00010 and 00011. All three delete variants, whether
     * by object, by ID or by tab button, share 00011.
     */
    @Override
    public boolean savePLCommandParameter(PLCommandParameter plCommandParameter, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLCommandParameter(plCommandParameter);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00009", e);
        }
    }

    @Override
    public boolean updatePLCommandParameter(PLCommandParameter plCommandParameter, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().updatePLCommandParameter(plCommandParameter);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00010", e);
        }
    }

    @Override
    public boolean deletePLCommandParameter(PLCommandParameter plCommandParameter, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLCommandParameter(plCommandParameter);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00011", e);
        }
    }

    @Override
    public boolean deletePLCommandParameterByID(String id, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLCommandParameterByID(id);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00011", e);
        }
    }

    /**
     * Deletes every command parameter attached to one tab button ID, as resolved by the delegate.
     * Failures use key 00011.
     */
    @Override
    public boolean deletePLCommandParameterByTabButtonId(String tabButtonId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLCommandParameterByTabButtonId(tabButtonId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00011", e);
        }
    }

    /**
     * Layout writes use keys 00012, 00013 and 00014. All delete forms share 00014.
     */
    @Override
    public boolean savePLUILayout(PLUILayout plUILayout, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLUILayout(plUILayout);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00012", e);
        }
    }

    @Override
    public boolean updatePLUILayout(PLUILayout plUILayout, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().updatePLUILayout(plUILayout);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00013", e);
        }
    }

    @Override
    public boolean deletePLUILayout(PLUILayout plUILayout, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLUILayout(plUILayout);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00014", e);
        }
    }

    @Override
    public boolean deletePLUILayoutByID(String id, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLUILayoutByID(id);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00014", e);
        }
    }

    /**
     * Cascade delete of several layouts by ID array, reported under the layout delete key 00014.
     */
    @Override
    public boolean deletePLUILayoutByOidsForCascade(String[] plUILayoutIds, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLUILayoutByOidsForCascade(plUILayoutIds);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00014", e);
        }
    }

    /**
     * Tab button writes use keys 00015, 00016 and 00017. The combined button-and-parameter save
     * shares the save key 00015.
     */
    @Override
    public boolean savePLTabButton(PLTabButton plTabButton, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLTabButton(plTabButton);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00015", e);
        }
    }

    /**
     * Saves an array of tab buttons together with an array of command parameters in a single
     * delegate call. Failures use key 00015, the same as a single button save.
     */
    @Override
    public boolean savePLTabButtonAndParams(PLTabButton[] plTabButton,
                                            PLCommandParameter[] btnParams, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLTabButtonAndParams(plTabButton, btnParams);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00015", e);
        }
    }

    @Override
    public boolean updatePLTabButton(PLTabButton plTabButton, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().updatePLTabButton(plTabButton);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00016", e);
        }
    }

    @Override
    public boolean deletePLTabButton(PLTabButton plTabButton, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLTabButton(plTabButton);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00017", e);
        }
    }

    @Override
    public boolean deletePLTabButtonByID(String id, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLTabButtonByID(id);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00017", e);
        }
    }

    /**
     * Cascade delete of tab buttons by ID array. Failures use key 00017.
     */
    @Override
    public boolean deletePLTabButtonByOidsForCascade(String[] plTabButtonIds, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLTabButtonByOidsForCascade(plTabButtonIds);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00017", e);
        }
    }

    /**
     * Tab page writes use keys 00018, 00019 and 00020. The by-ID and cascade deletes share 00020.
     */
    @Override
    public boolean savePLTabPage(PLTabPage plTabPage, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLTabPage(plTabPage);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00018", e);
        }
    }

    @Override
    public boolean updatePLTabPage(PLTabPage plTabPage, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().updatePLTabPage(plTabPage);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00019", e);
        }
    }

    @Override
    public boolean deletePLTabPage(PLTabPage plTabPage, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLTabPage(plTabPage);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00020", e);
        }
    }

    @Override
    public boolean deletePLTabPageByID(String id, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLTabPageByID(id);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00020", e);
        }
    }

    /**
     * Cascade delete of tab pages by ID array. Failures use key 00020.
     */
    @Override
    public boolean deletePLTabPageByOidsForCascade(String[] plTabPageIds, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLTabPageByOidsForCascade(plTabPageIds);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00020", e);
        }
    }

    /**
     * Reads one action by object ID. Failures use key 00021.
     */
    @Override
    public PLAction getPLActionById(String plOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLActionById(plOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00021", e);
        }
    }

    /**
     * Returns every action the delegate yields. Failures use key 00022.
     */
    @Override
    public PLAction[] getAllPLAction(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLAction();
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00022", e);
        }
    }

    /**
     * Reads one command parameter by object ID. Failures use key 00023.
     */
    @Override
    public PLCommandParameter getPLCommandParameterById(String plOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLCommandParameterById(plOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00023", e);
        }
    }

    /**
     * Lists the command parameters for a command's object ID. Failures use key 00024, shared with
     * getAllPLCommandParameters.
     */
    @Override
    public PLCommandParameter[] getPLCommandParametersByCommandOId(String plCommandOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLCommandParametersByCommandOId(plCommandOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00024", e);
        }
    }

    /**
     * Reads one layout by object ID. Failures use key 00025.
     */
    @Override
    public PLUILayout getPLUILayoutById(String plOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLUILayoutById(plOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00025", e);
        }
    }

    /**
     * Looks up layouts from a single content string. Failures use key 00039, which is distinct
     * from the two-argument variant further down.
     */
    @Override
    public PLUILayout[] getPLUILayoutEntity(String content, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLUILayoutEntity(content);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00039", e);
        }
    }

    /**
     * Lists layouts by related type. Failures use key 00026, shared with the paged layout query
     * and getAllPLUILayouts.
     */
    @Override
    public PLUILayout[] getPLUILayoutsByRelatedType(String relatedType, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLUILayoutsByRelatedType(relatedType);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00026", e);
        }
    }

    /**
     * Paged layout query. Unlike the view paging above, startIndex and pageSize are narrowed to
     * int before the delegate sees them.
     */
    @Override
    public GetPLUILayoutsByRelatedTypeAndQueryInfoResult getPLUILayoutsByRelatedTypeAndQueryInfo(String relatedType
            , String name, String code, long startIndex, long pageSize, Current current) throws PLException {
        try {
            IntHolder total = new IntHolder();
            // The (int) casts keep only the low 32 bits. For example, startIndex 2147483648 (2^31)
            // reaches the delegate as -2147483648, while values up to 2147483647 pass through
            // unchanged.
            PLUILayout[] uis = this.getPortalServiceDelegate().getPLUILayoutsByRelatedTypeAndQueryInfo(relatedType, name, code
                    , (int) startIndex, (int) pageSize, total);
            // Returns the page of layouts and the total the delegate stored in the holder.
            return new GetPLUILayoutsByRelatedTypeAndQueryInfoResult(uis, total.value);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00026", e);
        }
    }

    /**
     * The remote name differs from the delegate method called. This uses the two-argument
     * getPLUILayoutEntity overload with related type and code, and reports failures under key
     * 00045.
     */
    @Override
    public PLUILayout[] getPLUILayoutEntityByTypeAndCode(String plRelatedType, String code, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLUILayoutEntity(plRelatedType, code);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00045", e);
        }
    }

    /**
     * Reads one tab page by object ID. Failures use key 00027.
     */
    @Override
    public PLTabPage getPLTabPageById(String plOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLTabPageById(plOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00027", e);
        }
    }

    /**
     * Lists the tab pages for a page definition ID. Failures use key 00028, shared with the
     * context-and-type lookup.
     */
    @Override
    public PLTabPage[] getPLTabPagesByPageDefinationOId(String plPageDefinationOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLTabPagesByPageDefinationOId(plPageDefinationOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00028", e);
        }
    }

    /**
     * Lists tab pages for a context ID and a short type code, and shares key 00028 with the
     * previous lookup.
     */
    @Override
    public PLTabPage[] getTabPagesByContextIdAndType(String contextId, short type, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getTabPagesByContextIdAndType(contextId, type);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00028", e);
        }
    }

    /**
     * Reads one tab button by object ID. Failures use key 00029.
     */
    @Override
    public PLTabButton getPLTabButtonById(String plOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLTabButtonById(plOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00029", e);
        }
    }

    /**
     * Lists the buttons for a table object ID. Failures use key 00030, shared with
     * getAllPLTabButtons.
     */
    @Override
    public PLTabButton[] getPLTabButtonsByTableOId(String plTableOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLTabButtonsByTableOId(plTableOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00030", e);
        }
    }

    /**
     * Page definition writes use keys 00031, 00032 and 00033. All deletes share 00033.
     */
    @Override
    public boolean savePLPageDefination(PLPageDefination plPageDefination, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLPageDefination(plPageDefination);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00031", e);
        }
    }

    @Override
    public boolean updatePLPageDefination(PLPageDefination plPageDefination, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().updatePLPageDefination(plPageDefination);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00032", e);
        }
    }

    @Override
    public boolean deletePLPageDefination(PLPageDefination plPageDefination, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLPageDefination(plPageDefination);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00033", e);
        }
    }

    @Override
    public boolean deletePLPageDefinationByID(String id, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLPageDefinationByID(id);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00033", e);
        }
    }

    /**
     * Cascade delete of page definitions by ID array. Failures use key 00033.
     */
    @Override
    public boolean deletePLPageDefinationByOidsForCascade(String[] plDefinationIds, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLPageDefinationByOidsForCascade(plDefinationIds);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00033", e);
        }
    }

    /**
     * Reads one page definition by object ID. Failures use key 00034.
     */
    @Override
    public PLPageDefination getPLPageDefinationById(String plOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLPageDefinationById(plOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00034", e);
        }
    }

    /**
     * Lists the page definitions for a page context ID. Failures use key 00035, which both getAll
     * page definition variants also use.
     */
    @Override
    public PLPageDefination[] getPLPageDefinationsByPageContextOId(String plPageContextOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLPageDefinationsByPageContextOId(plPageContextOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00035", e);
        }
    }

    /**
     * Finds tab pages by type and code. Failures use key 00036, shared with getAllPLTabPages.
     */
    @Override
    public PLTabPage[] getPLTabPagesByTypeANDCode(String type, String code, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLTabPagesByTypeANDCode(type, code);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00036", e);
        }
    }

    /**
     * Finds one portal view by type name and view name. Failures use key 00037.
     */
    @Override
    public PortalVI getPortalVIByTypeNameAndVIName(String typeName, String viName,
                                                   Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPortalVIByTypeNameAndVIName(typeName, viName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00037", e);
        }
    }

    /**
     * Filters actions by an array of Constraint objects, which are forwarded unchanged to the
     * delegate. Failures use key 00038.
     */
    @Override
    public PLAction[] getPLActionsByConsArray(Constraint[] cons, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLActionsByConsArray(cons);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00038", e);
        }
    }

    /**
     * This and the action class and action parameter operations below have no try/catch. Anything
     * the delegate throws leaves this method as is, without printing and without getLocalVciError,
     * and only the first two also declare PLException.
     */
    @Override
    public PLActionCls[] getPLActionClsArray(Current current) throws PLException {
        return this.getPortalServiceDelegate().getPLActionClsArray();
    }

    /**
     * Creates an action class. The String result comes straight from the delegate and is not
     * interpreted here.
     */
    @Override
    public String creaetePLActionCls(PLActionCls cls, Current current) {
        return this.getPortalServiceDelegate().creaetePLActionCls(cls);
    }

    /**
     * Edits an action class and returns the delegate's String unchanged.
     */
    @Override
    public String editPLActionCls(PLActionCls cls, Current current) {
        return this.getPortalServiceDelegate().editPLActionCls(cls);
    }

    /**
     * Deletes an action class by ID. The delegate's String result is returned without checking.
     */
    @Override
    public String deletePLActionClsById(String id, Current current) {
        return this.getPortalServiceDelegate().deletePLActionClsById(id);
    }

    /**
     * Deletes an action class given as an object. As with the other action class methods, failures
     * propagate unwrapped.
     */
    @Override
    public String deletePLActionCls(PLActionCls cls, Current current) {
        return this.getPortalServiceDelegate().deletePLActionCls(cls);
    }

    /**
     * Lists the parameters of one action by action ID. This method declares PLException but adds
     * no wrapping of its own.
     */
    @Override
    public PLActionParam[] getPLActionParamArrayByActionId(String actionId,
                                                           Current current) throws PLException {
        return this.getPortalServiceDelegate().getPLActionParamArrayByActionId(actionId);
    }

    /**
     * Creates a single action parameter and returns the delegate's String.
     */
    @Override
    public String createPLActionParam(PLActionParam param, Current current) {
        return this.getPortalServiceDelegate().createPLActionParam(param);
    }

    /**
     * Creates several action parameters in one delegate call. Whether the batch succeeds or fails
     * as a whole is up to the delegate.
     */
    @Override
    public String createPLActionParamBatch(PLActionParam[] params,
                                           Current current) {
        return this.getPortalServiceDelegate().createPLActionParamBatch(params);
    }

    /**
     * Edits an action parameter. Any exception reaches the caller unchanged.
     */
    @Override
    public String editPLActionParam(PLActionParam param, Current current) {
        return this.getPortalServiceDelegate().editPLActionParam(param);
    }

    /**
     * Deletes an action parameter by ID and returns the delegate's String result.
     */
    @Override
    public String deletePLActionParam(String id, Current current) {
        return this.getPortalServiceDelegate().deletePLActionParam(id);
    }

    /**
     * Saves a link between a type and an action. Failures use key 00040.
     */
    @Override
    public boolean savePLTypeActionEntity(PLTypeAction plTypeAction, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLTypeActionEntity(plTypeAction);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00040", e);
        }
    }

    /**
     * Removes the type-action link identified by a type name and an action object ID. Failures use
     * key 00041.
     */
    @Override
    public boolean deletePLTypeActionEntityByTypeAndAction(String type,
                                                           String actionOId, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLTypeActionEntityByTypeAndAction(type, actionOId);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00041", e);
        }
    }

    /**
     * Lists the actions linked to a type. Failures use key 00042.
     */
    @Override
    public PLAction[] getAllPLActionEntityByType(String type, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLActionEntityByType(type);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00042", e);
        }
    }

    /**
     * Asks the delegate whether an update is permitted for the given type code, view name and type
     * name. Failures use key 00043.
     */
    @Override
    public boolean judgeUpdateButton(short type, String viName, String typeName, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().judgeUpdateButton(type, viName, typeName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00043", e);
        }
    }

    /**
     * Asks the delegate whether deleting the given ID under a type name is permitted. Failures use
     * key 00044.
     */
    @Override
    public boolean judgeDeleteButton(String id, String typeName, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().judgeDeleteButton(id, typeName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00044", e);
        }
    }

    /**
     * Returns all layouts and reuses key 00026 from the related-type layout lookups.
     */
    @Override
    public PLUILayout[] getAllPLUILayouts(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLUILayouts();
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00026", e);
        }
    }

    /**
     * Returns all tab pages under key 00036, the same key as the type-and-code tab page lookup.
     */
    @Override
    public PLTabPage[] getAllPLTabPages(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLTabPages();
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00036", e);
        }
    }

    /**
     * Returns all page definitions. Failures use key 00035.
     */
    @Override
    public PLPageDefination[] getAllPLPageDefinations(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLPageDefinations();
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00035", e);
        }
    }

    /**
     * Variant of the full page definition listing that the delegate serves through a separate
     * method. It reports failures under the same key 00035.
     */
    @Override
    public PLPageDefination[] getAllPLPageDefinationsWithNoConf(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLPageDefinationsWithNoConf();
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00035", e);
        }
    }

    /**
     * Returns all tab buttons. Failures use key 00030.
     */
    @Override
    public PLTabButton[] getAllPLTabButtons(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLTabButtons();
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00030", e);
        }
    }

    /**
     * Returns all command parameters. Failures use key 00024.
     */
    @Override
    public PLCommandParameter[] getAllPLCommandParameters(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLCommandParameters();
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00024", e);
        }
    }

    /**
     * Returns all portal views. Failures use key 00004, like the other view listings.
     */
    @Override
    public PortalVI[] getAllPortalVI(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPortalVI();
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00004", e);
        }
    }

    /**
     * Finds views by symbol (the name argument) and type name, returning an array. Failures use
     * key 00047.
     */
    @Override
    public PortalVI[] getPortalVIBySymbolAndTypeName(String name, String typeName, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPortalVIBySymbolAndTypeName(name, typeName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00047", e);
        }
    }

    /**
     * Copies the listed tab pages into the given layout, placing them in the area chosen by
     * tabPageAreaType. Failures use key 00048.
     */
    @Override
    public boolean copyTabPageToPageLayout(String[] tabPageOids,
                                           PLUILayout plUILayout, short tabPageAreaType,
                                           Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().copyTabPageToPageLayout(tabPageOids, plUILayout, tabPageAreaType);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00048", e);
        }

    }

    /**
     * Copies the listed components into the given tab page. Failures reuse key 00004.
     */
    @Override
    public boolean copyComptToTabPage(String[] comptOids, PLTabPage plTabPage, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().copyComptToTabPage(comptOids, plTabPage);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00004", e);
        }
    }


    /**
     * Saves a single icon, catching Throwable like most other methods. Failures use key 00049.
     */
    @Override
    public boolean savePLIcon(PLIcon icon, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().savePLIcon(icon);
        } catch (Throwable e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00049", e);
        }
    }


    /**
     * From here on, the icon methods catch Exception, not Throwable. An Error such as
     * OutOfMemoryError therefore escapes without being printed or localized, while ordinary
     * exceptions are wrapped under the batch save key 00049.
     */
    @Override
    public boolean batchSavePLIcon(PLIcon[] iconArray, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().batchSavePLIcon(iconArray);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00049", e);
        }
    }

    /**
     * Updates a single icon. Failures use key 00050, shared with the batch update.
     */
    @Override
    public boolean updatePLIcon(PLIcon icon, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().updatePLIcon(icon);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00050", e);
        }
    }


    /**
     * Updates several icons in one delegate call. Failures use key 00050.
     */
    @Override
    public boolean batchUpdatePLIcon(PLIcon[] iconArray, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().batchUpdatePLIcon(iconArray);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00050", e);
        }
    }


    /**
     * Deletes an icon given as an object. Failures use key 00051, which every icon delete variant
     * shares.
     */
    @Override
    public boolean deletePLIcon(PLIcon icon, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLIcon(icon);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00051", e);
        }
    }


    /**
     * Deletes an array of icons in one delegate call. Failures use key 00051.
     */
    @Override
    public boolean batchDeletePLIcon(PLIcon[] iconArray, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().batchDeletePLIcon(iconArray);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00051", e);
        }
    }


    /**
     * Deletes one icon by its name. Failures use key 00051.
     */
    @Override
    public boolean deletePLIconByName(String iconName, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePLIconByName(iconName);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00051", e);
        }
    }


    /**
     * Deletes icons by an array of names. Failures use key 00051.
     */
    @Override
    public boolean deletePlIconByNames(String[] iconNameArr, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().deletePlIconByNames(iconNameArr);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00051", e);
        }
    }

    /**
     * Returns the icon names the delegate lists. Failures use key 00052.
     */
    @Override
    public String[] getPLIconName(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLIconName();
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00052", e);
        }
    }


    /**
     * The remote name differs from the delegate call, which is getPLIcon(iconName). Failures use
     * key 00053, shared by every icon read below.
     */
    @Override
    public PLIcon getPLIconByName(String iconName, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLIcon(iconName);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00053", e);
        }
    }


    /**
     * Paged icon query. The myPLIcon argument serves as the filter, and startIndex and pageSize
     * are already ints here, so no narrowing happens. No total is returned with the page; use
     * getCountPLIcon with the same filter to get it.
     */
    @Override
    public PLIcon[] getPagePLIcon(PLIcon myPLIcon, int startIndex, int pageSize, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPagePLIcon(myPLIcon, startIndex, pageSize);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00053", e);
        }
    }


    /**
     * Fetches icons for an array of names in one delegate call. Failures use key 00053.
     */
    @Override
    public PLIcon[] getPLIconByNames(String[] iconNameArr, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getPLIconByNames(iconNameArr);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00053", e);
        }
    }


    /**
     * Returns every icon. Failures use key 00053.
     */
    @Override
    public PLIcon[] getAllPLIcon(Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getAllPLIcon();
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00053", e);
        }
    }


    /**
     * Counts the icons that match the same filter object used by getPagePLIcon, giving the total
     * for paging. Failures use key 00053.
     */
    @Override
    public long getCountPLIcon(PLIcon myPLIcon, Current current) throws PLException {
        try {
            return this.getPortalServiceDelegate().getCountPLIcon(myPLIcon);
        } catch (Exception e) {
            e.printStackTrace();
            throw this.getLocalVciError("P0010UIService-00053", e);
        }
    }


}
