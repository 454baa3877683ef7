/*
 * Derives a name-based UUID string from the device's build fields, so one model and build always
 * gets the same id.
 */
package com.galrelio.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceInfoHelper {

    /**
     * An id made from the device's build facts: the same on every run on one device model and build.
     */
    public static String getDeviceIdentifier() {
        String deviceFacts = Build.MANUFACTURER + Build.BRAND + Build.MODEL + Build.DEVICE + Build.PRODUCT
                + Build.BOARD + Build.HARDWARE;
        // nameUUIDFromBytes hashes the bytes, so equal fact strings give equal ids and devices
        // that share all these fields share the id.
        return UUID.nameUUIDFromBytes(deviceFacts.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
