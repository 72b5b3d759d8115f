/*
 * Screen for sharing an item to Sina Weibo, with an optional text and @-mentions of the user's
 * Weibo friends. onCreate reads the item's ids and image from the intent, asks the server for the
 * bind status and loads the first page of friends. Network callbacks post the message codes below
 * to a Handler, which routes them to defalutHandlerAction on the main thread. Friends and mention
 * choices share state: totallist holds every friend loaded, in order, and selected holds indexes
 * into it. Each toggle rewrites the text box through prepareContent. The finish button posts
 * everything to connect/share.
 */
package com.valnorix.hd.share.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.model.BindStatus;
import com.valnorix.hd.app.model.InviteWeiboUser;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestListener;
import com.valnorix.hd.share.adapter.WeiboShareAdapter;
import com.valnorix.hd.share.adapter.WeiboShareAdapter.WeiboShareListener;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ShareToSinaWeiboActivity extends BaseActivity implements OnClickListener, WeiboShareListener {

    private View btnFinish = null;
    private View btnBack = null;

    private ImageView shareImage = null;
    private EditText shareContent = null;
    private ImageButton atSinaButton = null;

    /**
     * Starts empty rather than null so the isEmpty check in shareToSinaMessage leaves out
     * twitter_id when the intent has no "stid" extra.
     */
    private String stid = "";
    private String shareImageUrl = null;
    private String groupName = null;

    private ListView weiboFriendListView = null;
    private WeiboShareAdapter weiboUserAdapter = null;

    /**
     * Codes for the Handler's what field, each handled by defalutHandlerAction: a 400 share error,
     * share success, other share failure, a new page for the list, the first batch for the five
     * icons, and a bind prompt.
     */
    private static final int SHARE_ERROR_MSG = 1;
    private static final int SHARE_SUC_CODE = 2;
    private static final int SHARE_FAIL_CODE = 3;
    private static final int UPDATE_WEIBO_USERLIST = 4;
    private static final int UPDATE_TOP_WEIBO_USERICON = 5;
    private static final int BIND_TO_WEIBO = 6;

    /**
     * userlist feeds the ListView adapter and receives pages after the first. iconuserlist gets
     * the first batch, shown in the five top icons. totallist gets every batch in arrival order,
     * so its indexes match the ones stored in selected.
     */
    private ArrayList<InviteWeiboUser> userlist = new ArrayList<InviteWeiboUser>();
    private ArrayList<InviteWeiboUser> iconuserlist = new ArrayList<InviteWeiboUser>();
    private ArrayList<InviteWeiboUser> totallist = new ArrayList<InviteWeiboUser>();

    private RelativeLayout imgiconLayout1 = null;
    private RelativeLayout imgiconLayout2 = null;
    private RelativeLayout imgiconLayout3 = null;
    private RelativeLayout imgiconLayout4 = null;
    private RelativeLayout imgiconLayout5 = null;

    private ImageView imgicon1;
    private ImageView imgicon2;
    private ImageView imgicon3;
    private ImageView imgicon4;
    private ImageView imgicon5;

    private ImageView imgCross1;
    private ImageView imgCross2;
    private ImageView imgCross3;
    private ImageView imgCross4;
    private ImageView imgCross5;
    /**
     * Next paging offset for connect/friends, reset after each page to totallist.size().
     */
    private int offset = 0;
    /**
     * Stays true until a non-empty batch arrives; while true, each batch goes to the top icons
     * rather than to the list.
     */
    private boolean fistInitWeiboUser = true;
    /**
     * Indexes into totallist of the friends to mention: 0 to 4 for the top icons and list position
     * plus 5 for list rows. As a set it ignores duplicate adds, but its iteration order is not the
     * order of selection.
     */
    private HashSet<Integer> selected = new HashSet<Integer>();
    private TextView loadMoreText;
    private TextView noMoreText;
    /**
     * The first request asks for 5 friends to fill the five icons; after it completes, the limit
     * becomes 10 for later pages.
     */
    private int limit = 5;
    /**
     * Set while a connect/friends request is in flight, so scroll and button triggers cannot start
     * a second one at the same time.
     */
    private boolean requesting = false;
    private String audio_id;
    private BindStatus bindState;

    private String article_id;
    private String god_id;
    private String dress_id;

    /**
     * Created while the activity is built on the main thread, so it handles messages on the main
     * looper. Callbacks post codes here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            defalutHandlerAction(msg.what);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareto_sina_layout);
        Intent intent = getIntent();
        // Runs the bind-status request before the views are set up; its reply only posts a
        // message, and the handler shows the dialog later.
        getBindStatusMessage();
        init();
        if (intent.hasExtra("thumb_url")) {
            // The thumbnail is loaded asynchronously by Picasso and is center-cropped; an empty
            // URL leaves the image view as it is.
            shareImageUrl = intent.getExtras().getString("thumb_url");
            shareImage.setScaleType(ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(shareImageUrl)) {
                Picasso.with(this).load(shareImageUrl).into(shareImage);
            }
        }

        if (intent.hasExtra("stid")) {
            stid = intent.getExtras().getString("stid");
        }
        if (intent.hasExtra("groupName")) {
            groupName = intent.getExtras().getString("groupName");
        }
        if (intent.hasExtra("article_id")) {
            article_id = intent.getExtras().getString("article_id");
        }
        if (intent.hasExtra("god_id")) {
            god_id = intent.getExtras().getString("god_id");
        }
        if (intent.hasExtra("dress_id")) {
            dress_id = intent.getExtras().getString("dress_id");
        }

        if (intent.hasExtra("photo")) {
            // Raw encoded image bytes are decoded straight into the preview; a null or empty array
            // is ignored. If both this and thumb_url are given, both set the same ImageView.
            byte[] photoByte = intent.getByteArrayExtra("photo");
            if (photoByte != null && photoByte.length > 0) {
                Bitmap tempBitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
                shareImage.setImageBitmap(tempBitmap);
            }

        }
        audio_id = intent.getStringExtra("audio_id");
        // Loads the first friend batch, which fills the five top icons because fistInitWeiboUser
        // is still true.
        initWeiboUserMessage();
    }

    /**
     * Shows a progress dialog and posts the share with only the ids that are non-empty. god_id is
     * sent under the key clock_id, and a non-empty text is padded with one space on each side. A
     * 400 status leads to the bind prompt, other errors show a failure toast, and a non-empty
     * reply leads to a success toast and closes the screen. An empty reply posts nothing.
     */
    private void shareToSinaMessage(String content) {
        showDialog("请稍等。。。");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "weibo"));
        if (!TextUtils.isEmpty(groupName)) {
            params.add(new BasicNameValuePair("group_name", "" + groupName));
        }
        if (!TextUtils.isEmpty(audio_id)) {
            params.add(new BasicNameValuePair("audio_id", "" + audio_id));
        }
        if (!TextUtils.isEmpty(stid)) {
            params.add(new BasicNameValuePair("twitter_id", "" + stid));
        }
        if (!TextUtils.isEmpty(article_id)) {
            params.add(new BasicNameValuePair("article_id", "" + article_id));
        }
        if (!TextUtils.isEmpty(god_id)) {
            params.add(new BasicNameValuePair("clock_id", god_id));
        }
        if (!TextUtils.isEmpty(dress_id)) {
            params.add(new BasicNameValuePair("dress_id", dress_id));
        }
        if (!TextUtils.isEmpty(content)) {
            params.add(new BasicNameValuePair("text", " " + content + " "));
        }
        Request.doAsyncRequest(params, "connect/share", "POST", new RequestListener() {
            @Override
            public void onException(RequestException e) {
                if (e.getStatusCode() == 400) {
                    handler.sendEmptyMessage(SHARE_ERROR_MSG);
                } else {
                    handler.sendEmptyMessage(SHARE_FAIL_CODE);
                }
            }

            @Override
            public void onComplete(String response) {
                if (!TextUtils.isEmpty(response)) {
                    handler.sendEmptyMessage(SHARE_SUC_CODE);
                }
            }
        });
    }

    @Override
    protected void defalutHandlerAction(int what) {
        // Each message closes any progress dialog first, including the one opened by
        // shareToSinaMessage, before the case-specific work.
        dismissDialog();
        switch (what) {
        case SHARE_ERROR_MSG:
            showSetSync();
            break;
        case SHARE_SUC_CODE:
            CustomToast.makeText(this, "分享成功！", 2000).show();
            finish();
            break;
        case SHARE_FAIL_CODE:
            CustomToast.makeText(this, "分享失败！", 2000).show();
            break;
        case UPDATE_WEIBO_USERLIST:
            // Hands the adapter the same userlist instance that onComplete appended to, then asks
            // it to redraw.
            weiboUserAdapter.setData(userlist);
            weiboUserAdapter.notifyDataSetChanged();
            break;

        case BIND_TO_WEIBO:
            showSetSync();
            break;
        case UPDATE_TOP_WEIBO_USERICON:

            // Fills icon slots 1 to 5 from iconuserlist in order. A slot is skipped when that
            // index is absent, null or has no avatar URL. For example, a batch of 3 fills icons 1
            // to 3 and leaves 4 and 5 untouched.
            if (iconuserlist.size() >= 1 && iconuserlist.get(0) != null) {
                String url = iconuserlist.get(0).getAvatar();
                if (!TextUtils.isEmpty(url)) {
                    Picasso.with(this).load(url).into(imgicon1);
                }
            }
            if (iconuserlist.size() >= 2 && iconuserlist.get(1) != null) {
                String url = iconuserlist.get(1).getAvatar();
                if (!TextUtils.isEmpty(url)) {
                    Picasso.with(this).load(url).into(imgicon2);
                }
            }
            if (iconuserlist.size() >= 3 && iconuserlist.get(2) != null) {
                String url = iconuserlist.get(2).getAvatar();
                if (!TextUtils.isEmpty(url)) {
                    Picasso.with(this).load(url).into(imgicon3);
                }
            }
            if (iconuserlist.size() >= 4 && iconuserlist.get(3) != null) {
                String url = iconuserlist.get(3).getAvatar();
                if (!TextUtils.isEmpty(url)) {
                    Picasso.with(this).load(url).into(imgicon4);
                }
            }
            if (iconuserlist.size() >= 5 && iconuserlist.get(4) != null) {
                String url = iconuserlist.get(4).getAvatar();
                if (!TextUtils.isEmpty(url)) {
                    Picasso.with(this).load(url).into(imgicon5);
                }
            }
            break;
        default:
            break;
        }
        // The base class handles every code after this class's own case has run.
        super.defalutHandlerAction(what);
    }

    private void init() {
        // Keeps the soft keyboard hidden when the screen opens, even though an EditText is on
        // screen.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        btnFinish = findViewById(R.id.finish);
        btnBack = findViewById(R.id.back);
        shareImage = (ImageView) findViewById(R.id.item_image);
        shareContent = (EditText) findViewById(R.id.edit_message);
        atSinaButton = (ImageButton) findViewById(R.id.atsinaFriend);
        weiboFriendListView = (ListView) findViewById(R.id.weiboFriendListView);
        btnFinish.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        atSinaButton.setOnClickListener(this);
        imgicon1 = (ImageView) findViewById(R.id.usericon_1);
        imgicon2 = (ImageView) findViewById(R.id.usericon_2);
        imgicon3 = (ImageView) findViewById(R.id.usericon_3);
        imgicon4 = (ImageView) findViewById(R.id.usericon_4);
        imgicon5 = (ImageView) findViewById(R.id.usericon_5);
        imgCross1 = (ImageView) findViewById(R.id.img_over_1);
        imgCross2 = (ImageView) findViewById(R.id.img_over_2);
        imgCross3 = (ImageView) findViewById(R.id.img_over_3);
        imgCross4 = (ImageView) findViewById(R.id.img_over_4);
        imgCross5 = (ImageView) findViewById(R.id.img_over_5);
        imgiconLayout1 = (RelativeLayout) findViewById(R.id.imgiconLayout1);
        imgiconLayout2 = (RelativeLayout) findViewById(R.id.imgiconLayout2);
        imgiconLayout3 = (RelativeLayout) findViewById(R.id.imgiconLayout3);
        imgiconLayout4 = (RelativeLayout) findViewById(R.id.imgiconLayout4);
        imgiconLayout5 = (RelativeLayout) findViewById(R.id.imgiconLayout5);
        // Each icon's container, not the ImageView itself, receives the tap; onClick tells them
        // apart by view id.
        imgiconLayout5.setOnClickListener(this);
        imgiconLayout1.setOnClickListener(this);
        imgiconLayout2.setOnClickListener(this);
        imgiconLayout3.setOnClickListener(this);
        imgiconLayout4.setOnClickListener(this);

        weiboUserAdapter = new WeiboShareAdapter(userlist, this);
        View footView = View.inflate(getApplicationContext(), R.layout.loadmorelayout, null);
        // Footer height of 55 dp converted to pixels for the current screen density. For example,
        // at a density of 2.0 this is 110 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources()
                .getDisplayMetrics());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
        footView.setLayoutParams(lp);
        // The footer is added before setAdapter. It holds the "loading" and "no more" texts that
        // showLoading and hideLoading toggle.
        weiboFriendListView.addFooterView(footView);
        weiboFriendListView.setAdapter(weiboUserAdapter);
        weiboUserAdapter.setListener(this);
        loadMoreText = (TextView) footView.findViewById(R.id.text);
        noMoreText = (TextView) footView.findViewById(R.id.nomore_tv);
        weiboFriendListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page once scrolling stops with the last row in view. getCount
                // includes the footer, so the footer becoming visible is what triggers it.
                // initWeiboUserMessage itself drops the call while a request is running or after
                // the last page.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        initWeiboUserMessage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.finish:
            // Sends the trimmed text box content, so mentions added by prepareContent are sent as
            // part of the text.
            shareToSinaMessage(shareContent.getText().toString().trim());
            break;
        case R.id.atsinaFriend:
            // Fetches the next friend page, subject to the same in-flight and end-of-list guards
            // as scrolling.
            initWeiboUserMessage();
            break;
        case R.id.imgiconLayout1:
            // Selects slot 1 only if a first friend exists and its cross overlay is hidden. In
            // every other case it hides the cross and drops index 0, so tapping an empty slot
            // never selects it. The other four slots repeat this with indexes 1 to 4.
            if (iconuserlist.size() >= 1 && imgCross1.getVisibility() == View.GONE) {
                imgCross1.setVisibility(View.VISIBLE);
                if (!selected.contains(0)) {
                    selected.add(0);
                }

            } else {
                imgCross1.setVisibility(View.GONE);
                if (selected.contains(0)) {
                    selected.remove(0);
                }
            }
            // Rebuilds the text box so the mention list matches the new selection.
            prepareContent();
            break;
        case R.id.imgiconLayout2:
            if (iconuserlist.size() >= 2 && imgCross2.getVisibility() == View.GONE) {
                imgCross2.setVisibility(View.VISIBLE);
                if (!selected.contains(1)) {
                    selected.add(1);
                }
            } else {
                imgCross2.setVisibility(View.GONE);
                if (selected.contains(1)) {
                    selected.remove(1);
                }
            }
            prepareContent();
            break;
        case R.id.imgiconLayout3:
            if (iconuserlist.size() >= 3 && imgCross3.getVisibility() == View.GONE) {
                imgCross3.setVisibility(View.VISIBLE);
                if (!selected.contains(2)) {
                    selected.add(2);
                }

            } else {
                imgCross3.setVisibility(View.GONE);
                if (selected.contains(2)) {
                    selected.remove(2);
                }

            }
            prepareContent();
            break;
        case R.id.imgiconLayout4:
            if (iconuserlist.size() >= 4 && imgCross4.getVisibility() == View.GONE) {
                imgCross4.setVisibility(View.VISIBLE);
                if (!selected.contains(3)) {
                    selected.add(3);
                }
            } else {
                imgCross4.setVisibility(View.GONE);
                if (selected.contains(3)) {
                    selected.remove(3);
                }
            }
            prepareContent();
            break;
        case R.id.imgiconLayout5:
            if (iconuserlist.size() >= 5 && imgCross5.getVisibility() == View.GONE) {
                imgCross5.setVisibility(View.VISIBLE);
                if (!selected.contains(4)) {
                    selected.add(4);
                }
            } else {
                imgCross5.setVisibility(View.GONE);
                if (selected.contains(4)) {
                    selected.remove(4);
                }
            }
            prepareContent();
            break;
        default:
            break;
        }
    }

    private void prepareContent() {
        if (totallist != null) {
            try {
                StringBuffer buf = new StringBuffer();
                Iterator<Integer> it = selected.iterator();
                while (it.hasNext()) {
                    Integer temp = it.next();
                    if (totallist.size() >= temp && totallist.get(temp) != null) {
                        buf.append("  @" + totallist.get(temp).getName() + "  ");
                    }
                }
                // Removing old mentions first keeps repeated toggles from piling up duplicate
                // @names.
                String keyInputContent = filterWeiboContent(shareContent.getText().toString().trim());
                shareContent.setText(keyInputContent + " " + buf.toString().trim() + " ");
                shareContent.setSelection(shareContent.getText().toString().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String filterWeiboContent(String temp) {
        int i = 0;
        char[] chs = temp.toCharArray();
        boolean end = false;
        StringBuffer buf = new StringBuffer();
        while (i <= chs.length - 1 && !end) {
            char ch = chs[i];
            if (ch == '@') {
                // skip the mention up to and including the next space
                buf.append(' ');
                while (true) {
                    // Reaching the last character inside a mention ends the whole scan; without
                    // this, the index would run past the array.
                    if (i + 1 == temp.length()) {
                        buf.append(' ');
                        end = true;
                        break;
                    }
                    i++;
                    // Checks the character just stepped over, so the space ending the mention is
                    // consumed too, and scanning resumes after it.
                    if (chs[i - 1] == ' ') {
                        break;
                    }
                }
                continue;
            }
            i++;
            if (ch != ' ') {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Shows the footer's loading text while a friends request runs.
     */
    private void showLoading() {
        loadMoreText.setVisibility(View.VISIBLE);
        noMoreText.setVisibility(View.GONE);
    }

    private void hideLoading(boolean isBottom) {
        loadMoreText.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
    }

    /**
     * Requests the next page from connect/friends using the current offset and limit. Both guards
     * must be false: requesting blocks overlapping calls, and isRequestToButtom stops further
     * calls once a short page has come back. A failure only clears the flags, so the same page can
     * be retried.
     */
    private void initWeiboUserMessage() {
        if (!requesting && !isRequestToButtom) {
            requesting = true;
            showLoading();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("offset", "" + offset));
            params.add(new BasicNameValuePair("limit", "" + limit));
            params.add(new BasicNameValuePair("type", "weibo"));
            Request.doAsyncRequestWithHandlder(params, "connect/friends", "GET", new RequestListener() {

                @Override
                public void onException(RequestException e) {
                    hideLoading(false);
                    requesting = false;
                }

                @Override
                public void onComplete(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = (JSONObject) JSONValue.parse(response);
                        ArrayList<InviteWeiboUser> temp = InviteWeiboUser.getList(object);
                        // A null list or a page shorter than limit marks the end. For example,
                        // asking for 10 and getting 7 stops all further loading.
                        isRequestToButtom = temp == null || temp.size() < limit;
                        if (temp == null) {
                            temp = new ArrayList<InviteWeiboUser>();
                        }
                        totallist.addAll(temp);
                        // The offset follows the total count, so the next request starts right
                        // after the last friend received.
                        offset = totallist.size();
                        if (!fistInitWeiboUser) {
                            userlist.addAll(temp);
                            handler.sendEmptyMessage(UPDATE_WEIBO_USERLIST);
                        } else {
                            // The first non-empty batch goes to the icons and raises the limit to
                            // 10. An empty first batch leaves fistInitWeiboUser true, but its
                            // short length also sets isRequestToButtom, so no further request
                            // runs.
                            iconuserlist.addAll(temp);
                            if (iconuserlist.size() > 0) {
                                fistInitWeiboUser = false;
                            }
                            limit = 10;
                            handler.sendEmptyMessage(UPDATE_TOP_WEIBO_USERICON);
                        }
                        hideLoading(isRequestToButtom);
                    }
                    // Cleared even when the reply is empty, so a later scroll can request again.
                    requesting = false;
                }
            });
        }
    }

    private Dialog setSyncDialog = null;

    /**
     * List row pos maps to totallist index pos + 5. This works because the first batch of up to 5
     * filled totallist from index 0, and list pages are only loaded after that batch returned a
     * full 5. A check adds the index, an uncheck removes it, and the text is then rebuilt.
     */
    @Override
    public void onItemClick(int pos, boolean check) {
        if (!selected.contains(pos + 5)) {
            if (check) {
                selected.add(pos + 5);
            }
        } else {
            if (!check) {
                selected.remove(pos + 5);
            }
        }
        prepareContent();
    }

    /**
     * Asks connect/status whether an account is bound. When the parsed status reports Sina as
     * unbound, it posts BIND_TO_WEIBO to raise the bind dialog. Errors and empty replies are
     * ignored.
     */
    private void getBindStatusMessage() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Request.doAsyncRequest(params, "connect/status", "POST", new RequestListener() {
            @Override
            public void onException(RequestException e) {
            }

            @Override
            public void onComplete(String response) {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject o = (JSONObject) JSONValue.parse(response);
                    o = JSonUtils.getJSonObject(o, "status");
                    bindState = BindStatus.builder(o);
                    if (bindState != null && !bindState.bindSinaState) {
                        handler.sendEmptyMessage(BIND_TO_WEIBO);
                    }
                }
            }
        });
    }

    /**
     * Builds the bind dialog once and reuses it afterwards. Bind opens WebActivity on connect/auth
     * with type=weibo under request code 100. Cancel closes both the dialog and this screen.
     * Showing is skipped when the dialog is already visible, and exceptions from show are printed.
     */
    private void showSetSync() {
        if (null == setSyncDialog) {
            setSyncDialog =
            new MessageBoxDialog.Builder(this, 2)
                    .setTitleAndStyle("你还没有设置同步账号呢~", R.style.MessageBoxTitleStyle)
                    .setMessageAndStyle("现在去设置吗？", R.style.MessageBoxMessageStyle)
                    .setOtherButton("绑定设置", R.style.DoneButtonStyle, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(ShareToSinaWeiboActivity.this, WebActivity.class);
                            intent.putExtra("bind", true);
                            intent.putExtra("uri", StringUtils.getAbsoluteUrl("connect/auth") + "?type=weibo");
                            startActivityForResult(intent, 100);
                            dialog.dismiss();
                        }
                    })
                    .setCancelButton(R.string.sync_btn_cancle, R.style.CancelButtonStyle, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setSyncDialog.dismiss();
                                    finish();
                                    dialog.dismiss();
                                }
                            }).create();
        }
        try {
            if (!setSyncDialog.isShowing()) {
                setSyncDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the bind page returns, the friend list is loaded again whatever the result code,
        // so a newly bound account can fill the icons.
        switch (requestCode) {
        case 100:
            initWeiboUserMessage();
            break;
        }
    }
}
