// Stand-in for ExoPlayer r1's Extractor: MediaPlayer reads the container itself.
package com.google.android.exoplayer.extractor;

public interface Extractor {
}
