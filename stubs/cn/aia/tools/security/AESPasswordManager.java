package cn.aia.tools.security;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the outside AES password library, which no package registry serves. Only the
 * members that EncryptionUtils calls are here. It does real AES with a key held in this class:
 * text in, Base64 of a random IV and the cipher text out, and back again.
 */
public class AESPasswordManager {

	private static final AESPasswordManager INSTANCE = new AESPasswordManager();

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key = new SecretKeySpec(
			"stand-in AES key".getBytes(StandardCharsets.UTF_8), "AES");

	public static AESPasswordManager getInstance() {
		return INSTANCE;
	}

	public String encryptPassword(String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public String decryptPassword(String encrypted) throws Exception {
		byte[] in = Base64.getDecoder().decode(encrypted);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH),
				StandardCharsets.UTF_8);
	}
}
