/*
 * Encrypts strings with a numbered key and decrypts them back, using a text format that names its
 * own settings: one digit selects the algorithm from the algorithms table, one digit selects the
 * CipherKey, and the rest is the ciphertext as lowercase hex. encrypt always writes algorithm
 * digit 0, and decrypt parses both digits before building a Cipher from the chosen algorithm name
 * and the key's raw bytes.
 */
package jp.co.dalrizo.fox.crypto;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class AesCipher {

	/**
	 * The position in this array is the algorithm digit; only index 0 exists, so any other digit
	 * is rejected.
	 */
	private static final String[] algorithms = { "AES" };

	static String decrypt(String str) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		int algorithm_index;
		// Input shorter than one or two characters makes substring throw, and that surfaces as
		// NoSuchAlgorithmException or InvalidKeyException.
		try {
			algorithm_index = Integer.parseInt(str.substring(0, 1));
		} catch (Exception e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		}

		int key_index;
		try {
			key_index = Integer.parseInt(str.substring(1, 2));
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}

		if (algorithm_index < 0 || algorithm_index >= algorithms.length) {
			throw new NoSuchAlgorithmException("Invalid algorithm index.");
		}

		// A null key and any exception from the lookup both end as InvalidKeyException.
		try {
			if (CipherKey.forIndex(key_index) == null) {
				throw new InvalidKeyException("Invalid key index.");
			}

		} catch (Exception e) {
			throw new InvalidKeyException("Invalid key index.");
		}

		final String algorithm = algorithms[algorithm_index];
		final CipherKey key = CipherKey.forIndex(key_index);

		String data_str = str.substring(2);

		final Cipher cipher_dec = Cipher.getInstance(algorithm);
		cipher_dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getKeyBytes(), algorithm));
		final byte[] data_bytes_dec = cipher_dec.doFinal(hexToBytes(data_str));
		// Bytes become text with the platform default charset, which matches the getBytes call in
		// encrypt.
		return new String(data_bytes_dec);
	}

	static String encrypt(String str, CipherKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		final String algorithm = algorithms[0/* 0 = AES */];

		final Cipher cipher_enc = Cipher.getInstance(algorithm);
		cipher_enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getKeyBytes(), algorithm));
		final byte[] data_bytes_enc = cipher_enc.doFinal(str.getBytes());

		String data_str = toHex(data_bytes_enc);
		// For example, key index 3 and ciphertext bytes 0x0a 0xff give "030aff".
		return new StringBuilder().append(Integer.toString(0)).append(
				Integer.toString(key.getIndex())).append(data_str).toString();
	}

	private static String toHex(byte[] byteArray) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			String s = Integer.toHexString(byteArray[i] & 0xFF);
			// Single-digit values are padded so every byte takes two characters (0x0a gives "0a"),
			// which hexToBytes relies on.
			if (s.length() == 1) {
				sb.append("0");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	static byte[] hexToBytes(String str) {

		// Convert the hex value to byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each byte takes two characters, so an odd-length string makes the last substring throw.
		for (int i = 0; i < str.length(); i = i + 2) {
			baos.write(Integer.parseInt(str.substring(i, i + 2), 16));
		}
		return baos.toByteArray();
	}
}
