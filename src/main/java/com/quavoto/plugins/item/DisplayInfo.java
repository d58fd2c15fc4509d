package com.quavoto.plugins.item;

/**
 * Display settings the host passes when playing a banner.
 */
public class DisplayInfo {
}
