// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/** Entries declared now and created in their registry when the mod bus fires its RegisterEvent. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final List<DeferredHolder<T, ? extends T>> entries = new ArrayList<>();
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        return add(new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name), sup));
    }

    <H extends DeferredHolder<T, ? extends T>> H add(H holder) {
        if (registered) throw new IllegalStateException("Cannot add entries after the registry phase: " + holder.getId());
        for (DeferredHolder<T, ? extends T> h : entries) {
            if (h.getId().equals(holder.getId())) throw new IllegalArgumentException("Duplicate entry: " + holder.getId());
        }
        entries.add(holder);
        return holder;
    }

    /** Makes the entries come to exist when the mod bus posts the RegisterEvent of this registry. */
    public void register(IEventBus bus) {
        // A second call adds a second listener here, with no check. NeoForge throws if a
        // DeferredRegister is registered to more than one event bus.
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        registered = true;
        Registry<T> registry = (Registry<T>) event.getRegistry();
        for (DeferredHolder<T, ? extends T> holder : entries) holder.create(registry);
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> func,
                                                             Item.Properties props) {
            return add(new DeferredItem<I>(ResourceLocation.fromNamespaceAndPath(namespace(), name), () -> func.apply(props)));
        }
    }

    String namespace() {
        return namespace;
    }
}
