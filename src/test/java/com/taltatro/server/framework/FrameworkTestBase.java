/*
 * Holds one FrameworkService proxy shared by every subclass, opened once per test class with
 * "PLUSER-ADMIN" and "admin". It also provides helpers for the caller identity passed with each
 * call and for unique names.
 */
package com.taltatro.server.framework;

import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.FrameworkServicePrx;
import com.taltatro.server.ProgramRunner;

import java.util.UUID;

import org.junit.BeforeClass;

/** The framework service on the running program, called as the seeded administrator; shared by the framework tests. */
public abstract class FrameworkTestBase {
	protected static FrameworkServicePrx fw;

	@BeforeClass
	public static void startFramework() throws Exception {
		fw = FrameworkServicePrx.uncheckedCast(ProgramRunner.program().proxy("FrameworkService", "PLUSER-ADMIN", "admin"));
	}

	protected static UserEntityInfo caller() {
		return new UserEntityInfo("admin", "127.0.0.1", "test");
	}

	/**
	 * The first eight characters of a random UUID keep names apart across runs, for example "vol"
	 * + "3f9a1c2e".
	 */
	protected static String unique(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}
}
