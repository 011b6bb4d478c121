/*
 * Stand-in for ijkplayer's media player interface, which no public registry serves; the app
 * only passes it around.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
