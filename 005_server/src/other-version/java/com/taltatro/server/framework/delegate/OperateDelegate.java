/*
 * Adapts operation-type records between the IDL OperateInfo structs used by callers and the
 * Operate entities handled by OperateService. Every public method delegates to the one service
 * built in the constructor. Incoming structs go through transformIdlToPo and outgoing entities
 * through transformPoToIdl. Exceptions raised inside each method's try block are printed and
 * replaced by a PLException with a fixed code, so callers see only PLException from those steps.
 * saveOperate fills in an id from ObjectUtility when the caller supplies none.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.OperateInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.framework.funcmng.operate.Operate;
import com.taltatro.server.framework.funcmng.operate.OperateService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：操作类型的Delegate
 *
 */
public class OperateDelegate extends BaseDelegate {

    /**
     * Created once per delegate; the user-aware constructor passes the user entity held by
     * BaseDelegate, while the no-argument constructor builds a service without one.
     */
    private OperateService service;

    public OperateDelegate(UserEntityInfo userEntityInfo) {
        super(userEntityInfo);
        this.service = new OperateService(super.userEntity);
    }

    public OperateDelegate() {
        this.service = new OperateService();
    }

    /**
     * 保存操作类型信息
     *
     * @param operateInfo 操作类型信息idl
     * @return String
     */
    public String saveOperate(OperateInfo operateInfo) throws PLException {
        String res = "";
        // Blank covers null, empty and whitespace-only ids; the new id is written into the
        // caller's own operateInfo, so the caller can read it after the call.
        if (StringUtils.isBlank(operateInfo.id)) {
            String id = ObjectUtility.getNewObjectID36();
            operateInfo.id = id;
        }
        try {
            // Returns whatever string the service produces for the converted entity.
            res = this.service.saveOperate(this.transformIdlToPo(operateInfo));
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("110100", new String[0]);
        }
        return res;
    }

    /**
     * 更新操作类型信息
     *
     * @param operateInfo 操作类型idl
     * @return String
     */
    public String updateOperate(OperateInfo operateInfo) throws PLException {
        String res = "";
        try {
            res = this.service.updateOperate(this.transformIdlToPo(operateInfo));
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("110100", new String[0]);
        }
        return res;
    }

    /**
     * 删除操作类型信息
     *
     * @param id 操作类型的id
     * @return boolean true or false
     */
    public boolean deleteOperate(String id) throws PLException {
        boolean res = true;
        try {
            res = this.service.deleteOperate(id);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("110100", new String[0]);
        }
        return res;
    }

    /**
     * 获取操作类型信息列表
     *
     * @param moduleId 模块id
     * @return OperateInfo[] 返回操作类型信息列表
     */
    public OperateInfo[] getOperateTreeList(String moduleId)
            throws PLException {
        List<Operate> ls = null;
        try {
            // An empty moduleId selects the full tree list, and any other value selects operations
            // by module; a null moduleId throws inside the try and surfaces as PLException 110105.
            if (moduleId.equals("")) {
                ls = this.service.getOperateTreeList();
            } else {
                ls = this.service.getOtherOperateListByModule(moduleId);
            }
            // Sized from the list and filled in list order, so element i is the converted
            // ls.get(i).
            OperateInfo[] o = new OperateInfo[ls.size()];
            for (int i = 0; i < ls.size(); i++) {
                o[i] = this.transformPoToIdl(ls.get(i));
            }
            return o;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("110105", new String[0]);
        }
    }

    /**
     * 检查操作是否被引用
     *
     * @param operateId 操作类型id
     * @return int int
     */
    public int checkOperateIsReferenced(String operateId)
            throws PLException {
        try {
            // The service's count is passed through unchanged.
            return this.service.checkOperateIsReferenced(operateId);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("0", new String[0]);
        }
    }

    /**
     * 获取操作类型
     *
     * @param identify 操作类型标识
     * @return OperateInfo 操作类型信息
     */
    public OperateInfo getOperateByIdentify(String identify)
            throws PLException {
        try {
            // If the service returns null, transformPoToIdl throws inside the try and the caller
            // receives PLException with code "0".
            Operate operate = this.service.getOperateByIdentify(identify);
            return this.transformPoToIdl(operate);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("0", new String[0]);
        }
    }

    /*
     * 根据操作类型名称查找操作类型
     */
    public OperateInfo fetchOperateTypeByName(String name) throws PLException {
        try {
            // Same conversion path as getOperateByIdentify, so a null lookup result also ends as
            // PLException "0".
            Operate operate = this.service.fetchOperateTypeByName(name);
            return this.transformPoToIdl(operate);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("0", new String[0]);
        }
    }

    /**
     * 获取操作类型信息
     *
     * @param id id
     * @return OperateInfo 操作类型信息idl
     * @throws PLException
     */
    public OperateInfo getOperatetById(String id) throws PLException{
        try {
            // Same null handling as the other single-record lookups.
            Operate operate = this.service.getOperatetById(id);
            return this.transformPoToIdl(operate);
        }catch (Exception e){
            e.printStackTrace();
            throw new PLException("0", new String[0]);
        }
    }

    /**
     * Copies fields one to one without null checks, so empty or null IDL strings reach the entity
     * as they are.
     */
    private Operate transformIdlToPo(OperateInfo o) {
        Operate po = new Operate();
        po.setId(o.id);
        po.setName(o.name);
        po.setIdentify(o.identify);
        po.setAlias(o.alias);
        po.setDesc(o.desc);
        // The cast narrows the IDL seq value to the entity's int sequence.
        po.setSequence((int) o.seq);
        return po;
    }

    /**
     * Each null string becomes "", so the returned struct never holds a null string field; for
     * example an entity with a null alias yields alias "". seq is copied as is.
     */
    private OperateInfo transformPoToIdl(Operate o) {
        OperateInfo po = new OperateInfo();
        po.id = o.getId() == null ? "" : o.getId();
        po.name = o.getName() == null ? "" : o.getName();
        po.identify = o.getIdentify() == null ? "" : o.getIdentify();
        po.alias = o.getAlias() == null ? "" : o.getAlias();
        po.desc = o.getDesc() == null ? "" : o.getDesc();
        po.seq = o.getSequence();
        return po;
    }

    /**
     * 获取操作总数
     *
     * @return
     * @throws PLException
     */
    public int getAllOperitionsNum() throws PLException {
        int res = 0;
        try {
            // The total comes straight from the service.
            res = this.service.getAllOperitionsNum();
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException();
        }
        return res;
    }

    /**
     * 根据总数 查询所有操作
     * @param totalNum
     * @return
     * @throws PLException
     */
    public String[][] getAllOperitions(int totalNum) throws PLException {
        // The pre-sized array is replaced by the service result, so its shape comes from the
        // service; it is allocated before the try, so a negative totalNum fails with
        // NegativeArraySizeException rather than PLException.
        String[][] res = new String[totalNum][6];
        try {
            res = this.service.getAllOperitions(totalNum);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException();
        }
        return res;
    }
}
