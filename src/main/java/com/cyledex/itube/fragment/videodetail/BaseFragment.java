package com.cyledex.itube.fragment.videodetail;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * The app's fragments: a support Fragment that can show a short message.
 */
public class BaseFragment extends Fragment {

	public void showToast(int resId) {
		// Call only while attached; getActivity() is null otherwise.
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}
}
