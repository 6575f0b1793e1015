/*
 * Drives login against the running program: the seeded administrator's password check, a password
 * change, token login through a configured class, login verified by a local SMTP server,
 * wrong-login counting, and the same service hosted in IceBox. Tests that change how logins are
 * checked save an app config detail under category PLCFGCAT-LOGIN and delete it in a finally
 * block, so later tests get the default password check back. New users get random names, so
 * repeated runs don't collide.
 */
package com.taltatro.server.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.framework.FrameworkServicePrx;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.log.LogServicePrx;
import com.taltatro.server.ProgramRunner;
import com.taltatro.server.common.ThreeDES;
import com.taltatro.server.framework.Logon.EmailUserVerify;
import com.taltatro.server.framework.Logon.TestTokenLogon;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.UUID;

import org.junit.Test;

/** Login on the framework service, called through Ice on the running program. */
public class FrameworkLoginTest extends FrameworkTestBase {

	@Test
	public void loginWithTheSeededAdministrator() throws Exception {
		LogServicePrx log = LogServicePrx.uncheckedCast(ProgramRunner.program().proxy("LogService"));
		// The log filter picks rows for user admin with one fixed log type; after one successful
		// checkLogin the count must be exactly one higher.
		String logins = "pluser = 'admin' and pllogtype = '登录'";
		long before = log.getSumLogRows(logins);
		UserInfo admin = fw.checkLogin("admin", "admin123");
		assertEquals("PLUSER-ADMIN", admin.id);
		assertEquals(before + 1, log.getSumLogRows(logins));
		// A wrong password doesn't throw; it answers a UserInfo whose id is empty.
		assertEquals("", fw.checkLogin("admin", "wrong").id);
		assertEquals("PLUSER-ADMIN", fw.checkLoginForBS("admin", "admin123").id);
		assertEquals("系统管理员", fw.getUserObjectByUserName("admin").trueName);
		assertEquals("admin", fw.getConfigValue("user.admin"));
		// Only the length 36 is checked, and the server clock may differ from the test's by under
		// a minute.
		assertEquals(36, fw.getRandomGUID36().length());
		assertTrue(Math.abs(fw.getSystemTime() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		UserInfo u = new UserInfo();
		// "u" plus the first eight characters of a random UUID, e.g. "u3f2a9c1b", gives a fresh
		// user name on each run.
		u.userName = "u" + UUID.randomUUID().toString().substring(0, 8);
		u.pwd = "first123";
		u.trueName = "Tester";
		u.userType = 2;
		u.id = fw.saveUser(u, caller());
		assertEquals(u.id, fw.checkLogin(u.userName, "first123").id);
		// A wrong old password answers a non-empty string and leaves first123 in place; the empty
		// answer that follows marks a change that was made.
		assertNotEquals("", fw.modifyUserPassword(u.id, "nothat1", "second123", caller()));
		assertEquals("", fw.modifyUserPassword(u.id, "first123", "second123", caller()));
		assertEquals("", fw.checkLogin(u.userName, "first123").id);
		assertEquals(u.id, fw.checkLogin(u.userName, "second123").id);
	}

	@Test
	public void tokenLoginAndLogonState() throws Exception {
		AppConfigDetailInfo cfg = new AppConfigDetailInfo();
		// With tokenLogonClass set to TestTokenLogon, checkByToken goes through that class until
		// the finally block removes the entry.
		cfg.name = "tokenLogonClass";
		cfg.key = "tokenLogonClass";
		cfg.value = TestTokenLogon.class.getName();
		cfg.categoryId = "PLCFGCAT-LOGIN";
		String cfgId = fw.saveAppConfigDetail(cfg, caller());
		try {
			ThreeDES des = new ThreeDES();
			// The token is the user name encrypted with ThreeDES, which must be keyed with getKey
			// before getEncString.
			des.getKey("YOUR_3DES_KEY");
			assertEquals("PLUSER-ADMIN", fw.checkByToken(des.getEncString("admin")).id);
			// An unknown user's token answers null, not the empty id that checkLogin gives.
			assertNull(fw.checkByToken(des.getEncString("nobody-" + UUID.randomUUID())));
		} finally {
			fw.deleteAppConfigDetail(new String[] { cfgId }, caller());
		}
		assertEquals("PLUSER-ADMIN", fw.fetchUserLogonObj("PLUSER-ADMIN").pluserOid);
		assertFalse(fw.userSecuritySwith());
		assertFalse(fw.ipSecuritySwitch());
		assertEquals("0", fw.defaultHasRight());
	}

	@Test
	public void mailServerVerifiesTheLogin() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
		mail.start();
		mail.setUser("admin@company.example", "admin@company.example", "mailpw");
		AppConfigDetailInfo cfg = new AppConfigDetailInfo();
		cfg.name = "logonClass";
		cfg.key = "logonClass";
		cfg.value = EmailUserVerify.class.getName();
		cfg.categoryId = "PLCFGCAT-LOGIN";
		String cfgId = fw.saveAppConfigDetail(cfg, caller());
		try {
			assertEquals("PLUSER-ADMIN", fw.checkLogin("admin", "mailpw").id);
			assertEquals("", fw.checkLogin("admin", "admin123").id);
		} finally {
			// The config entry is removed before the mail server stops, and after that admin123
			// works again.
			fw.deleteAppConfigDetail(new String[] { cfgId }, caller());
			mail.stop();
		}
		assertEquals("PLUSER-ADMIN", fw.checkLogin("admin", "admin123").id);
	}

	@Test
	public void wrongLoginsCountUntilDeblocked() throws Exception {
		UserInfo u = new UserInfo();
		u.userName = "u" + UUID.randomUUID().toString().substring(0, 8);
		u.pwd = "first123";
		u.trueName = "Tester";
		u.userType = 2;
		u.id = fw.saveUser(u, caller());
		// Two failures raise plWrongNum to 2; one success sets it back to 0, and deblock also
		// clears it after a failure.
		fw.updateLogonInfo(u.id, false);
		fw.updateLogonInfo(u.id, false);
		assertEquals(2, fw.fetchUserLogonObj(u.id).plWrongNum);
		fw.updateLogonInfo(u.id, true);
		assertEquals(0, fw.fetchUserLogonObj(u.id).plWrongNum);
		fw.updateLogonInfo(u.id, false);
		fw.deblock(new String[] { u.id }, caller());
		assertEquals(0, fw.fetchUserLogonObj(u.id).plWrongNum);
		assertEquals(0, fw.fetchUserLogonObj("no-such-user").plWrongNum); // no logon row: the defaults
	}

	@Test
	public void iceBoxHostsTheFrameworkService() throws Exception {
		// The IceBox host is stopped in the finally block even when the check fails.
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10004", "FrameworkService");
		try {
			// checkedCast asks the object to confirm its type, so a wrongly hosted service fails
			// here rather than on the first call.
			FrameworkServicePrx boxed = FrameworkServicePrx.checkedCast(box.proxy("FrameworkService", "PLUSER-ADMIN", "admin"));
			assertEquals("PLUSER-ADMIN", boxed.checkLogin("admin", "admin123").id);
		} finally {
			box.stop();
		}
	}
}
