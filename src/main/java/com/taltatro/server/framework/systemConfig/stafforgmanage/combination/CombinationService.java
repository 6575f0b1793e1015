/*
 * Reads, pages, saves, updates and deletes combinations, and counts how often a combination is
 * linked to password strategies. Each public method builds a HibernateCallback that creates a
 * fresh DAO and hands the callback to a new HibernateTemplate. The method then returns whatever
 * that callback returns. Before persisting, the write methods stamp the inherited userEntity field
 * on the entity, and the delete method passes it to the DAO with the query. getPageSQL wraps any
 * SQL query in a ROWNUM window and is what the paging read relies on.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.combination;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy.PasswordStrategyDaoImpl;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.RoleDAOImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.type.Type;

public class CombinationService extends BaseService {

	public List getAllList() {
		return (List) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				CombinationDAOImpl daoImpl = new CombinationDAOImpl();
				return daoImpl.loadAll();
			}

		});
	}
	public List fetchCombinationsByPstId(String pstId){
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				CombinationDAOImpl daoImpl = new CombinationDAOImpl();
				// Selects the combinations whose id appears in link-table rows for the given
				// password strategy id, which is bound to the single placeholder.
				String sql = "select c.* from PLCOMBINATION c where c.PLUID "
						+ "in (select t.PLCOMBINATIONUID from PLCOMBINATIONPASSWORDSTRATEGY t where t.PLPASSWORDSTRATEGYUID = ?)";
				Object[] values = new Object[] { pstId };
				List<Combination> list = daoImpl.findEntites(sql, values, "c", Combination.class);
				return list;
			}
		});
	}
	public List fetchCombinationsToPage(int pageIndex,int pageSize) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				CombinationDAOImpl daoImpl = new CombinationDAOImpl();
				// The ordering sits inside the query that getPageSQL wraps, so ROWNUM is assigned
				// after sorting by name and each page is a contiguous slice of that order.
				String hsql="select * from plcombination p order by p.PLNAME";
				String sql = getPageSQL(hsql,pageSize,pageIndex);
				// getPageSQL writes the window bounds into the SQL text, so there are no
				// parameters to bind.
				Object[] o=new Object[] {};
				return daoImpl.findEntites(sql, o, "", Combination.class);
			}
		});
	}

	public List getCombinationsObjById(String id) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				PasswordStrategyDaoImpl daoImpl = new PasswordStrategyDaoImpl();
				String sql = " select * from plcombination u where u.pluid = ? ";
				Object[] o=new Object[] { id };
				return daoImpl.findEntites(sql,o,"",Combination.class);
			}
		});
	}

	public void saveCombination(Combination comb) {

		new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				CombinationDAOImpl daoImpl = new CombinationDAOImpl();
				// The entity is stamped with the inherited userEntity before it is saved.
				comb.setUserEntity(userEntity);
				daoImpl.save(comb);
				return comb;
			}

		});
	}
	



	public boolean updateCombination(Combination comb) {
		boolean flag = (boolean) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {

				CombinationDAOImpl daoImpl = new CombinationDAOImpl();
				// An unknown id falls through to saving the incoming object as given. A known id
				// copies only name, description, update time and update user onto the loaded
				// entity, and its other fields stay as stored.
				Combination cComb = daoImpl.getById(comb.getId());
				if (cComb == null) {
					comb.setUserEntity(userEntity);
					daoImpl.saveOrUpdate(comb);
				} else {
					cComb.setName(comb.getName());
					cComb.setDesc(comb.getDesc());
					cComb.setUpdateTime(comb.getUpdateTime());
					cComb.setUpdateUser(comb.getUpdateUser());
					cComb.setUserEntity(userEntity);
					daoImpl.saveOrUpdate(cComb);
				}
				// The result is true whenever the callback returns, and no path here produces
				// false.
				return true;
			}
		});
		return flag;
	}

	public boolean deleteCombinationByMQL(String[] ids) {
		boolean flag = (boolean) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				int len = ids.length;
				String inStr = "";
				// Builds one placeholder per id, so three ids give "?,?,?" and an empty array
				// gives "in ()".
				for (int i = 0; i < len; i++) {
					inStr += "?";
					if (i != len - 1) {
						inStr += ",";
					}
				}
				CombinationDAOImpl daoImpl = new CombinationDAOImpl();
				String hql = new StringBuilder("delete Combination c where c.id in (")
						.append(inStr).append(")")
						.toString();
				// Combinations are deleted first, then the values whose parentId matches the same
				// ids, reusing the placeholder string and the id array.
				daoImpl.deleteQueryObject(hql, ids,userEntity);
				
				//同时删除属于该ID同级的旗下的元素
				CombinationValueDAOImpl valIImpl = new CombinationValueDAOImpl();
				String shql = new StringBuilder("delete CombinationValue cv where cv.parentId in (").append(inStr).append(")").toString();
				valIImpl.deleteQueryObject(shql, ids,userEntity);
				return true;
			}
		});
		return flag;
	}
	/**
	 * 获取分页的查询SQL语句
	 * @param sql 查询的总的SQL
	 * @param pageSize 每页多少条记录
	 * @param pageIndex 当前页数 
	 * @return
	 */
	public String getPageSQL(String sql,int pageSize,int pageIndex){
		if(pageIndex <= 0)//如果当前页数不是正整数，则默认为第1页
		{
			pageIndex = 1;
		}
		//数据起始和结束的rowNum
		int startRownum = (pageIndex-1) * pageSize + 1;
		// Example: pageIndex 3 with pageSize 10 gives rows 21 to 30 inclusive. A pageSize of 0
		// gives start 1 and end 0, so no row matches.
		int endRownum = (pageIndex * pageSize);
		//获取SQL语句
		String partionSql =   					
			       "SELECT * FROM( " +
			       "\tSELECT A.*,ROWNUM RN FROM( " + sql +
			       "\t) A " +
			       ") WHERE RN <= " + String.valueOf(endRownum) + 
			       " AND RN >= " + String.valueOf(startRownum)
			;
		return partionSql;
	}
	
	/**
	 * 用于检验组合中,是否被密码策略引用
	 * @param id
	 * @return
	 */
	public int checkCombinationIsquotedCount(String id){
		return (int) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				int count = 0;
				RoleDAOImpl daoImpl = new RoleDAOImpl();
				// 查询关联
				String hsql = "select count(*) from plcombinationpasswordstrategy u where u.PLCOMBINATIONUID = ?";
				List list = new ArrayList();
				Object[] values = new Object[] { id };
				// No scalar types are declared for the native count query.
				Map<String, Type> map = new HashMap<String, Type>();
				list = daoImpl.findEntitesBySQL(hsql, values, map);
				// The count is the first element of the result list, converted through its string
				// form. A null list leaves the count at 0.
				if (list != null) {
					count = Integer.valueOf(String.valueOf(list.get(0)));
				}
	    		return count;
	    	}
	   
		});
	}
}
