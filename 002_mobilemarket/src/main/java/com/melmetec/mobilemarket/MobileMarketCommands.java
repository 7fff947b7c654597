/*
 * Registers the operator-only /mobilemarket command with two subcommands: audit prints the level's
 * marketplace audit lines to the sender, and config prints where the server rules file lives.
 */
package com.melmetec.mobilemarket;

import com.melmetec.mobilemarket.market.Marketplace;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class MobileMarketCommands {
    private MobileMarketCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("mobilemarket")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("audit").executes(context -> {
                    Marketplace market = Marketplace.get(context.getSource().getLevel());
                    // Each audit line goes back as its own chat message to the sender only (the
                    // false flag skips the operator broadcast), and the command returns 1 however
                    // many lines there are.
                    for (String line : market.auditLines(context.getSource().getLevel())) {
                        context.getSource().sendSuccess(() -> Component.literal(line), false);
                    }
                    return 1;
                }))
                .then(Commands.literal("config").executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal("Config: config/mobilemarket-server.properties"), false);
                    context.getSource().sendSuccess(() -> Component.literal("Правила перечитываются автоматически при изменении файла."), false);
                    return 1;
                })));
    }
}
