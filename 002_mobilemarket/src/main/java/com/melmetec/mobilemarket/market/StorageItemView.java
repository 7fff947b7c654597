/*
 * Holds one stored item id, as a string, with its count.
 */
package com.melmetec.mobilemarket.market;

public record StorageItemView(String itemId, int count) {
}
