/*
 * Opens a FileOutputStream for the given file, logs the call, and passes the path and new stream
 * under the com.loopj.android.image tag to CreativeInfoManager.a, returning its result.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SmartImageViewFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("SmartImageViewFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmartImageViewFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // The log message is built inside try so a failure there never stops the stream from
        // opening.
        try {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, file = " + (file != null ? file.getPath() : "NA"));
        } catch (Throwable t) {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + t.getMessage());
        }
        // If the file cannot be opened, FileNotFoundException propagates and CreativeInfoManager.a
        // is never called.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        return CreativeInfoManager.a("com.loopj.android.image", file.getPath(), fileOutputStream);
    }
}
