package lucky.music.player.mp3.trending.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.c_2;

import ezy.ui.view.RoundButton;

import lucky.music.player.mp3.trending.R;

/**
 * Binds ScanActivity's views and the click handlers for the scan button and the folder text; a()
 * undoes both.
 */
public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  private View scanButtonView;
  private View folderTextViewView;

  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    target.scanBackground = c_2.b(source, R.id.scan_background, "field 'scanBackground'", ImageView.class);
    target.scanRadarView = c_2.b(source, R.id.scan_radar, "field 'scanRadarView'", ImageView.class);
    target.scanComplete = c_2.b(source, R.id.scan_complete_imageview, "field 'scanComplete'", ImageView.class);
    // These two views are also kept in fields, because their click listeners have to be removed
    // when unbinding.
    view = c_2.a(source, R.id.scan_button, "field 'scanButton' and method 'onScanClicked'");
    target.scanButton = c_2.c(view, R.id.scan_button, "field 'scanButton'", RoundButton.class);
    scanButtonView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onScanClicked(v);
      }
    });
    view = c_2.a(source, R.id.textView, "field 'folderTextView' and method 'showFolders'");
    target.folderTextView = c_2.c(view, R.id.textView, "field 'folderTextView'", TextView.class);
    folderTextViewView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.showFolders(v);
      }
    });
    target.ignoreShortSongCheckbox = c_2.b(source, R.id.ignore_short_song_checkbox, "field 'ignoreShortSongCheckbox'", CheckBox.class);
    target.ignoreShortFileCheckbox = c_2.b(source, R.id.ignore_short_file_checkbox, "field 'ignoreShortFileCheckbox'", CheckBox.class);
    target.progressTextView = c_2.b(source, R.id.scan_progress, "field 'progressTextView'", TextView.class);
    target.processingFileTextView = c_2.b(source, R.id.scan_progress_textview, "field 'processingFileTextView'", TextView.class);
  }

  @Override
  public void a() {
    ScanActivity target = this.target;
    // Unbinding twice throws. target is nulled before the fields are cleared, so a repeat call
    // fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanBackground = null;
    target.scanRadarView = null;
    target.scanComplete = null;
    target.scanButton = null;
    target.folderTextView = null;
    target.ignoreShortSongCheckbox = null;
    target.ignoreShortFileCheckbox = null;
    target.progressTextView = null;
    target.processingFileTextView = null;

    // Removing the listeners leaves no reference from these views back to the activity.
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
    folderTextViewView.setOnClickListener(null);
    folderTextViewView = null;
  }
}
