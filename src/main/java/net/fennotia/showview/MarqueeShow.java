/*
 * TextView that scrolls its text horizontally by repeatedly posting itself: each run moves the
 * scroll offset 2 px and re-posts after 20 ms. When the text changes, the width and starting
 * offset are recomputed from the main activity's activity_main_status. Once the offset reaches the
 * text width, it jumps back to the starting offset.
 */
package net.fennotia.showview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

//类似跑马灯的功能
public class MarqueeShow extends TextView implements Runnable {


    private int contentWidth = 0;
    private int scrollToX = -60*20;
    private int scrollToXTemp = 0;
    private String content = "";
    public MarqueeShow(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    //重写onDraw方法
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }



    //计算文字的宽度
    public float getTextWidth(String text, int textSize)
    {
        TextPaint paint = new TextPaint();
        // textSize is taken as sp and scaled to pixels with the display's scaledDensity.
        paint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);

        return paint.measureText(text);
    }

    public void startScroll(){
        post(this);
    }

    @Override
    public void run() {
        // Only changed text triggers recomputation. A status outside 0–4 keeps the previous width
        // and start offset.
        if(!content.equals(getText().toString())){
            content = getText().toString();
            //计算文字的宽度
            if (Main409Activity.myMainActivity.activity_main_status==0) {
                contentWidth = (int) getTextWidth(content, 55);
                scrollToXTemp = -1250;
                scrollToX = -1250;
            }else if(Main409Activity.myMainActivity.activity_main_status==1){
                contentWidth = (int) getTextWidth(content, 25);
                scrollToXTemp = -40*20;
                scrollToX = -40*20;
            }
            else if(Main409Activity.myMainActivity.activity_main_status==2){
                contentWidth = (int) getTextWidth(content, 25);
                scrollToXTemp = -60*20;
                scrollToX = -60*20;
            }else if(Main409Activity.myMainActivity.activity_main_status==3){
                contentWidth = (int) getTextWidth(content, 55);
                scrollToXTemp = -95*20;
                scrollToX = -95*20;
            }else if(Main409Activity.myMainActivity.activity_main_status==4){
                contentWidth = (int) getTextWidth(content, 55);
                scrollToXTemp = -1250;
                scrollToX = -1250;
            }
        }
        // Negative offsets place the text to the right of its origin. Example: width 500 and start
        // -1250 give (500 + 1250) / 2 = 875 runs, about 17.5 s per pass.
        if(scrollToX>=contentWidth){
            scrollToX = scrollToXTemp;
        }
        this.scrollTo(scrollToX, 0);
        scrollToX+=2;
        // Dropping queued copies first leaves a single pending run, so repeated startScroll calls
        // do not speed up the scrolling.
        removeCallbacks(this);
        postDelayed(this, 20);
    }
}
