/*
 * Turns breaking a naturally grown log into a falling physics body. On a server-side break of an
 * unmarked log, it flood-fills same-family logs above the cut, gathers leaves near them and checks
 * that the shape looks like a natural tree. It then assembles only the logs into a sub-level, with
 * leaves taken out of the world first and restored into the sub-level afterwards. Finally it
 * cancels the vanilla break, removes the cut block by hand, schedules decay and sweeps, and tips
 * the body over. Placement events feed PlacedLogTracker so that player-built log structures are
 * never felled.
 */
package dev.obrifen.sablephysicstree;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.joml.Vector3d;

public final class TreeFellingPhysicsHandler {
    /**
     * Flood-fill cap: the search may grow to 257 logs before stopping, and any result above 256 is
     * discarded so that the break proceeds normally.
     */
    private static final int MAX_LOGS = 256;
    /**
     * Leaf cap with the same overflow rule: more than 768 leaves empties the set rather than
     * truncating it.
     */
    private static final int MAX_LEAVES = 768;
    /**
     * Used both to grow the leaf scan box and as the per-axis bound in isNearAnyLog, where it is
     * paired with a squared distance of 16, so it is effectively a Euclidean radius of 4.
     */
    private static final int LEAF_SEARCH_RADIUS = 4;
    /**
     * Grows the cleanup box by one block so that blocks attached to the outer faces of the tree
     * are rechecked.
     */
    private static final int ATTACHMENT_CLEANUP_RADIUS = 1;
    /**
     * A cut with fewer than two connected logs above it is an ordinary break.
     */
    private static final int MIN_LOGS = 2;
    /**
     * At zero the leaf-count check in onBlockBreak can never reject, so leaf requirements come
     * only from MIN_GENERIC_TREE_LEAVES.
     */
    private static final int MIN_LEAVES = 0;
    /**
     * Trees whose logs carry no natural branch_direction value must have at least this many leaves
     * to count as natural.
     */
    private static final int MIN_GENERIC_TREE_LEAVES = 4;
    private static final int ORPHAN_SWEEP_DELAY_TICKS = 2;
    /**
     * Per-leaf chance of an immediate fake drop, applied only when at least 8 leaves were
     * captured.
     */
    private static final float INITIAL_LEAF_DROP_CHANCE = 0.12F;
    private static final Random RANDOM = new Random();
    /**
     * The impulse is mass times this value, so the initial velocity change at the top point is the
     * same for a small tree as for a large one.
     */
    private static final double INITIAL_FALL_POINT_IMPULSE = 0.65D;

    /**
     * Scratch vectors reused by applyInitialFallImpulse on each call instead of allocating; every
     * call overwrites them, so they carry no state between fellings.
     */
    private static final Vector3d WORLD_FALL_DIRECTION = new Vector3d();
    private static final Vector3d WORLD_TOP_IMPULSE = new Vector3d();
    private static final Vector3d LOCAL_TOP_IMPULSE = new Vector3d();
    private static final Vector3d LOCAL_TOP_POINT = new Vector3d();

    private TreeFellingPhysicsHandler() {
    }

