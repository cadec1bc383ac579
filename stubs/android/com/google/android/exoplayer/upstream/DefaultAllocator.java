// Stand-in for ExoPlayer r1's DefaultAllocator: MediaPlayer keeps its own buffers.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
    /**
     * individualAllocationSize is ignored; no buffers are allocated.
     */
    public DefaultAllocator(int individualAllocationSize) {
    }
}
