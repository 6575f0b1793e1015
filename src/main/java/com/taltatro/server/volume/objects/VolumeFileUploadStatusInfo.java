/*
 * Plain data holder describing one upload from client to server: destination path, client file
 * size, transfer count, start and end times in milliseconds, and a transfer interval. Fields
 * default to an empty string or zero, can be filled through the full constructor or the setters,
 * and are formatted into a single line by toString.
 */
package com.taltatro.server.volume.objects;

/************************************************
 * 描述:	卷文件上传时客户端带服务器传送过程中状态信息
 ************************************************/

public class VolumeFileUploadStatusInfo {
	//目标路径（远程）
	private String destFileFullName = "";
	//客户端文件大小
	private long clientFileSize = 0;
	//传输次数
	private long transferCount = 0;
	//开始传送时间(毫秒)
	private long beginTransferTime = 0;
	//结束传送时间(毫秒)
	private long endTransferTime = 0;

	//传送间隔
	private long spanTransfer = 0;

	public VolumeFileUploadStatusInfo() {
	}

	/**
	 * Arguments are stored as given, with no check on negative sizes or on an end time earlier
	 * than the start time.
	 */
	public VolumeFileUploadStatusInfo(String destFileFullName, long clientFileSize, long transferCount, long beginTransferTime, long endTransferTime, long spanTransfer) {
		this.destFileFullName = destFileFullName;
		this.clientFileSize = clientFileSize;
		this.transferCount = transferCount;
		this.beginTransferTime = beginTransferTime;
		this.endTransferTime = endTransferTime;
		this.spanTransfer = spanTransfer;
	}

	public String getDestFileFullName() {
		return destFileFullName;
	}

	public void setDestFileFullName(String destFileFullName) {
		this.destFileFullName = destFileFullName;
	}

	public long getClientFileSize() {
		return clientFileSize;
	}

	public void setClientFileSize(long clientFileSize) {
		this.clientFileSize = clientFileSize;
	}

	public long getTransferCount() {
		return transferCount;
	}

	public void setTransferCount(long transferCount) {
		this.transferCount = transferCount;
	}

	public long getBeginTransferTime() {
		return beginTransferTime;
	}

	public void setBeginTransferTime(long beginTransferTime) {
		this.beginTransferTime = beginTransferTime;
	}

	public long getEndTransferTime() {
		return endTransferTime;
	}

	public void setEndTransferTime(long endTransferTime) {
		this.endTransferTime = endTransferTime;
	}

	public long getSpanTransfer() {
		return spanTransfer;
	}

	public void setSpanTransfer(long spanTransfer) {
		this.spanTransfer = spanTransfer;
	}

	@Override
	public String toString() {
		// spanTransfer is divided by 1000 with integer division and labelled in seconds, so a span
		// of 2500 prints as 2(s), while the begin and end times print as raw milliseconds.
		return "卷文件上传状态信息 [远程文件完整路径=" + destFileFullName + ", 客户端文件大小=" + clientFileSize + ", 传输次数=" + transferCount + ", 开始传输时间=" + beginTransferTime + ", 结束传输时间=" + endTransferTime + ", 传输间隔=" + spanTransfer / 1000 + "(s)]";
	}

}
