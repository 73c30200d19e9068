/*
 * Inflates the second intro page and binds its views with ButterKnife. The got-it button asks the
 * hosting activity, through NextPageListener, to move to the next page.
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
 * Intro page 2: the menu's actions; its button moves on.
 */
public class NuePage2Fragment extends Fragment {

    private Unbinder unbinder;

    public static NuePage2Fragment newInstance() {
        return new NuePage2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nue_page2, container, false);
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
     * The host activity must implement NextPageListener, or the cast throws ClassCastException
     * when the button is tapped.
     */
    @OnClick(R.id.gotItButton)
    void onGotItButtonClicked() {
        ((NextPageListener) getActivity()).showNextPage();
    }
}
