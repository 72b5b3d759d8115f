/*
 * Shows a paged list of items fetched from the "club/goods_show_list" endpoint, fetching the next
 * page when the list comes to rest with its last row visible. onCreate takes the tid value, the r
 * value and an expected item total from a message held by MainActivity. onCreateView builds the
 * list and starts the first fetch, and getItemList handles every later fetch. One RequestState
 * holds the page number and the in-flight, end-reached and refresh flags, which the scroll
 * listener and the response callback both read and write. A footer row serves as the progress and
 * status line, and full-screen loading and reload overlays are added to the root frame on first
 * use.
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
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.ShowItemModel;
import com.valnorix.hd.danbao.adapter.DanBaoShowAdapter;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DanBaoShowFragment extends Fragment {
    private final String TAG = "DanBaoShowFragment";

    /**
     * Frame that hosts the list; the loading and reload overlays are added to it as full-size
     * children so they cover the list.
     */
    private FrameLayout mDanBaoShowRoot;
    private View mLoadingView;
    private ListView mDanBaoShowList;
    private View mReloadView;
    private DanBaoShowAdapter mAdapter;
    private ViewGroup mFooter;
    private TextView mFooterTV;
    private View footerProgressBar;
    private View arrow;


    /**
     * Sent as the optional "tid" parameter; it stays null when no message is found, and the
     * parameter is then left out.
     */
    private String mTwitterId;
    private String reqR;
	/**
	 * Expected number of items; once the adapter holds at least this many, no further pages are
	 * requested.
	 */
	protected int shaidan_count;
    /**
     * Created in onCreate, so the page number and flags stay with the fragment instance rather
     * than with each view it creates.
     */
    private Request.RequestState state;

    public void onAttach(android.app.Activity activity) {
        Debug.trace(TAG, "--onAttach--");
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "pos" and "mode" arguments default to -1 and are passed unchanged to
        // getMessageByIndex; if no message comes back, every value taken from it keeps its
        // default.
        Bundle bundle = getArguments();
        Activity activity = getActivity();
        if(activity instanceof MainActivity) {
            MainActivity mActivity = (MainActivity)activity;
            if(mActivity != null && bundle != null) {
                int pos = bundle.getInt("pos", -1);
                int mode = bundle.getInt("mode", -1);
                HotMessage message = mActivity.getMessageByIndex(mode, pos);
                if(message != null) {
                    mTwitterId = message.twitter_id;
                    reqR = message.r;
                    this.shaidan_count = message.count_shoppingshow;
                    Debug.trace(TAG, shaidan_count + "");
                }
            }
        }

        state = new Request.RequestState("club/goods_show_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.trace(TAG, "--onInitView--");
        // Initial load happens here, after initView has attached the adapter and footer that the
        // request callback writes into.
        View view = View.inflate(getActivity(), R.layout.danbao_showlist_layout, null);
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        mDanBaoShowRoot = (FrameLayout) view.findViewById(R.id.danbao_showlist_root);
        mDanBaoShowList = (ListView) view.findViewById(R.id.danbao_show_list);

        mFooter = (ViewGroup) View.inflate(getActivity(), R.layout.commnets_footer, null);
        mFooterTV = (TextView) mFooter.findViewById(R.id.tv);
        footerProgressBar = mFooter.findViewById(R.id.pb);
        arrow = mFooter.findViewById(R.id.arrow);

        // The footer is added before setAdapter, and it is counted in the list's getCount, so the
        // scroll check below compares against a total that includes it.
        mDanBaoShowList.addFooterView(mFooter);
        mDanBaoShowList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires only when scrolling stops with the last row visible. With 5 items
                        // plus the footer, getCount is 6, so a fetch starts when position 5 (the
                        // footer) is the last one visible.
                        int lastItemPosistion = view.getLastVisiblePosition();
                        int itemSize = view.getCount();
                        if(lastItemPosistion == itemSize - 1) {
                            getItemList();
                        }
                        break;
                    default:
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Reuses an existing adapter when the view is created again, so items already loaded
        // survive.
        if (mAdapter == null) {
            mAdapter = new DanBaoShowAdapter(getActivity());
        }
        mDanBaoShowList.setAdapter(mAdapter);
    }

    private void showLoadingView() {
        // Inflated once and kept; later calls only toggle visibility.
        if(mLoadingView == null) {
            mLoadingView = View.inflate(getActivity(), R.layout.app_loading_layout, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            params.gravity = Gravity.CENTER;
            this.mDanBaoShowRoot.addView(mLoadingView, params);
        }

        if(mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if(mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }


    private void getItemList() {
        // With no network, the reload overlay is shown and no state is changed, so a tap on it
        // calls this method again from the same page.
        if (!Request.isNetworkAvailable(getActivity(), false)) {
            showReloadView();
            return;
        }

        // Prevents overlapping requests and stops paging after the end is reached. Each callback
        // clears isRequestServer, which lets the next scroll fetch again.
        if(state.isRequestServer || state.isBottom) {
            return;
        }
        state.isRequestServer = true;
        showLoadingFooter();

        showLoadingView();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (!TextUtils.isEmpty(mTwitterId)) {
            params.add(new BasicNameValuePair("tid", mTwitterId));
        }
        // Page number comes from the shared state and is advanced only after a response that still
        // leaves items missing.
        params.add(new BasicNameValuePair("page", state.page + ""));
        params.add(new BasicNameValuePair("num", "5"));
        params.add(new BasicNameValuePair("r", reqR));


        Request.doAsyncRequestWithHandlder(params, this.state.reqeustURL, "GET", new Request.RequestListener() {
            @Override
            public void onException(Request.RequestException e) {
                state.isRequestServer = false;
                hideLoadingView();
            }

            @Override
            public void onComplete(String response) {
                hideLoadingView();

                // If the response is empty, no flag or page changes, so the next scroll asks for
                // the same page again.
                if (!TextUtils.isEmpty(response)) {
                    ShowItemModel model = new Gson().fromJsonWithNoException(response, ShowItemModel.class);
                    // A body that cannot be parsed, or has no data, is treated as the end of the
                    // list.
                    if(model == null || model.data == null) {
                        state.isBottom = true;
                    } else {
                        // On refresh, old items are dropped before the new page is appended, and
                        // the footer returns to its "more" look.
                        if (state.isRefresh) {
                            state.isRefresh = false;
                            mAdapter.clear();
                            mFooterTV.setText(getResources().getString(R.string.danbao_text_more_shaidan));
                            arrow.setVisibility(View.VISIBLE);
                            mFooterTV.setVisibility(View.VISIBLE);
                        }
                        if(model.data.ainfos != null) {
                            if (mAdapter != null) {
                                mAdapter.getData().addAll(model.data.ainfos);
                                if(!TextUtils.isEmpty(model.r)) {
                                    mAdapter.setR(model.r);
                                }
                            }

                            List<ShowItemModel.ShowItemSub> data = mAdapter.getData();
                            // Ends paging once the loaded count reaches the expected total.
                            // Example: with a total of 12 and 5 items per response, counts go 5,
                            // 10, 15; page advances twice, then isBottom is set.
                            if(data != null && data.size() >= shaidan_count) {
                                state.isBottom = true;
                            } else {
                                state.page++;
                            }
                        } else {
                            state.isBottom = true;
                        }
                    }
                }

                // Runs after isBottom is updated, so the footer text matches the new state.
                hideLoadingFooter();
                state.isRequestServer = false;
            }
        });
    }


    private void showLoadingFooter() {
        footerProgressBar.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.GONE);
        mFooterTV.setText(getResources().getString(R.string.danbao_text_shaidan_loading));
    }

    /**
     * Chooses footer text from the end flag: at the end with no items it shows the "none" string,
     * at the end with items the "no more" string, and otherwise the "more" string with the arrow.
     */
    private void hideLoadingFooter() {
        footerProgressBar.setVisibility(View.GONE);
        if(state.isBottom) {
            String text = "";
            if(mAdapter.getCount() == 0) {
                text = getResources().getString(R.string.danbao_text_no_shaidan);
                mFooterTV.setVisibility(View.VISIBLE);
            } else {
                text = getResources().getString(R.string.danbao_text_no_more_shaidan);
                mFooterTV.setVisibility(View.VISIBLE);
            }
            mFooterTV.setText(text);
            arrow.setVisibility(View.GONE);
        } else {
            mFooterTV.setText(getResources().getString(R.string.danbao_text_more_shaidan));
            arrow.setVisibility(View.VISIBLE);
        }
    }

    private void showReloadView() {
        // Added to the root once; a tap hides it and retries through loadData.
        if(this.mReloadView == null) {
            mReloadView = View.inflate(getActivity(), R.layout.app_reload_layout, null);
            View view = mReloadView.findViewById(R.id.reload_view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mReloadView.setVisibility(View.GONE);
                    loadData();
                }
            });

            mDanBaoShowRoot.addView(mReloadView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }

        if(mReloadView.getVisibility() != View.VISIBLE) {
            mReloadView.setVisibility(View.VISIBLE);
        }
    }
    
    private void loadData() {
        getItemList();
    }
}
