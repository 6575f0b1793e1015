/*
 * Bridges the portal's transport objects (PortalVI, PLAction, PLUILayout, PLTabPage,
 * PLPageDefination, PLTabButton, PLCommandParameter, action classes and parameters, icons) with
 * their entity services and in-memory caches. Write methods convert the object with ServerTool,
 * often stamp create and modify times, call the service, and touch the matching cache only when
 * the service reports success. Most reads are answered from the caches; paged, counted or filtered
 * queries go to the services and convert entities back. Cascade deletes run through
 * UIDeleteService and then clear the cache hierarchy of layout, tab page, component, button and
 * parameter. Copy operations clone tab pages or components, with their buttons and parameters,
 * under new ids.
 */
package com.taltatro.server.portal.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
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
import com.taltatro.server.portal.entity.PLActionClsEntity;
import com.taltatro.server.portal.entity.PLActionEntity;
import com.taltatro.server.portal.entity.PLActionParamEntity;
import com.taltatro.server.portal.entity.PLCommandParameterEntity;
import com.taltatro.server.portal.entity.PLIconEntity;
import com.taltatro.server.portal.entity.PLPageDefinationEntity;
import com.taltatro.server.portal.entity.PLTabButtonEntity;
import com.taltatro.server.portal.entity.PLTabPageEntity;
import com.taltatro.server.portal.entity.PLUILayoutEntity;
import com.taltatro.server.portal.entity.PortalVIEntity;
import com.taltatro.server.portal.service.PLActionEntityService;
import com.taltatro.server.portal.service.PLCommandParameterEntityService;
import com.taltatro.server.portal.service.PLIconEntityService;
import com.taltatro.server.portal.service.PLPageDefinationEntityService;
import com.taltatro.server.portal.service.PLTabButtonEntityService;
import com.taltatro.server.portal.service.PLTabPageEntityService;
import com.taltatro.server.portal.service.PLTypeActionEntityService;
import com.taltatro.server.portal.service.PLUILayoutEntityService;
import com.taltatro.server.portal.service.PortalVIEntityService;
import com.taltatro.server.portal.service.UIDeleteService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.omg.CORBA.IntHolder;

/**
 * Holds only service references, so an instance can be built per use and dropped.
 */
public class PortalServiceDelegate {
	/**
	 * These references are filled once in the private constructor; judgeUpdateButton and
	 * judgeDeleteButton fetch PLTabButtonEntityService again instead of using
	 * plTabButtonEntityService.
	 */
	private PortalVIEntityService portaVIService = null;
	private PLActionEntityService plActionEntityService = null;
	private PLCommandParameterEntityService plCommandParameterEntityService = null;
	private PLUILayoutEntityService plUILayoutEntityService = null;
	private PLTabButtonEntityService plTabButtonEntityService = null;
	private PLTabPageEntityService plTabPageEntityService = null;
	private PLPageDefinationEntityService plPageDefinationEntityService = null;
	private PLTypeActionEntityService plTypeActionEntityService = null;
	private PLIconEntityService plIconEntityService = null;

	/**
	 * Each call builds a new delegate; any sharing of the wrapped services comes from their own
	 * getInstance methods, not from here.
	 */
	public static PortalServiceDelegate getInstance()
	{
		PortalServiceDelegate delegate = null;
		delegate = new PortalServiceDelegate();
		return delegate;
	}
	private PortalServiceDelegate()
	{
		this.portaVIService = PortalVIEntityService.getInstance();
		this.plActionEntityService = PLActionEntityService.getInstance();
		this.plCommandParameterEntityService = PLCommandParameterEntityService.getInstance();
		this.plUILayoutEntityService = PLUILayoutEntityService.getInstance();
		this.plTabButtonEntityService  = PLTabButtonEntityService.getInstance();
		this.plTabPageEntityService  = PLTabPageEntityService.getInstance();
		this.plPageDefinationEntityService  = PLPageDefinationEntityService.getInstance();
		this.plTypeActionEntityService = PLTypeActionEntityService.getInstance();
		this.plIconEntityService = PLIconEntityService.getInstance();
	}
	/**
	 * This is the write pattern used throughout: convert, persist, and only on true put the
	 * caller's own PortalVI into the cache, so a false result or a thrown exception leaves the
	 * cache as it was.
	 */
	public boolean savePortalVI(PortalVI portalVI) throws Throwable
	{
		PortalVIEntity obj = ServerTool.getPortalVIEntity(portalVI);
		boolean sucess = portaVIService.savePortalVIEntity(obj);
		if (sucess)
		{
			PortalVICacheUtil.getInstance().setObject(portalVI);
		}
		return sucess;
	}
	public boolean updatePortalVI(PortalVI portalVI) throws Throwable
	{
		PortalVIEntity obj = ServerTool.getPortalVIEntity(portalVI);
		boolean sucess =  portaVIService.updatePortalVIEntity(obj);
		if (sucess)
		{
			PortalVICacheUtil.getInstance().setObject(portalVI);
		}
		return sucess;
	}
	public boolean deletePortalVI(PortalVI portalVI) throws Throwable
	{
		PortalVIEntity obj = ServerTool.getPortalVIEntity(portalVI);
		boolean sucess =  portaVIService.deletePortalVIEntity(obj);
		if (sucess)
		{
			// Removal uses the same PortalVI that was converted, so its key fields must match the
			// cached copy.
			PortalVICacheUtil.getInstance().delObject(portalVI);
		}
		return sucess;
	}
	/**
	 * Deletes by key alone, and the cache entry is dropped with delItem under the same id, so no
	 * object conversion is needed.
	 */
	public boolean deletePortalVIByID(String id) throws Throwable
	{
		boolean sucess =  portaVIService.deletePortalVIEntityById(id);
		if (sucess)
		{
			PortalVICacheUtil.getInstance().delItem(id);
		}
		return sucess;
	}
	/**
	 * Answered from the PortalVI cache, not the database, so it matches storage only as long as
	 * writes go through this class.
	 */
	public PortalVI[] getPortalVIArrayByTypeName(String typeName) throws Throwable
	{		
		return  PortalVICacheUtil.getInstance().getPortalVIArrayByTypeName(typeName);		
	}
	public int getPortalVICountByTypeName(String typeName) throws Throwable
	{
		return PortalVICacheUtil.getInstance().getPortalVICountByTypeName(typeName);
		
	}
	public int getPortalVICountByCondition(String typeName,int sheetType, String sheetName) throws Throwable 
	{
		return PortalVICacheUtil.getInstance().getPortalVICountByCondition(typeName, sheetType, sheetName);
	}
	
	/**
	 * The paged query goes straight to the service; total is an out parameter that the service
	 * fills with the overall match count.
	 */
	public PortalVI[] getPagePortalVIArrayByPageInfo(String typeName, String viName,short viType, short viTypeFlag,
			long pageIndex, long pageSize,IntHolder total) throws Throwable {
		return portaVIService.getPagePortalVIArrayByPageInfo(typeName, viName, viType, viTypeFlag, pageIndex, pageSize, total);
	}

	/**
	 * Only the service is called here; unlike the single deletes, this method removes no PortalVI
	 * cache entry.
	 */
	public boolean deletePagePortalVIForCascade(String[] oids) throws Throwable {
		boolean sucess = portaVIService.deletePagePortalVIForCascade(oids);
		return sucess;
	}
	
