// Stand-in for the AWS SDK's Regions.
package com.amazonaws.regions;

public enum Regions {
    /**
     * Only one region here.
     */
    US_EAST_1
}
