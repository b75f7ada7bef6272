/*
 * Shows one album's videos, passed in the launch Intent, as a three-column grid where taps select
 * videos. The add button applies the VIP rule, shows a wait dialog and runs encryptVideo on a
 * private pool for each selected index. Two seconds after the last video it shows the encry_finish
 * toast, opens MainActivity and posts refresh events. Each successful move becomes a row in the
 * file_info table. ResultData 1004 events from the adapter recolor the add button as the selection
 * changes.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixrebex.xvideoplayer.MainActivity;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.VideoAlbumData;
import com.ixrebex.xvideoplayer.VideoFileData;
import com.ixrebex.xvideoplayer.VipBuyActivity;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.database.FileDatabaseHelper;
import com.ixrebex.xvideoplayer.event.ResultData;
import com.ixrebex.xvideoplayer.event.SafeBoxRefreshEvent;
import com.ixrebex.xvideoplayer.event.VideoRefreshEvent;
import com.ixrebex.xvideoplayer.safebox.util.SafeBoxFiles;
import com.ixrebex.xvideoplayer.util.AppDirs;
import com.ixrebex.xvideoplayer.util.DisplayUtils;
import com.ixrebex.xvideoplayer.util.FileDeleter;
import com.ixrebex.xvideoplayer.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListActivity extends AppCompatActivity {

    @BindView(R.id.rv_video_list)
    RecyclerView rvVideoList;
    @BindView(R.id.btn_video_list_add)
    Button btnVideoListAdd;

    private VideoAlbumData album;
    private VideoListAdapter adapter;
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 8, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private LoadingDialog loadingDialog;

    /**
     * The album travels as a Parcelable under the key "video", which onCreate reads back.
     */
    public static void start(Context context, VideoAlbumData videoAlbumData) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("video", videoAlbumData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ButterKnife.bind(this);
        // Registered before any tap can post ResultData, and unregistered in onDestroy.
        // onSafeBoxOption is the subscriber method that EventBus requires here.
        EventBus.getDefault().register(this);
        // initViews reads album at once, so the activity has to be opened through start.
        album = getIntent().getParcelableExtra("video");
        initViews();
    }

    private void initViews() {
        getSupportActionBar().setTitle(album.albumName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Passing the list itself rather than a copy keeps adapter positions and album.videoFiles
        // in step after the adapter's pruning.
        adapter = new VideoListAdapter(album.videoFiles);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rvVideoList.setLayoutManager(layoutManager);
        // The 2 dp gap and the 3 columns must agree with VideoListAdapter's cell sizing and with
        // GridSpacingItemDecoration.
        rvVideoList.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(this, 2.0F)));
        rvVideoList.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.encry));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new thumbnail jobs, but jobs already queued still run; a move into the
        // safe box goes on to its end.
        adapter.getThumbnailExecutor().shutdown();
        executor.shutdown();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.btn_video_list_add)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_video_list_add:
                EventTracker.getInstance(getApplicationContext()).logEvent("BOX_CLICK_ADD", "保险箱点击添加文件");
                // If the user is not VIP and FileDeleter.getSafeBoxOverflow is above zero, the purchase
                // screen opens and nothing is encrypted.
                if (adapter.getSelectedPositions().size() > 0) {
                    // The gate runs before the dialog is shown, so a user sent to the purchase
                    // screen keeps the current selection.
                    if (!UserPrefs.isVip(this) && FileDeleter.getSafeBoxOverflow(this) > 0) {
                        Intent intent = new Intent(this, VipBuyActivity.class);
                        intent.putExtra("type_from", "safe_box_click_vip");
                        startActivity(intent);
                        EventTracker.getInstance(getApplicationContext()).logEvent("SUB_SHOW_SAFE_BOX", "保险箱超过使用个数展示订阅");
                        return;
                    }
                    loadingDialog.show();
                    // Each selected position indexes album.videoFiles, the same list the adapter
                    // was built from. The files move on the executor, from a copy of the selection.
                    List<Integer> positions = new ArrayList<>(adapter.getSelectedPositions());
                    executor.execute(() -> {
                        // The copy comes from a HashSet, so videos are moved in no fixed order.
                        // Each video gets its own thumbnail, move and insert.
                        for (int index : positions) {
                            encryptVideo(album.videoFiles.get(index));
                        }
                        // Posted to the main looper because the dialog, the Toast and
                        // startActivity must run there. The 2000 ms delay keeps the dialog up two
                        // seconds past the last file, whatever each move returned.
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.encry_finish, Toast.LENGTH_LONG).show();
                                EventTracker.getInstance(getApplicationContext()).logEvent("BOX_LOCK_SUCCESS", "保险箱加密成功");
                                startActivity(new Intent(VideoListActivity.this, MainActivity.class));
                                EventBus.getDefault().post(new SafeBoxRefreshEvent());
                                EventBus.getDefault().post(new VideoRefreshEvent());
                            }
                        }, 2000);
                    });
                } else {
                    // With nothing selected, only a toast appears and no pool work starts.
                    Toast.makeText(getApplicationContext(), R.string.encry_none, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Runs on the pool thread once per selected video. It names the target file after a random
     * UUID, gets a thumbnail and calls SafeBoxFiles.moveToSafeBox. Only when that returns a
     * positive factor does it rescan the old path, save the thumbnail and insert a file_info row.
     */
    private void encryptVideo(VideoFileData videoFileData) {
        String uuid = UUID.randomUUID().toString();
        String newFilePath = AppDirs.getSafeBoxDir() + uuid;
        // The thumbnail comes from the cache, or is decoded from the original path before
        // moveToSafeBox runs. A freshly decoded one is cached for the list screens.
        Bitmap bitmap = BitmapCache.get(videoFileData.path);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoFileData.path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                BitmapCache.put(videoFileData.path, bitmap);
            }
        }

        byte factor = SafeBoxFiles.moveToSafeBox(videoFileData.path, newFilePath);
        if (factor > 0) {
            // Asks the media scanner to rescan the old path so the system media index updates its
            // entry for it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoFileData.path)));
            // Stays empty when no thumbnail exists, so the row then stores an empty thumb_path.
            String tbPath = "";
            if (bitmap != null) {
                // The thumbnail file reuses the moved file's UUID with .jpg added, which pairs the
                // two.
                tbPath = AppDirs.getThumbDir() + uuid + ".jpg";
                AppDirs.saveBitmap(tbPath, bitmap);
            }
            SQLiteDatabase db = FileDatabaseHelper.getInstance(this).getWritableDatabase();
            // Bound arguments fill old_file_path, new_file_path, thumb_path, factor and duration
            // in that order.
            db.execSQL("insert into file_info(old_file_path,new_file_path,thumb_path,factor,duration) values(?,?,?,?,?)",
                    new Object[]{videoFileData.path, newFilePath, tbPath, factor, videoFileData.duration});
        }
    }

    /**
     * Delivered on the main thread, the same thread where the adapter changes the selection set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSafeBoxOption(ResultData resultData) {
        // VideoListAdapter posts code 1004 after each selection toggle, and other codes are
        // ignored here.
        if (resultData.getCode() == 1004) {
            if (adapter.getSelectedPositions().size() > 0) {
                btnVideoListAdd.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                btnVideoListAdd.setTextColor(ContextCompat.getColor(this, R.color.text_color_add));
            }
        }
    }
}
