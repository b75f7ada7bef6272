/*
 * Hosts the settings screen: a four-row list built from a string array and fixed icons, plus a
 * toolbar with a back arrow and an invisible button. The about and player settings fragments are
 * swapped into one shared container. Each row tap starts sharing, rating, a web page or the about
 * fragment, and most rows log an event first. The home button pops whichever fragment field is
 * set, or else finishes the activity. The hidden button measures how long a press lasts, from
 * ACTION_DOWN to ACTION_UP.
 */
package com.ixrebex.xvideoplayer.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.browser.WebActivity;
import com.ixrebex.xvideoplayer.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends AppCompatActivity {
    @BindView(R.id.settingListView)
    ListView mSettingListView;
    private Toolbar toolbar;
    private AboutUsFragment aboutUsFragment;
    private PlayerSettingFragment playerSettingFragment;
    /**
     * Time in milliseconds of the latest press on the hidden button, reset to zero after each
     * release.
     */
    private long touchDownTime = 0;
    private Button hiddenButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        // Has to run before the touch listener below, because it is what creates hiddenButton.
        initToolbar();

        // The row count comes from itemImg (four), so settingArray needs at least four entries or
        // the loop goes out of bounds.
        final String[] itemTitle = getResources().getStringArray(R.array.settingArray);
        int[] itemImg = new int[]{R.drawable.ic_share, R.drawable.ic_praise,
                R.drawable.ic_secret, R.drawable.ic_about_us};
        // Keys match the view ids in order: itemString fills itemTv and itemImg fills itemIconIv.
        String[] from = new String[]{"itemString", "itemImg"};
        int[] to = new int[]{R.id.itemTv, R.id.itemIconIv};
        List<Map<String, Object>> settingItems = new ArrayList<>();
        Map<String, Object> item;
        for (int i = 0; i < itemImg.length; i++) {
            item = new HashMap<>();
            item.put(from[0], itemTitle[i]);
            item.put(from[1], itemImg[i]);
            settingItems.add(item);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, settingItems,
                R.layout.item_setting_layout, from, to);
        mSettingListView.setAdapter(adapter);

        // Positions follow the array order: 0 share, 1 rate, 2 web page, 3 about us.
        mSettingListView.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    EventTracker.getInstance(this).logEvent("CLICK_SETTING_SHARE",SettingActivity.class.getSimpleName());
                    // The row's own title is reused as the chooser title.
                    shareApp(itemTitle[0]);
                    break;
                case 1:
                    AppRater.rate(SettingActivity.this, true);
                    break;
                case 2:
                    EventTracker.getInstance(this).logEvent("CLICK_SRTTING_PRIVACY",SettingActivity.class.getSimpleName());
                    startActivity(new Intent(SettingActivity.this, WebActivity.class));
                    break;
                case 3:
                    EventTracker.getInstance(this).logEvent("CLICK_SRTTING_ABOUT_US",SettingActivity.class.getSimpleName());
                    // Reuses the cached fragment; the home button sets the field back to null
                    // after popping it.
                    if (aboutUsFragment == null) {
                        aboutUsFragment = AboutUsFragment.newInstance();
                    }
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, aboutUsFragment)
                            .addToBackStack("about")
                            .commit();
                    break;
                default:
                    break;
            }
        });

        // holding the invisible toolbar button for 15 seconds opens the hidden option
        hiddenButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down at 1000 ms and up at 16000 ms gives 15000, which opens the hidden option;
                // up at 15999 does not.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - touchDownTime >= 15 * 1000) {
                        AppRater.showHidden(SettingActivity.this);
                        touchDownTime = 0;
                    } else {
                        touchDownTime = 0;
                    }
                }
                // Returning false leaves the button's normal touch handling in place.
                return false;
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        // A transparent 56dp square, placed on the right of the toolbar, that receives the long
        // press.
        hiddenButton = new Button(this);
        hiddenButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(this, 56.0F)
                , DisplayUtils.dpToPx(this, 56.0F));
        layoutParams.gravity = Gravity.RIGHT;

        toolbar.addView(hiddenButton, layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The about fragment is checked first, so it is popped from the support back stack
                // before the player settings one.
                if (aboutUsFragment != null) {
                    getSupportFragmentManager().popBackStack();
                    aboutUsFragment = null;
                } else if (playerSettingFragment != null) {
                    // Player settings were added through the framework FragmentManager, so they
                    // are popped through that manager too.
                    getFragmentManager().popBackStack();
                    playerSettingFragment = null;
                } else {
                    this.finish();
                }
                break;
            case R.id.playerSetting:
                if (playerSettingFragment == null) {
                    playerSettingFragment = PlayerSettingFragment.newInstance();
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, playerSettingFragment)
                        .addToBackStack("playerSetting")
                        .commit();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones that are not handled.
        return true;
    }

    private void shareApp(String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The shared text is the share link string with the package name appended.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_link) + getPackageName());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds nothing beyond what the superclass does.
        return super.onCreateOptionsMenu(menu);
    }
}
