/*
 * A RatingBar that maps the whole-star rating to a satisfaction label and a hint text. Both
 * constructors install a change listener that updates the attached EditText's hint. Each draw
 * calls refreshTextStatue, which picks the label for the current rating, passes it to the
 * registered OnRatingListner and shows it in the TextView given to setTextviewStatue. Once the bar
 * has shown a positive rating, a later zero rating is raised back to one star. The name, type, the
 * second TextView and the border view are only stored for callers.
 */
package com.valnorix.hd.doota.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 自定义评价星级选择器
 */
public class CustomRatingBar extends RatingBar{
    /**
     * Keeps the last label chosen; ratings outside 1–5 leave it unchanged, so before any star it
     * stays "" and nothing is shown.
     */
    private String evaluate="";
    /**
     * Becomes true the first time refreshTextStatue sees a rating above zero and is never cleared.
     */
    private boolean flag=false;
    private TextView textView;
    private EditText editText;
    private String name;
    private String type;
    private View editTextBorder;
    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        onRatingBarListener();
    }
    private OnRatingListner ratingListener;

    interface OnRatingListner{
        public void onRatingStringlistner(String evaluate);
    }
    public void setOnListner(OnRatingListner ratingListener){
        this.ratingListener=ratingListener;
    }

    public CustomRatingBar(Context context) {
        super(context);
        onRatingBarListener();
    }
    private TextView tv;
    public void setTextviewStatue(TextView tv){
        this.tv=tv;
    }
    /**
     * Takes whole stars only: a rating of 3.5 is cast to 3 by the caller and gives "一般".
     */
    public void checkStarCountStatue(int count){
        switch (count) {
            case 1:
                evaluate="很不满意";
                break;
            case 2:
                evaluate="不满意";
                break;
            case 3:
                evaluate="一般";
                break;
            case 4:
                evaluate="满意";
                break;
            case 5:
                evaluate="很满意";
                break;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Invalidating on ACTION_UP forces onDraw, which re-runs refreshTextStatue so the label
        // follows the finished touch.
        if (event.getAction()==MotionEvent.ACTION_UP) {
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    public void refreshTextStatue(){
        if (this.getRating()>0) {
            flag=true;
        }
        // After any positive rating, a zero rating is reset to 1.0, so the bar cannot go back to
        // zero once rated.
        if (flag==true&&this.getRating()==0) {
            float one=1.0f;
            this.setRating(one);
        }
        // The cast truncates, so 4.5 becomes 4 and gives "满意".
        checkStarCountStatue((int)this.getRating());
        if (!TextUtils.isEmpty(evaluate)) {
            if (ratingListener!=null) {
                ratingListener.onRatingStringlistner(evaluate);
            }
            if (tv!=null) {
                tv.setVisibility(VISIBLE);
                tv.setText(evaluate);
            }
        }
    }

    @Override
    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener listener) {
        super.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //在此处控制edittext hint的变化
                refreshEditTextHint();
                if (listener != null) {
                    listener.onRatingChanged(ratingBar, rating, fromUser);
                }
            }
        });
    }
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refreshTextStatue();
    }

    /**
     * 更新edittext的hint文字
     */
    public void refreshEditTextHint(){
        if(editText != null){
            // Ratings of 1–2, 3 and 4–5 each get their own hint; a rating of 0 leaves the current
            // hint unchanged.
            int rating = (int)getRating();
            switch (rating){
                case 1:
                case 2:
                    editText.setHint("一次不愉快的购物体验，我要写出不满意的原因 ಠ_ಠ");
                    break;
                case 3:
                    editText.setHint("分享购物体验，帮助众多爱美丽(*^_^*)");
                    break;
                case 4:
                case 5:
                    editText.setHint("买到好东西了！马上写点评价得瑟一下(≧∇≦)");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from both constructors, it goes through the overridden setter, so the hint logic is
     * wrapped the same way as for any caller's listener.
     */
    public void onRatingBarListener(){
        this.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //在此处控制edittext hint的变化
                refreshEditTextHint();
            }
        });
    }

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

	public View getEditTextBorder() {
		return editTextBorder;
	}

	public void setEditTextBorder(View editTextBorder) {
		this.editTextBorder = editTextBorder;
	}
}
