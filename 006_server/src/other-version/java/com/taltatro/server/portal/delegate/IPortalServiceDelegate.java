package com.taltatro.server.portal.delegate;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.Constraint;
import com.taltatro.corba.portal.data.PLAction;
import com.taltatro.corba.portal.data.PLActionCls;
import com.taltatro.corba.portal.data.PLActionParam;
import com.taltatro.corba.portal.data.PLCommandParameter;
import com.taltatro.corba.portal.data.PLPageDefination;
import com.taltatro.corba.portal.data.PLTabButton;
import com.taltatro.corba.portal.data.PLTabPage;
import com.taltatro.corba.portal.data.PLTypeAction;
import com.taltatro.corba.portal.data.PLUILayout;
import com.taltatro.corba.portal.data.PortalVI;

import org.omg.CORBA.IntHolder;

/**
 * 门户管理系统
 * 
 */
public interface IPortalServiceDelegate {
    /**
     * 增加门户试图
     *
     * @param portalVI
     *            VI 
     * @return
     * @throws Throwable 
     */
    boolean savePortalVI(PortalVI portalVI) throws Throwable;

    /**
     * 增加门户试图
     *
     * @param portalVIs
     *            VI 数组
     * @return
     * @throws Throwable 
     */
    boolean batchSavePortalVI(PortalVI[] portalVIs) throws Throwable;

    /**
     * 更新门户试图
     *
     * @param portalVI
     *            VI 需要更新的VI
     * @return
     * @throws Throwable 
     */
    boolean updatePortalVI(PortalVI portalVI) throws Throwable;

    /**
     * 删除门户试图
     *
     * @param portalVI
     *            VI 需要删除的VI
     * @return
     * @throws Throwable 
     */
    boolean deletePortalVI(PortalVI portalVI) throws Throwable;
    
    /**
     * 删除门户试图
     *
     * @param id
     *            VI的Id
     * @return
     * @throws Throwable 
     */
    boolean deletePortalVIByID(String id) throws Throwable;
    

	/**
	 * 根据特定类型获取所有试图
	 * 
	 * @param typeName 类型名称
	 * @return
	 * @throws Throwable 
	 */
	public PortalVI[] getPortalVIArrayByTypeName(String typeName)
		throws Throwable ;
	
	/**
	 * 根据特定类型获取分页所有试图
	 * 
	 * @param typeName 类型名称
	 * @param pageNo 当前页
	 * @param pageSize 每页记录数
	 * @return
	 * @throws Throwable 
	 */
	public PortalVI[] getPagePortalVIArrayByTypeName(String typeName,
			long pageNo, long pageSize) throws Throwable ;

	/**
	 * 根据查询条件获取所有分页试图
	 * 
	 * @param typeName 类型接口
	 * @param conditionType 查询关键字类型
	 * @param condition 查询关键字
	 * @param pageNo 当前页
	 * @param pageSize 每页记录数
	 * @return
	 * @throws Throwable 
	 */
	public PortalVI[] getPagePortalVIArrayByCondition(String typeName,
			short conditionType, String condition, long pageNo, long pageSize)
			throws Throwable ;

	/**
	 * 根据查询分页信息条件获取所有分页试图
	 * 
	 * @param typeName 类型接口
	 * @param condition 查询关键字
	 * @param sortField 排序的字段
	 *            short类型 1代表名称 2 代表创建时间排序
	 * @param sortOrder 排序的顺序
	 *            short类型 大于零升序 非大于0降序
	 *  @param pageNo 当前页
	 * @param pageSize 每页记录数
	 * @return
	 * @throws Throwable 
	 */
	public PortalVI[] getPagePortalVIArrayByPageInfo(String typeName,
			String condition, short sortField, short sortOrder, long pageNo,
			long pageSize, IntHolder totalCount) throws Throwable
			;

	/**
	 * 级联删除分页试图接口
	 *  @param oids 关联分页试图接口的oids
	 * @return true or false
	 * @throws Throwable 
	 */
	public boolean deletePagePortalVIForCascade(String[] oids)
			throws Throwable ;

	/**
	 * 根据接口类型查询试图记录数
	 * @param typeName 类型接口
	 * @return
	 * @throws Throwable 
	 */
	public int getPortalVICountByTypeName(String typeName) throws Throwable ;

