/*
 * Binds NowPlaying7Fragment's six view fields. The constructor lets the base binding fill the
 * shared fields, then looks up each view by id in source and stores it on the fragment. unbind
 * nulls the same fields before calling the base unbind, and a second unbind throws
 * IllegalStateException.
 */
package lucky.music.player.mp3.trending.nowplaying;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.internal.Utils;

import lucky.music.player.mp3.trending.R;

public class NowPlaying7Fragment_ViewBinding extends BaseNowplayingFragment_ViewBinding {
  private NowPlaying7Fragment target;

  public NowPlaying7Fragment_ViewBinding(NowPlaying7Fragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, when a required id is missing from
    // the layout or has the wrong type.
    target.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.album_art_blurred, "field 'mBlurredArt'", ImageView.class);
    target.mPlayQueueButton = Utils.findRequiredViewAsType(source, R.id.play_queue, "field 'mPlayQueueButton'", ImageView.class);
    target.mEqualizerButton = Utils.findRequiredViewAsType(source, R.id.equalizer, "field 'mEqualizerButton'", ImageView.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_wrap, "field 'mAdLayout'", ViewGroup.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.ad_close, "field 'closeButton'", ImageView.class);
    target.mAlbumLayout = Utils.findRequiredViewAsType(source, R.id.album_art_wrap, "field 'mAlbumLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    NowPlaying7Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the null check above catches any repeated unbind.
    this.target = null;

    target.mBlurredArt = null;
    target.mPlayQueueButton = null;
    target.mEqualizerButton = null;
    target.mAdLayout = null;
    target.closeButton = null;
    target.mAlbumLayout = null;

    super.unbind();
  }
}
