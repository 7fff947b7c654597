// Stand-in for Minecraft's Inventory (stubs/): plain host code for running the mods.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 slots; slots 0 to 8 are the hotbar and `selected` is the held one. */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = new ArrayList<>();
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < INVENTORY_SIZE; i++) items.add(ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.size(); }

    public ItemStack getItem(int slot) { return items.get(slot); }

    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    public ItemStack getSelected() { return items.get(selected); }

    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = items.get(slot);
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        return n;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Merges the stack into matching stacks, then empty slots; the given stack is shrunk by what fitted, and true means some of it did. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.getCount() < before;
    }

    public void clearContent() { items.replaceAll(s -> ItemStack.EMPTY); }
}
