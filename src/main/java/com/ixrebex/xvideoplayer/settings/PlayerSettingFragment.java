/*
 * Binds one checkbox to the stored background-play option. The box is filled from storage when the
 * view is built, and each toggle writes straight back through PlayerSettings, with no separate
 * save step.
 */
package com.ixrebex.xvideoplayer.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixrebex.xvideoplayer.R;

/**
 * Player options of the Settings screen: background playback, stored by PlayerSettings.
 */
public class PlayerSettingFragment extends Fragment {

    public static PlayerSettingFragment newInstance() {
        // The arguments bundle stays empty, since the fragment takes no parameters.
        Bundle args = new Bundle();
        PlayerSettingFragment fragment = new PlayerSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_setting, container, false);
        // A PlayerSettings instance reads the stored value on each call, so the box starts from
        // whatever is stored now.
        final PlayerSettings playerSettings = new PlayerSettings(getActivity());
        CheckBox backgroundPlay = view.findViewById(R.id.cb_background_play);
        backgroundPlay.setChecked(playerSettings.isBackgroundEnabled());
        // The listener is set after setChecked, so filling the box from storage does not write the
        // value back.
        backgroundPlay.setOnCheckedChangeListener((button, checked) -> playerSettings.setBackgroundEnabled(checked));
        return view;
    }
}
