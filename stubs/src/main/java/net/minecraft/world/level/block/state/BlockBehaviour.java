// Stand-in for Minecraft's BlockBehaviour (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

/** The overridable behaviour of a block; the defaults do nothing, as for a plain block. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }

    protected SoundType getSoundType(BlockState state) { return properties.soundType; }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        float explosionResistance;
        boolean requiresTool;
        boolean occludes = true;
        boolean noLoot;
        boolean randomTicks;
        boolean air;
        PushReaction pushReaction = PushReaction.NORMAL;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() { return new Properties(); }

        /**
         * Unlike Minecraft's ofFullCopy, which also carries over the air flag, this copy leaves
         * air false, so properties copied from an air block do not report isAir.
         */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties();
            Properties o = block.properties;
            p.mapColor = o.mapColor;
            p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance;
            p.requiresTool = o.requiresTool;
            p.occludes = o.occludes;
            p.noLoot = o.noLoot;
            p.randomTicks = o.randomTicks;
            p.pushReaction = o.pushReaction;
            p.soundType = o.soundType;
            p.lightEmission = o.lightEmission;
            return p;
        }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }

        public Properties strength(float destroy, float resistance) {
            destroyTime = destroy;
            explosionResistance = resistance;
            return this;
        }

        public Properties strength(float both) { return strength(both, both); }

        public Properties instabreak() { return strength(0f); }

        public Properties noOcclusion() { occludes = false; return this; }

        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }

        public Properties lightLevel(ToIntFunction<BlockState> light) { lightEmission = light; return this; }

        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }

        public Properties noLootTable() { noLoot = true; return this; }

        public Properties randomTicks() { randomTicks = true; return this; }

        public Properties sound(SoundType type) { soundType = type; return this; }

        public Properties air() { air = true; occludes = false; return this; }

        public int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }

        public float destroyTime() { return destroyTime; }

        public boolean requiresTool() { return requiresTool; }

        public boolean occludes() { return occludes; }

        public boolean hasLoot() { return !noLoot; }

        public boolean isRandomlyTicking() { return randomTicks; }

        public boolean isAir() { return air; }

        public PushReaction getPushReaction() { return pushReaction; }
    }
}
