/*
 * Reads the SIM operator code and maps it to a one-character type string, falling back to "0" for
 * null, unmatched codes or any thrown error.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierManagerUtil {
    /** Operator type by MCC/MNC: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other/unknown. */
    public static String getCellularOperatorType(Context context) {
        try {
            String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (op == null) return "0";
            // Matching is exact on the whole code, so an empty string or a code with extra digits
            // falls through to the default.
            switch (op) {
                case "46000": case "46002": case "46004": case "46007": case "46008": return "1";
                case "46001": case "46006": case "46009": return "2";
                case "46003": case "46005": case "46011": return "3";
                default: return "0";
            }
        } catch (Throwable e) { return "0"; }
    }
}
