/*
 * Stand-in for AndroidEventBus's EventBus, which no registry serves: post(event, tag) calls, on the
 * posting thread, each registered object's @Subscriber methods with that tag.
 */
package org.simple.eventbus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object[]> subscriptions = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            Subscriber annotation = method.getAnnotation(Subscriber.class);
            if (annotation != null && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                subscriptions.add(new Object[]{subscriber, method, annotation.tag()});
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Object[] subscription : subscriptions) {
            if (subscription[0] == subscriber) {
                subscriptions.remove(subscription);
            }
        }
    }

    public void post(Object event, String tag) {
        for (Object[] subscription : subscriptions) {
            // Matches on tag alone, unlike AndroidEventBus, which also matches the event's type to
            // the parameter and by default delivers on the main thread.
            if (subscription[2].equals(tag)) {
                try {
                    ((Method) subscription[1]).invoke(subscription[0], event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
