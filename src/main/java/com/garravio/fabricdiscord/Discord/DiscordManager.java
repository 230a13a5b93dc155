/*
 * Owns the single JDA bot connection between the server and Discord. connect blocks until the bot
 * is ready and stores it in jda, which isConnected, sendMessage, shutdown and the sync methods
 * depend on. startMonitoring adds a listener that hands each human message to the server thread.
 * There, onMessage routes the message by channel and prefix to a console command, a link
 * confirmation, the player list or in-game chat. Most Discord calls go through JDA's asynchronous
 * queue(), so their results are not waited for.
 */
package com.garravio.fabricdiscord.Discord;

import com.garravio.fabricdiscord.*;

import java.time.Duration;

import net.dv8tion.jda.api.*;
import net.dv8tion.jda.api.entities.*;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.EventListener;
import net.dv8tion.jda.api.requests.*;
import net.dv8tion.jda.api.utils.SessionControllerAdapter;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class DiscordManager {

    private static JDA jda;

    public static boolean connect(String token) {
        try {
            // Only guild messages and their content are requested; Discord leaves message content
            // empty without MESSAGE_CONTENT, so getContentRaw in onMessage depends on it.
            JDABuilder builder = JDABuilder.createDefault(token, GatewayIntent.GUILD_MESSAGES, GatewayIntent.MESSAGE_CONTENT)
                    .setStatus(OnlineStatus.valueOf(Config.STATUS.get()))
                    .setActivity(Activity.of(Activity.ActivityType.valueOf(Config.ACTIVITY_TYPE.get()), Config.ACTIVITY_TEXT.get()));
            // A URL such as http://127.0.0.1:8088 points the bot elsewhere than Discord.
            String url = System.getProperty("fabricdiscord.discord");
            if (url != null) {
                builder.setRestConfig(new RestConfig().setBaseUrl(url + "/api/v10/")).setSessionController(new SessionControllerAdapter() {
                    @Override
                    public String getGateway() {
                        return url.replaceFirst("http", "ws");
                    }
                });
            }
            // awaitReady blocks until login finishes; any failure, including an unknown STATUS or
            // ACTIVITY_TYPE name rejected by valueOf, is printed and returns false with jda
            // unchanged.
            jda = builder.build().awaitReady();
            return true;
        } catch (Exception e) {
            System.out.println("[FabricDiscord] " + e);
            return false;
        }
    }

    /**
     * jda is set only by a successful connect and cleared by shutdown, so this is true exactly
     * between the two.
     */
    public static boolean isConnected() {
        return jda != null;
    }

    /**
     * The channel is looked up on every call, so a reloaded CHANNEL_ID takes effect at once; JDA
     * gives null for a channel the bot cannot see.
     */
    public static TextChannel getChannel() {
        return jda.getTextChannelById(Config.CHANNEL_ID.get());
    }

    public static void sendMessage(String message) {
        if (isConnected()) getChannel().sendMessage(message).queue();
    }

    public static void shutdown() {
        if (!isConnected()) return;
        jda.shutdown();
        try {
            // Gives the queued stop message a few seconds to go out.
            if (!jda.awaitShutdown(Duration.ofSeconds(5))) jda.shutdownNow();
        } catch (InterruptedException ignored) {}
        // jda is cleared even when the wait was interrupted, so isConnected turns false and later
        // sends are skipped.
        jda = null;
    }

    public static void syncNickname(String name, String discordId) {
        // Two chained asynchronous requests: fetch the member by ID, then change the nickname;
        // neither is waited for.
        getChannel().getGuild().retrieveMemberById(discordId).queue(member -> member.modifyNickname(name).queue());
    }

    public static void syncRoles(ServerPlayer player, String discordId) {
        if (!ToggleConfig.roleSync || SyncConfig.roleId.isBlank()) return;
        Guild guild = getChannel().getGuild();
        Role role = guild.getRoleById(SyncConfig.roleId);
        // Operator status is read now on the calling thread, before the member lookup completes
        // later on a JDA thread.
        boolean operator = PermissionUtil.isOperator(player);
        guild.retrieveMemberById(discordId).queue(member -> {
            // The role changes only when it disagrees with operator status: an operator lacking it
            // gets it added, and a non-operator holding it has it removed.
            if (operator != member.getRoles().contains(role)) {
                (operator ? guild.addRoleToMember(member, role) : guild.removeRoleFromMember(member, role)).queue();
            }
        });
    }

    public static void startMonitoring() {
        if (!isConnected()) return;
        // JDA calls this on its own threads, so work is moved to the server thread with
        // server.execute; messages from any bot, this one included, and messages arriving while no
        // server exists are dropped.
        jda.addEventListener((EventListener) event -> {
            MinecraftServer server = FabricDiscord.getCurrentServer();
            if (event instanceof MessageReceivedEvent message && !message.getAuthor().isBot() && server != null) {
                server.execute(() -> onMessage(server, message));
            }
        });
    }

    private static void onMessage(MinecraftServer server, MessageReceivedEvent event) {
        String channel = event.getChannel().getId();
        String text = event.getMessage().getContentRaw();

        // This is checked before the chat-channel filter because the console channel is a
        // different channel; the command is the text after the prefix, trimmed and run as the
        // server itself, e.g. with a prefix of !run, "!run say hi" runs say hi.
        if (channel.equals(Config.CONSOLE_ID.get()) && ToggleConfig.console && text.startsWith(Config.CONSOLE_COMMAND.get())) {
            String command = text.substring(Config.CONSOLE_COMMAND.get().length()).trim();
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
            reply(event, "Ran " + command);
        } else if (!channel.equals(Config.CHANNEL_ID.get())) {
            // Everything below applies only to the chat channel, including console-channel
            // messages that failed the console check.
            return;
        } else if (text.startsWith("!link ")) {
            if (ToggleConfig.linking) {
                // substring(6) drops the six characters of "!link ", so "!link 123456" confirms
                // code 123456 for this Discord user.
                boolean linked = LinkManager.confirmCode(text.substring(6).trim(), event.getAuthor().getId());
                reply(event, linked ? "Linked." : "Unknown link code.");
            }
        } else if (text.equals("!players")) {
            if (ToggleConfig.playerListCommand) {
                event.getChannel().sendMessage("Online players: " + String.join(", ", server.getPlayerList().getPlayers().stream()
                        .map(player -> player.getName().getString()).toList())).queue();
            }
        } else if (ToggleConfig.discordToMinecraftChat) {
            // A !link or !players message never reaches here, even with its feature off, so such
            // messages are never relayed into the game.
            Component message = Component.literal("[Discord] " + event.getAuthor().getName() + ": " + text);
            server.getPlayerList().getPlayers().forEach(player -> player.sendSystemMessage(message));
        }
    }

    /**
     * With autoResponses off, no reply is sent at all, including the console's "Ran" notice and
     * link results.
     */
    private static void reply(MessageReceivedEvent event, String message) {
        if (ToggleConfig.autoResponses) event.getChannel().sendMessage(message).queue();
    }
}
