/*
 * Shows the user's Facebook friends in a searchable, selectable list and passes the chosen ones on
 * to FacebookInviteMessageActivity. onCreate builds the header, search bar, footer and recycler in
 * code, shows the loading state and asks FacebookManager for the friends list. FRIENDS_CALLBACK
 * then fills friendsList and hands it to the adapter. friendsList is the shared state: the search
 * listener filters it, the selection listener counts its selected items for the footer label, and
 * the invite click copies the selected names, ids and pictures into the next screen's bundle. A
 * 20003 result from that screen is passed on to this activity's own caller.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.DejaSearchView;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler.FacebookFriendItem;
import com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler.FriendsAdapter;
import com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler.FriendsRecyclerView;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookFriend;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static android.widget.RelativeLayout.RIGHT_OF;

public class FacebookInviteActivity extends AbstractActivity
    {

        /**
         * Full, unfiltered list of loaded friends. Only FRIENDS_CALLBACK adds to it, and every
         * filter, count and invite pass reads from it rather than from what the adapter currently
         * shows.
         */
        protected final ArrayList<FacebookFriendItem> friendsList = new ArrayList<>();
        protected LinearLayout llMain;
            protected TextView tvHeader;
            protected FrameLayout flSearchBackground;
                protected DejaSearchView searchView;
            protected Icon iconSearchClear;
            protected FriendsRecyclerView mRecycler;
            /**
             * Shows either all of friendsList or the subset that the search listener passes to
             * animateTo.
             */
            protected FriendsAdapter mAdapter;
            protected RelativeLayout rlFooter;
                protected TextView tvCount;
                protected Icon arrowIcon;

        @Override
        protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);

                llMain = new LinearLayout(toolKit.context);
                // background drawable resource
                llMain.setBackgroundResource(2130837569);
                llMain.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, MATCH_PARENT));
                llMain.setOrientation(LinearLayout.VERTICAL);
                // The root layout is attached to the content container held by AbstractActivity's
                // toolKit, and every other view on this screen is added under llMain.
                toolKit.contentView.getContentView().addView(llMain);

                tvHeader = new TextView(toolKit.context);
                tvHeader.setText("Facebook Invite");
                tvHeader.setGravity(Gravity.CENTER);
                tvHeader.setTypeface(Font.THIN.get(toolKit.context));
                tvHeader.setBackgroundColor(Color.BLACK);
                tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22));
                tvHeader.setGravity(Gravity.CENTER);
                tvHeader.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, toolKit.size(35)));
                llMain.addView(tvHeader);

                    // White bar that holds the search field. The clear icon is laid over its right
                    // edge, because a FrameLayout stacks its children.
                    flSearchBackground = new FrameLayout(toolKit.context);
                    flSearchBackground.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, toolKit.size(55)));
                    flSearchBackground.setBackgroundColor(Color.WHITE);
                    llMain.addView(flSearchBackground);

                    searchView = new DejaSearchView(toolKit.context);
                    searchView.setHintTextColor(Color.parseColor("#FFBDBDBD"));
                    searchView.setTextColor(Color.BLACK);
                    searchView.setSearchPlateColor(Color.WHITE);
                    // Turning off iconified mode keeps the field expanded, so it is ready for
                    // typing without first tapping a search icon.
                    searchView.setIconifiedByDefault(false);
                    searchView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    searchView.setQueryHint("search for friends");
                    searchView.setLayoutParams(LayoutHelper.paramsF(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
                    // Each keystroke goes to QUERY_LISTENER. That field is already set here,
                    // because instance field initializers run before onCreate.
                    searchView.setOnQueryTextListener(QUERY_LISTENER);
                    searchView.setHideIcon(true);
                    searchView.setSearchPlateParams(LayoutHelper.paramsL(MATCH_PARENT, toolKit.size(53)));
                    flSearchBackground.addView(searchView);

                // clear icon resource
                iconSearchClear = new Icon(toolKit.context, 2131165473, Color.parseColor("#FFBDBDBD"));
                iconSearchClear.setLayoutParams(LayoutHelper.paramsF(toolKit.size(20), toolKit.size(20), 0, 0, toolKit.size(7), 0, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                // Hidden until the query has text. QUERY_LISTENER toggles it and attaches
                // CLEAR_CLICK; INVISIBLE keeps its space in the layout.
                iconSearchClear.setVisibility(View.INVISIBLE);
                flSearchBackground.addView(iconSearchClear);


                rlFooter = new RelativeLayout(toolKit.context);
                rlFooter.setGravity(Gravity.CENTER);
                rlFooter.setBackgroundColor(Color.parseColor("#73000000"));
                rlFooter.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, toolKit.dim.size(65)));
                // The footer bar and its count label both start the invite, so a tap anywhere on
                // the bar works.
                rlFooter.setOnClickListener(INVITE_CLICK);
                llMain.addView(rlFooter);

                    tvCount = new TextView(toolKit.context);
                    // The fixed id gives arrowIcon an anchor for its RIGHT_OF rule in the
                    // RelativeLayout; without an id that rule could not place the arrow.
                    tvCount.setId(201);
                    tvCount.setText("Send 0 invites");
                    tvCount.setTextColor(Color.WHITE);
                    tvCount.setGravity(Gravity.CENTER);
                    tvCount.setTypeface(Font.THIN.get(toolKit.context));
                    tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(25));
                    tvCount.setGravity(Gravity.CENTER);
                    tvCount.setLayoutParams(LayoutHelper.paramsR(WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_IN_PARENT}));
                    tvCount.setOnClickListener(INVITE_CLICK);
                    rlFooter.addView(tvCount);

                    // arrow icon resource
                    arrowIcon = new Icon(toolKit.context, 2131165508, Color.WHITE);
                    arrowIcon.setLayoutParams(LayoutHelper.paramsR(toolKit.size(23), toolKit.size(23), toolKit.size(8), 0, 0, 0, new int[]{CENTER_VERTICAL}, new int[][]{{RIGHT_OF, tvCount.getId()}}));
                    rlFooter.addView(arrowIcon);



                // Both the adapter and the recycler receive FRIEND_LISTENER, so a selection change
                // reported by either one refreshes the footer count.
                mAdapter = new FriendsAdapter(toolKit, FRIEND_LISTENER);
                mRecycler = new FriendsRecyclerView(toolKit, FRIEND_LISTENER);
                mRecycler.setLayoutParams(LayoutHelper.paramsL(MATCH_PARENT, MATCH_PARENT, 0, 0, 0, 0));
                mRecycler.setItemAnimator(new DefaultItemAnimator());
                mRecycler.setAdapter(mAdapter);
                // Added after the footer, so in the vertical LinearLayout the list sits below the
                // invite bar and fills the remaining height.
                llMain.addView(mRecycler);

                // The loading state started here is cleared only on the success path of
                // FRIENDS_CALLBACK; the failure paths finish the activity instead.
                startLoad();
                FacebookManager.get_friends_list(FRIENDS_CALLBACK);
            }

        /**
         * Recounts over all of friendsList instead of using the passed item. Friends selected
         * earlier but now hidden by a search filter still count; with three selected, the footer
         * reads "Send 3 invites".
         */
        private FriendsRecyclerView.FriendSelectedListener FRIEND_LISTENER = new FriendsRecyclerView.FriendSelectedListener()
            {
                @Override
                public void onFriendSelected(FacebookFriendItem friend)
                    {
                        int selectedCount = 0;
                        for(FacebookFriendItem f : friendsList)
                            {
                                if(f.isSelected)
                                    {
                                        selectedCount++;
                                        Log.d(".Photo.Debug.FbInvite", "Friend is Selected: " + f.friend.toString());
                                    }
                            }
                        tvCount.setText("Send " + selectedCount + " invites");
                    }
            };

        private View.OnClickListener INVITE_CLICK = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                    {
                        // Three parallel lists filled in the same loop, so index i in each
                        // describes the same friend. FacebookInviteMessageActivity rebuilds its
                        // invitees only when the three sizes match.
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> ids = new ArrayList<>();
                        ArrayList<String> pics = new ArrayList<>();

                        for(FacebookFriendItem f : friendsList)
                            {
                                if(f.isSelected)
                                    {
                                        names.add(f.friend.getName());
                                        ids.add(f.friend.getId());
                                        pics.add(f.friend.getPicture());
                                    }
                            }
                        // With no friend selected, all three lists are empty, so only the toast is
                        // shown and the next screen is not started.
                        if((names.isEmpty() || names.size() < 1) || (ids.isEmpty() || names.size() < 1) || (pics.isEmpty() || pics.size() < 1))
                            {
                                toolKit.shortToast("Please select friends to invite first!");
                            }
                        else
                            {
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("fb_invitees_names", names);
                                bundle.putStringArrayList("fb_invitees_ids", ids);
                                bundle.putStringArrayList("fb_invitees_pics", pics);
                                // Request code 10003 is passed along, but onActivityResult below
                                // looks at the result code rather than this request code.
                                startForResult(FacebookInviteMessageActivity.class, bundle, 10003);
                            }


                    }
            };

        private SearchView.OnQueryTextListener QUERY_LISTENER = new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                    {
                        return false;
                    }

                @Override
                public boolean onQueryTextChange(String newText)
                    {
                        // Lower-casing both the query and each name makes the match
                        // case-insensitive: the query "Ann" becomes "ann" and keeps "Joanna".
                        final String s = newText.toLowerCase();
                        if(StringUtil.isGoodString(s))
                            {
                                iconSearchClear.setVisibility(View.VISIBLE);
                                iconSearchClear.setOnClickListener(CLEAR_CLICK);
                            }
                        else iconSearchClear.setVisibility(View.INVISIBLE);

                        // An empty query keeps every friend, because any string contains the empty
                        // string, so clearing the search restores the full list.
                        final List<FacebookFriendItem> filteredFriendList = new ArrayList<FacebookFriendItem>();
                        for(FacebookFriendItem f : friendsList)
                            {
                                final String text = f.friend.getName().toLowerCase();
                                if (text.contains(s))
                                    {
                                        filteredFriendList.add(f);
                                    }
                            }
                        // animateTo receives only the filtered subset, while friendsList itself is
                        // left unchanged. Scrolling to the top keeps the first match in view.
                        mAdapter.animateTo(filteredFriendList);
                        mRecycler.scrollToPosition(0);

                        return true;
                    }
            };

        private View.OnClickListener CLEAR_CLICK = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                    {
                        // Setting an empty query drives onQueryTextChange again, which hides this
                        // icon and shows every friend.
                        searchView.setQuery("", true);
                    }
            };

        private GraphRequest.Callback FRIENDS_CALLBACK = new GraphRequest.Callback()
            {
                @Override
                public void onCompleted(GraphResponse response)
                    {
                        // A null response, a missing or non-array "data" field and an empty array
                        // are all handled the same way: a toast, RESULT_CANCELED and finish.
                        if(response == null)
                            {
                                // The toast, the result and finish are posted with runOnUiThread,
                                // so they run on the UI thread whichever thread delivers the
                                // callback.
                                runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                            {
                                                toolKit.shortToast("Unable to obtain friends list at this time. Please try again.");
                                                setResult(Activity.RESULT_CANCELED);
                                                finish();
                                            }
                                    });
                            }
                        else
                            {
                                final JSONObject json = response.getJSONObject();
                                // optJSONArray returns null instead of throwing when "data" is
                                // absent or is not an array, which folds those cases into the null
                                // check below.
                                final JSONArray friends = json == null ? null : json.optJSONArray("data");
                                if(friends == null || friends.length() == 0)
                                    {
                                        Log.d(".Photo.Debug.FbInvite", "No Friends array");
                                        runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                    {
                                                        toolKit.shortToast("Unable to obtain friends list at this time. Please try again.");
                                                        setResult(Activity.RESULT_CANCELED);
                                                        finish();
                                                    }
                                            });
                                    }
                                else
                                    {
                                        // Each array entry becomes a FacebookFriend wrapped in a
                                        // selectable FacebookFriendItem, appended in response
                                        // order.
                                        for(int i = 0; i < friends.length(); i++)
                                            {
                                                FacebookFriend f = new FacebookFriend(friends.optJSONObject(i));
                                                friendsList.add(new FacebookFriendItem(f));
                                            }

                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                stopLoad();
                                                // The adapter gets friendsList on the UI thread, and
                                                // only after every entry has been appended. This
                                                // also ends the loading state started in onCreate.
                                                mAdapter.setData(friendsList);
                                            }
                                        });

                                    }
                            }
                    }
            };


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                // Only the result code is examined. A cancelled message screen leaves this list
                // open for another selection.
                switch (resultCode)
                    {
                        case Activity.RESULT_CANCELED:
                            break;
                        // invites were sent from the message screen
                        case 20003:
                            // Passes the same 20003 result to this activity's caller and closes,
                            // so both invite screens close together.
                            setResult(20003);
                            finish();
                            break;
                        default:
                            // Any other result code is left to AbstractActivity's handling.
                            super.onActivityResult(requestCode, resultCode, data);
                            break;
                    }
            }

    }
