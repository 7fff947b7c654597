/*
 * Holds the server rule values, which start as in-code defaults and are then read from a
 * properties file in the config directory. Every public getter first calls loadIfNeeded, which
 * creates the file with defaults if it is absent. The file is re-parsed only when its
 * last-modified time differs from the one recorded at the last successful load, so edits apply on
 * the next getter call without a restart. Integer rules are clamped to fixed ranges, and
 * unparsable numbers fall back to their defaults.
 */
package com.melmetec.mobilemarket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

public final class MobileMarketConfig {
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("mobilemarket-server.properties");
    /**
     * Last-modified time in milliseconds from the last successful load; it stays 0 until the first
     * full read.
     */
    private static long loadedAt;
    private static boolean blockDuplicateStorageListings = true;
    private static int maxTerminalLogs = 120;
    private static int maxPriceHistory = 120;
    private static int terminalUseDistance = 8;
    private static boolean allowTeamTerminalManagement = true;

    private MobileMarketConfig() {
    }

    public static boolean blockDuplicateStorageListings() {
        loadIfNeeded();
        return blockDuplicateStorageListings;
    }

    public static int maxTerminalLogs() {
        loadIfNeeded();
        return maxTerminalLogs;
    }

    public static int maxPriceHistory() {
        loadIfNeeded();
        return maxPriceHistory;
    }

    public static int terminalUseDistance() {
        loadIfNeeded();
        return terminalUseDistance;
    }

    public static boolean allowTeamTerminalManagement() {
        loadIfNeeded();
        return allowTeamTerminalManagement;
    }

    private static void loadIfNeeded() {
        try {
            if (Files.notExists(PATH)) {
                writeDefaults();
            }
            long modified = Files.getLastModifiedTime(PATH).toMillis();
            // An unchanged timestamp means the cached fields are current, so the parse is skipped
            // on every getter call.
            if (modified == loadedAt) {
                return;
            }
            Properties properties = new Properties();
            try (InputStream stream = Files.newInputStream(PATH)) {
                properties.load(stream);
            }
            blockDuplicateStorageListings = readBoolean(properties, "block_duplicate_storage_listings", true);
            maxTerminalLogs = readInt(properties, "max_terminal_logs", 120, 10, 1000);
            maxPriceHistory = readInt(properties, "max_price_history", 120, 10, 1000);
            terminalUseDistance = readInt(properties, "terminal_use_distance", 8, 2, 64);
            allowTeamTerminalManagement = readBoolean(properties, "allow_team_terminal_management", true);
            // Recorded only after every key is read, so a failed read leaves the old timestamp and
            // the next getter call tries again.
            loadedAt = modified;
        } catch (IOException exception) {
            MobileMarketMod.LOGGER.warn("Failed to load mobilemarket-server.properties", exception);
        }
    }

    private static void writeDefaults() throws IOException {
        Files.createDirectories(PATH.getParent());
        Properties properties = new Properties();
        properties.setProperty("block_duplicate_storage_listings", "true");
        properties.setProperty("max_terminal_logs", "120");
        properties.setProperty("max_price_history", "120");
        properties.setProperty("terminal_use_distance", "8");
        properties.setProperty("allow_team_terminal_management", "true");
        try (OutputStream stream = Files.newOutputStream(PATH)) {
            properties.store(stream, "Mobile Market server rules");
        }
    }

    private static boolean readBoolean(Properties properties, String key, boolean fallback) {
        // parseBoolean accepts only "true" in any case, so a value such as "yes" or "1" reads as
        // false rather than as the fallback.
        return Boolean.parseBoolean(properties.getProperty(key, Boolean.toString(fallback)));
    }

    private static int readInt(Properties properties, String key, int fallback, int min, int max) {
        try {
            // The trimmed value is clamped rather than rejected: terminal_use_distance=100 gives
            // 64 and 1 gives 2. Non-numeric text returns the fallback as is.
            return Math.max(min, Math.min(max, Integer.parseInt(properties.getProperty(key, Integer.toString(fallback)).trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
