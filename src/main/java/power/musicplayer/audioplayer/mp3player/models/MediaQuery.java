/*
 * Groups the uri, projection, selection, selection arguments and sort order of a ContentResolver
 * query, filled in through the nested builder; any part not set stays null.
 */
package power.musicplayer.audioplayer.mp3player.models;

import android.net.Uri;

/**
 * The parts of one ContentResolver query.
 */
public class MediaQuery {

    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] args;
    public String sort;

    public static class MediaQueryBuilder {

        /**
         * build() hands out this same instance rather than a copy, so setters called on the
         * builder afterwards change the query already returned.
         */
        private final MediaQuery query = new MediaQuery();

        public MediaQueryBuilder uri(Uri uri) {
            query.uri = uri;
            return this;
        }

        public MediaQueryBuilder projection(String[] projection) {
            query.projection = projection;
            return this;
        }

        public MediaQueryBuilder selection(String selection) {
            query.selection = selection;
            return this;
        }

        public MediaQueryBuilder args(String[] args) {
            query.args = args;
            return this;
        }

        public MediaQueryBuilder sort(String sort) {
            query.sort = sort;
            return this;
        }

        public MediaQuery build() {
            return query;
        }
    }
}
