/*
 * Launches the server as a separate JVM with the test classpath, in a chosen directory, and waits
 * until a named Ice service answers a ping. One ServiceManagerMain is shared across tests and
 * restarted when dead, while each IceBox host is started per call and stopped by its caller. A
 * single lazily made Communicator serves all proxies.
 */
package com.taltatro.server;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.ObjectPrx;
import com.zeroc.Ice.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as users do (a separate java process from the repo root, with the
 * properties/ there) and gives tests proxies on it, carrying a logged-in caller's token.
 */
public class ProgramRunner {
	public static final String ENDPOINTS = "tcp -h 127.0.0.1 -p 10000";
	public static final String DB_DIR = "target/test-db";

	/**
	 * Guarded by the class lock, through the synchronized methods program and stopProgram.
	 */
	private static ProgramRunner shared;
	private static Communicator communicator;

	private final Process process;
	private final String endpoints;

	private ProgramRunner(String endpoints, String... mainAndArgs) throws Exception {
		this(new File(System.getProperty("user.dir")), endpoints, mainAndArgs);
	}

	private ProgramRunner(File dir, String endpoints, String... mainAndArgs) throws Exception {
		this.endpoints = endpoints;
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// Passes DB_DIR as the plm.db.dir system property, so every launched process gets the same
		// value.
		cmd.add("-Dplm.db.dir=" + DB_DIR);
		Collections.addAll(cmd, mainAndArgs);
		// Stdout and stderr are merged into one log per launch, named by nanoTime so that launches
		// do not overwrite each other.
		process = new ProcessBuilder(cmd).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File("target/program-" + System.nanoTime() + ".log")).start();
	}

	/** The program (ServiceManagerMain), started and answering on {@link #ENDPOINTS}. */
	public static synchronized ProgramRunner program() throws Exception {
		// A dead shared process is replaced, so a test that stopped it still gets a running
		// program.
		if (shared == null || !shared.process.isAlive()) {
			shared = new ProgramRunner(ENDPOINTS, "com.taltatro.server.ServiceManagerMain", "--Ice.Config=properties/iceServer.properties");
			shared.awaitService("LogService");
			// The hook stops the child when the test JVM exits, so no server outlives the run.
			Runtime.getRuntime().addShutdownHook(new Thread(ProgramRunner::stopProgram));
		}
		return shared;
	}

	public static synchronized int stopProgram() {
		int code = shared == null ? 0 : shared.stop();
		shared = null;
		return code;
	}

	/** The IceBox host started with a config file from properties/. */
	public static ProgramRunner iceBox(String config, String endpoints, String service) throws Exception {
		ProgramRunner box = new ProgramRunner(endpoints, "com.zeroc.IceBox.Server", "--Ice.Config=" + config);
		box.awaitService(service);
		return box;
	}

	/** The IceBox host started in another working directory, with the properties/ there. */
	public static ProgramRunner iceBox(File dir, String config, String endpoints, String service) throws Exception {
		ProgramRunner box = new ProgramRunner(dir, endpoints, "com.zeroc.IceBox.Server", "--Ice.Config=" + config);
		box.awaitService(service);
		return box;
	}

	public boolean isAlive() {
		return process.isAlive();
	}

	/** Stops the process as a user does (SIGTERM) and returns its exit code. */
	public int stop() {
		process.destroy();
		try {
			// On Unix-like systems, destroy sends SIGTERM. If the process has not exited after 30
			// s, it is killed and -1 is returned instead of an exit code.
			if (!process.waitFor(30, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				return -1;
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
		return process.exitValue();
	}

	public static synchronized Communicator communicator() {
		if (communicator == null) {
			// Maps the Slice module corba to the Java package com.taltatro.corba, matching the
			// generated classes the tests import.
			communicator = Util.initialize(new String[] { "--Ice.Package.corba=com.taltatro" });
		}
		return communicator;
	}

	private void awaitService(String name) throws Exception {
		// Polls every 300 ms for up to 60 s. A LocalException means the service is not listening
		// yet, but a dead child fails at once.
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				proxy(name).ice_ping();
				return;
			} catch (com.zeroc.Ice.LocalException e) {
				if (!process.isAlive() || System.currentTimeMillis() > deadline) {
					throw new IllegalStateException(name + " did not start", e);
				}
				Thread.sleep(300);
			}
		}
	}

	/** A proxy on the named service, called as the given user. */
	public ObjectPrx proxy(String name, String userId, String userName) {
		VCIInvocationInfo info = new VCIInvocationInfo();
		info.userID = userId;
		info.userName = userName;
		info.clientIPInfo = "127.0.0.1";
		// Every call through this proxy carries a context entry named token, which holds the
		// VCIInvocationInfo as JSON.
		return proxy(name).ice_context(Collections.singletonMap("token", JSONObject.toJSONString(info)));
	}

	public ObjectPrx proxy(String name) {
		return communicator().stringToProxy(name + ":" + endpoints);
	}

	public static Map<String, String> noContext() {
		return Collections.emptyMap();
	}
}
