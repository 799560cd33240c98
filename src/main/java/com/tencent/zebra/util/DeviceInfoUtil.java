/*
 * Resolves an ISO country code by falling back through telephony, a stored IP lookup and the
 * default locale; each step runs only when the one before gave null or empty text.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Facts about the device used by the reports and requests.
 */
public class DeviceInfoUtil {

    /**
     * Upper-case ISO country code: the SIM's, else the network's, else the one the home screen's IP
     * lookup stored, else the locale's.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getSimCountryIso();
        if ((code == null || code.length() == 0) && manager != null) {
            code = manager.getNetworkCountryIso();
        }
        if (code == null || code.length() == 0) {
            code = context.getSharedPreferences("setting_infos", 0).getString("iptocountrycode", null);
        }
        if (code == null || code.length() == 0) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing the same whatever the user's locale is; when every source
        // is empty the result is an empty string.
        return code.toUpperCase(Locale.US);
    }
}