	/**
	 * 根据类型查询分页的记录数
	 * @param typeName 类型接口
	 * @param conditionType 查询关键字类型
	 * @param condition 查询关键字
	 * @return
	 * @throws Throwable 
	 */
	public int getPortalVICountByCondition(String typeName, int conditionType,
			String condition) throws Throwable ;

	/**
	 * 根据ID查询特定的VI
	 * @param id VIId
	 * @return
	 * @throws Throwable 
	 */
	public PortalVI getPortalVIById(String id) throws Throwable ;

	/**
	 * 根据VI的唯一代码查询VI
	 * @param symbol VI唯一代码
	 * @return
	 * @throws Throwable 
	 */
	public PortalVI getPortalVIBySymbol(String symbol) throws Throwable ;

	/**
	 * 增加动作对象
	 * @param action 动作对象
	 * @return
	 * @throws Throwable 
	 */
	public boolean savePLAction(PLAction action) throws Throwable ;

	/**
	 * 更新动作对象
	 * @param action 更新对象
	 * @return
	 * @throws Throwable 
	 */
	public boolean updatePLAction(PLAction action) throws Throwable ;

	/**
	 * 删除动作对象
	 * @param action 删除的Action
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLAction(PLAction action) throws Throwable ;

	/**
	 * 根据ID删除
	 * @param id ID
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLActionByID(String id) throws Throwable ;

	/**
	 * 增加Command的参数接口
	 * @param commandParameter Command的参数接口
	 * @return
	 * @throws Throwable 
	 */
	public boolean savePLCommandParameter(PLCommandParameter commandParameter)
			throws Throwable ;

	/**
	 * 批量保存Command的参数接口
	 * @param commandParameters Command的参数接口集合
	 * @return
	 * @throws Throwable 
	 */
	public boolean batchSavePLCommandParameter(
			PLCommandParameter[] commandParameters) throws Throwable ;

	/**
	 * 更新Command的参数接口
	 * @param commandParameter Command的参数接口
	 * @return
	 * @throws Throwable 
	 */
	public boolean updatePLCommandParameter(PLCommandParameter commandParameter)
			throws Throwable ;

	/**
	 * 删除Command的参数接口
	 * @param commandParameter Command的参数接口
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLCommandParameter(PLCommandParameter commandParameter)
			throws Throwable ;

	/**
	 * 根据ID删除Command的参数
	 * @param id ID
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLCommandParameterByID(String id)
			throws Throwable ;

	/**
	 * 根据TABButtonId删除PLCommandParameter
	 * @param tabButtonId tabButtonId
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLCommandParameterByTabButtonId(String tabButtonId)
			throws Throwable ;

	/**
	 * 增加试图内容区接口字典表
	 * @param uiLayout 内容区接口字典对象
	 * @return
	 * @throws Throwable 
	 */
	public boolean savePLUILayout(PLUILayout uiLayout) throws Throwable ;

	/**
	 * 批量增加试图内容区接口字典表
	 * @param uiLayouts 内容区接口字典集合
	 * @return
	 * @throws Throwable 
	 */
	public boolean batchSavePLUILayout(PLUILayout[] uiLayouts) throws Throwable ;

	/**
	 * 更新试图内容区接口字典表
	 * @param uiLayout 需要更新的接口字典
	 * @return
	 * @throws Throwable 
	 */
	public boolean updatePLUILayout(PLUILayout uiLayout) throws Throwable ;

	/**
	 * 删除试图内容区布局
	 * @param uiLayout 试图内容区布局
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLUILayout(PLUILayout uiLayout) throws Throwable ;

	/**
	 * 根据标识删除试图内容区接口字典表
	 * @param id 标识
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLUILayoutByID(String id) throws Throwable ;

	/**
	 * 根据oids序列集合级联清除分页接口
	 * @param oids 分页集合序列
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLUILayoutByOidsForCascade(String[] oids)
			throws Throwable ;

	/**
	 * 增加试图按钮后台处理对象
	 * @param tabButton 试图按钮
	 * @return
	 * @throws Throwable 
	 */
	public boolean savePLTabButton(PLTabButton tabButton) throws Throwable ;

	/**
	 * 门户增加按钮
	 * @param tabButtons 按钮
	 * @param commandParameters 按钮对应的command内容
	 * @return
	 * @throws Throwable 
	 */
	public boolean savePLTabButtonAndParams(PLTabButton[] tabButtons,
			PLCommandParameter[] commandParameters) throws Throwable ;

