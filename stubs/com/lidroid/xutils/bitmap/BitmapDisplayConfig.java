// Stands in for xUtils 2 (com.lidroid.xutils) BitmapDisplayConfig: how BitmapUtils shows one image.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

/**
 * Only these four settings exist here; the xUtils class also has others, such as a maximum bitmap
 * size.
 */
public class BitmapDisplayConfig {
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private Animation animation;

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }
}
