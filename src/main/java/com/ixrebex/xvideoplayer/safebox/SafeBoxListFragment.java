/*
 * Shows the files held in the app's safe-box directory, lets the user select some and restore
 * them, and opens a picker for adding new ones. loadSafeBoxFiles rebuilds the shared item list
 * from the directory listing and the file_info table, then posts ResultData code 1001 saying
 * whether the box is empty. Callers redraw afterwards. Selection state lives in the adapter and is
 * driven by EventBus events (SelectModeEvent, ResultData 1002 and 1003), which are handled on the
 * main thread while the view exists.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixrebex.xvideoplayer.MainVideoListFragment;
import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.ads.FacebookInterstitialManager;
import com.ixrebex.xvideoplayer.ads.DefaultPriorityStartAdManager;
import com.ixrebex.xvideoplayer.ads.HighPriorityStartAdManager;
import com.ixrebex.xvideoplayer.ads.MidPriorityStartAdManager;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.database.FileDatabaseHelper;
import com.ixrebex.xvideoplayer.event.SelectModeEvent;
import com.ixrebex.xvideoplayer.event.FilesRestoredEvent;
import com.ixrebex.xvideoplayer.event.ResultData;
import com.ixrebex.xvideoplayer.event.SafeBoxRefreshEvent;
import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;
import com.ixrebex.xvideoplayer.safebox.util.SafeBoxFiles;
import com.ixrebex.xvideoplayer.safebox.model.SafeBoxItem;
import com.ixrebex.xvideoplayer.util.AppDirs;
import com.ixrebex.xvideoplayer.util.FileDeleter;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.ixrebex.xvideoplayer.util.UserPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SafeBoxListFragment extends Fragment {

    private static final String TAG = SafeBoxListFragment.class.getSimpleName();
    @BindView(R.id.ib_safe_box_add)
    ImageButton ibSafeBoxAdd;

    @BindView(R.id.rv_safe_box_list)
    RecyclerView rvSafeBoxList;

    @BindView(R.id.srl_safe_box)
    SwipeRefreshLayout srlSafeBox;

    @BindView(R.id.rl_safe_box_decry)
    RelativeLayout rlSafeBoxDecry;
    /**
     * The same list object is handed to the adapter, so loadSafeBoxFiles refills it in place and
     * only a notify is needed to redraw.
     */
    private List<SafeBoxItem> safeBoxFiles = new ArrayList<>();
    private MainVideoListFragment.OnFragmentInteractionListener fragmentListener;
    private SafeBoxListAdapter adapter;
    /**
     * Set in onCreateView and used in onDestroyView to release the bound views and their click
     * listeners.
     */
    Unbinder unbinder;
    private LoadingDialog decryptDialog;

    public SafeBoxListFragment() {
        // Required empty public constructor
    }

    public static SafeBoxListFragment newInstance() {
        return new SafeBoxListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_safe_box_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registration is tied to the view's lifetime, so the event handlers below only run while
        // the views they touch are bound.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupViews has to run first, because loadSafeBoxFiles clears the adapter's selection set
        // and needs the adapter to exist.
        setupViews();
        loadSafeBoxFiles();
        adapter.notifyDataSetChanged();
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViews() {
        adapter = new SafeBoxListAdapter(safeBoxFiles);
        rvSafeBoxList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvSafeBoxList.setAdapter(adapter);

        // Tapping a row calls SafeBoxFiles.encryptFile with the item's safe-box path and key. Only
        // if that returns true does it start the player, with the whole item as the "encryFile"
        // extra; on false it shows a failure toast.
        adapter.setItemClickListener(position -> {
            SafeBoxItem item = safeBoxFiles.get(position);
            boolean ret = SafeBoxFiles.encryptFile(item.getSafeBoxPath(), item.getKey());
            if (ret) {
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putExtra("encryFile", item);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.decry_fail, Toast.LENGTH_LONG).show();
            }
        });
        srlSafeBox.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        // A pull reloads synchronously and then stops the spinner, so the spinner clears as soon
        // as the reload returns.
        srlSafeBox.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSafeBoxFiles();
                adapter.notifyDataSetChanged();
                srlSafeBox.setRefreshing(false);
            }
        });
        decryptDialog = new LoadingDialog(getActivity(), getResources().getString(R.string.decrying));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A restore still in its 2 s delay must not dismiss the dialog on a dead window.
        decryptDialog.dismiss();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement the listener, which supplies the albums for the add
        // button; any other host fails at attach time.
        if (context instanceof MainVideoListFragment.OnFragmentInteractionListener) {
            fragmentListener = (MainVideoListFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @OnClick({R.id.ib_safe_box_add, R.id.rl_safe_box_decry})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_safe_box_add:
                // The ad check runs before the album check, so a tap can show an ad even when the
                // picker then does not open.
                showScreenAd();
                EventTracker.getInstance(getActivity()).logEvent("BOX_CLICK_SELECT", "保险箱点击选择文件");
                // The folder picker opens only when the host has at least one album; the list is
                // cast to ArrayList to match what start takes.
                if (fragmentListener.getAlbums().size() > 0) {
                    VideoFolderListActivity.start(getActivity(), (ArrayList) fragmentListener.getAlbums());
                } else {
                    Toast.makeText(getActivity(), R.string.empty_video_list, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_safe_box_decry:
                EventTracker.getInstance(getActivity()).logEvent("BOX_UNLOCK_CONFIRM", "解锁点解锁按钮");
                if (adapter.getSelectedPositions().size() > 0) {
                    decryptDialog.show();
                    // The restores run one after another on this thread before the delayed reload
                    // is scheduled. Positions index safeBoxFiles directly, which lines up because
                    // every reload also clears the selection.
                    for (int i : adapter.getSelectedPositions()) {
                        SafeBoxItem item = safeBoxFiles.get(i);
                        decryptFile(item);
                    }
                    // After a fixed 2 s delay the list is reloaded. The rows are redrawn by the
                    // SelectModeEvent(false) handler, whose setSelectMode calls notifyDataSetChanged
                    // and leaves selection mode. The context is kept, as the fragment may be
                    // detached by then.
                    Context context = getActivity();
                    new Handler().postDelayed(() -> {
                        decryptDialog.dismiss();
                        EventTracker.getInstance(context).logEvent("BOX_UNLOCK_SUCCESS", "解锁解密成功");
                        Toast.makeText(context, R.string.decry_finish, Toast.LENGTH_LONG).show();
                        loadSafeBoxFiles();
                        EventBus.getDefault().post(new SelectModeEvent(false));
                        EventBus.getDefault().post(new FilesRestoredEvent());
                    }, 2000);
                } else {
                    Toast.makeText(getActivity(), R.string.encry_none, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void loadSafeBoxFiles() {
        // Both the item list and the selection are cleared first, since old selected positions
        // would point at the wrong rows after a reload.
        safeBoxFiles.clear();
        adapter.getSelectedPositions().clear();
        File fileDir = new File(AppDirs.getSafeBoxDir());
        // With no safe-box directory the list stays empty, so the flag posted here is always true.
        if (!fileDir.exists()) {
            //通知保险箱是否为空
            ResultData resultData = new ResultData(1001);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSafeBoxEmpty", safeBoxFiles.isEmpty());
            resultData.setExtras(bundle);
            EventBus.getDefault().post(resultData);
            return;
        }
        String[] fileNames = fileDir.list();
        // Each file in the directory is matched to its database row by full path; a file with no
        // matching row is left out of the list.
        for (String name : fileNames) {
            Cursor cursor = FileDatabaseHelper.getInstance(getActivity())
                    .getReadableDatabase()
                    .rawQuery("select * from file_info where new_file_path = ?", new String[]{fileDir + File.separator + name});
            SafeBoxItem item = null;
            // If several rows share the path, each one overwrites the item, so the last row read
            // wins.
            while (cursor.moveToNext()) {
                item = new SafeBoxItem();
                String oldFilePath = cursor.getString(cursor.getColumnIndex("old_file_path"));
                int key = cursor.getInt(cursor.getColumnIndex("factor"));
                String newFilePath = fileDir + File.separator + name;
                String thumbPath = cursor.getString(cursor.getColumnIndex("thumb_path"));
                long duration = cursor.getInt(cursor.getColumnIndex("duration"));
                item.setOriginalPath(oldFilePath);
                // The factor column is narrowed to a byte, which keeps its low eight bits: 300
                // becomes 44 and 200 becomes -56.
                item.setKey((byte) key);
                item.setSafeBoxPath(newFilePath);
                item.setThumbnailPath(thumbPath);
                item.setDuration(duration);
            }
            cursor.close();
            if (item != null) {
                safeBoxFiles.add(item);
            }
        }
        // Code 1001 carries the emptiness flag under "isSafeBoxEmpty" and is posted after every
        // reload, as the early return does too.
        ResultData resultData = new ResultData(1001);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSafeBoxEmpty", safeBoxFiles.isEmpty());
        resultData.setExtras(bundle);
        EventBus.getDefault().post(resultData);
    }

    /**
     * SelectModeEvent switches selection mode. The adapter posts it on long press (true), and the
     * restore completion posts false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSafeBoxCheckShow(SelectModeEvent event) {
        // An event posted after registration but before setupViews has built the adapter is
        // dropped here.
        if (adapter != null) {
            setSelectMode(event.isEnabled());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSafeBoxRefresh(SafeBoxRefreshEvent event) {
        // Reloads and redraws on an outside request, skipped while the adapter is not yet built.
        if (adapter != null) {
            loadSafeBoxFiles();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSafeBoxOption(ResultData resultData) {
        switch (resultData.getCode()) {
            case 1002: //切换选择模式
                // Code 1002 flips the mode. The selection set is kept, so leaving and re-entering
                // the mode shows the same ticks.
                setSelectMode(!adapter.isSelectionMode());
                break;
            case 1003: //全选或取消全选
                if (adapter.isSelectionMode()) {
                    // Code 1003 acts only in selection mode. It clears all ticks when every row is
                    // already selected and otherwise adds every index. With 3 rows and row 1
                    // ticked, the set becomes {0, 1, 2}, and the next 1003 empties it.
                    if (adapter.getSelectedPositions().size() == safeBoxFiles.size()) {
                        adapter.getSelectedPositions().clear();
                    } else {
                        for (int i = 0; i < safeBoxFiles.size(); i++) {
                            adapter.getSelectedPositions().add(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void setSelectMode(boolean selectMode) {
        // In selection mode the add button is hidden and the restore bar shown, and the reverse
        // outside it; the notify redraws rows so checkboxes appear or hide.
        ibSafeBoxAdd.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        rlSafeBoxDecry.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(selectMode);
        adapter.notifyDataSetChanged();
    }

    private void decryptFile(SafeBoxItem item) {
        // Follow-up steps run only when the restore reports success: a media-scan broadcast for
        // the restored path, deletion of the thumbnail, and removal of the file_info row, so the
        // next reload no longer lists the item. On failure the item stays listed.
        boolean ret = SafeBoxFiles.restoreFromSafeBox(item.getOriginalPath(), item.getSafeBoxPath(), item.getKey());
        if (ret) {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + item.getOriginalPath())));
            File thumbFile = new File(item.getThumbnailPath());
            FileDeleter.deleteFile(thumbFile);
            FileDatabaseHelper.getInstance(getActivity())
                    .getWritableDatabase()
                    .execSQL("delete from file_info where new_file_path = ?", new Object[]{item.getSafeBoxPath()});
        }
    }

    /**
     * 展示屏幕广告（规则：每日打开前三次）
     */
    private void showScreenAd() {
        //首先判断记录的日期是否是当天
        boolean isCurrentDate = UserPrefs.isCurrentDate(getContext());
        int showCount = UserPrefs.getScreenAdsShowCount(getContext());
        if (!isCurrentDate) {   //不是当天,重置日期和次数
            UserPrefs.setCurrentDate(getContext(), System.currentTimeMillis());
            UserPrefs.setScreenAdsShowCount(getContext(), 0);
            showCount = 0;
        }
        LogUtil.error(TAG, "isCurrentDate:" + isCurrentDate + ",screenAdsShowCount:" + showCount);
        // An ad is tried only for non-VIP users, while the activity is not finishing, when the
        // start ad has not been shown, and while the day's count is 0, 1 or 2, which allows three
        // a day. The first loaded provider is shown, in the order high, mid, default, Facebook.
        // The count rises only when one is shown.
        if (!UserPrefs.isVip(getContext()) && !getActivity().isFinishing() && !MyApplication.getInstance().startAdShown && showCount <= 2) {
            if (HighPriorityStartAdManager.getInstance().isLoaded()) {
                HighPriorityStartAdManager.getInstance().show(getContext());
                UserPrefs.setScreenAdsShowCount(getContext(), ++showCount);
            } else if (MidPriorityStartAdManager.getInstance().isLoaded()) {
                MidPriorityStartAdManager.getInstance().show(getContext());
                UserPrefs.setScreenAdsShowCount(getContext(), ++showCount);
            } else if (DefaultPriorityStartAdManager.getInstance().isLoaded()) {
                DefaultPriorityStartAdManager.getInstance().show(getContext());
                UserPrefs.setScreenAdsShowCount(getContext(), ++showCount);
            } else if (FacebookInterstitialManager.getInstance().isLoaded()) {
                FacebookInterstitialManager.getInstance().show();
                UserPrefs.setScreenAdsShowCount(getContext(), ++showCount);
            }
        }
    }
}
