/*
 * Mutable lock record that FileControl stores per path, holding a read flag, a write flag and a
 * reader count that addReader and subReader change by one with no bounds check.
 */
package com.taltatro.server.volume.delegate;

public class FileStruct {
	private boolean read;
	private int readNum = 0;// 读者数量
	private boolean write;// 是否写

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public boolean isWrite() {
		return write;
	}

	public void setWrite(boolean write) {
		this.write = write;
	}

	public void addReader() {
		this.readNum++;
	}

	public void subReader() {
		this.readNum--;
	}

}
