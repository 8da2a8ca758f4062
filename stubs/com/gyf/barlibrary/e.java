// Stand-in for the ImmersionBar library's builder (obfuscated name com.gyf.barlibrary.e):
// e.a(activity) gives the activity's chain, a() asks for a transparent status bar drawn over the
// content, a(dark) for dark status-bar icons, b() applies it to the window, c() drops the chain.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class e {
    private static final Map<Activity, e> chains = new WeakHashMap<>();

    private final Activity activity;
    private boolean transparent;
    private boolean darkFont;

    private e(Activity activity) {
        this.activity = activity;
    }

    public static synchronized e a(Activity activity) {
        e chain = chains.get(activity);
        if (chain == null) {
            chain = new e(activity);
            chains.put(activity, chain);
        }
        return chain;
    }

    public e a() {
        transparent = true;
        return this;
    }

    public e a(boolean dark) {
        darkFont = dark;
        return this;
    }

    public void b() {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (transparent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    public void c() {
        synchronized (e.class) {
            chains.remove(activity);
        }
    }
}
