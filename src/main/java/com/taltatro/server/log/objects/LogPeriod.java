/*
 * Holds one code/value pair that LogService.getPeriods builds from each '#'-separated entry of the
 * log.save.periods setting, with the code before the '#' and the value after it.
 */
package com.taltatro.server.log.objects;

/**
 * 日志保存周期选项：编码与显示值
 */
public class LogPeriod {
	private String code;
	private String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
