/*
 * Pairs an alert with when it was last shown. shouldDisplay is true only once now minus
 * timeDisplayed exceeds frequencyDelay.
 */
package com.galtatec.PhotoApp.Common.Models.Device.V1;

import com.galtatec.Library.Utils.TimeUtil;

public class AlertDisplay {

    public AlertMessage alertMessage;

    public long timeDisplayed = -1;
    public long frequencyDelay = 3600000;  //3600000 == 1 hour

    public boolean shouldDisplay() {
        long now = TimeUtil.now();
        long diff = now - timeDisplayed;
        return (diff > frequencyDelay);
    }

}
