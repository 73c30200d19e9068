/*
 * Shows a full-screen, untitled dialog inflated from premium_dialog over a translucent background,
 * closed by its OK button; SettingsFragment shows it after a successful purchase.
 */
package com.drabevan.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

public class PremiumDialog extends DialogFragment {

	private MainActivity mActivity; 
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		Dialog dialog = new Dialog(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity()
				.getApplicationContext());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View contentView = inflater.inflate(R.layout.premium_dialog, null);
		dialog.setContentView(contentView);

		dialog.getWindow().setBackgroundDrawableResource(
				R.color.translucent_white);

		// Stretches the dialog window to fill the screen in both directions.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		Button ok = (Button)contentView.findViewById(R.id.premium_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing through the fragment also removes the fragment, not just the dialog
				// window.
				dismiss();
			}
		});

		return dialog;

	}
	
	public void setActivity(MainActivity activity){
		mActivity = activity;
	}
	
}
