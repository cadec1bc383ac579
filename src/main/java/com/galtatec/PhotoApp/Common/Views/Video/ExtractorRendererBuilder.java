/*
 * Builds a video renderer and an audio renderer that share one extractor-based sample source
 * reading the given URI, and hands them to the player. buildRenderers creates a bandwidth meter
 * that reports on the player's main handler, a URI data source tied to that meter, and a sample
 * source with a fixed buffer budget. It then passes both renderers and the meter to the player's
 * onRenderers. The player also serves as the event listener for both renderers.
 */
package com.galtatec.PhotoApp.Common.Views.Video;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorRendererBuilder implements ExoVideoPlayer.RendererBuilder
{
	/**
	 * Together these cap the sample source's buffer at 64 KiB × 32 segments = 2,097,152 bytes.
	 */
	private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
	private static final int BUFFER_SEGMENT_COUNT = 32;

	private final Context context;
	/**
	 * Supplied by the caller; the sample source draws its buffer memory from this allocator.
	 */
	private final Allocator allocator;
	private final Extractor extractor;
	private final Uri uri;
	private final String userAgent;
	private final int type;

	public ExtractorRendererBuilder(Context context, String userAgent,
									Uri uri, Extractor extractor, int type, Allocator allocator)
	{
		this.context = context;
		this.userAgent = userAgent;
		this.uri = uri;
		this.extractor = extractor;
		this.type = type;
		this.allocator = allocator;
	}

	@Override
	public void buildRenderers(ExoVideoPlayer player)
	{
		// Build the video and audio renderers.
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player
				.getMainHandler(), null);
		// The user agent is sent with network requests; DefaultUriDataSource also reads local
		// files, assets and content URIs.
		DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
		ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
				BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT, extractor);
		// Video scales to fit its surface, may take up to 5000 ms to join, and reports dropped
		// frames in batches of 50.
		MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
				sampleSource,
				MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
				player.getMainHandler(), player, 50);
		// No DRM session manager is given; device audio capabilities come from the context.
		MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
				null, true, player.getMainHandler(), player,
				AudioCapabilities.getCapabilities(context));
		// Invoke the callback.
		TrackRenderer[] renderers = new TrackRenderer[2];
		renderers[0] = videoRenderer;
		renderers[1] = audioRenderer;
		// The same meter goes to the player so it can read bandwidth estimates from this source's
		// transfers.
		player.onRenderers(renderers, bandwidthMeter);
	}

	@Override
	public void cancel()
	{
		// Do nothing.
	}
}