	public PortalVI getPortalVIById(String id) throws Throwable
	{
		return PortalVICacheUtil.getInstance().getObject(id);
	}
	/**
	 * Looks up the cache entry stored under the given name.
	 */
	public PortalVI getPortalVIBySymbol(String name) throws Throwable {
		return PortalVICacheUtil.getInstance().getObjectByName(name);
	}
	/**
	 * A new action gets the same instant as its creation and modification time; the update methods
	 * stamp only the modification time.
	 */
	public boolean savePLAction(PLAction plAction) throws Throwable {
		PLActionEntity obj = ServerTool.getPLActionEntity(plAction);
		Date today = Calendar.getInstance().getTime();
		obj.setPlCreateTime(today);
		obj.setPlModifyTime(today);
		boolean sucess =  plActionEntityService.savePLActionEntity(obj);
		if (sucess)
		{
			ActionCacheUtil.getInstance().setObject(plAction);
		}
		return sucess;
	}
	/**
	 * Only the modification time is set, so the creation time sent to the service is whatever the
	 * converted entity carries over from plAction.
	 */
	public boolean updatePLAction(PLAction plAction) throws Throwable {
		PLActionEntity obj = ServerTool.getPLActionEntity(plAction);
		Date today = Calendar.getInstance().getTime();
		obj.setPlModifyTime(today);
		boolean sucess =  plActionEntityService.updatePLActionEntity(obj);
		if (sucess)
		{
			ActionCacheUtil.getInstance().setObject(plAction);
		}
		return sucess;
	}
	public boolean deletePLAction(PLAction plAction) throws Throwable {
		PLActionEntity obj = ServerTool.getPLActionEntity(plAction);
		boolean sucess =  plActionEntityService.deletePLActionEntity(obj);
		if (sucess)
		{
			ActionCacheUtil.getInstance().delObject(plAction);
		}
		return sucess;
	}
	/**
	 * Deletes by id in storage and then removes the cache entry under that id.
	 */
	public boolean deletePLActionByID(String id) throws Throwable {
		boolean sucess =  plActionEntityService.deletePLActionEntityById(id);
		if (sucess)
		{
			ActionCacheUtil.getInstance().delItem(id);
		}
		return sucess;
	}
	/**
	 * Uses the same save pattern as actions, with the button parameter cache as the target.
	 */
	public boolean savePLCommandParameter(PLCommandParameter plCommandParameter) throws Throwable {
		PLCommandParameterEntity obj = ServerTool.getPLCommandParameterEntity(plCommandParameter);
		Date today = Calendar.getInstance().getTime();
		obj.setPlCreateTime(today);
		obj.setPlModifyTime(today);
		boolean sucess =  plCommandParameterEntityService.savePLCommandParameterEntity(obj);
		if (sucess)
		{
			ButtonParamCacheUtil.getInstance().setObject(plCommandParameter);
		}
		return sucess;
	}
	public boolean updatePLCommandParameter(PLCommandParameter plCommandParameter) throws Throwable {
		PLCommandParameterEntity obj = ServerTool.getPLCommandParameterEntity(plCommandParameter);
		Date today = Calendar.getInstance().getTime();
		obj.setPlModifyTime(today);
		boolean sucess =  plCommandParameterEntityService.updatePLCommandParameterEntity(obj);
		if (sucess)
		{
			ButtonParamCacheUtil.getInstance().setObject(plCommandParameter);
		}
		return sucess;
	}
	public boolean deletePLCommandParameter(PLCommandParameter plCommandParameter) throws Throwable {
		PLCommandParameterEntity obj = ServerTool.getPLCommandParameterEntity(plCommandParameter);
		boolean sucess =  plCommandParameterEntityService.deletePLCommandParameterEntity(obj);
		if (sucess)
		{
			ButtonParamCacheUtil.getInstance().delObject(plCommandParameter);
		}
		return sucess;
	}
	public boolean deletePLCommandParameterByID(String id) throws Throwable {
		boolean sucess =  plCommandParameterEntityService.deletePLCommandParameterEntityById(id);
		if (sucess)
		{
			ButtonParamCacheUtil.getInstance().delItem(id);
		}
		return sucess;
	}
	//根据按钮id删除关联的按钮分配参数

	public boolean deletePLCommandParameterByTabButtonId(String id) throws Throwable {
		// Removes the stored parameters linked to the button id, then delObjByButtonId drops the
		// cached parameters of that button.
		boolean sucess =  plCommandParameterEntityService.deletePLCommandParameterByTabButtonId(id);
		if (sucess)
		{
			ButtonParamCacheUtil.getInstance().delObjByButtonId(id);
		}
		return sucess;
	}

	public boolean savePLUILayout(PLUILayout plUILayout) throws Throwable {
		PLUILayoutEntity obj = ServerTool.getPLUILayoutEntity(plUILayout);
		Date today = Calendar.getInstance().getTime();
		obj.setPlCreateTime(today);
		obj.setPlModifyTime(today);
		boolean sucess =  plUILayoutEntityService.savePLUILayoutEntity(obj);
		if (sucess)
		{
			UIContextCacheUtil.getInstance().setObject(plUILayout);
		}
		return sucess;
	}
	
	/**
	 * 批量保存
	 * @param plPageLayoutDefinations
	 * @return
	 * @throws Throwable
	 */
	public boolean batchSavePLUILayout(PLUILayout[] plPageLayoutDefinations) throws Throwable {
		// Conversion and timestamps run for the whole array before one batch service call, so an
		// exception during conversion ends the method before anything is stored. Each item gets
		// its own timestamp from a separate Calendar call.
		PLUILayoutEntity[] newObjs = new PLUILayoutEntity[plPageLayoutDefinations.length];
		for(int i = 0 ; i < plPageLayoutDefinations.length ; i++) {
			PLUILayoutEntity obj = ServerTool.getPLUILayoutEntity(plPageLayoutDefinations[i]);
			Date today = Calendar.getInstance().getTime();
			obj.setPlCreateTime(today);
			obj.setPlModifyTime(today);
			newObjs[i] = obj;
		}
		boolean sucess = plUILayoutEntityService.batchsavePLUILayoutEntity(newObjs);
		// The cache is filled only after the whole batch succeeds, in input order.
		if(sucess) {
			for(PLUILayout ui : plPageLayoutDefinations) {
				UIContextCacheUtil.getInstance().setObject(ui);
			}
		}
		return sucess;
	}
	
	public boolean updatePLUILayout(PLUILayout plUILayout) throws Throwable {
		PLUILayoutEntity obj = ServerTool.getPLUILayoutEntity(plUILayout);
		Date today = Calendar.getInstance().getTime();
		obj.setPlModifyTime(today);
		boolean sucess =  plUILayoutEntityService.updatePLUILayoutEntity(obj);
		if (sucess)
		{
			UIContextCacheUtil.getInstance().setObject(plUILayout);
		}
		return sucess;
	}
	
	public boolean deletePLUILayout(PLUILayout plUILayout) throws Throwable {
		PLUILayoutEntity obj = ServerTool.getPLUILayoutEntity(plUILayout);
		boolean sucess =  plUILayoutEntityService.deletePLUILayoutEntity(obj);
		if (sucess)
		{
			UIContextCacheUtil.getInstance().delObject(plUILayout);
		}
		return sucess;
	}
	/**
	 * Deletes by id in storage and then drops the cached layout under that id.
	 */
	public boolean deletePLUILayoutByID(String id) throws Throwable {
		boolean sucess =  plUILayoutEntityService.deletePLUILayoutEntityById(id);
		if (sucess)
		{
			UIContextCacheUtil.getInstance().delItem(id);
		}
		return sucess;
	}
	/**
	 * Cascade delete of UI layouts by id. At least one id is needed because the first one is read
	 * from storage before deletion.
	 */
	public boolean deletePLUILayoutByOidsForCascade(String[] oids) throws Throwable {		
		// Read before the delete because the row is gone afterwards. The related type of this
		// first layout is used for every id in oids, so the ids are expected to share it.
		PLUILayoutEntity obj = plUILayoutEntityService.getPLUILayoutEntityById(oids[0]);
		String plRelatedType = obj.getPlRelatedType();
		// UIDeleteService with DELETE_CONTEXT removes the stored rows; the cache clean-up below
		// runs only when it returns true.
		boolean sucess = new UIDeleteService().deleteUIByOidsForCascade(oids, UIDeleteService.DELETE_CONTEXT);
		if(sucess){
			// A stub that carries only the related type and the id is what delObject receives
			// here, and it is reused for each id by overwriting plOId.
			PLUILayout pLUILayout = new PLUILayout();
			pLUILayout.plRelatedType=plRelatedType;
			for(String id:oids){
				pLUILayout.plOId=id;
				UIContextCacheUtil.getInstance().delObject(pLUILayout);
				// Tab pages of each layout are looked up with area argument -1. For each one, its
				// components, their buttons and the buttons' parameters leave the caches before
				// the tab page itself.
				for(PLTabPage tabPage:TabPageCacheUtil.getInstance().getAreaTabPages(id, -1)){
					delComponentCaches(tabPage.plOId);
					TabPageCacheUtil.getInstance().delObject(tabPage);
				}
			}
		}
		return sucess;
	}
	