	/**
	 * 批量插入试图按钮
	 * @param tabButtons 试图按钮
	 * @return
	 * @throws Throwable 
	 */
	public boolean batchSavePLTabButton(PLTabButton[] tabButtons)
			throws Throwable ;

	/**
	 * 更新试图按钮
	 * @param tabButton 试图按钮
	 * @return
	 * @throws Throwable 
	 */
	public boolean updatePLTabButton(PLTabButton tabButton) throws Throwable ;

	/**
	 * 删除试图按钮
	 * @param tabButton 试图按钮
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLTabButton(PLTabButton tabButton) throws Throwable ;

	/**
	 * 根据标识删除试图按钮
	 * @param id 标识
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLTabButtonByID(String id) throws Throwable ;

	/**
	 * 根据分页序列集合级联删除试图按钮
	 * @param oids 分页序列集合
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLTabButtonByOidsForCascade(String[] oids)
			throws Throwable ;

	/**
	 * 增加门户试图分页接口
	 * @param tabPage 门户分页接口
	 * @return
	 * @throws Throwable 
	 */
	public boolean savePLTabPage(PLTabPage tabPage) throws Throwable ;

	/**
	 * 批量增加门户试图分页接口
	 * @param tabPages 门户分页接口集合
	 * @return
	 * @throws Throwable 
	 */
	public boolean batchSavePLTabPage(PLTabPage[] tabPages) throws Throwable ;

	/**
	 * 更新门户试图分页接口
	 * @param tabPage 需要更新的分页
	 * @return
	 * @throws Throwable 
	 */
	public boolean updatePLTabPage(PLTabPage tabPage) throws Throwable ;

	/**
	 * 删除门户试图接口分页
	 * @param tabPage 门户试图分页
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLTabPage(PLTabPage tabPage) throws Throwable ;

	/**
	 * 根据标识删除试图分页接口
	 * @param id 标识
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLTabPageByID(String id) throws Throwable ;

	/**
	 * 级联删除门户试图分页接口
	 * @param oids 分页序列集合
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLTabPageByOidsForCascade(String[] oids)
			throws Throwable ;

	/**
	 * 根据ID查询动作对象
	 * @param id ID
	 * @return
	 * @throws Throwable 
	 */
	public PLAction getPLActionById(String id) throws Throwable ;

	/**
	 * 获取所有的动作对象
	 * @return
	 * @throws Throwable 
	 */
	public PLAction[] getAllPLAction() throws Throwable ;

	/**
	 * 根据ID查询命令的参数对象
	 * @param id ID
	 * @return
	 * @throws Throwable 
	 */
	public PLCommandParameter getPLCommandParameterById(String id)
			throws Throwable ;

	/**
	 * 根据命令ID查询
	 * @param commandOId 命令ID
	 * @return
	 * @throws Throwable 
	 */
	public PLCommandParameter[] getPLCommandParametersByCommandOId(
			String commandOId) throws Throwable ;

	/**
	 * 根据ID查询VI布局接口字典
	 * @param id ID
	 * @return
	 * @throws Throwable 
	 */
	public PLUILayout getPLUILayoutById(String id) throws Throwable ;

	/**
	 * 根据上级ID查询请求VI布局接口字典
	 * @param pageOId 页面级的ID
	 * @return
	 * @throws Throwable 
	 */
	public PLUILayout[] getPLUILayoutEntity(String pageOId)
			throws Throwable ;

	/**
	 * 根据类型名称查询所有内容布局
	 * 
	 * @param relatedType
	 *            类型名称
	 * @return
	 * @throws Throwable 
	 */
	public PLUILayout[] getPLUILayoutsByRelatedType(String relatedType)
			throws Throwable ;

	/**
	 * 根据属性查询现有的布局
	 * @param relatedType 类型接口
	 * @param symbol 符号
	 * @param condition 条件
	 * @param pageNo 页码
	 * @param pageSize 每页记录数
	 * @param totalCount 总记录数
	 * @return
	 * @throws Throwable 
	 */
	public PLUILayout[] getPLUILayoutsByRelatedTypeAndQueryInfo(
			String relatedType, String symbol, String condition, int pageNo,
			int pageSize, IntHolder totalCount) throws Throwable ;

