/*
 * Stand-in for ijkplayer's native media player, which no public registry serves: its native
 * library is never loaded here, so the app offers only the platform's own decoding.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    public static boolean mIsLibLoaded = false;
    public static boolean mIsNativeInitialized = false;
}
