/*
 * Search screen over the folders handed in by the starting intent. A keyboard send, done or Enter
 * action runs a path search, fills the list and shows the empty text when nothing matches. Tapping
 * a result loads the same folders into PlaybackManager.albums and starts the player with the video
 * and its index in its folder. The search icon clears the field.
 */
package com.ixrebex.xvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixrebex.xvideoplayer.adapter.VideoFileAdapter;
import com.ixrebex.xvideoplayer.player.PlaybackManager;
import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_search)
    RecyclerView rvSearch;
    @BindView(R.id.empty_textView)
    TextView emptyTextView;
    private VideoFileAdapter adapter;

    /**
     * Read once in onCreate and used both for searching and for filling the player's folder list.
     */
    private ArrayList<VideoAlbumData> albumList;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        unbinder = ButterKnife.bind(this);
        // The starting intent must carry the list under "album_data", since search iterates it
        // with no null check.
        albumList = getIntent().getParcelableArrayListExtra("album_data");
        setupViews();
    }

    /**
     * Case-sensitive substring match on the path. Albums with status 1, albums without a file
     * list and files of type 1 are skipped. An empty query matches every remaining file.
     */
    private ArrayList<VideoFileData> search(String condition){
        // A new list per query, so each search replaces the previous results as a whole.
        ArrayList<VideoFileData> result = new ArrayList<>();
        for (VideoAlbumData videoAlbumData : albumList) {
            // An album with a null videoFiles list is skipped rather than iterated.
            if (videoAlbumData.getStatus() != 1
                    && videoAlbumData.videoFiles != null){
                for (VideoFileData videoFileData : videoAlbumData.videoFiles) {
                    if (videoFileData.type != 1){
                        // For example, the query "Movies" matches "/sdcard/Movies/a.mp4" but not
                        // "/sdcard/movies/a.mp4".
                        if (videoFileData.path.contains(condition)){
                            result.add(videoFileData);
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupViews() {
        // Starts empty; results only appear after the first search action.
        adapter = new VideoFileAdapter(new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSearch.setLayoutManager(layoutManager);
        rvSearch.setAdapter(adapter);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // IME actions arrive with a null event, so the event is checked for null before its
            // key code and action are read; a hardware Enter counts only on key down, which keeps
            // one press from running the search twice.
            if (actionId == EditorInfo.IME_ACTION_SEND||actionId == EditorInfo.IME_ACTION_DONE||
                    ( event!=null&&KeyEvent.KEYCODE_ENTER == event.getKeyCode()&&KeyEvent.ACTION_DOWN == event.getAction())){

                //搜索事件
                ArrayList<VideoFileData> searchResult = search(etSearch.getText().toString());
                // setNewData replaces the adapter's data with the matches; with zero matches the
                // empty text is shown instead.
                adapter.setNewData(searchResult);
                if (searchResult.size() >0 ){
                    emptyTextView.setVisibility(View.GONE);
                }else {
                    emptyTextView.setVisibility(View.VISIBLE);
                }

                return true;
            }
            return false;
        });

        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            Intent intent = new Intent(SearchActivity.this, VideoPlayerActivity.class);
            VideoFileData videoFileData = (VideoFileData) baseAdapter.getItem(position);
            // Extra keys are prefixed with the package name; the player is given the video's index
            // in its folder, and the folders it steps through.
            intent.putExtra(getApplication().getPackageName() + ".videoData", videoFileData);
            // Clearing before addAll leaves the shared static list holding exactly this screen's
            // folders, filled before indexInAlbum is called.
            PlaybackManager.albums.clear();
            PlaybackManager.albums.addAll(albumList);
            // The index is worked out from PlaybackManager after the shared list has been refilled
            // above.
            intent.putExtra(getApplication().getPackageName() + ".positionInAlbum", PlaybackManager.getInstance(this).indexInAlbum(videoFileData));
            startActivity(intent);

        });
    }

    @OnClick({R.id.rl_back, R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                // Passing zero for both animations right after finish turns off the exit
                // transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.iv_search:
                // Only clears the text; the current results stay until the next search action.
                etSearch.setText("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
        // The exit animation is turned off before the default back handling runs.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unbind runs before super.onDestroy and releases the bound views and click listeners; it
        // must be called only once.
        unbinder.unbind();
        super.onDestroy();
    }
}
