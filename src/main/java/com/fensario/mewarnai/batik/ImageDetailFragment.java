package com.fensario.mewarnai.batik;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the pager: shown at reduced quality first, at full quality once setImageRes runs.
 */
public class ImageDetailFragment extends Fragment {
    private static final String POSITION = "position";

    /**
     * The drawable shown; its bitmap belongs to this fragment alone.
     */
    BitmapDrawable drawable;
    /**
     * Stays false until setImageRes has shown the full-quality page.
     */
    boolean imageQualityHigh = false;
    private ColorData mColorData;
    private ImageView mImageView;

    public static ImageDetailFragment newInstance(int position, ColorData colorData) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        // Kept in a field, not the arguments, so a re-created fragment has none; onCreateView
        // handles that.
        fragment.mColorData = colorData;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment that the framework re-created has no ColorData yet: take the activity's.
        if (mColorData == null)
            mColorData = ((MainActivity) getActivity()).mColorData;
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = view.findViewById(R.id.fragmentImage);
        // Reduced quality first; full quality waits for setImageRes.
        show(mColorData.getBitmap(getPosition(), false));
        return view;
    }

    private int getPosition() {
        // The position lives in the arguments, so it survives re-creation.
        return getArguments().getInt(POSITION);
    }

    /**
     * Shows the page at full quality, scaled once and then read from MainActivity.mImageCache.
     */
    public void setImageRes() {
        // For example, position 1 uses the key "page1".
        String key = "page" + getPosition();
        Bitmap bitmap = MainActivity.mImageCache.get(key);
        if (bitmap == null) {
            // Needs the ColorData's metrics to be set.
            bitmap = mColorData.getBitmap(getPosition(), true);
            MainActivity.mImageCache.put(key, bitmap);
        }
        show(bitmap);
        imageQualityHigh = true;
    }

    private void show(Bitmap bitmap) {
        // setImageRes must come after onCreateView, which sets mImageView.
        drawable = new BitmapDrawable(getResources(), bitmap);
        mImageView.setImageDrawable(drawable);
    }
}
