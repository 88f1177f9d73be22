/*
 * Extends the base binding with NowPlaying2Fragment's three next-panel views. All three lookups
 * are required, so the layout must include nextView, title_next and album_art_next.
 */
package lucky.music.player.mp3.trending.nowplaying;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.widgets.CircleImageView;

public class NowPlaying2Fragment_ViewBinding extends BaseNowplayingFragment_ViewBinding {
  private NowPlaying2Fragment target;

  public NowPlaying2Fragment_ViewBinding(NowPlaying2Fragment target, View view) {
    // The base fields are bound first by super, then the subclass fields.
    super(target, view);
    this.target = target;

    target.nextView = Utils.findRequiredViewAsType(view, R.id.nextView, "field 'nextView'", ViewGroup.class);
    target.nextSong = Utils.findRequiredViewAsType(view, R.id.title_next, "field 'nextSong'", TextView.class);
    target.nextArt = Utils.findRequiredViewAsType(view, R.id.album_art_next, "field 'nextArt'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    NowPlaying2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Marks this level as cleared; the base class keeps its own target field and its own cleared
    // check.
    this.target = null;

    target.nextView = null;
    target.nextSong = null;
    target.nextArt = null;

    // Runs after the subclass fields are nulled, so the base fields are cleared last.
    super.unbind();
  }
}
