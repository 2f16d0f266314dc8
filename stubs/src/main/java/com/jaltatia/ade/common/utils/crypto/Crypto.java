/*
 * Stand-in for the maker's common utility library (com.jaltatia.ade.common.utils.crypto, not available):
 * symmetric encryption of private values on the JDK (AES-GCM). The maker's key is not available; the key
 * here is generated at random once per JVM, so values encrypted by this runtime decrypt only in it.
 */
package com.jaltatia.ade.common.utils.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts to text-safe bytes (URL-safe Base64 ASCII of IV + cipher text) and decrypts them back.
 */
public class Crypto {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final SecretKey KEY = newKey();

	private static SecretKey newKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128, RANDOM);
			return generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the encrypted data as ASCII bytes (URL-safe Base64 without padding)
	 */
	public static byte[] encrypt(byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = cipher.doFinal(data);
		byte[] all = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
		return Base64.getUrlEncoder().withoutPadding().encodeToString(all).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Inverse of {@link #encrypt(byte[])}.
	 * 
	 * @throws GeneralSecurityException if the data were not encrypted by this runtime or were altered
	 * @throws IllegalArgumentException if the data are not the text encrypt produces
	 */
	public static byte[] decrypt(byte[] data) throws GeneralSecurityException {
		byte[] all = Base64.getUrlDecoder().decode(data);
		if (all.length < IV_LENGTH) {
			throw new GeneralSecurityException("encrypted data too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
		return cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
	}
}
