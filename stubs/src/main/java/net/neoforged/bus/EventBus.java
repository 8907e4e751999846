// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** A listener; without a known type, the event classes it cannot take are learnt on delivery. */
    private static final class Listener {
        final Class<?> type;
        final Consumer<Object> consumer;
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        Listener(Class<?> type, Consumer<Object> consumer) {
            this.type = type;
            this.consumer = consumer;
        }
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method must take one Event: " + m);
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(params[0], e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        // Listeners run in registration order, and a cancelled event still reaches all of them.
        // NeoForge orders them by priority and skips cancelled events for listeners that do not
        // ask to receive them.
        for (Listener l : listeners) {
            if (l.type != null) {
                if (l.type.isInstance(event)) l.consumer.accept(event);
            } else if (!l.rejected.contains(event.getClass())) {
                deliver(l, event);
            }
        }
        return event;
    }

    /**
     * Lambdas and method references keep no runtime trace of their parameter type, so the event is
     * handed over and a ClassCastException raised by the listener's own argument cast (before any of
     * its code runs) marks the event class as not taken by it.
     */
    private void deliver(Listener l, Event event) {
        try {
            l.consumer.accept(event);
        } catch (ClassCastException e) {
            if (!isArgumentCast(e, l.consumer)) throw e;
            l.rejected.add(event.getClass());
        }
    }

    private static boolean isArgumentCast(ClassCastException e, Object consumer) {
        StackTraceElement[] trace = e.getStackTrace();
        // Lambda classes are hidden from stack traces; an anonymous class shows one bridge frame.
        int skip = trace.length > 1 && trace[0].getClassName().equals(consumer.getClass().getName()) ? 1 : 0;
        return trace.length > skip && trace[skip].getClassName().equals(EventBus.class.getName())
                && trace[skip].getMethodName().equals("deliver");
    }
}
