/*
 * Sorts uploads for display: non-null before null, higher upload status first, and within one
 * status the older TIME_STAMP first.
 */
package com.galtatec.PhotoApp.Features.Upload.Helpers;

import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;

import java.util.Comparator;

public class PotentialUploadComparator implements Comparator<PotentialUpload>
{
    public PotentialUploadComparator() {
    }

    @Override
    public int compare(PotentialUpload lhs, PotentialUpload rhs) {
        int toReturn;
        if(lhs == null && rhs == null) {
            toReturn = 0;
        }
        else if(lhs == null) {
            toReturn = 1;
        }
        else if(rhs == null) {
            toReturn = -1;
        }
        else {
            // Subtracting in reverse order puts the higher status first. For statuses 2000 and 400
            // this gives 400 - 2000 < 0, so the 2000 upload sorts ahead.
            toReturn = rhs.getUploadStatus() - lhs.getUploadStatus();

            if(toReturn == 0) {
                toReturn = Long.compare(lhs.TIME_STAMP, rhs.TIME_STAMP);
            }
        }

        return toReturn;
    }
}
