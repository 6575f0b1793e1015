/*
 * Base class for data services that holds the current user entity and formats dates as
 * year-month-day hour:minute:second text through one SimpleDateFormat per instance.
 */
package com.taltatro.server.base.persistence.dao;

import com.taltatro.common.objects.UserEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 *数据服务基类
 */

public class BaseService {

	// 用户信息
	protected UserEntity userEntity = null;

	// 时间格式化工具
	protected SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public BaseService() {

	}

	public BaseService(UserEntity userEntity) {
		this.userEntity = userEntity;
	}

	// 设置当前登录用户实体类方法
	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}

	// 获取当前登录用户实体类方法
	public UserEntity getUserEntity() {
		return this.userEntity;
	}

	public String getDateString(Date date) {
		return SDF.format(date);
	}

	/**
	 * The millisecond value is passed to the Date overload, so both date types go through the same
	 * pattern, time part included.
	 */
	public String getDateString(java.sql.Date date) {
		// java.sql.Date不支持getHours等时间方法，按毫秒值转换
		Date utDate = new Date(date.getTime());
		return getDateString(utDate);
	}

}
