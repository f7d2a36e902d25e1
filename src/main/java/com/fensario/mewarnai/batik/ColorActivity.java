/*
 * Runs the colouring screen. onCreate loads the page named by the "pagenumber" extra at full
 * quality through ColorData and hands it to CustomView, which keeps and edits its own scaled copy.
 * Seek-bar changes set the stroke width, palette swatches set the colour, and the brush button
 * switches CustomView between fill and stroke mode. onResume and onPause drive the music player
 * that MainActivity keeps in static fields. save writes CustomView's edited page to the public
 * pictures folder as a PNG.
 */
package com.fensario.mewarnai.batik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fensario.mewarnai.batik.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The colouring screen: shows the page given in the extra "pagenumber" to be filled or painted.
 */
public class ColorActivity extends Activity implements Pallete.OnColorChangedListener,
        Pallete.OnBrushSizeChangedListener {

    /**
     * The view that holds and edits the page; the paint, fill and save steps all go through it.
     */
    CustomView mCustomView;
    ImageButton mImageButtonBrush;
    TextView mTextViewBrushSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        mCustomView = findViewById(R.id.customView);
        mImageButtonBrush = findViewById(R.id.imageButtonBrush);
        mTextViewBrushSize = findViewById(R.id.textViewBrushSize);

        ColorData colorData = new ColorData(this);
        // Must come before the full-quality getBitmap call, because scaling to fit reads the
        // metrics' width and height.
        colorData.setMetrics(getResources().getDisplayMetrics());
        // Page 0 is used when the extra is missing. The bitmap is fitted to the screen here, and
        // CustomView fits it again to its own size in onSizeChanged.
        mCustomView.setPage(colorData.getBitmap(getIntent().getIntExtra("pagenumber", 0), true));

        SeekBar seekBarBrushSize = findViewById(R.id.seekBarBrushSize);
        // Applies the seek bar's starting progress, so the stroke width and the label match it
        // before any drag.
        brushSizeChanged(seekBarBrushSize.getProgress());
        seekBarBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, whether from the user or from setProgress.
                brushSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Arrived: from here on, leaving the pages screen pauses the music again.
        MainActivity.goToColorActivity = false;
        MainActivity.resumeMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared player may be null, and then there is nothing to pause.
        if (MainActivity.mBackgroundMusic != null)
            MainActivity.mBackgroundMusic.audioPlayBack(Utils.AUDIO.PAUSE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButtonBrush:
                // Flips the mode, then reads it back to pick the icon: the brush icon in brush
                // mode, the fill icon in fill mode.
                mCustomView.setBrush(!mCustomView.isBrush());
                mImageButtonBrush.setImageResource(mCustomView.isBrush() ? R.drawable.brush
                        : R.drawable.drawable_color_fill);
                break;
            case R.id.textViewSave:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Takes the colour of the swatch tapped.
     */
    public void onClickPallete(View view) {
        // Each swatch needs a ColorDrawable background; any other kind would throw
        // ClassCastException here.
        colorChanged(((ColorDrawable) view.getBackground()).getColor());
    }

    @Override
    public void colorChanged(int color) {
        mCustomView.setColor(color);
    }

    @Override
    public void brushSizeChanged(int brushSize) {
        // The value is the stroke width in page pixels, and the label shows the same number, so 12
        // shows "12".
        mCustomView.setBrushSize(brushSize);
        mTextViewBrushSize.setText(String.valueOf(brushSize));
    }

    /**
     * Writes the page as a PNG file into the pictures folder Settings.galleryFolderName.
     */
    private void save() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Settings.galleryFolderName);
        folder.mkdirs();
        // The millisecond time in the name keeps separate saves apart, as in page<millis>.png.
        File file = new File(folder, "page" + System.currentTimeMillis() + ".png");
        String message;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect. The try block closes
            // the stream whether or not the write fails.
            mCustomView.getPage().compress(Bitmap.CompressFormat.PNG, 100, out);
            message = getString(R.string.saveimage, file.getPath());
        } catch (IOException e) {
            message = e.getMessage();
        }
        // Shows either the saved path or the exception text. If mkdirs failed, the
        // FileOutputStream constructor throws, so that case also ends up here.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
