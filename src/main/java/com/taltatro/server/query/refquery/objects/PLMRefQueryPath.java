/*
 * Pairs a RefPath with its per-level MetaData, a level, a max path count and a select key.
 * getLevel(int) finds the metadata for one level, and getlevel(int) trims the dotted path to its
 * leading segments.
 */
package com.taltatro.server.query.refquery.objects;

import com.taltatro.corba.query.data.RefPath;

public class PLMRefQueryPath {
	RefPath pathObject;
	PLMRefPathInfo pathInfo;
	Integer level;
	Integer maxpath;
	String selectKey;

	public Integer getMaxpath() {
		return maxpath;
	}

	public void setMaxpath(Integer maxpath) {
		this.maxpath = maxpath;
	}

	public RefPath getPath() {
		return pathObject;
	}

	public void setPath(RefPath path) {
		this.pathObject = path;
	}

	public PLMRefPathInfo getPathInfo() {
		return pathInfo;
	}

	public void setPathInfo(PLMRefPathInfo pathInfo) {
		this.pathInfo = pathInfo;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getSelectKey() {
		return selectKey;
	}

	public void setSelectKey(String selectKey) {
		this.selectKey = selectKey;
	}

	public MetaData getLevel(int targetLevel) {

		MetaData result = null;

		MetaData[] metadatas = pathInfo.getMd();

		for (MetaData md : metadatas) {

			// The Integer level is unboxed for this compare, so a null level throws; the first
			// match wins, and null is returned when no level matches.
			if (md.getLevel() == targetLevel) {
				result = md;
				break;
			}

		}

		return result;
	}
	
	public String getlevel(int lastIndex) {
		// The dot is escaped because split takes a regex; for path a.b.c and lastIndex 1 the loop
		// builds "a.b." and the trailing dot is cut to give a.b.
		String strpath[] = pathObject.path.split("\\.");
		// 从索引0,拼接到指定的索引lastIndex
		String pathPrefix = "";
		for (int j = 0; j <= lastIndex; j++) {
			pathPrefix += strpath[j];
			pathPrefix += ".";
		}
		//去除末尾的点
		pathPrefix = pathPrefix.substring(0, pathPrefix.lastIndexOf("."));
		return pathPrefix;
	}

}
