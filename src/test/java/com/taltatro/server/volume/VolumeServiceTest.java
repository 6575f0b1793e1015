/*
 * Drives the volume service's file jobs against real folders: each volume is registered in the
 * VOLUMES Redis hash, pointing at a folder under target/volumes, and the tests compare what the
 * service reports or writes with what is on disk. start() makes the shared volume (name, root)
 * used by the file tests, and defineVolume() records every volume it adds so forgetVolumes() can
 * remove them from the hash after the class. upload() and download() move data in blocks with
 * offsets, and assertError() checks the error code the service throws.
 */
package com.taltatro.server.volume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.framework.data.PvolumeInfo;
import com.taltatro.corba.volume.VolumeServicePrx;
import com.taltatro.corba.volume.data.FileInfo;
import com.taltatro.corba.volume.data.VolumeUseInfo;
import com.taltatro.server.ProgramRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The volume service's jobs, called through Ice on the running program, on volumes under target/volumes. */
public class VolumeServiceTest {
	/**
	 * 32 KB, matching the 32 that getTransmitBlockSize() is expected to return.
	 */
	static final int BLOCK = 32 * 1024;
	/**
	 * A fixed modification time passed with each uploaded block; the upload test reads it back as
	 * the file's lastModified.
	 */
	static final long TIME = 1000000000000L;
	/**
	 * Every volume added to the Redis hash, removed again in forgetVolumes().
	 */
	private static final List<String> volumes = new ArrayList<>();
	private static VolumeServicePrx vol;
	private static String name;
	private static File root;

	/**
	 * Lets the lambdas passed to assertError throw checked exceptions.
	 */
	interface Call {
		void run() throws Exception;
	}

	@BeforeClass
	public static void start() throws Exception {
		// One proxy shared by all tests, set before any test runs.
		vol = VolumeServicePrx.uncheckedCast(ProgramRunner.program().proxy("VolumeService", "ID-voltester", "voltester"));
		name = newVolume();
		// The shared volume, with its folder created.
		root = defineVolume(name, true);
	}

