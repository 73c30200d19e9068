/*
 * Base for fragments hosted by an activity that implements Bridge; on attach it keeps the host as
 * mBridge and makes a Handler, while subclasses report a tag and fill mContentView.
 */
package com.drabevan.screen.common;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.drabevan.screen.interfaces.Bridge;

abstract public class BaseFragment extends Fragment {

	abstract public String getFragmentTag();

	protected Bridge mBridge;

	protected Handler mHandler;

	protected View mContentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement Bridge.
		mBridge = (Bridge)getActivity();
		mHandler = new Handler();
	}
	
}
