/*
 * Shows and edits one Equalizer attached to the player's audio session: a slider row per band plus
 * a preset spinner whose first entry stands for custom settings. The effect is held in static
 * fields and replaced only when the session id changes, so leaving and reopening the screen keeps
 * the same effect and its levels. Sliders and spinner stay in step: a slider moved by hand selects
 * Custom, and a chosen preset rewrites every slider through showLevels. The slider listener
 * ignores those updates from code.
 */
package lucky.music.player.mp3.trending.activities;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;

/**
 * The bands and presets of an Equalizer on the player's audio session. The effect outlives the
 * screen (one per session), so its settings keep sounding after the screen closes.
 */
public class EqualizerActivity extends BaseActivity {

    /**
     * Shared by every instance; equalizerSession is the session it belongs to. Both change only
     * inside obtain, under the class lock.
     */
    private static Equalizer equalizer;
    private static int equalizerSession;

    private Spinner presets;
    private final List<SeekBar> bars = new ArrayList<>();
    private final List<TextView> levels = new ArrayList<>();
    /**
     * Lowest band level in millibels; slider progress is the level minus this, so every slider
     * starts at 0.
     */
    private short minLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().b(true);
        presets = (Spinner) findViewById(R.id.eq_presets);
        // Session 0 means there is no connected service, and obtain then returns null.
        Equalizer eq = obtain(MusicPlayer.getAudioSessionId());
        if (eq == null) {
            findViewById(R.id.eq_unavailable).setVisibility(View.VISIBLE);
            presets.setVisibility(View.GONE);
            // Without an effect no band rows are built, so bars and levels stay empty.
            return;
        }
        setupBands(eq, (LinearLayout) findViewById(R.id.eq_bands));
        setupPresets(eq);
    }

    /** The session's equalizer, made and switched on at first use; null when there is none. */
    static synchronized Equalizer obtain(int session) {
        if (session == 0) return null;
        // A new session releases the old effect before making one; if construction throws, the
        // field stays null and the next call tries again.
        if (equalizer == null || equalizerSession != session) {
            if (equalizer != null) equalizer.release();
            equalizer = null;
            try {
                equalizer = new Equalizer(0, session);
                equalizer.setEnabled(true);
                equalizerSession = session;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return equalizer;
    }

    private void setupBands(final Equalizer eq, LinearLayout container) {
        short[] range = eq.getBandLevelRange();
        minLevel = range[0];
        for (short band = 0; band < eq.getNumberOfBands(); band++) {
            View row = getLayoutInflater().inflate(R.layout.item_equalizer_band, container, false);
            ((TextView) row.findViewById(R.id.eq_band_freq)).setText(formatFrequency(eq.getCenterFreq(band)));
            SeekBar bar = (SeekBar) row.findViewById(R.id.eq_band_level);
            TextView level = (TextView) row.findViewById(R.id.eq_band_value);
            // Example: a range of -1500..1500 millibels gives a max of 3000; progress 2000 sets
            // 500, shown as +5.0 dB.
            bar.setMax(range[1] - range[0]);
            final short b = band;
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // showLevels sets progress from code, which is not from the user, so applying
                    // a preset cannot flip the spinner back to Custom.
                    if (!fromUser) return;
                    eq.setBandLevel(b, (short) (minLevel + progress));
                    levels.get(b).setText(formatLevel(eq.getBandLevel(b)));
                    // A hand-set band no longer matches a preset, so the spinner moves to Custom,
                    // which applies nothing.
                    presets.setSelection(0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bars.add(bar);
            levels.add(level);
            container.addView(row);
        }
        showLevels(eq);
    }

    /** Entry 0 is "Custom" (the bands as set by hand); entry i + 1 is preset i. */
    private void setupPresets(final Equalizer eq) {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.equalizer_custom));
        for (short i = 0; i < eq.getNumberOfPresets(); i++) names.add(eq.getPresetName(i));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presets.setAdapter(adapter);
        short current = eq.getNumberOfPresets() > 0 ? eq.getCurrentPreset() : -1;
        // A current preset outside 0..count-1 shows Custom.
        presets.setSelection(current >= 0 && current < eq.getNumberOfPresets() ? current + 1 : 0);
        presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at the entry already shown, so the spinner's callback for its initial
            // selection does not re-apply that preset.
            private int shown = presets.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == shown) return;
                shown = position;
                // Choosing Custom keeps the bands as they are; preset i sits at spinner entry i +
                // 1.
                if (position > 0) {
                    eq.usePreset((short) (position - 1));
                    showLevels(eq);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showLevels(Equalizer eq) {
        for (short band = 0; band < bars.size(); band++) {
            short level = eq.getBandLevel(band);
            // Example: with a minimum of -1500, a level of 0 is progress 1500.
            bars.get(band).setProgress(level - minLevel);
            levels.get(band).setText(formatLevel(level));
        }
    }

    /** milliHertz to "60 Hz" / "14 kHz". */
    private static String formatFrequency(int milliHertz) {
        int hz = milliHertz / 1000;
        // Integer division drops sub-hertz parts: 60000 gives 60 Hz, and 3600000 gives 3600 Hz,
        // shown as 3.6 kHz. Locale.US keeps the decimal point a dot on every device.
        return hz >= 1000 ? String.format(Locale.US, "%.1f kHz", hz / 1000f) : hz + " Hz";
    }

    /** Millibels to "+3.0 dB". */
    private static String formatLevel(short millibels) {
        // Example: 300 gives +3.0 dB and -150 gives -1.5 dB; the sign is always printed.
        return String.format(Locale.US, "%+.1f dB", millibels / 100f);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
