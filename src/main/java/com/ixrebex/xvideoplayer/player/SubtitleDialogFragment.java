/*
 * Arguments and the stored choice fill the views in onCreateView, and showLayout then switches
 * among three panels: the start panel, a list panel and the search form. The list panel's
 * RecyclerView draws the shared rows list, which listLocalSubtitles fills with folder files and
 * search fills with service results; onlineRows records which, so a row tap either selects a local
 * path or starts a download. Network work runs through one Rx job held in request, on an io thread
 * with results on the main thread, and each new job disposes the last. Both routes end in
 * selectSubtitle, which saves the choice and returns to the start panel.
 */
package com.ixrebex.xvideoplayer.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.event.SubtitleSwitchEvent;
import com.ixrebex.xvideoplayer.util.FileUtils;
import com.ixrebex.xvideoplayer.util.PrefStore;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging.android.util.Logger;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The player's subtitle menu for one video (arguments "filePath", "fileName"): choose a .srt, .ass
 * or .ssa file beside the video, turn subtitles on or off, or search the subtitle service and
 * download one, which is unzipped beside the video and chosen like a local file. A choice is
 * stored per video path with PrefStore, which tells the player to parse it.
 */
public class SubtitleDialogFragment extends DialogFragment {
    /**
     * The subtitle service: GET search?query=&lang= answers a JSON array of {"id", "name", "lang"};
     * GET download?id= answers a zip holding the subtitle file under that name. The host is a
     * placeholder that a setting of the machine points at the service.
     */
    static final String SUBTITLE_SERVICE_URL = "http://subtitle.backend.example:8096/";

    TextView mLocalSubtitle;
    TextView mDownloadFromNetwork;
    TextView mPathTv;
    TextView mLanguageSelectionTv;
    TextView mToggleSubtitle;
    TextInputEditText mEditTextSubtitle;
    FrameLayout viewSwitcher;
    LinearLayout mLocalSubtitleLayout;
    LinearLayout mDownloadLayout;
    LinearLayout mChooseLayout;
    RecyclerView mFileRCV;
    ImageView mClearTextIv;

    private Unbinder unbinder;
    private String filePath;
    private String fileName;
    /** Rows of fileRCV: {shown name, local path} or, after a search, {file name, service id}. */
    private final List<String[]> rows = new ArrayList<>();
    /**
     * True when rows hold search results, so a tap downloads by id; false when they hold local
     * files, so a tap selects the path at once.
     */
    private boolean onlineRows;
    /**
     * The single running background job, a search or a download; replacing it disposes the old
     * one, so a late search result can't overwrite rows after a download has started.
     */
    private Disposable request;
    /**
     * Created on first use by client() and reused for every request this fragment makes.
     */
    private OkHttpClient client;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subtitle, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if (args != null) {
            filePath = args.getString("filePath");
            fileName = args.getString("fileName");
        }
        Context context = getContext();
        // The stored subtitle for this video is looked up with the video path as key; an empty
        // value shows the none-selected text instead.
        String current = PrefStore.getPrefString(context, filePath);
        mPathTv.setText(TextUtils.isEmpty(current) ? getString(R.string.subtitle_none_selected) : current);
        updateToggleText();

        // The search field starts with the file name minus its last extension, e.g.
        // "clip.part1.mp4" gives "clip.part1".
        mEditTextSubtitle.setText(fileName != null ? FilenameUtils.getBaseName(fileName) : "");
        mClearTextIv.setOnClickListener(v -> mEditTextSubtitle.setText(""));
        // The same PrefStore lookup supplies the lang parameter in search, so the label and the
        // request draw on one code.
        String langCode = PrefStore.getSearchLangCode(context, FileUtils.getLocaleLanguage(context));
        mLanguageSelectionTv.setText(PrefStore.getSearchLang(context, new Locale(langCode).getDisplayLanguage()));
        mLanguageSelectionTv.setOnClickListener(v -> chooseLanguage());

