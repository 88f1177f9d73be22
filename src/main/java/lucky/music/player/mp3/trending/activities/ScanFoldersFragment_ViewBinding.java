/*
 * Assigns ScanFoldersFragment's view fields from an inflated layout and clears them again in
 * unbind; no click listeners are set here.
 */
package lucky.music.player.mp3.trending.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ezy.ui.view.RoundButton;

import lucky.music.player.mp3.trending.R;

public class ScanFoldersFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind.
   */
  private ScanFoldersFragment target;

  public ScanFoldersFragment_ViewBinding(ScanFoldersFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from source, and the typed lookups also throw when
    // the view has another class.
    target.folderRecyclerView = Utils.findRequiredViewAsType(source, R.id.folder_recycler_view, "field 'folderRecyclerView'", RecyclerView.class);
    target.okButton = Utils.findRequiredViewAsType(source, R.id.button_ok, "field 'okButton'", RoundButton.class);
    target.selectAllImageView = Utils.findRequiredViewAsType(source, R.id.iv_selection, "field 'selectAllImageView'", ImageView.class);
    target.selectAllTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'selectAllTitle'", TextView.class);
    // selectAllView is bound as a plain View, so any view type with this id is accepted.
    target.selectAllView = Utils.findRequiredView(source, R.id.select_all, "field 'selectAllView'");
    target.waitingProgress = Utils.findRequiredViewAsType(source, R.id.waiting_progress, "field 'waitingProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ScanFoldersFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.folderRecyclerView = null;
    target.okButton = null;
    target.selectAllImageView = null;
    target.selectAllTitle = null;
    target.selectAllView = null;
    target.waitingProgress = null;
  }
}
