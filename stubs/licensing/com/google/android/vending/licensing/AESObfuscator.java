// Stand-in for Google Play's licensing library (not served by any registry): called members only.
package com.google.android.vending.licensing;

/** The real obfuscator keys its cache with these; this stand-in caches nothing. */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
