/*
 * Binds SettingActivity's list view by id and fails if it is missing; unbind clears the field only
 * once, and a second call throws IllegalStateException.
 */
package com.ixrebex.xvideoplayer.settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.mSettingListView = Utils.findRequiredViewAsType(source, R.id.settingListView, "field 'mSettingListView'", ListView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before clearing the field is what makes a repeated call fail.
        this.target = null;

        target.mSettingListView = null;
    }
}
