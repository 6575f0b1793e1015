/*
 * Holds one source entry of a reference query: an identifier, its query path, metadata, an alias
 * and a level, read and set through plain accessors, with equality decided by identifier.
 */
package com.taltatro.server.query.refquery.objects;

public class FromItem {
	private String identifier;
	private PLMRefQueryPath path;
	private MetaData meta;
	private String alias;
	private Integer level;
	
	
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public PLMRefQueryPath getPath() {
		return path;
	}
	public void setPath(PLMRefQueryPath path) {
		this.path = path;
	}
	public MetaData getMeta() {
		return meta;
	}
	public void setMeta(MetaData meta) {
		this.meta = meta;
	}
	public String getAlias() {
		return alias;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	@Override
	public boolean equals(Object obj) {
		// Only identifiers are compared, so two items with different paths, aliases or levels
		// still count as equal when their identifiers match.
		if(((FromItem)obj).getIdentifier().equals(this.getIdentifier())){
			return true;
		}else {
			return false;
		}
	}
}
