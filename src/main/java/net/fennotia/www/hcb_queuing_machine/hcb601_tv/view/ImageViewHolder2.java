/*
 * Banner page holder for drawable resource ids: createView makes one ImageView stretched with
 * FIT_XY, and UpdateUI shows the given id; a null id throws when it is unboxed.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * 轮播页：显示内置图片资源
 */
public class ImageViewHolder2 implements Holder<Integer> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}
