package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for ijkplayer's {@code tv.danmaku.ijk.media.player.IjkMediaPlayer} (native FFmpeg
 * player, not served by any Maven registry). Every call is handed on to one
 * {@code android.media.MediaPlayer} (under Robolectric, its ShadowMediaPlayer). The static native
 * hooks have no native library behind them and do nothing. A released player answers
 * {@code isPlaying()} false and ignores further calls, as the service may release a player the
 * view released already.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean released;
    /** The speed last applied, for a platform that reports no playback params. */
    private float speed = 1.0f;
    /** The source last set, as a path or a URI's text; null after a reset. */
    private String dataSource;

    public IjkMediaPlayer() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (!released) mediaPlayer.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        if (!released) mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
        dataSource = uri.toString();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
        dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        if (!released) mediaPlayer.start();
    }

    @Override
    public void stop() {
        if (!released) mediaPlayer.stop();
    }

    @Override
    public void pause() {
        if (!released) mediaPlayer.pause();
    }

    @Override
    public int getVideoWidth() {
        return released ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return released ? 0 : mediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return !released && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        if (!released) mediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return released ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return released ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void release() {
        if (!released) {
            released = true;
            mediaPlayer.release();
        }
    }

    @Override
    public void reset() {
        if (!released) mediaPlayer.reset();
        dataSource = null;
    }

    @Override
    public int getAudioSessionId() {
        return released ? 0 : mediaPlayer.getAudioSessionId();
    }

    /** Playback speed needs API 23; older platforms keep 1.0. */
    @Override
    public void setSpeed(float speed) {
        if (!released && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            this.speed = speed;
        }
    }

    @Override
    public float getSpeed() {
        if (!released && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            if (params != null) return params.getSpeed();
        }
        return speed;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener(listener == null ? null
                : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(listener == null ? null
                : (mp, what, extra) -> listener.onError(this, what, extra));
    }
}
