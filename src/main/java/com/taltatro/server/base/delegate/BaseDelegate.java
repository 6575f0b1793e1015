/*
 * Holds a caller's UserEntityInfo and keeps a converted UserEntity beside it. The constructor and
 * setUserEntityInfo rebuild the entity from the info each time, while setUserEntity replaces only
 * the entity and leaves the info as it was. Dates are turned to and from text with a "yyyy-MM-dd
 * HH:mm:ss" pattern, and a fixed default date string stands in when there is no usable input.
 */
package com.taltatro.server.base.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.server.base.persistence.dao.BaseService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseDelegate {
	protected UserEntityInfo userEntityInfo = null;
	public UserEntity userEntity = null;
	
	public BaseDelegate(UserEntityInfo userEntityInfo)
	{
		this.userEntityInfo = userEntityInfo;
		// The conversion reads the info's fields directly, so passing a null info throws a
		// NullPointerException here.
		this.userEntity = UserEntityDelegate.changeUserEntityInfoToEntity(this.userEntityInfo);
	}
	public BaseDelegate()
	{
		
	}
	/**
	 * @return the userEntityInfo
	 */
	public UserEntityInfo getUserEntityInfo() {
		return userEntityInfo;
	}

	/**
	 * @param userEntityInfo the userEntityInfo to set
	 */
	public void setUserEntityInfo(UserEntityInfo userEntityInfo) {
		this.userEntityInfo = userEntityInfo;
		this.userEntity = UserEntityDelegate.changeUserEntityInfoToEntity(this.userEntityInfo);
	}
	public void  setUserEntityInfoToService(BaseService service, UserEntityInfo userEntityInfo)
	{
		// The service receives the entity this delegate already holds.
		service.setUserEntity(this.userEntity);
	}
	
	/**
	 * @return the userEntity
	 */
	public UserEntity getUserEntity() {
		return userEntity;
	}
	/**
	 * @param userEntity the userEntity to set
	 */
	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}
	final public String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	final public String DATE_FORMAT_OLD = "yyyyMMdd HH:mm:ss";
	private SimpleDateFormat sdf_old = new SimpleDateFormat(DATE_FORMAT_OLD);
	
	private String defaultDateString = "1977-01-01 00:00:00";
	public String getStringFromDate(java.util.Date date)
	{
		// A null date gives back the default string "1977-01-01 00:00:00".
		String res = defaultDateString;
		try
		{
			if(date != null)
			{
				res = sdf.format(date);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return res;
	}
	
	public java.util.Date getDateFromString(String string)
	{
		java.util.Date res = new java.util.Date();
		try {
			// The result starts as the parsed default date, so if both patterns fail the caller
			// gets that date rather than the current time.
			res = sdf.parse(defaultDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try
		{
			res = sdf.parse(string);
		}
		catch(Exception ex)
		{	
			try
			{
				// This is the fallback to the older "yyyyMMdd HH:mm:ss" form, with no dashes. A
				// null string fails both parses and returns the default date.
				res = sdf_old.parse(string);
			}
			catch(Exception ex1)
			{
				ex1.printStackTrace();
			}
		}
		return res;
	}
}
