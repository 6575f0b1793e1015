/*
 * Queries, saves, updates and deletes CombinationValue rows, which belong to a combination through
 * their parentId. Each method runs its work as a HibernateCallback through a new HibernateTemplate
 * and creates a fresh DAO on each call. Writes stamp the inherited userEntity on each row, and
 * deletes pass it along to the DAO.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.combination;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy.PasswordStrategyDaoImpl;

import java.util.List;

import org.hibernate.HibernateException;

public class CombinationValueService extends BaseService {

	public List getCombinationValuesByParentId(String parentId) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				CombinationValueDAOImpl daoImpl = new CombinationValueDAOImpl();
				String hsql = "from CombinationValue cv where PLPARENTID = ? order by cv.value";
				// An empty parentId returns every value ordered by value instead of filtering. A
				// null parentId throws NullPointerException at this equals call.
				if(parentId.equals("")){
					hsql = new StringBuilder("from CombinationValue cv order by cv.value").toString();
					return daoImpl.findEntities(hsql);
				}
				return daoImpl.findEntites(hsql, new String[] { parentId });
			}
		});
	}
	 public List<CombinationValue> getCombValByClsfIdAndVal(final String parentId,final String value){
		 return (List) new HibernateTemplate().run(new HibernateCallback() {
				@Override
				public Object execute() throws HibernateException {
					CombinationValueDAOImpl daoImpl = new CombinationValueDAOImpl();
					// Matches one parent and an exact value, so the list holds more than one row
					// only if that value repeats under the parent.
					String hsql = "from CombinationValue cv where cv.parentId = ? and cv.value = ? order by cv.value";
					String[] values = {parentId,value};
					return daoImpl.findEntites(hsql, values);
				}
			});
	 }

	public List getCombinationValueObjById(String id) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				PasswordStrategyDaoImpl daoImpl = new PasswordStrategyDaoImpl();
				String hsql = "from CombinationValue cv where id = ?";
				return daoImpl.findEntites(hsql, new String[] { id });
			}
		});
	}

	public void saveCombinationValue(CombinationValue[] combValue) {

		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				
				CombinationValueDAOImpl daoImpl = new CombinationValueDAOImpl();
				// Each element is stamped with userEntity and saved in turn inside the one
				// callback, and the array itself is returned.
				for (CombinationValue val : combValue) {
					val.setUserEntity(userEntity);
					daoImpl.save(val);
				}
				return combValue;
			}

		});
	}
	
	public boolean updateCombinationValue(CombinationValue combVal) {
		boolean flag = (boolean) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {

				CombinationValueDAOImpl daoImpl = new CombinationValueDAOImpl();
				// A missing id saves the incoming value as given. Otherwise id, parentId and value
				// are copied onto the loaded row, which is then saved.
				CombinationValue cCombVal = daoImpl.getById(combVal.getId());
				if (cCombVal == null) {
					combVal.setUserEntity(userEntity);
					daoImpl.saveOrUpdate(combVal);
				} else {
					cCombVal.setId(combVal.getId());
					cCombVal.setParentId(combVal.getParentId());
					cCombVal.setValue(combVal.getValue());
					cCombVal.setUserEntity(userEntity);
					daoImpl.saveOrUpdate(cCombVal);
				}
				return true;
			}
		});
		return flag;
	}

	public boolean deleteCombinationValueByMQL(String[] ids) {
		boolean flag = (boolean) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				// Builds one placeholder per id, so two ids give "?,?". This deletes only the
				// value rows and leaves any parent combination in place.
				int len = ids.length;
				String inStr = "";
				for (int i = 0; i < len; i++) {
					inStr += "?";
					if (i != len - 1) {
						inStr += ",";
					}
				}
				CombinationValueDAOImpl daoImpl = new CombinationValueDAOImpl();
				String hql = new StringBuilder("delete CombinationValue cv where cv.id in (")
						.append(inStr).append(")")
						.toString();
				daoImpl.deleteQueryObject(hql, ids,userEntity);
				return true;
			}
		});
		return flag;
	}

}
