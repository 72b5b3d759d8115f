/*
 * Stores the app's user profile, login state, liked and viewed item lists, one-time tip flags,
 * push timing and update metadata in Android SharedPreferences, through static getter and setter
 * pairs that each open the preference file, read or write one key and commit. Most keys live in
 * one shared file, but several one-time flags each use their own file named after their key. A few
 * values (access token, nickname, user id and the other profile strings) are also mirrored in
 * static fields that the setters and getters refresh. Logging in for the first time triggers an
 * asynchronous upload of the locally liked ids, which clears the local list once the server
 * accepts it.
 */
package com.valnorix.hd.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.DesBase64Tool;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ValnorixPrefences {
	
	/**
	 * Name of the main preference file; every accessor passes mode 0 (Context.MODE_PRIVATE), so
	 * the file is readable only by this app.
	 */
	private static final String settingFile = "valnorix_settings";
	
	private static final String dressFirstTip = "derssfirsttip";
	
	private static final String mAccessTokenString = "accesstoken";
	private static final String mConnNetModelString = "netmodel";
	
	private static final String appVersion  = "appversion";
	
	private static final String firstLogin  = "firstLogin";
	private static final String isfirstTime  = "isFirst";
	/**
	 * Each of firstLogin, isfirstTime, useAppFirstTime and orderFirstTime names both a separate
	 * preference file and the key inside it, so these flags are not stored in settingFile.
	 */
	private static final String useAppFirstTime  = "useapptimes";
	private static final String alarmFirstTime = "alarmfirsttime";
	private static final String orderFirstTime = "orderfirsttime";
	private static final String setAlarmNeedTip = "alarmneedtip";
	
	
	private static final String mNickNameString = "nickname";
	private static final String mUserIDString = "userid";
	private static final String mXuanyanString  = "xuanyan";
	private static final String mBirthdayString = "birthday";
	private static final String mAvatarString  = "avatar";
	private static final String likedTwitterIds = "likedtwitterids"; 
	private static final String historyTwitterIds = "historytwitterids"; 
	private static final String likedDressIds = "likedressids";
	private static final String usedTopicPhotoTitle = "usedtopicphototitle";
	private static final String mLastUserID  = "lastuid";
	private static final String needSyncLike  = "needsynclike";
	
	private static final String versionCode = "versioncode";
	
	private static final String contactShopPhoneTimes = "contactshopphonetimes";
	private static final String contactShopQQTimes = "contactshopqqtimes";
	private static final String pwdSetting = "pwdSetting";
	
	
	private static final String height = "height";
	private static final String weight = "weight";
	
	private static final String enterTimeString  = "enterTime";
	private static final String checkAppVersion = "checkAppVersion";
	private static final String pushDelayTime = "push_delay_time";
	private static final String pushBlockTime = "push_block_time";
	
	private static final String taobaoCartUrl = "taobaocarturl";
	private static final String taobaoCollectUrl = "taobaocollecturl";
	private static final String taobaoOrderUrl = "taobaoorderurl";
	private static final String openPushService = "openpushservice";
	private static final String openLockService = "openlockservice";
	
	/**
	 * Fallbacks for the push timing getters; they are public and not final, so reassigning them
	 * changes what those getters return when nothing valid is stored.
	 */
	public static int DEFAULT_PUSH_DELAY  = 10;
	public static int DEFAULT_BLOCK_TIME  = 10; 
	
	private static final String couponApply = "couponapply";
    private static final String couponApplyData = "couponapplyData";
    private static final String couponApplyType = "couponapplytype"; 
    private static final String couponApplyId = "couponapplyid";
    
    private static final String landSelectPage = "landSelectPage";
    
    private static final String mAvatar_C_String = "avatar_comments";

    /**
     * Static copies of stored values, shared by every caller in the process; each setter updates
     * the copy and the file together, and each getter for these strings re-reads the file, except
     * getUserID (see below).
     */
    private static String mNickName  = null;
	public static   String mUserID  = null;
	private static String mXuanyan  = null;
	private static String mBirthday = null;
	private static String mAvatar   = null;
    
	public static String mAccessToken  = null;
	/**
	 * Default for a missing access token; it is never assigned in this class, so a missing token
	 * always reads as null.
	 */
	private static String mDefaultToken  = null;
	
	public Context mContext = null;
	
	
	private static String REVIEWTIME="reviewtime";
	private static String ENTER_SHOP_FIRST="enterShopFirst";
	
	/**
	 * Static fields are written through this, hence the suppressed warning; building an instance
	 * is only a way to preload the token, nickname and user id caches and keep the context.
	 */
	@SuppressWarnings("static-access")
	public ValnorixPrefences(Context pContext) {
		mContext = pContext;
		SharedPreferences	mSetting = mContext.getSharedPreferences(settingFile, 0);
		this.mAccessToken = mSetting.getString(mAccessTokenString, mDefaultToken);
       	this.mNickName = mSetting.getString(mNickNameString, null);
       	this.mUserID = mSetting.getString(mUserIDString, null);
	}
	
	/**
	 * With a null context no read happens and the last cached token, possibly null, is returned.
	 */
	public static String getAccesstoken(Context pContext) {
		if (pContext != null) {
		    SharedPreferences	mSetting = pContext.getSharedPreferences(settingFile, 0);
		    mAccessToken = mSetting.getString(mAccessTokenString, mDefaultToken);
		}			
		return mAccessToken;
	}

	public static void setAccesstoken(Context pContext,String accesstoken) {
		SharedPreferences	mSetting = pContext.getSharedPreferences(settingFile, 0);
		mAccessToken = accesstoken;		
		// commit() writes synchronously and its success result is ignored here and in every other
		// setter.
		mSetting.edit().putString(mAccessTokenString, mAccessToken).commit();
	}
	
	public static String getNickName(Context pContext) {
		SharedPreferences	mSetting = pContext.getSharedPreferences(settingFile, 0);
		mNickName = mSetting.getString(mNickNameString, null);
		return mNickName;
	}

	public static void setNickName(Context pContext,String nickname) {
		SharedPreferences	mSetting = pContext.getSharedPreferences(settingFile, 0);
		mNickName = nickname;
		mSetting.edit().putString(mNickNameString, mNickName).commit();
	}
	
	public static String getAppVersion(Context pContext) {
		SharedPreferences	mSetting = pContext.getSharedPreferences(settingFile, 0);
		String appversion = mSetting.getString(appVersion, "");
		return appversion;
	}

	public static void setAppVersion(Context pContext,String version) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(appVersion, version).commit();
	}
	
	public static String getLandSelectedPage(Context pContext){
	    SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
	    // Returns the literal "selected" until a landing page has been stored.
	    String landpage = mSetting.getString(landSelectPage, "selected");
	    return landpage;
	}
	
	public static void setLandSelectedPage(Context pContext,String landpage){
	    SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
        mSetting.edit().putString(landSelectPage, landpage).commit();	    
	}
	
	private static final String WEIXIN_DOWNLOAD_URL = "weixin_download_url";
	
	public static String getWeixinDownloadUrl(Context pContext){
	    SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
	    // Falls back to a fixed default URL until one is stored.
	    String landpage = mSetting.getString(WEIXIN_DOWNLOAD_URL, "http://weixin.qq.com");
	    return landpage;
	}
	
	public static void setWeixinDownloadUrl(Context pContext, String downloadUrl){
        SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
        mSetting.edit().putString(WEIXIN_DOWNLOAD_URL, downloadUrl).commit();       
    }
	
	/**
	 * Reads the file only while the cache is null; once a non-null id is cached, later calls
	 * return it without touching the file, so setUserID is the only way to change it within the
	 * process.
	 */
	public static String getUserID(Context pContext) {
		// A stored null or missing key leaves the cache null, so the next call reads the file
		// again.
		if (mUserID == null) {
            SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
    		mUserID = mSetting.getString(mUserIDString, null);
    		return mUserID;
		}else {
		    return mUserID;
		}
	}
	
	/**
	 * Returns "0" when no user has ever been stored; because setUserID never writes null here,
	 * this keeps the last signed-in id after a logout.
	 */
	public static String getLastUserID(Context pContext) {
	    SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
	    return mSetting.getString(mLastUserID, "0");
	}

	/**
	 * The like upload runs only on a blank-to-non-blank change, i.e. the first id set after being
	 * logged out. The check reads the static cache rather than the stored value.
	 */
	public static void setUserID(Context pContext,String userid) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		if(StringUtils.isBlank(mUserID) && (!StringUtils.isBlank(userid))) {
		    checkLocalLike(pContext, userid);
		}
		mUserID = userid;
		// Storing null through putString removes the key, so getUserID and isLogin then report no
		// user.
		mSetting.edit().putString(mUserIDString, mUserID).commit();
		if (mUserID != null) {
		    mSetting.edit().putString(mLastUserID, mUserID).commit();
		}
	}
	
	/**
	 * Sends the given user id plus the local liked list to the server as "id:likes", for example
	 * "42:9,7,5", encrypted by DesBase64Tool. The length of the unencrypted text travels as a
	 * separate parameter.
	 */
	public static void checkLocalLike(final Context pContext,String id){
	    String like = getLikedTwitterIds(pContext);
        String userId = id+":"+like;
        // Measured before encryption, so it is the character count of the plain "id:likes" text,
        // e.g. 8 for "42:9,7,5".
        int length = userId.length();
        String data  = DesBase64Tool.desEncrypt(userId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data));
        params.add(new BasicNameValuePair("length", String.valueOf(length)));
        
        // The request is asynchronous and the method returns at once; the local list is cleared
        // later, only if the response parses as a JSON object whose status is "1". Any other reply
        // or a request exception leaves the list as it was.
        Request.doAsyncRequest(params, "like/import", "POST", new Request.RequestListener() {
            public void onComplete(String response) {
                if (response != null) {
                    JSONObject obj   = (JSONObject) JSONValue.parse(response);
                    if (obj != null) {
                        String status = JSonUtils.getString(obj, "status");
                        if (status != null && status.equals("1")) {
                            resetLikedTwitterIds(pContext);
                        }
                    }
                }
            }
            public void onException(Request.RequestException e) {
            }
    
        });
	}

	public static String getXuanyan(Context pContext) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mXuanyan = mSetting.getString(mXuanyanString, "");
		return mXuanyan;
	}

	public static void setXuanyan(Context pContext,String xuanyan) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mXuanyan = xuanyan;
		mSetting.edit().putString(mXuanyanString, mXuanyan).commit();
	}

	public static String getBirthday(Context pContext) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		// The default date string is returned as stored; nothing here parses or validates it.
		mBirthday = mSetting.getString(mBirthdayString, "1990-00-01");
		return mBirthday;
	}

	public static void setBirthday(Context pContext,String birthday) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mBirthday = birthday;
		mSetting.edit().putString(mBirthdayString, mBirthday).commit();
	}

	/**
	 * Depends on getUserID's cache, so it stays true after the file entry is changed by other
	 * means until setUserID updates the cache.
	 */
	public static boolean isLogin(Context pContext) {
		return getUserID(pContext) != null;
	}
	
	public static void setAvatar(Context pContext,String avatar) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mAvatar = avatar;
		mSetting.edit().putString(mAvatarString, mAvatar).commit();
	}
	
	public static String getAvatar(Context pContext) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mAvatar = mSetting.getString(mAvatarString, null);
		return mAvatar;
	}
	
	public static void setEnterTime(Context pContext, String  date) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(enterTimeString, date).commit();
	}
	
	public static String getEnterTime(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		// The enter time is kept as an opaque string whose default is "1"; callers must parse it
		// themselves.
		return mSetting.getString(enterTimeString, "1");
	}
	
	public static void setConnNetModel(Context pContext, int model){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putInt(mConnNetModelString, model).commit();
	}
	
	public static int getConnNetModel(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		// Returns 1 when no network mode has been stored.
		return mSetting.getInt(mConnNetModelString, 1);
	}
	
	/**
	 * Used by the like upload callback once the server has accepted the local likes.
	 */
	public static void resetLikedTwitterIds(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(likedTwitterIds,"").commit();
	}
	
	public static boolean isContainTwitterId(Context pContext,String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(likedTwitterIds, "");
		return containsId(content, id);
	}
	
	/**
	 * Wraps both the list and the id in commas so only whole entries match: for content "12,34",
	 * id "34" matches ",12,34," but id "3" does not.
	 */
	private static boolean containsId(String content, String id) {
		return ("," + content + ",").contains("," + id + ",");
	}
	
	/**
	 * Keeps a comma-separated list with the newest id first: "7,5" plus "9" gives "9,7,5"; an id
	 * already present leaves the list unchanged but it is still committed.
	 */
	public static void addLikedTwitterIds(Context pContext,String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(likedTwitterIds, "");
		// A blank list gets the id with no separator, so a single entry is stored as just "9".
		if(StringUtils.isBlank(content)){
			content += id;
		} else if(!containsId(content, id)) {
			content = id +","+ content;
		}
		
		mSetting.edit().putString(likedTwitterIds, content).commit();
	}
	
	/**
	 * Rebuilds the list without every entry equal to id, keeping order, then trims the trailing
	 * comma: "9,7,5" minus "7" gives "9,5".
	 */
	public static void removeLikedTwitterIds(Context pContext,String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(likedTwitterIds, "");
		// A list that is exactly the id becomes empty here directly.
		if(!content.equals(id)) {
			String idsArray[] = content.split(",");
			StringBuffer sb = new StringBuffer();
			for(int i =0;i< idsArray.length;i++){
			    if(!idsArray[i].equals(id)){
			       sb.append(idsArray[i]).append(","); 
			    }
			}
			String idsTemp = sb.toString();
			content = idsTemp.substring(0, idsTemp.length()-1);
		} else {
			content = ""; 
		}
		mSetting.edit().putString(likedTwitterIds, content).commit();
	}
	
	public static String getLikedTwitterIds(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getString(likedTwitterIds, "");
	}
	
	public static void cleanHistoryTwitters(Context pContext) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(historyTwitterIds, "").commit();
	}
	
	/**
	 * Same whole-entry comma check as the liked lists, applied to the viewing history.
	 */
	public static boolean isHistoryContainTwitterId(Context pContext, String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(historyTwitterIds, "");
		return containsId(content, id);
	}
	
	/**
	 * Keeps at most 20 ids, newest first, ignoring ids already present.
	 */
	public static void addHistoryTwitterIds(Context pContext, String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(historyTwitterIds, "");
		if(StringUtils.isBlank(content)){
			content += id;
		} else if(!containsId(content, id)) {
			String ids[] = content.split(",");
			int num = ids.length;
			// When the list is full, the new id is written followed by the first num - 1 old ids,
			// so the oldest one is dropped: with 20 entries the result is again 20, and the last
			// old id is gone.
			if (num >= 20) {
				StringBuffer sb = new StringBuffer();
				sb.append(id + ",");
				for (int i = 0; i < num - 1; i++) {
					sb.append(ids[i] + ",");
				}
				// Removes the trailing comma left by the loop.
				sb.deleteCharAt(sb.length() - 1);
				content = sb.toString();
			} else {
				content = id +","+ content;
			}
		}
 		mSetting.edit().putString(historyTwitterIds, content).commit();
	}
	
	
	/**
	 * Same rebuild as removeLikedTwitterIds, for the history list.
	 */
	public static void removeHistoryTwitterIds(Context pContext,String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(historyTwitterIds, "");
		if(!content.equals(id)) {
			String idsArray[] = content.split(",");
			StringBuffer sb = new StringBuffer();
			for(int i =0;i< idsArray.length;i++){
			    if(!idsArray[i].equals(id)){
			       sb.append(idsArray[i]).append(","); 
			    }
			}
			String idsTemp = sb.toString();
			content = idsTemp.substring(0, idsTemp.length()-1);
		} else {
			content = ""; 
		}
		mSetting.edit().putString(historyTwitterIds, content).commit();
	}

	public static String getHistoryTwitterIds(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getString(historyTwitterIds, "");
	}
	
	/**
	 * Dress likes use the same newest-first comma-separated format and whole-entry matching as the
	 * twitter likes.
	 */
	public static boolean isContainDressId(Context pContext,String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(likedDressIds, "");
		return containsId(content, id);
	}
	
	public static void addLikedDressIds(Context pContext, String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(likedDressIds, "");
		if(StringUtils.isBlank(content)){
			content += id;
		} else if(!containsId(content, id)) {
			content = id +","+ content;
		}

		mSetting.edit().putString(likedDressIds, content).commit();
	}
	
	public static void removeLikedDressIds(Context pContext,String id) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(likedDressIds, "");
		if(!content.equals(id)) {
			String idsArray[] = content.split(",");
			StringBuffer sb = new StringBuffer();
			for(int i =0;i< idsArray.length;i++){
			    if(!idsArray[i].equals(id)){
			       sb.append(idsArray[i]).append(","); 
			    }
			}
			String idsTemp = sb.toString();
			content = idsTemp.substring(0, idsTemp.length()-1);
		} else {
			content = ""; 
		}
		mSetting.edit().putString(likedDressIds, content).commit();
}
	
	public static String getLikedDressIds(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getString(likedDressIds, "");
	}
	
	/**
	 * Keeps recently used titles as a '#'-separated list, newest first, of at most five entries.
	 */
	public static void setTopicTitles(Context pContext,String title) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		String content = mSetting.getString(usedTopicPhotoTitle, "");
		if(StringUtils.isBlank(content)){
			content += title;
		} else if(!content.contains(title)) {
			String [] array = content.split("#");
			// With five entries already stored the last one is cut off before prepending:
			// "e#d#c#b#a" plus "f" gives "f#e#d#c#b"; with four entries nothing is cut and the
			// list grows to five.
			if(array.length > 4){
				content = content.substring(0,content.lastIndexOf("#"));
			}
		    content = title + "#" + content;
		}
		mSetting.edit().putString(usedTopicPhotoTitle, content).commit();
	}

	public static String getTopicTitles(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getString(usedTopicPhotoTitle, "");
	}
	
	// / 本地接口函数，设置是否是第一次登录
	public static void setIsFirstLogin(Context pContext, boolean flag)
	{
		// Uses its own preference file named firstLogin, not settingFile.
		SharedPreferences mSetting = pContext.getSharedPreferences(firstLogin, 0);
		mSetting.edit().putBoolean(firstLogin,flag).commit();
	}

	// / 本地接口函数，获取是否是第一次登录
	public static boolean isFirstLogin(Context pContext)
	{
		SharedPreferences mSetting = pContext.getSharedPreferences(firstLogin, 0);
		// Defaults to true, so it reports a first login until false has been stored.
		boolean isFirst = mSetting.getBoolean(firstLogin, true);
		return isFirst;
	}
	
	public static void setifFirstTime(Context pContext,boolean date) {
		// Stored in a separate file named by isfirstTime; reads true until set otherwise.
		SharedPreferences mSetting = pContext.getSharedPreferences(isfirstTime, 0);
		mSetting.edit().putBoolean(isfirstTime, date).commit();
	}
	
	public static boolean getifFirstTime(Context pContext ){
		SharedPreferences mSetting = pContext.getSharedPreferences(isfirstTime, 0);
		return mSetting.getBoolean(isfirstTime, true);
	}
	
	public static void setUseAppFirstTime(Context pContext, boolean isFirst){
		// Another flag in its own file, defaulting to true.
		SharedPreferences mSetting = pContext.getSharedPreferences(useAppFirstTime, 0);
		mSetting.edit().putBoolean(useAppFirstTime, isFirst).commit();
	}
	
	public static boolean getUseAppFirstTime(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(useAppFirstTime, 0);
		return mSetting.getBoolean(useAppFirstTime, true);
	}
	
	public static void setOrderFirstTime(Context pContext, int orderFirst){
		// Despite the name this is an int, defaulting to 0, in a file named by orderFirstTime.
		SharedPreferences mSetting = pContext.getSharedPreferences(orderFirstTime, 0);
		mSetting.edit().putInt(orderFirstTime, orderFirst).commit();
	}
	
	public static int getOrderFirstTime(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(orderFirstTime, 0);
		return mSetting.getInt(orderFirstTime,0);
	}
	
	
	public static void setAlarmFirstTime(Context pContext,boolean alarmFirst){
		// Unlike the other first-time flags, this one and the alarm tip flag live in the main
		// settings file.
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
		mSetting.edit().putBoolean(alarmFirstTime,alarmFirst).commit();
	}
	
	public static boolean getAlarmFirstTime(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getBoolean(alarmFirstTime, true);
	}
	
	public static void setAlarmNeedTip(Context pContext, boolean needTip){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
		mSetting.edit().putBoolean(setAlarmNeedTip,needTip).commit();
	}
	
	public static boolean getAlarmNeedTip(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getBoolean(setAlarmNeedTip, true);
	}
	
	
	public static void setNeedSyncLike(Context pContext, boolean needsynclike){
		// Kept in its own file named needSyncLike; defaults to true until false is stored.
		SharedPreferences mSetting = pContext.getSharedPreferences(needSyncLike, 0);
		mSetting.edit().putBoolean(needSyncLike, needsynclike).commit();
	}
	
	public static boolean getNeedSyncLike(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(needSyncLike, 0);
		return mSetting.getBoolean(needSyncLike, true);
	}
	
	public static void setAvatar_C(Context pContext,String avatar) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(mAvatar_C_String, avatar).commit();
	}
	
	public static String getAvatar_C(Context pContext) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		// Returns an empty string, not null, when no avatar has been stored.
		return mSetting.getString(mAvatar_C_String,"");
	}

	public static void setCheckVersion(Context pContext, String version){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(checkAppVersion, version).commit();
	}
	
	public static String getCheckVersion(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getString(checkAppVersion, "");
	}
	
	/**
	 * getInt throws ClassCastException when the key holds a value of another type; the catch turns
	 * that, or any other failure, into DEFAULT_PUSH_DELAY.
	 */
	public static int getPushDelayTime(Context pContext) {
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		int delay = DEFAULT_PUSH_DELAY;
		try {
		    delay = mSetting.getInt(pushDelayTime, DEFAULT_PUSH_DELAY);
		} catch(Exception e) {
			delay = DEFAULT_PUSH_DELAY;
		}
		return delay;
	}
	
	public static void setPushDelayTime(Context pContext,int time){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putInt(pushDelayTime, time).commit();
	}
	
	/**
	 * Same fallback rule as getPushDelayTime, using DEFAULT_BLOCK_TIME.
	 */
	public static int getPushBlockTime(Context pContext) {
	   SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
	   int delay = DEFAULT_BLOCK_TIME;
	   try {
	       delay = mSetting.getInt(pushBlockTime, DEFAULT_BLOCK_TIME);
	   } catch(Exception e) {
	       delay = DEFAULT_BLOCK_TIME;
	   }
       return delay;
	}
	
	public static void setPushBlockTime(Context pContext,int time){
        SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
        mSetting.edit().putInt(pushBlockTime, time).commit();
    }
	
	public static String getTaobaoCartUrl(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		// The three shop URLs default to an empty string when never stored.
		return mSetting.getString(taobaoCartUrl, "");
	}
	
	
	public static void setTaobaoCartUrl(Context pContext,String cartUrl){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(taobaoCartUrl, cartUrl).commit();
	}
	
	public static String getTaobaoCollectUrl(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getString(taobaoCollectUrl, "");
	}
	
	public static void setTaobaoCollectUrl(Context pContext,String collectUrl){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(taobaoCollectUrl, collectUrl).commit();
	}

	public static String getTaobaoOrderUrl(Context pContext){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		return mSetting.getString(taobaoOrderUrl, "");
	}
	
	public static void setTaobaoOrderUrl(Context pContext,String orderUrl){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
		mSetting.edit().putString(taobaoOrderUrl, orderUrl).commit();
	}
	
	public static void setOpenPushService(Context pContext, boolean  flag){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
		mSetting.edit().putBoolean(openPushService,flag).commit();
	}
	
	public static boolean isOpenPushService(Context pContext){
        SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
        // Both service switches default to true, so they read as enabled until explicitly turned
        // off.
        return mSetting.getBoolean(openPushService, true);
    }
	
	public static void setLockPushService(Context pContext, boolean  flag){
        SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
        mSetting.edit().putBoolean(openLockService,flag).commit();
    }
    
    public static boolean isLockPushService(Context pContext){
        SharedPreferences mSetting = pContext.getSharedPreferences(settingFile, 0);
        return mSetting.getBoolean(openLockService, true);
    }
	
	/**
	 * The latest-version keys come from AppConstants but are stored in the same settings file as
	 * everything else.
	 */
	public static void setLatestVersion(Context context, String latestVersion) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        mSetting.edit().putString(AppConstants.KEY_LATEST_VERSION, latestVersion).commit();
    }
    
    public static String getLatestVersion(Context context) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        return mSetting.getString(AppConstants.KEY_LATEST_VERSION, null);
    }
    
    public static void setLatestVersionInfo(Context context, String latestVersionInfo) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        mSetting.edit().putString(AppConstants.KEY_LATEST_VERSION_INFO, latestVersionInfo).commit();
    }
    
    public static String getLatestVersionInfo(Context context) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        return mSetting.getString(AppConstants.KEY_LATEST_VERSION_INFO, null);
    }
    
    public static void setLatestVersionUrl(Context context, String latestVersionUrl) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        mSetting.edit().putString(AppConstants.KEY_LATEST_VERSION_URL, latestVersionUrl).commit();
    }
    
    public static String getLatestVersionUrl(Context context) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        return mSetting.getString(AppConstants.KEY_LATEST_VERSION_URL, null);
    }
    
    /**
     * Defaults to true, so with nothing stored the latest version counts as installed.
     */
    public static Boolean getLastestVersionInstalled(Context context) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        return mSetting.getBoolean(AppConstants.KEY_LATEST_VERSION_INSTALLED, true);
    }
    
    public static void setLastestVersionInstalled(Context context, Boolean installed) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        mSetting.edit().putBoolean(AppConstants.KEY_LATEST_VERSION_INSTALLED, installed).commit();
    }
    
    /**
     * Builds a path on external storage from the stored latest version: version "2.1" gives
     * "<external dir>/valnorix_2.1.apk". If no version is stored, string concatenation inserts
     * "null" into the name.
     */
    public static String apkFile(Context context) {
        return Environment.getExternalStorageDirectory() + "/valnorix_"
                + ValnorixPrefences.getLatestVersion(context) + ".apk";
    }
    
    /**
     * Writes an arbitrary string key into the main settings file; a key equal to one of the named
     * keys above overwrites that value.
     */
    public static void setKey(Context context, String key, String Value) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        mSetting.edit().putString(key, Value).commit();
    }
    
    public static String getValue(Context context, String key) {
        SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        // Returns null, not an empty string, for a missing key.
        return mSetting.getString(key, null);
    }

	public static void setContactShopPhoneTimes(Context context,int times){
		SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        mSetting.edit().putInt(contactShopPhoneTimes, times).commit();
	}
	
	public static int getContactShopPhoneTimes(Context context){
		SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        // Contact counters and the version code default to 0.
        return mSetting.getInt(contactShopPhoneTimes, 0);
	}
	
	
	public static void setVersionCode(Context context,int versioncode){
		SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        mSetting.edit().putInt(versionCode, versioncode).commit();
	}
	
	public static int getVersionCode(Context context){
		SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        return mSetting.getInt(versionCode, 0);
	}
	
	public static int getContactShopQQTimes(Context context){
		SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        return mSetting.getInt(contactShopQQTimes, 0);
	}
	
	public static void setContactShopQQTimes(Context context,int times){
		SharedPreferences mSetting = context.getSharedPreferences(settingFile, 0);
        mSetting.edit().putInt(contactShopQQTimes, times).commit();
	}
	
	/**
	 * Coupon codes are kept in their own file as one string joined by "--". The check is a
	 * substring search, so a code that is part of a longer stored code also counts as applied.
	 */
	public static boolean isHaveApplyCoupon(Context context,String coupon_code){
	    SharedPreferences   mSetting = context.getSharedPreferences(couponApply, 0);
	    String couponCode = mSetting.getString(couponApplyData,"");
	    if(TextUtils.isEmpty(couponCode)){
	        return false;
	    }else{
	        return couponCode.contains(coupon_code);
	    }
	}
	
	public static void setApplyCoupon(Context context,String coupon_code){
	    SharedPreferences   mSetting = context.getSharedPreferences(couponApply, 0);
	    String couponCode = mSetting.getString(couponApplyData,"");
	    SharedPreferences.Editor editor =  mSetting.edit();
	    // Always appends, even for a code already present, and the first append leaves a leading
	    // separator: "" becomes "--A", then "--A--B".
	    couponCode +="--"+coupon_code;
	    editor.putString(couponApplyData, couponCode);
	    editor.commit();
	}
	
    
    public static void setHasSetPwd(Context pContext, boolean  hasSetPwd) {
        SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
        mSetting.edit().putBoolean(pwdSetting,hasSetPwd).commit();
    }
    
    public static boolean hasSetPwd(Context pContext){
        SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
        // Defaults to true, so a password counts as set until false is stored.
        return mSetting.getBoolean(pwdSetting, true);
    }
    
    public static void setHeight(Context pContext, int h){
    	SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
    	mSetting.edit().putInt(height, h).commit();
    }
    
    public static int getHeight(Context pContext){
    	SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
    	// Height and weight return -1 when nothing has been stored.
    	return mSetting.getInt(height, -1);
    }
    
    public static void setWeight(Context pContext, int w){
       	SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
    	mSetting.edit().putInt(weight, w).commit();
    }
    
    public static int getWeight(Context pContext){
    	SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
    	return mSetting.getInt(weight, -1);    	
    }
    
    public static long getReviewTime(Context pContext ){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
		// With nothing stored the default is the current time negated, computed on each call, so
		// it is always negative and differs from any stored non-negative timestamp.
		return mSetting.getLong(REVIEWTIME,-System.currentTimeMillis());
    }
    
    public static void setReviewTime(Context pContext,long time){
		SharedPreferences mSetting = pContext.getSharedPreferences(settingFile,0);
		mSetting.edit().putLong(REVIEWTIME, time).commit();
    }
  
    public static boolean isEnterShopFirst(Context context){
		SharedPreferences mSetting = context.getSharedPreferences(settingFile,0);
    	// Defaults to true until the shop has been marked as entered.
    	return mSetting.getBoolean(ENTER_SHOP_FIRST, true);
    }
    
    public static void setEnterShopFirst(Context context, boolean isEnterFirst){
		SharedPreferences mSetting = context.getSharedPreferences(settingFile,0);
		mSetting.edit().putBoolean(ENTER_SHOP_FIRST, isEnterFirst).commit();
    }
    
    public static void setDressFirstTip(Context context, boolean b){
    	// Stored in a separate file named by dressFirstTip; reads true until false is stored.
    	SharedPreferences mSetting = context.getSharedPreferences(dressFirstTip, 0);
    	mSetting.edit().putBoolean(dressFirstTip, b).commit();
    }
    
    public static boolean getDressFirstTip(Context context){
    	SharedPreferences mSetting = context.getSharedPreferences(dressFirstTip, 0);
    	return mSetting.getBoolean(dressFirstTip, true);
    }


    
}
