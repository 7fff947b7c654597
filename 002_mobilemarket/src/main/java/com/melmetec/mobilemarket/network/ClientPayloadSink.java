/*
 * Routes each received payload to a static method on a client screen or overlay class, found by
 * its fully qualified name at runtime, so this class has no compile-time dependency on those
 * classes. Every handler follows the same pattern. It loads the class, looks up a public method by
 * name and parameter types, invokes it statically with the payload, and logs any reflective
 * failure instead of throwing it.
 */
package com.melmetec.mobilemarket.network;

import com.melmetec.mobilemarket.MobileMarketMod;

import java.lang.reflect.InvocationTargetException;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Forwards client-bound payloads to the client screens, looked up by reflection.
 */
public final class ClientPayloadSink {
    private ClientPayloadSink() {
    }

    /**
     * Calls PhoneScreen.receiveListings. Because invoke gets null as the target, the method must
     * be static, and getMethod finds only a public method whose parameter type is exactly
     * ListingsPayload.
     */
    public static void handleListings(ListingsPayload payload, IPayloadContext context) {
        try {
            Class<?> screenClass = Class.forName("com.melmetec.mobilemarket.client.PhoneScreen");
            screenClass.getMethod("receiveListings", ListingsPayload.class).invoke(null, payload);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            // A missing class, renamed method or changed signature shows up only here, as a logged
            // error, never at compile time. InvocationTargetException wraps anything the screen
            // method itself throws, so failures inside the screen are logged as well; other
            // runtime exceptions, such as IllegalArgumentException, are not caught.
            MobileMarketMod.LOGGER.error("Failed to handle marketplace listings on the client", exception);
        }
    }

    /**
     * Uses the same pattern as handleListings but targets TerminalScreen.receiveContents, a
     * different class from the phone handlers.
     */
    public static void handleTerminalContents(TerminalContentsPayload payload, IPayloadContext context) {
        try {
            Class<?> screenClass = Class.forName("com.melmetec.mobilemarket.client.TerminalScreen");
            screenClass.getMethod("receiveContents", TerminalContentsPayload.class).invoke(null, payload);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            MobileMarketMod.LOGGER.error("Failed to handle market terminal contents on the client", exception);
        }
    }

    /**
     * Targets PhoneScreen again, this time through receiveStatsApp. Class.forName loads and
     * initialises the class on first use only; later calls get the same class.
     */
    public static void handleStatsApp(StatsAppPayload payload, IPayloadContext context) {
        try {
            Class<?> screenClass = Class.forName("com.melmetec.mobilemarket.client.PhoneScreen");
            screenClass.getMethod("receiveStatsApp", StatsAppPayload.class).invoke(null, payload);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            MobileMarketMod.LOGGER.error("Failed to handle stats app contents on the client", exception);
        }
    }

    /**
     * Passes the whole BankPayload to PhoneScreen.receiveBank, leaving the screen to unpack the
     * balance, trades and history.
     */
    public static void handleBank(BankPayload payload, IPayloadContext context) {
        try {
            Class<?> screenClass = Class.forName("com.melmetec.mobilemarket.client.PhoneScreen");
            screenClass.getMethod("receiveBank", BankPayload.class).invoke(null, payload);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            MobileMarketMod.LOGGER.error("Failed to handle bank app contents on the client", exception);
        }
    }

    /**
     * Unlike the other handlers, this one unpacks the payload and passes the title and body as two
     * String arguments, so show must be a public static method declared with (String, String).
     */
    public static void handleBankSms(BankSmsPayload payload, IPayloadContext context) {
        try {
            Class<?> overlayClass = Class.forName("com.melmetec.mobilemarket.client.PhoneSmsOverlay");
            overlayClass.getMethod("show", String.class, String.class).invoke(null, payload.title(), payload.body());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            MobileMarketMod.LOGGER.error("Failed to handle bank SMS on the client", exception);
        }
    }

    /**
     * The ATM, central vault and pickup point handlers all call a method named receiveContents;
     * only the class name and the payload parameter type tell them apart.
     */
    public static void handleAtmContents(AtmContentsPayload payload, IPayloadContext context) {
        try {
            Class<?> screenClass = Class.forName("com.melmetec.mobilemarket.client.AtmScreen");
            screenClass.getMethod("receiveContents", AtmContentsPayload.class).invoke(null, payload);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            MobileMarketMod.LOGGER.error("Failed to handle ATM contents on the client", exception);
        }
    }

    public static void handleCentralVault(CentralVaultPayload payload, IPayloadContext context) {
        try {
            Class<?> screenClass = Class.forName("com.melmetec.mobilemarket.client.CentralVaultScreen");
            screenClass.getMethod("receiveContents", CentralVaultPayload.class).invoke(null, payload);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            MobileMarketMod.LOGGER.error("Failed to handle central vault contents on the client", exception);
        }
    }

    public static void handlePickupPointContents(PickupPointContentsPayload payload, IPayloadContext context) {
        try {
            Class<?> screenClass = Class.forName("com.melmetec.mobilemarket.client.PickupPointScreen");
            screenClass.getMethod("receiveContents", PickupPointContentsPayload.class).invoke(null, payload);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            MobileMarketMod.LOGGER.error("Failed to handle pickup point contents on the client", exception);
        }
    }
}
