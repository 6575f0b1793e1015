/*
 * Keeps a saved session as a string id, which serves as its token, and the session content as one
 * JSON string that this class stores without parsing or checking it.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.session;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;

/**
 * 保存的会话：令牌为ID，会话内容为JSON (PLSESSIONINFO)。
 */
@CustomAnnotaion(CustomDescription = "会话")
public class VciSessionInfoDO extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	/**
	 * Carries no annotation, unlike id.
	 */
	private String jsonString;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
}
