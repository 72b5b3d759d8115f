/*
 * Shows a set of pictures in a swipeable banner, opening at a chosen picture. onCreate reads the
 * picture list and the starting index from the fragment arguments. onResume wraps each picture in
 * an AdEntity, hands them to the banner, and then posts a short task that re-lays out the banner
 * and updates its item state. loadData and reloadData are empty because all the data comes from
 * the arguments.
 */
package com.valnorix.hd.danbao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.R;
import com.valnorix.hd.app.model.ShowItemModel;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.UIUtils;
import com.valnorix.hd.view.AdEntity;
import com.valnorix.hd.view.HomeBannerAdView;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class DanBaoBigImageFragment extends BaseSecondFragment {

	private HomeBannerAdView mBannerView;
	private List<ShowItemModel.ItemPicInfo> picInfos;
	private int selectPos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// If no arguments are given, picInfos stays null and selectPos stays -1, and onResume
			// needs both to be valid.
			picInfos = bundle.getParcelableArrayList("pics");
			selectPos = bundle.getInt("select");
		}
	}

	@Override
	public View onInitView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(mActivty, R.layout.danbao_big_image_layout, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mBannerView = (HomeBannerAdView) view.findViewById(R.id.banner_view);
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		return null;
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void reloadData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume from the same picInfos.
		List<AdEntity> entitys = new ArrayList<AdEntity>();
		// info is final so each anonymous AdEntity can return its own picture's URL and size.
		for (final ShowItemModel.ItemPicInfo info : picInfos) {
			entitys.add(new AdEntity() {

				@Override
				protected void responseClick() {
				}

				@Override
				protected String getUrl() {
					return info.pic_url;
				}

				@Override
				protected int getWidth() {
					return info.n_pic_width;
				}

				@Override
				protected int getHeigth() {
					return info.n_pic_height;
				}
			});
		}
		// selectPos must be a valid index into picInfos here.
		Debug.trace("r", "---bigimage--->"+picInfos.get(selectPos).pic_url);
		mBannerView.setContent(entitys, selectPos);
		// The 1 ms delay runs requestLayout and changeItemState only after this method returns,
		// once setContent has been applied.
		UIUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBannerView.requestLayout();
				mBannerView.changeItemState();
			}
		}, 1);
	}

}
