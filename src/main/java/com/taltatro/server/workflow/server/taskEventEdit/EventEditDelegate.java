/*
 * Keeps the event properties file as UTF-8 text: it can be created empty, read whole, rewritten
 * from key=value pairs, or edited by literal text replacement. Both writers call
 * EventProperties.load afterwards, so the loaded settings follow the new file content.
 */
package com.taltatro.server.workflow.server.taskEventEdit;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.workflow.data.EventInfo;
import com.taltatro.server.workflow.common.resouce.EventProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 流程事件配置文件 properties/event.properties 的创建、读取、改写与文本替换；改写后重新加载事件配置
 */
public class EventEditDelegate {

	/**
	 * This is a relative path, so it resolves against the working directory of the process.
	 */
	private static final File FILE = new File("properties/event.properties");

	/**
	 * 文件不存在时创建空文件
	 */
	public void creatTxtFile() throws IOException {
		if (!FILE.exists()) {
			// createNewFile fails when the properties directory is absent, so the parent
			// directories are made first.
			FILE.getParentFile().mkdirs();
			FILE.createNewFile();
		}
	}

	/**
	 * 读取配置文件全文
	 */
	public String readTxtFile() throws VCIError {
		try {
			// A missing file reads as an empty string rather than raising an error.
			return FILE.exists() ? new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new VCIError("410900", new String[] { e.getMessage() });
		}
	}

	/**
	 * 用传入的事件（键=值，每行一个）改写配置文件
	 */
	public void writeTxtFile(EventInfo[] eventInfoList) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (EventInfo info : eventInfoList) {
			sb.append(info.key).append('=').append(info.value).append(System.lineSeparator());
		}
		Files.write(FILE.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		EventProperties.load();
	}

	/**
	 * 把配置文件中所有的 oldStr 替换为 replaceStr
	 */
	public void replaceTxtByStr(String oldStr, String replaceStr) throws VCIError {
		try {
			// String.replace is literal, not a regex, and changes every occurrence; the whole file
			// is read, edited in memory and written back.
			Files.write(FILE.toPath(), readTxtFile().replace(oldStr, replaceStr).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new VCIError("410900", new String[] { e.getMessage() });
		}
		EventProperties.load();
	}
}
