/*
 * Holds nothing but a string id, annotated like Pvolume's id, so a list of these names files on a
 * volume without carrying any other file data.
 */
package com.taltatro.server.framework.volume.dao;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;

/**
 * 卷上的文件记录，只有标识。
 */
@CustomAnnotaion(CustomDescription = "卷文件")
public class PvolumeFileView extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
