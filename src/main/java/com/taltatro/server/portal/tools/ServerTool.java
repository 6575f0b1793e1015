/*
 * Converts portal records between the public-field objects in the corba data package and the
 * server's entity objects, one static pair of methods per record type, plus Default builders for
 * several types. Methods that build an object from an entity replace null values: a null String
 * becomes "", a null Short becomes 0 (1 for the page definition type), and a Date becomes its
 * epoch milliseconds, or 0 when null. Methods that build an entity from an object copy values as
 * they are, so nulls pass through, and they leave create and modify times unset. The class holds
 * no state that the methods share, so they can be called in any order.
 */
package com.taltatro.server.portal.tools;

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
import com.taltatro.server.portal.entity.PLActionClsEntity;
import com.taltatro.server.portal.entity.PLActionEntity;
import com.taltatro.server.portal.entity.PLActionParamEntity;
import com.taltatro.server.portal.entity.PLCommandParameterEntity;
import com.taltatro.server.portal.entity.PLIconEntity;
import com.taltatro.server.portal.entity.PLPageDefinationEntity;
import com.taltatro.server.portal.entity.PLTabButtonEntity;
import com.taltatro.server.portal.entity.PLTabPageEntity;
import com.taltatro.server.portal.entity.PLTypeActionEntity;
import com.taltatro.server.portal.entity.PLUILayoutEntity;
import com.taltatro.server.portal.entity.PortalVIEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerTool {
	/**
	 * Pattern for a 24-hour timestamp that df is built from. df is created once, when the class is
	 * initialised, so reassigning DATE_FORMAT later does not change df.
	 */
	private static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static DateFormat df = new SimpleDateFormat(DATE_FORMAT);

	/**
	 * Converts a PortalVI into a PortalVIEntity.
	 */
	public static PortalVIEntity getPortalVIEntity(PortalVI obj) {
		if (obj == null) {
			return null;
		}
		PortalVIEntity ent = new PortalVIEntity();
		// Every field is copied as it is, so a null string on obj stays null on the entity, unlike
		// the reverse direction.
		ent.setId(obj.id);
		ent.setTypeFlag(obj.typeFlag);
		ent.setTypeName(obj.typeName);
		ent.setViName(obj.viName);
		ent.setViType(obj.viType);
		ent.setPrm(obj.prm);
		return ent;
	}

	/**
	 * Converts a PortalVIEntity into a PortalVI, replacing null strings with "".
	 */
	public static PortalVI getPortalVI(PortalVIEntity ent) {
		if (ent == null) {
			return null;
		}
		PortalVI obj = new PortalVI();
		String value = null;
		// Each string is read once into value, and "" is stored if it is null. typeFlag and viType
		// are assigned directly, with no substitution.
		value = ent.getId();
		obj.id = (value == null ? "" : value);
		obj.typeFlag = ent.getTypeFlag();
		value = ent.getTypeName();
		obj.typeName = (value == null ? "" : value);
		value = ent.getViName();
		obj.viName = (value == null ? "" : value);
		obj.viType = ent.getViType();
		value = ent.getPrm();
		obj.prm = (value == null ? "" : value);

		return obj;
	}

	/**
	 * Builds a PortalVI with every field filled in: empty strings and zero flags. This is the same
	 * result getPortalVI gives for an entity whose strings are null and whose flags are 0.
	 */
	public static PortalVI getDefaultPortalVI() {
		PortalVI obj = new PortalVI();
		obj.id = "";
		obj.typeFlag = 0;
		obj.typeName = "";
		obj.viName = "";
		obj.viType = 0;
		obj.prm = "";
		return obj;
	}

	/**
	 * Copies the three strings as they are. A null argument returns null instead of an entity.
	 */
	public static PLTypeActionEntity getPLTypeActionEntity(PLTypeAction obj) {
		if (obj == null) {
			return null;
		}
		PLTypeActionEntity ent = new PLTypeActionEntity();
		ent.setPlOId(obj.plOId);
		ent.setActionoId(obj.actionoId);
		ent.setTypeName(obj.typeName);
		return ent;
	}

	/**
	 * Converts a PLTypeActionEntity into a PLTypeAction.
	 */
	public static PLTypeAction getPLTypeAction(PLTypeActionEntity ent) {
		if (ent == null) {
			return null;
		}
		PLTypeAction obj = new PLTypeAction();
		// Same rule as the other entity-to-object methods: each null string becomes "", so callers
		// can read the fields without checking for null.
		String plOid = ent.getPlOId();
		obj.plOId = plOid == null ? "" : plOid;
		String actionOid = ent.getActionoId();
		obj.actionoId = actionOid == null ? "" : actionOid;
		String typeName = ent.getTypeName();
		obj.typeName = typeName == null ? "" : typeName;
		return obj;
	}

	/**
	 * Copies the identity, text and user fields as they are. plCreateTime and plModifyTime are not
	 * read here, so the entity's times are not set by this conversion.
	 */
	public static PLActionEntity getPLActionEntity(PLAction obj) {
		if (obj == null) {
			return null;
		}
		PLActionEntity ent = new PLActionEntity();
		ent.setPlOId(obj.plOId);
		ent.setPlCode(obj.plCode);
		ent.setPlName(obj.plName);
		ent.setPlBSUrl(obj.plBSUrl);
		ent.setPlCSClass(obj.plCSClass);
		ent.setPlDesc(obj.plDesc);
		ent.setPlTypeType(obj.plTypeType);
		ent.setPlCreateUser(obj.plCreateUser);
		ent.setPlModifyUser(obj.plModifyUser);
		ent.setPlLicensOrs(obj.plLicensOrs);
		ent.setPlActionCls(obj.plActionCls);

		return ent;
	}

	public static PLAction getPLAction(PLActionEntity ent) {
		if (ent == null) {
			return null;
		}
		// Builds the object field by field. Strings go through value and become "" when null, and
		// the two Date fields go through dateValue.
		PLAction obj = new PLAction();
		String value = null;
		value = ent.getPlOId();
		obj.plOId = (value == null ? "" : value);
		value = ent.getPlCode();
		obj.plCode = (value == null ? "" : value);
		value = ent.getPlName();
		obj.plName = (value == null ? "" : value);
		value = ent.getPlBSUrl();
		obj.plBSUrl = (value == null ? "" : value);
		value = ent.getPlCSClass();
		obj.plCSClass = (value == null ? "" : value);
		value = ent.getPlDesc();
		obj.plDesc = (value == null ? "" : value);
		value = ent.getPlTypeType();
		obj.plTypeType = (value == null ? "" : value);
		Date dateValue = null;
		dateValue = ent.getPlCreateTime();
		// A Date is stored as its epoch milliseconds: one second after the epoch gives 1000, and
		// null gives 0. A stored 0 therefore cannot tell a missing time apart from the epoch
		// itself.
		obj.plCreateTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlCreateUser();
		obj.plCreateUser = (value == null ? "" : value);
		dateValue = ent.getPlModifyTime();
		obj.plModifyTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlModifyUser();
		obj.plModifyUser = (value == null ? "" : value);
		value = ent.getPlLicensOrs();
		obj.plLicensOrs = (value == null ? "" : value);
		value = ent.getPlActionCls();
		obj.plActionCls = (value == null ? "" : value);

		return obj;
	}

	/**
	 * Builds a placeholder PLAction whose listed string fields are "" and whose two times are 0.
	 */
	public static PLAction getDefaultPLAction() {
		PLAction obj = new PLAction();
		obj.plOId = "";
		obj.plCode = "";
		obj.plName = "";
		obj.plBSUrl = "";
		obj.plCSClass = "";
		obj.plTypeType = "";
		obj.plCreateTime = 0;
		obj.plCreateUser = "";
		obj.plModifyTime = 0;
		obj.plModifyUser = "";
		obj.plLicensOrs = "";
		return obj;
	}

	/**
	 * Copies the key, value and ownership fields as they are. The create and modify times are not
	 * carried over to the entity.
	 */
	public static PLCommandParameterEntity getPLCommandParameterEntity(PLCommandParameter obj) {
		if (obj == null) {
			return null;
		}
		PLCommandParameterEntity ent = new PLCommandParameterEntity();
		ent.setPlOId(obj.plOId);
		ent.setPlCommandOId(obj.plCommandOId);
		ent.setPlKey(obj.plKey);
		ent.setPlValue(obj.plValue);
		ent.setPlCreateUser(obj.plCreateUser);
		ent.setPlModifyUser(obj.plModifyUser);
		ent.setPlLicensOrs(obj.plLicensOrs);

		return ent;
	}

	/**
	 * Maps a stored command parameter back using the shared rules: null strings become "" and null
	 * Dates become 0, otherwise epoch milliseconds.
	 */
	public static PLCommandParameter getPLCommandParameter(PLCommandParameterEntity ent) {
		if (ent == null) {
			return null;
		}
		PLCommandParameter obj = new PLCommandParameter();
		String value = null;
		value = ent.getPlOId();
		obj.plOId = (value == null ? "" : value);
		value = ent.getPlCommandOId();
		obj.plCommandOId = (value == null ? "" : value);
		value = ent.getPlKey();
		obj.plKey = (value == null ? "" : value);
		value = ent.getPlValue();
		obj.plValue = (value == null ? "" : value);
		Date dateValue = null;
		dateValue = ent.getPlCreateTime();
		obj.plCreateTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlCreateUser();
		obj.plCreateUser = (value == null ? "" : value);
		dateValue = ent.getPlModifyTime();
		obj.plModifyTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlModifyUser();
		obj.plModifyUser = (value == null ? "" : value);
		value = ent.getPlLicensOrs();
		obj.plLicensOrs = (value == null ? "" : value);

		return obj;
	}

	/**
	 * Placeholder parameter with empty strings and zero times, for code that needs a non-null
	 * value with no stored row behind it.
	 */
	public static PLCommandParameter getDefaultPLCommandParameter() {
		PLCommandParameter obj = new PLCommandParameter();
		obj.plOId = "";
		obj.plCommandOId = "";
		obj.plKey = "";
		obj.plValue = "";
		obj.plCreateTime = 0;
		obj.plCreateUser = "";
		obj.plModifyTime = 0;
		obj.plModifyUser = "";
		obj.plLicensOrs = "";
		return obj;
	}

	/**
	 * The three show flags are passed through directly, along with the text fields. Time fields
	 * are not set on the entity here.
	 */
	public static PLUILayoutEntity getPLUILayoutEntity(PLUILayout obj) {
		if (obj == null) {
			return null;
		}
		PLUILayoutEntity ent = new PLUILayoutEntity();
		ent.setPlOId(obj.plOId);
		ent.setPlCode(obj.plCode);
		ent.setPlName(obj.plName);
		ent.setPlRelatedType(obj.plRelatedType);
		ent.setPlStyle(obj.plStyle);
		ent.setPlDesc(obj.plDesc);
		ent.setPlIsShowForm(obj.plIsShowForm);
		ent.setPlIsShowTab(obj.plIsShowTab);
		ent.setPlIsShowNavigator(obj.plIsShowNavigator);
		ent.setPlCreateUser(obj.plCreateUser);
		ent.setPlModifyUser(obj.plModifyUser);
		ent.setPlLicensOrs(obj.plLicensOrs);

		return ent;
	}

	public static PLUILayout getPLUILayout(PLUILayoutEntity ent) {
		if (ent == null) {
			return null;
		}
		PLUILayout obj = new PLUILayout();
		String value = null;
		value = ent.getPlOId();
		obj.plOId = (value == null ? "" : value);
		value = ent.getPlCode();
		obj.plCode = (value == null ? "" : value);
		value = ent.getPlName();
		obj.plName = (value == null ? "" : value);
		value = ent.getPlRelatedType();
		obj.plRelatedType = (value == null ? "" : value);
		value = ent.getPlStyle();
		obj.plStyle = (value == null ? "" : value);
		value = ent.getPlDesc();
		obj.plDesc = (value == null ? "" : value);
		// intValue is shared by the three show flags. A null Short becomes 0, and any other value
		// is unboxed, so a stored 1 stays 1.
		Short intValue = null;
		intValue = ent.getPlIsShowForm();
		obj.plIsShowForm = (intValue == null ? 0 : intValue);
		intValue = ent.getPlIsShowTab();
		obj.plIsShowTab = (intValue == null ? 0 : intValue);
		intValue = ent.getPlIsShowNavigator();
		obj.plIsShowNavigator = (intValue == null ? 0 : intValue);
		Date dateValue = null;
		dateValue = ent.getPlCreateTime();
		obj.plCreateTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlCreateUser();
		obj.plCreateUser = (value == null ? "" : value);
		dateValue = ent.getPlModifyTime();
		obj.plModifyTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlModifyUser();
		obj.plModifyUser = (value == null ? "" : value);
		value = ent.getPlLicensOrs();
		obj.plLicensOrs = (value == null ? "" : value);

		return obj;
	}

	/**
	 * Placeholder layout with empty strings, all three show flags 0 and both times 0.
	 */
	public static PLUILayout getDefaultPLUILayout() {
		PLUILayout obj = new PLUILayout();
		obj.plOId = "";
		obj.plCode = "";
		obj.plName = "";
		obj.plRelatedType = "";
		obj.plDesc = "";
		obj.plIsShowForm = 0;
		obj.plIsShowTab = 0;
		obj.plIsShowNavigator = 0;
		obj.plCreateTime = 0;
		obj.plCreateUser = "";
		obj.plModifyTime = 0;
		obj.plModifyUser = "";
		obj.plLicensOrs = "";
		return obj;
	}

	/**
	 * Copies all sixteen button fields as they are, including parent, icon path, authorization,
	 * display mode and show. It does not set times.
	 */
	public static PLTabButtonEntity getPLTabButtonEntity(PLTabButton obj) {
		if (obj == null) {
			return null;
		}
		PLTabButtonEntity ent = new PLTabButtonEntity();
		ent.setPlOId(obj.plOId);
		ent.setPlTableOId(obj.plTableOId);
		ent.setPlPageOId(obj.plPageOId);
		ent.setPlActionOId(obj.plActionOId);
		ent.setPlLabel(obj.plLabel);
		ent.setPlDesc(obj.plDesc);
		ent.setPlSeq(obj.plSeq);
		ent.setPlAreaType(obj.plAreaType);
		ent.setPlCreateUser(obj.plCreateUser);
		ent.setPlModifyUser(obj.plModifyUser);
		ent.setPlLicensOrs(obj.plLicensOrs);
		ent.setPlParentOid(obj.plParentOid);
		ent.setIconPath(obj.iconPath);
		ent.setAuthorization(obj.authorization);
		ent.setDisplayMode(obj.displayMode);
		ent.setShow(obj.show);

		return ent;
	}

	public static PLTabButton getPLTabButton(PLTabButtonEntity ent) {
		if (ent == null) {
			return null;
		}
		PLTabButton obj = new PLTabButton();
		String value = null;
		value = ent.getPlOId();
		obj.plOId = (value == null ? "" : value);
		value = ent.getPlTableOId();
		obj.plTableOId = (value == null ? "" : value);
		value = ent.getPlPageOId();
		obj.plPageOId = (value == null ? "" : value);
		value = ent.getPlActionOId();
		obj.plActionOId = (value == null ? "" : value);
		value = ent.getPlLabel();
		obj.plLabel = (value == null ? "" : value);
		// plAreaType is a String on the button, read and defaulted to "" like the other text
		// fields. On PLTabPage the same-named field is a Short.
		value = ent.getPlAreaType();
		obj.plAreaType = (value == null ? "" : value);
		value = ent.getPlDesc();
		obj.plDesc = (value == null ? "" : value);
		// plSeq is the only Short on the button. A null becomes 0, so buttons with no stored
		// sequence all report 0.
		Short intValue = null;
		intValue = ent.getPlSeq();
		obj.plSeq = (intValue == null ? 0 : intValue);
		Date dateValue = null;
		dateValue = ent.getPlCreateTime();
		obj.plCreateTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlCreateUser();
		obj.plCreateUser = (value == null ? "" : value);
		dateValue = ent.getPlModifyTime();
		obj.plModifyTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlModifyUser();
		obj.plModifyUser = (value == null ? "" : value);
		value = ent.getPlLicensOrs();
		obj.plLicensOrs = (value == null ? "" : value);
		value = ent.getPlParentOid();
		obj.plParentOid = (value == null ? "" : value);
		value = ent.getIconPath();
		obj.iconPath = (value == null ? "" : value);
		value = ent.getAuthorization();
		obj.authorization = (value == null ? "" : value);
		value = ent.getDisplayMode();
		obj.displayMode = (value == null ? "" : value);
		value = ent.getShow();
		obj.show = (value == null ? "" : value);
		return obj;
	}

	/**
	 * Placeholder button with empty strings, plSeq 0 and zero times.
	 */
	public static PLTabButton getDefaultPLTabButton() {
		PLTabButton obj = new PLTabButton();
		obj.plOId = "";
		obj.plTableOId = "";
		obj.plPageOId = "";
		obj.plActionOId = "";
		obj.plLabel = "";
		obj.plDesc = "";
		obj.plSeq = 0;
		obj.plCreateTime = 0;
		obj.plCreateUser = "";
		obj.plModifyTime = 0;
		obj.plModifyUser = "";
		obj.plLicensOrs = "";

		return obj;
	}

	/**
	 * Copies the page's text, flags and sequence as they are. It does not set times.
	 */
	public static PLTabPageEntity getPLTabPageEntity(PLTabPage obj) {
		if (obj == null) {
			return null;
		}
		PLTabPageEntity ent = new PLTabPageEntity();
		ent.setPlOId(obj.plOId);
		ent.setPlCode(obj.plCode);
		ent.setPlName(obj.plName);
		ent.setPlIsOpen(obj.plIsOpen);
		ent.setPlLabel(obj.plLabel);
		ent.setPlDesc(obj.plDesc);
		ent.setPlSeq(obj.plSeq);
		ent.setPlContextOId(obj.plContextOId);
		ent.setPlCreateUser(obj.plCreateUser);
		ent.setPlModifyUser(obj.plModifyUser);
		ent.setPlLicensOrs(obj.plLicensOrs);
		ent.setPlOpenExpression(obj.plOpenExpression);
		// The object's plAreaType goes into the entity property named AreaType, without the pl
		// prefix. getPLTabPage reads it back through getAreaType.
		ent.setAreaType(obj.plAreaType);
		ent.setPlUIParser(obj.plUIParser);
		ent.setPlExtAttr(obj.plExtAttr);
		
		return ent;
	}

	public static PLTabPage getPLTabPage(PLTabPageEntity ent) {
		if (ent == null) {
			return null;
		}
		PLTabPage obj = new PLTabPage();
		String value = null;
		value = ent.getPlOId();
		obj.plOId = (value == null ? "" : value);
		value = ent.getPlCode();
		obj.plCode = (value == null ? "" : value);
		value = ent.getPlName();
		obj.plName = (value == null ? "" : value);
		// intValue is reused for plIsOpen, plSeq and the area type. Each is reset from its own
		// getter before it is tested, so a null in one cannot carry over into another.
		Short intValue = null;
		intValue = ent.getPlIsOpen();
		obj.plIsOpen = (intValue == null ? 0 : intValue);
		value = ent.getPlLabel();
		obj.plLabel = (value == null ? "" : value);
		value = ent.getPlDesc();
		obj.plDesc = (value == null ? "" : value);
		intValue = ent.getPlSeq();
		obj.plSeq = (intValue == null ? 0 : intValue);
		value = ent.getPlContextOId();
		obj.plContextOId = (value == null ? "" : value);
		Date dateValue = null;
		dateValue = ent.getPlCreateTime();
		obj.plCreateTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlCreateUser();
		obj.plCreateUser = (value == null ? "" : value);
		dateValue = ent.getPlModifyTime();
		obj.plModifyTime = (dateValue == null ? 0 : dateValue.getTime());
		value = ent.getPlModifyUser();
		obj.plModifyUser = (value == null ? "" : value);
		value = ent.getPlLicensOrs();
		obj.plLicensOrs = (value == null ? "" : value);
		value = ent.getPlOpenExpression();
		obj.plOpenExpression = (value == null ? "" : value);
		// A null area type becomes 0, like the other Short fields on this page.
		intValue = ent.getAreaType();
		obj.plAreaType = (intValue == null ? 0 : intValue);
		value = ent.getPlUIParser();
		obj.plUIParser = (value == null ? "" : value);
		value = ent.getPlExtAttr();
		obj.plExtAttr = (value == null ? "" : value);
		return obj;
	}

	/**
	 * Placeholder page with the listed strings "" and the listed numbers 0.
	 */
	public static PLTabPage getDefaultPLTabPage() {
		PLTabPage obj = new PLTabPage();
		obj.plOId = "";
		obj.plCode = "";
		obj.plName = "";
		obj.plIsOpen = 0;
		obj.plLabel = "";
		obj.plDesc = "";
		obj.plSeq = 0;
		obj.plContextOId = "";
		obj.plCreateTime = 0;
		obj.plCreateUser = "";
		obj.plModifyTime = 0;
		obj.plModifyUser = "";
		obj.plLicensOrs = "";
		obj.plUIParser = "";
		obj.plExtAttr = "";
		return obj;
	}

	/**
	 * Copies the seven definition fields as they are, including the Short type and sequence.
	 */
	public static PLPageDefinationEntity getPLPageDefinationEntity(PLPageDefination obj) {
		if (obj == null) {
			return null;
		}
		PLPageDefinationEntity ent = new PLPageDefinationEntity();
		ent.setPlOId(obj.plOId);
		ent.setPlTabPageOId(obj.plTabPageOId);
		ent.setPlType(obj.plType);
		ent.setPlDefination(obj.plDefination);
		ent.setName(obj.name);
		ent.setDesc(obj.desc);
		ent.setSeq(obj.seq);

		return ent;
	}

	public static PLPageDefination getPLPageDefination(PLPageDefinationEntity ent) {
		if (ent == null) {
			return null;
		}
		PLPageDefination obj = new PLPageDefination();
		String value = null;
		value = ent.getPlOId();
		obj.plOId = (value == null ? "" : value);
		value = ent.getPlTabPageOId();
		obj.plTabPageOId = (value == null ? "" : value);
		Short intValue = null;
		intValue = ent.getPlType();
		// A missing type defaults to 1, not 0 as other Short fields do here.
		// getDefaultPLPageDefination also uses 1, so both paths give the same type when nothing is
		// stored.
		obj.plType = (intValue == null ? 1 : intValue);
		value = ent.getPlDefination();
		obj.plDefination = (value == null ? "" : value);
		value = ent.getName();
		obj.name = (value == null ? "" : value);
		value = ent.getDesc();
		obj.desc = (value == null ? "" : value);
		intValue = ent.getSeq();
		// Unlike plType, a null seq falls back to 0.
		obj.seq = (intValue == null ? 0 : intValue);
		return obj;
	}

	/**
	 * Sets only the id, tab page id, type (1) and definition text. name, desc and seq keep
	 * whatever the constructor gives them.
	 */
	public static PLPageDefination getDefaultPLPageDefination() {
		PLPageDefination obj = new PLPageDefination();
		obj.plOId = "";
		obj.plTabPageOId = "";
		obj.plType = 1;
		obj.plDefination = "";
		return obj;
	}
	
	/**
	 * A null entity returns a freshly constructed PLActionCls rather than null, unlike the methods
	 * above. Its fields are whatever the no-argument constructor leaves.
	 */
	public static PLActionCls getPLActionCls(PLActionClsEntity entity){
		if(entity == null){
			return new PLActionCls();
		}
		
		PLActionCls action = new PLActionCls();
		
		action.id = entity.getId() == null ? "" :entity.getId();
		action.name = entity.getName() == null ? "" : entity.getName();
		action.pid = entity.getPid() == null ? "" : entity.getPid();
		action.description = entity.getDescription() == null ? "" : entity.getDescription();
		action.creator = entity.getCreator() == null ? "" : entity.getCreator();
		// getCreateTime is null-checked first, so getTime runs only on a non-null Date. A null
		// becomes 0.
		action.createTime = entity.getCreateTime() == null ? 0 : entity.getCreateTime().getTime();
		// serialno is copied exactly as getSerialNo returns it, with no default applied.
		action.serialno = entity.getSerialNo();
		
		return action;
	}
	
	/**
	 * cls must be non-null, because its fields are read with no check. Its id goes into the
	 * entity's oid property.
	 */
	public static PLActionClsEntity getPLActionClsEntity(PLActionCls cls){
		PLActionClsEntity entity = new PLActionClsEntity();
		entity.setOid(cls.id);
		entity.setName(cls.name);
		entity.setPid(cls.pid);
		entity.setSerialNo(cls.serialno);
		entity.setDescription(cls.description);
		entity.setCreator(cls.creator);
		// The creation time is the moment of conversion: cls.createTime is not read. Converting
		// the same object twice gives two entities with different times.
		entity.setCreateTime(new Date());
		
		return entity;
	}
	
	/**
	 * A null entity gives an empty PLActionParam rather than null. Otherwise each of the five
	 * strings becomes "" when null.
	 */
	public static PLActionParam getPLActionParam(PLActionParamEntity entity){
		if(entity == null){
			return new PLActionParam();
		}
		
		PLActionParam param = new PLActionParam();
		
		param.oid = entity.getOid() == null ? "" : entity.getOid();
		param.name = entity.getName() == null ? "" : entity.getName();
		param.defaultValue = entity.getDefaultValue() == null ? "" : entity.getDefaultValue();
		param.description = entity.getDescription() == null ? "" : entity.getDescription();
		param.action = entity.getAction() == null ? "" : entity.getAction();
		
		return param;
	}
	
	/**
	 * param must be non-null. The five strings are copied as they are, so nulls reach the entity
	 * unchanged.
	 */
	public static PLActionParamEntity getPLActionParmaEntity(PLActionParam param){
		PLActionParamEntity entity = new PLActionParamEntity();
		
		entity.setOid(param.oid);
		entity.setName(param.name);
		entity.setDefaultValue(param.defaultValue);
		entity.setDescription(param.description);
		entity.setAction(param.action);
		
		
		return entity;
	}
	
	
	/**
	 * plIcon must be non-null. oid, name, content, type and groups are copied across with no
	 * checks or defaults.
	 */
	public static PLIconEntity getPLIconEntity(PLIcon plIcon){
		PLIconEntity entity = new PLIconEntity();
		entity.setOid(plIcon.oid);
		entity.setName(plIcon.name);
		entity.setContent(plIcon.content);
		entity.setType(plIcon.type);
		entity.setGroups(plIcon.groups);
		return entity;
	}
	
	/**
	 * entity must be non-null. Unlike the other entity-to-object methods, no null is replaced
	 * here, so a null field on the entity stays null on the returned icon.
	 */
	public static PLIcon getPLIcon(PLIconEntity entity){
		PLIcon icon = new PLIcon();
		icon.oid = entity.getOid();
		icon.name = entity.getName();
		icon.content  = entity.getContent();
		icon.type = entity.getType();
		icon.groups  = entity.getGroups();
		
		return icon;
	}
}
