/*
 * Mutable bundle of the five arguments of a ContentResolver query. It is built with the Builder,
 * and callers may overwrite fields before running it.
 */
package lucky.music.player.mp3.trending.models;

import android.net.Uri;

/** The parts of one ContentResolver query; fields may be changed before it is run. */
public class Query {
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] args;
    public String sort;

    public Query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.args = args;
        this.sort = sort;
    }

    /**
     * Each setter returns the builder so calls can be chained. Any field never set stays null in
     * the built Query.
     */
    public static class Builder {
        private Uri uri;
        private String[] projection;
        private String selection;
        private String[] args;
        private String sort;

        public Builder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder projection(String[] projection) {
            this.projection = projection;
            return this;
        }

        public Builder selection(String selection) {
            this.selection = selection;
            return this;
        }

        public Builder args(String[] args) {
            this.args = args;
            return this;
        }

        public Builder sort(String sort) {
            this.sort = sort;
            return this;
        }

        public Query build() {
            // Each call creates a new Query. Arrays are passed by reference, not copied.
            return new Query(uri, projection, selection, args, sort);
        }
    }
}
