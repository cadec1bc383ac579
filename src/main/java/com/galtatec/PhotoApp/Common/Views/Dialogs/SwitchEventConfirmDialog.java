/*
 * Confirmation dialog that asks whether to switch to another album, reached either from a pending
 * notification session or from a GoToModel. Each path ends in either a call to onSwitchListener
 * (when one is set) or a prompt whose Yes and No buttons are built with the listener and the codes
 * 2 and 1. The listener codes are -1 when the album cannot be loaded or the GoToModel is null, 0
 * when access is BLOCKED, and 3 when no switch is needed. When the album must be fetched, the
 * loading indicator starts, EventController.getEvent runs inside Run.now and the result is stored
 * on the session. The prompt is then built through Run.ui, while eventLoadError stops loading and
 * shows the failure toast.
 */
package com.galtatec.PhotoApp.Common.Views.Dialogs;

import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventGetServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.R;

public class SwitchEventConfirmDialog extends PhotoConfirmDialog {
    /**
     * Replaced with new buttons each time a prompt is built, each bound to that prompt's session.
     */
    protected ConfirmButton buttonYes, buttonNo;
    /**
     * May be null. Every onConfirm call here checks it first, so without a listener the result
     * codes are dropped; ConfirmButton receives it as is.
     */
    protected final ConfirmListener onSwitchListener;

    public SwitchEventConfirmDialog(ToolKit toolKit, ConfirmListener onSwitchListener) {
        // Defaults canCancel to false.
        this(toolKit, false, onSwitchListener);
    }

    public SwitchEventConfirmDialog(ToolKit toolKit, boolean canCancel, ConfirmListener onSwitchListener) {
        super(toolKit, canCancel);
        this.onSwitchListener = onSwitchListener;
    }

