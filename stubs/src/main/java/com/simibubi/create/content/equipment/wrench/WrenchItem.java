// Stand-in for Create's WrenchItem (stubs/): plain host code for running the mods.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Sneak-use picks the clicked block up into the inventory (nothing is given in creative). */
public class WrenchItem extends Item {
    public static final WrenchItem WRENCH = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("create", "wrench"), new WrenchItem(new Item.Properties().stacksTo(1)));

    public WrenchItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        // Without sneaking, this stub passes; Create's wrench instead turns a wrenchable block
        // such as the shaft.
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            if (!player.isCreative()) player.getInventory().add(new ItemStack(level.getBlockState(context.getClickedPos()).getBlock()));
            level.removeBlock(context.getClickedPos(), false);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
