/*
 * Exercises the log service through one proxy opened for a per-run user named "tester" plus eight
 * hex characters. Every log is written under that user, so queries filtered on pluser see only
 * this run's rows. The tests write logs of each kind, page through them, trigger the query error
 * code, delete by date and read the retention settings. cacheUser writes the user into Redis the
 * way the framework would, so the login log can fill in the true name.
 */
package com.taltatro.server.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.log.LogServicePrx;
import com.taltatro.corba.log.data.LogInfo;
import com.taltatro.corba.log.data.LogPeriodInfo;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.corba.log.data.RefObj;
import com.taltatro.server.ProgramRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The log service's jobs, called through Ice on the running program. */
public class LogServiceTest {
	private static LogServicePrx log;
	private static String user;

	@BeforeClass
	public static void start() throws Exception {
		user = "tester" + UUID.randomUUID().toString().substring(0, 8);
		log = LogServicePrx.uncheckedCast(ProgramRunner.program().proxy("LogService", "ID-" + user, user));
	}

	/**
	 * Only name and IP are set; the log rows take their pluser from userName.
	 */
	private static UserEntityInfo caller() {
		UserEntityInfo ue = new UserEntityInfo();
		ue.userName = user;
		ue.ip = "127.0.0.1";
		return ue;
	}

	/**
	 * Returns the first page, of up to 100 rows, of this user's logs. more is appended to the SQL
	 * condition, so it must begin with " and ".
	 */
	private static LogInfo[] mine(String more) throws PLException {
		return log.getLogListByContion(1, 100, "pluser = '" + user + "'" + more);
	}