	@AfterClass
	public static void forgetVolumes() {
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// Only the hash entries are removed; the folders under target/volumes stay on disk.
			volumes.forEach(v -> jedis.hdel("VOLUMES", v));
		}
	}

	static String newVolume() {
		// "vol" followed by the first 8 characters of a random UUID.
		return "vol" + UUID.randomUUID().toString().substring(0, 8);
	}

	/** The volume as the framework's cache holds it (VOLUMES hash: lower-case name -> JSON), on a folder under target/. */
	static File defineVolume(String name, boolean withFolder) {
		File dir = new File("target/volumes/" + name).getAbsoluteFile();
		// Without withFolder, the folder is made and then removed, leaving an absolute path that
		// does not exist.
		dir.mkdirs();
		if (!withFolder) {
			dir.delete();
		}
		PvolumeInfo info = new PvolumeInfo();
		info.id = "ID-" + name;
		info.name = name;
		info.host = "127.0.0.1";
		info.path = dir.getPath();
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.hset("VOLUMES", name, JSONObject.toJSONString(info));
		}
		// Recorded so the hash entry is removed after the class.
		volumes.add(name);
		return dir;
	}

	static byte[] bytes(int size, int seed) {
		byte[] b = new byte[size];
		// A fixed seed gives the same bytes on every run.
		new Random(seed).nextBytes(b);
		return b;
	}

	static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** Sends the data as clients do: blocks of getTransmitBlockSize() KB, each with its offset. */
	static void upload(VolumeServicePrx vol, String file, byte[] data) throws PLException {
		// The service reports the size in KB, so 32 gives 32768-byte blocks.
		int block = (int) vol.getTransmitBlockSize() * 1024;
		// The off == 0 test makes an empty array still send one call with no bytes. Example:
		// 2*32768+100 bytes go at offsets 0, 32768 and 65536, the last block 100 bytes long; every
		// call carries the total length.
		for (int off = 0; off == 0 || off < data.length; off += block) {
			vol.receiveFile(file, Arrays.copyOfRange(data, off, Math.min(off + block, data.length)), off, TIME, data.length);
		}
	}

	static byte[] download(VolumeServicePrx vol, String file, long size) throws PLException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Asks for the next block at the current length until size bytes have arrived.
		while (out.size() < size) {
			out.writeBytes(vol.sendFile(file, out.size()));
		}
		return out.toByteArray();
	}

	static byte[] concat(byte[][] blocks) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Arrays.stream(blocks).forEach(out::writeBytes);
		return out.toByteArray();
	}

	static void assertError(String code, Call call) throws Exception {
		try {
			call.run();
			// fail() throws an AssertionError, which is not a PLException, so a call that does not
			// throw fails the test.
			fail();
		} catch (PLException e) {
			assertEquals(code, e.code);
		}
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(root, path).toPath());
	}

	private static String md5(String text) throws Exception {
		// Lower-case hex; BigInteger drops leading zero digits.
		return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
	}

	@Test
	public void upload() throws Exception {
		byte[] big = bytes(BLOCK * 2 + 100, 1), small = bytes(10, 2);
		// Three blocks: two full blocks and one of 100 bytes.
		upload(vol, name + ":/up/big.bin", big);
		upload(vol, name + ":/up/small.bin", small);
		assertArrayEquals(big, read("up/big.bin"));
		assertArrayEquals(small, read("up/small.bin"));
		assertEquals(TIME, new File(root, "up/big.bin").lastModified());
		// Verification passes with the right length and fails on a wrong length (11 against 10
		// bytes) or a missing file.
		assertTrue(vol.verifyFileUploadSuccess(name + ":/up/big.bin", big.length, "", new String[0]));
		assertFalse(vol.verifyFileUploadSuccess(name + ":/up/small.bin", 11, "", new String[0]));
		assertFalse(vol.verifyFileUploadSuccess(name + ":/up/none.bin", 1, "", new String[0]));
		// a later block of an upload that never started
		assertError("710005", () -> vol.receiveFile(name + ":/up/other.bin", small, BLOCK, TIME, BLOCK + 10));
		// an upload left after its first block starts again from the beginning
		vol.receiveFile(name + ":/up/again.bin", Arrays.copyOf(big, BLOCK), 0, TIME, big.length);
		// The full upload from offset 0 replaces the partial file.
		upload(vol, name + ":/up/again.bin", big);
		assertArrayEquals(big, read("up/again.bin"));
	}

	@Test
	public void download() throws Exception {
		byte[] a = bytes(BLOCK + 5, 3), b = bytes(7, 4);
		write(new File(root, "down/a.bin"), a);
		write(new File(root, "down/b.bin"), b);
		assertArrayEquals(a, download(vol, name + ":/down/a.bin", a.length));
		byte[][] blocks = vol.downloadFile(name + ":/down/a.bin");
		// a is BLOCK+5 bytes, so downloadFile returns two blocks; b fits in one.
		assertEquals(2, blocks.length);
		assertArrayEquals(a, concat(blocks));
		assertArrayEquals(b, vol.downloadFile(name + ":/down/b.bin")[0]);
		assertEquals(b.length, vol.getIntegrationFileSize(name + ":/down/b.bin"));
		assertArrayEquals(b, vol.receiveIntegrationFile(name + ":/down/b.bin", 0));
		// From offset BLOCK, only the last 5 bytes remain.
		assertArrayEquals(Arrays.copyOfRange(a, BLOCK, a.length), vol.receiveIntegrationFile(name + ":/down/a.bin", BLOCK));
		// A missing file gives 710001 from sendFile but 710003 from getIntegrationFileSize.
		assertError("710001", () -> vol.sendFile(name + ":/down/none.bin", 0));
		assertError("710003", () -> vol.getIntegrationFileSize(name + ":/down/none.bin"));
	}

	@Test
	public void manageFiles() throws Exception {
		String d = name + ":/manage/";
		assertTrue(vol.createDirectory("", d + "sub"));
		assertTrue(new File(root, "manage/sub").isDirectory());
		for (String f : new String[] { "a.txt", "b.txt", "b.txt.bak0", "b.txt.bak1" }) {
			write(new File(root, "manage/" + f), f.getBytes());
		}
		// the former folder still holds files
		assertError("710011", () -> vol.createDirectory(d, d + "moved"));
		// Renames a.txt, so a second rename from a.txt fails with 710009.
		assertTrue(vol.ChangeFileName(d + "a.txt", d + "c.txt"));
		assertError("710009", () -> vol.ChangeFileName(d + "a.txt", d + "x.txt"));
		assertTrue(vol.copyFile(d + "c.txt", d + "sub/c.txt"));
		// Copying onto an existing file fails with 710023.
		assertError("710023", () -> vol.copyFile(d + "c.txt", d + "sub/c.txt"));
		assertTrue(vol.isFileExist(d + "sub/c.txt"));
		assertFalse(vol.isFileExist(d + "a.txt"));
		// existPath takes a local path on disk, not a volume path.
		assertTrue(vol.existPath(new File(root, "manage/c.txt").getPath()));
		assertTrue(vol.deleteAllBakFiles(d + "b.txt"));
		// Both backups of b.txt are gone, and b.txt itself stays.
		assertArrayEquals(new String[] { "b.txt", "c.txt", "sub" }, sorted(new File(root, "manage").list()));
		// A fresh backup, which deleteAllFiles on b.txt removes too, since only sub is left
		// afterwards.
		write(new File(root, "manage/b.txt.bak0"), new byte[1]);
		assertTrue(vol.deleteAllFiles(new String[] { d + "b.txt", d + "c.txt" }));
		assertTrue(vol.deleteFile(d + "sub/c.txt"));
		// Deleting a missing file still returns true.
		assertTrue(vol.deleteFile(d + "sub/none.txt"));
		assertArrayEquals(new String[] { "sub" }, new File(root, "manage").list());
		assertEquals(0, new File(root, "manage/sub").list().length);
		// Unlike deleteFile, deleteAllFiles on a missing file fails with 710013.
		assertError("710013", () -> vol.deleteAllFiles(new String[] { d + "a.txt" }));
	}

	private static String[] sorted(String[] names) {
		// Sorts in place, since File.list gives no fixed order.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void fileInformation() throws Exception {
		write(new File(root, "info/a.txt"), "abc".getBytes());
		write(new File(root, "info/sub/b.txt"), "hello".getBytes());
		new File(root, "info/empty").mkdirs();
		String d = name + ":/info";
		assertEquals(new File(root, "info/a.txt").lastModified(), vol.getFileModifiedTime(d + "/a.txt"));
		assertEquals(3, vol.getFileSize(d + "/a.txt"));
		assertEquals(md5("abc"), vol.getFileMD5(d + "/a.txt"));
		// Recursive: the keys are the local paths of the two files, and the empty folder adds
		// nothing. Non-recursive keeps only a.txt.
		Map<String, String> md5s = vol.getDirMD5(d, true);
		assertEquals(2, md5s.size());
		assertEquals(md5("hello"), md5s.get(new File(root, "info/sub/b.txt").getPath()));
		assertEquals(1, vol.getDirMD5(d, false).size());
		FileInfo[] list = vol.getFileList(d, "");
		// Files become "path:size" and folders "path/", sorted for a fixed order.
		String[] saved = Arrays.stream(list).map(f -> f.fileSavePath + (f.isDirectory ? "/" : ":" + f.fileSize)).sorted().toArray(String[]::new);
		// The listing descends into sub and lists its file without an entry for sub itself, and it
		// lists the empty folder.
		assertArrayEquals(new String[] { d + "/a.txt:3", d + "/empty/", d + "/sub/b.txt:5" }, saved);
		// Only the files directly in the folder, with filePath holding the bare name.
		FileInfo[] files = vol.getFolderFiles(d);
		assertEquals(1, files.length);
		assertEquals("a.txt", files[0].filePath);
		assertArrayEquals(new String[] { "empty", "sub" }, sorted(vol.getSubFolders(d)));
		assertError("710003", () -> vol.getFileSize(d + "/none.txt"));
		assertError("710002", () -> vol.getFileModifiedTime(d + "/none.txt"));
	}

	@Test
	public void host() throws Exception {
		assertTrue(vol.testConntect());
		// The server clock must be within 60 seconds of this one.
		assertTrue(Math.abs(vol.getCurrrentTimeMillions() - System.currentTimeMillis()) < 60000);
		assertTrue(vol.getHostInfo().contains("@|@"));
		String used = newVolume(), gone = newVolume();
		// A 1 MiB file, reported below as used size "1.0".
		write(new File(defineVolume(used, true), "a.bin"), new byte[1024 * 1024]);
		defineVolume(gone, false);
		VolumeUseInfo[] infos = vol.getVolumeUseInfo();
		VolumeUseInfo u = Arrays.stream(infos).filter(v -> v.name.equals(used)).findFirst().get();
		assertEquals("1.0", u.usedSize);
		// diskSize must parse as a positive long.
		assertTrue(Long.parseLong(u.diskSize) > 0);
		// a volume whose folder is missing
		assertTrue(Arrays.stream(infos).filter(v -> v.name.equals(gone)).findFirst().get().usedSize.startsWith("文件夹"));
	}

	@Test
	public void historyCopies() throws Exception {
		for (int i = 1; i <= 5; i++) {
			// Five uploads of "v1" to "v5" to the same path.
			upload(vol, name + ":/hist/f.txt", ("v" + i).getBytes());
		}
		// The current file plus three backups: bak0 holds the newest older copy, and "v1" is no
		// longer kept.
		assertArrayEquals(new String[] { "f.txt", "f.txt.bak0", "f.txt.bak1", "f.txt.bak2" }, sorted(new File(root, "hist").list()));
		assertEquals("v5 v4 v3 v2", String.join(" ", new String(read("hist/f.txt")), new String(read("hist/f.txt.bak0")),
				new String(read("hist/f.txt.bak1")), new String(read("hist/f.txt.bak2"))));
	}

	@Test
	public void blockSizes() throws Exception {
		// The block size in KB, matching BLOCK.
		assertEquals(32, vol.getTransmitBlockSize());
		write(new File(root, "block/two.bin"), bytes(BLOCK * 2, 5));
		// Each sendFile returns one block, both from offset 0 and from BLOCK.
		assertEquals(BLOCK, vol.sendFile(name + ":/block/two.bin", 0).length);
		assertEquals(BLOCK, vol.sendFile(name + ":/block/two.bin", BLOCK).length);
		// a block shorter than the block size that is not the last one
		assertError("710005", () -> vol.receiveFile(name + ":/block/short.bin", new byte[100], 0, TIME, BLOCK * 2));
		// The rejected block leaves nothing that verifies at the full size.
		assertFalse(vol.verifyFileUploadSuccess(name + ":/block/short.bin", BLOCK * 2, "", new String[0]));
	}
}
