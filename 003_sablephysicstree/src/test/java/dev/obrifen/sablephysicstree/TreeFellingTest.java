/*
 * Integration tests that build trees in a test server level, break the cut block as a player, and
 * check the outcome. They cover which breaks become a pushed sub-level and which break normally,
 * placed-log marks across a restart, and leaf-decay timing in the overworld and the Nether. They
 * also cover the orphan-leaf sweep, how leaves are shared out after a split, the leaf mixin
 * handlers called by reflection, plugin gating on TFC's presence, and the client position
 * projection. Each test gets a fresh mod load, server and player from `start`, then composes the
 * helpers `tree`, `fell`, `leavesIn`, `drops`, `place` and `breaksNormally`.
 */
package dev.obrifen.sablephysicstree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrifen.sablephysicstree.client.SableLeafColorPositionFix;
import dev.obrifen.sablephysicstree.mixin.LeavesBlockTickMixin;
import dev.obrifen.sablephysicstree.mixin.SablePhysicsTreeMixinPlugin;
import dev.obrifen.sablephysicstree.mixin.tfc.TFCLeavesBlockMixin;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.heat.SubLevelHeatMapManager;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joml.Vector3d;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class TreeFellingTest {
    private static final BlockState LOG = Blocks.OAK_LOG.defaultBlockState();
    private static final BlockState LEAF = Blocks.OAK_LEAVES.defaultBlockState();
    /**
     * With a trunk starting at y=64, cutting y=65 leaves one stump log below and lifts everything
     * from `ANCHOR` (y=66) upward.
     */
    private static final BlockPos CUT = new BlockPos(0, 65, 0);
    private static final BlockPos ANCHOR = CUT.above();

    /**
     * Lower-case serialized names ("none", "down") serve as the property's value names.
     */
    enum Branch implements StringRepresentable {
        NONE, DOWN;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Test-only log block carrying a `branch_direction` property, so a trunk can be marked as
     * branching without extra blocks.
     */
    private static final EnumProperty<Branch> BRANCH = EnumProperty.create("branch_direction", Branch.class);
    private static final Block BRANCH_LOG = new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BRANCH);
        }
    };

    static {
        // Registered in the block registry and bound to `BlockTags.LOGS` so the felling code sees
        // it as a log.
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("test", "ash_log"), BRANCH_LOG);
        BlockTags.LOGS.bind(BRANCH_LOG);
    }

    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    /**
     * Loads mods and starts a new server for every test, so saved data, sub-levels and drops never
     * carry over between tests; the player always stands at (6, 64, 0).
     */
    @BeforeEach
    void start() {
        ModLoader.load();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Lumberjack", new BlockPos(6, 64, 0));
    }

    /** A trunk at (x, 64, 0) and a crown of the given radius over its top three logs; returns the leaves. */
    private List<BlockPos> tree(int x, int height, int radius) {
        List<BlockPos> leaves = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            level.setBlock(new BlockPos(x, 64 + y, 0), LOG, Block.UPDATE_ALL);
        }
        // The crown box spans y from 61+height to 63+height, the top three trunk layers; only air
        // is filled. For height 6, radius 2: a 5×5×3 box of 75 cells minus 3 logs gives 72 leaves.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x - radius, 61 + height, -radius), new BlockPos(x + radius, 63 + height, radius))) {
            if (level.getBlockState(p).isAir()) {
                level.setBlock(p, LEAF, Block.UPDATE_ALL);
                leaves.add(p);
            }
        }
        return leaves;
    }

    private ServerSubLevelContainer container() {
        return (ServerSubLevelContainer) SubLevelContainer.getContainer(level);
    }

    private ServerSubLevel fell() {
        // `destroyBlock` returns false when the break is turned into a felled sub-level, and the
        // newest sub-level is taken to be the tree.
        assertFalse(player.gameMode.destroyBlock(CUT));
        List<ServerSubLevel> all = container().getAllSubLevels();
        return all.get(all.size() - 1);
    }

    private List<BlockPos> leavesIn(ServerSubLevel subLevel) {
        // Scans every set block position for leaves lying inside the sub-level's plot.
        return level.blockPositions().stream().filter(p -> subLevel.getPlot().contains(p) && level.getBlockState(p).is(BlockTags.LEAVES)).toList();
    }

    private long drops(Item item, double x, double y) {
        // Uses exact double equality, so it counts only items spawned at block centres such as
        // (0.5, 65.5).
        return level.getEntities(ItemEntity.class).stream().filter(e -> e.getItem().is(item) && e.getX() == x && e.getY() == y).count();
    }

    private void place(Item item, BlockPos on) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Clicks the top face of `on`, so the item is placed at `on.above()`.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(on), Direction.UP, on, false));
    }

    private boolean breaksNormally(BlockPos cut) {
        int before = container().getAllSubLevels().size();
        // A normal break must succeed, leave air and add no sub-level; any one failing means the
        // break was handled differently.
        return player.gameMode.destroyBlock(cut) && level.getBlockState(cut).isAir() && container().getAllSubLevels().size() == before;
    }

    @Test
    void fellingTurnsTrunkAndCrownIntoOnePushedSubLevel() {
        List<BlockPos> leaves = tree(0, 6, 2);
        // The torch sits on the top log at y=69 and must disappear with the felled trunk.
        BlockPos torch = new BlockPos(0, 70, 0);
        level.setBlock(torch, Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);

        ServerSubLevel tree = fell();
        BlockPos center = tree.getPlot().getCenterBlock();
        for (int y = 0; y < 4; y++) {
            assertEquals(LOG, level.getBlockState(center.above(y)));
            assertTrue(level.getBlockState(ANCHOR.above(y)).isAir());
        }
        for (BlockPos leaf : leaves) {
            assertTrue(level.getBlockState(leaf).isAir());
            assertEquals(LEAF, level.getBlockState(center.offset(leaf.subtract(ANCHOR))));
        }
        assertEquals(LOG, level.getBlockState(CUT.below()));
        assertTrue(level.getBlockState(CUT).isAir());
        assertTrue(level.getBlockState(torch).isAir());
        // Exactly one log drops, at the centre of the cut block (0, 65, 0).
        assertEquals(1, drops(Items.OAK_LOG, 0.5, 65.5));

        List<RigidBodyHandle.Impulse> impulses = container().physicsSystem().getPhysicsHandle(tree).impulses();
        assertEquals(1, impulses.size());
        assertEquals(new Vector3d(center.getX() + 0.5, center.getY() + 3.5, center.getZ() + 0.5), impulses.get(0).point());
        // Logs at y 66..69 are four, so the point is the top lifted log's centre (plot centre plus
        // 3.5 in y) and the expected impulse is 4 × 0.65 = 2.6 along x.
        assertEquals(new Vector3d(4 * 0.65, 0, 0), impulses.get(0).impulse());

        level.setBlock(CUT, LOG, Block.UPDATE_ALL);
        tree(0, 6, 2);
        // In creative mode a second felling still creates a sub-level, but the drop count stays at
        // 1, so no new log is dropped.
        player.getAbilities().instabuild = true;
        fell();
        assertEquals(2, container().getAllSubLevels().size());
        assertEquals(1, drops(Items.OAK_LOG, 0.5, 65.5));
    }

    @Test
    void placedLogsBreakNormallyKeepTheirMarksOverARestartAndLoseThemWhenReplaced() {
        BlockPos placed = new BlockPos(0, 64, 0);
        // Stone at y=63 gives the player-placed log at y=64 something to be placed on.
        level.setBlock(placed.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The later `tree` call rewrites y=64 with `setBlock`, which is not a player placement, so
        // the mark from this placement stays.
        place(Items.OAK_LOG, placed.below());
        tree(0, 6, 2);
        tree(20, 5, 2);
        BlockPos top = new BlockPos(20, 69, 0);
        // A log placed by the player on top of the second trunk at (20, 69, 0) marks that tree.
        place(Items.OAK_LOG, top.below());
        assertEquals(LOG, level.getBlockState(top));

        // Restarts from the stopped server's state; the following asserts check that the marks
        // were saved.
        server = new MinecraftServer(server.stop());
        level = server.overworld();
        player = server.addPlayer("Lumberjack", new BlockPos(6, 64, 0));
        // A marked log breaks without felling, and breaking it removes its mark.
        assertTrue(breaksNormally(placed));
        assertFalse(PlacedLogTracker.get(level).isPlaced(placed));
        // Cutting this trunk also breaks normally because its top log carries a mark.
        assertTrue(breaksNormally(new BlockPos(20, 65, 0)));

        assertTrue(PlacedLogTracker.get(level).isPlaced(top));
        // Removing the block with `setBlock` does not clear the mark; only the stone placement
        // below does.
        level.setBlock(top, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        place(Items.STONE, top.below());
        assertFalse(PlacedLogTracker.get(level).isPlaced(top));
    }

    @Test
    void tooSmallTooBigOrBareTreesBreakNormallyUnlessTheyBranch() {
        // Height 2 is too short: its leaves surround both logs and the break is normal.
        tree(0, 2, 2);
        assertTrue(breaksNormally(new BlockPos(0, 64, 0)));

        // A solid 7×6×7 log block on a one-log base is too big to fell.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(17, 65, -3), new BlockPos(23, 70, 3))) {
            level.setBlock(p, LOG, Block.UPDATE_ALL);
        }
        level.setBlock(new BlockPos(20, 64, 0), LOG, Block.UPDATE_ALL);
        assertTrue(breaksNormally(new BlockPos(20, 64, 0)));

        for (int y = 64; y < 68; y++) {
            level.setBlock(new BlockPos(40, y, 0), LOG, Block.UPDATE_ALL);
        }
        // Only three leaves beside the top of a four-log trunk; breaking its base is still normal.
        for (int z = 1; z <= 3; z++) {
            level.setBlock(new BlockPos(40, 67, z), LEAF, Block.UPDATE_ALL);
        }
        assertTrue(breaksNormally(new BlockPos(40, 64, 0)));

        BlockState none = BRANCH_LOG.defaultBlockState().setValue(BRANCH, Branch.NONE);
        for (int y = 64; y < 67; y++) {
            level.setBlock(new BlockPos(60, y, 0), none, Block.UPDATE_ALL);
            // Column at x=60 is all `NONE` and breaks normally; column at x=80 has `DOWN` above
            // its base and is felled, giving the only sub-level.
            level.setBlock(new BlockPos(80, y, 0), y == 64 ? none : none.setValue(BRANCH, Branch.DOWN), Block.UPDATE_ALL);
        }
        assertTrue(breaksNormally(new BlockPos(60, 64, 0)));
        assertFalse(player.gameMode.destroyBlock(new BlockPos(80, 64, 0)));
        assertEquals(1, container().getAllSubLevels().size());
    }

    private static int leafNeighbours(Set<BlockPos> leaves, BlockPos p) {
        int n = 0;
        // Counts the other leaf positions among the 26 cells of the surrounding 3×3×3 cube.
        for (BlockPos q : BlockPos.betweenClosed(p.offset(-1, -1, -1), p.offset(1, 1, 1))) {
            n += !q.equals(p) && leaves.contains(q) ? 1 : 0;
        }
        return n;
    }

    @Test
    void leavesDecayInWavesSparsestFirstThenTheFinalSweepCompletesTheTree() {
        tree(0, 6, 2);
        ServerSubLevel tree = fell();
        Set<BlockPos> all = new HashSet<>(leavesIn(tree));
        // 72 leaves, as worked out for `tree(0, 6, 2)`.
        assertEquals(72, all.size());

        server.tick(19);
        assertEquals(72, leavesIn(tree).size());
        // Nothing decays in the first 19 ticks; the 20th tick removes the first wave of 10 leaves,
        // leaving 62.
        server.tick();
        List<BlockPos> after = leavesIn(tree);
        assertEquals(62, after.size());
        int sparsestLeft = after.stream().mapToInt(p -> leafNeighbours(all, p)).min().orElseThrow();
        // Every removed leaf has no more leaf neighbours than the sparsest leaf left, so sparsest
        // leaves go first.
        assertTrue(all.stream().filter(p -> !after.contains(p)).allMatch(p -> leafNeighbours(all, p) <= sparsestLeft));

        // At 140 ticks in total, 2 leaves are left; 25 more ticks (165 total) empty the tree and
        // set the completion flag in the sub-level's user data.
        server.tick(120);
        assertEquals(2, leavesIn(tree).size());
        server.tick(25);
        assertTrue(leavesIn(tree).isEmpty());
        assertTrue(tree.getUserDataTag().getBoolean("tfc_trees_decay_complete"));
    }

    @Test
    void aTreeFelledInTheNetherFinishesItsFinalSweepThoughTheOverworldTicksFirst() {
        // The level and player are moved to the Nether before building, so felling and decay
        // happen outside the overworld.
        level = server.getLevel(Level.NETHER);
        player.setLevel(level);
        tree(0, 6, 2);
        ServerSubLevel tree = fell();
        // 165 ticks matches the overworld timing, so the final sweep must finish here too.
        server.tick(165);
        assertTrue(leavesIn(tree).isEmpty());
        assertTrue(tree.getUserDataTag().getBoolean("tfc_trees_decay_complete"));
    }

    @Test
    void orphanSweepRemovesCutOffWorldLeavesButKeepsTheNeighbourTree() {
        tree(0, 6, 2);
        // Leaves at x 3..6, y=69 touch the crown's edge at x=2 and are left without a log once the
        // trunk is lifted.
        for (int x = 3; x <= 6; x++) {
            level.setBlock(new BlockPos(x, 69, 0), LEAF, Block.UPDATE_ALL);
        }
        for (int y = 64; y < 69; y++) {
            level.setBlock(new BlockPos(10, y, 0), LOG, Block.UPDATE_ALL);
        }
        // The second tree at x=10 keeps its leaves at x 8..9 linked to its own log, and they must
        // survive the sweep.
        List<BlockPos> neighbour = List.of(new BlockPos(8, 68, 0), new BlockPos(9, 68, 0));
        neighbour.forEach(p -> level.setBlock(p, LEAF, Block.UPDATE_ALL));

        fell();
        // After one tick the cut-off leaf at x=5 is still present; the sweep removes it on the
        // second tick.
        server.tick();
        assertEquals(LEAF, level.getBlockState(new BlockPos(5, 69, 0)));
        server.tick();
        assertTrue(level.getBlockState(new BlockPos(5, 69, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(6, 69, 0)).isAir());
        // Exactly one leaf item drops at the centre of (6, 69, 0).
        assertEquals(1, drops(Items.OAK_LEAVES, 6.5, 69.5));
        neighbour.forEach(p -> assertEquals(LEAF, level.getBlockState(p)));
    }

    @Test
    void splitOffLeavesMoveToTheNewSubLevelAndDecayThere() {
        tree(0, 6, 2);
        ServerSubLevel parent = fell();
        int centerX = parent.getPlot().getCenterBlock().getX();
        // Logs lie at the plot centre's x and leaves reach x offsets 1 and 2, so the east side
        // holds only leaves: 2 × 5 × 3 = 30.
        List<BlockPos> east = level.blockPositions().stream().filter(p -> parent.getPlot().contains(p) && p.getX() > centerX).toList();
        // The split gets 30 of the 72 leaves; the parent keeps 72 − 30 = 42.
        assertEquals(30, east.size());

        ServerSubLevel child = SubLevelHeatMapManager.split(parent, east);
        assertEquals(parent.getUniqueId(), child.getSplitFromSubLevel());
        server.tick();
        // After one tick, the leaf list stored in the child's user data has 30 entries and the
        // parent's has 42.
        assertEquals(30, child.getUserDataTag().getLongArray("tfc_trees_leaves").length);
        assertEquals(42, parent.getUserDataTag().getLongArray("tfc_trees_leaves").length);

        server.tick(80);
        assertEquals(0, leavesIn(child).size());
        // After 81 ticks the child has decayed fully and the parent has 2 leaves left.
        assertEquals(2, leavesIn(parent).size());
    }

    @Test
    void leafTickMixinsCancelOnlyInsideTreeSubLevelsAndThePluginGatesTfc(@TempDir Path tfc) throws Exception {
        tree(0, 6, 2);
        BlockPos inTree = leavesIn(fell()).get(0);
        BlockPos inWorld = new BlockPos(30, 64, 0);
        level.setBlock(inWorld, LEAF, Block.UPDATE_ALL);
        level.setBlock(inWorld.above(), LEAF, Block.UPDATE_ALL);
        // A single leaf assembled into a separate sub-level that did not come from felling, used
        // to check that only tree sub-levels count.
        BlockPos inOtherBody = SubLevelAssemblyHelper.assembleBlocks(level, inWorld.above(), List.of(inWorld.above()), null).getPlot().getCenterBlock();

        for (Object mixin : List.of(new LeavesBlockTickMixin() { }, new TFCLeavesBlockMixin() { })) {
            for (String tick : List.of("Tick", "RandomTick")) {
                // Both mixins are abstract, so anonymous subclasses are created and the handler is
                // looked up on the superclass.
                Method handler = mixin.getClass().getSuperclass().getDeclaredMethod("sablePhysicsTree$skipSubLevelLeaf" + tick,
                        BlockState.class, ServerLevel.class, BlockPos.class, RandomSource.class, CallbackInfo.class);
                handler.setAccessible(true);
                for (BlockPos pos : List.of(inTree, inWorld, inOtherBody)) {
                    CallbackInfo ci = new CallbackInfo(tick, true);
                    handler.invoke(mixin, LEAF, level, pos, level.getRandom(), ci);
                    // Only the leaf inside the felled tree cancels; leaves in the world or in
                    // another sub-level tick normally.
                    assertEquals(pos == inTree, ci.isCancelled());
                }
            }
        }
        Method shape = TFCLeavesBlockMixin.class.getDeclaredMethod("sablePhysicsTree$keepSubLevelLeafShape", BlockState.class, Direction.class,
                BlockState.class, net.minecraft.world.level.LevelAccessor.class, BlockPos.class, BlockPos.class, CallbackInfoReturnable.class);
        shape.setAccessible(true);
        CallbackInfoReturnable<BlockState> cir = new CallbackInfoReturnable<>("updateShape", true);
        // A neighbour change next to a tree leaf returns the same leaf state.
        shape.invoke(new TFCLeavesBlockMixin() { }, LEAF, Direction.UP, Blocks.AIR.defaultBlockState(), level, inTree, inTree.above(), cir);
        assertEquals(LEAF, cir.getReturnValue());

        // Builds fully qualified mixin names from the config's `package` plus its `mixins` and
        // `client` lists; four are expected.
        JsonObject config = JsonParser.parseString(new String(getClass().getResourceAsStream("/sable_physics_tree.mixins.json").readAllBytes())).getAsJsonObject();
        String pkg = config.get("package").getAsString() + ".";
        String pluginName = config.get("plugin").getAsString();
        List<String> mixins = new ArrayList<>();
        for (String side : List.of("mixins", "client")) {
            config.getAsJsonArray(side).forEach(name -> mixins.add(pkg + name.getAsString()));
        }
        assertEquals(4, mixins.size());
        IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(pluginName).getConstructor().newInstance();
        plugin.onLoad(pkg);
        Path leaves = Files.createDirectories(tfc.resolve("net/dries007/tfc/common/blocks/wood")).resolve("TFCLeavesBlock.class");
        // An empty class file at TFC's leaf block path; it is never loaded, only placed where the
        // plugin can find it.
        Files.write(leaves, new byte[0]);
        // The isolated loader has the platform loader as parent, so the plugin class is loaded
        // again with the fake TFC path on its classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{tfc.toUri().toURL(), jar(SablePhysicsTreeMixinPlugin.class),
                jar(IMixinConfigPlugin.class), jar(ClassNode.class), jar(ClassVisitor.class)}, ClassLoader.getPlatformClassLoader())) {
            Object withTfc = loader.loadClass(pluginName).getConstructor().newInstance();
            withTfc.getClass().getMethod("onLoad", String.class).invoke(withTfc, pkg);
            Method should = withTfc.getClass().getMethod("shouldApplyMixin", String.class, String.class);
            for (String mixin : mixins) {
                // Each listed mixin class must exist on the test classpath.
                Class.forName(mixin);
                boolean tfcOnly = mixin.endsWith(".tfc.TFCLeavesBlockMixin") || mixin.endsWith(".TFCColorsMixin");
                // The plugin without TFC rejects only the two TFC mixins, while the copy that sees
                // the TFC path accepts all four.
                assertEquals(!tfcOnly, plugin.shouldApplyMixin("target", mixin));
                assertEquals(true, should.invoke(withTfc, "target", mixin));
            }
        }
    }

    private static URL jar(Class<?> type) {
        // The code-source location of a class, used to put the jars of the plugin, Mixin and ASM
        // on the isolated loader's classpath.
        return type.getProtectionDomain().getCodeSource().getLocation();
    }

    @Test
    void clientProjectionGivesTheDrawnWorldPositionOfSubLevelBlocks() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        try {
            tree(0, 6, 2);
            ServerSubLevel tree = fell();
            BlockPos leaf = tree.getPlot().getCenterBlock().offset(1, 2, 0);
            // The plot centre is drawn at `ANCHOR` (0, 66, 0), so the offset (1, 2, 0) projects to
            // (1, 68, 0).
            assertEquals(new BlockPos(1, 68, 0), SableLeafColorPositionFix.projectToWorld(leaf));
            tree.logicalPose().orientation().rotateY(Math.PI / 2);
            // A quarter turn about Y maps the offset (1, 0, 0) to (0, 0, −1), giving (0, 68, −1).
            assertEquals(new BlockPos(0, 68, -1), SableLeafColorPositionFix.projectToWorld(leaf));
            // A position outside any plot comes back unchanged.
            assertEquals(new BlockPos(5, 64, 5), SableLeafColorPositionFix.projectToWorld(new BlockPos(5, 64, 5)));
        } finally {
            // Clears the client level so later tests do not see one.
            minecraft.level = null;
        }
    }
}
