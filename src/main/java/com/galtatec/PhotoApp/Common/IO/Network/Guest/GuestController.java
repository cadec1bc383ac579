package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookFriend;

import java.util.List;

/**
 * Static entry points for guest-list requests. Each one builds a server call, runs it
 * synchronously on the calling thread, then notifies the listener. Every method returns the call
 * object whether it succeeded or not, so callers must check its state themselves.
 */
public class GuestController {

    public interface GuestListener {
        /**
         * Called exactly once per request, including after an exception; serverCall may then hold
         * a failed or partial result.
         */
        void onServerCall(Call call, ServerCall serverCall);
    }

    /**
     * Tells a shared listener which request finished; each constant matches one method below.
     */
    public enum Call {
        GET, ADD,
        FB_ADD,
        BLOCK_USER, UNBLOCK_USER, BLOCK_INVITEE,
        ADD_ADMIN, DELETE, DELETE_ADMIN, INVITEES
    }


    /**
     * guest()
     *
     * Gets the details of everyone associated to this guest list (registered users, no registered users, admins, and blocked users)
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall guest(String event_id, GuestListener listener) {
        // Runs synchronously, so this must not be called on a thread that cannot block.
        GuestGetServerCall serverCall = new GuestGetServerCall(event_id);
        try {
            // Exceptions are only logged, never rethrown; failure shows only in the returned
            // call's state.
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.GET, serverCall);
            // Returning inside finally discards any exception thrown in the try, including one
            // from the listener. Most other methods return after the finally block, so a listener
            // exception propagates there.
            return serverCall;
        }
    }


    /**
     * add()
     *
     * Add invitees to the guest list of the event
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param emails        (Required) The emails of the invitees
     * @param makeAdmin     Indicates if the users added is a new admin
     * @param count         Not sent to the server
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall add(String event_id, String emails, boolean makeAdmin, int count, GuestListener listener) {
        // count is passed on but not sent.
        GuestAddServerCall serverCall = new GuestAddServerCall(event_id, emails, makeAdmin, count);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            // The listener runs before the return, so a listener exception skips the return and
            // propagates to the caller.
            if (listener != null) listener.onServerCall(Call.ADD, serverCall);
        }
        return serverCall;
    }



    /**
     * add_admin()
     *
     * Adds a fellow registered user to the event as an admin
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param admin_email   (Required) The email of the registered user to add
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall add_admin(String event_id, String admin_email, GuestListener listener) {
        GuestAddAdminServerCall serverCall = new GuestAddAdminServerCall(event_id, admin_email);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.ADD_ADMIN, serverCall);
        }
        return serverCall;
    }

    /**
     * delete()
     *
     * Delete an invitee from event
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param user_id       (Required) The id of the invitee that will be removed from the event.
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall delete(String event_id, String user_id, GuestListener listener) {
        // user_id is sent to the server as invitee_id.
        GuestDeleteServerCall serverCall = new GuestDeleteServerCall(event_id, user_id);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.DELETE, serverCall);
        }
        return serverCall;
    }

    /**
     * delete_admin()
     *
     * Removes the admin privilege from an admin of the event
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param admin_email   (Required) The email of the admin to remove
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall delete_admin(String event_id, String admin_email, GuestListener listener) {
        // The admin is identified by email, not by user id.
        GuestDeleteAdminServerCall serverCall = new GuestDeleteAdminServerCall(event_id, admin_email);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.DELETE_ADMIN, serverCall);
        }
        return serverCall;
    }

    /**
     * invitees()
     *
     * Gets the invitees of the event
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall invitees(String event_id, GuestListener listener) {
        GuestInviteeServerCall serverCall = new GuestInviteeServerCall(event_id);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.INVITEES, serverCall);
            // As in guest(), returning from finally swallows any pending exception, including a
            // listener's.
            return serverCall;
        }
    }

    /**
     * block_user()
     *
     * Block a user of the event
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param user_id       (Required) The id to user that is to be blocked
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall block_user(String event_id, String user_id, GuestListener listener) {
        // Goes to the user block endpoint; block_invitee uses a different call class for people
        // not yet registered.
        GuestBlockServerCall serverCall = new GuestBlockServerCall(event_id, user_id);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.BLOCK_USER, serverCall);
        }
        return serverCall;
    }

    /**
     * unblock_user()
     *
     * Unblock a user of the event
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param user_id       (Required) The id to the user that is to be unblocked.
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall unblock_user(String event_id, String user_id, GuestListener listener) {
        GuestUnblockServerCall serverCall = new GuestUnblockServerCall(event_id, user_id);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.UNBLOCK_USER, serverCall);
        }
        return serverCall;
    }

    /**
     * block_invitee()
     *
     * Block an invitee of the event
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param invitee_id    (Required) The id of the invitee to block.
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall block_invitee(String event_id, String invitee_id, GuestListener listener) {
        // InviteeBlockServerCall's request content is defined outside this controller.
        InviteeBlockServerCall serverCall = new InviteeBlockServerCall(event_id, invitee_id);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.BLOCK_INVITEE, serverCall);
        }
        return serverCall;
    }

    /**
     * facebook_add()
     *
     * Add people to the event using facebook
     *
     * @param event_id      (Required) The id to the event we are working with
     * @param fb_id         (Required) Current user's facebook id
     * @param friends       (Required) List of friends to add to invite list
     * @param listener      (Optional) A listener to be notified when the server call is complete.
     */
    public static ServerCall facebook_add(String event_id, String fb_id, List<FacebookFriend> friends, GuestListener listener) {
        // friends is iterated in the constructor, before the try, so a null list throws here
        // without being logged and without notifying the listener.
        FacebookAddServerCall serverCall = new FacebookAddServerCall(event_id, fb_id, friends);
        try {
            JSONFactoryV2.makeSynchronizedCall(serverCall);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
        finally {
            if (listener != null) listener.onServerCall(Call.FB_ADD, serverCall);
        }
        return serverCall;
    }
}
