// Stand-in for Minecraft's Block (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.createBlockStateDefinition(builder);
        this.stateDefinition = builder.create();
        this.registerDefaultState(this.stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    /**
     * Unlike Minecraft, no mining statistic or food exhaustion is added to the player; only the
     * drops happen.
     */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        ResourceLocation id = builtInKey();
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    /** The id this block is registered under (host helper). */
    public ResourceLocation builtInKey() { return BuiltInRegistries.BLOCK.getKey(this); }

    /**
     * Builds a new holder on each call, where Minecraft keeps one per block.
     */
    public net.minecraft.core.Holder.Reference<Block> builtInRegistryHolder() {
        return new net.minecraft.core.Holder.Reference<>(
                net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BLOCK, builtInKey()), this);
    }

    private static final java.util.Map<BlockState, Integer> STATE_IDS = new java.util.HashMap<>();

    /** The number of a block state, handed out in the order the states are first asked for. */
    public static synchronized int getId(BlockState state) {
        // Minecraft's ids come from a table filled when blocks register; here the number a state
        // gets depends on the order of calls instead.
        Integer id = STATE_IDS.get(state);
        if (id == null) STATE_IDS.put(state, id = STATE_IDS.size());
        return id;
    }

    /** Whether this is an air block (host helper behind BlockState.isAir). */
    public boolean isAirBlock() { return properties.isAir(); }

    /** Whether the block fills its whole cube (host helper behind BlockState.isSolidRender). */
    public boolean isFullBlock() { return true; }

    public static Block byItem(Item item) {
        return item instanceof net.minecraft.world.item.BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    /** What the block leaves when broken: its own item, unless it has no loot table or no item. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) {
        // Minecraft rolls the block's loot table with the tool and breaker; this stub ignores
        // blockEntity, entity and tool.
        Item item = state.getBlock().asItem();
        if (!state.getBlock().properties().hasLoot() || item == Items.AIR) return List.of();
        return List.of(new ItemStack(item));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY);
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity) {
        if (level instanceof Level l) dropResources(state, l, pos, blockEntity, null, ItemStack.EMPTY);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            for (ItemStack drop : getDrops(state, server, pos, blockEntity, entity, tool)) popResource(level, pos, drop);
        }
    }

    /** Drops the stack as an item entity at the centre of the block, on the server. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike Minecraft, there is no check of the block drops game rule and no random offset
        // inside the block.
        if (level.isClientSide() || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    @Override
    public String toString() { return "Block{" + builtInKey() + "}"; }
}
