// Stand-in for Glide: with(context).f().load(url).apply(options).into(imageView) shows the placeholder at
// once, then loads the image at the URL on a background thread and sets it on the main thread if it
// decodes; on any failure the placeholder stays. f() keeps the name its callers use, as does
// RequestOptions.e(): nothing shows which call each stands for, and both pass the request on as it is;
// written from this app's callers.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import com.bumptech.glide.request.RequestOptions;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class Glide {
    private static final Map<ImageView, String> pending = new WeakHashMap<>();
    private String url;
    private int placeholder;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide f() {
        return this;
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide apply(RequestOptions options) {
        placeholder = options.placeholderResId;
        return this;
    }

    public void into(ImageView view) {
        if (placeholder != 0) view.setImageResource(placeholder);
        String u = url;
        pending.put(view, u);
        if (u == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        // Downloads again on a fresh thread every call with no cache, unlike Glide, which caches
        // and pools its loads.
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
                Bitmap bitmap;
                try (InputStream in = c.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    c.disconnect();
                }
                if (bitmap != null) main.post(() -> {
                    if (u.equals(pending.get(view))) view.setImageBitmap(bitmap);
                });
            } catch (Exception ignored) {
            }
        }).start();
    }
}