	/**
	 * 根据ID 和指定的TABPAGEID 查询
	 * @param pageOId 页面ID
	 * @param tabOId TabPageID
	 * @return
	 * @throws Throwable 
	 */
	public PLUILayout[] getPLUILayoutEntity(String pageOId, String tabOId)
			throws Throwable ;

	/**
	 * 根据ID查询TabPage
	 * @param id id
	 * @return
	 * @throws Throwable 
	 */
	public PLTabPage getPLTabPageById(String id) throws Throwable ;

	/**
	 * 根据上级页面ID查询
	 * @param pageDefinationOId 页面数据ID
	 * @return
	 * @throws Throwable 
	 */
	public PLTabPage[] getPLTabPagesByPageDefinationOId(String pageDefinationOId)
			throws Throwable ;

	/**
	 * 获取TABPAGE
	 * @param contextId contextId
	 * @param type type
	 * @return
	 * @throws Throwable 
	 */
	public PLTabPage[] getTabPagesByContextIdAndType(String contextId, int type)
			throws Throwable ;

	/**
	 * 根据标识符获取实体
	 * @param id 标识符
	 * @return
	 * @throws Throwable 
	 */
	public PLTabButton getPLTabButtonById(String id) throws Throwable ;

	/**
	 * 根据TabPage获取Button
	 * @param tableOId TabPage标示
	 * @return
	 * @throws Throwable 
	 */
	public PLTabButton[] getPLTabButtonsByTableOId(String tableOId)
			throws Throwable ;

	/**
	 * 增加布局定义
	 * 
	 * @param pageDefination
	 *            布局定义接口对象
	 * @return
	 * @throws Throwable 
	 */
	public boolean savePLPageDefination(PLPageDefination pageDefination)
			throws Throwable ;

	/**
	 * 批量增加布局定义
	 *  @param pageDefinations 布局定义接口集合
	 * @return
	 * @throws Throwable 
	 */
	public boolean batchSavePLPageDefination(
			PLPageDefination[] pageDefinations) throws Throwable ;

	/**
	 *更新布局定义
	 * @param pageDefination 布局定义接口对象
	 * @return
	 * @throws Throwable 
	 */
	public boolean updatePLPageDefination(PLPageDefination pageDefination)
			throws Throwable ;

	/**
	 * 删除布局定义
	 * @param pageDefination 布局定义对象
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLPageDefination(PLPageDefination pageDefination)
			throws Throwable ;

	/**
	 * 根据标示删除布局定义
	 * @param id 标示
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLPageDefinationByID(String id)
			throws Throwable ;

	/**
	 * 根据上级序列删除布局定义
	 * @param oids 序列集合
	 * @return
	 * @throws Throwable 
	 */
	public boolean deletePLPageDefinationByOidsForCascade(String[] oids)
			throws Throwable ;

	/**
	 * 根据标识查询布局定义
	 * @param id 标识
	 * @return
	 * @throws Throwable 
	 */
	public PLPageDefination getPLPageDefinationById(String id)
			throws Throwable ;

	/**
	 * 根据上级上下文标识查询布局定义
	 * @param pageContextOId 上级上下文标识
	 * @return
	 * @throws Throwable 
	 */
	public PLPageDefination[] getPLPageDefinationsByPageContextOId(
			String pageContextOId) throws Throwable ;

	/**
	 * 根据类型和代码获取门户分页
	 * @param type type
	 * @param code code
	 * @return
	 * @throws Throwable 
	 */
	public PLTabPage[] getPLTabPagesByTypeANDCode(String type, String code)
			throws Throwable ;

	/**
	 * 根据类型名称和VI创建名称获取VI
	 * @param typeName 类型名称
	 * @param viName VI创建名称
	 * @return
	 * @throws Throwable 
	 */
	public PortalVI getPortalVIByTypeNameAndVIName(String typeName, String viName)
			throws Throwable ;

	/**
	 * 根据约束信息获取门户动作
	 * @param constraints 门户动作约束信息
	 * @return
	 * @throws Throwable 
	 */
	public PLAction[] getPLActionsByConsArray(Constraint[] constraints)
			throws Throwable ;

	/**
	 *根据约束获取class
	 * @return 返回符合条件的ACTION的归类
	 * @throws VCIError 
	 */
	public PLActionCls[] getPLActionClsArray() throws VCIError ;
	
	
	/**
	 * 增加动作归类
	 * @param actionCls
	 * @return 成功：返回转换为string型的id信息或者为null
	 */
	public String creaetePLActionCls(PLActionCls actionCls);
	
