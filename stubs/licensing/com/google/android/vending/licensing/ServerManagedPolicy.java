// Stand-in for Google Play's licensing library (not served by any registry): called members only.
package com.google.android.vending.licensing;

import android.content.Context;

/** The policy the checker consults; this stand-in keeps no licence state, so it never allows. */
public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
