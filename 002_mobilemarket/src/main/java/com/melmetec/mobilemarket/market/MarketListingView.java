/*
 * Turns a MarketListing into display values by converting the item id to a string and adding lot
 * availability, a seller name and stat text.
 */
package com.melmetec.mobilemarket.market;

public record MarketListingView(int id, String itemId, int count, int price, int availableLots, String sellerName, String statLine) {
    /**
     * The shortest form delegates with an empty stat line, and the next overload then takes the
     * seller name from the listing itself.
     */
    public static MarketListingView from(MarketListing listing, int availableLots) {
        return from(listing, availableLots, "");
    }

    public static MarketListingView from(MarketListing listing, int availableLots, String statLine) {
        return from(listing, availableLots, listing.sellerName(), statLine);
    }

    public static MarketListingView from(MarketListing listing, int availableLots, String sellerName, String statLine) {
        return new MarketListingView(listing.id(), listing.itemId().toString(), listing.count(), listing.price(), availableLots, sellerName, statLine);
    }
}
