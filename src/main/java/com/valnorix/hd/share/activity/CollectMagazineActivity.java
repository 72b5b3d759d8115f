/*
 * Lets a logged-in user file a shared item into one of their joined magazine groups, with an
 * editable message and optional forwarding to Weibo and QZone. onCreate reads the item's
 * thumbnail, suid, stid and preset message from the intent, then loads the group list page by page
 * into a list shared with the adapter; scrolling to the footer fetches the next page. Each onStart
 * refreshes the account bind status, which resets the two share toggles. The finish button posts
 * the selected group's name and the share flags to twitter/forward, while the magazine button
 * opens a reusable dialog that creates a group and inserts it, selected, at the top.
 */
package com.valnorix.hd.share.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.model.BindStatus;
import com.valnorix.hd.app.model.MagaGroup;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestListener;
import com.valnorix.hd.share.adapter.CollectMagazineAdapter;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.CustomEditText;
import com.valnorix.hd.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Paging state (offset, limit, isRequestToButtom, isRequestServer) and the handler are inherited
 * from BaseActivity and driven from getGroupList and responseUpdate here.
 */
public class CollectMagazineActivity extends BaseActivity implements OnClickListener {
	private ListView list;
	private CollectMagazineAdapter adapter;
	private TextView foot;
	private View back;
	private View finish;
	private ImageView image;
	private EditText eMessage;
	/**
	 * The same list instance is handed to the adapter, and the network callbacks append or insert
	 * into it, so it must be mutated in place rather than replaced.
	 */
	private ArrayList<MagaGroup> items = new ArrayList<MagaGroup>();
	private ImageButton sina;
	private ImageButton qzone;
	private ImageButton magazine;
	/**
	 * Starts as a default instance so the null checks in onClick have something to read before
	 * getBindStatus replies; that reply replaces it with whatever BindStatus.builder returns.
	 */
	private BindStatus bindState = new BindStatus();
	private Dialog createMagaDialog;
	private static final String baseWeiboUrl = "connect/auth";
	/**
	 * Each suffix is appended to the absolute form of baseWeiboUrl to open the matching bind page
	 * in WebActivity.
	 */
	private static final String WEIBO = "?type=weibo";
	private static final String QZONE = "?type=qzone";
	/**
	 * Both flags are read only by collectFinish to build shareTypes; the share buttons toggle them
	 * and every bind-status reply overwrites them.
	 */
	private boolean isShareToQzone = false;
	private boolean isShareToWeibo = false;
	private ProgressDialog pDialog;
	/**
	 * suid and stid identify the item being collected and are forwarded unchanged; they stay null
	 * when the intent lacks the extra.
	 */
	private String suid = null;
	private String stid = null;
	private String preMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectmagazinelayout);
		init();
		// Keeps the keyboard hidden on entry even though the message field may be prefilled.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		adapter = new CollectMagazineAdapter(this, items);
		list.setAdapter(adapter);
		list.setFadingEdgeLength(0);
		Intent intent = getIntent();
		// A thumb_url extra swaps the add-picture placeholder for the image view; an empty URL
		// still shows the view but loads nothing into it.
		if (intent.hasExtra("thumb_url")) {
			String url = intent.getExtras().getString("thumb_url");
			image.setScaleType(ScaleType.CENTER_CROP);
			if (!TextUtils.isEmpty(url)) {
				Picasso.with(this).load(url).into(image);
			}
			image.setVisibility(View.VISIBLE);
			findViewById(R.id.imageview_addpic).setVisibility(View.GONE);
		}
		if (intent.hasExtra("suid")) {
			suid = intent.getExtras().getString("suid");
		}
		if (intent.hasExtra("stid")) {
			stid = intent.getExtras().getString("stid");
		}
		if (intent.hasExtra("msg")) {
			preMsg = intent.getExtras().getString("msg");
			eMessage.setText(preMsg);
			// The cursor goes to the trimmed length, so a message of "hi " puts it at 2, before
			// the trailing space.
			eMessage.setSelection(eMessage.getText().toString().trim().length());
		}
		getGroupList();
	}

	private void init() {
		// With a page size of 20, each non-empty page moves offset 0, 20, 40 and so on.
		limit = 20;
		list = (ListView) findViewById(R.id.list);
		foot = new CustomTextView(this);
		foot.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		foot.setText(" ");
		foot.setGravity(Gravity.CENTER);
		foot.setTextColor(getResources().getColor(R.color.main_text_color));
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		foot.setPadding(0, padding, 0, padding);
		foot.setText("加载更多...");
		foot.setVisibility(View.INVISIBLE);
		// init runs before setAdapter in onCreate, which older platform versions require for
		// addFooterView to work.
		list.addFooterView(foot);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (!isRequestToButtom) {
						// getCount includes the footer row, so this fires when the footer is on
						// screen after scrolling stops.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							getGroupList();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		back = findViewById(R.id.back);
		finish = findViewById(R.id.finish);
		image = (ImageView) findViewById(R.id.item_image);
		eMessage = (EditText) findViewById(R.id.edit_message);
		sina = (ImageButton) findViewById(R.id.share_sina);
		qzone = (ImageButton) findViewById(R.id.share_qzone);
		magazine = (ImageButton) findViewById(R.id.magazine);
		eMessage.setFocusableInTouchMode(true);
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
		sina.setOnClickListener(this);
		qzone.setOnClickListener(this);
		magazine.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so returning from the bind web page refreshes the toggles;
		// logged-out users get no request.
		if (ValnorixPrefences.isLogin(this)) {
			getBindStatus();
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void responseUpdate() {
		// Clears the in-flight flag that getGroupList sets, allowing the next page to be
		// requested.
		isRequestServer = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void defalutHandlerAction(int what) {
		super.defalutHandlerAction(what);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.finish:
				if (ValnorixPrefences.isLogin(this)) {
					// The checked index is used against items; with an empty list the name stays
					// empty and the toast is shown instead of posting.
					int p = adapter.getChecked();
					String name = "";
					if(items.size() > 0){
						name = items.get(p).name;
					}
					if (TextUtils.isEmpty(name)) {
						CustomToast.makeText(this, "亲，你没有要收进的杂志哦", 2000).show();
					} else {
						collectFinish(suid, stid, name);
					}
				} else {
					Intent intent = new Intent(CollectMagazineActivity.this, LoginRegisterActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.share_sina:
				if (ValnorixPrefences.isLogin(this)) {
					// The flag flips before the bind check, so an unbound account still toggles;
					// after the bind page closes, the status reply from onStart overwrites the
					// flag.
					if (isShareToWeibo) {
						isShareToWeibo = false;
						sina.setBackgroundResource(R.drawable.ico_sina_off);
					} else {
						isShareToWeibo = true;
						sina.setBackgroundResource(R.drawable.ico_sina_on);
					}
					// 没有绑定时的提示
					if (bindState != null && !bindState.bindSinaState) {
						Intent webIntent = new Intent(CollectMagazineActivity.this, WebActivity.class);
						webIntent.putExtra("bind", true);
						webIntent.putExtra("uri", StringUtils.getAbsoluteUrl(baseWeiboUrl) + WEIBO);
						webIntent.putExtra("webtitle", "互联登录");
						startActivity(webIntent);
					}
				} else {
					Intent intent = new Intent(CollectMagazineActivity.this, LoginRegisterActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.share_qzone:
				if (ValnorixPrefences.isLogin(this)) {
					if (isShareToQzone) {
						isShareToQzone = false;
						qzone.setBackgroundResource(R.drawable.ico_qzone_off);
					} else {
						isShareToQzone = true;
						qzone.setBackgroundResource(R.drawable.ico_qzone_on);
					}
					// 没有绑定时的提示
					if (bindState != null && !bindState.bindQQState) {
						Intent toBindIntent = new Intent(CollectMagazineActivity.this, WebActivity.class);
						toBindIntent.putExtra("bind", true);
						toBindIntent.putExtra("uri", StringUtils.getAbsoluteUrl(baseWeiboUrl) + QZONE);
						toBindIntent.putExtra("webtitle", "互联登录");
						startActivity(toBindIntent);
					}
				} else {
					Intent intent = new Intent(CollectMagazineActivity.this, LoginRegisterActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.magazine:
				if (ValnorixPrefences.isLogin(this)) {
					// Built once and reused; the confirm handler clears the text field so each
					// reopening starts empty.
					if (null == createMagaDialog) {
						createMagaDialog = newMagezine();
					}
					createMagaDialog.show();
				} else {
					Intent intent = new Intent(CollectMagazineActivity.this, LoginRegisterActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	private void getGroupList() {
		// A no-op once the last page was reached or while a request is in flight, so repeated idle
		// scrolls cannot fetch the same offset twice.
		if (!isRequestToButtom && !isRequestServer) {
			isRequestServer = true;
			foot.setVisibility(View.VISIBLE);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// page is fixed at "0"; the position in the list is carried only by offset.
			param.add(new BasicNameValuePair("offset", offset + ""));
			param.add(new BasicNameValuePair("page", "0"));
			param.add(new BasicNameValuePair("limit", limit + ""));
			param.add(new BasicNameValuePair("user_id", ValnorixPrefences.getUserID(this)));
			Request.doAsyncRequestWithHandlder(param, "group/joined_list", "GET", new RequestListener() {
				@Override
				public void onException(RequestException e) {
					isRequestServer = false;
					foot.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onComplete(String response) {
					if (!TextUtils.isEmpty(response)) {
						JSONObject jsonObject = (JSONObject) JSONValue.parse(response);
						JSONArray array = JSonUtils.getJSonArray(jsonObject, "data");
						for (int i = 0; i < array.size(); i++) {
							JSONObject o = (JSONObject) array.get(i);
							MagaGroup group = MagaGroup.builder(o, true);
							items.add(group);
						}
						// An empty page marks the end: the footer stays visible with the
						// end-of-list text and the guard above blocks further loads.
						if (array.size() == 0) {
							isRequestToButtom = true;
							foot.setText("木有了");
						} else {
							offset = offset + limit;
							foot.setVisibility(View.INVISIBLE);
						}
						// The adapter is not refreshed here; message 200 is posted to the
						// inherited handler instead.
						handler.sendEmptyMessage(200);
					} else {
						foot.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	private void getBindStatus() {
		// Sent with no parameters; the server returns the status object for the current session.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Request.doAsyncRequestWithHandlder(params, "connect/status", "POST", new RequestListener() {
			@Override
			public void onException(RequestException e) {
			}

			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response)) {
					JSONObject jsonObject = (JSONObject) JSONValue.parse(response);
					JSONObject o = JSonUtils.getJSonObject(jsonObject, "status");
					bindState = BindStatus.builder(o);
				}
				// Runs even when the response was empty, in which case the current bindState is
				// simply reapplied to the buttons.
				if (bindState != null) {
					if (bindState.bindSinaState) {
						isShareToWeibo = true;
						sina.setBackgroundResource(R.drawable.ico_sina_on);
					} else {
						isShareToWeibo = false;
						sina.setBackgroundResource(R.drawable.ico_sina_off);
					}
					if (bindState.bindQQState) {
						isShareToQzone = true;
						qzone.setBackgroundResource(R.drawable.ico_qzone_on);
					} else {
						isShareToQzone = false;
						qzone.setBackgroundResource(R.drawable.ico_qzone_off);
					}
				}
			}
		});
	}

	private void createMagzine(final String name) {
		pDialog = ProgressDialog.show(this, "", "创建中", false, true);
		pDialog.show();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The name is trimmed here, so the untrimmed text passed from the dialog still goes out
		// trimmed.
		param.add(new BasicNameValuePair("name", name.trim()));
		Request.doAsyncRequestWithHandlder(param, "group/create", "POST", new RequestListener() {
			@Override
			public void onException(RequestException e) {
			}

			@Override
			public void onComplete(String response) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (!TextUtils.isEmpty(response)) {
					JSONObject obj = (JSONObject) JSONValue.parse(response);
					if (obj.containsKey("status")) {
						// Only status "1" counts as success; any other value shows the name-taken
						// toast, and a reply without status shows nothing.
						if ("1".equals((String) obj.get("status"))) {
							CustomToast.makeText(CollectMagazineActivity.this, "创建成功", 2000).show();
							MagaGroup magaGroup = new MagaGroup(name);
							// Inserting at index 0 and checking it lets the finish button use the
							// new group straight away without reloading the list.
							items.add(0, magaGroup);
							adapter.setChecked(0);
							adapter.notifyDataSetChanged();
						} else {
							CustomToast.makeText(CollectMagazineActivity.this, "哎呀，这个名称已经有人使用了，请换个名称吧！", 2000).show();
						}
					}
				}
			}
		});
	}

	private void collectFinish(String suid, String stid, String name) {
		pDialog = ProgressDialog.show(this, "", "收进中", false, true);
		pDialog.show();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("tContent", eMessage.getText().toString().trim()));
		param.add(new BasicNameValuePair("suid", suid));
		param.add(new BasicNameValuePair("stid", stid));
		param.add(new BasicNameValuePair("pid", "0"));
		param.add(new BasicNameValuePair("group_name", name));
		// With both flags set this builds "weibo,qzone,", and the trailing comma is then removed
		// to give "weibo,qzone"; with neither set, the shareTypes parameter is omitted.
		StringBuffer shareType = new StringBuffer();
		if (isShareToWeibo) {
			shareType.append("weibo,");
		}
		if (isShareToQzone) {
			shareType.append("qzone,");
		}
		if (isShareToQzone || isShareToWeibo) {
			shareType.deleteCharAt(shareType.length() - 1);
			param.add(new BasicNameValuePair("shareTypes", shareType.toString()));
		}
		Request.doAsyncRequestWithHandlder(param, "twitter/forward", "POST", new RequestListener() {
			@Override
			public void onException(RequestException e) {
				// On failure the progress dialog closes and message 401 goes to the inherited
				// handler.
				pDialog.dismiss();
				handler.sendEmptyMessage(401);
			}

			@Override
			public void onComplete(String response) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (!TextUtils.isEmpty(response)) {
					JSONObject obj = (JSONObject) JSONValue.parse(response);
					// Only a reply carrying a message key shows that text and closes the screen;
					// any other reply leaves the user here to retry.
					if (obj.containsKey("message")) {
						CustomToast.makeText(CollectMagazineActivity.this, JSonUtils.getString(obj, "message"), 2000).show();
						finish();
					}
				}
			}
		});

	}

	private Dialog newMagezine() {
		// setup the alert Dialog
		View customView = View.inflate(CollectMagazineActivity.this, R.layout.dialog_custom_edit_layout,
				null);
		final EditText edit = (CustomEditText) customView.findViewById(R.id.custom_edit_text);
		MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(this, 2);
		builder.setTitleAndStyle("创建杂志", R.style.MessageBoxTitleStyle).setCustomView(customView)
				.setOtherButton("确定", R.style.DoneButtonStyle, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (edit.getText().toString().trim() != null) {
							String magagroupName = edit.getText().toString().trim();
							// Names that fail StringUtils.checkGroupnameValid are not sent, and
							// the dialog still closes.
							if (StringUtils.checkGroupnameValid(magagroupName, CollectMagazineActivity.this)) {
								createMagzine(edit.getText().toString());
							}
						}
						// Clearing and dismissing run whether or not a group was created, so the
						// reused dialog reopens blank.
						edit.setText("");
						dialog.dismiss();
					}
				}).setCancelButton("取消", R.style.CancelButtonStyle, 0,
						null);
		Dialog d = builder.create();
		return d;
	}
}
