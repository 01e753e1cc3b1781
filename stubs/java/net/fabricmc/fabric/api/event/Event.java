// Stand-in for Fabric API's Event: the listeners registered, called in order.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) { listeners.add(listener); }
    /**
     * There is no invoker() as in Fabric API's Event; listeners are called through a Consumer.
     */
    public void invoke(Consumer<T> call) { listeners.forEach(call); }
}
