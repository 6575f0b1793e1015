/*
 * Converts between transport-side Info structs and server-side entities for system configuration,
 * special-character classifications and the special characters filed under them. The
 * service-backed methods build a fresh service on each call, and the class has no fields, so calls
 * share no state. Write operations follow a fixed order: attach the caller's user to the service
 * through UserEntityDelegate, reject a clashing name or value, convert the Info to an entity, call
 * the service, and then write an audit entry through LogUtils. Failures surface as PLException
 * with a fixed code per operation, except in deleteSpecialCharByParentId, which returns false
 * instead.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.corba.framework.data.DataSourceInfo;
import com.taltatro.corba.framework.data.SpecialCharClsfInfo;
import com.taltatro.corba.framework.data.SpecialCharInfo;
import com.taltatro.corba.framework.data.SystemCfgInfo;
import com.taltatro.corba.pllog.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.log.LogUtils;
import com.taltatro.server.framework.systemConfig.SystemCfg;
import com.taltatro.server.framework.systemConfig.SystemCfgService;
import com.taltatro.server.framework.systemConfig.specialchar.SpecialChar;
import com.taltatro.server.framework.systemConfig.specialchar.SpecialCharService;
import com.taltatro.server.framework.systemConfig.specialcharclsf.SpecialCharClsf;
import com.taltatro.server.framework.systemConfig.specialcharclsf.SpecialCharClsfService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SystemCfgDelegate extends BaseDelegate {
    public SystemCfgDelegate() {
    }
    
    /**
     * Returns the value for the key from the app-config-detail store when a matching detail
     * exists, and otherwise from CommonProperties. The lookup runs on every call, so a stored
     * detail always wins over the properties entry for the same key.
     */
    public String getConfigValue(String key) throws PLException {
    	//新版配置优先
    	AppConfigDetailInfo acdi = new AppConfigDetailDelegate( new UserEntityInfo("","")).getAppConfigDetailByKey(key);
    	// A detail that is returned but has a blank id counts as absent. For example, a non-null
    	// detail whose id is only whitespace falls through to the properties lookup, even if its
    	// value field is filled.
    	if(acdi!=null && StringUtils.isNotBlank(acdi.id)) {
    		return acdi.value;
    	}
		return CommonProperties.getStringProperty(key);
	}
    
     // 获取系统配置信息
     public SystemCfgInfo[] fetchSystemCfgInfo(String type) throws PLException {
         // Builds one SystemCfgInfo per row the service returns for the type, in the service's
         // order, using changeSystemCfgToSystemCfgInfo for each row.
         List<SystemCfg> list = null;
         try {
             SystemCfgService systemCfgService = new SystemCfgService();
             list = systemCfgService.selectSystemCfgByType(type);
         } catch (Exception e) {
             e.printStackTrace();
         }
         int size = list.size();
         SystemCfgInfo[] systemCfgInfo = new SystemCfgInfo[size];
         for (int i = 0; i < size; i++) {
             systemCfgInfo[i] = changeSystemCfgToSystemCfgInfo(list.get(i));
         }
         return systemCfgInfo;
     }
     
     //特殊字符库
     public String saveSpecialCharClsf(SpecialCharClsfInfo specialCharClsfInfo, UserEntityInfo userEntityInfo) throws PLException {
         // The caller's user is attached before the name check, so the lookup and the save both
         // run with that user set on the service.
         SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
         
         UserEntityDelegate.setUserEntityToService(specialCharClsfService, userEntityInfo);
         
         // The name must be unused by every existing classification. A match aborts with code
         // 10061 before an id is generated or anything is saved.
         SpecialCharClsf checkSpecialCharClsf = specialCharClsfService.selectSpecialCharClsfByName(specialCharClsfInfo.name);
         if(checkSpecialCharClsf!=null){
         	throw new PLException("10061", new String[]{});
         }
         
         String id = ObjectUtility.getNewObjectID36();
         // The generated id is written back into the caller's Info object as well as returned, so
         // after a successful call the caller's object already holds its new id.
         specialCharClsfInfo.id = id;
         try{
         	SpecialCharClsf special = changeSpecialCharClsfInfoToSpecialCharClsf(specialCharClsfInfo);
        	 specialCharClsfService.saveSpecialCharClsf(special);
        	 // The audit entry is written only after the save call returns. Any exception from the
        	 // conversion, the save or the log call becomes PLException 150008, and in that case
        	 // no id is returned.
        	 LogUtils.writeLog(userEntityInfo, "添加", "成功", special.getLogInfo(), LogType.General, special.getId());
         }catch (Exception e) {
        	e.printStackTrace();
        	throw new PLException("150008", new String[]{});
		}
         return id;
     }
 
     public boolean updateSpecialCharClsf(SpecialCharClsfInfo specialCharClsfInfo, UserEntityInfo userEntityInfo)
         throws PLException {
         SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
         SpecialCharClsf checkSpecialCharClsf = specialCharClsfService.selectSpecialCharClsfByName(specialCharClsfInfo.name);
         UserEntityDelegate.setUserEntityToService(specialCharClsfService, userEntityInfo);
         if(checkSpecialCharClsf!=null){
         	// The name check skips the record being updated. If name "A" belongs to record X, an
         	// update of X that keeps "A" passes, while an update of record Y to "A" throws 10063.
         	if(!checkSpecialCharClsf.getId().equals(specialCharClsfInfo.id)){
         		throw new PLException("10063", new String[]{});
         	}
         }
         try{
         	 SpecialCharClsf specia = changeSpecialCharClsfInfoToSpecialCharClsf(specialCharClsfInfo);
        	 // The stored state is read before the update call, so the audit text can pair the
        	 // earlier log info with the incoming one in a single entry.
        	 SpecialCharClsf speciaBefore = specialCharClsfService.selectSpecialCharClsfById(specia.getId());
             specialCharClsfService.updateSpecialCharClsf(specia);
             StringBuilder logres=new StringBuilder();
        	 logres.append("更新前："+speciaBefore.getLogInfo());
        	 logres.append(" 更新后:"+specia.getLogInfo());
        	 LogUtils.writeLog(userEntityInfo, "更新", "成功", logres.toString(), LogType.General, specia.getId());
             return true;
         }catch (Exception e) {
        	 e.printStackTrace();
        	 throw new PLException("150012", new String[]{});
         }
        
     }
 
     public SpecialCharClsfInfo[] getSpecialCharClsfList(int pageNo, int pageSize) throws PLException {
         SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
         List<SpecialCharClsf> list = null;
         try {
             // The page number and page size go to the service unchanged; this delegate applies no
             // bounds or defaults to them.
             list = specialCharClsfService.getSpecialCharClsfList(pageNo, pageSize);
         } catch (Exception e) {
             e.printStackTrace();
         }
         int size = list.size();
         SpecialCharClsfInfo[] specialCharClsfInfo = new SpecialCharClsfInfo[size];
         for (int i = 0; i < size; i++) {
             specialCharClsfInfo[i] = changeSpecialCharClsfToSpecialCharClsfInfo(list.get(i));
         }
         return specialCharClsfInfo;
     }
     
    /**
     * Fetches the special characters of one classification through the classification service.
     * There is no try/catch here, so service exceptions reach the caller unwrapped rather than as
     * PLException.
     */
    public SpecialCharInfo[] getBychar(String plscsfoId) {
    	SpecialCharInfo[] specialCharInfos = null;
    	SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
    	
    	List<SpecialChar> specialCharList = specialCharClsfService.getbyChar(plscsfoId);
    	specialCharInfos = new SpecialCharInfo[specialCharList.size()];
    	for(int i=0;i<specialCharList.size();i++){
    		specialCharInfos[i] = changeSpecialCharToSpecialCharInfo(specialCharList.get(i));
    	}
		return specialCharInfos;
	}
 
     public SpecialCharClsfInfo[] getSpecialCharClsfList() throws PLException {
         SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
         List<SpecialCharClsf> list = null;
         try {
             // This is the unpaged form of the list above, and it uses the same conversion for
             // each classification.
             list = specialCharClsfService.getSpecialCharClsfList();
         } catch (Exception e) {
             e.printStackTrace();
         }
         int size = list.size();
         SpecialCharClsfInfo[] specialCharClsfInfo = new SpecialCharClsfInfo[size];
         for (int i = 0; i < size; i++) {
             specialCharClsfInfo[i] = changeSpecialCharClsfToSpecialCharClsfInfo(list.get(i));
         }
         return specialCharClsfInfo;
     }
     
     public int getSpecialCharClsTotal() throws PLException{
     	int total = 0;
     	try{
     		// Any failure is replaced by PLException 150117, and the original exception is neither
     		// printed nor attached.
     		total = new SpecialCharClsfService().getSpecialCharClsTotal();
     	}catch (Exception e) {
			throw new PLException("150117", new String[]{});
		}
     	return total;
     }
     
     
     /**
      * Each record is loaded before the delete call so its log text is captured while the record
      * can still be read. The delete call's result is returned, and the audit entries are written
      * whatever that result is.
      */
     public boolean  deletSpecialCharClsf(String[] ids,UserEntityInfo userEntityInfo) throws PLException{
    	 boolean rs = true;
     	SpecialCharClsfService specialCharClsfService = new SpecialCharClsfService();
     	
     	try {
     		UserEntityDelegate.setUserEntityToService(specialCharClsfService, userEntityInfo);
     		// The map is keyed by log text, and LinkedHashMap keeps the audit order the same as
     		// the order of the ids. Records with identical log text, including an id passed twice,
     		// collapse into one entry and are logged once.
     		LinkedHashMap<String,String> map = new LinkedHashMap<>();
     		// A failed lookup or delete for any id aborts the whole batch with code 150002 before
     		// any audit entry is written.
     		for(String id :ids){
     			SpecialCharClsf specia = specialCharClsfService.selectSpecialCharClsfById(id);
     			map.put(specia.getLogInfo(),specia.getId());
     		}
     		rs = specialCharClsfService.deleteSpecialCharClsfByHQL(ids);
     		for(String  speciaId:map.keySet()){
     			LogUtils.writeLog(userEntityInfo, "删除", "成功", speciaId, LogType.General, map.get(speciaId));
     		}
         } catch (Exception e) {
             e.printStackTrace();
             throw new PLException("150002", new String[]{});
         }
		return rs;
     }
     
     
     
 
     public String saveSpecialChar(SpecialCharInfo[] specialCharInfos, UserEntityInfo userEntityInfo) throws PLException {
         SpecialCharService specialCharService = new SpecialCharService();
         int length = specialCharInfos.length;
         UserEntityDelegate.setUserEntityToService(specialCharService, userEntityInfo);
         // Every value is checked against its parent classification before the first save. One
         // clash anywhere in the batch rejects the whole batch with 10060, and no save call is
         // made.
         for(int i=0;i<length;i++){
        	 SpecialChar checksPecialChar = specialCharService.getSepcialCharByClsfIdAndVal(specialCharInfos[i].parentId,specialCharInfos[i].value);
        	 if(checksPecialChar !=null){
        		 throw new PLException("10060", new String[]{""});
        	 }
         }
         
         // Each entry gets a fresh id written into the caller's array element. The first failure
         // stops the loop with 150006, and any entries earlier in the array have already been
         // passed to saveSpecialChar by then.
         for (int i = 0; i < length; i++) {
             String id = ObjectUtility.getNewObjectID36();
             specialCharInfos[i].id = id;
             
             try{
            	 SpecialChar specia = changeSpecialCharInfoToSpecialChar(specialCharInfos[i]);
        		 specialCharService.saveSpecialChar(specia);
            	 LogUtils.writeLog(userEntityInfo, "添加", "成功", specia.getLogInfo(), LogType.General, specia.getId());
             }catch (Exception e) {
            	 e.printStackTrace();
            	 throw new PLException("150006", new String[]{});
			}
         }
         // The method returns "" in every case, so callers read the new ids from the array they
         // passed in.
         return "";
     }
 
     public boolean updateSpecialChar(SpecialCharInfo specialCharInfo, UserEntityInfo userEntityInfo)
         throws PLException {
         SpecialCharService specialCharService = new SpecialCharService();
         UserEntityDelegate.setUserEntityToService(specialCharService, userEntityInfo);
         SpecialChar checksPecialChar = specialCharService.getSepcialCharByClsfIdAndVal(specialCharInfo.parentId,specialCharInfo.value);
    	 if(checksPecialChar!=null){
    		 // A value only has to be unique within its parent classification. If "#" under parent
    		 // P belongs to character C1, updating C1 with "#" passes, while updating C2 under P
    		 // to "#" throws 10062.
    		 if(!checksPecialChar.getId().equals(specialCharInfo.id)){
    			 throw new PLException("10062", new String[]{});
    		 }
    	 }
         
         try{
        	 SpecialChar specia = changeSpecialCharInfoToSpecialChar(specialCharInfo);
        	 // The stored character is read before the update so the audit text shows the state
        	 // before and after the change.
        	 SpecialChar speciaBefore = specialCharService.getSepcialCharById(specia.getId());
        	 
             specialCharService.updateSpecialChar(specia);
        	 StringBuilder logres=new StringBuilder();
        	 logres.append("更新前："+speciaBefore.getLogInfo());
        	 logres.append(" 更新后:"+specia.getLogInfo());
        	 LogUtils.writeLog(userEntityInfo, "更新", "成功", logres.toString(), LogType.General, specia.getId());
             return true;
         }catch (Exception e) {
        	 e.printStackTrace();
        	 throw new PLException("150010", new String[]{});
         }
     }
 
     public boolean deletSpecialChar(String[] ids,UserEntityInfo userEntityInfo) throws PLException {
    	 boolean rs = true;
     	SpecialCharService specialCharService = new SpecialCharService();
     	try { 
     		UserEntityDelegate.setUserEntityToService(specialCharService, userEntityInfo);
     		// This follows the same load, delete, then log order as the classification delete. It
     		// uses the same log-text keyed map, and a failure here gives code 150001.
     		LinkedHashMap<String,String> map = new LinkedHashMap<>();
         	for(String id:ids){
         		SpecialChar spe = specialCharService.getSepcialCharById(id);
         		map.put(spe.getLogInfo(), spe.getId());
         	}
         	rs = specialCharService.deleteSpecialCharByHql(ids);
         	for(String logKey : map.keySet()){
         		LogUtils.writeLog(userEntityInfo, "删除", "成功", logKey, LogType.General, map.get(logKey));
         	}
         } catch (Exception e) {
             e.printStackTrace();
             throw new PLException("150001", new String[]{});
         }
		return rs;
     }
     
     public SpecialCharInfo[] fetchSpecialChar(String classId) throws PLException{
     	SpecialCharService specialCharService = new SpecialCharService();
     	 List<SpecialChar> list = null;
          try {
              // Returns the characters of the classification id, each converted with
              // changeSpecialCharToSpecialCharInfo.
              list = specialCharService.getSepcialCharByClsfId(classId);
          } catch (Exception e) {
              e.printStackTrace();
          }
          int size = list.size();
          SpecialCharInfo[] specialCharInfo = new SpecialCharInfo[size];
          for (int i = 0; i < size; i++) {
              specialCharInfo[i] = changeSpecialCharToSpecialCharInfo(list.get(i));
          }
          return specialCharInfo;
     }
     
     /**
      * Deletes every character whose parent is the given classification id. Unlike the other
      * deletes, it writes no audit entry and reports a failure by returning false rather than
      * throwing.
      */
     public boolean deleteSpecialCharByParentId(String id,UserEntityInfo userEntityInfo) throws PLException {
      	boolean rs = true;
      	SpecialCharService specialCharService = new SpecialCharService();
      	changeUserEntityInfoToUserEntity(userEntityInfo);
          try { 
        	  UserEntityDelegate.setUserEntityToService(specialCharService, userEntityInfo);
          	rs = specialCharService.deleteSpecialCharByParentId(id);
          } catch (Exception e) {
              e.printStackTrace();
              rs = false;
          }
  		return rs;
      }
     
     /**
      * A null name or description becomes "", while the id is copied as it is.
      */
     private SpecialCharClsfInfo changeSpecialCharClsfToSpecialCharClsfInfo(SpecialCharClsf specialCharClsf) {
         SpecialCharClsfInfo specialCharClsfInfo = new SpecialCharClsfInfo();
         specialCharClsfInfo.id = specialCharClsf.getId();
         specialCharClsfInfo.name = specialCharClsf.getName()==null?"":specialCharClsf.getName();
         specialCharClsfInfo.desc = specialCharClsf.getDesc()==null?"":specialCharClsf.getDesc();
         return specialCharClsfInfo;
     }
     
     /**
      * @功能:将Info对象转为正式对象
      * @param specialCharClsfInfo
      */
     private SpecialCharClsf changeSpecialCharClsfInfoToSpecialCharClsf(SpecialCharClsfInfo specialCharClsfInfo) {
   	  	 SpecialCharClsf specialCharClsf = new SpecialCharClsf();
   	  	 specialCharClsf.setId(specialCharClsfInfo.id=="" ? null : specialCharClsfInfo.id);
   	  	specialCharClsf.setDesc(specialCharClsfInfo.desc=="" ? null : specialCharClsfInfo.desc);
   	  	specialCharClsf.setName(specialCharClsfInfo.name=="" ? null : specialCharClsfInfo.name);
         return specialCharClsf;
     }
     
     private SpecialChar changeSpecialCharInfoToSpecialChar(SpecialCharInfo specialCharInfo) {
         SpecialChar specialChar = new SpecialChar();
         // This converter runs in the opposite direction from the one that turns null fields into
         // "", and here a field equal to "" is stored as null.
         specialChar.setId(specialCharInfo.id=="" ? null : specialCharInfo.id);
         specialChar.setValue(specialCharInfo.value=="" ? null : specialCharInfo.value);
         specialChar.setParentId(specialCharInfo.parentId=="" ? null : specialCharInfo.parentId);
        return specialChar;
     }
     
     /**
      * @功能:将正式对象转为Info对象
      * @param specialChar
      */
     private SpecialCharInfo changeSpecialCharToSpecialCharInfo(SpecialChar specialChar) {
        SpecialCharInfo specialCharInfo = new SpecialCharInfo();
        specialCharInfo.id = specialChar.getId();
        // Only the value is defaulted to ""; the id and parentId are copied unchanged and may be
        // null.
        specialCharInfo.value = specialChar.getValue()==null?"":specialChar.getValue();
        specialCharInfo.parentId = specialChar.getParentId();
  	  return specialCharInfo;
    }
 
     /**
      * @功能:将信息转 系统配置信息为服务对象
      * @param systemCfgInfo
      * @return 系统配置服务对象
      */
     public SystemCfg changeSystemCfgInfoToSystemCfg(SystemCfgInfo systemCfgInfo) {
         SystemCfg systemCfg = new SystemCfg();
         // This public converter is the inverse of changeSystemCfgToSystemCfgInfo and follows the
         // same "" to null rule as the special-character converters.
         systemCfg.setId(systemCfgInfo.id=="" ? null : systemCfgInfo.id);
         systemCfg.setName(systemCfgInfo.name=="" ? null : systemCfgInfo.name);
         systemCfg.setValue(systemCfgInfo.value=="" ? null : systemCfgInfo.value);
        return systemCfg;
     }
 
     /**
      * @功能:将系统配置信息服务对象转为信息
      * @param systemCfg
      * @return 系统配置信息对象
      */
     public SystemCfgInfo changeSystemCfgToSystemCfgInfo(SystemCfg systemCfg) {
        SystemCfgInfo systemCfgInfo = new SystemCfgInfo();
        // All three fields are copied unchanged, so nulls stay null here, unlike the
        // special-character converters.
        systemCfgInfo.id = systemCfg.getId();
        systemCfgInfo.name = systemCfg.getName();
        systemCfgInfo.value = systemCfg.getValue();
        return systemCfgInfo;
     }
     /**
      * 将UserEntityInfo对象转为UserEntity
      * @param info
      */
     public UserEntity changeUserEntityInfoToUserEntity(UserEntityInfo info) {
   	  UserEntity entity = new UserEntity();
   	  // Only the modules and the user name are carried into the new UserEntity; no other field is
   	  // set.
   	  entity.setModule(info.modules);
   	  entity.setUserName(info.userName);
   	  return entity;
     }
     
     public DataSourceInfo getDataSourceInfo(){
   	  DataSourceInfo info = new DataSourceInfo();
   	  // The service fills the info object the method creates, in two steps: first the data source
   	  // fields, then the log size. Neither call is wrapped, so their exceptions reach the caller
   	  // unchanged.
   	  SystemCfgService systemCfgService = new SystemCfgService();
   	  systemCfgService.getDataSourceInfo(info);
   	  systemCfgService.getLogSize(info);
   	  return info;
     }

 }
