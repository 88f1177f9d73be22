/*
 * Binds the four views of a ScanFoldersAdapter folder row holder by id and clears them again on
 * unbind. The constructor throws if a required view is missing or has a different type. unbind
 * drops the target before clearing the fields, so a second call throws IllegalStateException.
 */
package lucky.music.player.mp3.trending.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lucky.music.player.mp3.trending.R;

public class ScanFoldersAdapter$FolderSelectionViewHolder_ViewBinding implements Unbinder {
  private ScanFoldersAdapter.FolderSelectionViewHolder target;

  public ScanFoldersAdapter$FolderSelectionViewHolder_ViewBinding(ScanFoldersAdapter.FolderSelectionViewHolder target, View source) {
    this.target = target;

    // The field description passed with each lookup is the text used in the error when that view
    // is missing or mistyped.
    target.checkImageView = Utils.findRequiredViewAsType(source, R.id.iv_selection, "field 'checkImageView'", ImageView.class);
    target.folderNameTextView = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'folderNameTextView'", TextView.class);
    target.folderPathTextView = Utils.findRequiredViewAsType(source, R.id.folder_path, "field 'folderPathTextView'", TextView.class);
    target.songsCount = Utils.findRequiredViewAsType(source, R.id.songs_count, "field 'songsCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanFoldersAdapter.FolderSelectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkImageView = null;
    target.folderNameTextView = null;
    target.folderPathTextView = null;
    target.songsCount = null;
  }
}
