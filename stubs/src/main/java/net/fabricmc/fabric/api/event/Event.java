// Stand-in for Fabric API's Event: keeps its listeners in registration order; invoker() runs them all.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private volatile T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuild();
    }

    /** The callback that, called by the host where the game would, runs every registered listener. */
    public final T invoker() {
        return invoker;
    }

    public synchronized void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        T[] array = listeners.toArray((T[]) Array.newInstance(type, listeners.size()));
        invoker = invokerFactory.apply(array);
    }
}
