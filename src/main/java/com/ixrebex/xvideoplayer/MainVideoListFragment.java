/*
 * Shows the home video list in one of three modes picked by the "type" argument: the folder list,
 * the videos of one folder, or every video as one flat list, all built from the album list that
 * the host activity supplies. onAttach takes the activity as the data source, and
 * onActivityCreated loads its albums into the adapter, inserts an ad placeholder row for non-VIP
 * users and updates the empty view. A tap opens a folder through the listener, or copies the
 * albums into PlaybackManager and starts the player. A long press opens an action mode for delete,
 * share, rename and safe-box encryption. Deleting or renaming on a volume that needs a persisted
 * document-tree grant asks the user to pick the volume root, and onActivityResult stores that
 * grant.
 */
package com.ixrebex.xvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixrebex.xvideoplayer.ads.queue.AdSourceChain;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.fragment.HomeFragment;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.database.FileDatabaseHelper;
import com.ixrebex.xvideoplayer.event.RefreshItemEvent;
import com.ixrebex.xvideoplayer.event.SafeBoxRefreshEvent;
import com.ixrebex.xvideoplayer.event.VideoRefreshEvent;
import com.ixrebex.xvideoplayer.event.VipChangedEvent;
import com.ixrebex.xvideoplayer.player.PlaybackManager;
import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;
import com.ixrebex.xvideoplayer.safebox.LoadingDialog;
import com.ixrebex.xvideoplayer.safebox.util.SafeBoxFiles;
import com.ixrebex.xvideoplayer.storage.StorageVolumes;
import com.ixrebex.xvideoplayer.util.AppDirs;
import com.ixrebex.xvideoplayer.util.FileDeleter;
import com.ixrebex.xvideoplayer.util.FileUtils;
import com.ixrebex.xvideoplayer.util.PrefStore;
import com.ixrebex.xvideoplayer.util.UserPrefs;
import com.ixrebex.xvideoplayer.util.VideoFileComparator;
import com.ixrebex.xvideoplayer.widget.CustomLinearLayoutManager;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static logging.android.util.Logger.log;

/**
 * Acts as its own swipe-refresh listener, set in setupViews. The mode fields (type, album) come
 * from the arguments and stay fixed for the fragment's life; only index is recomputed, in
 * refreshList.
 */
