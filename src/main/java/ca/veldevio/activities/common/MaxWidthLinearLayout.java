/*
 * Caps the width a LinearLayout lays out in at a maxWidth attribute read from XML, leaving
 * narrower width specs and every height spec untouched.
 */
package ca.veldevio.activities.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ca.veldevio.R;

public class MaxWidthLinearLayout extends LinearLayout {

    private final int mMaxWidth;

    public MaxWidthLinearLayout(final Context context) {
        super(context);
        mMaxWidth=0;
    }

    public MaxWidthLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // Without the attribute the cap is Integer.MAX_VALUE, which no spec exceeds, so the layout
        // then acts as a plain LinearLayout.
        mMaxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Only ever narrows: with maxWidth 600px an incoming 1080px spec becomes 600px in its
        // original mode, while a 400px spec passes through. A cap of 0 from the code-only
        // constructor skips the check.
        if ( mMaxWidth > 0 && mMaxWidth < specWidthSize ) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
