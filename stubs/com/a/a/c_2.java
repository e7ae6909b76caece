// Stand-in for Glide (com.a.a.c_2): b(context).f().a(url).a(options).a(imageView) shows the placeholder at
// once, then loads the image at the URL on a background thread and sets it on the main thread if it
// decodes; on any failure the placeholder stays; written from this app's callers.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import com.a.a.g.e;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class c_2 {
    private static final Map<ImageView, String> pending = new WeakHashMap<>();
    private String url;
    private int placeholder;

    public static c_2 b(Context context) {
        return new c_2();
    }

    public c_2 f() {
        return this;
    }

    public c_2 a(String url) {
        this.url = url;
        return this;
    }

    public c_2 a(e options) {
        placeholder = options.placeholder;
        return this;
    }

    public void a(ImageView view) {
        if (placeholder != 0) view.setImageResource(placeholder);
        String u = url;
        pending.put(view, u);
        if (u == null) return;
        Handler main = new Handler(Looper.getMainLooper());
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