	public boolean savePLTabButton(PLTabButton plTabButton) throws Throwable 
	{
		// A blank display mode or authorization is given a default on the caller's object before
		// conversion, so both the stored row and the cached copy carry it.
		if(plTabButton.displayMode.equals("") ){plTabButton.displayMode = "textandimage";}
		if(plTabButton.authorization.equals("") ){plTabButton.authorization = "0";}
		
		PLTabButtonEntity obj = ServerTool.getPLTabButtonEntity(plTabButton);
		Date today = Calendar.getInstance().getTime();
		obj.setPlCreateTime(today);
		obj.setPlModifyTime(today);
		boolean sucess =  plTabButtonEntityService.savePLTabButtonEntity(obj);
		if (sucess)
		{
			// The service moved the buttons at or after this sequence one place up.
			for(PLTabButton btn:ComponentBtnCacheUtil.getInstance().getButtons(plTabButton.plTableOId)){
				// Example: cached sequences 1, 2, 3 with a new button at 2 become 1, 3, 4. The
				// shift runs before the new button is cached below, so the new button keeps 2.
				if(btn.plSeq >= plTabButton.plSeq){btn.plSeq++;ComponentBtnCacheUtil.getInstance().setObject(btn);}
			}
			ComponentBtnCacheUtil.getInstance().setObject(plTabButton);
		}
		return sucess;
	}
	
	/**
	 * Buttons are batch-saved first. Because && short-circuits, the parameter batch runs only when
	 * that returned true, and the result is true only when both batches succeed.
	 */
	public boolean savePLTabButtonAndParams(PLTabButton[] plTabButton,PLCommandParameter[] btnParams) throws Throwable 
	{
		boolean res = batchSavePLTabButton(plTabButton);
		res = res && batchSavePLCommandParameter(btnParams);
		return res;
	}
	/**
	 * Unlike save, no defaults are filled in and no other button's sequence is adjusted.
	 */
	public boolean updatePLTabButton(PLTabButton plTabButton) throws Throwable {
		PLTabButtonEntity obj = ServerTool.getPLTabButtonEntity(plTabButton);
		Date today = Calendar.getInstance().getTime();
		obj.setPlModifyTime(today);
		boolean sucess =  plTabButtonEntityService.updatePLTabButtonEntity(obj);
		if (sucess)
		{
			ComponentBtnCacheUtil.getInstance().setObject(plTabButton);
		}
		return sucess;
	}
	/**
	 * Removal from the cache uses the same object, so its key fields must match the cached button.
	 */
	public boolean deletePLTabButton(PLTabButton plTabButton) throws Throwable {
		PLTabButtonEntity obj = ServerTool.getPLTabButtonEntity(plTabButton);
		boolean sucess =  plTabButtonEntityService.deletePLTabButtonEntity(obj);
		if (sucess)
		{
			ComponentBtnCacheUtil.getInstance().delObject(plTabButton);
		}
		return sucess;
	}
	public boolean deletePLTabButtonByID(String id) throws Throwable {
		boolean sucess =  plTabButtonEntityService.deletePLTabButtonEntityById(id);
		if (sucess)
		{
			ComponentBtnCacheUtil.getInstance().delItem(id);
		}
		return sucess;
	}
	/**
	 * After UIDeleteService removes the buttons with DELETE_BUTTON, each button's parameters leave
	 * the cache before the button entry itself.
	 */
	public boolean deletePLTabButtonByOidsForCascade(String[] oids) throws Throwable {
		boolean sucess =  new UIDeleteService().deleteUIByOidsForCascade(oids, UIDeleteService.DELETE_BUTTON);
		if(sucess){
			for(String oid:oids){
				ButtonParamCacheUtil.getInstance().delObjByButtonId(oid);
				ComponentBtnCacheUtil.getInstance().delItem(oid);
			}
		}
		return sucess;
	}
	
	 /**
	  * Stamps both times and caches the caller's tab page only when the save succeeds.
	  */
	 public boolean  savePLTabPage(PLTabPage plTabPage) throws Throwable{
	        PLTabPageEntity obj = ServerTool.getPLTabPageEntity(plTabPage);
	        Date today = Calendar.getInstance().getTime();
	        obj.setPlCreateTime(today);
	        obj.setPlModifyTime(today);
	        boolean sucess = this.plTabPageEntityService.savePLTabPageEntity(obj);
	        if (sucess) {
	            TabPageCacheUtil.getInstance().setObject(plTabPage);
	        }
	        return sucess;
	    }
	public boolean updatePLTabPage(PLTabPage plTabPage) throws Throwable {
		PLTabPageEntity obj = ServerTool.getPLTabPageEntity(plTabPage);
		Date today = Calendar.getInstance().getTime();
		obj.setPlModifyTime(today);
		boolean sucess = plTabPageEntityService.updatePLTabPageEntity(obj);
		if (sucess)
		{
			TabPageCacheUtil.getInstance().setObject(plTabPage);
		}
		return sucess;
	}
	public boolean deletePLTabPage(PLTabPage plTabPage) throws Throwable {
		PLTabPageEntity obj = ServerTool.getPLTabPageEntity(plTabPage);
		boolean sucess = plTabPageEntityService.deletePLTabPageEntity(obj);
		if (sucess)
		{
			TabPageCacheUtil.getInstance().delObject(plTabPage);
		}
		return sucess;
	}
	public boolean deletePLTabPageByID(String id) throws Throwable {
		boolean sucess = plTabPageEntityService.deletePLTabPageEntityById(id);
		if (sucess)
		{
			// Removal goes through the cached tab page object instead of delItem(id), unlike the
			// other by-id deletes.
			TabPageCacheUtil.getInstance().delObject(TabPageCacheUtil.getInstance().getObject(id));
		}
		return sucess;
	}
	/**
	 * Each tab page is read from the cache before removal so its context id is known for
	 * delObjectMap. The id entry is then dropped, and its components, buttons and parameters
	 * follow through delComponentCaches.
	 */
	public boolean deletePLTabPageByOidsForCascade(String[] oids) throws Throwable {
		boolean sucess =new UIDeleteService().deleteUIByOidsForCascade(oids, UIDeleteService.DELETE_TAB);
		if(sucess){
			PLTabPage tabPage=null;
			for(String oid:oids){
				tabPage =TabPageCacheUtil.getInstance().getObject(oid);
				// A tab page missing from the cache skips the context map removal, but its id
				// entry and component caches are still cleared.
				if(tabPage!=null){
					TabPageCacheUtil.getInstance().delObjectMap(tabPage.plContextOId,oid);
				}
				TabPageCacheUtil.getInstance().delItem(oid);
				delComponentCaches(oid);
			}
		}
		return sucess;
	}
	/** Drops the cached components of a tab page, with their buttons and the buttons' parameters. */
	private void delComponentCaches(String tabPageOId) throws PLException {
		// Each component's buttons and their parameters are cleared before the component entry is
		// removed.
		for(PLPageDefination pagedef:ComponentCacheUtil.getInstance().getComopnent(tabPageOId)){
			delButtonCaches(pagedef.plOId);
			ComponentCacheUtil.getInstance().delObject(pagedef);
		}
	}
	/** Drops the cached buttons of a component and their parameters. */
	private void delButtonCaches(String pageDefOId) throws PLException {
		for(PLTabButton btn:ComponentBtnCacheUtil.getInstance().getButtons(pageDefOId)){
			ButtonParamCacheUtil.getInstance().delObjByButtonId(btn.plOId);
			ComponentBtnCacheUtil.getInstance().delObject(btn);
		}
	}
	public  PLAction getPLActionById(String plOId) throws Throwable {
		return ActionCacheUtil.getInstance().getObject(plOId);	
	}
	public PLAction[] getAllPLAction() throws Throwable{
		return ActionCacheUtil.getInstance().getObjects();
	}
	
