// Stand-in for Minecraft's Items (stubs/): plain host code for running the mods.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** The vanilla items the mods touch; fuel values are NeoForge's (lava bucket 20000, coal 1600). */
public final class Items {
    public static final Item AIR = register("air", new AirItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item ANDESITE = block(Blocks.ANDESITE);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item OAK_WOOD = block(Blocks.OAK_WOOD);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item CHEST = block(Blocks.CHEST);
    /**
     * The buckets are plain BucketItems with no use behaviour, so right-clicking passes, unlike
     * Minecraft, where they pick up or place fluid.
     */
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket",
            new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1).burnTime(20000)));
    public static final Item COAL = register("coal", new Item(new Item.Properties().burnTime(1600)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item block(Block block) {
        return register(block.builtInKey().getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
