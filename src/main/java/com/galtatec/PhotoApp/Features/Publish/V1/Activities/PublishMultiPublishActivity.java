/*
 * Lists every pending upload of one UploadSession and lets the user publish them all, filter one,
 * delete one, or discard the lot. onCreate resolves the session from the "tag_upload_session_id"
 * extra. Its potentialUploads list is the shared state: onResume and onItemDeleted push it into
 * the recycler, DELETE_MEDIA empties it, and PUBLISH_CLICK hands the session to UploadService.
 * Publishing starts the session and the service, polls until the service reports the session
 * handled, then finishes with result 200007. Cancel and back both go through one confirm dialog,
 * whose buttons either discard and finish with 200008 or replay the publish click.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.PublishRecycler.PublishAdapter;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.PublishRecycler.PublishRecyclerView;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.FacebookException;

public class PublishMultiPublishActivity extends AbstractActivity {

	private SharedPreferences prefs;
	private UploadSession uploads;
	protected PublishRecyclerView mRecycler;
	private RelativeLayout rlMain;

	protected LinearLayout llPublish;
	protected TextView tvPublish;
	protected Icon publishIcon;
	protected LinearLayout llCancel;
	protected Icon cancelArrow;
	protected TextView tvCancel;

	@Override
	public void onResume() {
		super.onResume();
		// onCreate never fills the recycler, so the first fill happens here. It also runs on
		// return from the filter screen, so edits made there are shown. The null check covers a
		// launch without extras.
		if(null != uploads && mRecycler != null) {
			mRecycler.setData(uploads.potentialUploads());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Without extras, uploads stays null; PUBLISH_CLICK checks for that and reports an error
		// instead of starting.
		if(bundle != null){
			uploads =  UploadService.uploadSessions().getSession(bundle.getLong("tag_upload_session_id",0));
		}

		// This one confirm dialog serves both the cancel button and the back key.
		photoConfirmDialog = new PhotoConfirmDialog(toolKit,true);

		prefs = this.getSharedPreferences("com.galtatec.PhotoApp", Context.MODE_PRIVATE);

		rlMain = new RelativeLayout(toolKit.context);
		rlMain.setBackgroundColor(Color.BLACK);
		rlMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rlMain.setPadding(0,toolKit.size(7),0,0);
		toolKit.contentView.getContentView().addView(rlMain);

		// The cancel bar is 80x46 at the bottom left and the publish bar is 280x46 at the bottom
		// right, so both bars share one height.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(toolKit.size(80), toolKit.size(46));
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		llCancel = new LinearLayout(toolKit.context);
		llCancel.setOrientation(LinearLayout.HORIZONTAL);
		llCancel.setGravity(Gravity.CENTER);
		llCancel.setBackgroundColor(Color.parseColor("#FF296B67"));
		llCancel.setLayoutParams(rlParams);
		llCancel.setOnClickListener(CANCEL_CLICK);
		rlMain.addView(llCancel);

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(toolKit.size(15),toolKit.size(15));
		llParams.rightMargin  = toolKit.size(5);
		cancelArrow = new Icon(toolKit.context, 2131165458, Color.WHITE);
		cancelArrow.setLayoutParams(llParams);
		llCancel.addView(cancelArrow);

		tvCancel  = new TextView(toolKit.context);
		tvCancel.setGravity(Gravity.CENTER);
		tvCancel.setTextColor(Color.WHITE);
		tvCancel.setTypeface(Font.LIGHT.get(toolKit.context));
		tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
		tvCancel.setText(2131165274);
		llCancel.addView(tvCancel);

		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(toolKit.size(280), toolKit.size(46));
		rlParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		llPublish = new LinearLayout(toolKit.context);
		// The id gives the ABOVE rule on the recycler an anchor; without it, the recycler would
		// not be laid out above the publish bar.
		llPublish.setId(103);
		llPublish.setOrientation(LinearLayout.HORIZONTAL);
		llPublish.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		llPublish.setBackgroundColor(Color.parseColor("#FF319992"));
		llPublish.setLayoutParams(rlParams1);
		llPublish.setOnClickListener(PUBLISH_CLICK);
		rlMain.addView(llPublish);

		tvPublish  = new TextView(toolKit.context);
		tvPublish.setGravity(Gravity.CENTER);
		tvPublish.setTextColor(Color.WHITE);
		tvPublish.setTypeface(Font.LIGHT.get(toolKit.context));
		tvPublish.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
		tvPublish.setText("Publish");
		llPublish.addView(tvPublish);

		LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(toolKit.size(20),toolKit.size(20));
		llParams1.leftMargin  = toolKit.size(8);
		publishIcon = new Icon(toolKit.context, 2131165508, Color.WHITE);
		publishIcon.setLayoutParams(llParams1);
		llPublish.addView(publishIcon);

		// The recycler fills all height above the publish bar, and the cancel bar has the same
		// height, so neither bar is covered.
		RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParams2.addRule(RelativeLayout.ABOVE,llPublish.getId());

		mRecycler = new PublishRecyclerView(toolKit,UPLOAD_OPTIONS_LISTENER);
		mRecycler.setLayoutParams(rlParams2);
		rlMain.addView(mRecycler);
	}

	private View.OnClickListener CANCEL_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hiding the keyboard is posted to the UI thread, and any failure is only logged so
			// the dialog still opens.
			Run.ui(new Runnable() {
				@Override
				public void run() {
					try {
						InputMethodManager imm = (InputMethodManager) toolKit.context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(rlMain.getWindowToken(), 0);
					} catch (Exception e) {
						Log.printStackTrace(e);
					}
				}
			});

			photoConfirmDialog.show("Do you want to publish media first?",
					new PhotoConfirmDialog.ConfirmButton(toolKit, "Go Back", toolKit.getColor(2131296322), DELETE_MEDIA, 0, null),
					new PhotoConfirmDialog.ConfirmButton(toolKit, "Publish", toolKit.getColor(2131296324), PUBLISH, 0, null));
		}
	};

	private PhotoConfirmDialog.ConfirmListener DELETE_MEDIA = new PhotoConfirmDialog.ConfirmListener() {
		@Override
		public void onConfirm(int actionId, Object data) {
			// The list is cleared directly and the session is also told to remove its uploads,
			// before finishing with 200008.
			uploads.potentialUploads().clear();
			uploads.removeAllUploads();
			setResult(200008);
			finish();
		}
	};

	private PhotoConfirmDialog.ConfirmListener PUBLISH = new PhotoConfirmDialog.ConfirmListener() {
		@Override
		public void onConfirm(int actionId, Object data) {
			// Replaying the click sends the dialog's Publish choice through the same code path as
			// the publish bar.
			llPublish.performClick();
		}
	};

	private View.OnClickListener PUBLISH_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Run.ui(new Runnable() {
				@Override
				public void run() {
					try {
						InputMethodManager imm = (InputMethodManager) toolKit.context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(rlMain.getWindowToken(), 0);
					} catch (Exception e) {
						Log.printStackTrace(e);
					}
				}
			});
			// The loader starts first, so every exit below must call stopLoad.
			startLoad();
			try{
				// If uploads is null, reading its size throws here; the exception is only logged,
				// and the null check just below then shows the error toast.
				Tracking.track(getApplicationContext(), "media_published", String.valueOf(uploads.potentialUploads().size()));
			}catch (NullPointerException e){
				Log.d(".Photo.Debug.MultiPublish","Null Pointer excption on Track: "+e.getMessage());
			}
			if(uploads == null){
				toolKit.shortToast("An error has occured please try again.");
				stopLoad();
				return;
			}
			// The session is started before the service is launched with its TIME_STAMP as the
			// session id.
			uploads.start();

			final Intent numberedIntent = new Intent(toolKit.context, UploadService.class);
			numberedIntent.putExtra("tag_upload_session_id",uploads.TIME_STAMP);
			startService(numberedIntent);
			// Wait until the upload service has taken over the session
			Run.now(new Runnable() {
				@Override
				public void run() {
					// The service is polled every 100 ms, so one that takes 350 ms to take over is
					// checked four times. The loop ends only when the session is handled or the
					// thread is interrupted, and either way the finish below runs.
					while (!Thread.currentThread().isInterrupted()){
						if(UploadService.isSessionHandled(uploads.TIME_STAMP)){
							break;
						}
						Run.sleep(100);
					}
					Run.ui(new Runnable() {
						@Override
						public void run() {
							stopLoad();
							// The result carries numberedIntent, so the caller receives the
							// session id under "tag_upload_session_id".
							setResult(200007, numberedIntent);
							finish();
						}
					});
				}
			});
		}
	};

	private FacebookManager.FacebookListener FACEBOOK_LISTENER = new FacebookManager.FacebookListener() {
		@Override
		public void onLoginSuccess(String accessCode, String userId) {
			// This depends on selectedUpload, which only onImageFiltered assigns, and it shares
			// that upload's original file rather than its thumbnail.
			FacebookManager.publish_media(selectedUpload.getOriginalFile().getPath());
		}

		@Override
		public void onUserRetrieved(FacebookUser facebookUser, AccessToken accessToken) {

		}

		@Override
		public void onUserCanceledLogin() {

		}

		@Override
		public void onFailedLogIn(FacebookException exception) {

		}

		@Override
		public void onSharedStatus(final boolean success) {
			// stopLoad and the toast touch views, so they are posted to the UI thread; the toast
			// appears only when sharing failed.
			PublishMultiPublishActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(".Photo.Debug.MultiPublish","onShareSuccess");
					stopLoad();
					if(!success){
						Util.shortToast(toolKit.context, "Unable to share image at this time.");
					}
				}
			});
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("Photo.Debug.Upload.Lost","PublishMultiPublish onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode);
		// There is only a default branch, so every request code, including 100001 from the filter
		// screen, goes to the superclass.
		switch (requestCode){
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}

	}

	@Override
	public void onBackPressed() {
		// The isShowing guard stops a second dialog from stacking. Back never calls the
		// superclass, so leaving this screen always goes through one of the dialog's choices.
		if(!photoConfirmDialog.isShowing()){
			photoConfirmDialog.show("Do you want to publish media first?",
					new PhotoConfirmDialog.ConfirmButton(toolKit, "Go Back", toolKit.getColor(2131296322), DELETE_MEDIA, 0, null),
					new PhotoConfirmDialog.ConfirmButton(toolKit, "Publish", toolKit.getColor(2131296324), PUBLISH, 0, null));
		}
	}

	private PotentialUpload selectedUpload;
	private PublishAdapter.MultiPublishOptionsListener UPLOAD_OPTIONS_LISTENER = new PublishAdapter.MultiPublishOptionsListener() {

		@Override public void onImageFiltered(PotentialUpload potentialUpload) {
			selectedUpload = potentialUpload;
			Bundle bundle = new Bundle();
			// The ids go in a nested Bundle under "bundle" because PublishFilterImageActivity
			// reads them with getBundleExtra("bundle"); the upload id is the upload's TIME_STAMP.
			bundle.putLong("tag_upload_session_id", uploads.TIME_STAMP);
			bundle.putLong("tag_upload_id", selectedUpload.TIME_STAMP);
			Intent i = new Intent(toolKit.context,PublishFilterImageActivity.class);
			i.putExtra("bundle",bundle);
			startActivityForResult(i, 100001);
		}


		@Override public void onItemDeleted(PotentialUpload potentialUpload) {
			Log.d(".Photo.Debug.MultiPublish","onItemDeleted");
			// The item is removed from the session's own list, and the recycler is then given that
			// list again so the row disappears.
			uploads.potentialUploads().remove(potentialUpload);
			mRecycler.setData(uploads.potentialUploads());
		}
	};

	@Override
	public boolean canHandleNotificationType(NotificationType uploadNotification, String eventId) {
		// Every notification type is accepted, whatever the event id.
		return true;
	}

	@Override
	public void handlePendingNotificationSession(PendingNotificationSession pendingNotificationSession) {

	}

	@Override
	public boolean handlePushGoto(GoToModel goToModel) {
		// Every push goto is reported as handled without acting on the model.
		return true;
	}
}
