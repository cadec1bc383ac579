/*
 * Encrypts and decrypts Base64 text with AES, either under the first built-in key or under a key
 * the caller gives. It also finds which built-in key produced a stored config value. The config
 * plaintext is the parts of CONFIG_STRING joined in order, and getKeyForConfig and
 * currentConfigString both encrypt it, then compare or return the result.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper {
	
	/**
	 * Each row is one key split into parts that are joined before use; row 0 is the key the
	 * one-argument encrypt and decrypt use.
	 */
	private static final String[][] KEYS = new String[][] {
		{"PLA", "CEHOL", "DER_KEY_"}
	};

	public static final String[] CONFIG_STRING = new String[] {"4y2"
													,"hK8De4FqDWA9wx"
													,"201u"
													,"cgpqQDg8gSvkNuwoJiJv"
													,"lOornlb1U"
													,"lUDViFGY26o6Kk"
													};

	public static String getKeyForConfig(String encryptedConfig) throws Exception {
		StringBuilder builder = new StringBuilder();
		for (String part : CONFIG_STRING) builder.append(part);
		String configString = builder.toString();

		for (String[] parts : KEYS) {
			builder = new StringBuilder();
			for (String part : parts) builder.append(part);
			String myKey = builder.toString();

			// The match is on exact text, so encryptedConfig must carry the same Base64.DEFAULT
			// line breaks that encrypt produces. Null is returned when no row matches.
			if (encrypt(configString, myKey).equals(encryptedConfig)) return myKey;
		}

		return null;
	}

	public static boolean isCryptoCurrent(String encryptedConfig) throws Exception {
		StringBuilder builder = new StringBuilder();
		for (String part : CONFIG_STRING) builder.append(part);

		String expectation = currentConfigString();   //gen with current key
		return expectation.equals(encryptedConfig);
	}

	public static String currentConfigString() throws Exception {
		StringBuilder builder = new StringBuilder();
		for (String part : CONFIG_STRING) builder.append(part);
		return encrypt(builder.toString());           //encrypt with current key
	}
	
	public static String decrypt(String message) throws Exception {
		StringBuilder builder = new StringBuilder();
		for (String part : KEYS[0]) builder.append(part);
		// The joined key's bytes, in the platform default charset, must have a length AES accepts
		// (16, 24 or 32), or init throws.
		SecretKeySpec sks = new SecretKeySpec(builder.toString().getBytes(), "AES");
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, sks);
	    // Exceptions from decoding or from the cipher are not caught and reach the caller.
	    return new String(cipher.doFinal(Base64.decode(message, Base64.DEFAULT)));
	}

	public static String decrypt(String message, String key) throws Exception {
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		return new String(cipher.doFinal(Base64.decode(message, Base64.DEFAULT)));
	}

	public static String encrypt(String message) throws Exception {
		StringBuilder builder = new StringBuilder();
		for (String part : KEYS[0]) builder.append(part);
		SecretKeySpec sks = new SecretKeySpec(builder.toString().getBytes(), "AES");
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, sks);
	    return Base64.encodeToString(cipher.doFinal(message.getBytes()), Base64.DEFAULT);
	}

	public static String encrypt(String message, String key) throws Exception {
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		return Base64.encodeToString(cipher.doFinal(message.getBytes()), Base64.DEFAULT);
	}
	
}