	public PLCommandParameter getPLCommandParameterById(String plOId) throws Throwable {
		return ButtonParamCacheUtil.getInstance().getObject(plOId);
	}
	public PLCommandParameter[] getPLCommandParametersByCommandOId(String plCommandOId) throws Throwable {
		return ButtonParamCacheUtil.getInstance().getCommandParameters(plCommandOId);
	}
	public  PLUILayout getPLUILayoutById(String plOId) throws Throwable {
		return UIContextCacheUtil.getInstance().getObject(plOId);
	}
	/**
	 * The filtering by contentStr happens in the service, not in the cache.
	 */
	public PLUILayout[] getPLUILayoutEntity(String contentStr) throws Throwable {
		List<PLUILayoutEntity> list = plUILayoutEntityService.getPLUILayoutEntity(contentStr);
		return pageLayoutDefinationListToArrayListToArray(list);
	}
	public PLUILayout[] getPLUILayoutsByRelatedType(String plRelatedType) throws Throwable {
		// Same cache call as the two-argument getPLUILayoutEntity, with null passed for the code.
		return UIContextCacheUtil.getInstance().getContext(plRelatedType,null);
	}
	
	/**
	 * Paging, name and code filtering are done by the service, which also fills total.
	 */
	public PLUILayout[] getPLUILayoutsByRelatedTypeAndQueryInfo(String plRelatedType, String name, String code,
			int pageIndex, int pageSize, IntHolder total) throws Throwable {
		List<PLUILayoutEntity> list = plUILayoutEntityService.getPLUILayoutsByRelatedTypeAndQueryInfo(plRelatedType, name, code, pageIndex,
				pageSize, total);
		return pageLayoutDefinationListToArrayListToArray(list);
	}
	/**
	 * Converts entities in list order. Any entity that ServerTool turns into null is skipped, so
	 * the array can be shorter than the list.
	 */
	private PLUILayout[] pageLayoutDefinationListToArrayListToArray(List<PLUILayoutEntity> list) {
		List<PLUILayout> list_ = new ArrayList<PLUILayout>();
		for(int i = 0; i < list.size(); i ++){
			PLUILayoutEntity obj = list.get(i);
			PLUILayout obj_ = ServerTool.getPLUILayout(obj);
			if(obj_ != null){
				list_.add(obj_);
			}
		}
		return list_.toArray(new PLUILayout[0]);
	}
	
	public PLUILayout[] getPLUILayoutEntity(String plRelatedType, String code) throws Throwable {
		return UIContextCacheUtil.getInstance().getContext(plRelatedType,code);
	}
	public PLTabPage getPLTabPageById(String plOId) throws Throwable 
	{
		return  TabPageCacheUtil.getInstance().getObject(plOId); 
	}
	
	public PLTabPage[] getPLTabPagesByPageDefinationOId(String plContextOId) throws Throwable 
	{
		return   TabPageCacheUtil.getInstance().getTabPages(plContextOId);
	}
	// 根据uilayout id + 区域类型，返回所有 tabpage
	public PLTabPage[] getTabPagesByContextIdAndType(String contextId, int areaType) throws Throwable {
		return  TabPageCacheUtil.getInstance().getAreaTabPages(contextId, areaType); 
	}
	
	public PLTabButton getPLTabButtonById(String plOId) throws Throwable 
	{
		return ComponentBtnCacheUtil.getInstance().getObject(plOId);
	}
	public PLTabButton[] getPLTabButtonsByTableOId(String plTableOId) throws Throwable 
	{
		return ComponentBtnCacheUtil.getInstance().getButtons(plTableOId);
		
	}
	/**
	 * Components are saved without create or modify timestamps, unlike layouts, tab pages and
	 * buttons.
	 */
	public boolean savePLPageDefination(PLPageDefination plPageDefination) throws Throwable 
	{
		PLPageDefinationEntity obj = ServerTool.getPLPageDefinationEntity(plPageDefination);
		boolean sucess =  plPageDefinationEntityService.savePLPageDefinationEntity(obj);
		if (sucess)
		{
			ComponentCacheUtil.getInstance().setObject(plPageDefination);
		}
		return sucess;
	}
	public boolean updatePLPageDefination(PLPageDefination plPageDefination) throws Throwable 
	{
		PLPageDefinationEntity obj = ServerTool.getPLPageDefinationEntity(plPageDefination);
		boolean sucess =  plPageDefinationEntityService.updatePLPageDefinationEntity(obj);
		if (sucess)
		{
			ComponentCacheUtil.getInstance().setObject(plPageDefination);
		}
		return sucess;
	}
	public boolean deletePLPageDefination(PLPageDefination plPageDefination) throws Throwable 
	{
		PLPageDefinationEntity obj = ServerTool.getPLPageDefinationEntity(plPageDefination);
		boolean sucess =  plPageDefinationEntityService.deletePLPageDefinationEntity(obj);
		if (sucess)
		{
			ComponentCacheUtil.getInstance().delObject(plPageDefination);
		}
		return sucess;
	}
	public boolean deletePLPageDefinationByID(String id) throws Throwable 
	{
		boolean sucess =  plPageDefinationEntityService.deletePLPageDefinationEntityById(id);
		if (sucess)
		{
			ComponentCacheUtil.getInstance().delItem(id);
		}
		return sucess;
	}
	/**
	 * Mirrors the tab page cascade one level down: a cache lookup first to learn the owning tab
	 * page id for delObjectMap, then the id entry, then the component's buttons and their
	 * parameters.
	 */
	public boolean deletePLPageDefinationByOidsForCascade(String[] oids) throws Throwable 
	{
		boolean sucess =  new UIDeleteService().deleteUIByOidsForCascade(oids, UIDeleteService.DELETE_COMPONENT);
		if(sucess){
			PLPageDefination pagedef =null;
			for(String oid:oids){
				pagedef=ComponentCacheUtil.getInstance().getObject(oid);
				if(pagedef!=null){
					ComponentCacheUtil.getInstance().delObjectMap(pagedef.plTabPageOId, oid);
				}
				ComponentCacheUtil.getInstance().delItem(oid);
				delButtonCaches(oid);
			}
		}
		return sucess;
	}
	public  PLPageDefination getPLPageDefinationById(String plOId) throws Throwable {
		return ComponentCacheUtil.getInstance().getObject(plOId);
	}
	public PLPageDefination[] getPLPageDefinationsByPageContextOId(String plPageContextOId) throws Throwable {
		return ComponentCacheUtil.getInstance().getComopnent(plPageContextOId);	
	}
	/**
	 * Queries storage, not the cache, and drops entries that ServerTool converts to null.
	 */
	public PLTabPage[] getPLTabPagesByTypeANDCode(String type, String code) throws Throwable {
		List<PLTabPageEntity> list = plTabPageEntityService.getPLTabPageEntitysByTypeANDCode(type, code);
		List<PLTabPage> list_ = new ArrayList<PLTabPage>();
		for(int i = 0; i < list.size(); i ++){
			PLTabPageEntity obj = list.get(i);
			PLTabPage obj_ = ServerTool.getPLTabPage(obj);
			if(obj_ != null){
				list_.add(obj_);
			}
		}
		return list_.toArray(new PLTabPage[0]);
	}
	public PortalVI getPortalVIByTypeNameAndVIName(String typeName, String viName) throws Throwable {
		// Delegates to the cache's condition lookup with -1 passed as the sheet type.
		return PortalVICacheUtil.getInstance().getPortalVIByCondition(typeName,-1,viName);
	}
	
