/*
 * Shows a full-screen rating prompt that cannot be cancelled and closes itself after six seconds.
 * While it is up, the attached MainActivity is told to block the back button, and told to unblock
 * it when the timer fires. A tap anywhere on the content opens the app's store listing if any
 * installed app handles the market link. setActivity has to be called before the dialog is
 * created, or the back button is left unblocked.
 */
package com.drabevan.screen;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class RatingDialog extends DialogFragment {

	private MainActivity mActivity; 
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// Null when setActivity was not called, in which case back blocking is skipped.
		if (mActivity != null){
			mActivity.setBlockBackButton(true);
		}
		
		Dialog dialog = new Dialog(getActivity());
		
		// Both the Dialog and the fragment are marked non-cancelable so back presses and outside
		// touches cannot close it before the timer.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity()
				.getApplicationContext());

		View contentView = inflater.inflate(R.layout.rating_dialog, null);
		dialog.setContentView(contentView);

		dialog.getWindow().setBackgroundDrawableResource(
				R.color.translucent_white);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		if (contentView != null) {
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Uri uri = Uri.parse("market://details?id="
							+ getActivity().getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					// The link is started only when some activity resolves it; otherwise the tap
					// does nothing.
					if (getActivity().getPackageManager()
							.queryIntentActivities(goToMarket, 0).size() > 0) {
						startActivity(goToMarket);
					}

				}
			});
			
			// Milliseconds: 6000 gives six seconds.
			final int countdown = 6000;
			contentView.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (mActivity != null){
						mActivity.setBlockBackButton(false);
					}
					try{
						// Allows state loss because the timer can fire after the activity has
						// saved its state; any exception is logged.
						dismissAllowingStateLoss();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, countdown);
		}else{
			try{
				dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return dialog;

	}
	
	public void setActivity(MainActivity activity){
		mActivity = activity;
	}
}
