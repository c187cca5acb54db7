// Stand-in for Google Play's licensing library (not served by any registry): called members only.
package com.google.android.vending.licensing;

/** The checker's answer, given once per checkAccess. */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
