/*
 * Builds one join item per distinct reference-path prefix, then uses that list both to name the
 * result columns and to chain left joins from the root table. Naming the columns also stores each
 * path's selectKey on the path object, so callers can read values by that key after generateSQL.
 * The root table comes from the first path only.
 */
package com.taltatro.server.query.refquery.utils;

import com.taltatro.corba.query.data.RefValue;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.query.delegate.RefQueryDelegate;
import com.taltatro.server.query.refquery.objects.FromItem;
import com.taltatro.server.query.refquery.objects.MetaData;
import com.taltatro.server.query.refquery.objects.PLMRefQueryPath;
import com.taltatro.server.query.refquery.objects.Sequence;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 引用路径查询的SQL：根类型表（别名a_1）依次左连接各级引用的类型表，
 * 选出根对象的OID（A_1_OID）和每条路径末端的字段（别名_字段，即路径的selectKey）
 */
public class PLMRefSQLHelper {

	/**
	 * 路径上各级引用对应的表（按路径前缀去重），别名依次为a_2、a_3…
	 */
	public static List<FromItem> generateFromItemList(PLMRefQueryPath[] refpaths) {
		List<FromItem> fromItems = new ArrayList<FromItem>();
		Sequence seq = new Sequence("a_1");
		for (PLMRefQueryPath path : refpaths) {
			for (MetaData md : path.getPathInfo().getMd()) {
				FromItem item = new FromItem();
				// The identifier is set first because contains compares this partly filled item
				// with those already listed, so a prefix shared by paths gets one join.
				item.setIdentifier(path.getlevel(md.getLevel()));
				if (fromItems.contains(item)) {
					continue;
				}
				item.setPath(path);
				item.setMeta(md);
				item.setLevel(md.getLevel());
				item.setAlias(seq.getNextSequence());
				fromItems.add(item);
			}
		}
		return fromItems;
	}

	public static String generateSQL(PLMRefQueryPath[] refpaths) {
		return generateSQL(refpaths, generateFromItemList(refpaths));
	}

	/**
	 * 查询SQL，并设置每条路径的selectKey
	 */
	public static String generateSQL(PLMRefQueryPath[] refpaths, List<FromItem> fromItems) {
		StringBuilder sql = new StringBuilder("select ");
		String[] cnames = generateResultSetMetaData(refpaths, fromItems);
		for (int i = 0; i < cnames.length; i++) {
			// Splits at the first underscore after the alias prefix: A_2_NAME gives A_2.NAME as
			// A_2_NAME, and A_12_NAME gives A_12.NAME.
			int split = cnames[i].indexOf('_', 2);
			sql.append(i == 0 ? "" : ", ").append(cnames[i], 0, split).append(".")
					.append(cnames[i].substring(split + 1)).append(" as ").append(cnames[i]);
		}
		String rootType = refpaths[0].getPath().path.split("\\.")[0];
		sql.append(" from ").append(OmdHelper.getBTTableName(rootType)).append(" a_1");
		for (FromItem item : fromItems) {
			MetaData md = item.getMeta();
			// Each left join goes from the parent alias's reference attribute to this table's oid,
			// so a missing reference still keeps the root row.
			String table = md.isType() ? OmdHelper.getBTTableName(md.getRefType().name)
					: OmdHelper.getLTTableName(md.getRefLink().name);
			sql.append(" left join ").append(table).append(" ").append(item.getAlias()).append(" on ")
					.append(getAlias(fromItems, item.getPath(), item.getLevel() - 1)).append(".")
					.append(md.getAttributeDef().name).append(" = ").append(item.getAlias()).append(".oid");
		}
		Set<String> oids = new LinkedHashSet<String>();
		for (PLMRefQueryPath path : refpaths) {
			for (RefValue value : path.getPath().values) {
				// Values are quoted with single quotes doubled and kept in first-seen order
				// without duplicates. With no values the list is '', so the in clause stays
				// well-formed.
				oids.add("'" + String.valueOf(value.value).replace("'", "''") + "'");
			}
		}
		sql.append(" where a_1.oid in (").append(oids.isEmpty() ? "''" : String.join(",", oids)).append(")");
		return sql.toString();
	}

	/**
	 * 结果集的列名：A_1_OID和各路径的selectKey（去重）
	 */
	public static String[] generateResultSetMetaData(PLMRefQueryPath[] refpaths) {
		return generateResultSetMetaData(refpaths, generateFromItemList(refpaths));
	}

	private static String[] generateResultSetMetaData(PLMRefQueryPath[] refpaths, List<FromItem> fromItems) {
		Set<String> cnames = new LinkedHashSet<String>();
		cnames.add(RefQueryDelegate.Root_key);
		for (PLMRefQueryPath path : refpaths) {
			String[] cascade = path.getPath().path.split("\\.");
			// The alias one level above the path end plus the last segment, upper-cased; for
			// example, a_2 and name give A_2_NAME. Paths with equal keys share one column.
			String key = (getAlias(fromItems, path, path.getLevel() - 1) + "_" + cascade[cascade.length - 1]).toUpperCase();
			path.setSelectKey(key);
			cnames.add(key);
		}
		return cnames.toArray(new String[0]);
	}

	/**
	 * 路径前缀（到第level级引用）对应表的别名，第0级为根类型表a_1
	 */
	private static String getAlias(List<FromItem> fromItems, PLMRefQueryPath path, int level) {
		if (level <= 0) {
			return "a_1";
		}
		String identifier = path.getlevel(level);
		for (FromItem item : fromItems) {
			if (item.getIdentifier().equals(identifier)) {
				return item.getAlias();
			}
		}
		// An identifier that isn't in the list falls back to the root alias.
		return "a_1";
	}
}
