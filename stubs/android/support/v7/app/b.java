/*
 * Stand-in for the support library's action bar activity, which no registry here serves; the
 * names b() and c() are kept as the app's code gives them. A plain Activity that shows the up
 * arrow where the manifest names a parent, and keeps an object across a configuration change:
 * b() gives it, and c() returns what b() gave before the change.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

public class b extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null && getParentActivityIntent() != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	// The object to keep across a configuration change, none unless a subclass gives one
	public Object b() {
		return null;
	}

	// What b() gave before the configuration change
	public Object c() {
		return getLastNonConfigurationInstance();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return b();
	}
}
