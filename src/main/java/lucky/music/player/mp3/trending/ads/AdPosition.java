/*
 * Names the two banner slots that can report a newly loaded ad; the values carry no other data.
 */
package lucky.music.player.mp3.trending.ads;

/**
 * Which ad slot has a newly loaded ad; posted to PlaybackBroadcastHandler.playerStateRelay so the
 * list showing that slot redraws its ad row.
 */
public enum AdPosition {
    HOME_BANNER, ALBUM_BANNER
}
