// Stand-in for ExoPlayer r1's DefaultUriDataSource: MediaPlayer loads the media itself.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {
    /**
     * All arguments, userAgent included, are ignored; nothing is loaded through this.
     */
    public DefaultUriDataSource(Context context, BandwidthMeter listener, String userAgent) {
    }
}
