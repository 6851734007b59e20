/*
 * Tracks the app's activities in a static stack filled by lifecycle callbacks. onActivityCreated
 * pushes, and onActivityDestroyed removes. Start and stop events keep a count that shows whether
 * the app is in the foreground. Static helpers read or finish activities by position or class,
 * where index 0 is the bottom and the last element is the top. Only activities created after an
 * instance is registered as lifecycle callbacks are tracked, and all instances share the same
 * static state.
 */
package com.valrivel.commonmodel.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syvovan.commonlib.screen.Density;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用程序Activity管理类
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * 应用启动的前台Activity个数，用于判断应用在前台还是后台
     */
    private static AtomicInteger foregroundCount = new AtomicInteger(0);

    /**
     * activity堆栈
     */
    private static final Stack<Activity> activityStack = new Stack<>();

    /**
     * 获取当前Activity管理中的Activity个数
     */
    public static int getActivityStackSize() {
        return activityStack.size();
    }

    private static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public static Activity getCurrentActivity() {
        if (activityStack.size() < 1) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 获取当前Activity上一个Activity
     */
    public static Activity getLastActivity() {
        if (activityStack.size() < 2) {
            return null;
        }
        // The entry just below the top: with three activities this is index 1.
        return activityStack.get(activityStack.size() - 2);
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public static void finishActivity() {
        if (activityStack.size() < 1) {
            return;
        }
        finishActivity(activityStack.lastElement());
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Activity activity) {
        // An activity that is not in the stack is neither removed nor finished. The isFinishing
        // check avoids calling finish a second time.
        if (activity != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public static void finishActivity(Class<?> cls) {
        // Removal goes through the iterator so the loop can continue. Only exact classes match, so
        // subclasses are left alone, and every matching instance is finished.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (cls.equals(activity.getClass())) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * 返回指定类名的是第一个（底下的）
     */
    public static int indexOfActivity(Class<?> cls) {
        // Counts up from the bottom. For a stack [A, B, A], indexOfActivity(A) returns 0 and
        // lastOfActivity(A) returns 2.
        int index = 0;
        for (Activity activity : activityStack) {
            if (cls.equals(activity.getClass())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * 返回指定类名的最后一个（最上面一个）
     */
    public static int lastOfActivity(Class<?> cls) {
        ListIterator<Activity> iterator = activityStack.listIterator(activityStack.size());
        // The index starts at the top and counts down as the iterator walks down from the top, so
        // the result is the stack position of the topmost match.
        int index = activityStack.size() - 1;
        while (iterator.hasPrevious()) {
            Activity activity = iterator.previous();

            if (cls.equals(activity.getClass())) {
                return index;
            }
            index--;
        }
        return -1;
    }

    /**
     * 获得第x个Activity
     */
    public static Activity getActivityAt(int x) {
        // A negative x or an x of size or more returns null instead of throwing.
        if (activityStack.size() > x && x >= 0) {
            return activityStack.get(x);
        }
        return null;
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity() {
        // All activities are finished bottom to top before a single clear, so indexes stay valid
        // during the loop.
        int cycleTimes = activityStack.size();
        for (int i = 0; i < cycleTimes; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 结束除当前Activity以外所有的activity
     */
    public static void finishOtherActivity() {
        if (activityStack == null) {
            return;
        }
        // For a stack [A, B, C], A and B are finished and removed, and C stays because it remains
        // the top on every pass.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // The current activity is looked up again on every pass; only that instance is kept.
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null && currentActivity != activity) {
                iterator.remove();
                activity.finish();
            }
        }
    }


    /**
     * 判断是否在前台
     */
    public static boolean judgeAppInForeground() {
        // The count rises on each start and falls on each stop. When one activity opens another,
        // the new one starts before the old one stops, so the count stays above zero.
        return foregroundCount.get() > 0;
    }

    /**
     * 退出应用程序
     */
    public static void appExit() {
        try {
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The process exits even if finishing the activities threw; any exception is only
            // printed.
            System.exit(0);
        }
    }

    private Application application;

    public ActivityManager(Application application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Density is applied to every created activity except one whose simple class name is
        // SplashActivity, and it is skipped entirely without an application. The activity is added
        // to the stack in either case.
        if (application != null && !"SplashActivity".equals(activity.getClass().getSimpleName())) {
            Density.setDensity(application, activity);
        }
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        foregroundCount.incrementAndGet();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundCount.decrementAndGet();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroyed activities are dropped from the stack here without finish: one destroyed for a
        // configuration change is not finishing, and its new instance carries on.
        activityStack.remove(activity);
    }


    /**
     * 获取除开指定类名的第一个Activity（从栈顶开始查找）
     */
    public static Activity getFirstActivityNotIsClass(Class cls) {
        // The first loop only moves the iterator past the top so the second loop can walk
        // downward. It returns the topmost non-null activity whose class name differs, or null if
        // every entry matches or the stack is empty.
        ListIterator<Activity> iterator = activityStack.listIterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        while (iterator.hasPrevious()) {
            Activity previous = iterator.previous();
            if (previous != null && !cls.getName().equals(previous.getClass().getName())) {
                return previous;
            }
        }
        return null;
    }
}
