// Stand-in for Create's shaft (stubs/): a create: block with a block entity, registered by the host.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Create's shaft, this stub has a full-cube shape and no kinetic behaviour; it keeps only
 * the axis, metal sound and a block entity.
 */
public class ShaftBlock extends RotatedPillarBlock implements EntityBlock {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("create", "shaft");
    public static final ShaftBlock SHAFT = Registry.register(BuiltInRegistries.BLOCK, ID,
            new ShaftBlock(Properties.of().noOcclusion().sound(SoundType.METAL)));
    public static final Item SHAFT_ITEM = Registry.register(BuiltInRegistries.ITEM, ID, new BlockItem(SHAFT, new Item.Properties()));
    public static final BlockEntityType<KineticBlockEntity> TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ID,
            BlockEntityType.Builder.of((pos, state) -> new KineticBlockEntity(ShaftBlock.TYPE, pos, state), SHAFT).build(null));

    public ShaftBlock(Properties properties) { super(properties); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return TYPE.create(pos, state); }
}
