/*
 * Connects a SubtitleDialogFragment to its inflated layout. The constructor looks up each required
 * view by id and stores it in the fragment's fields. It routes clicks from the local-subtitle,
 * download, toggle, OK and cancel views to the fragment's single onViewClicked(View), which must
 * tell them apart by id. unbind() reverses this once by clearing the fields and the listeners.
 */
package com.ixrebex.xvideoplayer.player;

import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;

/**
 * Keeps the five clickable views so unbind can detach their listeners later; target turns null on
 * unbinding, which marks the binding as spent.
 */
public class SubtitleDialogFragment_ViewBinding implements Unbinder {
  private SubtitleDialogFragment target;

  private View localSubtitleView;

  private View downloadFromNetworkView;

  private View toggleSubtitleView;

  private View okBtnView;

  private View cancelBtnView;

  public SubtitleDialogFragment_ViewBinding(final SubtitleDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method, if the id is absent from the layout,
    // and castView throws if the view is not a TextView, so a layout mismatch fails here rather
    // than as a later null.
    view = Utils.findRequiredView(source, R.id.localSubtitle, "field 'mLocalSubtitle' and method 'onViewClicked'");
    target.mLocalSubtitle = Utils.castView(view, R.id.localSubtitle, "field 'mLocalSubtitle'", TextView.class);
    localSubtitleView = view;
    // The debouncing listener drops repeat clicks that arrive before the first one has been
    // handled on the main thread, then passes the view on so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadFromNetwork, "field 'mDownloadFromNetwork' and method 'onViewClicked'");
    target.mDownloadFromNetwork = Utils.castView(view, R.id.downloadFromNetwork, "field 'mDownloadFromNetwork'", TextView.class);
    downloadFromNetworkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These views are only read or changed by the fragment, so they get a typed lookup and no
    // click listener.
    target.mPathTv = Utils.findRequiredViewAsType(source, R.id.pathTv, "field 'mPathTv'", TextView.class);
    target.mLanguageSelectionTv = Utils.findRequiredViewAsType(source, R.id.languageSelectionTv, "field 'mLanguageSelectionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toggleSubtitle, "field 'mToggleSubtitle' and method 'onViewClicked'");
    target.mToggleSubtitle = Utils.castView(view, R.id.toggleSubtitle, "field 'mToggleSubtitle'", TextView.class);
    toggleSubtitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEditTextSubtitle = Utils.findRequiredViewAsType(source, R.id.editTextSubtitle, "field 'mEditTextSubtitle'", TextInputEditText.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewSwitcher, "field 'viewSwitcher'", FrameLayout.class);
    target.mLocalSubtitleLayout = Utils.findRequiredViewAsType(source, R.id.localSubtitleLayout, "field 'mLocalSubtitleLayout'", LinearLayout.class);
    target.mDownloadLayout = Utils.findRequiredViewAsType(source, R.id.downloadLayout, "field 'mDownloadLayout'", LinearLayout.class);
    target.mChooseLayout = Utils.findRequiredViewAsType(source, R.id.chooseLayout, "field 'mChooseLayout'", LinearLayout.class);
    target.mFileRCV = Utils.findRequiredViewAsType(source, R.id.fileRCV, "field 'mFileRCV'", RecyclerView.class);
    target.mClearTextIv = Utils.findRequiredViewAsType(source, R.id.clearTextIv, "field 'mClearTextIv'", ImageView.class);
    // OK and cancel are never stored on the fragment; the view is kept here only so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.okBtn, "method 'onViewClicked'");
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelBtn, "method 'onViewClicked'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SubtitleDialogFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocalSubtitle = null;
    target.mDownloadFromNetwork = null;
    target.mPathTv = null;
    target.mLanguageSelectionTv = null;
    target.mToggleSubtitle = null;
    target.mEditTextSubtitle = null;
    target.viewSwitcher = null;
    target.mLocalSubtitleLayout = null;
    target.mDownloadLayout = null;
    target.mChooseLayout = null;
    target.mFileRCV = null;
    target.mClearTextIv = null;

    // Removing each listener drops the anonymous class's reference to the fragment, so these views
    // no longer hold it.
    localSubtitleView.setOnClickListener(null);
    localSubtitleView = null;
    downloadFromNetworkView.setOnClickListener(null);
    downloadFromNetworkView = null;
    toggleSubtitleView.setOnClickListener(null);
    toggleSubtitleView = null;
    okBtnView.setOnClickListener(null);
    okBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
