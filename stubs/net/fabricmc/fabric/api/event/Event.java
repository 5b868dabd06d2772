// Stand-in for Fabric API's Event: its invoker calls every registered listener in turn.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    @SuppressWarnings("unchecked")
    public Event(Class<T> type) {
        // A listener's exception reaches the caller wrapped in UndeclaredThrowableException,
        // unlike Fabric API's invokers, which let it through unchanged.
        invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            for (T listener : listeners) method.invoke(listener, args);
            return null;
        });
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
