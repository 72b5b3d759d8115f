/*
 * Turns one HotMessage into the rows of a list-backed detail page, shown in a fixed order. First
 * comes an optional header row, then content rows, then show-treasure rows from mShowItemModel,
 * then one statement row, then recommend rows that each hold up to two goods. getCount, getItem
 * and getItemViewType each walk these sections in the same order with a running counter, so the
 * three must be changed together. getView inflates a layout and a holder per row type and stores
 * the holder in the tag. It then hands the item to a prepare method, which resets the recycled row
 * before binding it. Click handlers cast the context to Activity or MainActivity.
 */
package com.valnorix.hd.danbao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.HotWord;
import com.valnorix.hd.app.model.ItemCommentList;
import com.valnorix.hd.app.model.ShareDetails;
import com.valnorix.hd.app.model.ShopIntro;
import com.valnorix.hd.app.model.ShowItemModel;
import com.valnorix.hd.app.model.TaobaoImageModel;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.danbao.fragment.DanBaoFragment;
import com.valnorix.hd.danbao.views.HotwordView;
import com.valnorix.hd.shop.fragment.ShopFragment;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.AverageDivisionView;
import com.valnorix.hd.view.CenterBackGroundDrawable;
import com.valnorix.hd.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DanBaoDetailAdapter extends BaseAdapter {
    /**
     * Content rows for messages that are not doota. getItem reads it by index up to
     * getContentCount, so entries are shown in list order.
     */
    public List<TaobaoImageModel> mImageModels = new ArrayList<TaobaoImageModel>();
    /**
     * Content rows used instead of mImageModels when isDoota() is true. Each entry becomes either
     * an image row or a text row.
     */
    public List<ShareDetails.Content> mContents = new ArrayList<ShareDetails.Content>();
    /**
     * Only its size is read here. When it is empty, the last show-treasure row gets the closing
     * background drawable.
     */
    public List<ItemCommentList.Comment> mComments = new ArrayList<ItemCommentList.Comment>();
    /**
     * Split into recommend rows of two, by index pairs (0,1), (2,3) and so on. An odd count leaves
     * the last row with a single item.
     */
    public List<HotMessage> mRecommendGoods = new ArrayList<HotMessage>();
    /**
     * May be null, or have null data or ainfos. In each of those cases getShowTreasureCount gives
     * 0 and no show-treasure rows appear.
     */
    public ShowItemModel mShowItemModel;
    /**
     * getViewTypeCount reports 5, so the real types 0 to 4 must stay below it. TYPE_INVALID is
     * returned only for a position outside every section.
     */
    private final int TYPE_INVALID = -1;
    private final int TYPE_BIG_GUN = 0;
    private final int TYPE_CONTENT = 1;
    private final int TYPE_STATEMENT = 2;
    private final int TYPE_RECOMMEND = 3;
    private final int TYPE_SHOW_TREASURE = 4;
    private Context mContext;
    private HotMessage mHotMessage;
    /**
     * Text placed inside the see-all label of the last recommend row. Callers set it; nothing in
     * this adapter writes it.
     */
    public String count_recommend;
    /**
     * 10dp in pixels, computed once. A recommend tile gets half of it as each side margin, and
     * three gaps come off the row width before it is split into two tiles.
     */
    private int gap;
    private int msg_pos;// 列表里的position

    /**
     * mContext must be a MainActivity for the tile and shop taps to work, because those handlers
     * cast it. A null message makes getCount return 0.
     */
    public DanBaoDetailAdapter(Context context, HotMessage message, int pos) {
        mContext = context;
        mHotMessage = message;
        gap = DisplayUtil.dipToPixels(mContext, 10);
        msg_pos = pos;
    }

    @Override
    public int getCount() {
        // Sums the section sizes in the order the other walks use. Example: a cosmetic, non-doota
        // message with 3 images, no show items and 5 goods gives 1 + 3 + 0 + 0 + 3 = 7 rows.
        int count = 0;
        if (mHotMessage != null) {
            if (mHotMessage.isCosmetic()
                    || (mHotMessage.author != null && "1".equals(mHotMessage.author.is_daren))) {// 有大咖或者是美物
                count += 1;
            }
            count += getContentCount();
            count += getShowTreasureCount();
            count += getStatementCount();
            count += getRecommendGoodsCount();
        }
        return count;
    }



    @Override
    public Object getItem(int position) {
        // Boxed -1 is what comes back when the position falls past every section.
        Object o = -1;
        int count = 0;
        if (mHotMessage.isCosmetic()
                || (mHotMessage.author != null && "1".equals(mHotMessage.author.is_daren))) {// 有大咖或者是美物
            // The header row returns the author, but prepareBigGunView ignores the data and reads
            // mHotMessage itself.
            if (position == 0)
                return mHotMessage.author;
            else {
                count++;
            }
        }
        // The content section reads from the same list that getContentCount measured, chosen by
        // isDoota(), so index i is always in range.
        for (int i = 0; i < this.getContentCount(); i++) {
            if (position == count) {
                if (mHotMessage.isDoota()) {
                    o = mContents.get(i);
                } else {
                    o = mImageModels.get(i);
                }
                return o;
            } else {
                count++;
            }
        }

        // 麦粒秀
        for (int i = 0; i < this.getShowTreasureCount(); i++) {
            if (position == count) {
                // The chain is non-null here, because getShowTreasureCount is above 0 only when
                // data and ainfos both exist.
                o = mShowItemModel.data.ainfos.get(i);
                return o;
            } else {
                count++;
            }
        }

        // 声明
        if (getStatementCount() == 1) {
            if (position == count) {
                // Returns the list object itself. prepareStatement checks for this exact reference
                // before it draws anything.
                return mHotMessage.treatys;
            } else {
                count++;
            }
        }

        // 推荐
        for (int i = 0; i < this.getRecommendGoodsCount(); i++) {
            if (position == count) {
                HotMessage hm1 = null;
                // Recommend row i covers goods 2i and 2i+1. Example: with 5 goods, row 2 looks at
                // indexes 4 and 5, finds only 4, and returns a one-element array.
                int idx = i * 2;
                if (idx < mRecommendGoods.size()) {
                    hm1 = mRecommendGoods.get(idx);
                }
                HotMessage hm2 = null;
                idx = i * 2 + 1;
                if (idx < mRecommendGoods.size()) {
                    hm2 = mRecommendGoods.get(idx);
                }
                if (hm1 != null && hm2 != null) {
                    return new Object[] { hm1, hm2 };
                } else if (hm1 != null && hm2 == null) {
                    return new Object[] { hm1 };
                }
                return null;
            } else {
                count++;
            }
        }

        return o;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private int getContentCount() {
        // Dereferences mHotMessage without a check, so callers must first make sure it is
        // non-null; getCount does this.
        return mHotMessage.isDoota() ? mContents.size() : mImageModels.size();
    }

    // 麦粒秀
    private int getShowTreasureCount() {
        int count = 0;
        if (mShowItemModel != null && mShowItemModel.data != null && mShowItemModel.data.ainfos != null) {
            count += mShowItemModel.data.ainfos.size();
        }
        return count;
    }

    private int getStatementCount() {
        // Gives at most one statement row, and only for a doota message whose treatys list is
        // non-null and non-empty.
        return mHotMessage != null && mHotMessage.isDoota() &&mHotMessage.treatys != null && !mHotMessage.treatys.isEmpty() ? 1
                : 0;
    }

    private int getRecommendGoodsCount() {
        // Ceiling division by two, one row per pair: 0 goods give 0 rows, 1 gives 1, 4 give 2 and
        // 5 give 3.
        return mRecommendGoods == null ? 0 : (mRecommendGoods.size() + 2 - 1) / 2;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors the walk in getItem section by section. The two must map each position to the
        // same section, or a row would get a holder of the wrong class.
        int type = TYPE_INVALID;

        if (mHotMessage != null) {
            int count = 0;
            if (mHotMessage.isCosmetic()
                    || (mHotMessage.author != null && "1".equals(mHotMessage.author.is_daren))) {// 有大咖或者是美物
                if (position == 0) {
                    return TYPE_BIG_GUN;
                } else {
                    count++;
                }
            }
            for (int i = 0; i < this.getContentCount(); i++) {
                if (position == count) {
                    return TYPE_CONTENT;
                } else {
                    count++;
                }
            }

            // 麦粒秀
            for (int i = 0; i < this.getShowTreasureCount(); i++) {
                if (position == count) {
                    return TYPE_SHOW_TREASURE;
                } else {
                    count++;
                }
            }

            if (getStatementCount() == 1) {
                if (position == count) {
                    return TYPE_STATEMENT;
                } else {
                    count++;
                }
            }

            for (int i = 0; i < this.getRecommendGoodsCount(); i++) {
                if (position == count) {
                    return TYPE_RECOMMEND;
                } else {
                    count++;
                }
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is read first so that a new row gets the layout and holder that match it. A
        // recycled convertView comes from a row of the same type.
        int type = this.getItemViewType(position);
        if (convertView == null) {
            View view = null;
            switch (type) {
                case TYPE_BIG_GUN: {
                    // Inflated with no parent. Each case builds its holder once and keeps it in
                    // the view tag, so rebinding does no further lookups.
                    view = View.inflate(mContext, R.layout.goods_user_layout, null);
                    BigGunViewHolder bvh = new BigGunViewHolder();
                    bvh.big_gun_lay = view.findViewById(R.id.big_gun_lay);
                    bvh.avatar = (RoundImageView) view.findViewById(R.id.avatar);
                    bvh.user_name = (TextView) view.findViewById(R.id.user_name);
                    bvh.recommend_lab = view.findViewById(R.id.recommend_lab);
                    bvh.time = (TextView) view.findViewById(R.id.time);
                    bvh.info_text = (TextView) view.findViewById(R.id.info_text);
                    bvh.hot_word = (HotwordView) view.findViewById(R.id.hot_word);
                    bvh.hot_word_lay = view.findViewById(R.id.hot_word_lay);
                    bvh.recommend_reson_lay = view.findViewById(R.id.recommend_reson_lay);
                    // This text view is looked up inside recommend_reson_lay rather than the row
                    // root.
                    bvh.recommend_text = (TextView) bvh.recommend_reson_lay.findViewById(R.id.recommend_text);
                    view.setTag(bvh);
                    break;
                }
                case TYPE_CONTENT: {
                    view = View.inflate(mContext, R.layout.detail_item, null);
                    ContentViewHolder cvh = new ContentViewHolder();
                    cvh.title = (TextView) view.findViewById(R.id.title);
                    cvh.info = (TextView) view.findViewById(R.id.info);
                    cvh.img = (ImageView) view.findViewById(R.id.img);
                    view.setTag(cvh);
                    break;
                }
                case TYPE_STATEMENT: {
                    view = View.inflate(mContext, R.layout.danbao_statement, null);
                    StatementViewHolder svh = new StatementViewHolder();
                    svh.label = view.findViewById(R.id.label);
                    svh.treatyGroupView = (LinearLayout) view.findViewById(R.id.treaty_group);
                    view.setTag(svh);
                    break;
                }
                case TYPE_RECOMMEND: {
                    view = View.inflate(mContext, R.layout.recommend_item, null);
                    RecommendViewHolder rvh = new RecommendViewHolder();
                    rvh.content = view.findViewById(R.id.content);
                    rvh.top_label = view.findViewById(R.id.top_label);
                    rvh.label = (TextView) view.findViewById(R.id.item_label);
                    rvh.see_more_top = view.findViewById(R.id.see_more_top);
                    rvh.goods_content = (LinearLayout) view.findViewById(R.id.goods_content);
                    rvh.see_more = view.findViewById(R.id.see_more);
                    rvh.see_more_text = (TextView) view.findViewById(R.id.see_more_text);
                    view.setTag(rvh);
                    break;
                }
                case TYPE_SHOW_TREASURE: {
                    view = View.inflate(mContext, R.layout.goods_show_treasure_item, null);
                    ShowTreasureViewHolder sth = new ShowTreasureViewHolder();
                    sth.item_lay = view.findViewById(R.id.item_lay);
                    sth.label = view.findViewById(R.id.item_label);
                    sth.avatar = (RoundImageView) view.findViewById(R.id.avatar);
                    sth.user_name = (TextView) view.findViewById(R.id.user_name);
                    sth.time = (TextView) view.findViewById(R.id.time);
                    sth.show_info = (TextView) view.findViewById(R.id.show_info);
                    sth.img_lay = (AverageDivisionView) view.findViewById(R.id.img_lay);
                    sth.line = view.findViewById(R.id.line);
                    sth.see_more = view.findViewById(R.id.see_more);
                    sth.see_more_text = (TextView) view.findViewById(R.id.see_more_text);
                    view.setTag(sth);
                    break;
                }
            }
            convertView = view;
        }

        // The data comes from the same position walk as the type, so each prepare method gets the
        // kind of object it expects.
        Object data = getItem(position);
        switch (type) {
            case TYPE_BIG_GUN: {
                BigGunViewHolder bvh = (BigGunViewHolder) convertView.getTag();
                this.prepareBigGunView(bvh);
                break;
            }
            case TYPE_CONTENT: {
                ContentViewHolder cvh = (ContentViewHolder) convertView.getTag();
                this.prepareContentView(parent, convertView, cvh, data);
                break;
            }
            case TYPE_STATEMENT: {
                StatementViewHolder svh = ((StatementViewHolder) convertView.getTag());
                this.prepareStatement(svh, data);
                break;
            }
            case TYPE_RECOMMEND: {
                RecommendViewHolder rvh = (RecommendViewHolder) convertView.getTag();
                this.prepareRecommendView(parent, rvh, data);
                break;
            }
            case TYPE_SHOW_TREASURE: {
                ShowTreasureViewHolder sth = (ShowTreasureViewHolder) convertView.getTag();
                this.prepareShowTreasure(parent, convertView, sth, data);
                break;
            }
        }

        return convertView;
    }

    private void prepareShowTreasure(View parent, View convertView, ShowTreasureViewHolder sph, Object o) {
        // The row may be recycled, so text, pictures, time and both listeners are cleared before
        // the new item is bound.
        sph.show_info.setText("");
        sph.img_lay.removeAllViews();
        sph.time.setText("");
        sph.avatar.setOnClickListener(null);
        sph.item_lay.setOnClickListener(null);
        if (o instanceof ShowItemModel.ShowItemSub) {
            final ShowItemModel.ShowItemSub sis = (ShowItemModel.ShowItemSub) o;

            if (sis.uinfo != null) {
                sph.user_name.setText(sis.uinfo.nickname);
                sph.avatar.setImageViewUrl(sis.uinfo.avatar_a);
                sph.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debug.trace("DanBaoDetailAdapter", "--跳转到他人主页--");
                    }
                });
            }

            if (!TextUtils.isEmpty(sis.article_htmlcontent)) {
                // The article body is HTML and is rendered as styled text. The view is hidden when
                // the body is empty.
                sph.show_info.setText(Html.fromHtml(sis.article_htmlcontent));
                sph.show_info.setVisibility(View.VISIBLE);
            } else {
                sph.show_info.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(sis.article_create_time)) {
                sph.time.setText(sis.article_create_time);
            }

            if (sis.itemPicInfos != null) {
                for (ShowItemModel.ItemPicInfo info : sis.itemPicInfos) {
                    ImageView imgView = new ImageView(mContext);
                    // Each picture gets 10dp of right padding and is added before its load starts.
                    // An empty g_show_pic leaves a blank cell.
                    imgView.setPadding(0, 0, DisplayUtil.dipToPixels(mContext, 10), 0);
                    sph.img_lay.addView(imgView);
                    if (!TextUtils.isEmpty(info.g_show_pic)) {
                        Picasso.with(mContext).load(info.g_show_pic).into(imgView);
                    }
                }
                // With 1 to 3 pictures, blank views pad the layout to four children. Example: 2
                // pictures add 2 blanks. With 0 or 4 or more, nothing is added.
                if (sis.itemPicInfos.size() > 0 && sis.itemPicInfos.size() < 4) {
                    for (int i = 0; i < 4 - sis.itemPicInfos.size(); i++) {
                        View block = new View(mContext);
                        sph.img_lay.addView(block);
                    }
                }
            }

            // A reference comparison with the first ainfos entry shows the section label only on
            // the first show-treasure row.
            if (isFirstShowTreasure(sis)) {
                sph.label.setVisibility(View.VISIBLE);
            } else {
                sph.label.setVisibility(View.GONE);
            }

            // Reset to white on every bind, because a recycled view may still carry the closing
            // drawable set on an earlier last row.
            sph.item_lay.setBackgroundColor(Color.WHITE);
            if (isLastShowTreasure(sis)) {
                // The total comes from pages.totalNum and falls back to 0 when pages or data is
                // missing.
                int total = 0;
                if (mShowItemModel != null && mShowItemModel.data != null && mShowItemModel.data.pages != null) {
                    total = mShowItemModel.data.pages.totalNum;
                }
                sph.line.setVisibility(View.GONE);
                sph.see_more_text.setText("查看全部" + total + "条晒单");
                sph.see_more.setVisibility(View.VISIBLE);
                sph.see_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });

                // The closing background goes on the last show-treasure row only when there are no
                // comments to follow it.
                if (mComments.size() == 0) {
                    DisplayUtil.setBackgroundKeepPadding(sph.item_lay, R.drawable.shoppingcart_bg_tabswitch);
                }
            } else {
                sph.see_more.setVisibility(View.GONE);
            }

            sph.item_lay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(sis.article_id)) {
                        Debug.trace("DanBaoDetailAdapter", "--跳转到文章列表--");
                    }
                }
            });
        }

    }

    /**
     * Called only for rows that exist, so ainfos has at least one element here. The == test
     * matches the exact object, not an equal one.
     */
    private boolean isFirstShowTreasure(ShowItemModel.ShowItemSub item) {
        boolean isFirst = false;
        if (mShowItemModel != null && mShowItemModel.data != null && mShowItemModel.data.ainfos != null
                && mShowItemModel.data.ainfos.get(0) == item) {
            isFirst = true;
        }
        return isFirst;
    }

    /**
     * Compares by reference with the last element. With a single item, the same row is both first
     * and last.
     */
    private boolean isLastShowTreasure(ShowItemModel.ShowItemSub item) {
        boolean isLast = false;
        if (mShowItemModel != null && mShowItemModel.data != null && mShowItemModel.data.ainfos != null
                && mShowItemModel.data.ainfos.get(mShowItemModel.data.ainfos.size() - 1) == item) {
            isLast = true;
        }
        return isLast;
    }

    private void prepareContentView(View parent, View convertView, ContentViewHolder holder, Object data) {
        // Clears the placeholder background and hides all three parts, so that only the views the
        // new data needs become visible.
        holder.img.setBackgroundResource(0);
        holder.title.setVisibility(View.GONE);
        holder.info.setVisibility(View.GONE);
        holder.img.setVisibility(View.GONE);
        if (data != null) {
            if (mHotMessage.isDoota() && data instanceof ShareDetails.Content) {
                ShareDetails.Content content = (ShareDetails.Content) data;
                if (!TextUtils.isEmpty(content.title)) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(content.title);
                }
                // For an "img" entry, the html field is the image URL and the row shows a sized
                // image. Any other type shows html as plain text through setText.
                if ("img".equals(content.type)) {
                    holder.img.setVisibility(View.VISIBLE);
                    this.prepareImg(holder.img, content.html, parent, convertView, content.width, content.height);
                    setImgOnClickListener(holder.img, content.html, mHotMessage);
                } else {
                    holder.info.setVisibility(View.VISIBLE);
                    holder.info.setText(content.html);
                }
            } else if (!mHotMessage.isDoota() && data instanceof TaobaoImageModel) {
                TaobaoImageModel mode = (TaobaoImageModel) data;
                holder.img.setVisibility(View.VISIBLE);
                // A listener is only attached when pic_url is non-empty.
                setImgOnClickListener(holder.img, mode.pic_url, mHotMessage);
                this.prepareImg(holder.img, mode.pic_url, parent, convertView, mode.pic_width, mode.pic_height);
            }
        }
    }

    /**
     * The cosmetic branch wins over the is_daren branch. In both, remark is shown before content,
     * and the text view is hidden when both are empty.
     */
    private void prepareBigGunView(BigGunViewHolder holder) {
        if (mHotMessage != null) {
            if (mHotMessage.isCosmetic()) {// 美物
                holder.recommend_reson_lay.setVisibility(View.VISIBLE);
                if (!StringUtils.isNullOrEmpty(mHotMessage.remark)) {
                    holder.recommend_text.setText(mHotMessage.remark);
                    holder.recommend_text.setVisibility(View.VISIBLE);
                } else if (!StringUtils.isNullOrEmpty(mHotMessage.content)) {
                    holder.recommend_text.setText(mHotMessage.content);
                    holder.recommend_text.setVisibility(View.VISIBLE);
                } else {
                    holder.recommend_text.setVisibility(View.GONE);
                }
            } else if (mHotMessage.author != null && "1".equals(mHotMessage.author.is_daren)) {// 达人
                holder.big_gun_lay.setVisibility(View.VISIBLE);
                holder.user_name.setText(mHotMessage.author.nickname);
                holder.avatar.setImageViewUrl(mHotMessage.author.avatar_a);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debug.trace("DanBaoDetailAdapter", "--跳转到他人主页--");
                    }
                });
                if (!TextUtils.isEmpty(mHotMessage.twitter_create_time)) {
                    try {
                        // The value is in seconds and is scaled to milliseconds; for example,
                        // "1234" becomes 1234000. A value that cannot be parsed is ignored, and
                        // the time text stays as it was.
                        long date = Long.parseLong(mHotMessage.twitter_create_time) * 1000;
                        holder.time.setText(StringUtils.getDate(date));
                    } catch (NumberFormatException e) {
                    }
                }
                if (!StringUtils.isNullOrEmpty(mHotMessage.remark)) {
                    holder.info_text.setText(mHotMessage.remark);
                    holder.info_text.setVisibility(View.VISIBLE);
                } else if (!StringUtils.isNullOrEmpty(mHotMessage.content)) {
                    holder.info_text.setText(mHotMessage.content);
                    holder.info_text.setVisibility(View.VISIBLE);
                } else {
                    holder.info_text.setVisibility(View.GONE);
                }
                // The hot-word strip is filled only in the is_daren branch.
                showHotWord(holder);

            }
        }
    }

    /**
     * A listener is attached only when the URL is non-empty. The HotMessage parameter hides the
     * field of the same name.
     */
    private void setImgOnClickListener(View view, final String imageUrl, HotMessage mHotMessage) {
        if (!TextUtils.isEmpty(imageUrl)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Debug.trace("DanBaoDetailAdapter", "--跳转到详情图--");
                }
            });
        }

    }

    private void prepareStatement(StatementViewHolder holder, Object o) {
        // The identity check makes sure o is the treatys list that getItem returned for this row.
        if (mHotMessage != null && o == mHotMessage.treatys) {
            // The row may be recycled, so old treaty children are removed first.
            holder.treatyGroupView.removeAllViews();
            if (mHotMessage.treatys != null && mHotMessage.treatys.size() > 0) {
                // The weight sum equals the number of treatys and each child gets weight 1, so
                // each takes an equal share. Example: 3 treatys take a third each.
                holder.treatyGroupView.setWeightSum(mHotMessage.treatys.size());
                for (Map<String, String> map : mHotMessage.treatys) {
                    LinearLayout treatyGroupParent = (LinearLayout) View.inflate(mContext, R.layout.treaty_text_layout, null);
                    ImageView treatyImg = (ImageView) treatyGroupParent.findViewById(R.id.treaty_layout_img);
                    TextView treatyTxt = (TextView) treatyGroupParent.findViewById(R.id.treaty_layout_txt);
                    if (mHotMessage.isHaiTao()) {
                        // For HaiTao messages, the treaty icon is enlarged to a 40dp square by
                        // changing its existing layout params.
                        ViewGroup.LayoutParams lp = treatyImg.getLayoutParams();
                        lp.width = DisplayUtil.dipToPixels(mContext, 40);
                        lp.height = DisplayUtil.dipToPixels(mContext, 40);
                    }
                    // The child must be added before its params are read. It was inflated with no
                    // parent, so it has no LinearLayout params until addView creates them, and the
                    // cast would fail on a null.
                    holder.treatyGroupView.addView(treatyGroupParent);
                    LinearLayout.LayoutParams treatyGroupParentParams = (LinearLayout.LayoutParams) treatyGroupParent.getLayoutParams();
                    treatyGroupParentParams.weight = 1;
                    treatyGroupParent.setLayoutParams(treatyGroupParentParams);
                    // Each map supplies its label under "text" and an optional icon URL under
                    // "img".
                    treatyTxt.setText(map.get("text"));
                    String url = map.get("img");
                    if (!TextUtils.isEmpty(url)) {
                        Picasso.with(mContext).load(url).into(treatyImg);
                    }
                }
            }

            // With a service_url present, tapping the treaty strip opens WebActivity with that URL
            // and an empty title.
            if (!TextUtils.isEmpty(mHotMessage.service_url)) {
                holder.treatyGroupView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("uri", mHotMessage.service_url);
                        intent.putExtra("title", "");
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    private void prepareRecommendView(View view, RecommendViewHolder holder, Object o) {
        // Resets the see-more button, tiles and top label for recycled rows. The section heading
        // depends only on isHaiTao().
        holder.see_more.setVisibility(View.GONE);
        holder.goods_content.removeAllViews();
        holder.top_label.setVisibility(View.GONE);
        if (mHotMessage.isHaiTao()) {
            holder.label.setText(R.string.danbao_more_goods);
        } else {
            holder.label.setText(R.string.danbao_shop_hot_goods);
        }
        String r = null;
        if (o instanceof Object[]) {
            Object[] array = (Object[]) o;

            View tileView = null;
            for (Object obj : array) {
                if (obj instanceof HotMessage) {
                    HotMessage msg = (HotMessage) obj;
                    // The first good's r is kept for the shop listeners on this row.
                    if (r == null) {
                        r = msg.r;
                    }
                    tileView = View.inflate(mContext, R.layout.tile_view, null);
                    final LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Half a gap on each side of a tile leaves one full gap between the two tiles.
                    tlp.leftMargin = gap / 2;
                    tlp.rightMargin = gap / 2;
                    tileView.setLayoutParams(tlp);
                    // The list parent is passed in so that setTile can size the tile from its
                    // width. tileView already has layout params here, and setTile relies on that.
                    setTile(view, msg, tileView);
                    holder.goods_content.addView(tileView);
                }
            }

            // The background and layout params are rebuilt on every bind. A row with 1 or 2 goods
            // in total is both first and last, and gets both margins.
            holder.content.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (isFirstRecommend(array)) {
                lp.topMargin = DisplayUtil.dipToPixels(mContext, 10);
                DisplayUtil.setBackgroundKeepPadding(holder.content, R.drawable.shoppingcart_bg_business_information);
                holder.top_label.setVisibility(View.VISIBLE);
                // The top see-more view gets the doota shop listener no matter what kind the
                // message is. The return value is not used here.
                setDootaToShopListener(holder.see_more_top, r);
            }
            if (isLastRecommend(array)) {
                boolean showToShopBtn = false;
                if (mHotMessage.isHaiTao()) {
                    showToShopBtn = setHaiTaoToShopListener(holder.see_more, r);
                } else if (mHotMessage.isDoota()) {
                    showToShopBtn = setDootaToShopListener(holder.see_more, r);
                }
                // The see-all button is shown only when a shop listener was actually attached.
                if (showToShopBtn) {
                    holder.see_more.setVisibility(View.VISIBLE);
                    holder.see_more_text.setText("查看全部" + this.count_recommend + "件商品");
                }

                lp.bottomMargin = DisplayUtil.dipToPixels(mContext, 10);
                DisplayUtil.setBackgroundKeepPadding(holder.content, R.drawable.shoppingcart_bg_tabswitch);
            }
            holder.content.setLayoutParams(lp);
        }
    }

    /**
     * Does nothing when either dimension is 0. Images taller than 90dp get a placeholder
     * background behind them.
     */
    private void prepareImg(ImageView img, final String url, View parent, View convertView, int width, int height) {
        if (height != 0 && width != 0) {
            if (height > DisplayUtil.dipToPixels(mContext, 90)) {
                img.setBackgroundDrawable(new CenterBackGroundDrawable(mContext, R.drawable.default_pic_bg));
            }
            // The image fills the parent's inner width, and its height follows the aspect ratio.
            // Example: a 720px parent with 20px padding on each side gives w = 680, and a 400x300
            // image gets height 680*300/400 = 510. Before the parent is laid out, its width is 0,
            // so the size is 0 too.
            int w = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            img.getLayoutParams().width = w;
            img.getLayoutParams().height = w * height / width;
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(mContext).load(url).into(img);
            }
        }

    }

    /**
     * Each word is a TextView inflated from danbao_hotword. A tap parses the word's link with its
     * r and posts a tag-click statistic. The strip is hidden when the list is null or empty.
     */
    private void showHotWord(BigGunViewHolder holder) {
        if (mHotMessage.listHotWord != null && !mHotMessage.listHotWord.isEmpty()) {
            View view = null;
            holder.hot_word_lay.setVisibility(View.VISIBLE);
            // Cleared first, so that rebinding a recycled header does not add the words twice.
            holder.hot_word.removeAllViews();
            for (final HotWord hot : mHotMessage.listHotWord) {
                view = View.inflate(mContext, R.layout.danbao_hotword, null);
                TextView word = (TextView) view;
                word.setText(hot.name);
                final String link = hot.link;
                final String r = hot.r;
                word.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                         CommonFunc.paraseWebInternelProtocol(link, (Activity) mContext, r);
                         StatisticsRequestV1.getTagClickedStatistics(mHotMessage, r);
                    }
                });
                holder.hot_word.addView(view);
            }
        } else {
            holder.hot_word_lay.setVisibility(View.GONE);
        }
    }

    /**
     * True when this row's first element is the same object as the first good.
     */
    private boolean isFirstRecommend(Object[] array) {
        boolean isFirst = false;
        if (mRecommendGoods != null && !mRecommendGoods.isEmpty() && array != null && array.length > 0) {
            if (array[0] == mRecommendGoods.get(0)) {
                isFirst = true;
            }
        }
        return isFirst;
    }

    /**
     * True when this row's last element is the same object as the last good, so a single-item
     * final row also qualifies.
     */
    private boolean isLastRecommend(Object[] array) {
        boolean isLast = false;
        if (mRecommendGoods != null && !mRecommendGoods.isEmpty() && array != null && array.length > 0) {
            if (array[array.length - 1] == mRecommendGoods.get(mRecommendGoods.size() - 1)) {
                isLast = true;
            }
        }
        return isLast;
    }

    /**
     * Fills a freshly inflated tile, so nothing has to be reset first.
     */
    private void setTile(View content, final HotMessage tile, View tileView) {

        TextView price = (TextView) tileView.findViewById(R.id.price);
        View ico_price = tileView.findViewById(R.id.ico_price);
        TextView likeView = (TextView) tileView.findViewById(R.id.like);
        TextView info = (TextView) tileView.findViewById(R.id.info);
        // The title field is shown as the price. One leading yuan sign, full-width or not, is
        // removed; for example, "¥99" becomes "99".
        if (TextUtils.isEmpty(tile.title)) {
            price.setVisibility(View.GONE);
            ico_price.setVisibility(View.GONE);
        } else {
            price.setVisibility(View.VISIBLE);
            ico_price.setVisibility(View.VISIBLE);
            String price_text = tile.title;
            if (price_text.startsWith("￥") || price_text.startsWith("¥")) {
                price_text = price_text.substring(1);
            }

            price.setText(price_text);
        }

        likeView.setText(String.valueOf(tile.count_like));
        info.setText(tile.remark);
        ImageView img = (ImageView) tileView.findViewById(R.id.img);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
        // Two tiles share the inner width minus three gaps. Example: 720px wide, no padding, gap
        // 20 gives (720 - 60) / 2 = 330.
        int img_w = (content.getWidth() - content.getPaddingLeft() - content.getPaddingRight() - 3 * gap) / 2;
        // Aspect-scaled height minus 17dp. A pic_width of 0 gives a height of 0.
        int img_h = tile.pic_width == 0 ? 0
                : tile.pic_height * img_w / tile.pic_width - DisplayUtil.dipToPixels(mContext, 17);
        lp.width = img_w;
        lp.height = img_h;

        ViewGroup icon_lay = (ViewGroup) tileView.findViewById(R.id.icon_lay);
        int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                mContext.getResources().getDisplayMetrics());
        // Mark icons are appended to icon_lay. The tile is new, so there are no earlier icons to
        // clear.
        if (tile.marks != null) {
            if (tile.marks.size() != 0) {
                for (int i = 0; i < tile.marks.size(); i++) {
                    HotMessage.HMark mark = tile.marks.get(i);
                    ImageView icon = new ImageView(mContext);
                    icon.setScaleType(ImageView.ScaleType.FIT_XY);
                    int w = 0, h = 0;
                    try {
                        // The height and width are parsed from strings, and the width keeps the
                        // mark's aspect ratio. A parse failure, or a zero height that makes the
                        // division throw, is caught and leaves w and h at 0.
                        h = DisplayUtil.dipToPixels(mContext, DisplayUtil.px2dip(Integer.parseInt(mark.img_height), 2));
                        w = Integer.parseInt(mark.img_width) * h / Integer.parseInt(mark.img_height);
                    } catch (Exception e) {
                    }
                    // The width includes rightPadding, so the padding does not shrink the drawn
                    // icon.
                    icon.setLayoutParams(new AbsListView.LayoutParams(w + rightPadding, h));
                    icon.setPadding(0, 0, rightPadding, 0);
                    icon_lay.addView(icon);
                    if (!TextUtils.isEmpty(mark.img_url)) {
                        Picasso.with(mContext).load(mark.img_url).into(icon);
                    }
                }

            }
        }


        // The tile height is the image height, plus 7dp, plus two text lines at 1.2 spacing, plus
        // two margins and one more text height. Example: img_h 450, 7dp = 14, textH 30, marginTop
        // 10 gives 464 + 72 = 536, then 536 + 50 = 586.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, mContext.getResources().getDisplayMetrics());
        float textH = DisplayUtil.getFontHeight(size);
        int h = img_h;
        h += DisplayUtil.dipToPixels(mContext, 7);
        int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());// 上下文件边距
        // 2行
        h = (int) ((int) (h + 2 * textH * 1.2) + (2 * marginTop + textH));
        tileView.getLayoutParams().width = img_w;
        tileView.getLayoutParams().height = h;
        tileView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Debug.trace("DanBaoDetailAdapter", "--进入单品页--");
                // The shop's goods fill the item page's related wall (mode 30026); the tile opens
                // its entry there.
                int index = -1;
                // Scans DataCenter.mDanBaoItems for this twitter_id. The last match wins, and the
                // index stays -1 when there is none.
                for (int i = 0; i < DataCenter.mDanBaoItems.size(); i++) {
                    if (DataCenter.mDanBaoItems.get(i).twitter_id.equals(tile.twitter_id)) {
                        index = i;
                    }
                }
                DanBaoFragment fragment = new DanBaoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("twitter_id", tile.twitter_id);
                bundle.putInt("index", index);
                bundle.putInt("mode", 30026);
                fragment.setArguments(bundle);
                ((MainActivity) mContext).showSecondFragment(fragment);
            }
        });


        if (!TextUtils.isEmpty(tile.y_pic_url)) {
            Picasso.with(mContext).load(tile.y_pic_url).into(img);
        }
    }

    /**
     * Attaches a listener that opens ShopFragment. The shop id, level and r are passed only when
     * shopIntro.data is present; otherwise the fragment gets no arguments.
     */
    private boolean setDootaToShopListener(View view, final String r) {
        boolean has = false;
        if (mHotMessage != null && mHotMessage.shopIntro != null) {
            // Returns true whenever shopIntro exists, without checking for any URL.
            has = true;
            final ShopIntro shopIntro = mHotMessage.shopIntro;
            View.OnClickListener mToShopListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Debug.trace("DanBaoDetailAdapter", "--进入店铺页--");
                    ShopFragment shopFragment = new ShopFragment();
                    if (shopIntro.data != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("r", shopIntro.r);
                        bundle.putString("shop_id", shopIntro.data.shop_id);
                        // The numeric shop level is turned into a string by concatenation.
                        bundle.putString("shop_level", "" + shopIntro.data.shop_level);
                        shopFragment.setArguments(bundle);
                    }
                    ((MainActivity) mContext).showSecondFragment(shopFragment);
                    postEventToShop();
                }
            };
            view.setOnClickListener(mToShopListener);
        }
        return has;
    }

    /**
     * Keys and values are paired by position. goods_id falls back to an empty string when goods is
     * null.
     */
    private void postEventToShop() {
        StatisticsRequestV1.postEventStatistic("statistics/share_main_shopbannershow", new String[] { "type", "r", "is_doota",
                "twitter_id", "goods_id" }, new String[] { "btn_bottom", this.mHotMessage.r,
                mHotMessage.isDoota() ? "1" : "0", mHotMessage.twitter_id, mHotMessage.goods != null ? mHotMessage.goods.goods_id : "" });
    }

    /**
     * A listener is attached, and true returned, only when shopIntro.data has a non-empty
     * haitao_url. The tap opens that URL with the row's r and posts the shop event.
     */
    private boolean setHaiTaoToShopListener(View view, final String r) {

        boolean has = false;
        if (mHotMessage != null && mHotMessage.shopIntro != null) {
            final ShopIntro shopIntro = mHotMessage.shopIntro;
            if (shopIntro.data != null && !TextUtils.isEmpty(shopIntro.data.haitao_url)) {
                has = true;
                View.OnClickListener mToShopListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        CommonFunc.paraseWebInternelProtocol(shopIntro.data.haitao_url, (Activity) mContext, r);
                        postEventToShop();
                    }
                };
                view.setOnClickListener(mToShopListener);
            }
        }
        return has;
    }

    /**
     * The holders keep the child views found once at inflation. Each is stored in its row's tag
     * and cast back in getView according to the row type.
     */
    public static class BigGunViewHolder {
        View big_gun_lay;
        RoundImageView avatar;
        TextView user_name;
        View recommend_lab;
        TextView time;
        TextView info_text;

        HotwordView hot_word;
        View hot_word_lay;

        View recommend_reson_lay;
        TextView recommend_text;
    }

    public static class ContentViewHolder {
        TextView title;
        TextView info;
        ImageView img;
    }

    public static class StatementViewHolder {
        View label;
        LinearLayout treatyGroupView;
    }

    public static class RecommendViewHolder {
        View content;
        View top_label;
        TextView label;
        View see_more_top;
        LinearLayout goods_content;
        View see_more;
        TextView see_more_text;
    }

    public static class ShowTreasureViewHolder {
        View item_lay;
        View label;
        RoundImageView avatar;
        TextView user_name;
        TextView time;
        TextView show_info;
        AverageDivisionView img_lay;
        View line;
        View see_more;
        TextView see_more_text;
    }
}
