// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes the {@link SubscribeEvent} methods: the static ones of a class, or the instance ones of an object. */
    void register(Object target);

    /** The listener gets only events of its own parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);
}
