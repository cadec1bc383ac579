/*
 * Shows an event's guest list in a recycler, grouped into four sections in this order: hosts,
 * registered guests, invited guests and blocked users. When the enter animation ends, the fragment
 * either reuses the sections it already built or fetches guests from the server. The GET response
 * rebuilds the section lists and then requests invitees. The invitee response adds invited admins
 * to the hosts and hands all four lists to the recycler. Row actions from the recycler change the
 * shared section lists and move recycler rows at once, then send the matching server call; a
 * failed host action reloads the whole list. setToolKit must be called before onCreateView, and
 * the host activity must implement GuestListFragmentListener.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.Fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Guest.GuestController;
import com.galtatec.PhotoApp.Common.IO.Network.Guest.GuestGetServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Guest.GuestInviteeServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Guests.Guest;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler.GuestListDecorator;
import com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler.GuestListRecyclerView;
import com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler.GuestListWrapperItem;
import com.google.ads.conversiontracking.R;

import java.util.ArrayList;

public class GuestListFragment extends Fragment {

    /**
     * Host activity cast in onAttach; stays null when the activity does not implement the
     * interface, which is why some call sites check it first.
     */
    private GuestListFragmentListener mCallback;
    /**
     * Supplies the context and dimensions used to build views and to look up the event;
     * onCreateView dereferences it, so it must be set before the view is created.
     */
    private ToolKit toolKit;

    private LinearLayout llGuestView;
    private GuestListRecyclerView mRecycler;

    /**
     * The four section lists below, in display order; holds references, not copies, so edits to a
     * section list are seen through it once handed to the recycler.
     */
    private final ArrayList<ArrayList<GuestListWrapperItem>> guestList = new ArrayList<>();
    /**
     * Recycler rows are the sections laid end to end, so a row's flat position is the sizes of all
     * earlier sections plus its index within its own section. A non-empty section starts with a
     * header item, so guest rows begin at index 1.
     */
    private final ArrayList<GuestListWrapperItem> adminList = new ArrayList<>();
    private final ArrayList<GuestListWrapperItem> registeredList = new ArrayList<>();
    private final ArrayList<GuestListWrapperItem> invitedList = new ArrayList<>();
    private final ArrayList<GuestListWrapperItem> blockedList = new ArrayList<>();

    /**
     * Set once the invitee response has been handled; together with shouldRefresh it decides
     * whether the enter animation reuses the sections or fetches again.
     */
    private boolean hasGuestList = false;
    private boolean shouldRefresh = false;

    public void setToolKit(ToolKit _toolKit) {
        this.toolKit = _toolKit;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A ClassCastException is logged and swallowed, leaving mCallback null instead of failing
        // the attach.
        try {
            mCallback = (GuestListFragmentListener) activity;
        } catch(ClassCastException e) { Log.printStackTrace(e); }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Only entering transitions get an animator; for exits null is returned and the default
        // transition applies.
        Animator anim = null;
        if (enter) {
            anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.google_play_services_version);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reuse the sections already built when a list exists and no refresh was asked
                    // for; adminList is non-empty once built, because it always holds the Hosts
                    // header.
                    if (hasGuestList && !shouldRefresh) {
                        if (adminList.size() > 0) {
                            initGuestList();
                        }
                    } else {
                        // Starts the load chain GET_GUESTS, then createGuestList, the invitees
                        // call and createInviteList; the last step calls onStopLoad.
                        if (mCallback != null)
                            mCallback.onStartLoad();
                        Run.now(GET_GUESTS);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    //nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    //nothing
                }
            });
        }
        return anim;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if(bundle != null) {
            // A missing refresh_guests key defaults to true, and having no arguments at all also
            // forces a refresh.
            shouldRefresh = bundle.getBoolean("refresh_guests", true);
        }
        else { shouldRefresh = true; }

        llGuestView = new LinearLayout(toolKit.context);
        llGuestView.setOrientation(LinearLayout.VERTICAL);
        llGuestView.setGravity(Gravity.CENTER_HORIZONTAL);
        llGuestView.setVisibility(View.VISIBLE);
        // Bottom padding of the navigation bar height keeps the last rows from sitting under the
        // bar.
        llGuestView.setPadding(0, 0, 0, toolKit.dim.navBarHeight);

        //RecyclerView
        mRecycler = new GuestListRecyclerView(toolKit.context, toolKit, toolKit.dim, GUEST_SELECTED_LISTENER);
        // The recycler reports host actions on rows through GUEST_SELECTED_LISTENER, and fills the
        // whole area below any siblings.
        mRecycler.setVisibility(View.VISIBLE);
        mRecycler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mRecycler.addItemDecoration(new GuestListDecorator(toolKit.dim));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        llGuestView.addView(mRecycler);

        return llGuestView;
    }

    //Listeners

    private Runnable GET_GUESTS = new Runnable() {
        @Override
        public void run() {
            // Fetches the guests for the current event; both the GET response and every action
            // response come back through GUEST_LISTENER.
            GuestController.guest(
                    StaticData.eventID(),
                    GUEST_LISTENER
            );
        }
    };


    /**
     * One listener for every GuestController call, with which naming the call. The action cases
     * act only on failure, because the lists were already changed locally. On failure they show a
     * toast and reload the full list so the local state matches the server again.
     */
    private GuestController.GuestListener GUEST_LISTENER = new GuestController.GuestListener() {
        @Override
        public void onServerCall(GuestController.Call which, final ServerCall serverCall) {
            // Logs the response JSON for every call before dispatching on which.
            Log.d(".Photo.Debug.GuestResponse", serverCall.getResponse().json.toString());
            switch(which) {
                case INVITEES:
                    Log.d(".Photo.Debug.Invitees", serverCall.getResponse().json.toString());
                    if (serverCall.isCallSuccessful()) {
                        // The cast relies on the INVITEES call delivering a
                        // GuestInviteeServerCall; GET likewise delivers a GuestGetServerCall.
                        final GuestInviteeServerCall invitees = (GuestInviteeServerCall)serverCall;
                        createInviteList(invitees);
                    }
                    break;
                case GET:
                    if(serverCall.isCallSuccessful()) {

                        final GuestGetServerCall guests = (GuestGetServerCall)serverCall;
                        createGuestList(guests);
                    } else {
                        // On a failed GET the loading state is stopped, while the sections and
                        // hasGuestList keep their previous values.
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onStopLoad();

                                Util.shortToast(toolKit.context, "Unable to retrieve guest list at this time. Please try again.");
                            }
                        });
                    }
                    break;
                case ADD_ADMIN:
                    if (!serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                Util.shortToast(toolKit.context, "Unable to promote user");
                                // The loading indicator is restarted because a full reload
                                // follows; createInviteList stops it once the reload completes.
                                mCallback.onStartLoad();
                            }
                        });
                        // The reload is started straight away through Run.now, not inside the
                        // posted UI runnable, so it does not wait for the toast.
                        Run.now(GET_GUESTS);
                    }
                    break;
                case DELETE:
                    if (!serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                Util.shortToast(toolKit.context, "Unable to Remove this user");
                                mCallback.onStartLoad();
                            }
                        });
                        Run.now(GET_GUESTS);
                    }
                    break;
                case DELETE_ADMIN:
                    if(!serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                Util.shortToast(toolKit.context, "Unable to Demote this user.");
                                mCallback.onStartLoad();
                            }
                        });
                        Run.now(GET_GUESTS);
                    }
                    break;
                case BLOCK_USER:
                    if(!serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                Util.shortToast(toolKit.context, "Unable to Block this user.");
                                mCallback.onStartLoad();
                            }
                        });
                        Run.now(GET_GUESTS);
                    }
                    break;
                case UNBLOCK_USER:
                    if(!serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                Util.shortToast(toolKit.context, "Unable to Unblock this user.");
                            }
                        });
                        Run.now(GET_GUESTS);
                    }
                    break;
            }

        }
    };

    /**
     * Rebuilds the sections from the GET response on the UI thread and then requests invitees; it
     * does not touch the recycler, which gets the data only in initGuestList after the invitees
     * arrive.
     */
    private void createGuestList(final GuestGetServerCall guests) {
        Run.ui(new Runnable() {
            @Override
            public void run() {
                //clear guest list
                adminList.clear();
                registeredList.clear();
                invitedList.clear();
                blockedList.clear();
                // guestList is emptied as well and refilled later by initGuestList.
                guestList.clear();

                //Host List
                adminList.add(new GuestListWrapperItem("Hosts"));
                // The Hosts header is added even when there are no admins, so adminList has at
                // least one item after this.
                for (Guest g : guests.admins()) {
                    adminList.add(new GuestListWrapperItem(g));

                }
                //Registered Guests
                registeredList.add(new GuestListWrapperItem("Registered Guests"));
                // The Registered Guests header is likewise always present.
                for (Guest g : guests.registered()) {
                    registeredList.add(new GuestListWrapperItem(g));
                }
                //Show list to admins
                if (StaticData.eventData().getEvent(toolKit,null).isAdmin()) {
                    //Invited Guests
                    invitedList.add(new GuestListWrapperItem("Invited Guests"));
                    // Invited and blocked sections are filled only when the current user
                    // administers the event; otherwise they stay empty and take no rows. Invited
                    // always gets a header there, blocked only when at least one user is blocked.
                    for (Guest g : guests.invited()) {
                        invitedList.add(new GuestListWrapperItem(g));
                    }

                    //Blocked Users
                    if(guests.blocked().size() > 0)
                        blockedList.add(new GuestListWrapperItem("Blocked Users"));
                    for (Guest g : guests.blocked()) {
                        blockedList.add(new GuestListWrapperItem(g));
                    }
                }
                // Invitees are requested only after the sections are rebuilt, from inside the UI
                // runnable, so their response finds fresh lists.
                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        GuestController.invitees(StaticData.eventID(), GUEST_LISTENER);
                    }
                });
            }
        });
    }

    /**
     * Adds invited admins to the end of the hosts section, then publishes the four sections and
     * ends the loading state.
     */
    private void createInviteList(final GuestInviteeServerCall invitees) {
        Run.ui(new Runnable() {
            @Override
            public void run() {
                //Invited Admins
                if (adminList.isEmpty()) {
                    // Adds the Hosts header if the section is still empty.
                    adminList.add(new GuestListWrapperItem("Hosts"));
                }
                for (Guest g : invitees.invited_admins()) {
                    adminList.add(new GuestListWrapperItem(g));
                }
            }
        });
        // These steps run on the calling thread right after the append is posted, not inside it.
        initGuestList();
        hasGuestList = true;
        if (mCallback != null)
            mCallback.onStopLoad();
    }

    /**
     * Regroups the four sections into guestList in display order, gives it to the recycler and
     * enables the tabs.
     */
    private void initGuestList() {
        Run.ui(new Runnable() {
            @Override
            public void run() {
                guestList.clear();
                guestList.add(adminList);
                guestList.add(registeredList);
                guestList.add(invitedList);
                guestList.add(blockedList);

                mRecycler.setData(guestList);
                mCallback.onSetTabEnabled(true);
            }
        });
    }

    /**
     * Host actions on rows. Each handler finds the guest in its section, moves it to the target
     * section in both the lists and the recycler, then sends the server call. Flat positions are
     * computed from section sizes after the removal and the addition.
     */
    private GuestListRecyclerView.onGuestSelected GUEST_SELECTED_LISTENER = new GuestListRecyclerView.onGuestSelected() {
        @Override
        public void onGuestBlocked(final Guest guest) {
            if(guest!=null) {
                // -1 means not found; each scan keeps the last matching row.
                int indexToRemove = -1;
                // An empty blocked section has no header yet, so one is added as a new last row
                // before any move.
                if(blockedList.size()==0) {
                    GuestListWrapperItem tempItem = new GuestListWrapperItem("Blocked Users");
                    blockedList.add(tempItem);
                    mRecycler.addItem(tempItem);
                }
                if(guest.isRegisteredGuest()) {
                    for(int i=0;i<registeredList.size();i++) {
                        if(registeredList.get(i).guest!=null && registeredList.get(i).guest.equals(guest))
                            indexToRemove=i;
                    }
                    if(indexToRemove > -1) {
                        registeredList.remove(indexToRemove);
                        guest.setIsBlocked(true);
                        blockedList.add(new GuestListWrapperItem(guest));
                        // Example: hosts 3, registered 5, guest at index 2, invited 2, no blocked.
                        // From is 3+2 = 5. After the header and the move, registered is 4 and
                        // blocked is 2, so to is 3+4+2+2-1 = 10, the last of the 11 rows.
                        mRecycler.moveItem(
                                adminList.size() + indexToRemove,
                                adminList.size()+registeredList.size()+invitedList.size()+blockedList.size()-1
                        );
                    }

                    Run.now(new Runnable() {
                        @Override
                        public void run() {
                            // Blocks by user id when it is a good string, otherwise by invite id.
                            if(StringUtil.isGoodString(guest.getUserId())) {
                                GuestController.block_user(StaticData.eventID(), guest.getUserId(), GUEST_LISTENER);
                            }
                            else {
                                GuestController.block_user(StaticData.eventID(), guest.getInviteId(), GUEST_LISTENER);
                            }
                        }
                    });
                }
                else {
                    // Guests that are not registered are looked up in the invited section and
                    // blocked through block_invitee by invite id.
                    for(int i=0;i<invitedList.size();i++) {
                        if(invitedList.get(i).guest!=null && invitedList.get(i).guest.equals(guest))
                            indexToRemove=i;
                    }
                    if(indexToRemove > -1) {
                        invitedList.remove(indexToRemove);
                        guest.setIsBlocked(true);
                        blockedList.add(new GuestListWrapperItem(guest));
                        // From is the row's flat position within the invited section; to is the
                        // new last row of the blocked section.
                        mRecycler.moveItem(
                                adminList.size() +  registeredList.size() + indexToRemove,
                                adminList.size()+registeredList.size()+invitedList.size()+blockedList.size()-1
                        );
                    }
                    Run.now(new Runnable() {
                        @Override
                        public void run() {
                            GuestController.block_invitee(StaticData.eventID(), guest.getInviteId(), GUEST_LISTENER);
                        }
                    });
                }
            }
        }

        @Override
        public void onGuestUnblocked(final Guest guest) {
            if(guest!=null) {
                int indexToRemove = -1;
                if(guest.isBlocked()) {
                    for(int i=0;i<blockedList.size();i++) {
                        if(blockedList.get(i).guest!=null && blockedList.get(i).guest.equals(guest))
                            indexToRemove=i;
                    }
                    if(indexToRemove > -1) {
                        blockedList.remove(indexToRemove);
                        guest.setIsBlocked(false);
                        if(guest.isRegisteredGuest()) {
                            if(blockedList.size()==0) {
                                GuestListWrapperItem tempItem = new GuestListWrapperItem("Blocked Users");
                                blockedList.add(tempItem);
                                mRecycler.addItem(tempItem);
                            }
                            registeredList.add(new GuestListWrapperItem(guest));
                            // registeredList has already grown by one, hence the -1. Example:
                            // hosts 3, registered 4 growing to 5, invited 2, index 1. From is
                            // 3+5+2+1-1 = 10, its old position. To is 3+5-1 = 7, the new last
                            // registered row.
                            mRecycler.moveItem(
                                    adminList.size() + registeredList.size() + invitedList.size() + indexToRemove-1,
                                    adminList.size() + registeredList.size()-1
                            );
                            Run.now(new Runnable() {
                                @Override
                                public void run() {
                                    // Only registered guests get an unblock call; an invitee's row
                                    // is only moved locally.
                                    GuestController.unblock_user(StaticData.eventID(), guest.getUserId(), GUEST_LISTENER);
                                }
                            });
                        }
                        else {
                            invitedList.add(new GuestListWrapperItem(guest));
                            // As above, but the target is the last row of the invited section.
                            mRecycler.moveItem(
                                    adminList.size() + registeredList.size() + invitedList.size()+  indexToRemove-1,
                                    adminList.size()+registeredList.size() + invitedList.size()-1
                            );
                        }

                    }
                }

            }
        }

        @Override
        public void onGuestPromoted(final Guest guest) {
            if(guest!=null) {
                int indexToRemove = -1;
                if(guest.isRegisteredGuest()) {
                    for (int i = 0; i < registeredList.size(); i++) {
                        if (registeredList.get(i).guest != null && registeredList.get(i).guest.equals(guest))
                            indexToRemove = i;
                    }

                    if (indexToRemove > -1) {
                        registeredList.remove(indexToRemove);
                        guest.setAdminStatus("A");
                        adminList.add(new GuestListWrapperItem(guest));
                        // adminList has grown by one, hence the -1. Example: hosts 3 growing to 4,
                        // index 2. From is 4-1+2 = 5, its old position; to is 3, the new last host
                        // row.
                        mRecycler.moveItem(
                                adminList.size() - 1 + indexToRemove,
                                adminList.size() - 1
                        );
                    }
                }
                else {
                    for (int i = 0; i < invitedList.size(); i++) {
                        if (invitedList.get(i).guest != null && invitedList.get(i).guest.equals(guest))
                            indexToRemove = i;
                    }
                    if (indexToRemove > -1) {
                        invitedList.remove(indexToRemove);
                        guest.setAdminStatus("A");
                        adminList.add(new GuestListWrapperItem(guest));
                        // From adds the registered section to the old host count, since invited
                        // rows follow both.
                        mRecycler.moveItem(
                                adminList.size() + registeredList.size() - 1 + indexToRemove,
                                adminList.size() - 1
                        );
                    }
                }
                Log.d(".Photo.Debug.Guestlist", "On Guest Promoted id: " + guest + " email: " + guest.getEmail());
                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        GuestController.add_admin(StaticData.eventID(), guest.getEmail(), GUEST_LISTENER);
                    }
                });
            }
        }

        @Override
        public void onGuestRemoved(final Guest guest) {
            if(guest!=null) {
                int indexToRemove = -1;
                if(guest.isRegisteredGuest()) {
                    Log.d(".Photo.Debug.RemoveGuest", "Guest is registered");
                }
                else if(!guest.isRegisteredGuest()) {
                    for (int i = 0; i < invitedList.size(); i++) {
                        if (invitedList.get(i).guest != null && invitedList.get(i).guest.equals(guest))
                            indexToRemove = i;
                    }
                    if (indexToRemove > -1) {
                        invitedList.remove(indexToRemove);
                        // The invited row's flat position sits after the hosts and registered
                        // sections.
                        mRecycler.removeItem(
                                adminList.size() + registeredList.size() + indexToRemove
                        );
                    }
                }
                Log.d(".Photo.Debug.Guestlist", "On Guest Removed id: " + guest + " email: " + guest.getEmail());
                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        GuestController.delete(StaticData.eventID(), guest.getInviteId(), GUEST_LISTENER);
                    }
                });
            }
        }

        @Override
        public void onGuestDemoted(final Guest guest) {
            if(guest!=null) {
                int indexToRemove = -1;
                if(guest.isRegisteredGuest()) {
                    for (int i = 0; i < adminList.size(); i++) {
                        if (adminList.get(i).guest != null && adminList.get(i).guest.equals(guest))
                            indexToRemove = i;
                    }
                    if (indexToRemove > -1) {
                        adminList.remove(indexToRemove);
                        guest.setAdminStatus("N");
                        registeredList.add(new GuestListWrapperItem(guest));
                        // Hosts come first, so a host's flat position equals its index. Example:
                        // hosts 4, index 3, registered 4 growing to 5. To is 3+5-1 = 7, the new
                        // last registered row.
                        mRecycler.moveItem(
                                indexToRemove,
                                adminList.size() + registeredList.size() - 1
                        );
                    }
                }
                else {
                    for (int i = 0; i < adminList.size(); i++) {
                        if (adminList.get(i).guest != null && adminList.get(i).guest.equals(guest))
                            indexToRemove = i;
                    }
                    if (indexToRemove > -1) {
                        adminList.remove(indexToRemove);
                        guest.setAdminStatus("N");
                        invitedList.add(new GuestListWrapperItem(guest));
                        // To is the new last row of the invited section.
                        mRecycler.moveItem(
                                indexToRemove,
                                adminList.size() + registeredList.size() + invitedList.size() - 1
                        );
                    }
                }
                Log.d(".Photo.Debug.Guestlist", "On Guest Promoted id: " + guest + " email: " + guest.getEmail());
                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        GuestController.delete_admin(StaticData.eventID(), guest.getEmail(), GUEST_LISTENER);
                    }
                });
            }
        }
    };


}
