/*
 * Binds and clears TaggerDialog's three name fields. The constructor looks each one up by id in
 * the inflated view and assigns it to the dialog. unbind nulls all three and can run only once.
 */
package power.musicplayer.audioplayer.mp3player.tagger;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import power.musicplayer.audioplayer.mp3player.R;

public class TaggerDialog_ViewBinding implements Unbinder {
    private TaggerDialog target;

    public TaggerDialog_ViewBinding(TaggerDialog target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is missing or the view is not an
        // EditText; the quoted text names the field in that error.
        target.artistEditText = Utils.findRequiredViewAsType(source, R.id.new_artist_name, "field 'artistEditText'", EditText.class);
        target.albumEditText = Utils.findRequiredViewAsType(source, R.id.new_album_name, "field 'albumEditText'", EditText.class);
        target.genreEditText = Utils.findRequiredViewAsType(source, R.id.new_genre_name, "field 'genreEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        TaggerDialog target = this.target;
        // target is nulled first, so a second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.artistEditText = null;
        target.albumEditText = null;
        target.genreEditText = null;
    }
}
