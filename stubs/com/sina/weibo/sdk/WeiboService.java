/* Stand-in for the Sina Weibo service behind the SDK stand-ins of this package: the account signed
   in on the device (none until a test's own call signs one in) and the tokens issued to it. */
package com.sina.weibo.sdk;

import java.util.HashSet;
import java.util.Set;

public class WeiboService {
    public static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    private static String signedInUid;
    private static String signedInScreenName;
    private static final Set<String> issuedTokens = new HashSet<String>();

    public static synchronized void signIn(String uid, String screenName) {
        signedInUid = uid;
        signedInScreenName = screenName;
    }

    public static synchronized void signOut() {
        signedInUid = null;
        signedInScreenName = null;
        issuedTokens.clear();
    }

    public static synchronized String getSignedInUid() {
        return signedInUid;
    }

    /** A new token for the signed-in account, or null when nobody is signed in. */
    public static synchronized String issueToken() {
        if (signedInUid == null) {
            return null;
        }
        String token = signedInUid + "-" + System.nanoTime();
        issuedTokens.add(token);
        return token;
    }

    /** The signed-in account's screen name when the token was issued to it, else null. */
    public static synchronized String getScreenName(String token, long uid) {
        if (!issuedTokens.contains(token) || !String.valueOf(uid).equals(signedInUid)) {
            return null;
        }
        return signedInScreenName;
    }

    public static synchronized boolean revokeToken(String token) {
        return issuedTokens.remove(token);
    }
}