    /**
     * Only server levels are tracked; client-side placement events are ignored.
     */
    public static void onBlockPlaced(final BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof final ServerLevel level) {
            trackPlacedBlock(level, event.getPos(), event.getPlacedBlock());
        }
    }

    /**
     * Each snapshot's current state is the newly placed block, so multi-block placements mark each
     * placed log.
     */
    public static void onBlocksPlaced(final BlockEvent.EntityMultiPlaceEvent event) {
        if (event.getLevel() instanceof final ServerLevel level) {
            for (final BlockSnapshot snapshot : event.getReplacedBlockSnapshots()) {
                trackPlacedBlock(level, snapshot.getPos(), snapshot.getCurrentState());
            }
        }
    }

    public static void onBlockBreak(final BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof final ServerLevel level)) {
            return;
        }

        final BlockPos cutPos = event.getPos();
        if (!isLog(event.getState())) {
            return;
        }

        // Player-placed logs are broken normally and never fell a tree.
        final PlacedLogTracker placedLogs = PlacedLogTracker.get(level);
        if (placedLogs.isPlaced(cutPos)) {
            placedLogs.clear(cutPos);
            return;
        }

        // Assembly needs a server sub-level container; without one the log breaks normally.
        if (!(SubLevelContainer.getContainer(level) instanceof final ServerSubLevelContainer container)) {
            return;
        }

        final Set<BlockPos> logs = collectUpperLogs(level, cutPos, event.getState());
        if (logs.size() < MIN_LOGS) {
            return;
        }

        // A single player-placed log anywhere in the connected set cancels felling, so that
        // natural trees extended with placed logs are left intact.
        if (containsPlacedLog(placedLogs, logs)) {
            return;
        }

        final BoundingBox3i bounds = BoundingBox3i.from(logs);
        if (bounds == null) {
            return;
        }

        // The leaf search uses the log-only bounds; leaves then widen the bounds used for assembly
        // and cleanup.
        final Set<BlockPos> leaves = collectLeaves(level, logs, bounds);
        if (leaves.size() < MIN_LEAVES) {
            return;
        }

        if (!isNaturalTreeStructure(event.getState(), logs, leaves, level)) {
            return;
        }

        // States are captured before removal, because the world positions hold other states once
        // the leaves are lifted out, and restoration needs the originals.
        final Map<BlockPos, BlockState> leafStates = captureBlockStates(level, leaves);
        final Map<BlockPos, BlockState> initialLeafDrops = pickInitialLeafDrops(leafStates);
        // The anchor is the lowest log, nearest the cut, and leaf states are restored relative to
        // it in the sub-level.
        final BlockPos anchor = chooseAnchor(logs, cutPos);
        final Set<BlockPos> boundsBlocks = new HashSet<>(logs);
        boundsBlocks.addAll(leaves);
        final BoundingBox3i allBounds = BoundingBox3i.from(boundsBlocks);
        final BoundingBox3i cleanupBounds = new BoundingBox3i(allBounds).expand(ATTACHMENT_CLEANUP_RADIUS, ATTACHMENT_CLEANUP_RADIUS, ATTACHMENT_CLEANUP_RADIUS);

        // Leaves are lifted out before assembly so only the logs get assembled; they are restored afterwards.
        LeafDecayHandler.fakeDropWorldLeaves(level, initialLeafDrops, event.getPlayer());
        LeafDecayHandler.removeWorldLeavesWithoutUpdates(level, leafStates);

        final ServerSubLevel subLevel = SubLevelAssemblyHelper.assembleBlocks(level, anchor, logs, allBounds);
        // On failed assembly the leaves are put back and the event is left uncancelled, so the
        // vanilla break still happens.
        if (subLevel == null || subLevel.isRemoved()) {
            LeafDecayHandler.restoreWorldLeavesWithoutUpdates(level, leafStates);
            return;
        }

        // Cancelled only after a successful assembly, so that the vanilla break does not run a
        // second time; removeCutBlock breaks the cut log by hand instead.
        event.setCanceled(true);
        LeafDecayHandler.markTreeDecayObject(subLevel);
        LeafDecayHandler.restoreAssembledLeafStates(subLevel, anchor, leafStates);
        removeCutBlock(level, cutPos, event.getState(), event.getPlayer());
        // Runs after the logs and leaves have left the world, so torches, vines and the like that
        // lost their support now fail canSurvive.
        cleanupUnsupportedAttachments(level, cleanupBounds);
        LeafDecayHandler.scheduleDecay(subLevel, anchor, leaves);
        applyInitialFallImpulse(container, subLevel, cutPos, event.getPlayer());
        // The orphan sweep covers a box grown by 8 blocks and runs 2 ticks later, after the
        // sub-level exists.
        LeafDecayHandler.scheduleOrphanSweep(level, new BoundingBox3i(allBounds).expand(8, 8, 8), level.getGameTime() + ORPHAN_SWEEP_DELAY_TICKS);
    }

    /**
     * Placing a non-log clears any stale mark, so a position that once held a placed log does not
     * keep blocking trees.
     */
    private static void trackPlacedBlock(final ServerLevel level, final BlockPos pos, final BlockState state) {
        final PlacedLogTracker placedLogs = PlacedLogTracker.get(level);
        if (isLog(state)) {
            placedLogs.markPlaced(pos);
        } else {
            placedLogs.clear(pos);
        }
    }

    private static boolean containsPlacedLog(final PlacedLogTracker placedLogs, final Set<BlockPos> logs) {
        for (final BlockPos log : logs) {
            if (placedLogs.isPlaced(log)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts at once if the cut log or any collected log has a branch_direction other than none.
     * Otherwise at least 4 leaves are needed; for example, a bare pillar of plain logs with 3
     * nearby leaves is rejected.
     */
    private static boolean isNaturalTreeStructure(final BlockState cutState, final Set<BlockPos> logs, final Set<BlockPos> leaves, final ServerLevel level) {
        if (isNaturalBranch(branchDirectionName(cutState))) {
            return true;
        }

        for (final BlockPos log : logs) {
            if (isNaturalBranch(branchDirectionName(level.getBlockState(log)))) {
                return true;
            }
        }

        return leaves.size() >= MIN_GENERIC_TREE_LEAVES;
    }

    /**
     * Repeats what a normal break does, since the vanilla break was cancelled: particles, air with
     * full updates, then drops and tool wear unless the player is in creative mode.
     */
    private static void removeCutBlock(final ServerLevel level, final BlockPos pos, final BlockState state, final Player player) {
        // The block entity is read before setBlock replaces the block with air, because its
        // contents feed dropResources.
        final BlockEntity blockEntity = level.getBlockEntity(pos);
        final ItemStack tool = player != null ? player.getMainHandItem() : ItemStack.EMPTY;
        final boolean creative = player instanceof ServerPlayer serverPlayer && serverPlayer.isCreative();

        level.levelEvent(player, LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        if (!creative) {
            Block.dropResources(state, level, pos, blockEntity, player, tool);
            if (player instanceof ServerPlayer serverPlayer && !tool.isEmpty()) {
                tool.mineBlock(level, state, pos, serverPlayer);
            }
        }
    }

    /**
     * A breadth-first search over all 26 neighbours, kept strictly above the cut so the stump and
     * roots stay in the world. Seeds come from the 3x3 area one and two blocks above the cut,
     * tested against the cut's own state, so diagonal trunks are found too. An overflow empties
     * the result.
     */
    private static Set<BlockPos> collectUpperLogs(final ServerLevel level, final BlockPos cutPos, final BlockState referenceState) {
        final Set<BlockPos> logs = new HashSet<>();
        final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        final int minY = cutPos.getY() + 1;

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 1; y <= 2; y++) {
                    final BlockPos seed = cutPos.offset(x, y, z);
                    final BlockState seedState = level.getBlockState(seed);
                    if (canConnectTreeLog(cutPos, referenceState, seed, seedState, referenceState)) {
                        queue.add(seed.immutable());
                    }
                }
            }
        }

        // The loop stops once the set exceeds MAX_LOGS, leaving that overflow for the check below
        // to detect.
        while (!queue.isEmpty() && logs.size() <= MAX_LOGS) {
            final BlockPos pos = queue.removeFirst();
            // The add result drops positions that were queued more than once before being visited.
            if (pos.getY() < minY || !logs.add(pos)) {
                continue;
            }

            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) {
                            continue;
                        }

                        final BlockPos next = pos.offset(x, y, z);
                        final BlockState currentState = level.getBlockState(pos);
                        final BlockState nextState = level.getBlockState(next);
                        if (next.getY() >= minY && !logs.contains(next) && canConnectTreeLog(pos, currentState, next, nextState, referenceState)) {
                            queue.add(next.immutable());
                        }
                    }
                }
            }
        }

        // Too large to be a single tree: treat as nothing found.
        if (logs.size() > MAX_LOGS) {
            logs.clear();
        }

        return logs;
    }

    /**
     * Scans every block in the log bounds grown by 4 and keeps each leaf within range of some log,
     * so the cost is box volume times log count. Leaves of any type count, not just those of the
     * log family.
     */
    private static Set<BlockPos> collectLeaves(final ServerLevel level, final Set<BlockPos> logs, final BoundingBox3ic logBounds) {
        final Set<BlockPos> leaves = new HashSet<>();
        final BoundingBox3i searchBounds = new BoundingBox3i(logBounds).expand(LEAF_SEARCH_RADIUS, LEAF_SEARCH_RADIUS, LEAF_SEARCH_RADIUS);

        for (int x = searchBounds.minX(); x <= searchBounds.maxX() && leaves.size() <= MAX_LEAVES; x++) {
            for (int y = searchBounds.minY(); y <= searchBounds.maxY() && leaves.size() <= MAX_LEAVES; y++) {
                for (int z = searchBounds.minZ(); z <= searchBounds.maxZ() && leaves.size() <= MAX_LEAVES; z++) {
                    final BlockPos pos = new BlockPos(x, y, z);
                    if (isLeaf(level.getBlockState(pos)) && isNearAnyLog(pos, logs)) {
                        leaves.add(pos);
                    }
                }
            }
        }

        // Clearing on overflow means that, for a tree without branch_direction,
        // isNaturalTreeStructure then sees zero leaves and rejects it.
        if (leaves.size() > MAX_LEAVES) {
            leaves.clear();
        }

        return leaves;
    }

    /**
     * Destroys, with drops, every non-air, non-log, non-leaf block in the box whose canSurvive now
     * fails; logs and leaves are left for the sub-level and decay logic.
     */
    private static void cleanupUnsupportedAttachments(final ServerLevel level, final BoundingBox3ic bounds) {
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    final BlockPos pos = new BlockPos(x, y, z);
                    final BlockState state = level.getBlockState(pos);
                    if (state.isAir() || isLog(state) || isLeaf(state)) {
                        continue;
                    }

                    if (!state.canSurvive(level, pos)) {
                        level.destroyBlock(pos, true);
                    }
                }
            }
        }
    }

    /**
     * Picks the lowest log and breaks ties by squared distance to the cut; among equal distances,
     * HashSet order decides. The cutPos.above() fallback only applies to an empty set, which
     * onBlockBreak's two-log minimum rules out.
     */
    private static BlockPos chooseAnchor(final Set<BlockPos> logs, final BlockPos cutPos) {
        BlockPos anchor = null;
        for (final BlockPos log : logs) {
            if (anchor == null
                    || log.getY() < anchor.getY()
                    || (log.getY() == anchor.getY() && log.distSqr(cutPos) < anchor.distSqr(cutPos))) {
                anchor = log;
            }
        }
        return anchor != null ? anchor : cutPos.above();
    }

    /**
     * Pushes the top of the body sideways so it starts toppling. The direction runs horizontally
     * from the cut towards the player; if the player stands directly over the cut, it uses the
     * reverse of the player's horizontal look, and with no player or no horizontal component it
     * uses +X.
     */
    private static void applyInitialFallImpulse(final ServerSubLevelContainer container, final ServerSubLevel subLevel, final BlockPos cutPos, final Player player) {
        final BoundingBox3ic localBounds = subLevel.getPlot().getBoundingBox();
        if (localBounds == null || localBounds.volume() <= 0) {
            return;
        }

        final Vec3 cutCenter = cutPos.getCenter();

        if (player != null) {
            WORLD_FALL_DIRECTION.set(player.getX() - cutCenter.x, 0.0D, player.getZ() - cutCenter.z);
        } else {
            WORLD_FALL_DIRECTION.set(1.0D, 0.0D, 0.0D);
        }

        if (WORLD_FALL_DIRECTION.lengthSquared() < 1.0E-6D && player != null) {
            final Vec3 look = player.getLookAngle();
            WORLD_FALL_DIRECTION.set(-look.x, 0.0D, -look.z);
        }

        if (WORLD_FALL_DIRECTION.lengthSquared() < 1.0E-6D) {
            WORLD_FALL_DIRECTION.set(1.0D, 0.0D, 0.0D);
        }

        WORLD_FALL_DIRECTION.normalize();

        // Max coordinates are inclusive, hence the +1: local X from 0 to 2 gives a center of 1.5.
        final double centerX = (localBounds.minX() + localBounds.maxX() + 1.0D) * 0.5D;
        final double centerZ = (localBounds.minZ() + localBounds.maxZ() + 1.0D) * 0.5D;

        // maxY + 0.5 is the middle of the top block layer, which gives the impulse the longest
        // lever arm over the base.
        LOCAL_TOP_POINT.set(centerX, localBounds.maxY() + 0.5D, centerZ);

        final double mass = subLevel.getMassTracker().getMass();
        // For example, a mass of 40 gives an impulse of 26 along the unit fall direction.
        WORLD_TOP_IMPULSE.set(WORLD_FALL_DIRECTION).mul(mass * INITIAL_FALL_POINT_IMPULSE);

        // The world-space impulse is rotated into the body's local frame, to match
        // LOCAL_TOP_POINT, which is in plot coordinates.
        subLevel.logicalPose().orientation().transformInverse(WORLD_TOP_IMPULSE, LOCAL_TOP_IMPULSE);

        final RigidBodyHandle handle = container.physicsSystem().getPhysicsHandle(subLevel);
        handle.applyImpulseAtPoint(LOCAL_TOP_POINT, LOCAL_TOP_IMPULSE);
    }

    private static boolean isInside(final BoundingBox3ic bounds, final BlockPos pos) {
        return pos.getX() >= bounds.minX() && pos.getY() >= bounds.minY() && pos.getZ() >= bounds.minZ()
                && pos.getX() <= bounds.maxX() && pos.getY() <= bounds.maxY() && pos.getZ() <= bounds.maxZ();
    }

    /**
     * The per-axis test is a cheap early reject; the squared distance decides. For example, an
     * offset of (2,2,2) gives 12 and counts, while (3,3,0) gives 18 and does not.
     */
    private static boolean isNearAnyLog(final BlockPos pos, final Set<BlockPos> logs) {
        for (final BlockPos log : logs) {
            if (Math.abs(pos.getX() - log.getX()) <= LEAF_SEARCH_RADIUS
                    && Math.abs(pos.getY() - log.getY()) <= LEAF_SEARCH_RADIUS
                    && Math.abs(pos.getZ() - log.getZ()) <= LEAF_SEARCH_RADIUS
                    && pos.distSqr(log) <= 16.0D) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLog(final BlockState state) {
        return state.is(BlockTags.LOGS);
    }

    /**
     * The target must be of the same log family. When both logs have branch_direction and both are
     * none, they never join. When neither has a natural direction, plain adjacency is enough.
     * Otherwise one log's direction must point at the other: a "down" log at toPos connects only
     * when fromPos is directly below it.
     */
    private static boolean canConnectTreeLog(final BlockPos fromPos, final BlockState fromState, final BlockPos toPos, final BlockState toState, final BlockState referenceState) {
        if (!isSameLogType(toState, referenceState)) {
            return false;
        }

        final String fromBranch = branchDirectionName(fromState);
        final String toBranch = branchDirectionName(toState);

        if (fromBranch != null && toBranch != null && !isNaturalBranch(fromBranch) && !isNaturalBranch(toBranch)) {
            return false;
        }

        if (!isNaturalBranch(fromBranch) && !isNaturalBranch(toBranch)) {
            return true;
        }

        return branchConnects(toBranch, fromPos, toPos) || branchConnects(fromBranch, toPos, fromPos);
    }

    /**
     * Looks up the property by name, so any block that defines branch_direction is covered; null
     * means the block has no such property.
     */
    private static String branchDirectionName(final BlockState state) {
        for (final Property<?> property : state.getProperties()) {
            if ("branch_direction".equals(property.getName())) {
                return propertyValueName(state, property);
            }
        }
        return null;
    }

    /**
     * A typed helper that captures the property's value type so getName can serialize the value.
     */
    private static <T extends Comparable<T>> String propertyValueName(final BlockState state, final Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static boolean isNaturalBranch(final String branch) {
        return branch != null && !"none".equals(branch);
    }

    /**
     * Reads a direction from substrings of the value name: "up" adds +1 Y, "down" or "trunk" adds
     * -1 Y, and east/west and south/north set X and Z. For example, "up_east" gives (1,1,0), so
     * root must sit exactly at that offset from branchPos.
     */
    private static boolean branchConnects(final String branch, final BlockPos root, final BlockPos branchPos) {
        if (!isNaturalBranch(branch)) {
            return false;
        }

        final int dx = branch.contains("east") ? 1 : branch.contains("west") ? -1 : 0;
        final int dy = branch.startsWith("up") ? 1 : branch.startsWith("down") || branch.startsWith("trunk") ? -1 : 0;
        final int dz = branch.contains("south") ? 1 : branch.contains("north") ? -1 : 0;

        // Trunk pieces may connect along any single axis of their direction.
        if (branch.startsWith("trunk")) {
            // For example, "trunk_north" gives (0,-1,-1): root connects if it is directly below or
            // one block north, while the zero X offset only matches branchPos itself.
            return branchPos.offset(dx, 0, 0).equals(root)
                    || branchPos.offset(0, dy, 0).equals(root)
                    || branchPos.offset(0, 0, dz).equals(root);
        }

        return branchPos.offset(dx, dy, dz).equals(root);
    }

    /**
     * Requires the same wood family key. Of the reference's properties that the state also has,
     * only those whose names look like a tree type must match, so orientation properties such as
     * axis are ignored.
     */
    private static boolean isSameLogType(final BlockState state, final BlockState referenceState) {
        if (!isLog(state)) {
            return false;
        }

        final String stateFamily = woodFamilyKey(state.getBlock().builtInRegistryHolder().key().location());
        final String referenceFamily = woodFamilyKey(referenceState.getBlock().builtInRegistryHolder().key().location());
        if (stateFamily == null || referenceFamily == null || !stateFamily.equals(referenceFamily)) {
            return false;
        }

        for (final Property<?> property : referenceState.getProperties()) {
            if (!state.hasProperty(property) || !isTreeTypeProperty(property.getName())) {
                continue;
            }

            if (!hasSamePropertyValue(state, referenceState, property)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reduces a block id to namespace plus a base name: it takes the last path segment, drops a
     * "stripped_" prefix and then, in order, the _log, _wood, _stem and _hyphae suffixes. For
     * example, stripped_oak_wood and oak_log both give the oak family in the same namespace.
     */
    private static String woodFamilyKey(final ResourceLocation id) {
        if (id == null) {
            return null;
        }

        String path = id.getPath();
        final String[] parts = path.split("/");
        String name = parts.length == 0 ? path : parts[parts.length - 1];
        name = stripPrefix(name, "stripped_");
        name = stripSuffix(name, "_log");
        name = stripSuffix(name, "_wood");
        name = stripSuffix(name, "_stem");
        name = stripSuffix(name, "_hyphae");
        return id.getNamespace() + ":" + name;
    }

    private static String stripPrefix(final String value, final String prefix) {
        return value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    private static String stripSuffix(final String value, final String suffix) {
        return value.endsWith(suffix) ? value.substring(0, value.length() - suffix.length()) : value;
    }

    /**
     * A substring match, so names such as "wood_type" or "tree_variant" also count.
     */
    private static boolean isTreeTypeProperty(final String name) {
        return name.contains("wood")
                || name.contains("tree")
                || name.contains("species")
                || name.contains("variant");
    }

    /**
     * A typed helper so the two values are compared as the property's own value type.
     */
    private static <T extends Comparable<T>> boolean hasSamePropertyValue(final BlockState state, final BlockState referenceState, final Property<T> property) {
        return state.getValue(property).equals(referenceState.getValue(property));
    }

    private static boolean isLeaf(final BlockState state) {
        return state.is(BlockTags.LEAVES);
    }

    /**
     * Keys are made immutable, since they are kept as map keys after the loop.
     */
    private static Map<BlockPos, BlockState> captureBlockStates(final ServerLevel level, final Set<BlockPos> positions) {
        final Map<BlockPos, BlockState> states = new HashMap<>();
        for (final BlockPos pos : positions) {
            states.put(pos.immutable(), level.getBlockState(pos));
        }
        return states;
    }

    /**
     * With fewer than 8 leaves none fall at once; otherwise each leaf is picked on its own with a
     * 12% chance, so 100 leaves give about 12 on average.
     */
    private static Map<BlockPos, BlockState> pickInitialLeafDrops(final Map<BlockPos, BlockState> leafStates) {
        final Map<BlockPos, BlockState> drops = new HashMap<>();
        if (leafStates.size() < 8) {
            return drops;
        }

        for (final Iterator<Map.Entry<BlockPos, BlockState>> iterator = leafStates.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<BlockPos, BlockState> entry = iterator.next();
            if (RANDOM.nextFloat() < INITIAL_LEAF_DROP_CHANCE) {
                drops.put(entry.getKey(), entry.getValue());
            }
        }

        return drops;
    }
}
