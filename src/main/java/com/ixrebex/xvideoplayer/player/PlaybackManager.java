package com.ixrebex.xvideoplayer.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import logging.android.util.Logger;

import com.ixrebex.xvideoplayer.VideoAlbumData;
import com.ixrebex.xvideoplayer.VideoFileData;
import com.ixrebex.xvideoplayer.services.MediaPlayerService;
import com.ixrebex.xvideoplayer.settings.PlayerSettings;
import com.ixrebex.xvideoplayer.util.PrefStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Process-wide singleton that tracks the current file and its index within its album, and steps
 * through the shared albums list.
 */
public class PlaybackManager {

  public interface PlaybackListener {
    void showTitle(String title);
    void openUrl(String url);
    void onPlayEnd();
  }

  /**
   * This is created on the first getInstance call. Later calls ignore their context argument.
   */
  private static PlaybackManager sInstance = null;

  /**
   * Held weakly so the singleton does not keep the context alive. Toasts are shown only while it
   * is still reachable.
   */
  private WeakReference<Context> contextRef;
  private PlaybackListener listener;

  private VideoFileData currentFile;
  private PlayerSettings settings;
  /**
   * Stays -1 until set. It indexes videoFiles of the album whose albumName equals
   * currentFile.album.
   */
  private int currentIndex = -1;
  private Random random = new Random();

  /**
   * Static and shared. The play methods walk it in order and find albums by name.
   */
  public static List<VideoAlbumData> albums = new ArrayList<>();

  private PlaybackManager(Context context) {
    this.contextRef = new WeakReference<>( context);
    this.settings = new PlayerSettings(context);
  }

  public void setListener(PlaybackListener listener) {
    this.listener = listener;
  }

  public PlaybackListener getListener() {
    return listener;
  }

  public void setCurrentFile(VideoFileData currentFile) {
    this.currentFile = currentFile;
    // The choice is persisted at once, so the stored playing video follows every call.
    PrefStore.savePlayingVideo(contextRef.get(), this.currentFile);
  }

  public void setCurrentIndex(int currentIndex) {
    this.currentIndex = currentIndex;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public VideoFileData getCurrentFile() {
    return currentFile;
  }

  public static PlaybackManager getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new PlaybackManager(context);
    }
    Logger.log("sInstance:" + sInstance);

