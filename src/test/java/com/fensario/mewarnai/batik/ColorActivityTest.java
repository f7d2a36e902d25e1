/*
 * Runs ColorActivity under Robolectric with native graphics, so the bitmaps hold real pixels.
 * setUp starts it with the intent that the pages screen really sends. The helpers map points of
 * the 300 x 400 page file to page pixels and to view touch positions, using the fitted scale and
 * the centring offsets, so the checks hold at any view size. The tests cover the shown page,
 * filling, swatch colours, brush strokes and their width, saving, the music hand-off between the
 * two screens, and fills that change nothing.
 */
package com.fensario.mewarnai.batik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorActivityTest {
    private static final int BLACK = Color.BLACK;
    private static final int WHITE = Color.WHITE;

    private ActivityController<MainActivity> main;
    private ActivityController<ColorActivity> controller;
    private ColorActivity activity;
    private CustomView view;

    @Before
    public void setUp() {
        // MainActivity's statics outlive each test instance, so they are set back to their
        // starting values first.
        MainActivityTest.newProcess();
        // As the app does: page 2 (the square) is chosen on the pages screen, then Paint.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks posted to the main looper, so the pager and the clicks are settled before
        // the next step.
        idle();
        main.get().findViewById(R.id.imageButtonNextPage).performClick();
        main.get().findViewById(R.id.buttonPaint).performClick();
        idle();
        // The intent recorded when Paint was pressed, carrying pagenumber 1.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing the main screen before building the colouring screen and stopping it afterwards
        // follows the framework's order when one activity starts another, so the music hand-off
        // runs as it does in the app.
        main.pause();
        controller = Robolectric.buildActivity(ColorActivity.class, intent).setup();
        main.stop();
        idle();
        activity = controller.get();
        view = activity.mCustomView;
    }

    @After
    public void tearDown() {
        // Drops the static player so the next test starts without it.
        MainActivity.mBackgroundMusic = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float scale() {
        // Fitted page width over the file's 300-pixel width. A 1080-pixel-wide page gives 3.6, so
        // file column 150 becomes page column 540.
        return view.getPage().getWidth() / 300f;
    }

    private float left() {
        return (view.getWidth() - view.getPage().getWidth()) / 2f;
    }

    private float top() {
        return (view.getHeight() - view.getPage().getHeight()) / 2f;
    }

    /** The pixel of the page at a point of the 300 x 400 page file. */
    private int pixel(int x, int y) {
        return view.getPage().getPixel(Math.round(x * scale()), Math.round(y * scale()));
    }

    /** Touches the view at a point of the 300 x 400 page file. */
    private void touch(int action, float x, float y) {
        // Adds the centring offsets back, because CustomView subtracts them.
        MotionEvent event = MotionEvent.obtain(0, 0, action, left() + x * scale(), top() + y * scale(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // On a release CustomView only records the point, so the tap's work is done by the press.
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private int[] pixels() {
        Bitmap page = view.getPage();
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        return pixels;
    }

    private boolean playing() {
        return MainActivity.mBackgroundMusic.mediaPlayer.isPlaying();
    }

    @Test
    public void showsChosenPageScaledToFit() {
        assertEquals(1, activity.getIntent().getIntExtra("pagenumber", -1));
        Bitmap page = view.getPage();
        assertTrue(page.getWidth() <= view.getWidth() && page.getHeight() <= view.getHeight());
        // fit uses the smaller of the two ratios, so one side matches the view exactly and the
        // other fits inside it.
        assertTrue(page.getWidth() == view.getWidth() || page.getHeight() == view.getHeight());
        // The square's top edge, which the other pages do not have.
        assertEquals(BLACK, pixel(150, 100));
        assertEquals(WHITE, pixel(150, 200));
    }

    @Test
    public void tapFillsTouchedAreaOnly() {
        tap(150, 200);
        // The fill spreads only through connected white pixels inside the square: (60, 110) is
        // reached, the black edge stays black, and (20, 20) outside stays white.
        assertEquals(Color.RED, pixel(150, 200));
        assertEquals(Color.RED, pixel(60, 110));
        assertEquals(BLACK, pixel(150, 100));
        assertEquals(WHITE, pixel(20, 20));
    }

    @Test
    public void swatchSetsColour() {
        ViewGroup swatches = activity.findViewById(R.id.color_layout);
        // The fourth swatch; its background colour is the one checked below.
        swatches.getChildAt(3).performClick();
        tap(20, 20);
        // The outside area takes the new colour, while the separate white area inside the square
        // is left as it was.
        assertEquals(0xFF43A047, pixel(20, 20));
        assertEquals(WHITE, pixel(150, 200));
    }

    @Test
    public void brushPaintsStrokeOfChosenWidth() {
        activity.findViewById(R.id.imageButtonBrush).performClick();
        assertEquals(R.drawable.brush,
                shadowOf(activity.mImageButtonBrush.getDrawable()).getCreatedFromResId());
        ((SeekBar) activity.findViewById(R.id.seekBarBrushSize)).setProgress(12);
        // setProgress fires the listener, so both the stroke width and the label update.
        assertEquals("12", ((TextView) activity.findViewById(R.id.textViewBrushSize)).getText());

        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // A drag paints, it does not fill.
        assertEquals(Color.RED, pixel(150, 200));
        // A width of 12 reaches 6 page pixels each side of the line: 4 below it is red, 9 below it
        // is still white.
        assertEquals(Color.RED, view.getPage().getPixel(Math.round(150 * scale()),
                Math.round(200 * scale()) + 4));
        assertEquals(WHITE, view.getPage().getPixel(Math.round(150 * scale()),
                Math.round(200 * scale()) + 9));
        assertEquals(WHITE, pixel(150, 150));

        activity.findViewById(R.id.imageButtonBrush).performClick();
        assertEquals(R.drawable.drawable_color_fill,
                shadowOf(activity.mImageButtonBrush.getDrawable()).getCreatedFromResId());
        // Back in fill mode, a tap fills instead of drawing.
        tap(150, 150);
        assertEquals(Color.RED, pixel(150, 150));
    }

    @Test
    public void saveWritesPngIntoGalleryFolder() {
        tap(150, 200);
        activity.findViewById(R.id.textViewSave).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Settings.galleryFolderName);
        File[] files = folder.listFiles();
        // One save should give exactly one file in the gallery folder.
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertNotNull(saved);
        assertEquals(view.getPage().getWidth(), saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(Math.round(150 * scale()), Math.round(200 * scale())));
        // The toast text comes from R.string.saveimage with the file's path inserted.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(files[0].getPath()));
    }

    @Test
    public void musicPlaysHerePausesWhenLeftAndBackReturns() {
        // ColorActivity's onResume has already cleared the hand-off flag.
        assertFalse(MainActivity.goToColorActivity);
        assertTrue(playing());
        // Pausing and resuming the colouring screen pauses and resumes the shared music.
        controller.pause();
        assertFalse(playing());
        controller.resume();
        assertTrue(playing());

        // After going back, the main screen restarts and its resume plays the music again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause();
        main.restart().resume();
        assertTrue(playing());
        // Left from the pages screen again, the music pauses.
        main.pause();
        assertFalse(playing());
    }

    @Test
    public void fillChangesNothingWithSameColourOrOutsidePage() {
        tap(150, 200);
        int[] filled = pixels();
        // The second tap lands on a pixel that already has the paint colour, so fill returns early
        // and the pixels stay the same.
        tap(150, 200);
        assertArrayEquals(filled, pixels());
        // There has to be a margin, so that view point (1, 1) maps to negative page coordinates
        // and fill ignores it.
        assertTrue(left() > 0 || top() > 0);
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(outside);
        assertArrayEquals(filled, pixels());
    }
}
