/*
 * A banner carousel that pages ad images in a CustomViewPager with an AdIndicator and
 * auto-advances them. setContent installs the list. In loop mode the adapter reports 200 pages and
 * maps each position to an entry by modulo. Auto-flip is driven by delayed Messenger messages of
 * type msgType: startFlipping queues one, and handleMessage advances a page and queues the next.
 * The flipState flag prevents queuing twice. Dragging stops flipping and an idle pager restarts
 * it. Measuring sets the height and the pager's side margins, and scrolling dims each page by its
 * distance from the center.
 */
package com.valnorix.hd.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.shoppingcart.msg.MessageReciever;
import com.valnorix.hd.shoppingcart.msg.Messenger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerAdView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, MessageReciever {

    /**
     * Auto-flip delay in milliseconds.
     */
    private static final int DEFAULT_INTERVAL = 5000;

    private int mFlipInterval = DEFAULT_INTERVAL;
    private AdIndicator mIndicator;
    private CustomViewPager mPager;
    protected List<AdEntity> contentList;
    /**
     * A value of -1 or below means no ratio, and onMeasure then uses the visible window height
     * instead.
     */
    private float ratio = -1;
    private Rect visibleRect = new Rect();

    /**
     * 是否无限循环
     */
    private boolean loop = true;

    //自动滚动状态
    private boolean flipState = false;

    //是否自动轮播
    private boolean autoFlip = false;

    /**
     * Records whether the pager's side margins have been applied; setRatio clears it so the next
     * measure applies them again.
     */
    private boolean init = false;

    //指示器是否可见
    private boolean incatorVisible = true;

    //Item占全屏的百分比
    private float itemWidthPercent;

    //遮罩色
    private int maskColor;

    /**
     * Message code used with Messenger both to queue and to recognise flip ticks; the attribute
     * constructor defaults it to 103.
     */
    private int msgType;


    public HomeBannerAdView(Context context) {
        super(context);
        init();
    }

    /**
     * Only this constructor reads the styled attributes. The one-argument constructor leaves
     * autoFlip false, itemWidthPercent 0, maskColor 0 and msgType 0.
     */
    public HomeBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Attributes are read after init(), so the indicator visibility set in init() is applied
        // again once attribute 5 has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HomeBannerAdView);
        autoFlip = ta.getBoolean(0, true);
        mPager.setPageMargin(ta.getDimensionPixelSize(1, 0));
        itemWidthPercent = ta.getFloat(2, 1.0f);
        maskColor = ta.getColor(3, 0xff000000);
        msgType = ta.getInt(4, 103);
        incatorVisible = ta.getBoolean(5, true);
        loop = ta.getBoolean(6, true);
        ta.recycle();
        // Attributes are read after init(), so the indicator visibility that init() applied is set
        // again once attribute 5 is known.
        mIndicator.setVisiblity(incatorVisible ? VISIBLE : GONE);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, this, true);
        mPager = (CustomViewPager) findViewById(R.id.pager);
        // Keeping two pages on each side alive, together with clipping turned off, lets
        // neighbouring pages show in the side margins.
        mPager.setOffscreenPageLimit(2);
        setClipChildren(false);
        mPager.setPageMargin(5);
        mPager.setClipChildren(false);
        mIndicator = (AdIndicator) findViewById(R.id.indicator);
        mPager.setOnPageChangeListener(this);
        mIndicator.setVisiblity(incatorVisible ? VISIBLE : GONE);
    }

    public void setVerticalInterferenceView(ViewParent verticalInterferenceView){
        mPager.setVerticalInterferenceView(verticalInterferenceView);
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is added only when autoFlip is on, but onDetachedFromWindow removes it in
        // every case.
        if (autoFlip) {
            Messenger.getInstance().addListener(this, msgType);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Messenger.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    public void setContent(List<AdEntity> content, int selectedIndex) {
        contentList = content;
        // A null or empty list hides the whole banner and skips adapter setup and flipping.
        if (contentList == null || contentList.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (mIndicator.getVisiblity() == VISIBLE) {
                mIndicator.notifyPageCountChanged(content.size(), mPager.getCurrentItem());
            }
            if (mPager.getAdapter() == null) {
                mPager.setAdapter(new ContentAdapter());
                if (loop) {
                    // This starts at a multiple of the list size that is at least 100, so the
                    // first entry shows with room to scroll back. For a size of 3 this gives 3 +
                    // 100 - 1 = 102, and 102 % 3 = 0. With a single entry the adapter count is 1,
                    // and ViewPager clamps the position to 0.
                    mPager.setCurrentItem(contentList.size() + 100 - 100 % contentList.size());
                } else {
                    mPager.setCurrentItem(selectedIndex);
                }
            } else {
                // Later calls keep the current position and only refresh the pages; selectedIndex
                // is used only on the first call when loop is off.
                mPager.getAdapter().notifyDataSetChanged();
            }
            startFlipping();
        }
    }

    public void showNext() {
        if (mPager.getAdapter() != null) {
            // Clearing flipState here lets the startFlipping call that follows in handleMessage
            // queue the next tick.
            flipState = false;
            // Wraps to 0 after the last page; in loop mode page 199 goes to 0.
            int currentIndex = (mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount();
            mPager.setCurrentItem(currentIndex);
        }
    }

    public void showPrevious() {
        if (mPager.getAdapter() != null) {
            // Adding the count before taking the modulo keeps the result non-negative, so page 0
            // goes to count - 1.
            int currentIndex = (mPager.getCurrentItem() - 1 + mPager.getAdapter().getCount()) % mPager.getAdapter().getCount();
            mPager.setCurrentItem(currentIndex);
        }
    }

    public void setFlipInterval(int milliseconds) {
        mFlipInterval = milliseconds;
    }

    public void startFlipping() {
        if (canRunning()) {
            // Any pending tick is removed first so that only one flip message is ever queued for
            // msgType.
            Messenger.getInstance().removeMessageDelay(msgType);
            Messenger.getInstance().sendMessageDelay(msgType, mFlipInterval);
            flipState = true;
        }
    }

    public boolean canRunning() {
        // Flipping needs autoFlip, no active flip, a visible banner and an adapter with more than
        // one page, so a single ad never auto-advances.
        return autoFlip && !flipState && getVisibility() == VISIBLE && mPager != null && mPager.getAdapter() != null && mPager.getAdapter().getCount() > 1;
    }

    public void stopFlipping() {
        // Does nothing unless a flip is active, so repeated calls are harmless.
        if (flipState) {
            flipState = false;
            Messenger.getInstance().removeMessageDelay(msgType);
        }
    }

    /**
     * Meant to be forwarded from the host's resume and pause, so that flipping follows the
     * screen's lifecycle.
     */
    public void onResume() {
        startFlipping();
    }

    public void onPause() {
        stopFlipping();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expectheight = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio > 0) {
            // The height follows the page width: a width of 1080, a percent of 0.8 and a ratio of
            // 0.5 give 432.
            expectheight = (int) (expectheight * itemWidthPercent * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(expectheight, MeasureSpec.EXACTLY);
        } else {
            expectheight = AppConstants.screenHeight;
            // A context that is not an Activity falls back to the full screen height from
            // AppConstants.
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                expectheight = visibleRect.height();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(expectheight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so getMeasuredWidth is available for the margin calculation.
        initPagerSize();
        changeItemState();
    }

    private void initPagerSize() {
        if (!init) {
            RelativeLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Each side gets half of the width the page does not use: 1080 * (1 - 0.8) / 2 = 108
            // pixels.
            param.leftMargin = param.rightMargin = (int) (getMeasuredWidth() * (1 - itemWidthPercent)) / 2;
            // New WRAP_CONTENT params replace any the pager had from the layout file.
            mPager.setLayoutParams(param);
            init = true;
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        init = false;
    }

    @Override
    public void onClick(View v) {
        // The entry is taken from the pager's current item rather than from the tapped image,
        // mapped into the list by modulo.
        int index = mPager.getCurrentItem() % contentList.size();
        AdEntity adEntity = contentList.get(index);
        adEntity.responseClick();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes straight to the pager, so drags that start in the side margins, where
        // neighbouring pages show, still move it.
        return mPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator.getVisiblity() == VISIBLE) {
            mIndicator.onPageScrollStateChanged(state);
        }
        switch (state) {
            // A user drag cancels the queued tick, and a return to idle queues a fresh full
            // interval.
            case ViewPager.SCROLL_STATE_DRAGGING:
                stopFlipping();
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                startFlipping();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicator.getVisiblity() == VISIBLE) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        changeItemState();
    }

    @Override
    public void onPageSelected(int position) {
        if (mIndicator.getVisiblity() == VISIBLE) {
            mIndicator.onPageSelected(position);
        }
    }

    public void changeItemState() {
        // Each child is cast to HomeBannerImage, which holds because the adapter adds only those.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            HomeBannerImage img = (HomeBannerImage) mPager.getChildAt(i);
            // The offset from the current scroll position relative to the pager width: the
            // centered page gets 0, so it has no mask, and a page one width or more away is capped
            // at 1, the strongest mask.
            float percent = (img.getX() - mPager.getScrollX()) * 1.0f / mPager.getWidth();
            percent = Math.min(Math.abs(percent), 1.0f);
            img.setMaskAlpha(percent);
        }
    }

    @Override
    public void handleMessage(int msg, Bundle data) {
        // Only ticks of this banner's own msgType advance it, then the next tick is queued.
        if (msg == msgType) {
            showNext();
            startFlipping();
        }
    }

    private class ContentAdapter extends PagerAdapter {

        /**
         * Page count reported in loop mode when there is more than one entry.
         */
        static final int MAX_COUNT = 200;
        /**
         * A pool of page views: destroyItem returns views to it and instantiateItem reuses them,
         * creating a new one only when it is empty.
         */
        private List<HomeBannerImage> caches = new ArrayList<HomeBannerImage>();

        @Override
        public int getCount() {
            // A null list gives 0 pages. Loop mode with more than one entry gives 200. In every
            // other case the count is the list size.
            return contentList == null ? 0 : loop ? contentList.size() > 1 ? MAX_COUNT : contentList.size() : contentList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough to
            // match them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % contentList.size();
            AdEntity adEntity = contentList.get(index);
            if (caches.isEmpty()) {
                HomeBannerImage img = new HomeBannerImage(getContext(), maskColor);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setOnClickListener(HomeBannerAdView.this);
                caches.add(img);
            }

            HomeBannerImage img = caches.remove(0);
            // The image is loaded only when the URL is non-empty; otherwise the view is added with
            // whatever image it already holds.
            if (!TextUtils.isEmpty(adEntity.getUrl())) {
                Picasso.with(getContext()).load(adEntity.getUrl()).into(img);
            }
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            caches.add((HomeBannerImage) object);
            container.removeView((View) object);
        }
    }

}
