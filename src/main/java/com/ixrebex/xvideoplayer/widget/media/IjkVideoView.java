/*
 * Two state fields drive playback. mCurrentState follows what the player has reached, and
 * mTargetState records what the caller asked for, so a start or seek made before preparation is
 * replayed by the prepared callback. openVideo releases the old player, wires the callbacks, sets
 * the source, binds any existing surface and prepares asynchronously; the prepared, size,
 * completion and error callbacks ignore any player but the current one. Render-view callbacks fill
 * mSurfaceHolder or mSurface and rebind, and onMeasure sizes that view from the video size and the
 * chosen mode. Scroll distances are summed into fixed steps for the gesture listener.
 */
package com.ixrebex.xvideoplayer.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.services.MediaPlayerService;
import com.ixrebex.xvideoplayer.settings.PlayerSettings;

import java.io.IOException;

import logging.android.util.Logger;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video surface with its own player, in the manner of ijkplayer's sample IjkVideoView. A source
 * opens a new player at once; the render view (SurfaceView or TextureView) is bound whenever its
 * surface exists. Taps toggle the attached controller; drags report brightness (left half),
 * volume (right half) and seek (horizontal) steps to the gesture listener. With background play
 * on, the player outlives the surface and can be handed to {@link MediaPlayerService}.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * RENDER_NONE gives no render view at all: setRender removes the old one and returns before
     * adding another.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * The only player kind and the only entry of s_allPlayers; getPlayerText recognises just this
     * value.
     */
    public static final int PV_PLAYER__IjkMediaPlayer = 2;

    /**
     * The order of these values is the order toggleAspectRatio cycles through. AR_MATCH_PARENT
     * stretches the render view over the whole view and ignores the video's ratio.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
    public static final int AR_ASPECT_WRAP_CONTENT = 2;
    public static final int AR_MATCH_PARENT = 3;
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;

    private static final int[] s_allAspectRatio = {AR_ASPECT_FIT_PARENT, AR_ASPECT_FILL_PARENT,
            AR_ASPECT_WRAP_CONTENT, AR_MATCH_PARENT, AR_16_9_FIT_PARENT, AR_4_3_FIT_PARENT};
    /**
     * mCurrentRenderIndex starts at 1, so a new view begins with a TextureView.
     */
    private static final int[] s_allRenders = {RENDER_SURFACE_VIEW, RENDER_TEXTURE_VIEW};
    private static final int[] s_allPlayers = {PV_PLAYER__IjkMediaPlayer};

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * onDown resets the kind to GESTURE_NONE, and the first onScroll of the touch fixes one kind
     * for the rest of that touch.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_BRIGHTNESS = 1;
    private static final int GESTURE_VOLUME = 2;
    private static final int GESTURE_SEEK = 3;

    /** Shown when the controller is tapped up, as android.widget.MediaController does. */
    private static final int DEFAULT_TIMEOUT = 3000;

    /**
     * Called once per accumulated step of a drag, not once per touch event. onGestureEnd comes
     * once, when a touch that picked a gesture lifts or is cancelled.
     */
    public interface OnGestureMoveListener {
        void adjustBrightness(boolean isUp);

        void adjustVolume(boolean isVolumeUp);

        void seekByGesture(boolean isLeft, float xVelocity);

        void onGestureEnd();
    }

    /** A file path plays through setDataSource(String); anything else through its Uri. */
    private String mPath;
    private Uri mUri;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private IMediaPlayer mMediaPlayer;
    /**
     * A seek asked for before the player could take it, in milliseconds. 0 means none, so a seek
     * to 0 made before preparation is not replayed.
     */
    private int mSeekWhenPrepared;
    /**
     * The last value from the buffering callback; openVideo resets it to 0 for each new player.
     */
    private int mCurrentBufferPercentage;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * The sample aspect ratio from the size callback. onMeasure scales the frame ratio by num/den
     * only when both are positive.
     */
    private int mVideoSarNum;
    private int mVideoSarDen;

    private IMediaController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private OnGestureMoveListener mOnGestureMoveListener;
    /**
     * Read once from PlayerSettings when the view is built; later changes reach the view only
     * through setBackgroundPlayEnabled.
     */
    private boolean mEnableBackgroundPlay;

    /**
     * Indexes into the s_all arrays, advanced by the toggle methods. mCurrentRender stays
     * RENDER_NONE until initVideoView calls setRender.
     */
    private int mCurrentAspectRatioIndex = 0;
    private int mCurrentAspectRatio = s_allAspectRatio[0];
    private int mCurrentRenderIndex = 1;
    private int mCurrentRender = RENDER_NONE;
    private int mCurrentPlayerIndex = 0;

    private View mRenderView;
    /**
     * Whichever of these belongs to the current render view is set by its surface callbacks.
     * setRender clears both when the view is replaced.
     */
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;

    private GestureDetector mGestureDetector;
    private VelocityTracker mVelocityTracker;
    private int mGestureKind = GESTURE_NONE;
    /**
     * Scroll distance not yet turned into a whole step, carried across the onScroll calls of one
     * touch.
     */
    private float mScrollAccum;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        mEnableBackgroundPlay = new PlayerSettings(context).isBackgroundEnabled();
        mGestureDetector = new GestureDetector(context, new GestureListener());
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // No player exists yet, so this only adds the TextureView; binding happens once a source
        // is opened or the surface appears.
        setRender(s_allRenders[mCurrentRenderIndex]);
    }

    // ----- sources and the player -----

    public void setVideoPath(String path) {
        // A player that still plays this file in a playback state (e.g. taken back from the
        // background service, which may have moved it to another file) is kept, so its live
        // position can be read back; the view's completion rules apply to it again.
        if (path != null && isInPlaybackState() && mCurrentState != STATE_PLAYBACK_COMPLETED
                && path.equals(mMediaPlayer.getDataSource())) {
            mPath = path;
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            return;
        }
        // Every other case starts over. The Uri is dropped so that openVideo reads the path, and
        // any pending seek from the previous source is discarded.
        mPath = path;
        mUri = null;
        mSeekWhenPrepared = 0;
        // openVideo has reset the video size to 0, so a layout is requested and the render view
        // fills the view until the new size arrives.
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * The path is cleared so that openVideo takes the Uri branch. Unlike setVideoPath, this always
     * opens a new player.
     */
    public void setVideoURI(Uri uri) {
        mPath = null;
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mPath == null && mUri == null) {
            return;
        }
        // release(false) keeps mTargetState, so a start asked for before the source was set still
        // plays once the new player is prepared.
        release(false);
        try {
            mMediaPlayer = createPlayer(s_allPlayers[mCurrentPlayerIndex]);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mCurrentBufferPercentage = 0;
            mVideoWidth = 0;
            mVideoHeight = 0;
            if (mPath != null) {
                mMediaPlayer.setDataSource(mPath);
            } else {
                mMediaPlayer.setDataSource(getContext(), mUri);
            }
            // A surface that already exists is bound before preparing. If none exists yet, the
            // surface callbacks bind it later.
            bindSurface(mMediaPlayer);
            mMediaPlayer.prepareAsync();
            // The state becomes PREPARING only after every call above has succeeded; a failure
            // goes to the catch block instead.
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | RuntimeException ex) {
            Logger.log("Unable to open content: " + (mPath != null ? mPath : mUri));
            Logger.log(ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The error listener is called by hand with mMediaPlayer. Its identity check therefore
            // passes, even when creation failed and the field is null, so the controller is hidden
            // and the toast shown as for a player error.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private IMediaPlayer createPlayer(int playerType) {
        // IjkMediaPlayer is the only kind; playerType names it for togglePlayer.
        return new IjkMediaPlayer();
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = mp -> {
        if (mp != mMediaPlayer) return;
        mCurrentState = STATE_PREPARED;
        // The state is PREPARED before the caller's listener runs, so getDuration, seekTo and
        // start already reach the player from inside it.
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mMediaPlayer);
        }
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            requestLayout();
        }
        // mSeekWhenPrepared may be changed after seekTo() is called
        int seekToPosition = mSeekWhenPrepared;
        // A stored seek is replayed here. seekTo now runs in playback state, so it also clears
        // mSeekWhenPrepared.
        if (seekToPosition != 0) {
            seekTo(seekToPosition);
        }
        // Playback begins here only if a start was asked for earlier; otherwise the player waits
        // in the prepared state.
        if (mTargetState == STATE_PLAYING) {
            start();
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = (mp, width, height, sarNum, sarDen) -> {
        if (mp != mMediaPlayer) return;
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        // onMeasure recomputes the render view's size from the new dimensions and the sample
        // aspect ratio.
        requestLayout();
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = mp -> {
        if (mp != mMediaPlayer) return;
        // COMPLETED still counts as a playback state, so start and seekTo go straight to the
        // player without reopening. setVideoPath, however, never keeps a completed player.
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        if (mMediaController != null) {
            mMediaController.hide();
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mMediaPlayer);
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = (mp, what, extra) -> {
        // Errors from an old player also return true, so they are marked handled without touching
        // this view's state.
        if (mp != mMediaPlayer) return true;
        Logger.log("Error: " + what + "," + extra);
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        if (mMediaController != null) {
            mMediaController.hide();
        }
        Toast.makeText(getContext(), R.string.video_error, Toast.LENGTH_SHORT).show();
        // Handled here, so the player does not report a completion as well.
        return true;
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            (mp, percent) -> mCurrentBufferPercentage = percent;

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setMediaController(IMediaController controller) {
        // The outgoing controller is hidden before being replaced. Attaching at once lets a
        // controller set after the source still drive this view.
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            // The controller anchors to the parent when there is one, and to this view before it
            // is attached. openVideo attaches again for each source, so the anchor is refreshed
            // then.
            mMediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
        }
    }

    public void setOnGestureMoveListener(OnGestureMoveListener l) {
        mOnGestureMoveListener = l;
    }

    /** Stops and drops the player; the source stays set. */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // Both states return to IDLE, so nothing restarts; only a new setVideoPath or
            // setVideoURI opens a player again.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * reset() comes before release(). With clearTargetState false, the requested state survives,
     * and openVideo relies on that to start the next player once it is prepared.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    // ----- background play -----

    public void setBackgroundPlayEnabled(boolean enabled) {
        // This changes only what onSurfaceLost does next; the stored setting is left as it is.
        mEnableBackgroundPlay = enabled;
    }

    /** Hands the running player to the service, which keeps playing it without a surface. */
    public void enterBackground() {
        // The view keeps its own mMediaPlayer reference as well, and setVideoPath can adopt this
        // player again when the path matches.
        MediaPlayerService.setPlayer(mMediaPlayer);
    }

    /** Ends background play: the service's player is stopped and released. */
    public void stopBackgroundPlay() {
        MediaPlayerService.setPlayer(null);
    }

    // ----- MediaPlayerControl -----

    @Override
    public void start() {
        // Before preparation only the target is recorded, and the prepared callback then calls
        // start again.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // A pause during preparation changes only the target, which keeps the prepared callback
        // from starting playback.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 whenever the player cannot be asked, for example while preparing or after an
        // error.
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // For example, seekTo(5000) while preparing stores 5000 and the prepared callback seeks
        // there. A seek in playback state clears any stored one.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    /**
     * The controller may always offer pause and both seek directions; these answers do not depend
     * on the source.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * The player may be queried and driven only in PREPARED, PLAYING, PAUSED or
     * PLAYBACK_COMPLETED, and only when it is not null.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    // ----- render view -----

    /** (Re)attaches a render view of this kind and binds the current player to its surface. */
    public void setRender(int render) {
        // Asking again for the current kind keeps the view and its surface and only rebinds the
        // player to it.
        if (render == mCurrentRender && mRenderView != null) {
            bindSurface(mMediaPlayer);
            return;
        }
        if (mRenderView != null) {
            View old = mRenderView;
            // The fields are cleared before removeView. The old view's destroy callbacks compare
            // against mRenderView, so they are ignored and cannot release the player.
            mRenderView = null;
            mSurfaceHolder = null;
            mSurface = null;
            // The player is detached from the old surface before that surface goes away.
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
            removeView(old);
        }
        mCurrentRender = render;
        switch (render) {
            case RENDER_SURFACE_VIEW: {
                SurfaceView surfaceView = new SurfaceView(getContext());
                surfaceView.getHolder().addCallback(new SurfaceCallback(surfaceView));
                mRenderView = surfaceView;
                break;
            }
            case RENDER_TEXTURE_VIEW: {
                TextureView textureView = new TextureView(getContext());
                textureView.setSurfaceTextureListener(new TextureListener(textureView));
                mRenderView = textureView;
                break;
            }
            default:
                // For RENDER_NONE or an unknown kind, mCurrentRender is still updated but no view
                // exists, so bindSurface has nothing to bind until another setRender.
                return;
        }
        // Index 0 places the render view beneath other children. Its real size is forced later by
        // onMeasure, and the gravity centres it.
        addView(mRenderView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void bindSurface(IMediaPlayer mp) {
        if (mp == null) return;
        // The SurfaceView holder wins when both are set. With neither, the player stays unbound
        // until a surface callback calls here again.
        if (mSurfaceHolder != null) {
            mp.setDisplay(mSurfaceHolder);
        } else if (mSurface != null) {
            mp.setSurface(mSurface);
        }
    }

    /** Without background play the player goes with its surface; with it, it plays on unseen. */
    private void onSurfaceLost() {
        if (mMediaPlayer == null) return;
        if (mEnableBackgroundPlay) {
            // The display is cleared but the player keeps running, so enterBackground can still
            // hand it to the service.
            mMediaPlayer.setDisplay(null);
        } else {
            // The target is cleared as well, so a surface that appears later does not restart
            // anything.
            release(true);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        private final View view;

        SurfaceCallback(View view) {
            this.view = view;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Callbacks from a render view that has since been replaced are ignored.
            if (view != mRenderView) return;
            mSurfaceHolder = holder;
            bindSurface(mMediaPlayer);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (view != mRenderView) return;
            mSurfaceHolder = null;
            onSurfaceLost();
        }
    }

    private class TextureListener implements TextureView.SurfaceTextureListener {
        private final View view;

        TextureListener(View view) {
            this.view = view;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (view != mRenderView) return;
            mSurface = new Surface(surfaceTexture);
            bindSurface(mMediaPlayer);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (view == mRenderView) {
                mSurface = null;
                onSurfaceLost();
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }

    /** Sizes the render view for the aspect ratio; the FrameLayout centres it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's size. The render view is then measured again with exact sizes,
        // which replaces its wrap_content pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRenderView == null) return;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Without a known video size, at zero height, or in AR_MATCH_PARENT mode, the render view
        // takes the full measured size.
        if (mVideoWidth > 0 && mVideoHeight > 0 && height > 0 && mCurrentAspectRatio != AR_MATCH_PARENT) {
            float videoRatio = (float) mVideoWidth / mVideoHeight;
            if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                // For example, a 720x576 frame with a 16:15 sample ratio gives 1.25 × 16/15 ≈
                // 1.333.
                videoRatio = videoRatio * mVideoSarNum / mVideoSarDen;
            }
            if (mCurrentAspectRatio == AR_16_9_FIT_PARENT) {
                // The fixed modes replace the video's own ratio entirely.
                videoRatio = 16f / 9f;
            } else if (mCurrentAspectRatio == AR_4_3_FIT_PARENT) {
                videoRatio = 4f / 3f;
            }
            // Example: a 1920x1080 view (ratio 1.78) with 4:3 video (1.33) is wider. The fit modes
            // keep the height of 1080 and make the width 1440. Fill mode keeps the width of 1920
            // and makes the height 1440, overflowing and centred.
            boolean wider = (float) width / height > videoRatio;
            // Wrap content uses the native size only when it fits inside the view; a larger video
            // falls through to the fit rule.
            if (mCurrentAspectRatio == AR_ASPECT_WRAP_CONTENT && mVideoWidth <= width && mVideoHeight <= height) {
                width = mVideoWidth;
                height = mVideoHeight;
            } else if (mCurrentAspectRatio == AR_ASPECT_FILL_PARENT ? !wider : wider) {
                width = (int) (height * videoRatio);
            } else {
                height = (int) (width / videoRatio);
            }
        }
        mRenderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public int toggleAspectRatio() {
        // For example, from index 5 (4:3) the index wraps to 0 (fit parent).
        mCurrentAspectRatioIndex = (mCurrentAspectRatioIndex + 1) % s_allAspectRatio.length;
        mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex];
        requestLayout();
        return mCurrentAspectRatio;
    }

    public int toggleRender() {
        // With two kinds this alternates between SurfaceView and TextureView. The new view binds
        // the player once its surface appears.
        mCurrentRenderIndex = (mCurrentRenderIndex + 1) % s_allRenders.length;
        setRender(s_allRenders[mCurrentRenderIndex]);
        return mCurrentRender;
    }

    /** Chooses the player kind for the next source opened. */
    public int togglePlayer() {
        // With one entry the index always stays 0. The choice takes effect only when openVideo
        // next creates a player.
        mCurrentPlayerIndex = (mCurrentPlayerIndex + 1) % s_allPlayers.length;
        return s_allPlayers[mCurrentPlayerIndex];
    }

    public static String getRenderText(Context context, int render) {
        switch (render) {
            case RENDER_NONE:
                return context.getString(R.string.render_none);
            case RENDER_SURFACE_VIEW:
                return context.getString(R.string.render_surface_view);
            case RENDER_TEXTURE_VIEW:
                return context.getString(R.string.render_texture_view);
            default:
                return context.getString(R.string.player_text_na);
        }
    }

    public static String getPlayerText(Context context, int player) {
        if (player == PV_PLAYER__IjkMediaPlayer) {
            return context.getString(R.string.player_ijk_media_player);
        }
        return context.getString(R.string.player_text_na);
    }

    // ----- touch -----

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tracker is obtained on the first event of a touch and recycled on up or cancel, so
        // each touch measures its own velocity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        mGestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // onGestureEnd fires only when the touch picked a gesture, so a tap reports no end.
            if (mGestureKind != GESTURE_NONE && mOnGestureMoveListener != null) {
                mOnGestureMoveListener.onGestureEnd();
            }
            mGestureKind = GESTURE_NONE;
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        // Every event is consumed, so this view receives the whole stream of each touch.
        return true;
    }

    private void toggleMediaControlsVisibility() {
        if (mMediaController == null) return;
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true lets GestureDetector go on to report scrolls and taps for this touch.
            mGestureKind = GESTURE_NONE;
            mScrollAccum = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only confirmed single taps toggle the controls, so the first tap of a double tap
            // does not.
            toggleMediaControlsVisibility();
            return true;
        }

        /**
         * The first move picks one kind for the whole touch. Vertical steps are a twentieth of the
         * height (so a full-height drag spans the whole 0..1 brightness at 0.05 a step); seek steps
         * a twenty-fifth of the width, with the horizontal velocity in pixels per 100 ms.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Without a listener, or with the controls locked, the drag is not taken. mGestureKind
            // then stays NONE, so no end is reported.
            if (mOnGestureMoveListener == null || (mMediaController != null && mMediaController.isLocked())) {
                return false;
            }
            if (mGestureKind == GESTURE_NONE) {
                float startX = e1 != null ? e1.getX() : e2.getX();
                // A first move that is more horizontal than vertical means seek, wherever it
                // starts. Otherwise the start side decides: x=300 on a 1080-wide view gives
                // brightness.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    mGestureKind = GESTURE_SEEK;
                } else {
                    mGestureKind = startX < getWidth() / 2f ? GESTURE_BRIGHTNESS : GESTURE_VOLUME;
                }
            }
            if (mGestureKind == GESTURE_SEEK) {
                // For example, a width of 1920 gives a 76.8 px step. Math.max keeps the step at
                // least 1 px, so a tiny or unmeasured view cannot loop endlessly.
                float step = Math.max(1f, getWidth() / 25f);
                mScrollAccum += distanceX;
                float xVelocity = 0;
                if (mVelocityTracker != null) {
                    // The velocity is in units of 100 ms, so 1500 px/s reads as 150.
                    mVelocityTracker.computeCurrentVelocity(100);
                    xVelocity = mVelocityTracker.getXVelocity();
                }
                // distanceX is the old x minus the new x, so a leftward drag builds a positive sum
                // and each step reports isLeft true. A 200 px left drag at 76.8 px steps gives two
                // calls and carries 46.4 px forward.
                for (; Math.abs(mScrollAccum) >= step; mScrollAccum -= Math.signum(mScrollAccum) * step) {
                    mOnGestureMoveListener.seekByGesture(mScrollAccum > 0, xVelocity);
                }
            } else {
                // For example, a height of 1080 gives a 54 px step.
                float step = Math.max(1f, getHeight() / 20f);
                mScrollAccum += distanceY;
                for (; Math.abs(mScrollAccum) >= step; mScrollAccum -= Math.signum(mScrollAccum) * step) {
                    // distanceY is positive for an upward drag, so up is true when the finger
                    // moves up.
                    boolean up = mScrollAccum > 0;
                    if (mGestureKind == GESTURE_BRIGHTNESS) {
                        mOnGestureMoveListener.adjustBrightness(up);
                    } else {
                        mOnGestureMoveListener.adjustVolume(up);
                    }
                }
            }
            return true;
        }
    }
}