	/**
	 * Constraint matching is done by the service; results are converted like the other list
	 * queries.
	 */
	public PLAction[] getPLActionsByConsArray(Constraint[] consArray) throws Throwable {
		List<PLActionEntity> list = plActionEntityService.getPLActionEntitysByConsMap(consArray);
		List<PLAction> list_ = new ArrayList<PLAction>();
		for(int i = 0; i < list.size(); i ++){
			PLActionEntity obj = list.get(i);
			PLAction obj_ = ServerTool.getPLAction(obj);
			if(obj_ != null){
				list_.add(obj_);
			}
		}
		return list_.toArray(new PLAction[0]);
	}
	/**
	 * Action classes are read from their cache only.
	 */
	public PLActionCls[] getPLActionClsArray() throws PLException {
		return ActionClsCacheUtil.getInstance().getObjects();
	}
	/**
	 * The service reports success with the string "1"; any other value is returned unchanged and
	 * the cache is left alone. On success, the id the entity holds after the create call is copied
	 * into cls before cls is cached.
	 */
	public String creaetePLActionCls(PLActionCls cls) {
		PLActionClsEntity entity = ServerTool.getPLActionClsEntity(cls);
		String res = plActionEntityService.createPLActionCls(entity);
		if(res.equals("1")){cls.id = entity.getOid();ActionClsCacheUtil.getInstance().setObject(cls);}
		return res;
	}
	public String editPLActionCls(PLActionCls cls) {
		String res =  plActionEntityService.editPLActionCls(ServerTool.getPLActionClsEntity(cls));
		// 缓存按名称存放，改名后旧名称下的条目按id删除
		if(res.equals("1")){for(PLActionCls c : ActionClsCacheUtil.getInstance().getObjects()){if(cls.id.equals(c.id)){ActionClsCacheUtil.getInstance().delObject(c);}}ActionClsCacheUtil.getInstance().setObject(cls);}
		return res;
	}
	public String deletePLActionClsById(String id) {
		String res =  plActionEntityService.deletePLActionCls(id);
		// 缓存按名称存放，按id找到名称再删除
		if(res.equals("1")){for(PLActionCls c : ActionClsCacheUtil.getInstance().getObjects()){if(id.equals(c.id)){ActionClsCacheUtil.getInstance().delObject(c);}}}
		return res;
	}
	public String deletePLActionCls(PLActionCls cls){
		String res =  plActionEntityService.deletePLActionCls(cls.id);
		// This variant removes the cache entry by cls.name, so the name must match the cached one;
		// deletePLActionClsById instead scans the cached classes by id.
		if(res.equals("1")){ActionClsCacheUtil.getInstance().delItem(cls.name);}
		return res;
	}
	/**
	 * Answered from the parameter cache, grouped by action id.
	 */
	public PLActionParam[] getPLActionParamArrayByActionId(String actionId) throws PLException {

		return ActionParamCacheUtil.getInstance().getAParamByAction(actionId);
	}
	/**
	 * Follows the same "1" convention as action classes; the entity's oid is copied into param
	 * before param is cached.
	 */
	public String createPLActionParam(PLActionParam param) {
		PLActionParamEntity entity = ServerTool.getPLActionParmaEntity(param);
		String res =  plActionEntityService.createPLActionParam(entity);
		if(res.equals("1")){
			param.oid = entity.getOid();ActionParamCacheUtil.getInstance().setObject(param);}
		return res;
	}
	public String createPLActionParamBatch(PLActionParam[] params) {
		return null;
	}
	/**
	 * On "1" the cached entry is replaced by the caller's param.
	 */
	public String editPLActionParam(PLActionParam param) {
		String res =  plActionEntityService.editPLActionParam(ServerTool.getPLActionParmaEntity(param));
		if(res.equals("1")){ActionParamCacheUtil.getInstance().setObject(param);}
		return res;
	}
	/**
	 * On "1" the cached parameter under this id is removed.
	 */
	public String deletePLActionParam(String id) {
		String res =  plActionEntityService.deletePLActionParam(id);
		if(res.equals("1")){ActionParamCacheUtil.getInstance().delItem(id);}
		return res;
	}
	/**
	 * Links between types and actions are stored by the type action service but cached in the
	 * action cache, which is what getAllPLActionEntityByType reads.
	 */
	public boolean savePLTypeActionEntity(PLTypeAction plTypeAction) throws Throwable {
		boolean sucess = plTypeActionEntityService.savePLTypeActionEntity(ServerTool.getPLTypeActionEntity(plTypeAction));
		if (sucess)
		{
			ActionCacheUtil.getInstance().setTypeAction(plTypeAction);
		}
		return sucess;
	}
	public boolean deletePLTypeActionEntityByTypeAndAction(String type, String actionoId) throws Throwable {
		boolean sucess = plTypeActionEntityService.deletePLTypeActionEntityByTypeAndAction(type,actionoId);
		if (sucess)
		{
			ActionCacheUtil.getInstance().delTypeAction(type,actionoId);
		}
		return sucess;
	}
	public PLAction[] getAllPLActionEntityByType(String type) throws Throwable {	
		return ActionCacheUtil.getInstance().getActionsByType(type);
	}

	/**
	 * The result is whatever the button service's judgeUpdateButton returns; the preset false is
	 * overwritten before use.
	 */
	public boolean judgeUpdateButton(int type , String viName, String typeName)throws Throwable{
		boolean flag = false ;
		PLTabButtonEntityService service = PLTabButtonEntityService.getInstance();
		flag = service.judgeUpdateButton(type,viName,typeName);
		return flag ;
	}

	/**
	 * The result comes directly from the button service's judgeDeleteButton.
	 */
	public boolean judgeDeleteButton(String id, String typeName)throws Throwable{
		boolean flag = false ;
		PLTabButtonEntityService service = PLTabButtonEntityService.getInstance();
		flag = service.judgeDeleteButton(id,typeName);
		return flag ;
	}
	/**
	 * 从缓存获取所有uilayouts
	 * @return
	 * @throws Throwable 
	 */
	public PLUILayout[] getAllPLUILayouts() throws Throwable {
		return UIContextCacheUtil.getInstance().getObjects();
	}
	/**
	 * 从缓存获取所有tab页
	 * @return
	 * @throws Throwable 
	 */
	public PLTabPage[] getAllPLTabPages() throws Throwable {
		return TabPageCacheUtil.getInstance().getObjects();
	}
	/**
	 * 从缓存获取所有组件
	 * @return
	 * @throws Throwable 
	 */
	public PLPageDefination[] getAllPLPageDefinations() throws Throwable {
		return ComponentCacheUtil.getInstance().getObjects();
	}
	
	/**
	 * 从缓存获取所有组件
	 * @return
	 * @throws Throwable
	 */
	public PLPageDefination[] getAllPLPageDefinationsWithNoConf() throws Throwable {
		// Returns the same cache contents as getAllPLPageDefinations.
		return ComponentCacheUtil.getInstance().getObjects();
	}
	
	/**
	 * 从缓存获取所有按钮
	 * @return
	 * @throws Throwable 
	 */
	public PLTabButton[] getAllPLTabButtons() throws Throwable {
		return ComponentBtnCacheUtil.getInstance().getObjects();
	}
	
	/**
	 * 从缓存获取所有命令关联
	 * @return
	 * @throws Throwable 
	 */
	public PLCommandParameter[] getAllPLCommandParameters() throws Throwable {
		return ButtonParamCacheUtil.getInstance().getObjects();
	}
	
	/**
	 * 获取所有可视化表单
	 * @return
	 * @throws Throwable 
	 */
	public PortalVI[] getAllPortalVI() throws Throwable {
		return PortalVICacheUtil.getInstance().getObjects();
	}
	
	/**
	 * 批量保存
	 * @param plCommandParameters
	 * @return
	 * @throws Throwable
	 */
	public boolean batchSavePLCommandParameter(PLCommandParameter[] plCommandParameters) throws Throwable {
		// Follows the same two-phase pattern as batchSavePLUILayout: convert and stamp every
		// parameter, make one batch call, then cache each parameter in input order on success.
		PLCommandParameterEntity[] objs = new PLCommandParameterEntity[plCommandParameters.length];
		for(int i = 0 ; i < plCommandParameters.length ; i++) {
			PLCommandParameterEntity obj = ServerTool.getPLCommandParameterEntity(plCommandParameters[i]);
			Date today = Calendar.getInstance().getTime();
			obj.setPlCreateTime(today);
			obj.setPlModifyTime(today);
			objs[i] = obj;
		}
		boolean sucess =  plCommandParameterEntityService.batchSavePLCommandParameterEntity(objs);
		if(sucess) {
			for(PLCommandParameter plCmdParam : plCommandParameters) {
				ButtonParamCacheUtil.getInstance().setObject(plCmdParam);
			}
		}
		return sucess;
	}
	
