/*
 * Tests MainActivity, the pages screen, under Robolectric against three page assets. Each test
 * starts from newProcess, so the static fields that MainActivity shares across instances start as
 * they would in a new process. Every test then builds and sets up a fresh activity. The tests
 * drive the screen with clicks, seek-bar callbacks and lifecycle steps. They then check the pager
 * position, labels, button visibility, started intents, the music player, the saved preference,
 * and the reduced-quality and full-quality images with their cache.
 */
package com.fensario.mewarnai.batik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * A new process: the activity's statics as they start, and the host's media, Robolectric's
     * MediaPlayer being told what the music asset holds.
     */
    static void newProcess() {
        // Robolectric's media player needs media info for each data source before it can prepare
        // and play. Here every source gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Marks that no page has been shown yet; startsOnFirstPage then expects 0.
        MainActivity.currentPage = -1;
        MainActivity.mImageCache = null;
        MainActivity.goToColorActivity = false;
    }

    @Before
    public void setUp() {
        newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // Drops the static player so the next test starts without it.
        MainActivity.mBackgroundMusic = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Lets posted work, such as a page change, run before the next check.
        idle();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.page_current)).getText().toString();
    }

    private boolean playing() {
        return MainActivity.mBackgroundMusic.mediaPlayer.isPlaying();
    }

    @Test
    public void startsOnFirstPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ColorBook);
        assertEquals(0, activity.mCustomViewPager.getCurrentItem());
        assertEquals(0, MainActivity.currentPage);
        // The label counts from 1 and shows the total number of pages.
        assertEquals("Page 1 of 3", label());
        // The previous button is hidden on the first page.
        assertEquals(View.GONE, activity.mImageButtonPreviousPage.getVisibility());
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() {
        click(R.id.imageButtonNextPage);
        assertEquals(1, activity.mCustomViewPager.getCurrentItem());
        assertEquals("Page 2 of 3", label());
        assertEquals(View.VISIBLE, activity.mImageButtonPreviousPage.getVisibility());
        // Clicks past the last page leave the pager at position 2, and the next button is hidden
        // there.
        click(R.id.imageButtonNextPage);
        click(R.id.imageButtonNextPage);
        assertEquals(2, activity.mCustomViewPager.getCurrentItem());
        assertEquals(View.GONE, activity.mImageButtonNextPage.getVisibility());
        click(R.id.imageButtonPreviousPage);
        click(R.id.imageButtonPreviousPage);
        click(R.id.imageButtonPreviousPage);
        assertEquals(0, activity.mCustomViewPager.getCurrentItem());
        assertEquals(0, MainActivity.currentPage);
        assertEquals(View.GONE, activity.mImageButtonPreviousPage.getVisibility());
        assertEquals(View.VISIBLE, activity.mImageButtonNextPage.getVisibility());
    }

    @Test
    public void seekBarDragShowsPageOnRelease() {
        SeekBar bar = activity.mPageSeekBar;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Between start and stop of tracking, progress changes only update the label; the pager
        // moves when tracking stops.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(2);
        assertEquals("Page 3 of 3", label());
        // The pager has not moved while the drag is still going.
        assertEquals(0, activity.mCustomViewPager.getCurrentItem());
        listener.onStopTrackingTouch(bar);
        idle();
        assertEquals(2, activity.mCustomViewPager.getCurrentItem());
        assertEquals(2, MainActivity.currentPage);
    }

    @Test
    public void menuButtonShowsAndHidesMenu() {
        View menu = activity.findViewById(R.id.main_menu);
        assertEquals(View.GONE, menu.getVisibility());
        click(R.id.menu_button);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The open menu switches the button to the cancel icon, and closing it brings the menu
        // icon back.
        assertEquals(R.drawable.navigation_cancel,
                shadowOf(MainActivity.mMenuButton.getDrawable()).getCreatedFromResId());
        click(R.id.menu_button);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(R.drawable.menu_icon,
                shadowOf(MainActivity.mMenuButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void visitWebsiteOpensBrowser() {
        click(R.id.visit_website);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.colorbook.example/"), intent.getData());
    }

    @Test
    public void musicPlaysTogglesPausesResumesAndStops() {
        assertTrue(playing());
        assertEquals(R.drawable.volume_on,
                shadowOf(activity.mMusicOnOff.getDrawable()).getCreatedFromResId());

        click(R.id.musicOnOff);
        assertFalse(playing());
        // A default of true here means the assert only passes if false was actually stored.
        assertFalse(MainActivity.mSharedPreferences.getBoolean("musiconoff", true));
        assertEquals(R.drawable.volume_muted,
                shadowOf(activity.mMusicOnOff.getDrawable()).getCreatedFromResId());
        click(R.id.musicOnOff);
        assertTrue(playing());
        // A default of false here means the assert only passes if true was stored.
        assertTrue(MainActivity.mSharedPreferences.getBoolean("musiconoff", false));

        controller.pause();
        assertFalse(playing());
        controller.resume();
        assertTrue(playing());

        // After destroy the player is no longer playing.
        controller.pause().stop().destroy();
        assertFalse(playing());
    }

    @Test
    public void backFinishesAndLeavesNoAdPostBehind() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        idle();
        // A next scheduled time of zero means no task is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void paintOpensColouringScreenWithPageAndKeepsMusic() {
        click(R.id.imageButtonNextPage);
        click(R.id.buttonPaint);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("pagenumber", -1));
        controller.pause();
        // Pausing on the way to the colouring screen leaves the music playing.
        assertTrue(playing());
    }

    @Test
    public void recreateKeepsPageAndItsImage() {
        click(R.id.imageButtonNextPage);
        click(R.id.imageButtonNextPage);
        // Destroys the activity and builds a new one; the page position and its full-quality image
        // must come back.
        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals(2, activity.mCustomViewPager.getCurrentItem());
        assertEquals("Page 3 of 3", label());
        // currentFragment is the rebuilt fragment for position 2, already shown at full quality.
        assertEquals(2, activity.currentFragment.getArguments().getInt("position"));
        assertNotNull(activity.currentFragment.drawable);
        assertTrue(activity.currentFragment.imageQualityHigh);
    }

    private int shownWidth(int child) {
        View page = activity.mCustomViewPager.getChildAt(child).findViewById(R.id.fragmentImage);
        return ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void pageShowsReducedThenFullQualityAndIsScaledOnce() {
        // Page 2 waits beside page 1 at reduced quality (a quarter of the 300 pixels wide file).
        assertEquals(2, activity.mCustomViewPager.getChildCount());
        // inSampleSize 4 turns the file's 300-pixel width into 75.
        assertEquals(75, Math.min(shownWidth(0), shownWidth(1)));
        // The current page at full quality is fitted to the screen, so it is wider than the file.
        assertTrue(activity.currentFragment.drawable.getBitmap().getWidth() > 300);

        click(R.id.imageButtonNextPage);
        assertTrue(activity.currentFragment.imageQualityHigh);
        assertTrue(activity.currentFragment.drawable.getBitmap().getWidth() > 300);
        // The key is "page" plus the position, so the second page is stored under page1.
        assertNotNull(MainActivity.mImageCache.get("page1"));

        // Seen again, page 1 comes from the cache, not from the asset.
        MainActivity.mImageCache.put("page0", Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888));
        // The pager moves two pages away and then back, so position 0 is shown again through
        // setImageRes.
        click(R.id.imageButtonNextPage);
        click(R.id.imageButtonPreviousPage);
        click(R.id.imageButtonPreviousPage);
        assertEquals(0, activity.currentFragment.getArguments().getInt("position"));
        // A width of 7 shows that the bitmap came from the cache and was not decoded again from
        // the asset.
        assertEquals(7, activity.currentFragment.drawable.getBitmap().getWidth());
    }
}