    public void show(final PendingNotificationSession notificationSession) {
        // An event already attached to the session is used as is, which skips the network fetch
        // and the loading start.
        if (notificationSession.eventToSwitchTo != null) {
            // A BLOCKED access value, compared ignoring case, reports code 0 with a toast instead
            // of showing a prompt.
            if ("BLOCKED".equalsIgnoreCase(notificationSession.eventToSwitchTo.getUserAccess())) {
                eventLoadError("You are no longer part of that album");
                if(onSwitchListener != null) {
                    onSwitchListener.onConfirm(0, notificationSession);
                }
            } else {
                final StringBuilder builder = new StringBuilder();
                // Prompt text: full name Ann with title Trip gives "Do You want to switch to Ann's
                // album Trip?". A title alone gives "Do You want to switch to the album Trip?". If
                // neither passes StringUtil's check, the generic question is used.
                if (!StringUtil.areAnyGoodString(notificationSession.eventToSwitchTo.getFullName(), notificationSession.eventToSwitchTo.getTitle())) {
                    builder.append("Do You want to switch albums?");
                } else if (StringUtil.isGoodString(notificationSession.eventToSwitchTo.getFullName())) {
                    builder.append("Do You want to switch to ").append(notificationSession.eventToSwitchTo.getFullName()).append("'s album");
                    if (StringUtil.isGoodString(notificationSession.eventToSwitchTo.getTitle())) {
                        builder.append(" ").append(notificationSession.eventToSwitchTo.getTitle());
                    }
                    builder.append("?");
                } else {
                    //Only a title.
                    builder.append("Do You want to switch to the album ").append(notificationSession.eventToSwitchTo.getTitle()).append("?");
                }
                // Buttons and dialog are created through Run.ui, with code 2 for Yes and 1 for No.
                // The loading indicator is stopped after the dialog is shown.
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        buttonYes = new ConfirmButton(toolKit, "Yes", toolKit.getColor(R.color.DARK_GREY), onSwitchListener, 2, notificationSession);
                        buttonNo = new ConfirmButton(toolKit, "No", toolKit.getColor(R.color.CONFIRMATION_DIALOG_CANCEL), onSwitchListener, 1, notificationSession);
                        show(builder.toString(), buttonYes, buttonNo);
                        toolKit.loadingListener.stopLoading();
                    }
                });
            }
        } else {
            // Loading starts before the fetch and is stopped later by either the prompt or
            // eventLoadError.
            toolKit.loadingListener.startLoading();
            Run.now(new Runnable() {
                @Override
                public void run() {
                    // The id comes from determineEventId. The fetched event, even if null, is
                    // stored on the session, so listeners receive what was loaded, and a later
                    // call with a non-null event on this session skips the fetch.
                    EventGetServerCall eventGetServerCall = EventController.getEvent(notificationSession.determineEventId(), null);
                    final Event eventToSwitchTo = eventGetServerCall.getEvent();
                    notificationSession.eventToSwitchTo = eventToSwitchTo;
                    // A null result means the album could not be loaded and is reported as code -1
                    // after the error toast is posted.
                    if(eventToSwitchTo == null) {
                        eventLoadError("We were unable to load that album");
                        if(onSwitchListener != null) {
                            onSwitchListener.onConfirm(-1, notificationSession);
                        }
                    } else if ("BLOCKED".equalsIgnoreCase(eventToSwitchTo.getUserAccess())) {
                        eventLoadError("You are no longer part of that album");
                        if(onSwitchListener != null) {
                            onSwitchListener.onConfirm(0, notificationSession);
                        }
                    } else {
                        // Builds the same three-way prompt text as the branch that already had an
                        // event.
                        final StringBuilder builder = new StringBuilder();
                        if (!StringUtil.areAnyGoodString(eventToSwitchTo.getFullName(), eventToSwitchTo.getTitle())) {
                            builder.append("Do You want to switch albums?");
                        } else if (StringUtil.isGoodString(eventToSwitchTo.getFullName())) {
                            builder.append("Do You want to switch to ").append(eventToSwitchTo.getFullName()).append("'s album");
                            if (StringUtil.isGoodString(eventToSwitchTo.getTitle())) {
                                builder.append(" ").append(eventToSwitchTo.getTitle());
                            }
                            builder.append("?");
                        } else {
                            //Only a title.
                            builder.append("Do You want to switch to the album ").append(eventToSwitchTo.getTitle()).append("?");
                        }
                        // Views are created only inside Run.ui, never directly in the Run.now
                        // work.
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                buttonYes = new ConfirmButton(toolKit, "Yes", toolKit.getColor(R.color.DARK_GREY), onSwitchListener, 2, notificationSession);
                                buttonNo = new ConfirmButton(toolKit, "No", toolKit.getColor(R.color.CONFIRMATION_DIALOG_CANCEL), onSwitchListener, 1, notificationSession);
                                show(builder.toString(), buttonYes, buttonNo);
                                toolKit.loadingListener.stopLoading();
                            }
                        });
                    }
                }
            });
        }
    }

    public void show(final GoToModel goToModel) {
        // A fresh session is built on every call, and every listener code and button receives that
        // session.
        final PendingNotificationSession notificationSession = new PendingNotificationSession();
        // A null GoToModel is reported as -1 at once, with no toast and no loading indicator.
        if (goToModel == null) {
            if(onSwitchListener != null) {
                onSwitchListener.onConfirm(-1, notificationSession);
            }
        } else {
            notificationSession.goToModel = goToModel;
            // When the target needs no album switch, code 3 is sent immediately and no dialog
            // appears.
            if (!goToModel.needsSwitchEvent()) {
                if (onSwitchListener != null) {
                    onSwitchListener.onConfirm(3, notificationSession);
                }
            } else {
                toolKit.loadingListener.startLoading();
                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        // Fetches by goToModel.EVENT_ID rather than determineEventId; failure and
                        // BLOCKED handling then match the session overload.
                        EventGetServerCall eventGetServerCall = EventController.getEvent(goToModel.EVENT_ID, null);
                        final Event eventToSwitchTo = eventGetServerCall.getEvent();
                        notificationSession.eventToSwitchTo = eventToSwitchTo;
                        if(eventToSwitchTo == null) {
                            eventLoadError("We were unable to load that album");
                            if(onSwitchListener != null) {
                                onSwitchListener.onConfirm(-1, notificationSession);
                            }
                        } else if ("BLOCKED".equalsIgnoreCase(eventToSwitchTo.getUserAccess())) {
                            eventLoadError("You are no longer part of that album");
                            if (onSwitchListener != null) {
                                onSwitchListener.onConfirm(0, notificationSession);
                            }
                        } else {
                            // Uses the same text rules; for example, full name Ann with no title
                            // gives "Do You want to switch to Ann's album?".
                            final StringBuilder builder = new StringBuilder();
                            if (!StringUtil.areAnyGoodString(eventToSwitchTo.getFullName(), eventToSwitchTo.getTitle())) {
                                builder.append("Do You want to switch albums?");
                            } else if (StringUtil.isGoodString(eventToSwitchTo.getFullName())) {
                                builder.append("Do You want to switch to ").append(eventToSwitchTo.getFullName()).append("'s album");
                                if (StringUtil.isGoodString(eventToSwitchTo.getTitle())) {
                                    builder.append(" ").append(eventToSwitchTo.getTitle());
                                }
                                builder.append("?");
                            } else {
                                //Only a title.
                                builder.append("Do You want to switch to the album ").append(eventToSwitchTo.getTitle()).append("?");
                            }
                            // Code 2 goes to Yes and 1 to No, and the indicator started before the
                            // fetch is stopped once the dialog shows.
                            Run.ui(new Runnable() {
                                @Override
                                public void run() {
                                    buttonYes = new ConfirmButton(toolKit, "Yes", toolKit.getColor(R.color.DARK_GREY), onSwitchListener, 2, notificationSession);
                                    buttonNo = new ConfirmButton(toolKit, "No", toolKit.getColor(R.color.CONFIRMATION_DIALOG_CANCEL), onSwitchListener, 1, notificationSession);
                                    show(builder.toString(), buttonYes, buttonNo);
                                    toolKit.loadingListener.stopLoading();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared failure path. Through Run.ui it always stops the loading indicator, even for an empty
     * message, and shows a toast only for a message that passes isGoodString.
     */
    protected void eventLoadError(final String error) {
        Run.ui(new Runnable() {
            @Override
            public void run() {
                toolKit.loadingListener.stopLoading();
                if(StringUtil.isGoodString(error)) {
                    toolKit.shortToast(error);
                }
            }
        });
    }
}
