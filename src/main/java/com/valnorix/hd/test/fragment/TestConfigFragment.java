/*
 * A developer screen for choosing two server addresses, one from each string array, kept in
 * preferences under "moburl" and "dootaurl". initView reads the saved values, lets updateEnv fill
 * in the default and save them, then builds one adapter per list with the saved entry marked. A
 * single click listener serves both lists: it moves the selection and saves again on every tap, so
 * a choice is saved as soon as it is made.
 */
package com.valnorix.hd.test.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.test.adapter.EnviromentAdapter;
import com.valnorix.hd.test.model.EnviromentUrl;
import com.valnorix.hd.utils.UIUtils;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class TestConfigFragment extends BaseFragment{

	private ListView mApiList;
	private ListView mDootaList;
	
	private EnviromentAdapter mMobUrlAdapter;
	private EnviromentAdapter mDootaUrlAdapter;
	
	/**
	 * The current fields track the live selection; the pre fields keep the values as they were
	 * when the screen opened.
	 */
	private String currentMobUrl;
	private String preMobUrl;
	private List<EnviromentUrl> mobList;
	
	
	private String preDootaUrl;
	private String currentDootaUrl;

	@Override
	public View onInitView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		View v = View.inflate(mActivty, R.layout.change_api_env_layout, null);
		
		initView(v);
		
		return v;
	}
	
	private void initView(View v) {
		mApiList = (ListView) v.findViewById(R.id.mob_api_list);
		
		mDootaList = (ListView) v.findViewById(R.id.doota_api_list);
		
		
		currentMobUrl = ValnorixPrefences.getValue(UIUtils.getContext(), "moburl");
		currentDootaUrl = ValnorixPrefences.getValue(UIUtils.getContext(), "dootaurl");
		
		// This must run before the list is built, because the default it applies keeps
		// currentMobUrl non-null for the equals call at the row loop.
		updateEnv();
		
		// The snapshot is taken after the default is applied, so an empty saved value is recorded
		// as "mobapi".
		preMobUrl = currentMobUrl;
		preDootaUrl = currentDootaUrl;
		
		
		String[] mobUrls = getResources().getStringArray(R.array.moburl);
		List<EnviromentUrl> mobList = new ArrayList<EnviromentUrl>();
		
		EnviromentUrl e;
		for (String s : mobUrls) { 
			// Only an exact string match starts a row selected; if the saved value is not in the
			// array, no row is highlighted.
			e = new EnviromentUrl(s, currentMobUrl.equals(s));
			mobList.add(e);
		}
		
		mMobUrlAdapter = new EnviromentAdapter(mActivty, mobList);
		
		
		mApiList.setAdapter(mMobUrlAdapter);
		
		mApiList.setOnItemClickListener(mOnItemClickListener);
		
		
		
		
		String[] dootaUrls = getResources().getStringArray(R.array.dootaurl);
		List<EnviromentUrl> dootaList = new ArrayList<EnviromentUrl>();
		for (String s : dootaUrls) { 
			// Calling equals on the array entry tolerates a null saved value, which simply leaves
			// every row unselected.
			e = new EnviromentUrl(s, s.equals(currentDootaUrl));
			dootaList.add(e);
		}
		mDootaUrlAdapter = new EnviromentAdapter(mActivty, dootaList);
		mDootaList.setAdapter(mDootaUrlAdapter);
		// Both lists share one listener, which tells them apart by the AdapterView it receives.
		mDootaList.setOnItemClickListener(mOnItemClickListener);
		
	}
	
	private void updateEnv() {
		if(TextUtils.isEmpty(currentMobUrl)) {
            currentMobUrl = "mobapi";
        }

        ValnorixPrefences.setKey(UIUtils.getContext(), "moburl", currentMobUrl);
         
        ValnorixPrefences.setKey(UIUtils.getContext(), "dootaurl", currentDootaUrl);
	}
	
	/**
	 * The row tag written by EnviromentAdapter.getView tells the listener whether the tapped row
	 * is already selected.
	 */
	private AdapterView.OnItemClickListener  mOnItemClickListener = new AdapterView.OnItemClickListener(){
           
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long len)
		{ 
			Boolean selected = (Boolean) v.getTag();
			// Tapping the row that is already selected changes no selection.
			if(!selected) { 
				if(av == mApiList) { 
					// Resetting first keeps at most one row selected per list.
					mMobUrlAdapter.reset();
					EnviromentUrl e = (EnviromentUrl)mMobUrlAdapter.getItem(pos);
					e.setSelected(true);
					mMobUrlAdapter.notifyDataSetChanged();
					currentMobUrl = e.getUrl();
				    
				}else if(av == mDootaList) {
					mDootaUrlAdapter.reset();
					EnviromentUrl e2 = (EnviromentUrl)mDootaUrlAdapter.getItem(pos);
					e2.setSelected(true);
					mDootaUrlAdapter.notifyDataSetChanged();
					currentDootaUrl = e2.getUrl();
				}
			}
			// This runs after every tap, including unchanged ones, so preferences always hold the
			// current pair.
			updateEnv();
		}
		
	};

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView)
	{ 
		titleBarView.init(new TitleBarMode(0, 0, true)).setTitle("开发环境配置");
		return titleBarView;

	}

	@Override
	protected void loadData()
	{ 
		

	}

	@Override
	protected void reloadData()
	{

	}

}
