/*
 * Shows Album items as cards in a horizontal strip, each with its title and its art loaded by
 * Glide. The constructor looks up the theme's title colour and the default-art placeholder once,
 * so binding does no theme lookups. Each holder applies the colour when it is created. A tap reads
 * the album at the holder's current position and opens its detail screen.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * Album cards (art and title) in a horizontal strip; a tap opens the album.
 */
public class HorizontalAlbumAdapter extends RecyclerView.Adapter<HorizontalAlbumAdapter.AlbumHolder> {

    private final Activity activity;
    private final List<Album> albums;
    private final Drawable placeholder;
    private final int titleColor;

    public HorizontalAlbumAdapter(Activity activity, List<Album> albums) {
        this.activity = activity;
        // The list is stored as passed, so getItemCount and clicks read it live, and any change to
        // it needs a notify call from the caller.
        this.albums = albums;
        String themeKey = ThemeHelper.getThemeKey(activity);
        // One placeholder drawable is shared by every bind, for both the loading state and the
        // error state.
        placeholder = ContextCompat.getDrawable(activity, AppUtils.getDefaultArtRes(activity, false));
        titleColor = Config.textColorPrimary(activity, themeKey);
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_horizontal, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        Album album = albums.get(position);
        holder.title.setText(album.title);
        Glide.with(activity)
                .load(AppUtils.getAlbumArtUri(album.id))
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .into(holder.art);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView art;
        final TextView title;

        AlbumHolder(View view) {
            super(view);
            art = view.findViewById(R.id.album_art);
            title = view.findViewById(R.id.album_title);
            // The colour is set when the holder is created rather than on bind, because it is the
            // same for every row.
            title.setTextColor(titleColor);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the row is removed or laid out, and indexing
            // albums with it would throw.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                NavigationHelper.showAlbumDetail(activity, albums.get(getAdapterPosition()).id, null);
            }
        }
    }
}
