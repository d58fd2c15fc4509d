// Stand-in for the Uniplay SDK 6.1.4 (com.uniplay.adsdk): only the members this project calls.
package com.uniplay.adsdk;

/** Looked up by name only. */
public class AdNative {
}
