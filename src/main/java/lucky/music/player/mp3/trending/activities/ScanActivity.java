/*
 * Scans chosen folders for audio files and syncs the result into the library. On creation it
 * subscribes to the repository's folder and excluded-folder lists and keeps their difference in
 * scanFolders, which the folder picker can replace through onActivityResult. Pressing the scan
 * button lists audio files in those folders off the main thread, together with the paths
 * MediaStore already holds, and hands both lists to a ScanTask whose callbacks drive the progress
 * text and the finish screen. When the task completes, the ignore options are saved and pushed to
 * PlaybackBroadcastHandler, and MediaStoreScanner's items are compared with
 * PlaybackBroadcastHandler.songPaths in the background.
 */
package lucky.music.player.mp3.trending.activities;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.appthemeengine.e;
import com.afollestad.materialdialogs.f;

import ezy.ui.view.RoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.data.CursorQueries;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.InclExclItem;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.models.ThemeManager;
import lucky.music.player.mp3.trending.models.file.FileObject;
import lucky.music.player.mp3.trending.provider.MediaStoreScanner;
import lucky.music.player.mp3.trending.scanner.ScanTask;
import lucky.music.player.mp3.trending.utils.AppContext;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.MediaUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

import com.annimon.stream.Stream;

public class ScanActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.a.a_2 {
    @BindView(R.id.scan_background)
    ImageView scanBackground;
    @BindView(R.id.scan_radar)
    ImageView scanRadarView;
    @BindView(R.id.scan_complete_imageview)
    ImageView scanComplete;
    @BindView(R.id.scan_button)
    RoundButton scanButton;
    @BindView(R.id.textView)
    TextView folderTextView;
    @BindView(R.id.ignore_short_song_checkbox)
    CheckBox ignoreShortSongCheckbox;
    @BindView(R.id.ignore_short_file_checkbox)
    CheckBox ignoreShortFileCheckbox;
    @BindView(R.id.scan_progress)
    TextView progressTextView;
    @BindView(R.id.scan_progress_textview)
    TextView processingFileTextView;
    /**
     * Null until the first scan starts; onResume and onPause restart or cancel it only after that.
     */
    private Animation scanRotateAnimation;
    /**
     * Holds the folder and file-collection subscriptions; disposed in onDestroy, or when the user
     * leaves mid-scan through the exit dialog.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Null until a scan starts; onBackPressed treats null like a finished task and lets the user
     * leave without a prompt.
     */
    private ScanTask scanTask;
    /**
     * This same instance is passed to startScan, so it is filled by subscribeSongs while still
     * empty or refilled in place by the picker's result.
     */
    private List<String> scanFolders = new ArrayList<>();
    /** Set once subscribeSongs has delivered the folders. */
    private boolean foldersLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);
        if (ThemeManager.isLightTheme(this)) {
            applyLightTheme(this);
        }
        // Binding needs the inflated layout, so it must follow setContentView; the annotated views
        // are null until then.
        ButterKnife.bind(this);

        //toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().b(true);
        getSupportActionBar().a(R.string.scan_library);

        folderTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        int textColor = e.i(this, ThemeUtils2.getAteKey(this));
        ignoreShortFileCheckbox.setTextColor(textColor);
        ignoreShortSongCheckbox.setTextColor(textColor);
        processingFileTextView.setTextColor(textColor);

        com.afollestad.appthemeengine.c.b_2.a(ignoreShortFileCheckbox, e.e(this, ThemeUtils2.getAteKey(this)),false);
        com.afollestad.appthemeengine.c.b_2.a(ignoreShortSongCheckbox, e.e(this, ThemeUtils2.getAteKey(this)),false);

        // The checkboxes start from the stored preferences; saveScanResult writes them back only
        // after a scan completes, so leaving early keeps the old values.
        ignoreShortSongCheckbox.setChecked(AppPreferences.getInstance(this).isIgnoreShortSong());
        ignoreShortFileCheckbox.setChecked(AppPreferences.getInstance(this).isIgnoreShortFile());

        // Loading starts here so the folders are usually ready before the scan button is pressed.
        subscribeSongs();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen(ScanActivity.this, "Scan Music页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps pending folder or file-collection callbacks from touching views after
        // destruction; SongRepository is cleared and the songPaths selection dropped as well.
        subscriptions.dispose();
        SongRepository.getInstance().clear();
        PlaybackBroadcastHandler.songPaths = null;
    }

    /**
     * Combines the latest folder and excluded-folder emissions and keeps the folders whose path is
     * not excluded; for example folders /a, /b, /c with /b excluded give [/a, /c]. The combiner
     * runs again whenever either source emits.
     */
    private void subscribeSongs(){
        subscriptions.add(
                Observable.combineLatest(
                        SongRepository.getInstance().getFolders(),
                        SongRepository.getInstance().getExcludedFolders(),
                        (ScanFolders, interFiles) -> {
                            List<String> Fol3 = Stream.of(interFiles).mapIndexed((pos, data) -> data.path).toList();
                            List<String> allFolders = new ArrayList<>();
                            for (FileObject folder:ScanFolders){
                                if (!Fol3.contains(folder.path))
                                    allFolders.add(folder.path);
                            }
                            return allFolders;
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(allFolders -> {
                            // Set even for an empty result, so startScan stops waiting and scans
                            // the empty list.
                            foldersLoaded = true;
                            // Only an empty scanFolders is filled, so a selection already returned
                            // by the folder picker is not overwritten by later emissions.
                            if (scanFolders.size()<=0){
                                scanFolders.addAll(allFolders);
                                // A visible progress text means startScan ran before the folders
                                // arrived and is waiting, so the deferred scan starts here.
                                if (processingFileTextView.isShown()){
                                    scanFiles(scanFolders);
                                }
                            }
                        }, err -> {
                            err.printStackTrace();
                        })
        );
    }

    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ?
                R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // While a started task is still running, leaving needs confirmation.
        if (scanTask == null || scanTask.isFinished()) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        new f.a_2(this)
                .a(R.string.exit_scan)
                .c(R.string.exit)
                .d(R.string.dialog_cancel)
                .a((dialog, which) -> {
                    scanTask.cancel();
                    subscriptions.dispose();
                    ScanActivity.this.finish();
                }).c();
    }

    private void startRadarAnimation() {
        scanRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_rotate);
        scanRadarView.startAnimation(scanRotateAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming restarts the radar animation only once a scan has created it; onPause cancels
        // it in the same case.
        if (scanRotateAnimation != null)
            scanRotateAnimation.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanRotateAnimation != null)
            scanRotateAnimation.cancel();
    }

    @OnClick(R.id.textView)
    public void showFolders(View view){
        // Request code 1000 is the one onActivityResult checks for the picker's result.
        startActivityForResult(new Intent(this, ScanFoldersActivity.class), 1000);
    }

    @OnClick(R.id.scan_button)
    public void onScanClicked(View view) {
        startScan(scanFolders);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick replaces the list, and it does so in place so onScanClicked sees
        // it; a cancelled picker keeps the current folders.
        if (requestCode==1000 && resultCode==RESULT_OK){
            ArrayList<String> folders = data.getStringArrayListExtra("ScanFolders");
            scanFolders.clear();
            scanFolders.addAll(folders);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Puts the screen into scanning mode: the radar spins, the button is disabled, the options and
     * folder link hide and the progress texts show.
     */
    private void startScan(List<String> folders) {
        startRadarAnimation();
        scanButton.setText(getString(R.string.scanning));
        scanButton.setEnabled(false);
        folderTextView.setVisibility(View.GONE);
        ignoreShortSongCheckbox.setVisibility(View.GONE);
        ignoreShortFileCheckbox.setVisibility(View.GONE);
        progressTextView.setVisibility(View.VISIBLE);
        processingFileTextView.setVisibility(View.VISIBLE);
        // The check is on the field, not the argument; both are the same list when called from
        // onScanClicked. While the folders are still loading, this only shows "scanning" and
        // waits for subscribeSongs to start the scan; once loaded, an empty list is scanned too.
        if(scanFolders.isEmpty() && !foldersLoaded) {
            processingFileTextView.setText(getString(R.string.scanning));
        } else {
            scanFiles(folders);
        }
    }

    private void scanFiles(List<String> folders) {
        // The collected files go straight to startScanTask on the main thread.
        subscriptions.add(collectAudioFiles(folders)
                        .subscribe(pair -> {
                            startScanTask(pair);
                        }, err -> {
                            err.printStackTrace();
                            // No task was started: the button offers the scan again.
                            scanRotateAnimation.cancel();
                            scanButton.setText(getString(R.string.scan_start));
                            scanButton.setEnabled(true);
                        })
        );
    }

    private void startScanTask(android.support.v4.e.i<List<String>, List<String>> pair){
        // The first list holds audio files found on disk and the second the paths MediaStore
        // already knows; the checkbox states are read once, when the task starts.
        scanTask = ScanTask.start(pair.a, pair.b,
                ignoreShortSongCheckbox.isChecked(),
                ignoreShortFileCheckbox.isChecked(),
                new ScanTask.Callback() {
                    @Override
                    public void onProgress(String s) {
                        updateProgress(s);
                    }

                    @Override
                    public void onComplete() {
                        onScanFinished();
                    }
                });
    }

    private void updateProgress(String s) {
        // getProgress is treated as a fraction and truncated: 0.456 gives (int) 45.6 = 45 and the
        // text 45%.
        progressTextView.setText((int) (scanTask.getProgress() * 100) + "%");
        processingFileTextView.setText(s);
    }

    /**
     * The button's listener is replaced last, so a tap on Done finishes the activity instead of
     * starting another scan through onScanClicked.
     */
    private void onScanFinished() {
        progressTextView.setVisibility(View.GONE);
        scanRotateAnimation.cancel();
        scanRadarView.clearAnimation();
        scanBackground.setVisibility(View.INVISIBLE);
        scanRadarView.setVisibility(View.GONE);
        scanComplete.setVisibility(View.VISIBLE);
        showScanResult();
        saveScanResult();
        scanButton.setText(getString(R.string.done));
        scanButton.setEnabled(true);
        scanButton.setOnClickListener(v -> finish());
    }

    private Single<android.support.v4.e.i<List<String>, List<String>>> collectAudioFiles(List<String> folders) {
        // Runs on the io scheduler and delivers on the main thread, so both the file listing and
        // the MediaStore query stay off the UI thread.
        return Single.fromCallable(() -> {
                    List<String> files = new ArrayList<>();
                    for (String folder : folders) {
                        File folderFile = new File(folder);
                        // Only direct children are listed: subfolders are dropped by the filter
                        // and never descended into, and only names MediaUtils accepts as audio are
                        // kept.
                        File[] songfiles = folderFile.listFiles(file -> !file.isDirectory()
                                && MediaUtils.isAudioFile(file.getName())
                        );
                        // listFiles returns null for a path that is missing, not a directory or
                        // unreadable, so such folders add nothing.
                        if (songfiles != null) {
                            for (File file : songfiles) {
                                files.add(file.getAbsolutePath());
                            }
                        }
                    }

                    // Queries only the DATA column, so column 0 of each row is the file path that
                    // the mapper below reads.
                    Query query = new Query.Builder()
                            .uri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                            .projection(new String[]{ MediaStore.Audio.AudioColumns.DATA }).build();

                    return android.support.v4.e.i.a(files,
                            CursorQueries.queryList(this, cursor -> cursor.getString(0), query));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void showScanResult() {
        // The count is formatted into the scan_result string and found again with indexOf, so the
        // span covers the first place those digits occur; with a count of 12, len is 2 and the
        // span runs from startPos to startPos + 2, drawn at twice the size in the accent color.
        String result = "" + scanTask.getScannedCount();
        String text = getString(R.string.scan_result, result);
        int len = result.length();
        int startPos = text.indexOf(result);
        int endPos = startPos + len;
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(2.0f), startPos, endPos, 0);
        int cl = android.support.v4.content.a_2.c(ScanActivity.this, R.color.colorAccentDarkTheme);
        spannableString.setSpan(new ForegroundColorSpan(cl), startPos, endPos, 0);//文字颜色
        processingFileTextView.setText(spannableString);
    }


    private void saveScanResult() {//忽略选项保存到SP和PlaybackBroadcastHandler的boolPairRelay
        // Preferences are written only when a checkbox differs from the stored value.
        AppPreferences prefs = AppPreferences.getInstance(this);

        if (ignoreShortFileCheckbox.isChecked() != prefs.isIgnoreShortFile()) {
            prefs.setIgnoreShortFile(ignoreShortFileCheckbox.isChecked());
        }

        if (ignoreShortSongCheckbox.isChecked() != prefs.isIgnoreShortSong()) {
            prefs.setIgnoreShortSong(ignoreShortSongCheckbox.isChecked());
        }

        // The relay receives the values in the order ignore short file, then ignore short song,
        // the reverse of the order passed to ScanTask.start.
        PlaybackBroadcastHandler.boolPairRelay.onNext(android.support.v4.e.i.a(ignoreShortFileCheckbox.isChecked(), ignoreShortSongCheckbox.isChecked()));


        //更新数据库
        Completable.fromAction(() -> {
            Context c = AppContext.getInstance().getContext();
            List<String> songPaths = PlaybackBroadcastHandler.songPaths;
            // Nothing happens when no selection was confirmed in the folder picker, since
            // songPaths stays null then.
            if (c != null && songPaths!=null) {
                List<InclExclItem> allSongs = MediaStoreScanner.getInstance().getAllItems(c);
                List<String> allDBPaths = Stream.of(allSongs).mapIndexed((p, data) -> data.path).toList();
                List<String> filterPaths = Stream.of(songPaths).filter(p -> !allDBPaths.contains(p)).toList();	//没入库的
                List<InclExclItem> deletePaths = Stream.of(allSongs).filter(p -> !songPaths.contains(p.path)).toList();	//入库多了的

                if (filterPaths.size() > 0 || deletePaths.size() > 0) {
                    MediaStoreScanner.getInstance().updateItems(c, filterPaths, deletePaths);
                }

                // Resetting songPaths makes the comparison run once per confirmed selection.
                PlaybackBroadcastHandler.songPaths = null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {}, err -> err.printStackTrace());
    }

}
