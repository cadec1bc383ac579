/*
 * Lets the user pick up to 20 images or GIFs from a gallery, checks free disk space on each pick,
 * and adds the chosen files to an upload session found by the ID in the starting intent. onCreate
 * looks up that session and builds two dialogs; if the ID or session is missing, the activity ends
 * with result code 200004. Each pick arrives through onSelect, which adds its size to totalSize
 * and, for a non-image file, either shows dlgVideoSelected or adds the file at once. onFinish and
 * the dialog listeners call addUpload, set a result code based on the number and type of files,
 * and finish, returning the session's TIME_STAMP under the same extra key.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.Media.MediaFileV2;
import com.galtatec.PhotoApp.Common.Abstract.AbstractSelectImageGalleryActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.Util.DiskUtil;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models.MediaFileWrapper;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;
import com.facebook.common.logging.FLog;

import java.util.List;

public class PublishSelectImageActivity extends AbstractSelectImageGalleryActivity {

    /**
     * Set only in onCreate; every later method reads its TIME_STAMP or calls addUpload on it, so
     * they rely on onCreate having found the session.
     */
    protected UploadSession uploadSession;
    /**
     * The most recent file accepted by onSelect; the UPLOAD and DISMISS listeners remove exactly
     * this file from the selection.
     */
    protected MediaFileV2 lastSelected;

    /**
     * Running byte total of accepted picks, used by the disk-space check in onSelect; nothing here
     * ever lowers it.
     */
    private long totalSize = 0;

    private AlertDialog dlgVideoSelected;
    private AlertDialog dlgConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FLog.setMinimumLoggingLevel(2);

        // Each failed check (no extra, the -1 default, or no session for the ID) leaves through
        // goBack, so the dialogs are never built and refresh is skipped.
        if(getIntent() == null || !getIntent().hasExtra("tag_upload_session_id")) {
            goBack();
        } else {
            long sessionID = getIntent().getLongExtra("tag_upload_session_id", -1);

            if(sessionID == -1) {
                goBack();
            } else {
                uploadSession = UploadService.uploadSessions().getSession(sessionID);

                if (uploadSession == null) {
                    goBack();
                } else {
                    // Shown by onSelect when a non-image is picked while more than one file is
                    // selected; its three buttons run the UPLOAD, DISMISS and CANCEL listeners
                    // below.
                    dlgVideoSelected = new AlertDialog.Builder(this)
                            .setMessage("You have selected a video. Would you like to upload your selected images first or cancel?")
                            .setPositiveButton("Upload", UPLOAD)
                            .setNeutralButton("Select More", DISMISS)
                            .setNegativeButton("Cancel", CANCEL)
                            .create();

                    // Shown by onCancel when the user leaves with files still selected: Upload
                    // runs onFinish, Select More only closes the dialog, and Don't Upload leaves
                    // through goBack without adding anything.
                    dlgConfirm = new AlertDialog.Builder(this)
                            .setMessage("Are you sure you don't want to upload any media? ")
                            .setCancelable(true)
                            .setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //upload
                                    dialog.dismiss();
                                    onFinish();
                                }
                            })
                            .setNeutralButton("Select More", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Don't Upload", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    goBack();
                                }
                            })
                            .create();

                    // Reached only once the session and both dialogs are set.
                    refresh();
                }
            }

        }

    }

    @Override
    protected boolean videosEnabled() {
        return false;
    }

    @Override
    protected boolean gifsEnabled() {
        return true;
    }

    @Override
    protected int getMaxImageCount() {
        return 20;
    }

    @Override
    protected boolean showNextButton() {
        return true;
    }

    @Override
    protected boolean isSingleSelect() {
        return false;
    }

    @Override
    protected int getNextButtonText() {
        return 2131165533;
    }

    @Override
    protected void onCancel() {
        // Leaving with a selection asks first; with nothing selected the activity closes at once
        // with result 200004.
        if (getSelectedFiles().size() > 0) {
            dlgConfirm.show();
        } else {
            goBack();
        }
    }

    private final DialogInterface.OnClickListener UPLOAD = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Drops the file that opened the dialog before onFinish adds the rest of the
            // selection.
            removeSelected(lastSelected);
            dialog.dismiss();
            onFinish();
        }
    };

    private final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Keeps the earlier picks but removes the file that opened the dialog, so the user can
            // go on selecting.
            removeSelected(lastSelected);
            dialog.dismiss();
        }
    };

    private final DialogInterface.OnClickListener CANCEL = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Adds only the first selected file and finishes with 200001 if its actual type is an
            // image, else 200003; the other selected files are not added.
            MediaFileWrapper mediaFileWrapper = getSelectedFiles().get(0);
            MediaFileV2 mediaFileToBlogify = mediaFileWrapper.mediaFile;

            uploadSession.addUpload(mediaFileToBlogify.file, mediaFileToBlogify.getPreviewFile(), mediaFileToBlogify.getActualType());

            Intent intent = new Intent();
            intent.putExtra("tag_upload_session_id", uploadSession.TIME_STAMP);

            if (mediaFileToBlogify.getActualType().IS_IMAGE) {
                setResult(200001, intent);
            } else {
                setResult(200003, intent);
            }

            dialog.dismiss();
            finish();
        }
    };

    /**
     * Sets result code 200004 with no intent data.
     */
    protected void goBack() {
        setResult(200004);

        finish();
    }

    @Override
    public boolean handlePushGoto(GoToModel goToModel) {
        // Accepts every push goto and every notification type, but does not act on either.
        return true;
    }

    @Override
    public void handlePendingNotificationSession(PendingNotificationSession pendingNotificationSession) {

    }

    @Override
    public boolean canHandleNotificationType(NotificationType notificationType, String eventId) {
        return true;
    }

    @Override
    protected void onFinish() {
        // The result carries the session's TIME_STAMP under the same key the caller used to pass
        // the session ID in.
        Intent intent = new Intent();
        intent.putExtra("tag_upload_session_id", uploadSession.TIME_STAMP);

        List<MediaFileWrapper> images = getSelectedFiles();

        // A null or empty selection only shows a toast and leaves the activity open.
        if(images != null && !images.isEmpty()) {

            // One file gives 200001 for an image or 200003 otherwise; several files always give
            // 200002. For example, three images lead to three addUpload calls and then result
            // 200002.
            if (images.size() == 1) {
                MediaFileWrapper mediaFileWrapper = images.get(0);
                MediaFileV2 mediaFileToBlogify = mediaFileWrapper.mediaFile;

                uploadSession.addUpload(mediaFileToBlogify.file, mediaFileToBlogify.getPreviewFile(), mediaFileToBlogify.getActualType());

                if (mediaFileToBlogify.getActualType().IS_IMAGE) {
                    setResult(200001, intent);
                } else {
                    setResult(200003, intent);
                }

                finish();
            } else {
                for(MediaFileWrapper mediaFileWrapper : images) {
                    MediaFileV2 mediaFileToBlogify = mediaFileWrapper.mediaFile;
                    uploadSession.addUpload(mediaFileToBlogify.file, mediaFileToBlogify.getPreviewFile(), mediaFileToBlogify.getActualType());
                }

                setResult(200002, intent);
                finish();
            }
        } else {
            toolKit.shortToast("Please select at least one photo");
        }
    }

    @Override
    protected void onSelect(MediaFileV2 mediaFile) {

        // Free space must be at least four times the accepted bytes plus this file. With totalSize
        // at 10 MB and a 5 MB file, 60 MB must be free; otherwise the file is deselected and
        // totalSize stays as it was.
        long fileLength = mediaFile.file.length();
        if(DiskUtil.freeDiskSpace() < ((totalSize + fileLength) *4)) {
            toolKit.longToast("There is not enough disk space on your device to upload this file. Please free up some space and try again.");
            removeSelected(mediaFile);
            return;
        }

        lastSelected = mediaFile;
        totalSize = totalSize + fileLength;

        // A non-image file picked while other files are selected opens the dialog; as the only
        // selection it is added straight away and the activity finishes.
        if (!lastSelected.type.IS_IMAGE) {
            if (getSelectedFiles().size() > 1) {
                // ask whether to upload the selected images first
                dlgVideoSelected.show();
            } else {
                // Here at most one file is selected, so index 0 is taken as the file to add.
                MediaFileWrapper mediaFileWrapper = getSelectedFiles().get(0);
                MediaFileV2 mediaFileToBlogify = mediaFileWrapper.mediaFile;

                Log.d("Photo.Debug.Upload", mediaFileToBlogify.FILE_PATH);
                uploadSession.addUpload(mediaFileToBlogify.file, mediaFileToBlogify.getPreviewFile(), mediaFileToBlogify.getActualType());

                Intent intent = new Intent();
                intent.putExtra("tag_upload_session_id", uploadSession.TIME_STAMP);

                if (mediaFileToBlogify.getActualType().IS_IMAGE) {
                    setResult(200001, intent);
                } else {
                    setResult(200003, intent);
                }

                finish();
            }
        }
    }

}
