/*
 * Draws a translucent bar along the bottom of its parent with a play/pause icon, a seek bar, a
 * countdown text and a full-screen toggle, all acting on the given player. start and pause flip
 * the player's playWhenReady and swap the icon. start also builds and runs a countdown timer that
 * advances the seek bar and shows remaining seconds; pause cancels that timer. pauseForBuffer and
 * startForBuffer wrap these calls, swapping the play icon for a loading spinner in the same slot.
 * Full-screen taps pause playback and notify the listener.
 */
package com.galtatec.PhotoApp.Common.Views.Video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.BoltLoadingImageView;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.google.ads.conversiontracking.R;
import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl extends LinearLayout implements ExoPlayerControl {

	private final ExoVideoPlayer player;
	private final ToolKit toolKit;
	private Icon playIcon, fullscreen;
	private boolean isFullscreen = false;
	private TextView timer;
	private SeekBar seekBar;
	private ExoPlayerControl.controlListener listener;
	/**
	 * Rebuilt by every setTimer and set to null by pause, so start must call setTimer before
	 * starting it.
	 */
	private CountDownTimer videoTimer;
	/**
	 * Not in the layout until startSpinner swaps it in where playIcon sits.
	 */
	private BoltLoadingImageView spinner;

	public PlayerControl(Context context, ExoVideoPlayer player, ToolKit toolKit, ExoPlayerControl.controlListener listener) {
		super(context);

		this.player = player;
		this.toolKit = toolKit;

		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				toolKit.size(40));
		flParams.gravity = Gravity.BOTTOM;
		setLayoutParams(flParams);
		// Black at alpha 0x8C, about 55 % opaque.
		setBackgroundColor(Color.parseColor("#8C000000"));


		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		setPadding(toolKit.size(5), 0, toolKit.size(5), 0);

		this.listener = listener;

		initController();
	}

	/**
	 * This method will build all of the buttons for the player control
	 */
	private void initController() {
		// Shared by playIcon and spinner, so swapping them keeps the same size and margin.
		LayoutParams llParams = new LayoutParams(toolKit.size(30), toolKit.size(30));
		llParams.rightMargin = toolKit.size(20);

		playIcon = new Icon(getContext());
		// The initial icon follows the player's playWhenReady at construction time.
		playIcon.setText((isPlaying()) ? 2131165485 : 2131165494);
		playIcon.setTextColor(Color.WHITE);
		playIcon.setLayoutParams(llParams);
		playIcon.setOnClickListener(PLAY_PAUSE_CLICK);
		addView(playIcon);

		spinner = new BoltLoadingImageView(toolKit.context);
		spinner.setLayoutParams(llParams);
		spinner.setScaleType(ImageView.ScaleType.FIT_CENTER);
		spinner.setImageResource(R.drawable.common_signin_btn_icon_normal_dark);

		setSeekBar();

		timer = new TextView(getContext());
		// Shows the raw millisecond duration, or 0 if unknown, until setDuration or the timer
		// replaces it with seconds.
		timer.setText("" + getDuration());
		timer.setTextColor(Color.WHITE);
		timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
		timer.setTypeface(Font.THIN.get(getContext()));
		timer.setGravity(Gravity.CENTER);
		addView(timer);

		LayoutParams llParams1 = new LayoutParams(toolKit.size(30), toolKit.size(30));
		llParams1.leftMargin = toolKit.size(10);

		fullscreen = new Icon(getContext());
		fullscreen.setText((isFullscreen) ? 2131165404 : 2131165415);
		fullscreen.setTextColor(Color.WHITE);
		fullscreen.setLayoutParams(llParams1);
		fullscreen.setOnClickListener(FULLSCREEN_LISTENER);
		addView(fullscreen);
	}

	/**
	 * Changes only the flag and icon; the listener is not called.
	 */
	public void setIsFullScreen(boolean isFullScreen) {
		isFullscreen = isFullScreen;
		fullscreen.setText((isFullscreen) ? 2131165404 : 2131165415);
	}

	/**
	 * This method will build the seek bar and add it to the player control
	 */
	private void setSeekBar() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A layout is inflated only to pull out its seek bar, which is then restyled and added to
		// this bar.
		View main = inflater.inflate(2130903052, null);

		LayoutParams llParams = new LayoutParams(toolKit.size(220), toolKit.size(25));

		seekBar = (SeekBar)main.findViewById(2131427407);
		seekBar.setMinimumHeight(toolKit.size(25));
		seekBar.setLayoutParams(llParams);
		seekBar.setPadding(15, 0, 15, 0);
		seekBar.setThumbOffset(0);
		seekBar.setOnSeekBarChangeListener(SEEKER);

		// Restyles the bar's background line white and its progress line in the accent colour,
		// using the same stroke width for both.
		LayerDrawable layers = (LayerDrawable) getResources().getDrawable(2130837616);
		GradientDrawable progressLine = (GradientDrawable)layers.findDrawableByLayerId(2131427430);
		progressLine.setStroke(toolKit.size(2), Color.parseColor("#FF68D8B2"));

		GradientDrawable backgroundLine = (GradientDrawable)layers.findDrawableByLayerId(2131427429);
		backgroundLine.setStroke(toolKit.size(2), Color.WHITE);

		// The seek bar sets the clip level in proportion to progress/max, so the coloured line
		// grows from the left.
		ClipDrawable clip = new ClipDrawable(progressLine, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		clip.setColorFilter(Color.parseColor("#FF68D8B2"), PorterDuff.Mode.MULTIPLY);

		Drawable mLayer[] = {backgroundLine, clip};
		LayerDrawable layerDrawable = new LayerDrawable(mLayer);

		seekBar.setProgressDrawable(layerDrawable);

		// The thumb is a white circle 15 units across.
		GradientDrawable bgCircle = new GradientDrawable();
		bgCircle.setColor(Color.WHITE);
		bgCircle.setSize(toolKit.size(15), toolKit.size(15));
		bgCircle.setShape(GradientDrawable.OVAL);
		seekBar.setThumb(bgCircle);
		seekBar.setProgress(getCurrentPosition());

		addView(seekBar);
	}

	/**
	 * This is to set the buffering line on the seek bar
	 */
	public void setBufferBar(int buffer) {
		// Takes the value as given, in the same units as the bar's max.
		seekBar.setSecondaryProgress(buffer);
	}

	/**
	 * This needs to set the duration of the video
	 */
	public void setDuration(long dur) {
		// The cast happens before the division, giving whole seconds: 65500 ms shows 65.
		int duration = (int)dur / 1000;
		timer.setText(duration + "");
		// The seek bar runs in milliseconds, so progress, seeking and the timer share that unit.
		seekBar.setMax((int)dur);
	}

	public void setIsPlaying(boolean isPlaying) {
	}

	/**
	 * This needs to set the timer with a start time
	 */
	public void setTimer(long start, long duration) {
		// Builds, but does not start, a countdown over the time remaining.
		final long initDuration = duration;
		final int seekBarMax = (int)initDuration;
		seekBar.setProgress((int)start);

		final long remaining = duration - start;

		// Ticks every 42 ms, about 24 times per second.
		videoTimer = new CountDownTimer(remaining, 42) {

			@Override
			public void onTick(long l) {
				int time = (int)l / 1000;
				timer.setText(time+"");
				// Progress is elapsed time. Example: duration 60000 and start 15000 give remaining
				// 45000. A tick at l = 44958 shows 44 and sets progress 60000 − 44958 = 15042.
				int progress = (int)(seekBarMax - l);
				seekBar.setProgress(progress);
			}

			@Override
			public void onFinish() {
				// At the end the bar snaps back to 0, in step with the ended state rewinding the
				// player.
				seekBar.setProgress(0);
			}
		};
	}

	/**
	 * This will change the Icon to the bolt spinner
	 */
	private void startSpinner() {
		// The spinner goes in at the icon's index so the bar's order is kept; any failure is
		// logged, not thrown.
		try {
			int index = indexOfChild(playIcon);
			removeView(playIcon);
			addView(spinner, index);
			spinner.startAnimation();
		}
		catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * This will change the spinner to the play button
	 */
	private void endSpinner() {
		// Reverses startSpinner, putting playIcon back at the spinner's index.
		try {
			spinner.clearAnimation();
			int index = indexOfChild(spinner);
			removeView(spinner);
			addView(playIcon, index);
		}
		catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	public int getBufferedPercentage() {
		return player.getBufferedPercentage();
	}

	/**
	 * Both getters report 0 while the duration is unknown, so the seek bar and timer never see
	 * UNKNOWN_TIME.
	 */
	public int getCurrentPosition() {
		return player.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : (int) player.getCurrentPosition();
	}

	public int getDuration() {
		return player.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : (int) player.getDuration();
	}

	public boolean isPlaying() {
		return player.getPlayWhenReady();
	}

	/**
	 * The icon change is posted to the UI thread through Run.ui; the timer starts and playback
	 * resumes right away.
	 */
	public void start() {
		setTimer(player.getCurrentPosition(), player.getDuration());
		Run.ui(new Runnable() {
			@Override
			public void run() {
				playIcon.setText(2131165485);
			}
		});
		videoTimer.start();
		player.setPlayWhenReady(true);
	}

	public void pause() {
		player.setPlayWhenReady(false);
		Run.ui(new Runnable() {
			@Override
			public void run() {
				playIcon.setText(2131165494);
			}
		});
		// Shows the remaining whole seconds: (60000 − 15000) / 1000 = 45.
		int pausePosition = (int)((player.getDuration() - player.getCurrentPosition()) / 1000F);
		timer.setText(pausePosition + "");
		if (null != videoTimer)
			videoTimer.cancel();
		videoTimer = null;
	}

	/**
	 * The spinner swap is posted to the UI thread, while the pause takes effect at once.
	 */
	public void pauseForBuffer() {
		Run.ui(new Runnable() {
			@Override
			public void run() {
				startSpinner();
			}
		});
		pause();
	}

	/**
	 * Swaps the spinner back and resumes, rebuilding the timer from the current position.
	 */
	public void startForBuffer() {
		Run.ui(new Runnable() {
			@Override
			public void run() {
				endSpinner();
			}
		});
		start();
	}

	/**
	 * Clamps to [0, duration]: −300 becomes 0, and 70000 against a 60000 duration becomes 60000.
	 * An unknown duration seeks to 0.
	 */
	public void seekTo(long timeMillis) {
		long seekPosition = player.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0
				: Math.min(Math.max(0, timeMillis), getDuration());
		player.seekTo(seekPosition);
	}

	/**
	 * A drag pauses at touch start, seeks on every user move, and restarts on release from the new
	 * position.
	 */
	private SeekBar.OnSeekBarChangeListener SEEKER = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			start();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			pause();
		}

		@Override
		public void onProgressChanged(SeekBar pbar, int progress, boolean fromuser) {
			// Timer-driven progress updates are not from the user and so never trigger a seek.
			if (player == null || !fromuser)
				return;
			seekTo(progress);
		}
	};

	private OnClickListener PLAY_PAUSE_CLICK = new OnClickListener() {
		public void onClick(View v) {
			// Toggles on the requested play state rather than on what the player is actually
			// doing.
			if (isPlaying()) {
				pause();
				// Shows play at once; pause posts the same icon.
				playIcon.setText(2131165494);
			}
			else {
				start();
				// Shows pause at once; start posts the same icon.
				playIcon.setText(2131165485);
			}
		}
	};

	/**
	 * Always pauses first. Entering calls fullScreen(true) and then swaps the icon; leaving swaps
	 * the icon and then calls exitFullScreen.
	 */
	private OnClickListener FULLSCREEN_LISTENER = new OnClickListener()
	{
		public void onClick(View v)
		{
			pause();
			if (isFullscreen) {
				isFullscreen = false;
				fullscreen.setText(2131165415);
				listener.exitFullScreen();
			}
			else {
				isFullscreen = true;
				listener.fullScreen(isFullscreen);
				fullscreen.setText(2131165404);
			}
		}};
}
