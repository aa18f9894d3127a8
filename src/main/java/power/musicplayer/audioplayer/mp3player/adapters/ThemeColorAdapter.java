package power.musicplayer.audioplayer.mp3player.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * The theme swatches: a round colour each, or the picture for the picture themes 1 to 3, with
 * the chosen one marked. A tap stores the colour and its activity theme (a picture theme is dark),
 * then tells the listener.
 */
public class ThemeColorAdapter extends RecyclerView.Adapter<ThemeColorAdapter.ColorHolder> {

    public interface ThemeColorListener {
        void onColorSelected(int index);
    }

    private final Context context;
    private final int[] themeColors;
    private final int[] themeStyles;
    private final ThemeColorListener listener;
    private int selectedIndex;

    public ThemeColorAdapter(Context context, int[] themeColors, int[] themeStyles,
                             ThemeColorListener listener, int selectedIndex) {
        this.context = context;
        this.themeColors = themeColors;
        this.themeStyles = themeStyles;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        int color = themeColors[position];
        if (ConfigUtils.isPicture(color)) {
            holder.swatch.setImageResource(ConfigUtils.getPreviewBackground(color));
        } else {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // A thin grey edge keeps a white swatch visible on a light background.
            circle.setStroke(2, Color.LTGRAY);
            holder.swatch.setImageDrawable(circle);
        }
        holder.mark.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        holder.itemView.setContentDescription(ConfigUtils.isPicture(color)
                ? context.getString(R.string.theme_picture, color) : String.format("#%06X", color & 0xFFFFFF));
    }

    @Override
    public int getItemCount() {
        return themeColors.length;
    }

    public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView swatch;
        final ImageView mark;

        ColorHolder(View view) {
            super(view);
            swatch = view.findViewById(R.id.iv_theme_color);
            mark = view.findViewById(R.id.iv_theme_selected);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int index = getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            // The colour's activity theme sets the dark or light theme setting, and the colour is
            // stored for the theme key that follows from it; the listener re-reads it, so first.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("dark_theme", themeStyles[index] == R.style.AppThemeDark).commit();
            com.afollestad.appthemeengine.Config.edit(context, ThemeHelper.getThemeKey(context))
                    .primaryColor(themeColors[index])
                    .activityTheme(themeStyles[index])
                    .commit();
            int previous = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(previous);
            notifyItemChanged(index);
            listener.onColorSelected(index);
        }
    }
}
