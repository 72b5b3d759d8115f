/*
 * Base ArrayAdapter that keeps the hosting Activity, a LayoutInflater and a shared Gson for
 * subclasses, and loads row images through Picasso. The getBitmap overloads all lead to the
 * four-argument form. That form skips empty addresses, applies an optional transformation and
 * placeholder, then loads into the ImageView. An optional load-time listener can be set and read,
 * and clear() also empties the list kept in mItems.
 */
package com.valnorix.hd.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valnorix.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.List;

public abstract class ImageListCacheAdapter<T> extends ArrayAdapter<T> {

    protected LayoutInflater inflater;

    protected Activity mContext;

    protected List<?> mItems;

    /**
     * Marks "no resource". The Activity-only constructor passes it as the row layout id, and
     * getBitmap adds a placeholder only when the default resource differs from it.
     */
    protected static final int INVALID_ID = -1;


    private PicLoadTimeListener mPicLoadTimeListener;
    protected Gson mGson = new Gson();
    public PicLoadTimeListener getPicLoadTimeListener() {
        return mPicLoadTimeListener;
    }

    public void setPicLoadTimeListener(PicLoadTimeListener picLoadTimeListener) {
        this.mPicLoadTimeListener = picLoadTimeListener;
    }

    public interface PicLoadTimeListener{
        void loadingTime(long time);
    }

    public ImageListCacheAdapter(Activity context) {
        super(context, INVALID_ID);
        init(context);
    }


    public ImageListCacheAdapter(Context context, int textViewResourceId,
                                 List<T> items) {
        super(context, textViewResourceId, items);
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        Activity activity = (Activity) context;
        init(activity);
        mItems = items;
    }

    private void init(Activity context) {
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    // get the bitmap from the server and assign it to the image view
    public void getBitmap(String uriString, final ImageView image) {
        getBitmap(uriString, image, INVALID_ID);
    }

    // get the bitmap from the server and assign it to the image view
    public void getBitmap(String uriString, final ImageView image,
                          int defaultResource) {
        getBitmap(uriString, image, defaultResource, null);
    }


    public void getBitmap(String uriString, final ImageView image, int defaultResource, Transformation transformation) {
        // A null or empty address loads nothing, so the ImageView keeps whatever it showed before.
        if (!TextUtils.isEmpty(uriString)) {
            RequestCreator rc = Picasso.with(mContext).load(uriString);
            if (transformation != null) {
                rc.transform(transformation);
            }
            if (defaultResource != INVALID_ID) {
                rc.placeholder(defaultResource);
            }
            rc.into(image);
        }
    }


    @Override
    public void clear() {
        // Empties mItems and the adapter's own list, then notifies observers of the change.
        if (mItems != null) {
            mItems.clear();
        }
        // After the Activity-only constructor mItems is null, so only this call clears anything.
        super.clear();
    }


}
