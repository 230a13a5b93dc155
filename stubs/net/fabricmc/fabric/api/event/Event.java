// Stand-in for Fabric API's Event: the listeners, which the server stand-in calls.
package net.fabricmc.fabric.api.event;

public class Event<T> extends java.util.concurrent.CopyOnWriteArrayList<T> {
    public void register(T listener) {
        add(listener);
    }

    /** A listener of three arguments, which stands for the events' own listener types. */
    public interface Listener<A, B, C> {
        void on(A a, B b, C c);
    }
}
