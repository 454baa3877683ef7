// Stand-in for SafeDK's com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager: hands the stream back untouched.
package com.safedk.android.analytics.brandsafety.creatives;

import java.io.FileOutputStream;

public class CreativeInfoManager {

    public static FileOutputStream a(String sdkPackage, String path, FileOutputStream fileOutputStream) {
        return fileOutputStream;
    }
}
