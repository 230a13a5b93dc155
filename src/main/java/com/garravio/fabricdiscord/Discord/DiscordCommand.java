/*
 * Registers the /discord command tree: the bare command replies with the configured invite, link
 * hands out a one-time code from LinkManager, unlink drops the caller's link, and reload re-reads
 * every config file. Every reply goes back to the command's source, prefixed by MOD_PREFIX. Each
 * handler returns Brigadier's result count: 1 on success and 0 when reload is refused.
 */
package com.garravio.fabricdiscord.Discord;

import com.garravio.fabricdiscord.*;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class DiscordCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("discord")
                .executes(context -> reply(context.getSource(), Config.DISCORD_INVITE.get()))
                .then(Commands.literal("link").executes(context -> reply(context.getSource(), ToggleConfig.linking
                        ? "Send !link " + LinkManager.createCode(context.getSource().getPlayer()) + " in the Discord chat."
                        : "Linking is turned off.")))
                .then(Commands.literal("unlink").executes(context -> {
                    LinkManager.unlink(context.getSource().getPlayer().getUUID().toString());
                    return reply(context.getSource(), "Unlinked.");
                }))
                .then(Commands.literal("reload").executes(context -> reload(context.getSource()))));
    }

    /**
     * This always returns 1, which executes passes on as the command's success count; §b is
     * Minecraft's aqua colour code, so the message shows in aqua after the prefix.
     */
    private static int reply(CommandSourceStack source, String message) {
        source.sendSystemMessage(Component.literal(Config.MOD_PREFIX.get() + " §b" + message));
        return 1;
    }

    // Operators, admins and the console, which has no player, may reload.
    private static int reload(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player != null && !PermissionUtil.isOperator(player) && !AdminManager.isAdmin(player.getUUID())) {
            // %Prefix% in the no-permission text becomes the configured prefix, and returning 0
            // reports the command as failed.
            source.sendSystemMessage(Component.literal(Config.NO_PERMISSION.get().replace("%Prefix%", Config.MOD_PREFIX.get())));
            return 0;
        }
        // SyncConfig, LinkManager and AdminManager catch their own load errors, so a bad file
        // there does not stop the loads after it, and the reply says reloaded either way.
        Config.load();
        ToggleConfig.load();
        SyncConfig.load();
        LinkManager.load();
        AdminManager.load();
        return reply(source, "Configs reloaded.");
    }
}
