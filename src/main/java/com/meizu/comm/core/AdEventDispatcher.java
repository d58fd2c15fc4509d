/*
 * Process-wide event bus for ad load and display events. dispatchEvent routes codes 10 to 12 to
 * each listener's onEvent and codes 13 to 16 to onError, building a fresh AdEvent for each
 * listener; any other code is dropped. The three-argument overload first fills the description
 * from a fixed label table.
 */
package com.meizu.comm.core;

import java.util.HashSet;
import java.util.Set;

public class AdEventDispatcher {

    /**
     * A HashSet, so adding the same listener twice keeps a single entry; nothing here removes
     * listeners.
     */
    private Set<AdEventListener> listeners = new HashSet<>();

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * dispatcher lazily under the JVM's class-initialization locking.
     */
    static class InstanceHolder{
        private static AdEventDispatcher INSTANCE = new AdEventDispatcher();
    }

    public static AdEventDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addListener(AdEventListener listener){
        if(listener != null){
            listeners.add(listener);
        }
    }

    public void dispatchEvent(String adKey,String ourBlockId,int eventCode,String desc){
        switch (eventCode){
            case 10:
            case 11:
            case 12:
                notifyLoadEvent(adKey,ourBlockId,eventCode,desc);
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                notifyDisplayEvent(adKey,ourBlockId,eventCode,desc);
                break;
            default:
                break;
        }
    }

    public void dispatchEvent(String adKey,String ourBlockId,int eventCode){
        // Codes without a label keep "" and then reach the four-argument dispatchEvent, which
        // drops them. Example: 15 becomes "AD_CLICKED" and goes to onError.
        String desc = "";
        switch (eventCode){
            case 11:
                desc = "LOAD_SUCCESSFUL";
                break;
            case 12:
                desc = "LOAD_FAILED";
                break;
            case 13:
                desc = "DISPLAY_SUCCESSFUL";
                break;
            case 14:
                desc = "DISPLAY_FAILED";
                break;
            case 15:
                desc = "AD_CLICKED";
                break;
            case 16:
                desc = "DISMISS";
                break;
            case 10:
                desc = "LOAD_START";
                break;
            default:
                break;
        }
        dispatchEvent(adKey,ourBlockId,eventCode,desc);
    }

    private void notifyLoadEvent(String adKey,String ourBlockId,int eventCode,String desc){
        // Load events turn a null description into ""; display events pass it on unchanged.
        if(desc == null){
            desc = "";
        }
        for(AdEventListener listener :listeners){
            listener.onEvent(new AdEvent(adKey,ourBlockId,eventCode,desc));
        }
    }

    private void notifyDisplayEvent(String adKey,String ourBlockId,int eventCode,String desc){
        for(AdEventListener listener :listeners){
            listener.onError(new AdEvent(adKey,ourBlockId,eventCode,desc));
        }
    }

    /**
     * An inner class rather than a static one, so each AdEvent belongs to a dispatcher; its
     * constructor is package-private.
     */
    public class AdEvent {
        private String adId;
        private String placementId;
        private int eventType;
        private String message;

        AdEvent(String adId, String placementId, int eventType, String message) {
            this.adId = adId;
            this.placementId = placementId;
            this.eventType = eventType;
            this.message = message;
        }

        public int getEventType() {
            return eventType;
        }

        public String getAdId() {
            return adId;
        }

        public String getPlacementId() {
            return placementId;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface AdEventListener{
        void onEvent(AdEvent adEvent);
        void onError(AdEvent adEvent);
    }
}
