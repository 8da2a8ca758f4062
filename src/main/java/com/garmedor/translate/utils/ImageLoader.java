/*
 * Loads an image URL into an ImageView with Glide, using one resource as both the placeholder and
 * the error image, and fit-center scaling.
 */
package com.garmedor.translate.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载工具类
 */
public class ImageLoader {

    /**
     * 加载普通图片
     */
    public static void loadImage(ImageView imageView, String imageUrl, int placeholderResId) {
        // An empty URL or a null view returns at once and leaves whatever the view already shows.
        if (TextUtils.isEmpty(imageUrl) || imageView == null) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .fitCenter();

        Glide.with(imageView.getContext())
                .load(imageUrl)
                .apply(options)
                .into(imageView);
    }


}
