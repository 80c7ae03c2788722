// Stand-in for Forge's event bus: listeners chosen by the event's class and its superclasses,
// called from HIGHEST to LOWEST priority; a canceled event skips the listeners that do not
// receive canceled events.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> owner = isClass ? (Class<?>) target : target.getClass();
        // Scans declared methods of any access but not inherited ones, unlike Forge's bus, which
        // looks at public methods, inherited ones included.
        for (Method method : owner.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException("Listener " + method + " must take one event");
            }
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), parameters[0], event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException runtime) {
                        throw runtime;
                    }
                    if (e.getCause() instanceof Error error) {
                        throw error;
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
        sort();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(priority, receiveCanceled, eventType, event -> listener.accept((T) event)));
        sort();
    }

    private void sort() {
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.eventType.isInstance(event) && (!event.isCanceled() || listener.receiveCanceled)) {
                listener.call.accept(event);
            }
        }
        return event.isCanceled();
    }
}
