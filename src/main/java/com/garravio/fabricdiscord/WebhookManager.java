/*
 * Finds or creates a webhook named FabricDiscord on the chat channel and posts player messages
 * through it, so each shows under the given prefix and name with a head avatar looked up by UUID.
 */
package com.garravio.fabricdiscord;

import com.garravio.fabricdiscord.Discord.DiscordManager;

import net.dv8tion.jda.api.entities.Webhook;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

public class WebhookManager {

    private static Webhook webhook;

    public static void init() {
        TextChannel channel = DiscordManager.getChannel();
        // The first existing webhook with that name is reused, and one is created only when none
        // exists; complete() blocks on both requests, and getChannel needs a connected bot.
        webhook = channel.retrieveWebhooks().complete().stream().filter(hook -> hook.getName().equals("FabricDiscord"))
                .findFirst().orElseGet(() -> channel.createWebhook("FabricDiscord").complete());
    }

    public static void sendPlayerMessage(String prefix, String name, String uuid, String message) {
        // Messages sent before init succeeds are dropped without notice.
        if (webhook == null) return;
        webhook.sendMessage(message).setUsername(prefix + name).setAvatarUrl("https://mc-heads.net/avatar/" + uuid).queue();
    }
}
