/*
 * Holds what every OMD test shares. start binds the facade proxy once per class, and name gives
 * each item a unique name so that tests never collide. attr and bt build model items for the
 * services, and rows, exec and columns open the program's own H2 file directly. The tests use
 * these to check that a service call reached the tables, or to change the tables without the
 * services knowing.
 */
package com.taltatro.server.omd;

import com.taltatro.corba.omd.OMDServicePrx;
import com.taltatro.corba.omd.atm.AttPoolServicePrx;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.server.ProgramRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;

/** What the OMD tests share: the facade on the running program, unique names, model items and a look into its tables. */
public abstract class OmdTestBase {
	/**
	 * Shared by all tests in a class; calling start again replaces it with a proxy on the new
	 * program.
	 */
	protected static OMDServicePrx omd;

	@BeforeClass
	public static void start() throws Exception {
		// uncheckedCast does not contact the server, so a wrong endpoint only shows up at the
		// first call.
		omd = OMDServicePrx.uncheckedCast(ProgramRunner.program().proxy("OMDService", "ID-omdtester", "omdtester"));
	}

	protected static String name(String prefix) {
		// The prefix plus the first eight hex characters of a random UUID with its dashes removed.
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	}

	/**
	 * The result of addAttributeDef is ignored. The method returns the server's copy, with its oid
	 * and ts, or whatever getAttributeDefByName gives when the add failed.
	 */
	protected static AttributeDef attr(String name, String type, String other) throws Exception {
		AttributeDef a = new AttributeDef();
		a.name = name;
		a.label = name;
		a.vtDataType = type;
		a.other = other;
		a.creator = "omdtester";
		AttPoolServicePrx ap = omd.getAttributeService();
		ap.addAttributeDef(a);
		return ap.getAttributeDefByName(name);
	}

	/**
	 * An empty parent means no parent; lifeCycles is an empty array rather than null.
	 */
	protected static BizType bt(String name, String parent, String... attrs) {
		BizType bt = new BizType();
		bt.name = name;
		bt.label = name;
		bt.fName = parent;
		bt.apNameArray = attrs;
		bt.lifeCycles = new String[0];
		bt.creator = "omdtester";
		return bt;
	}

	/** The first column of each row the query finds in the program's database. */
	public static List<String> rows(String sql, Object... params) throws Exception {
		List<String> out = new ArrayList<>();
		// AUTO_SERVER=TRUE lets this second process open the database file while the program holds
		// it; a new connection is opened on every call.
		try (Connection c = DriverManager.getConnection("jdbc:h2:file:./" + ProgramRunner.DB_DIR + "/plm;MODE=Oracle;AUTO_SERVER=TRUE", "plm", "plm");
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are numbered from 1.
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Every value comes back as text, so callers compare numbers as strings such as
				// "40" and parse timestamps themselves.
				out.add(rs.getString(1));
			}
		}
		return out;
	}

	/** Changes the program's database behind its back (a table out of step with its type). */
	public static void exec(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:file:./" + ProgramRunner.DB_DIR + "/plm;MODE=Oracle;AUTO_SERVER=TRUE", "plm", "plm")) {
			c.createStatement().execute(sql);
		}
	}

	protected static List<String> columns(String table) throws Exception {
		// Ordered by position so the list follows the table's column order, which OmdRulesTest
		// checks.
		return rows("select column_name from information_schema.columns where table_name = ? order by ordinal_position", table);
	}
}
