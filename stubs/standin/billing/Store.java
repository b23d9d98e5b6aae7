/*
 * Stand-in for the app stores' own side (Google Play, Naver app store, T-store): each store signs
 * the purchases it makes with its private key (the public half is what the developer console
 * gives and the game's server config hands out), keeps a record of every purchase it made, and
 * lets a payment go through only when a test has said so (pay). Without that, payments are not
 * made. Keys are made once per run.
 */
package standin.billing;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

	public static final Store GOOGLE = new Store(), NAVER = new Store(), TSTORE = new Store();

	private final KeyPair keys;
	private final Set<String> paying = ConcurrentHashMap.newKeySet();
	private final AtomicLong seq = new AtomicLong(1000);
	/** Every purchase this store made, by its token: the signed purchase text. */
	public final Map<String, String> purchases = new ConcurrentHashMap<>();
	/** Tokens of the purchases that have been consumed. */
	public final Set<String> consumed = ConcurrentHashMap.newKeySet();

	private Store() {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			keys = gen.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** For tests only: the next payment for product goes through. */
	public void pay(String product) {
		paying.add(product);
	}

	/** Whether a payment for product goes through now (the flag is used up). */
	public boolean takePayment(String product) {
		return product != null && paying.remove(product);
	}

	/** The store's list price of a product in won: 100 times the number its code ends with, mod 1000. */
	public static long price(String product) {
		String digits = String.valueOf(product).replaceAll("^.*?(\\d*)$", "$1");
		return 100 * (digits.isEmpty() ? 1 : Long.parseLong(digits.substring(Math.max(0, digits.length() - 3))));
	}

	public String nextId() {
		return String.valueOf(seq.incrementAndGet());
	}

	/** The public key, X.509 in Base64, as the developer console shows it. */
	public String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** SHA1withRSA signature of data in Base64. */
	public String sign(String data) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(keys.getPrivate());
			s.update(data.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Checks a Base64 signature of data against a Base64 public key; false on any fault. */
	public static boolean verify(String publicKey, String data, String signature) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
			s.update(data.getBytes("UTF-8"));
			return s.verify(Base64.getMimeDecoder().decode(signature));
		} catch (Exception e) {
			return false;
		}
	}
}
