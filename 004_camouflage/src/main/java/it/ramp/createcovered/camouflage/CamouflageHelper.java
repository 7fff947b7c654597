package it.ramp.createcovered.camouflage;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The cover of a block lives in the block entity's persistent data, so it is saved with the block
 * entity and travels with its update packet.
 */
public final class CamouflageHelper {
    private static final String KEY = "createcovered:cover";

    private CamouflageHelper() {
    }

    /** Create's blocks that carry a block entity to keep the cover in. */
    public static boolean isCoverableTarget(BlockState state, BlockEntity blockEntity) {
        return blockEntity != null && BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("create");
    }

    public static Optional<BlockState> get(BlockEntity blockEntity) {
        CompoundTag data = blockEntity.getPersistentData();
        if (!data.contains(KEY, Tag.TAG_COMPOUND))
            return Optional.empty();
        return Optional.of(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), data.getCompound(KEY)));
    }

    public static void set(BlockEntity blockEntity, BlockState cover) {
        blockEntity.getPersistentData().put(KEY, NbtUtils.writeBlockState(cover));
        sync(blockEntity);
    }

    public static void clear(BlockEntity blockEntity) {
        blockEntity.getPersistentData().remove(KEY);
        sync(blockEntity);
    }

    /** Full, occluding blocks without a block entity of their own. */
    public static boolean isValidDisguise(BlockState state) {
        return !state.isAir() && !state.hasBlockEntity() && state.canOcclude()
                && state.isSolidRender(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }

    private static void sync(BlockEntity blockEntity) {
        blockEntity.setChanged();
        Level level = blockEntity.getLevel();
        if (level != null)
            level.sendBlockUpdated(blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity.getBlockState(),
                    Block.UPDATE_CLIENTS);
    }
}
