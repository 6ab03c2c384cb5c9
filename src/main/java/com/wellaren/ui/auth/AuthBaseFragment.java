/*
 * Shared helpers for the auth screens: long toasts from a string resource or from text, and a
 * progress request forwarded to the host through loadingListener.
 */
package com.wellaren.ui.auth;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/**
 * Base of the auth screens. Each sets loadingListener from its host in onAttach.
 */
public class AuthBaseFragment extends Fragment {
	protected AuthOnLoadingListener loadingListener;

	protected void showToast(int id) {
		showToast(getString(id));
	}

	protected void showToast(CharSequence text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	protected void loadingStart() {
		// Throws NullPointerException if it is called before onAttach has set loadingListener.
		loadingListener.onLoadingStart();
	}
}
