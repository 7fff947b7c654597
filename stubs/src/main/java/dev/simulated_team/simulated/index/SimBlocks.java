// Stand-in for Simulated's block registration (stubs/): plain host code for running the mods.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.portable_engine.PortableEngineBlock;
import dev.simulated_team.simulated.content.blocks.portable_engine.PortableEngineBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;

/** The Simulated content the host provides: the portable engine, its item and block entity type. */
public final class SimBlocks {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("simulated", "portable_engine");

    public static final Block PORTABLE_ENGINE = Registry.register(BuiltInRegistries.BLOCK, ID,
            new PortableEngineBlock(Block.Properties.of().mapColor(MapColor.METAL).strength(3f)));
    public static final Item PORTABLE_ENGINE_ITEM = Registry.register(BuiltInRegistries.ITEM, ID,
            new BlockItem(PORTABLE_ENGINE, new Item.Properties()));
    public static final BlockEntityType<PortableEngineBlockEntity> PORTABLE_ENGINE_BLOCK_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, ID, BlockEntityType.Builder.of(PortableEngineBlockEntity::new, PORTABLE_ENGINE).build(null));

    private SimBlocks() {
    }
}
