// Stand-in for ExoPlayer r1's Allocator: MediaPlayer keeps its own buffers.
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
