/*
 * Phone item: using it opens the marketplace screen on the client only, and on both sides the held
 * stack is returned unchanged as a success.
 */
package com.melmetec.mobilemarket.content;

import com.melmetec.mobilemarket.client.ClientHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Using the phone opens the marketplace screen on the client; the server does nothing.
 */
public class PhoneItem extends Item {
    public PhoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) {
            // ClientHooks is called only when isClientSide is true, so the dedicated server never
            // runs the screen code.
            ClientHooks.openMarketplace();
        }
        // The stack is returned untouched, so using the phone does not use it up.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
