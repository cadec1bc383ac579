// Stand-in for ExoPlayer r1's Mp3Extractor: MediaPlayer reads the container itself.
package com.google.android.exoplayer.extractor.mp3;

import com.google.android.exoplayer.extractor.Extractor;

public final class Mp3Extractor implements Extractor {
}
