// Stand-in for Google Play's licensing library (not served by any registry): called members only.
package com.google.android.vending.licensing;

/** Holds what the real obfuscator keys its cache with; this stand-in caches nothing. */
public class AESObfuscator {
    final byte[] salt;
    final String applicationId;
    final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
