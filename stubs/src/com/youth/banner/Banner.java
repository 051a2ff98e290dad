// Stand-in for the youth Banner library (not served by any registry here): shows the given images
// one at a time through the image loader and flips them every delay while auto play is on.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout implements Runnable {
    private final ImageView imageView;
    private List<?> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private int position;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImages(List<?> imageUrls) {
        images = imageUrls;
        position = 0;
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setDelayTime(int time) {
        delayTime = time;
        return this;
    }

    // one style only: the image alone, no indicator or title
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner start() {
        startAutoPlay();
        return this;
    }

    public void update(List<?> imageUrls) {
        setImages(imageUrls);
        show();
    }

    public void startAutoPlay() {
        stopAutoPlay();
        show();
        postDelayed(this, delayTime);
    }

    public void stopAutoPlay() {
        removeCallbacks(this);
    }

    private void show() {
        if (!images.isEmpty() && imageLoader != null) {
            imageLoader.displayImage(getContext(), images.get(position), imageView);
        }
    }

    @Override
    public void run() {
        if (!images.isEmpty()) {
            position = (position + 1) % images.size();
        }
        show();
        postDelayed(this, delayTime);
    }
}
