// Stand-in for the ConvenientBanner library (not served by any registry here): shows one page at a
// time, made by a holder from the creator, and turns the pages on a timer.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

/**
 * Keeps one holder view and rebinds it to pages[position], and run() posts itself every
 * turningTime ms to step the position cyclically (3 pages go 0, 1, 2, 0); the library instead
 * pages through a ViewPager.
 */
public class ConvenientBanner extends FrameLayout implements Runnable {
    public enum PageIndicatorAlign { ALIGN_PARENT_RIGHT }

    private Holder holder;
    private List<?> pages;
    private int position;
    private long turningTime;
    private boolean turning;
    private final TextView indicator;

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new TextView(context);
        indicator.setTextColor(0xFFFFFFFF);
        indicator.setVisibility(GONE);
    }

    @SuppressWarnings("unchecked")
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<?> datas) {
        stopTurning();
        removeAllViews();
        holder = (Holder) holderCreator.createHolder();
        pages = datas;
        position = 0;
        addView(holder.createView(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        showPage();
        return this;
    }

    @SuppressWarnings("unchecked")
    private void showPage() {
        if (pages.isEmpty()) {
            return;
        }
        holder.UpdateUI(getContext(), position, pages.get(position));
        // A text counter such as 2/5 takes the place of the library's dot images.
        indicator.setText((position + 1) + "/" + pages.size());
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
        indicator.requestLayout();
        return this;
    }

    // pages here turn only by the timer, so there is no swiping to allow or forbid
    public ConvenientBanner setManualPageable(boolean manualPageable) {
        return this;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        turningTime = autoTurningTime;
        turning = true;
        postDelayed(this, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(this);
    }

    public boolean isTurning() {
        return turning;
    }

    @Override
    public void run() {
        position = (position + 1) % pages.size();
        showPage();
        postDelayed(this, turningTime);
    }
}
