/*
 * Checks that the log service deletes logs older than the saved period when the program starts
 * again. The test sets the period to "2" and writes one recent log through the service. It then
 * inserts two rows dated three months back straight into pllog, one with this user and one with no
 * user. After a restart it polls until only this user's recent row remains. It also checks that
 * the deletion is itself logged under logAutoDeleter and that the removed rows were written to an
 * .xls backup.
 */
package com.taltatro.server.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.log.LogServicePrx;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.server.ProgramRunner;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

/** Started with the log service, automatic deletion removes logs older than the saved period. */
public class LogAutoDeleteTest {

	@Test
	public void oldLogsAreDeletedWhenTheServiceStarts() throws Exception {
		String user = "auto" + UUID.randomUUID().toString().substring(0, 8);
		LogServicePrx log = LogServicePrx.uncheckedCast(ProgramRunner.program().proxy("LogService", "ID-" + user, user));
		UserEntityInfo ue = new UserEntityInfo(user, "127.0.0.1", "");
		// The period "2" is the number that appears in the expected deletion text of the deletions
		// query below.
		log.savePeriod("2", ue);
		log.saveLog("ok", "recent", "修改", LogType.Integration, "AUTO", ue);
		// a log written three months ago, put straight into the program's database
		Class.forName("oracle.jdbc.OracleDriver");
		System.setProperty("plm.db.dir", ProgramRunner.DB_DIR);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:plm", "plm", "plm");
				PreparedStatement ps = conn.prepareStatement("insert into pllog(ploid, pluser, pldate, pltype, plmodule, pllogtype, plobjid) values (?, ?, add_months(sysdate, -3), '修改', 'm', '集成操作', 'AUTO')")) {
			ps.setString(1, UUID.randomUUID().toString());
			ps.setString(2, user);
			ps.executeUpdate();
			ps.setString(1, UUID.randomUUID().toString());
			// The row with no user checks that user-less rows are removed too: their count must
			// drop from 1 to 0.
			ps.setString(2, null); // and one written with no user
			ps.executeUpdate();
		}
		String where = "pluser = '" + user + "' and plobjid = 'AUTO'";
		assertEquals(2, log.getSumLogRows(where));
		assertEquals(1, log.getSumLogRows("pluser is null and plobjid = 'AUTO'"));
		String deletions = "pluser = 'logAutoDeleter' and plresult = '删除 2 个月之前的日志 '";
		// The count is taken before the restart, so exactly one new deletion record can be
		// asserted whatever earlier runs left behind.
		long deletionsBefore = log.getSumLogRows(deletions);

		// The deletion runs when the service starts, so the program is stopped and then obtained
		// again before polling.
		ProgramRunner.stopProgram();
		log = LogServicePrx.uncheckedCast(ProgramRunner.program().proxy("LogService", "ID-" + user, user));
		// The deletion may finish after startup, so the test polls every half second, for at most
		// 30 seconds, until this user's count drops from 2 to 1.
		long deadline = System.currentTimeMillis() + 30000;
		while (log.getSumLogRows(where) != 1 && System.currentTimeMillis() < deadline) {
			Thread.sleep(500);
		}
		assertEquals(1, log.getSumLogRows(where));
		assertEquals(0, log.getSumLogRows("pluser is null and plobjid = 'AUTO'"));
		assertEquals(deletionsBefore + 1, log.getSumLogRows(deletions));
		// the deleted rows are backed up, under the header, in an .xls file under log.autoDelete.backPath
		boolean backedUp = false;
		// A match needs the header cell at row 0, column 0 to be "用户名", plus a row with this user
		// in column 0 and "修改", the inserted type, in column 4.
		for (File f : new File("logs/logsBack").listFiles((d, n) -> n.endsWith(".xls"))) {
			try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(f))) {
				Sheet sheet = book.getSheetAt(0);
				for (Row row : sheet) {
					backedUp |= "用户名".equals(sheet.getRow(0).getCell(0).getStringCellValue()) && user.equals(row.getCell(0).getStringCellValue())
							&& "修改".equals(row.getCell(4).getStringCellValue());
				}
			}
		}
		assertTrue(backedUp);
	}
}
