// Stand-in for ExoPlayer r1's DataSource: MediaPlayer loads the media itself.
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
