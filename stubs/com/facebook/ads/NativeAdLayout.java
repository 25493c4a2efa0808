// Stand-in for the ad SDK's NativeAdLayout: the empty container that a native banner would fill.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    /**
     * Only the inflation constructor exists here, while the SDK's layout can also be built from a
     * Context alone.
     */
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