	/** The user the framework's cache would hold (USERS hash: lower-case name -> JSON, "MAP-" + id -> name). */
	private static void cacheUser() {
		UserInfo info = new UserInfo();
		info.id = "ID-" + user;
		info.userName = user;
		info.trueName = "Test User";
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.hset("USERS", user.toLowerCase(), JSONObject.toJSONString(info));
			jedis.hset("USERS", "MAP-" + info.id, user);
		}
	}

	@Test
	public void writeLogs() throws Exception {
		// This must run before saveLoginLog, or the login row would not carry "Test User" as its
		// true name.
		cacheUser();
		log.saveLog("操作成功", "desc", "修改", LogType.General, "OBJ-1", caller());
		RefObj obj = new RefObj("OID-1", "part", "P-1", "");
		log.saveObjLog(obj, "创建", "操作成功", LogType.Integration, caller());
		log.batchSaveObjLog(new RefObj[] { new RefObj("OID-2", "part", "", "n2"), new RefObj("OID-3", "part", "", "") }, "删除对象", "操作成功", caller());
		log.saveLoginLog(true, "login message", caller());
		log.saveLogoutLog("logout message", caller());
		log.saveLockLog("ID-" + user, caller());

		// Seven rows: saveLog, saveObjLog, two from batchSaveObjLog (one per RefObj), then login,
		// logout and lock.
		assertEquals(7, mine("").length);
		LogInfo objLog = mine(" and plobjid = 'OID-1'")[0];
		assertEquals("创建", objLog.type);
		assertEquals("集成操作", objLog.logType);
		assertEquals("part", objLog.moduleName);
		// The content ends in ":" followed by the RefObj's fourth field when that field is set
		// ("n2"), and otherwise by its id ("OID-3").
		assertEquals(1, mine(" and plobjid = 'OID-2' and plcontent like '%:n2'").length);
		assertEquals(1, mine(" and plobjid = 'OID-3' and plcontent like '%:OID-3'").length);
		LogInfo login = mine(" and pllogtype = '登录'")[0];
		assertEquals("Test User", login.truename);
		assertEquals("登录模块", login.moduleName);
		assertEquals(1, mine(" and pllogtype = '登出' and plresult = '登录成功'").length);
		assertEquals(1, mine(" and pllogtype = '锁定用户' and plobjid = 'ID-" + user + "'").length);
	}

	@Test
	public void loginOfUnknownUserIsNotLogged() throws Exception {
		UserEntityInfo stranger = caller();
		stranger.userName = "nobody" + UUID.randomUUID();
		log.saveLoginLog(false, "x", stranger);
		assertEquals(0, log.getSumLogRows("pluser = '" + stranger.userName + "'"));
	}

	@Test
	public void queryLogsPageByPage() throws Exception {
		for (int i = 0; i < 5; i++) {
			log.saveLog("r" + i, "d", "查询" + i, LogType.General, "Q", caller());
			// Sleeping 1.1 seconds spreads the five rows more than a second apart, so they sort
			// newest first: "查询4" comes first and "查询0" last.
			Thread.sleep(1100);
		}
		String where = "pluser = '" + user + "' and plobjid = 'Q'";
		assertEquals(5, log.getSumLogRows(where));
		LogInfo[] page1 = log.fetchLogInfo(1, 2, where);
		// Page 3 of size 2 starts at row 5 of 5, so it holds only "查询0".
		LogInfo[] page3 = log.fetchLogInfo(3, 2, where);
		assertEquals(2, page1.length);
		assertEquals("查询4", page1[0].type);
		assertEquals("查询3", page1[1].type);
		assertEquals(1, page3.length);
		assertEquals("查询0", page3[0].type);
		// getLogListByContion pages the same way: page 2 of size 2 gives rows 3 and 4, which are
		// "查询2" and "查询1".
		LogInfo[] byCondition = log.getLogListByContion(2, 2, where);
		assertEquals("查询2", byCondition[0].type);
		assertEquals("查询1", byCondition[1].type);
	}

	@Test
	public void badConditionGetsTheQueryError() throws Exception {
		try {
			log.getSumLogRows("no_such_column = 1");
			fail();
		} catch (PLException e) {
			// An invalid column in the condition surfaces as PLException code "140104".
			assertEquals("140104", e.code);
		}
	}

	@Test
	public void deleteLogsBeforeADate() throws Exception {
		log.saveLog("ok", "d", "导入", LogType.Integration, "DEL", caller());
		log.saveLog("ok", "d", "修改", LogType.General, "DEL", caller());
		// The date is one day ahead, so both rows written today fall before it. The text after
		// "##" narrows the deletion to this test's rows.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		assertTrue(log.deleteLog(tomorrow + "##pluser = '" + user + "' and plobjid = 'DEL'"));
		// general operations and the log of the deletion itself stay
		assertEquals(0, log.getSumLogRows("pluser = '" + user + "' and plobjid = 'DEL' and pllogtype = '集成操作'"));
		// The one DEL row left is the General one; the Integration row is gone.
		assertEquals(1, log.getSumLogRows("pluser = '" + user + "' and plobjid = 'DEL'"));
		assertEquals(1, log.getSumLogRows("pluser = '" + user + "' and pltype = '删除' and plresult = '删除 " + tomorrow + " 之前的日志 '"));
	}

	@Test
	public void logSettings() throws Exception {
		assertTrue(log.savePeriod("6", caller()));
		// getCurPeriod returns the period from the last save, first 6 and then 3.
		assertEquals(6, log.getCurPeriod());
		assertTrue(log.savePeriod("3", caller()));
		assertEquals(3, log.getCurPeriod());
		LogPeriodInfo[] periods = log.getPeriods();
		// The codes come back in ascending order, and the value for code "3" is "三个月".
		assertArrayEquals(new String[] { "1", "3", "6", "12" }, new String[] { periods[0].code, periods[1].code, periods[2].code, periods[3].code });
		assertEquals("三个月", periods[1].value);
		assertTrue(log.getIsAutoDelete());
		assertEquals(20, log.getPageSize());
		assertFalse(log.getPeriods().length == 0);
	}
}
