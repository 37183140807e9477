package com.melraren.runningfish.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密（手机号、运单号密钥），密文为 Base64；客户端与服务端共用此密钥
 */
public class DES3Utils {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	/** 24字节密钥 */
	private static final byte[] KEY = "RunningFish-3DES-Key-024".getBytes();

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
		return cipher;
	}

	public static String encryptMode(String src) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes("UTF-8"));
			return java.util.Base64.getEncoder().encodeToString(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decryptMode(String src) throws NoSuchAlgorithmException, IOException {
		try {
			byte[] bytes = java.util.Base64.getDecoder().decode(src);
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// 不是本密钥加密的 Base64 密文
			throw new IOException(e);
		}
	}
}
