/*
 * Pairs a pickup point's block position with its display name.
 */
package com.melmetec.mobilemarket.market;

import net.minecraft.core.BlockPos;

public record PickupPointView(BlockPos pos, String name) {
}
