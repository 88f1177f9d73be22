package lucky.music.player.mp3.trending.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lucky.music.player.mp3.trending.R;

/**
 * Binds SongTagEditorActivity's views, the four title labels as one list, and the artwork click
 * handler; unbind undoes both.
 */
public class SongTagEditorActivity_ViewBinding implements Unbinder {
  private SongTagEditorActivity target;

  private View albumArtView;

  public SongTagEditorActivity_ViewBinding(final SongTagEditorActivity target, View source) {
    this.target = target;

    View view;
    target.titleEditText = Utils.findRequiredViewAsType(source, R.id.save_tags_title, "field 'titleEditText'", EditText.class);
    target.albumEditText = Utils.findRequiredViewAsType(source, R.id.save_tags_album, "field 'albumEditText'", EditText.class);
    target.artistEditText = Utils.findRequiredViewAsType(source, R.id.save_tags_artist, "field 'artistEditText'", EditText.class);
    target.genreEditText = Utils.findRequiredViewAsType(source, R.id.save_tags_genre, "field 'genreEditText'", EditText.class);
    // The artwork view is kept so its click listener can be removed when unbinding.
    view = Utils.findRequiredView(source, R.id.save_tags_artwork, "field 'albumArt' and method 'chooseAlbumArtwork'");
    target.albumArt = Utils.castView(view, R.id.save_tags_artwork, "field 'albumArt'", ImageView.class);
    albumArtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseAlbumArtwork();
      }
    });
    target.albumArtBackground = Utils.findRequiredViewAsType(source, R.id.save_tags_background_image, "field 'albumArtBackground'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleViews = Arrays.asList(
        Utils.findRequiredViewAsType(source, R.id.save_tags_text_title, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.save_tags_text_album, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.save_tags_text_artist, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.save_tags_text_genre, "field 'titleViews'", TextView.class));
  }

  @Override
  public void unbind() {
    SongTagEditorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleEditText = null;
    target.albumEditText = null;
    target.artistEditText = null;
    target.genreEditText = null;
    target.albumArt = null;
    target.albumArtBackground = null;
    target.toolbar = null;
    target.titleViews = null;

    albumArtView.setOnClickListener(null);
    albumArtView = null;
  }
}
