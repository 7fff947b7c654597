/*
 * Removes the leaves of tree-shaped sub-levels a few at a time, and provides helpers that restore,
 * remove or fake-drop the matching leaves in the world. Leaf positions are stored as packed
 * offsets from the plot centre in each sub-level's user-data tag, ordered so that the end of the
 * array holds the sparsest leaves. Every 20 ticks, onLevelTick takes up to 10 offsets from that
 * end and clears them by writing straight into chunk sections, then resends the chunks. When the
 * list runs out, a final sweep scans the whole plot for leftover leaves and repeats up to four
 * passes before marking the sub-level complete. A split listener moves the offsets of split-off
 * blocks into a static pending list until a sub-level holding those leaves is found. The three
 * static lists are shared by every level, and orphan sweeps remove world leaves that can no longer
 * reach a log.
 */
package dev.obrifen.sablephysicstree;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlayerChunkSender;
import dev.ryanhcode.sable.sublevel.plot.heat.SubLevelHeatMapManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.LoggerFactory;

/**
 * Never instantiated; all state lives in the static lists below and in each sub-level's user-data
 * tag.
 */
public final class LeafDecayHandler {
    /**
     * Key of the long array of packed offsets still to decay, resolved against the plot centre;
     * onLevelTick only processes sub-levels whose tag contains this key.
     */
    private static final String TAG_LEAVES = "tfc_trees_leaves";
    /**
     * Boolean marker for a tree-decay sub-level, set by markTreeDecayObject, appendDecay and
     * putDecayOffsets, and read by the split listener and scheduleMissingFinalSweeps.
     */
    private static final String TAG_TREE_DECAY = "tfc_trees_decay_object";
    /**
     * Set by clearDecayMarker once the final sweep ends; appendDecay and putDecayOffsets remove
     * it, so newly added leaves earn another sweep.
     */
    private static final String TAG_DECAY_COMPLETE = "tfc_trees_decay_complete";
    /**
     * Waves run only on game times divisible by this, e.g. 20, 40, 60.
     */
    private static final int DECAY_INTERVAL_TICKS = 20;
    /**
     * Leaves cleared per wave; a list of 25 offsets goes in waves of 10, 10 and 5, finishing on
     * the third wave.
     */
    private static final int DECAY_WAVE_SIZE = 10;
    private static final int FINAL_SWEEP_DELAY_TICKS = 5;
    /**
     * Gap between final-sweep passes that still found leaves.
     */
    private static final int FINAL_SWEEP_VERIFY_DELAY_TICKS = 10;
    /**
     * Passes are numbered 0 to 3; a pass is only requeued while pass + 1 is below this, so pass 3
     * always ends the sweep.
     */
    private static final int MAX_FINAL_SWEEP_PASSES = 4;
    /**
     * Used only for tie-breaking in orderLeavesForDecay.
     */
    private static final Random RANDOM = new Random();
    /**
     * Split leaves waiting for a sub-level that holds them; entries stay until adopted.
     */
    private static final List<PendingSplitDecay> PENDING_SPLITS = new ArrayList<>();
    /**
     * Holds at most one entry per sub-level id, because scheduleFinalSweep checks for duplicates
     * before adding.
     */
    private static final List<PendingFinalSweep> PENDING_FINAL_SWEEPS = new ArrayList<>();
    /**
     * Each entry runs once on its level at or after its due time and is then removed.
     */
    private static final List<PendingOrphanSweep> PENDING_ORPHAN_SWEEPS = new ArrayList<>();

    private LeafDecayHandler() {
    }

    /**
     * Hooks onSubLevelSplit into the heat-map manager's splits, which is how pending decay follows
     * leaves into newly split sub-levels.
     */
    static void registerSplitListener() {
        SubLevelHeatMapManager.addSplitListener(LeafDecayHandler::onSubLevelSplit);
    }

    /**
     * Converts world leaf positions to offsets from the anchor. tickDecay later adds these offsets
     * to the plot centre, so they land on the right blocks only when the anchor maps to the plot's
     * centre block. For example, a leaf at (105, 70, -3) with the anchor at (100, 64, 0) stores
     * (5, 6, -3). An empty set changes nothing.
     */
    static void scheduleDecay(ServerSubLevel subLevel, BlockPos anchor, Set<BlockPos> leaves) {
        if (leaves.isEmpty()) {
            return;
        }

        long[] offsets = new long[leaves.size()];
        int i = 0;
        for (BlockPos lp : leaves) {
            offsets[i++] = BlockPos.asLong(
                    lp.getX() - anchor.getX(),
                    lp.getY() - anchor.getY(),
                    lp.getZ() - anchor.getZ()
            );
        }
        // appendDecay places this batch after any offsets already stored. Since waves take from
        // the end, the newest batch starts decaying first.
        appendDecay(subLevel, orderLeavesForDecay(offsets));
    }

