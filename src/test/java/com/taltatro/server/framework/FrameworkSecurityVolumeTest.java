/*
 * Exercises the framework service's machine security records, pvolume records, general operation
 * log and data source summary through the shared fw proxy. Each test saves its own rows under
 * names from unique(), checks counts, lookups and updates against them, and then deletes them. The
 * server's database is shared with other tests, so totals are read first as a baseline and later
 * asserted as offsets from it. The log check uses a separate log service proxy to count the rows
 * that the framework service wrote.
 */
package com.taltatro.server.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.framework.data.DataSourceInfo;
import com.taltatro.corba.framework.data.MachSecurityInfo;
import com.taltatro.corba.framework.data.PvolumeInfo;
import com.taltatro.corba.log.LogServicePrx;
import com.taltatro.server.ProgramRunner;

import java.util.Arrays;

import org.junit.Test;

/** Machine security, pvolumes, the operation log and the data source, called through Ice on the running program. */
public class FrameworkSecurityVolumeTest extends FrameworkTestBase {

	/**
	 * Builds an unsaved record with no id. Every record gets the same MAC address, so only name,
	 * IP and grade tell them apart. The caller sets id from the value that save returns.
	 */
	private static MachSecurityInfo machine(String name, String ip, int grade) {
		MachSecurityInfo m = new MachSecurityInfo();
		m.name = name;
		m.ipAddress = ip;
		m.macAddress = "00-00-00-00-00-01";
		m.secretGrade = grade;
		return m;
	}

	@Test
	public void machineSecurity() throws Exception {
		// The tag makes names unique per run, and the two random octets give a fresh prefix such
		// as "10.37.201.". Appending "1", "2" and "3" to it means searches on the tag or the ip
		// match only this test's three rows.
		String tag = unique("m"), ip = "10." + (int) (Math.random() * 250) + "." + (int) (Math.random() * 250) + ".";
		long total = fw.getMachSecurityTolal();
		MachSecurityInfo one = machine(tag + "a", ip + "1", 2);
		one.id = fw.saveMachSecurity(one, caller());
		MachSecurityInfo two = machine(tag + "b", ip + "2", 3), three = machine(tag + "c", ip + "3", 3);
		assertTrue(fw.batchSaveMachSecurity(new MachSecurityInfo[] { two, three }, caller()));
		assertEquals(total + 3, fw.getMachSecurityTolal());
		assertEquals(total + 3, fw.getAllMachSecurity().length);
		// At least the three rows just saved exist, so page 1 of size 2 is always full.
		assertEquals(2, fw.fetchMachSecurityByPage(1, 2).length);
		// Grade 0 in the condition matches all three tagged rows, while grade 3 matches only two
		// and three.
		assertEquals(3, fw.getMachSecurityTolalByCondition(tag, "", (short) 0));
		assertEquals(2, fw.getMachSecurityTolalByCondition(tag, "", (short) 3));
		assertEquals(2, fw.fetchMachSecurityConditionByPage(tag, ip, (short) 0, 1, 2).length);
		// Looked up by IP alone, the saved grade comes back: record two was saved with grade 3.
		assertEquals(3, fw.getMachSecurity(ip + "2", (short) 0, caller()));
		// an address with no record has no grade
		assertEquals(0, fw.getMachSecurity("192.0.2.254", (short) 0, caller()));
		one.secretGrade = 4;
		assertTrue(fw.updateMachSecurity(one, caller()));
		assertEquals(4, fw.getMachSecurityInfo(ip + "1", (short) 0, caller()).secretGrade);
		// One was raised to 4, so the grade-3 condition now returns only two and three. Lowering
		// both to 1 makes the grade-1 count exactly 2.
		MachSecurityInfo[] saved = fw.fetchMachSecurityConditionByPage(tag, "", (short) 3, 1, 10);
		for (MachSecurityInfo m : saved) {
			m.secretGrade = 1;
		}
		assertTrue(fw.batchUpdateMachSecurity(saved, caller()));
		assertEquals(2, fw.getMachSecurityTolalByCondition(tag, "", (short) 1));
		// saved[0] and saved[1] are two and three in some order, so these ids cover all three rows
		// and the total returns to the baseline.
		assertTrue(fw.deletMachSecurity(new String[] { one.id, saved[0].id, saved[1].id }, caller()));
		assertEquals(total, fw.getMachSecurityTolal());
	}

