/*
 * Keeps the caller's UserEntityInfo together with the UserEntity that UserEntityDelegate derives
 * from it, and offers conversions between dates and text. Setting the info through the constructor
 * or setUserEntityInfo recomputes the entity. setUserEntity replaces only the entity, so afterward
 * the two can differ.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.persistence.dao.BaseService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseDelegate {
	protected UserEntityInfo userEntityInfo  = null;
	private UserEntity userEntity = null;
	public BaseDelegate(){
		
	}
	/**
	 * 构造函数通过传入参数userEntityInfo来进行操作
	 * @param userEntityInfo
	 */
	public BaseDelegate(UserEntityInfo userEntityInfo){
		this.userEntityInfo = userEntityInfo;		
		this.userEntity = UserEntityDelegate.changeUserEntityInfoToEntity(this.userEntityInfo);
	
	}
	/**
	 * 获取当前操作的UserEntityInfo
	 * @return
	 */
	public UserEntityInfo getUserEntityInfo() {
		return userEntityInfo;
	}
	/**
	 * 设置当前操作的UserEntityInfo
	 */
	public void setUserEntityInfo(UserEntityInfo userEntityInfo) {
		this.userEntityInfo = userEntityInfo;
		this.userEntity = UserEntityDelegate.changeUserEntityInfoToEntity(this.userEntityInfo);
	}
	/**
	 * 赋值当前UserEntity到Service
	 */
	public void setUserEntityInfoToService(BaseService bs,UserEntityInfo userEntityInfo) {
		// Hands the entity stored on this delegate to the given service.
		bs.setUserEntity(this.userEntity);
	}
	public UserEntity getUserEntity() {
		return userEntity;
	}
	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}
	
	/**
	 * "HH" is the 24-hour field, so 13:05 formats as 13:05.
	 */
	public final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	/**
	 * Fallback text, returned for a null or unformattable date and parsed as the fallback date.
	 */
	private String defaultDateString = "1977-01-01 00:00:00";
	public final String DATE_FORMAT_OLD = "yyyyMMdd HH:mm:ss";
	private SimpleDateFormat sdf_old = new SimpleDateFormat(DATE_FORMAT_OLD);
	/**
	 * 讲date转换为String
	 * @param date
	 * @return
	 */
	public String getStringFromDate(Date date) {
		// A null date or a formatting error yields the default text; errors are printed.
		String res = defaultDateString;
		try {
			if (date != null) {
				res = sdf.format(date);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}
	/**
	 * Tries the dashed format first, then the compact yyyyMMdd form. If both fail, including for a
	 * null string, the parsed default date is returned.
	 */
	public Date getDateFromString(String string) {
		Date res = new Date();
		try { 
			res = sdf.parse(defaultDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			res = sdf.parse(string);
		} catch (Exception ex) {
			try {
				res = sdf_old.parse(string);
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}

		return res;

	}
}
