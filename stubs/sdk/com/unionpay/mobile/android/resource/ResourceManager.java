// Stand-in for the UnionPay SDK (com.unionpay.mobile.android.resource.ResourceManager): looks up
// the drawables its screens show.
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceManager {
    private static ResourceManager instance;

    private final Context context;

    private ResourceManager(Context context) {
        this.context = context;
    }

    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new ResourceManager(appContext != null ? appContext : context);
        }
        return instance;
    }

    /**
     * The drawable with resource id id, or null when there is none.
     */
    public Drawable getDrawable(int id) {
        try {
            return context.getResources().getDrawable(id, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
