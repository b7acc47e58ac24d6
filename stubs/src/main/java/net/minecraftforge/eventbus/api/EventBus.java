// Stand-in for Forge's event bus: keeps listeners and posts an event to them in order.
package net.minecraftforge.eventbus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    /**
     * This stub has no priorities, unlike Forge's bus, and listeners run in the order they were
     * added.
     */
    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public T post(T event) {
        for (Consumer<T> listener : listeners) listener.accept(event);
        return event;
    }
}
