/*
 * Process-wide singleton stack of live FragmentActivity objects, pushed by addActivity and dropped
 * by removeActivity. finishActivity and finishAllActivities remove an entry before finishing it,
 * so finished ones leave the stack.
 */
package app.city.data;

import androidx.fragment.app.FragmentActivity;

import java.util.Stack;

public class ActivityStack {
    public static ActivityStack instance;

    public FragmentActivity getActivity(Class<?> cls) {
        if (stack != null) {
            for (FragmentActivity activity : stack) {
                // Class equality matches the exact runtime class only, so subclasses never match;
                // the scan runs bottom-up and returns the earliest-added instance.
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public Stack<FragmentActivity> stack = new Stack<>();

    public void finishActivity(FragmentActivity activity) {
        if (activity != null && stack.contains(activity)) {
            stack.remove(activity);
            activity.finish();
        }
    }

    public void addActivity(FragmentActivity activity) {
        stack.add(activity);
    }

    public void removeActivity(FragmentActivity activity) {
        stack.remove(activity);
    }

    public void finishAllActivities() {
        // Walking from the top means removals made by finishActivity do not shift entries still to
        // be visited when activities are distinct; clear afterwards drops null entries the loop
        // skipped.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i) != null) {
                finishActivity(stack.get(i));
            }
        }
        stack.clear();
    }
}
