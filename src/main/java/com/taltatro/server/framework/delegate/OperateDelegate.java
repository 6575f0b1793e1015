/*
 * Converts between OperateInfo structs and Operate entities and passes create, update, delete,
 * lookup and counting of operations to OperateService. Each method calls the service inside a try,
 * prints any exception and throws a VCIError, with the code varying by method. Outgoing entities
 * go through transformPoToIdl, which replaces null strings with "".
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.OperateInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.framework.funcmng.operate.Operate;
import com.taltatro.server.framework.funcmng.operate.OperateService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OperateDelegate extends BaseDelegate {

	/**
	 * Built with the user given to the constructor, or with no user by the no-argument
	 * constructor.
	 */
	private OperateService service ;
	public OperateDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new OperateService(this.userEntity);
	}
	public OperateDelegate(){
		service = new OperateService();
	}
	
	public String saveOperate(OperateInfo operateInfo) throws VCIError{
		
		String res = "";
		
		// Fills the id on the caller's own OperateInfo, so the caller sees the generated id
		// afterwards.
		if(StringUtils.isBlank(operateInfo.id)){
			String id = ObjectUtility.getNewObjectID36();
			operateInfo.id = id;
		}
		
		try {
			res = service.saveOperate(transformIdlToPo(operateInfo));
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("110100", new String[0]);
		}
		
		return res;
	}
	
	
	public String updateOperate(OperateInfo operateInfo) throws VCIError{
		
		String res = "";
		
		try {
			res = service.updateOperate(transformIdlToPo(operateInfo));
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("110100", new String[0]);
		}
		
		return res;
	}
	
	
	public boolean deleteOperate(String id) throws VCIError{
		
		boolean res = true;
		
		try {
			res = service.deleteOperate(id);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("110100", new String[0]);
		}
		
		return res;
	}
	
	
	public OperateInfo[] getOperateTreeList(String moduleId) throws VCIError {

    	List<Operate> ls = null;
    	try {
    		// An empty moduleId returns the whole tree, and any other id returns only that
    		// module's list; a null moduleId throws inside the try and surfaces as 110105.
    		if(moduleId.equals("")){
    			ls = service.getOperateTreeList();
    		}else{
    			ls = service.getOtherOperateListByModule(moduleId);
    		}
			OperateInfo[] o = new OperateInfo[ls.size()];
			for(int i = 0; i < ls.size(); i++){
				o[i] = transformPoToIdl(ls.get(i));
			}
			return o;
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("110105", new String[0]);
		}
    	
    }
	
	
	public int checkOperateIsReferenced(String operateId) throws VCIError {
    	
    	try {
			return service.checkOperateIsReferenced(operateId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("0", new String[0]);
		}
    	
    }
	
	
	 public OperateInfo getOperateByIdentify(String identify) throws VCIError {
	    	
	    	try {
	    		// If the service returns null, transformPoToIdl throws inside the try, so a
	    		// missing operation is reported as error "0".
	    		Operate operate = service.getOperateByIdentify(identify);
				return transformPoToIdl(operate);
			} catch (Exception e) {
				e.printStackTrace();
				throw new VCIError("0", new String[0]);
			}
	    	
	 }
	 
	 public OperateInfo fetchOperateTypeByName(String name) throws VCIError {
	    	
	    	try {
	    		Operate operate = service.fetchOperateTypeByName(name);
				return transformPoToIdl(operate);
			} catch (Exception e) {
				e.printStackTrace();
				throw new VCIError("0", new String[0]);
			}
	    	
	 }
	 
	 public OperateInfo getOperatetById(String id) throws VCIError {
	    	
	    	try {
	    		Operate operate = service.getOperatetById(id);
				return transformPoToIdl(operate);
			} catch (Exception e) {
				e.printStackTrace();
				throw new VCIError("0", new String[0]);
			}
	    	
	 }
	/**
	 * OperateInfo 转 Operate 实体对象
	 * @param o
	 * @return
	 */
	private Operate transformIdlToPo(OperateInfo o) {
		Operate po = new Operate();
		po.setId(o.id);
		po.setName(o.name);
		po.setIdentify(o.identify);
		po.setAlias(o.alias);
		po.setDesc(o.desc);
		// seq is narrowed to int by the cast.
		po.setSequence((int)o.seq);
		return po;
	}
	
	
	/**
	 * Operate 实体对象转 OperateInfo
	 * @param o
	 * @return
	 */
	private OperateInfo transformPoToIdl(Operate o) {
		OperateInfo po = new OperateInfo();
		// Every null string becomes "" so the struct carries no nulls.
		po.id = o.getId()==null?"":o.getId();
		po.name = o.getName()==null?"":o.getName();
		po.identify = o.getIdentify()==null?"":o.getIdentify();
		po.alias = o.getAlias()==null?"":o.getAlias();
		po.desc = o.getDesc()==null?"":o.getDesc();
		po.seq = o.getSequence();
		return po;
	}
	
	/**
	 * 获取所有操作权限数量
	 */
	
	public int getAllOperitionsNum() throws VCIError {
		
		int res = 0;
		
		try {
			res = service.getAllOperitionsNum();
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError();

		}
		
		return res;
	}
	
	
	public String[][] getAllOperitions(int size) throws VCIError {
		// This preallocated array is replaced by the service's result unless the service throws,
		// in which case an error is thrown instead.
		String [][] res = new String[size][6];
		try {
			res = service.getAllOperitions(size);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError();
		}
		return res; 
	}
	
	
}
