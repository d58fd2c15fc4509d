/*
 * Single callback that CloseableBannerView fires after its close button is clicked.
 */
package com.meizu.comm.core;

interface CloseListener {
    void onClose();
}
