// Stand-in for the AWS SDK's ProgressEvent: bytes sent, or how the transfer ended.
package com.amazonaws.event;

public class ProgressEvent {
    public static final int BYTE_TRANSFER_EVENT_CODE = 0;
    public static final int COMPLETED_EVENT_CODE = 4;
    public static final int FAILED_EVENT_CODE = 8;

    private final int eventCode;

    public ProgressEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
