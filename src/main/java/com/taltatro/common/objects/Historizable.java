/*
 * Implemented by entities whose changes need a record of who made them. The single method supplies
 * that user.
 */
package com.taltatro.common.objects;

/**
 * 需要记录历史的实体：携带操作它的用户
 */
public interface Historizable {
	UserEntity getUserEntity();
}
