package power.musicplayer.audioplayer.mp3player.activities;

import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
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

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.EqualizerSettings;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;

/**
 * The audio effects screen: on/off, the equalizer preset or its own band levels, bass boost,
 * virtualizer and reverb. Each change is saved in EqualizerSettings, which the playback service
 * follows and applies to its audio session. The bands and presets are the device's; where it has
 * no usable equalizer the screen shows the stored bands (or five) over a -15..15 dB range.
 */
public class EqualizerActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    private static final String TAG = "EqualizerActivity";
    private static final int DEFAULT_BANDS = 5;
    private static final int DEFAULT_RANGE = 1500;

    private EqualizerSettings settings;
    /** The device's equalizer on a session of its own, only asked for bands and presets. */
    private Equalizer equalizer;
    private Spinner presets;
    private final List<SeekBar> bandBars = new ArrayList<>();
    private int minLevel = -DEFAULT_RANGE;

    private interface Saver {
        void save(int value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.equalizer);
        settings = EqualizerSettings.getInstance(this);
        try {
            int session = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? ((AudioManager) getSystemService(AUDIO_SERVICE)).generateAudioSessionId() : 0;
            equalizer = new Equalizer(0, session);
            short[] range = equalizer.getBandLevelRange();
            if (range[0] >= range[1]) {
                // No levels to choose from: it is no equalizer to show.
                equalizer.release();
                equalizer = null;
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(TAG, "No equalizer on this device", e);
        }

        SwitchCompat enabled = findViewById(R.id.equalizer_enabled);
        enabled.setChecked(settings.isEnabled());
        enabled.setOnCheckedChangeListener((button, checked) -> settings.setEnabled(checked));

        setupBands();
        setupPresets();
        setupStrength(findViewById(R.id.bass_boost), settings.getBassStrength(), settings::setBassStrength);
        setupStrength(findViewById(R.id.virtualizer), settings.getVirtualizerStrength(), settings::setVirtualizerStrength);
        Spinner reverb = findViewById(R.id.reverb);
        reverb.setSelection(settings.getReverbPreset(), false);
        reverb.setOnItemSelectedListener(onSelected(preset -> {
            if (preset != settings.getReverbPreset()) settings.setReverbPreset(preset);
        }));
    }

    private void setupBands() {
        int bands = DEFAULT_BANDS;
        int maxLevel = DEFAULT_RANGE;
        String stored = settings.getBandLevels();
        if (equalizer != null) {
            bands = equalizer.getNumberOfBands();
            short[] range = equalizer.getBandLevelRange();
            minLevel = range[0];
            maxLevel = range[1];
        } else if (!stored.isEmpty()) {
            bands = stored.split(";").length;
        }
        LinearLayout container = findViewById(R.id.equalizer_bands);
        for (int band = 0; band < bands; band++) {
            TextView label = new TextView(this);
            label.setText(bandName(band));
            container.addView(label);
            SeekBar bar = new SeekBar(this);
            bar.setMax(maxLevel - minLevel);
            bar.setOnSeekBarChangeListener(onChange(level -> saveBands()));
            container.addView(bar);
            bandBars.add(bar);
        }
        showBands();
    }

    /** The band's centre frequency, or its number where the device can't tell. */
    private String bandName(int band) {
        if (equalizer == null) {
            return getString(R.string.equalizer_band, band + 1);
        }
        int hz = equalizer.getCenterFreq((short) band) / 1000;
        return hz < 1000 ? hz + " Hz" : String.format("%.1f kHz", hz / 1000f);
    }

    private void setupPresets() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.equalizer_custom));
        try {
            for (short i = 0; equalizer != null && i < equalizer.getNumberOfPresets(); i++) {
                names.add(equalizer.getPresetName(i));
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(TAG, "Cannot read the presets", e);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presets = findViewById(R.id.equalizer_preset);
        presets.setAdapter(adapter);
        presets.setSelection(Math.min(settings.getPreset(), names.size() - 1), false);
        presets.setOnItemSelectedListener(onSelected(preset -> {
            if (preset != settings.getPreset()) {
                settings.setPreset(preset);
                showBands();
            }
        }));
    }

    /** Shows the chosen preset's levels on the band bars, or the stored levels for the custom one. */
    private void showBands() {
        int[] levels = new int[bandBars.size()];
        int preset = settings.getPreset();
        boolean fromPreset = false;
        if (preset > 0 && equalizer != null) {
            try {
                equalizer.usePreset((short) (preset - 1));
                for (short band = 0; band < levels.length; band++) {
                    levels[band] = equalizer.getBandLevel(band);
                }
                fromPreset = true;
            } catch (RuntimeException e) {
                ErrorLogger.log(TAG, "Cannot read the preset", e);
            }
        }
        String[] stored = settings.getBandLevels().split(";");
        for (int band = 0; !fromPreset && band < levels.length && band < stored.length; band++) {
            levels[band] = stored[band].isEmpty() ? 0 : Integer.parseInt(stored[band]);
        }
        for (int band = 0; band < levels.length; band++) {
            bandBars.get(band).setProgress(levels[band] - minLevel);
        }
    }

    /** A band moved by hand: every band's level is stored, and the custom levels take over. */
    private void saveBands() {
        StringBuilder levels = new StringBuilder();
        for (SeekBar bar : bandBars) {
            levels.append(levels.length() == 0 ? "" : ";").append(bar.getProgress() + minLevel);
        }
        settings.setBandLevels(levels.toString());
        if (settings.getPreset() != 0) {
            settings.setPreset(0);
            presets.setSelection(0);
        }
    }

    private void setupStrength(SeekBar bar, int strength, Saver saver) {
        bar.setProgress(strength);
        bar.setOnSeekBarChangeListener(onChange(saver));
    }

    private static SeekBar.OnSeekBarChangeListener onChange(Saver saver) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) saver.save(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
    }

    /** A spinner also reports its first selection on layout, so the savers skip unchanged values. */
    private static AdapterView.OnItemSelectedListener onSelected(Saver saver) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                saver.save(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (equalizer != null) {
            equalizer.release();
        }
        super.onDestroy();
    }

    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false)
                ? R.style.AppThemeDark : R.style.AppThemeLight;
    }
}
