/*
 * Runs queued photo and video uploads through a worker loop. onHandleIntent raises awaitingHandle
 * and hands UPLOAD_RUNNABLE to Run.unique. The runnable takes an ordered snapshot of ALL_UPLOADS,
 * re-sorts it on every walk and moves each upload forward by one status step, starting server init
 * calls, S3 transfers and a delayed publish poll. S3_UPLOAD_LISTENER writes each transfer result
 * back onto its upload and sets awaitingHandle, which ends the current pass so the outer loop
 * takes a new snapshot. All coordination state is static, so service instances and the static
 * register and query methods share one queue, one in-flight counter, one listener and one observer
 * table. Progress goes out two ways: the single UploadStatusListener gets the status of every
 * upload in the snapshot, and each UploadStatusObserver, keyed by TIME_STAMP, gets only its own
 * upload.
 */
package com.galtatec.PhotoApp.Features.Upload;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.LongSparseArray;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.IO.Network.Upload.Protocol3.UploadInitServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Upload.UploadController;
import com.galtatec.PhotoApp.Features.Upload.Helpers.PotentialUploadComparator;
import com.galtatec.PhotoApp.Features.Upload.Helpers.S3UploadListener;
import com.galtatec.PhotoApp.Features.Upload.Helpers.UploadHelper;
import com.galtatec.PhotoApp.Features.Upload.Helpers.UploadStatusListener;
import com.galtatec.PhotoApp.Features.Upload.Helpers.UploadStatusObserver;
import com.galtatec.PhotoApp.Features.Upload.Models.AllUploads;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadStepResult;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sort of a state machine: each pending upload carries a numeric upload status and is moved
 * through initialization, S3 transfer and the publish check until it is published or removed.
 * Status values above 10000000 are failure states.
 */
public class UploadService extends IntentService {

    /*Attributes
     *******************************************************************************************************************************************************************/


    private final S3UploadListener S3_UPLOAD_LISTENER = new S3UploadListener() {

        // Callbacks for the S3 transfers that UploadHelper.upload starts; each one writes the next
        // status onto the upload it reports on. A cancel only calls cancel() on the upload and
        // leaves awaitingHandle alone, so the current pass keeps its snapshot.
        @Override
        public void onCanceled(PotentialUpload potentialUpload, UploadType uploadType) {
            potentialUpload.cancel();
        }

        // Maps the failed transfer type to a failure status: LQ to 10000600, VIDEO to 10000400, HQ
        // to 10000200. The runnable's failure branch then retries or drops the upload using the
        // per-type uploadAttempts count, not the failureCause 3 stored here. Setting
        // awaitingHandle ends the current pass, so the next pass reads the new status from a
        // fresh, re-sorted snapshot.
        @Override
        public void onFailed(PotentialUpload potentialUpload, UploadType uploadType, int attempt) {
            UploadStepResult statusPublish = new UploadStepResult();
            statusPublish.failureCause = 3;
            switch (uploadType) {
                case LQ: {
                    statusPublish.status = 10000600;
                    potentialUpload.overrideUploadStatus(statusPublish);
                    awaitingHandle.set(true);
                    break;
                }
                case VIDEO: {
                    statusPublish.status = 10000400;
                    potentialUpload.overrideUploadStatus(statusPublish);
                    awaitingHandle.set(true);
                    break;
                }
                case HQ: {
                    statusPublish.status = 10000200;
                    potentialUpload.overrideUploadStatus(statusPublish);
                    awaitingHandle.set(true);
                    break;
                }
                // Any other UploadType leaves the status unchanged and does not end the pass.
                default: {
                }
            }
        }


        // Only the stored percent changes here. No listener or observer is called and
        // awaitingHandle keeps its value.
        @Override
        public void onProgress(PotentialUpload potentialUpload, UploadType uploadType, double currentProgress) {
            potentialUpload.setUploadPercent(currentProgress);
        }

        // Moves a finished transfer to the status whose handler starts the next step: LQ to 1900
        // (HQ transfer or publish), VIDEO to 800 (publish), HQ to 300 (publish).
        @Override
        public void onFinished(PotentialUpload potentialUpload, UploadType uploadType) {
            switch (uploadType) {
                case LQ: {
                    potentialUpload.overrideUploadStatus(1900);
                    awaitingHandle.set(true);
                    break;
                }
                case VIDEO: {
                    // A finished video gives back the in-flight slot it took when its init started
                    // at status 1500. Images give theirs back later, in the 1900 step.
                    initializedButNotUploaded.decrementAndGet();
                    potentialUpload.overrideUploadStatus(800);
                    awaitingHandle.set(true);
                    break;
                }
                case HQ: {
                    potentialUpload.overrideUploadStatus(300);
                    awaitingHandle.set(true);
                    break;
                }
                // Other types change nothing and do not wake the runnable.
                default: {
                }
            }
        }
    };

