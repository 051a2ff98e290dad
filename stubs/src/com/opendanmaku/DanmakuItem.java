// Stand-in for the opendanmaku library (not served by any registry here): one line of text flying
// from right to left across a DanmakuView.
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DanmakuItem {
    private final CharSequence content;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int outlineColor;
    private final float speedFactor;
    private float x;
    private final float y;

    /**
     * @param startX where the text starts, in pixels from the left
     * @param startY the top of the text line, in pixels
     * @param outlineColor colour drawn around the white text; 0 draws none
     * @param textSize text size in pixels
     * @param speedFactor pixels moved at each frame
     */
    public DanmakuItem(Context context, CharSequence content, int startX, int startY, int outlineColor, int textSize, float speedFactor) {
        this.content = content;
        this.outlineColor = outlineColor;
        this.speedFactor = speedFactor;
        x = startX;
        paint.setTextSize(textSize);
        y = startY - paint.ascent();
    }

    void draw(Canvas canvas) {
        String text = content.toString();
        if (outlineColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(outlineColor);
            canvas.drawText(text, x, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(text, x, y, paint);
        x -= speedFactor;
    }

    boolean isOut() {
        return x + paint.measureText(content.toString()) < 0;
    }
}
