/*
 * Tests covering Create blocks by clicking a shaft with blocks in hand. Before each test, a fresh
 * server and overworld are built with a client mirror, a player two blocks south and a shaft at
 * (0, 64, 0). Each action goes through click(), which sends a use-on through the player's game
 * mode. cover() then reads the shaft's stored cover on the server level or on the client mirror.
 * Around that, the tests check the result, the items held, drops, sounds, vanilla placement when
 * no cover is applied, and whether the cover survives a server restart.
 */
package it.ramp.createcovered.camouflage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CamouflageTest {
    private static final BlockPos SHAFT = new BlockPos(0, 64, 0);
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    private ClientLevel client;

    @BeforeEach
    void start() {
        // Each test starts from freshly loaded mods and a new server, so no cover, item or sound
        // carries over from another test.
        ModLoader.load();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Builder", SHAFT.south(2));
        // cover(client) reads this mirror, so the sync assertions check what actually reached the
        // client level rather than the server's copy.
        level.setClientMirror(client = new ClientLevel(Level.OVERWORLD));
        level.setBlock(SHAFT, ShaftBlock.SHAFT.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * The stack goes into the main hand before the call, so held() later sees what the click
     * spent. The hit is the top face at the block's centre: for SHAFT that is (0.5, 64.5, 0.5),
     * face UP, not inside the block.
     */
    private InteractionResult click(BlockPos pos, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Only usable while SHAFT still holds a block entity, because CamouflageHelper.get reads its
     * persistent data directly.
     */
    private Optional<BlockState> cover(Level in) {
        return CamouflageHelper.get(in.getBlockEntity(SHAFT));
    }

    private int held() {
        return player.getMainHandItem().getCount();
    }

    @Test
    void blockInHandCoversTheShaftAndSyncsIt() {
        assertEquals(InteractionResult.SUCCESS, click(SHAFT, Items.STONE, 64));
        assertEquals(Optional.of(STONE), cover(level));
        assertEquals(63, held());
        assertEquals(ShaftBlock.SHAFT, level.getBlockState(SHAFT).getBlock());
        assertEquals(Optional.of(STONE), cover(client));

        // With instabuild set, swapping in andesite neither spends it (5 stays 5) nor hands the
        // old stone cover back, so the inventory ends with 0 stone.
        player.getAbilities().instabuild = true;
        assertEquals(InteractionResult.SUCCESS, click(SHAFT, Items.ANDESITE, 5));
        assertEquals(5, held());
        assertEquals(0, player.getInventory().countItem(Items.STONE));
    }

    @Test
    void anotherBlockSwapsTheCoverAndGivesTheOldOneBack() {
        click(SHAFT, Items.STONE, 1);
        assertEquals(InteractionResult.SUCCESS, click(SHAFT, Items.ANDESITE, 1));
        assertEquals(Optional.of(Blocks.ANDESITE.defaultBlockState()), cover(level));
        assertEquals(1, player.getInventory().countItem(Items.STONE));

        // Filling all 36 main slots with full diamond stacks leaves no room, so the andesite taken
        // off cannot go into the inventory and must appear as an item entity at the shaft's
        // centre.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.DIAMOND, 64));
        click(SHAFT, Items.STONE, 2);
        assertEquals(Optional.of(STONE), cover(level));
        ItemEntity drop = level.getEntities(ItemEntity.class).get(0);
        assertEquals(Items.ANDESITE, drop.getItem().getItem());
        assertEquals(Vec3.atCenterOf(SHAFT), drop.position());
    }

    @Test
    void sameCoverAgainIsConsumedWithoutSpending() {
        click(SHAFT, Items.STONE, 1);
        // The sound count is taken before the repeat click, so the test can show that covering
        // with the same block again plays nothing.
        int sounds = level.playedSounds.size();
        assertEquals(InteractionResult.CONSUME, click(SHAFT, Items.STONE, 3));
        assertEquals(3, held());
        assertEquals(sounds, level.playedSounds.size());
    }

    @Test
    void sneakingWrenchTakesTheCoverOffOrLeavesTheWrenchItsOwnAction() {
        click(SHAFT, Items.STONE, 1);
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, click(SHAFT, WrenchItem.WRENCH, 1));
        assertEquals(Optional.empty(), cover(level));
        assertEquals(Optional.empty(), cover(client));
        assertEquals(ShaftBlock.SHAFT, level.getBlockState(SHAFT).getBlock());
        assertEquals(1, player.getInventory().countItem(Items.STONE));
        // Sounds are recorded as "id@x, y, z", so this checks that the stone break sound played at
        // the shaft's own position.
        assertTrue(level.playedSounds.contains("minecraft:block.stone.break@0, 64, 0"));

        // With the cover gone and sneaking still on, the same click falls through to the wrench,
        // which takes the shaft itself into the inventory.
        click(SHAFT, WrenchItem.WRENCH, 1);
        assertTrue(level.getBlockState(SHAFT).isAir());
        assertEquals(1, player.getInventory().countItem(ShaftBlock.SHAFT_ITEM));
    }

    @Test
    void otherClicksAreLeftToVanilla() {
        BlockPos stone = SHAFT.east(3);
        level.setBlock(stone, STONE, Block.UPDATE_ALL);
        // Stone is not a create: block, so the andesite is placed above it the vanilla way instead
        // of becoming a cover.
        click(stone, Items.ANDESITE, 1);
        assertEquals(Blocks.ANDESITE, level.getBlockState(stone.above()).getBlock());
        level.setBlock(stone, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        click(stone, Items.STONE, 1);
        // A chest has a block entity but is not a create: block, so nothing may be written into
        // its persistent data.
        assertTrue(level.getBlockEntity(stone).getPersistentData().isEmpty());

        // A chest carries its own block entity and so cannot be a disguise; it is placed above the
        // shaft instead.
        click(SHAFT, Items.CHEST, 1);
        assertEquals(Blocks.CHEST, level.getBlockState(SHAFT.above()).getBlock());
        assertEquals(Optional.empty(), cover(level));

        // The chest above is cleared, so the torch click does not run into an occupied space.
        level.setBlock(SHAFT.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // A torch is not a full, occluding block, so it must not become a cover.
        assertEquals(InteractionResult.FAIL, click(SHAFT, Items.TORCH, 1));
        assertEquals(Optional.empty(), cover(level));

        // Sneaking skips covering altogether, so the stone is placed above the shaft as vanilla
        // would place it.
        player.setShiftKeyDown(true);
        click(SHAFT, Items.STONE, 1);
        assertEquals(Blocks.STONE, level.getBlockState(SHAFT.above()).getBlock());
        assertEquals(Optional.empty(), cover(level));
    }

    @Test
    void coverFacesThePlayersLookNotTheClickedFace() {
        // A yaw of -90 faces east (+X), so the log's axis must be X; the UP face that was clicked
        // would have given Y.
        player.setYRot(-90f);
        click(SHAFT, Items.OAK_LOG, 1);
        assertEquals(Direction.Axis.X, cover(level).orElseThrow().getValue(RotatedPillarBlock.AXIS));
    }

    @Test
    void coverSurvivesSaveAndReload() {
        player.setYRot(-90f);
        click(SHAFT, Items.OAK_LOG, 1);
        // The state returned by stop() feeds the new server, so the cover has to come back from
        // the saved block entity data.
        server = new MinecraftServer(server.stop());
        level = server.overworld();
        BlockState log = Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        assertEquals(Optional.of(log), cover(level));
    }
}
