package com.meizu.ads.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.meizu.comm.core.ActivityDelegate;
import com.meizu.comm.core.DelegateRegistry;

/**
 * Hosts the screen named by the "targetActivity" extra (see DelegateRegistry); finishes at once
 * when there is none. The screen sets the content view and the window style itself.
 */
public class DelegateActivity extends FragmentActivity {

    private ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the intent names no screen, and the Activity then finishes without a
        // content view.
        delegate = DelegateRegistry.getInstance().createDelegate(getIntent());
        if (delegate == null) {
            finish();
            return;
        }
        // The screen is attached before its onCreate so that it can set its content view on this
        // Activity.
        delegate.attachActivity(this);
        delegate.onCreate(savedInstanceState);
    }

    /**
     * The screen's answer is returned as is: a false for BACK keeps the key from reaching
     * onBackPressed, so the screen closes only through its own close button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (delegate != null) {
            return delegate.onKeyDown(keyCode, event);
        }
        // Without a screen the default key handling applies, so BACK works as usual.
        return super.onKeyDown(keyCode, event);
    }
}
