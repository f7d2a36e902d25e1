package com.fensario.mewarnai.batik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps bitmaps as PNG files in a folder of the app's cache folder; each read decodes a new
 * bitmap.
 */
public class ImageCache {
    private final File mFolder;

    public ImageCache(Context context, String folder) {
        // The system may clear the cache folder; get then returns null and the page is scaled
        // again.
        mFolder = new File(context.getCacheDir(), folder);
    }

    /**
     * Returns the bitmap stored under key, or null when none is.
     */
    public Bitmap get(String key) {
        File file = new File(mFolder, key + ".png");
        // A file that cannot be decoded also gives null, like a missing one.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Stores bitmap under key; a failed write only leaves the cache without it.
     */
    public void put(String key, Bitmap bitmap) {
        // The folder is made on the first put.
        mFolder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(mFolder, key + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The page is then scaled again when next shown.
        }
    }
}
