/*
 * JUnit tests that drive a server instance. Before each test, they load the mod and start a fresh
 * server with its overworld. They add a player two blocks south of the tank and place a tank at
 * TANK with a fill port to its east. Helpers place portable engines, pour buckets through the port
 * by a simulated player click, and collect goggle tooltip text. The tests cover registration,
 * bucket filling limits, engine feeding, lever pausing, comparator output, client tooltip sync,
 * and keeping state over a save and restart.
 */
package com.fensavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensavex.content.EngineCutoffLeverBlock;
import com.fensavex.content.FuelTankBlockEntity;
import com.fensavex.registry.AllBlockEntityTypes;
import com.fensavex.registry.AllBlocks;
import com.fensavex.registry.AllItems;

import dev.simulated_team.simulated.content.blocks.portable_engine.PortableEngineBlockEntity;
import dev.simulated_team.simulated.index.SimBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FuelTankTest {
    private static final BlockPos TANK = new BlockPos(0, 64, 0);
    /**
     * The port sits east of the tank and the engine west, so both touch the tank on opposite
     * faces.
     */
    private static final BlockPos PORT = TANK.east();
    private static final BlockPos ENGINE = TANK.west();

    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // Loading the mod first fills the registers before any block is placed.
        ModLoader.load();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Pilot", TANK.south(2));
        level.setBlock(TANK, AllBlocks.FUEL_TANK.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(PORT, AllBlocks.FUEL_TANK_FILL_PORT.get().defaultBlockState(), Block.UPDATE_ALL);
    }

    private FuelTankBlockEntity tank() {
        return (FuelTankBlockEntity) level.getBlockEntity(TANK);
    }

    /**
     * Places a portable engine and returns its block entity; the cast fails if the block did not
     * take.
     */
    private PortableEngineBlockEntity engine(BlockPos pos) {
        level.setBlock(pos, SimBlocks.PORTABLE_ENGINE.defaultBlockState(), Block.UPDATE_ALL);
        return (PortableEngineBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Goes through the same useItemOn route as a real click on the port's top face, so
     * FuelTankFillPortBlock.useItemOn is exercised end to end.
     */
    private void pour(ItemStack bucket) {
        player.setItemInHand(InteractionHand.MAIN_HAND, bucket);
        player.gameMode.useItemOn(player, level, bucket, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(PORT), Direction.UP, PORT, false));
    }

    @Test
    void loadingRegistersBlocksItemsBlockEntityAndTab() {
        for (String name : List.of("fuel_tank", "fuel_tank_fill_port", "engine_cutoff_lever")) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("aeronautical_diesel", name);
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id), name);
            assertTrue(BuiltInRegistries.ITEM.containsKey(id), name);
        }
        assertEquals(AllBlockEntityTypes.FUEL_TANK.get(),
                BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("aeronautical_diesel", "fuel_tank")));
        CreativeModeTab tab = AllItems.TAB.get();
        assertEquals("Aeronautical Diesel", tab.getDisplayName().getString());
        // The creative tab must list exactly these three items in this order.
        assertEquals(List.of(AllItems.FUEL_TANK.get(), AllItems.FUEL_TANK_FILL_PORT.get(), AllItems.ENGINE_CUTOFF_LEVER.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void bucketsFillTheTankThroughThePortUpToSixteenBuckets() {
        // The first bucket adds 1000 mB and swaps the hand to an empty bucket. Sixteen buckets
        // reach 16000. A seventeenth is refused, so the lava bucket stays in hand.
        pour(new ItemStack(Items.LAVA_BUCKET));
        assertEquals(1000, tank().getTankInventory().getFluidAmount());
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        for (int i = 1; i < 16; i++) pour(new ItemStack(Items.LAVA_BUCKET));
        assertEquals(16000, tank().getTankInventory().getFluidAmount());
        pour(new ItemStack(Items.LAVA_BUCKET));
        assertEquals(16000, tank().getTankInventory().getFluidAmount());
        assertTrue(player.getMainHandItem().is(Items.LAVA_BUCKET));

        // Through the capability on the UP face: draining 3000 leaves 13000, water is refused
        // while lava is inside, and 2000 more lava gives 15000.
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, TANK, Direction.UP);
        assertEquals(3000, handler.drain(3000, FluidAction.EXECUTE).getAmount());
        assertEquals(0, handler.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        assertEquals(2000, handler.fill(new FluidStack(Fluids.LAVA, 2000), FluidAction.EXECUTE));
        assertEquals(15000, tank().getTankInventory().getFluidAmount());
    }

    @Test
    void tankFeedsOneEmptyEngineEveryTwentyTicks() {
        PortableEngineBlockEntity first = engine(ENGINE);
        PortableEngineBlockEntity second = engine(TANK.north());
        tank().getTankInventory().fill(new FluidStack(Fluids.LAVA, 1500), FluidAction.EXECUTE);
        server.tick(19);
        assertEquals(0, first.getCurrentBurnTime() + second.getCurrentBurnTime());
        server.tick();
        assertEquals(500, tank().getTankInventory().getFluidAmount());
        assertEquals(20000, first.getCurrentBurnTime() + second.getCurrentBurnTime() + 1);
        assertTrue(first.getCurrentBurnTime() == 0 || second.getCurrentBurnTime() == 0);
        server.tick(40);
        assertEquals(500, tank().getTankInventory().getFluidAmount(), "less than a bucket stays");
    }

    @Test
    void waterAndInfiniteEnginesAreNeverFed() {
        PortableEngineBlockEntity engine = engine(ENGINE);
        tank().getTankInventory().fill(new FluidStack(Fluids.WATER, 4000), FluidAction.EXECUTE);
        server.tick(40);
        assertEquals(0, engine.getCurrentBurnTime());
        assertEquals(4000, tank().getTankInventory().getFluidAmount());

        tank().getTankInventory().drain(4000, FluidAction.EXECUTE);
        tank().getTankInventory().fill(new FluidStack(Fluids.LAVA, 4000), FluidAction.EXECUTE);
        engine.setInfiniteFuel(true);
        server.tick(40);
        assertEquals(4000, tank().getTankInventory().getFluidAmount());
    }

    @Test
    void closedLeverPausesTheEngineAndOpeningGivesTheBurnTimeBackOnce() {
        PortableEngineBlockEntity engine = engine(ENGINE);
        engine.setCurrentBurnTime(5000);
        engine.setSuperHeated(true);
        BlockPos lever = ENGINE.west();
        level.setBlock(lever, AllBlocks.ENGINE_CUTOFF_LEVER.get().defaultBlockState(), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(lever), Direction.UP, lever, false));
        assertFalse(level.getBlockState(lever).getValue(EngineCutoffLeverBlock.OPEN));
        server.tick(20);
        assertEquals(0, engine.getCurrentBurnTime());
        assertFalse(engine.isSuperHeated());
        server.tick(20);

        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(lever), Direction.UP, lever, false));
        server.tick(20);
        int restored = engine.getCurrentBurnTime();
        assertTrue(restored > 4900 && restored <= 5000, "burn time taken at the pause comes back: " + restored);
        assertTrue(engine.isSuperHeated());
        engine.setCurrentBurnTime(0);
        server.tick(20);
        assertEquals(0, engine.getCurrentBurnTime(), "restored once only");
    }

    @Test
    void comparatorFollowsTheFillLevel() {
        var state = level.getBlockState(TANK);
        assertEquals(0, state.getAnalogOutputSignal(level, TANK));
        tank().getTankInventory().fill(new FluidStack(Fluids.LAVA, 500), FluidAction.EXECUTE);
        assertEquals(1, state.getAnalogOutputSignal(level, TANK));
        tank().getTankInventory().fill(new FluidStack(Fluids.LAVA, 15500), FluidAction.EXECUTE);
        assertEquals(15, state.getAnalogOutputSignal(level, TANK));
    }

    @Test
    void goggleTooltipShowsFluidAndAmountOrEmptyOnServerAndClient() {
        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        level.setClientMirror(client);
        client.setBlock(TANK, level.getBlockState(TANK), Block.UPDATE_ALL);
        assertEquals(List.of("    Empty"), tooltip(tank()));
        tank().getTankInventory().fill(new FluidStack(Fluids.LAVA, 3000), FluidAction.EXECUTE);
        assertEquals(List.of("    Lava", "     3000 / 16000 mB"), tooltip(tank()));
        assertEquals(List.of("    Lava", "     3000 / 16000 mB"), tooltip(client.getBlockEntity(TANK)));
        // The last millibucket leaves an update tag without content; the client copy empties too.
        tank().getTankInventory().drain(3000, FluidAction.EXECUTE);
        assertEquals(List.of("    Empty"), tooltip(client.getBlockEntity(TANK)));
    }

    /**
     * Takes Object so the client block entity can be passed without a cast at the call site; the
     * cast to FuelTankBlockEntity happens here.
     */
    private static List<String> tooltip(Object tank) {
        List<Component> lines = new ArrayList<>();
        ((FuelTankBlockEntity) tank).addToGoggleTooltip(lines, false);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void saveAndReloadKeepContentsAndPausedBurnTimes() {
        PortableEngineBlockEntity engine = engine(ENGINE);
        engine.setCurrentBurnTime(7000);
        level.setBlock(ENGINE.west(), AllBlocks.ENGINE_CUTOFF_LEVER.get().defaultBlockState()
                .setValue(EngineCutoffLeverBlock.OPEN, false), Block.UPDATE_ALL);
        tank().getTankInventory().fill(new FluidStack(Fluids.LAVA, 2000), FluidAction.EXECUTE);
        server.tick(20);

        server = new MinecraftServer(server.stop());
        level = server.overworld();
        assertEquals(2000, tank().getTankInventory().getFluidAmount());
        level.setBlock(ENGINE.west(), AllBlocks.ENGINE_CUTOFF_LEVER.get().defaultBlockState(), Block.UPDATE_ALL);
        server.tick(20);
        int restored = ((PortableEngineBlockEntity) level.getBlockEntity(ENGINE)).getCurrentBurnTime();
        assertTrue(restored > 6900 && restored <= 7000, "paused burn time survives the restart: " + restored);
    }
}
