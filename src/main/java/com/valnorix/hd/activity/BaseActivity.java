/*
 * Base class for the app's activities: it registers broadcast receivers in onCreate and
 * unregisters them in onDestroy, and routes integer message codes through a main-thread Handler
 * that toggles pb, rf, the waiting dialog and paging flags. It also tracks the network type, hides
 * the soft keyboard on outside touches and closes the app on a second back press. Subclasses
 * customise it through the empty hooks responseUpdate, defalutHandlerAction, onDataChange and
 * onItemFocusChange, and opt in with hideSoftInputOutsideEditText and blockBackKey.
 */
package com.valnorix.hd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppStateListener;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.view.RefreshView;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {

	protected View loadMoreLayout;
	protected boolean isRequestToButtom = false;	
	protected boolean isRefresh = false;
	protected boolean isRequestServer = false;
	protected boolean isShowWaitingDialog = false;
	private Dialog waitting_dialog;
	/**
	 * Non-null only while an auto-dismiss dialog is pending; message 202 clears it so
	 * show_auto_dismiss_dialog can build a new one.
	 */
	private Dialog auto_dismiss_dialog;
	protected ProgressBar pb;
	protected RefreshView rf;

	protected int page = 0;
	protected int offset = 0;
	protected int limit = 25;
	protected boolean fistLoad = true;

	protected String pageName = "";
	protected String targetClassName = "";

	private boolean mhideSoftOutsideEditText = false;
	
	private boolean mBlockBackKey = false;
	private CustomToast toast = null;
	
	/**
	 * Every live BaseActivity registers this receiver, so one exitapp broadcast, such as the one
	 * onKeyDown sends, finishes all of them at once.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null && action.equals("com.valnorix.app.action.exitapp")) {
				finish();
			}
		}
	};
	
	private BroadcastReceiver onDanBaoFocusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null && action.equals("com.valnorix.app.action.danbao_focus_change")) {
			}
		}
	};

	/**
	 * For a non-wifi network the lowercased extra info replaces the type name, so type "MOBILE"
	 * with extra info "CMNET" becomes "cmnet", selects model 0 and shows the toast. Any other name
	 * selects model 1.
	 */
	private void getNetType(){
		ConnectivityManager mag = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mag.getActiveNetworkInfo();
		if (info != null) {
			String typeName = info.getTypeName();
			// The wifi name is kept in its original case because only the non-wifi branch
			// lowercases.
			if (!"wifi".equalsIgnoreCase(typeName)) {
				if (info.getExtraInfo() != null) {
					typeName = info.getExtraInfo().toLowerCase();
				}
			}
			if ("cmwap".equals(typeName) || "cmnet".equals(typeName) ) {
				ValnorixPrefences.setConnNetModel(this, 0);
				CustomToast.makeText(BaseActivity.this, getResources().getString(R.string.main_toast_2g_scan), 2000).show();
			} else {
				ValnorixPrefences.setConnNetModel(this, 1);
			}
			// Written only when a network is active; with no network the previous value stays and
			// only the toast is shown.
			ValnorixApplication.connNetType = typeName;
		} else {
				CustomToast.makeText(
						BaseActivity.this,
						R.string.main_toast_nonet_scan,
						2000).show();
		}
	}
	
	private BroadcastReceiver netConnectionStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				getNetType();
			}
		}
	};
	private BroadcastReceiver onDateChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null && action.equals("com.valnorix.app.action.datachange")) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any receiver is registered, so subclasses can read it from their own onCreate
		// once super.onCreate has returned.
		targetClassName = getClass().getSimpleName();
		Debug.info(getClass().getSimpleName(), "onCreate");
		// Each receiver registered here has a matching unregisterReceiver call in onDestroy;
		// adding one means adding it in both places.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valnorix.app.action.exitapp");
		registerReceiver(exitReceiver, filter);
		
		filter = new IntentFilter();
		filter.addAction("com.valnorix.app.action.datachange");
		registerReceiver(onDateChangeReceiver, filter);
		
		filter = new IntentFilter();
		filter.addAction("com.valnorix.app.action.danbao_focus_change");
		registerReceiver(onDanBaoFocusChangeReceiver, filter);
		
		IntentFilter ipfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netConnectionStateReceiver, ipfilter);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the receivers stop before the base teardown runs.
		unregisterReceiver(exitReceiver);
		unregisterReceiver(onDateChangeReceiver);
		unregisterReceiver(onDanBaoFocusChangeReceiver);
		unregisterReceiver(netConnectionStateReceiver);
		Debug.info(getClass().getSimpleName(), "onDestroy");
		super.onDestroy();
	}

	protected void onDataChange(Intent intent) {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	protected void onItemFocusChange(String tid) {

	}

	protected void responseUpdate() {
	};

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so every case may
	 * touch views. Codes not listed fall to defalutHandlerAction after pb is hidden.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes the loading UI and then calls responseUpdate. Unlike 400 and 401, it leaves
			// isRefresh and isRequestServer unchanged.
			case 200:
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				if (rf != null) {
					rf.close();
				}
				dismissDialog();
				responseUpdate();
				break;
			case 402:
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
				}
				break;
			case 201:
				isRequestToButtom = true;
				break;
			// Posted one second after show_auto_dismiss_dialog; the null check covers a dialog
			// that is already gone.
			case 202:
				if(auto_dismiss_dialog != null) {
					auto_dismiss_dialog.dismiss();
					auto_dismiss_dialog = null;
				}
				break;
			// 400 and 401 run the same steps: pb and rf are null-checked, the waiting dialog
			// closes and both request flags reset.
			case 400:
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				if (rf != null) {
					rf.close();
				}
				dismissDialog();
				isRefresh = false;
				isRequestServer = false;
				break;
			case 401:
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				if (rf != null) {
					rf.close();
				}
				dismissDialog();
				isRefresh = false;
				isRequestServer = false;
				break;
			case 403:
				if (loadMoreLayout != null) {
					loadMoreLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				defalutHandlerAction(msg.what);
				break;
			}
		}
	};

	/**
	 * Calls made while a dialog is pending are ignored. When the activity is finishing, the dialog
	 * is built but not shown, and the 202 message still clears it a second later.
	 */
	protected void show_auto_dismiss_dialog(int id) {
		if (auto_dismiss_dialog == null) {
			auto_dismiss_dialog = new AlertDialog.Builder(this)
			.setMessage(id).create();
			if (!this.isFinishing()){
				auto_dismiss_dialog.show();
			}
			handler.sendEmptyMessageDelayed(202, 1000);
		}
	}

	public void showDialog() {
		showDialog(getResources().getString(R.string.please_wait));
	}

	public void showDialog(String msg) {
		showDialog(msg, -1);
	}

	/**
	 * One dialog instance is created lazily and reused across calls. It is shown only if it is not
	 * already showing, so repeated calls never stack dialogs.
	 */
	public void showDialog(String msg, long requestId) {
		if (waitting_dialog == null) { 
			waitting_dialog = new Dialog(BaseActivity.this,R.style.DialogNoBgStyle);
		}
		if(!this.isFinishing() && !waitting_dialog.isShowing()){
			waitting_dialog.show();
		}
		waitting_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
			}
		});
	}

	public void dismissDialog() {
		// Skipped while the activity is finishing, so dismissal is left to the activity's own
		// teardown in that case.
		if(!this.isFinishing()){
			if(waitting_dialog != null && waitting_dialog.isShowing())
				waitting_dialog.dismiss();
		}
	}

	protected void defalutHandlerAction(int what) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppStateListener.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppStateListener.onStop();
	}

	protected void hideSoftInputOutsideEditText() {
		mhideSoftOutsideEditText = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean re = false;
		try {
			// The event is passed on first, so views receive every touch whether or not the
			// keyboard is hidden afterwards.
			re = super.dispatchTouchEvent(ev);
			if (mhideSoftOutsideEditText && getCurrentFocus() != null) {
				boolean event_flag = false;
				// The keyboard is hidden on ACTION_UP, or on DOWN or MOVE once more than 100 ms
				// have passed since the press. A DOWN at 0 ms and a MOVE at 150 ms qualify, but a
				// MOVE at 80 ms does not.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					event_flag = true;
					break;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (ev.getEventTime() - ev.getDownTime() > 100) {
						event_flag = true;
					}
					break;
				}
				if (event_flag) {
					final View current_foucs_view = getCurrentFocus();
					// A touch inside the focused EditText keeps the keyboard open; a touch
					// anywhere else hides it.
					if (current_foucs_view instanceof EditText && isTouchInsideView(ev, current_foucs_view)) {
					} else {
						((InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		} catch (Exception e) {
			// Any exception during dispatch or hiding makes the method report the event as not
			// handled instead of letting it escape.
			re = false;
		}
		return re;
	}

	private boolean isTouchInsideView(MotionEvent event, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Raw screen coordinates are compared with the view's on-screen origin using strict
		// inequalities, so a touch exactly on an edge counts as outside.
		return event.getRawX() > location[0]
			&& event.getRawY() > location[1]
			&& event.getRawX() < location[0] + view.getWidth()
			&& event.getRawY() < location[1] + view.getHeight();
	}
	
	/**
	 * Turns the back key into the press-twice-to-exit flow in onKeyDown.
	 */
	public void blockBackKey() {
		mBlockBackKey = true;
	}
	
	public void unblockBackKey() {
		mBlockBackKey = false;
	}
	
	/**
	 * Set by the first back press and reset by MyTimerTask three seconds later, on the Timer's own
	 * thread.
	 */
	protected boolean isExit = false;
	protected Timer timer = new Timer();
	protected MyTimerTask task;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mBlockBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				// A second press within the window cancels the whole Timer, broadcasts exit to
				// every BaseActivity, clears DataCenter and finishes this activity.
				timer.cancel();
				Intent mIntent = new Intent("com.valnorix.app.action.exitapp");
				sendBroadcast(mIntent);
				//Toast仍在显示时直接关闭
				if(toast != null && toast.isShown()){
					toast.dismiss();
				}
				DataCenter.clear();
				finish();
			} else {
				isExit = true;
				// Cancelling the previous task restarts the three-second window from this press.
				// The toast is built once and reused for later presses.
				if(null != task) {
					task.cancel();
				}
				if(null == toast){
					toast = CustomToast.makeText(this, "再按一次退出美丽说", 2000);
				}
				if(!toast.isShown()){
					toast.show();
				}
				task = new MyTimerTask();
				timer.schedule(task, 3000);
			}
			// The back key is consumed in both branches, so super never sees it while blocking is
			// on.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			isExit = false;
		}
	}
	
	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException; the
	 * exception is printed here instead, so teardown carries on.
	 */
	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