        mFileRCV.setLayoutManager(new LinearLayoutManager(context));
        mFileRCV.setAdapter(adapter);
        // The dialog always opens on the start panel, whatever was shown last time.
        showLayout(mChooseLayout);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing before unbinding stops a pending search or download from delivering into views
        // that are about to go away.
        if (request != null) request.dispose();
        super.onDestroyView();
        unbinder.unbind();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.localSubtitle:
                listLocalSubtitles();
                break;
            case R.id.downloadFromNetwork:
                showLayout(mDownloadLayout);
                break;
            case R.id.toggleSubtitle:
                toggleSubtitle();
                break;
            case R.id.okBtn:
                // In the download view OK searches; elsewhere it closes the dialog.
                if (mDownloadLayout.getVisibility() == View.VISIBLE) {
                    search();
                } else {
                    dismiss();
                }
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void showLayout(View shown) {
        // After each call exactly one of the three panels is visible; the others are GONE, so they
        // take no space.
        for (View layout : new View[]{mChooseLayout, mLocalSubtitleLayout, mDownloadLayout}) {
            layout.setVisibility(layout == shown ? View.VISIBLE : View.GONE);
        }
    }

    private void updateToggleText() {
        mToggleSubtitle.setText(PrefStore.isSubtitleOpen(getContext())
                ? R.string.subtitle_turn_off : R.string.subtitle_turn_on);
    }

    private void toggleSubtitle() {
        // The new state is the inverse of the stored one, and it is saved before posting, so a
        // subscriber reading PrefStore sees the same value the event carries.
        boolean open = !PrefStore.isSubtitleOpen(getContext());
        PrefStore.setSubtitleOpen(getContext(), open);
        EventBus.getDefault().post(new SubtitleSwitchEvent(open));
        updateToggleText();
    }

