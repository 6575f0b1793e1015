/*
 * Joins the entity base with Historizable. getUserEntity is inherited from AbstractEntity, so
 * subclasses need nothing extra to satisfy the interface.
 */
package com.taltatro.common.objects;

/**
 * 需要记录历史的实体的基类：保存时携带操作用户，HistoryListener 据此写历史记录
 */
public abstract class AbstractHistorizable extends AbstractEntity implements Historizable {
	private static final long serialVersionUID = 1L;
}
