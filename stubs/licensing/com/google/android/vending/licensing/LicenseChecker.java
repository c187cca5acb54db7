// Stand-in for Google Play's licensing library (not served by any registry): called members only.
// The licence server cannot be reached here, so every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** Reason given with every refusal: the licence server refused this copy. */
    public static final int REASON_SERVER_REFUSED = 1;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    /** Asks the licence server; its answer is always a refusal. */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(REASON_SERVER_REFUSED);
    }

    public synchronized void onDestroy() {
    }
}
