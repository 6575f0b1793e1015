/*
 * Runs the volume service in a separate IceBox process per test, each in its own target folder
 * with its own volume settings, and checks what those settings change: encrypted storage and a
 * read-only volume. Volumes are put in redis through VolumeServiceTest's helpers, and the class
 * removes them afterwards the same way. Both boxes listen on one fixed endpoint, so each test
 * stops its box in finally before the next can start.
 */
package com.taltatro.server.volume;

import static com.taltatro.server.volume.VolumeServiceTest.BLOCK;
import static com.taltatro.server.volume.VolumeServiceTest.TIME;
import static com.taltatro.server.volume.VolumeServiceTest.assertError;
import static com.taltatro.server.volume.VolumeServiceTest.bytes;
import static com.taltatro.server.volume.VolumeServiceTest.concat;
import static com.taltatro.server.volume.VolumeServiceTest.defineVolume;
import static com.taltatro.server.volume.VolumeServiceTest.download;
import static com.taltatro.server.volume.VolumeServiceTest.newVolume;
import static com.taltatro.server.volume.VolumeServiceTest.upload;
import static com.taltatro.server.volume.VolumeServiceTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.volume.VolumeServicePrx;
import com.taltatro.server.ProgramRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Test;

/** VolumeBoxService under the IceBox host, started with other volume settings: encrypted files, read-only. */
public class VolumeBoxTest {
	/**
	 * Written into box.properties as the adapter's endpoints and passed to ProgramRunner to reach
	 * the box.
	 */
	private static final String ENDPOINTS = "tcp -h 127.0.0.1 -p 10006";

	@AfterClass
	public static void forgetVolumes() {
		VolumeServiceTest.forgetVolumes();
	}

	/** The IceBox host serving only VolumeService, in target/<dir> with its own properties/volume.properties (and the redis.properties). */
	private static ProgramRunner box(String dir, String settings) throws Exception {
		File home = new File("target/" + dir);
		// blockLength=32 matches BLOCK in VolumeServiceTest; the test's own settings are appended
		// after the shared ones.
		write(new File(home, "properties/volume.properties"), ("volume.service.name=VolumeService\nblockLength=32\nhistoryCopyCount=3\n" + settings).getBytes());
		// The box gets the same redis settings as the working directory, so it reads the volumes
		// defined there.
		write(new File(home, "properties/redis.properties"), Files.readAllBytes(new File("properties/redis.properties").toPath()));
		// IceBox.InheritProperties passes the box's properties on to the service, and
		// Ice.Package.corba maps the Slice module to the Java package.
		write(new File(home, "box.properties"), ("IceBox.InheritProperties=1\nIce.Package.corba=com.taltatro\nIceBox.Service.VolumeService=com.taltatro.server.VolumeBoxService\n"
				+ "VolumeServiceAdapter.Endpoints=" + ENDPOINTS + "\n").getBytes());
		return ProgramRunner.iceBox(home, "box.properties", ENDPOINTS, "VolumeService");
	}

	private static VolumeServicePrx proxy(ProgramRunner box) {
		return VolumeServicePrx.uncheckedCast(box.proxy("VolumeService"));
	}

	@Test
	public void encryptedFilesRoundTrip() throws Exception {
		ProgramRunner box = box("vol-encry", "isFileEncry=true\n");
		try {
			VolumeServicePrx vol = proxy(box);
			String name = newVolume(), file = name + ":/secret.bin";
			File root = defineVolume(name, true);
			// Two blocks plus 9 bytes, so the upload and both downloads cross block boundaries.
			byte[] data = bytes(BLOCK * 2 + 9, 6);
			upload(vol, file, data);
			byte[] stored = Files.readAllBytes(new File(root, "secret.bin").toPath());
			// The stored file is 13 bytes longer than the data: the test treats those first 13
			// bytes as a header that starts with "VEH1#", and the rest must not equal the plain
			// data.
			assertEquals(data.length + 13, stored.length);
			assertEquals("VEH1#", new String(stored, 0, 5));
			assertFalse(Arrays.equals(data, Arrays.copyOfRange(stored, 13, stored.length)));
			// Size, verification and both kinds of download all work on the plain data, not on the
			// stored bytes.
			assertTrue(vol.verifyFileUploadSuccess(file, data.length, "", new String[0]));
			assertEquals(data.length, vol.getFileSize(file));
			assertArrayEquals(data, concat(vol.downloadFile(file)));
			assertArrayEquals(data, download(vol, file, data.length));
			// the header holds the file's name: renamed, the file is sent as stored
			assertTrue(vol.ChangeFileName(file, name + ":/moved.bin"));
			// After the rename the download equals the stored bytes, header included.
			assertArrayEquals(stored, concat(vol.downloadFile(name + ":/moved.bin")));
		} finally {
			box.stop();
		}
	}

	@Test
	public void readOnlyVolumeRefusesUploads() throws Exception {
		ProgramRunner box = box("vol-ro", "isReadOnly=true\n");
		try {
			VolumeServicePrx vol = proxy(box);
			String name = newVolume();
			File root = defineVolume(name, true);
			write(new File(root, "a.txt"), "abc".getBytes());
			// Any upload to the read-only volume fails with 710000, and the folder still holds
			// only the file written beforehand.
			assertError("710000", () -> vol.receiveFile(name + ":/new.txt", "new".getBytes(), 0, TIME, 3));
			assertArrayEquals(new String[] { "a.txt" }, root.list());
			// Reading still works on the read-only volume.
			assertArrayEquals("abc".getBytes(), vol.sendFile(name + ":/a.txt", 0));
		} finally {
			box.stop();
		}
	}
}
