/*
 * Runs the VIP subscription purchase screen and its billing flow. onCreate first reads the server
 * retain-window flag, then loadSkuConfig picks the two SKU ids from the saved subscription config
 * and the SKU list held by BillingManager. It also decides which of the two options gets the
 * free-trial layout, and fills the price texts either from cached SKU details or after
 * querySubscriptions returns. Taps on either option, the on-screen back button and the retain
 * dialog all lead to purchase. Its listener switches the screen to the purchased state, stores the
 * VIP flag and posts a VipChangedEvent.
 */
package com.ixrebex.xvideoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.Group;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.SkuDetails;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.billing.BillingManager;
import com.ixrebex.xvideoplayer.browser.WebActivity;
import com.ixrebex.xvideoplayer.event.VipChangedEvent;
import com.ixrebex.xvideoplayer.settings.AppRater;
import com.ixrebex.xvideoplayer.util.NetworkUtils;
import com.ixrebex.xvideoplayer.util.StatisticsHelper;
import com.ixrebex.xvideoplayer.util.UserPrefs;
import com.ixrebex.xvideoplayer.safebox.LoadingDialog;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VipBuyActivity extends AppCompatActivity {

    private static final String TAG = "VipBuyActivity";
    @BindView(R.id.tv_vip_buy_back)
    TextView tvVipBuyBack;
    @BindView(R.id.tv_vip_buy_price_01)
    TextView tvVipBuyPrice01;
    @BindView(R.id.tv_vip_buy_price_02)
    TextView tvVipBuyPrice02;
    @BindView(R.id.tv_vip_buy_price_02_charge)
    TextView tvVipBuyPrice02Charge;
    @BindView(R.id.tv_vip_buy_price_01_charge)
    TextView tvVipBuyPrice01Charge;
    @BindView(R.id.ll_vip_buy_price_free_02)
    LinearLayout llVipBuyPriceFree02;
    @BindView(R.id.ll_vip_buy_price_free_01)
    LinearLayout llVipBuyPriceFree01;
    @BindView(R.id.tv_vip_purchase_hint)
    RobotoRegularTextView tv_vip_purchase_hint;
    @BindView(R.id.tv_free_hint_01)
    TextView tvFreeHint01;
    @BindView(R.id.tv_free_hint_02)
    TextView tvFreeHint02;
    @BindView(R.id.rl_vip_buy_01)
    RelativeLayout rl_vip_buy_01;
    @BindView(R.id.rl_vip_buy_02)
    RelativeLayout rl_vip_buy_02;
    @BindView(R.id.groupView)
    Group groupView;
    @BindView(R.id.tv_vip_state)
    TextView tvVipState;
    @BindView(R.id.tv_expire_date)
    TextView tvExpireDate;

    private String fromType;

    /**
     * Default id for the first option. loadSkuConfig may replace it with a configured month or
     * week SKU, so it does not always hold a monthly product.
     */
    private String monthSkuId = "videoplayer.month.3";
    /**
     * Raw "ordinaryYear" value from the subscription config. Guide type 2 also uses it to choose
     * which option gets the trial layout.
     */
    String ordinaryYearSku;
    /**
     * Default id for the second option. It may become the configured year SKU or, when no year SKU
     * is configured, the configured month SKU.
     */
    private String yearSkuId = "videoplayer.year.3";
    private LoadingDialog loadingDialog;
    Context context;

    /**
     * Only the value 1 makes a back press show the retain dialog. It stays 1 when the server
     * config cannot be parsed, but a parsed config without the key gives 0 through optInt.
     */
    int retainWindowStatus = 1;
    /**
     * Set by the layout methods. It makes updatePriceTexts use the trial description for the first
     * option, and makes the retain dialog buy monthSkuId instead of yearSkuId.
     */
    boolean firstOptionFree = false;//是否免费
    boolean secondOptionFree = false;
    boolean showTrial = true;
    /**
     * Cached details of the second option's SKU, refreshed on every updatePriceTexts call and null
     * when the map has no entry for yearSkuId.
     */
    SkuDetails yearSkuDetails;
    /**
     * Trial description with the price already filled in. getPeriodDescription writes it only when
     * a trial applies, and onBackPressed prefers it over the second option's charge text.
     */
    private String vipDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_vip_buy);
        ButterKnife.bind(this);

        // Extra that decides which click and success events trackClick and trackPurchaseSuccess
        // log when this is not the first subscription screen shown.
        fromType = getIntent().getStringExtra("type_from");
        StatisticsHelper.reportEvent("VIP_SHOW");

        // Must run before any back press can happen, so that onBackPressed sees the server value
        // instead of the default.
        loadRetainWindowStatus();

        loadSkuConfig();

        tv_vip_purchase_hint.setOnClickListener(v -> startActivity(new Intent(context, CancelSubAnytimeHintActivity.class)));

        // onDestroy clears the first-show flag, so this event fires only until this screen has
        // been destroyed once.
        if (UserPrefs.isFirstShowSub(this)) {
            EventTracker.getInstance(this).logEvent("SUB_SHOW_FIRST", VipBuyActivity.class.getSimpleName());
        }
    }

    /**
     * Hides the purchase options and the expiry text and shows the purchased title. It does not
     * write UserPrefs, so callers store the VIP flag themselves.
     */
    private void showPurchased() {
        groupView.setVisibility(View.GONE);
        tvVipState.setText(getString(R.string.remove_ads_purchased));
        tvExpireDate.setVisibility(View.GONE);
    }

    /**
     * Unlike showPurchased, this also clears the stored VIP flag, so a failed purchase or a failed
     * restore resets it.
     */
    private void showNotPurchased() {
        UserPrefs.setVip(context, false);
        groupView.setVisibility(View.VISIBLE);
        tvVipState.setText(getString(R.string.str_vip_buy_title));
        tvExpireDate.setVisibility(View.VISIBLE);
    }

    /**
     * Reads "retain_window_status" from the saved server config. Any parse failure is only printed
     * and leaves the previous value in place.
     */
    private void loadRetainWindowStatus() {
        String subServerConfigStr = UserPrefs.getSubServerConfig(this);
        try {
            JSONObject json = new JSONObject(subServerConfigStr);
            retainWindowStatus = json.optInt("retain_window_status");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the flag here makes every later visit count as a repeat visit for event tracking.
     */
    @Override
    protected void onDestroy() {
        UserPrefs.setFirstShowSub(this, false);
        super.onDestroy();
    }

    /**
     * Chooses the SKU ids, applies the trial layout and fills the prices. It returns early for a
     * stored VIP user, when no config is saved, or when BillingManager has no SKU list or no
     * details map yet. In those cases the views keep their initial content and the default SKU ids
     * stay. Example: ordinaryYear "a.year", no ordinaryMonth, ordinaryWeek "a.week", with both
     * listed, gives yearSkuId "a.year" and monthSkuId "a.week".
     */
    private void loadSkuConfig() {
        if (UserPrefs.isVip(context)) {
            showPurchased();
            return;
        }

        String subConfigJson = UserPrefs.getSubConfig(this);
        if (TextUtils.isEmpty(subConfigJson)) {
            return;
        }

        if (BillingManager.getInstance().getSkuList() == null || BillingManager.getInstance().getSkuDetailsMap() == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(subConfigJson);
            // Only exactly 1 turns on the trial layout. A missing key gives 0, which means no
            // trial.
            showTrial = (json.optInt("isShowtrial") == 1) ? true : false;
            int guideType = json.optInt("guideType");
            ordinaryYearSku = json.optString("ordinaryYear");
            // Runs before the SKU ids are chosen, and uses the raw config string rather than the
            // checked yearSkuId.
            applyGuideType(guideType, ordinaryYearSku, showTrial);

            String ordinaryMonthSku = json.optString("ordinaryMonth");
            String ordinaryWeekSku = json.optString("ordinaryWeek");
            if (!TextUtils.isEmpty(ordinaryYearSku)) {
                // A configured SKU that BillingManager does not list is ignored, and the default
                // id stays.
                if (BillingManager.getInstance().getSkuList().contains(ordinaryYearSku)) {
                    yearSkuId = ordinaryYearSku;
                }

                // The first option prefers the month SKU and falls back to the week SKU. If
                // neither is listed, the default stays.
                if (!TextUtils.isEmpty(ordinaryMonthSku) && BillingManager.getInstance().getSkuList().contains(ordinaryMonthSku)) {
                    monthSkuId = ordinaryMonthSku;
                } else if (!TextUtils.isEmpty(ordinaryWeekSku) && BillingManager.getInstance().getSkuList().contains(ordinaryWeekSku)) {
                    monthSkuId = ordinaryWeekSku;
                }
            } else if (!TextUtils.isEmpty(ordinaryMonthSku)) {
                if (BillingManager.getInstance().getSkuList().contains(ordinaryMonthSku)) {
                    yearSkuId = ordinaryMonthSku;
                }

                if (!TextUtils.isEmpty(ordinaryWeekSku) && BillingManager.getInstance().getSkuList().contains(ordinaryWeekSku)) {
                    monthSkuId = ordinaryWeekSku;
                }
            } else {
                // With neither a year nor a month SKU configured, both defaults are restored, even
                // when a week SKU is present.
                monthSkuId = "videoplayer.month.3";
                yearSkuId = "videoplayer.year.3";
            }
        } catch (JSONException e) {
            monthSkuId = "videoplayer.month.3";
            yearSkuId = "videoplayer.year.3";

            e.printStackTrace();
        }

        try {
            // Details are queried only when none are cached. Otherwise the prices are filled at
            // once from the cache.
            if (BillingManager.getInstance().getSkuDetailsMap() == null || BillingManager.getInstance().getSkuDetailsMap().size() <= 0) {
                showLoading();

                // Captures the value of showTrial at query time for use in the callback.
                boolean finalShowTrial = showTrial;
                BillingManager.getInstance().querySubscriptions(this,
                        new BillingManager.SkuDetailsCallback() {

                            @Override
                            public void onSuccess(List<SkuDetails> skuDetails) {
                                hideLoading();
                                updatePriceTexts(finalShowTrial);
                            }

                            @Override
                            public void onFailure() {
                                // On failure only the loading dialog closes, and the price texts
                                // keep whatever they showed before.
                                hideLoading();
                            }
                        }
                );
            } else {
                updatePriceTexts(showTrial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 0 and 3 put the trial layout on the second option and type 1 puts it on the first.
     * Type 2 picks the first option only when a year SKU is configured. Any other value changes no
     * view and leaves both free flags false.
     */
    private void applyGuideType(int guideType, String ordinaryYearSku, boolean showTrial) {
        switch (guideType) {
            case 0:
                setSecondOptionLayout(showTrial);
                break;
            case 1:
                setFirstOptionLayout(showTrial);
                break;
            case 2:
                if (TextUtils.isEmpty(ordinaryYearSku)) {
                    setSecondOptionLayout(showTrial);
                } else {
                    setFirstOptionLayout(showTrial);
                }
                break;
            case 3:
                setSecondOptionLayout(showTrial);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the free block of option 1 and the plain charge text of option 2. With a trial,
     * firstOptionFree becomes true and the first hint is shown. Without one, option 1's price is
     * shown at size 15 and both hints are hidden.
     */
    private void setFirstOptionLayout(boolean showTrial) {
        if (showTrial) {
            firstOptionFree = true;
            tvFreeHint01.setVisibility(View.VISIBLE);
        } else {
            firstOptionFree = false;
            tvVipBuyPrice01.setTextSize(15);
            tvFreeHint01.setVisibility(View.GONE);
            tvFreeHint02.setVisibility(View.GONE);
        }
        llVipBuyPriceFree01.setVisibility(View.VISIBLE);
        llVipBuyPriceFree02.setVisibility(View.GONE);
        tvVipBuyPrice01Charge.setVisibility(View.GONE);
        tvVipBuyPrice02Charge.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of setFirstOptionLayout for option 2: it shows option 2's free block and option 1's
     * charge text, and with a trial sets secondOptionFree.
     */
    private void setSecondOptionLayout(boolean showTrial) {
        if (showTrial) {
            secondOptionFree = true;
            tvFreeHint02.setVisibility(View.VISIBLE);
        } else {
            firstOptionFree = false;
            tvVipBuyPrice02.setTextSize(15);
            tvFreeHint01.setVisibility(View.GONE);
            tvFreeHint02.setVisibility(View.GONE);
        }
        llVipBuyPriceFree01.setVisibility(View.GONE);
        llVipBuyPriceFree02.setVisibility(View.VISIBLE);
        tvVipBuyPrice01Charge.setVisibility(View.VISIBLE);
        tvVipBuyPrice02Charge.setVisibility(View.GONE);
    }

    /**
     * Fills each option's price view and charge view with the same text: the period description
     * from getPeriodDescription, formatted with the SKU's price string. An option is left
     * unchanged when its SKU has no cached details or its id contains none of "year", "month" or
     * "week".
     */
    private void updatePriceTexts(boolean showTrial) {
        if (monthSkuId == null || yearSkuId == null) return;

        SkuDetails monthSkuDetail = BillingManager.getInstance().getSkuDetailsMap().get(monthSkuId);
        String monthDescription = getPeriodDescription(monthSkuId, firstOptionFree, monthSkuDetail);
        if (!TextUtils.isEmpty(monthDescription) && monthSkuDetail != null) {
            tvVipBuyPrice01.setText(String.format(monthDescription, monthSkuDetail.getPrice()));
            tvVipBuyPrice01Charge.setText(String.format(monthDescription, monthSkuDetail.getPrice()));
        }

        yearSkuDetails = BillingManager.getInstance().getSkuDetailsMap().get(yearSkuId);
        String yearDescription = getPeriodDescription(yearSkuId, secondOptionFree, yearSkuDetails);
        if (!TextUtils.isEmpty(yearDescription) && yearSkuDetails != null) {
            tvVipBuyPrice02.setText(String.format(yearDescription, yearSkuDetails.getPrice()));
            tvVipBuyPrice02Charge.setText(String.format(yearDescription, yearSkuDetails.getPrice()));
        }
    }

    /**
     * Matches the first of "year", "month" and "week" found in the SKU id, so an id containing
     * both "year" and "month" counts as yearly. With a trial it returns the trial template and
     * also stores it, formatted with the price, in vipDescription. Without a trial it returns the
     * plain one-period text. It returns null when no keyword matches. Example:
     * "videoplayer.month.3" without a trial returns vip_one_month.
     */
    @SuppressLint("StringFormatInvalid")
    private String getPeriodDescription(String vipSkuId, boolean freeTrial, SkuDetails skuDetails) {
        if (vipSkuId.contains("year")) {//年收费的周期描述
            if (freeTrial) {
                vipDescription = String.format(getResources().getString(R.string.string_vip_buy_year_des), skuDetails.getPrice());
            }
            return freeTrial ? getResources().getString(R.string.string_vip_buy_year_des) : getResources().getString(R.string.vip_one_year);
        } else if (vipSkuId.contains("month")) {//月收费的周期描述
            if (freeTrial) {
                vipDescription = String.format(getResources().getString(R.string.string_vip_buy_month_des), skuDetails.getPrice());
            }
            return freeTrial ? getResources().getString(R.string.string_vip_buy_month_des) : getResources().getString(R.string.vip_one_month);
        } else if (vipSkuId.contains("week")) {//周收费的周期描述
            if (freeTrial) {
                vipDescription = String.format(getResources().getString(R.string.string_vip_buy_week_des), skuDetails.getPrice());
            }
            return freeTrial ? getResources().getString(R.string.string_vip_buy_week_des) : getResources().getString(R.string.vip_one_week);
        }
        return null;
    }


    /**
     * Closes at once for VIP users or when the retain window is off. Otherwise it shows the retain
     * dialog instead of leaving. The cancel button then finishes the screen, while OK starts a
     * purchase and keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        try {
            if (UserPrefs.isVip(context) || retainWindowStatus != 1) {
                finish();
                super.onBackPressed();
                return;
            }

            EventTracker.getInstance(this).logEvent("SUB_SHOW_DETAINMENT", VipBuyActivity.class.getSimpleName());

            // Uses the trial description if one was built, otherwise the second option's charge
            // text as it is currently displayed.
            String costStr = !TextUtils.isEmpty(vipDescription) ? vipDescription : tvVipBuyPrice02Charge.getText().toString();
            AppRater.showRetainDialog(costStr, context, showTrial, view -> {
                switch (view.getId()) {
                    case R.id.btn_ok:
                        EventTracker.getInstance(this).logEvent("SUB_CLICK_DETAINMENT", VipBuyActivity.class.getSimpleName());
                        // Type 1 marks a purchase started from the retain dialog, which
                        // trackPurchaseSuccess logs as one detainment event. The option carrying
                        // the trial on the first slot is bought, otherwise the second option.
                        purchase(firstOptionFree ? monthSkuId : yearSkuId, 1);
                        break;
                    case R.id.btn_cancel:
                        finish();
                        break;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Option taps log the click and buy with type 0. The back view goes through onBackPressed, so
     * the retain dialog applies to it as well. The terms view opens WebActivity with no extras.
     */
    @OnClick({R.id.rl_vip_buy_01, R.id.rl_vip_buy_02, R.id.tv_vip_buy_back, R.id.tv_vip_buy_restore, R.id.ll_vip_term_privacy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_vip_buy_01:
                trackClick(monthSkuId);
                purchase(monthSkuId, 0);
                break;
            case R.id.rl_vip_buy_02:
                trackClick(yearSkuId);
                purchase(yearSkuId, 0);
                break;
            case R.id.tv_vip_buy_back:
                onBackPressed();
                break;
            case R.id.tv_vip_buy_restore:
                showLoading();
                // The restore result overwrites the stored VIP flag in both cases and notifies
                // subscribers before the screen switches state and shows a toast.
                BillingManager.getInstance().restorePurchases(this, null, (msg, isVip) -> {
                    hideLoading();
                    UserPrefs.setVip(this, isVip);
                    EventBus.getDefault().post(new VipChangedEvent());
                    if (isVip) {
                        showPurchased();
                        Toast.makeText(getApplicationContext(), R.string.str_restore_success, Toast.LENGTH_LONG).show();
                    } else {
                        showNotPurchased();
                        Toast.makeText(getApplicationContext(), R.string.str_restore_fail, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.ll_vip_term_privacy:
                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * On the first subscription screen, the event depends only on the SKU period. Otherwise it
     * depends on the type_from extra, and source values other than the two listed log nothing. A
     * SKU id matching none of year, month or week logs nothing.
     */
    private void trackClick(String skuId) {
        if (UserPrefs.isFirstShowSub(this)) {
            if (skuId.contains("year")) {
                EventTracker.getInstance(this).logEvent("SUB_CLICK_YEAR_FIRST", VipBuyActivity.class.getSimpleName());
            } else if (skuId.contains("month")) {
                EventTracker.getInstance(this).logEvent("SUB_CLICK_MONTH_FIRST", VipBuyActivity.class.getSimpleName());
            } else if (skuId.contains("week")) {
                EventTracker.getInstance(this).logEvent("SUB_CLICK_WEEK_FIRST", VipBuyActivity.class.getSimpleName());
            }
        } else {
            switch (fromType) {
                case "main_pager_click_vip":
                    if (skuId.contains("year")) {
                        EventTracker.getInstance(this).logEvent("SUB_CLICK_YEAR_VIP", "首页VIP点击年");
                    } else if (skuId.contains("month")) {
                        EventTracker.getInstance(this).logEvent("SUB_CLICK_MONTH_VIP", "首页VIP点击月");
                    } else if (skuId.contains("week")) {
                        EventTracker.getInstance(this).logEvent("SUB_CLICK_WEEK_VIP", "首页VIP点击周");
                    }
                    break;
                case "safe_box_click_vip":
                    if (skuId.contains("year")) {
                        EventTracker.getInstance(this).logEvent("SUB_CLICK_YEAR_SAFE_BOX", "保险箱订阅点击年");
                    } else if (skuId.contains("month")) {
                        EventTracker.getInstance(this).logEvent("SUB_CLICK_MONTH_SAFE_BOX", "保险箱订阅点击月");
                    } else if (skuId.contains("week")) {
                        EventTracker.getInstance(this).logEvent("SUB_CLICK_WEEK_SAFE_BOX", "保险箱订阅点击周");
                    }
                    break;
            }
        }
    }

    /**
     * Type 0, an option tapped on screen, uses the same naming scheme as trackClick but for
     * success events. Any other type logs the single detainment success event, whatever the SKU.
     */
    private void trackPurchaseSuccess(int type, String sku) {
        if (type == 0) {
            if (UserPrefs.isFirstShowSub(this)) {
                if (sku.contains("year")) {
                    EventTracker.getInstance(this).logEvent("SUB_SUC_YEAR_FIRST", VipBuyActivity.class.getSimpleName());
                } else if (sku.contains("month")) {
                    EventTracker.getInstance(this).logEvent("SUB_SUC_MONTH_FIRST", VipBuyActivity.class.getSimpleName());
                } else if (sku.contains("week")) {
                    EventTracker.getInstance(this).logEvent("SUB_SUC_WEEK_FIRST", VipBuyActivity.class.getSimpleName());
                }
            } else {
                switch (fromType) {
                    case "main_pager_click_vip":
                        if (sku.contains("year")) {
                            EventTracker.getInstance(this).logEvent("SUB_SUC_YEAR_VIP", "首页VIP年购买成功");
                        } else if (sku.contains("month")) {
                            EventTracker.getInstance(this).logEvent("SUB_SUC_MONTH_VIP", "首页VIP月购买成功");
                        } else if (sku.contains("week")) {
                            EventTracker.getInstance(this).logEvent("SUB_SUC_WEEK_VIP", "首页VIP月购买周");
                        }
                        break;
                    case "safe_box_click_vip":
                        if (sku.contains("year")) {
                            EventTracker.getInstance(this).logEvent("SUB_SUC_YEAR_SAFE_BOX", "保险箱订阅年购买成功");
                        } else if (sku.contains("month")) {
                            EventTracker.getInstance(this).logEvent("SUB_SUC_MONTH_SAFE_BOX", "保险箱订阅月购买成功");
                        } else if (sku.contains("week")) {
                            EventTracker.getInstance(this).logEvent("SUB_SUC_WEEK_SAFE_BOX", "保险箱订阅周购买成功");
                        }
                        break;
                }
            }
        } else {
            EventTracker.getInstance(this).logEvent("SUB_SUC_DETAINMENT", VipBuyActivity.class.getSimpleName());
        }
    }

    /**
     * Needs both a network connection and Google Play. If either is missing, it shows the
     * no-network dialog without starting billing. On success the screen switches state before the
     * flag is stored and broadcast. On failure showNotPurchased also clears the stored flag.
     */
    private void purchase(String skuId, int type) {
        if (!NetworkUtils.isNetworkAvailable(this) || !NetworkUtils.isGooglePlayInstalled(this)) {
            com.ixrebex.xvideoplayer.settings.AppRater.createNoNetworkDialog(this).show();
            return;
        }

        showLoading();
        BillingManager.getInstance().startSubscription(this, skuId, new BillingManager.PurchaseListener() {
            @Override
            public void onPurchaseSuccess(String sku, String orderId, long purchaseTime, String state) {
                hideLoading();
                showPurchased();
                trackPurchaseSuccess(type, sku);
                UserPrefs.setVip(VipBuyActivity.this, true);
                EventBus.getDefault().post(new VipChangedEvent());
            }

            @Override
            public void onPurchaseFailed(String des) {
                hideLoading();

                showNotPurchased();
            }
        });
    }


    /**
     * Reuses a single dialog and schedules a dismiss after 8000 ms, so the spinner closes even if
     * no billing callback arrives. Every call schedules its own dismiss, and that dismiss can
     * close a later showing early.
     */
    private void showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, getResources().getString(R.string.str_loading));
            }
            loadingDialog.show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so both the timer and
     * the callbacks may call it.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
