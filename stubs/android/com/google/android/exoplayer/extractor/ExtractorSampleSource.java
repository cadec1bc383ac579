// Stand-in for ExoPlayer r1's ExtractorSampleSource: the URI that the stand-in ExoPlayer hands to
// MediaPlayer.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public final class ExtractorSampleSource {
    private final Uri uri;

    /**
     * Only uri is kept; the other arguments are ignored.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
                                 Extractor... extractors) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
