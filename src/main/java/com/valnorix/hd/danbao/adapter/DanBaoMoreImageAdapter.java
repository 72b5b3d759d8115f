/*
 * Adapter for TaobaoImageModel pictures. Each row is sized to the width set through setViewWidth,
 * with a height that keeps the picture's aspect ratio, and loading is left to getBitmap in
 * ImageListCacheAdapter. setViewWidth must be called before rows are drawn; otherwise the width is
 * 0.
 */
package com.valnorix.hd.danbao.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.app.adapter.ImageListCacheAdapter;
import com.valnorix.hd.app.model.TaobaoImageModel;
import com.valnorix.hd.view.CenterBackGroundDrawable;

import java.util.List;

public class DanBaoMoreImageAdapter extends ImageListCacheAdapter<TaobaoImageModel>{

	private List<TaobaoImageModel> subjects;
	private int viewWidth;
	public DanBaoMoreImageAdapter(Activity context,
			List<TaobaoImageModel> items) {
		super(context);
		this.subjects = items;
	}

	@Override
	public int getCount() {
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public TaobaoImageModel getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id of 0.
		return 0;
	}
	
	public void setViewWidth(int width){
		this.viewWidth = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaobaoImageModel model = subjects.get(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.more_images_item, null);
			holder.imageView_subject_img = (ImageView) convertView.findViewById(R.id.imageView_subject_img);
			// The placeholder drawable is set once, as the background, when the row is inflated,
			// so it shows behind the image while it loads.
			holder.imageView_subject_img.setBackgroundDrawable(new CenterBackGroundDrawable(convertView.getContext(),R.drawable.default_pic_bg));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row drops its old bitmap first so it does not show the previous picture
			// while the new one loads.
			holder.imageView_subject_img.setImageBitmap(null);
		}
		int w = viewWidth;
		int h = 0;
		if(model.pic_width != 0){
			// The multiplication is done before the integer division. For example, width 300 with
			// a 600x400 picture gives h = 400*300/600 = 200. A picture width of 0 gives a height
			// of 0 and avoids dividing by zero.
			h = model.pic_height * w / model.pic_width;
		}
		holder.imageView_subject_img.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		getBitmap(model.pic_url, holder.imageView_subject_img, -1);
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageView_subject_img;
	}

}
