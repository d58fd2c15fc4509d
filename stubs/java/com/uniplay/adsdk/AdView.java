// Stand-in for the Uniplay SDK 6.1.4 (com.uniplay.adsdk): looked up by name only, so it has no members.
package com.uniplay.adsdk;

public class AdView {
}
