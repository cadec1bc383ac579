// Stand-in for ExoPlayer r1's Mp4Extractor: MediaPlayer reads the container itself.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;

public final class Mp4Extractor implements Extractor {
}
