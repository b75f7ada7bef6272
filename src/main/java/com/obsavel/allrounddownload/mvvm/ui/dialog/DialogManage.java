/*
 * Builds two dialogs: a rating prompt and a four-page how-to pager. The rating prompt is gated by
 * preferences in "all_download_info", using a stored day string, a counter and a flag that a
 * five-star pick sets. Each star tap lights the stars up to it and then dismisses the dialog after
 * 200 ms. Five stars also opens the app's store listing, with fallbacks.
 */
package com.obsavel.allrounddownload.mvvm.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.common.core.IdRes;
import app.common.core.analytics.Analytics;
import app.common.core.ui.screen.dialog.DelayedAction;
import app.common.core.ui.screen.dialog.LayoutDialog;
import app.common.core.util.AppFlags;

import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.ui.adapter.MyVpAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

import me.relex.circleindicator.CircleIndicator;

public final class DialogManage {
  /**
   * When forceShow is true, every preference check is skipped, no preference is written, and the
   * dialog always appears.
   */
  public static final void showEvaluateDialog(final Context context, boolean forceShow) {
    if(!forceShow) {
      // Once "is_eva" has been set by a five-star tap, non-forced calls never show the dialog
      // again.
      if(context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getBoolean("is_eva", false)) {
        return;
      }

      String lastPopDate = context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getString("eva_pop_date", "");
      // yyyy-MM-dd strings sort in date order, so compareTo <= 0 means today is not later than the
      // stored day.
      String now = (new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)).format(new Date());
      if(now.compareTo(lastPopDate) <= 0) {
        // Worked example: a count of 12 gives 12 > 7 and (12-7) % 5 == 0, so the dialog shows. A
        // count of 10 gives 3 % 5 != 0, so the method returns. A count of 0 also returns.
        int leaveTimes = context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("leave_times", 0);
        // shown only on the 1st, 3rd, 5th and 7th time, then on every 5th time after that
        if(leaveTimes != 1 && leaveTimes != 3 && leaveTimes != 5 && leaveTimes != 7 && (leaveTimes <= 7 || (leaveTimes - 7) % 5 != 0)) {
          return;
        }

      } else {
        // The first non-forced call on a later day stores today and resets the counter to 1, then
        // falls through and shows the dialog.
        context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putString("eva_pop_date", now).apply();
        context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putInt("leave_times", 1).apply();
      }
    }