	/**
	 * 批量保存
	 * @param plTabButtons
	 * @return
	 * @throws Throwable
	 */
	public boolean batchSavePLTabButton(PLTabButton[] plTabButtons) throws Throwable {
		// Applies the same defaults as savePLTabButton to each button, but does not shift the
		// sequences of buttons already cached.
		PLTabButtonEntity[] objs = new PLTabButtonEntity[plTabButtons.length];
		for(int i = 0 ; i < plTabButtons.length ; i++) {
			if(plTabButtons[i].displayMode.equals("") ){plTabButtons[i].displayMode = "textandimage";}
			if(plTabButtons[i].authorization.equals("") ){plTabButtons[i].authorization = "0";}
			PLTabButtonEntity obj = ServerTool.getPLTabButtonEntity(plTabButtons[i]);
			Date today = Calendar.getInstance().getTime();
			obj.setPlCreateTime(today);
			obj.setPlModifyTime(today);
			objs[i] = obj;
		}
		boolean sucess =  plTabButtonEntityService.bacthSavePLTabButtonEntity(objs);
		if (sucess)
		{
			for(PLTabButton plTabButton : plTabButtons) {
				ComponentBtnCacheUtil.getInstance().setObject(plTabButton);
			}
		}
		return sucess;
	}
	
	// 批量保存
	public boolean batchSavePLTabPage(PLTabPage[] plTabPages) throws Throwable {
		// Stamps each tab page, saves them in one batch and caches all of them only when the batch
		// succeeds.
		PLTabPageEntity[] objs = new PLTabPageEntity[plTabPages.length];
		for(int i = 0 ; i < plTabPages.length ; i++) {
			PLTabPageEntity obj = ServerTool.getPLTabPageEntity(plTabPages[i]);
			Date today = Calendar.getInstance().getTime();
			obj.setPlCreateTime(today);
			obj.setPlModifyTime(today);
			objs[i] = obj;
		}
		boolean sucess =  plTabPageEntityService.batchSavePLTabPageEntity(objs);
		if (sucess)
		{
			for(PLTabPage plTabPage : plTabPages) {
				TabPageCacheUtil.getInstance().setObject(plTabPage);
			}
		}
		return sucess;
	}
	
	// 批量保存组件
	public boolean batchSavePLPageDefination(PLPageDefination[] plPageDefinations) throws Throwable {
		// No timestamps are set on components in this batch either.
		PLPageDefinationEntity[] objs = new PLPageDefinationEntity[plPageDefinations.length];
		for(int i = 0 ; i < plPageDefinations.length ; i++) {
			PLPageDefinationEntity obj = ServerTool.getPLPageDefinationEntity(plPageDefinations[i]);
			objs[i] = obj;
		}
		boolean sucess =  plPageDefinationEntityService.batchSavePLPageDefinationEntity(objs);
		if (sucess)
		{
			for(PLPageDefination plPageDef : plPageDefinations) {
				ComponentCacheUtil.getInstance().setObject(plPageDef);
			}
		}
		return sucess;
	}
	
	// 批量保存可视化表单
	public boolean batchSavePortalVI(PortalVI[] portalVIs) throws Throwable {
		// PortalVI batches carry no timestamps; the cache is filled only after the whole batch
		// succeeds.
		PortalVIEntity[] objs = new PortalVIEntity[portalVIs.length];
		for(int i = 0 ; i < portalVIs.length ; i++) {
			PortalVIEntity obj = ServerTool.getPortalVIEntity(portalVIs[i]);
			objs[i] = obj;
		}
		boolean sucess =  portaVIService.batchSavePortalVIEntity(objs);
		if(sucess) {
			for(PortalVI portalVI : portalVIs) {
				PortalVICacheUtil.getInstance().setObject(portalVI);
			}
		}
		return sucess;
	}
	
	/**
	 * The cache takes the type first and the name second, and matches the name as a like-pattern.
	 */
	public PortalVI[] getPortalVIBySymbolAndTypeName(String viName, String type) throws Throwable {
		return PortalVICacheUtil.getInstance().
				getPortalVIByObjTypeAndLikeName(type, viName);
	}
	
	/**
	 * The service does the filtering and fills total with the match count.
	 */
	public PortalVI[] getPortalVIByQueryInfo(String typeName, int typeFlag, String viName, int viType, IntHolder total) throws Throwable {
		return portaVIService.getPortalVIByQueryInfo(typeName, typeFlag, viName, viType, total);
	}
	/**
	 * Existing tab pages in the target area are sorted by plSeq so the last one holds the highest
	 * sequence, which the copies continue from. The method returns true whenever it finishes, and
	 * failures surface as exceptions.
	 */
	public boolean copyTabPageToPageLayout(String[] tabPageOids, PLUILayout plUILayout,short areaType)throws Throwable{
		PLTabPage[] tps = getTabPagesByContextIdAndType(plUILayout.plOId, areaType);
		if(tps!= null && tps.length > 0){
			Arrays.sort(tps, new Comparator<PLTabPage>() {
								@Override
								public int compare(PLTabPage o1, PLTabPage o2) {
									return Integer.valueOf(o1.plSeq).compareTo(Integer.valueOf(o2.plSeq));
								}
							});
		}
		copyExistTabPageToExistPageLayoutDefination(plUILayout, tps, tabPageOids,areaType);

		return true;
	}
	// 将已有tab页及其组件、按钮复制到指定UI上下文的指定区域，编码重复时追加 _copy
    private void copyExistTabPageToExistPageLayoutDefination(PLUILayout pld, PLTabPage[] tps, String[] tabPageOids,short areaType) throws Throwable {
    	// Example: existing sequences 3, 1, 2 sort to 1, 2, 3, so two copied tab pages get 4 and
    	// 5; with no existing tab pages, numbering starts at 1.
    	short seq = 1;
    	if( tps != null && tps.length > 0 ){
    		seq = (short) (tps[tps.length-1].plSeq +1);
    	}

		for (int i = 0; i < tabPageOids.length; i++) {
			// The source tab page is read from storage; its copy gets a new id, the target layout
			// as context and the target area type.
			PLTabPageEntity tpe = plTabPageEntityService.getPLTabPageEntityById(tabPageOids[i]);
			PLTabPage tpNew = ServerTool.getPLTabPage(tpe);
			tpNew.plOId = ObjectUtility.getNewObjectID36();
			tpNew.plContextOId = pld.plOId;
			// Codes are compared, ignoring case, against the target area's existing tab pages
			// only, so tps must be non-null here. Example: copying code main where main and
			// MAIN_copy exist gives main_copy, which matches ignoring case, and then
			// main_copy_copy.
			boolean codeIsExist = codeIsExistInTabPage(tpe.getPlCode(),tps);
			if(codeIsExist==true){
				tpNew.plCode=tpe.getPlCode()+"_copy";
				while (true) {
					codeIsExist = codeIsExistInTabPage(tpNew.plCode, tps);
					if(codeIsExist==true){
						tpNew.plCode=tpNew.plCode+"_copy";
					}else{
						break;
					}
				}
			}
			tpNew.plSeq =seq;
			tpNew.plAreaType = areaType;
			// The tab page is saved and cached before its components, whose plTabPageOId points at
			// tpNew.plOId.
			plTabPageEntityService.savePLTabPageEntity(ServerTool.getPLTabPageEntity(tpNew));
			TabPageCacheUtil.getInstance().setObject(tpNew);
			// Components are found by the source tab page's id, not the new one.
			List<PLPageDefinationEntity> pdes = plPageDefinationEntityService.getPLPageDefinationEntitysByPageContextOId(tpe.getPlOId());
			copyPageDefinationToNewTabPage(tpNew, pdes);
			seq++;
		}
	}

