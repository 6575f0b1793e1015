/*
 * Applies an RC4 keystream derived from the key's UTF-8 bytes to the data, returning a new array
 * of equal length and leaving the input unchanged.
 */
package com.taltatro.server.volume.delegate;

import java.nio.charset.StandardCharsets;

/**
 * RC4 stream cipher for the volume's encrypted files. Every call starts a fresh key schedule, so
 * each transferred block is encrypted on its own, and applying it twice restores the data.
 */
public class RC4 {

	public static byte[] encry_RC4_byte(byte[] data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		// 密钥调度
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// The key must be non-empty: a zero-length key makes i % k.length throw
			// ArithmeticException.
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		// 生成密钥流并与数据异或
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
