/*
 * Reads and writes task carbon-copy settings keyed by jBPM deployment id and task name. Each
 * operation runs its HQL inside a HibernateTemplate callback through a new TaskCCDaoImpl.
 */
package com.taltatro.server.workflow.server.template;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.workflow.dao.TaskCCDaoImpl;
import com.taltatro.server.workflow.objects.TaskCCSObject;

import java.util.List;

import org.hibernate.HibernateException;

/**
 * 流程任务抄送配置：按部署id读取、保存与删除各任务的抄送人员
 */
public class TaskCCService extends BaseService {

	public TaskCCService(UserEntity userEntity) {
		super(userEntity);
	}

	public TaskCCService() {
		super();
	}

	/**
	 * 获取某流程部署下的抄送配置
	 */
	@SuppressWarnings("unchecked")
	public List<TaskCCSObject> getTaskCCInfos(final String jbpmDeploymentId) {
		return (List<TaskCCSObject>) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				String hql = "from TaskCCSObject t where t.jbpmdeploymentid = ?";
				return new TaskCCDaoImpl().createQueryList(hql, new Object[] { jbpmDeploymentId });
			}
		});
	}

	/**
	 * 保存抄送配置，同一部署同一任务已有的配置被替换
	 */
	public boolean saveTaskCCInfo(final TaskCCSObject[] objects) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				TaskCCDaoImpl imp = new TaskCCDaoImpl();
				for (TaskCCSObject obj : objects) {
					// Existing rows for the same deployment and task are deleted before the save,
					// so each object replaces its task's settings rather than adding to them.
					imp.createQuery("delete TaskCCSObject t where t.jbpmdeploymentid = ? and t.taskname = ?",
							new Object[] { obj.getJbpmdeploymentid(), obj.getTaskname() });
					// An id that is null or empty gets a newly generated one; an id that is given
					// is kept.
					if (obj.getId() == null || "".equals(obj.getId())) {
						obj.setId(ObjectUtility.getNewObjectID36());
					}
					imp.save(obj);
				}
				// An empty array deletes and saves nothing and still returns true.
				return true;
			}
		});
	}

	/**
	 * 删除某流程部署下由该用户指定的抄送配置
	 */
	public boolean deleteTaskCC(final String jbpmDeploymentId, final String userName) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				// Only rows of this deployment whose assigner equals userName are deleted.
				new TaskCCDaoImpl().createQuery("delete TaskCCSObject t where t.jbpmdeploymentid = ? and t.assigner = ?",
						new Object[] { jbpmDeploymentId, userName });
				return true;
			}
		});
	}
}
