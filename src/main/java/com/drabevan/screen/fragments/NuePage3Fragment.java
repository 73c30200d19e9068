/*
 * Inflates the third intro page and binds its views with ButterKnife. Its button only calls the
 * hosting activity's showNextPage through NextPageListener; no permission is requested in this
 * fragment.
 */
package com.drabevan.screen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drabevan.screen.R;

import app.ui.fragments.NextPageListener;

/**
 * Intro page 3: why the app needs its permissions; its button asks for them.
 */
public class NuePage3Fragment extends Fragment {

    private Unbinder unbinder;

    public static NuePage3Fragment newInstance() {
        return new NuePage3Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nue_page3, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here releases the view bindings when the view goes while the fragment stays; a
        // later onCreateView binds again.
        unbinder.unbind();
    }

    /**
     * The click only advances through the activity's showNextPage, and the cast throws
     * ClassCastException if the host does not implement NextPageListener.
     */
    @OnClick(R.id.grantPermissionsButton)
    void onGrantPermissionsButtonClicked() {
        ((NextPageListener) getActivity()).showNextPage();
    }
}