	@Test
	public void pvolumes() throws Exception {
		// a is saved with the last flag true and b with false. The asserts below show a as valid
		// and as the default volume, and b as invalid.
		PvolumeInfo a = new PvolumeInfo("", unique("vol"), "svc", "127.0.0.1", (short) 0, "target/vols/a", true);
		PvolumeInfo b = new PvolumeInfo("", unique("vol"), "svc", "127.0.0.1", (short) 1, "target/vols/b", false);
		// Every volume is marked invalid before the saves, including valid ones left by other
		// tests, so a is the only valid volume when getDefaultVolume is asked.
		fw.updatePvolumeInvalid(caller());
		a.id = fw.savePvolume(a, caller());
		b.id = fw.savePvolume(b, caller());
		assertEquals(a.id, fw.getDefaultVolume().id);
		assertTrue(fw.checkIsvalid(a.id));
		assertFalse(fw.checkIsvalid(b.id));
		assertEquals(b.id, fw.getVolumnByName(b.name).id);
		assertNull(fw.getVolumnByName(unique("none")));
		assertTrue(Arrays.stream(fw.getAllPvolumes()).anyMatch(v -> v.id.equals(a.id)));
		// A page of size 1 holds exactly one volume.
		assertEquals(1, fw.getPvolumesPage((short) 1, (short) 1).length);
		b.path = "target/vols/b2";
		assertTrue(fw.updatePvolume(b, caller()));
		assertEquals("target/vols/b2", fw.getVolumnByName(b.name).path);
		String oldName = b.name;
		b.name = unique("vol"); // a renamed volume is found under its new name only
		assertTrue(fw.updatePvolume(b, caller()));
		assertNull(fw.getVolumnByName(oldName));
		assertEquals(b.id, fw.getVolumnByName(b.name).id);
		// Invalidation also reaches volumes that were saved as valid after the earlier call, so a
		// now reads as invalid.
		fw.updatePvolumeInvalid(caller());
		assertFalse(fw.checkIsvalid(a.id));
		assertTrue(fw.deletePvolume(new String[] { a.id, b.id }, caller()));
		assertNull(fw.getVolumnByName(b.name));
	}

	@Test
	public void volumeByMixedCaseName() throws Exception {
		// The name mixes cases ("volB" plus lower-case hex), and the lookup must return the volume
		// under the exact name it was saved with.
		PvolumeInfo v = new PvolumeInfo("", unique("volB"), "svc", "127.0.0.1", (short) 0, "target/vols/c", false);
		v.id = fw.savePvolume(v, caller());
		assertEquals(v.id, fw.getVolumnByName(v.name).id);
		assertTrue(fw.deletePvolume(new String[] { v.id }, caller()));
	}

	@Test
	public void invalidVolumeInCache() throws Exception {
		PvolumeInfo v = new PvolumeInfo("", unique("vol"), "svc", "127.0.0.1", (short) 0, "target/vols/d", true);
		v.id = fw.savePvolume(v, caller());
		fw.updatePvolumeInvalid(caller());
		// The listed copy of the volume must show isvalid false after invalidation, not the true
		// it was saved with.
		assertFalse(Arrays.stream(fw.getAllPvolumes()).filter(x -> x.id.equals(v.id)).findFirst().get().isvalid);
		assertTrue(fw.deletePvolume(new String[] { v.id }, caller()));
	}

	@Test
	public void operationLogAndDataSource() throws Exception {
		// The log service has its own proxy, which is used here only to count the rows written
		// through the framework service.
		LogServicePrx log = LogServicePrx.uncheckedCast(ProgramRunner.program().proxy("LogService"));
		String content = unique("content");
		fw.savelogGeneralOperation("成功", content, caller(), "obj1", "测试");
		fw.savelogGeneralOperation("失败", content, caller(), "obj2", "测试");
		// The condition is a SQL fragment on pllog. Because the content is unique, the count is
		// exactly the two operations written above.
		assertEquals(2, log.getSumLogRows("plcontent = '" + content + "'"));
		DataSourceInfo ds = fw.getDataSourceInfo();
		assertNotEquals("", ds.tbSpaceName);
		// The data source figures arrive as strings and are parsed here. The tablespace total must
		// be positive and at least the used amount, and the log count must include the two rows
		// written above.
		assertTrue(Double.parseDouble(ds.tbSpaceTotal) > 0);
		assertTrue(Double.parseDouble(ds.tbSpaceTotal) >= Double.parseDouble(ds.tbSpaceUsed));
		assertTrue(Long.parseLong(ds.pllogCount) >= 2);
		assertTrue(Double.parseDouble(ds.pllogFileSize) >= 0); // what is on disk so far
	}
}
