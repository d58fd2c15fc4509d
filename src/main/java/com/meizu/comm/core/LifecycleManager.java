/*
 * Receives Android activity lifecycle callbacks once it is registered with the Application. It
 * keeps weak references to activities between resume and stop. The first resume when none are
 * started calls onForeground, and the stop that empties the list calls onBackground, on every
 * ForegroundListener. The lifecycles of activities registered as splash or video activities are
 * forwarded to SplashAdStrategy and RewardVideoPlatformRegistry. bindListener lets one listener
 * per activity receive a chosen set of LifecycleEvents.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LifecycleManager implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    private static final String TAG = "LYLAds-LifecycleManager";

    /**
     * Only stored and returned; no callback here reads it.
     */
    private volatile boolean enabled = false;
    /**
     * Weak references let finished activities be garbage collected. Cleared entries are pruned
     * lazily by containsActivity and removeActivity.
     */
    private ArrayList<WeakReference<Activity>> startedActivities = new ArrayList<>();
    private ArrayList<WeakReference<Activity>> pendingActivities;
    /**
     * Null until the first registration; the helpers accept a null list and treat it as empty.
     */
    private ArrayList<WeakReference<Activity>> splashActivities;
    private ArrayList<WeakReference<Activity>> videoActivities;
    private HashSet<ForegroundListener> foregroundListeners = new HashSet<>();
    /**
     * Keyed by the Activity itself. This strong reference lasts until onActivityDestroyed removes
     * the entry or reset clears the map.
     */
    private Map<Activity, ActivityBinding> activityListeners;
    private static LifecycleManager instance;

    private LifecycleManager() {}

    public static LifecycleManager getInstance() {
        if (instance == null) {
            synchronized (LifecycleManager.class) {
                if (instance == null) {
                    instance = new LifecycleManager();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Scans in order, removing cleared references as it passes them, and stops at the first match,
     * so cleared entries after the match stay until a later scan. Returns false for a null list or
     * a null activity.
     */
    private static boolean containsActivity(List<WeakReference<Activity>> activityList, Activity activity) {
        boolean contains = false;
        if (activityList != null && activity != null) {
            Iterator<WeakReference<Activity>> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                Activity target = reference.get();
                if (reference.get() == null) {
                    iterator.remove();
                    continue;
                } else if (target.equals(activity)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Unlike containsActivity, this walks the whole list and drops every match and every cleared
     * reference.
     */
    private static void removeActivity(ArrayList<WeakReference<Activity>> activityList, Activity activity) {
        if (activityList == null || activity == null) {
            return;
        }

        Iterator<WeakReference<Activity>> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            Activity target = reference.get();
            if (reference.get() == null) {
                iterator.remove();
                continue;
            }
            if (target.equals(activity)) {
                iterator.remove();
            }
        }
    }

    public void registerVideoActivity(Activity activity) {
        if (activity != null) {
            boolean isFinishingOrDestroyed = false;
            // Activity.isDestroyed exists only from API 17, so older devices are checked with
            // isFinishing alone.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                isFinishingOrDestroyed =  activity.isDestroyed() || activity.isFinishing();
            }else {
                isFinishingOrDestroyed = activity.isFinishing();
            }
            if (!isFinishingOrDestroyed) {
                if (videoActivities == null) {
                    videoActivities = new ArrayList<>();
                    videoActivities.add(new WeakReference<>(activity));
                } else {
                    // A second registration of the same activity is ignored, so each activity
                    // appears once.
                    if (containsActivity(videoActivities, activity)) {
                        DebugLog.verbose(TAG, "Activity already exist.");
                    } else {
                        videoActivities.add(new WeakReference<>(activity));
                    }
                }
            } else {
                DebugLog.warn(TAG,
                    "Failed to register video play activity, activity is destroyed or finishing.");
            }
        } else {
            DebugLog.warn(TAG, "Failed to register video play activity, activity is null.");
        }
    }

    /**
     * Same rules as registerVideoActivity, applied to the list read by the splash branches of the
     * resume, pause, stop and destroy callbacks.
     */
    public void registerSplashActivity(Activity activity) {
        if (activity != null) {
            boolean isFinishingOrDestroyed = false;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                isFinishingOrDestroyed = activity.isDestroyed() || activity.isFinishing();
            }else {
                isFinishingOrDestroyed = activity.isFinishing();
            }
            if (!isFinishingOrDestroyed) {
                if (splashActivities == null) {
                    splashActivities = new ArrayList<>();
                    splashActivities.add(new WeakReference<>(activity));
                } else  {
                    if (containsActivity(splashActivities, activity)) {
                        DebugLog.verbose(TAG, "Activity already exist.");
                    } else {
                        splashActivities.add(new WeakReference<>(activity));
                    }
                }
            } else {
                DebugLog.warn(TAG,
                    "Failed to register splash activity, activity is destroyed or finishing.");
            }
        } else {
            DebugLog.warn(TAG, "Failed to register splash activity, activity is null.");
        }
    }

    public void bindListener(Activity activity, Set<LifecycleEvent> eventSet,
        LifecycleListener listener) {
        if (activityListeners == null) {
            activityListeners = new HashMap<>();
        }
        // One binding per activity; a second call replaces the first. A null event set means the
        // binding never fires, because every callback checks events for null.
        activityListeners.put(activity, new ActivityBinding(eventSet, listener));
    }

    /**
     * Add a foreground listener.
     */
    public void addForegroundListener(ForegroundListener listener) {
        if (listener != null) {
            // A HashSet, so a listener added twice is notified once and a single remove drops it.
            this.foregroundListeners.add(listener);
        }
    }

    /**
     * Remove a foreground listener.
     */
    public void removeForegroundListener(ForegroundListener listener) {
        if (listener != null) {
            foregroundListeners.remove(listener);
        }
    }

    /**
     * Synchronized with notifyForeground and notifyBackground, so the listener set is not cleared
     * in the middle of a notification. Nulling instance makes the next getInstance build a fresh
     * manager; callers still holding this one keep the emptied object.
     */
    public synchronized void reset() {
        foregroundListeners.clear();
        startedActivities.clear();
        if (splashActivities != null) {
            splashActivities.clear();
        }
        if (pendingActivities != null) {
            pendingActivities.clear();
        }
        if (videoActivities != null) {
            videoActivities.clear();
        }
        if (activityListeners != null) {
            activityListeners.clear();
        }
        instance = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each lifecycle callback delivers its event only when the activity has a binding whose
        // set contains that event; other events for that activity are ignored.
        if (activityListeners != null && activityListeners.containsKey(activity)) {
            ActivityBinding binding = activityListeners.get(activity);
            if (binding != null &&
                binding.events != null && binding.events.contains(LifecycleEvent.ON_CREATE)) {
                binding.listener.onLifecycleEvent(LifecycleEvent.ON_CREATE);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activityListeners != null && activityListeners.containsKey(activity)) {
            ActivityBinding binding = activityListeners.get(activity);
            if (binding != null && binding.events != null && binding.events
                .contains(LifecycleEvent.ON_START)) {
                binding.listener.onLifecycleEvent(LifecycleEvent.ON_START);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activityListeners != null && activityListeners.containsKey(activity)) {
            ActivityBinding binding = activityListeners.get(activity);
            if (binding != null && binding.events != null && binding.events
                .contains(LifecycleEvent.ON_RESUME)) {
                binding.listener.onLifecycleEvent(LifecycleEvent.ON_RESUME);
            }
        }

        // Checked before this activity is added: with nothing started, this resume is the app's
        // return to the foreground. Example: with A resumed and B launched, Android resumes B
        // before stopping A. The list holds A when B resumes and holds B when A stops, so neither
        // transition fires.
        if (startedActivities.size() == 0) {
            DebugLog.verbose(TAG, "The application is coming to the foreground.");
            notifyForeground();
        }
        // Guarded so that repeated resumes without a stop add the activity only once.
        if (!containsActivity(startedActivities, activity)) {
            startedActivities.add(new WeakReference<>(activity));
        }

        // containsActivity returns false for a null list, so these branches are skipped until a
        // splash or video activity is registered.
        if (containsActivity(splashActivities, activity)) {
            SplashAdStrategy.getInstance().onResume();
        }

        if (containsActivity(videoActivities, activity)) {
            RewardVideoPlatformRegistry.getInstance().pauseAll();
        }
    }

    /**
     * A listener that adds or removes foreground listeners from inside onForeground changes the
     * HashSet during iteration, and the iterator then throws ConcurrentModificationException.
     */
    private synchronized void notifyForeground() {
        Iterator<ForegroundListener> listenerIterator = foregroundListeners.iterator();
        ForegroundListener listener;
        while (listenerIterator.hasNext()) {
            listener = listenerIterator.next();
            listener.onForeground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activityListeners != null && activityListeners.containsKey(activity)) {
            ActivityBinding binding = activityListeners.get(activity);
            if (binding != null && binding.events != null && binding.events
                .contains(LifecycleEvent.ON_PAUSE)) {
                binding.listener.onLifecycleEvent(LifecycleEvent.ON_PAUSE);
            }
        }

        if (containsActivity(videoActivities, activity)) {
            RewardVideoPlatformRegistry.getInstance().resumeAll();
        }

        if (containsActivity(splashActivities, activity)) {
            SplashAdStrategy.getInstance().onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activityListeners != null && activityListeners.containsKey(activity)) {
            ActivityBinding binding = activityListeners.get(activity);
            if (binding != null && binding.events != null && binding.events
                .contains(LifecycleEvent.ON_STOP)) {
                binding.listener.onLifecycleEvent(LifecycleEvent.ON_STOP);
            }
        }

        // Removal comes before the size check, so the stop of the last started activity is what
        // empties the list and signals the background.
        removeActivity(startedActivities, activity);

        if (startedActivities.size() == 0) {
            DebugLog.verbose(TAG, "The application is coming into the background.");
            notifyBackground();
        }

        if (containsActivity(splashActivities, activity)) {
            SplashAdStrategy.getInstance().markStopped();
        }
    }

    private synchronized void notifyBackground() {
        Iterator<ForegroundListener> listenerIterator = foregroundListeners.iterator();
        ForegroundListener listener;
        while (listenerIterator.hasNext()) {
            listener = listenerIterator.next();
            listener.onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activityListeners != null && activityListeners.containsKey(activity)) {
            // The binding is removed before dispatch, so ON_DESTROY fires once and the map
            // releases the activity.
            ActivityBinding binding = activityListeners.remove(activity);
            if (binding != null && binding.events != null && binding.events
                .contains(LifecycleEvent.ON_DESTROY)) {
                binding.listener.onLifecycleEvent(LifecycleEvent.ON_DESTROY);
            }
        }

        // Destroyed activities stay in the video and splash lists until their references are
        // cleared and a later scan prunes them.
        if (containsActivity(videoActivities, activity)) {
            RewardVideoPlatformRegistry.getInstance().destroyAll();
        }

        if (containsActivity(splashActivities, activity)) {
            SplashAdStrategy.getInstance().destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        // Only logs; nothing is released here.
        DebugLog.warn(TAG,
            "The application memory is in crisis, you need to do something for free it.");
    }

    public enum LifecycleEvent {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }

    class ActivityBinding {

        Set<LifecycleEvent> events;
        LifecycleListener listener;

        ActivityBinding(Set<LifecycleEvent> events, LifecycleListener listener) {
            this.events = events;
            this.listener = listener;
        }
    }

    public interface LifecycleListener {

        void onLifecycleEvent(LifecycleEvent event);
    }
}
