/*
 * Runs the top-level category screen: a horizontal strip of root categories above a content area
 * that holds a CategoryTreasureFragment. The root list lives in DataCenter.categoryRootMessage and
 * is shared with the child fragment, which indexes it by the same position. The list is fetched
 * when it is empty, with a local recommend entry placed at position 0. Tapping an entry passes
 * that entry's nid and the fetched r to the child before asking it to show that position.
 */
package com.valnorix.hd.category.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.category.adapter.NavigationRootAdapter;
import com.valnorix.hd.category.model.CategoryFetch;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.view.HorizontalListView;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CategoryFragment extends BaseFragment implements View.OnClickListener
{
  /**
   * Content pane. Its show(position) indexes the same shared root list, so positions here and
   * there must match.
   */
  public CategoryTreasureFragment fragment;
  private View view;

  private Gson gson = new Gson();
  /**
   * Tracks whether the root request is in flight, so repeated onResume or reload calls do not
   * start a second one.
   */
  private Request.RequestState rootState = new Request.RequestState("navigation/root");
  private NavigationRootAdapter rootAdapter;

  @Override
  public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.find_treasure_layout, null);
    initView(view);
    return view;
  }

  void initView(View view)
  {
    view.findViewById(R.id.search_view).setOnClickListener(this);

    HorizontalListView mHorizontalListView = (HorizontalListView) view.findViewById(R.id.root_gridview);

    rootAdapter = new NavigationRootAdapter(mActivty, DataCenter.categoryRootMessage);
    mHorizontalListView.setAdapter(rootAdapter);
    mHorizontalListView.setOnItemClickListener(rootClickListener);

    fragment = new CategoryTreasureFragment();

    FragmentTransaction transaction = mActivty.getFragmentManager().beginTransaction();
    // The child is added at once but only gets content through show, after the root list has
    // loaded.
    transaction.add(R.id.treasure_container, fragment).commit();
  }

  @Override
  public void onResume()
  {

    // Fetches only while the shared list is empty. Entries are appended rather than replaced, so a
    // filled list is reused across resumes.
    if (DataCenter.categoryRootMessage.size() == 0)
    {
      getNavigationRootMessage();
    }

    super.onResume();
  }

  @Override
  public TitleBarView setTitleView(TitleBarView titleBarView)
  {
    return null;
  }

  @Override
  protected void loadData()
  {
    showLoadingView();

  }

  @Override
  protected void reloadData()
  {
    hideReloadView();
    // The failure path hid the root view, so it is made visible again before retrying.
    view.setVisibility(View.VISIBLE);
    getNavigationRootMessage();

  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {

      default:
        break;
    }
  }

  AdapterView.OnItemClickListener rootClickListener = new AdapterView.OnItemClickListener()
  {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Arguments must be set before show, because the child reads nid, pos and r from them when
      // it requests this category.
      CategoryFetch.CategoryItem item = DataCenter.categoryRootMessage.get(position);
      Bundle bundle = new Bundle();
      bundle.putString("nid", item.nid);
      bundle.putString("pos", "");
      bundle.putString("r", r);
      fragment.setArguments(bundle);
      fragment.show(position);
      rootAdapter.setCurrentSelection(position);
    }
  };

  private String r;

  private void getNavigationRootMessage()
  {
    if (!rootState.isRequestServer)
    {
      rootState.isRequestServer = true;
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      Request.doAsyncRequestWithHandlder(params, rootState.reqeustURL, "GET", new Request.RequestListener()
      {

        @Override
        public void onException(Request.RequestException e)
        {
          // Clearing the flag lets a retry from the reload view start a new request.
          rootState.isRequestServer = false;
          hideLoadingView();
          showReloadView();
          view.setVisibility(View.GONE);

        }

        @Override
        public void onComplete(String response)
        {
          hideProgressBar();
          if (!TextUtils.isEmpty(response))
          {
            CategoryFetch model = gson.fromJsonWithNoException(response, CategoryFetch.class);
            if (model != null && model.itemList != null && model.itemList.size() > 0)
            {
              r = model.r;
              // A local entry with only a name goes first, so position 0 means the recommend list
              // and server items start at 1. The child fetches position 0 from a different path.
              CategoryFetch.CategoryItem recommend = new CategoryFetch.CategoryItem();
              recommend.word_name = "推荐";
              DataCenter.categoryRootMessage.add(recommend);

              DataCenter.categoryRootMessage.addAll(model.itemList);
              rootAdapter.setR(model.r);
              rootAdapter.notifyDataSetChanged();
              // Shows position 0, the recommend entry, once the list exists.
              fragment.show(0);
            }
          }
          // The flag is reset after every response, including an empty or unparsable one. That
          // case leaves the list empty, so the next onResume fetches again.
          rootState.isRequestServer = false;
        }
      });
    }

  }

  private void hideProgressBar()
  {
    hideLoadingView();

  }

}
