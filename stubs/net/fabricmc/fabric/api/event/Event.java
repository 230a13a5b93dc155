// Stand-in: Fabric API's Event, listeners that the server stand-in calls.
package net.fabricmc.fabric.api.event;

public class Event<T> extends java.util.concurrent.CopyOnWriteArrayList<T> {
  public void register(T listener) { add(listener); }

  public interface Listener<A, B, C> { void on(A a, B b, C c); }
}
