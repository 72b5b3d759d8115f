/*
 * Binds coupon items to recycled grid cells, a reduced form of the list adapter: each cell shows
 * the coupon texts, a used mark and a colour image, and opens the coupon url on tap. getView first
 * restores the cell's default tips colour and background, then fills the texts through
 * AvailableStatus and applies the status: used shows the mark, expired greys the cell. The
 * holder's arrow and link views are never bound here, so changeArrowColor returns at once.
 */
package com.valnorix.hd.profile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.doota.coupon.model.CouponModel;
import com.valnorix.hd.utils.CommonFunc;

import java.util.List;

public class CouponGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private  Activity mContext;
    private List<CouponModel.CouponItem> items;
    private String r;
    
    public CouponGridViewAdapter(Context context,List<CouponModel.CouponItem> asyItems){
        items=asyItems;
        // Requires an Activity context, as the cast throws ClassCastException otherwise; the list
        // is held by reference.
        mContext=(Activity) context;
        mInflater = ( LayoutInflater ) context.getSystemService
                ( Context.LAYOUT_INFLATER_SERVICE );
    }
    
    /**
     * Sets the r value passed on when a coupon link is opened.
     * @param r
     */
    public void setR(String r){
    	this.r = r;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 
    	final CouponModel.CouponItem item=(CouponModel.CouponItem) getItem(position);
    	ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = mInflater.inflate
                    ( R.layout. coupon_layout_item, null);
            holder.coupon_credit=(TextView)convertView.findViewById(R.id.money);  //credit
            holder.coupon_remark=(TextView)convertView.findViewById(R.id.shop_name);  //remark
            holder.lasttime=(TextView)convertView.findViewById(R.id.time);  //start_time-expire_time
            holder.coupon_tips = (TextView)convertView.findViewById(R.id.content);  //condition
            holder.coupon_colorbackground = (ImageView)convertView.findViewById(R.id.coupon_colorbackground);  // color
            holder.coupon_used_pic = (ImageView)convertView.findViewById(R.id.coupon_used_pic); //status
            // Saved before any styling, so these are the layout's own tips colours and background,
            // put back at the start of each bind.
            holder.defaultTipsColor = holder.coupon_tips.getTextColors();
            holder.defaultBackground = holder.coupon_colorbackground.getBackground();
            
       	    convertView.setTag(holder);
        }else {
        	holder=(ViewHolder) convertView.getTag();
        }
        
        
        if(item != null)
        {
        	
        	if(!TextUtils.isEmpty(item.status))
        	{
        		holder.coupon_tips.setTextColor(holder.defaultTipsColor);
        		// The same saved Drawable object is set back on its own view, undoing the
        		// ColorDrawable that ExpiredStatus may have set on this recycled cell.
        		holder.coupon_colorbackground.setBackgroundDrawable(holder.defaultBackground);
        		// Empty fields leave the cell's current text as it was, which on a reused cell is
        		// the previous item's text.
        		AvailableStatus(holder, item);
        		// Any other status keeps the used-mark visibility from the cell's last item.
        		if(item.status.equals("available"))
        		{
        			holder.coupon_used_pic.setVisibility(View.GONE);
        		}
        		else if(item.status.equals("used"))
        		{
        			holder.coupon_used_pic.setVisibility(View.VISIBLE);
        			// Does nothing here, since coupon_goto_arrow and coupon_goto are never looked
        			// up for this layout.
        			changeArrowColor(item.background_color,holder);
        			
        		}
        		else if(item.status.equals("expired"))
        		{
        			holder.coupon_used_pic.setVisibility(View.GONE);
        			ExpiredStatus(holder);
        		}
        	}
        	if(!TextUtils.isEmpty(item.background_color))
        	{
        		// chacheColor keeps its empty start value, so any non-empty colour name reaches
        		// changeBackColor.
        		if(!holder.chacheColor.equals(item.background_color)){
        		changeBackColor(item.background_color, holder);
        		}
        	}
        }
        
        // Set on every bind so a tap opens the url of the item now shown, passing the r current at
        // tap time; an empty url does nothing.
        holder.coupon_colorbackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (item != null && !TextUtils.isEmpty(item.url)) {
					CommonFunc.paraseWebInternelProtocol(item.url, mContext, r);
				}
				
			}
		});
        
    	return convertView;
    }
    
    class ViewHolder
    {
    	TextView coupon_credit;
    	TextView lasttime;
    	TextView coupon_remark;
    	TextView coupon_tips;
    	TextView coupon_goto;
    	ImageView coupon_colorbackground;
    	ImageView coupon_used_pic;
    	ImageView coupon_goto_arrow;
    	TextView status;
    	String chacheColor = "";
    	ColorStateList defaultTipsColor;
    	Drawable defaultBackground;
    	
    }
    
    /**
     * Sets the image over the background rather than the background itself, so the expired grey
     * and the colour image coexist; names other than pink, blue, grey and yellow leave the image
     * as it was.
     */
    private void changeBackColor(String backcolor,ViewHolder holder)
    {
    	
    	if(backcolor.equals("pink"))
    	{
    		
    		holder.coupon_colorbackground.setImageResource(R.color.pink);
    		
    		
    	}
    	else if(backcolor.equals("blue"))
    	{
    		
    		
    		holder.coupon_colorbackground.setImageResource(R.color.blue);
    	}
    	else if(backcolor.equals("grey"))
    	{
    		
    		holder.coupon_colorbackground.setImageResource(R.color.grey_coupon);
    	}
    	else if(backcolor.equals("yellow"))
    	{
    		holder.coupon_colorbackground.setImageResource(R.color.yellow);
    		
    	}
    }
    
    private void ExpiredStatus(ViewHolder holder)
    {
    	holder.coupon_tips.setTextColor(mContext.getResources().getColor(R.color.grey_coupon));
    	// A new ColorDrawable per call, leaving the saved default drawable untouched for the next
    	// restore.
    	holder.coupon_colorbackground.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.gray)));
    }
    
    private void changeArrowColor(String color,ViewHolder holder)
    {
    	// the grid item layout does not bind the arrow views
    	if(holder.coupon_goto_arrow == null || holder.coupon_goto == null)
    	{
    		return;
    	}
    	if("pink".equals(color))
    	{
    		holder.coupon_goto_arrow.setBackgroundResource(R.drawable.coupons_arrow_pink);
    		holder.coupon_goto.setTextColor(mContext.getResources().getColor(R.color.pink));
    	}
    	else if("blue".equals(color))
    	{
    		holder.coupon_goto_arrow.setBackgroundResource(R.drawable.coupons_arrow_blue);
    		holder.coupon_goto.setTextColor(mContext.getResources().getColor(R.color.blue));
    	}
    	else if("yellow".equals(color))
    	{
    		holder.coupon_goto_arrow.setBackgroundResource(R.drawable.coupons_arrow_yellow);
    		holder.coupon_goto.setTextColor(mContext.getResources().getColor(R.color.yellow));
    	}
    }
    
    private void AvailableStatus(ViewHolder holder,CouponModel.CouponItem item)
    {
    	if (!TextUtils.isEmpty(item.credit)) {
        	holder.coupon_credit.setText("￥"+item.credit);
		}
    	
    	if (!TextUtils.isEmpty(item.remark)) {
        	holder.coupon_remark.setText(item.remark);
		}
    	
    	if (!TextUtils.isEmpty(item.condition)) {
        	holder.coupon_tips.setText(item.condition);
		}
    	// Joins the dates as start-expire: A and B give "A-B", expire alone gives "-B", and with
    	// neither the time view is left as it was.
    	String time = "";
    	if (!TextUtils.isEmpty(item.start_time)) {
    		time+=(item.start_time);
		}
    	
    	if (!TextUtils.isEmpty(item.expire_time)) {
    		time+=("-"+item.expire_time);
		}
    	
    	if (!TextUtils.isEmpty(time)) {
        	holder.lasttime.setText(time);
		}
    }

    
    
}
