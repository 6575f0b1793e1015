/*
 * Encrypts and decrypts strings with DESede in ECB mode with PKCS5 padding, turning UTF-8 text
 * into Base64 ciphertext and back. getKey has to be called first to set the key; after that, one
 * instance serves both directions.
 */
package com.taltatro.server.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede）加解密：getKey 以密钥串的字节（补零截取为24字节）作密钥，密文为 Base64 文本
 */
public class ThreeDES {

	private SecretKeySpec key;

	/**
	 * 由密钥串生成密钥
	 */
	public void getKey(String strKey) {
		// The UTF-8 bytes are padded with zero bytes or cut to exactly 24. A 10-byte string gets
		// 14 zeros appended, and a 30-byte string loses its last 6 bytes.
		byte[] bytes = Arrays.copyOf(strKey.getBytes(StandardCharsets.UTF_8), 24);
		key = new SecretKeySpec(bytes, "DESede");
	}

	/**
	 * 加密明文，返回 Base64 密文；null 或空串原样返回
	 */
	public String getEncString(String strMing) {
		if (strMing == null || strMing.isEmpty()) {
			return strMing;
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// With ECB and no IV, the same plaintext and key always give the same Base64 text.
			// This is what lets callers compare stored ciphertexts for equality.
			return Base64.getEncoder().encodeToString(cipher.doFinal(strMing.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解密 Base64 密文，返回明文；null 或空串原样返回
	 */
	public String getDesString(String strMi) {
		if (strMi == null || strMi.isEmpty()) {
			return strMi;
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(strMi)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException(e);
		}
	}
}
