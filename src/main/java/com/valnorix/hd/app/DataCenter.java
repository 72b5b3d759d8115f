/*
 * Holds app-wide, in-memory caches of feed, profile, topic, shopping, cart, image-effect and dress
 * data as public static lists and maps. Every screen that imports the class reads and writes the
 * same objects, with no instances and no locking. Screens fill and read these collections
 * directly; this class only empties them. clear() resets most of them, clearUserData() drops only
 * the signed-in user's own feeds, and remove() deletes one message from the feed lists where it
 * can appear. Because the collections are emptied in place rather than replaced, a caller holding
 * a reference sees the empty list afterward.
 */
package com.valnorix.hd.app;

import com.valnorix.hd.app.model.DressMessage;
import com.valnorix.hd.app.model.GoodsMenu;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.HotWord;
import com.valnorix.hd.app.model.ImageEffectStampModel;
import com.valnorix.hd.app.model.ImageEffectTransferModel;
import com.valnorix.hd.app.model.PhotoTopicMessage;
import com.valnorix.hd.app.model.PrivateMessage;
import com.valnorix.hd.category.model.CategoryFetch;
import com.valnorix.hd.shoppingcart.model.CarList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DataCenter {
	
	// 时尚说
	public static ArrayList<HotMessage> mFashionMessages = new ArrayList<HotMessage>();
	// 热门
	public static ArrayList<HotMessage> mHotMessages = new ArrayList<HotMessage>();
	// 最新
	public static ArrayList<HotMessage> mLastMessage = new ArrayList<HotMessage>();
	// 已关注
	public static ArrayList<HotMessage> mHomeFeedMessage = new ArrayList<HotMessage>();
	// @我
	public static ArrayList<HotMessage> mAtMeMessage = new ArrayList<HotMessage>();
	/**
	 * Emptied with mAtMeMessage in clear(), but remove() does not touch it, so a removed message
	 * stays in this list.
	 */
	public static ArrayList<HotMessage> mAtMeMessageSource = new ArrayList<HotMessage>();
	// 私信
	public static ArrayList<PrivateMessage> mPrivateMessage = new ArrayList<PrivateMessage>();
	// 我的全部
	public static ArrayList<HotMessage> mMeAllMessage = new ArrayList<HotMessage>();
	// 我的喜欢
	public static ArrayList<HotMessage> mMeLikeMessage = new ArrayList<HotMessage>();
	// 推荐单品
	public static ArrayList<HotMessage> mRecommendBuyMessages = new ArrayList<HotMessage>();
	// 他的全部
	public static ArrayList<HotMessage> mHerAllMessage = new ArrayList<HotMessage>();
	// 他的图片
	public static ArrayList<HotMessage> mHerPictureMessage = new ArrayList<HotMessage>();
	// 他的喜欢
	public static ArrayList<HotMessage> mHerLikeMessage = new ArrayList<HotMessage>();
	// 相册
	public static ArrayList<HotMessage> mAlbumMessage = new ArrayList<HotMessage>();
	// 推荐卖点
	public static ArrayList<HotMessage> mSellPointMessage = new ArrayList<HotMessage>();
	
	/**
	 * mShopItems is emptied by clear(); no method here clears or prunes mDanBaoItems.
	 */
	public static ArrayList<HotMessage> mShopItems = new ArrayList<HotMessage>();
    public static ArrayList<HotMessage> mDanBaoItems = new ArrayList<HotMessage>();
	// 逛街
	public static ArrayList<GoodsMenu> mShoppingMessage = new ArrayList<GoodsMenu>();
	
	// 分类
	public static ArrayList<HotMessage> mCategoryMessage = new ArrayList<HotMessage>();
	public static ArrayList<HotMessage> mClassificationMessages = new ArrayList<HotMessage>();
	/**
	 * The three topic lists are emptied together by clear(). remove() leaves them alone because it
	 * handles HotMessage only.
	 */
	public static ArrayList<PhotoTopicMessage> topicDataList = new ArrayList<PhotoTopicMessage>();
	public static ArrayList<PhotoTopicMessage> topicNewList = new ArrayList<PhotoTopicMessage>();
	public static ArrayList<PhotoTopicMessage> topicMineList = new ArrayList<PhotoTopicMessage>();
	
	/**
	 * No method here reads or clears this list, so its contents survive clear().
	 */
	public static ArrayList<String> list = new ArrayList<String>();
	
	public static ArrayList<HotMessage> mTopicMessage = new ArrayList<HotMessage>();
	/**
	 * Each key maps to its own feed list. clear() empties every one of those lists before dropping
	 * the entries, so a screen still holding a list sees it empty.
	 */
	public static HashMap<String, ArrayList<HotMessage>> mHomeMaps = new HashMap<String, ArrayList<HotMessage>>();
			
	public static ArrayList<DressMessage> dressPopMessage = new ArrayList<DressMessage>();
	public static HashMap<String, ArrayList<HotMessage>> mSingleMessageMap = new HashMap<String, ArrayList<HotMessage>>();
	public static ArrayList<HotMessage> twitterListMessage = new ArrayList<HotMessage>();
	
	public static ArrayList<HotMessage> dapeixiuList = new ArrayList<HotMessage>();
	
	// 逛街-我喜欢
	public static ArrayList<HotMessage> cainixihuanListMessage = new ArrayList<HotMessage>();
	// 搜索商品
	public static ArrayList<HotMessage> searchGoodsList = new ArrayList<HotMessage>();
	// 话题页
	public static ArrayList<HotMessage> titleTopicMessage = new ArrayList<HotMessage>();
	// 杂志
	public static ArrayList<HotMessage> groupMagaMessage = new ArrayList<HotMessage>();
	// 热搜关键字
	public static ArrayList<HotWord> hotwords = new ArrayList<HotWord>();
	public static ArrayList<HotMessage> mDanbaoRecommends = new ArrayList<HotMessage>();
	
	// 返回购物车数据
	public static List<CarList.Goods> select_goods = new ArrayList<CarList.Goods>();
	// 上次购物车同步的数据
	public static List<CarList.Goods> new_goods = new ArrayList<CarList.Goods>();
	
	
	/* IMAGE EFFECT DATA BEGIN */
	
	public static HashMap<String, ImageEffectTransferModel> effectHashMap = new HashMap<String, ImageEffectTransferModel>();
	
	public static List<ImageEffectStampModel> mEffectStampList = new ArrayList<ImageEffectStampModel>();
	
	/* IMAGE EFFECT DATA END */
	
	
	/* DRESS DATA BEGIN */
	
	public static ArrayList<DressMessage> mMeLikeDressMessage = new ArrayList<DressMessage>();
	
	public static ArrayList<DressMessage> mDressPropertyList = new ArrayList<DressMessage>();
	
	/**
	 * Neither clear() nor any other method here empties this map.
	 */
	public static HashMap<String, ArrayList<DressMessage>> mSingleDressMessageMap = new HashMap<String, ArrayList<DressMessage>>();
	
	public static HashMap<String, ArrayList<DressMessage>> dressProfileList = new HashMap<String, ArrayList<DressMessage>>();
	
	/* DRESS DATA END */
	
	// 分类数据
	public static List<CategoryFetch.CategoryItem> categoryRootMessage = new ArrayList<CategoryFetch.CategoryItem>();
	
	/**
	 * This is the only method here that empties effectHashMap, so effect data outlives a full
	 * clear() unless this is called too.
	 */
	public static void cleanEffectMap(){
		effectHashMap.clear();
	}
	
	/**
	 * Drops only the signed-in user's feeds. Public feeds, other users' profiles, the cart and the
	 * maps are kept.
	 */
	public static void clearUserData() {
		mHomeFeedMessage.clear();
		mMeAllMessage.clear();
		mMeLikeMessage.clear();
	}
	
	// clear the data
	public static void clear() {
		
	    // Not everything is reset. mAlbumMessage, mSellPointMessage, mDanBaoItems,
	    // mClassificationMessages, list, hotwords, mDanbaoRecommends, effectHashMap and
	    // mSingleDressMessageMap keep their contents.
	    twitterListMessage.clear();
	    dapeixiuList.clear();
	    mShopItems.clear();
	    
		mHotMessages.clear();
		mLastMessage.clear();
		mHomeFeedMessage.clear();

		mAtMeMessage.clear();
		mAtMeMessageSource.clear();
		mPrivateMessage.clear();
		
		mMeAllMessage.clear();
		mMeLikeMessage.clear();
		mMeLikeDressMessage.clear();
		mHerAllMessage.clear();
		mHerPictureMessage.clear();
		mHerLikeMessage.clear();
		mTopicMessage.clear();
		searchGoodsList.clear();
		mShoppingMessage.clear();
		mCategoryMessage.clear();
		titleTopicMessage.clear();
		groupMagaMessage.clear();
		topicDataList.clear();
		topicNewList.clear();
		topicMineList.clear();
		cainixihuanListMessage.clear();
		mFashionMessages.clear();
		mRecommendBuyMessages.clear();
		dressPopMessage.clear();
		select_goods.clear();
		new_goods.clear();
		
		mDressPropertyList.clear();
		
	    // Every value in these maps must be non-null, because each mapped list is cleared before
	    // the map itself is emptied.
	    Set<String> mKeys = mHomeMaps.keySet();
	    for (String key: mKeys){
	         mHomeMaps.get(key).clear();
	    }
	    mHomeMaps.clear();
	    
	    Set<String> mKeys6 = dressProfileList.keySet();
        for (String key: mKeys6){
             dressProfileList.get(key).clear();
        }
        dressProfileList.clear();
	    
	    Set<String> mKeys2 = mSingleMessageMap.keySet();
	    for (String key: mKeys2){
	         mSingleMessageMap.get(key).clear();
	    }
	    mSingleMessageMap.clear();
	    mEffectStampList.clear();
        dressProfileList.clear();
        
        categoryRootMessage.clear();
	}
	
	/**
	 * 从各列表中删除一个数据
	 * @param hotMessage
	 */
	public static void remove(HotMessage hotMessage) {

		// ArrayList.remove uses HotMessage.equals and removes only the first match, so a message
		// listed twice in one list keeps one copy there. Lists not named here, such as
		// mFashionMessages, mRecommendBuyMessages, mShopItems and mAtMeMessageSource, keep the
		// message.
		if (mHotMessages != null)
			mHotMessages.remove(hotMessage);
		if (mLastMessage != null)
			mLastMessage.remove(hotMessage);
		if (mHomeFeedMessage != null)
			mHomeFeedMessage.remove(hotMessage);
		if (mAtMeMessage != null)
			mAtMeMessage.remove(hotMessage);
		if (mMeAllMessage != null)
		mMeAllMessage.remove(hotMessage);
		if (mMeLikeMessage != null)
		mMeLikeMessage.remove(hotMessage);
		if (mHerAllMessage != null)
		mHerAllMessage.remove(hotMessage);
		if (mHerPictureMessage != null)
		mHerPictureMessage.remove(hotMessage);
		if (mHerLikeMessage != null)
		mHerLikeMessage.remove(hotMessage);
		if (mTopicMessage != null)
		mTopicMessage.remove(hotMessage);
		
		if (mCategoryMessage != null)
		mCategoryMessage.remove(hotMessage);
		if (titleTopicMessage != null)
	    titleTopicMessage.remove(hotMessage);
	}
}
