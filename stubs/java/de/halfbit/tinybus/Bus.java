/*
 * Replacement for TinyBus (de.halfbit.tinybus), which is not served.
 * The event bus as the app uses it: objects register to get their @Subscribe methods called,
 * and post hands an event to every registered subscriber of its type.
 */
package de.halfbit.tinybus;

public interface Bus {

    void register(Object obj);

    void unregister(Object obj);

    void post(Object event);
}
