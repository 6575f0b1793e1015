package com.taltatro.common.objects;

/**
 * 需要记录历史的持久化实体的基类：实体标识加上操作它的用户
 */
public abstract class AbstractHistorizable extends AbstractEntity implements Historizable {
	private static final long serialVersionUID = 1L;

	private transient UserEntity userEntity;

	@Override
	public UserEntity getUserEntity() {
		return userEntity;
	}

	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}
}
