/*
 * Connects VipBuyActivity's annotated fields to views found under a given root view, and sends
 * clicks on five of those views to onViewClicked. The constructor looks up each view by id, which
 * fails if a required view is missing or has the wrong type. It keeps the clickable views so that
 * unbind can detach their listeners later. unbind clears the activity's view fields and those
 * listeners and may run only once.
 */
package com.ixrebex.xvideoplayer;

import android.support.constraint.Group;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;

public class VipBuyActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is set to null by unbind, which marks the bindings as cleared.
   */
  private VipBuyActivity target;

  /**
   * Clickable views kept only so that unbind can remove their listeners.
   */
  private View viewVipBuyBack;

  private View viewVipTermPrivacy;

  private View viewVipBuy01;

  private View viewVipBuy02;

  private View viewVipBuyRestore;

  /**
   * Each lookup names the field or method in its failure message, so a layout missing an id
   * reports which binding broke. Clicks go through DebouncingOnClickListener, which ignores clicks
   * arriving too close after one already handled, so a quick double tap on an option starts one
   * purchase.
   */
  public VipBuyActivity_ViewBinding(final VipBuyActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_vip_buy_back, "field 'tvVipBuyBack' and method 'onViewClicked'");
    target.tvVipBuyBack = Utils.castView(view, R.id.tv_vip_buy_back, "field 'tvVipBuyBack'", TextView.class);
    viewVipBuyBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvVipBuyPrice01 = Utils.findRequiredViewAsType(source, R.id.tv_vip_buy_price_01, "field 'tvVipBuyPrice01'", TextView.class);
    target.tvVipBuyPrice02 = Utils.findRequiredViewAsType(source, R.id.tv_vip_buy_price_02, "field 'tvVipBuyPrice02'", TextView.class);
    target.tvVipBuyPrice02Charge = Utils.findRequiredViewAsType(source, R.id.tv_vip_buy_price_02_charge, "field 'tvVipBuyPrice02Charge'", TextView.class);
    target.tvVipBuyPrice01Charge = Utils.findRequiredViewAsType(source, R.id.tv_vip_buy_price_01_charge, "field 'tvVipBuyPrice01Charge'", TextView.class);
    target.llVipBuyPriceFree02 = Utils.findRequiredViewAsType(source, R.id.ll_vip_buy_price_free_02, "field 'llVipBuyPriceFree02'", LinearLayout.class);
    target.llVipBuyPriceFree01 = Utils.findRequiredViewAsType(source, R.id.ll_vip_buy_price_free_01, "field 'llVipBuyPriceFree01'", LinearLayout.class);
    target.tv_vip_purchase_hint = Utils.findRequiredViewAsType(source, R.id.tv_vip_purchase_hint, "field 'tv_vip_purchase_hint'", RobotoRegularTextView.class);
    target.tvFreeHint01 = Utils.findRequiredViewAsType(source, R.id.tv_free_hint_01, "field 'tvFreeHint01'", TextView.class);
    target.tvFreeHint02 = Utils.findRequiredViewAsType(source, R.id.tv_free_hint_02, "field 'tvFreeHint02'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_vip_buy_01, "field 'rl_vip_buy_01' and method 'onViewClicked'");
    target.rl_vip_buy_01 = Utils.castView(view, R.id.rl_vip_buy_01, "field 'rl_vip_buy_01'", RelativeLayout.class);
    viewVipBuy01 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_vip_buy_02, "field 'rl_vip_buy_02' and method 'onViewClicked'");
    target.rl_vip_buy_02 = Utils.castView(view, R.id.rl_vip_buy_02, "field 'rl_vip_buy_02'", RelativeLayout.class);
    viewVipBuy02 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.groupView = Utils.findRequiredViewAsType(source, R.id.groupView, "field 'groupView'", Group.class);
    target.tvVipState = Utils.findRequiredViewAsType(source, R.id.tv_vip_state, "field 'tvVipState'", TextView.class);
    target.tvExpireDate = Utils.findRequiredViewAsType(source, R.id.tv_expire_date, "field 'tvExpireDate'", TextView.class);
    // The restore and terms views are bound for clicks only, because the activity has no field for
    // them.
    view = Utils.findRequiredView(source, R.id.tv_vip_buy_restore, "method 'onViewClicked'");
    viewVipBuyRestore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vip_term_privacy, "method 'onViewClicked'");
    viewVipTermPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * The first call clears every view field on the activity and detaches all five listeners. Any
   * later call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    VipBuyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVipBuyBack = null;
    target.tvVipBuyPrice01 = null;
    target.tvVipBuyPrice02 = null;
    target.tvVipBuyPrice02Charge = null;
    target.tvVipBuyPrice01Charge = null;
    target.llVipBuyPriceFree02 = null;
    target.llVipBuyPriceFree01 = null;
    target.tv_vip_purchase_hint = null;
    target.tvFreeHint01 = null;
    target.tvFreeHint02 = null;
    target.rl_vip_buy_01 = null;
    target.rl_vip_buy_02 = null;
    target.groupView = null;
    target.tvVipState = null;
    target.tvExpireDate = null;

    // Removing the listeners stops these views from holding the activity through their click
    // handlers.
    viewVipBuyBack.setOnClickListener(null);
    viewVipBuyBack = null;
    viewVipBuy01.setOnClickListener(null);
    viewVipBuy01 = null;
    viewVipBuy02.setOnClickListener(null);
    viewVipBuy02 = null;
    viewVipBuyRestore.setOnClickListener(null);
    viewVipBuyRestore = null;
    viewVipTermPrivacy.setOnClickListener(null);
    viewVipTermPrivacy = null;
  }
}
