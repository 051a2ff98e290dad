/*
 * Gives one shared instance whose getPath makes sure an HCB601 folder exists on external storage,
 * creates its Video, Music, Logo and Picture subfolders and returns its path.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class StorageManager {
    private static StorageManager storageManager = new StorageManager();
    public String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HCB601";
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Accepts only files whose names start with "sda" or "usb".
            if (file.getName().startsWith("sda") || file.getName().startsWith("usb")) {
                return true;
            }
            return false;
        }
    };

    public static StorageManager getInstance() {
        return storageManager;
    }

    public String getPath() {
        Log.e("ContentValues", "getPath() returned: " + path);
        File file = new File(path);
        if (!file.exists()) {
            // mkdir creates only this last level and signals failure by returning false, so the
            // path is returned even when nothing could be created.
            file.mkdir();
        }
        createDirs(path);
        return path;
    }

    private void createDirs(String parentPath) {
        File file;
        file = new File(parentPath + "/Video");
        file.mkdir();
        file = new File(parentPath + "/Music");
        file.mkdir();
        file = new File(parentPath + "/Logo");
        file.mkdir();
        file = new File(parentPath + "/Picture");
        file.mkdir();
    }
}
