/*
 * A ViewPager that layout XML can create through its two-argument constructor; it passes touch
 * events straight to the standard ViewPager handling.
 */
package com.lanvivel.speedtest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ResultViewPager extends ViewPager {

    public ResultViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

}
