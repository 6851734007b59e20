/*
 * Thin chain over Glide. getInstance returns one shared object, whose with(context) starts a new
 * Request tied to that context's Glide manager. display picks the source, and into starts the load
 * with a light grey default. display must be called before into, because into loads whatever
 * builder display stored.
 */
package com.syvovan.commonlib.util.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import android.graphics.drawable.Drawable;

/**
 * 图片加载，交给 Glide：getInstance().with(context).display(url 或 资源 id).into(imageView)
 */
public class ImageUtils {
    private static final ImageUtils instance = new ImageUtils();

    public static ImageUtils getInstance() {
        return instance;
    }

    public Request with(Context context) {
        return new Request(Glide.with(context));
    }

    /**
     * One load. Until the image arrives a plain grey default shows: as the view's background
     * (the default) or, after setDefaultIsBg(false), as the placeholder image.
     */
    public static class Request {
        private final RequestManager manager;
        private RequestBuilder<Drawable> builder;
        /**
         * True by default: the grey goes on the view's background, which stays behind the loaded
         * image.
         */
        private boolean defaultIsBg = true;

        Request(RequestManager manager) {
            this.manager = manager;
        }

        public Request display(String url) {
            builder = manager.load(url);
            return this;
        }

        public Request display(int resId) {
            builder = manager.load(resId);
            return this;
        }

        public Request setDefaultIsBg(boolean defaultIsBg) {
            this.defaultIsBg = defaultIsBg;
            return this;
        }

        public void into(ImageView imageView) {
            ColorDrawable defaultDrawable = new ColorDrawable(Color.parseColor("#EEEEEE"));
            if (defaultIsBg) {
                imageView.setBackground(defaultDrawable);
                builder.into(imageView);
            } else {
                // Placeholder mode leaves the background alone; the grey shows as the image while
                // the request loads.
                builder.placeholder(defaultDrawable).into(imageView);
            }
        }
    }
}
