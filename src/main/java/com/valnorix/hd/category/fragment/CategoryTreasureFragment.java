/*
 * Shows the content for one root category at a time, as a list of five-item rows through
 * PopRecommendAdapter. show(position) looks up that category in the shared
 * DataCenter.categoryRootMessage list and uses its cached rows if it has any. Otherwise it
 * requests them: the top-word list for position 0, and the navigation tree keyed by the nid, pos
 * and r arguments for the others. Responses are split into rows of five and stored on the
 * category, and they are drawn only if that category is still current. Tapping a cell opens a
 * search for its word.
 */
package com.valnorix.hd.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.category.adapter.PopRecommendAdapter;
import com.valnorix.hd.category.model.NavigationTreeModel;
import com.valnorix.hd.category.model.TreasureFifth;
import com.valnorix.hd.category.model.TreasureModel;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryTreasureFragment extends BaseFragment implements PopRecommendAdapter.itemClick
{
  private ListView mListView;
  private PopRecommendAdapter adapter;
  private String method;
  /**
   * Set by the parent before show. getTreeMessage reads nid, pos and r from it for every position
   * other than 0.
   */
  private Bundle arguments;
  /**
   * Request state of the category now shown; it is replaced on every show.
   */
  private Request.RequestState contentState;
  /**
   * Category now shown, used to keep late responses from redrawing the list after the user has
   * switched category.
   */
  private int position = 0 ;
  
  @Override
  public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {   
    View view = inflater.inflate(R.layout.category_treasure_layout, null);
    init(view);
    return view;
  }
  
  void init(View view)
  {
    mListView = (ListView) view.findViewById(R.id.listview);
    View header = new View(mActivty);
    // A blank header 10 dip tall gives the list top spacing. It also shifts list positions by one,
    // so scrolling to 0 means the very top.
    header.setLayoutParams(new AbsListView.LayoutParams(3,DisplayUtil.dipToPixels(mActivty, 10)));
    mListView.addHeaderView(header);
    adapter = new PopRecommendAdapter(mActivty);
    adapter.setItemClick(this);
    mListView.setAdapter(adapter);
  }
  
  @Override
  public void setArguments(Bundle bundle)
  {
    this.arguments = bundle;
  }
  
  
  public void show(int position)
  {
    this.position = position ;
    // Requires the shared root list to already hold this position.
    contentState = DataCenter.categoryRootMessage.get(position).state;
    // Empty rows mean the category is not loaded yet. Loaded rows are reused without a new
    // request.
    if (DataCenter.categoryRootMessage.get(position).items.size() == 0)
    {
      showLoadingView();
      getTreeMessage(position);
    }else
    {
      hideLoadingView();
      mListView.smoothScrollToPosition(0);
      adapter.setLists(DataCenter.categoryRootMessage.get(position).items);
      adapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public TitleBarView setTitleView(TitleBarView titleBarView)
  {
    return null;
  }
  
  @Override
  protected void loadData()
  {
  }
  
  @Override
  protected void reloadData()
  {
    hideReloadView();
    mListView.setVisibility(View.VISIBLE);
    getTreeMessage(position);
  }
  
  private void getTreeMessage(final int position)
  {
    // A request starts only if this category has none in flight and still has no rows. Repeated
    // show calls or retries therefore never add rows twice.
    if (!contentState.isRequestServer && DataCenter.categoryRootMessage.get(position).items.size() <= 0)
    {
      contentState.isRequestServer = true;
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      // Position 0 is the local recommend entry, which has its own endpoint and needs no
      // parameters.
      if (position != 0)
      {
        params.add(new BasicNameValuePair("nid", arguments.getString("nid")));
        params.add(new BasicNameValuePair("pos", arguments.getString("pos")));
        params.add(new BasicNameValuePair("r", arguments.getString("r")));
        method = "navigation/tree" ;
      }else
      {
        method = "navigation/top_word" ;
      }
      
      // The state is captured now because show may switch contentState to another category before
      // the response arrives. The callback must clear this category's flag.
      final Request.RequestState requestState = contentState;
      Request.doAsyncRequestWithHandlder(params, method, "GET", new Request.RequestListener()
      {

        @Override
        public void onException(Request.RequestException e)
        {
          requestState.isRequestServer = false;
          checkIsNeedShowNetError(position);
          hideLoadingView();
        }

        @Override
        public void onComplete(String response)
        {
          hideLoadingView();
          
          if (position == 0)
          {
            addTopWordMessages(response, position);
          }else 
          {
            addTreeMessage(response, position);
          }
          
          requestState.isRequestServer = false;
        }
      });
    }
    
  }
  
  private void addTreeMessage(String response, int postion)
  {
    if (!TextUtils.isEmpty(response))
    {
      Gson gson = new Gson();
      NavigationTreeModel model = gson.fromJsonWithNoException(response, NavigationTreeModel.class);
      if (model != null && model.childItems != null)
      {
        adapter.setR(model.r);
        for (NavigationTreeModel.NavigationChildItem item: model.childItems)
        {
          if (item.treeItems != null)
          {
            // The row count is count / 5 rounded up. For 12 items that is 12 / 5 + 1 = 3 rows,
            // holding 5, 5 and 2. Each child group is split on its own, so a row never mixes
            // groups.
            int count = item.treeItems.size();
            // group items into rows of five
            for (int i = 0 ; i < count/5 + (count%5 > 0 ? 1 : 0) ; i++)
            {
              TreasureFifth threese = new TreasureFifth();
              // The flag clears once any item in the row lacks an English name. From then on, each
              // pass blanks the English name of every item added so far. Since j runs all five
              // passes, the whole row ends blank, and the adapter hides English names across the
              // row. This changes the parsed items in place.
              boolean showEnglish = true ;
              for (int j = 0; j < 5; j++)
              {
                int p = i* 5 + j ;
                if (count > p)
                {
                  TreasureModel.TreasureItem item2 = item.treeItems.get(p).item ;
                  if (TextUtils.isEmpty(item2.english_name))
                  {
                    showEnglish = false;
                  }
                  
                  threese.fifth.add(item2); 
                }
                
                if (!showEnglish)
                {
                  Iterator<TreasureModel.TreasureItem> iterator =  threese.fifth.iterator();
                  while (iterator.hasNext())
                  {
                    iterator.next().english_name = "";
                  }
                }
                
              }
              // Rows are appended to the category's own list, which the request guard has kept
              // empty until now.
              DataCenter.categoryRootMessage.get(postion).items.add(threese);
            }
            
          }
        }
        
        // Rows are stored even if the user has moved on, but they are drawn only if this category
        // is still the one shown.
        if (postion == this.position)
        {
          adapter.setLists(DataCenter.categoryRootMessage.get(postion).items);
          adapter.notifyDataSetChanged(); 
        }
        
      }
    }
    
    
  }

  
  private void addTopWordMessages(String response, int position)
  {
    if (!TextUtils.isEmpty(response))
    {
      Gson gson = new Gson();
      TreasureModel model = gson.fromJsonWithNoException(response, TreasureModel.class);
      
      if (model != null && model.itemList != null && model.itemList.size() > 0)
      {
        // The same split as for tree responses, over one flat list. For 7 items the rows hold 5
        // and 2.
        int count = model.itemList.size();
        // group items into rows of five
        for (int i = 0 ; i < count/5 + (count%5 > 0 ? 1 : 0) ; i++)
        {
          TreasureFifth fifth = new TreasureFifth();
          // The same rule as for tree rows: one missing English name blanks English names across
          // the whole row.
          boolean showEnglish = true ;
          for (int j = 0; j < 5; j++)
          {
            int p = i*5 + j;
            if (count > p)
            {
              TreasureModel.TreasureItem item2 = model.itemList.get(p);
              if (TextUtils.isEmpty(item2.english_name))
              {
                showEnglish = false;
              }
              fifth.fifth.add(item2);
            }
            
            if (!showEnglish)
            {
              Iterator<TreasureModel.TreasureItem> iterator =  fifth.fifth.iterator();
              while (iterator.hasNext())
              {
                iterator.next().english_name = "";
              }
            }
          }
          
          DataCenter.categoryRootMessage.get(position).items.add(fifth);
        }
        
        if (position == this.position)
        {
          adapter.setLists(DataCenter.categoryRootMessage.get(position).items);
          adapter.notifyDataSetChanged(); 
        }
        
      }
    }
  }
  
  private void checkIsNeedShowNetError(int p)
  {
    // The in-flight check reads the current category's state. The reload view appears only when
    // category p has no rows cached, so a failure leaves rows already shown on screen.
    if (contentState.isRequestServer == false && DataCenter.categoryRootMessage.get(p).items.size() == 0)
    {
      mListView.setVisibility(View.GONE);
      showReloadView();
    }

  }

  @Override
  public void click(TreasureModel.TreasureItem messag)
  {
    Bundle bundle = new Bundle();
    // The cell's word_name becomes the search keyword for the result screen.
    bundle.putString("keyword", messag.word_name);
    BaseFragment fragment = new SearchResultFragment();
    fragment.setArguments(bundle);
    mActivty.showSecondFragment(fragment);
  }  
  
}
