/*
 * Shows a screen whose toolbar title comes from a string resource and whose body text is a server
 * config value read under the key "cancelSubAnyTimeHint". The up arrow in the toolbar closes the
 * screen.
 */
package com.ixrebex.xvideoplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixrebex.xvideoplayer.util.FileDeleter;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;

public class CancelSubAnytimeHintActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_sub_anytime_hint);
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // toString drops any styling spans of the resource text, and the two replace calls remove
        // literal <u> and </u> tags left in it, so the title is plain text.
        String title = getResources().getText(R.string.string_vip_cancel_anytime_hint).toString().replace("<u>", "").replace("</u>", "");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has run, so these
        // two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        RobotoRegularTextView tv_cancel_hint = findViewById(R.id.tv_cancel_hint);
        String hintValue = FileDeleter.getSubServerConfigString(this,"cancelSubAnyTimeHint");
        tv_cancel_hint.setText(hintValue);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the id reported by the toolbar's up arrow; finishing returns to the
        // previous screen and consumes the event.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
