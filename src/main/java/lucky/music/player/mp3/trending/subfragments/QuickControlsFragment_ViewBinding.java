package lucky.music.player.mp3.trending.subfragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c_2;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class QuickControlsFragment_ViewBinding implements Unbinder {
  private QuickControlsFragment target;

  public QuickControlsFragment_ViewBinding(QuickControlsFragment target, View source) {
    this.target = target;

    target.topContainer = c_2.a(source, R.id.topContainer, "field 'topContainer'");
    target.quickControlFrame = c_2.a(source, R.id.quick_controls_frame, "field 'quickControlFrame'");
    target.mProgress = c_2.b(source, R.id.song_progress_normal, "field 'mProgress'", ProgressBar.class);
    target.mSeekBar = c_2.b(source, R.id.song_progress, "field 'mSeekBar'", SeekBar.class);
    target.mPlayPauseExpanded = c_2.b(source, R.id.playpause, "field 'mPlayPauseExpanded'", PlayPauseButton.class);
    target.mPlayPause = c_2.b(source, R.id.play_pause, "field 'mPlayPause'", ImageView.class);
    target.mTitle = c_2.b(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTitleExpanded = c_2.b(source, R.id.song_title, "field 'mTitleExpanded'", TextView.class);
    target.mArtist = c_2.b(source, R.id.artist, "field 'mArtist'", TextView.class);
    target.mArtistExpanded = c_2.b(source, R.id.song_artist, "field 'mArtistExpanded'", TextView.class);
    target.mAlbumArt = c_2.b(source, R.id.album_art_nowplayingcard, "field 'mAlbumArt'", ImageView.class);
    target.mBlurredArt = c_2.b(source, R.id.blurredAlbumart, "field 'mBlurredArt'", ImageView.class);
    target.mPlayQueue = c_2.b(source, R.id.iv_open_play_queue, "field 'mPlayQueue'", ImageView.class);
    target.playPauseWrapperExpanded = c_2.a(source, R.id.playpausewrapper, "field 'playPauseWrapperExpanded'");
    target.previous = c_2.b(source, R.id.previous, "field 'previous'", MaterialIconView.class);
    target.next = c_2.b(source, R.id.next, "field 'next'", MaterialIconView.class);
  }

  @Override
  public void a() {
    QuickControlsFragment target = this.target;
    // A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the fragment holds no view references after unbinding.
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
