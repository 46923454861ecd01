/*
 * Replacement for TinyBus (de.halfbit.tinybus), which is not served.
 * One bus per Context (TinyBus.from returns the same bus for the same context). Subscribers are
 * found by reflection: public methods annotated with @Subscribe that take one parameter. An event
 * goes to every registered method whose parameter type it is an instance of, always on the main
 * thread: directly when posted there, otherwise through a Handler on the main Looper.
 */
package de.halfbit.tinybus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TinyBus implements Bus {

    private static final Map<Context, TinyBus> BUSES = new WeakHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static synchronized TinyBus from(Context context) {
        TinyBus bus = BUSES.get(context);
        if (bus == null) {
            bus = new TinyBus();
            BUSES.put(context, bus);
        }
        return bus;
    }

    @Override
    public void register(Object obj) {
        for (Subscriber subscriber : subscribers) {
            if (subscriber.target == obj) {
                return;
            }
        }
        for (Method method : obj.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                subscribers.add(new Subscriber(obj, method));
            }
        }
    }

    @Override
    public void unregister(Object obj) {
        List<Subscriber> removed = new ArrayList<>();
        for (Subscriber subscriber : subscribers) {
            if (subscriber.target == obj) {
                removed.add(subscriber);
            }
        }
        subscribers.removeAll(removed);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        for (Subscriber subscriber : subscribers) {
            // A subscriber unregistered by an earlier one during this delivery is skipped.
            if (subscriber.method.getParameterTypes()[0].isInstance(event) && subscribers.contains(subscriber)) {
                subscriber.invoke(event);
            }
        }
    }

    private static class Subscriber {
        final Object target;
        final Method method;

        Subscriber(Object target, Method method) {
            this.target = target;
            this.method = method;
            method.setAccessible(true);
        }

        void invoke(Object event) {
            try {
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
