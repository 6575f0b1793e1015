/*
 * Runs native SQL on the current Hibernate session and folds the rows into a map from
 * caller-supplied column names to lists of string values, one value per row. CLOB cells are read
 * as text through clobToString. A first row that is a single String is handled on its own and ends
 * the call early.
 */
package com.taltatro.server.query.refquery.utils;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 
 * @Description: 
 * 这里面提供一些引用查询用到的一些工具方法
 * 
 */
public class RefQueryUtils {

	/**
	 * @Description:
	 * 
	 * @param sql 要执行的sql
	 * @param cnames 对应的sql的列名
	 * @return
	 * @throws SQLException
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> executeQuery(String sql,String[] cnames)
			throws SQLException {

		Map<String, Object> datas = new HashMap<String, Object>();

		Session session = HibernateSessionFactory.getSession();
		SQLQuery query = session.createSQLQuery(sql);
		List<Object[]> rs = query.list();

		if (!rs.isEmpty()) {

			// 兼容-查询一个对象的属性
			if (rs.iterator().hasNext()) {
				// With one selected column Hibernate returns scalars, not Object[] rows; if the
				// first is a String it alone goes under cnames[0], unwrapped and not in a list,
				// and any other rows are dropped.
				Object element = rs.iterator().next();

				if (element instanceof String) {
					datas.put(cnames[0], element);
					return datas;
				}
			}

			// 其余情况，属性名称数组有几项，就对应了几列
			String attrVal = "";
			// Each row appends one string per name to that name's list, so rows (x1,y1) and
			// (x2,y2) with names {a,b} give a to [x1,x2] and b to [y1,y2]; null cells become empty
			// strings, and more names than row columns throws.
			for (Object[] o : rs) {

				for (int i = 0; i < cnames.length; i++) {

					// 获取属性值，先以列对应的属性名称为键从datas中查询，因为第一条结果应该是空的
					// 这里面有个超级bug，要注意一下，因为查询线条的时候，每个属性应该对应一条线条，但是会发现返回的结果经常是重复的，会导致datas中
					// 出一个键对应多个值的情况
					Object columnValues = datas.get(cnames[i]);

					// List引用，用来向列表中添加数据
					List<Object> temp = null;

					// 表示之前拼接过，目前添加之前拼接
					if (columnValues instanceof List)
						temp = (List<Object>) columnValues;

					// 将当前列的这一行的数据拼接上
					if (o[i] instanceof Clob)
						attrVal = String.valueOf(o[i] == null ? ""
								: clobToString((Clob) o[i]));
					else
						attrVal = String.valueOf(o[i] == null ? "" : o[i]);

					// 第一次不存在时，先创建列表
					if (temp == null) {

						List<Object> values = new ArrayList<Object>();

						values.add(attrVal);

						// 首次直接利用列名和值
						datas.put(cnames[i], values);
					} else
						// 存在时，直接添加，进行列名对应
						temp.add(attrVal);
				}
			}
		}

		return datas;
	}
	
	/**
	 * Copies the CLOB's character stream one char at a time; on SQLException or IOException the
	 * trace is printed and an empty string is returned, since clobValue is only set after a full
	 * read.
	 */
	public static String clobToString(Clob value) {

		String clobValue = "";

		try {
			Reader is = value.getCharacterStream();
			BufferedReader br = new BufferedReader(is);

			int c = br.read();

			StringBuffer sb = new StringBuffer();

			while (c != -1) {

				sb.append((char) c);

				c = br.read();
			}

			clobValue = sb.toString();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return clobValue;
	}
}
