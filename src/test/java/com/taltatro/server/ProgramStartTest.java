/*
 * Three end-to-end checks run over Ice against separately launched processes: the shared
 * ServiceManagerMain on port 10000, and two IceBox hosts started from properties/icebox.properties
 * on ports 10001 and 10008.
 */
package com.taltatro.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.log.LogServicePrx;
import com.taltatro.corba.portal.PortalServicePrx;
import com.taltatro.corba.portal.data.PLIcon;

import org.junit.Test;

/** The program starts from properties/, serves its services and stops on shutdown. */
public class ProgramStartTest {

	@Test
	public void serviceManagerServesTheListedServicesAndStops() throws Exception {
		ProgramRunner program = ProgramRunner.program();
		assertTrue(LogServicePrx.checkedCast(program.proxy("LogService")).test());
		// 143 is 128 plus 15, the number of SIGTERM. stopProgram also clears the shared runner, so
		// a later program() call starts a fresh process.
		assertEquals(143, ProgramRunner.stopProgram()); // ended by SIGTERM through the shutdown hook
		assertFalse(program.isAlive());
	}

	@Test
	public void iceBoxHostsTheBoxServices() throws Exception {
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10001", "LogService");
		try {
			LogServicePrx log = LogServicePrx.checkedCast(box.proxy("LogService"));
			assertTrue(log.test());
			assertEquals(20, log.getPageSize());
		} finally {
			// Stopped in finally, so a failed assertion does not leave the host holding the port.
			box.stop();
		}
	}

	@Test
	public void iceBoxHostsTheUIServiceAndCommitsItsWrites() throws Exception {
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10008", "UIService");
		try {
			PortalServicePrx ui = PortalServicePrx.checkedCast(box.proxy("UIService"));
			// The nanoTime suffix keeps the icon name unique, so exactly one match is counted even
			// when the database persists between runs.
			String name = "box" + System.nanoTime();
			assertTrue(ui.savePLIcon(new PLIcon("", name, "c", "svg", "g")));
			assertEquals(1, ui.getCountPLIcon(new PLIcon("", name, "", "", "")));
		} finally {
			box.stop();
		}
	}
}
