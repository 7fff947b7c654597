// Stand-in for Minecraft's Blocks (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the mods touch. */
public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().air()));
    /**
     * Minecraft's stone needs the right tool to drop anything; here it drops its own item whatever
     * breaks it, by Block.getDrops.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f)));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f)));
    public static final Block OAK_LOG = register("oak_log",
            new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2f).sound(SoundType.WOOD)));
    public static final Block OAK_WOOD = register("oak_wood",
            new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2f).sound(SoundType.WOOD)));
    public static final Block OAK_LEAVES = register("oak_leaves",
            new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2f).randomTicks().noOcclusion().sound(SoundType.GRASS)));
    public static final Block TORCH = register("torch", new TorchBlock(Properties.of().instabreak().noOcclusion().sound(SoundType.WOOD)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).noOcclusion().noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).noOcclusion().noLootTable()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
