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
          fileList = albums.get(fdIndex).videoFiles;

          // Only one type 1 entry is stepped over. The entry after it plays whatever its type.
          if (this.currentIndex + 1 < fileList.size()) {
            this.currentIndex++;
            this.currentFile = fileList.get(this.currentIndex);
            if (this.currentFile.type == 1) {
              // Entries of type 1 are skipped
              this.currentIndex++;
              if (this.currentIndex < fileList.size()) {
                this.currentFile = fileList.get(this.currentIndex);
              }
            }
            this.playFile(this.currentFile);
          } else {
            // An album with status 1 is passed over by taking the one after it. Playback starts at
            // that album's first file.
            if ((fdIndex + 1) < albums.size()) {
              fileList = albums.get(fdIndex + 1).videoFiles;
              if (albums.get(fdIndex + 1).getStatus() == 1) {
                fileList = albums.get(fdIndex + 2).videoFiles;
              }
              this.currentIndex = 0;
              this.currentFile = fileList.get(0);
              this.playFile(this.currentFile);
            } else {
              if (loop) {
                if (albums.size() > 0) {
                  this.currentIndex = 0;
                  VideoAlbumData vfd = albums.get(0);
                  if (vfd.videoFiles.size() > 0) {
                    this.currentFile = vfd.videoFiles.get(0);
                    this.playFile(this.currentFile);
                  }
                }
              } else {
                // Without loop, index and file stay on the last item.
                if (this.getListener() != null) {
                  this.getListener().onPlayEnd();
                }
                if (this.contextRef != null && this.contextRef.get() != null) {
                  Toast.makeText(this.contextRef.get(), "Play end.", Toast.LENGTH_SHORT).show();
                }
              }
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
        if (this.currentIndex - 1 >= 0) {
          this.currentIndex--;
          this.currentFile = fileList.get(this.currentIndex);
          if (this.currentFile.type == 1) {
            // Entries of type 1 are skipped
            this.currentIndex--;
            if (this.currentIndex >= 0) {
              this.currentFile = fileList.get(this.currentIndex);
            }
          }

          this.playFile(this.currentFile);
        } else {
          // Going back from the first file of the first album wraps to the last file of the last
          // album.
          if ((fdIndex - 1) < 0) {
            // Wrap around to the last file of the last album
            VideoAlbumData vfd = albums.get(albums.size() - 1);
            this.currentIndex = vfd.videoFiles.size() - 1;
            this.currentFile = vfd.videoFiles.get(this.currentIndex);
            this.playFile(this.currentFile);
          } else if ((fdIndex - 1) >= 0) {
            fileList = albums.get(fdIndex - 1).videoFiles;
            // A status 1 album is passed over by taking the one before it, starting from its last
            // file.
            if (albums.get(fdIndex - 1).getStatus() == 1) {
              fileList = albums.get(fdIndex - 2).videoFiles;
            }
            this.currentIndex = fileList.size() - 1;
            this.currentFile = fileList.get(this.currentIndex);
            this.playFile(this.currentFile);
          }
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
      int fdIndex = 0, addedSize = 0, fcount = 0;
      int availableCount = 0;
      int fListSize = 0;
      int rIndex = 0;

      fListSize = albums.size();

      // Count the videos available
      for (int aIndex = 0; aIndex < fListSize; aIndex++) {
        if (albums.get(aIndex).getStatus() != 1) {
          availableCount += albums.get(aIndex).videoFiles.size();
        }
      }

      // With no available files, rIndex stays 0.
      if (availableCount > 0) {
        rIndex = random.nextInt(availableCount);
      }

      for (int aIndex = 0; aIndex < fListSize; aIndex++) {
        if (albums.get(aIndex).getStatus() != 1) {
          fcount = albums.get(aIndex).videoFiles.size();

          // Maps rIndex onto an album by running totals. With available sizes 3 and 2, rIndex 2
          // gives index 1 in the first album, and rIndex 4 (addedSize 3) gives index 0 in the
          // second.
          if (rIndex > addedSize && rIndex <= addedSize + fcount) {
            this.currentIndex = (rIndex - addedSize) - 1;
            fdIndex = aIndex;
            Logger.log("\nfdIndex:"
                    + fdIndex
                    + " addedSize:"
                    + addedSize
                    + " rIndex:"
                    + rIndex
                    + " fcount:"
                    + fcount
                    + " cpIndex:"
                    + this.currentIndex);
            break;
          }

          // rIndex 0 is handled here as the first file of album 0.
          if (addedSize == 0 && rIndex == addedSize) {
            fdIndex = 0;
            this.currentIndex = (rIndex - addedSize);
            Logger.log("\nfdIndex:"
                    + fdIndex
                    + " addedSize:"
                    + addedSize
                    + " rIndex:"
                    + rIndex
                    + " fcount:"
                    + fcount
                    + " cpIndex:"
                    + this.currentIndex);
            break;
          }
          addedSize += fcount;
        }
      }

      VideoAlbumData alb = albums.get(fdIndex);
      if (this.currentIndex > alb.videoFiles.size()) {
        // out of bounds
        Logger.log("out of bounds");

        return;
      }

      this.currentFile = alb.videoFiles.get(this.currentIndex);
      this.playFile(this.currentFile);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    Logger.log("currentIndex:" + currentIndex);
  }

  public void playFile(VideoFileData vfdf) {
    // This stores currentFile, not vfdf. Every call in this class passes currentFile, so the two
    // agree.
    PrefStore.savePlayingVideo(contextRef.get(), this.currentFile);

    String url = vfdf != null ? vfdf.path : null;
    // A null file or path does nothing: no title is shown and nothing plays.
    if (url != null) {
      // the file name may be null
      String title = " ";
      title = vfdf.name == null ? title : vfdf.name;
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
