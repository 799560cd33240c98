/* Stand-in for the Sina Weibo service behind the SDK stand-ins of this package: the account signed
   in on the device (none until a test's own call signs one in), the tokens issued to it and the
   statuses posted with them. */
package com.sina.weibo.sdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WeiboService {
    public static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    private static String signedInUid;
    private static String signedInScreenName;
    private static final Set<String> issuedTokens = new HashSet<String>();
    private static final List<String> postedStatuses = new ArrayList<String>();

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

    /** Posts a status for the token's account; its id, or null for a token it never issued. */
    public static synchronized String postStatus(String token, String status, byte[] image) {
        if (!issuedTokens.contains(token)) {
            return null;
        }
        postedStatuses.add(status);
        return String.valueOf(postedStatuses.size());
    }

    public static synchronized List<String> postedStatuses() {
        return new ArrayList<String>(postedStatuses);
    }
}
