/* Stand-in for the installer core's EncryptionUtils, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.api.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A reversible encryption of settings such as passwords, so that they need not be written in clear
 * text: AES-GCM under a key built into the program, a random 12-byte IV, Base64 of IV + cipher text.
 * It hides a value from a casual reader; it is no protection against someone who has the program.
 */
public class EncryptionUtils {
	private static final int IV_LENGTH = 12;

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("repository-settings".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"); //$NON-NLS-1$
	}

	public static String encrypt(String clearText) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The clear text of an encrypt result; IllegalArgumentException when text is not one. */
	public static String decrypt(String text) {
		try {
			byte[] all = Base64.getDecoder().decode(text);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
			return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new IllegalArgumentException("not an encrypted value", e); //$NON-NLS-1$
		}
	}
}
