package com.taltatro.server.base.persistence.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.type.Type;

/**
 * T is the entity type and PK its primary key type; both must be Serializable.
 */
public interface GenericDao<T extends Serializable, PK extends Serializable> {

    /**
     * 根据主键获取实体。如果没有相应的实体，返回 null。
     *
     * @param id
     * @return
     */
    T getById(PK id);

    /**
     * 根据主键获取实体并加锁。如果没有相应的实体，返回 null。
     *
     * @param id
     * @param lock
     * @return
     */
    T getByIdWithLock(PK id, LockMode lock);

    /**
     * 根据主键获取实体。如果没有相应的实体，抛出异常。
     *
     * @param id
     * @return
     */
    T loadById(PK id);

    /**
     * 根据主键获取实体并加锁。如果没有相应的实体，抛出异常。
     *
     * @param id
     * @param lock
     * @return
     */
    T loadByIdWithLock(PK id, LockMode lock);

    /**
     * 获取全部实体。
     *
     * @return
     */
    List<T> loadAll();

    /**
     * 更新实体
     *
     * @param entity
     */
    void update(T entity);

    /**
     * Same as update, but also takes a lock mode for the entity.
     */
    void updateWithLock(T entity, LockMode lock);

    /**
     * 保存实体
     *
     * @param entity
     */
    void save(T entity);

    /**
     * 保存/更新实体
     *
     * @param entity
     */
    void saveOrUpdate(T entity);

    /**
     * 保存/更新实体集合
     *
     * @param entities
     */
    void saveOrUpdateAll(Collection<T> entities);

    /**
     * 删除实体
     *
     * @param entity
     */
    void delete(T entity);


    /**
     * 通过唯一标示号主键进行删除
     *
     * @param id
     */
    void deleteByKey(PK id);

    /**
     * 删除多个实体
     *
     * @param entities
     */
    void deleteAll(Collection<T> entities);

    /********************************* HQL Methods start)******************************************/

    /**
     * merge对象
     *
     * @param entity
     */
    T merge(T entity);

    /**
     * Returns nothing, so it suits statements whose results are not needed.
     */
    void createSQLQuery(final String sql);//常规

    /**
     * params fill the placeholders by position, in order.
     */
    void createSQLQuery(final String sql, final Object[] params);

    /**
     * paramNames and params pair up by index, so both arrays must be the same length.
     */
    void createSQLQuery(final String sql, final String[] paramNames, final Object[] params);

    /**
     * 执行查询
     *
     * @param sql
     * @param params
     * @param entityName
     * @param entityClass
     * @return
     */
    List<T> findEntites(final String sql, final Object[] params, final String entityName,
                        final Class entityClass);

    /**
     * 获取一个SQL语句执行完之后返回的值
     *
     * @param sql
     * @param params
     * @param columnandTypes
     * @return
     */
    List findEntitesBySQL(final String sql, final Object[] params, final Map<String, Type> columnandTypes);

    /**
     * 创建查询（常规）
     *
     * @param hql
     */
    void createQuery(final String hql);

    /**
     * params fill the HQL placeholders by position, in order.
     */
    void createQuery(final String hql, final Object[] params);

    /**
     * paramNames and params pair up by index, so both arrays must be the same length.
     */
    void createQuery(final String hql, final String[] paramNames, final Object[] params);

    /**
     * 查询单一实体
     * 返回一个实体
     *
     * @param hql
     * @return
     */
    T findEntity(final String hql);

    /**
     * 按属性值查询单一实体
     *
     * @param entityName
     * @param properties
     * @param value
     * @return
     */
    T findEntity(final String entityName, final String properties, final String value);

    /**
     * 返回实体的List集合
     *
     * @param hql
     * @return
     */
    List<T> findEntities(final String hql);

    /**
     * 按属性值返回实体的List集合
     *
     * @param entityName
     * @param properties
     * @param value
     * @return
     */
    List<T> findEntities(final String entityName, final String properties, final String value);

    /**
     * params fill the placeholders by position.
     */
    List<T> findEntites(final String hql, final Object[] params);

    /**
     * firstResult is the offset of the first row and maxResults the page size; for example, page 3
     * with 20 rows per page starts at 40.
     */
    List<T> findEntites(String hql, int firstResult, int maxResults);

    /**
     * Paging as above, with positional params.
     */
    List<T> findEntites(String hql, int firstResult, int maxResults, Object[] params);

    /********************************* Query Methods start)******************************************/
    /**
     * 执行命名查询
     *
     * @param queryName
     * @return
     */
    List<T> findByNamedQuery(final String queryName);

    /**
     * params fill the ? placeholders of the named query in order.
     */
    List<T> findByNamedQuery(final String queryName, final Object[] params);//？列表

    /**
     * pnames and pvalues pair up by index.
     */
    List<T> findByNamedQueryAndNamedParam(final String queryName, final String[] pnames,
                                          final Object[] pvalues);//命名列表

    /********************************* Iterator Methods start)******************************************/
    Iterator iterate(String hql);

    /**
     * Gives a raw Iterator, so callers must cast each element.
     */
    Iterator iterate(String hql, Object[] params);


    /********************************* Detache(Query) Methods start)******************************************/
    DetachedCriteria createDetachedCriteria();

    /**
     * A Criteria is bound to a session, while a DetachedCriteria is built without one and passed
     * to findByCriteria.
     */
    Criteria createCriteria();

    /**
     * 返回查询实体list集合的方法
     *
     * @param criteria
     * @return
     */
    List<T> findByCriteria(DetachedCriteria criteria);

    /**
     * 分页查询
     *
     * @param criteria
     * @param firstResult
     * @param maxResults
     * @return
     */
    List<T> findByCriteria(DetachedCriteria criteria, int firstResult, int maxResults);


    /**
     * 参数为查询条件
     *
     * @param criterions
     * @return
     */
    List<T> findByCriteria(Criterion... criterions);

    /**
     * 总行数
     *
     * @param criteria
     * @return
     */
    Integer getRowCount(DetachedCriteria criteria);

    /**
     * 获得某属性的最大，最小，平均等统计结果。
     * 总之就是一种统计查询功能
     *
     * @param criteria
     * @param propertyName
     * @param functionType
     * @return
     */
    Object getStatValue(DetachedCriteria criteria, String propertyName, String functionType);

    /********************************* Example Methods start)******************************************/
    List<T> findByExample(T example);

    /**
     * Locks an entity already held in the session with the given mode.
     */
    void lock(T entity, LockMode lockMode);

    /**
     * 将会话中的更改同步到数据库
     */
    void flush();

    /**
     * 清空会话缓存
     */
    void clear();

}
