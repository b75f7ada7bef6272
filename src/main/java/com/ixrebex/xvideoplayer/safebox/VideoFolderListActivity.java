/*
 * Lists the video albums passed in by the caller and opens the video list of the album the user
 * taps. start packs the albums into the "videos" Parcelable extra, and onCreate reads them back
 * before setupViews builds the adapter. The adapter's click listener hands the chosen album to
 * VideoListActivity.start. The adapter's thumbnail executor is shut down when the activity is
 * destroyed.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.VideoAlbumData;

import java.util.ArrayList;

public class VideoFolderListActivity extends AppCompatActivity {

    @BindView(R.id.rv_folder_list)
    RecyclerView rvFolderList;
    private VideoFolderListAdapter adapter;
    private ArrayList<VideoAlbumData> albums;

    public static void start(Context context, ArrayList<VideoAlbumData> videoAlbums) {
        Intent intent = new Intent(context, VideoFolderListActivity.class);
        intent.putParcelableArrayListExtra("videos", videoAlbums);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_folder_list);
        ButterKnife.bind(this);
        // Has to be read before setupViews, which gives this list to the adapter and indexes it on
        // each click.
        albums = getIntent().getParcelableArrayListExtra("videos");
        setupViews();
    }

    private void setupViews() {
        getSupportActionBar().setTitle(R.string.add_file);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        adapter = new VideoFolderListAdapter(albums);
        rvFolderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvFolderList.setAdapter(adapter);
        adapter.setListener(position -> {
            VideoListActivity.start(this, albums.get(position));
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's thumbnail executor along with the screen.
        adapter.getThumbnailExecutor().shutdown();
    }

}
