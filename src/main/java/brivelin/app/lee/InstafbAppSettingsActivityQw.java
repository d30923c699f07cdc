/*
 * Settings screen that shows a vertical list driven by SettingsAdapter and overlays a license
 * fragment in a separate container when a library entry is clicked. Back navigation first pops
 * that fragment and sets the container height to 0 once the last entry is gone. Only when no
 * fragment is left does the back press go to ExitHelper. The toolbar's up arrow finishes the
 * activity directly.
 */
package brivelin.app.lee;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads.LicenseFragment;
import app.ads.SettingsAdapter;

public class InstafbAppSettingsActivityQw extends AppCompatActivity {

	public RecyclerView recyclerView;
	public SettingsAdapter adapter;
	public FrameLayout fragmentContainer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instafb_app_settings_qw);
		
		AdManager.showAds(this,null,false);
		
		recyclerView = findViewById(R.id.app_settings_rv);
		fragmentContainer = findViewById(R.id.app_settings_fragment);
		
		setSupportActionBar(findViewById(R.id.app_settings_toolbar));
		// getSupportActionBar returns non-null only because setSupportActionBar ran just before,
		// so swapping these two lines would throw NullPointerException.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
		adapter = new SettingsAdapter(this);
		recyclerView.setAdapter(adapter);
	}
	
	/**
	 * The view argument is ignored and the method only pops a fragment, the same way back
	 * navigation does.
	 */
	public void frag_back(final View v) {
		popFragment();
	}
	
	public void libraries_click(final View v) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		final Fragment fragment = new LicenseFragment();
		final Bundle args = new Bundle();
		args.putInt("bundle_view_id",v.getId());
		// The clicked view must be a TextView because its text becomes the fragment title. Any
		// other view type throws ClassCastException here.
		args.putString("bundle_title",((TextView)v).getText().toString());
		fragment.setArguments(args);
		// replace swaps out whatever fragment the container holds, and the back-stack entry lets
		// popFragment undo the change.
		transaction.replace(R.id.app_settings_fragment,fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
		// A popped fragment consumes the back press, so the activity stays open until the stack is
		// empty.
		if (popFragment()) {
			return;
		} else {
			ExitHelper.handleBackPressed(this);
		}
    }
	
	// Pops the top fragment and collapses the container once the stack is empty.
	public boolean popFragment() {
		boolean result = false;
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final int stackCount = fragmentManager.getBackStackEntryCount();
		if (stackCount > 0) {
			fragmentManager.popBackStack();
			// The count was read before the pop, so a value of 1 means this pop empties the stack.
			if (stackCount == 1) {
				ViewGroup.LayoutParams lp = fragmentContainer.getLayoutParams();
				lp.height = 0;
			}
			result = true;
		}
		return result;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
        int id = item.getItemId();
        // True is returned for every item, so no item falls through to the superclass handler.
        if (id == android.R.id.home ) finish();
        return true;
    }
}
