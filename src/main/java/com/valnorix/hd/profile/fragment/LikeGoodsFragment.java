/*
 * Shows the user's liked items as a four-column photo wall, with pull-to-refresh and load-more on
 * scroll. Each load goes through requestData, which picks one of two request states by login
 * status. Logged in, it pages through profile/feed with offset, limit, type and user id; logged
 * out, it sends the liked ids stored in preferences to twitter/show_poster. Responses are parsed
 * into the shared static list DataCenter.mMeLikeMessage, the wall is filled from that list, and
 * refresh and onDestroy clear it. The request state carries the paging offset, the end-of-list
 * flag and an in-flight flag that keeps each state to one request at a time.
 */
package com.valnorix.hd.profile.fragment;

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
import com.valnorix.hd.view.HomeTabView;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LikeGoodsFragment extends Fragment implements PhotoScrollView.ScrollMomentListener,RefreshView.Listener,HomeTabView.TabIndicator{
	private PhotoWallView wall;
	private PhotoScrollView scrollView;
	private RefreshView refreshView;
	/**
	 * Each state keeps its own offset and flags, so logging in or out switches to the other
	 * state's paging rather than resetting it.
	 */
	private final Request.RequestState ONLINVE_STATE=new Request.RequestState("profile/feed");
	private final Request.RequestState OFFLINE_STATE=new Request.RequestState("twitter/show_poster");
	private Request.RequestState state=ONLINVE_STATE;
	private String targetClassName="";
	private int limit=30;//默认每页显示的个数
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView();
	}
	
	View initView(){
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.poster_fragment_layout, null);
		scrollView= (PhotoScrollView) view.findViewById(R.id.scrollview);
		refreshView= (RefreshView) view.findViewById(R.id.refresh);
		refreshView.setListener(this);
		wall=new PhotoWallView(getActivity());
		wall.setColumn(4);
		wall.setShowInfo(true);
		scrollView.setView(null,wall,null);
		scrollView.setScrollMomentListener(this);
		// The host activity must implement View.OnClickListener, or this cast throws
		// ClassCastException.
		view.findViewById(R.id.to_top).setOnClickListener((View.OnClickListener) getActivity());
		targetClassName=this.getClass().getSimpleName();
		requestData(true);
		return view;
	}
	private int scrollY;
	@Override
	public void onResume() {
		if(scrollY!=scrollView.getScrollY()){
			// Posting defers the scroll so it runs after the views are laid out.
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
					scrollView.scrollTo(0, scrollY);					
				}
			});
		}
		// An empty shared list, as after onDestroy cleared it, triggers a non-refresh load.
		if (DataCenter.mMeLikeMessage.size()==0) {
			requestData(false);
		}
		super.onResume();
	}
	
	private void requestData(final boolean refresh){
		if (ValnorixPrefences.isLogin(getActivity())) {
			state=ONLINVE_STATE;
		}else {
			state=OFFLINE_STATE;
		}
		// While a request for this state is still in flight the call does nothing, so repeated
		// bottom-scroll events don't send duplicate pages.
		if (!state.isRequestServer) {
			if(refresh){
				state.isBottom=false;
				// The old offset is kept so a failed refresh can put it back in onException.
				state.last_offset=state.offset;
				state.offset=0;
				state.page=0;
			}
			if (!state.isBottom) {
				state.isRefresh=refresh;
				state.isRequestServer=true;
				scrollView.showBottomView(true);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				if (state==ONLINVE_STATE) {
					params.add(new BasicNameValuePair("offset", String
							.valueOf(state.offset)));
					params.add(new BasicNameValuePair("limit", String
							.valueOf(limit)));
					params.add(new BasicNameValuePair("type", String.valueOf("like")));
					params.add(new BasicNameValuePair("userid", ValnorixPrefences.getUserID(getActivity())));
				}else {
					String localTwitterId=ValnorixPrefences.getLikedTwitterIds(getActivity());
					params.add(new BasicNameValuePair("tids", localTwitterId));
				}
				wall.prepareParamters(state,ParcelUtil.makeParcelAble(params),targetClassName,"data",true);
				Request.doAsyncRequestWithHandlder(params, state.reqeustURL,
						"GET", new Request.RequestListener() {

							@Override
							public void onException(Request.RequestException e) {
								// Only a refresh rolls back its offset; clearing isRequestServer
								// lets the next scroll or pull retry.
								if(state.isRefresh){
									state.isRefresh=false;
									state.offset=state.last_offset;
									refreshView.close();
								}
								state.isRequestServer = false;
							}

							@Override
							public void onComplete(String response) {
								if (!TextUtils.isEmpty(response)) {
									// On refresh the wall and shared list are emptied before
									// parsing, so the new first page replaces the old items
									// instead of being appended to them.
									if (state.isRefresh) {
										wall.refresh(true);
										DataCenter.mMeLikeMessage.clear();
									}
									state.response=response;
									ParseResponseUtils.parseConent(state, limit, "data", DataCenter.mMeLikeMessage);
									// The whole shared list is passed, not only the new page.
									wall.addTiles(DataCenter.mMeLikeMessage,30007);
									
									if (state.isBottom) {
										scrollView.showNoMoreView();
									}
								}
								// These resets run even for an empty response, so the state never
								// stays marked in flight.
								state.isRefresh=false;
								state.isRequestServer=false;
								state.response="";
								if (state.isBottom) {
									scrollView.showNoMoreView();
								}else {
									scrollView.showBottomViewInUIThread(false);
								}
								refreshView.close();
							}

						});
			}
		}
	}
	
	public interface toTopListener{
			public void clickTop();
	}

	@Override
	public void onRefresh() {
		requestData(true);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void showToTapBar(boolean visible) {
		if(visible){
			if (getView().findViewById(R.id.to_top)!=null) {
			getView().findViewById(R.id.to_top).setVisibility(View.VISIBLE);
			}
		}else if(getView().findViewById(R.id.to_top)!=null){
			getView().findViewById(R.id.to_top).setVisibility(View.GONE);
		}
	}

	@Override
	public void toTheViewTop() {
		if (getView().findViewById(R.id.to_top)!=null) {
			getView().findViewById(R.id.to_top).setVisibility(View.GONE);
		}
		
	}

	@Override
	public void toTheViewButtom() {
		requestData(false);
	}
	
	@Override
	public void onDestroy() {
	   // The list is static, so clearing it here keeps the next instance from starting with these
	   // items.
	   DataCenter.mMeLikeMessage.clear();
		super.onDestroy();
	}

	@Override
	public String getName() {
		return "我的喜欢";
	}

	
}
