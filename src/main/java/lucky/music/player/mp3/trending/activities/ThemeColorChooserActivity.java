/*
 * Lets the user pick an app theme color from a horizontal two-row grid and shows the choice on a
 * stacked header and content preview. onCreate loads the color and prompt-color arrays from
 * ThemeManager and finds the index of the stored value. It then builds the views and paints the
 * preview and status bar. Each later tap arrives through onColorClick, which repaints the preview,
 * calls a_2.b and refreshes the status bar. The values 1 to 3 in the color array get their own
 * backgrounds and status bar colors, and every other value is drawn as a tint.
 */
package lucky.music.player.mp3.trending.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.appthemeengine.e;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.AlbumBannerAdManager;
import lucky.music.player.mp3.trending.ads.HomeBannerAdManager;
import lucky.music.player.mp3.trending.adapters.ThemeColorAdapter;
import lucky.music.player.mp3.trending.models.ThemeManager;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.FeatureFlags;
import lucky.music.player.mp3.trending.utils.MusicUtils;

public class ThemeColorChooserActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.a.a_2,
        ThemeColorAdapter.OnColorClickListener {

    Toolbar toolbar;
    LinearLayout combineImageLayout;
    ImageView headerPreview;
    ImageView contentPreview;
    LinearLayout bottomArea;
    RecyclerView colorList;

    ActionBar actionBar;
    ThemeColorAdapter colorAdapter;
    private int[] colorValues = null;
    private int[] styleValues = null;
    private int selectedIndex = 0;
    long lastTapTime = 0;
    int tapCount = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.cleanUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_color_chooser);

        colorValues = ThemeManager.getThemeColors(this);
        styleValues = ThemeManager.getPromptColors(this);
        int selectedColor = e.c(this, getATEKey());

        // A later match overwrites an earlier one, and no match leaves selectedIndex at 0, so a
        // stored value missing from colorValues previews the first entry.
        for (int i = 0; i < colorValues.length; i++) {
            if (selectedColor == colorValues[i])
                selectedIndex = i;
        }

        // Order matters here: setupViews and applyColorPreview use the view fields that initViews
        // fills, and the adapter built in setupViews needs the selectedIndex found above.
        initViews();
        setupViews();
        applyColorPreview(selectedIndex);
        updateStatusBarColor();
    }

    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logPageView(this, "皮肤主题选择页面");
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        combineImageLayout = (LinearLayout) findViewById(R.id.ll_combine_img);
        headerPreview = (ImageView) findViewById(R.id.iv_preview_header);
        contentPreview = (ImageView) findViewById(R.id.iv_preview_content);
        bottomArea = (LinearLayout) findViewById(R.id.rl_bottom_area);
        colorList = (RecyclerView) findViewById(R.id.rv_color_list);
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.b(true);
            actionBar.a(R.string.theme);
        }

        // Removing the item animator means rebinding items after a selection change plays no
        // change animation.
        colorList.setItemAnimator(null);
        colorList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        colorAdapter = new ThemeColorAdapter(this, colorValues, styleValues, this, selectedIndex);
        colorList.setAdapter(colorAdapter);

        if ("online".equals("adTest")) {
            headerPreview.setOnClickListener(view -> openDebugActivity());
        }
    }

    private void openDebugActivity() {
        // Once FeatureFlags.enabled is set, each call opens the debug screen directly; before
        // that, calls only count toward the threshold in isDebugTapsReached.
        if (FeatureFlags.enabled || isDebugTapsReached()) {
            if (!FeatureFlags.enabled) {
                FeatureFlags.enabled = true;
                Toast.makeText(this, "DEBUG ON", Toast.LENGTH_SHORT).show();
            }

            try {
                Intent intent = new Intent();
                // The target is resolved from a class name string, so if the package has no such
                // activity startActivity throws, and the exception is only printed.
                intent.setClassName(getPackageName(), getPackageName() + ".adtest.DebugAdActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts taps that arrive less than 700 ms after the previous one, and the tenth such tap
     * returns true and resets the count. A gap of 700 ms or more clears lastTapTime, so the next
     * tap only restarts the timing. Example: eleven taps 300 ms apart return true on the eleventh,
     * because the first tap only records the time.
     */
    private boolean isDebugTapsReached() {
        long now = SystemClock.elapsedRealtime();

        if (lastTapTime == 0) {
            lastTapTime = now;
        } else {
            if (now - lastTapTime < 700) {
                tapCount ++;
                lastTapTime = now;
                if (tapCount >= 10) {
                    tapCount = 0;
                    return true;
                }
            } else {
                lastTapTime = 0;
            }
        }

        return false;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // View positions exist only after layout, so the sizing runs here rather than in onCreate,
        // on both gaining and losing focus. The height is the gap between the toolbar's bottom and
        // the bottom area's top, less a further amount from b_2.a.
        int previewHeight = bottomArea.getTop() - toolbar.getBottom() - com.zjsoft.funnyad.effects.b_2.a(this, 74.0F);
        int previewWidth = com.zjsoft.funnyad.effects.b_2.a(this);
        // The preview layout is fitted into that space using a 540 by 960 reference size.
        MusicUtils.scaleToFit(combineImageLayout, previewWidth, previewHeight, 540, 960);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the stored value as uppercase hex, so 0xFF3F51B5 is logged as "#FF3F51B5";
        // Integer.toHexString drops leading zeros, so 0x0000FF00 gives "#FF00".
        Analytics.logEvent(this, "皮肤主题", "类型", "#" + Integer.toHexString(e.c(this, getATEKey())).toUpperCase());
    }

    /**
     * Clears both tints left by the plain-color branch, swaps in the image-theme content picture
     * and puts the given background resource behind the preview.
     */
    private void applyThemeBackground(int theme_bmp) {
        contentPreview.setImageResource(R.drawable.preview_content_bmp);
        headerPreview.setColorFilter(null);
        contentPreview.setColorFilter(null);
        combineImageLayout.setBackgroundResource(theme_bmp);
    }

    private void applyColorPreview(int index) {
        final int primaryColor = colorValues[index];
        final int titleColor = MusicUtils.getTitleColor(primaryColor);

        headerPreview.setVisibility(View.VISIBLE);
        contentPreview.setVisibility(View.VISIBLE);

        // The header variant is chosen before the branch below. Image themes, and colors whose
        // title color equals the color itself, use preview_header_others, and every other color
        // uses preview_header_for_white.
        if (primaryColor == titleColor || (primaryColor >= 1 && primaryColor <= 3)) {
            headerPreview.setImageResource(R.drawable.preview_header_others);
        } else {
            headerPreview.setImageResource(R.drawable.preview_header_for_white);
        }

        // Values 1 to 3 stand for the image themes rather than plain colors
        switch (primaryColor) {
            case 1:
            case 2:
            case 3:
                applyThemeBackground(ThemeManager.getThemeBackground(primaryColor));
                break;
            default:
                // Drops any background left by an earlier image theme before tinting the header
                // with the color and the content with its title color.
                combineImageLayout.setBackground(null);
                contentPreview.setImageResource(R.drawable.preview_content);
                headerPreview.setColorFilter(primaryColor, PorterDuff.Mode.DST_ATOP);
                contentPreview.setColorFilter(titleColor, PorterDuff.Mode.DST_ATOP);
                break;
        }
    }

    @Override
    public void onColorClick(int index) {
        // Each pick repaints the preview from the clicked index, calls a_2.b for the ATE key and
        // then re-reads the stored value for the status bar. Both banner ad managers are destroyed
        // on every pick, even when the same color is picked again.
        applyColorPreview(index);
        com.afollestad.appthemeengine.a_2.b(this, getATEKey());
        updateStatusBarColor();

        HomeBannerAdManager.getInstance().destroy(this);
        AlbumBannerAdManager.getInstance().destroy(this);
    }

    private void updateStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Values other than 1 to 3 leave the window's status bar color as it is, and below
            // Lollipop nothing is set because Window.setStatusBarColor needs API 21.
            int primary_color = e.c(this, getATEKey());
            // Only the image themes get their own status bar color
            switch (primary_color) {
                case 1:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,
                            R.color.status_theme_bg1));
                    break;
                case 2:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,
                            R.color.status_theme_bg2));
                    break;
                case 3:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,
                            R.color.status_theme_bg3));
                    break;
                default:
                    break;
            }
        }
    }
}
