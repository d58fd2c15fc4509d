// Stand-in for the GDT (Tencent Ads) SDK 4.110.980: looked up by name only, so it has no members.
package com.qq.e.ads.interstitial;

public class InterstitialAD {
}
