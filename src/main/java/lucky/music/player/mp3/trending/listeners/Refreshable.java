/*
 * Defines the change callbacks a host activity sends out; because each is an empty default, adding
 * a callback here needs no change in existing implementers.
 */
package lucky.music.player.mp3.trending.listeners;

/**
 * A screen part that the host activity tells about player and library changes. Every call has
 * a no-op default, so an implementer overrides only the ones it reacts to.
 */
public interface Refreshable {
    default void reload() {}

    default void reloadSongs() {}

    default void onRefresh() {}

    default void onMetaChanged() {}

    default void onPlaylistChanged() {}

    default void onQueueChanged() {}

    default void onAlbumArtChanged() {}

    default void onLibraryChanged() {}

    default void onMediaPlayed() {}

    default void onMediaStopped() {}

    default void onHostResume() {}

    default void onHostPause() {}

    default void onHostDestroy() {}
}
