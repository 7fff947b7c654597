/*
 * Keeps a set of block positions for one server level in the level's saved-data storage, so the
 * set survives a restart. `get` returns the stored instance, building it with `load` from a long
 * array or creating an empty one. `save` writes the set back as a long array. `markPlaced` and
 * `clear` mark the data dirty only when the set actually changes, so repeated or no-op calls cause
 * no extra write. Every position is keyed by `BlockPos.asLong`, so lookups compare packed
 * coordinates.
 */
package dev.obrifen.sablephysicstree;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Positions of logs placed by players, per level. Saved with the level, so the marks outlive a
 * restart.
 */
public final class PlacedLogTracker extends SavedData {
    private static final String DATA_NAME = "sable_physics_tree_placed_logs";
    private static final String TAG_POSITIONS = "positions";

    /**
     * Packed `BlockPos.asLong` values; the set collapses duplicates, so a position is stored at
     * most once.
     */
    private final Set<Long> positions = new HashSet<>();

    public static PlacedLogTracker get(final ServerLevel level) {
        // `computeIfAbsent` runs `load` when saved data exists and the no-argument constructor
        // otherwise; the `null` third factory argument gives no data-fixer type.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(PlacedLogTracker::new, PlacedLogTracker::load, null), DATA_NAME);
    }

    private static PlacedLogTracker load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final PlacedLogTracker tracker = new PlacedLogTracker();
        for (final long pos : tag.getLongArray(TAG_POSITIONS)) {
            tracker.positions.add(pos);
        }
        return tracker;
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        // Array order follows the `HashSet` iteration order and carries no meaning; `load` puts
        // every entry back into a set.
        tag.putLongArray(TAG_POSITIONS, positions.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    public void markPlaced(final BlockPos pos) {
        // `add` returns false for a position already present, which skips `setDirty`.
        if (positions.add(pos.asLong())) {
            setDirty();
        }
    }

    public boolean isPlaced(final BlockPos pos) {
        return positions.contains(pos.asLong());
    }

    public void clear(final BlockPos pos) {
        if (positions.remove(pos.asLong())) {
            setDirty();
        }
    }
}
