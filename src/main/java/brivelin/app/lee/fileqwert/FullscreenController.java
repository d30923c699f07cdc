/*
 * Toggles the image viewer's header on single taps. When a navigation bar is present, it also
 * reapplies system UI visibility flags based on the last reported system bar state.
 */
package brivelin.app.lee.fileqwert;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class FullscreenController
{
	
	/**
	 * Holds "idle", "shown" or "hide". It stays "idle" unless the constructor registered the
	 * visibility listener.
	 */
	public String systemUiState = "idle";
	
	public class TapListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning true from onDown lets GestureDetector go on to report the single tap.
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			if (activity != null)
			{
				String state = systemUiState;
				// The state is reset before acting, so a later tap with no new visibility report
				// only toggles the header.
				systemUiState = "idle";
				if (state.equals("hide"))
				{
					activity.getWindow().getDecorView().setSystemUiVisibility(1792);
				}
				else if (state.equals("shown"))
				{
					activity.getWindow().getDecorView().setSystemUiVisibility(5894);
				}
				activity.headerLayout.setVisibility(activity.headerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
			return true;
		}
	}
	
	public FileqwertFolderActivityImageViewerQw activity;
	
	public FullscreenController(Object act, boolean hasNavigationBar)
	{
		this.activity = (FileqwertFolderActivityImageViewerQw)act;
		if (hasNavigationBar)
		{
			Activity a = (Activity)act;
			a.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					systemUiState = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ? "shown" : "hide";	
				}
			});	
		}
	}
}