    return sInstance;
  }

  // When the last album is finished, starts over from the first one if loop is set
  public void playNext(boolean loop) {
    // If no album name matches the current file, nothing plays and no message is shown. Exceptions
    // are only printed, so the index may be left where the failing step put it.
    try {
      List<VideoFileData> fileList = null;

      if (this.currentFile == null || albums == null) {
        if (this.contextRef != null && this.contextRef.get() != null) {
          Toast.makeText(this.contextRef.get(), "No play list", Toast.LENGTH_SHORT).show();
        }
        return;
      }

      for (int fdIndex = 0; fdIndex < albums.size(); fdIndex++) {
        if (albums.get(fdIndex).albumName != null
                && albums.get(fdIndex).albumName.equals(this.currentFile.album)) {
          // Entries of type 1 (ads) are skipped. Past the album's last file, playback starts at the
          // first file of the next album that has one; albums with status 1 are passed over.
          int aIndex = fdIndex;
          int next = playableIndex(albums.get(aIndex), this.currentIndex + 1, 1);
          while (next == -1 && aIndex + 1 < albums.size()) {
            next = playableIndex(albums.get(++aIndex), 0, 1);
          }
          if (next == -1 && loop) {
            // starts over from the first album
            aIndex = -1;
            while (next == -1 && aIndex + 1 < albums.size()) {
              next = playableIndex(albums.get(++aIndex), 0, 1);
            }
          }
          if (next != -1) {
            this.currentIndex = next;
            this.currentFile = albums.get(aIndex).videoFiles.get(next);
            this.playFile(this.currentFile);
          } else {
            // Without loop, index and file stay on the last item.
            if (this.getListener() != null) {
              this.getListener().onPlayEnd();
            }
            if (this.contextRef != null && this.contextRef.get() != null) {
              Toast.makeText(this.contextRef.get(), "Play end.", Toast.LENGTH_SHORT).show();
            }
          }
          break;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    Logger.log("currentIndex:" + currentIndex);
  }

  public void playPrevious() {
    try {
      List<VideoFileData> fileList = null;
      if (this.currentFile == null || albums == null) {
        if (this.contextRef != null && this.contextRef.get() != null) {
          Toast.makeText(this.contextRef.get(), "No play list", Toast.LENGTH_SHORT).show();
        }
        return;
      }

      boolean found = false;
      int fdIndex = -1;

      for (int i = 0; i < albums.size(); i++) {
        if (albums.get(i).albumName != null
                && albums.get(i).albumName.equals(this.currentFile.album)) {
          fileList = albums.get(i).videoFiles;
          fdIndex = i;
          found = true;
          break;
        }
      }

      if (found) {
        // Entries of type 1 (ads) are skipped. Before the album's first file, playback goes to the
        // last file of the previous album that has one; albums with status 1 are passed over.
        int aIndex = fdIndex;
        int previous = playableIndex(albums.get(aIndex), this.currentIndex - 1, -1);
        while (previous == -1 && aIndex - 1 >= 0) {
          previous = playableIndex(albums.get(--aIndex), Integer.MAX_VALUE, -1);
        }
        // Going back from the first file of the first album wraps to the last file of the last
        // album.
        if (previous == -1) {
          aIndex = albums.size();
          while (previous == -1 && aIndex - 1 >= 0) {
            previous = playableIndex(albums.get(--aIndex), Integer.MAX_VALUE, -1);
          }
        }
        if (previous != -1) {
          this.currentIndex = previous;
          this.currentFile = albums.get(aIndex).videoFiles.get(previous);
          this.playFile(this.currentFile);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    Logger.log("currentIndex:" + currentIndex);
  }

  public void playRandom() {
    try {
      if (albums == null) {
        if (this.contextRef != null && this.contextRef.get() != null) {
          Toast.makeText(this.contextRef.get(), "No play list", Toast.LENGTH_SHORT).show();
        }
        return;
      }
      // Generate new random index
      int fdIndex = 0, addedSize = 0;
      int availableCount = 0;
      int albumCount = 0;
      int rIndex = 0;

      albumCount = albums.size();

      // Count the videos available: files of type 1 (ads) and albums with status 1 are left out
      for (int aIndex = 0; aIndex < albumCount; aIndex++) {
        for (int i = playableIndex(albums.get(aIndex), 0, 1); i != -1; i = playableIndex(albums.get(aIndex), i + 1, 1)) {
          availableCount++;
        }
      }

      // With no available files, nothing plays.
      if (availableCount == 0) {
        return;
      }
      rIndex = random.nextInt(availableCount);

      // Maps rIndex onto the available files in album order. With available sizes 3 and 2,
      // rIndex 1 gives the second file of the first album, and rIndex 3 (addedSize 3) the first
      // file of the second.
      search:
      for (int aIndex = 0; aIndex < albumCount; aIndex++) {
        for (int i = playableIndex(albums.get(aIndex), 0, 1); i != -1; i = playableIndex(albums.get(aIndex), i + 1, 1)) {
          if (addedSize == rIndex) {
            this.currentIndex = i;
            fdIndex = aIndex;
            Logger.log("\nfdIndex:"
                    + fdIndex
                    + " addedSize:"
                    + addedSize
                    + " rIndex:"
                    + rIndex
                    + " cpIndex:"
                    + this.currentIndex);
            break search;
          }
          addedSize++;
        }
      }

      VideoAlbumData alb = albums.get(fdIndex);

      this.currentFile = alb.videoFiles.get(this.currentIndex);
      this.playFile(this.currentFile);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    Logger.log("currentIndex:" + currentIndex);
  }

  /**
   * Steps from index from (clamped to the list) by step, +1 or -1, to the nearest file that is not
   * an ad (type 1); -1 when there is none. An album with status 1 (an ad) has no playable file.
   */
  private static int playableIndex(VideoAlbumData album, int from, int step) {
    if (album.getStatus() == 1 || album.videoFiles == null) {
      return -1;
    }
    for (int i = step < 0 ? Math.min(from, album.videoFiles.size() - 1) : from; i >= 0 && i < album.videoFiles.size(); i += step) {
      if (album.videoFiles.get(i).type != 1) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The index of the file in its album (matched by albumName and path), or -1 if it is not listed.
   */
  public int indexInAlbum(VideoFileData file) {
    if (file == null || albums == null) {
      return -1;
    }
    for (VideoAlbumData album : albums) {
      if (album.albumName != null && album.albumName.equals(file.album) && album.videoFiles != null) {
        for (int i = 0; i < album.videoFiles.size(); i++) {
          VideoFileData entry = album.videoFiles.get(i);
          if (entry.type != 1 && entry.path != null && entry.path.equals(file.path)) {
            return i;
          }
        }
      }
    }
    return -1;
  }

  public void playFile(VideoFileData file) {
    // This stores currentFile, not file. Every call in this class passes currentFile, so the two
    // agree.
    PrefStore.savePlayingVideo(contextRef.get(), this.currentFile);

    String url = file != null ? file.path : null;
    // A null file or path does nothing: no title is shown and nothing plays.
    if (url != null) {
      // the file name may be null
      String title = " ";
      title = file.name == null ? title : file.name;
      if (this.getListener() != null) {
        this.getListener().showTitle(title);
      }

      // The service player is used only when background play is enabled and the service reports
      // running. Otherwise the listener opens the url.
      if (this.settings.isBackgroundPlayEnabled() && MediaPlayerService.running != null
          && MediaPlayerService.running.get()) {
        if (this.contextRef != null && this.contextRef.get() != null) {
          Intent i = new Intent(this.contextRef.get(), MediaPlayerService.class);
          this.contextRef.get().startService(i);

          if (MediaPlayerService.getPlayer() != null) {
            try {
              // reset() returns the player to its idle state, which setDataSource requires.
              // Playback begins from the prepared listener, not here.
              MediaPlayerService.getPlayer().reset();
              MediaPlayerService.getPlayer().setDataSource(url);
              MediaPlayerService.getPlayer().prepareAsync();

              // The "key_loop_item" preference selects what happens after completion: 0 stops and
              // saves the position, 1 plays next and stops after the last, 2 plays at random, 3
              // repeats, and 4 plays next with looping. Other values do nothing.
              MediaPlayerService.getPlayer().setOnCompletionListener(iMediaPlayer -> {
                Logger.log("OnComplete");
                SharedPreferences sp =
                    contextRef.get().getSharedPreferences("Pref", Context.MODE_PRIVATE);
                int loopItemInd = sp.getInt("key_loop_item", 0);

                int playItemTimer = sp.getInt("key_item_timer", 0);
                // A stored value of 5 is cleared, and this one completion then acts as mode 0.
                if (playItemTimer == 5) {
                  sp.edit().putInt("key_item_timer", 0).apply();
                  loopItemInd = 0;
                }

                switch (loopItemInd) {
                  case 0:
                    if (settings.isBackgroundPlayEnabled()) { // If background playback enabled
                      if (MediaPlayerService.running.get()) {
                        MediaPlayerService.stopPlayback(contextRef.get());
                      }
                    }
                    long pausePosition = MediaPlayerService.getPlayer().getCurrentPosition();
                    PrefStore.savePausePosition(contextRef.get(), pausePosition);
                    break;
                  case 1:
                    PlaybackManager.this.playNext(false); // Playback stops after the last file
                    break;
                  case 2:
                    PlaybackManager.this.playRandom();
                    break;
                  case 3:
                    PlaybackManager.this.playFile(currentFile);
                    break;
                  case 4:
                    PlaybackManager.this.playNext(true);
                }
              });

              MediaPlayerService.getPlayer().setOnPreparedListener(iMediaPlayer -> {
                Logger.log("OnPrepared");
                MediaPlayerService.getPlayer().start();
              });
            } catch (Throwable t) {
              // Setup failures are only printed. The title has already been shown by this point.
              t.printStackTrace();
            }
          }
        }
      } else {
        if (this.getListener() != null) {
          this.getListener().openUrl(url);
        }
      }

    }
  }
}
