/*
 * Shows a supplied notification settings view full screen and saves its settings when closed.
 * show(NotificationSettings) is the only way to open it: it stores the settings, and onStart hands
 * them to the view. Dismissing the dialog sends the stored settings object to
 * NotificationController.updateSettings through Run.now. The no-argument show does nothing.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationController;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationSettings;

public class NoteSettingsDialog extends SafeDialog {

    protected final ToolKit toolKit;

    protected NotificationSettingsView notificationSettingsView;
    protected NotificationSettings settings;

    public NoteSettingsDialog(ToolKit toolKit, NotificationSettingsView notificationSettingsView) {
        super(toolKit.context);

        this.toolKit = toolKit;

        this.notificationSettingsView = notificationSettingsView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getAttributes().windowAnimations = 2131558428;

        setContentView(notificationSettingsView);

        // The dismiss listener is attached here, so saving happens only once the dialog has been
        // created.
        setOnDismissListener(ON_DISMISS);
    }

    /**
     * Nothing is sent when settings is null; otherwise the controller receives null as its second
     * argument.
     */
    protected final DialogInterface.OnDismissListener ON_DISMISS = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Run.now(new Runnable() {
                @Override
                public void run() {
                    if(settings != null)
                        NotificationController.updateSettings(settings, null);
                }
            });
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        notificationSettingsView.setData(settings);

    }

    /**
     * Overridden to do nothing, so the dialog can't open without settings.
     */
    @Override
    public void show() {
        //do not show without params
    }

    /**
     * A null argument clears the stored settings and leaves the dialog closed.
     */
    public void show(NotificationSettings settings) {
        this.settings = settings;

        if(this.settings != null)
            super.show();
    }




}
