package com.fensavex.content;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

/**
 * Bucket and display name of a fluid, as the fuel tank needs them.
 */
public final class FuelBucketLookup {

    private FuelBucketLookup() {
    }

    /**
     * The fluid's filled bucket, or EMPTY when the fluid has none.
     */
    public static ItemStack bucketFor(final Fluid fluid) {
        return fluid.getBucket() == Items.AIR ? ItemStack.EMPTY : new ItemStack(fluid.getBucket());
    }

    public static Component getDisplayName(final Fluid fluid) {
        return fluid.getFluidType().getDescription();
    }
}
