/*
 * Wraps the array of per-level MetaData entries that describes one reference path.
 */
package com.taltatro.server.query.refquery.objects;

public class PLMRefPathInfo {
	MetaData[] md;

	public MetaData[] getMd() {
		return md;
	}

	public void setMd(MetaData[] md) {
		this.md = md;
	}

}
