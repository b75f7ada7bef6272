package com.ixrebex.xvideoplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * The controls an {@link IjkVideoView} drives: it attaches itself as the player and toggles them on
 * taps. Gestures are ignored while the controls are locked.
 */
public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    boolean isLocked();
}
