package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's {@code tv.danmaku.ijk.media.player.IjkLibLoader}, the hook that loads
 * ijkplayer's native libraries. The program only passes {@code null} for it to
 * {@link IjkMediaPlayer#loadLibrariesOnce}; the stand-in loads no native library, so no member is
 * needed.
 */
public interface IjkLibLoader {
}
