/*
 * An EditText that applies the shared typeface from FontUtil in every constructor, keeping the
 * platform default when FontUtil.typeFace is null.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valnorix.hd.utils.FontUtil;

/**
 * 使用FontUtil中字体的EditText
 */

public class MLSFontEditText extends EditText{


    public MLSFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MLSFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MLSFontEditText(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        // The typeface is read only at construction, so a later change to FontUtil.typeFace does
        // not reach fields that already exist.
        if (null != FontUtil.typeFace) {
            setTypeface(FontUtil.typeFace);
        }
    }
}
