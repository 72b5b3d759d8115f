/*
 * Shows a page of liked items as a two-column photo wall inside a scroll view with
 * pull-to-refresh. Each request first checks login. A logged-in user gets "profile/feed" with
 * offset, limit, type and user id paging. Otherwise "twitter/show_poster" is called with the liked
 * ids stored locally. Within this class only onRefresh starts a request, always as a refresh. The
 * response is parsed into DataCenter.mMeAllMessage and added to the wall. The footer then shows
 * either a no-more view or hides the bottom view. The request state tracks the in-flight, refresh
 * and bottom flags and the paging offsets across calls.
 */
package com.valnorix.hd.danbao.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.R;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.ParcelUtil;
import com.valnorix.hd.utils.ParseResponseUtils;
import com.valnorix.hd.view.CustomTextView;
import com.valnorix.hd.view.HomeTabView;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopNewViewpagerFragment extends Fragment implements RefreshView.Listener,
        PhotoScrollView.ScrollMomentListener, HomeTabView.TabIndicator {
    
    /**
     * Both states are kept as fields, so each keeps its own offset, page and bottom flag when the
     * login state switches between them.
     */
    private final Request.RequestState ONLINE_STATE = new Request.RequestState("profile/feed");
    
    private final Request.RequestState OFFLINE_STATE = new Request.RequestState("twitter/show_poster");
    
    private Request.RequestState state = ONLINE_STATE;
    
    /**
     * Page size, sent as "limit" in the logged-in request and given to the parser.
     */
    private int limit = 30;
    
    private PhotoScrollView scrollView;
    
    private CustomTextView toTopBtn;
    
    private RefreshView refreshView;
    
    private PhotoWallView wall;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }
    
    private View initView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.shopnewviewpager_layout, null);
        scrollView = (PhotoScrollView) view.findViewById(R.id.scrollview);
        
        refreshView = (RefreshView) view.findViewById(R.id.refresh);
        refreshView.setListener(this);
        
        // The wall is built in code and placed as the middle view of the scroll view, with the
        // other two slots null.
        wall = new PhotoWallView(getActivity());
        wall.setColumn(2);
        wall.setShowInfo(true);
        scrollView.setView(null, wall, null);
        scrollView.setScrollMomentListener(this);
        return view;
    }
    
    private void requestData(boolean refreshFlag) {
        // Login is checked on every request, so logging in or out switches endpoints at the next
        // refresh.
        if (ValnorixPrefences.isLogin(getActivity())) {
            state = ONLINE_STATE;
        } else {
            state = OFFLINE_STATE;
        }
        
        // While a request is in flight, further calls are ignored.
        if (!state.isRequestServer) {
            // A refresh restarts paging and keeps the old offset in last_offset so a failed
            // refresh can restore it.
            if (refreshFlag) {
                state.isBottom = false;
                state.last_offset = state.offset;
                state.offset = 0;
                state.page = 0;
            }
            
            // A non-refresh call after the last page has been reached sends nothing.
            if (!state.isBottom) {
                state.isRefresh = refreshFlag;
                state.isRequestServer = true;
                scrollView.showBottomView(true);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                if (state == ONLINE_STATE) {
                    params.add(new BasicNameValuePair("offset", String.valueOf(state.offset)));
                    params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
                    params.add(new BasicNameValuePair("type", "like"));
                    params.add(new BasicNameValuePair("userid", ValnorixPrefences.getUserID(getActivity())));
                } else {
                    String localTwitterId = ValnorixPrefences.getLikedTwitterIds(getActivity());
                    params.add(new BasicNameValuePair("tids", localTwitterId));
                }
                // 准备参数
                wall.prepareParamters(state, ParcelUtil.makeParcelAble(params), getActivity().getClass().getSimpleName(),
                        "data", true);
                Request.doAsyncRequestWithHandlder(params, state.reqeustURL, "GET", new Request.RequestListener() {
                    
                    @Override
                    public void onException(Request.RequestException ex) {
                        // A failed refresh restores the previous offset and closes the pull
                        // header; page stays 0 and isBottom stays false.
                        if (state.isRefresh) {
                            state.isRefresh = false;
                            state.offset = state.last_offset;
                            refreshView.close();
                        }
                        state.isRequestServer = false;
                    }
                    
                    @Override
                    public void onComplete(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // On refresh the wall is cleared before new tiles are added, so the
                            // new page replaces the old content.
                            if (state.isRefresh) {
                                wall.refresh(true);
                                DataCenter.mMeLikeDressMessage.clear();
                            }
                            // The parser receives the state, so the raw response is stored on it
                            // first; isBottom is read only after parsing.
                            state.response = response;
                            ParseResponseUtils.parseConent(state, limit, "data", DataCenter.mMeAllMessage);
                            wall.addTiles(DataCenter.mMeAllMessage, 30007);
                            if (state.isBottom) {
                                scrollView.showNoMoreView();
                            } 
                        }
                        // 更新UI
                        state.isRefresh = false;
                        state.isRequestServer = false;
                        state.response = "";
                        // The footer shows the no-more view at the end of the data, otherwise the
                        // loading bottom view is hidden.
                        if (state.isBottom) {
                            scrollView.showNoMoreView();
                        } else {
                            scrollView.showBottomViewInUIThread(false);
                        }
                        refreshView.close();
                    }
                });
            }
        }
    }
    
    @Override
    public void showToTapBar(boolean show) {
        // The button is looked up in this fragment's view on each call; when the layout has no
        // to_top view nothing happens.
        if (show) {
            if (getView().findViewById(R.id.to_top) != null) {
                getView().findViewById(R.id.to_top).setVisibility(View.VISIBLE);
            }
        } else {
            if (getView().findViewById(R.id.to_top) != null) {
                getView().findViewById(R.id.to_top).setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void toTheViewTop() {
        
    }
    
    @Override
    public void toTheViewButtom() {
        
    }
    
    @Override
    public void onRefresh() {
        // Pull-to-refresh is the path here that loads data, always as a first-page refresh.
        requestData(true);
        
    }
    
    @Override
    public void onClose() {
        
    }
    
    @Override
    public String getName() {
        return "商家上新";
    }
}
