package com.fensario.mewarnai.batik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The colouring pages (image files in the assets folder "pages") and the background music (the
 * first file in the assets folder "music").
 */
public class ColorData {
    private static final String PAGES = "pages";
    private static final String MUSIC = "music";
    /**
     * Sample size of the reduced-quality page.
     */
    private static final int LOW_QUALITY_SAMPLE = 4;

    private final Context mContext;
    private final String[] mPages;
    private DisplayMetrics mMetrics;

    public ColorData(Context context) {
        mContext = context;
        mPages = list(PAGES);
        // Sorted so a position names the same file in every call and every instance, whatever
        // order the asset listing returns.
        Arrays.sort(mPages);
    }

    private String[] list(String folder) {
        try {
            String[] files = mContext.getAssets().list(folder);
            // A missing or unreadable folder counts as empty, so getSize is then 0.
            return files == null ? new String[0] : files;
        } catch (IOException e) {
            return new String[0];
        }
    }

    public int getSize() {
        return mPages.length;
    }

    public String getBackgroundMusicFile() {
        String[] music = list(MUSIC);
        // Only the first name is used, and null is returned when the folder is empty.
        return music.length == 0 ? null : MUSIC + "/" + music[0];
    }

    public void setMetrics(DisplayMetrics metrics) {
        mMetrics = metrics;
    }

    /**
     * Decodes page position anew on each call: at full quality scaled to fit the screen, or at
     * reduced quality as it is.
     */
    public Bitmap getBitmap(int position, boolean highQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!highQuality) {
            // A sample size of 4 decodes a quarter of each side, so a 300 pixel wide file gives
            // 75. RGB_565 also halves the memory per pixel.
            options.inSampleSize = LOW_QUALITY_SAMPLE;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        Bitmap page;
        // position must be in 0..getSize()-1.
        try (InputStream in = mContext.getAssets().open(PAGES + "/" + mPages[position])) {
            page = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!highQuality) {
            return page;
        }
        // setMetrics must run before any full-quality request.
        return fit(page, mMetrics.widthPixels, mMetrics.heightPixels);
    }

    /**
     * Scales bitmap to fit w x h, keeping its proportions and, unsmoothed, its colours.
     */
    static Bitmap fit(Bitmap bitmap, int w, int h) {
        // The smaller ratio keeps the whole page inside. For example, 300 x 400 into 1080 x 1920
        // gives min(3.6, 4.8) = 3.6, which is 1080 x 1440.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // At least 1 pixel per side. No filtering, so outlines keep exact colours and fill
        // boundaries stay sharp.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), false);
    }
}