    /**
     * Creates the user-data tag if it is missing. A marker set with no leaf list makes
     * scheduleMissingFinalSweeps queue a final sweep on the next level tick.
     */
    static void markTreeDecayObject(ServerSubLevel subLevel) {
        CompoundTag tag = subLevel.getUserDataTag();
        if (tag == null) {
            tag = new CompoundTag();
            subLevel.setUserDataTag(tag);
        }
        tag.putBoolean(TAG_TREE_DECAY, true);
    }

    /**
     * Writes the saved leaf states into the sub-level's plot at anchor-relative positions. It uses
     * the same anchor-to-plot-centre mapping as scheduleDecay. Leaves whose chunk is not in the
     * plot are skipped. Each touched chunk is resent once, because the direct section writes send
     * nothing by themselves.
     */
    static void restoreAssembledLeafStates(ServerSubLevel subLevel, BlockPos anchor, Map<BlockPos, BlockState> leafStates) {
        if (leafStates.isEmpty()) {
            return;
        }

        ServerLevelPlot plot = subLevel.getPlot();
        BlockPos plotCenter = plot.getCenterBlock();
        Map<ChunkPos, LevelChunk> modifiedChunks = new HashMap<>();
        for (var entry : leafStates.entrySet()) {
            BlockPos sourcePos = entry.getKey();
            BlockPos offset = new BlockPos(
                    sourcePos.getX() - anchor.getX(),
                    sourcePos.getY() - anchor.getY(),
                    sourcePos.getZ() - anchor.getZ()
            );
            BlockPos localPos = plotCenter.offset(offset);
            // getChunk is keyed by the plot-local chunk position, and the same key deduplicates
            // modifiedChunks.
            ChunkPos localChunk = plot.toLocal(new ChunkPos(localPos));
            LevelChunk chunk = plot.getChunk(localChunk);
            if (chunk == null) {
                continue;
            }

            // Bypasses Level.setBlock, so no neighbour updates or block-change packets are
            // produced; the chunk resend below is what clients see.
            writeBlockStateWithoutUpdates(chunk, localPos, entry.getValue());
            modifiedChunks.put(localChunk, chunk);
        }

        if (!modifiedChunks.isEmpty()) {
            Consumer<Packet<? super ClientGamePacketListener>> sink = p -> subLevel.playerSink().sendPacket(p);
            for (LevelChunk chunk : modifiedChunks.values()) {
                SubLevelPlayerChunkSender.sendChunk(sink, plot.getLightEngine(), chunk);
            }
        }
    }

