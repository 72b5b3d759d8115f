/*
 * Shows a dialog with the current app version, a list of release notes and a download button.
 * onCreateView inflates about_layout, wires the back and download buttons, takes the download URL
 * from the host activity's intent, shows a placeholder note, and then POSTs to
 * "server/release_notes" with the stored access token. The response replaces the title's version
 * and, when it has notes, the whole list, which the inner adapter draws as one row per string.
 * Download passes the URL to DownLoadTask, marks the host activity's result as OK and closes the
 * dialog; back only closes it.
 */
package com.valnorix.hd.profile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.DownLoadTask;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 版本更新Fragment，使用Dialog页面，对应xml为about_layout.xml
 * 
 */
public class VersionUpdateFragment extends DialogFragment implements View.OnClickListener {
	private View view;
	private View down;
	private View back;
	private TextView version;
	/**
	 * Taken from the intent extra "url"; if that extra is absent it stays null and is passed to
	 * DownLoadTask unchanged.
	 */
	private String down_url;
	private TextView mReleaseNoteTitle;
	private ListView mReleaseNoteListView;
	/**
	 * Adapter's backing list; holds the single placeholder until a response brings at least one
	 * note.
	 */
	private List<String> mReleaseNoteList = new ArrayList<String>();
	private ReleaseNoteLisAdapter mReleaseNoteLisAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.about_layout, null);
		initView();
		getReleaseNote();
		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		//去掉默认的Title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window is titleless and centered with a fixed size of 800 by 1500;
		// WindowManager.LayoutParams sizes are pixels.
		dialog.setContentView(R.layout.about_layout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 800;
		lp.height = 1500;
		dialogWindow.setAttributes(lp);
		return dialog;
	}
	
	private void initView() {
		back = view.findViewById(R.id.back);
		down = view.findViewById(R.id.downLoad);
		back.setOnClickListener(this);
		down.setOnClickListener(this);
		Intent start = getActivity().getIntent();
		if (start.hasExtra("url")) {
			down_url = start.getStringExtra("url");
		}
		version = (TextView) view.findViewById(R.id.version);
		version.setText("当前版本  " + ValnorixApplication.VERSION_NAME);
		/**更新动态**/
		mReleaseNoteTitle = (TextView) view.findViewById(R.id.about_update_title_txt);
		mReleaseNoteTitle.setText(ValnorixApplication.VERSION_NAME + "版更新动态");
		// Added before the request so the list shows a row while the notes load or if the request
		// fails.
		mReleaseNoteList.add("暂无更新动态");
		mReleaseNoteListView = (ListView) view.findViewById(R.id.about_update_content_list);
		mReleaseNoteLisAdapter = new ReleaseNoteLisAdapter();
		mReleaseNoteListView.setAdapter(mReleaseNoteLisAdapter);
	}
	
	private void getReleaseNote() {
		List<NameValuePair> extraMapParams = new ArrayList<NameValuePair>();
		extraMapParams.add(new BasicNameValuePair("access_token", ValnorixPrefences.getAccesstoken(getActivity().getBaseContext())));
		Request.doAsyncRequestWithHandlder(extraMapParams, "server/release_notes", "POST", new Request.RequestListener() {
			
			@Override
			public void onException(Request.RequestException exception) {
				Message msgRelease = new Message();
				msgRelease.what = 1;
			}
			
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response)) {
					// Notes and version are read from the "data" object inside the response, not
					// from its top level.
					JSONObject data = JSonUtils.getJSonObject((JSONObject) JSONValue.parse(response), "data");
					JSONArray releaseNoteArray = JSonUtils.getJSonArray(data, "notes");
					String version = JSonUtils.getString(data, "version");
					mReleaseNoteTitle.setText(version + "版更新动态");
					// An empty notes array keeps the placeholder. For example, notes ["a","b"]
					// replace it with two rows.
					if (releaseNoteArray.size() != 0) {
						mReleaseNoteList.clear();
						// The unchecked cast treats every array element as a String.
						Iterator<String> iterator = releaseNoteArray.iterator();
						while (iterator.hasNext()) {
							String string = iterator.next();
							mReleaseNoteList.add(string);
						}
					}
					// At this point the list holds either the placeholder or at least one note, so
					// the adapter is refreshed after every non-empty response.
					if (mReleaseNoteList.size() != 0) {
						mReleaseNoteLisAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
		case R.id.downLoad:
			// The download starts before setResult and dismiss, so the host activity receives
			// RESULT_OK after the task has been started.
			DownLoadTask downLoadTask = new DownLoadTask(getActivity());
			downLoadTask.startDownLoad(down_url);
			getActivity().setResult(Activity.RESULT_OK);
			dismiss();
			break;
		}
	}
	
	/**
	 * Reads mReleaseNoteList directly; any change to that list must be followed by
	 * notifyDataSetChanged before the ListView sees it.
	 */
	class ReleaseNoteLisAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			return mReleaseNoteList.size();
		}
		
		@Override
		public Object getItem(int position) {
			
			return mReleaseNoteList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position itself serves as the id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			// Recycled rows reuse the holder stored in their tag and skip the findViewById lookup;
			// new rows inflate the item layout and store a holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.about_release_note_item, null);
				viewHolder.releaseNote = (TextView) convertView.findViewById(R.id.updatepoint_display);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String releaseNote = mReleaseNoteList.get(position);
			viewHolder.releaseNote.setText(releaseNote);
			return convertView;
		}
		
		class ViewHolder
		{
			TextView releaseNote;
		}
	}
}
