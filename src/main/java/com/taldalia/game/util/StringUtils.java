package com.taldalia.game.util;

import java.util.Random;

public class StringUtils {

    /**
     * A made-up 15-digit IMEI-shaped id: 14 random digits followed by their Luhn check digit.
     */
    public static String createIMEI() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            int digit = random.nextInt(10);
            sb.append(digit);
            int d = (i % 2 == 1) ? digit * 2 : digit;
            sum += d > 9 ? d - 9 : d;
        }
        sb.append((10 - sum % 10) % 10);
        return sb.toString();
    }
}
