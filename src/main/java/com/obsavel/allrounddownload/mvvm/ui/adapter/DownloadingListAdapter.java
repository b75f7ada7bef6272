/*
 * Binds a mixed list of download entries and ad slots to rows. Ad rows are handed to AdManager;
 * download rows show progress, size, a status line, a play or stop button and a cover. The entry's
 * status code picks the status text, the button drawable and the button tag, and editMode swaps
 * the cancel and download buttons for a selection checkbox. Entries whose url contains ".m3u8"
 * hide the size, and when not started or waiting they send an OkHttp GET for the playlist whose
 * reply goes to M3u8Callback with a ViewHolderCallback for this holder. Click listeners are
 * rebuilt on every bind from the entry and its position.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.allrounddownload.widget.RobotoMediumTextView;
import com.obsavel.m3u8downloader.entity.VideoDownloadEntity;

import core.video.app.IdRes;
import core.video.app.ads.manager.AdManager;
import core.video.app.ui.list.adapter.CancelClickListener;
import core.video.app.ui.list.adapter.CheckClickListener;
import core.video.app.ui.list.adapter.LongClickListener;
import core.video.app.ui.list.adapter.PlayClickListener;
import core.video.app.ui.list.adapter.ViewHolderCallback;
import core.video.app.util.M3u8Callback;
import core.video.downloader.app.BaseApplication;
import f.f.b.a.e.a.td2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class DownloadingListAdapter extends BaseAdapter {
  /**
   * Held by reference from the constructor, never copied; item count, view type and bound data all
   * read it directly, so its positions must match what the list shows.
   */
  public final List<VideoDownloadEntity> entities;
  /**
   * Read only during binding, so rows already on screen change mode only when they are bound
   * again.
   */
  public boolean editMode;
  /**
   * Checked rows, keyed by adapter position rather than by entity. The owner shifts them down when
   * a row above them is removed, so a selection stays with its entity.
   */
  public HashSet<Integer> selectedPositions;

  @Override
  public int getItemViewType(int position) {
    // The entry's own type field is the view type, so ad slots sit in the same list as downloads
    // and take up positions.
    return entities.get(position).type;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Any view type other than 0 gets the ad layout.
    if (viewType == 0) {
      return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_downloading, viewGroup, false));
    }
    return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ads, viewGroup, false));
  }

  @Override
  public int getItemCount() {
    return entities.size();
  }

  @Override
  public void onBindViewHolder(MyViewHolder viewHolder, int position) {
    // View type 1 is an ad slot
    if (getItemViewType(position) == 1) {
      AdManager adManager = AdManager.getInstance();
      adManager.showAd(viewHolder.itemView.getContext(), (RelativeLayout) viewHolder.itemView.findViewById(IdRes.rlItemAds));
      return;
    }
    VideoDownloadEntity entity = entities.get(position);
    // Both branches set all three views because holders are recycled; a row last bound in edit
    // mode would otherwise keep its checkbox.
    if (editMode) {
      CheckBox checkBox = (CheckBox) viewHolder.itemView.findViewById(IdRes.cbDownloadingChoose);
      checkBox.setVisibility(View.VISIBLE);
      Button cancelButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloadingCancel);
      cancelButton.setVisibility(View.GONE);
      Button downloadButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloading);
      downloadButton.setVisibility(View.GONE);
    } else {
      CheckBox checkBox = (CheckBox) viewHolder.itemView.findViewById(IdRes.cbDownloadingChoose);
      checkBox.setVisibility(View.GONE);
      Button cancelButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloadingCancel);
      cancelButton.setVisibility(View.VISIBLE);
      Button downloadButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloading);
      downloadButton.setVisibility(View.VISIBLE);
    }
    ProgressBar progressBar = (ProgressBar) viewHolder.itemView.findViewById(IdRes.pBDownloading);
    // The fraction is scaled by 100 and truncated, so 0.375 gives 37; status 4 later overrides
    // this with 100.
    progressBar.setProgress((int) (entity.currentProgress * 100));
    // The match is case-sensitive, so ".M3U8" urls take the sized branch. INVISIBLE keeps the size
    // view's space in the layout.
    if (StringsKt.contains(entity.originalUrl, ".m3u8", false)) {
      RobotoRegularTextView sizeView = (RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSize);
      sizeView.setVisibility(View.INVISIBLE);
    } else {
      RobotoRegularTextView sizeView = (RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSize);
      sizeView.setVisibility(View.VISIBLE);
      RobotoRegularTextView sizeLabel = (RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSize);
      // Byte counts are divided by 1048576 and shown with two decimals: currentSize 5242880 and
      // fileSize 15728640 give "5.00MB/15.00MB".
      sizeLabel.setText(TextUtils.concat(new DecimalFormat("####0.00").format(((double) entity.currentSize) / 1048576.0d).toString() + "MB", "/", new DecimalFormat("####0.00").format(((double) entity.fileSize) / 1048576.0d).toString() + "MB"));
    }
    // Status 0 to 6 show str_no_start, str_waiting, the current speed, str_pause, str_complete,
    // str_fail and str_merge on the speed line; any other value leaves these views as the holder
    // last had them.
    switch (entity.status) {
      case 0:
      case 1: {
        RobotoRegularTextView speedView = (RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSpeed);
        speedView.setText(entity.status == 0 ? R.string.str_no_start : R.string.str_waiting);
        if (!editMode) {
          Button visibleButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloading);
          visibleButton.setVisibility(View.VISIBLE);
        }
        ((Button) viewHolder.itemView.findViewById(IdRes.btnDownloading)).setBackgroundResource(R.drawable.ic_videos_download_continue);
        Button downloadButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloading);
        // The tag is true only for status 2, where the stop drawable is shown, and false for 0, 1,
        // 3 and 5; statuses 4 and 6 leave it unchanged.
        downloadButton.setTag(false);
        RobotoMediumTextView nameView = (RobotoMediumTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingName);
        nameView.setText(entity.name);
        if (!StringsKt.contains(entity.originalUrl, ".m3u8", false)) {
          String url = entity.originalUrl;
          StringBuilder pathBuilder = new StringBuilder();
          Context context = BaseApplication.context;
          String moviesDir = null;
          File externalFilesDir = context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
          if (externalFilesDir != null) {
            moviesDir = externalFilesDir.getAbsolutePath();
          }
          // The cover path is moviesDir, td2.g(url) and the entry name joined by separators; with
          // no context or no Movies directory the first part becomes the text "null".
          String coverPath = new StringBuilder().append(pathBuilder.append(moviesDir).append(File.separator).append(td2.g(url)).toString()).append(File.separator).append(entity.name).toString();
          RequestBuilder<Bitmap> bitmapRequest = Glide.with(viewHolder.itemView.getContext()).asBitmap();
          bitmapRequest.load(coverPath);
          bitmapRequest.into((ImageView) viewHolder.itemView.findViewById(IdRes.ivDownloading));
          // Breaking here keeps non-playlist entries from sending the playlist request below.
          break;
        }
        // m3u8 entries: request the playlist, the callback updates this holder
        Glide.with(viewHolder.itemView.getContext()).clear(viewHolder.itemView.findViewById(IdRes.ivDownloading));
        String url = entity.originalUrl;
        // A new client, with a 10-second connect timeout, and a new request are built on each bind
        // of a not-started or waiting playlist row, so every rebind sends another request.
        ViewHolderCallback viewHolderCallback = new ViewHolderCallback(viewHolder);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
        OkHttpClient httpClient = httpClientBuilder.build();
        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.url(url);
        httpRequestBuilder.get();
        // enqueue runs the call off the calling thread; the url and the holder's callback go to
        // M3u8Callback for the reply.
        httpClient.newCall(httpRequestBuilder.build()).enqueue(new M3u8Callback(url, viewHolderCallback));
        break;
      }
      case 2: {
        ((Button) viewHolder.itemView.findViewById(IdRes.btnDownloading)).setBackgroundResource(R.drawable.ic_videos_stop);
        Button downloadButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloading);
        downloadButton.setTag(true);
        RobotoRegularTextView speedView = (RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSpeed);
        speedView.setText(entity.currentSpeed);
        bindNameAndCover(viewHolder, entity);
        break;
      }
      case 3: {
        ((Button) viewHolder.itemView.findViewById(IdRes.btnDownloading)).setBackgroundResource(R.drawable.ic_videos_download_continue);
        Button downloadButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloading);
        downloadButton.setTag(false);
        RobotoRegularTextView speedView = (RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSpeed);
        speedView.setText(R.string.str_pause);
        bindNameAndCover(viewHolder, entity);
        break;
      }
      case 4: {
        ProgressBar completeBar = (ProgressBar) viewHolder.itemView.findViewById(IdRes.pBDownloading);
        // A finished entry shows full progress whatever currentProgress holds.
        completeBar.setProgress(100);
        if (!editMode) {
          Button downloadButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloading);
          // In edit mode the button is already hidden by the branch at the top.
          downloadButton.setVisibility(View.GONE);
        }
        ((RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSpeed)).setText(R.string.str_complete);
        RobotoMediumTextView nameView = (RobotoMediumTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingName);
        nameView.setText(entity.name);
        break;
      }
      case 5: {
        ((RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSpeed)).setText(R.string.str_fail);
        ((Button) viewHolder.itemView.findViewById(IdRes.btnDownloading)).setBackgroundResource(R.drawable.ic_videos_download_continue);
        Button downloadButton = (Button) viewHolder.itemView.findViewById(IdRes.btnDownloading);
        downloadButton.setTag(false);
        bindNameAndCover(viewHolder, entity);
        break;
      }
      case 6: {
        RobotoRegularTextView speedView = (RobotoRegularTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingSpeed);
        speedView.setText(R.string.str_merge);
        break;
      }
      default:
        break;
    }
    CheckBox chooseBox = (CheckBox) viewHolder.itemView.findViewById(IdRes.cbDownloadingChoose);
    // The checkbox state comes from selectedPositions by position on every bind, including outside
    // edit mode, so a recycled checkbox never keeps another row's state.
    chooseBox.setChecked(selectedPositions.contains(Integer.valueOf(position)));
    ((Button) viewHolder.itemView.findViewById(IdRes.btnDownloading)).setOnClickListener(new PlayClickListener(entity));
    ((Button) viewHolder.itemView.findViewById(IdRes.btnDownloadingCancel)).setOnClickListener(new CancelClickListener(viewHolder, entity));
    ((CheckBox) viewHolder.itemView.findViewById(IdRes.cbDownloadingChoose)).setOnClickListener(new CheckClickListener(this, position));
    // These two listeners capture the position at bind time, so rows must be bound again after
    // items are inserted or removed for the position to stay right.
    viewHolder.itemView.setOnLongClickListener(new LongClickListener(this, position));
  }

  /**
   * Sets the name and, for non-playlist entries, the cover at moviesDir/td2.g(url)/name, as the
   * not-started row does. A missing movies directory is written as "null". A playlist entry has no
   * cover file, so a recycled holder's cover and its pending load are cleared.
   */
  private void bindNameAndCover(MyViewHolder viewHolder, VideoDownloadEntity entity) {
    RobotoMediumTextView nameView = (RobotoMediumTextView) viewHolder.itemView.findViewById(IdRes.tvDownloadingName);
    nameView.setText(entity.name);
    if (!StringsKt.contains(entity.originalUrl, ".m3u8", false)) {
      Context context = BaseApplication.context;
      File externalFilesDir = context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
      // Built the same way as the path in the status 0 and 1 case, so both give the same file for
      // a given entry.
      String coverPath = (externalFilesDir == null ? null : externalFilesDir.getAbsolutePath()) + File.separator + td2.g(entity.originalUrl) + File.separator + entity.name;
      Glide.with(viewHolder.itemView.getContext()).asBitmap().load(coverPath).into((ImageView) viewHolder.itemView.findViewById(IdRes.ivDownloading));
    } else {
      Glide.with(viewHolder.itemView.getContext()).clear(viewHolder.itemView.findViewById(IdRes.ivDownloading));
    }
  }

  public DownloadingListAdapter(List<VideoDownloadEntity> list) {
    this.entities = list;
    // Selection starts empty; the list is kept as given.
    selectedPositions = new HashSet<>();
  }
}
