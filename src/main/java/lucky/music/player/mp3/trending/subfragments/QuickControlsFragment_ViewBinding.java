/*
 * Binds each view field of QuickControlsFragment to its view in the layout by id, and clears them
 * all on unbind. The constructor looks up every view under source with Utils.findRequiredView or
 * findRequiredViewAsType, passing a field description used in error messages. unbind may run only
 * once per instance; a second call throws IllegalStateException.
 */
package lucky.music.player.mp3.trending.subfragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class QuickControlsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the bindings as already cleared.
   */
  private QuickControlsFragment target;

  /**
   * The plain View fields use findRequiredView; the typed fields use findRequiredViewAsType with
   * their class.
   */
  public QuickControlsFragment_ViewBinding(QuickControlsFragment target, View source) {
    this.target = target;

    target.topContainer = Utils.findRequiredView(source, R.id.topContainer, "field 'topContainer'");
    target.quickControlFrame = Utils.findRequiredView(source, R.id.quick_controls_frame, "field 'quickControlFrame'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.song_progress_normal, "field 'mProgress'", ProgressBar.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'mSeekBar'", SeekBar.class);
    target.mPlayPauseExpanded = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'mPlayPauseExpanded'", PlayPauseButton.class);
    target.mPlayPause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'mPlayPause'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTitleExpanded = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'mTitleExpanded'", TextView.class);
    target.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
    target.mArtistExpanded = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'mArtistExpanded'", TextView.class);
    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art_nowplayingcard, "field 'mAlbumArt'", ImageView.class);
    target.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.blurredAlbumart, "field 'mBlurredArt'", ImageView.class);
    target.mPlayQueue = Utils.findRequiredViewAsType(source, R.id.iv_open_play_queue, "field 'mPlayQueue'", ImageView.class);
    target.playPauseWrapperExpanded = Utils.findRequiredView(source, R.id.playpausewrapper, "field 'playPauseWrapperExpanded'");
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", MaterialIconView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", MaterialIconView.class);
  }

  @Override
  public void unbind() {
    QuickControlsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, which makes any later unbind call fail the check
    // above.
    this.target = null;

    // Every field set in the constructor is nulled here, so fragment code that reaches these views
    // after unbind finds null.
    target.topContainer = null;
    target.quickControlFrame = null;
    target.mProgress = null;
    target.mSeekBar = null;
    target.mPlayPauseExpanded = null;
    target.mPlayPause = null;
    target.mTitle = null;
    target.mTitleExpanded = null;
    target.mArtist = null;
    target.mArtistExpanded = null;
    target.mAlbumArt = null;
    target.mBlurredArt = null;
    target.mPlayQueue = null;
    target.playPauseWrapperExpanded = null;
    target.previous = null;
    target.next = null;
  }
}
