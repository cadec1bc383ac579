// Stand-in for the AWS SDK's Cognito identity service: the local storage stand-in asks for no
// credentials, so this only carries the pool and region.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
