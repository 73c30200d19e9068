/*
 * Settings screen backed by the settings_pro or settings XML, chosen once in onCreate from
 * Constants.PREMIUM. The rating entry opens the store listing; for free users, the proversion
 * entry starts the in-app purchase through the Bridge's IabHelper and the duration entry first
 * asks whether to buy. mPurchaseFinishedListener unlocks premium by setting the flag and saving
 * PREMIUM_KEY in the RecRecorder preferences, and on a fresh purchase shows PremiumDialog.
 * setBridge must be called before a purchase is started, since every purchase path reads mBridge.
 */
package com.drabevan.screen.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.drabevan.screen.Constants;
import com.drabevan.screen.PremiumDialog;
import com.drabevan.screen.R;
import com.drabevan.screen.interfaces.Bridge;
import com.drabevan.screen.util.IabHelper;
import com.drabevan.screen.util.IabResult;
import com.drabevan.screen.util.Purchase;

public class SettingsFragment extends PreferenceFragment{

	private SharedPreferences mPrefs;
	private Bridge mBridge;
	
	public static SettingsFragment newInstance(Object... args){
		SettingsFragment fragment = new SettingsFragment();
		return fragment;
	}
	
	/**
	 * Asks before starting the purchase; only the buy button reaches launchPurchaseFlow.
	 */
	private void showPremiumAlert() {
		Log.v("Premium", "Show Premium Alert");
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.buy_premium))
				.setPositiveButton(getString(R.string.buy_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Any exception from starting the flow is logged and reported
									// with the account_error toast.
									mBridge.getHelper().launchPurchaseFlow(getActivity(),
											Constants.ITEM_SKU, Constants.BUY_REQUEST,
											mPurchaseFinishedListener, "premium");
								} catch (Exception e) {
									e.printStackTrace();
									showToast(getString(R.string.account_error));
								}

							}
						})
				.setNegativeButton(getString(R.string.cancel_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();

	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Failures other than the owned case only log the message and response code.
			if (result.isFailure()) {
				if (result.getResponse() == 7) {// ITEM ALREADY OWNED
					showToast("You already own this item!");
					// An already-owned item unlocks premium the same way a purchase does, but
					// without showing PremiumDialog.
					Constants.PREMIUM = true;
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putBoolean(Constants.PREMIUM_KEY, true);
					// commit writes synchronously, so the flag is stored before the listener
					// returns.
					editor.commit();
				}
				Log.v("Premium", "Error: " + result.getMessage() + "    resp:"
						+ result.getResponse());
			} else if (purchase.getSku().equals(Constants.ITEM_SKU)) {
				Constants.PREMIUM = true;
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean(Constants.PREMIUM_KEY, true);
				editor.commit();
				PremiumDialog diag = new PremiumDialog();
				diag.show(mBridge.getMainSupportFragmentManager(), null);
			}
		}
	};

	private void showToast(String message) {
		Toast.makeText(getActivity().getApplicationContext(), message,
				Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mPrefs is set here, so the purchase listener depends on onCreate having run.
		mPrefs = getActivity()
				.getSharedPreferences(
						Constants.PREFS_KEY, Context.MODE_PRIVATE);
		
		// The XML is picked once; a purchase made on this screen changes the preference list only
		// after the fragment is created again.
		if (Constants.PREMIUM){
			addPreferencesFromResource(R.xml.settings_pro);
		}else{
			addPreferencesFromResource(R.xml.settings);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Both XML files have to define a "rating" preference, or findPreference returns null
		// here.
		findPreference("rating").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri.parse("market://details?id="
						+ getActivity().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				if (getActivity().getPackageManager()
						.queryIntentActivities(goToMarket, 0).size() > 0) {
					startActivity(goToMarket);
				}
		        // True marks the click as handled.
		        return true;
		    }
		});

		if (!Constants.PREMIUM){
			findPreference("proversion").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Log.d("Recorder", "showBuyDialog is premium? "+Constants.PREMIUM);		
					try {
						mBridge.getHelper().launchPurchaseFlow(getActivity(), Constants.ITEM_SKU,
								Constants.BUY_REQUEST, mPurchaseFinishedListener, "premium");
					} catch (Exception e) {
						e.printStackTrace();
						showToast(getString(R.string.account_error));
					}
					// Returning false leaves the preference's default click handling in place.
					return false;
				}
			});
			if (!Constants.PREMIUM) {
				findPreference("duration").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Free users get the purchase prompt when they tap duration; MyRecorder
						// uses FREE_MAX_DURATION for them regardless of this setting.
						showPremiumAlert();
						return false;
					}
				});
			}
		}
		

		// return the layout
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The host has to call this before any purchase flow can start.
	 */
	public void setBridge(Bridge bridge){
		mBridge = bridge;
	}
}
