/*
 * Binds a list of video entries to rows that show each title and load more details in the
 * background. For playlist entries it fetches the URL asynchronously and passes the result to a
 * callback tied to the row's holder. Every other entry is handed to a new thread. A tap on a row
 * is routed back through this adapter with the entry and its position.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.core.IdRes;
import app.common.core.model.VideoInfo;
import app.common.core.ui.screen.adapter.ItemClickListener;
import app.common.core.ui.screen.adapter.VideoInfoLoader;
import app.common.core.ui.screen.adapter.ViewHolderCallback;
import app.common.core.util.M3u8Callback;

import com.ixrebex.xvideoplayer.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class UrlVideoListAdapter extends BaseAdapter {
  /**
   * The constructor stores the caller's list directly, so the item count and the rows always
   * reflect that same list object.
   */
  public final List<VideoInfo> items;

  @Override
  public void onBindViewHolder(MyViewHolder viewHolder, int position) {
    VideoInfo info = this.items.get(position);
    View itemView = viewHolder.itemView;
    TextView titleView = (TextView)itemView.findViewById(IdRes.tvBrowserVideoTitle);
    titleView.setText(info.title);
    // Only entries whose type is exactly "m3u8" take the network path, and the match is
    // case-sensitive.
    if("m3u8".equals(info.type)) {
      String url = info.url;
      ViewHolderCallback holderCallback = new ViewHolderCallback(viewHolder);
      // A new client is built on every bind, and its connect timeout is 10 seconds, so an
      // unreachable host fails about 10 seconds after the request starts.
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
      clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
      OkHttpClient client = clientBuilder.build();
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);
      requestBuilder.get();
      Request request = requestBuilder.build();
      Call call = client.newCall(request);
      // M3u8Callback receives both the URL and the holder wrapper, so the response can be matched
      // to its request and written into the row that asked for it.
      Callback callback = new M3u8Callback(url, holderCallback);
      // enqueue returns at once, and the response arrives later on OkHttp's own thread rather than
      // during this bind.
      call.enqueue(callback);
    } else {
      (new Thread(new VideoInfoLoader(info, viewHolder))).start();
    }

    // The listener captures the position at bind time, so it goes stale if items move without the
    // row being bound again.
    viewHolder.itemView.setOnClickListener(new ItemClickListener(this, info, position));
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browser_video, parent, false);
    return new MyViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  public UrlVideoListAdapter(List<VideoInfo> dataList) {
    super();
    this.items = dataList;
  }
}
