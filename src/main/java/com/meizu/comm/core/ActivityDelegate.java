/*
 * Declares the callbacks a delegate object receives in place of a hosting Activity, mirroring the
 * Activity lifecycle, input, menu and window hooks one for one. DelegateRegistry.createDelegate
 * builds implementations reflectively from registered classes and casts them to this type, so each
 * registered class must implement it and expose an accessible no-argument constructor.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public interface ActivityDelegate {
	/**
	 * Supplies the hosting Activity, which a delegate built through its no-argument constructor
	 * does not otherwise receive from this interface.
	 */
	void attachActivity(Activity activity);

	void onCreate(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle outState);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onRestart();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	boolean onTouchEvent(MotionEvent event);

	boolean onCreateOptionsMenu(Menu menu);

	boolean onOptionsItemSelected(MenuItem item);

	void onOptionsMenuClosed(Menu menu);

	void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo);

	boolean onContextItemSelected(MenuItem item);

	void onContextMenuClosed(Menu menu);

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	void onAttachedToWindow();

	void onDetachedFromWindow();

	void onWindowAttributesChanged(WindowManager.LayoutParams params);

	void onWindowFocusChanged(boolean hasFocus);

	void onMultiWindowModeChanged(boolean state, Configuration configuration);

	void onBackPressed();
}
