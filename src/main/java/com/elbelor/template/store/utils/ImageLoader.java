package com.elbelor.template.store.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.wLemonVPNBuy_6191521.R;

/**
 * Loads product photos, showing the placeholder while loading and when the file is missing.
 */
public class ImageLoader {

    public static void loadImageWithPlaceholder(Context context, String uri, ImageView imageView) {
        Picasso.with(context)
                .load(uri)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(imageView);
    }
}
