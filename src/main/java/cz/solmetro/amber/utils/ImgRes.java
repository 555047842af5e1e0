/*
 * Holds one image source and applies it to an ImageView or a menu item; a non-null bitmap always
 * takes precedence over the resource id.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * An image given either as a drawable resource or as a bitmap.
 */
public class ImgRes {

    private final int resId;
    private final Bitmap bitmap;

    public ImgRes(int resId) {
        this.resId = resId;
        this.bitmap = null;
    }

    public ImgRes(Bitmap bitmap) {
        // 0 marks no resource, so a null bitmap passed here makes isImageSet false.
        this.resId = 0;
        this.bitmap = bitmap;
    }

    /**
     * Callers pass -1 (as well as 0) for "no icon"; resource ids are positive.
     */
    public boolean isImageSet() {
        return bitmap != null || resId > 0;
    }

    public void updateImageView(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            // Also reached for an unset image, in which case the non-positive id goes straight to
            // setImageResource.
            view.setImageResource(resId);
        }
    }

    /**
     * An unset image removes the menu item's icon.
     */
    public void updateMenuItem(Context context, MenuItem item) {
        if (bitmap != null) {
            item.setIcon(new BitmapDrawable(context.getResources(), bitmap));
        } else if (resId > 0) {
            item.setIcon(resId);
        } else {
            item.setIcon(null);
        }
    }
}