    private void listLocalSubtitles() {
        rows.clear();
        onlineRows = false;
        // Only the video's own folder is scanned, not subfolders; a path with no parent, or a
        // folder listFiles can't read, gives an empty list.
        File dir = new File(filePath).getParentFile();
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            // Files sort by their path, so the order is stable from one opening to the next.
            Arrays.sort(files);
            for (File file : files) {
                // Lowercasing with Locale.ROOT lets "Movie.SRT" match as well; the isFile check
                // drops folders whose names end in a subtitle extension.
                String extension = FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT);
                if (file.isFile() && ("srt".equals(extension) || "ass".equals(extension) || "ssa".equals(extension))) {
                    rows.add(new String[]{file.getName(), file.getPath()});
                }
            }
        }
        // The adapter is refreshed before the panel switch, and an empty result still switches
        // panels before the toast.
        adapter.notifyDataSetChanged();
        showLayout(mLocalSubtitleLayout);
        if (rows.isEmpty()) {
            Toast.makeText(getContext(), R.string.subtitle_no_local, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the subtitle for this video with the charset its bytes show, which turns subtitles on
     * and tells the player; the dialog goes back to its first view, showing the path.
     */
    private void selectSubtitle(String subtitlePath) {
        // If the encoding can't be read, the error is logged and the charset is saved as null.
        String charset = null;
        try {
            charset = com.github.dnbn.submerge.api.utils.FileUtils.guessEncoding(new File(subtitlePath));
        } catch (IOException e) {
            Logger.log(e);
        }
        PrefStore.saveSubtitleSelection(getContext(), filePath, subtitlePath, subtitlePath, charset);
        mPathTv.setText(subtitlePath);
        // The toggle label is re-read because saving a selection can change the stored on/off
        // state.
        updateToggleText();
        showLayout(mChooseLayout);
    }

    private void chooseLanguage() {
        // Every ISO two-letter code is sorted case-insensitively by its display name in the device
        // locale, and names is filled in the same order, so names[i] and codes[i] always match.
        List<String> codes = new ArrayList<>(Arrays.asList(Locale.getISOLanguages()));
        Collections.sort(codes, (a, b) -> new Locale(a).getDisplayLanguage().compareToIgnoreCase(new Locale(b).getDisplayLanguage()));
        String[] names = new String[codes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new Locale(codes.get(i)).getDisplayLanguage();
        }
        new AlertDialog.Builder(getContext(), R.style.MyDark)
                .setTitle(R.string.subtitle_language)
                .setItems(names, (dialog, which) -> {
                    // Name and code are stored together; search reads the code back, while the
                    // label shows the name.
                    PrefStore.saveSearchLang(getContext(), names[which], codes.get(which));
                    mLanguageSelectionTv.setText(names[which]);
                })
                .show();
    }

    private OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    private void search() {
        // Trimming means a query of only spaces counts as empty, and nothing is sent.
        String query = mEditTextSubtitle.getText() != null ? mEditTextSubtitle.getText().toString().trim() : "";
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(getContext(), R.string.subtitle_enter_query, Toast.LENGTH_SHORT).show();
            return;
        }
        Context context = getContext();
        // HttpUrl encodes each parameter, e.g. query "my movie" with lang "en" becomes
        // search?query=my%20movie&lang=en.
        HttpUrl url = HttpUrl.parse(SUBTITLE_SERVICE_URL + "search").newBuilder()
                .addQueryParameter("query", query)
                .addQueryParameter("lang", PrefStore.getSearchLangCode(context, FileUtils.getLocaleLanguage(context)))
                .build();
        // Cancelling the running job first means only the newest request can update rows or select
        // a file.
        if (request != null) request.dispose();
        // The callable runs on an io thread; any IOException or JSONException it throws, including
        // the one for a non-2xx status, reaches the error handler on the main thread.
        request = Observable.fromCallable(() -> {
            List<String[]> results = new ArrayList<>();
            // try-with-resources closes the response even when parsing throws.
            try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("search answered " + response.code());
                JSONArray array = new JSONArray(response.body().string());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject result = array.getJSONObject(i);
                    // Each result becomes {name, id}, the order the row tap passes to download; a
                    // missing key throws and fails the whole search.
                    results.add(new String[]{result.getString("name"), result.getString("id")});
                }
            }
            return results;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    // Rows are replaced only on success, so after an error the previous list stays
                    // on screen.
                    rows.clear();
                    rows.addAll(results);
                    onlineRows = true;
                    adapter.notifyDataSetChanged();
                    showLayout(mLocalSubtitleLayout);
                    if (results.isEmpty()) {
                        Toast.makeText(getContext(), R.string.subtitle_no_results, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    Logger.log(error);
                    Toast.makeText(getContext(), R.string.subtitle_service_error, Toast.LENGTH_SHORT).show();
                });
    }

    /** Downloads the zip, unzips it beside the video and chooses the file named in the result. */
    private void download(String name, String id) {
        // The archive is unpacked into the video's folder, so the downloaded file also shows up in
        // later local listings.
        File dir = new File(filePath).getParentFile();
        // One fixed cache file is reused for every download and deleted after unzipping.
        File zip = new File(getContext().getCacheDir(), "subtitle.zip");
        HttpUrl url = HttpUrl.parse(SUBTITLE_SERVICE_URL + "download").newBuilder()
                .addQueryParameter("id", id)
                .build();
        if (request != null) request.dispose();
        request = Observable.fromCallable(() -> {
            try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("download answered " + response.code());
                try (OutputStream out = new FileOutputStream(zip)) {
                    // The whole body is read into memory, then written out in one piece.
                    out.write(response.body().bytes());
                }
            }
            FileUtils.unzipArchive(zip.getPath(), dir.getPath(), true);
            zip.delete();
            // The file is looked up by the result's name under the video folder; if the archive
            // held it under another name, this throws and the failure toast appears.
            File subtitle = new File(dir, name);
            if (!subtitle.isFile()) throw new IOException(name + " is not in the archive");
            return subtitle.getPath();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::selectSubtitle, error -> {
                    Logger.log(error);
                    Toast.makeText(getContext(), R.string.subtitle_download_failed, Toast.LENGTH_SHORT).show();
                });
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The platform one-line layout has a TextView as its root, which is why itemView is
            // cast to TextView when binding.
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The row array is captured by the click listener at bind time; notifyDataSetChanged
            // after rows are replaced forces a rebind with fresh arrays.
            String[] row = rows.get(position);
            ((TextView) holder.itemView).setText(row[0]);
            holder.itemView.setOnClickListener(v -> {
                // onlineRows is read when tapped, and it changes only together with rows, so it
                // matches the rows on screen.
                if (onlineRows) {
                    download(row[0], row[1]);
                } else {
                    selectSubtitle(row[1]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    };
}
