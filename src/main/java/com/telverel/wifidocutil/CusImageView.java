/*
 * An ImageView that adds nothing; both constructors only pass their arguments to ImageView.
 */
package com.telverel.wifidocutil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CusImageView extends ImageView {
    public CusImageView(Context context) {
        super(context);
    }

    public CusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