public class MainVideoListFragment extends HomeFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MainVideoListFragment";

    // recyclerView Adapter
    private VideoListAdapter adapter;

    // view binding
    Unbinder unbinder;
    @BindView(R.id.videoListRCV)
    RecyclerView mVideoListRCV;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty_textView)
    TextView empty_textView;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * Set in onAttach and cleared in onDetach; getPlayableFiles, the play button and
     * onActivityCreated read albums through it, so they assume the fragment is attached.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Non-null only while the selection action mode is open; the long-press handler refuses to
     * start a second one, and onDestroyActionMode resets it to null.
     */
    private ActionMode actionMode;

    // current display content type: 1 = album list, 2 = videos of one album, 3 = all video files
    private int type;

    // name of the album to display
    private String album;

    // current selected position to display

    private int index;

    // playheader view to jump to play
    @BindView(R.id.btn_play)
    ImageView btnPlay;


    /**
     * The same host object as listener, cast in onAttach; its isBusy flag blocks taps and long
     * presses, and its displayType is switched to 2 when a folder is opened.
     */
    private MainActivity mainActivity;

    /**
     * Set after a video delete in mode 2 or 3 has removed its rows; nothing here resets it, and
     * hasDeletedItems exposes it.
     */
    private boolean deleted = false;
    /**
     * Picks which analytics keys the SD permission dialog logs: renameSelected sets it to true,
     * and performDelete sets it back to false.
     */
    private boolean renaming;
    /**
     * Holds the text typed in the rename dialog; the background rename thread reads it, so it must
     * be set before that thread starts.
     */
    private String newName;

    /**
     * Created in setupViews and shown while the selected videos are moved into the safe box; a
     * delayed Handler dismisses it.
     */
    private LoadingDialog safeBoxDialog;

    /**
     * @param index position of the selected album, used when type is 2
     */
    public static MainVideoListFragment newInstance(int type, String album, int index) {
        // The arguments are read back in onCreate; album also becomes the action bar title in mode
        // 2 and is matched again by name in refreshList.
        MainVideoListFragment fragment = new MainVideoListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("index", index);
        args.putString("album", album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 and album stays null, so no mode branch in this class
        // matches.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            index = getArguments().getInt("index");
            album = getArguments().getString("album");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_video_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Paired with unregister in onDestroyView, so a view rebuilt from the back stack
        // subscribes again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after ButterKnife has bound the views in onCreateView; the adapter it creates must
        // exist before onActivityCreated fills it with albums.
        setupViews();
    }

    /**
     * Uses the default thread mode, so EventBus delivers it on the thread that posted the event.
     */
    @Subscribe
    public void onRefreshItem(RefreshItemEvent event) {
        if (adapter != null) {
            log("onRefreshItem");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works out the row index for the ad in the current mode and passes it to the matching helper;
     * the refresh argument is not read. Worked example: mode 3 with 5 files and an ad already
     * shown gives an item count of 6 and a position of 5, so refreshFilePlaceholder(2) puts the ad
     * back as the third row. Any exception from the helpers or the list lookups is printed and
     * swallowed.
     */
    public void refreshPlaceholder(boolean refresh) {
        // The ad goes at index 2 (the third row) when there are more than 2 rows. With 1 or 2
        // rows, adIdx becomes 0 or 1, and the helpers then append the ad at the end instead. The
        // ad row already shown is not counted, as the helpers remove it first.
        try {
            if (type == 2) {
                if (adapter.getAlbumList() == null) {
                    return;
                }
                // The local album is a VideoAlbumData and shadows the String field of the same
                // name for the rest of this branch.
                VideoAlbumData album = adapter.getAlbumList().get(index);
                if (album == null) {
                    return;
                }
                // Counts real videos only. With zero videos the method returns here, because an
                // adIdx of -1 would reach get(-1) in the helper.
                int position = adapter.getItemCount() - (adapter.containsAd(album.videoFiles) ? 1 : 0);
                if (position == 0) {
                    return;
                }
                if (position > 2) {
                    refreshVideoPlaceholder(2, album);
                } else {
                    refreshVideoPlaceholder(position - 1, album);
                }
            } else if (type == 3) {
                int position = adapter.getItemCount() - (adapter.containsAd(adapter.getFileList()) ? 1 : 0);
                if (position > 2) {
                    refreshFilePlaceholder(2);
                } else {
                    refreshFilePlaceholder(position - 1);
                }
            } else if (type == 1) {
                // In folder mode the adapter reports the ad through hasAlbumAd, since the
                // placeholder is an album entry with status 1 rather than a file.
                int position = adapter.getItemCount() - (adapter.hasAlbumAd() ? 1 : 0);
                if (position > 2) {
                    refreshFolderPlaceholder(2);
                } else {
                    refreshFolderPlaceholder(position - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // status 1 marks an ad placeholder item
    private void refreshFolderPlaceholder(int adIdx) {
        try {
            if (adapter.getAlbumList() == null) {
                return;
            }
            // Removing through the iterator lets the list shrink while it is walked; calling
            // remove on the list inside a for-each would throw ConcurrentModificationException.
            Iterator<VideoAlbumData> it = adapter.getAlbumList().iterator();
            while (it.hasNext()) {
                VideoAlbumData item = it.next();
                if (item.getStatus() == 1) {
                    it.remove();
                }
            }
            // Sorts the adapter's flat file list with VideoFileComparator; the album list itself
            // keeps its current order.
            Collections.sort(adapter.getFileList(), new VideoFileComparator());
            // The placeholder is added only for non-VIP users, and only once some ad source has
            // loaded; otherwise the old ad rows stay removed and the list is still redrawn below.
            if (!UserPrefs.isVip(getContext()) && AdSourceChain.isAnyLoaded()) {
                VideoAlbumData adFile = new VideoAlbumData();
                adFile.setStatus(1);
                // Worked example: with 5 folders, adIdx is 2 and add(2, ad) makes the ad the third
                // row while folders 2 to 4 move to 3 to 5. With 2 folders, adIdx is 1 and the ad
                // is appended at index 2, the end.
                if (adapter.getAlbumList() != null && adapter.getAlbumList().get(adIdx).getStatus() != 1) {
                    if(adIdx == 0 || adIdx == 1) {
                        adapter.getAlbumList().add(adFile);
                    } else {
                        adapter.getAlbumList().add(adIdx, adFile);
                    }
                }
            }
            // The notify also runs when no ad is inserted, so a user who has just become VIP sees
            // the old ad row disappear.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same remove, sort and insert steps to the chosen album's own videoFiles list,
     * which is the list the adapter shows in mode 2 once setSelectedAlbum has been called.
     */
    private void refreshVideoPlaceholder(int adIdx, VideoAlbumData album) {
        try {
            Iterator<VideoFileData> it = album.videoFiles.iterator();
            while (it.hasNext()) {
                VideoFileData item = it.next();
                // For video entries, a type of 1 marks the ad placeholder, the same role that
                // status 1 plays for albums.
                if (item.type == 1) {
                    it.remove();
                }
            }
            Collections.sort(album.videoFiles, new VideoFileComparator());
            if (!UserPrefs.isVip(getContext()) && AdSourceChain.isAnyLoaded()) {
                VideoFileData adFile = new VideoFileData();
                adFile.type = 1;
                if (album.videoFiles != null && album.videoFiles.get(adIdx).type != 1) {
                    if (adIdx == 0 || adIdx == 1) {
                        album.videoFiles.add(adFile);
                    } else {
                        album.videoFiles.add(adIdx, adFile);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on the flat list that onActivityCreated builds with getPlayableFiles for mode 3.
     */
    private void refreshFilePlaceholder(int adIdx) {
        try {
            List<VideoFileData> videoFiles = adapter.getFileList();
            if (videoFiles == null) {
                return;
            }
            Iterator<VideoFileData> it = videoFiles.iterator();
            while (it.hasNext()) {
                VideoFileData item = it.next();
                if (item.type == 1) {
                    it.remove();
                }
            }
            Collections.sort(videoFiles, new VideoFileComparator());
            if (!UserPrefs.isVip(getContext()) && AdSourceChain.isAnyLoaded()) {
                VideoFileData adFile = new VideoFileData();
                adFile.type = 1;
                // Worked example: with a single file, adIdx is 0, the check reads that file, and
                // the ad is appended as row 1 after it.
                if (videoFiles != null && videoFiles.get(adIdx).type != 1) {
                    if (adIdx == 0 || adIdx == 1) {
                        videoFiles.add(adFile);
                    } else {
                        videoFiles.add(adIdx, adFile);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter and wires its listeners. The adapter gets no data here; onActivityCreated
     * supplies the albums afterwards.
     */
    private void setupViews() {

        safeBoxDialog = new LoadingDialog(getActivity(), getResources().getString(R.string.encry));

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        CustomLinearLayoutManager llm = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mVideoListRCV.setLayoutManager(llm);
        adapter = new VideoListAdapter();
        // Mode 1 leaves the adapter's display mode and selected album unset; modes 2 and 3 pass
        // the mode and the album name and index from the arguments.
        if (type == 2 || type == 3) {
            adapter.setDisplayMode(type);
            adapter.setSelectedAlbum(album, index);
        }
        mVideoListRCV.setAdapter(adapter);

        // The play button resumes the last played video when that record is still usable, and
        // otherwise starts the first video of the current mode.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialAd();

                if(type == 1 || type == 3) {
                    EventTracker.getInstance(getContext()).logEvent("HOME_CLICK_CONTINUEPLAY", MainVideoListFragment.class.getSimpleName());
                } else {
                    EventTracker.getInstance(getContext()).logEvent("FOLDERPAGE_CLICK_CONTINUEPLAY", MainVideoListFragment.class.getSimpleName());
                }

                // getPlayableFiles gathers files from every non-ad album, whatever the mode, so
                // the toast appears only when the host has no videos at all.
                if(getPlayableFiles().size() == 0) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_playable_video), Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断是否有上次播放的记录
                Gson gson = new Gson();
                // A missing record reads as an empty string, which Gson parses to null, so that
                // case takes the branch for no previous record.
                SharedPreferences sp = getActivity().getSharedPreferences("Pref", Context.MODE_PRIVATE);
                String str = sp.getString("video_file_data_latest_play", "");
                VideoFileData latestVideo = gson.fromJson(str, VideoFileData.class);
                VideoFileData videoData = null;
                // A record of type 0 whose file has been deleted also counts as no record; records
                // of other types are reused without checking the file.
                if(latestVideo == null || (latestVideo.type == 0 && !new File(latestVideo.path).exists())) {
                    //无上一次播放记录
                    if(type == 1) {
                        // refreshPlaceholder puts the ad at index 2 or appends it at the end, so
                        // row 0 is a real video whenever the list is not empty. The saved pause
                        // position is reset below so playback starts from the beginning.
                        videoData = listener.getAlbums().get(0).videoFiles.get(0);
                    } else if(type == 2){
                        videoData = adapter.getFileAt(0);
                    } else {
                        videoData = adapter.getFileList().get(0);
                    }
                    PrefStore.savePausePosition(getContext(), 0);
                } else {
                    videoData = latestVideo;
                    // The pause position is stored for the current file, which is unset after a restart.
                    PlaybackManager.getInstance(getContext()).setCurrentFile(videoData);
                    if(videoData.duration < 5000) {
                        //文件总时长小于5秒
                        PrefStore.savePausePosition(getContext(), 0);
                    } else {
                        //在播放历史记录中读取一下播放位置
                        long pausePosition = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE).getLong("pause_position", -1);
                        // Worked example: a duration of 60000 ms with a pause at 58000 ms leaves
                        // 2000 ms, under 5000, so 55000 is saved and playback resumes 5 s before
                        // the end. The default of -1 gives duration + 1, so the saved position is
                        // left as it is.
                        if (videoData.duration - pausePosition < 5000) {
                            PrefStore.savePausePosition(getContext(), videoData.duration - 5000);
                        }
                    }
                }

                // The player receives the chosen file as an extra keyed by the package name; the
                // shared album list is refreshed before the index within the album is computed and
                // the activity starts.
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putExtra(getContext().getPackageName() + ".videoData", videoData);
                copyListToPlayer();
                intent.putExtra(getContext().getPackageName() + ".positionInAlbum", PlaybackManager.getInstance(getContext()).indexInAlbum(videoData));
                startActivity(intent);
            }
        });

        adapter.setItemActionListener(new VideoListAdapter.OnItemActionListener() {
            // These fields live in the listener object and persist across taps: albumName is set
            // by folder taps in mode 1, and lastClickedPosition by video taps.
            private int lastClickedPosition = -1;
            String albumName;

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                try {
                    // Taps are ignored while the host activity reports that it is busy.
                    if (mainActivity.isBusy()) {
                        return;
                    }

                    if (type == 1) {
                        // The size check keeps get(position) within bounds; tapping the ad album
                        // entry does nothing.
                        if(adapter.getAlbumList() != null &&
                                position < adapter.getAlbumList().size() &&
                                adapter.getAlbumList().get(position).getStatus() == 1) {
                            //it is a ad item
                            return;
                        }

                        albumName = adapter.getAlbumName(position);
                        // The display type is set before openAlbum hands the folder to the host,
                        // and the options menu is rebuilt afterwards so it matches the folder
                        // view.
                        mainActivity.displayType = 2;
                        openAlbum(albumName, position);
                        mainActivity.invalidateOptionsMenu();

                        EventTracker.getInstance(getContext()).logEvent("CLICK_FOLDER", MainVideoListFragment.class.getSimpleName());
                    } else {
                        // A position without a file, or with the ad entry, is ignored.
                        VideoFileData videoFileData = adapter.getFileAt(position);
                        if (videoFileData == null || videoFileData.type == 1) return;

                        EventTracker.getInstance(getContext()).logEvent("CLICK_VIDEO", MainVideoListFragment.class.getSimpleName());

                        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                        intent.putExtra(getContext().getPackageName() + ".videoData", videoFileData);
                        copyListToPlayer();
                        intent.putExtra(getContext().getPackageName() + ".positionInAlbum", PlaybackManager.getInstance(getContext()).indexInAlbum(videoFileData));
                        if(!TextUtils.isEmpty(albumName) && !videoFileData.album.equals(albumName)) {
                            int adCount = position;
                        } else {
                            if(lastClickedPosition != -1) {
                                int adCount = position - lastClickedPosition;
                            }
                        }
                        startActivity(intent);
                        lastClickedPosition = position;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemCheckChanged(RecyclerView.ViewHolder holder, int position, boolean isChecked,
                                           int count) {
                // Worked example: 3 rows checked in a folder with 10 videos and an ad row gives
                // the title "3/10", because getVisibleCount leaves out the ad row.
                actionMode.setTitle(count + "/" + getVisibleCount());
            }
        });

        // Long presses on the ad row are ignored in every mode, using status for albums and type
        // for files.
        adapter.setItemLongClickListener((view, position) -> {
            if (type == 1) {
                if(adapter.getAlbumList().get(position).getStatus() == 1) {
                    return;
                }
            } else {
                if(adapter.getFileAt(position).type == 1) {
                    return;
                }
            }

            if(getActivity() == null) {
                return;
            }

            if (mainActivity.isBusy()) {
                // The adapter has already entered selection mode; without an action mode it
                // must leave it again.
                exitSelectionMode();
                return;
            }
            // A second long press while the action mode is open starts nothing new.
            if (actionMode != null) {
                return;
            }

            // startActionMode can return null, which is why the title below is set only when a
            // mode was created.
            actionMode = getActivity().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.selection_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Folders only offer delete; rename, share and encrypt are shown only in the
                    // two file modes.
                    menu.findItem(R.id.rename).setVisible(type != 1);
                    menu.findItem(R.id.share).setVisible(type != 1);
                    menu.findItem(R.id.encry).setVisible(type != 1);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   MenuItem item) {
                    // A copy is taken at click time because the delete dialog, the rename thread
                    // and the encrypt loop read the positions after mode.finish() has run
                    // exitSelectionMode.
                    final SparseBooleanArray selectedItems = adapter.getCheckedItems().clone();
                    final int id = item.getItemId();
                    switch (id) {
                        case R.id.delete:
                            if (selectedItems == null || getContext() == null || getContext().getContentResolver() == null) {
                                return true;
                            }
                            if (selectedItems.size() == 0) {
                                Toast.makeText(getContext(),
                                        R.string.nothing_selected, Toast.LENGTH_SHORT)
                                        .show();
                                return true;
                            }
                            // The confirmation text depends on the mode: folder deletion removes
                            // every video inside the selected folders.
                            int msgRes = type == 1?R.string.folder_delete_msg:R.string.file_delete_msg;
                            new android.support.v7.app.AlertDialog.Builder(getContext()).setTitle(R.string.delete).setMessage(msgRes)
                                    .setPositiveButton(R.string.ok,
                                            (dialog, which) -> {
                                                dialog.dismiss();
                                                // The dialog closes and the delete starts before the
                                                // action mode finishes; deleteSelected works only
                                                // from the copied positions.
                                                deleteSelected(selectedItems);
                                                mode.finish();
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            (dialog, which) -> {
                                                dialog.dismiss();
                                                if (type == 1) {
                                                    EventTracker.getInstance(getContext()).logEvent("FOLDER_DELETE_CANCEL", MainVideoListFragment.class.getSimpleName());
                                                } else {
                                                    EventTracker.getInstance(getContext()).logEvent("VIDEO_DELETE_CANCEL", MainVideoListFragment.class.getSimpleName());
                                                }
                                            })
                                    .show();
                            return true;
                        case R.id.share:
                            if (selectedItems == null) {
                                Toast.makeText(getContext(), "Share failed, try again !", Toast.LENGTH_SHORT).show();
                                mode.finish();
                                return true;
                            }
                            if (selectedItems.size() == 0) {
                                Toast.makeText(getContext(), "Nothing selected !", Toast.LENGTH_SHORT).show();
                                mode.finish();
                                return true;
                            }
                            Intent shareIntent = new Intent();
                            shareIntent.setType("video/*");
                            // A single file is sent with ACTION_SEND and one MediaStore URI built
                            // from its videoId, for example a videoId of 42 becomes
                            // EXTERNAL_CONTENT_URI plus "/42"; several files go as a URI list with
                            // ACTION_SEND_MULTIPLE.
                            if (selectedItems.size() == 1) {
                                shareIntent.setAction(Intent.ACTION_SEND);
                                int position = selectedItems.keyAt(0);
                                VideoFileData data = adapter.getFileAt(position);
                                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        String.valueOf(data.videoId));
                                log("uir:" + uri);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            } else {
                                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                ArrayList<Uri> uriList = new ArrayList<>();
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    int position = selectedItems.keyAt(i);
                                    VideoFileData data = adapter.getFileAt(position);
                                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            String.valueOf(data.videoId));
                                    uriList.add(uri);
                                }
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                            }
                            // The read grant lets the app chosen in the chooser open these content
                            // URIs.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video)));
                            EventTracker.getInstance(getContext()).logEvent("VIDEO_SHARE", MainVideoListFragment.class.getSimpleName());
                            return true;
                        case R.id.rename:
                            EventTracker.getInstance(getContext()).logEvent("FOLDER_RENAME", MainVideoListFragment.class.getSimpleName());
                            if (selectedItems == null || selectedItems.size() <= 0 || getContext() == null || getContext().getContentResolver() == null) {
                                return true;
                            }
                            View view = View.inflate(getContext(),
                                    R.layout.input_new_name_dlg, null);
                            final EditText editText = view.findViewById(R.id.editText);
                            // The name is pre-filled only for a single selection, and the text
                            // before the last dot is selected, so for "clip.mp4" typing replaces
                            // "clip" and keeps ".mp4".
                            if (selectedItems.size() == 1) {
                                VideoFileData data = adapter.getFileAt(selectedItems.keyAt(0));
                                if (!TextUtils.isEmpty(data.name)) {
                                    int dotIndex = data.name.lastIndexOf(".");
                                    editText.setText(data.name);
                                    if (dotIndex != -1) {
                                        editText.setSelection(0, dotIndex);
                                    }
                                }
                            }
                            editText.requestFocus();
                            // Captured before the dialog opens, so the positive button can reject
                            // a single rename that leaves the name unchanged.
                            final String originalName = editText.getText().toString().trim();

                            android.support.v7.app.AlertDialog renameDialog =
                                    new android.support.v7.app.AlertDialog.Builder(getContext()).setTitle(R.string.rename_file)
                                            .setView(view)
                                            .setPositiveButton(R.string.ok,
                                                    (dialog, which) -> {
                                                        newName = editText.getText().toString().trim();
                                                        // Rejected names only show a hint toast; the rename
                                                        // does not start and the action mode stays open.
                                                        if (TextUtils.isEmpty(newName)) {
                                                            Toast.makeText(getContext(), R.string.input_new_file_name_hint, Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                        if(selectedItems.size() == 1 && newName.equals(originalName)) {
                                                            Toast.makeText(getContext(), R.string.input_new_file_name_hint, Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }

                                                        dialog.dismiss();

                                                        try {
                                                            // The rename runs on a plain background thread, so
                                                            // file and provider work stays off the main thread;
                                                            // renameSelected posts its toasts and the list
                                                            // refresh back with runOnUiThread.
                                                            new Thread(() -> renameSelected(selectedItems)).start();
                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }

                                                        mode.finish();
                                                    })
                                            .setNegativeButton(R.string.cancel,
                                                    (dialog, which) -> {
                                                        dialog.dismiss();
                                                        mode.finish();

                                                        EventTracker.getInstance(getContext()).logEvent("VIDEO_RENAME_CANCEL", MainVideoListFragment.class.getSimpleName());
                                                    })
                                            .create();
                            renameDialog.show();
                            // The soft-input mode is set after show(), because the dialog's window
                            // exists only once it is shown.
                            renameDialog.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE));
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            return true;
                        case R.id.encry:
                            if (selectedItems != null && getContext() != null) {
                                if (selectedItems.size() == 0) {
                                    Toast.makeText(getContext(), R.string.nothing_selected, Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                                // Non-VIP users whose safe box has overflowed are sent to the
                                // purchase screen, and nothing is encrypted.
                                if (!UserPrefs.isVip(getContext())) {
                                    if(FileDeleter.getSafeBoxOverflow(getContext()) > 0) {
                                        Intent vipIntent = new Intent(getContext(), VipBuyActivity.class);
                                        vipIntent.putExtra("type_from", "safe_box_click_vip");
                                        startActivity(vipIntent);

                                        EventTracker.getInstance(getContext()).logEvent("SUB_SHOW_SAFE_BOX", "保险箱超过使用个数展示订阅");

                                        return true;
                                    }
                                }

                                // encryptVideo runs for each selected file on the main thread. The
                                // Handler closes the dialog 2 s after the loop ends and posts both
                                // refresh events so the safe box and the video list reload.
                                safeBoxDialog.show();
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    int position = selectedItems.keyAt(i);
                                    VideoFileData data = adapter.getFileAt(position);
                                    encryptVideo(data);
                                }
                                mode.finish();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        safeBoxDialog.dismiss();
                                        Toast.makeText(getActivity(), R.string.encry_finish, Toast.LENGTH_LONG).show();
                                        EventBus.getDefault().post(new SafeBoxRefreshEvent());
                                        EventBus.getDefault().post(new VideoRefreshEvent());

                                        EventTracker.getInstance(getContext()).logEvent("BOX_LOCK_SUCCESS","保险箱加密成功");
                                    }
                                }, 2000);
                            }

                            // Logged when the null checks fail and when the encryption path
                            // finishes; the empty-selection and purchase-screen paths return
                            // before reaching it.
                            EventTracker.getInstance(getContext()).logEvent("ALL_MORE_CLICK_LOCK","首页更多点击加密");

                            return true;
                        default:
                            // Returning false leaves menu items this callback does not know to
                            // other handlers.
                            return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Leaves selection mode and clears the field, so the next long press can open
                    // a new action mode; onStop reaches this through actionMode.finish().
                    exitSelectionMode();
                    actionMode = null;
                }
            });
            if (actionMode != null) {
                actionMode.setTitle("1/" + getVisibleCount());
            }
        });
    }

    /**
     * Returns the adapter's row count minus one when an ad row is present. Worked example: 8
     * folders plus the ad give 9 items and a count of 8. Any exception, such as a stale index in
     * mode 2, yields 0.
     */
    private int getVisibleCount() {
        try {
            int count = 0;
            if (type == 2) {
                List<VideoFileData> videos = adapter.getAlbumList().get(index).videoFiles;
                if(adapter.containsAd(videos)) {
                    count = adapter.getItemCount() - 1;
                } else {
                    count = adapter.getItemCount();
                }
            } else if (type == 1) {
                if(adapter.hasAlbumAd()) {
                    count = adapter.getItemCount() - 1;
                } else {
                    count = adapter.getItemCount();
                }
            } else if (type == 3) {
                List<VideoFileData> videos = adapter.getFileList();
                if(adapter.containsAd(videos)) {
                    count = adapter.getItemCount() - 1;
                } else {
                    count = adapter.getItemCount();
                }
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Refills the static PlaybackManager.albums from the adapter's albums, creating the list the
     * first time. clear and addAll keep the same list object for anyone already holding it, and
     * any status-1 ad album is copied along with the rest.
     */
    private void copyListToPlayer() {
        if (PlaybackManager.albums == null) {
            PlaybackManager.albums = new ArrayList<>();
        }
        PlaybackManager.albums.clear();
        PlaybackManager.albums.addAll(adapter.getAlbumList());
    }

    @SuppressLint("CheckResult")
    private void deleteSelected(SparseBooleanArray selectedItems) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getString(R.string.deleting));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        swipeRefreshLayout.setEnabled(false);
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                performDelete(selectedItems);
                emitter.onNext(new Object());
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // After detachment the callback stops here, before touching the views
                            // or the adapter.
                            if (isDetached()) {
                                return;
                            }
                            swipeRefreshLayout.setEnabled(true);
                            dialog.dismiss();
                            adapter.notifyDataSetChanged();
                            updateEmptyView();

                            if(type == 1) {
                                EventTracker.getInstance(getContext()).logEvent("FOLDER_DELETE_SUCCESS", MainVideoListFragment.class.getSimpleName());
                            } else {
                                EventTracker.getInstance(getContext()).logEvent("VIDEO_DELETE_SUCCESS", MainVideoListFragment.class.getSimpleName());
                            }
                        }
                        , Throwable::printStackTrace);
    }

    /**
     * Runs on an io thread. result is filled by findVolumeForPath as [0] volume id, [1] description,
     * [2] path, which is the order findPermittedUri reads. Files for which findVolumeForPath
     * returns false are deleted directly through java.io.File.
     */
    private void performDelete(SparseBooleanArray selectedItems) {
        // A single array is reused for every file, and each findVolumeForPath call overwrites it
        // before it is read.
        String[] result = new String[3];
        boolean isFileDeletePermitted;
        // Resets the flag so that a permission dialog raised during this delete logs the delete
        // events rather than the rename ones.
        renaming = false;
        if (type == 2 || type == 3) {
            try {
                EventTracker.getInstance(getContext()).logEvent("VIDEO_DELETE", MainVideoListFragment.class.getSimpleName());
                for (int i = 0; i < selectedItems.size(); i++) {
                    int position = selectedItems.keyAt(i);
                    VideoFileData data = adapter.getFileAt(position);
                    // Ad entries skip the volume lookup and reach deleteFile, which returns at
                    // once for them.
                    isFileDeletePermitted = data.type != 1 && StorageVolumes.findVolumeForPath(getContext(), data.path, result);
                    if (!isFileDeletePermitted) {
                        deleteFile(data);
                        continue;
                    }
                    Uri permittedUri = findPermittedUri(result);
                    // Without a matching grant, findPermittedUri has already shown the permission
                    // dialog; returning here stops the remaining files and also skips removing the
                    // adapter rows below.
                    if (permittedUri == null) {
                        return;
                    }
                    FileUtils.deleteVideoFile(getContext(), permittedUri, result[2], data.path, data.videoId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 1) {
            EventTracker.getInstance(getContext()).logEvent("FOLDER_DELETE", MainVideoListFragment.class.getSimpleName());
            for (int i = 0; i < selectedItems.size(); i++) {
                int position = selectedItems.keyAt(i);
                // In folder mode every file listed in each selected folder is deleted, not the
                // folder entry alone.
                List<VideoFileData> files = adapter.getFilesInAlbum(position);
                for (int j = 0; j < files.size(); j++) {
                    VideoFileData data = files.get(j);
                    isFileDeletePermitted = data.type != 1 && StorageVolumes.findVolumeForPath(getContext(), data.path, result);
                    if (!isFileDeletePermitted) {
                        deleteFile(data);
                        continue;
                    }
                    Uri permittedUri = findPermittedUri(result);
                    if (permittedUri == null) {
                        return;
                    }
                    FileUtils.deleteVideoFile(getContext(), permittedUri, result[2], data.path, data.videoId);
                }
            }
        }
        // Rows are collected first and removed afterwards, so removals cannot shift positions
        // still to be read: with positions 1 and 3 selected, removing row 1 first would move the
        // old row 3 to index 2.
        if (type == 2 || type == 3) {
            List<VideoFileData> deleteList = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                int position = selectedItems.keyAt(i);
                VideoFileData data = adapter.getFileAt(position);
                if(data.type != 1) {
                    deleteList.add(data);
                }
            }
            for (int i = 0; i < deleteList.size(); i++) {
                adapter.removeFile(deleteList.get(i));
            }
            deleted = true;
        } else if (type == 1) {
            List<VideoAlbumData> deleteList = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                int position = selectedItems.keyAt(i);
                // Folder entries are removed by object after all of them have been collected,
                // which works the same way as the file rows.
                deleteList.add(adapter.getAlbumList().get(position));
            }
            for (int i = 0; i < deleteList.size(); i++) {
                adapter.getAlbumList().remove(deleteList.get(i));
            }
        }
    }

    /**
     * Deletes through java.io.File and, only when that succeeds, removes the MediaStore row by
     * videoId. A file that no longer exists is skipped without touching the provider.
     */
    private void deleteFile(VideoFileData data) {
        if (data.type == 1) return;
        File file = new File(data.path);
        if (file.exists()) {
            if (file.delete()) {
                int count = FileUtils.deleteVideoRow(getContext().getContentResolver(),
                        data.videoId);
                if (count > 0) log("delete row: " + count);
            } else {
                log("delete failed: " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Turns off the adapter's selection mode and redraws it; it is called when the action mode
     * ends and when a long press comes while the activity is busy.
     */
    private void exitSelectionMode() {
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first persisted tree grant whose path contains the volume id or starts with the
     * volume path. If none matches, it shows the SD permission dialog and returns null, so the
     * caller must stop.
     */
    private Uri findPermittedUri(String[] volume) {
        // Returns null without showing a dialog when the fragment is no longer attached, and the
        // caller then stops.
        if (getContext() == null || getActivity() == null) {
            return null;
        }
        List<UriPermission> list = getActivity().getContentResolver()
                .getPersistedUriPermissions();
        String volumeId = volume[0];
        String description = volume[1];
        String volumePath = volume[2];
        for (int i = 0; i < list.size(); i++) {
            UriPermission permission = list.get(i);
            Uri uri = permission.getUri();
            // A grant matches when its tree path contains the volume id, for example
            // "/tree/1A2B-3C4D:" for id "1A2B-3C4D", or else when it starts with the volume's
            // path; the first match wins.
            boolean isHasPersistent = uri.getPath()
                    .contains(volumeId);
            if (!isHasPersistent) {
                isHasPersistent = uri.getPath()
                        .startsWith(volumePath);
            }
            if (isHasPersistent) {
                log("isReadPermission:" + permission.isReadPermission() + "\n");
                log("isWritePermission:" + permission.isWritePermission() + "\n");
                log(permission.toString() + "\n");
                log("getPersistedTime:" + new SimpleDateFormat("yyy/MM/dd HH:mm",
                        Locale.getDefault()).format(new Date(permission.getPersistedTime())) + "\n");
                log(uri + " isHasPersistent:" + true + "\n");
                return uri;
            }
        }
        // The dialog is raised through runOnUiThread inside showSdPermissionDialog, because the
        // callers run on background threads.
        showSdPermissionDialog(description);
        log("Only has primary storage volume:" + description + "\n");
        return null;
    }

    private void openDocumentTree() {
        // Asks the system picker for a folder tree with read, write and persistable grants;
        // request code 102 is the one onActivityResult checks.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = resultData.getData();
                log("RESULT_OK\n");
                log("uri origin：" + uri + "\n");
                String uriStr = "uri is NULL";
                if (uri != null) {
                    uriStr = uri.toString();
                }
                try {
                    // The decoded string is only logged; the checks below decode the URI again for
                    // themselves.
                    String decodeUri = URLDecoder.decode(uriStr, "utf-8");
                    log("uri URLDecoded：" + decodeUri + "\n");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (uri != null) {
                    ArrayList<StorageVolumes.VolumeInfo> volumes = StorageVolumes.getVolumes(getContext());
                    for (int i = 0; i < volumes.size(); i++) {
                        StorageVolumes.VolumeInfo volume = volumes.get(i);
                        log("volume===>" + volume.toString());
                        String volumeId = volume.getUuid();
                        // Only secondary volumes with a UUID are checked; the primary volume and
                        // volumes without an id are skipped.
                        if (volumeId == null || volume.isPrimary()) {
                            continue;
                        }
                        try {
                            String decodeUri = URLDecoder.decode(uri.toString(), "utf-8");
                            // Worked example: "…/tree/1A2B-3C4D%3A" decodes to exactly the root
                            // URI and is accepted, while "…/tree/1A2B-3C4D%3AMovies" is a
                            // subfolder, so the dialog is shown again and no grant is kept.
                            if (decodeUri.contains(volumeId)) {
                                String rootUri = "content://com.android.externalstorage.documents/tree/" + volumeId + ":";
                                // a folder inside the volume was picked instead of its root
                                if (!rootUri.equals(decodeUri)) {
                                    String volumeDescription = volume.getDescription();
                                    showSdPermissionDialog(volumeDescription);
                                    return;
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Persisting read and write makes the grant survive restarts, where
                    // findPermittedUri finds it through getPersistedUriPermissions. The delete or
                    // rename that asked for it is not repeated here; the user runs it again.
                    getActivity().getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    log(" uri is null");
                }
            } else {
                log("RESULT_CANCELED\n");
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showSdPermissionDialog(String volumeDescription) {

        // The event key follows the mode and the renaming flag, so a folder delete, a video rename
        // and a video delete are logged separately.
        EventTracker.getInstance(getContext()).logEvent(type == 1 ? "FOLDER_DELETE_SDTOAST" : (renaming?"VIDEO_RENAME_SDTOAST":"VIDEO_DELETE_SDTOAST"), volumeDescription);

        final boolean isFolder = type == 1;

        if (getActivity() == null) {
            return;
        }

        // Built inside runOnUiThread because callers such as performDelete and renameSelected
        // reach this from background threads; OK opens the document-tree picker.
        getActivity().runOnUiThread(() -> new AlertDialog.Builder(getContext()).setTitle(R.string.sd_permission)
                .setMessage(
                        getString(R.string.sd_permission_msg, volumeDescription))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    openDocumentTree();

                    EventTracker.getInstance(getContext()).logEvent(isFolder ? "FOLDER_DELETE_SDTOAST_OK" : (renaming?"VIDEO_RENAME_SDTOAST_OK":"VIDEO_DELETE_SDTOAST_OK"), volumeDescription);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    EventTracker.getInstance(getContext()).logEvent(isFolder ? "FOLDER_DELETE_SDTOAST_CANCEL" : (renaming?"VIDEO_RENAME_SDTOAST_CANCEL":"VIDEO_DELETE_SDTOAST_CANCEL"), volumeDescription);
                })
                .show());
    }

    /**
     * Runs on the background thread started by the rename dialog and renames each selected file in
     * selection order, either through a document-tree grant or with java.io.File.
     */
    private void renameSelected(SparseBooleanArray selectedItems) {
        renaming = true;
        for (int i = 0; i < selectedItems.size(); i++) {
            int position = selectedItems.keyAt(i);
            VideoFileData data = adapter.getFileAt(position);
            if (data.type == 1) return;
            File file = new File(data.path);
            log(" canWrite:" + file.canWrite());
            String[] result = new String[3];
            // A fresh array is filled for each file; when the lookup succeeds, the rename goes
            // through the persisted tree URI instead of java.io.File.
            boolean onSecondaryVolume = StorageVolumes.findVolumeForFile(getContext(), file, result);
            if (onSecondaryVolume) {
                Uri permittedUri = findPermittedUri(result);
                if (permittedUri == null) {
                    return;
                }
                String name = newName;
                // Worked example: newName "trip" with 3 selected files gives "trip(1)", "trip(2)"
                // and "trip(3)", and when the name has no dot the source extension is added, as in
                // "trip(1).mp4".
                if (selectedItems.size() > 1) {
                    name = newName + String.format(Locale.getDefault(), "(%d)", i + 1);
                }
                if (name.lastIndexOf(".") == -1) {
                    name = name + FileUtils.getExtensionWithDot(data.path);
                }
                boolean success = FileUtils.renameVideoFile(getContext(), permittedUri, result[2],
                        data.path, data.videoId, name);
                if (success) {
                        // The entry's path and name are updated in place, so the final adapter
                        // refresh shows the new name.
                        data.path = FileUtils.replaceFileName(data.path, name);
                        data.name = name;

                    EventTracker.getInstance(getContext()).logEvent("VIDEO_RENAME_SUCCESS", MainVideoListFragment.class.getSimpleName());
                } else {
                    EventTracker.getInstance(getContext()).logEvent("VIDEO_RENAME_FAILED", MainVideoListFragment.class.getSimpleName());

                    if(getActivity() != null) {
                        getActivity().runOnUiThread(() -> Toast.makeText(getContext(),
                                "2131624183" + " for " + file.getName(),
                                Toast.LENGTH_SHORT).show());
                    }
                }
            } else {
                String ext = FileUtils.getExtensionWithDot(data.path);
                // A typed name with a dot keeps its own extension: "a.b" renamed as the second of
                // several files becomes "a.b(2)", while "trip" on an .mp4 file becomes
                // "trip(2).mp4".
                boolean isNewHasExtension = newName.lastIndexOf(".") != -1;
                if (isNewHasExtension) {
                    ext = "";
                }
                String finalName;
                if (selectedItems.size() > 1) {
                    finalName = newName + String.format(Locale.getDefault(), "(%d)" + ext, i + 1);
                } else {
                    finalName = newName + ext;
                }
                String newPath = FileUtils.replaceFileName(data.path, finalName);
                // renameTo would replace a file that already has the new name.
                boolean isSuccess = !new File(newPath).exists() && file.renameTo(new File(newPath));
                if (isSuccess) {
                    if (getActivity() != null) {
                        // The MediaStore row is updated with the new path and name, and the
                        // in-memory entry follows, so the provider and the list agree.
                        FileUtils.updateVideoRow(getActivity().getContentResolver(), newPath,
                                data.videoId, finalName);
                        log("renameTo true: " + newPath);
                            data.path = newPath;
                            data.name = finalName;
                    }

                    EventTracker.getInstance(getContext()).logEvent("VIDEO_RENAME_SUCCESS", MainVideoListFragment.class.getSimpleName());
                } else {
                    EventTracker.getInstance(getContext()).logEvent("VIDEO_RENAME_FAILED", MainVideoListFragment.class.getSimpleName());

                    if(getActivity() != null) {
                        getActivity().runOnUiThread(() -> Toast.makeText(getContext(),
                                "2131624183" + " for " + file.getName(),
                                Toast.LENGTH_SHORT).show());
                    }
                    log("renameTo false: " + newPath);
                }
            }
        }
        // One refresh is posted to the main thread after the loop, instead of one per file.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Flattens the files of every non-ad album from the host into one list, in album order. Worked
     * example: albums A with 2 files, the ad entry and B with 3 files give 5 files. An empty host
     * gives an empty list; an exception gives null.
     */
    private List<VideoFileData> getPlayableFiles() {
        try {
            List<VideoFileData> playableFiles = new ArrayList<>();
            if(listener.getAlbums() != null && listener.getAlbums().size() > 0) {
                for(VideoAlbumData videoAlbumData : listener.getAlbums()) {
                    if(videoAlbumData.getStatus() != 1) {
                        playableFiles.addAll(videoAlbumData.videoFiles);
                    }
                }
            }
            return playableFiles;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lists must be set before refreshPlaceholder, which reads them to place the ad row;
        // mode 3 also needs its flat list built from the same albums.
        adapter.setAlbumList(listener.getAlbums());
        if (type == 3) {
            adapter.setFileList(getPlayableFiles());
        }

        refreshPlaceholder(true);

        if (type == 2 && getActivity() != null) {
            // Only the single-folder view shows the up arrow and uses the folder name as the
            // title.
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayUseLogoEnabled(false);
                actionbar.setDisplayShowTitleEnabled(true);
                String title = album;
                actionbar.setTitle(title);
            }
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        // After onDestroyView unbinds the views this field is null, so calls that arrive late,
        // such as the delete callback, do nothing.
        if(empty_textView == null) {
            return;
        }
        // The count includes any ad row, so the empty text appears only when the adapter has no
        // rows at all.
        if (adapter.getItemCount() == 0) {
            if(type == 1) {
                EventTracker.getInstance(getContext()).logEvent("NO_FOLDER", MainVideoListFragment.class.getSimpleName());
                empty_textView.setText(R.string.empty_video_list);
            } else {
                empty_textView.setText(R.string.empty_video_list_in_folder);
            }
            empty_textView.setVisibility(View.VISIBLE);
        } else {
            empty_textView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the fragment is detached; otherwise the host switches to the folder first,
     * then the interstitial is shown.
     */
    public void openAlbum(String albumName, int clickedPosition) {
        if (listener != null) {
            listener.onAlbumSelected(albumName, clickedPosition);
            showInterstitialAd();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs before the interface check, so a host that is not MainActivity fails here
        // with ClassCastException rather than with the message below.
        mainActivity = (MainActivity) context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null; methods that read it from here on throw, and most of
        // them catch and print that.
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The adapter's thumbnail executor is shut down with the view; setupViews creates a new
        // adapter when the view is built again.
        adapter.getThumbnailExecutor().shutdown();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reports whether a video delete in mode 2 or 3 has removed rows from this fragment's list.
     */
    public boolean hasDeletedItems() {
        return deleted;
    }

    /**
     * Also refreshes the player's shared list, so it matches the updated list. The all-videos
     * view rebuilds its flat list from the reloaded albums. An open folder is found again by its
     * name, as the reloaded albums hold no ad entry; a folder that is gone goes back to the list.
     */
    public void refreshList() {
        if (adapter != null) {
            if (type == 2) {
                // A linear scan keeps the last album whose name matches; -1 means the folder is
                // gone.
                index = -1;
                for (int i = 0; i < adapter.getAlbumList().size(); i++) {
                    if (album.equals(adapter.getAlbumList().get(i).albumName)) index = i;
                }
                if (index < 0) {
                    mainActivity.onBackPressed();
                    return;
                }
                adapter.setSelectedAlbum(album, index);
            }
            if (type == 3) {
                adapter.setFileList(getPlayableFiles());
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
            // The player's shared list is refilled last, so it takes the updated albums.
            copyListToPlayer();
        }
    }

    @Override
    public void onRefresh() {
        // The mode number is part of the event name, so each view logs its refreshes under its own
        // key.
        EventTracker.getInstance(getContext()).logEvent("REFRESH FRAGMENT LIST "+type, MainVideoListFragment.class.getSimpleName());

        // The reload goes to the host's helper; this fragment does not change its list here.
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).helper.refresh(false, "");
        }
    }

    /**
     * Moves one video into the safe box under a random UUID name in the app's video directory and
     * records the mapping in the file_info table.
     */
    private void encryptVideo(VideoFileData data) {
        String newName = UUID.randomUUID().toString();
        String videoPath = AppDirs.getVideoDir() + newName;

        // The thumbnail is taken from the cache or decoded from the source path before
        // moveToSafeBox runs, so it is read from the original location.
        Bitmap bitmap = BitmapCache.get(data.path);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(data.path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                BitmapCache.put(data.path, bitmap);
            }
        }

        byte factor = SafeBoxFiles.moveToSafeBox(data.path, videoPath);
        // Only a positive factor counts as success; otherwise no scan, thumbnail or database row
        // is made. The scan broadcast for the old path asks the media scanner to check that file
        // again.
        if (factor > 0) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + data.path));
            getActivity().sendBroadcast(scanIntent);

            // With no thumbnail the row stores an empty thumb path.
            String thumbFilePath = "";
            if (bitmap != null) {
                thumbFilePath = AppDirs.getThumbDir() + newName + ".jpg";
                AppDirs.saveBitmap(thumbFilePath, bitmap);
            }
            SQLiteDatabase db = FileDatabaseHelper.getInstance(getActivity()).getWritableDatabase();
            // Old path, new path, thumbnail, the returned factor and the duration are stored
            // together in one row, with bound arguments rather than values pasted into the SQL.
            db.execSQL("insert into file_info(old_file_path,new_file_path,thumb_path,factor,duration) values(?,?,?,?,?)", new Object[]{data.path, videoPath, thumbFilePath,
                    factor, data.duration});
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Finishing the action mode runs onDestroyActionMode, which leaves selection mode and
        // clears the field.
        if(actionMode != null) {
            actionMode.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuy(VipChangedEvent event) {
        // Delivered on the main thread, so the placeholder helpers can redraw the list; after a
        // purchase the VIP check drops the ad row.
        refreshPlaceholder(true);
    }

    /**
     * The host activity must implement this; onAttach throws otherwise. getAlbums supplies every
     * list in this fragment, and onAlbumSelected receives folder taps.
     */
    public interface OnFragmentInteractionListener {
        List<VideoAlbumData> getAlbums();

        void onAlbumSelected(String name, int clickedPosition);
    }
}
