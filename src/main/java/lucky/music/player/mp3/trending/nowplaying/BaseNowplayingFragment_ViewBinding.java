/*
 * Binds the views of a now-playing layout into fields of a BaseNowplayingFragment and clears them
 * again on unbind. The constructor runs each lookup against the given root view. Only previous,
 * next, song_title and song_artist are required; all other lookups are optional, so a layout may
 * omit those views and leave their fields null. unbind may run once; a second call throws
 * IllegalStateException. The subclass binding calls this constructor first and this unbind last.
 */
package lucky.music.player.mp3.trending.nowplaying;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.timely.TimelyView;
import lucky.music.player.mp3.trending.widgets.CircularSeekBar;
import lucky.music.player.mp3.trending.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class BaseNowplayingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private BaseNowplayingFragment target;

  public BaseNowplayingFragment_ViewBinding(BaseNowplayingFragment target, View view) {
    this.target = target;

    // Optional lookups return null when the id is missing from the layout, so fragment code must
    // null-check these fields before use.
    target.albumart = Utils.findOptionalViewAsType(view, R.id.album_art, "field 'albumart'", ImageView.class);
    target.shuffle = Utils.findOptionalViewAsType(view, R.id.shuffle, "field 'shuffle'", ImageView.class);
    target.favourite = Utils.findOptionalViewAsType(view, R.id.favourite, "field 'favourite'", ImageView.class);
    // Required lookups throw when the id is absent, so every layout bound here must contain
    // previous, next, song_title and song_artist.
    target.previous = Utils.findRequiredViewAsType(view, R.id.previous, "field 'previous'", MaterialIconView.class);
    target.next = Utils.findRequiredViewAsType(view, R.id.next, "field 'next'", MaterialIconView.class);
    target.mPlayPause = Utils.findOptionalViewAsType(view, R.id.playpause, "field 'mPlayPause'", PlayPauseButton.class);
    target.playPauseFloating = Utils.findOptionalViewAsType(view, R.id.playpausefloating, "field 'playPauseFloating'", FloatingActionButton.class);
    // A plain findViewById with no type check: the field receives any View with that id, or null.
    target.playPauseWrapper = view.findViewById(R.id.playpausewrapper);
    target.songtitle = Utils.findRequiredViewAsType(view, R.id.song_title, "field 'songtitle'", TextView.class);
    target.songalbum = Utils.findOptionalViewAsType(view, R.id.song_album, "field 'songalbum'", TextView.class);
    target.songartist = Utils.findRequiredViewAsType(view, R.id.song_artist, "field 'songartist'", TextView.class);
    target.songduration = Utils.findOptionalViewAsType(view, R.id.song_duration, "field 'songduration'", TextView.class);
    target.elapsedtime = Utils.findOptionalViewAsType(view, R.id.song_elapsed_time, "field 'elapsedtime'", TextView.class);
    // Optional here, but NowPlaying2Fragment calls methods on mProgress directly, so its layout
    // must include song_progress.
    target.mProgress = Utils.findOptionalViewAsType(view, R.id.song_progress, "field 'mProgress'", SeekBar.class);
    target.mCircularProgress = Utils.findOptionalViewAsType(view, R.id.song_progress_circular, "field 'mCircularProgress'", CircularSeekBar.class);
    target.recyclerView = Utils.findOptionalViewAsType(view, R.id.queue_recyclerview, "field 'recyclerView'", RecyclerView.class);
    // The five TimelyView fields and hourColon are looked up independently; any subset of them may
    // be present.
    target.timelyView11 = Utils.findOptionalViewAsType(view, R.id.timelyView11, "field 'timelyView11'", TimelyView.class);
    target.timelyView12 = Utils.findOptionalViewAsType(view, R.id.timelyView12, "field 'timelyView12'", TimelyView.class);
    target.timelyView13 = Utils.findOptionalViewAsType(view, R.id.timelyView13, "field 'timelyView13'", TimelyView.class);
    target.timelyView14 = Utils.findOptionalViewAsType(view, R.id.timelyView14, "field 'timelyView14'", TimelyView.class);
    target.timelyView15 = Utils.findOptionalViewAsType(view, R.id.timelyView15, "field 'timelyView15'", TimelyView.class);
    target.hourColon = Utils.findOptionalViewAsType(view, R.id.hour_colon, "field 'hourColon'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before the field is cleared, so the nulling below can still
    // reach it.
    BaseNowplayingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field first makes a second unbind fail at the check above.
    this.target = null;

    // Nulls every bound field so the fragment keeps no view references after unbind.
    target.albumart = null;
    target.shuffle = null;
    target.favourite = null;
    target.previous = null;
    target.next = null;
    target.mPlayPause = null;
    target.playPauseFloating = null;
    target.playPauseWrapper = null;
    target.songtitle = null;
    target.songalbum = null;
    target.songartist = null;
    target.songduration = null;
    target.elapsedtime = null;
    target.mProgress = null;
    target.mCircularProgress = null;
    target.recyclerView = null;
    target.timelyView11 = null;
    target.timelyView12 = null;
    target.timelyView13 = null;
    target.timelyView14 = null;
    target.timelyView15 = null;
    target.hourColon = null;
  }
}
