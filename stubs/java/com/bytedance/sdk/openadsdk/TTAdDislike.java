// Stand-in for the Toutiao (Pangle) ad SDK 2.5.2.6: only the members this project calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
