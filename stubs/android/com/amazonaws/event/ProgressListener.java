// Stand-in for the AWS SDK's ProgressListener.
package com.amazonaws.event;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
