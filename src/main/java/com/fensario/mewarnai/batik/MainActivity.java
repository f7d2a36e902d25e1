/*
 * Hosts a swipeable pager of coloring pages with previous and next arrows, a page seek bar, a
 * slide-out menu, background music and ads. onCreate fills the static fields (image cache,
 * preferences, music player, menu views) that the static helpers use, wires the listeners and then
 * restores the page from saved state. currentPage is the shared page index: the arrows, the seek
 * bar and the adapter's setPrimaryItem all write it, and the Paint button passes it to
 * ColorActivity. The music switch keeps its state in the musiconoff preference, which onResume,
 * resumeMusic and getDrawable read back. Interstitial ads are loaded and then shown after a delay
 * through the handler.
 */
package com.fensario.mewarnai.batik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensario.mewarnai.batik.utils.ImageCache;
import com.fensario.mewarnai.batik.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends FragmentActivity {
    /**
     * Bundle key under which onSaveInstanceState stores currentPage and getSavedInstance reads it
     * back.
     */
    private final String CURRENTPAGE = "currentpage";
    /**
     * Folder name passed to ImageCache when the shared cache is first created.
     */
    private final String CACHEFOLDER = "colorpages";
    /**
     * Static, so it outlives the activity; -1 means no page has been chosen, and getSavedInstance
     * restores only values above -1.
     */
    public static int currentPage = -1;

    /**
     * Static so the static helpers below can reach them; onCreate resets the preferences and menu
     * views every time, but replaces the player only when a music file exists, and the cache only
     * when none exists yet.
     */
    static Utils.BackgroundMusic mBackgroundMusic;
    static SharedPreferences mSharedPreferences;
    static ImageCache mImageCache;
    static ImageButton mMenuButton;
    public static RelativeLayout mMenuLayout;
    /**
     * Set before starting ColorActivity so onPause leaves the music playing across that switch;
     * ColorActivity sets it back to false once it shows.
     */
    static boolean goToColorActivity = false;
    /**
     * Set by onBackPressed and cleared by onDestroy; the ad listener reads it to decide whether to
     * reschedule.
     */
    private Boolean isGone = false;
    // Holds the delayed interstitial posts, so onDestroy can remove them
    private final Handler handler = new Handler();

    ColorData mColorData;

    SeekBar mPageSeekBar;
    TextView mPageCurrent;
    ImageButton mMusicOnOff;
    ImageButton mImageButtonPreviousPage;
    ImageButton mImageButtonNextPage;
    CustomViewPager mCustomViewPager;
    String mBackgroundMusicFile;
    private ImagePagerFragmentAdapter mAdapter;
    /**
     * The fragment the adapter last made primary; finishUpdate may switch its image through
     * setImageRes.
     */
    ImageDetailFragment currentFragment;
    private InterstitialAd interstitial;
    /**
     * Set true in instantiateItem and false in finishUpdate once a primary fragment exists.
     */
    boolean res = true;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings the music icon back in line with the stored preference; skipped until onCreate
        // has set these fields.
        if (mSharedPreferences != null && mMusicOnOff != null && mBackgroundMusic != null) {

            mMusicOnOff.setImageResource(getDrawable());
        }

        resumeMusic();
    }

    /**
     * Plays only when the preference is on (true if the key is absent) and a player exists;
     * mSharedPreferences must already be set by onCreate, since getBoolean is called on it before
     * any null check.
     */
    public static void resumeMusic() {

        if (mSharedPreferences.getBoolean("musiconoff", true)
                && mBackgroundMusic != null) {
            mBackgroundMusic.audioPlayBack(Utils.AUDIO.PLAY);
        }

    }

    /**
     * Each call builds a new interstitial that replaces the previous one, starts loading it and
     * schedules displayInterstitial after wait ms; if the ad has not loaded by then, nothing is
     * shown and this method schedules no retry.
     */
    public void callinter(Integer wait) {
        interstitial = new InterstitialAd(this);

        // Insert the Ad Unit ID
        interstitial.setAdUnitId("NULL");

        AdRequest adRequest = new AdRequest.Builder().build();

        // Set the AdListener.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Once back has been pressed, and until onDestroy, each close or load failure
                // schedules another attempt 1800000 ms (30 minutes) later.
                if (isGone)
                    callinter(1800000);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (isGone)
                    callinter(1800000);
            }

            @Override
            public void onAdOpened() {
            }
        });

        // Load the interstitial ad.

        interstitial.loadAd(adRequest);
        InterWaiter(wait);

    }

    /**
     * Acts on whichever interstitial the field holds when the post runs, so a later callinter
     * changes which ad an earlier pending post shows.
     */
    public void displayInterstitial() {
        // If the interstitial ad is loaded, show it.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Posts to the activity's handler, which is bound to the UI thread's looper, so the ad is shown
     * on the UI thread.
     */
    public void InterWaiter(Integer wait) {
        // Create a Runnable
        Runnable runnableCode = new Runnable() {

            @Override
            public void run() {
                displayInterstitial();
            }
        };

        // Add the Runnable to the Handler to run after the given delay in milliseconds
        handler.postDelayed(runnableCode, wait);
    }

    // for the adview
    private AdView adView;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // for the adview
        adView = findViewById(R.id.adsContainer);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The cache is static and built only once per process, so a recreated activity reuses it.
        if (mImageCache == null)
            mImageCache = new ImageCache(MainActivity.this, CACHEFOLDER);
        // Screen metrics are passed to ColorData through setMetrics after it is built.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mSharedPreferences = getSharedPreferences("ColorBookPrefs",
                Context.MODE_PRIVATE);
        mMenuButton = findViewById(R.id.menu_button);
        mMenuLayout = findViewById(R.id.main_menu);
        mPageCurrent = findViewById(R.id.page_current);
        mPageSeekBar = findViewById(R.id.page_seekbar);
        mMusicOnOff = findViewById(R.id.musicOnOff);
        mImageButtonNextPage = findViewById(R.id.imageButtonNextPage);
        mImageButtonPreviousPage = findViewById(R.id.imageButtonPreviousPage);
        mColorData = new ColorData(MainActivity.this);
        mBackgroundMusicFile = mColorData.getBackgroundMusicFile();
        // With no music file mBackgroundMusic stays null, or keeps the player from an earlier
        // instance since it is static; every music path here checks for null.
        if (mBackgroundMusicFile != null)
            mBackgroundMusic = new Utils.BackgroundMusic(this,
                    mBackgroundMusicFile);

        mColorData.setMetrics(metrics);
        mCustomViewPager = findViewById(R.id.customViewPager);
        // 30 px gap between neighbouring pages.
        mCustomViewPager.setPageMargin(30);

        mAdapter = new ImagePagerFragmentAdapter(getSupportFragmentManager());
        mCustomViewPager.setAdapter(mAdapter);
        // Listeners go on before the saved page is restored, so on a first launch the seek bar
        // gets currentPage -1, which SeekBar clamps to 0.
        setListeners();
        getSavedInstance(savedInstanceState);


        // First interstitial is shown 15000 ms (15 seconds) after creation if it has loaded by
        // then.
        callinter(15000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The static page index is saved so a recreated activity can reopen the same page.
        outState.putInt(CURRENTPAGE, currentPage);
        super.onSaveInstanceState(outState);

    }

    private void getSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            // getInt returns 0 for a missing key; -1 means no page was ever chosen, so nothing is
            // restored.
            if (savedInstanceState.getInt(CURRENTPAGE) > -1) {
                // Example: a saved value of 4 scrolls the pager to index 4, labelled Page 5.
                mCustomViewPager.setCurrentItem(
                        savedInstanceState.getInt(CURRENTPAGE), true);
                currentPage = savedInstanceState.getInt(CURRENTPAGE);
            }

        } else {

            if (mBackgroundMusic != null) {
                // Store "off" first so the toggle below switches the music on
                mSharedPreferences.edit()
                        .putBoolean("musiconoff", false).commit();
                mBackgroundMusic.playBackgroundMusic(0);
                // onClickMusicOnOff reads the false just stored, writes true, plays the music and
                // returns the volume_on icon.
                mMusicOnOff.setImageResource(onClickMusicOnOff());

            }
            // A fresh start always opens the first page.
            currentPage = 0;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item unconsumed.
        return false;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Music pauses when the screen is left, except when the Paint button has just started
        // ColorActivity.
        if (mBackgroundMusic != null && !goToColorActivity)
            mBackgroundMusic.audioPlayBack(Utils.AUDIO.PAUSE);

    }

    @Override
    protected void onDestroy() {

        if (mBackgroundMusic != null) {
            mBackgroundMusic.audioPlayBack(Utils.AUDIO.STOP);
        }
        // A destroyed activity shows and loads no more ads: its pending posts go, and the ad
        // listener stops rescheduling.
        handler.removeCallbacksAndMessages(null);
        isGone = false;

        super.onDestroy();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onBackPressed() {

        isGone = true;
        // isGone makes the ad listener reschedule itself until onDestroy, which also drops the
        // 10000 ms wait if the activity finishes first.
        callinter(10000);
        super.onBackPressed();

    }

    // ////////////////////////// All Application Logic
    // /////////////////////////////////

    public void onClick(View view) {
        // Handles the previous, next and Paint buttons by view id; the bounds checks keep
        // currentPage within 0 to getCount() - 1.
        int id = view.getId();

        switch (id) {

            case R.id.imageButtonPreviousPage:
                // At page 0 the previous button does nothing.
                if (currentPage - 1 >= 0) {
                    currentPage = currentPage - 1;
                    mCustomViewPager.setCurrentItem(currentPage, true);
                }
                break;
            case R.id.buttonPaint:
                Intent intent = new Intent(getApplicationContext(),
                        ColorActivity.class);
                // The page index goes to ColorActivity in the pagenumber extra.
                intent.putExtra("pagenumber", currentPage);
                // Set before startActivity so the onPause that follows leaves the music playing.
                goToColorActivity = true;
                startActivity(intent);

                break;


            case R.id.imageButtonNextPage:
                // Example with 10 pages: at index 9, 9 + 1 is not below 10, so nothing happens.
                if (currentPage + 1 < mAdapter.getCount()) {
                    currentPage = currentPage + 1;
                    mCustomViewPager.setCurrentItem(currentPage, true);


                }
                break;

            default:
                break;
        }
    }


    /**
     * Handles the menu views: the website link, the menu toggle and the music toggle.
     */
    public void onClickMenu(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.visit_website:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.colorbook.example/"));
                // NEW_TASK opens the browser in its own task.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
                break;
            case R.id.menu_button:
                // Passing true lets this click open the menu as well as close it.
                hideMenu(true);
                break;

            case R.id.musicOnOff:
                mMusicOnOff.setImageResource(onClickMusicOnOff());
                break;

            default:
                break;
        }
    }

    /**
     * With allowShow true this toggles the menu; with false it can only close it. The button icon
     * follows the state: cancel while the menu is open, menu icon while it is closed.
     */
    public static void hideMenu(boolean allowShow) {
        int drawableIDButton;
        if (mMenuLayout.getVisibility() == View.GONE && allowShow) {
            mMenuLayout.setVisibility(View.VISIBLE);
            drawableIDButton = R.drawable.navigation_cancel;
        } else {
            mMenuLayout.setVisibility(View.GONE);
            drawableIDButton = R.drawable.menu_icon;
        }
        mMenuButton.setImageResource(drawableIDButton);
    }

    /**
     * Icon for the stored preference, which counts as on when the key is absent.
     */
    public static int getDrawable() {
        int drawableID;
        if (mSharedPreferences.getBoolean("musiconoff", true)) {
            drawableID = R.drawable.volume_on;
        } else {
            drawableID = R.drawable.volume_muted;
        }
        return drawableID;
    }

    /**
     * Flips the musiconoff preference and the playback together and returns the icon for the new
     * state; without a player nothing changes and the muted icon is returned.
     */
    public static int onClickMusicOnOff() {
        int drawableID = R.drawable.volume_muted;
        if (mBackgroundMusic != null) {
            if (mSharedPreferences.getBoolean("musiconoff", true) == false) {
                drawableID = R.drawable.volume_on;
                mBackgroundMusic.audioPlayBack(Utils.AUDIO.PLAY);
                mSharedPreferences.edit().putBoolean("musiconoff", true)
                        .commit();
            } else {
                drawableID = R.drawable.volume_muted;
                mBackgroundMusic.audioPlayBack(Utils.AUDIO.PAUSE);
                mSharedPreferences.edit().putBoolean("musiconoff", false)
                        .commit();
            }
        }
        return drawableID;
    }

    public void setListeners() {

        // The bar runs from 0 to size - 1, one step per page.
        mPageSeekBar.setMax(mColorData.getSize() - 1);
        mPageSeekBar.setProgress(currentPage);
        // Reads the page back from the bar, which keeps it in range, and counts from 1 as
        // onProgressChanged does.
        mPageCurrent.setText("Page " + (mPageSeekBar.getProgress() + 1) + " of "
                + mColorData.getSize());
        mCustomViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {

                        // Both arrows are shown first, then the one at an edge is hidden; with a
                        // single page only next is hidden, because the first test already matches
                        // at position 0.
                        mImageButtonNextPage.setVisibility(View.VISIBLE);
                        mImageButtonPreviousPage.setVisibility(View.VISIBLE);

                        if (position == mAdapter.getCount() - 1) {
                            mImageButtonNextPage.setVisibility(View.GONE);
                        } else if (position == 0) {
                            mImageButtonPreviousPage.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

        mPageSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Last progress seen, from the user or from setProgress; it stays -1 until the
                    // first change, so a touch that moves nothing leaves the pager alone.
                    int currentProgress = -1;

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (currentProgress != -1) {
                            // The pager moves only when the finger lifts, while the label updates
                            // during the drag.
                            mCustomViewPager.setCurrentItem(currentProgress,
                                    true);
                            currentPage = currentProgress;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        currentProgress = progress;

                        mPageCurrent.setText("Page " + (progress + 1) + " of "
                                + mColorData.getSize());
                    }
                });
    }

    /**
     * Gives the pager one ImageDetailFragment for each page of mColorData.
     */
    public class ImagePagerFragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * The page count is read once, when the adapter is built.
         */
        int size = mColorData.getSize();

        public ImagePagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(position, mColorData);
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class removes the fragment, its view is detached and its bitmap
            // recycled, so that bitmap must not be drawn again.
            super.destroyItem(container, position, object);

            ImageDetailFragment fragment = (ImageDetailFragment) object;

            container.removeView(fragment.getView());
            if (fragment.drawable != null)
                fragment.drawable.getBitmap().recycle();

        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            res = true;
            return (Fragment) super.instantiateItem(container, position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {

            super.setPrimaryItem(container, position, object);
            // Runs on pager updates for the visible page, keeping currentPage and the seek bar in
            // step with swipes.
            currentFragment = (ImageDetailFragment) object;
            currentPage = position;
            mPageSeekBar.setProgress(currentPage);

            if (currentPage == size) {
                res = true;
            }

        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

            if (currentFragment != null) {
                // If the fragment's imageQualityHigh flag is false, setImageRes is called once it
                // is the primary page.
                if (!currentFragment.imageQualityHigh) {
                    currentFragment.setImageRes();
                }
                res = false;
            }

        }
    }

}
