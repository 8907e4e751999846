// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 are the hotbar, 9-35 the main rows, 36-39 armour and 40 the off hand. */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    public final Player player;
    /** The selected hotbar slot, which is the main hand. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> slots(int size) {
        return new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public ItemStack getSelected() {
        // Reads any index in 0-35, whereas the game's getSelected returns an empty stack when the
        // selected index is not a hotbar slot 0-8.
        return items.get(selected);
    }

    /**
     * Merges into stacks of the same item and components (the selected slot, the off hand, then
     * the main slots), then fills empty main slots. The given stack keeps what did not fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        List<Integer> order = new ArrayList<>();
        order.add(selected);
        order.add(SLOT_OFFHAND);
        for (int i = 0; i < items.size(); i++) {
            if (i != selected) order.add(i);
        }
        for (int i : order) {
            ItemStack target = getItem(i);
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)) {
                int moved = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getMaxStackSize()) - target.getCount());
                if (moved > 0) {
                    target.grow(moved);
                    stack.shrink(moved);
                }
            }
            if (stack.isEmpty()) return true;
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                // Unlike the game's add, sets no pop time on the placed stack, which the game uses
                // for the pickup animation.
                items.set(i, stack.split(Math.min(stack.getMaxStackSize(), getMaxStackSize())));
            }
        }
        return stack.isEmpty();
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty() && predicate.test(stack)) return true;
        }
        return false;
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public boolean isEmpty() {
        return !contains(stack -> true);
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot > SLOT_OFFHAND) return ItemStack.EMPTY;
        if (slot < 36) return items.get(slot);
        return slot < 40 ? armor.get(slot - 36) : offhand.get(0);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Any slot from 40 up writes the off hand here, whereas the game's setItem ignores a slot
        // past 40.
        if (slot < 36) items.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else offhand.set(0, stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Does nothing here, whereas the game's Inventory counts each change so that changes can be
     * noticed.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        Collections.fill(armor, ItemStack.EMPTY);
        Collections.fill(offhand, ItemStack.EMPTY);
    }
}