    final LayoutDialog dialog = new LayoutDialog(context, R.layout.dialog_evaluate);
    // One listener serves all five stars and tells them apart by the clicked view's id.
    StarClickListener clickListener = new StarClickListener(context, dialog);
    ((ImageView)dialog.findViewById(IdRes.ivStar01)).setOnClickListener(clickListener);
    ((ImageView)dialog.findViewById(IdRes.ivStar02)).setOnClickListener(clickListener);
    ((ImageView)dialog.findViewById(IdRes.ivStar03)).setOnClickListener(clickListener);
    ((ImageView)dialog.findViewById(IdRes.ivStar04)).setOnClickListener(clickListener);
    ((ImageView)dialog.findViewById(IdRes.ivStar05)).setOnClickListener(clickListener);
    // The show event is logged just before the dialog is displayed.
    Analytics.getInstance(context).logEvent("FIVE_STAR_SHOW", "五星好评弹窗展示");
    dialog.show();
  }

  /**
   * Shows a four-page guide. Close and OK dismiss it, Previous and Next move one page, and a page
   * listener swaps Next for OK on the last page.
   */
  public static final void showBrowserHowDialog(Context context) {
    final LayoutDialog dialog = new LayoutDialog(context, R.layout.dialog_browser_how);
    // Images and texts are paired by index, so both arrays and the loop bound of 4 must stay the
    // same length.
    Integer[] imgIds = new Integer[]{R.drawable.img_howto01, R.drawable.img_howto02, R.drawable.img_howto03, R.drawable.img_howto04};
    final Integer[] strIds = new Integer[]{R.string.str_how_to_01, R.string.str_how_to_02, R.string.str_how_to_03, R.string.str_how_to_04};
    final ArrayList<View> views = new ArrayList<>();

    for(int page = 0; page < 4; ++page) {
      // Inflating with a null parent lets the pager attach each page itself.
      View pageView = LayoutInflater.from(context).inflate(R.layout.item_how_to_use, null);
      ((ImageView)pageView.findViewById(IdRes.ivItemHow)).setImageResource(imgIds[page]);
      ((TextView)pageView.findViewById(IdRes.tvItemHowDes)).setText(strIds[page].intValue());
      views.add(pageView);
    }

    MyVpAdapter vpAdapter = new MyVpAdapter(views);
    ViewPager pager = (ViewPager)dialog.findViewById(IdRes.vpBrowserHow);
    pager.setAdapter(vpAdapter);
    ((CircleIndicator)dialog.findViewById(IdRes.indicator)).setViewPager((ViewPager)dialog.findViewById(IdRes.vpBrowserHow));
    Button button = (Button)dialog.findViewById(IdRes.btnBrowserHowClose);
    // The second argument selects the behaviour in HowToButtonListener. Close is 0, OK is 1 and
    // Previous is 2.
    HowToButtonListener buttonListener = new HowToButtonListener(dialog, 0);
    button.setOnClickListener(buttonListener);
    TextView okView = (TextView)dialog.findViewById(IdRes.tvBrowserHowOk);
    buttonListener = new HowToButtonListener(dialog, 1);
    okView.setOnClickListener(buttonListener);
    button = (Button)dialog.findViewById(IdRes.btnBrowserHowPre);
    buttonListener = new HowToButtonListener(dialog, 2);
    button.setOnClickListener(buttonListener);
    Button nextButton = (Button)dialog.findViewById(IdRes.btnBrowserHowNext);
    // Next advances one page only while the current page is before the last one. For 4 pages,
    // pages 0 to 2 advance and page 3 does nothing.
    View.OnClickListener nextListener = new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ViewPager currentPager = (ViewPager)dialog.findViewById(IdRes.vpBrowserHow);
        int currentItem = currentPager.getCurrentItem();
        int lastItem = views.size() - 1;
        if(currentItem < lastItem) {
          ViewPager nextPager = (ViewPager)dialog.findViewById(IdRes.vpBrowserHow);
          int nextItem = nextPager.getCurrentItem() + 1;
          nextPager.setCurrentItem(nextItem);
          return;
        }

      }
    };
    nextButton.setOnClickListener(nextListener);
    ((ViewPager)dialog.findViewById(IdRes.vpBrowserHow)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // With 4 views, selecting position 3 hides Next and shows OK, and any earlier position
        // restores Next and hides OK.
        if(position == views.size() - 1) {
          Button nextBtn = (Button)dialog.findViewById(IdRes.btnBrowserHowNext);
          nextBtn.setVisibility(View.GONE);
          TextView okBtn = (TextView)dialog.findViewById(IdRes.tvBrowserHowOk);
          okBtn.setVisibility(View.VISIBLE);
        } else {
          Button nextBtn = (Button)dialog.findViewById(IdRes.btnBrowserHowNext);
          nextBtn.setVisibility(View.VISIBLE);
          TextView okBtn = (TextView)dialog.findViewById(IdRes.tvBrowserHowOk);
          okBtn.setVisibility(View.GONE);
        }

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    dialog.show();
  }

  /**
   * One click handler class covers three buttons, and the action code picks its behaviour.
   */
  private static final class HowToButtonListener implements View.OnClickListener {
    final LayoutDialog dialog;
    // 0 and 1 close the dialog, 2 moves back one page
    final int action;

    @Override
    public final void onClick(View view) {
      switch(action) {
      case 0:
      case 1:
        dialog.dismiss();
        return;
      case 2:
        ViewPager pager = (ViewPager)dialog.findViewById(IdRes.vpBrowserHow);
        // On page 0, Previous does nothing, so the index never goes below zero.
        if(pager.getCurrentItem() > 0) {
          ViewPager currentPager = (ViewPager)dialog.findViewById(IdRes.vpBrowserHow);
          currentPager.setCurrentItem(currentPager.getCurrentItem() - 1);
        }
        return;
      default:
        throw null;
      }
    }

    HowToButtonListener(LayoutDialog dialog, int action) {
      this.dialog = dialog;
      this.action = action;
    }
  }

  /**
   * Handles a tap on any star by lighting stars 1 through the tapped one with image level 1 and
   * logging an event. It then schedules the dialog's dismissal 200 ms later so the lit stars are
   * visible first.
   */
  private static final class StarClickListener implements View.OnClickListener {
    final Context context;
    final LayoutDialog dialog;

    @Override
    public final void onClick(View it) {
      switch(it.getId()) {
      case R.id.ivStar04:
        Analytics.getInstance(context).logEvent("FIVE_STAR_CLICK_OTHERS", "五星好评点击1~4星");
        ((ImageView)dialog.findViewById(IdRes.ivStar01)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar02)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar03)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar04)).setImageLevel(1);
        DismissFourStarAction fourStarAction = new DismissFourStarAction(dialog);
        DelayedAction fourStarDelayed = new DelayedAction(fourStarAction);
        // The dismissal is posted on the tapped view, so it runs on the UI thread after the delay.
        it.postDelayed(fourStarDelayed, 200L);
        return;
      case R.id.ivStar05:
        Analytics.getInstance(context).logEvent("FIVE_STAR_CLICK_5STAR", "五星好评点击5星");
        ((ImageView)dialog.findViewById(IdRes.ivStar01)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar02)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar03)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar04)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar05)).setImageLevel(1);
        DismissFiveStarAction fiveStarAction = new DismissFiveStarAction(dialog);
        DelayedAction fiveStarDelayed = new DelayedAction(fiveStarAction);
        it.postDelayed(fiveStarDelayed, 200L);
        // Setting "is_eva" stops all later non-forced prompts.
        if(context != null) {
          context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putBoolean("is_eva", true).apply();
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        PackageManager pm = context != null ? context.getPackageManager() : null;
        List<PackageInfo> installed = null;
        if(pm != null) {
          // Scans installed packages for the store app, comparing names without regard to case.
          installed = pm.getInstalledPackages(0);
        }

        if(installed != null) {
          Iterator<PackageInfo> iterator = installed.iterator();

          while(iterator.hasNext()) {
            PackageInfo packageInfo = iterator.next();
            if(StringsKt.equals(packageInfo.packageName, "com.android.vending", true)) {
              // This static flag is only ever set to true here, so once found it stays true for
              // later taps.
              AppFlags.hasVendingApp = true;
              break;
            }
          }
        }

        Uri uri;
        // If the store app is present, the intent targets its browser activity explicitly with the
        // https listing. Otherwise it uses a market: URI for any handler.
        if(AppFlags.hasVendingApp) {
          intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
          uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app");
        } else {
          uri = Uri.parse("market://details?id=com.example.app");
        }

        intent.setData(uri);
        // If nothing can handle the chosen data, the https listing is used instead.
        if(intent.resolveActivity(context.getPackageManager()) == null) {
          intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        }

        // Any failure while starting the activity falls through to a second, plainer attempt.
        try {
          context.startActivity(intent);
          return;
        } catch (Throwable ignored) {
          // fall back to a plain market intent below
        }

        // The second intent sets only the market: URI and no action or class, and it is started
        // only if something resolves it.
        intent = new Intent();
        intent.setData(Uri.parse("market://details?id=com.example.app"));
        if(intent.resolveActivity(context.getPackageManager()) != null) {
          context.startActivity(intent);
          return;
        }

        // If neither intent can be started, the tap still leaves the dismissal scheduled and the
        // flag saved.
        return;
      case R.id.ivStar03:
        Analytics.getInstance(context).logEvent("FIVE_STAR_CLICK_OTHERS", "五星好评点击1~4星");
        ((ImageView)dialog.findViewById(IdRes.ivStar01)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar02)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar03)).setImageLevel(1);
        // Stars 1 to 3 are lit, but nothing beyond logging is done for fewer than five stars.
        DismissThreeStarAction threeStarAction = new DismissThreeStarAction(dialog);
        DelayedAction threeStarDelayed = new DelayedAction(threeStarAction);
        it.postDelayed(threeStarDelayed, 200L);
        return;
      case R.id.ivStar02:
        Analytics.getInstance(context).logEvent("FIVE_STAR_CLICK_OTHERS", "五星好评点击1~4星");
        ((ImageView)dialog.findViewById(IdRes.ivStar01)).setImageLevel(1);
        ((ImageView)dialog.findViewById(IdRes.ivStar02)).setImageLevel(1);
        DismissTwoStarAction twoStarAction = new DismissTwoStarAction(dialog);
        DelayedAction twoStarDelayed = new DelayedAction(twoStarAction);
        it.postDelayed(twoStarDelayed, 200L);
        return;
      case R.id.ivStar01:
        Analytics.getInstance(context).logEvent("FIVE_STAR_CLICK_OTHERS", "五星好评点击1~4星");
        ((ImageView)dialog.findViewById(IdRes.ivStar01)).setImageLevel(1);
        DismissOneStarAction oneStarAction = new DismissOneStarAction(dialog);
        DelayedAction oneStarDelayed = new DelayedAction(oneStarAction);
        it.postDelayed(oneStarDelayed, 200L);
        return;
      default:
        return;
      }
    }

    StarClickListener(Context context, LayoutDialog dialog) {
      this.context = context;
      this.dialog = dialog;
    }
  }

  public interface RatingCallback {
    void onSelectionChanged(int var1, boolean var2);
  }
}
