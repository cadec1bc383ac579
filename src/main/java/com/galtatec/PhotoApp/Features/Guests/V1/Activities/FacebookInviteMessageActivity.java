/*
 * Lets the user confirm the friends chosen on the previous screen, add an optional message and
 * send the Facebook invite. onCreate rebuilds the invitees from three parallel string lists in the
 * intent and shows them in a FriendsAdapter, with the message box above the list and the confirm
 * bar pinned to the bottom. Sending runs a chain of callbacks: SEND_INVITE starts a publish login,
 * FACEBOOK_LISTENER sends the invite with the selected ids once login succeeds, and
 * INVITE_LISTENER records the guests through GuestController and closes with result 20003.
 * invitees is the shared state, and each step reads its selection flags again.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Guest.GuestController;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler.FacebookFriendItem;
import com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler.FriendsAdapter;
import com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler.FriendsRecyclerView;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookFriend;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;

public class FacebookInviteMessageActivity extends AbstractActivity
    {
        private RelativeLayout rlMain;
        private LinearLayout llContent;
        private TextView tvHeader;
        private TextView tvConfirm;
        private EditText etMessage;
        private TextView tvInfo;
        private FriendsRecyclerView mRecycler;
        private FriendsAdapter mAdapter;

        /**
         * Parallel lists filled from the extras written by FacebookInviteActivity; index i in each
         * belongs to the same friend.
         */
        private final ArrayList<String> names = new ArrayList<>();
        private final ArrayList<String> ids = new ArrayList<>();
        private final ArrayList<String> pics = new ArrayList<>();

        /**
         * Items shown in the list. Their isSelected flags decide the confirm count, the ids tagged
         * in the invite and the guests recorded on the server.
         */
        private final ArrayList<FacebookFriendItem> invitees = new ArrayList<>();

        @Override
        public void onResume()
            {
                super.onResume();
            }

        @Override
        protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);

                rlMain = new RelativeLayout(toolKit.context);
                // background drawable resource
                rlMain.setBackgroundResource(2130837569);
                rlMain.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, MATCH_PARENT));
                toolKit.contentView.getContentView().addView(rlMain);

                names.addAll(getIntent().getStringArrayListExtra("fb_invitees_names"));
                ids.addAll(getIntent().getStringArrayListExtra("fb_invitees_ids"));
                pics.addAll(getIntent().getStringArrayListExtra("fb_invitees_pics"));

                // Items are built only when the three lists have equal sizes. Otherwise invitees
                // stays empty, the bar reads "Send Invite to 0 guests", and sending only shows the
                // selection toast.
                if(names.size() == ids.size() && names.size() == pics.size())
                    {
                        // Each friend is rebuilt from the name, id and picture at the same index
                        // and created with the flag true; the confirm label below starts from the
                        // full invitees count.
                        for(int i = 0; i < names.size(); i++)
                            invitees.add(new FacebookFriendItem(new FacebookFriend(names.get(i), ids.get(i), pics.get(i)), true));
                    }

                llContent = new LinearLayout(toolKit.context);
                llContent.setPadding(toolKit.size(12), toolKit.size(50), toolKit.size(12), toolKit.size(50));
                llContent.setOrientation(LinearLayout.VERTICAL);
                llContent.setGravity(Gravity.LEFT | Gravity.TOP);
                llContent.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, MATCH_PARENT));
                // llContent fills rlMain. The header and confirm bar are added to rlMain after it
                // and aligned to the top and bottom, so they are drawn over its padded edges.
                rlMain.addView(llContent);

                    tvHeader = new TextView(toolKit.context);
                    tvHeader.setBackgroundColor(Color.BLACK);
                    tvHeader.setGravity(Gravity.CENTER);
                    tvHeader.setLayoutParams(LayoutHelper.paramsR(MATCH_PARENT, toolKit.size(35), new int[]{ALIGN_PARENT_TOP}));
                    tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22));
                    tvHeader.setText("Message");
                    tvHeader.setTextColor(Color.WHITE);
                    tvHeader.setTypeface(Font.LIGHT.get(toolKit.context));
                    rlMain.addView(tvHeader);


                    tvConfirm = new TextView(toolKit.context);
                    // The label starts at invitees.size(), and SELECTION_LISTENER rewrites it as
                    // items are toggled.
                    tvConfirm.setText("Send Invite to " + invitees.size() + " guests");
                    tvConfirm.setBackgroundColor(Color.parseColor("#40000000"));
                    tvConfirm.setTypeface(Font.LIGHT.get(toolKit.context));
                    tvConfirm.setTextColor(Color.WHITE);
                    tvConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22));
                    tvConfirm.setGravity(Gravity.CENTER);
                    tvConfirm.setLayoutParams(LayoutHelper.paramsR(MATCH_PARENT, toolKit.size(55), new int[]{ALIGN_PARENT_BOTTOM}));
                    tvConfirm.setOnClickListener(SEND_INVITE);
                    rlMain.addView(tvConfirm);

                        etMessage = new EditText(toolKit.context);
                        etMessage.setGravity(Gravity.LEFT | Gravity.TOP);
                        etMessage.setHint("Enter optional message here.");
                        etMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
                        etMessage.setTextColor(Color.WHITE);
                        etMessage.setTypeface(Font.LIGHT.get(toolKit.context));
                        etMessage.setHintTextColor(Color.parseColor("#73FFFFFF"));
                        etMessage.setBackgroundColor(Color.parseColor("#40000000"));
                        etMessage.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, toolKit.size(150), 0, 0, 0, toolKit.size(7)));
                        llContent.addView(etMessage);

                        tvInfo = new TextView(toolKit.context);
                        tvInfo.setText("*Facebook invite is private to you and those you have invited");
                        tvInfo.setTextColor(Color.WHITE);
                        tvInfo.setTypeface(Font.THIN.get(toolKit.context));
                        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(12));
                        tvInfo.setGravity(Gravity.CENTER);
                        llContent.addView(tvInfo);

                        mAdapter = new FriendsAdapter(toolKit, SELECTION_LISTENER);
                        // The recycler itself gets no listener; selection changes reach
                        // SELECTION_LISTENER through the adapter.
                        mRecycler = new FriendsRecyclerView(toolKit, null);
                        mRecycler.setAdapter(mAdapter);
                        mRecycler.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, MATCH_PARENT));
                        llContent.addView(mRecycler);

                            mAdapter.setData(invitees);

            }

        /**
         * Counts the selected items across invitees on each change: with two of three items still
         * selected, the label reads "Send Invite to 2 guests".
         */
        private FriendsRecyclerView.FriendSelectedListener SELECTION_LISTENER = new FriendsRecyclerView.FriendSelectedListener()
            {
                @Override
                public void onFriendSelected(FacebookFriendItem friend)
                    {
                        int selectedItem = 0;
                        for(FacebookFriendItem f : invitees)
                            {
                                if(f.isSelected) selectedItem++;
                            }
                        tvConfirm.setText("Send Invite to " + selectedItem + " guests");
                    }
            };

        private View.OnClickListener SEND_INVITE = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                    {
                        final ArrayList<FacebookFriend> added = new ArrayList<>();
                        for(FacebookFriendItem f : invitees)
                            {
                                if(f.isSelected)
                                    {
                                        added.add(f.friend);
                                    }
                            }

                        // With nothing selected, only a toast is shown and no login starts.
                        if(added.isEmpty() || added.size() < 1)
                            {
                                toolKit.shortToast("Please select at least 1 friend to invite.");
                            }
                        else
                            {
                                // The loading state stays on through login and invite. It is
                                // cleared in onUserCanceledLogin, in onFailedLogIn, or in
                                // INVITE_LISTENER.
                                startLoad();
                                Run.now(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                            {
                                                // The manager is created for this activity before
                                                // the publish login, and the login's outcome arrives
                                                // in FACEBOOK_LISTENER.
                                                FacebookManager.create_manager(FacebookInviteMessageActivity.this);
                                                FacebookManager.login_publish(FacebookInviteMessageActivity.this, FACEBOOK_LISTENER);
                                            }
                                    });
                            }
                    }
            };

        private FacebookManager.FacebookListener FACEBOOK_LISTENER = new FacebookManager.FacebookListener()
            {
                @Override
                public void onLoginSuccess(String accessCode, String userId)
                    {
                        // Read and trimmed only once login succeeds. When StringUtil.isGoodString
                        // rejects the text, null is passed to invite instead.
                        final String message = etMessage.getText().toString().trim();

                        final List<String> tags = new ArrayList<>();
                        // The tags are the ids of the items that are selected at the moment login
                        // succeeds.
                        for(FacebookFriendItem f : invitees)
                            {
                                if(f.isSelected)
                                    {
                                        tags.add(f.friend.getId());
                                    }
                            }

                        Run.now(new Runnable()
                            {
                                @Override
                                public void run()
                                    {
                                        // The invite carries the tagged ids, the optional message
                                        // and the URL key of the current event from StaticData;
                                        // its outcome arrives in INVITE_LISTENER.
                                        FacebookManager.invite(tags, StringUtil.isGoodString(message) ? message : null, StaticData.eventData().getEvent(toolKit, null).getUrlKey(), INVITE_LISTENER);
                                    }
                            });
                    }

                // Neither this nor onSharedStatus takes part in the invite flow, so both are left
                // empty.
                @Override
                public void onUserRetrieved(FacebookUser facebookUser, AccessToken accessToken)
                    {

                    }

                @Override
                public void onSharedStatus(boolean success)
                    {

                    }

                // A cancelled login ends the loading state and asks the user to retry, while the
                // screen stays open.
                @Override
                public void onUserCanceledLogin()
                    {
                        runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                    {
                                        stopLoad();
                                        toolKit.shortToast("Unable to invite friends at this time. Please try again.");
                                    }
                            });
                    }

                // A failed login only ends the loading state. No toast is shown, and the screen
                // stays open for another attempt.
                @Override
                public void onFailedLogIn(FacebookException e)
                    {
                        runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                    {
                                        stopLoad();
                                    }
                            });
                    }
            };

        /**
         * Logs the raw response. A failed FB_ADD shows a toast so the user knows the guests
         * were not recorded.
         */
        private GuestController.GuestListener GUEST_ADD_LISTENER = new GuestController.GuestListener()
            {
                @Override
                public void onServerCall(GuestController.Call which, ServerCall serverCall)
                    {
                        Log.d(".Photo.Debug.FB_INVITE", serverCall.getResponse().rawResponse);
                        switch (which)
                            {
                                case FB_ADD:
                                    if(!serverCall.isCallSuccessful())
                                        {
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                    {
                                                        toolKit.shortToast("Unable to add guests at this time. Please try again.");
                                                    }
                                            });
                                        }
                                    break;
                            }
                    }
            };

        private onFacebookInviteListener INVITE_LISTENER = new onFacebookInviteListener()
            {
                @Override
                public void onInvited(final boolean success)
                    {
                        // The selected friends are collected again here, so the guests recorded
                        // match the selection at the time the invite result arrives.
                        if(success)
                            {
                                final ArrayList<FacebookFriend> added = new ArrayList<>();
                                for(FacebookFriendItem f : invitees)
                                    {
                                        if(f.isSelected)
                                            {
                                                added.add(f.friend);
                                            }
                                    }
                                Run.now(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                            {
                                                // Sends the current event id, the Facebook user id
                                                // from the access token and the selected friends. It
                                                // runs through Run.now, the UI step below does not
                                                // wait for it, and its outcome goes to
                                                // GUEST_ADD_LISTENER.
                                                GuestController.facebook_add(StaticData.eventID(), FacebookManager.getAccessToken().getUserId(), added, GUEST_ADD_LISTENER);
                                            }
                                    });
                            }
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                stopLoad();
                                if(success)
                                {
                                    // Result 20003 makes FacebookInviteActivity finish with the
                                    // same code, so both screens close.
                                    setResult(20003);
                                    finish();
                                }
                                else
                                    {
                                        toolKit.shortToast("Unable to invite friends at this time. Please try again.");
                                    }
                            }
                        });
                    }

            };

        /**
         * Callback passed to FacebookManager.invite. Its success flag decides between finishing
         * with result 20003 and showing a retry toast.
         */
        public interface onFacebookInviteListener
            {
                void onInvited(boolean success);
            }

    }
