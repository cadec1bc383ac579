/*
 * When the create or login flow ends, opens the album screen if there is an event to join with a
 * usable id, or the event switching screen if not, and then closes itself.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Activities;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractCreateOrLoginActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.R;

public class LaunchCreateOrLoginActivity extends AbstractCreateOrLoginActivity
{

    @Override
    protected int backgroundResource() {
        return R.drawable.photography_battle_pic;
    }

    @Override
    protected void startNextScreen()
    {
        // toJoin comes from the base class; a null toJoin is handled the same way as an id that
        // fails isGoodString.
        String event_id;
        if (toJoin != null)
        {
            event_id = toJoin.getId();
        }
        else
        {
            event_id = null;
        }

        if (StringUtil.isGoodString(event_id))
        {
            startFresh(AlbumMainActivity.class);
        }
        else
        {
            startFresh(LaunchSwitchEventActivity.class);
        }
        finish();
    }
}
