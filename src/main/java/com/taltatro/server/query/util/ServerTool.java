/*
 * Builds aliased select-column lists for a view used in a subquery, combining the platform's
 * system attribute names with the attribute names of the given business types.
 */
package com.taltatro.server.query.util;

import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ServerTool {
	public static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 获取子查询SQL中的字段名及别名
	 * <p>
	 * 得到的视图字段名比正常视图字段名多一个后缀2,如T_OID2
	 */
	public static List<String> getViewColsWithAlias(String[] btNames,String viewName){
		List<String> cols=new ArrayList<String>();
		String[] sysAbItems=OmdHelper.getBTSysANames();
		
		for(String sysAbItem:sysAbItems){
			// System attributes come first, then user attributes. For example, view V and
			// attribute NAME give V.NAME AS NAME2.
			cols.add(viewName+"."+sysAbItem+" AS "+sysAbItem+"2");
		}
		
		Set<String> userAttrNameSet=getUserAttrNameSet(btNames);
		for(String userAttrName:userAttrNameSet){
			cols.add(viewName+"."+userAttrName+" AS "+userAttrName+"2");
		}
		
		return cols;
	}

	private static Set<String> getUserAttrNameSet(String[] btNames){
		// Keeps insertion order, and an attribute shared by several types appears once. Any
		// Throwable ends the scan, and the names collected so far are returned.
		Set<String> set=new LinkedHashSet<>();
		try {
			for(String btName:btNames){
				String[] abNames=OMCacheProvider.getBizType(btName).apNameArray;
				for(String abName:abNames){
					set.add(abName);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return set;
	}
}
