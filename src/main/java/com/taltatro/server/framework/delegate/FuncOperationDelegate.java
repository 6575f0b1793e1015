/*
 * Adapts function-operation calls between the caller-side FuncOperationInfo structs and the
 * FuncOperation entities that FuncOperationService handles. Each public method maps its input with
 * the private converters, calls the one service instance built in the constructor, and maps any
 * entities it gets back. Every failure inside a try is logged and rethrown as a VCIError with code
 * "0", so the underlying exception never reaches the caller. saveFuncOperation and saveFunOper
 * fill a blank id with a newly generated object id before mapping, and write that id back into the
 * caller's info.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.FuncOperationInfo;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.framework.funcmng.funcOperation.FuncOperation;
import com.taltatro.server.framework.funcmng.funcOperation.FuncOperationService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FuncOperationDelegate extends BaseDelegate {

    /**
     * Created by whichever constructor runs and shared by every method; it is not null after
     * construction.
     */
    private FuncOperationService service = null;

    public FuncOperationDelegate(UserEntityInfo userEntityInfo) {
        super(userEntityInfo);
        service = new FuncOperationService(userEntity);
    }

    /**
     * Without user info the service is built with its no-argument constructor; nothing else in the
     * delegate differs between the two constructors.
     */
    public FuncOperationDelegate() {
        service = new FuncOperationService();
    }

    /**
     * 保存功能操作
     *
     * @param funcOperationInfos
     * @return
     * @throws VCIError
     */
    public boolean saveFuncOperation(FuncOperationInfo[] funcOperationInfos) throws VCIError {
        boolean res = true;
        try {
            FuncOperation[] funcOps = new FuncOperation[funcOperationInfos.length];
            for (int i = 0; i < funcOps.length; i++) {
                // StringUtils.isBlank treats null, empty and whitespace-only ids alike; the new id
                // is written into the caller's own info, so afterwards the caller's array holds
                // the ids that were passed to the service.
                if (StringUtils.isBlank(funcOperationInfos[i].id)) {
                    String id = ObjectUtility.getNewObjectID36();
                    funcOperationInfos[i].id = id;
                }
                funcOps[i] = changeFuncOperationInfoToEntity(funcOperationInfos[i]);
            }
            // All entities go to the service in a single call and its boolean comes back
            // unchanged; a null array or a null element throws inside the try and ends as VCIError
            // "0".
            res = service.saveFuncOperation(funcOps);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
        return res;
    }

    /**
     * 更新状态和名称
     *
     * @param id
     * @param alias
     * @param isSelected
     * @return
     * @throws VCIError
     */
    public boolean updateFuncOperation(String id, String alias, boolean isSelected) throws VCIError {
        boolean res = true;
        try {
            // Only id, alias and selection state are sent, so no info-to-entity mapping happens
            // here.
            res = service.updateFuncOperation(id, alias, isSelected);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
        return res;
    }

    public boolean deleteFuncOperation(FuncOperationInfo info) throws VCIError {
        boolean res = true;
        try {
            // The whole info is mapped, not just its id, so the service receives every field the
            // caller set.
            res = service.deleteFuncOperation(changeFuncOperationInfoToEntity(info));
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
        return res;
    }

    public FuncOperationInfo[] getFuncOperationByModule(String functionId, String operateId, boolean onlyIsValid) throws VCIError {
        FuncOperationInfo[] infos = null;
        try {
            List<FuncOperation> ls = service.getFuncOperationByModule(functionId, operateId, onlyIsValid);
            // The array is sized from the list, so an empty result gives a zero-length array
            // rather than null.
            infos = new FuncOperationInfo[ls.size()];
            for (int i = 0; i < ls.size(); i++) {
                infos[i] = changeFuncOperationEntityToInfo(ls.get(i));
            }
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
        return infos;
    }

    /**
     * 根据模块id和标识符获得操作
     *
     * @param funcId
     * @param identify
     * @return
     * @throws VCIError
     */
    public FuncOperationInfo getFuncOperationByIdentify(String funcId, String identify) throws VCIError {

        try {
            // There is no null check here; if the service returns null, the mapper's dereference
            // throws and the caller receives VCIError "0".
            FuncOperation funcOperation = service.getFuncOperationByIdentify(funcId, identify);
            return changeFuncOperationEntityToInfo(funcOperation);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
    }

    /**
     * Copies fields one to one with no defaulting, so nulls in the info pass into the entity, and
     * the id must already be set when the service needs one.
     */
    private FuncOperation changeFuncOperationInfoToEntity(FuncOperationInfo info) {
        FuncOperation funcOperation = new FuncOperation();
        funcOperation.setId(info.id);
        funcOperation.setFuncoid(info.funcId);
        funcOperation.setNumber(info.number);
        funcOperation.setOperoid(info.operId);
        funcOperation.setOperName(info.operName);
        funcOperation.setOperIndntify(info.operIndentify);
        funcOperation.setOperAlias(info.operAlias);
        funcOperation.setOperDesc(info.operDesc);
        funcOperation.setIsValid(info.isValid);
        return funcOperation;
    }

    private FuncOperationInfo changeFuncOperationEntityToInfo(FuncOperation funcOperation) {
        FuncOperationInfo info = new FuncOperationInfo();
        // Each string that is null on the entity becomes "", so the returned info never holds a
        // null string; number and isValid are copied as they are.
        info.id = funcOperation.getId() == null ? "" : funcOperation.getId();
        info.funcId = funcOperation.getFuncoid() == null ? "" : funcOperation.getFuncoid();
        info.number = funcOperation.getNumber();
        info.operId = funcOperation.getOperoid() == null ? "" : funcOperation.getOperoid();
        info.operName = funcOperation.getOperName() == null ? "" : funcOperation.getOperName();
        info.operIndentify = funcOperation.getOperIndntify() == null ? "" : funcOperation.getOperIndntify();
        info.operAlias = funcOperation.getOperAlias() == null ? "" : funcOperation.getOperAlias();
        info.operDesc = funcOperation.getOperDesc() == null ? "" : funcOperation.getOperDesc();
        info.isValid = funcOperation.getIsValid();
        return info;
    }

    /**
     * 保存方法
     *
     * @param funcOperationInfo
     * @return
     * @throws VCIError
     */
    public String saveFunOper(FuncOperationInfo funcOperationInfo) throws VCIError {
        String res = "";
        // Generates a missing id before the try, in the same way as saveFuncOperation, so the
        // entity and the caller's info share the id.
        if (StringUtils.isBlank(funcOperationInfo.id)) {
            String id = ObjectUtility.getNewObjectID36();
            funcOperationInfo.id = id;
        }
        try {
            res = service.saveFunOper(changeFuncOperationInfoToEntity(funcOperationInfo));
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
        return res;
    }

    /**
     * 保存方法
     *
     * @param funcOperationInfo
     * @return
     * @throws VCIError
     */
    public boolean saveFuncOperation2(FuncOperationInfo funcOperationInfo) throws VCIError {
        boolean res = true;

        try {
            // The id is passed through as given, even when blank; no new id is generated on this
            // path.
            res = service.saveFuncOperation2(changeFuncOperationInfoToEntity(funcOperationInfo));
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
        return res;
    }

    /**
     * 更新方法
     *
     * @param funcOperationInfo
     * @return
     * @throws VCIError
     */
    public boolean updateOperation(FuncOperationInfo funcOperationInfo, String dataOperName, String plFuncOid) throws VCIError {
        boolean res = true;
        try {
            // dataOperName and plFuncOid are forwarded untouched alongside the mapped entity.
            res = service.updateOperation(changeFuncOperationInfoToEntity(funcOperationInfo), dataOperName, plFuncOid);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
        return res;
    }

    /**
     * 查询重名方法
     *
     * @param dataOperName
     * @return
     * @throws VCIError
     */
    public boolean selSameOper(String dataOperName, String plFuncOid) throws VCIError {
        boolean same = false;
        try {
            // What true means is decided by the service; this method only wraps failures.
            same = service.selSameOper(dataOperName, plFuncOid);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw new VCIError("0", new String[0]);
        }
        return same;
    }


}
