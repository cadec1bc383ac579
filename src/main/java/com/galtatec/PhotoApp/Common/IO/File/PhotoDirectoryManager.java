/*
 * Keeps one process-wide media collection in a static Data holder and answers queries against it.
 * init, or refresh after clearing state, loads the collection in a task tagged
 * "WPDirectoryManager_initialize". That task fetches all media, validates image and video buckets
 * against an exclusion list and generates bucket display names. It then reports INITIALIZED or
 * INITIALIZATION_CANCELED to a listener through performAction. The query methods read that
 * collection, and getAllMedia and getMediaForBucket do not check it for null, so a load must have
 * finished first. validateMedia checks a caller's list in pages and tags each reported page with a
 * request timestamp.
 */
package com.galtatec.PhotoApp.Common.IO.File;

import android.content.Context;
import android.os.Environment;

import com.galtatec.Library.File.DirectoryManagerV2;
import com.galtatec.Library.File.Media.BucketV2;
import com.galtatec.Library.File.Media.MediaCollection;
import com.galtatec.Library.File.Media.MediaFileV2;
import com.galtatec.Library.Utils.Run;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class PhotoDirectoryManager {

	public static interface ActionListener {

		public void onActionPerformed(Action action, Object extras);

	}

	public static enum Action {

		INITIALIZED,
		INITIALIZATION_CANCELED,
		PAGE_LOADED

	}

	/**
	 * Public music, alarm, notification, podcast and ringtone paths; passed as the exclusion list
	 * when directory validation is requested.
	 */
	public static final String[] INVALID_DIRECTORIES = new String[] {
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(),
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getPath(),
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getPath(),
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getPath(),
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath()
	};

	/**
	 * Passed in place of INVALID_DIRECTORIES when validateDirectories is false.
	 */
	public static final String[] MINIMUM_INVALID_DIRECTORIES = new String[0];

	/**
	 * Shared by every static method: init and refresh replace collection, and validateMedia
	 * records the latest requestTimestamp.
	 */
	private static final Data data = new Data();

	/**
	 * Returns the newest file that passes validation, or null if none passes or nothing is loaded.
	 * Files are checked newest first and checking stops at the first valid one, so older files
	 * stay unchecked.
	 */
	public static MediaFileV2 newestMedia(Context context, boolean includeVideo) {

		// A separate list, so sorting never reorders the collection's own image and video lists.
		ArrayList<MediaFileV2> tempList = new ArrayList<>();
		if(data.collection != null && data.collection.imageFiles != null) {
			tempList.addAll(data.collection.imageFiles);
		}
		if(includeVideo && data.collection != null && data.collection.videoFiles != null) {
			tempList.addAll(data.collection.videoFiles);
		}

		Collections.sort(tempList, MediaCollection.DATE_DESCENDING);

		MediaFileV2 newestImage = null;
		for(MediaFileV2 imageFile : tempList) {
			// Always validates against the full INVALID_DIRECTORIES, whatever earlier loads used.
			imageFile.validate(context, INVALID_DIRECTORIES);
			if(imageFile.isValid()) {
				newestImage = imageFile;
				break;
			}
		}
		return newestImage;
	}

	/**
	 * synchronized so that two callers cannot interleave cancelling the old tag and storing the
	 * new timestamp.
	 */
	public static synchronized void validateMedia(final Context context, final List<MediaFileV2> media, final long requestTimestamp, final ActionListener listener, final boolean validateDirectories) {

		// Built from the previous request's timestamp, so it names the task started by the last
		// call; after a refresh the timestamp is -1 and the tag ends in "_page_-1".
		final String toCancel = "WPDirectoryManager_page_" + data.requestTimestamp.get();
		Run.pruneTag(toCancel);
		Run.cancelTag(toCancel);

		data.requestTimestamp.set(requestTimestamp);

		String newTag = "WPDirectoryManager_page_" + data.requestTimestamp.get();
		Run.now(new Runnable() {
			@Override
			public void run() {

				int index = 0;
				// Interruption is checked only between pages, so a cancelled task finishes its
				// current page first. Example: 120 items give pages of 50, 50 and 20, each
				// reported. An empty list produces no callback.
				while(!Thread.currentThread().isInterrupted() && index < media.size()) {

					// validate in pages of 50 items
					ArrayList<MediaFileV2> toVerify = new ArrayList<>();
					// index is shared with the outer loop, so each item lands in exactly one page.
					for(int i = 0; i < 50 && index < media.size(); index++, i++) {
						toVerify.add(media.get(index));
					}
					validatePage(context, toVerify, validateDirectories);
					// Carries this call's timestamp so a listener can drop pages that belong to an
					// older request.
					performAction(listener, Action.PAGE_LOADED, new PageRequest(toVerify, requestTimestamp));
				}
			}
		}, newTag);
	}

	private static void validatePage(Context context, List<MediaFileV2> media, boolean validateDirectories) {

		DirectoryManagerV2.validateMedia(context, media, (validateDirectories) ? INVALID_DIRECTORIES : MINIMUM_INVALID_DIRECTORIES, data.collection);
	}

	/**
	 * Combines type filters with an album filter for bucketID. Requesting neither images nor video
	 * returns a new empty list, even when includeGifs is true.
	 */
	public static List<MediaFileV2> getMediaForBucket(String bucketID, boolean includeVideo, boolean includeImages, boolean includeGifs, MediaCollection.SortOrder sortOrder){

		List<MediaFileV2> list;

		if(includeVideo || includeImages) {
			MediaCollection.Filter bucketFilter = new MediaCollection.Filter(MediaCollection.FilterType.ALBUM, bucketID);
			MediaCollection.Filter photoTypeFilter = new MediaCollection.Filter(MediaCollection.FilterType.TYPE, 1);
			MediaCollection.Filter gifTypeFilter = new MediaCollection.Filter(MediaCollection.FilterType.TYPE, 3);
			MediaCollection.Filter videoTypeFilter = new MediaCollection.Filter(MediaCollection.FilterType.TYPE, 2);

			if(includeImages) {
				if(includeVideo) {
					if(includeGifs) {
						list = data.collection.getMedia(sortOrder, photoTypeFilter, videoTypeFilter, gifTypeFilter, bucketFilter);
					} else {
						// Video without gifs yields photos and video here, like getAllMedia, which
						// includes video in that case.
						list = data.collection.getMedia(sortOrder, photoTypeFilter, videoTypeFilter, bucketFilter);
					}
				} else {
					if(includeGifs) {
						list = data.collection.getMedia(sortOrder, photoTypeFilter, gifTypeFilter, bucketFilter);
					} else {
						list = data.collection.getMedia(sortOrder, photoTypeFilter, bucketFilter);
					}
				}
			} else {
				// Video only; includeGifs is not consulted on this path.
				list = data.collection.getMedia(sortOrder, videoTypeFilter, bucketFilter);
			}
		} else {

			list = new ArrayList<>();
		}

		return list;
	}

	/**
	 * Same selection as getMediaForBucket over the "ALL_ALBUMS" album. One difference: with images
	 * and video both requested, no gif filter is added, whatever includeGifs is.
	 */
	public static List<MediaFileV2> getAllMedia(boolean includeVideo, boolean includeImages, boolean includeGifs, MediaCollection.SortOrder sortOrder) {

		List<MediaFileV2> list;

		if(includeVideo || includeImages) {
			// all albums filter
			MediaCollection.Filter bucketFilter = new MediaCollection.Filter(MediaCollection.FilterType.ALBUM, "ALL_ALBUMS");
			MediaCollection.Filter photoTypeFilter = new MediaCollection.Filter(MediaCollection.FilterType.TYPE, 1);
			MediaCollection.Filter gifTypeFilter = new MediaCollection.Filter(MediaCollection.FilterType.TYPE, 3);
			MediaCollection.Filter videoTypeFilter = new MediaCollection.Filter(MediaCollection.FilterType.TYPE, 2);

			if(includeImages) {
				if(includeVideo) {
					list = data.collection.getMedia(sortOrder, photoTypeFilter, videoTypeFilter, bucketFilter);
				} else if(includeGifs) {
					list = data.collection.getMedia(sortOrder, gifTypeFilter, photoTypeFilter, bucketFilter);
				} else {
					list = data.collection.getMedia(sortOrder, photoTypeFilter, bucketFilter);
				}
			} else {
				list = data.collection.getMedia(sortOrder, videoTypeFilter, bucketFilter);
			}
		} else {

			list = new ArrayList<>();
		}

		return list;
	}

	/**
	 * Returns buckets newest first. With video, all buckets are returned. Otherwise they are
	 * limited to types 1 and 3 with gifs, or to type 1 alone. If nothing is loaded, the result is
	 * an empty list. includeImages is not a parameter here.
	 */
	public static ArrayList<BucketV2> getBuckets(boolean includeVideo, boolean includeGifs) {

		return data.collection == null ? new ArrayList<BucketV2>()
				: includeVideo ? data.collection.uniqueBuckets(MediaCollection.BUCKET_DATE_DESCENDING)
					: (includeGifs) ? data.collection.uniqueBuckets(MediaCollection.BUCKET_DATE_DESCENDING, 1, 3)
				: data.collection.uniqueBuckets(MediaCollection.BUCKET_DATE_DESCENDING, 1);
	}

	/**
	 * Clears isInitializing before calling init so that a new load starts even while the cancelled
	 * one may still be running.
	 */
	public static void refresh(Context context, ActionListener actionListener, final boolean validateDirectories) {

		data.isInitialized.set(false);
		data.isInitializing.set(false);
		data.collection = null;
		data.requestTimestamp.set(-1);

		Run.cancelTag("WPDirectoryManager_initialize");

		init(context, actionListener, validateDirectories ? INVALID_DIRECTORIES : MINIMUM_INVALID_DIRECTORIES);
	}

	/**
	 * synchronized so that the check and set of isInitializing is atomic. While a load is running,
	 * a second call does nothing and its listener gets no callback from it. Once loaded, the
	 * existing collection is reported at once.
	 */
	public static synchronized void init(final Context context, final ActionListener actionListener, final String[] invalidDirectories) {

		if(!data.isInitializing.get()) {
			if(data.collection == null || !data.isInitialized.get()) {
				data.isInitializing.set(true);
				Run.now(new Runnable() {
					@Override
					public void run() {

						// Assigned before the interruption check, so a cancelled load can leave a
						// partial collection with isInitialized false; the next init reloads it.
						data.collection = DirectoryManagerV2.getAll(context);

						// Interruption is checked after each of the four stages, and each cancel
						// path clears both flags so that a later init can start again.
						if(Thread.currentThread().isInterrupted()) {

							data.isInitialized.set(false);
							data.isInitializing.set(false);
							performAction(actionListener, Action.INITIALIZATION_CANCELED, null);
						} else {

							DirectoryManagerV2.validateImageBuckets(context, data.collection, invalidDirectories);

							if(Thread.currentThread().isInterrupted()) {

								data.isInitialized.set(false);
								data.isInitializing.set(false);
								performAction(actionListener, Action.INITIALIZATION_CANCELED, null);
							} else {

								DirectoryManagerV2.validateVideoBuckets(context, data.collection, invalidDirectories);

								if(Thread.currentThread().isInterrupted()) {

									data.isInitialized.set(false);
									data.isInitializing.set(false);
									performAction(actionListener, Action.INITIALIZATION_CANCELED, null);
								} else {

									DirectoryManagerV2.generateBucketDisplayNames(data.collection);

									if(Thread.currentThread().isInterrupted()) {

										data.isInitialized.set(false);
										data.isInitializing.set(false);
										performAction(actionListener, Action.INITIALIZATION_CANCELED, null);
									} else {

										// Setting isInitialized before clearing isInitializing
										// means a concurrent init never sees both false after
										// success and starts a needless reload.
										data.isInitialized.set(true);
										data.isInitializing.set(false);
										performAction(actionListener, Action.INITIALIZED, data.collection);
									}
								}
							}
						}
					}
				}, "WPDirectoryManager_initialize");
			} else {

				performAction(actionListener, Action.INITIALIZED, data.collection);
			}
		}
	}

	/**
	 * Does nothing for a null listener. Otherwise the callback is passed to Run.ui. The data
	 * parameter shadows the static field and is the collection, a PageRequest or null.
	 */
	private static void performAction(final ActionListener actionListener, final Action action, final Object data) {

		if(actionListener != null) {
			Run.ui(new Runnable() {
				@Override
				public void run() {
					actionListener.onActionPerformed(action, data);
				}
			});
		}
	}

	/**
	 * Pairs one page of validated media with the timestamp of the request that produced it.
	 */
	public static class PageRequest {

		public final ArrayList<MediaFileV2> page;
		public final long timestamp;

		public PageRequest(ArrayList<MediaFileV2> page, long timestamp) {
			this.page = page;
			this.timestamp = timestamp;
		}
	}

	static class Data {

		MediaCollection collection;

		final AtomicBoolean isInitializing = new AtomicBoolean(false);
		final AtomicBoolean isInitialized = new AtomicBoolean(false);
		/**
		 * -1 means no page request has been made since startup or the last refresh.
		 */
		final AtomicLong requestTimestamp = new AtomicLong(-1);
	}

}
