// Stand-in for the SegmentControl library (not the real library): only the type; the app declares an unused
// field of it.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SegmentControl extends View {

    public SegmentControl(Context context) {
        super(context);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
