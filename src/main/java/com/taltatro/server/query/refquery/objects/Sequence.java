/*
 * Generates short alias labels such as a_0, a_1 by stepping a digit and carrying into a letter,
 * keeping the last label as its current value.
 */
package com.taltatro.server.query.refquery.objects;

public class Sequence {
	
	private String current = "a_0";

	public Sequence(String first) {
		current = first;
	}

	/**
	 * 获取下一个序列
	 * 
	 * @return
	 */
	public String getNextSequence() {

		// Only indexes 0 and 2 are read, so the string must be a letter, a separator and a digit.
		char first = current.toCharArray()[0];
		char second = current.toCharArray()[2];

		int secondCode = (int) second;
		int firstCode = (int) first;

		secondCode++;

		// 58 is just past '9' and 48 is '0', so a_9 becomes b_0; 123 is just past 'z' and 97 is
		// 'a', so z_9 wraps to a_0.
		if (secondCode == 58) {// 0-9

			// 重置
			secondCode = 48;
			firstCode++;

			if (firstCode == 123) {// a-z,a-z

				// 重置第一个字符
				firstCode = 97;
			}

			// 重新赋值，否则会超出范围
			first = (char) firstCode;
		}

		// 重新赋值
		second = (char) secondCode;

		StringBuffer sb = new StringBuffer();
		sb.append(first);
		sb.append("_");
		sb.append(second);

		// 进行记录
		current = sb.toString();
		return current;
	}

	/**
	 * 设置当前序列
	 * 
	 * @param seq
	 * 
	 */
	public void setSequence(String seq) {
		current = seq;
	}

	/**
	 * 获取当前序列
	 * 
	 * @return
	 */
	public String getSequence() {
		return current;
	}
}
