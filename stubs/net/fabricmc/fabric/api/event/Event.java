package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/** Stand-in for Fabric API's Event (not the real API): callbacks registered in order, one invoker calling them all. */
public final class Event<T> {

    private final List<T> callbacks = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(callbacks);
    }

    /** An event whose callbacks each take one argument. */
    public static <A> Event<Consumer<A>> ofConsumers() {
        return new Event<>(callbacks -> argument -> callbacks.forEach(callback -> callback.accept(argument)));
    }

    public void register(T callback) { callbacks.add(callback); }

    public T invoker() { return invoker; }
}
