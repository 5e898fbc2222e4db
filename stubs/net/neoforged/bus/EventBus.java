// Stand-in for NeoForge's EventBus: listeners by event class and priority; register takes a class's static @SubscribeEvent methods.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    private record Listener(Class<?> eventType, EventPriority priority, Consumer<Event> consumer) {
    }

    @Override
    public void register(Object target) {
        // NeoForge also accepts an object and registers its instance @SubscribeEvent methods; here
        // anything but a Class throws.
        if (!(target instanceof Class<?> type)) {
            throw new IllegalArgumentException("The stand-in bus registers classes with static listeners only");
        }
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            add(method.getParameterTypes()[0], subscribe.priority(), event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof RuntimeException runtime ? runtime : new RuntimeException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        add(eventType, EventPriority.NORMAL, event -> consumer.accept((T) event));
    }

    private void add(Class<?> eventType, EventPriority priority, Consumer<Event> consumer) {
        listeners.add(new Listener(eventType, priority, consumer));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : List.copyOf(listeners)) {
            // Once an event is cancelled every later listener is skipped; NeoForge still calls
            // listeners that set receiveCanceled.
            if (listener.eventType().isInstance(event)
                    && !(event instanceof ICancellableEvent cancellable && cancellable.isCanceled())) {
                listener.consumer().accept(event);
            }
        }
        return event;
    }
}
