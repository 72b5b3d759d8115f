/*
 * Hands an update link to the system: an empty link shows the download-failed toast, and any other
 * link starts a VIEW intent from the activity the task was built with.
 */
package com.valnorix.hd.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valnorix.hd.R;
import com.valnorix.hd.app.alert.CustomToast;

/**
 * Downloads a new version of the app: the system's browser fetches the link and offers to install
 * it, as the web screens do with their download links.
 */
public class DownLoadTask {

	private Activity mActivity;

	public DownLoadTask(Activity activity) {
		mActivity = activity;
	}

	public void startDownLoad(String url) {
		if (TextUtils.isEmpty(url)) {
			CustomToast.makeText(mActivity, R.string.profile_download_fail, 2000).show();
			return;
		}
		// If no app can handle the URI, startActivity throws ActivityNotFoundException.
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
