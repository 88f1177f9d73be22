/*
 * Offers sleep-timer choices in a dialog and passes the chosen duration to
 * MusicPlayer.setSleepTimer on a background executor. onCreateDialog inflates the layout and
 * builds the AlertDialog, then binds and labels the option TextViews from two parallel arrays.
 * d(Bundle) adds a cancel listener to that dialog, so it relies on onCreateDialog having run
 * first. Each click logs an analytics event, schedules the timer change, shows a PromptToast for
 * choices that set a timer and dismisses the dialog.
 */
package lucky.music.player.mp3.trending.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

import io.reactivex.disposables.CompositeDisposable;

public class SleepTimerDialog extends DialogFragment implements View.OnClickListener {
    View dialogView = null;
    AlertDialog alertDialog = null;
    /**
     * Parallel to timerOptionLabels, so index i in both arrays is the same option. The
     * second-to-last entry, tv_item5, is the one setupOptions may make visible.
     */
    private int[] timerOptionIds = {
            R.id.tv_off,
            R.id.tv_item1,
            R.id.tv_item2,
            R.id.tv_item3,
            R.id.tv_item4,
            R.id.tv_item5,
            R.id.tv_cancel
    };

    private int[] timerOptionLabels = {
            R.string.sleep_timer_off,
            R.string.timer_15min,
            R.string.timer_30min,
            R.string.timer_45min,
            R.string.timer_60min,
            R.string.timer_after_this,
            R.string.dialog_cancel
    };

    /**
     * Sized from timerOptionIds, so bindViews and setupOptions can walk all three arrays with one
     * index.
     */
    private TextView[] optionViews = new TextView[timerOptionIds.length];
    /**
     * Collects the background timer tasks; f() clears it before super.f(), disposing any task
     * still pending.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_sleep_timer, null);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
        bindViews();
        setupOptions();
        return alertDialog;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        alertDialog.setOnCancelListener(dialog -> {
            Analytics.logEvent(getActivity(), "睡眠定时", "Cancel", "");
        });
    }

    @Override
    public void f() {
        compositeDisposable.clear();
        super.f();
    }

    protected void bindViews() {
        for (int index = 0; index < timerOptionIds.length; index++) {
            optionViews[index] = (TextView) dialogView.findViewById(timerOptionIds[index]);
        }
    }

    protected void setupOptions() {

        for (int index = 0; index < timerOptionIds.length; index++) {
            optionViews[index].setText(timerOptionLabels[index]);

            optionViews[index].setOnClickListener(this);
        }
        // Index length - 2 is tv_item5. It is made visible only if
        // PlaybackBroadcastHandler.isPlaying is true when the dialog is created; otherwise its
        // layout visibility is left as is.
        if (PlaybackBroadcastHandler.isPlaying) {
            optionViews[timerOptionIds.length - 2].setVisibility(View.VISIBLE);
        }
        dialogView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {


        // Clicks after detach are ignored, because getString and the analytics calls need an
        // attached activity.
        if (isAdded()) {
            String desc = null;

            switch (v.getId()) {
                case R.id.tv_off:

                    Analytics.logEvent(getActivity(), "睡眠定时", "Off", "");
                    // Off passes 0, and the timed choices pass milliseconds: 15 × 60 000 = 900000,
                    // up to 60 × 60 000 = 3600000. tv_item5 passes -1.
                    compositeDisposable.add(BackgroundExecutor.execute(() -> MusicPlayer.setSleepTimer(0L)));
                    break;
                case R.id.tv_item1:

                    Analytics.logEvent(getActivity(), "睡眠定时", "15 minutes", "");
                    compositeDisposable.add(BackgroundExecutor.execute(() -> MusicPlayer.setSleepTimer(900000L)));
                    desc = getString(R.string.turn_off_after, 15);

                    break;
                case R.id.tv_item2:
                    Analytics.logEvent(getActivity(), "睡眠定时", "30 minutes", "");
                    compositeDisposable.add(BackgroundExecutor.execute(() -> MusicPlayer.setSleepTimer(1800000L)));
                    desc = getString(R.string.turn_off_after, 30);

                    break;
                case R.id.tv_item3:
                    Analytics.logEvent(getActivity(), "睡眠定时", "45 minutes", "");
                    compositeDisposable.add(BackgroundExecutor.execute(() -> MusicPlayer.setSleepTimer(2700000L)));
                    desc = getString(R.string.turn_off_after, 45);

                    break;
                case R.id.tv_item4:
                    Analytics.logEvent(getActivity(), "睡眠定时", "60 minutes", "");
                    compositeDisposable.add(BackgroundExecutor.execute(() -> MusicPlayer.setSleepTimer(3600000L)));
                    desc = getString(R.string.turn_off_after, 60);

                    break;
                case R.id.tv_item5:
                    Analytics.logEvent(getActivity(), "睡眠定时", "Stop when current song ends", "");
                    compositeDisposable.add(BackgroundExecutor.execute(() -> MusicPlayer.setSleepTimer(-1L)));
                    desc = getString(R.string.turn_off_ends);
                    break;

                case R.id.tv_cancel:
                    Analytics.logEvent(getActivity(), "睡眠定时", "Cancel", "");
                    break;
            }

            // desc stays null for Off and Cancel, so only the five choices that set a timer show a
            // message.
            if (!TextUtils.isEmpty(desc)) {

                PromptToast.makeToast(getActivity(), desc, Toast.LENGTH_SHORT).show2();

            }

            // Runs after every handled click, including Cancel, so any choice closes the dialog.
            dismiss();
        }
    }

}