	/**
	 * 编辑动作归类
	 * @param actionCls
	 * @return 成功：返回转换为string型的id信息或者为null
	 */
	public String editPLActionCls(PLActionCls actionCls);
	
	/**
	 * 根据id删除动作归类
	 * @param id
	 * @return 成功：返回转换为string型的id信息或者为null
	 */
	public String deletePLActionClsById(String id);
	/**
	 * 获取程序动作中的参数
	 * @param actionId action id
	 * @return
	 * @throws VCIError 
	 */
	public PLActionParam[] getPLActionParamArrayByActionId(String actionId)
		throws VCIError ;


	/**
	 * 添加动作参数
	 * @param actionParam
	 * @return 成功返回id
	 */
	public String createPLActionParam(PLActionParam actionParam);
	/**
	 * 批量添加动作参数
	 * @param actionParams
	 * @return
	 */
	public String createPLActionParamBatch(PLActionParam[] actionParams);

	/**
	 * 修改动作参数
	 * @param actionParam
	 * @return 成功返回id
	 */
	public String editPLActionParam(PLActionParam actionParam);
	/**
	 * 删除参数信息
	 * @param id 参数id
	 * @return
	 */
	public String deletePLActionParam(String id);
	
	/**
	 * 保存类型动作关系
	 * 
	 * @param typeAction
	 *            类型动作关系接口对象
	 * @return true or false
	 * @throws Throwable 
	 */
	boolean savePLTypeActionEntity(PLTypeAction typeAction)
			throws Throwable ;

	/**
	 * 删除一组类型动作关系
	 * 
	 * @param typeName
	 *            类型名称
	 * @param actionLabel 
	 * @return true or false
	 * @throws Throwable 
	 */
    boolean deletePLTypeActionEntityByTypeAndAction(String typeName, String actionLabel) throws Throwable;
	/**
	 * 根据类型名称获取所有实体对象
	 * 
	 * @param typeName
	 *            类型名称
	 * @return
	 * @throws Throwable 
	 */
	PLAction[] getAllPLActionEntityByType(String typeName)
			throws Throwable ;

	boolean judgeUpdateButton(int typeVal, String buttonOid, String typeName)
			throws Throwable;
	
	/**
	 * cmdNames is a single String, not an array like the oids taken by the cascade deletes, so
	 * several names must arrive packed into one value.
	 */
	boolean judgeDeleteButton(String buttonOid, String cmdNames)
			throws Throwable;

	/**
	 * The getAll methods take no page number or size, so each one returns every stored record in
	 * one array. They declare Throwable, so callers must catch Throwable and not only Exception.
	 */
	PLUILayout[] getAllPLUILayouts() throws Throwable;

	PLTabPage[] getAllPLTabPages() throws Throwable;

	PLPageDefination[] getAllPLPageDefinations() throws Throwable;

	PLTabButton[] getAllPLTabButtons() throws Throwable;

	PLCommandParameter[] getAllPLCommandParameters() throws Throwable;

	PortalVI[] getAllPortalVI() throws Throwable;

	/**
	 * This returns an array rather than one VI, so callers must expect several matches for the
	 * same symbol and typeName; getPortalVIBySymbol returns a single VI.
	 */
	PortalVI[] getPortalVIBySymbolAndTypeName(String symbol, String typeName) throws Throwable;

	/**
	 * totalCount is a CORBA IntHolder, an out-parameter. The callee writes the total into
	 * totalCount.value, so the caller passes a holder in and reads value after the call returns.
	 */
	PortalVI[] getPortalVIByQueryInfo(String typeName, int i, String query,
			int pageSize, IntHolder totalCount) throws Throwable;

	PLPageDefination[] getAllPLPageDefinationsWithNoConf() throws Throwable;

	/**
	 * @param tabPageOIds 选中的tabPage的OID
	 * @param uiLayout 选中的uiLayout
	 * @param layoutType tabPage在uiLayout中的类型
	 * @return
	 */
	boolean copyTabPageToPageLayout(String[] tabPageOIds, PLUILayout uiLayout,
			short layoutType) throws Throwable;

	/**
	 * @param componentOIds 被复制的组件的OID数组
	 * @param tabPage 复制到的新的tabPage
	 * @return
	 */
	boolean copyComptToTabPage(String[] componentOIds, PLTabPage tabPage) throws Throwable;

}
