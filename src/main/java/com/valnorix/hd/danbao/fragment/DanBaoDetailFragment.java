/*
 * Shows a detail list for one HotMessage, which it looks up from MainActivity using the "mode" and
 * "pos" arguments, and fills a DanBaoDetailAdapter from several independent GET requests. onCreate
 * reads the message's flags to decide which requests exist. Every item gets a detail request:
 * share/details for Doota items, twitter/images otherwise. Doota items also get shop
 * recommendations, plus a shopping-show request and a comment request when their flags allow, and
 * non-cosmetic items get a hot-word request. loadData starts each request, and each one sets its
 * RequestState's isRequestServer flag while in flight; checkLoadState and hideLoadingFooter read
 * those shared flags to hide the full-screen loader and settle the list footer only when nothing
 * they track is pending.
 */
package com.valnorix.hd.danbao.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.ItemCommentList;
import com.valnorix.hd.app.model.ShareDetails;
import com.valnorix.hd.app.model.ShowItemModel;
import com.valnorix.hd.app.model.TaobaoImageModel;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.danbao.adapter.DanBaoDetailAdapter;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.ParseResponseUtils;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DanBaoDetailFragment extends Fragment implements View.OnClickListener{
    private final String TAG = "DanBaoDetailFragment";

    private RelativeLayout mDetailRoot; //跟Layout

    private ListView mDetailList;

    private DanBaoDetailAdapter mAdapter;

    private ViewGroup mFooter;

    private View mFooterContent;

    private View mTopBtn;

    private TextView mFooterTV;

    /**
     * Message this fragment displays; when it stays null, onCreate returns before creating any
     * request state and onCreateView returns the bare layout without starting requests.
     */
    private HotMessage mHotMessage;

    /**
     * These flags are copied from mHotMessage in onCreate and decide which request states are
     * created and which requests run.
     */
    private boolean isDoota = false;

    private View mLoadingView;
    private View mReloadView;

    /**
     * A state is left null when its request does not apply to this item; checkLoadState and
     * hideLoadingFooter treat a null state the same as an idle one.
     */
    private Request.RequestState detailState;
    private Request.RequestState commentState;
    private Request.RequestState treasureState;
    private Request.RequestState recommendState;
    private Request.RequestState hotWordState;

    //是否是化妆品
    private boolean isCosmetic = false;
    /**
     * When true, getItemHotWord returns without requesting hot words.
     */
    private boolean isSetHotWord = false;

    private boolean isShoppingShow = false;

    private Gson mGson;

    private View progressBar;

    /**
     * twitterId, r and twitterGoodId are sent as request parameters; pos is passed on to the
     * adapter.
     */
    private String twitterId;
    private String r;
    private String twitterGoodId;
    private int pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Activity activity = getActivity();
        // The message is resolved only when the host is MainActivity and arguments exist; in every
        // other case mHotMessage stays null and the fragment shows an empty layout.
        if (activity instanceof MainActivity) {
            MainActivity mActivity = (MainActivity) activity;
            if (mActivity != null && bundle != null) {
                // Missing "pos" or "mode" arguments default to -1 before being handed to
                // getMessageByIndex.
                pos = bundle.getInt("pos",-1);
                int mode = bundle.getInt("mode", -1);
                mHotMessage = mActivity.getMessageByIndex(mode, pos);
            }
        }

        if (mHotMessage == null) {
            Debug.trace(TAG, "--mHotMessage is null--");
            return;
        }
        isDoota = mHotMessage.isDoota();
        isCosmetic = mHotMessage.isCosmetic();
        r = mHotMessage.r;
        twitterGoodId = mHotMessage.twitter_goods_id;
        twitterId = mHotMessage.twitter_id;
        isSetHotWord = mHotMessage.isSetHotWord;
        isShoppingShow = mHotMessage.isShoppingShow();
        // Example: a Doota, shopping-show, non-cosmetic item creates all five states (detail,
        // treasure, recommend, comment, hot word), while a non-Doota cosmetic item creates only
        // the twitter/images detail state.
        if (isDoota) {
            detailState = new Request.RequestState("share/details");
            if (isShoppingShow) {
                treasureState = new Request.RequestState("club/goods_show_list");
                // The shopping-show request asks for page 0 with three entries.
                treasureState.page = 0;
                treasureState.count = 3;
            }
            recommendState = new Request.RequestState("shop/hot");
            if (!isCosmetic) {
                commentState = new Request.RequestState("item/comment_list");
                // Only the first three comments are requested; page keeps whatever value
                // RequestState starts with.
                commentState.count = 3;
            }
        } else {
            detailState = new Request.RequestState("twitter/images");
        }
        if (!isCosmetic) {
            hotWordState = new Request.RequestState("item/fashion_point");
        }
        // Shared by the shopping-show and comment parsers; the detail parser builds its own Gson.
        mGson = new Gson();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated even without a message so the fragment always returns a view.
        View view = View.inflate(getActivity(), R.layout.danbao_detail_list_layout, null);
        if (mHotMessage == null) {
            return view;
        }
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        mDetailRoot = (RelativeLayout) view.findViewById(R.id.danbao_detail_root);
        mDetailList = (ListView) view.findViewById(R.id.danbao_detail_list);
        mTopBtn = view.findViewById(R.id.to_top_btn);
        // The footer is a separately inflated view added before setAdapter, which older ListView
        // versions require for footer views.
        mFooter = (ViewGroup) View.inflate(getActivity(), R.layout.detail_footer, null);
        mFooterContent = mFooter.findViewById(R.id.loading_lay);
        mFooterTV = (TextView) mFooter.findViewById(R.id.tv);
        progressBar = mFooter.findViewById(R.id.pb);
        mDetailList.addFooterView(mFooter);
        mAdapter = new DanBaoDetailAdapter(getActivity(), mHotMessage, pos);
        mDetailList.setAdapter(mAdapter);
    }

    private void showLoadingView() {
        // Inflated and added to the root only on first use, then reused by toggling visibility.
        if (mLoadingView == null) {
            mLoadingView = View.inflate(getActivity(), R.layout.app_loading_layout, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mDetailRoot.addView(mLoadingView, params);
        }
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The full-screen loader hides only when every request state is absent or idle. For example,
     * if comments finish while the detail request is still pending, the loader stays visible.
     */
    private void checkLoadState() {
        if ((detailState == null || !detailState.isRequestServer)
          && (commentState == null || !commentState.isRequestServer)
          && (treasureState == null || !treasureState.isRequestServer)
          && (hotWordState == null || !hotWordState.isRequestServer)
          && (recommendState == null || !recommendState.isRequestServer)) {
            hideLoadingView();
        }
    }

    private void getItemDetail() {
        // Only the detail request checks connectivity. When offline it shows the reload view and
        // leaves its flag clear, so a later loadData can start it again.
        if (!Request.isNetworkAvailable(getActivity(), false)) {
            showReloadView();
            return;
        }
        // Prevents a second concurrent detail request when loadData runs again.
        if (detailState.isRequestServer) {
            return;
        }
        detailState.isRequestServer = true;
        Debug.trace(TAG, "--getItemDetail--");
        showLoadingFooter();
        showLoadingView();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("twitter_id",twitterId));
        params.add(new BasicNameValuePair("r",r));
        params.add(new BasicNameValuePair("ipad", "1"));
        Request.doAsyncRequestWithHandlder(params, detailState.reqeustURL, "GET", new Request.RequestListener() {

            @Override
            public void onException(Request.RequestException exception) {
                // The flag is cleared before checkLoadState so this request already counts as idle
                // when the loader state is checked.
                detailState.isRequestServer = false;
                checkLoadState();
                hideLoadingFooter();
            }

            @Override
            public void onComplete(String responseString) {
                detailState.isRequestServer = false;
                checkLoadState();
                // A response is applied only when it is non-blank and the state's alive flag is
                // set.
                if (StringUtils.isNotBlank(responseString) && detailState.alive) {
                    if (!isDoota) {
                        // For non-Doota items, the "data" array is read into TaobaoImageModels,
                        // and any entry whose width or height is not positive is dropped. For
                        // example, a 0×400 image is skipped.
                        JSONArray array=JSonUtils.getJSonArray((JSONObject)JSONValue.parse(responseString),"data");
                        ArrayList<TaobaoImageModel> models = new ArrayList<TaobaoImageModel>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = (JSONObject)array.get(i);
                            TaobaoImageModel model = TaobaoImageModel.builder(obj);
                            if (model.pic_height > 0 && model.pic_width > 0) {
                                models.add(model);
                            }
                        }
                        mAdapter.mImageModels.addAll(models);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // For Doota items, the response is parsed as ShareDetails; the null checks
                        // skip a result with no data or no detail list.
                        ShareDetails share_details = new Gson().fromJsonWithNoException(responseString, ShareDetails.class);
                        if (share_details != null && share_details.data != null && share_details.data.detail != null) {
                            copyContents(mAdapter.mContents, share_details.data.detail);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // The footer is settled after the adapter is updated, so hideLoadingFooter sees
                // the new adapter count.
                hideLoadingFooter();
            }
        });
    }

    private void getItemTreasure() {
        // Runs only for Doota shopping-show items, the same condition under which treasureState is
        // created in onCreate.
        if (isDoota && isShoppingShow) {
            if (treasureState.isRequestServer) {
                return;
            }
            treasureState.isRequestServer = true;
            showLoadingFooter();
            showLoadingView();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("r",r));
            params.add(new BasicNameValuePair("tid",twitterId));
            params.add(new BasicNameValuePair("page",String.valueOf(treasureState.page)));
            params.add(new BasicNameValuePair("num",String.valueOf(treasureState.count)));
            params.add(new BasicNameValuePair("fromdetail","1")); //标记是详情页
            Request.doAsyncRequestWithHandlder(params, treasureState.reqeustURL, "GET", new Request.RequestListener() {

                @Override
                public void onException(Request.RequestException exception) {
                    treasureState.isRequestServer = false;
                    hideLoadingFooter();
                    checkLoadState();
                }

                @Override
                public void onComplete(String responseString) {
                    treasureState.isRequestServer = false;
                    checkLoadState();
                    if (!TextUtils.isEmpty(responseString) && treasureState.alive) {
                        // The raw response is kept on the state alongside the parsed model.
                        treasureState.response = responseString;
                        ShowItemModel model = mGson.fromJsonWithNoException(responseString, ShowItemModel.class);
                        // Only a model with a non-empty ainfos list replaces the adapter's
                        // shopping-show data; an empty result leaves the previous one in place.
                        if (model != null &&  model.data != null && model.data.ainfos != null && !model.data.ainfos.isEmpty()) {
                            mAdapter.mShowItemModel = model;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    hideLoadingFooter();
                }
            });
        }
    }

    private void getItemComment() {
        // commentState is created only for non-cosmetic Doota items.
        if (isDoota && !isCosmetic) {
            if (commentState.isRequestServer) {
                return;
            }
            commentState.isRequestServer = true;
            showLoadingFooter();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("r",r));
            params.add(new BasicNameValuePair("tid",twitterId));
            params.add(new BasicNameValuePair("page",String.valueOf(commentState.page)));
            params.add(new BasicNameValuePair("num",String.valueOf(commentState.count)));
            Request.doAsyncRequestWithHandlder(params, commentState.reqeustURL, "GET", new Request.RequestListener() {

                @Override
                public void onException(Request.RequestException exception) {
                    commentState.isRequestServer = false;
                    hideLoadingFooter();
                    checkLoadState();
                }

                @Override
                public void onComplete(String responseString) {
                    commentState.isRequestServer = false;
                    checkLoadState();
                    // The response is parsed before the alive check. Comments are appended, so
                    // each completed request adds to the adapter's list rather than replacing it.
                    ItemCommentList list = mGson.fromJsonWithNoException(responseString, ItemCommentList.class);
                    if (list != null && list.data != null && list.data.comments != null && commentState.alive) {
                        mAdapter.mComments.addAll(list.data.comments);
                        mAdapter.notifyDataSetChanged();
                    }
                    hideLoadingFooter();
                }
            });
        }
    }

    /**
     * 获取商品的热词
     */
    private void getItemHotWord() {
        // For cosmetic items hotWordState is null, so this return must come before the state is
        // touched.
        if (isCosmetic) {
            return;
        }
        if (isSetHotWord) {
            return;
        }
        if (hotWordState.isRequestServer) {
            return;
        }
        hotWordState.isRequestServer = true;
        // Only the full-screen loader tracks this request; hideLoadingFooter does not read
        // hotWordState, so the footer can settle while hot words are still loading.
        showLoadingView();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("tid",twitterId));
        nameValuePairs.add(new BasicNameValuePair("goods_id",twitterGoodId));
        nameValuePairs.add(new BasicNameValuePair("r", r));
        Request.doAsyncRequestWithHandlder(nameValuePairs, "item/fashion_point", "GET", new Request.RequestListener() {

            @Override
            public void onException(Request.RequestException exception) {
                // The failure path clears the flag and rechecks the loader but leaves the footer
                // untouched.
                hotWordState.isRequestServer = false;
                checkLoadState();
            }

            @Override
            public void onComplete(String responseString) {
                hotWordState.isRequestServer = false;
                checkLoadState();
                if (hotWordState.alive && !TextUtils.isEmpty(responseString)){
                    hotWordState.response = responseString;
                    JSONObject jsonObj = (JSONObject) JSONValue.parse(hotWordState.response);
                    JSONArray arrayHot = JSonUtils.getJSonArray(jsonObj,"data");
                    // This local r is the value from the response and shadows the field, so
                    // buildHotWord receives the server's value rather than the one sent.
                    String r = JSonUtils.getString(jsonObj, "r");
                    // buildHotWord updates the same mHotMessage instance the adapter was built
                    // with, so notifyDataSetChanged is enough to show the new words.
                    mHotMessage.buildHotWord(arrayHot, r);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getItemRecommendInfo() {
        // Runs only for Doota items, the only items that get a recommendState in onCreate.
        if (!isDoota) {
            return;
        }
        if (recommendState.isRequestServer) {
            return;
        }
        recommendState.isRequestServer = true;
        showLoadingFooter();
        showLoadingView();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("r",r));
        if (isDoota) {
            params.add(new BasicNameValuePair("twitter_id",twitterId));
        } else {
            params.add(new BasicNameValuePair("tid",twitterId));
        }
        Request.doAsyncRequestWithHandlder(params, recommendState.reqeustURL, "GET", new Request.RequestListener() {

            @Override
            public void onException(Request.RequestException exception) {
                recommendState.isRequestServer = false;
                hideLoadingFooter();
                checkLoadState();
            }

            @Override
            public void onComplete(String responseString) {
                recommendState.isRequestServer = false;
                checkLoadState();
                if (!TextUtils.isEmpty(responseString) && recommendState.alive) {
                    ArrayList<HotMessage> twitters = new ArrayList<HotMessage>();
                    // parseConent is given recommendState, and the response is stored on it just
                    // before the call.
                    recommendState.response = responseString;
                    ParseResponseUtils.parseConent(recommendState, 0, "data", twitters);
                    if (mAdapter != null && !twitters.isEmpty()) {
                        // The recommendation total is taken from the goods_num of the first parsed
                        // entry.
                        mAdapter.count_recommend = twitters.get(0).goods_num;
                        mAdapter.mRecommendGoods.addAll(twitters);
                        mAdapter.notifyDataSetChanged();
                    }
                    // The statistics call runs for any non-empty response, even when no
                    // recommended goods were parsed.
                    StatisticsRequestV1.getShowRecommendShowStatistics(mHotMessage, "store",mHotMessage.r);
                }
                hideLoadingFooter();
            }
        });
    }

    /**
     * Flattens every detail's contents into one list and gives the first content of each detail
     * that detail's title, so that entry can head its group. Details with null or empty contents
     * are skipped. For example, details A (title "x", two contents) and B (no contents) add two
     * items, and the first carries "x". Setting the title after the add still shows in the list
     * because the list holds the same object.
     */
    private void copyContents(List<ShareDetails.Content> contents, List<ShareDetails.Detail> details) {
        for (ShareDetails.Detail detail : details) {
            if (detail.contents != null && !detail.contents.isEmpty()) {
                for (ShareDetails.Content content : detail.contents) {
                    contents.add(content);
                }
                detail.contents.get(0).title = detail.title;
            }
        }
    }

    /**
     * Shows the loading text and the spinner in the list footer.
     */
    private void showLoadingFooter() {
        mFooterTV.setText(R.string.danbao_text_detail_loading);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Counts detail, comment, shopping-show and recommend requests, but not hot words. Once none
     * of them is in flight, an empty adapter shows the "no more" text with the spinner hidden, and
     * a non-empty one hides the footer content entirely.
     */
    private void hideLoadingFooter() {
        boolean isLoading = false;
        if (isLoading || detailState != null && detailState.isRequestServer) {
            isLoading = true;
        }
        if (isLoading || commentState != null && commentState.isRequestServer) {
            isLoading = true;
        }
        if (isLoading || treasureState != null && treasureState.isRequestServer) {
            isLoading = true;
        }
        if (isLoading || recommendState != null && recommendState.isRequestServer) {
            isLoading = true;
        }
        if (!isLoading) {
            if (mAdapter != null && mAdapter.getCount() == 0) {
                mFooterTV.setText(R.string.danbao_text_no_more_detail);
                progressBar.setVisibility(View.GONE);
            } else {
                mFooterContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflated once and placed over the root. A tap hides it and reruns loadData, which restarts
     * only idle requests; if the device is still offline, getItemDetail shows it again.
     */
    private void showReloadView() {
        if (mReloadView == null) {
            mReloadView = View.inflate(getActivity(), R.layout.app_reload_layout, null);
            View view = mReloadView.findViewById(R.id.reload_view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mReloadView.setVisibility(View.GONE);
                    loadData();
                }
            });
            mDetailRoot.addView(mReloadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mReloadView.getVisibility() != View.VISIBLE) {
            mReloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detail, shopping show, comments, shop recommendations, then hot words. Each call checks its
     * own in-flight flag, so running this again only restarts requests that are idle.
     */
    private void loadData(){
        getItemDetail();
        getItemTreasure();
        getItemComment();
        getItemRecommendInfo();
        //获取商品热词
        getItemHotWord();
    }

    @Override
    public void onClick(View v) {
    }
}
