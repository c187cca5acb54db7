package com.galdarel.adv_ppp;

/**
 * Licensing parameters shared by the license checker activities.
 */
public class ObbDownloaderService {

	/**
	 * The app's licensing public key (Base64, from the Play console) is not part of this source,
	 * so none is made here: the checker gets an empty key.
	 */
	private static final String BASE64_PUBLIC_KEY = "";

	/** Salt for the obfuscator: the app's own fixed bytes. */
	private static final byte[] SALT = new byte[] {
		12, 87, -41, 3, 66, -120, 29, 104, -7, 51, -93, 18, 77, -64, 40, 9, -115, 95, 22, -58
	};

	public byte[] getSALT() {
		return SALT;
	}

	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}
}
