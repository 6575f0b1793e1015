/*
 * Exercises the message service through a proxy whose call context carries a session token. The
 * matching session, for a per-run user held in me, is written to Redis before every test. The
 * tests create messages and send them to users, roles and departments, read them by id and by
 * page, change status per recipient, register callbacks, and run the service inside an IceBox
 * host. Recipients get random names, so counts and title sets cover only this run's messages.
 */
package com.taltatro.server.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.message.MessageCallbackPrx;
import com.taltatro.corba.message.MessageServicePrx;
import com.taltatro.corba.message.data.PLMessage;
import com.taltatro.corba.message.data.PLMsgStatus;
import com.taltatro.corba.message.data.PLMsgType;
import com.taltatro.server.ProgramRunner;
import com.taltatro.server.base.object.SessionInfo;
import com.taltatro.server.cache.redis.RedisUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The message service's jobs, called through Ice on the running program. */
public class MessageServiceTest {
	private static MessageServicePrx msg;
	private static String me;
	private static String token;
	private static SessionInfo session;

	@BeforeClass
	public static void start() throws Exception {
		me = newName("me");
		// the logged-in caller: a session in Redis and its token in the call context
		UserInfo user = new UserInfo();
		user.id = "ID-" + me;
		user.userName = me;
		session = new SessionInfo();
		session.setUser(user);
		token = UUID.randomUUID().toString();
		// The context the runner builds for this user is parsed as JSON and only its token field
		// is replaced with the fresh UUID. The proxy therefore sends the runner's other context
		// fields together with a token that has a session in Redis.
		JSONObject ctx = JSONObject.parseObject(ProgramRunner.program().proxy("MessageService", user.id, me).ice_getContext().get("token"));
		ctx.put("token", token);
		// The proxy is built without identity arguments; its whole context is the single "token"
		// entry set here.
		msg = MessageServicePrx.uncheckedCast(ProgramRunner.program().proxy("MessageService")
				.ice_context(Collections.singletonMap("token", ctx.toJSONString())));
	}

	/** Stored before each test: a starting cache service (program or IceBox host) drops the stored sessions. */
	@Before
	public void storeSession() {
		RedisUtil.getInstance().setSession(token, session);
	}

