/*
 * Holds every upload session and answers queries over their uploads. Each method locks the session
 * list itself, so calls from different threads run one at a time. Each query builds a new list
 * sorted with PotentialUploadComparator. Sessions come in through addSession and leave through
 * removeEmptySessions once they are started and empty. setSessionHandled reports which started
 * sessions have no upload left in status -1, 2000 or 1600.
 */
package com.galtatec.PhotoApp.Features.Upload.Models;

import android.util.LongSparseArray;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Features.Upload.Helpers.PotentialUploadComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllUploads
{
    /**
     * Also the lock for every method here, so any other code that touches it must synchronize on
     * it too.
     */
    protected final ArrayList<UploadSession> uploadSessions;
    protected final PotentialUploadComparator uploadComparator;

    public AllUploads() {
        this.uploadSessions = new ArrayList<UploadSession>();
        this.uploadComparator = new PotentialUploadComparator();
    }

    public boolean isEmpty() {
        synchronized (uploadSessions) {
            return uploadSessions.isEmpty();
        }
    }

    /**
     * Linear search by TIME_STAMP that returns the first match, or null when none matches.
     */
    public UploadSession getSession(long timestamp) {
        synchronized (uploadSessions) {
            for(UploadSession session : uploadSessions) {
                if(session.TIME_STAMP == timestamp) {
                    return session;
                }
            }

            return null;
        }
    }

    /**
     * Adds each started session whose started uploads all lie outside statuses -1, 2000 and 1600
     * to handledSessionIds, keyed by TIME_STAMP with the value HANDLED. A started session with no
     * started uploads counts as done. Unstarted sessions are skipped, and entries already in the
     * map are never removed.
     */
    public void setSessionHandled(LongSparseArray<String> handledSessionIds) {
        synchronized (uploadSessions) {
            for(UploadSession session : uploadSessions) {
                if(session.isStarted()) {
                    boolean isDone = true;
                    for(PotentialUpload upload : session.startedPotentialUploads()) {
                        int status = upload.getUploadStatus();
                        if(status == -1 || status == 2000 || status == 1600) {
                            isDone = false;
                            break;
                        }
                    }

                    if(isDone) {
                        handledSessionIds.put(session.TIME_STAMP, "HANDLED");
                    }
                }
            }
        }
    }

    /**
     * Gathers every upload of every session, started or not, then sorts the combined list.
     */
    public List<PotentialUpload> getAllUploadsInOrder() {
        synchronized (uploadSessions) {
            List<PotentialUpload> toReturn = new ArrayList<PotentialUpload>();
            for(UploadSession session : uploadSessions) {
                toReturn.addAll(session.potentialUploads());
            }

            Collections.sort(toReturn, uploadComparator);
            return toReturn;
        }
    }

    public void removeEmptySessions() {
        synchronized (uploadSessions) {
            // Matches are collected first and removed after the loop, because removing from
            // uploadSessions while iterating it would throw ConcurrentModificationException.
            // deleteSession is called on each one found.
            List<UploadSession> toRemove = new ArrayList<UploadSession>();
            for(UploadSession session : uploadSessions) {
                if(session.isStarted() && session.potentialUploads().isEmpty()) {
                    toRemove.add(session);
                    session.deleteSession();
                }
            }

            uploadSessions.removeAll(toRemove);
        }
    }

    public void addSession(UploadSession session) {
        synchronized (uploadSessions) {
            uploadSessions.add(session);
        }
    }

    /**
     * Returns the started uploads of sessions whose ids match both arguments ignoring case,
     * leaving out statuses 400 and 300. If StringUtil rejects either id, the list is empty.
     */
    public List<PotentialUpload> getUploadsForEventInOrder(String user_id, String event_id) {
        List<PotentialUpload> toReturn = new ArrayList<>();

        synchronized (uploadSessions) {
            if(StringUtil.areGoodStrings(user_id, event_id)) {
                for (UploadSession session : uploadSessions) {
                    if (user_id.equalsIgnoreCase(session.user_id) && event_id.equalsIgnoreCase(session.event_id)) {
                        for(PotentialUpload toAdd : session.startedPotentialUploads()) {
                            if (toAdd.getUploadStatus() != 400 && toAdd.getUploadStatus() != 300) {
                                toReturn.add(toAdd);
                            }
                        }
                    }
                }
            }

            Collections.sort(toReturn, uploadComparator);
            return toReturn;
        }
    }

    /**
     * Same as getUploadsForEventInOrder but also leaves out status 2100. For example, uploads with
     * statuses 2000, 2100 and 400 yield only the 2000 upload.
     */
    public List<PotentialUpload> getUploadsForEventInOrderUnPublished(String user_id, String event_id) {
        List<PotentialUpload> toReturn = new ArrayList<>();

        synchronized (uploadSessions) {
            if(StringUtil.areGoodStrings(user_id, event_id)) {
                for (UploadSession session : uploadSessions) {
                    if (user_id.equalsIgnoreCase(session.user_id) && event_id.equalsIgnoreCase(session.event_id)) {
                        for(PotentialUpload toAdd : session.startedPotentialUploads()) {
                            if (toAdd.getUploadStatus() != 2100 && toAdd.getUploadStatus() != 400 && toAdd.getUploadStatus() != 300) {
                                toReturn.add(toAdd);
                            }
                        }
                    }
                }
            }

            Collections.sort(toReturn, uploadComparator);
            return toReturn;
        }
    }
}
