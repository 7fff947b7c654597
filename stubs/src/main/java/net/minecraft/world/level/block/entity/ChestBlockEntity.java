// Stand-in for Minecraft's ChestBlockEntity (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A chest of 27 slots; its item handler capability is registered by the host. */
public class ChestBlockEntity extends BlockEntity {
    private final ItemStackHandler items = new ItemStackHandler(27) {
        @Override
        protected void onContentsChanged(int slot) { setChanged(); }
    };

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHEST, pos, state); }

    public ItemStackHandler getItemHandler() { return items; }

    public int getContainerSize() { return items.getSlots(); }

    public ItemStack getItem(int slot) { return items.getStackInSlot(slot); }

    public void setItem(int slot, ItemStack stack) { items.setStackInSlot(slot, stack); }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Items are read from and written to this key as the item handler's compound, whereas
        // Minecraft stores a list of slot-tagged stacks under it.
        items.deserializeNBT(registries, tag.getCompound("Items"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Items", items.serializeNBT(registries));
    }
}
