/*
 * Holds one link between a module function and an operation: the link's own id, the function and
 * operation ids, a sort number, an alias and a validity flag. It also carries the operation's
 * name, unique flag and description, which FuncOperationService fills from a join with the
 * operation table. It has no logic of its own. The service either reads and writes its fields by
 * hand through JDBC or passes the whole object to the Hibernate DAO.
 */
package com.taltatro.server.framework.funcmng.funcOperation;

import com.taltatro.common.objects.AbstractEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FuncOperation extends  AbstractEntity implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class shape changes.
     */
    private static final long serialVersionUID = -8908911642959555692L;
        
    // 主键
    private String id;
    
    // 模块功能
    private String funcoid;
    
    // 模块操作
    private String operoid;
    
    // 排序号
    private long number;
    
    // 名称
    private String operName;
    
    //唯一标识
    private String operIndntify;
    
    // 别名
    private String operAlias;
    
    /**
     * Description of the operation, filled from the joined ploperation.pldesc column rather than
     * stored in plfuncoperation.
     */
    private String operDesc;
    
    // 是否有效
    private boolean isValid=true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFuncoid() {
        return funcoid;
    }

    public void setFuncoid(String funcoid) {
        this.funcoid = funcoid;
    }

    public String getOperoid() {
        return operoid;
    }

    public void setOperoid(String operoid) {
        this.operoid = operoid;
    }

    /**
     * Sort position of the link within its function. saveFuncOperation assigns it itself, while
     * saveFuncOperation2 and updateOperation narrow this long to int before writing it.
     */
    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    /**
     * @return name
     */
    public String getOperName() {
        // Filled from ploperation.plname; selSameOper and updateOperation match operations by this
        // name.
        return operName;
    }

    /**
     * @param name 要设置的 name
     */
    public void setOperName(String name) {
        this.operName = name;
    }

    /**
     * @return operIndntify
     */
    public String getOperIndntify() {
        // Filled from ploperation.pluniqueflag, the column getFuncOperationByIdentify searches on.
        return operIndntify;
    }

    /**
     * @param operIndntify 要设置的 operIndntify
     */
    public void setOperIndntify(String operIndntify) {
        this.operIndntify = operIndntify;
    }

    /**
     * @return desc
     */
    public String getOperDesc() {
        return operDesc;
    }

    /**
     * @param desc 要设置的 desc
     */
    public void setOperDesc(String desc) {
        this.operDesc = desc;
    }

    /**
     * @return operAlias
     */
    public String getOperAlias() {
        return operAlias;
    }

    /**
     * @param operAlias 要设置的 operAlias
     */
    public void setOperAlias(String operAlias) {
        this.operAlias = operAlias;
    }

    /**
     * @return isValid
     */
    public boolean getIsValid() {
        // A new instance starts with this flag true. The service writes it to PLISVALID as 1 or 0,
        // and reads any non-zero value back as true.
        return isValid;
    }

    /**
     * @param isValid 要设置的 isValid
     */
    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }
    
    
}
