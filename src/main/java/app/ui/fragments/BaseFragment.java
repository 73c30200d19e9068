/*
 * Gives fragments two fields filled in onAttach: the hosting activity cast to MainHost, which
 * throws ClassCastException for any other activity, and a new Handler.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import host.MainHost;

public abstract class BaseFragment extends Fragment
{
    protected View contentView;
    protected MainHost host;
    protected Handler handler;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.host = (MainHost) getActivity();
        this.handler = new Handler();
    }
}
