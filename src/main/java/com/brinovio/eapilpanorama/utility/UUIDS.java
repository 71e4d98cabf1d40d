package com.brinovio.eapilpanorama.utility;

import android.os.Build;

import java.util.UUID;

/**
 * A stable install-independent device id built from Build fields, without permissions.
 */
public class UUIDS {
    /**
     * The same device gives the same id. With upperCase the id is returned in capitals.
     */
    public static String getUniquePsuedoID(boolean upperCase) {
        // Each length % 10 adds one digit, so this is "35" plus six digits.
        String devIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        // String.hashCode is fixed by the language, so the same Build fields give the same id on
        // every run.
        String id = new UUID(devIDShort.hashCode(), (Build.FINGERPRINT + Build.HARDWARE).hashCode()).toString();
        return upperCase ? id.toUpperCase() : id;
    }
}
