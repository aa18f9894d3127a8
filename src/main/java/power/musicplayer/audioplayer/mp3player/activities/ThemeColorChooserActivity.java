/*
 * Lets the user pick an app theme color from a horizontal two-row grid and shows a mock-up of the
 * player in that color. onCreate loads the parallel color and style arrays from ConfigUtils, finds
 * the index of the current primary color, binds the views, builds the ThemeColorAdapter with that
 * index and draws the first preview. When the adapter reports a tap through onColorSelected, the
 * preview is redrawn, the theme engine is reapplied to this activity and the status bar is
 * recolored. The preview image is resized to fit the space between the toolbar and the bottom area
 * whenever window focus changes.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.zjsoft.funnyad.effects.DisplayUtils;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.adapters.ThemeColorAdapter;
import power.musicplayer.audioplayer.mp3player.ads.AlbumBannerAdManager;
import power.musicplayer.audioplayer.mp3player.ads.HomeBannerAdManager;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.DebugMode;

/**
 * 选择主题色
 */
public class ThemeColorChooserActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer, ThemeColorAdapter.ThemeColorListener {

    Toolbar toolbar;
    ActionBar actionBar;
    RecyclerView recyclerView;
    ImageView headerPreview;
    ImageView contentPreview;
    LinearLayout combineImageLayout;
    LinearLayout bottomAreaLayout;
    ThemeColorAdapter themeAdapter;
    /**
     * Indexed in step with themeStyles. Both arrays are handed to the adapter together, so an
     * index from onColorSelected points into both.
     */
    private int[] themeColors = null;
    private int[] themeStyles = null;
    /**
     * Position in themeColors of the color in use. It stays 0 when the current primary color
     * matches none of the entries.
     */
    private int selectedIndex = 0;
    long lastClickTime = 0;
    int clickCount = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.releaseCaches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_color_chooser);
        themeColors = ConfigUtils.getThemeColors(this);
        themeStyles = ConfigUtils.getThemeStyles(this);

        // 选中已有的颜色
        int currentTheme = Config.primaryColor(this, getATEKey());
        // Scans the whole array with no break, so if the same color appears twice, the later index
        // is kept. themeColors must not be empty, since updatePreview reads
        // themeColors[selectedIndex] below.
        for (int i = 0; i < themeColors.length; i++) {
            if (currentTheme == themeColors[i]) {
                selectedIndex = i;
            }
        }

        // 绑定控件
        bindViews();
        // 初始化菜单栏、窗口
        setupRecyclerView();

        // Must come after bindViews, since updatePreview writes into the preview views that
        // bindViews looks up.
        updatePreview(selectedIndex);

        // 着色状态栏
        updateStatusBarColor();
    }

    @Override
    public int getActivityTheme() {
        // A missing "dark_theme" preference counts as false, which gives the light style.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logPage(this, "皮肤主题选择页面");
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        combineImageLayout = findViewById(R.id.ll_combine_img);
        headerPreview = findViewById(R.id.iv_preview_header);
        contentPreview = findViewById(R.id.iv_preview_content);
        bottomAreaLayout = findViewById(R.id.rl_bottom_area);
        recyclerView = findViewById(R.id.rv_color_list);
    }

    // 初始化菜单栏、窗口
    @SuppressLint("WrongConstant")
    private void setupRecyclerView() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.theme);
        }

        // With no item animator, rebinding the tiles after a selection change does not play the
        // default change fade.
        recyclerView.setItemAnimator(null);
        // 设置列表水平滑动
        recyclerView.setLayoutManager(new GridLayoutManager(this,2, LinearLayoutManager.HORIZONTAL,false));

        themeAdapter = new ThemeColorAdapter(this, themeColors, themeStyles, this, selectedIndex);
        recyclerView.setAdapter(themeAdapter);

        if ("online".equals("adTest")) {
            headerPreview.setOnClickListener(v -> onPreviewTapped());
        }
    }


    private void onPreviewTapped() {
        if (DebugMode.enabled || checkDebugTapSequence()) {
            if (!DebugMode.enabled) {
                DebugMode.enabled = true;
                Toast.makeText(this, "DEBUG ON", Toast.LENGTH_SHORT).show();
            }
            try {
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), getPackageName() + ".adtest.DebugAdActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private boolean checkDebugTapSequence() {
        long now = SystemClock.elapsedRealtime();

        if (lastClickTime == 0) {
            lastClickTime = now;
        } else if (now - lastClickTime < 700) {
            clickCount ++;
            lastClickTime = now;
            if (clickCount >= 10) {
                clickCount = 0;
                return true;
            }
        } else {
            lastClickTime = 0;
        }

        return false;
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Height left for the preview is the gap between the toolbar bottom and the bottom area
        // top, less 74dp. For example, a bottom area top of 1500px, a toolbar bottom of 200px and
        // density 3 give 1500-200-222 = 1078px. The preview is then fitted to a 540x960 ratio
        // inside that height and the screen width. This runs on every focus change, including the
        // first one after layout, when getTop and getBottom hold real values.
        int height = bottomAreaLayout.getTop() - toolbar.getBottom() - DisplayUtils.dpToPx(this, 74.0F);
        int width = DisplayUtils.getScreenWidth(this);
        AppUtils.fitImage(combineImageLayout, width, height, 540, 960);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the primary color as uppercase hex including alpha; for example, 0xFF2196F3 becomes
        // "#FF2196F3".
        Analytics.logEvent(this, "皮肤主题", "类型", "#" + Integer.toHexString(Config.primaryColor(this, getATEKey())).toUpperCase());
    }

    /**
     * Used for the special color values 1 to 3. The color filters are cleared so the background
     * resource and the bitmap content image show untinted.
     */
    private void applyPreviewBackground(int resId) {
        contentPreview.setImageResource(R.drawable.preview_content_bmp);
        headerPreview.setColorFilter(null);
        contentPreview.setColorFilter(null);
        combineImageLayout.setBackgroundResource(resId);
    }


    private void updatePreview(int selectIndex) {
        int colorAtIndex = themeColors[selectIndex];
        int contrastColor = AppUtils.getForegroundColor(colorAtIndex);
        headerPreview.setVisibility(View.VISIBLE);
        contentPreview.setVisibility(View.VISIBLE);
        // The "others" header is used when the color equals its own foreground color from
        // AppUtils.getForegroundColor, or is one of the values 1 to 3. Any other color gets the
        // header drawn for white.
        if (colorAtIndex == contrastColor || (colorAtIndex >= 1 && colorAtIndex <= 3)) {
            headerPreview.setImageResource(R.drawable.preview_header_others);
        } else {
            headerPreview.setImageResource(R.drawable.preview_header_for_white);
        }

        // Values 1 to 3 take a background resource from ConfigUtils.getPreviewBackground; every
        // other value is drawn by tinting the preview images.
        switch (colorAtIndex) {
            case 1:
            case 2:
            case 3:
                applyPreviewBackground(ConfigUtils.getPreviewBackground(colorAtIndex));
                break;

            default:
                combineImageLayout.setBackground(null);
                contentPreview.setImageResource(R.drawable.preview_content);
                // With an opaque color, DST_ATOP fills the whole image bounds. Transparent pixels
                // take the tint color and the drawable's own pixels stay on top, so the header art
                // sits over a solid block of the chosen color.
                headerPreview.setColorFilter(colorAtIndex, PorterDuff.Mode.DST_ATOP);
                // The content image is filled the same way, but with the foreground color computed
                // from the chosen color.
                contentPreview.setColorFilter(contrastColor, PorterDuff.Mode.DST_ATOP);
                break;
        }

    }

    /**
     * Callback from ThemeColorAdapter when a tile is tapped; selectIndex indexes themeColors.
     */
    @Override
    public void onColorSelected(int selectIndex) {
        updatePreview(selectIndex);
        // Reapplies the theme engine's colors for this activity's key. updateStatusBarColor runs
        // afterwards and reads Config.primaryColor, so it sees whatever value the engine holds at
        // that point.
        com.afollestad.appthemeengine.ATE.apply(this, getATEKey());
        updateStatusBarColor();

        // After any color change, both banner ad singletons drop their views for this activity.
        HomeBannerAdManager.getInstance().destroy(this);
        AlbumBannerAdManager.getInstance().destroy(this);
    }

    private void updateStatusBarColor() {
        // 着色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the primary color values 1 to 3 get a status bar color from resources here; for
            // any other value this method changes nothing.
            switch (Config.primaryColor(this, getATEKey())) {
                case 1:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_theme_bg1));
                    break;

                case 2:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_theme_bg2));
                    break;

                case 3:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_theme_bg3));
                    break;

            }
        }
    }
}
