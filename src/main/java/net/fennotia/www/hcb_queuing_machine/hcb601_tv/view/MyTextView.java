/*
 * Marquee that moves its own content with scrollTo from a Runnable that reposts itself every 20
 * ms.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 电视端滚动字幕：文字从右侧进入向左滚动，滚出后重新开始
 */
public class MyTextView extends TextView implements Runnable {
    private int scrollMode = 1; // 每步移动的像素
    private int scrollX = 0;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollMode(int mode) {
        scrollMode = mode;
    }

    // 从右侧开始滚动当前文字
    public void setmText() {
        removeCallbacks(this);
        // Minus the width puts the text just past the right edge; before layout the width is 0, so
        // the text starts flush left.
        scrollX = -getWidth();
        post(this);
    }

    @Override
    public void run() {
        // Resets once scrollX passes the text width; e.g. width 800, text 300 px and step 1 give
        // 1101 positions, about 22 s per pass.
        if (scrollX > getPaint().measureText(getText().toString())) {
            scrollX = -getWidth();
        }
        scrollTo(scrollX, 0);
        scrollX += scrollMode;
        postDelayed(this, 20);
    }
}