	private static String newName(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/**
	 * Builds a valid task-assign message. oid is left unset unless a test sets it.
	 */
	private static PLMessage message(String title) {
		PLMessage m = new PLMessage();
		m.title = title;
		m.content = "content of " + title;
		m.status = PLMsgStatus.Valid;
		m.msgType = PLMsgType.TaskAssignEventType;
		return m;
	}

	/**
	 * Collects titles as a set, ignoring order and duplicates; where duplicates matter, the tests
	 * also assert on array length.
	 */
	private static Set<String> titles(PLMessage[] msgs) {
		Set<String> set = new HashSet<String>();
		for (PLMessage m : msgs) {
			set.add(m.title);
		}
		return set;
	}

	@Test
	public void createAndSend() throws Exception {
		String other = newName("other");
		// createMessage only stores the message. Its id is used for the sends below, and the
		// creator does not receive it.
		String id = msg.createMessage(message("draft"));
		assertTrue(msg.createAndSendMessage(message("hello"), new String[] { me, other }));
		assertTrue(msg.sendMessageTo(id, new String[] { other }));
		// An empty recipient list is reported as false.
		assertFalse(msg.sendMessageTo(id, new String[0]));
		try {
			// A title of only whitespace is refused with "160006".
			msg.createMessage(message(" "));
			fail();
		} catch (PLException e) {
			assertEquals("160006", e.code);
		}
		PLMessage draft = msg.getMessage(id);
		assertEquals(me, draft.creator);
		assertEquals(PLMsgType.TaskAssignEventType, draft.msgType);
		assertTrue(draft.createTime > 0);
		// other received "hello" and then the draft sent afterwards, while me received only
		// "hello".
		assertEquals(new HashSet<String>(Arrays.asList("hello", "draft")), titles(msg.getMessages(other)));
		assertTrue(titles(msg.getMyMessages()).contains("hello"));
		assertFalse(titles(msg.getMyMessages()).contains("draft"));
	}

	@Test
	public void read() throws Exception {
		String reader = newName("reader");
		PLMessage invalid = message("old");
		// The invalid message is still delivered and listed, but the totals below leave it out.
		invalid.status = PLMsgStatus.Invalid;
		msg.createAndSendMessage(invalid, new String[] { reader, me });
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			PLMessage m = message("m" + i);
			// The oid is set here, so each id is known without a lookup.
			m.oid = newName("MSG-");
			ids[i] = m.oid;
			msg.createAndSendMessage(m, new String[] { reader, me });
		}
		assertEquals("m1", msg.getMessage(ids[1]).title);
		// An empty id returns null, while an unknown id throws "160002".
		assertNull(msg.getMessage(""));
		try {
			msg.getMessage("no such message");
			fail();
		} catch (PLException e) {
			assertEquals("160002", e.code);
		}
		// Four messages: "old" plus m0, m1 and m2.
		assertEquals(4, msg.getMessages(reader).length);
		assertEquals(0, msg.getMessages("").length);
		// The unknown id "none" is skipped without an error.
		assertEquals(new HashSet<String>(Arrays.asList("m0", "m2")), titles(msg.getMessagesByIds(new String[] { ids[0], ids[2], "none" })));
		// pages of 3: the four messages of the reader, then the rest; page 0 means all
		PLMessage[] page1 = msg.getMessagesByPage(reader, PLMsgStatus.Created, 1, 3);
		PLMessage[] page2 = msg.getMessagesByPage(reader, PLMsgStatus.Created, 2, 3);
		assertEquals(3, page1.length);
		assertEquals(1, page2.length);
		assertEquals(new HashSet<String>(Arrays.asList("old", "m0", "m1", "m2")), titles(concat(page1, page2)));
		assertEquals(4, msg.getMessagesByPage(reader, PLMsgStatus.Created, 0, 3).length);
		// Nothing has been read yet, so there are no Readed copies.
		assertEquals(0, msg.getMessagesByPage(reader, PLMsgStatus.Readed, 1, 3).length);
		// me received the same four messages, so a page of 2 is full.
		assertEquals(2, msg.getMyMessagesByPage(PLMsgStatus.Created, 1, 2).length);
		// only valid messages are counted
		assertEquals(3, msg.checkUserMessageTotal(reader, PLMsgStatus.Created));
		assertEquals(0, msg.checkUserMessageTotal("", PLMsgStatus.Created));
		// The count is "at least" because me also holds messages from other tests.
		assertTrue(msg.checkMyMessageTotal(PLMsgStatus.Created) >= 3);
	}

