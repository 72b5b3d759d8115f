/*
 * A TextView that applies the shared FontUtil typeface at construction and again after each text
 * appearance change, keeping the default typeface when none is set.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valnorix.hd.utils.FontUtil;

public class MLSFontTextView extends TextView {


    public MLSFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MLSFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MLSFontTextView(Context context) {
        super(context);

        init();
    }

    private void init() {
        if (null != FontUtil.typeFace) {
            setTypeface(FontUtil.typeFace);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // A text appearance can set its own typeface, so the shared one is applied again
        // afterwards.
        super.setTextAppearance(context, resid);
        if (null != FontUtil.typeFace) {
            setTypeface(FontUtil.typeFace);
        }
    }
}
