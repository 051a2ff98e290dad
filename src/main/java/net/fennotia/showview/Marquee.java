package net.fennotia.showview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Displays a TextView in marquee by always reporting it as focused.
 * */
public class Marquee extends TextView {

    public Marquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports focus whatever the real state, so any focus-dependent check sees this view as
     * focused.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

}