	private static PLMessage[] concat(PLMessage[] a, PLMessage[] b) {
		PLMessage[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	public void statusPerRecipient() throws Exception {
		String ann = newName("ann");
		String bob = newName("bob");
		String[] ids = new String[4];
		for (int i = 0; i < 4; i++) {
			PLMessage m = message("s" + i);
			m.oid = newName("MSG-");
			ids[i] = m.oid;
			msg.createAndSendMessage(m, new String[] { ann, bob });
		}
		// For ann, s0 is read and s1 and s2 are read, then s2 is completed and s3 is completed
		// without being read. That leaves 0 Created, 2 Readed (s0, s1) and 2 Completed (s2, s3).
		assertTrue(msg.setMessageReaded(ann, ids[0]));
		assertTrue(msg.setMessagesReaded(ann, new String[] { ids[1], ids[2] }));
		assertTrue(msg.setMessageCompleted(ann, ids[2]));
		assertTrue(msg.setMessagesCompleted(ann, new String[] { ids[3] }));
		// An empty user or an empty id list is reported as false.
		assertFalse(msg.setMessageReaded("", ids[0]));
		assertFalse(msg.setMessagesCompleted(ann, new String[0]));
		assertEquals(0, msg.checkUserMessageTotal(ann, PLMsgStatus.Created));
		assertEquals(2, msg.checkUserMessageTotal(ann, PLMsgStatus.Readed));
		assertEquals(2, msg.checkUserMessageTotal(ann, PLMsgStatus.Completed));
		assertEquals(new HashSet<String>(Arrays.asList("s0", "s1")), titles(msg.getMessagesByPage(ann, PLMsgStatus.Readed, 1, 10)));
		// the other recipient's copies are untouched
		assertEquals(4, msg.checkUserMessageTotal(bob, PLMsgStatus.Created));
		// getMessages lists none for ann, because none of her copies is still Created; the reader
		// in read() had four Created copies listed.
		assertEquals(0, msg.getMessages(ann).length);
	}

	@Test
	public void registerCallback() throws Exception {
		// Nothing listens on port 1 at this address. Registering this proxy, and then null, must
		// not make the next call fail.
		MessageCallbackPrx callback = MessageCallbackPrx.uncheckedCast(ProgramRunner.communicator().stringToProxy("callback:tcp -h 127.0.0.1 -p 1"));
		msg.regMessageCallback(callback);
		msg.regMessageCallback(null);
		assertEquals(0, msg.getMessages(newName("nobody")).length);
	}

	@Test
	public void iceBoxHostsTheMessageService() throws Exception {
		// The IceBox host listens on port 10007 and is stopped in finally, so it goes away even
		// when an assert fails. checkedCast contacts the host, so it fails if the service is not
		// there.
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10007", "MessageService");
		try {
			MessageServicePrx boxed = MessageServicePrx.checkedCast(box.proxy("MessageService"));
			String user = newName("boxed");
			assertTrue(boxed.createAndSendMessage(message("b1"), new String[] { user }));
			assertTrue(boxed.createAndSendMessage(message("b2"), new String[] { user }));
			assertEquals(2, boxed.checkUserMessageTotal(user, PLMsgStatus.Created));
		} finally {
			box.stop();
		}
	}

	@Test
	public void recipientsFromRolesAndDepartments() throws Exception {
		try {
			// If the framework service is not hosted, Assume skips the test instead of failing it.
			ProgramRunner.program().proxy("FrameworkService").ice_ping();
		} catch (com.zeroc.Ice.ObjectNotExistException e) {
			Assume.assumeNoException("the framework service is not in the program", e);
		}
		String role = newName("ROLE-"), dept = newName("DEPT-");
		String[] users = { newName("u"), newName("u"), newName("u") };
		System.setProperty("plm.db.dir", ProgramRunner.DB_DIR);
		Class.forName("oracle.jdbc.OracleDriver");
		// Users, role links and department links are inserted straight into the program's
		// database, because only the message service is called here.
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:plm", "plm", "plm")) {
			for (String u : users) {
				insert(conn, "insert into pluser (pluid, plusername, pltruename, plusertype, plstatus) values (?, ?, ?, 0, 0)", "ID-" + u, u, u);
			}
			// users 0 and 1 have the role, users 1 and 2 are in the department
			insert(conn, "insert into pluserrole (pluseruid, plroleuid) values (?, ?)", "ID-" + users[0], role);
			insert(conn, "insert into pluserrole (pluseruid, plroleuid) values (?, ?)", "ID-" + users[1], role);
			insert(conn, "insert into pluserdept values (?, ?)", "ID-" + users[1], dept);
			insert(conn, "insert into pluserdept values (?, ?)", "ID-" + users[2], dept);
		}
		assertTrue(msg.createAndSendMessageToRole(message("to role"), new String[] { role }));
		// The unknown department is ignored, and the call still returns true.
		assertTrue(msg.createAndSendMessageToDept(message("to dept"), new String[] { dept, "no such dept" }));
		String id = msg.createMessage(message("to all"));
		// me, the role and the department are given together, so users[1], who is in both, and
		// every other recipient must each get one copy.
		assertTrue(msg.sendMessageToAll(id, new String[] { me }, new String[] { role }, new String[] { dept }));
		assertEquals(new HashSet<String>(Arrays.asList("to role", "to all")), titles(msg.getMessages(users[0])));
		assertEquals(new HashSet<String>(Arrays.asList("to role", "to dept", "to all")), titles(msg.getMessages(users[1])));
		assertEquals(3, msg.getMessages(users[1]).length); // in the role and the department, yet "to all" once
		assertEquals(new HashSet<String>(Arrays.asList("to dept", "to all")), titles(msg.getMessages(users[2])));
		assertTrue(titles(msg.getMyMessages()).contains("to all"));
	}

	/**
	 * Binds each value, in order, as a string parameter and runs one update.
	 */
	private static void insert(Connection conn, String sql, String... values) throws Exception {
		try (PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				st.setString(i + 1, values[i]);
			}
			st.executeUpdate();
		}
	}
}
