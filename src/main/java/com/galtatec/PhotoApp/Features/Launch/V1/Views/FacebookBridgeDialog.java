/*
 * Shows a full-width, heavily dimmed dialog that asks for a password for a given email. It hands
 * the trimmed password back to FacebookBridgeListener together with the FacebookUser and
 * AccessToken. Callers use show(email, user, token), which stores those values before showing, and
 * both show methods display nothing unless StringUtil.isGoodString accepts the email. onCreate
 * builds the layout, onStart writes the email into the header and hides the soft keyboard 100 ms
 * later. Tapping the bottom send bar or pressing done in the field reports the password and closes
 * the dialog.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;

//------------------------------------------------------------------------------
public class FacebookBridgeDialog extends SafeDialog {

	//t========================================================================
	private final ToolKit toolKit;
	/**
	 * May be null; the click handler checks it before calling.
	 */
	private final FacebookBridgeListener listener;

	private RelativeLayout rlMain;
	private EditText etPassword;
	private TextView tvHeader;
	private View line;
	private TextView sendTxt;
	/**
	 * Read by onStart to build the header and by both show methods as the gate for displaying.
	 */
	String email;
	protected FacebookUser facebookUser;
	protected AccessToken accessToken;


	//t========================================================================
	public FacebookBridgeDialog(final ToolKit toolKit, final FacebookBridgeListener listener) {
		super(toolKit.context);
		this.toolKit = toolKit;
		this.listener = listener;
	}

	//t========================================================================
	public interface FacebookBridgeListener {
		/**
		 * Receives the trimmed text of the field and the user and token last given to show.
		 */
		void onPasswordEntered(String enteredPassword, FacebookUser facebookUser, AccessToken accessToken);
	}

	//t========================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Copies the current window attributes first, so only the fields set below change.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = toolKit.dim.width;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.horizontalMargin = 0;
		lp.verticalMargin = 0;
		// Together with FLAG_DIM_BEHIND below, this darkens the screen behind the dialog to 95%.
		lp.dimAmount = 0.95f;
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the bottom-aligned
		// send bar visible above it.
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		getWindow().setAttributes(lp);
		// Clearing these two flags lets the password field take focus and receive keyboard input.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().getAttributes().windowAnimations = 2131558427;
		rlMain = new RelativeLayout(getContext());

		rlMain.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rlMain.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		rlMain.setPadding(toolKit.size(12f), 0, toolKit.size(12f), 0);
		setContentView(rlMain);


		// The password field is centred in the dialog, and the header and the underline are placed
		// relative to it through its id.
		final RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		etPassword = new EditText(getContext());
		// This id is referenced by the ABOVE and BELOW rules for the header and the line, so it
		// has to be set before those rules are built.
		etPassword.setId(101);
		etPassword.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		etPassword.setBackground(null);
		etPassword.setTypeface(Font.LIGHT.get(getContext()));
		etPassword.setSingleLine();
		// The password variation masks the typed characters, and the no-suggestions flag stops the
		// keyboard from proposing words.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		etPassword.setTextColor(Color.WHITE);
		etPassword.setHintTextColor(Color.WHITE);
		etPassword.setHint(2131165606);
		etPassword.setLayoutParams(rlParams);
		etPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18.0f));

		rlMain.addView(etPassword);

		final RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the header directly above the password field with a 20-unit gap.
		rlParams1.addRule(RelativeLayout.ABOVE, etPassword.getId());
		rlParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParams1.bottomMargin = toolKit.size(20f);

		tvHeader = new TextView(getContext());
		tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18.0f));
		tvHeader.setTextColor(Color.WHITE);
		tvHeader.setTypeface(Font.LIGHT.get(getContext()));
		tvHeader.setGravity(Gravity.CENTER);
		tvHeader.setLayoutParams(rlParams1);

		rlMain.addView(tvHeader);

		// A 1-unit white line under the field acts as its underline, since the field's own
		// background was removed.
		final RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(1.0f));
		rlParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParams2.addRule(RelativeLayout.BELOW, etPassword.getId());

		line = new View(getContext());
		line.setBackgroundColor(Color.WHITE);
		line.setLayoutParams(rlParams2);

		rlMain.addView(line);

		// The send bar is 50 units tall and pinned to the bottom of the dialog.
		final RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(50.0f));
		rlParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		sendTxt = new TextView(getContext());
		sendTxt.setTextColor(Color.WHITE);
		sendTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22.0f));
		sendTxt.setGravity(Gravity.CENTER);
		sendTxt.setTypeface(Font.LIGHT.get(getContext()));
		sendTxt.setText(getContext().getString(2131165568));
		sendTxt.setBackgroundColor(Color.BLACK);
		sendTxt.setLayoutParams(rlParams3);
		rlMain.addView(sendTxt);

		sendTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onPasswordEntered(etPassword.getText().toString().trim(), facebookUser, accessToken);
				}
				// The dialog closes whether or not a listener was supplied.
				FacebookBridgeDialog.this.dismiss();
			}
		});

		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME_NULL covers the hardware enter key, and both actions run the same path as
				// tapping the send bar.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
					sendTxt.performClick();
					handled = true;
				}
				return handled;
			}
		});

	}

	//t========================================================================
	@Override
	public void onStart() {
		super.onStart();

		// The header is rebuilt on every start from a prefix string, the stored email and a suffix
		// string.
		tvHeader.setText(toolKit.getString(2131165341) + email + toolKit.getString(2131165342));
		// Runs 100 ms later on the UI thread, after onStart has returned, and any failure to hide
		// the keyboard is only logged.
		Run.uiLater(new Runnable() {
			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hide the soft-keyboard
					imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
		}, 100);

	}

	//t========================================================================
	@Override
	public void show() {
		// Shows the dialog only if an acceptable email was already stored, and otherwise does
		// nothing.
		if (StringUtil.isGoodString(email))
			super.show();
	}

	//t========================================================================
	public void show(final String email, final FacebookUser facebookUser, final AccessToken accessToken) {
		// All three values are stored before super.show so that onStart and the send handler see
		// the new ones.
		this.email = email;
		this.facebookUser = facebookUser;
		this.accessToken = accessToken;
		if (StringUtil.isGoodString(this.email))
			super.show();
	}


}
