/*
 * Immutable record of one market offer: seller identity and name, item, lot size, price and the
 * seller's terminal position.
 */
package com.melmetec.mobilemarket.market;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record MarketListing(int id, UUID sellerId, String sellerName, ResourceLocation itemId, int count, int price, BlockPos sellerTerminal) {
}
