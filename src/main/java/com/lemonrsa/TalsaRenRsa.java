package com.lemonrsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import com.talsaren.android.utils.TalsaRenExceptionUtil;

/** Encrypts a password for the SDK server with the server's RSA public key. */
public class TalsaRenRsa {
	/** The SDK server's public key (X.509, Base64). */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCc/d3QJxQvx/A3XBOGfdllXhF2bB8FCdhLVzbXnY7K8GLj4KaSZi9Yx6ssj72GDC2FqTlTYEprUfGY3CEWAUjgugKZAG7I94ls3kiVs/r+db90WaY6XPvCPqiVc8OWkgVuSTpe1r1yugpKqdV4GSUyldtYl+2zAn4zhvCGQfXXMQIDAQAB";

	/** RSA/ECB/PKCS1Padding of the UTF-8 text, Base64 without line breaks; "" on failure. */
	public static String rsaEncrypt(String text) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			return "";
		}
	}
}
