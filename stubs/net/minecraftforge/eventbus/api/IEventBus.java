// Stand-in for Forge's event bus: posts an event to its listeners by type and priority; a cancelled event skips later listeners.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, long order) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private long order;

    /** A class registers its static {@link SubscribeEvent} methods, an object its instance ones. */
    public synchronized void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        // Declared methods of any access are taken, and no inherited ones, while Forge's bus takes
        // public methods.
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            // A @SubscribeEvent method without exactly one parameter is skipped silently here;
            // Forge's bus throws IllegalArgumentException for it.
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(method.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event));
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The listener's event type is erased from a lambda, so it hears every event; a failed cast of this event
     * right at the call (the lambda's own frame is hidden) means "not mine".
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Consumer<T> listener) {
        add(Event.class, EventPriority.NORMAL, false, event -> {
            try {
                ((Consumer<Event>) listener).accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                boolean atCall = trace.length > 0 && trace[0].getClassName().equals(IEventBus.class.getName());
                if (!atCall || !String.valueOf(e.getMessage()).startsWith("class " + event.getClass().getName() + " ")) throw e;
            }
        });
    }

    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        add(type, priority, receiveCanceled, event -> listener.accept(type.cast(event)));
    }

    private void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
        listeners.add(new Listener(type, priority, receiveCanceled, call, order++));
        listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
    }

    /** Returns true when the event was cancelled. */
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = List.copyOf(listeners);
        }
        for (Listener listener : snapshot) {
            if (!listener.type.isInstance(event)) continue;
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            listener.call.accept(event);
        }
        return event.isCanceled();
    }
}
