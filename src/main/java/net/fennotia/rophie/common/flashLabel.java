/*
 * Custom view that draws one centred string and alternates it between white 45sp and black 25sp
 * while a ten-second flash runs. startFlash starts a timer whose 500 ms ticks only request
 * redraws. onDraw itself flips isBlack on every draw while isFlash is set, so colour and size
 * change with each redraw. When the timer finishes, the text returns to white 45sp; reset shows it
 * black 25sp.
 */
package net.fennotia.rophie.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

public class flashLabel extends View {
    private String mtext;
    private Context mContext;
    private CountDownTimer timer = null;
    private boolean isBlack = false;
    private boolean isFlash = false;
    public flashLabel(Context context) {
        super(context);
        mContext = context;
    }

    public flashLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    public void startFlash() {
        if(timer != null ){
            timer.cancel();
            timer = null;
        }
        // Gives about twenty ticks over 10 s. Any earlier timer is cancelled first, so only one
        // timer drives the flash.
        timer = new CountDownTimer(10000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                isFlash = true;
                invalidate();
            }

            @Override
            public void onFinish() {
                if(timer != null ){
                    timer.cancel();
                    timer = null;
                }
                isFlash = false;
                isBlack = false;
                invalidate();
            }
        }.start();
    }

    public void setText(String text) {
        mtext = text;
        invalidate();
    }

    public String getText() {
        return mtext;
    }

    /**
     * mtext must be set before the first draw, because its length is read here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        if(isFlash){
            if(isBlack){
                paint.setColor(Color.WHITE);
                isBlack=false;
                paint.setTextSize(sp2px(mContext,45));
            }else{
                isBlack=true;
                paint.setColor(Color.BLACK);
                paint.setTextSize(sp2px(mContext,25));
            }
        }else {
            if(isBlack){
                paint.setColor(Color.BLACK);
                paint.setTextSize(sp2px(mContext,25));
            }else{
                paint.setColor(Color.WHITE);
                paint.setTextSize(sp2px(mContext,45));
            }
        }
        Rect mRect = new Rect();
        paint.getTextBounds(mtext, 0, mtext.length(), mRect);
        // Centres the measured bounds. For view width 400 and bounds with left 2 and width 200, x
        // = -2 + 100 = 98. Subtracting the negative top shifts the baseline down in the same way.
        canvas.drawText(mtext, 0 - mRect.left + (getWidth() - mRect.width()) / 2,0 - mRect.top + (getHeight() - mRect.height()) / 2, paint);
    }

    public void reset(){
        isFlash = false;
        isBlack = true;
        invalidate();
    }

    /**
     * Rounds to the nearest pixel: 45sp at scaledDensity 2.0 gives 90.5, which is cast to 90.
     */
    private int sp2px(Context context, float spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

}
