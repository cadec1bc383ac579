/*
 * Lets the user pick email contacts or type email addresses, then sends them as guest or host
 * invitations for the current event. onCreate builds the whole view tree in code and starts
 * GET_ALL_CONTACTS, which fills the adapter with letter headers and contacts. Selections from the
 * list (CONTACTS_LISTENER) and typed addresses (ADD_EMAIL) both append to invitedEmails and
 * toInvite and refresh the two counter labels. Tapping the footer runs INVITE_GUESTS, which joins
 * toInvite into one string for GuestController.add. LISTENER then either finishes with a result
 * code or shows a toast.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.Activities;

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
import com.galtatec.Library.Messaging.ContactsController;
import com.galtatec.Library.Messaging.EmailContact;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.DejaSearchView;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Guest.GuestController;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler.ContactItem;
import com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler.ContactListener;
import com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler.ContactsAdapter;
import com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler.ContactsRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The inviteAdmin flag, read once in onCreate, switches every label, toast and result code between
 * hosts and guests.
 */
public class GuestsInviteEmailActivity extends AbstractActivity {

    private static final String TAG = ".Photo.Debug.InviteEmail";
    /**
     * Cache of device contacts with emails; GET_ALL_CONTACTS loads it only while it is empty.
     */
    private final List<EmailContact> contactsList = new ArrayList<>();
    /**
     * Unfiltered adapter source: header items interleaved with contact items; the search filter
     * always scans this list, not the shown subset.
     */
    private final ArrayList<ContactItem> fullList = new ArrayList<>();
    /**
     * First letters that already have a header in fullList, used to add each letter's header once.
     */
    private final ArrayList<Character> indices = new ArrayList<>();
    /**
     * Bare addresses picked so far; its size drives the "Selected" and "Send N invites" counters.
     */
    private final ArrayList<String> invitedEmails = new ArrayList<>();
    /**
     * Formatted entries such as "Name <email>," or " <email>,", kept in step with invitedEmails
     * and concatenated when sending.
     */
    private final ArrayList<String> toInvite = new ArrayList<>();
    private boolean inviteAdmin;
    private EmailInviteViewDimensions viewDimensions;
    private LinearLayout llMain, llSearch;
    private RelativeLayout llFooter, rlHeader;
    private DejaSearchView searchView;
    private FrameLayout flSearchBackground;
    private ContactsRecyclerView mRecycler;
    private ContactsAdapter mAdapter;
    private Icon plusIcon, arrowIcon;
    private TextView tvInvite, tvHeader;

