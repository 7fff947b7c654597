// Stand-in for Minecraft's ItemStack (stubs/): plain host code for running the mods.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;

/** An item and a count; count 0 or air is empty. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    /**
     * Components live only on this instance: copy, copyWithCount, split and save all drop them,
     * whereas Minecraft carries them along.
     */
    private final java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(net.minecraft.core.component.DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(net.minecraft.core.component.DataComponentType<? super T> type, T value) { return (T) components.put(type, value); }

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public void consume(int amount, net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity instanceof net.minecraft.world.entity.player.Player p && p.getAbilities().instabuild)) shrink(amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1; }

    public void mineBlock(net.minecraft.world.level.Level level, net.minecraft.world.level.block.state.BlockState state,
                          net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    public ItemStack copyWithCount(int count) { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    public Component getHoverName() { return getItem().getName(this); }

    public String getDescriptionId() { return getItem().getDescriptionId(); }

    /** The item's fuel value in ticks (NeoForge's IItemStackExtension). */
    public int getBurnTime(RecipeType<?> recipeType) { return isEmpty() ? 0 : item.getBurnTime(this, recipeType); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    /**
     * Ignores components, unlike Minecraft, where stacks with different components do not match
     * and so do not merge in Inventory.add.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b); }

    public static boolean matches(ItemStack a, ItemStack b) { return isSameItem(a, b) && a.getCount() == b.getCount(); }

    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        return new ItemStack(item, tag.getInt("count"));
    }

    @Override
    public boolean equals(Object o) {
        // Value equality by item and count; Minecraft's ItemStack keeps identity equality and
        // leaves such checks to matches.
        return o instanceof ItemStack s && (isEmpty() && s.isEmpty() || Objects.equals(getItem(), s.getItem()) && getCount() == s.getCount());
    }

    @Override
    public int hashCode() { return Objects.hash(getItem(), getCount()); }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
