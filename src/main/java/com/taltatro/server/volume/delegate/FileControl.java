/*
 * Keeps an in-memory table of per-path locks that allows many readers or a single writer; lockRead
 * and lockWrite return whether the lock was granted, and the matching unlock call is expected
 * after a granted lock. The table is static, so every FileControl instance shares it, and each
 * method synchronizes on that table as well as on its own instance.
 */
package com.taltatro.server.volume.delegate;

import java.util.Hashtable;

public class FileControl {
	// string filename,FileStruct
	private static Hashtable<String, FileStruct> locksByPath = new Hashtable<String, FileStruct>();

	// 加读锁
	public synchronized boolean lockRead(String FilePath) {
		synchronized (locksByPath) {
		FileStruct file = locksByPath.get(FilePath);

		// 没有文件存在，则加读锁
		if (file == null) {
			file = new FileStruct();
			file.setRead(true);
			file.addReader();
			locksByPath.put(FilePath, file);
			return true;
		}
		// 存在
		else {
			// 存在写锁
			if (file.isWrite()) {
				return false;
			}
			// 存在读锁
			else {
				file.addReader();
				locksByPath.put(FilePath, file);
				return true;
			}

		}

		}
	}

	// 加写锁
	public synchronized boolean lockWrite(String FilePath) {
		synchronized (locksByPath) {
		FileStruct file = locksByPath.get(FilePath);
		// 没有文件存在，则加写锁
		if (file == null) {
			// Any existing entry, whether it holds readers or a writer, makes this call fail.
			file = new FileStruct();
			file.setWrite(true);
			locksByPath.put(FilePath, file);
			return true;
		}
		// 存在
		else {
			// 已有读锁或写锁
			return false;
		}
		}
	}

	// 释放读锁
	public synchronized void unlockRead(String FilePath) {
		synchronized (locksByPath) {
		FileStruct file = locksByPath.get(FilePath);
		if (file != null) {
			file.subReader();
			locksByPath.put(FilePath, file);

			// Example: two lockRead calls leave a count of 2, and two unlockRead calls bring it to
			// 0 and free the path for lockWrite.
			if (file.getReadNum() == 0)
				locksByPath.remove(FilePath);
		}
		}
	}

	// 释放写锁
	public synchronized void unlockWrite(String FilePath) {
		synchronized (locksByPath) {
		FileStruct file = locksByPath.get(FilePath);
		if (file != null) {
			locksByPath.remove(FilePath);
		}
		}
	}
}
