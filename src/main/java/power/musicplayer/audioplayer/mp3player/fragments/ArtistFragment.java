/*
 * Lists the library's artists in a RecyclerView fed by MusicRepository.getArtists. Each emitted
 * list is diffed against the list the adapter shows. The list is then swapped in and the diff is
 * dispatched, and the spinner is hidden after the first list. The subscription lives in a
 * CompositeDisposable that is cleared when the view goes, so later emissions never touch a dead
 * view. Rows take their theme colors and placeholder art from the adapter, and a tap opens the
 * artist's detail page by id.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.diff.ArtistDiffCallback;
import power.musicplayer.audioplayer.mp3player.models.Artist;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.utils.WrapLinearLayoutManager;

/**
 * The Artists tab: every artist of the library with its album and song counts, updated whenever
 * the library changes. A tap opens the artist.
 */
public class ArtistFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ArtistAdapter adapter;
    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take the
     * subscription of a new view.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        // The spinner is tinted with the theme's accent color.
        com.afollestad.appthemeengine.util.TintHelper.setTint(progressBar, Config.accentColor(getActivity(), ThemeHelper.getThemeKey(getActivity())), false);

        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        adapter = new ArtistAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Started only after the adapter exists, because the diff in loadArtists reads
        // adapter.artists.
        loadArtists();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further emissions from reaching the adapter or progressBar of the destroyed view.
        subscriptions.clear();
        recyclerView.setAdapter(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getUserVisibleHint re-reads the value just set, so the page is logged only when it
        // becomes visible.
        if (getUserVisibleHint()) {
            Analytics.logPage(getActivity(), "Artists页面");
        }
    }

    private void loadArtists() {
        subscriptions.add(MusicRepository.getInstance().getArtists()
                .observeOn(AndroidSchedulers.mainThread())
                // The diff against the shown rows is worked out and applied in one step on the main
                // thread, so no other list comes between.
                .map(artists -> Pair.create(artists, DiffUtil.calculateDiff(new ArtistDiffCallback(artists, adapter.artists))))
                .subscribeOn(Schedulers.single())
                .subscribe(pair -> {
                    // An emission arriving while the fragment is not attached is dropped.
                    if (isAdded()) {
                        // The new list goes in before the updates are dispatched, so the item
                        // counts the notifications imply match getItemCount.
                        adapter.artists = pair.first;
                        pair.second.dispatchUpdatesTo(adapter);
                        // The spinner is hidden on the first list, even an empty one.
                        progressBar.setVisibility(View.GONE);
                    }
                }, throwable -> throwable.printStackTrace()));
    }

    /** Artist rows: name and "N albums | N songs". */
    static class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistHolder> {

        private final FragmentActivity activity;
        /**
         * Package-visible so loadArtists can diff against it and replace it. It starts empty, so
         * the first diff inserts every artist.
         */
        List<Artist> artists = new ArrayList<>();
        private final Drawable placeholder;
        private final int primaryColor, secondaryColor;

        ArtistAdapter(FragmentActivity activity) {
            this.activity = activity;
            String themeKey = ThemeHelper.getThemeKey(activity);
            // One drawable, loaded once, is shared by the image of every row.
            placeholder = ContextCompat.getDrawable(activity, AppUtils.getDefaultArtRes(activity, false));
            // Colors are read once per adapter for the current theme key and applied when each
            // holder is created.
            primaryColor = Config.textColorPrimary(activity, themeKey);
            secondaryColor = Config.textColorSecondary(activity, themeKey);
        }

        @Override
        public ArtistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArtistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false));
        }

        @Override
        public void onBindViewHolder(ArtistHolder holder, int position) {
            Artist artist = artists.get(position);
            holder.name.setText(artist.name);
            String albums = AppUtils.formatPlural(activity, R.plurals.Nalbums, artist.albumCount);
            String songs = AppUtils.formatPlural(activity, R.plurals.Nsongs, artist.songCount);
            // Each count is pluralised on its own and the two are joined, e.g. "3 albums" and "25
            // songs".
            holder.counts.setText(AppUtils.combineCounts(activity, albums, songs));
        }

        @Override
        public int getItemCount() {
            return artists.size();
        }

        class ArtistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            final TextView name;
            final TextView counts;

            ArtistHolder(View view) {
                super(view);
                name = view.findViewById(R.id.artist_name);
                counts = view.findViewById(R.id.album_song_count);
                name.setTextColor(primaryColor);
                counts.setTextColor(secondaryColor);
                ((ImageView) view.findViewById(R.id.artistImage)).setImageDrawable(placeholder);
                // The artist row has no menu.
                view.findViewById(R.id.popup_menu).setVisibility(View.GONE);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // A tap on a row that has no adapter position, such as one being removed, is
                // ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    NavigationHelper.showArtistDetail(activity, artists.get(getAdapterPosition()).id, null);
                }
            }
        }
    }
}
