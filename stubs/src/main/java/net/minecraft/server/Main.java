// Stand-in for Minecraft's dedicated server start (stubs/): plain host code for running the mods.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.neoforged.fml.ModLoader;

/**
 * Starts the stand-in server as a dedicated server starts: loads every mod on the class path, prints
 * each mod and what it registered, then runs each line of standard input as a console command at op
 * level, ticking the server after each, until the input ends.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        for (ModLoader.LoadedMod mod : ModLoader.load()) {
            System.out.println("Loaded mod " + mod.modId() + " (" + mod.registered().size() + " entries)");
            for (String entry : mod.registered()) System.out.println("  " + entry);
        }
        MinecraftServer server = new MinecraftServer();
        System.out.println("Server started; type commands, one a line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) server.runConsoleCommand(line.strip());
            server.tick();
        }
        System.out.println("Stopping server");
        server.stop();
    }
}
