/*
 * Shows the about screen inside the settings container. It inflates the layout, binds views
 * through ButterKnife and fills the version label from the package info. It sets the activity
 * title to about us, then puts back the settings title when destroyed. Taps on the icon count up
 * and, past a threshold, turn on logging; taps on the subtitle provider view open its link through
 * ACTION_VIEW. The unbinder taken in onCreateView has to be released in onDestroyView.
 */
package com.ixrebex.xvideoplayer.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import logging.android.util.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixrebex.xvideoplayer.R;

public class AboutUsFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.versionTv)
    TextView mVersionTv;

    /**
     * Number of icon taps so far; nothing shown resets it, so it lasts for the life of this
     * instance.
     */
    private int clickCount;

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static AboutUsFragment newInstance() {

        Bundle args = new Bundle();
        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Keeps the unbinder so onDestroyView can drop the bound view and its click listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.about_us);

        //设置版本号
        try {
            // If versionName is "1.0", the label reads the version string, a space, then "1.0";
            // when the package can't be found, only the version string is shown.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String versionName = getString(R.string.version) + " " + packageInfo.versionName;
            mVersionTv.setText(versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mVersionTv.setText(getString(R.string.version));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the settings title that onActivityCreated replaced.
        getActivity().setTitle(R.string.settings);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mVersionTv and the click listeners; a second unbind would throw.
        unbinder.unbind();
    }

    @OnClick({R.id.iconIv, R.id.subtitleProviderUrl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iconIv:
                // after enough taps on the icon, turn on debug mode
                if (clickCount < 7) {
                    clickCount++;

                } else {
                    Logger.enabled = true;
                    Toast.makeText(getContext(), "debug", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.subtitleProviderUrl:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.opensubtitles.org"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