    /*********************************************************************************************
     *
     *  Activity Init
     *
     ********************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the three notification types that lead to this screen to removePendingGoTo.
        removePendingGoTo(
                NotificationType.ADDGUESTS,
                NotificationType.INVITE_EMAIL,
                NotificationType.INVITE_ADMINS
        );

        Intent intent = getIntent();
        if (intent != null) {
            // When the intent lacks the extra, inviteAdmin stays false and the screen invites
            // guests.
            inviteAdmin = intent.getBooleanExtra("make_admin", false);
        }
        Log.d(TAG, "Is invited admin: " + (inviteAdmin ? "True" : "False"));

        viewDimensions = new EmailInviteViewDimensions(toolKit.dim);

        llMain = new LinearLayout(toolKit.context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        llMain.setBackground(toolKit.resources.getDrawable(R.drawable.galtatec_nav_bar));
        llMain.setLayoutParams(viewDimensions.rlMainParams);
        // Root column attached to the content view; header, search row, footer and list are
        // stacked in it in the order they are added below.
        toolKit.contentView.getContentView().addView(llMain);

        rlHeader = new RelativeLayout(toolKit.context);
        rlHeader.setId(viewDimensions.rlHeaderId);
        rlHeader.setLayoutParams(viewDimensions.rlHeaderParams);
        rlHeader.setBackgroundColor(Color.BLACK);
        llMain.addView(rlHeader);

        tvHeader = new TextView(toolKit.context);
        tvHeader.setTextColor(Color.WHITE);
        tvHeader.setTypeface(Font.LIGHT.get(toolKit.context));
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
        tvHeader.setGravity(Gravity.CENTER);
        tvHeader.setLayoutParams(viewDimensions.tvHeaderParams);
        // Starts at zero; ADD_EMAIL and CONTACTS_LISTENER rewrite this text with the current
        // count.
        tvHeader.setText("0 " + (inviteAdmin ? "Hosts" : "Guests") + " Selected");
        rlHeader.addView(tvHeader);

        llSearch = new LinearLayout(toolKit.context);
        llSearch.setOrientation(LinearLayout.HORIZONTAL);
        llSearch.setGravity(Gravity.CENTER_VERTICAL);
        llSearch.setLayoutParams(viewDimensions.llSearchParams);
        llMain.addView(llSearch);

        flSearchBackground = new FrameLayout(toolKit.context);
        flSearchBackground.setBackgroundColor(Color.WHITE);
        flSearchBackground.setLayoutParams(LayoutHelper.paramsL(
                            toolKit.dim.size(290), FrameLayout.LayoutParams.MATCH_PARENT,
                            0, 0, toolKit.size(11), 0));
        llSearch.addView(flSearchBackground);

        searchView = new DejaSearchView(toolKit.context);
        searchView.setHintTextColor(Color.parseColor("#FFBDBDBD"));
        searchView.setTextColor(Color.BLACK);
        searchView.setSearchPlateColor(Color.WHITE);
        searchView.setIconifiedByDefault(false);
        searchView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchView.setQueryHint("search or enter email");
        searchView.setLayoutParams(LayoutHelper.paramsF(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        // Each text change refilters fullList through QUERY_LISTENER.
        searchView.setOnQueryTextListener(QUERY_LISTENER);
        searchView.setHideIcon(true);
        searchView.setPadding(0, 0, 0, 0);

        flSearchBackground.addView(searchView);

        plusIcon = new Icon(toolKit.context, R.string.svg_plus_icon, Color.WHITE);
        plusIcon.setLayoutParams(viewDimensions.plusIconParams);
        // The plus icon adds whatever is typed in the search box as a raw email address.
        plusIcon.setOnClickListener(ADD_EMAIL);
        llSearch.addView(plusIcon);

        llFooter = new RelativeLayout(toolKit.context);
        llFooter.setGravity(Gravity.CENTER);
        llFooter.setBackgroundColor(Color.parseColor("#FF620a25"));
        llFooter.setLayoutParams(viewDimensions.llFooterParams);
        // The whole footer bar, not only its label, triggers sending.
        llFooter.setOnClickListener(INVITE_GUESTS);
        llMain.addView(llFooter);

        tvInvite = new TextView(toolKit.context);
        // A fixed id is needed so arrowIcon can be positioned RIGHT_OF this label.
        tvInvite.setId(201);
        tvInvite.setGravity(Gravity.CENTER);
        tvInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(25));
        tvInvite.setTypeface(Font.LIGHT.get(toolKit.context));
        tvInvite.setText("Send 0 invites");
        tvInvite.setTextColor(Color.WHITE);
        tvInvite.setLayoutParams(LayoutHelper.paramsR(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                new int[] { RelativeLayout.CENTER_IN_PARENT }));
        llFooter.addView(tvInvite);

        arrowIcon = new Icon(toolKit.context, R.string.svg_large_forward_arrow, Color.WHITE);
        arrowIcon.setLayoutParams(
                LayoutHelper.paramsR(
                        toolKit.size(23), toolKit.size(23), toolKit.size(8), 0, 0, 0,
                        new int[] { RelativeLayout.CENTER_VERTICAL },
                        new int[][] { { RelativeLayout.RIGHT_OF, tvInvite.getId()} }));
        llFooter.addView(arrowIcon);

        // The same CONTACTS_LISTENER goes to both the adapter and the recycler, so selection
        // events from either update the counters.
        mAdapter = new ContactsAdapter(toolKit.dim, CONTACTS_LISTENER);
        mRecycler = new ContactsRecyclerView(toolKit.context, toolKit.dim, CONTACTS_LISTENER);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setLayoutParams(viewDimensions.recyclerParams);
        mRecycler.setAdapter(mAdapter);

        llMain.addView(mRecycler);

        // Contacts load after the views exist, since GET_ALL_CONTACTS ends by pushing items into
        // mAdapter.
        Run.now(GET_ALL_CONTACTS);
    }

    /**
     * Sends all pending invites in one call, or shows a toast when nothing is selected.
     */
    private View.OnClickListener INVITE_GUESTS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((toInvite.size() > 0)) {

                final StringBuilder strBuilder = new StringBuilder();
                for (String str : toInvite) {
                    strBuilder.append(str);
                }
                if (strBuilder.charAt(strBuilder.length() - 1) == ',') {
                    strBuilder.deleteCharAt(strBuilder.length() - 1);
                }
                // Only one leading space is removed, the one a nameless first entry starts with.
                if (strBuilder.charAt(0) == ' ') {
                    strBuilder.deleteCharAt(0);
                }
                Log.d(TAG, strBuilder.toString());
                Log.d(TAG, inviteAdmin ? "True" : "False");
                Tracking.track(getApplicationContext(), "invites_sent", String.valueOf(toInvite.size()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading state is shown before the request starts; LISTENER clears it
                        // when the call returns.
                        startLoad();
                    }
                });
                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        // toInvite.size() is passed as the invite count alongside the joined list.
                        GuestController.add(StaticData.eventID(), strBuilder.toString(), inviteAdmin, toInvite.size(), LISTENER);
                    }
                });
            } else {
                Util.shortToast(toolKit.context,
                        "Please select " + (inviteAdmin ? "hosts" : "guests") + " to invite");
            }
        }
    };

    /**
     * Handles the add-guest response: the loading state is cleared first whatever the outcome,
     * then the call type and success decide the next step.
     */
    private GuestController.GuestListener LISTENER = new GuestController.GuestListener() {
        @Override
        public void onServerCall(final GuestController.Call which, final ServerCall serverCall) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoad();
                }
            });

            Log.d(TAG, serverCall.getResponse().json.toString());

            switch (which) {
                // Both the admin and plain add calls share one path; other call types fall through
                // the switch with no action.
                case ADD_ADMIN:
                case ADD:
                    if (serverCall.isCallSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The caller tells a host invite from a guest invite by which of
                                // these two result codes it receives.
                                if (inviteAdmin) {
                                    setResult(20002);
                                } else {
                                    setResult(20001);
                                }
                                finish();
                            }
                        });
                    } else {
                        // On failure the activity stays open with its selection intact so the user
                        // can retry.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.shortToast(toolKit.context, "Unable to invite " + (inviteAdmin ? "hosts" : "guests") + " at this time, please try again.");
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Adds the typed search text as an invitee once StringUtil.validEmail accepts it, with an
     * empty name part.
     */
    private View.OnClickListener ADD_EMAIL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = searchView.getQuery().toString().trim();
            if (!StringUtil.validEmail(email)) {
                toolKit.shortToast("Please enter a valid email");
            } else {
                invitedEmails.add(email);
                toInvite.add(" <" + email + ">,");
                tvHeader.setText(invitedEmails.size() + (inviteAdmin ? " Hosts" : " Guests") + " Selected");
                tvInvite.setText("Send " + invitedEmails.size() + " invites");
                // Clearing the query also fires QUERY_LISTENER, refiltering the list.
                searchView.setQuery("", false);
            }
        }
    };

    /*********************************************************************************************
     *
     *  ContactsLogic
     *
     ********************************************************************************************/
    private Runnable GET_ALL_CONTACTS = new Runnable() {
        @Override
        public void run() {
            // Contacts come from ContactsController only on the first run; later runs reuse the
            // cached list.
            if (contactsList.isEmpty()) {
                contactsList.addAll(ContactsController.getContactsEmail(GuestsInviteEmailActivity.this));
            }
            // Addresses already in invitedEmails, handed to the adapter so matching rows can show
            // as selected.
            final ArrayList<String> alreadySelected = new ArrayList<>();
            for (EmailContact contact : contactsList) {
                // Requires every contact name to be non-empty, since its first character is read.
                Character character = contact.name().charAt(0);
                Character characterLower = Character.toLowerCase(character);
                Character characterUpper = Character.toUpperCase(character);
                // Both cases are checked, so "adam" and "Alice" share one header; the header text
                // is always the upper-case letter.
                if (!indices.contains(characterLower) && !indices.contains(characterUpper)) {
                    // First contact for this letter: insert a section header before it
                    fullList.add(new ContactItem(characterUpper.toString()));
                    // This scan for already-picked addresses runs only inside the new-letter
                    // branch, for the contact that opens a section.
                    for (String emailString : contact.emails()) {
                        if (invitedEmails.contains(emailString)) {
                            alreadySelected.add(emailString);
                        }
                    }
                    // The character is stored as it appears in the name; the two-case check above
                    // still matches it later.
                    indices.add(character);
                    fullList.add(new ContactItem(contact));
                } else {
                    // Later contacts of a letter are appended in list order with no new header, so
                    // they sit under a header only if they directly follow same-letter names.
                    fullList.add(new ContactItem(contact));
                }
            }
            // Adapter updates are posted to the UI thread through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setAlreadySelected(alreadySelected);
                    mAdapter.setItems(fullList);
                }
            });
        }
    };

    /**
     * Keeps invitedEmails, toInvite and the counter labels in step with list selection.
     */
    private ContactListener CONTACTS_LISTENER = new ContactListener() {
        @Override
        public void onItemSelected(String name, String email) {
            invitedEmails.add(email);
            // A name that fails StringUtil.isGoodString is dropped, giving the same " <email>,"
            // form ADD_EMAIL uses.
            toInvite.add((StringUtil.isGoodString(name) ? name : "") + " <" + email + ">,");
            tvHeader.setText(invitedEmails.size() + (inviteAdmin ? " Hosts" : " Guests") + " Selected");
            tvInvite.setText("Send " + invitedEmails.size() + " invites");
        }

        @Override
        public void onItemDeselected(String name, String email) {
            // List.remove deletes only the first equal entry, so one deselect removes one
            // occurrence.
            invitedEmails.remove(email);
            // The entry to remove is rebuilt from name and email, and matches a stored entry only
            // if the string is identical.
            toInvite.remove(name + " <" + email + ">,");
            tvHeader.setText(invitedEmails.size() + (inviteAdmin ? " Hosts" : " Guests") + " Selected");
            tvInvite.setText("Send " + invitedEmails.size() + " invites");
        }
    };

    private SearchView.OnQueryTextListener QUERY_LISTENER = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Case-insensitive substring match: the query and each item's text are both
            // lower-cased.
            String s = newText.toLowerCase();
            List<ContactItem> filteredContactList = new ArrayList<>();
            String text;
            for (ContactItem contact : fullList) {
                // Items with no contact are letter headers and are matched by their letter, so
                // typing "a" keeps header "A" along with every name containing "a".
                if (contact.contact == null) {
                    text = contact.header.toLowerCase();
                } else {
                    text = contact.contact.name().toLowerCase();
                }
                if (text.contains(s)) {
                    filteredContactList.add(contact);
                }
            }
            // Animates the adapter from its current rows to the filtered list, then jumps back to
            // the top so the first matches are visible.
            mAdapter.animateTo(filteredContactList);
            mRecycler.scrollToPosition(0);
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED lets the caller tell a back-out apart from the two success codes set in
        // LISTENER.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Precomputes the layout params for onCreate, scaling fixed sizes through
     * PhotoDimensions.size.
     */
    private static class EmailInviteViewDimensions {
        public final FrameLayout.LayoutParams rlMainParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        /**
         * Fixed view id assigned to the header bar in onCreate.
         */
        public final int rlHeaderId = 401;
        public final LinearLayout.LayoutParams rlHeaderParams;
        public final RelativeLayout.LayoutParams tvHeaderParams;
        public final LinearLayout.LayoutParams llSearchParams;
        public final LinearLayout.LayoutParams etSearchParams;
        public final LinearLayout.LayoutParams plusIconParams;
        public final LinearLayout.LayoutParams recyclerParams;
        public final LinearLayout.LayoutParams llFooterParams;

        public EmailInviteViewDimensions(PhotoDimensions dim) {
            rlHeaderParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dim.size(40));
            tvHeaderParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvHeaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            llSearchParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dim.size(55));
            etSearchParams = new LinearLayout.LayoutParams(dim.size(290), LinearLayout.LayoutParams.MATCH_PARENT);
            etSearchParams.rightMargin = dim.size(5);
            plusIconParams = new LinearLayout.LayoutParams(dim.size(35), dim.size(35));
            plusIconParams.leftMargin = dim.size(5);
            recyclerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The footer is a fixed-height bar; the recycler above it is given MATCH_PARENT
            // height.
            llFooterParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dim.size(65));
        }
    }
}
