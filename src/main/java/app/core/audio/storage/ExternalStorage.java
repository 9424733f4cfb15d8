package app.core.audio.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Locates the app's folders on external storage.
 */
public class ExternalStorage {

    /**
     * The folder of the given name at the top of external storage; it may not exist yet.
     */
    public static File getAppDirectory(Context context, String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }
}