    /**
     * Each component is cloned with a new id under the new tab page and takes the tab page's area
     * type as plType; its seq and name are kept as they were.
     */
    private void copyPageDefinationToNewTabPage(PLTabPage tpNew, List<PLPageDefinationEntity> pdes) throws Throwable {
		for (PLPageDefinationEntity pde : pdes) {
			PLPageDefination pdNew = ServerTool.getPLPageDefination(pde);
			pdNew.plOId = ObjectUtility.getNewObjectID36();
			pdNew.plTabPageOId = tpNew.plOId;
			pdNew.plType = tpNew.plAreaType;
			plPageDefinationEntityService.savePLPageDefinationEntity(ServerTool.getPLPageDefinationEntity(pdNew));
			ComponentCacheUtil.getInstance().setObject(pdNew);
			// Buttons are read by the source component's id and then re-parented to the clone.
			List<PLTabButtonEntity> btnes = plTabButtonEntityService.getPLTabButtonEntitysByTableOId(pde.getPlOId());
			copyBtnToNewPageDefination(pdNew, btnes);			
		}
	}

	private void copyBtnToNewPageDefination(PLPageDefination pdNew, List<PLTabButtonEntity> btnes) throws Throwable {
		// mapOID links each source button id to its clone's id so that parent links can be
		// rewritten once all the clones exist.
		HashMap<String,String> mapOID=new HashMap<String,String>();
		List< PLTabButtonEntity> lstBtn = new ArrayList<PLTabButtonEntity>();
		List< PLCommandParameterEntity> lstBtnParame = new ArrayList<PLCommandParameterEntity>();
		for (PLTabButtonEntity btne : btnes) {
			PLTabButton btnNew = ServerTool.getPLTabButton(btne);
			btnNew.plOId = ObjectUtility.getNewObjectID36();
			mapOID.put(btne.getPlOId(), btnNew.plOId);
			btnNew.plTableOId = pdNew.plOId;		
			PLTabButtonEntity btnNewEnt =  ServerTool.getPLTabButtonEntity(btnNew);
			lstBtn.add(btnNewEnt);
			// Parameters are copied per button with new ids and pointed at the cloned button.
			List<PLCommandParameterEntity> cpes = plCommandParameterEntityService.getPLCommandParameterEntitysByCommandOId(btne.getPlOId());
			
			for (PLCommandParameterEntity cpe : cpes) {
				PLCommandParameter cpNew = ServerTool.getPLCommandParameter(cpe);
				cpNew.plOId = ObjectUtility.getNewObjectID36();
				cpNew.plCommandOId = btnNew.plOId;
				lstBtnParame.add(ServerTool.getPLCommandParameterEntity(cpNew));
			}
		}
		//替换新按钮的父按钮id
		for(PLTabButtonEntity btn : lstBtn){
			// Runs after all buttons are cloned because a parent may come later in btnes. Example:
			// source A is parent of B, and with clones A2 and B2, B2's parent becomes A2. A parent
			// outside this component's buttons becomes an empty string.
			String oidParent = btn.getPlParentOid();
			if(oidParent==null || oidParent.isEmpty()){
				continue;
			}
			if(mapOID.containsKey(oidParent)){
				btn.setPlParentOid(mapOID.get(oidParent));
			}
			else{
				btn.setPlParentOid("");
			}
		}
		// Buttons are stored before their parameters. Each cache is filled right after its batch
		// call returns, from the same entities that were passed to the service.
		plTabButtonEntityService.bacthSavePLTabButtonEntity(lstBtn.toArray(new PLTabButtonEntity[0]));
		for(PLTabButtonEntity ent :lstBtn){
			ComponentBtnCacheUtil.getInstance().setObject(ent);
		}
		plCommandParameterEntityService.batchSavePLCommandParameterEntity(lstBtnParame.toArray(new PLCommandParameterEntity[0]));
		for(PLCommandParameterEntity ent :lstBtnParame){
			ButtonParamCacheUtil.getInstance().setObject(ServerTool.getPLCommandParameter(ent));
		}
	}
	/**
	 * Case-insensitive match on each tab page's plCode that stops at the first hit.
	 */
	private boolean codeIsExistInTabPage(String code,PLTabPage[] tps){
		boolean res= false;
		for(PLTabPage tp:tps){
			if(code.equalsIgnoreCase(tp.plCode)){
				res = true;
				break;
			}
		}
		return res;
	}
	/**
	 * Components of the target tab page are sorted by seq so the copies continue after the highest
	 * one; the method returns true whenever it finishes without an exception.
	 */
	public boolean copyComptToTabPage(String[] comptOids, PLTabPage plTabPage) throws Throwable {
		PLPageDefination[] pds = getPLPageDefinationsByPageContextOId(plTabPage.plOId);
		if(pds!= null && pds.length > 0){
			Arrays.sort(pds, new Comparator<PLPageDefination>() {
								@Override
								public int compare(PLPageDefination o1, PLPageDefination o2) {
									return new Integer(o1.seq).compareTo(new Integer(o2.seq));
								}
							});
		}
		copyExistComptToExistTabPage(plTabPage, pds, comptOids);
		return true;
	}
	
