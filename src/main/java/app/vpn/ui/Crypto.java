/*
 * Turns a password and a Base64 ciphertext into plain text in one static call. Every failure, bad
 * Base64 included, surfaces as GeneralSecurityException, so callers handle a single exception
 * type.
 */
package app.vpn.ui;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the update server's replies: Base64 text, AES-256-CBC with the SHA-256 of the password
 * as key, an IV of zeros and PKCS5 padding.
 */
public final class Crypto {

	public static String decrypt(final String password, final String text) throws GeneralSecurityException {
		// The key is always 32 bytes whatever the password's length, because it is the digest and
		// not the password itself.
		final byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// CBC needs an IV of exactly 16 bytes, the AES block size.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		try {
			// A wrong password or corrupt input normally fails the padding check in doFinal and
			// throws BadPaddingException, which is a GeneralSecurityException.
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// Text that is not Base64 does not decrypt either.
			throw new GeneralSecurityException(e);
		}
	}
}
