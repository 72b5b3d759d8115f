/*
 * Binds a list of coupon items to recycled rows, styling each row by its status and colour name
 * and opening the coupon's links when tapped. getView fills the texts through AvailableStatus,
 * restores the row's default tips colour and background, then applies the status branch: used rows
 * show the used mark and a link to order_url, expired rows turn grey. A colour name then picks the
 * image drawn over the background. The r set through setR is read at click time, so a later setR
 * also affects rows already bound.
 */
package com.valnorix.hd.profile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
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

@SuppressLint("ResourceAsColor") public class CouponAdapter extends BaseAdapter {

	
    private LayoutInflater mInflater;
    private  Activity mContext;
    private List<CouponModel.CouponItem> items;
    private String r;
    
    public CouponAdapter(Context context,List<CouponModel.CouponItem> asyItems){
        items=asyItems;
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException. The list is kept by reference, so the count follows the caller's
        // list.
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
                    ( R.layout. coupon_adapter_layout, null);
            holder.coupon_credit=(TextView)convertView.findViewById(R.id.coupon_value);  //credit
            holder.coupon_remark=(TextView)convertView.findViewById(R.id. coupon_shopname);  //remark
            holder.lasttime=(TextView)convertView.findViewById(R.id.coupon_data);  //start_time-expire_time
            holder.coupon_tips = (TextView)convertView.findViewById(R.id.coupon_tips);  //condition
            holder.coupon_colorbackground = (ImageView)convertView.findViewById(R.id.coupon_colorbackground);  // color
            holder.coupon_used_pic = (ImageView)convertView.findViewById(R.id.coupon_used_pic); //status
            holder.coupon_goto_arrow = (ImageView)convertView.findViewById(R.id.coupon_goto_arrow);
            holder.coupon_goto = (TextView)convertView.findViewById(R.id.coupon_goto);
            // Captured right after inflation, before any status styling, so these hold the
            // layout's defaults that every later bind restores.
            holder.tipsColors = holder.coupon_tips.getTextColors();
            Drawable back = holder.coupon_colorbackground.getBackground();
            // Only the constant state is kept; each bind builds a fresh drawable from it, so a row
            // can be reset after ExpiredStatus painted it grey.
            holder.backState = back == null ? null : back.getConstantState();
       	    convertView.setTag(holder);
        }else {
        	holder=(ViewHolder) convertView.getTag();
        }
        
        
        if(item != null)
        {
        	
        	if(!TextUtils.isEmpty(item.status))
        	{
        		AvailableStatus(holder, item);
        		holder.coupon_tips.setTextColor(holder.tipsColors);
        		// Reset on each bind, since a recycled row may still carry the grey tips and
        		// background an expired item set.
        		holder.coupon_colorbackground.setBackgroundDrawable(holder.backState == null ? null : holder.backState.newDrawable());
        		// A status other than available, used or expired gets the texts and reset colours
        		// but leaves the visibility and link from the row's last item unchanged.
        		if(item.status.equals("available"))
        		{
        			holder.coupon_used_pic.setVisibility(View.GONE);
        			holder.coupon_goto_arrow.setVisibility(View.GONE);
        			holder.coupon_goto.setVisibility(View.GONE);
        			holder.coupon_goto.setOnClickListener(null);
        		}
        		else if(item.status.equals("used"))
        		{
        			holder.coupon_goto_arrow.setVisibility(View.VISIBLE);
        			holder.coupon_used_pic.setVisibility(View.VISIBLE);
        			holder.coupon_goto.setVisibility(View.VISIBLE);
        			// The listener captures this item, so a tap opens its order_url through
        			// CommonFunc.paraseWebInternelProtocol with the r current at tap time; an
        			// empty order_url does nothing.
        			holder.coupon_goto.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(item.order_url)) {
								CommonFunc.paraseWebInternelProtocol(item.order_url, mContext, r);
							}
							
							
						}
					});
        			// Tints the link only for pink, blue or yellow; other names, grey included,
        			// keep the previous tint.
        			changeArrowColor(item.background_color,holder);
        			
        		}
        		else if(item.status.equals("expired"))
        		{
        			holder.coupon_used_pic.setVisibility(View.GONE);
        			holder.coupon_goto_arrow.setVisibility(View.GONE);
        			holder.coupon_goto.setVisibility(View.GONE);
        			holder.coupon_goto.setOnClickListener(null);
        			// Applied after the reset above, so the grey colours override the defaults for
        			// this bind only.
        			ExpiredStatus(holder);
        		}
        	}
        	if(!TextUtils.isEmpty(item.background_color))
        	{
        		// chacheColor keeps its empty start value, so any non-empty background_color
        		// passes and the image is set on every bind.
        		if(!holder.chacheColor.equals(item.background_color)){
        		changeBackColor(item.background_color, holder);
        		}
        	}
        }
        
        // Replaced on every bind so a tap on the coupon opens this item's url, not that of an
        // earlier item shown in the recycled row.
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
    	ColorStateList tipsColors;
    	Drawable.ConstantState backState;
    	
    }
    
    /**
     * Maps pink, blue and yellow to a matching arrow drawable and text colour; any other value,
     * null included, changes nothing.
     */
    private void changeArrowColor(String color,ViewHolder holder)
    {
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
    
    /**
     * Sets the image drawn over the view's background, keeping it apart from the background that
     * ExpiredStatus and the reset change; an unknown name leaves the image as it was.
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
    	// Sets a plain colour background, replacing the drawable restored at the start of the
    	// bind.
    	holder.coupon_colorbackground.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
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
    	// Builds the date range: start A and expire B give "A-B", only B gives "-B", and neither
    	// leaves the time text untouched.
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
