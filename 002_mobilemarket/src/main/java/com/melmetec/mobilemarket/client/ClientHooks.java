/*
 * Opens the marketplace phone screen on the client, replacing any current screen.
 */
package com.melmetec.mobilemarket.client;

import net.minecraft.client.Minecraft;

public final class ClientHooks {
    private ClientHooks() {
    }

    public static void openMarketplace() {
        Minecraft.getInstance().setScreen(new PhoneScreen());
    }
}
