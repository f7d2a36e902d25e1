package com.fensario.mewarnai.batik;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the pages screen, declared in activity_main.
 */
public class CustomViewPager extends ViewPager {

    /**
     * The two-argument constructor lets the layout inflate this pager.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
