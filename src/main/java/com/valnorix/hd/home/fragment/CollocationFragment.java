/*
 * Shows the dress square as a vertical scroll of full-width pictures. loadData sends one DressTag
 * request at a time, guarded by isRequestServer, with the loading view shown while it runs. A
 * reply that does not parse, or that has no data, shows the reload view, whose tap calls loadData
 * again. showSquare rebuilds the list from scratch, so a refresh never doubles the pictures.
 */
package com.valnorix.hd.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.model.DressSquareModel;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.RequestFactory;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;
import com.squareup.picasso.Picasso;

/**
 * 搭配 tab: the dress square (dress/square_tag), one picture per slot; a tap opens the slot's
 * jump_url.
 */
public class CollocationFragment extends BaseFragment {

	private LinearLayout mSquareLayout;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(mActivty);
		mSquareLayout = new LinearLayout(mActivty);
		mSquareLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(mSquareLayout);
		return scrollView;
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		titleBarView.init(new TitleBarMode(0, 0, true)).setTitle(getString(R.string.tab_collocation));
		return titleBarView;
	}

	@Override
	protected void loadData() {
		// A call made while a request is in flight is dropped, not queued.
		if (isRequestServer) {
			return;
		}
		isRequestServer = true;
		showLoadingView();
		RequestFactory.DressTag(new Request.RequestListener() {

			@Override
			public void onComplete(String response) {
				// Both callbacks clear the flag first, so a later reload can send again even when
				// parsing fails.
				isRequestServer = false;
				hideLoadingView();
				// Returns null for an empty or malformed body instead of throwing.
				DressSquareModel model = mGson.fromJsonWithNoException(response, DressSquareModel.class);
				if (model == null || model.data == null) {
					showReloadView();
					return;
				}
				showSquare(model);
			}

			@Override
			public void onException(Request.RequestException e) {
				isRequestServer = false;
				hideLoadingView();
				showReloadView();
			}
		});
	}

	@Override
	protected void reloadData() {
		loadData();
	}

	private void showSquare(DressSquareModel model) {
		mSquareLayout.removeAllViews();
		// The slots are stacked in this fixed order and a null slot is skipped; for example, a
		// reply with only top and footer shows two pictures.
		DressSquareModel.DressSquareItem[] items = { model.data.top, model.data.left, model.data.right1,
				model.data.right2, model.data.bottom, model.data.footer };
		for (DressSquareModel.DressSquareItem item : items) {
			if (item == null) {
				continue;
			}
			// The items carry no r of their own; they take the reply's.
			item.r = model.r;
			mSquareLayout.addView(buildSquareItem(item));
		}
	}

	private View buildSquareItem(final DressSquareModel.DressSquareItem item) {
		ImageView imageView = new ImageView(mActivty);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// adjustViewBounds with WRAP_CONTENT height lets each picture take the height its aspect
		// ratio needs at full width.
		imageView.setAdjustViewBounds(true);
		if (StringUtils.isNotBlank(item.pic_url)) {
			Picasso.with(mActivty).load(item.pic_url).into(imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// item.r was copied from the reply in showSquare, so it is already set when the
				// tap happens.
				CommonFunc.paraseWebInternelProtocol(item.jump_url, mActivty, item.r);
			}
		});
		return imageView;
	}
}
