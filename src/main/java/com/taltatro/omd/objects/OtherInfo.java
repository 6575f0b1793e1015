package com.taltatro.omd.objects;

/**
 * 属性定义的other文本（"键=值;键=值"）中的引用信息：btm=类型名引用业务类型，link=类型名引用链接类型
 */
public class OtherInfo {
	/** 0：引用业务类型；1：引用链接类型；-1：不是引用属性 */
	private int refFlag = -1;
	private String refTypeName = "";

	/**
	 * Parses the semicolon-separated key=value text into a reference. The keys btm and link are
	 * matched ignoring case, and when several appear the last one wins.
	 */
	public static OtherInfo getOtherInfoByText(String other) {
		OtherInfo info = new OtherInfo();
		if (other == null) {
			return info;
		}
		// For example, "btm=Part;len=20" gives refFlag 0 and refTypeName "Part". Items without "="
		// are skipped, and "a=b=c" keeps only "b" as the value. With null or no matching key,
		// refFlag stays -1 and the name stays "".
		for (String item : other.split(";")) {
			String[] kv = item.split("=");
			if (kv.length < 2) {
				continue;
			}
			String key = kv[0].trim();
			if ("btm".equalsIgnoreCase(key)) {
				info.refFlag = 0;
				info.refTypeName = kv[1].trim();
			} else if ("link".equalsIgnoreCase(key)) {
				info.refFlag = 1;
				info.refTypeName = kv[1].trim();
			}
		}
		return info;
	}

	public int getRefFlag() {
		return refFlag;
	}

	public String getRefTypeName() {
		return refTypeName;
	}
}
