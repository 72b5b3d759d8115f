/*
 * Shows a paged list of buyer comments for one item, under a header that holds the average score,
 * per-tag progress bars and a row of filter tabs. onCreate takes the item ids from the
 * MainActivity message picked by the "mode" and "pos" arguments. onCreateView then builds the
 * list, and loadData sends three GET requests, each guarded by its own RequestState flag so that a
 * second call while one is running is ignored. The full-screen loading view is shown by the tag
 * request and is hidden only once all three flags are clear. Scrolling to the end and tapping a
 * filter tab both go through getBuyerComment, which appends pages to the adapter until a short
 * page marks the end.
 */
package com.valnorix.hd.danbao.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.model.CommentLevelModel;
import com.valnorix.hd.app.model.CommentTagModel;
import com.valnorix.hd.app.model.CommentTagModel.TagsInfo;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.ItemCommentList;
import com.valnorix.hd.app.model.ItemCommentList.Comment;
import com.valnorix.hd.danbao.adapter.DanBaoCommentAdapter;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestListener;
import com.valnorix.hd.net.Request.RequestState;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DanBaoCommentFragment extends Fragment implements OnClickListener {
	private final String TAG = "DanBaoCommentFragment";
	private String mTwitterId;
	/**
	 * Passed unchanged as the "r" parameter of every comment-list request.
	 */
	private String r;
	private String goodId;
	/**
	 * Set once the tag progress rows have been added, so later layout passes of the header do not
	 * add them again; nothing in this class clears it.
	 */
	private boolean isCreate;
	private ListView mCommentList;
	private RelativeLayout mCommentRoot;
	private ViewGroup mHeader;
	private ViewGroup mFooter;
	private TextView mFooterTV;
	private View arrow;
	private ProgressBar pb;
	/**
	 * Back-to-top button, shown after an upward scroll and hidden after a downward one.
	 */
	private View mTopBtn;
	private DanBaoCommentAdapter mAdapter;
	private View mLoadingView;
	private View mReloadView;
	
	private View header_content;

	/**
	 * Paging state of the comment list: the page to ask for next, whether the last page has been
	 * reached, and whether a request is in flight.
	 */
	private RequestState state;
	/**
	 * In-flight flags of the tag and level requests; only their isRequestServer field is read
	 * here.
	 */
	private RequestState temp_state_tag;
	private RequestState temp_state_level;
	/**
	 * Key of the selected filter tab, sent as filter_point; 0 until a tab is clicked.
	 */
	private int currentComment = 0;
	
	/**
	 * Level tab views in the order they were added, so resetTab can restyle them.
	 */
	private ArrayList<View> viewList;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void hideLoading() {
		// Three requests share one loading view, so it is hidden only when the last of them
		// finishes, whatever order they return in.
		if (!state.isRequestServer && !temp_state_tag.isRequestServer && !temp_state_level.isRequestServer) {
			hideLoadingView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mActivity = (MainActivity) activity;
			if (mActivity != null && bundle != null) {
				// Missing arguments default to -1; if no message is found, the ids stay null and
				// loadData sends nothing.
				int pos = bundle.getInt("pos", -1);
				int mode = bundle.getInt("mode", -1);
				HotMessage message = mActivity.getMessageByIndex(mode, pos);
				if (message != null) {
					mTwitterId = message.twitter_id;
					r = message.r;
					goodId = message.twitter_goods_id;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.trace(TAG, "--onInitView--");
		View view = View.inflate(getActivity(), R.layout.danbao_buyer_commentlist_layout, null);
		initView(view);
		// The request states must exist before loadData runs, because every request method and
		// hideLoading read them.
		state = new RequestState("item/comment_list");
		temp_state_tag = new RequestState("item/goods_tag");
		temp_state_level = new RequestState("item/comment_filter_total");
		loadData();
		return view;
	}

	private void loadData() {
		// Without a twitter id nothing is requested; the tag request uses goodId and the other two
		// use mTwitterId.
		if (StringUtils.isNotBlank(mTwitterId)) {
			Debug.trace(TAG, "--goodId-->"+goodId);
			getItemTag(goodId);
			getLevelTag(mTwitterId);
			getBuyerComment(mTwitterId,String.valueOf(currentComment));
		}
	}

	private void initView(View view) {
		mCommentRoot = (RelativeLayout) view.findViewById(R.id.danbao_comment_root);
		mCommentList = (ListView) view.findViewById(R.id.danbao_comment_list);
		mHeader = (ViewGroup) View.inflate(getActivity(), R.layout.buyer_comment_header, null);
		header_content=mHeader.findViewById(R.id.header_content);
		// The header body stays hidden until showHeader has data to fill it.
		header_content.setVisibility(View.GONE);
		viewList = new ArrayList<View>();
		
		// Header and footer count as list items, so list positions and getCount include them.
		mCommentList.addHeaderView(mHeader);
		mFooter = (ViewGroup) View.inflate(getActivity(), R.layout.commnets_footer, null);
		mFooterTV = (TextView) mFooter.findViewById(R.id.tv);
		arrow = mFooter.findViewById(R.id.arrow);
		pb = (ProgressBar) mFooter.findViewById(R.id.pb);
		mCommentList.addFooterView(mFooter);

		mTopBtn = view.findViewById(R.id.to_top_btn);
		mTopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mCommentList.setSelection(0);
			}
		});
		
		mCommentList.setOnScrollListener(new OnScrollListener() {
			// Last visible position noted when a touch scroll starts, compared with the one at
			// rest to tell the direction.
			private int mVisibleIndex = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int lastVisibleIndex = view.getLastVisiblePosition();
					// Example: the scroll starts with position 20 last visible and ends with 12,
					// so the list moved up and the top button shows.
					if (mVisibleIndex > lastVisibleIndex) {
						Debug.trace("RJ", "--scroll up--");
						mTopBtn.setVisibility(View.VISIBLE);
					} else {
						Debug.trace("RJ", "--scroll down--");
						mTopBtn.setVisibility(View.GONE);
					}

					// getCount includes the footer, so this holds once the footer is on screen;
					// getBuyerComment itself drops the call while a request runs or after the last
					// page.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						Debug.debug("RWJ", "---currentComment--"+currentComment);
						getBuyerComment(mTwitterId,String.valueOf(currentComment));
					}
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					mVisibleIndex = view.getLastVisiblePosition();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		mAdapter = new DanBaoCommentAdapter(getActivity());
		mCommentList.setAdapter(mAdapter);
	}

	private void showReloadView() {
		// Inflated and added to the root only once; later calls just make it visible again.
		if (mReloadView == null) {
			mReloadView = View.inflate(getActivity(), R.layout.app_reload_layout, null);
			View view = mReloadView.findViewById(R.id.reload_view);
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Hides the overlay and retries all three requests.
					mReloadView.setVisibility(View.GONE);
					loadData();
				}
			});
			mCommentRoot.addView(mReloadView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		if (mReloadView.getVisibility() != View.VISIBLE) {
			mReloadView.setVisibility(View.VISIBLE);
		}
	}

	private void getBuyerComment(String twitter_id, final String filter_point) {
		// At most one comment request runs at a time, and none is sent after the last page.
		if (state.isRequestServer)
			return;
		if (state.isBottom)
			return;

		state.isRequestServer = true;
		showLoadingFooter();
		// The page number is captured so the reply can be matched against state.page, which
		// resetState may have set back to 0 in the meantime.
		final int page = state.page;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tid", twitter_id));
		params.add(new BasicNameValuePair("page", String.valueOf(state.page)));
		// filter is always sent as 1; filter_point carries the selected tab key.
		params.add(new BasicNameValuePair("filter", "1"));
		params.add(new BasicNameValuePair("filter_point", filter_point));
		params.add(new BasicNameValuePair("r", r));
		Request.doAsyncRequestWithHandlder(params, state.reqeustURL, "GET", new RequestListener() {
			public void onComplete(String response) {
				// If the fragment is no longer attached to an activity, the reply is ignored.
				if (getActivity() == null) {
					return;
				}
				state.isRequestServer = false;
				hideLoading();
				// A reply for a list that a filter tab has since emptied is dropped, and the list
				// is asked for again (also when it fails).
				if (page != state.page || !filter_point.equals(String.valueOf(currentComment))) {
					getBuyerComment(mTwitterId, String.valueOf(currentComment));
					return;
				}
				if (! TextUtils.isEmpty(response)) {
					
					ItemCommentList itemCommentList = new Gson().fromJsonWithNoException(response, ItemCommentList.class);
					if ( itemCommentList!= null &&
							itemCommentList.data != null &&
							itemCommentList.data.comments != null) {
						// New comments are appended, so pages accumulate until resetState clears
						// the list.
						mAdapter.getData().addAll(itemCommentList.data.comments);
							
						// Called after the append, because showHeader does nothing while the
						// adapter is empty.
						showHeader(itemCommentList);
						state.page++;
						// A page with fewer than 10 comments is taken as the last: a reply of 7
						// sets isBottom and stops later scroll loads, while a reply of exactly 10
						// leaves paging open until a later page comes back short.
						if (itemCommentList.data!=null&&itemCommentList.data.comments!=null&&itemCommentList.data.comments.size() < 10) {
							state.isBottom = true;
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				// The footer text follows isBottom and the adapter count; a reply without a
				// comment list neither advances the page nor ends paging, so the load-more text
				// shows.
				hideLoadingFooter();
			}

			public void onException(RequestException e) {
				if (getActivity() == null) {
					return;
				}
				state.isRequestServer = false;
				hideLoading();
				// Same stale check as in onComplete, so a failed request for an old filter or page
				// is followed by a request for the current one.
				if (page != state.page || !filter_point.equals(String.valueOf(currentComment))) {
					getBuyerComment(mTwitterId, String.valueOf(currentComment));
					return;
				}
				// On failure the page is not advanced, so the next scroll to the end asks for the
				// same page.
				hideLoadingFooter();
			}
		});
	}

	private void showHeader(ItemCommentList itemCommentList) {
		if (itemCommentList == null) {
			return;
		}
		// Needs points in the reply; otherwise the header is left as it was.
		if (itemCommentList.data == null || itemCommentList.data.points == null) {
			return;
		}
		if (mAdapter.getCount() == 0) {
			return;
		}
		TextView score = (TextView) mHeader.findViewById(R.id.score);
		// Average score followed by a suffix character.
		score.setText(String.valueOf(itemCommentList.data.points.avg) + "分");

		TextView totalComment = (TextView) mHeader.findViewById(R.id.total_comment_count);
		// The count shown is the size of this reply's comment list.
		totalComment.setText("(共" + itemCommentList.data.comments.size() + "人评价)");

		RatingBar rb = (RatingBar) mHeader.findViewById(R.id.ratingbar);
		rb.setRating(itemCommentList.data.points.avg);
		
		header_content.setVisibility(View.VISIBLE);
	}

	private void getItemTag(String good_id) {
		// Without a network the reload overlay is shown instead; loadData still calls the other
		// two requests, which make no such check.
		if (!Request.isNetworkAvailable(getActivity(), false)) {
			showReloadView();
			return;
		}

		if (temp_state_tag.isRequestServer) {
			return;
		}

		temp_state_tag.isRequestServer = true;

		// Only this request shows the full-screen loading view; the other two only take part in
		// hiding it through hideLoading.
		showLoadingView();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id", good_id));
		Request.doAsyncRequestWithHandlder(params, temp_state_tag.reqeustURL, "GET", new RequestListener() {
			// An error only clears the flag, and the header gets no tag rows.
			public void onException(RequestException e) {
				temp_state_tag.isRequestServer = false;
				hideLoading();
			}

			public void onComplete(String response) {
				temp_state_tag.isRequestServer = false;
				hideLoading();
				if (! TextUtils.isEmpty(response)) {
					final CommentTagModel tagList = new Gson().fromJsonWithNoException(response, CommentTagModel.class);
					
						if (tagList != null && tagList.data != null) {
							if (tagList.data.tInfos != null && tagList.data.tInfos.total_tags != null) {
								
								if(mHeader != null) {
									
						
							// Rows are built during a layout pass of the header's rating bar, once
							// the header views are laid out; the listener stays registered, so
							// isCreate keeps it from adding rows on every later pass.
							mHeader.findViewById(R.id.ratingbar).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								
								public void onGlobalLayout() {
									if(!isCreate) {
										
										LinearLayout container = (LinearLayout) mHeader.findViewById(R.id.progree_container);
										
										// total_tags is the maximum of every bar, so each bar
										// shows its tag count as a share of that total.
										int max = Integer.parseInt(tagList.data.tInfos.total_tags);
										int size = tagList.data.tInfos.tags_info.size();
										int rowNum = 0;  //  横行的个数
										
										// Two tags per row, rounding up: 5 tags give 3 rows.
										if(size % 2 == 0) {
											rowNum = size / 2;
										}else {
											rowNum = size / 2 + 1;
										}
										int marginTop = DisplayUtil.dipToPixels(getActivity(), 10);
										for(int i = 0; i < rowNum; i++) {
											// Row i covers tags 2i to 2i+1, cut at the last tag:
											// with 5 tags, row 2 covers only index 4.
											int fromIndex = i * 2;  //  当前横行标签的起始值 
											int toIndex = (i + 1) * 2 - 1;  ///  当前横行标签的结束值
											if(toIndex >= size) {
												toIndex = size - 1;
											}
											
											LinearLayout horizontalLayout = new LinearLayout(getActivity());
											
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
											
											horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
											
											// Rows after the first are spaced 10dp apart.
											if(i > 0) {   //  当i = 0时  不加
												params.topMargin = marginTop;
											}
											
											for(int j = fromIndex; j <= toIndex; j++) {
												TagsInfo info  = tagList.data.tInfos.tags_info.get(j);
												if(info != null) {
													
													View view = View.inflate(getActivity(), R.layout.danbao_comment_progress_lay, null);
													
													// Width 0 with weight 1 splits a row equally between
													// its cells; a lone cell in the last row takes the
													// full width.
													LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
													p.weight = 1;
													view.setLayoutParams(p);
													
													TextView progressLabel = (TextView) view.findViewById(R.id.progress_label_name);
													progressLabel.setText(info.content);
													
													ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_view);
													TextView progressNum = (TextView) view.findViewById(R.id.progress_num);
													pb.setMax(max);
													
													// A count that is not a number is logged, and the
													// bar stays at 0 with its number text unset.
													try {
														
														int progress = Integer.parseInt(info.tag_count);
														pb.setProgress(progress);
														
														progressNum.setText(String.valueOf(progress));
														
													} catch (Exception e) {
														Debug.warn(TAG, e.getMessage());
													}
													horizontalLayout.addView(view);
												}
											}
											
											container.addView(horizontalLayout, params);
										}
										
										isCreate = true;
									}
								}
							});
								}
							}
						}
					}
				}
		});
	}

	private void getLevelTag(String twitter_id) {

		// This request shows no loading view and checks no network; it only clears its flag and
		// calls hideLoading.
		if (temp_state_level.isRequestServer) {
			return;
		}
		temp_state_level.isRequestServer = true;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tid", twitter_id));
		Request.doAsyncRequestWithHandlder(params, temp_state_level.reqeustURL, "GET", new RequestListener() {
			// A failed request hides the whole tab row.
			public void onException(RequestException e) {
				Debug.trace("RWJ", "--getLevelTag--exception--");
				temp_state_level.isRequestServer = false;
				hideLoading();
				if(mHeader != null) {
					mHeader.findViewById(R.id.comment_level).setVisibility(View.GONE);
				}
			}

			public void onComplete(String response) {
				if (getActivity() == null) {
					return;
				}
				temp_state_level.isRequestServer = false;
				hideLoading();
				if (! TextUtils.isEmpty(response)) {
					CommentLevelModel levelsList = new Gson().fromJsonWithNoException(response, CommentLevelModel.class);
					if (levelsList != null && levelsList.data != null && !levelsList.data.isEmpty()) {
						Context context = getActivity();
						if(mHeader!=null) {
							
							mHeader.findViewById(R.id.comment_level).setVisibility(View.VISIBLE);
							// viewList is refilled from this reply so that resetTab styles these
							// tabs.
							viewList.clear();
							LinearLayout comment_level_layout = (LinearLayout) mHeader.findViewById(R.id.comment_level);
							View level_view;
							// Each level tab gets an equal share of the root width after 15dp
							// padding on both sides and 1dp per gap between tabs. For example,
							// with a 600px root, density 2 and 3 levels: (600 - 30*2 - 2*2) / 3 =
							// 178px each. An empty level list hides the row instead.
							int width = (mCommentRoot.getWidth()
									- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
											context.getResources().getDisplayMetrics()) * 2 
									- (levelsList.data.size() - 1) * (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 1,
											context.getResources().getDisplayMetrics()))
									/ levelsList.data.size();
							LinearLayout.LayoutParams params_nooffset = new LinearLayout.LayoutParams(width,
									(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, context
											.getResources().getDisplayMetrics()));
							LinearLayout.LayoutParams params_offset = new LinearLayout.LayoutParams(width,
									(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, context
											.getResources().getDisplayMetrics()));
							// Every tab but the first is moved 1dp left, so the borders of
							// neighbouring tabs overlap by the 1dp gap allowed for in the width.
							params_offset.leftMargin = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
									.getDisplayMetrics());
							for (int i = 0; i < levelsList.data.size(); i++) {
								level_view = View.inflate(context, R.layout.comment_level_item, null);
								// The backgrounds set here are replaced by resetTab at the end,
								// which picks each shape from the tab's key rather than its index.
								if (i == 0) {
									level_view.setBackgroundResource(R.drawable.comment_view_leftround_nofocus);
									((TextView)level_view.findViewById(R.id.comment_num)).setVisibility(View.INVISIBLE);
									level_view.setLayoutParams(params_nooffset);
								} else if (i == levelsList.data.size() - 1) {
									level_view.setBackgroundResource(R.drawable.comment_view_noround_nofocus);
									level_view.setLayoutParams(params_offset);
								} else {
									level_view.setBackgroundResource(R.drawable.comment_view_rightround_nofocus);
									level_view.setLayoutParams(params_offset);
								}
								((TextView)level_view.findViewById(R.id.comment_text)).setText(levelsList.data.get(i).name);
								// Counts over 99 are capped: 120 shows as (99+), while 45 shows as
								// (45).
								if (Integer.parseInt(levelsList.data.get(i).total) > 99) {
									((TextView)level_view.findViewById(R.id.comment_num)).setText("(99+)");
								} else {
									((TextView)level_view.findViewById(R.id.comment_num)).setText("(" + levelsList.data.get(i).total + ")");
								}	
								// The level key is kept as the view tag; onClick and resetTab
								// parse it as an int.
								level_view.setTag(levelsList.data.get(i).key);
								Log.v("setkey", String.valueOf(levelsList.data.get(i).key));
								level_view.setOnClickListener(DanBaoCommentFragment.this);
								viewList.add(level_view);
								comment_level_layout.addView(level_view);
							}
						}
						// Highlights the tab whose key equals currentComment and greys the rest.
						resetTab();
						
					} else {
						// An empty or unparsable level list hides the tab row.
						if(mHeader!=null) {
							mHeader.findViewById(R.id.comment_level).setVisibility(View.GONE);
						}
					}
				} else {
					if(mHeader!=null) {
						mHeader.findViewById(R.id.comment_level).setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Loading state of the footer: spinner on, arrow off.
	 */
	private void showLoadingFooter() {
		pb.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.GONE);
		mFooterTV.setText(getResources().getString(R.string.danbao_text_comment_loading));
	}

	private void hideLoadingFooter() {
		pb.setVisibility(View.GONE);
		// One of three footer texts: more to load, with the arrow; no comments, when the list is
		// empty at the end; or no more comments.
		if (!state.isBottom) {
			mFooterTV.setText(getResources().getString(R.string.danbao_text_more_comment));
			arrow.setVisibility(View.VISIBLE);
		} else {
			String text;
			if (mAdapter.getCount() == 0) {
				text = getResources().getString(R.string.danbao_text_no_comment);
			} else {
				text = getResources().getString(R.string.danbao_text_no_more_comment);
			}
			mFooterTV.setText(text);
			arrow.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		// The tag is the level key set in getLevelTag; keys 0 to 4 switch the filter, and any
		// other key is ignored.
		switch (Integer.parseInt(v.getTag().toString())) {
		case 0:
			resetState(0);
			break;
		case 1:
			resetState(1);
			break;
		case 2:
			resetState(2);
			break;
		case 3:
			resetState(3);
			break;
		case 4:
			resetState(4);
			break;
		default:
			break;
		}
	}
	private void resetState(int i) {
		// The list is emptied first, so the first page of the new filter starts a fresh list.
		List<Comment> data = mAdapter.getData();
		if(data != null){
			data.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Paging starts over at page 0 with the end flag cleared.
		state.page = 0;
		state.isBottom = false;
		// getBuyerComment returns without fetching if a previous comment request is still running.
		// That request's reply is then dropped and the new filter asked for.
		getBuyerComment(mTwitterId,String.valueOf(i));
		// Set after the request is sent; that request already carries i as filter_point, and its
		// reply is checked against this value.
		currentComment = i;
		// Restyles the tabs for the new selection.
		resetTab();
	}

	private void showLoadingView() {
		// Created and added to the root only once, centered over it.
		if (mLoadingView == null) {
			mLoadingView = View.inflate(getActivity(), R.layout.app_loading_layout, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			mCommentRoot.addView(mLoadingView, params);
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
	 * Styles each tab by its key. Key 0 gets a left-rounded background, the key equal to the last
	 * index gets a right-rounded one, and every other key gets a square one. The selected key uses
	 * the focus drawables and highlight colours. Example: with 3 tabs keyed 0 to 2 and
	 * currentComment 1, tab 1 gets the square focus background, while tabs 0 and 2 get the left
	 * and right unfocused ones.
	 */
	private void resetTab() {
		for(int i = 0; i< viewList.size(); i++) {
			View view = viewList.get(i);
			int m = Integer.parseInt(view.getTag().toString());
			if(m == currentComment) {
				if(m == 0) {
					view.setBackgroundResource(R.drawable.comment_view_leftround_focus);
				}else if(m == viewList.size() - 1) {
					view.setBackgroundResource(R.drawable.comment_view_rightround_focus);
				}else {
					view.setBackgroundResource(R.drawable.comment_view_noround_focus);
				}
				((TextView)view.findViewById(R.id.comment_num)).setTextColor(getResources().getColor(R.color.comment_display_num));
				((TextView)view.findViewById(R.id.comment_text)).setTextColor(getResources().getColor(R.color.white));
			}else {
				if(m == 0) {
					view.setBackgroundResource(R.drawable.comment_view_leftround_nofocus);
				}else if(m == viewList.size() - 1) {
					view.setBackgroundResource(R.drawable.comment_view_rightround_nofocus);
				}else {
					view.setBackgroundResource(R.drawable.comment_view_noround_nofocus);
				}
				((TextView)view.findViewById(R.id.comment_num)).setTextColor(getResources().getColor(R.color.color_tip1));
				((TextView)view.findViewById(R.id.comment_text)).setTextColor(getResources().getColor(R.color.title_color));
			}
		}
	}
}
