/*
 * Turns text with inline tags such as <topic|...>, <emotion|...>, <atme|...>, <atme1|...> and
 * <link|...> into colored spannable text for this text view. setContent builds a ValnorixToken,
 * whose constructor scans the whole string once with a small state machine into an ordered Token
 * list. It then walks those tokens, appends each one's text to a single string and records its
 * range as a DrawItem. A second pass sets a color span on each range by type. The static maps,
 * filled in the static block, and the bitmap cache filled by cacheBitmap are shared by all
 * instances.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.valnorix.hd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ValnorixShowView extends MLSFontTextView {
	public static final int STATUS_NORMAL_MODE = 0;// 普通模式
	public static final int STATUS_TOUCH_MODE = 1;// 触摸模式
	public static final int STATUS_REF_MODE = 1;

	/**
	 * One display segment: start and end are offsets into the concatenated text built by
	 * setContent, with end exclusive, and type is one of the constants below (0 until assigned).
	 */
	public class DrawItem {
		public static final int NORMAL = 1;
		public static final int TOPIC = 2;
		public static final int IMAGE = 3;
		public static final int ATME = 4;
		public static final int LINK = 5;

		public int start;
		public int end;
		public int type = 0;
		public String text = "";// end-start

		public DrawItem() {
			text = "";
			start = 0;
		}
	}

	/**
	 * Splits the raw text into Token objects once, in the constructor, then hands them out in
	 * order through hasMoreToken and nextToken; index is the read cursor. A null text leaves the
	 * list empty and mText null.
	 */
	private class ValnorixToken {
		private String mText = null;

		private ArrayList<Token> mTokens = new ArrayList<Token>();

		private int index = 0;

		public ValnorixToken(String text) {
			super();
			if (text == null) {
				return;
			}
			mText = text;

			int start = 0;
			int end = text.length();
			mTokens.clear();
			// Scanner state: 1 is plain text, and 2 to 5 mean inside a topic, emotion, atme or
			// link tag. These are numbered to match the Token type constants, which lets the
			// unclosed-tag case pass status straight through as the type.
			int status = 1;
			StringBuilder word = new StringBuilder();
			StringBuilder ref = new StringBuilder();
			int tindex = 0;
			for (tindex = start; tindex < end; ++tindex) {
				if (status == 1) {
					// The tindex + 6 < end test ensures the whole opening marker, through the '|',
					// lies inside the text before any character is read, so charAt never runs past
					// the end.
					if (tindex + 6 < end && ch(tindex) == '<'
									&& ch(tindex + 1) == 't'
									&& ch(tindex + 2) == 'o'
									&& ch(tindex + 3) == 'p'
									&& ch(tindex + 4) == 'i'
									&& ch(tindex + 5) == 'c'
									&& ch(tindex + 6) == '|') {
						// Plain text collected so far is flushed as its own token before the tag
						// starts, keeping tokens in source order.
						if (word.toString().length() > 0) {
							mTokens.add(new Token(word.toString(),
									Token.WORD_NORMAL));

							word = new StringBuilder();
						}
						status = 2;
						ref = new StringBuilder();
						// Topic text is wrapped in '#' on both sides; e.g. <topic|abc> becomes the
						// token #abc#.
						ref.append("#");
						// Advances to the '|'; the loop's ++tindex then moves to the first
						// character of the tag body.
						tindex += 6;
					} else if (tindex + 8 < end
									&& ch(tindex) == '<'
									&& ch(tindex + 1) == 'e'
									&& ch(tindex + 2) == 'm'
									&& ch(tindex + 3) == 'o'
									&& ch(tindex + 4) == 't'
									&& ch(tindex + 5) == 'i'
									&& ch(tindex + 6) == 'o'
									&& ch(tindex + 7) == 'n'
									&& ch(tindex + 8) == '|') {
						if (word.toString().length() > 0) {
							mTokens.add(new Token(word.toString(),
									Token.WORD_NORMAL));

							word = new StringBuilder();
						}
						status = 3;
						ref = new StringBuilder();
						// An emotion body gets no prefix, so the token text is just what lies
						// between '|' and '>'.
						tindex += 8;
					} else if (tindex + 5 < end
									&& ch(tindex) == '<'
									&& ch(tindex + 1) == 'a'
									&& ch(tindex + 2) == 't'
									&& ch(tindex + 3) == 'm'
									&& ch(tindex + 4) == 'e'
									&& ch(tindex + 5) == '|') {
						if (word.toString().length() > 0) {
							mTokens.add(new Token(word.toString(),
									Token.WORD_NORMAL));

							word = new StringBuilder();
						}
						status = 4;
						ref = new StringBuilder();
						// Mention bodies get a leading '@' and, unlike topics, no closing mark;
						// <atme|x> and <atme1|x> both yield @x.
						ref.append("@");
						tindex += 5;
					} else if (tindex + 6 < end
							&& ch(tindex) == '<'
							&& ch(tindex + 1) == 'a'
							&& ch(tindex + 2) == 't'
							&& ch(tindex + 3) == 'm'
							&& ch(tindex + 4) == 'e'
							&& ch(tindex + 5) == '1'
							&& ch(tindex + 6) == '|') {
						if (word.toString().length() > 0) {
							mTokens.add(new Token(word.toString(),
									Token.WORD_NORMAL));

							word = new StringBuilder();
						}
						status = 4;
						ref = new StringBuilder();
						ref.append("@");
						tindex += 6;
					} else if (tindex + 5 < end
							&& ch(tindex) == '<'
							&& ch(tindex + 1) == 'l'
							&& ch(tindex + 2) == 'i'
							&& ch(tindex + 3) == 'n'
							&& ch(tindex + 4) == 'k'
							&& ch(tindex + 5) == '|') {
						if (word.toString().length() > 0) {
							mTokens.add(new Token(word.toString(),
									Token.WORD_NORMAL));

							word = new StringBuilder();
						}
						status = 5;
						ref = new StringBuilder();
						tindex += 5;
					} else {
						// Outside a tag every character, including a stray '>' or a '<' that
						// starts no known marker, is plain text.
						word.append(ch(tindex));
					}
				} else if (status == 2) {
					// The first '>' closes the tag; there is no nesting, so a '<' inside the body
					// is kept as body text.
					if (ch(tindex) == '>') {
						ref.append("#");
						mTokens.add(new Token(ref.toString(), Token.STATUS_REF));
						ref = new StringBuilder();
						status = 1;
					} else {
						ref.append(ch(tindex));
					}

				} else if (status == 4) {
					if (ch(tindex) == '>') {

						mTokens.add(new Token(ref.toString(), Token.STATUS_ATME));
						ref = new StringBuilder();
						status = 1;
					} else {
						ref.append(ch(tindex));
					}
				} else if (status == 3) {
					if (ch(tindex) == '>') {
						mTokens.add(new Token(ref.toString(), Token.STATUS_IMAGE));
						ref = new StringBuilder();
						status = 1;
					} else {
						ref.append(ch(tindex));
					}
				} else if (status == 5) {
					if (ch(tindex) == '>') {
						mTokens.add(new Token(ref.toString(), Token.STATUS_LINK));
						ref = new StringBuilder();
						status = 1;
					} else {
						ref.append(ch(tindex));
					}
				}
			}

			if (word.toString().length() > 0) {
				mTokens.add(new Token(word.toString(), Token.WORD_NORMAL));
				word = new StringBuilder();
			}
			// an unclosed tag keeps its collected text with the tag's type
			if (ref.toString().length() > 0) {
				// An emotion or link tag whose body is still empty when the text ends adds
				// nothing, because ref starts empty for those types; an unclosed topic or mention
				// always adds at least its '#' or '@'.
				mTokens.add(new Token(ref.toString(), status));
			}
			// Resets the read cursor so nextToken starts at the first token.
			index = 0;
		}

		public char ch(int index) {
			return mText.charAt(index);
		}

		public boolean hasMoreToken() {
			if (index < mTokens.size()) {
				return true;
			}
			return false;
		}

		/**
		 * Has no check of its own beyond the list's bounds; callers test hasMoreToken first, as
		 * setContent does.
		 */
		public Token nextToken() {
			return mTokens.get(index++);
		}
	}

	/**
	 * A typed piece of scanned text; type is one of the constants below, which match the scanner
	 * states.
	 */
	public class Token {
		public static final int WORD_NORMAL = 1;
		public static final int STATUS_REF = 2;
		public static final int STATUS_IMAGE = 3;
		public static final int STATUS_ATME = 4;
		public static final int STATUS_LINK = 5;
		public String text = null;
		public int type;

		public Token(String t, int tt) {
			text = t;
			type = tt;
		}
	}

	/**
	 * Static, so these maps are shared by every instance and live as long as the class is loaded.
	 */
	public static Map<String, String> mBiaoqingNameMaps = new HashMap<String, String>();
	public static Map<String, Integer> mBiaoqingNumberMaps = new HashMap<String, Integer>();
	/**
	 * Scaled bitmaps keyed by resource id, filled only by cacheBitmap.
	 */
	public static Map<Integer, Bitmap> mBitmapCache = new HashMap<Integer, Bitmap>();
	public static Bitmap tBmp = null;

	/**
	 * Decodes and scales an image only on the first request for that id; later calls with a
	 * different size still get the first cached size. Only the latest unscaled decode is kept in
	 * tBmp, and the previous one is recycled before the next decode unless it is itself cached.
	 */
	public static void cacheBitmap(Context context, int imageid, int size) {
		if (mBitmapCache.containsKey(imageid) == false) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			if (tBmp != null && tBmp.isRecycled() == false) {
				tBmp.recycle();
			}
			tBmp = BitmapFactory.decodeResource(context.getResources(), imageid, opts);
			Bitmap biaoqing = Bitmap.createScaledBitmap(tBmp, size, size, false);
			// createScaledBitmap hands back the source itself when it already has the requested
			// size; clearing tBmp then stops the next call from recycling a bitmap that sits in
			// the cache.
			if (biaoqing == tBmp) {
				tBmp = null;
			}
			mBitmapCache.put(imageid, biaoqing);
		}
	}

	static {
		// Each key goes into both maps, paired with a lowercase name string in one and an integer
		// in the other.
		mBiaoqingNameMaps.put("\u574F\u7B11", "huaixiao");// 坏笑
		mBiaoqingNumberMaps.put("\u574F\u7B11", 4);
		mBiaoqingNameMaps.put("\u4E48\u4E48", "meme");// 么么
		mBiaoqingNumberMaps.put("\u4E48\u4E48", 3);
		mBiaoqingNameMaps.put("\u521A\u5DF4\u5FB7", "gangbade");// 刚巴德
		mBiaoqingNumberMaps.put("\u521A\u5DF4\u5FB7", 2);
		mBiaoqingNameMaps.put("\u56E7", "jiong");// 囧
		mBiaoqingNumberMaps.put("\u56E7", 3);
		mBiaoqingNameMaps.put("\u5982\u82B1", "ruhua");// 如花
		mBiaoqingNumberMaps.put("\u5982\u82B1", 3);
		mBiaoqingNameMaps.put("\u5bb3\u7f9e", "haixiu");// 害羞
		mBiaoqingNumberMaps.put("\u5bb3\u7f9e", 9);
		mBiaoqingNameMaps.put("\u5fc3\u788e", "xinsui");// 心碎
		mBiaoqingNumberMaps.put("\u5fc3\u788e", 6);
		mBiaoqingNameMaps.put("\u6012", "nu");// 怒
		mBiaoqingNumberMaps.put("\u6012", 9);
		mBiaoqingNameMaps.put("\u601D\u8003", "sikao");// 思考
		mBiaoqingNumberMaps.put("\u601D\u8003", 2);
		mBiaoqingNameMaps.put("\u6293\u72C2", "zhuakuang");// 抓狂
		mBiaoqingNumberMaps.put("\u6293\u72C2", 10);
		mBiaoqingNameMaps.put("\u62D2\u7EDD", "jujue");// 拒绝
		mBiaoqingNumberMaps.put("\u62D2\u7EDD", 2);
		mBiaoqingNameMaps.put("\u5F97\u610F", "deyi");// 得意
		mBiaoqingNumberMaps.put("\u5F97\u610F", 2);
		mBiaoqingNameMaps.put("\u661F\u661F\u773C", "xinxinyan");// 星星眼
		mBiaoqingNumberMaps.put("\u661F\u661F\u773C", 5);
		mBiaoqingNameMaps.put("\u6655\u6B7B", "yunsi");// 晕死
		mBiaoqingNumberMaps.put("\u6655\u6B7B", 4);
		mBiaoqingNameMaps.put("\u6C57", "han");// 汗
		mBiaoqingNumberMaps.put("\u6C57", 2);
		mBiaoqingNameMaps.put("\u6CEA", "lei");// 泪
		mBiaoqingNumberMaps.put("\u6CEA", 1);
		mBiaoqingNameMaps.put("\u6CEA\u6C6A\u6C6A", "leiwangwang");// 泪汪汪
		mBiaoqingNumberMaps.put("\u6CEA\u6C6A\u6C6A", 9);
		mBiaoqingNameMaps.put("\u6D41\u6CEA", "liulei");// 流泪
		mBiaoqingNumberMaps.put("\u6D41\u6CEA", 12);
		mBiaoqingNameMaps.put("\u7325\u7410", "weisuo");// 猥琐
		mBiaoqingNumberMaps.put("\u7325\u7410", 4);
		mBiaoqingNameMaps.put("\u732A\u5934", "zhutou");// 猪头
		mBiaoqingNumberMaps.put("\u732A\u5934", 2);
		mBiaoqingNameMaps.put("\u767D\u83DC", "baicai");// 白菜
		mBiaoqingNumberMaps.put("\u767D\u83DC", 6);
		mBiaoqingNameMaps.put("\u7B11", "xiao");// 笑
		mBiaoqingNumberMaps.put("\u7B11", 2);
		mBiaoqingNameMaps.put("\u8272\u8272", "sese");// 色色
		mBiaoqingNumberMaps.put("\u8272\u8272", 2);
		mBiaoqingNameMaps.put("\u8C03\u76AE", "tiaopi");// 调皮
		mBiaoqingNumberMaps.put("\u8C03\u76AE", 6);
		mBiaoqingNameMaps.put("\u8D22\u8FF7", "caimi");// 财迷
		mBiaoqingNumberMaps.put("\u8D22\u8FF7", 3);
		mBiaoqingNameMaps.put("\u8F6C\u773C\u73E0", "zhuanyanzhu");// 转眼珠
		mBiaoqingNumberMaps.put("\u8F6C\u773C\u73E0", 8);
		mBiaoqingNameMaps.put("\u9119\u89C6", "bishi");// 鄙视
		mBiaoqingNumberMaps.put("\u9119\u89C6", 2);
		mBiaoqingNameMaps.put("\u9177", "ku");// 酷
		mBiaoqingNumberMaps.put("\u9177", 3);
		mBiaoqingNameMaps.put("\u957F\u8349", "zhangcao");// 长草
		mBiaoqingNumberMaps.put("\u957F\u8349", 7);
		mBiaoqingNameMaps.put("\u95EE\u53F7", "wenhao");// 问号
		mBiaoqingNumberMaps.put("\u95EE\u53F7", 2);
		mBiaoqingNameMaps.put("\u98DE\u543B", "feiwen");// 飞吻
		mBiaoqingNumberMaps.put("\u98DE\u543B", 6);
		mBiaoqingNameMaps.put("\u9AB7\u9AC5", "kulou");// 骷髅
		mBiaoqingNumberMaps.put("\u9AB7\u9AC5", 1);
		mBiaoqingNameMaps.put("\u5c0f\u7ea2\u5fc3", "xiaohongxin");// 小红心
		mBiaoqingNumberMaps.put("\u5c0f\u7ea2\u5fc3", 1);
	}

	public ValnorixShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ValnorixShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The type argument does not affect the result; this forwards to setContent(String).
	 */
	public void setContent(String text, int type) {
		setContent(text);
	}

	public void setContent(String text) {
		// Scanning finishes inside this constructor; a null text yields no tokens, so the view is
		// given empty text.
		ValnorixToken tt = new ValnorixToken(text);
		Token token;
		int index = 0;
		StringBuilder sb = new StringBuilder();
		ArrayList<DrawItem> tList = new ArrayList<DrawItem>();
		while (tt.hasMoreToken()) {
			DrawItem item = new DrawItem();
			token = tt.nextToken();
			if (token.type == Token.WORD_NORMAL) {
				// Each item takes the range right after the previous one; e.g. tokens "hi " and
				// "#fun#" get 0..3 and 3..8.
				item.start = index;
				item.end = token.text.length() + index;
				index = item.end;
				item.text = token.text;
				item.type = DrawItem.NORMAL;

				sb.append(item.text);
			} else if (token.type == Token.STATUS_REF
					|| token.type == Token.STATUS_ATME
					|| token.type == Token.STATUS_LINK) {
				// 话题中
				item.start = index;
				// Mention and link tokens are folded into the TOPIC draw type, so they get the
				// same color as topics.
				item.end = token.text.length() + index;
				index = item.end;
				item.text = token.text;
				item.type = DrawItem.TOPIC;

				sb.append(item.text);
			} else if (token.type == Token.STATUS_IMAGE) {
				// 图片
				item.start = index;
				item.end = token.text.length() + index;
				index = item.end;
				item.text = token.text;
				item.type = DrawItem.IMAGE;

				// Image tokens still add their body text to the output; they differ only by
				// getting no color span below.
				sb.append(item.text);
			}
			tList.add(item);
		}
		
		// 以下用sppanable加工内部的颜色
		SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.main_pink));
		ForegroundColorSpan fcs1 = new ForegroundColorSpan(0xFFFF6699);
		// Second pass: NORMAL ranges get the main_pink resource color, TOPIC ranges the fixed ARGB
		// color 0xFFFF6699, and IMAGE ranges keep the view's default text color.
		for (int i = 0; i < tList.size(); i++) {
			DrawItem item = tList.get(i);
			if (item.type == DrawItem.NORMAL) {
				// A new span object is made per range, because setting one span instance on a
				// Spannable again moves it, leaving only the last range colored.
				ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_pink)),
								item.start,
								item.end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (item.type != DrawItem.IMAGE) {
				ssb.setSpan(new ForegroundColorSpan(0xFFFF6699), item.start,
						item.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		this.setText(ssb);
	}
	
}