	private void copyExistComptToExistTabPage(PLTabPage plTabPage, PLPageDefination[] pds, String[] comptOids) throws Throwable {
		// Example: existing seq values 2 and 5 give copies starting at 6; with no components, the
		// first copy gets 1.
		short seq = 1;
		if(pds!= null && pds.length > 0 ){
			seq = (short) (pds[pds.length-1].seq+1);
		}
		for (String comptOid : comptOids) {
			PLPageDefinationEntity pde = plPageDefinationEntityService.getPLPageDefinationEntityById(comptOid);
			PLPageDefination pdNew = ServerTool.getPLPageDefination(pde);
			pdNew.plOId = ObjectUtility.getNewObjectID36();
			pdNew.plTabPageOId = plTabPage.plOId;
			pdNew.seq = seq;
			// Names are checked, ignoring case, against the target tab page's existing components,
			// appending _copy until no match remains; pds must be non-null here.
			boolean codeIsExist = codeIsExistInPageDefination(pde.getName(),pds);
			if(codeIsExist==true){
				pdNew.name=pde.getName()+"_copy";
				while (true) {
					codeIsExist = codeIsExistInPageDefination(pdNew.name, pds);
					if(codeIsExist==true){
						pdNew.name=pdNew.name+"_copy";
					}else{
						break;
					}
				}
			}
			plPageDefinationEntityService.savePLPageDefinationEntity(ServerTool.getPLPageDefinationEntity(pdNew));
			ComponentCacheUtil.getInstance().setObject(pdNew);
			// Buttons come from the source component's id and are cloned under pdNew with their
			// parent links remapped.
			List<PLTabButtonEntity> btnes = plTabButtonEntityService.getPLTabButtonEntitysByTableOId(comptOid);
			copyBtnToNewPageDefination(pdNew, btnes);
			seq++;
		}
	}
	private boolean codeIsExistInPageDefination(String code,PLPageDefination[] pds){
		boolean res= false;
		for(PLPageDefination pd:pds){
			if(code.equalsIgnoreCase(pd.name)){
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * A blank oid is given a new generated id before validation, changing the icon in place. A
	 * missing name or content throws RuntimeException here, while the batch and update methods
	 * throw PLException for the same cases.
	 */
	public boolean savePLIcon(PLIcon icon) throws Exception {

		if (StringUtils.isBlank(icon.oid)) {
			new ObjectUtility();
			icon.oid = ObjectUtility.getNewObjectID36();
		}
		if (StringUtils.isBlank(icon.name)) {
			throw new RuntimeException("图标名称为空！");
		}
		if (StringUtils.isBlank(icon.content)) {
			throw new RuntimeException("图标内容为空！");
		}

		PLIconEntity entity = ServerTool.getPLIconEntity(icon);

		boolean success = plIconEntityService.savePLIcon(entity);
		if (success) {
			PLIconCacheUtil.getInstance().setObject(icon);
		}
		return success;

	}

	/**
	 * Every icon is checked and converted before the single batch call, so one blank name or
	 * content aborts the batch with nothing stored, though icons earlier in the array may already
	 * have had their oid filled in.
	 */
	public boolean batchSavePLIcon(PLIcon[] iconArray) throws Exception {

		List<PLIconEntity> entityList = new ArrayList<PLIconEntity>();
		for (PLIcon icon : iconArray) {
			if (StringUtils.isBlank(icon.oid)) {
				new ObjectUtility();
				icon.oid = ObjectUtility.getNewObjectID36();
			}
			if (StringUtils.isBlank(icon.name)) {
				throw new PLException(null,new String[] {
						"图标名称为空！" });
			}
			if (StringUtils.isBlank(icon.content)) {
				throw new PLException(null,new String[] {
						"图标内容为空！" });
				
			}

			PLIconEntity plIconEntity = ServerTool.getPLIconEntity(icon);
			entityList.add(plIconEntity);
		}

		// On success the whole array goes into the icon cache in one batchSetObject call.
		boolean success = plIconEntityService.batchSavePLIcon(entityList);
		if (success) {
			PLIconCacheUtil.getInstance().batchSetObject(iconArray);
		}

		return success;
	}

	public boolean updatePLIcon(PLIcon icon) throws Exception {
		// 更新时主键、名称、内容均不能为空
		if (StringUtils.isBlank(icon.oid)) {
			throw new PLException(null,new String[] {
					"图标主键为空！" });
		}
		if (StringUtils.isBlank(icon.name)) {
			throw new PLException(null,new String[] {
					"图标名称为空！" });
		}
		if (StringUtils.isBlank(icon.content)) {
			throw new PLException(null,new String[] {
					"图标内容为空！" });
		}

		PLIconEntity entity = ServerTool.getPLIconEntity(icon);
		// The cached entry is replaced by the caller's icon only after the stored update succeeds.
		boolean success = plIconEntityService.updatePLIcon(entity);

		if (success) {
			PLIconCacheUtil.getInstance().setObject(icon);
		}

		return success;
	}

	/**
	 * Validation runs for every icon before storage is touched, and on success the cache takes the
	 * whole array at once.
	 */
	public boolean batchUpdatePLIcon(PLIcon[] iconArray) throws Exception {
		List<PLIconEntity> entityList = new ArrayList<PLIconEntity>();
		for (PLIcon icon : iconArray) {
			if (StringUtils.isBlank(icon.oid)) {
				throw new PLException(null,new String[] {
						"图标主键为空！" });
			}
			if (StringUtils.isBlank(icon.name)) {
				throw new PLException(null,new String[] {
						"图标名称为空！" });
			}
			if (StringUtils.isBlank(icon.content)) {
				throw new PLException(null,new String[] {
						"图标内容为空！" });
			}

			PLIconEntity plIconEntity = ServerTool.getPLIconEntity(icon);
			entityList.add(plIconEntity);
		}

		boolean success = plIconEntityService.batchUpdatePLIcon(entityList);
		if (success) {
			PLIconCacheUtil.getInstance().batchSetObject(iconArray);
		}
		return success;
	}

	public boolean deletePLIcon(PLIcon icon) throws Exception {

		// Only the oid is required for a single delete.
		if (StringUtils.isBlank(icon.oid)) {
			
			throw new PLException(null,new String[] {
					"图标主键为空！" });
			
		}

		PLIconEntity entity = ServerTool.getPLIconEntity(icon);
		boolean success = plIconEntityService.deletePLIcon(entity);

		if (success) {
			PLIconCacheUtil.getInstance().delObject(icon);
		}

		return success;
	}

	/**
	 * The batch delete requires name and content as well as oid for every icon, checked before
	 * anything is deleted.
	 */
	public boolean batchDeletePLIcon(PLIcon[] iconArray) throws Exception {

		List<PLIconEntity> entityList = new ArrayList<PLIconEntity>();
		for (PLIcon icon : iconArray) {
			if (StringUtils.isBlank(icon.oid)) {
				throw new PLException(null,new String[] {
						"图标主键为空！" });
			}
			if (StringUtils.isBlank(icon.name)) {
				throw new PLException(null,new String[] {
						"图标名称为空！" });
			}
			if (StringUtils.isBlank(icon.content)) {
				throw new PLException(null,new String[] {
						"图标内容为空！" });
			}

			PLIconEntity plIconEntity = ServerTool.getPLIconEntity(icon);
			entityList.add(plIconEntity);
		}

		boolean success = plIconEntityService.batchDeletePLIcon(entityList);
		if (success) {
			PLIconCacheUtil.getInstance().batchDelObject(iconArray);
		}
		return success;
	}

	/**
	 * Deletion by name; the icon cache is addressed by the same name through delItem.
	 */
	public boolean deletePLIconByName(String name) throws Exception {

		if (StringUtils.isBlank(name)) {
			throw new PLException(null,new String[] {
					"图标名称为空！" });
		}

		boolean success = plIconEntityService.deletePLIcon(name);
		if (success) {
			PLIconCacheUtil.getInstance().delItem(name);
		}
		return success;
	}

	public boolean deletePlIconByNames(String[] names) throws Exception {

		// A null or empty array and any blank name are all rejected before the service call, so no
		// delete is started from here with bad input.
		if (names == null || names.length == 0) {
			throw new PLException(null,new String[] {
					"图标名称为空！" });
		}

		for (String name : names) {
			if (StringUtils.isBlank(name)) {
				throw new PLException(null,new String[] {
						"图标名称为空！" });
			}
		}

		boolean success = plIconEntityService.deletePlIconByNames(names);
		if (success) {
			PLIconCacheUtil.getInstance().batchDelObject(names);
		}
		return success;
	}

	/**
	 * Names come from the icon cache in its own order.
	 */
	public String[] getPLIconName() throws Exception {
		PLIcon[] iconArr = PLIconCacheUtil.getInstance().getObjects();
		List<String> nameList = new ArrayList<String>();
		for (PLIcon icon : iconArr) {
			String name = icon.name;
			nameList.add(name);
		}
		return nameList.stream().toArray(String[]::new);
	}

	public PLIcon getPLIcon(String iconName) throws Exception {
		if (StringUtils.isBlank(iconName)) {
			throw new PLException(null,new String[] {
					"图标名称为空！" });
		}
		return PLIconCacheUtil.getInstance().getObject(iconName);
	}

	/**
	 * Paging and filtering by the fields of icon happen in the service; each result is copied
	 * field by field into a new PLIcon with oid, name, content, type and groups.
	 */
	public PLIcon[] getPagePLIcon(PLIcon icon, int pageNo, int pageSize) throws Exception {
		PLIconEntity entity = ServerTool.getPLIconEntity(icon);
		List<PLIconEntity> entityList = plIconEntityService.getPagePLIcon(entity, pageNo, pageSize);
		List<PLIcon> iconList = new ArrayList<PLIcon>();
		for (PLIconEntity iconEntity : entityList) {
			PLIcon plIcon = new PLIcon();
			plIcon.oid = iconEntity.getOid();
			plIcon.name = iconEntity.getName();
			plIcon.content = iconEntity.getContent();
			plIcon.type = iconEntity.getType();
			plIcon.groups = iconEntity.getGroups();
			iconList.add(plIcon);
		}

		return iconList.stream().toArray(PLIcon[]::new);
	}

	/**
	 * Filters the cached icons by the requested names. The result follows cache order, not the
	 * order of iconNameArr, and a name requested twice still yields its icon once. Each check
	 * scans the name list, so the work grows with cache size times the number of names.
	 */
	public PLIcon[] getPLIconByNames(String[] iconNameArr) throws Exception {
		List<PLIcon> iconList = new ArrayList<PLIcon>();
		List<String> nameList = Arrays.asList(iconNameArr);

		PLIcon[] allIcon = PLIconCacheUtil.getInstance().getObjects();
		if (allIcon != null && allIcon.length > 0) {
			for (PLIcon icon : allIcon) {
				if (nameList.contains(icon.name)) {
					iconList.add(icon);
				}
			}
		}
		return iconList.stream().toArray(PLIcon[]::new);
	}

	public PLIcon[] getAllPLIcon() throws Exception {
		return PLIconCacheUtil.getInstance().getObjects();
	}

	/**
	 * Counting is done by the service with icon's fields as the filter, not by the cache.
	 */
	public long getCountPLIcon(PLIcon icon) throws Exception {
		PLIconEntity entity = ServerTool.getPLIconEntity(icon);
		return plIconEntityService.getCountPLIcon(entity);
	}

}
