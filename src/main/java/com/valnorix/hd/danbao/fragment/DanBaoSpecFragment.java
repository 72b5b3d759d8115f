/*
 * Lists the specifications of one item inside the slide panel. onCreate resolves the item's
 * twitter id from the host activity by the mode and pos arguments. onCreateView builds the list
 * with a footer and fires a GET to "share/specifications" with that id. The response is parsed by
 * Gson into DanbaoProp and handed to the adapter. While the request runs, a full-size loading
 * overlay and the footer progress bar are shown. Afterwards the footer either shows a
 * no-specification notice when the adapter is empty or is hidden. Without network a reload overlay
 * is shown; tapping it hides itself and retries. mSpecState.isRequestServer blocks overlapping
 * requests and is cleared in both callbacks.
 */
package com.valnorix.hd.danbao.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.DanbaoProp;
import com.valnorix.hd.danbao.adapter.DanBaoSpecAdapter;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DanBaoSpecFragment extends Fragment {
    private ListView mSpecListView;
    private ProgressBar footerProgressBar;
    private TextView mFooterTV;
    private ViewGroup mFooter;
    private FrameLayout mSpecRootView;
    private DanBaoSpecAdapter mAdapter;
    private View mLoadingView;
    private View mReloadView;
    /**
     * Recreated in each onCreateView, so an in-flight flag left from an earlier view does not
     * carry over.
     */
    private Request.RequestState mSpecState;
    private String mTwitterId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // When the host is not MainActivity or the arguments are missing, mTwitterId stays null
        // and no request is ever sent.
        if (bundle != null && getActivity() instanceof MainActivity) {
            // The item comes from pos and mode, as in the sibling tabs; without it no request is sent.
            HotMessage message = ((MainActivity) getActivity()).getMessageByIndex(bundle.getInt("mode", -1), bundle.getInt("pos", -1));
            if (message != null) {
                mTwitterId = message.twitter_id;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.danbao_spec_layout, null);
        initView(root);
        // Must exist before getSpecDetail, which reads its URL and in-flight flag.
        mSpecState = new Request.RequestState("share/specifications");

        // With a blank id the list stays empty and the footer keeps its layout state.
        if (StringUtils.isNotBlank(mTwitterId)) {
            getSpecDetail(mTwitterId);
        }

        return root;
    }

    private void initView(View root) {
        mSpecRootView = (FrameLayout) root.findViewById(R.id.danbao_spec_root);
        mSpecListView = (ListView) root.findViewById(R.id.danbao_spec_list);
        mFooter = (ViewGroup) View.inflate(getActivity(), R.layout.specification_footer, null);
        mFooterTV = (TextView) mFooter.findViewById(R.id.tv);
        footerProgressBar = (ProgressBar) mFooter.findViewById(R.id.pb);

        // The footer is added before setAdapter, the order older ListView versions require.
        mSpecListView.addFooterView(mFooter);
        mAdapter = new DanBaoSpecAdapter(getActivity());
        mSpecListView.setAdapter(mAdapter);
    }

    private void getSpecDetail(String twitterId) {
        // Offline shows the reload overlay only; the in-flight flag is left alone, so the retry
        // can still send.
        if (!Request.isNetworkAvailable(getActivity(), false)) {
            showReloadView();
        } else if (!mSpecState.isRequestServer) {
            mSpecState.isRequestServer = true;
            showLoadingFooter();
            showLoadingView();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("twitter_id", twitterId));
            Request.doAsyncRequestWithHandlder(params, mSpecState.reqeustURL,
                    "GET", new Request.RequestListener() {
                        @Override
                        public void onException(final Request.RequestException ex) {
                            // On failure the adapter usually still has no rows, so
                            // hideLoadingFooter ends up showing the no-specification notice.
                            hideLoadingView();
                            mSpecState.isRequestServer = false;
                            hideLoadingFooter();
                        }

                        @Override
                        public void onComplete(String response) {
                            hideLoadingView();
                            mSpecState.isRequestServer = false;
                            // An empty response or a null parse result leaves the adapter's data
                            // as it was.
                            if (!TextUtils.isEmpty(response)) {

                                Gson gson = new Gson();
                                DanbaoProp danbaoSpec = gson.fromJsonWithNoException(response, DanbaoProp.class);
                                if (danbaoSpec != null) {
                                    mAdapter.setData(danbaoSpec);
                                }
                            }

                            // Runs after setData so that getCount reflects the newly parsed rows.
                            hideLoadingFooter();
                        }
                    });
        }
    }

    private void showLoadingView() {
        // Inflated and added over the list once; later calls only toggle its visibility.
        if (mLoadingView == null) {
            mLoadingView = View.inflate(getActivity(), R.layout.app_loading_layout, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mSpecRootView.addView(mLoadingView, params);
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

    private void hideLoadingFooter() {
        footerProgressBar.setVisibility(View.GONE);

        // Empty data keeps the footer text visible with the notice; otherwise the text is hidden.
        if (mAdapter.getCount() == 0) {
            String notice = mFooterTV.getResources().getString(R.string.danbao_text_no_specificaiton);
            mFooterTV.setText(notice);
        } else {
            mFooterTV.setVisibility(View.GONE);
        }
    }

    private void showReloadView() {
        // Created once; its click hides the overlay and retries with the same id, and if still
        // offline the overlay comes back.
        if (mReloadView == null) {
            mReloadView = View.inflate(getActivity(), R.layout.app_reload_layout, null);
            View v = mReloadView.findViewById(R.id.reload_view);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mReloadView.setVisibility(View.GONE);
                    getSpecDetail(mTwitterId);
                }
            });

            mSpecRootView.addView(mReloadView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        if (mReloadView.getVisibility() != View.VISIBLE) {
            mReloadView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingFooter() {

        footerProgressBar.setVisibility(View.VISIBLE);
        mFooterTV.setText(getResources().getString(R.string.danbao_text_specificaiton_loading));
    }

}
