/*
 * Lets a screen be written as an ActivityDelegate instead of an Activity: attachActivity stores
 * the host, and finish, setContentView, getApplicationContext and getSupportFragmentManager
 * forward to it, while every lifecycle, menu, key, touch and window callback is an empty default
 * that a subclass overrides as needed. attachActivity has to run before any forwarding method or
 * host getter is used; until then host is null, the getters return null and the forwarding methods
 * throw NullPointerException.
 */
package com.meizu.comm.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.meizu.comm.core.ActivityDelegate;

/**
 * Base of a screen run as a plain class inside DelegateActivity: the host Activity is handed
 * over by attachActivity, and the screen reaches it through getHostContext() / getHostActivity() and the forwarding methods.
 * Every callback does nothing and reports "not consumed" until a subclass overrides it.
 */
public abstract class BasePluginActivity implements ActivityDelegate {

    /**
     * Set only by attachActivity; a second call replaces the earlier host, so the forwarding
     * methods act on the Activity passed last.
     */
    private Activity host;

    @Override
    public void attachActivity(Activity activity) {
        // There is no null check, so passing null puts the delegate back in its unattached state.
        host = activity;
    }

    /**
     * The host as a Context.
     */
    protected Context getHostContext() {
        return host;
    }

    /**
     * The host Activity.
     */
    protected Activity getHostActivity() {
        return host;
    }

    public void finish() {
        // The delegate is not an Activity itself, so ending the screen means ending the host.
        host.finish();
    }

    public void setContentView(View view) {
        // Replaces the host's whole content; the delegate has no view hierarchy apart from the
        // host's window.
        host.setContentView(view);
    }

    /**
     * The host is a support FragmentActivity (DelegateActivity).
     */
    public FragmentManager getSupportFragmentManager() {
        // A host that is not a FragmentActivity makes this cast throw ClassCastException.
        return ((FragmentActivity) host).getSupportFragmentManager();
    }

    public Context getApplicationContext() {
        return host.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onMultiWindowModeChanged(boolean state, Configuration configuration) {
    }

    @Override
    public void onBackPressed() {
    }
}
