/*
 * Fetches one share's details from "share/details" and shows them as a size table in the list
 * header, with the remaining rows supplied to DanBaoSizeAdapter. onCreate reads the twitter_id and
 * r values from a message held by MainActivity. onCreateView creates the request state, builds the
 * views and starts the fetch. A reload overlay is added hidden at setup; it is shown when there is
 * no network or the request fails, and a tap on it retries through onClick. updateUI shows a
 * footer notice only when both the table and the adapter end up empty.
 */
package com.valnorix.hd.danbao.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.ShareDetails;
import com.valnorix.hd.danbao.adapter.DanBaoSizeAdapter;
import com.valnorix.hd.danbao.views.GoodsSizeTableView;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DanBaoSizeFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "DanBaoSizeFragment";

    private DanBaoSizeAdapter mAdapter;
    private FrameLayout mDanBaoSizeRoot;
    private ProgressBar mLoadinBar;
    private ImageView mTrigerView;
    private View mReloadView;

    private ShareDetails mDetails;
    /**
     * Created anew in each onCreateView, so a rebuilt view starts with a cleared in-flight flag.
     */
    private Request.RequestState mDetailState;
    private GoodsSizeTableView mGoodTableView;
    private TextView mFooterTV;


    private String twitterId;
    private String reqR;
    private ListView mDanBaoList;

    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Activity activity = getActivity();
        if(activity instanceof MainActivity) {
            MainActivity mActivity = (MainActivity)activity;
            // The "pos" and "mode" arguments default to -1; if no message is found, twitterId and
            // reqR stay null and are still sent as parameters.
            if(mActivity != null && bundle != null) {
                int pos = bundle.getInt("pos", -1);
                int mode = bundle.getInt("mode", -1);
                HotMessage message = mActivity.getMessageByIndex(mode, pos);
                if(message != null) {
                    twitterId = message.twitter_id;
                    reqR = message.r;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.trace(TAG, "--onCreateView--");

        mDetailState = new Request.RequestState("share/details");

        View view = View.inflate(getActivity(), R.layout.danbao_size_layout, null);
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        mDanBaoSizeRoot = (FrameLayout) view.findViewById(R.id.danbao_size_root);
        mDanBaoList = (ListView) view.findViewById(R.id.danbao_list);
        mLoadinBar = (ProgressBar) view.findViewById(R.id.progressbar);

        // Header carries the size table and the footer carries the empty-result text; both are
        // added before setAdapter.
        View header = View.inflate(getActivity(), R.layout.danbao_size_header_layout, null);
        View footer = View.inflate(getActivity(), R.layout.size_table_footer, null);
        mFooterTV = (TextView) footer.findViewById(R.id.tv);
        mGoodTableView = (GoodsSizeTableView) header.findViewById(R.id.size_table_view);
        mDanBaoList.addHeaderView(header);
        mDanBaoList.addFooterView(footer);

        mAdapter = new DanBaoSizeAdapter(getActivity());
        mDanBaoList.setAdapter(mAdapter);

        // Added hidden up front, unlike the list fragment's lazily created overlay, so show and
        // hide only toggle visibility.
        mReloadView = View.inflate(getActivity(), R.layout.app_reload_layout, null);
        mReloadView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        this.mDanBaoSizeRoot.addView(mReloadView, params);
        mTrigerView = (ImageView)mReloadView.findViewById(R.id.reload_view);
        mTrigerView.setOnClickListener(this);
    }

    private void loadData() {
        getDetail();
    }

    private void getDetail() {
        if (!Request.isNetworkAvailable(getActivity(), false)) {
            showReloadView();
            return;
        }

        // Skips the call while a request is in flight; onException clears the flag so a retry from
        // the overlay can run.
        if(this.mDetailState.isRequestServer) {
            return;
        }
        mDetailState.isRequestServer = true;
        showLoadingView();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("twitter_id", twitterId));
        params.add(new BasicNameValuePair("r", reqR));

        Request.doAsyncRequestWithHandlder(params, this.mDetailState.reqeustURL, "GET", new Request.RequestListener() {
            @Override
            public void onException(Request.RequestException e) {
                mDetailState.isRequestServer = false;
                hideLoadingView();
                showReloadView();
            }

            @Override
            public void onComplete(String response) {
                hideLoadingView();

                // A response is parsed only when it is non-blank and the state's alive flag is
                // set; otherwise the loading bar is hidden and the screen is left as it was.
                if (StringUtils.isNotBlank(response) &&
                        mDetailState.alive ) {
                    ShareDetails share_details = new Gson()
                    .fromJsonWithNoException(response, ShareDetails.class);
                    if (share_details != null) {
                        mDetails = share_details;
                        updateUI();
                    }
                }
            }
        });

    }

    private void updateUI() {
        if(mDetails == null || mDetails.data == null) {
            return;
        }

        // The header table is filled before the adapter so that getRowNum below reflects the new
        // data.
        showHeader();
        mAdapter.setSizeDetails(mDetails);

        // Footer text shows only when nothing is displayed anywhere. Example: adapter count 0 and
        // table rows 0 gives VISIBLE, while adapter count 0 and table rows 3 gives GONE.
        int visible = View.GONE;
        if(mAdapter != null && mAdapter.getCount() == 0) {
            if(mGoodTableView != null && mGoodTableView.getRowNum() == 0) {
                visible = View.VISIBLE;
            }
        }
        if(mFooterTV != null) {
            mFooterTV.setVisibility(visible);
        }
    }

    private void showHeader() {
        // The table is filled only when the size list, the head list and the data list are all
        // non-empty; otherwise it keeps its earlier contents.
        if(mDetails != null && mDetails.data != null && mDetails.data.size != null && mDetails.data.size.size() != 0
                && mDetails.data.size_data != null && mDetails.data.size_data.head != null && mDetails.data.size_data.head.size() != 0
                && mDetails.data.size_data.data != null && mDetails.data.size_data.data.size() != 0) {
            if(mGoodTableView != null) {
                mGoodTableView.setSizeDetail(mDetails.data.size_data, mDetails.data.size);
            }
        }
    }

    private void showLoadingView() {
        if(mLoadinBar != null && mLoadinBar.getVisibility() != View.VISIBLE) {
            mLoadinBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if(mLoadinBar != null && mLoadinBar.getVisibility() != View.GONE) {
            mLoadinBar.setVisibility(View.GONE);
        }
    }

    private void showReloadView() {
        if(mReloadView != null && mReloadView.getVisibility() != View.VISIBLE) {
            mReloadView.setVisibility(View.VISIBLE);
        }
    }

    private void hideReloadView() {
        if(mReloadView != null && mReloadView.getVisibility() != View.GONE) {
            mReloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reload view's id is handled: the overlay is hidden and the fetch is tried
        // again.
        switch(v.getId()){
        case R.id.reload_view:
            hideReloadView();
            getDetail();
            break;
        }
    }
}
