/*
 * Declares destroy, which the banner platforms use to tear down their views.
 */
package com.meizu.comm.core;

public interface DestroyListener {

    void destroy();
}