    /**
     * Clears each listed position that still holds a leaf. A position whose block has changed to a
     * non-leaf in the meantime is left alone.
     */
    static void removeWorldLeavesWithoutUpdates(ServerLevel level, Map<BlockPos, BlockState> leafStates) {
        if (leafStates.isEmpty()) {
            return;
        }

        BlockState air = Blocks.AIR.defaultBlockState();
        for (var entry : leafStates.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState oldState = entry.getValue();
            if (!level.getBlockState(pos).is(BlockTags.LEAVES)) {
                continue;
            }

            LevelChunk chunk = level.getChunkAt(pos);
            writeBlockStateWithoutUpdates(chunk, pos, air);
            // A direct section write does not flag the chunk as changed, so this line is what gets
            // the air saved.
            chunk.setUnsaved(true);
            // Notifies watching clients only; neighbours receive no update.
            level.sendBlockUpdated(pos, oldState, air, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Plays break particles and rolls drops for leaves still in the world without removing them.
     * It must run before removeWorldLeavesWithoutUpdates, because positions that are no longer
     * leaves are skipped.
     */
    static void fakeDropWorldLeaves(ServerLevel level, Map<BlockPos, BlockState> leafStates, Player player) {
        if (leafStates.isEmpty()) {
            return;
        }

        for (var entry : leafStates.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            if (!level.getBlockState(pos).is(BlockTags.LEAVES)) {
                continue;
            }

            // The particle id comes from the saved state, so the effect matches the leaf that was
            // recorded.
            level.levelEvent(player, LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
            // Drops are rolled with no block entity and an empty tool.
            Block.dropResources(state, level, pos, null, player, ItemStack.EMPTY);
        }
    }

    /**
     * Puts saved states back only where the world now holds air, so anything placed in the
     * meantime is kept.
     */
    static void restoreWorldLeavesWithoutUpdates(ServerLevel level, Map<BlockPos, BlockState> leafStates) {
        if (leafStates.isEmpty()) {
            return;
        }

        for (var entry : leafStates.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            BlockState oldState = level.getBlockState(pos);
            if (!oldState.isAir()) {
                continue;
            }

            LevelChunk chunk = level.getChunkAt(pos);
            writeBlockStateWithoutUpdates(chunk, pos, state);
            chunk.setUnsaved(true);
            level.sendBlockUpdated(pos, oldState, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * dueGameTime is an absolute game time; processOrphanSweeps runs the entry on the matching
     * level once that time is reached.
     */
    static void scheduleOrphanSweep(ServerLevel level, BoundingBox3ic bounds, long dueGameTime) {
        PENDING_ORPHAN_SWEEPS.add(new PendingOrphanSweep(level, bounds, dueGameTime));
    }

    /**
     * False when the tag is missing or lacks the key, since CompoundTag.getBoolean reads an absent
     * key as false.
     */
    public static boolean isTreeDecayObject(ServerSubLevel subLevel) {
        CompoundTag userData = subLevel.getUserDataTag();
        return userData != null && userData.getBoolean(TAG_TREE_DECAY);
    }

    /**
     * Runs on server levels that have a server sub-level container. Pending splits are adopted
     * first, so new sub-levels receive their leaves before this tick's sweeps and waves look at
     * them.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) {
            return;
        }

        adoptPendingSplits(container);

        processPendingFinalSweeps(container, level.getGameTime());
        // Comes after processPendingFinalSweeps, so requeued passes are already back in the list
        // when the duplicate check in scheduleFinalSweep looks for them.
        scheduleMissingFinalSweeps(container);

        // Orphan sweeps are checked every tick, independent of the decay-wave cadence.
        processOrphanSweeps(level);

        long gameTime = level.getGameTime();
        if (gameTime % DECAY_INTERVAL_TICKS != 0) {
            return;
        }

        // Iterates a snapshot of the container's sub-levels.
        for (ServerSubLevel subLevel : new ArrayList<>(container.getAllSubLevels())) {
            if (subLevel.isRemoved()) {
                continue;
            }

            CompoundTag userData = subLevel.getUserDataTag();
            if (userData == null || !userData.contains(TAG_LEAVES)) {
                continue;
            }

            // Each sub-level's failure is logged on its own, so one bad tag does not stop the
            // decay of the others.
            try {
                tickDecay(subLevel, userData);
            } catch (Exception e) {
                LoggerFactory.getLogger("sable_physics_tree").error("Leaf decay failed for SubLevel {}", subLevel, e);
            }
        }
    }

    /**
     * Handles the last count offsets. With 25 stored offsets, indices 15 to 24 are cleared and the
     * first 15 are written back. A key holding an empty array goes straight to the final sweep.
     */
    private static void tickDecay(ServerSubLevel subLevel, CompoundTag userData) {
        long[] offsets = userData.getLongArray(TAG_LEAVES);
        if (offsets.length == 0) {
            scheduleFinalSweep(subLevel);
            userData.remove(TAG_LEAVES);
            return;
        }

        ServerLevelPlot plot = subLevel.getPlot();
        BlockPos plotCenter = plot.getCenterBlock();
        BlockState air = Blocks.AIR.defaultBlockState();
        int count = Math.min(DECAY_WAVE_SIZE, offsets.length);
        Map<ChunkPos, LevelChunk> modifiedChunks = new HashMap<>();
        for (int i = offsets.length - count; i < offsets.length; i++) {
            BlockPos offset = BlockPos.of(offsets[i]);
            BlockPos localPos = plotCenter.offset(offset);
            ChunkPos localChunk = plot.toLocal(new ChunkPos(localPos));
            LevelChunk chunk = plot.getChunk(localChunk);
            // Offsets in missing chunks or on non-leaf blocks are skipped but still dropped from
            // the list below, so they are never retried; the final sweep catches leftover leaves.
            if (chunk == null || !chunk.getBlockState(localPos).is(BlockTags.LEAVES)) {
                continue;
            }

            writeBlockStateWithoutUpdates(chunk, localPos, air);
            modifiedChunks.put(localChunk, chunk);
        }

        if (!modifiedChunks.isEmpty()) {
            Consumer<Packet<? super ClientGamePacketListener>> sink = p -> subLevel.playerSink().sendPacket(p);
            for (LevelChunk chunk : modifiedChunks.values()) {
                SubLevelPlayerChunkSender.sendChunk(sink, plot.getLightEngine(), chunk);
            }
        }

        // Truncates the processed tail; the rest keeps its order for later waves.
        long[] remaining = new long[offsets.length - count];
        System.arraycopy(offsets, 0, remaining, 0, remaining.length);
        if (remaining.length == 0) {
            scheduleFinalSweep(subLevel);
            userData.remove(TAG_LEAVES);
        } else {
            userData.put(TAG_LEAVES, new LongArrayTag(remaining));
        }
    }

    /**
     * Ignores a sub-level that already has a pending sweep. Otherwise it queues pass 0, due
     * FINAL_SWEEP_DELAY_TICKS after the sub-level's current game time.
     */
    private static void scheduleFinalSweep(ServerSubLevel subLevel) {
        UUID subLevelId = subLevel.getUniqueId();
        for (PendingFinalSweep sweep : PENDING_FINAL_SWEEPS) {
            if (sweep.subLevelId().equals(subLevelId)) {
                return;
            }
        }

        PENDING_FINAL_SWEEPS.add(new PendingFinalSweep(
                subLevel.getLevel(),
                subLevelId,
                subLevel.getLevel().getGameTime() + FINAL_SWEEP_DELAY_TICKS,
                0
        ));
    }

    /**
     * Queues a sweep for any live sub-level that carries the tree-decay marker but has neither a
     * leaf list nor the complete flag. One example is a sub-level marked only through
     * markTreeDecayObject.
     */
    private static void scheduleMissingFinalSweeps(ServerSubLevelContainer container) {
        for (ServerSubLevel subLevel : new ArrayList<>(container.getAllSubLevels())) {
            if (subLevel.isRemoved()) {
                continue;
            }

            CompoundTag userData = subLevel.getUserDataTag();
            if (userData == null || !userData.getBoolean(TAG_TREE_DECAY) || userData.contains(TAG_LEAVES) || userData.getBoolean(TAG_DECAY_COMPLETE)) {
                continue;
            }

            scheduleFinalSweep(subLevel);
        }
    }

    /**
     * Pass results: if pass 0 removes 3 leaves, pass 1 is queued 10 ticks later. If pass 1 removes
     * none, the sub-level is marked complete. Pass 3 marks it complete even when it still removed
     * leaves. An entry whose sub-level is gone or removed is dropped without marking.
     */
    private static void processPendingFinalSweeps(ServerSubLevelContainer container, long gameTime) {
        if (PENDING_FINAL_SWEEPS.isEmpty()) {
            return;
        }

        List<ServerSubLevel> subLevels = new ArrayList<>(container.getAllSubLevels());
        // New entries are gathered here and added after the loop, because adding to the list while
        // iterating it would make the iterator throw ConcurrentModificationException.
        List<PendingFinalSweep> rescheduled = new ArrayList<>();
        var pending = PENDING_FINAL_SWEEPS.iterator();
        while (pending.hasNext()) {
            PendingFinalSweep sweep = pending.next();
            // The list is shared by all levels, so only this level's due entries run.
            if (SubLevelContainer.getContainer(sweep.level()) != container || sweep.dueGameTime() > gameTime) {
                continue;
            }

            ServerSubLevel target = findSubLevel(subLevels, sweep.subLevelId());
            if (target == null || target.isRemoved()) {
                pending.remove();
                continue;
            }

            int removed = removeRemainingLeaves(target);
            if (removed > 0 && sweep.pass() + 1 < MAX_FINAL_SWEEP_PASSES) {
                pending.remove();
                rescheduled.add(new PendingFinalSweep(
                        sweep.level(),
                        sweep.subLevelId(),
                        gameTime + FINAL_SWEEP_VERIFY_DELAY_TICKS,
                        sweep.pass() + 1
                ));
                continue;
            }

            // Reached when the plot held no leaves or the last allowed pass just ran.
            if (removed == 0 || sweep.pass() + 1 >= MAX_FINAL_SWEEP_PASSES) {
                clearDecayMarker(target);
            }

            pending.remove();
        }

        PENDING_FINAL_SWEEPS.addAll(rescheduled);
    }

    /**
     * Drops any leaf list and sets the complete flag, but keeps the tree-decay marker, which stops
     * scheduleMissingFinalSweeps from queueing this sub-level again.
     */
    private static void clearDecayMarker(ServerSubLevel subLevel) {
        CompoundTag userData = subLevel.getUserDataTag();
        if (userData == null) {
            return;
        }

        userData.remove(TAG_LEAVES);
        userData.putBoolean(TAG_DECAY_COMPLETE, true);
        if (userData.isEmpty()) {
            subLevel.setUserDataTag(new CompoundTag());
        }
    }

    /**
     * Linear search by id; returns null when no sub-level matches.
     */
    private static ServerSubLevel findSubLevel(List<ServerSubLevel> subLevels, UUID subLevelId) {
        for (ServerSubLevel subLevel : subLevels) {
            if (subLevelId.equals(subLevel.getUniqueId())) {
                return subLevel;
            }
        }
        return null;
    }

    private static int removeRemainingLeaves(ServerSubLevel subLevel) {
        return removeRemainingLeavesExcept(subLevel, null);
    }

    /**
     * Clears every leaf-tagged block in every loaded chunk of the plot, not only the listed
     * offsets, and returns how many it removed. excludedBlocks holds packed positions in the
     * chunk's own coordinates. Sections that are missing or all air are skipped.
     */
    private static int removeRemainingLeavesExcept(ServerSubLevel subLevel, Set<Long> excludedBlocks) {
        ServerLevelPlot plot = subLevel.getPlot();
        BlockState air = Blocks.AIR.defaultBlockState();
        Map<ChunkPos, LevelChunk> scannedChunks = new HashMap<>();
        Map<ChunkPos, LevelChunk> modifiedChunks = new HashMap<>();
        int removed = 0;
        for (PlotChunkHolder holder : plot.getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) {
                continue;
            }

            ChunkPos chunkPos = chunk.getPos();
            ChunkPos localChunk = plot.toLocal(chunkPos);
            scannedChunks.put(localChunk, chunk);
            LevelChunkSection[] sections = chunk.getSections();
            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                LevelChunkSection section = sections[sectionIndex];
                if (section == null || section.hasOnlyAir()) {
                    continue;
                }

                // Converts the section's Y to its lowest block Y; section Y -4 gives -64.
                int minY = chunk.getSectionYFromSectionIndex(sectionIndex) << 4;
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                            BlockState state = section.getBlockState(x, y, z);
                            if (!state.is(BlockTags.LEAVES)) {
                                continue;
                            }
                            // getMinBlockX is the chunk's x times 16, so x in 0..15 spans that
                            // chunk's column.
                            BlockPos pos = new BlockPos(chunkPos.getMinBlockX() + x, minY + y, chunkPos.getMinBlockZ() + z);
                            if (excludedBlocks != null && excludedBlocks.contains(pos.asLong())) {
                                continue;
                            }
                            writeBlockStateWithoutUpdates(chunk, pos, air);
                            modifiedChunks.put(localChunk, chunk);
                            removed++;
                        }
                    }
                }
            }
        }

        // When nothing was removed, every scanned chunk is resent instead of none.
        Map<ChunkPos, LevelChunk> chunksToSend = modifiedChunks.isEmpty() ? scannedChunks : modifiedChunks;
        if (!chunksToSend.isEmpty()) {
            Consumer<Packet<? super ClientGamePacketListener>> sink = p -> subLevel.playerSink().sendPacket(p);
            for (LevelChunk chunk : chunksToSend.values()) {
                SubLevelPlayerChunkSender.sendChunk(sink, plot.getLightEngine(), chunk);
            }
        }
        return removed;
    }

    /**
     * Writes one state directly into its chunk section without locking (the final false).
     * Heightmaps, light and the unsaved flag are left alone, so callers resend chunks or flag them
     * themselves. A Y outside the chunk's sections, or a null section, does nothing.
     */
    private static void writeBlockStateWithoutUpdates(LevelChunk chunk, BlockPos localPos, BlockState state) {
        int sectionIndex = chunk.getSectionIndex(localPos.getY());
        LevelChunkSection[] sections = chunk.getSections();
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return;
        }

        LevelChunkSection section = sections[sectionIndex];
        if (section == null) {
            return;
        }

        // Masking gives section-local coordinates; for example, x = -3 gives 13.
        section.setBlockState(localPos.getX() & 15, localPos.getY() & 15, localPos.getZ() & 15, state, false);
    }

    /**
     * The first block of the split is used as the anchor, and the parent is the sub-level that
     * contains it. Parent offsets that fall on split blocks are rebased to that anchor and queued;
     * the rest stay with the parent. The queued offsets are later resolved against a candidate
     * sub-level's plot centre.
     */
    private static void onSubLevelSplit(Level level, BoundingBox3ic bounds, Collection<BlockPos> blocks) {
        if (blocks.isEmpty()) {
            return;
        }

        if (level instanceof ServerLevel serverLevel && SubLevelContainer.getContainer(serverLevel) instanceof ServerSubLevelContainer container) {
            // Gives earlier pending splits a chance to find their sub-levels before another entry
            // is queued.
            adoptPendingSplits(container);
        }

        BlockPos anchor = blocks.iterator().next();
        if (!(Sable.HELPER.getContaining(level, anchor) instanceof ServerSubLevel parent)) {
            return;
        }

        // May attach another parent's pending split to this sub-level if its plot already holds
        // those leaves.
        adoptPendingSplit(parent);

        CompoundTag userData = parent.getUserDataTag();
        // Splits from sub-levels with neither a leaf list nor the tree-decay marker are ignored.
        if (userData == null || (!userData.contains(TAG_LEAVES) && !userData.getBoolean(TAG_TREE_DECAY))) {
            return;
        }

        long[] offsets = userData.getLongArray(TAG_LEAVES);
        Set<Long> splitBlocks = new HashSet<>();
        for (BlockPos block : blocks) {
            splitBlocks.add(block.asLong());
        }

        BlockPos parentCenter = parent.getPlot().getCenterBlock();
        List<Long> remaining = new ArrayList<>(offsets.length);
        List<Long> splitLeaves = new ArrayList<>();
        for (long packedOffset : offsets) {
            BlockPos oldOffset = BlockPos.of(packedOffset);
            BlockPos oldLocalPos = parentCenter.offset(oldOffset);
            // With a parent centre of (8, 64, 8), the offset (1, 2, 0) resolves to (9, 66, 8); if
            // that block is in the split, it is rebased to the anchor.
            if (splitBlocks.contains(oldLocalPos.asLong())) {
                splitLeaves.add(BlockPos.asLong(
                        oldLocalPos.getX() - anchor.getX(),
                        oldLocalPos.getY() - anchor.getY(),
                        oldLocalPos.getZ() - anchor.getZ()
                ));
            } else {
                remaining.add(packedOffset);
            }
        }

        // When none of the listed offsets moved (for example, a parent with only the marker), the
        // split blocks themselves are scanned for leaves.
        if (splitLeaves.isEmpty()) {
            splitLeaves.addAll(collectLeafOffsets(parent.getPlot(), anchor, blocks));
        }

        if (splitLeaves.isEmpty()) {
            return;
        }

        // If every listed leaf moved away, the parent gets a final sweep for whatever remains in
        // its plot.
        if (offsets.length > 0 && remaining.isEmpty()) {
            scheduleFinalSweep(parent);
        }

        // Only a parent that had a list gets it rewritten; an empty remainder removes the key.
        if (offsets.length > 0) {
            putDecayOffsets(parent, toLongArray(remaining));
        }
        // The split's leaves are reordered as a set of their own before waiting for adoption.
        PENDING_SPLITS.add(new PendingSplitDecay(parent.getUniqueId(), orderLeavesForDecay(toLongArray(splitLeaves))));
    }

    /**
     * Offsets from the anchor for those split blocks that are leaves in the plot; blocks in
     * missing chunks are skipped.
     */
    private static List<Long> collectLeafOffsets(ServerLevelPlot plot, BlockPos anchor, Collection<BlockPos> blocks) {
        List<Long> leaves = new ArrayList<>();
        for (BlockPos block : blocks) {
            BlockState state = getBlockState(plot, block);
            if (state == null || !state.is(BlockTags.LEAVES)) {
                continue;
            }
            leaves.add(BlockPos.asLong(
                    block.getX() - anchor.getX(),
                    block.getY() - anchor.getY(),
                    block.getZ() - anchor.getZ()
            ));
        }
        return leaves;
    }

    /**
     * Attaches each pending split to the sub-level chosen by findSplitTarget. Splits with no match
     * stay queued and are retried on later calls.
     */
    private static void adoptPendingSplits(ServerSubLevelContainer container) {
        if (PENDING_SPLITS.isEmpty()) {
            return;
        }

        List<ServerSubLevel> subLevels = new ArrayList<>(container.getAllSubLevels());
        var pending = PENDING_SPLITS.iterator();
        while (pending.hasNext()) {
            PendingSplitDecay split = pending.next();
            ServerSubLevel target = findSplitTarget(subLevels, split);
            if (target == null) {
                continue;
            }

            appendDecay(target, split.offsets());
            pending.remove();
        }
    }

    /**
     * Appends any pending split not from this sub-level itself whose leaves already appear in its
     * plot, then removes that split from the queue.
     */
    private static void adoptPendingSplit(ServerSubLevel subLevel) {
        if (PENDING_SPLITS.isEmpty() || subLevel.isRemoved()) {
            return;
        }

        var pending = PENDING_SPLITS.iterator();
        while (pending.hasNext()) {
            PendingSplitDecay split = pending.next();
            if (split.parentId().equals(subLevel.getUniqueId())) {
                continue;
            }

            if (containsPendingLeaf(subLevel, split.offsets())) {
                appendDecay(subLevel, split.offsets());
                pending.remove();
            }
        }
    }

    /**
     * Prefers a sub-level that records the parent as its split source and holds at least one
     * pending leaf. Sub-levels with no recorded source that hold a leaf serve as a fallback, and
     * the last one seen wins. Sub-levels split from another parent are never chosen.
     */
    private static ServerSubLevel findSplitTarget(List<ServerSubLevel> subLevels, PendingSplitDecay split) {
        ServerSubLevel fallback = null;
        for (ServerSubLevel subLevel : subLevels) {
            if (subLevel.isRemoved() || split.parentId().equals(subLevel.getUniqueId())) {
                continue;
            }

            UUID splitFrom = subLevel.getSplitFromSubLevel();
            if (splitFrom != null && !split.parentId().equals(splitFrom)) {
                continue;
            }

            if (!containsPendingLeaf(subLevel, split.offsets())) {
                continue;
            }

            if (split.parentId().equals(splitFrom)) {
                return subLevel;
            }

            fallback = subLevel;
        }
        return fallback;
    }

    /**
     * Returns true at the first offset that resolves to a leaf around this plot's centre.
     */
    private static boolean containsPendingLeaf(ServerSubLevel subLevel, long[] offsets) {
        ServerLevelPlot plot = subLevel.getPlot();
        BlockPos plotCenter = plot.getCenterBlock();
        for (long packedOffset : offsets) {
            BlockPos offset = BlockPos.of(packedOffset);
            BlockPos localPos = plotCenter.offset(offset);
            BlockState state = getBlockState(plot, localPos);
            if (state != null && state.is(BlockTags.LEAVES)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the plot has no chunk at that position.
     */
    private static BlockState getBlockState(ServerLevelPlot plot, BlockPos localPos) {
        ChunkPos localChunk = plot.toLocal(new ChunkPos(localPos));
        LevelChunk chunk = plot.getChunk(localChunk);
        return chunk != null ? chunk.getBlockState(localPos) : null;
    }

    /**
     * Sets the marker, clears the complete flag and appends the new offsets after the stored ones.
     * For example, 3 stored plus 2 new gives 5, with the new pair at the end, so they decay first.
     */
    private static void appendDecay(ServerSubLevel subLevel, long[] offsets) {
        if (offsets.length == 0) {
            return;
        }

        CompoundTag tag = subLevel.getUserDataTag();
        if (tag == null) {
            tag = new CompoundTag();
            subLevel.setUserDataTag(tag);
        }

        tag.putBoolean(TAG_TREE_DECAY, true);
        tag.remove(TAG_DECAY_COMPLETE);
        long[] existing = tag.getLongArray(TAG_LEAVES);
        long[] combined = new long[existing.length + offsets.length];
        System.arraycopy(existing, 0, combined, 0, existing.length);
        System.arraycopy(offsets, 0, combined, existing.length, offsets.length);
        tag.put(TAG_LEAVES, new LongArrayTag(combined));
    }

    /**
     * Replaces the stored list instead of appending to it.
     */
    private static void putDecayOffsets(ServerSubLevel subLevel, long[] offsets) {
        CompoundTag tag = subLevel.getUserDataTag();
        if (tag == null) {
            tag = new CompoundTag();
            subLevel.setUserDataTag(tag);
        }

        tag.putBoolean(TAG_TREE_DECAY, true);
        tag.remove(TAG_DECAY_COMPLETE);
        if (offsets.length == 0) {
            tag.remove(TAG_LEAVES);
        } else {
            tag.put(TAG_LEAVES, new LongArrayTag(offsets));
        }
    }

    private static long[] toLongArray(List<Long> values) {
        long[] result = new long[values.size()];
        for (int i = 0; i < values.size(); i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    private static long[] orderLeavesForDecay(long[] offsets) {
        // Random base order, sorted so leaves with the most leaf neighbours come first.
        // Decay waves take from the end of the array, so sparse leaves fall first and
        // crown blobs recede from the outside in.
        Set<Long> leaves = new HashSet<>();
        Map<Long, Integer> randomOrder = new HashMap<>();
        for (long offset : offsets) {
            leaves.add(offset);
            randomOrder.put(offset, RANDOM.nextInt());
        }

        // Boxed so that Arrays.sort can take a comparator.
        Long[] ordered = new Long[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            ordered[i] = offsets[i];
        }

        // Each offset's random key is drawn once into the map, so the comparator stays consistent
        // during the sort; duplicate offsets share one key. For example, offsets with 5, 2 and 2
        // neighbours sort as 5 first, then the two 2s in random order.
        Arrays.sort(ordered, (a, b) -> {
            int neighborCompare = Integer.compare(
                    countLeafNeighbors(leaves, BlockPos.of(b)),
                    countLeafNeighbors(leaves, BlockPos.of(a))
            );
            if (neighborCompare != 0) {
                return neighborCompare;
            }
            return Integer.compare(randomOrder.get(a), randomOrder.get(b));
        });

        long[] result = new long[offsets.length];
        for (int i = 0; i < ordered.length; i++) {
            result[i] = ordered[i];
        }
        return result;
    }

    /**
     * Counts the 26 surrounding offsets (the 3×3×3 cube minus the centre) that are in the set,
     * giving a value from 0 to 26.
     */
    private static int countLeafNeighbors(Set<Long> leaves, BlockPos offset) {
        int count = 0;
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    if (leaves.contains(BlockPos.asLong(offset.getX() + x, offset.getY() + y, offset.getZ() + z))) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Runs only this level's due entries, since the list is shared by all levels.
     */
    private static void processOrphanSweeps(ServerLevel level) {
        if (PENDING_ORPHAN_SWEEPS.isEmpty()) {
            return;
        }

        long gameTime = level.getGameTime();
        var it = PENDING_ORPHAN_SWEEPS.iterator();
        while (it.hasNext()) {
            PendingOrphanSweep sweep = it.next();
            if (sweep.level() != level || sweep.dueGameTime() > gameTime) {
                continue;
            }
            // The entry is removed before the sweep, so each runs exactly once, even if
            // performOrphanSweep throws.
            it.remove();
            performOrphanSweep(level, sweep.bounds());
        }
    }

    /** Scans the felled tree's bounds and removes any leaf whose connected-blob BFS can no
     *  longer reach a log within 7 blocks of chain distance through leaves.
     */
    private static void performOrphanSweep(ServerLevel level, BoundingBox3ic bounds) {
        // Covers the inclusive bounds in world coordinates, checking each leaf separately.
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.is(BlockTags.LEAVES)) continue;
                    if (isLeafConnectedToLog(level, pos)) continue;
                    level.levelEvent(null, LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
                    Block.dropResources(state, level, pos, null, null, ItemStack.EMPTY);
                    // Particles and drops read the old state first. The air then goes through
                    // Level.setBlock with only the client-update flag, so neighbours receive no
                    // update.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * A breadth-first search over the six face neighbours that moves only through leaves. A leaf
     * at distance 6 still checks its neighbours, so a log up to 7 face steps from the start
     * counts. Leaves reached at distance 7 are not expanded, and the first log adjacent to a
     * visited leaf returns true.
     */
    private static boolean isLeafConnectedToLog(ServerLevel level, BlockPos start) {
        Map<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        dist.put(start, 0);
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int d = dist.get(pos);
            if (d >= 7) continue;
            for (Direction dir : Direction.values()) {
                BlockPos nb = pos.relative(dir);
                BlockState nbState = level.getBlockState(nb);
                if (nbState.is(BlockTags.LOGS)) return true;
                if (nbState.is(BlockTags.LEAVES) && !dist.containsKey(nb)) {
                    dist.put(nb, d + 1);
                    queue.add(nb);
                }
            }
        }
        return false;
    }

    /**
     * parentId lets both adopt paths skip the parent; offsets are already ordered and relative to
     * the split anchor.
     */
    private record PendingSplitDecay(UUID parentId, long[] offsets) {
    }

    /**
     * pass counts from 0; level lets the shared list be filtered by container.
     */
    private record PendingFinalSweep(ServerLevel level, UUID subLevelId, long dueGameTime, int pass) {
    }

    /**
     * bounds are world coordinates scanned once by performOrphanSweep.
     */
    private record PendingOrphanSweep(ServerLevel level, BoundingBox3ic bounds, long dueGameTime) {
    }
}
