// Stand-in for the opendanmaku library (not served by any registry here): draws the added items
// flying right to left across the view while it is shown.
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View {
    private final List<DanmakuItem> items = new ArrayList<>();
    private boolean shown;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(DanmakuItem item) {
        synchronized (items) {
            items.add(item);
        }
        invalidate();
    }

    public void show() {
        shown = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown) {
            return;
        }
        synchronized (items) {
            for (Iterator<DanmakuItem> it = items.iterator(); it.hasNext(); ) {
                DanmakuItem item = it.next();
                item.draw(canvas);
                if (item.isOut()) {
                    it.remove();
                }
            }
            if (!items.isEmpty()) {
                postInvalidateDelayed(16);
            }
        }
    }
}
