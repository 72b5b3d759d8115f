/*
 * Binds the rows of the category list. Each TreasureFifth becomes either a full-width banner image
 * or a row of five equally sized cells. A tap on a cell goes to the itemClick listener that the
 * owning screen sets. Callers set the rows with setLists and the banner parameter with setR, then
 * call notifyDataSetChanged. getView builds each recycled row once with five cells, and
 * setBannerMessage or setMessage rebinds it.
 */
package com.valnorix.hd.category.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.category.model.TreasureFifth;
import com.valnorix.hd.category.model.TreasureModel;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.view.MyImage;
import com.valnorix.hd.view.TileDrawable;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PopRecommendAdapter extends BaseAdapter
{
  /**
   * Rows to show. It stays null until setLists is called, and getCount reports that as zero.
   * Callers change this list and then notify.
   */
  private List<TreasureFifth> itemList;
  /**
   * Pixels per dip on this display, used to turn fixed dip margins into pixels when sizing the
   * cells.
   */
  private int oneDip = 1;
  private Activity mActivity;
  /**
   * Extra value passed along when a banner link is opened. It is read at click time, so the latest
   * setR applies.
   */
  private String r ;

  public PopRecommendAdapter(Activity mActivity)
  {
    this.mActivity = mActivity;
    oneDip = DisplayUtil.dip2px(1.0F, mActivity.getResources().getDisplayMetrics().density);
  }

  /**
   * Receives taps on grid cells. It may be null, and then cell taps do nothing.
   */
  public itemClick click;

  public void setItemClick(itemClick click)
  {
    this.click = click;
  }

  public void setLists(List<TreasureFifth> items)
  {
    this.itemList = items;
  }

  @Override
  public int getCount()
  {
    return itemList == null ? 0 : itemList.size();
  }

  @Override
  public Object getItem(int position)
  {
    return itemList.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return 0;
  }

  public void setR(String r)
  {
    this.r = r ;
  }

  /**
   * Caches both row forms, so a recycled view can switch between banner and grid without being
   * inflated again.
   */
  class ViewHolder
  {
    LinearLayout mLayout;
    MyImage banner;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;

    if (convertView == null)
    {
      holder = new ViewHolder();
      convertView = View.inflate(mActivity, R.layout.treasure_adapter_parent_layout, null);
      holder.mLayout = (LinearLayout) convertView.findViewById(R.id.item_parent);
      holder.banner = (MyImage) convertView.findViewById(R.id.banner);
      holder.banner.setIsNeedBound(false);
      holder.banner.setFill(true);
      // Cell side in pixels is the screen width minus 60 dip and another 60 dip, split five ways.
      // For example, a 1080 px screen with oneDip 3 gives (1080 - 180 - 180) / 5 = 144 px square
      // cells.
      int w = (AppConstants.screenWidth - oneDip * 10 * 6 - oneDip * 60) / 5;

      // The five cells are created only once per inflated row. setMessage relies on exactly five
      // children and hides the unused ones.
      for (int i = 0; i < 5; i++)
      {
        View view = View.inflate(mActivity, R.layout.treasure_item_layout, null);
        holder.mLayout.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = oneDip * 10;
        view.setLayoutParams(params);

        FrameLayout img_parent = (FrameLayout) view.findViewById(R.id.img_parent);
        img_parent.getLayoutParams().width = w;
        img_parent.getLayoutParams().height = w;
        img_parent.requestLayout();
      }
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    if (position >= 0 && position < itemList.size())
    {
      final TreasureFifth threese = itemList.get(position);
      // A row with a banner shows only the banner; any other row shows the five-cell grid. Each
      // bind sets both visibilities because the view may last have shown the other kind.
      if (threese.banner != null)
      {
        setBannerMessage(holder, threese);
      }else {
        setMessage(holder, threese);
      }

    }
    return convertView;
  }

  private void setBannerMessage(ViewHolder holder, final TreasureFifth tt)
  {
    holder.banner.setVisibility(View.VISIBLE);
    holder.mLayout.setVisibility(View.GONE);
    Picasso.with(mActivity).load(tt.banner.pic).into(holder.banner);

    holder.banner.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The url is checked again when tapped, and an empty one is ignored.
        if (tt.banner != null && !TextUtils.isEmpty(tt.banner.url))
        {
          CommonFunc.paraseWebInternelProtocol(tt.banner.url, mActivity,r);
        }

      }
    });

  }

  private void setMessage(ViewHolder holder, final TreasureFifth tt)
  {
    holder.banner.setVisibility(View.GONE);
    holder.mLayout.setVisibility(View.VISIBLE);

    // Cells past the row's item count are hidden. A last row of two items shows two cells, and the
    // other three are gone.
    for (int i = 0; i < 5; i++)
    {
      View view = holder.mLayout.getChildAt(i);

      if (i < tt.fifth.size())
      {
        view.setVisibility(View.VISIBLE);
        final TreasureModel.TreasureItem item = tt.fifth.get(i);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView chinese_name = (TextView) view.findViewById(R.id.chinese_name);
        TextView english_name = (TextView) view.findViewById(R.id.english_name);

        // A missing picture is made INVISIBLE, which keeps the image's space in the layout, unlike
        // GONE, which is used for the empty names.
        if (!TextUtils.isEmpty(item.pic))
        {
          img.setVisibility(View.VISIBLE);
          img.setBackgroundDrawable(new TileDrawable(mActivity, false));
          Picasso.with(mActivity).load(item.pic).into(img);
        }else
        {
          img.setVisibility(View.INVISIBLE);
        }


        if (!TextUtils.isEmpty(item.word_name))
        {
          chinese_name.setVisibility(View.VISIBLE);
          chinese_name.setText(item.word_name);
        }else
        {
          chinese_name.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.english_name))
        {
          english_name.setVisibility(View.VISIBLE);
          english_name.setText(item.english_name);
        }else
        {
          english_name.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so a recycled cell reports the item it now shows.
        view.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            if (click != null)
            {
              click.click(item);
            }

          }
        });

      }
      else
      {
        view.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Callback for a tapped cell, given the item behind that cell.
   */
  public interface itemClick
  {
    public void click(TreasureModel.TreasureItem messag);

  }

}
