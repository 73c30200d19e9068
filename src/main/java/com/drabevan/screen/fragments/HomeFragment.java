/*
 * Lists the recordings and screenshots in MainActivity.VIDEO_PATH in a vertical RecyclerView, or
 * shows an empty message with a record-now button when there are none. refreshFolderFiles adds
 * newly found .mp4 and .png files to mItems with thumbnails and size labels from the Bridge, and
 * createAndSetAdapter builds the view state from mItems. Deleting an item asks for confirmation,
 * removes the file and the entry, rescans, rebuilds the adapter and asks the Bridge for an
 * interstitial. The premium bar is hidden for premium users and otherwise opens the buy dialog.
 */
package com.drabevan.screen.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevan.screen.Constants;
import com.drabevan.screen.MainActivity;
import com.drabevan.screen.R;
import com.drabevan.screen.adapters.RecycleVideoAdapter;
import com.drabevan.screen.beans.RecyclerVideoItem;
import com.drabevan.screen.common.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class HomeFragment extends BaseFragment{

	
	
	/**
	 * Kept across rescans; entries are added only for paths not yet present and removed only by
	 * the delete flow.
	 */
	private ArrayList<RecyclerVideoItem> mItems = new ArrayList<RecyclerVideoItem>();
	
	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;

	public static HomeFragment newInstance(Object... args){
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}
	
	/**
	 * Linear scan comparing canonical paths, which is the form refreshFolderFiles stores.
	 */
	private boolean alreadyListed(String path) {
		for(RecyclerVideoItem item : mItems){
			if (item.getPath().equals(path)){
				return true;
			}
		}
		return false;
	}

	private void createAndSetAdapter() {

		// Empty state: hides the list and wires the button to start recording through the Bridge.
		if (mItems.size() <= 0) {
			mContentView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.record_now).setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
			mContentView.findViewById(R.id.record_now).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mBridge.startRecordingExternal();
						}
					});
		} else {
			mContentView.findViewById(R.id.empty).setVisibility(View.GONE);
			mContentView.findViewById(R.id.record_now).setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			// A fresh adapter over mItems is made on every call, so the list refreshes by
			// replacing the adapter.
			RecycleVideoAdapter adapter = new RecycleVideoAdapter(getActivity(),
					mItems);
			adapter.setDeleteListener(new RecycleVideoAdapter.OnItemDeletedListener() {

				@Override
				public void onItemDeleted(final int position) {
					new AlertDialog.Builder(getActivity())
							.setTitle(
									getActivity().getString(R.string.delete)
											+ "?")
							.setNegativeButton(
									getActivity().getString(
											R.string.cancel_button), null)
							.setPositiveButton(
									getActivity().getString(R.string.delete),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Uses the position reported when delete was tapped to
											// find the file.
											File file = new File(mItems.get(
													position).getPath());
											// The entry and the list change only when the file
											// exists; if it is already gone nothing happens.
											if (file != null && file.exists()) {
												file.delete();
												mItems.remove(position);
												// The rescan picks up files added since the last
												// scan, then the adapter is rebuilt, switching to
												// the empty state when the last item was removed.
												refreshFolderFiles();
												createAndSetAdapter();
												mBridge.showInterstitial();
											}

										}
									}).show();
				}
			});
			adapter.setBridge(mBridge);
			mRecyclerView.setAdapter(adapter);
		}

	}

	private void refreshFolderFiles() {
		File folder = new File(MainActivity.VIDEO_PATH);
		File[] files = null;

		// listFiles returns null for a missing folder or on an I/O error, so files stays null and
		// nothing is added.
		if (folder.exists() && folder.isDirectory()) {
			files = folder.listFiles();
		}
		if (files != null && files.length > 1) {
			// Sorting is skipped when there are fewer than two files.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// newest first
					return Long.compare(f2.lastModified(), f1.lastModified());
				}
			});
		}
		// New files are appended after entries already listed, so the newest-first order holds
		// only within each scan.
		if (files != null) {
			for (File f : files) {
				if (f != null) {
					try {
						// Directories and paths already in mItems are skipped.
						if (f.exists() && !f.isDirectory()
								&& !alreadyListed(f.getCanonicalPath())) {

							// The suffix checks are case-sensitive, so a file ending in .MP4 or
							// .PNG is not listed.
							if (f.getCanonicalPath().endsWith(".mp4")) {
								// The size label is bytes divided by 1024 to two decimals: a
								// 1,572,864-byte file reads "(1536.00K)". String.format uses the
								// default locale, so the decimal mark may be a comma.
								mItems.add(new RecyclerVideoItem(RecyclerVideoItem.FileType.VIDEO,
										f.getCanonicalPath(), f.getName(),
										mBridge.getVideoThumbnail(f
												.getCanonicalPath()), "("
												+ String.format("%.2f",
														((float) f.length())
																/ (float) 1024)
												+ "K)"));
							} else if (f.getCanonicalPath().endsWith(".png")) {
								mItems.add(new RecyclerVideoItem(RecyclerVideoItem.FileType.IMAGE, f
										.getCanonicalPath(), f.getName(), mBridge
										.getImageThumbnail(f.getCanonicalPath()),
										"("
												+ String.format("%.2f",
														((float) f.length())
																/ (float) 1024)
												+ "K)"));

							}
						}
					} catch (IOException e) {
						// A failed canonical path lookup skips that file.
						e.printStackTrace();
					}
				}
			}
		}

	}
	
	@Override
	public String getFragmentTag() {
		return HomeFragment.class.getSimpleName();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Views must be found and the layout manager set before the scan and adapter steps below,
		// which use mContentView and mRecyclerView.
		mContentView = inflater.inflate(R.layout.home_fragment, container, false);
		
		mRecyclerView  = (RecyclerView)mContentView.findViewById(R.id.recycler_view);
		
		mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		View premiumBar =  mContentView.findViewById(R.id.premium_bar);
		// Premium users do not see the purchase bar; others can tap either the bar or its button.
		if (Constants.PREMIUM){
			premiumBar.setVisibility(View.GONE);
		}else{
			mContentView.findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mBridge.showBuyDialog();
				}
			});
			
			premiumBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mBridge.showBuyDialog();					
				}
			});
		}
		
		refreshFolderFiles();
		
		createAndSetAdapter();
		
		return mContentView;
	}

}
