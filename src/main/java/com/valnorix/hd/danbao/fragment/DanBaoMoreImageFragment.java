/*
 * Shows a list of product images in a secondary fragment sized with
 * BaseFragment.FRAGMENT_SIZE_HALF. The list is seeded from the arguments and extended by a GET
 * request. onCreate reads the first image's URL and size, the twitter id, position and request
 * path, and puts that image into models. initView passes the same models list to
 * DanBaoMoreImageAdapter, so each later addition only needs notifyDataSetChanged. Tapping an image
 * or the background closes the fragment, and the two buttons broadcast go-to-buy or add-to-cart
 * intents that carry pos.
 */
package com.valnorix.hd.danbao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.TaobaoImageModel;
import com.valnorix.hd.danbao.adapter.DanBaoMoreImageAdapter;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DanBaoMoreImageFragment extends BaseSecondFragment implements
        View.OnClickListener {

    private ListView mList;
    private DanBaoMoreImageAdapter adapter;
    private TextView mAddToCartBtn;
    private TextView mGotoShopBtn;
    private String twitterid;
    private int pic_height;
    private int pic_width;
    private String requestMethod;
    private String pic_url;
    private int pos;
    /**
     * Owned here and shared with the adapter; it holds the seed image from the arguments followed
     * by any images from the response.
     */
    private ArrayList<TaobaoImageModel> models = new ArrayList<TaobaoImageModel>();

    /**
     * Tapping any image, whatever its position, closes the fragment.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_HALF, 1.0F);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pic_url = bundle.getString("pic_url");
            pic_height = bundle.getInt("pic_height", 0);
            pic_width = bundle.getInt("pic_width", 0);
            twitterid = bundle.getString("id");
            pos = bundle.getInt("pos", -1);
            requestMethod = bundle.getString("request_method");
            // A missing or blank request path falls back to twitter/images.
            if (StringUtils.isBlank(requestMethod)) {
                requestMethod = "twitter/images";
            }

            // The seed image is added only when a non-blank URL was passed; missing sizes default
            // to 0.
            if (StringUtils.isNotBlank(pic_url)) {
                TaobaoImageModel taobaoImageModel = new TaobaoImageModel();
                taobaoImageModel.pic_url = pic_url;
                taobaoImageModel.pic_height = pic_height;
                taobaoImageModel.pic_width = pic_width;
                models.add(taobaoImageModel);
            }
            bundle.getBoolean("is_doota", false);
            bundle.getBoolean("is_image_push", true);
            bundle.getBoolean("shelf", false);
        }
    }

    private void getImage() {
        // The loader is hidden on both success and failure before anything else is done.
        showLoadingView();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("twitter_id", twitterid));
        Request.doAsyncRequestWithHandlder(params, requestMethod, "GET",
                new Request.RequestListener() {

                    @Override
                    public void onException(Request.RequestException exception) {
                        hideLoadingView();
                        CustomToast.makeText(
                                mActivty,
                                getResources().getString(
                                        R.string.network_error_hint), 2000)
                                .show();
                    }

                    @Override
                    public void onComplete(String responseString) {
                        hideLoadingView();
                        // Images come from the response's "data" array, read the same way as in
                        // the detail fragment.
                        JSONArray array=JSonUtils.getJSonArray((JSONObject)JSONValue.parse(responseString),"data");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = (JSONObject)array.get(i);
                            TaobaoImageModel model = TaobaoImageModel
                                    .builder(obj);
                            // Entries with a zero or negative width or height are not added.
                            if (model.pic_width > 0 && model.pic_height > 0) {
                                models.add(model);
                            }
                        }
                        // When a seed URL was passed, the list is never empty here. This branch
                        // runs only when there was no seed and the response held no usable image;
                        // it then adds one model built from the argument values, whatever they
                        // hold.
                        if (models.size() == 0) {

                            TaobaoImageModel taobaoImageModel = new TaobaoImageModel();

                            taobaoImageModel.pic_url = pic_url;
                            taobaoImageModel.pic_height = pic_height;
                            taobaoImageModel.pic_width = pic_width;
                            models.add(taobaoImageModel);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = View.inflate(mActivty, R.layout.more_images_layout, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mList = (ListView) view.findViewById(R.id.list);
        mAddToCartBtn = (TextView) view.findViewById(R.id.ico_add_cart);
        mGotoShopBtn = (TextView) view.findViewById(R.id.ico_goto_bug);

        mAddToCartBtn.setOnClickListener(this);
        mGotoShopBtn.setOnClickListener(this);
        view.findViewById(R.id.images_bg).setOnClickListener(this);

        adapter = new DanBaoMoreImageAdapter(mActivty, models);
        // The adapter is given the root width to lay out the images.
        adapter.setViewWidth(getRootWidth());
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(listener);
    }

    @Override
    public TitleBarView setTitleView(TitleBarView titleBarView) {
        // The title bar's back button closes the fragment, the same as tapping an image or the
        // background.
        titleBarView.init(new TitleBarMode(1, 0,
                true)).setTitle("商品详情")
                .setLeftBtnByIndex(0, "返回",
                R.drawable.ico_return_gray, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        return titleBarView;
    }

    @Override
    protected void reloadData() {

    }

    @Override
    protected void loadData() {
        // Without an id no request is made, and the list shows only the seed image, if there is
        // one.
        if (StringUtils.isNotBlank(twitterid)) {
            getImage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.images_bg:
            finish();
            break;
        case R.id.ico_goto_bug:
            // Both buttons broadcast pos so the receiver can tell which item was acted on; the
            // fragment stays open after either broadcast.
            mActivty.sendBroadcast(new Intent("com.valnorix.app.action.gotobuy").putExtra("pos", pos));
            break;
        case R.id.ico_add_cart:
            mActivty.sendBroadcast(new Intent("com.valnorix.app.action.addtocart").putExtra("pos", pos));
            break;
        }
    }
}
