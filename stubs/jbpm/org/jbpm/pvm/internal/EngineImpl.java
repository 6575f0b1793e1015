/*
 * Every call runs synchronously over plain JDBC on the calling thread, with no job executor,
 * timers, async continuations or swimlanes, so JPDL settings for these have no effect, unlike jBPM
 * 4.
 */
package org.jbpm.pvm.internal;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jbpm.api.*;
import org.jbpm.api.cmd.Command;
import org.jbpm.api.cmd.Environment;
import org.jbpm.api.history.HistoryProcessInstance;
import org.jbpm.api.history.HistoryProcessInstanceQuery;
import org.jbpm.api.history.HistoryTask;
import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;
import org.jbpm.api.model.OpenProcessInstance;
import org.jbpm.api.task.Task;
import org.jbpm.pvm.internal.history.model.HistoryTaskInstanceImpl;

/**
 * Stand-in for the jBPM 4 engine: a small JPDL interpreter (start, task, decision, fork, join,
 * sub-process, state, end; transitions by name; event listeners with field injection) keeping its
 * state in the JBPM4_* tables over the connection of the platform's Hibernate session, so the
 * engine's writes commit with the call.
 */
public class EngineImpl implements ProcessEngine, Environment {

	private final Repo repo = new Repo();
	private final Exec exec = new Exec();
	private final Tasks tasks = new Tasks();
	private final Hist hist = new Hist();

	public RepositoryService getRepositoryService() { return repo; }
	public ExecutionService getExecutionService() { return exec; }
	public TaskService getTaskService() { return tasks; }
	public HistoryService getHistoryService() { return hist; }

