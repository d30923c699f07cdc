/*
 * Turns taps on the player surface into two gestures. A lone tap toggles the controller after a
 * 500 ms wait, and a second tap inside that wait starts a double-tap seek toward the touched side.
 * tapCount links them: onTouch raises it, the delayed toggle backs off once it is above zero,
 * seekOnTap derives the seek distance from it, and hideSeekOverlayTask returns it to -1 after 500
 * ms without taps, then seeks and resumes playback. Three handlers time the toggle, the seek
 * commit and a 3 s controller auto-hide, which scrolling the controls strip restarts.
 */
package app.ads;

import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import brivelin.app.lee.NewExoAct;
import brivelin.app.lee.R;

    public class SeekTouchListener implements View.OnTouchListener {

    /**
     * -1 means idle; the first tap raises it to 0 and each following tap adds one, so a value of n
     * gives n seek steps of 10 s.
     */
    public int tapCount = -1;
    /**
     * Seek target in ms that hideSeekOverlayTask applies; -1 means none has been computed in this
     * sequence.
     */
    public long pendingSeekPosition = -1L;
    /**
     * Position the current step sequence counts from; it stays -1 until the first counted tap
     * reads the player position.
     */
    public long seekBasePosition = -1L;
    public long durationMs = -1L;
    /**
     * 0 before any seek tap, 1 for rewind, 2 for forward; compared on each tap to detect a
     * reversal.
     */
    public int seekDirection = 0;
	/**
	 * Set at the start of a sequence so that playback paused for seeking can be resumed when the
	 * overlay hides.
	 */
	public boolean wasPlaying;
    public NewExoAct activity;
	public Handler mainHandler;
	public Handler seekHandler;
	public Handler controllerHandler;

	public ViewGroup backContainer;
    public View forwardContainer;
    public View rewindContainer;
    public TextView forwardText;
    public TextView rewindText;
    public View controllerView;

	public SeekTouchListener (NewExoAct activity) {
		
		this.activity = activity;
		// The no-argument Handler binds to the constructing thread's Looper, so this object must
		// be built on a thread that has one, such as the UI thread.
		mainHandler = new Handler();
		seekHandler = new Handler();
		controllerHandler = new Handler();
		
		HorizontalScrollView controlsScrollView = activity.findViewById(R.id.papp_id_exo_controller_cont);
		
		// View.setOnScrollChangeListener exists only from API 23; older devices fall back to the
		// tree-wide callback, which fires for any scroll in the window.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			controlsScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
					@Override
					public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						restartHideTimer();
					}
				});
		else {
			controlsScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						restartHideTimer();
					}
				});
		}
		
        backContainer = activity.findViewById(R.id.papp_id_exo_back_cont);
        forwardContainer = activity.findViewById(R.id.papp_id_exo_forward_cont);
        rewindContainer = activity.findViewById(R.id.papp_id_exo_rewind_cont);
        forwardText = activity.findViewById(R.id.papp_id_exo_forward_text);
        rewindText = activity.findViewById(R.id.papp_id_exo_rewind_text);
        controllerView = activity.findViewById(R.id.papp_ui_exo_controller);
    }

	public final Runnable hideSeekOverlayTask = new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms after the last seek tap because seekOnTap reposts it on every tap;
				// clearing the count ends the sequence, so the next tap counts as a first tap
				// again.
				tapCount = -1;
				scheduleHideController();
                forwardContainer.setVisibility(View.GONE);
                rewindContainer.setVisibility(View.GONE);
				if(pendingSeekPosition >= 0)
					activity.player.seekTo(pendingSeekPosition);
				// togglePlayPause undoes the pause applied at the start of the sequence.
				if(wasPlaying)
					activity.controls.togglePlayPause();
			}
		};
	
    /**
     * Reached through activity.touchListener, so that field must already hold this listener. The
     * immersive flags hide the status and navigation bars, and the layout flags keep content laid
     * out as if the bars were hidden, so toggling does not shift the video.
     */
    public static void hideControls(NewExoAct activity) {
        activity.touchListener.controllerView.setVisibility(View.INVISIBLE);
        activity.touchListener.backContainer.setVisibility(View.INVISIBLE);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


    /**
     * Keeps only the layout flags, so the bars reappear over content that stays in place.
     */
    public static void showControls(NewExoAct activity) {
        activity.touchListener.controllerView.setVisibility(View.VISIBLE);
        activity.touchListener.backContainer.setVisibility(View.VISIBLE); activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

	/* CONTROL VISIBILITY LOGIC */
    public final Runnable hideControllerTask = new Runnable() {
			@Override
			public void run() {
				// Checked when the task runs because a tap may already have hidden the controls
				// before the 3 s delay ran out.
				if(isControllerVisible())
					hideControls(activity);
			}
		};
    
	/* CONTROL VISIBILITY LOGIC */
    public void restartHideTimer() {
        // Removing the pending post first makes the 3 s countdown start over, rather than letting
        // an earlier post fire sooner.
        controllerHandler.removeCallbacks(hideControllerTask);
        controllerHandler.postDelayed(hideControllerTask, 3000);
    }
	
	public boolean isControllerVisible() {
        return controllerView.getVisibility() == View.VISIBLE;
    }
	
	/**
	 * Unlike restartHideTimer, this does not clear an earlier post, so a hide already queued still
	 * runs at its own time.
	 */
	public void scheduleHideController() {
        controllerHandler.postDelayed(hideControllerTask, 3000);
    }

    public void cancelHideController() {
        controllerHandler.removeCallbacks(hideControllerTask);
    }
	
	public Runnable resetTapCountTask = new Runnable() {
			@Override
			public void run() {
				tapCount = -1;
			}
		};

    /**
     * Counts taps with a 500 ms reset window posted on the view: the first tap sets 1, each
     * further tap within 500 ms of the last adds one, and the window closing puts the count back
     * to -1.
     */
    public void registerTap(View view) {
        if (tapCount > 0) {
            tapCount++;
        } else {
            tapCount = 1;
        }
        view.removeCallbacks(resetTapCountTask);
        view.postDelayed(resetTapCountTask, 500L);
    }

    public void seekOnTap(int viewId) {

        // Reposting pushes the commit back 500 ms on every tap, so the seek is applied only once
        // tapping stops.
        seekHandler.removeCallbacks(hideSeekOverlayTask);
        seekHandler.postDelayed(hideSeekOverlayTask, 500L);

        if (tapCount == 1) {
            // Begin a new fling sequence
            seekDirection = 0;
            pendingSeekPosition = -1L;
            seekBasePosition = -1L;

			if(activity.isPlaying())
				wasPlaying = true;
			else
				wasPlaying = false;

            // Playback is paused while stepping so the position stays fixed until the target is
            // applied.
            if (wasPlaying) {
                activity.controls.togglePlayPause();
            }

            // Read once per sequence; if the duration is not positive, everything below is skipped
            // and only the overlay timer runs.
            durationMs = activity.player.getDuration();
        }
        if (durationMs > 0) {
            // Only the first counted tap reads the player; later taps keep the same base, so each
            // tap measures its distance from one fixed point.
            if (seekBasePosition == -1L) {
                seekBasePosition = activity.player.getCurrentPosition();
            }

            // Any view other than the right touch zone counts as rewind.
            int currentDirection = (viewId == R.id.papp_id_exo_touchr) ? 2 : 1;

            // If user reverses direction mid-fling, treat as a new fling
            if (tapCount > 1 && seekDirection != currentDirection) {
                // Example: with a base of 60000 ms, two right taps give 70000 and then 80000; a
                // left tap then restarts at one step from 80000, giving 70000.
                tapCount = 1; // restart step sequence
                seekBasePosition = pendingSeekPosition; // continue from previous seek target
            }
            seekDirection = currentDirection;
			
			// Computed in int and widened to long, so tap 3 gives 30000 ms from the base, not 10 s
			// past the previous target.
			long distance = 10 * 1000 * tapCount;

            if (currentDirection == 2) {
                // Forward seek
				long distanceTraveled = 0;

                // Clamped to the duration, and a clamped seek leaves the label at 0: with a base
                // of 50000, a duration of 55000 and one tap, the target becomes 55000 and the
                // label reads 0 seconds.
                pendingSeekPosition = seekBasePosition + distance;
                if (pendingSeekPosition >= durationMs) {
                    pendingSeekPosition = durationMs;
                } else {
                    distanceTraveled = distance;
                }
                if (forwardContainer.getVisibility() != View.VISIBLE) {
                    forwardContainer.setVisibility(View.VISIBLE);
                }
                if (rewindContainer.getVisibility() != View.GONE) {
                    rewindContainer.setVisibility(View.GONE);
                }
                // The label shows the total distance from the base, not only the last step.
                forwardText.setText(((distanceTraveled) / 1000) + " seconds");
            } else {
				long distanceTraveled = 0;
				
                // Clamped at 0; a clamped rewind also shows 0 seconds.
                pendingSeekPosition = seekBasePosition - distance;
                if (pendingSeekPosition < 0) {
                    pendingSeekPosition = 0;
                } else {
                    distanceTraveled = distance;
                }
                if (rewindContainer.getVisibility() != View.VISIBLE) {
                    rewindContainer.setVisibility(View.VISIBLE);
                }
                if (forwardContainer.getVisibility() != View.GONE) {
                    forwardContainer.setVisibility(View.GONE);
                }
                rewindText.setText(((distanceTraveled) / 1000) + " seconds");
            }

            // Sync thumb to the current pending target (not the raw backend position)
            float progress = pendingSeekPosition / (durationMs * 1.0f);
            // progress is the target over the duration, e.g. 30000 of 120000 gives 0.25; that
            // fraction is scaled across thumbRange and offset by thumbMinX to place the thumb.
            SeekPreviewController seekPreviewController = activity.dragHandler;
            float thumbX = progress * seekPreviewController.thumbRange;
			
            activity.dragView.setX( thumbX + seekPreviewController.thumbMinX);
            // formatTime clears the shared formatBuffer before it writes the new time.
            activity.dragHandler.currentTimer.setText(PlayerUtils.formatTime(activity.formatBuffer, activity.formatter, pendingSeekPosition));
        }
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true for DOWN keeps the gesture's later events, including UP, coming to
            // this listener.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Post-increment: the first tap moves -1 to 0 and schedules the toggle; a second
                // tap within 500 ms moves it to 1, which both cancels the toggle and starts
                // seeking.
                if (tapCount++ == -1) {
					mainHandler.postDelayed(new Runnable() {
							public void run() {
								// A later tap has raised the count above 0, so this tap belonged
								// to a seek and the toggle is dropped.
								if(tapCount > 0) return;
								tapCount = -1;
								cancelHideController();
								if(isControllerVisible())
									hideControls(activity);
								else {
									showControls(activity);
									scheduleHideController();
								}
							}
						}, 500L);
                } else {
                    // Each tap after the first pushes the controller's auto-hide back another 3 s.
                    restartHideTimer();
                    if (tapCount > 0) {
                        seekOnTap(view.getId());
                    }
                }
                break;
            // Other actions are not consumed.
            default:
                return false;
        }
        return true;
    }
}