    /**
     * The single listener installed through setUploadStatusListener. After most transitions the
     * runnable sends it the status of every upload in the current snapshot, with progress passed
     * as 0, and swallows any exception it throws so that one bad callback cannot stop the walk.
     */
    protected static UploadStatusListener uploadStatusListener = null;
    /**
     * The shared queue of sessions and uploads. The outer loop keeps running while it is not
     * empty, and a new upload reaches the runnable the next time the outer loop takes a snapshot.
     */
    protected static final AllUploads ALL_UPLOADS = new AllUploads();
    /**
     * Wake flag, set by the S3 callbacks, onHandleIntent and setUploadStatusListener. While it is
     * true the inner loop stops and waitOnConnection returns at once; the outer loop then clears
     * it and takes a fresh snapshot. Setting it is how a status change made outside the walk is
     * seen promptly.
     */
    protected static final AtomicBoolean awaitingHandle = new AtomicBoolean(false);
    /**
     * Set when a non-null listener is installed. The outer loop clears it with compareAndSet, so
     * the newly installed listener receives the full status snapshot once.
     */
    protected static final AtomicBoolean listenerAdded = new AtomicBoolean(false);
    /**
     * The Future that Run.unique returned for UPLOAD_RUNNABLE. loop() passes it back on the next
     * call and stores the new result.
     */
    protected static Future<Boolean> uploadFuture = null;
    /**
     * Observers keyed by upload id. The runnable looks them up by PotentialUpload.TIME_STAMP, so
     * an observer gets updates only when its getUploadId() equals that time stamp. Lookups during
     * notification and clear() lock on this array.
     */
    protected static final LongSparseArray<UploadStatusObserver> uploadStatusObservers = new LongSparseArray<>();
    /**
     * Map from session id to a marker string. It is handed to ALL_UPLOADS on each walk, and
     * isSessionHandled treats a session as handled when its value is HANDLED, ignoring case.
     */
    protected static final LongSparseArray<String> handledSessions = new LongSparseArray<>();
    /**
     * Count of uploads whose server init has started but whose data has not finished uploading. It
     * is raised at status 1500 and lowered on a finished video, at 1700, at 1900 and on a cause-0
     * init retry. The 1500 and 2000 steps act only while it is below 10, and at 10 or more it
     * turns off the ordering check in the walk.
     */
    protected static final AtomicInteger initializedButNotUploaded = new AtomicInteger();
    /**
     * Worker loop. The outer loop runs while a wake is pending or uploads remain, and each outer
     * pass takes one snapshot. The inner loop then sorts and walks that snapshot again and again,
     * sleeping 250 ms between walks, until the snapshot is empty, a wake arrives or the thread is
     * interrupted.
     */
    protected final Runnable UPLOAD_RUNNABLE = new Runnable() {

        @Override
        public void run() {
            // continue outerLoop from the failed-publish cases comes back here: it skips the 250
            // ms sleep, rechecks the loop condition and takes a new snapshot.
            outerLoop:
            while ((awaitingHandle.get() || !ALL_UPLOADS.isEmpty()) &&
                    !Thread.currentThread().isInterrupted()) {

                // Cleared before the snapshot is taken, so a wake raised while this pass runs is
                // still seen by the inner loop and forces another outer pass.
                awaitingHandle.set(false);
                ALL_UPLOADS.removeEmptySessions();

                List<PotentialUpload> uploadsInOrder = ALL_UPLOADS.getAllUploadsInOrder();

                PotentialUploadComparator comp = new PotentialUploadComparator();
                List<PotentialUpload> removingUploads = new ArrayList<>();

                // Sends a newly installed listener the current status of every upload once, before
                // any step runs. compareAndSet clears listenerAdded, so later passes skip this
                // block.
                if (uploadStatusListener != null && listenerAdded.compareAndSet(true, false)) {
                    for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                        try {
                            uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                        } catch (Exception e) {
                            //Do nothing with exception
                        }
                    }
                }

                // The inner loop ends on interruption, on a wake, or when every upload in the
                // snapshot has been removed.
                while (!Thread.currentThread().isInterrupted() && !awaitingHandle.get()
                        && !uploadsInOrder.isEmpty()) {

                    /*remove uploads from last iteration*/
                    synchronized (removingUploads) {
                        // Removals collected during the previous walk are applied here, outside
                        // the for loop. Removing from a list while a for-each iterates over it
                        // throws ConcurrentModificationException.
                        if (!removingUploads.isEmpty()) {
                            Log.v("Photo.Debug.Upload", "UploadService UPLOAD_RUNNABLE outerLoop removing " + removingUploads.size() + " uploads");
                            uploadsInOrder.removeAll(removingUploads);
                        }
                        removingUploads.clear();
                    }

                    // Called on every walk before the emptiness check and the sort, so AllUploads
                    // receives the current map each time.
                    ALL_UPLOADS.setSessionHandled(handledSessions());

                    // An emptied snapshot sleeps 250 ms and leaves the inner loop. The outer loop
                    // then ends unless ALL_UPLOADS still holds uploads or a wake is pending.
                    if (uploadsInOrder.isEmpty()) {
                        Run.sleep(250L);
                        break;
                    }

                    // Re-sorted on every walk because statuses change between walks. The
                    // PotentialUploadComparator order and the prevState check below together
                    // decide how far a walk gets.
                    Collections.sort(uploadsInOrder, comp);

                    // Holds the status of the previous upload in this walk after its step ran. The
                    // starting value of -1 lets the first upload pass the ordering check.
                    int prevState = -1;

                    uploadLoop:
                    for (PotentialUpload potentialUpload : uploadsInOrder) {

                        int currentState = potentialUpload.getUploadStatus();

                        // Failure statuses are resolved first. A retry writes a normal status and
                        // ends the walk, so the retry runs on the next walk after re-sorting.
                        // Giving up adds the upload to removingUploads and reports the failure
                        // status itself to the listener and observer. A failure status with no
                        // case here falls through to the normal switch, which has no case for it
                        // either, so it is left as it is.
                        if (currentState > 10000000) {
                            Log.v("Photo.Debug.Upload", "UploadService UPLOAD_RUNNABLE nextState > UploadConstants.UPLOAD_STATE_FAILED");
                            if (potentialUpload.getStatusDetails() != null) {
                                Log.v("Photo.Debug.Upload", "UploadService UPLOAD_RUNNABLE failed: " + potentialUpload.getStatusDetails().status +
                                        " cause: " + potentialUpload.getStatusDetails().failureCause);
                            }
                            switch (currentState) {
                                /********************************************************************************************************************************************/
                                case 10000600: {
                                    // LQ transfer failure. The count is raised before the check,
                                    // so a count starting at 0 allows four retries and the fifth
                                    // failure drops the upload. When HQ is needed the retry goes
                                    // to 600, which re-sends LQ without a new init because 600
                                    // follows a successful HQ init. Otherwise it goes to 1300,
                                    // which sends LQ directly.
                                    potentialUpload.uploadInfo.infoLQ.uploadAttempts++;
                                    if (potentialUpload.uploadInfo.infoLQ.uploadAttempts < 5) {
                                        potentialUpload.overrideUploadStatus(potentialUpload.needsHQUpload() ? 600 : 1300);
                                        break uploadLoop;
                                    } else {

                                        removingUploads.add(potentialUpload);

                                        if (uploadStatusListener != null) {
                                            for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                try {
                                                    uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                } catch (Exception e) {
                                                    //Do nothing with exception
                                                }
                                            }
                                        }

                                        synchronized (uploadStatusObservers) {
                                            UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                            if (observer != null)
                                                observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                        }

                                        break uploadLoop;
                                    }
                                }
                                case 10000200: {
                                    // HQ transfer failure. The upload is retried from 500, which
                                    // re-sends HQ without another init, while the raised count
                                    // stays below 5. When it is dropped, neither the listener nor
                                    // the observer is called.
                                    potentialUpload.uploadInfo.infoHQ.uploadAttempts++;
                                    if (potentialUpload.uploadInfo.infoHQ.uploadAttempts < 5) {
                                        potentialUpload.overrideUploadStatus(500);
                                        break uploadLoop;
                                    } else {
                                        removingUploads.add(potentialUpload);
                                        break uploadLoop;
                                    }
                                }
                                case 10000400: {
                                    // Video transfer failure. The upload is retried from 1100,
                                    // which re-sends the video, while the raised count stays below
                                    // 5. After that it is dropped and the failure status is
                                    // reported.
                                    potentialUpload.uploadInfo.infoVideo.uploadAttempts++;
                                    if (potentialUpload.uploadInfo.infoVideo.uploadAttempts < 5) {
                                        potentialUpload.overrideUploadStatus(1100);
                                        break uploadLoop;
                                    } else {

                                        removingUploads.add(potentialUpload);

                                        if (uploadStatusListener != null) {
                                            for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                try {
                                                    uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                } catch (Exception e) {
                                                    //Do nothing with exception
                                                }
                                            }
                                        }

                                        synchronized (uploadStatusObservers) {
                                            UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                            if (observer != null)
                                                observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                        }

                                        break uploadLoop;
                                    }
                                }
                                // Failed publish; the stored failureCause picks the outcome. Cause
                                // -1 or an unknown cause removes the upload from its session and
                                // restarts the outer loop. Cause 0 repeats the steps that lead to
                                // publish, and cause 1 goes through 1700. Missing details drop the
                                // upload and report it.
                                case 10000800: {
                                    UploadStepResult statusPublish = potentialUpload.getStatusDetails();
                                    if (statusPublish != null) {
                                        switch (statusPublish.failureCause) {
                                            /********************************************************************************************************************************************/
                                            case -1: {
                                                // The upload is removed from its session in
                                                // ALL_UPLOADS as well as queued for removal from the
                                                // snapshot; a failing session lookup is only logged.
                                                removingUploads.add(potentialUpload);
                                                try {
                                                    ALL_UPLOADS.getSession(potentialUpload.SESSION_ID).removeUpload(potentialUpload);
                                                } catch (Throwable t) {
                                                    Log.printStackTrace(t);
                                                }
                                                continue outerLoop;
                                            }

                                            /********************************************************************************************************************************************/
                                            case 0: {
                                                Log.v("Photo.Debug.Upload", "UploadService UPLOAD_RUNNABLE UPLOAD_STATE_FAILED_PUBLISH FAILURE_CAUSE_NETWORK");
                                                // Network cause. Images return to 1900 and videos to
                                                // 800, the states reached after a finished LQ or
                                                // video transfer, so the steps from there run again.
                                                potentialUpload.overrideUploadStatus(potentialUpload.isImage() ? 1900 : 800);
                                                break;
                                            }

                                            /********************************************************************************************************************************************/
                                            case 1: {
                                                Log.v("Photo.Debug.Upload", "UploadService UPLOAD_RUNNABLE UPLOAD_STATE_FAILED_PUBLISH FAILURE_CAUSE_SERVER");
                                                // Server cause. 1700 gives back an in-flight slot
                                                // and then moves the upload on to 500 (HQ transfer)
                                                // or 200 (publish).
                                                potentialUpload.overrideUploadStatus(1700);
                                                break;
                                            }

                                            /********************************************************************************************************************************************/
                                            default: {
                                                Log.v("Photo.Debug.Upload", "UploadService UPLOAD_RUNNABLE UPLOAD_STATE_FAILED_PUBLISH FAILURE_CAUSE_DEFAULT");
                                                removingUploads.add(potentialUpload);
                                                try {
                                                    ALL_UPLOADS.getSession(potentialUpload.SESSION_ID).removeUpload(potentialUpload);
                                                } catch (Throwable t) {
                                                    Log.printStackTrace(t);
                                                }
                                                continue outerLoop;
                                            }
                                        }
                                    } else {
                                        removingUploads.add(potentialUpload);

                                        if (uploadStatusListener != null) {
                                            for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                try {
                                                    uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                } catch (Exception e) {
                                                    //Do nothing with exception
                                                }
                                            }
                                        }

                                        synchronized (uploadStatusObservers) {
                                            UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                            if (observer != null)
                                                observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                        }
                                    }
                                    // Every 10000800 outcome that did not restart the outer loop
                                    // ends the walk here.
                                    break uploadLoop;
                                }

                                case 10001000:
                                case 10001200:
                                case 10001400: {

                                    // Init failures for HQ (10001000), video (10001200) and LQ
                                    // (10001400), as written by initHQ, initVideo and initLQ.
                                    // Cause 0 means UploadController.init returned null: the slot
                                    // is given back and the upload returns to 1500 to init again.
                                    // Cause 1 (call not successful) and cause -1 (exception) drop
                                    // the upload.
                                    UploadStepResult statusPublish = potentialUpload.getStatusDetails();

                                    if (statusPublish != null) {
                                        switch (statusPublish.failureCause) {
                                            /********************************************************************************************************************************************/
                                            case 0: {
                                                //We just go back and try again
                                                initializedButNotUploaded.decrementAndGet();
                                                potentialUpload.overrideUploadStatus(1500);
                                                break;
                                            }

                                            /********************************************************************************************************************************************/
                                            default: {
                                                removingUploads.add(potentialUpload);

                                                if (uploadStatusListener != null) {
                                                    for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                        try {
                                                            uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                        } catch (Exception e) {
                                                            //Do nothing with exception
                                                        }
                                                    }
                                                }

                                                synchronized (uploadStatusObservers) {
                                                    UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                                    if (observer != null)
                                                        observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                                }
                                                break;
                                            }
                                        }
                                    } else {
                                        removingUploads.add(potentialUpload);

                                        if (uploadStatusListener != null) {
                                            for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                try {
                                                    uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                } catch (Exception e) {
                                                    //Do nothing with exception
                                                }
                                            }
                                        }

                                        synchronized (uploadStatusObservers) {
                                            UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                            if (observer != null)
                                                observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                        }
                                    }
                                    // Every init-failure outcome ends the walk, so a retry at 1500
                                    // waits for the next sort.
                                    break uploadLoop;
                                }

                                case 10001600: {
                                    // In this class 10001600 is set only at 1500, for an upload
                                    // that is neither image nor video. The upload is dropped at
                                    // once and reported.
                                    removingUploads.add(potentialUpload);

                                    if (uploadStatusListener != null) {
                                        for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                            try {
                                                uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                            } catch (Exception e) {
                                                //Do nothing with exception
                                            }
                                        }
                                    }

                                    synchronized (uploadStatusObservers) {
                                        UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                        if (observer != null)
                                            observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                    }

                                    break uploadLoop;
                                }
                            }
                        }

                        // Ordering check: the walk stops when this upload's status is below the
                        // previous upload's status after its step, unless 10 or more uploads are
                        // in flight. Example: the previous upload went from 1300 to 1000, so
                        // prevState is 1000, and this one is at 600. Since 600 < 1000 the walk
                        // ends, and this upload is handled on the next walk after re-sorting.
                        if (currentState < prevState && initializedButNotUploaded.get() < 10)
                            break uploadLoop;
                        // Set before the step runs. Cases that change the status assign prevState
                        // again afterwards, so the next check compares against the new value.
                        prevState = potentialUpload.getUploadStatus();

                        switch (currentState) {
                            /********************************************************************************************************************************************/
                            case 100: {
                                // 100: a publish poll is running, so nothing happens here until
                                // the poll writes 2100.
                                break;
                            }

                            /********************************************************************************************************************************************/
                            //Wait for the server to report the upload as published
                            case 200: {

                                // 200 moves to 100 first, so later walks pass over this upload
                                // instead of scheduling a second poll. The poll starts after 1500
                                // ms, retries every 250 ms, and treats a thrown call as not yet
                                // published. The walk ends once the poll is scheduled.
                                potentialUpload.overrideUploadStatus(100);
                                if (uploadStatusListener != null) {
                                    for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                        try {
                                            uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                        } catch (Exception e) {
                                            //Do nothing with exception
                                        }
                                    }
                                }

                                synchronized (uploadStatusObservers) {
                                    UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                    if (observer != null)
                                        observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                }

                                final PotentialUpload uploadToCheck = potentialUpload;

                                // The poll loop runs until isPublished reports true or its thread
                                // is interrupted. If it is interrupted first, the status stays at
                                // 100.
                                Run.later(new Runnable() {
                                    @Override
                                    public void run() {

                                        boolean published = false;

                                        while (!published && !Thread.currentThread().isInterrupted()) {

                                            try {
                                                published = UploadController.isPublished(uploadToCheck.uploadInfo, null).isPublished();
                                            } catch (Throwable t) {
                                                Log.printStackTrace(t);
                                                published = false;
                                            }
                                            if (!published) {
                                                Run.sleep(250L);
                                            }
                                        }

                                        if (published) {
                                            // A later walk finds 2100 and removes the upload. The
                                            // observer and listener are called directly because
                                            // this code runs outside the walk.
                                            uploadToCheck.overrideUploadStatus(2100);

                                            synchronized (uploadStatusObservers) {
                                                UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                                if (observer != null)
                                                    observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                            }

                                            if (uploadStatusListener != null) {
                                                for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                    try {
                                                        uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                    } catch (Exception e) {
                                                        //Do nothing with exception
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }, 1500, TimeUnit.MILLISECONDS);
                                break uploadLoop;
                            }

                            /********************************************************************************************************************************************/
                            case 300: {
                                // HQ transfer finished: 300 becomes 200 without a report, and
                                // prevState takes 200 for the next upload's ordering check.
                                potentialUpload.overrideUploadStatus(200);
                                prevState = potentialUpload.getUploadStatus();
                                break;
                            }

                            /********************************************************************************************************************************************/
                            //We start uploading data to S3
                            case 500: {
                                // 500: HQ transfer, reached from an HQ retry or from 1700. A
                                // pending wake makes waitOnConnection return true, which ends the
                                // walk with the status unchanged. If uploadPermitted refuses, the
                                // status stays 500 and is tried again on a later walk.
                                if (!waitOnConnection(potentialUpload)) {
                                    if (uploadPermitted(potentialUpload, UploadType.HQ)) {
                                        potentialUpload.overrideUploadStatus(400);
                                        // 400 is written before the transfer starts, so later
                                        // walks pass over it in the in-progress case. The result
                                        // comes back through S3_UPLOAD_LISTENER as 300 or
                                        // 10000200, and the current attempt count is passed to
                                        // UploadHelper.
                                        UploadHelper.upload(getApplicationContext(), potentialUpload, S3_UPLOAD_LISTENER, UploadType.HQ, potentialUpload.uploadInfo.infoHQ.uploadAttempts);
                                        prevState = potentialUpload.getUploadStatus(); /*Because we just potentially changed our status*/
                                    }
                                    break;
                                }
                                break uploadLoop;
                            }
                            case 1100: {
                                // 1100: video transfer after a successful initVideo or a video
                                // retry. 900 marks it in progress until S3_UPLOAD_LISTENER writes
                                // 800 or 10000400.
                                if (!waitOnConnection(potentialUpload)) {
                                    if (uploadPermitted(potentialUpload, UploadType.VIDEO)) {
                                        potentialUpload.overrideUploadStatus(900);
                                        UploadHelper.upload(getApplicationContext(), potentialUpload, S3_UPLOAD_LISTENER, UploadType.VIDEO, potentialUpload.uploadInfo.infoVideo.uploadAttempts);
                                        if (uploadStatusListener != null) {
                                            for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                try {
                                                    uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                } catch (Exception e) {
                                                    //Do nothing with exception
                                                }
                                            }
                                        }
                                        prevState = potentialUpload.getUploadStatus(); /*Because we just potentially changed our status*/
                                    }
                                    break;
                                }
                                break uploadLoop;
                            }


                            // These statuses are set just before a transfer, a blocking init call
                            // or prepare runs. The walk passes over them and waits for that work
                            // to write the next status.
                            case 400:
                            case 700:
                            case 900:
                            case 1000:
                            case 1200:
                            case 1400:
                            case 1600:
                            case 1800: {
                                break;
                            }

                            /********************************************************************************************************************************************/
                            case 800: {
                                // 800 (video finished, or its publish repeated after a network
                                // cause) goes to 200 and is reported. The publish poll is
                                // scheduled when a later walk reaches 200.
                                if (!waitOnConnection(potentialUpload)) {
                                    potentialUpload.overrideUploadStatus(200);

                                    if (uploadStatusListener != null) {
                                        for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                            try {
                                                uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                            } catch (Exception e) {
                                                //Do nothing with exception
                                            }
                                        }
                                    }

                                    synchronized (uploadStatusObservers) {
                                        UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                        if (observer != null)
                                            observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                    }
                                    break;
                                }
                                break uploadLoop;
                            }


                            /********************************************************************************************************************************************/
                            case 1300: {
                                // 1300 follows a successful initLQ. When HQ is needed, the HQ init
                                // runs here synchronously, with status 700 while it runs, and
                                // yields 600 or 10001000; a failure ends the walk so the failure
                                // branch handles it next. Without HQ the LQ transfer starts
                                // directly.
                                if (!waitOnConnection(potentialUpload)) {
                                    if (potentialUpload.needsHQUpload()) {
                                        potentialUpload.overrideUploadStatus(700);
                                        potentialUpload.overrideUploadStatus(initHQ(potentialUpload));
                                        prevState = potentialUpload.getUploadStatus(); /*Because we just potentially changed our status*/
                                        if (prevState > 10000000)
                                            break uploadLoop;
                                    } else if (uploadPermitted(potentialUpload, UploadType.LQ)) {
                                        potentialUpload.overrideUploadStatus(1000);
                                        UploadHelper.upload(getApplicationContext(), potentialUpload, S3_UPLOAD_LISTENER, UploadType.LQ, potentialUpload.uploadInfo.infoLQ.uploadAttempts);
                                        prevState = potentialUpload.getUploadStatus(); /*Because we just potentially changed our status*/
                                    }
                                    break;
                                }
                                break uploadLoop;
                            }

                            /********************************************************************************************************************************************/
                            case 2000: {
                                // 2000: preparation is started through Run.now, but only while
                                // fewer than 10 uploads are in flight; otherwise the upload waits
                                // for a later walk. 1600 is set and reported first, so later walks
                                // pass over it while prepare runs. The status is reported again
                                // after prepare returns.
                                if (initializedButNotUploaded.get() < 10) {
                                    potentialUpload.overrideUploadStatus(1600);
                                    if (uploadStatusListener != null) {
                                        for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                            try {
                                                uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                            } catch (Exception e) {
                                                //Do nothing with exception
                                            }
                                        }
                                    }

                                    synchronized (uploadStatusObservers) {
                                        UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                        if (observer != null)
                                            observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                    }

                                    Run.now(new Runnable() {
                                        @Override
                                        public void run() {

                                            PotentialUpload.prepare(UploadService.this, potentialUpload, false);

                                            if (uploadStatusListener != null) {
                                                for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                    try {
                                                        uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                    } catch (Exception e) {
                                                        //Do nothing with exception
                                                    }
                                                }
                                            }

                                            synchronized (uploadStatusObservers) {
                                                UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                                if (observer != null)
                                                    observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                            }
                                        }
                                    });
                                }
                                break;
                            }

                            /********************************************************************************************************************************************/
                            case 1500: {
                                // 1500: server init, capped at 10 uploads in flight. The counter
                                // is raised before the init call and given back by 1700, 1900, a
                                // finished video or a cause-0 retry. A successful init continues
                                // the walk with the new status as prevState; a failed init, a
                                // pending wake or an unsupported type ends the walk.
                                if (initializedButNotUploaded.get() < 10) {
                                    if (!waitOnConnection(potentialUpload)) {
                                        initializedButNotUploaded.incrementAndGet();
                                        if (potentialUpload.isImage()) {
                                            // 1400 is reported before the blocking initLQ call, so
                                            // listeners see it while the call runs. initLQ returns
                                            // 1300, or 10001400 with a cause.
                                            potentialUpload.overrideUploadStatus(1400);
                                            if (uploadStatusListener != null) {
                                                for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                    try {
                                                        uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                    } catch (Exception e) {
                                                        //Do nothing with exception
                                                    }
                                                }
                                            }
                                            potentialUpload.overrideUploadStatus(initLQ(potentialUpload));
                                            if (potentialUpload.getUploadStatus() <= 10000000) {
                                                if (uploadStatusListener != null) {
                                                    for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                        try {
                                                            uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                        } catch (Exception e) {
                                                            //Do nothing with exception
                                                        }
                                                    }
                                                }
                                                prevState = potentialUpload.getUploadStatus(); /*Because we just potentially changed our status*/
                                                break;
                                            }
                                        } else if (potentialUpload.isVideo()) {
                                            // Video: 1200 is reported while initVideo runs, which
                                            // returns 1100, or 10001200 with a cause.
                                            potentialUpload.overrideUploadStatus(1200);
                                            if (uploadStatusListener != null) {
                                                for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                    try {
                                                        uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                    } catch (Exception e) {
                                                        //Do nothing with exception
                                                    }
                                                }
                                            }
                                            potentialUpload.overrideUploadStatus(initVideo(potentialUpload));
                                            if (potentialUpload.getUploadStatus() <= 10000000) {
                                                if (uploadStatusListener != null) {
                                                    for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                        try {
                                                            uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                        } catch (Exception e) {
                                                            //Do nothing with exception
                                                        }
                                                    }
                                                }
                                                prevState = potentialUpload.getUploadStatus(); /*Because we just potentially changed our status*/
                                                break;
                                            }
                                        } else {
                                            // Neither image nor video: recorded as 10001600 with
                                            // cause 2, and the failure branch drops it on the next
                                            // walk.
                                            UploadStepResult statusPublish = new UploadStepResult();
                                            statusPublish.status = 10001600;
                                            statusPublish.failureCause = 2;
                                            potentialUpload.overrideUploadStatus(statusPublish);
                                        }
                                    }
                                    break uploadLoop;
                                }
                                break;
                            }

                            /********************************************************************************************************************************************/
                            case 600: {
                                // 600 follows a successful initHQ, or an LQ retry when HQ is
                                // needed. The LQ file is sent now and the HQ file later, from
                                // 1900.
                                if (!waitOnConnection(potentialUpload)) {
                                    if (uploadPermitted(potentialUpload, UploadType.LQ)) {

                                        potentialUpload.overrideUploadStatus(1000);

                                        UploadHelper.upload(getApplicationContext(), potentialUpload, S3_UPLOAD_LISTENER, UploadType.LQ, potentialUpload.uploadInfo.infoLQ.uploadAttempts);

                                        if (uploadStatusListener != null) {
                                            for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                try {
                                                    uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                } catch (Exception e) {
                                                    //Do nothing with exception
                                                }
                                            }
                                        }

                                        synchronized (uploadStatusObservers) {
                                            UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                            if (observer != null)
                                                observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                        }

                                        prevState = potentialUpload.getUploadStatus(); /*Because we just potentially changed our status*/
                                    }
                                    break;
                                }
                                break uploadLoop;
                            }

                            /********************************************************************************************************************************************/
                            case 1700: {
                                // 1700 (publish failed for a server cause) gives back one
                                // in-flight slot. It then sends the upload to an HQ transfer, or
                                // straight back to publish.
                                initializedButNotUploaded.decrementAndGet();
                                if (potentialUpload.needsHQUpload()) {
                                    potentialUpload.overrideUploadStatus(500);
                                } else {
                                    potentialUpload.overrideUploadStatus(200);
                                }
                                prevState = potentialUpload.getUploadStatus();
                                break;
                            }

                            /********************************************************************************************************************************************/
                            case 1900: {
                                // 1900: LQ transfer finished, and the in-flight slot is given
                                // back. When HQ is needed the HQ transfer starts (400, then 300 or
                                // 10000200); otherwise the upload goes to publish (200) and is
                                // reported.
                                if (!waitOnConnection(potentialUpload)) {
                                    initializedButNotUploaded.decrementAndGet();
                                    //We upload HQ
                                    if (potentialUpload.needsHQUpload()) {
                                        if (waitOnConnection(potentialUpload)) {
                                            break uploadLoop;
                                        }
                                        if (!uploadPermitted(potentialUpload, UploadType.HQ)) {
                                            break;
                                        }
                                        potentialUpload.overrideUploadStatus(400);
                                        UploadHelper.upload(getApplicationContext(), potentialUpload, S3_UPLOAD_LISTENER, UploadType.HQ, potentialUpload.uploadInfo.infoHQ.uploadAttempts);
                                    }
                                    //HQ is the LQ
                                    else {
                                        potentialUpload.overrideUploadStatus(200);

                                        if (uploadStatusListener != null) {
                                            for (PotentialUpload potentialUploadToBeRemoved : uploadsInOrder) {
                                                try {
                                                    uploadStatusListener.onUpdateStatus(potentialUploadToBeRemoved, potentialUploadToBeRemoved.getUploadStatus(), 0);
                                                } catch (Exception e) {
                                                    //Do nothing with exception
                                                }
                                            }
                                        }

                                        synchronized (uploadStatusObservers) {
                                            UploadStatusObserver observer = uploadStatusObservers.get(potentialUpload.TIME_STAMP);
                                            if (observer != null)
                                                observer.updateStatus(potentialUpload.TIME_STAMP, potentialUpload.getUploadStatus(), -1);
                                        }
                                    }
                                    prevState = potentialUpload.getUploadStatus(); /*Because we just potentially changed our status*/
                                    break;
                                }
                                break uploadLoop;
                            }

                            /********************************************************************************************************************************************/
                            case 2100: {
                                // 2100: published. The upload is removed from its session now and
                                // from the snapshot on the next walk; a failing session lookup is
                                // only logged. The walk ends here.
                                removingUploads.add(potentialUpload);
                                try {
                                    ALL_UPLOADS.getSession(potentialUpload.SESSION_ID).removeUpload(potentialUpload);
                                } catch (Throwable t) {
                                    Log.printStackTrace(t);
                                }
                                break uploadLoop;
                            }
                        }
                    }
                    //Sleep
                    Run.sleep(250L);
                }
            }
        }
    };

    /*Logic
    *******************************************************************************************************************************************************************/

    public static synchronized AllUploads uploadSessions() {
        // Returns the same static AllUploads instance that the runnable drains. A new upload
        // reaches the runnable the next time the outer loop takes a snapshot.
        return ALL_UPLOADS;
    }

    protected static synchronized LongSparseArray<String> handledSessions() {
        return handledSessions;
    }

    /**
     * A missing entry yields null, and "HANDLED".equalsIgnoreCase(null) is false, so unknown
     * sessions count as not handled.
     */
    public static boolean isSessionHandled(long sessionId) {
        return "HANDLED".equalsIgnoreCase(handledSessions().get(sessionId));
    }

    /**
     * Drops every observer under the same lock the runnable holds while it notifies them.
     */
    public static void clearObservers() {
        synchronized (uploadStatusObservers) {
            uploadStatusObservers.clear();
        }
    }

    /**
     * Keyed by getUploadId(), which must equal the upload's TIME_STAMP for the observer to receive
     * updates. A second observer with the same id replaces the first, and null is ignored.
     */
    public static void registerObserver(UploadStatusObserver observer) {
        if (observer == null) return;
        uploadStatusObservers.put(observer.getUploadId(), observer);
    }

    /**
     * Removes whatever observer is stored under this id, even if it is a different instance from
     * the one passed.
     */
    public static void unregisterObserver(UploadStatusObserver observer) {
        if (observer == null) return;
        uploadStatusObservers.remove(observer.getUploadId());
    }


    /**
     * A non-null listener sets listenerAdded and awaitingHandle, so a running outer loop ends its
     * pass and sends the new listener every upload's status once. Passing null clears only the
     * flag.
     */
    public static void setUploadStatusListener(UploadStatusListener listener) {
        uploadStatusListener = listener;
        if (uploadStatusListener != null) {
            listenerAdded.set(true);
            awaitingHandle.set(true);
        } else listenerAdded.set(false);
    }


    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Work starts only for an intent whose tag_upload_session_id long extra is not -1, and the
        // value is not used beyond that check. awaitingHandle is set before loop(), so a runnable
        // already in a pass drops its snapshot and takes a fresh one.
        if (intent != null) {
            long timeStamp = intent.getLongExtra("tag_upload_session_id", -1L);
            if (timeStamp != -1L) {
                awaitingHandle.set(true);
                loop();
            }
        }
    }

    /**
     * synchronized so that two concurrent calls cannot both read the same old uploadFuture.
     * Run.unique receives the previous Future, and its result replaces it.
     */
    protected synchronized void loop() {
        uploadFuture = Run.unique(UPLOAD_RUNNABLE, uploadFuture, false);
    }

    /**
     * Sleeps in 5 s steps while no wake is pending and hasConnection() is false. The result is
     * awaitingHandle: true tells the caller to leave the walk with the status unchanged so the
     * outer loop can refresh, and false lets the step go ahead.
     */
    protected boolean waitOnConnection(PotentialUpload potentialUpload) {
        while (!awaitingHandle.get() && !hasConnection()) {
            Run.sleep(5000L);
        }
        return awaitingHandle.get();
    }

    /**
     * Returns true in this class, so waitOnConnection never sleeps unless a subclass overrides
     * this.
     */
    protected boolean hasConnection() {
        return true;
    }

    /**
     * Returns true in this class. When an override returns false, the 500, 600, 1100, 1300 and
     * 1900 steps leave the status as it is and try again on a later walk.
     */
    protected boolean uploadPermitted(PotentialUpload potentialUpload, UploadType uploadType) {
        return true;
    }

    /**
     * Maps the outcome of the LQ init call to a status. Success gives 1300, which starts the HQ
     * init or the LQ transfer. A null call gives 10001400 with cause 0, which the runnable retries
     * from 1500. An unsuccessful call (cause 1) or a thrown error (cause -1) drops the upload.
     */
    protected UploadStepResult initLQ(PotentialUpload potentialUpload) {

        UploadStepResult statusPublish = new UploadStepResult();

        try {
            UploadInitServerCall call = UploadController.init(potentialUpload.uploadInfo, potentialUpload.uploadInfo.infoLQ, null);
            if (call == null) {
                statusPublish.status = 10001400;
                statusPublish.failureCause = 0;
            } else if (call.isCallSuccessful()) {
                statusPublish.status = 1300;
            } else {
                statusPublish.status = 10001400;
                statusPublish.failureCause = 1;
            }
        } catch (Throwable t) {
            Log.printStackTrace(t);
            statusPublish.status = 10001400;
            statusPublish.failureCause = -1;
        }

        return statusPublish;
    }

    /**
     * Same mapping for video. Success gives 1100, which starts the video transfer; failures give
     * 10001200 with cause 0, 1 or -1, handled like the LQ ones.
     */
    protected UploadStepResult initVideo(PotentialUpload potentialUpload) {
        UploadStepResult statusPublish = new UploadStepResult();
        try {
            UploadInitServerCall call = UploadController.init(potentialUpload.uploadInfo, potentialUpload.uploadInfo.infoVideo, null);
            if (call == null) {
                statusPublish.status = 10001200;
                statusPublish.failureCause = 0;
            } else if (call.isCallSuccessful()) {
                statusPublish.status = 1100;
            } else {
                statusPublish.status = 10001200;
                statusPublish.failureCause = 1;
            }
        } catch (Throwable t) {
            Log.printStackTrace(t);
            statusPublish.status = 10001200;
            statusPublish.failureCause = -1;
        }

        return statusPublish;
    }

    /**
     * Same mapping for HQ, called in this class only from 1300 when needsHQUpload() is true.
     * Success gives 600, which starts the LQ transfer; failures give 10001000 with cause 0, 1 or
     * -1.
     */
    protected UploadStepResult initHQ(PotentialUpload potentialUpload) {

        UploadStepResult statusPublish = new UploadStepResult();

        try {
            UploadInitServerCall call = UploadController.init(potentialUpload.uploadInfo, potentialUpload.uploadInfo.infoHQ, null);
            if (call == null) {
                statusPublish.status = 10001000;
                statusPublish.failureCause = 0;
            } else if (call.isCallSuccessful()) {
                statusPublish.status = 600;
            } else {
                statusPublish.status = 10001000;
                statusPublish.failureCause = 1;
            }
        } catch (Throwable t) {
            Log.printStackTrace(t);
            statusPublish.status = 10001000;
            statusPublish.failureCause = -1;
        }

        return statusPublish;
    }

    /**
     * Keeps IntentService behavior: the intent is queued and delivered to onHandleIntent on the
     * service's worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binding is left to IntentService, and this class adds no binder of its own.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = super.onBind(intent);
        return binder;
    }
}
