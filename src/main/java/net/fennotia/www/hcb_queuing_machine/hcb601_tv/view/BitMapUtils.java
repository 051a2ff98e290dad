/*
 * Decodes an image file into a Bitmap shrunk toward a requested display size, in two passes.
 * setBitmapOption first reads only the image bounds to pick a sample size and the 16-bit RGB_565
 * format. readBitmapAutoSize then decodes the file stream with those options, prints any failure
 * and returns null.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class BitMapUtils {
    /**
     * 显示图片工具类方法
     * 根据路径获取到指定区域大小的图片
     * 根据路径获取图片并且压缩返回bitmap用于显示
     *
     * @param url 图片地址
     * @param reqwidth 显示的宽的值
     * @param reqheight 显示的高的值
     */
    public static Bitmap readBitmapAutoSize(String url, int reqwidth, int reqheight) {
        // 防止内存溢出, 经过此选项压缩图片
        BufferedInputStream is = null;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(url);
            is = new BufferedInputStream(fs);
            BitmapFactory.Options option = setBitmapOption(url, reqwidth, reqheight);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, option);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 根据要求配置Options
     *
     * @param reqWidth 显示的宽的值
     * @param reqHeight 显示的高的值
     */
    private static BitmapFactory.Options setBitmapOption(String url, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With bounds-only decoding, decodeFile fills outWidth and outHeight without allocating
        // pixels, so the size is known before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        opts.inDither = false; /* 不进行图片抖动处理 */
        opts.inPreferredConfig = Bitmap.Config.RGB_565; /* 设置让解码器以最低质量解码 */
        opts.inSampleSize = 1;
        // The sample size averages the width and height ratios with integer division. A 1920x1080
        // image for a 960x540 area gives (2 + 2) / 2 = 2. An image smaller than the area gives 0,
        // which the decoder treats like 1. A zero anywhere keeps 1.
        if (width != 0 && height != 0 && reqWidth != 0 && reqHeight != 0) {
            /* 设置缩放比例 */
            opts.inSampleSize = ((width / reqWidth) + (height / reqHeight)) / 2;
        }
        // The flag must be cleared so that the decodeStream call in readBitmapAutoSize returns
        // pixels rather than bounds only.
        opts.inJustDecodeBounds = false; /* 设置为true,可以获取图片宽高到options中,但是不会获取到图片allocate */
        return opts;
    }
}