	/**
	 * Calls the command directly on this engine, without the environment block and transaction
	 * that jBPM opens around it; checked exceptions are wrapped in JbpmException and runtime ones
	 * pass through.
	 */
	public <T> T execute(Command<T> command) {
		try {
			return command.execute(this);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new JbpmException(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> type) {
		if (type == TaskService.class) return (T) tasks;
		if (type == ExecutionService.class) return (T) exec;
		if (type == RepositoryService.class) return (T) repo;
		if (type == HistoryService.class) return (T) hist;
		return null;
	}

	// ---------------------------------------------------------------- JDBC helpers

	private static Connection conn() {
		return HibernateSessionFactory.getSession().connection();
	}

	static List<Object[]> rows(String sql, Object... args) {
		try (PreparedStatement ps = conn().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			List<Object[]> res = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] r = new Object[n];
					for (int i = 0; i < n; i++) r[i] = rs.getObject(i + 1);
					res.add(r);
				}
			}
			return res;
		} catch (Exception e) {
			throw new JbpmException(e.getMessage(), e);
		}
	}

	static int update(String sql, Object... args) {
		try (PreparedStatement ps = conn().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} catch (Exception e) {
			throw new JbpmException(e.getMessage(), e);
		}
	}

	static long nextId() {
		return ((Number) rows("select JBPM4_SEQ.nextval from dual").get(0)[0]).longValue();
	}

	static String str(Object o) { return o == null ? null : o.toString(); }

	static Timestamp now() { return new Timestamp(System.currentTimeMillis()); }

	/**
	 * Each variable is stored Java-serialized in BYTES_, so every value must be Serializable or
	 * the call fails with JbpmException; jBPM keeps strings, numbers and dates in typed columns
	 * instead.
	 */
	static byte[] ser(Object o) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			new ObjectOutputStream(bo).writeObject(o);
			return bo.toByteArray();
		} catch (Exception e) {
			throw new JbpmException("variable not serializable: " + e.getMessage(), e);
		}
	}

	static Object deser(Object b) {
		try {
			byte[] bytes = b instanceof java.sql.Blob ? ((java.sql.Blob) b).getBytes(1, (int) ((java.sql.Blob) b).length()) : (byte[]) b;
			return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			throw new JbpmException(e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------- process definitions

	static class ProcDef implements ProcessDefinition {
		String id, name, key, deploymentId;
		int version;
		public String getId() { return id; }
		public String getName() { return name; }
		public String getKey() { return key; }
		public int getVersion() { return version; }
		public String getDeploymentId() { return deploymentId; }
	}

	static ProcDef procDef(Object[] r) {
		ProcDef d = new ProcDef();
		d.id = str(r[0]); d.name = str(r[1]); d.key = str(r[2]); d.version = ((Number) r[3]).intValue(); d.deploymentId = str(r[4]);
		return d;
	}

	static final String PD_SQL = "select PDID_, NAME_, KEY_, VERSION_, DEPLOYMENT_ from JBPM4_DEPLOYPROP ";

	/** The JPDL root element of a definition (the deployment's *.jpdl.xml resource). */
	static Element jpdl(String processDefinitionId) {
		List<Object[]> r = rows("select DEPLOYMENT_ from JBPM4_DEPLOYPROP where PDID_ = ?", processDefinitionId);
		if (r.isEmpty()) throw new JbpmException("no process definition " + processDefinitionId);
		String dep = str(r.get(0)[0]);
		for (Object[] lob : rows("select NAME_, BLOB_VALUE_ from JBPM4_LOB where DEPLOYMENT_ = ?", dep)) {
			if (str(lob[0]).endsWith(".jpdl.xml")) {
				try {
					return DocumentHelper.parseText(new String(bytes(lob[1]), "UTF-8")).getRootElement();
				} catch (Exception e) {
					throw new JbpmException(e.getMessage(), e);
				}
			}
		}
		throw new JbpmException("deployment " + dep + " holds no jpdl");
	}

	static byte[] bytes(Object b) {
		try {
			return b instanceof java.sql.Blob ? ((java.sql.Blob) b).getBytes(1, (int) ((java.sql.Blob) b).length()) : (byte[]) b;
		} catch (Exception e) {
			throw new JbpmException(e.getMessage(), e);
		}
	}

	static Element node(Element root, String name) {
		for (Object o : root.elements()) {
			Element e = (Element) o;
			if (name.equals(e.attributeValue("name"))) return e;
		}
		throw new JbpmException("no activity " + name);
	}

	class Repo implements RepositoryService {
		public NewDeployment createDeployment() {
			final Map<String, byte[]> res = new LinkedHashMap<>();
			final String[] nm = new String[1];
			return new NewDeployment() {
				public NewDeployment setName(String name) { nm[0] = name; return this; }
				public NewDeployment addResourceFromString(String n, String text) {
					try { res.put(n, text.getBytes("UTF-8")); } catch (Exception e) { throw new JbpmException(e.getMessage()); }
					return this;
				}
				public NewDeployment addResourceFromInputStream(String n, InputStream in) {
					try { res.put(n, in.readAllBytes()); } catch (Exception e) { throw new JbpmException(e.getMessage()); }
					return this;
				}
				public String deploy() { return doDeploy(nm[0], res); }
			};
		}

		/**
		 * Only checks that a *.jpdl.xml resource parses and has a start element; jBPM's JPDL
		 * parser also validates the process and refuses the deployment on errors. Each new
		 * deployment of a key gets the next version: the first deployment of key order gives
		 * order-1, the next gives order-2.
		 */
		String doDeploy(String name, Map<String, byte[]> res) {
			Element root = null;
			for (Map.Entry<String, byte[]> r : res.entrySet()) {
				if (r.getKey().endsWith(".jpdl.xml")) {
					try {
						root = DocumentHelper.parseText(new String(r.getValue(), "UTF-8")).getRootElement();
					} catch (Exception e) {
						throw new JbpmException("jpdl not readable: " + e.getMessage(), e);
					}
				}
			}
			if (root == null) throw new JbpmException("no jpdl resource in deployment");
			if (root.element("start") == null) throw new JbpmException("process has no start activity");
			String pname = root.attributeValue("name");
			String key = root.attributeValue("key");
			if (key == null || key.isEmpty()) key = pname;
			List<Object[]> v = rows("select max(VERSION_) from JBPM4_DEPLOYPROP where KEY_ = ?", key);
			int version = v.get(0)[0] == null ? 1 : ((Number) v.get(0)[0]).intValue() + 1;
			String id = String.valueOf(nextId());
			update("insert into JBPM4_DEPLOYMENT (DBID_, NAME_, TIMESTAMP_, STATE_) values (?, ?, ?, 'active')", id, name, now());
			for (Map.Entry<String, byte[]> r : res.entrySet()) {
				update("insert into JBPM4_LOB (DBID_, DEPLOYMENT_, NAME_, BLOB_VALUE_) values (?, ?, ?, ?)", nextId(), id, r.getKey(), r.getValue());
			}
			update("insert into JBPM4_DEPLOYPROP (DBID_, DEPLOYMENT_, PDID_, NAME_, KEY_, VERSION_) values (?, ?, ?, ?, ?, ?)",
					nextId(), id, key + "-" + version, pname, key, version);
			return id;
		}

		public Set<String> getResourceNames(String deploymentId) {
			Set<String> s = new LinkedHashSet<>();
			for (Object[] r : rows("select NAME_ from JBPM4_LOB where DEPLOYMENT_ = ? order by DBID_", deploymentId)) s.add(str(r[0]));
			return s;
		}

		public InputStream getResourceAsStream(String deploymentId, String resourceName) {
			List<Object[]> r = rows("select BLOB_VALUE_ from JBPM4_LOB where DEPLOYMENT_ = ? and NAME_ = ?", deploymentId, resourceName);
			return r.isEmpty() ? null : new ByteArrayInputStream(bytes(r.get(0)[0]));
		}

		public void deleteDeploymentCascade(String deploymentId) {
			for (Object[] pd : rows("select PDID_ from JBPM4_DEPLOYPROP where DEPLOYMENT_ = ?", deploymentId)) {
				for (Object[] pi : rows("select ID_ from JBPM4_EXECUTION where PROCDEFID_ = ? and PARENT_ is null", pd[0])) endInstance(str(pi[0]), "ended", null);
				update("delete from JBPM4_HIST_TASK where EXECUTION_ in (select ID_ from JBPM4_HIST_PROCINST where PROCDEFID_ = ?) or EXECUTION_ like ?", pd[0], pd[0] + ".%");
				update("delete from JBPM4_HIST_PROCINST where PROCDEFID_ = ?", pd[0]);
			}
			update("delete from JBPM4_DEPLOYPROP where DEPLOYMENT_ = ?", deploymentId);
			update("delete from JBPM4_LOB where DEPLOYMENT_ = ?", deploymentId);
			update("delete from JBPM4_DEPLOYMENT where DBID_ = ?", deploymentId);
		}

		public ProcessDefinitionQuery createProcessDefinitionQuery() {
			final StringBuilder where = new StringBuilder(" where 1 = 1");
			final List<Object> args = new ArrayList<>();
			final StringBuilder order = new StringBuilder(" order by KEY_, VERSION_ desc");
			return new ProcessDefinitionQuery() {
				public ProcessDefinitionQuery deploymentId(String id) { where.append(" and DEPLOYMENT_ = ?"); args.add(id); return this; }
				public ProcessDefinitionQuery processDefinitionKey(String k) { where.append(" and KEY_ = ?"); args.add(k); return this; }
				public ProcessDefinitionQuery processDefinitionId(String id) { where.append(" and PDID_ = ?"); args.add(id); return this; }
				public ProcessDefinitionQuery orderDesc(String property) { order.replace(0, order.length(), " order by " + property + " desc"); return this; }
				public List<ProcessDefinition> list() {
					List<ProcessDefinition> l = new ArrayList<>();
					for (Object[] r : rows(PD_SQL + where + order, args.toArray())) l.add(procDef(r));
					return l;
				}
				// Returns the first row instead of failing when several rows match, as jBPM's
				// uniqueResult does. With the default order, this is the newest version of the
				// first key.
				public ProcessDefinition uniqueResult() { List<ProcessDefinition> l = list(); return l.isEmpty() ? null : l.get(0); }
			};
		}
	}

	// ---------------------------------------------------------------- executions

	static final String EX_SQL = "select ID_, PROCDEFID_, ACTIVITYNAME_, STATE_, PARENT_, INSTANCE_, KEY_, SUPEREXEC_ from JBPM4_EXECUTION ";

	class ExecImpl implements OpenProcessInstance, EventListenerExecution {
		String id, procDefId, activity, state, parent, instance, key, superExec;
		String[] transitionTaken;

		public String getId() { return id; }
		public String getKey() { return key; }
		public String getState() { return state; }
		public String getProcessDefinitionId() { return procDefId; }
		public boolean isEnded() { return rows("select 1 from JBPM4_EXECUTION where ID_ = ?", id).isEmpty(); }
		public String getActivityName() { return activity; }
		public OpenProcessInstance getProcessInstance() { return id.equals(instance) ? this : loadExec(instance); }
		public Execution findActiveExecutionIn(String activityName) {
			for (Object[] r : rows(EX_SQL + "where INSTANCE_ = ? and ACTIVITYNAME_ = ?", instance, activityName)) return exec(r);
			return null;
		}
		public Set<String> findActiveActivityNames() {
			Set<String> s = new LinkedHashSet<>();
			for (Object[] r : rows("select ACTIVITYNAME_ from JBPM4_EXECUTION where INSTANCE_ = ? and STATE_ = 'active-root' or INSTANCE_ = ? and STATE_ = 'active-concurrent'", instance, instance)) s.add(str(r[0]));
			return s;
		}
		public Object getVariable(String k) { return getExecVar(id, k); }
		public void setVariable(String k, Object value) { setExecVar(id, k, value); }
		public void setVariables(Map<String, ?> vars) { if (vars != null) for (Map.Entry<String, ?> e : vars.entrySet()) setVariable(e.getKey(), e.getValue()); }

		void save() {
			update("update JBPM4_EXECUTION set ACTIVITYNAME_ = ?, STATE_ = ? where ID_ = ?", activity, state, id);
		}
	}

	ExecImpl exec(Object[] r) {
		ExecImpl e = new ExecImpl();
		e.id = str(r[0]); e.procDefId = str(r[1]); e.activity = str(r[2]); e.state = str(r[3]); e.parent = str(r[4]); e.instance = str(r[5]); e.key = str(r[6]); e.superExec = str(r[7]);
		return e;
	}

	ExecImpl loadExec(String id) {
		List<Object[]> r = rows(EX_SQL + "where ID_ = ?", id);
		return r.isEmpty() ? null : exec(r.get(0));
	}

	ExecImpl newExec(String id, String procDefId, String parent, String instance, String key, String superExec) {
		update("insert into JBPM4_EXECUTION (DBID_, ID_, PROCDEFID_, STATE_, PARENT_, INSTANCE_, KEY_, SUPEREXEC_) values (?, ?, ?, ?, ?, ?, ?, ?)",
				nextId(), id, procDefId, parent == null ? "active-root" : "active-concurrent", parent, instance, key, superExec);
		return loadExec(id);
	}

	/** Reads a variable up the execution chain. */
	Object getExecVar(String execId, String key) {
		for (String e = execId; e != null; ) {
			List<Object[]> r = rows("select BYTES_ from JBPM4_VARIABLE where EXECUTION_ = ? and KEY_ = ?", e, key);
			if (!r.isEmpty()) return deser(r.get(0)[0]);
			List<Object[]> p = rows("select PARENT_ from JBPM4_EXECUTION where ID_ = ?", e);
			e = p.isEmpty() ? null : str(p.get(0)[0]);
		}
		return null;
	}

	/** Sets a variable where the chain already holds it, else on the execution itself. */
	void setExecVar(String execId, String key, Object value) {
		for (String e = execId; e != null; ) {
			if (update("update JBPM4_VARIABLE set BYTES_ = ? where EXECUTION_ = ? and KEY_ = ?", ser(value), e, key) > 0) return;
			List<Object[]> p = rows("select PARENT_ from JBPM4_EXECUTION where ID_ = ?", e);
			e = p.isEmpty() ? null : str(p.get(0)[0]);
		}
		update("insert into JBPM4_VARIABLE (DBID_, KEY_, EXECUTION_, BYTES_) values (?, ?, ?, ?)", nextId(), key, execId, ser(value));
	}

	Set<String> execVarNames(String execId) {
		Set<String> s = new LinkedHashSet<>();
		for (String e = execId; e != null; ) {
			for (Object[] r : rows("select KEY_ from JBPM4_VARIABLE where EXECUTION_ = ?", e)) s.add(str(r[0]));
			List<Object[]> p = rows("select PARENT_ from JBPM4_EXECUTION where ID_ = ?", e);
			e = p.isEmpty() ? null : str(p.get(0)[0]);
		}
		return s;
	}

	ProcessInstance start(String procDefId, Map<String, ?> vars, String superExec) {
		Element root = jpdl(procDefId);
		long n = nextId();
		String key = root.attributeValue("key") == null || root.attributeValue("key").isEmpty() ? root.attributeValue("name") : root.attributeValue("key");
		String id = key + "." + n;
		ExecImpl e = newExec(id, procDefId, null, id, null, superExec);
		update("insert into JBPM4_HIST_PROCINST (DBID_, ID_, PROCDEFID_, START_, STATE_) values (?, ?, ?, ?, 'active')", n, id, procDefId, now());
		e.setVariables(vars);
		Element start = root.element("start");
		e.activity = start.attributeValue("name");
		e.save();
		fire(root, start, "end", e);
		leave(root, start, e, null);
		ExecImpl after = loadExec(id);
		if (after != null) return after;
		e.state = "ended";
		return e;
	}

	/** Takes the named transition (null: the first one) out of an activity. */
	void leave(Element root, Element node, ExecImpl e, String outcome) {
		Element tr = null;
		for (Object o : node.elements("transition")) {
			Element t = (Element) o;
			if (outcome == null ? tr == null : outcome.equals(t.attributeValue("name"))) tr = t;
		}
		if (tr == null) {
			if (node.elements("transition").isEmpty() && outcome == null) return;
			throw new JbpmException("No transition named '" + outcome + "' out of " + node.attributeValue("name"));
		}
		fire(tr, e);
		arrive(root, node(root, tr.attributeValue("to")), e);
	}

	void arrive(Element root, Element node, ExecImpl e) {
		String type = node.getName();
		String name = node.attributeValue("name");
		e.activity = name;
		e.save();
		update("insert into JBPM4_HIST_ACTINST (DBID_, EXECUTION_, ACTIVITY_NAME_, TYPE_, START_) values (?, ?, ?, ?, ?)", nextId(), e.id, name, type, now());
		fire(root, node, "start", e);
		// Only task, decision, fork, join, sub-process and end* activities are interpreted. State
		// activities and every other type, java, script and custom included, run no code and leave
		// the execution waiting there, whereas jBPM runs java, script and custom activities and
		// then moves on.
		if ("task".equals(type)) {
			createTask(node, e);
		} else if ("decision".equals(type)) {
			// Decision handler elements are not run. Without expr, the first transition whose
			// condition is true or missing wins; if none matches, out stays null and leave takes
			// the first transition.
			String out = null;
			String expr = node.attributeValue("expr");
			if (expr != null) out = str(evalExpr(expr, e));
			else {
				for (Object o : node.elements("transition")) {
					Element t = (Element) o;
					Element c = t.element("condition");
					if (c == null || Boolean.TRUE.equals(evalExpr(c.attributeValue("expr"), e))) { out = t.attributeValue("name"); break; }
				}
			}
			fire(root, node, "end", e);
			leave(root, node, e, out);
		} else if ("fork".equals(type)) {
			e.state = "inactive-concurrent-root";
			e.save();
			fire(root, node, "end", e);
			List<ExecImpl> children = new ArrayList<>();
			for (Object o : node.elements("transition")) {
				Element t = (Element) o;
				ExecImpl c = newExec(e.id + "." + nextId(), e.procDefId, e.id, e.instance, null, null);
				c.activity = name;
				c.save();
				children.add(c);
			}
			int i = 0;
			for (Object o : node.elements("transition")) {
				Element t = (Element) o;
				ExecImpl c = children.get(i++);
				fire(t, c);
				arrive(root, node(root, t.attributeValue("to")), c);
			}
		} else if ("join".equals(type)) {
			// Waits for every child of the fork, because jBPM's multiplicity attribute is not
			// read; a root execution that reaches a join just passes through it.
			if (e.parent == null) { fire(root, node, "end", e); leave(root, node, e, null); return; }
			e.state = "inactive-join";
			e.save();
			List<Object[]> open = rows("select ID_ from JBPM4_EXECUTION where PARENT_ = ? and not (STATE_ = 'inactive-join' and ACTIVITYNAME_ = ?)", e.parent, name);
			if (open.isEmpty()) {
				for (Object[] c : rows("select ID_ from JBPM4_EXECUTION where PARENT_ = ?", e.parent)) removeExec(str(c[0]));
				ExecImpl p = loadExec(e.parent);
				p.state = p.parent == null ? "active-root" : "active-concurrent";
				p.activity = name;
				p.save();
				fire(root, node, "end", p);
				leave(root, node, p, null);
			}
		} else if ("sub-process".equals(type)) {
			// Always starts the newest version found by sub-process-key and copies in every
			// variable visible here. jBPM's sub-process-id, parameter-in, parameter-out and
			// outcome mapping are not read. When the sub-instance ends, endInstance moves this
			// execution on by its first transition.
			String subKey = node.attributeValue("sub-process-key");
			List<Object[]> pd = rows("select PDID_ from JBPM4_DEPLOYPROP where KEY_ = ? order by VERSION_ desc", subKey);
			if (pd.isEmpty()) throw new JbpmException("no process definition with key " + subKey);
			Map<String, Object> vars = new HashMap<>();
			for (String k : execVarNames(e.id)) vars.put(k, getExecVar(e.id, k));
			start(str(pd.get(0)[0]), vars, e.id);
		} else if (type.startsWith("end")) {
			fire(root, node, "end", e);
			// Always ends the whole instance, because jBPM's ends attribute is not read. The state
			// is the end's state attribute or ended; for end-cancel or end-error it is the text
			// after the hyphen, cancel or error.
			endInstance(e.instance, type.equals("end") ? (node.attributeValue("state") == null ? "ended" : node.attributeValue("state")) : type.substring(4), name);
		}
	}

	/** #{name} reads a variable; #{name == 'x'} and #{name != 'x'} compare one. */
	Object evalExpr(String expr, ExecImpl e) {
		// Understands only a bare variable name or a single == or != against a literal, compared
		// as strings; jBPM evaluates full JUEL, while here any other text is looked up as a
		// variable name. For #{approved == 'yes'} with approved holding "yes", l and r are both
		// yes, so the result is true.
		String x = expr.trim();
		if (x.startsWith("#{") || x.startsWith("${")) x = x.substring(2, x.length() - 1).trim();
		for (String op : new String[] { "==", "!=" }) {
			int i = x.indexOf(op);
			if (i > 0) {
				String l = str(getExecVar(e.id, x.substring(0, i).trim()));
				String r = x.substring(i + 2).trim().replaceAll("^['\"]|['\"]$", "");
				return op.equals("==") == r.equals(l);
			}
		}
		return getExecVar(e.id, x);
	}

	String evalText(String text, ExecImpl e) {
		if (text == null) return null;
		return text.startsWith("#{") || text.startsWith("${") ? str(evalExpr(text, e)) : text;
	}

	void removeExec(String id) {
		update("delete from JBPM4_VARIABLE where EXECUTION_ = ?", id);
		update("delete from JBPM4_EXECUTION where ID_ = ?", id);
	}

	/** Ends a process instance: its tasks, executions and variables go, the history records the end. */
	void endInstance(String instanceId, String state, String endActivity) {
		List<Object[]> sup = rows("select SUPEREXEC_ from JBPM4_EXECUTION where ID_ = ?", instanceId);
		if (sup.isEmpty()) return;
		for (Object[] t : rows("select DBID_ from JBPM4_TASK where PROCINST_ = ?", instanceId)) {
			update("update JBPM4_HIST_TASK set STATE_ = ?, END_ = ? where DBID_ = ? and END_ is null", state, now(), t[0]);
			dropTask(t[0]);
		}
		for (Object[] ex : rows("select ID_ from JBPM4_EXECUTION where INSTANCE_ = ? order by DBID_ desc", instanceId)) removeExec(str(ex[0]));
		update("update JBPM4_HIST_PROCINST set END_ = ?, STATE_ = ?, ENDACTIVITY_ = ? where ID_ = ?", now(), state, endActivity, instanceId);
		String superExec = str(sup.get(0)[0]);
		if (superExec != null) {
			ExecImpl s = loadExec(superExec);
			if (s != null) {
				Element root = jpdl(s.procDefId);
				Element node = node(root, s.activity);
				fire(root, node, "end", s);
				leave(root, node, s, null);
			}
		}
	}

	/** Runs the event listeners of an <on event="..."> of an activity. */
	void fire(Element root, Element node, String event, ExecImpl e) {
		for (Object o : node.elements("on")) {
			Element on = (Element) o;
			if (event.equals(on.attributeValue("event"))) fire(on, e);
		}
	}

	/** Runs the <event-listener class="..."> children of an element, with their <field> values injected. */
	void fire(Element holder, ExecImpl e) {
		for (Object o : holder.elements("event-listener")) {
			Element l = (Element) o;
			try {
				Object listener = Class.forName(l.attributeValue("class")).getDeclaredConstructor().newInstance();
				for (Object f : l.elements("field")) {
					Element fe = (Element) f;
					Element v = (Element) fe.elements().get(0);
					// Every field value is injected as a String, through a public String setter or
					// else the declared field. jBPM's typed field values such as int or long are
					// not converted here, so a non-String field fails with
					// IllegalArgumentException.
					inject(listener, fe.attributeValue("name"), v.attributeValue("value") != null ? v.attributeValue("value") : v.getText());
				}
				((EventListener) listener).notify(e);
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new JbpmException("event listener " + l.attributeValue("class") + ": " + ex.getMessage(), ex);
			}
		}
	}

	static void inject(Object target, String name, String value) throws Exception {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			target.getClass().getMethod(setter, String.class).invoke(target, value);
			return;
		} catch (NoSuchMethodException ignore) {
		}
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(target, value);
				return;
			} catch (NoSuchFieldException ignore) {
			}
		}
		throw new JbpmException("no field " + name + " on " + target.getClass().getName());
	}

	class Exec implements ExecutionService {
		public ProcessInstance startProcessInstanceById(String processDefinitionId, Map<String, ?> variables) {
			return start(processDefinitionId, variables, null);
		}
		public ProcessInstance startProcessInstanceByKey(String key, Map<String, ?> variables) {
			List<Object[]> pd = rows("select PDID_ from JBPM4_DEPLOYPROP where KEY_ = ? order by VERSION_ desc", key);
			if (pd.isEmpty()) throw new JbpmException("no process definition with key " + key);
			return start(str(pd.get(0)[0]), variables, null);
		}
		public Execution findExecutionById(String id) { return loadExec(id); }
		public ProcessInstance findProcessInstanceById(String id) { ExecImpl e = loadExec(id); return e != null && e.parent == null ? e : null; }
		public Object getVariable(String executionId, String name) { return getExecVar(executionId, name); }
		public Set<String> getVariableNames(String executionId) { return execVarNames(executionId); }
		public void setVariable(String executionId, String name, Object value) { setExecVar(executionId, name, value); }
		public void setVariables(String executionId, Map<String, ?> variables) { for (Map.Entry<String, ?> v : variables.entrySet()) setExecVar(executionId, v.getKey(), v.getValue()); }
		public ProcessInstance signalExecutionById(String executionId, String signalName) {
			ExecImpl e = loadExec(executionId);
			if (e == null) throw new JbpmException("no execution " + executionId);
			Element root = jpdl(e.procDefId);
			Element node = node(root, e.activity);
			fire(root, node, "end", e);
			leave(root, node, e, signalName);
			return loadExec(e.instance);
		}
		public void endProcessInstance(String processInstanceId, String state) {
			if (rows("select 1 from JBPM4_EXECUTION where ID_ = ?", processInstanceId).isEmpty()) throw new JbpmException("no process instance " + processInstanceId);
			endInstance(processInstanceId, state, null);
		}
		public ProcessInstanceQuery createProcessInstanceQuery() {
			final StringBuilder where = new StringBuilder("where PARENT_ is null");
			final List<Object> args = new ArrayList<>();
			return new ProcessInstanceQuery() {
				public ProcessInstanceQuery processDefinitionId(String id) { where.append(" and PROCDEFID_ = ?"); args.add(id); return this; }
				public ProcessInstanceQuery processInstanceId(String id) { where.append(" and ID_ = ?"); args.add(id); return this; }
				public List<ProcessInstance> list() {
					List<ProcessInstance> l = new ArrayList<>();
					for (Object[] r : rows(EX_SQL + where, args.toArray())) l.add(exec(r));
					return l;
				}
				public ProcessInstance uniqueResult() { List<ProcessInstance> l = list(); return l.isEmpty() ? null : l.get(0); }
			};
		}
	}

	// ---------------------------------------------------------------- tasks

	static final String TASK_SQL = "select DBID_, NAME_, DESCR_, ASSIGNEE_, CREATE_, EXECUTION_ID_, ACTIVITY_NAME_, SUPERTASK_ from JBPM4_TASK ";

	static class TaskImpl implements Task {
		String id, name, descr, assignee, executionId, activityName, superTask;
		Date create;
		public String getId() { return id; }
		public String getName() { return name; }
		public String getDescription() { return descr; }
		public String getAssignee() { return assignee; }
		public Date getCreateTime() { return create; }
		public String getExecutionId() { return executionId; }
		public String getActivityName() { return activityName; }
		public String getSuperTaskId() { return superTask; }
		public void setAssignee(String assignee) { this.assignee = assignee; }
	}

	static TaskImpl task(Object[] r) {
		TaskImpl t = new TaskImpl();
		t.id = str(r[0]); t.name = str(r[1]); t.descr = str(r[2]); t.assignee = str(r[3]); t.create = (Date) r[4];
		t.executionId = str(r[5]); t.activityName = str(r[6]); t.superTask = str(r[7]);
		return t;
	}

	static List<Task> tasks(String where, Object... args) {
		List<Task> l = new ArrayList<>();
		for (Object[] r : rows(TASK_SQL + where, args)) l.add(task(r));
		return l;
	}

	void createTask(Element node, ExecImpl e) {
		long id = nextId();
		String assignee = evalText(node.attributeValue("assignee"), e);
		Timestamp now = now();
		update("insert into JBPM4_TASK (DBID_, NAME_, DESCR_, ASSIGNEE_, CREATE_, EXECUTION_ID_, PROCINST_, ACTIVITY_NAME_, STATE_) values (?, ?, ?, ?, ?, ?, ?, ?, 'open')",
				id, node.attributeValue("name"), node.elementText("description"), assignee, now, e.id, e.instance, node.attributeValue("name"));
		update("insert into JBPM4_HIST_TASK (DBID_, EXECUTION_, ASSIGNEE_, STATE_, CREATE_) values (?, ?, ?, 'open', ?)", id, e.id, assignee, now);
		update("update JBPM4_HIST_ACTINST set HTASK_ = ? where EXECUTION_ = ? and ACTIVITY_NAME_ = ? and HTASK_ is null", id, e.id, node.attributeValue("name"));
		String users = evalText(node.attributeValue("candidate-users"), e);
		if (users != null) for (String u : users.split(",")) if (!u.trim().isEmpty()) participate(String.valueOf(id), u.trim(), null, "candidate");
		String groups = evalText(node.attributeValue("candidate-groups"), e);
		if (groups != null) for (String g : groups.split(",")) if (!g.trim().isEmpty()) participate(String.valueOf(id), null, g.trim(), "candidate");
	}

	void participate(String taskId, String user, String group, String type) {
		update("insert into JBPM4_PARTICIPATION (DBID_, USERID_, GROUPID_, TYPE_, TASK_) values (?, ?, ?, ?, ?)", nextId(), user, group, type, taskId);
	}

	void dropTask(Object taskId) {
		update("delete from JBPM4_PARTICIPATION where TASK_ = ?", taskId);
		update("delete from JBPM4_VARIABLE where TASK_ = ?", taskId);
		update("delete from JBPM4_TASK where DBID_ = ?", taskId);
	}

	class Tasks implements TaskService {
		TaskImpl load(String taskId) {
			List<Task> l = tasks("where DBID_ = ?", taskId);
			return l.isEmpty() ? null : (TaskImpl) l.get(0);
		}
		TaskImpl need(String taskId) {
			TaskImpl t = load(taskId);
			if (t == null) throw new JbpmException("task " + taskId + " doesn't exist");
			return t;
		}
		public Task getTask(String taskId) { return load(taskId); }
		public Object getVariable(String taskId, String name) {
			List<Object[]> r = rows("select BYTES_ from JBPM4_VARIABLE where TASK_ = ? and KEY_ = ?", taskId, name);
			if (!r.isEmpty()) return deser(r.get(0)[0]);
			TaskImpl t = need(taskId);
			return t.executionId == null ? null : getExecVar(t.executionId, name);
		}
		public Set<String> getVariableNames(String taskId) {
			Set<String> s = new LinkedHashSet<>();
			for (Object[] r : rows("select KEY_ from JBPM4_VARIABLE where TASK_ = ?", taskId)) s.add(str(r[0]));
			TaskImpl t = need(taskId);
			if (t.executionId != null) s.addAll(execVarNames(t.executionId));
			return s;
		}
		public void setVariables(String taskId, Map<String, ?> variables) {
			TaskImpl t = need(taskId);
			for (Map.Entry<String, ?> v : variables.entrySet()) {
				if (update("update JBPM4_VARIABLE set BYTES_ = ? where TASK_ = ? and KEY_ = ?", ser(v.getValue()), taskId, v.getKey()) > 0) continue;
				if (t.executionId != null && getExecVar(t.executionId, v.getKey()) != null) setExecVar(t.executionId, v.getKey(), v.getValue());
				else update("insert into JBPM4_VARIABLE (DBID_, KEY_, TASK_, BYTES_) values (?, ?, ?, ?)", nextId(), v.getKey(), taskId, ser(v.getValue()));
			}
		}
		public void completeTask(String taskId) { completeTask(taskId, null, null); }
		public void completeTask(String taskId, String outcome) { completeTask(taskId, outcome, null); }
		public void completeTask(String taskId, String outcome, Map<String, ?> variables) {
			TaskImpl t = need(taskId);
			ExecImpl e = t.executionId == null ? null : loadExec(t.executionId);
			Element root = null, node = null;
			if (e != null && t.superTask == null) {
				root = jpdl(e.procDefId);
				node = node(root, t.activityName);
				if (outcome != null && !getOutcomes(taskId).contains(outcome)) throw new JbpmException("No transition named '" + outcome + "' out of task " + t.name);
			}
			if (variables != null && e != null) e.setVariables(variables);
			update("update JBPM4_HIST_TASK set OUTCOME_ = ?, STATE_ = 'completed', END_ = ? where DBID_ = ?", outcome, now(), taskId);
			update("update JBPM4_HIST_ACTINST set END_ = ?, TRANSITION_ = ? where HTASK_ = ?", now(), outcome, taskId);
			dropTask(taskId);
			if (node != null) {
				fire(root, node, "end", e);
				leave(root, node, e, outcome);
			}
		}
		public Set<String> getOutcomes(String taskId) {
			TaskImpl t = need(taskId);
			Set<String> s = new LinkedHashSet<>();
			ExecImpl e = t.executionId == null ? null : loadExec(t.executionId);
			if (e == null) return s;
			for (Object o : node(jpdl(e.procDefId), t.activityName).elements("transition")) s.add(((Element) o).attributeValue("name"));
			return s;
		}
		public List<Task> getSubTasks(String parentTaskId) { return tasks("where SUPERTASK_ = ? order by DBID_", parentTaskId); }
		/** A sub-task of the parent, on the parent's activity; saveTask stores it on a child execution of the parent's. */
		public Task newTask(String parentTaskId) {
			TaskImpl p = need(parentTaskId), t = new TaskImpl();
			t.name = p.name; t.executionId = p.executionId; t.activityName = p.activityName; t.superTask = p.id;
			return t;
		}
		public String saveTask(Task task) {
			TaskImpl t = (TaskImpl) task;
			// For a task that already has an id, only the assignee is written back; jBPM's
			// saveTask also stores other changed fields such as name and description.
			if (t.id != null) { assignTask(t.id, t.assignee); return t.id; }
			t.id = String.valueOf(nextId());
			t.create = now();
			t.executionId = t.executionId + "." + t.id;
			update("insert into JBPM4_TASK (DBID_, NAME_, ASSIGNEE_, CREATE_, EXECUTION_ID_, PROCINST_, ACTIVITY_NAME_, STATE_, SUPERTASK_) select ?, ?, ?, ?, ?, PROCINST_, ?, 'open', DBID_ from JBPM4_TASK where DBID_ = ?",
					t.id, t.name, t.assignee, t.create, t.executionId, t.activityName, t.superTask);
			update("insert into JBPM4_HIST_TASK (DBID_, EXECUTION_, ASSIGNEE_, STATE_, CREATE_, SUPERTASK_) values (?, ?, ?, 'open', ?, ?)", t.id, t.executionId, t.assignee, t.create, t.superTask);
			return t.id;
		}
		public void deleteTask(String taskId) {
			update("update JBPM4_HIST_TASK set STATE_ = 'obsolete', END_ = ? where DBID_ = ?", now(), taskId);
			dropTask(taskId);
		}
		public void assignTask(String taskId, String userId) {
			update("update JBPM4_TASK set ASSIGNEE_ = ? where DBID_ = ?", userId, taskId);
			update("update JBPM4_HIST_TASK set ASSIGNEE_ = ? where DBID_ = ?", userId, taskId);
		}
		public void addTaskParticipatingUser(String taskId, String userId, String type) { participate(taskId, userId, null, type); }
		public void removeTaskParticipatingUser(String taskId, String userId, String type) {
			update("delete from JBPM4_PARTICIPATION where TASK_ = ? and USERID_ = ? and TYPE_ = ?", taskId, userId, type);
		}
		public List<Task> findPersonalTasks(String userId) { return tasks("where ASSIGNEE_ = ? order by DBID_", userId); }
		/**
		 * Matches only participations that carry this user's own id. Candidate groups are never
		 * resolved to their members, unlike jBPM, which looks up the user's groups through its
		 * identity session; TaskQuery.candidate below works the same way.
		 */
		public List<Task> findGroupTasks(String userId) {
			return tasks("where ASSIGNEE_ is null and DBID_ in (select TASK_ from JBPM4_PARTICIPATION where USERID_ = ?) order by DBID_", userId);
		}
		public TaskQuery createTaskQuery() {
			final StringBuilder where = new StringBuilder("where 1 = 1");
			final List<Object> args = new ArrayList<>();
			return new TaskQuery() {
				TaskQuery add(String cond, Object v) { where.append(cond); args.add(v); return this; }
				public TaskQuery activityName(String n) { return add(" and ACTIVITY_NAME_ = ?", n); }
				public TaskQuery processInstanceId(String id) { return add(" and PROCINST_ = ?", id); }
				public TaskQuery executionId(String id) { return add(" and EXECUTION_ID_ = ?", id); }
				public TaskQuery assignee(String u) { return add(" and ASSIGNEE_ = ?", u); }
				public TaskQuery candidate(String u) { return add(" and DBID_ in (select TASK_ from JBPM4_PARTICIPATION where USERID_ = ?)", u); }
				public TaskQuery processDefinitionId(String id) { return add(" and PROCINST_ in (select ID_ from JBPM4_EXECUTION where PROCDEFID_ = ?)", id); }
				public List<Task> list() { return tasks(where + " order by DBID_", args.toArray()); }
				public Task uniqueResult() {
					List<Task> l = list();
					if (l.size() > 1) throw new JbpmException("result not unique: " + l.size());
					return l.isEmpty() ? null : l.get(0);
				}
				public long count() { return list().size(); }
			};
		}
	}

	// ---------------------------------------------------------------- history

	static class HistTask implements HistoryTask {
		String id, executionId, assignee, outcome, state;
		Date create, end;
		public String getId() { return id; }
		public String getExecutionId() { return executionId; }
		public String getAssignee() { return assignee; }
		public String getOutcome() { return outcome; }
		public String getState() { return state; }
		public Date getCreateTime() { return create; }
		public Date getEndTime() { return end; }
	}

	class Hist implements HistoryService {
		public HistoryProcessInstanceQuery createHistoryProcessInstanceQuery() {
			final StringBuilder where = new StringBuilder(" where 1 = 1");
			final List<Object> args = new ArrayList<>();
			return new HistoryProcessInstanceQuery() {
				public HistoryProcessInstanceQuery processDefinitionId(String id) { where.append(" and PROCDEFID_ = ?"); args.add(id); return this; }
				public HistoryProcessInstanceQuery processInstanceId(String id) { where.append(" and ID_ = ?"); args.add(id); return this; }
				public List<HistoryProcessInstance> list() {
					List<HistoryProcessInstance> l = new ArrayList<>();
					for (final Object[] r : rows("select ID_, PROCDEFID_, STATE_, START_, END_, ENDACTIVITY_ from JBPM4_HIST_PROCINST" + where + " order by DBID_", args.toArray())) {
						l.add(new HistoryProcessInstance() {
							public String getProcessInstanceId() { return str(r[0]); }
							public String getProcessDefinitionId() { return str(r[1]); }
							public String getState() { return str(r[2]); }
							public Date getStartTime() { return (Date) r[3]; }
							public Date getEndTime() { return (Date) r[4]; }
							public String getEndActivityName() { return str(r[5]); }
						});
					}
					return l;
				}
			};
		}

		public List<HistoryTaskInstanceImpl> findTaskInstances(String processInstanceId) {
			List<HistoryTaskInstanceImpl> l = new ArrayList<>();
			for (Object[] r : rows("select h.DBID_, h.EXECUTION_, h.ASSIGNEE_, h.OUTCOME_, h.STATE_, h.CREATE_, h.END_, a.ACTIVITY_NAME_ from JBPM4_HIST_TASK h"
					+ " left join JBPM4_HIST_ACTINST a on a.HTASK_ = h.DBID_ where h.EXECUTION_ = ? or h.EXECUTION_ like ? order by h.DBID_", processInstanceId, processInstanceId + ".%")) {
				HistTask h = new HistTask();
				h.id = str(r[0]); h.executionId = str(r[1]); h.assignee = str(r[2]); h.outcome = str(r[3]); h.state = str(r[4]);
				h.create = (Date) r[5]; h.end = (Date) r[6];
				l.add(new HistoryTaskInstanceImpl(h, str(r[7])));
			}
			return l;
		}
	}
}
