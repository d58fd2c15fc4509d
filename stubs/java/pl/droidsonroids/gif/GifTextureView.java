// Stand-in for the GIF view class the Toutiao (Pangle) ad SDK 2.5.2.6 requires: looked up by name only, so it has no members.
package pl.droidsonroids.gif;

/**
 * Unlike the library class, which extends TextureView, this one is a plain Object.
 */
public class GifTextureView {
}
