package com.valnorix.hd.profile.fragment;

import android.app.DialogFragment;

/**
 * The settings dialog opened from the personal page. The app holds none of its rows, so it shows
 * an empty dialog.
 */
public class AppSetttingDialogFragment extends DialogFragment {

}
