/*
 * Banner page holder for image file paths: createView makes one ImageView stretched with FIT_XY,
 * and UpdateUI decodes the file through BitMapUtils.readBitmapAutoSize, sized to that view.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * 轮播页：按视图大小解码显示图片文件
 */
public class ImageViewHolder implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // The view's width and height are 0 before layout, so the decode then gets zero target
        // sizes.
        imageView.setImageBitmap(BitMapUtils.readBitmapAutoSize(data, imageView.getWidth(), imageView.getHeight()));
    }
}
