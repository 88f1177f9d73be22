/*
 * Connects an inflated layout to a ScanActivity by assigning its view fields and routing clicks to
 * its handlers, keeping the two clicked views so their listeners can be removed later.
 */
package lucky.music.player.mp3.trending.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ezy.ui.view.RoundButton;

import lucky.music.player.mp3.trending.R;

/**
 * Binds ScanActivity's views and the click handlers for the scan button and the folder text; unbind()
 * undoes both.
 */
public class ScanActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind call throws.
   */
  private ScanActivity target;

  /**
   * Kept only so unbind can remove the click listeners from these views.
   */
  private View scanButtonView;
  private View folderTextViewView;

  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws when the id is missing from source, and the cast variants also
    // throw when the view has another type, so a layout change fails at binding time rather than
    // later.
    target.scanBackground = Utils.findRequiredViewAsType(source, R.id.scan_background, "field 'scanBackground'", ImageView.class);
    target.scanRadarView = Utils.findRequiredViewAsType(source, R.id.scan_radar, "field 'scanRadarView'", ImageView.class);
    target.scanComplete = Utils.findRequiredViewAsType(source, R.id.scan_complete_imageview, "field 'scanComplete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.scan_button, "field 'scanButton' and method 'onScanClicked'");
    target.scanButton = Utils.castView(view, R.id.scan_button, "field 'scanButton'", RoundButton.class);
    scanButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap leads to one onScanClicked
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView, "field 'folderTextView' and method 'showFolders'");
    target.folderTextView = Utils.castView(view, R.id.textView, "field 'folderTextView'", TextView.class);
    folderTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showFolders(v);
      }
    });
    target.ignoreShortSongCheckbox = Utils.findRequiredViewAsType(source, R.id.ignore_short_song_checkbox, "field 'ignoreShortSongCheckbox'", CheckBox.class);
    target.ignoreShortFileCheckbox = Utils.findRequiredViewAsType(source, R.id.ignore_short_file_checkbox, "field 'ignoreShortFileCheckbox'", CheckBox.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.scan_progress, "field 'progressTextView'", TextView.class);
    target.processingFileTextView = Utils.findRequiredViewAsType(source, R.id.scan_progress_textview, "field 'processingFileTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // Guards against double unbinding: target is cleared first, so any later call fails here.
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

    // Clearing the listeners drops the anonymous classes that hold the activity; on the scan
    // button this also removes the Done listener set by onScanFinished, since it sits on the same
    // view.
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
    folderTextViewView.setOnClickListener(null);
    folderTextViewView = null;
  }
}
