/*
 * Wires the mod into the Fabric server lifecycle. On load it aborts if a conflicting Discord mod
 * is present, reads every config, and registers handlers that forward joins, leaves, chat, deaths
 * and advancement broadcasts to Discord through DiscordManager or WebhookManager. The Discord
 * connection is made only once the server has started, after all configs are reloaded. The static
 * currentServer is refreshed on start, on join and on every tick, and cleared on stop. It lets the
 * timed role sync reach the player list, while ToggleConfig flags and, mostly, the connection
 * state gate each feature.
 */
package com.garravio.fabricdiscord;

import com.garravio.fabricdiscord.Discord.DiscordCommand;
import com.garravio.fabricdiscord.Discord.DiscordManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FabricDiscord implements ModInitializer {

    public static final String VERSION = "1.0.0";
    private static final Logger LOGGER = LogManager.getLogger();

    private static final Map<String, Long> RECENT_ADVANCEMENTS = new HashMap<>();

    private static MinecraftServer currentServer;

    /**
     * Starts at zero, so the first tick after load always passes the delay check in onServerTick
     * and syncs at once.
     */
    private static long lastSync = 0;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    @Override
    public void onInitialize() {
        // Runs first so a conflicting install fails before any config folder or file is created.
        blockSiblingDiscordMods();

        new File("config/FabricDiscord").mkdirs();

        // Each config is read here at mod load and read again in onServerStart, so edits made
        // before the server finishes starting are picked up.
        Config.load();
        ToggleConfig.load();
        SyncConfig.load();
        LinkManager.load();
        AdminManager.load();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> DiscordCommand.register(dispatcher));

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            currentServer = server;
            onServerStart(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> onServerStopping());
        // Cleared after stop so no stale server reference is kept.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> currentServer = null);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            currentServer = server;
            onPlayerJoin(handler.player, server);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onPlayerLeave(handler.player));

        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> onChat(sender, message.signedContent()));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof ServerPlayer player) {
                onDeath(player);
            }
        });

        // Advancements are detected from the broadcast game message text
        ServerMessageEvents.GAME_MESSAGE.register((server, message, overlay) -> {
            String text = message.getString();
            // Only game messages containing this exact phrase count as advancements, and they are
            // forwarded unchanged.
            if (ToggleConfig.advancements && text.contains(" has made the advancement ")) {
                DiscordManager.sendMessage(text);
            }
        });

        // The tick handler also drives the timed role sync.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            currentServer = server;
            onServerTick();
        });

        printStartupConversation();
    }

    /**
     * Throwing during initialization stops loading when either listed mod ID is present.
     */
    private void blockSiblingDiscordMods() {
        if (FabricLoader.getInstance().isModLoaded("forgediscord") || FabricLoader.getInstance().isModLoaded("neodiscord")) {
            throw new IllegalStateException("FabricDiscord cannot be loaded with ForgeDiscord or NeoDiscord. Use the native Discord mod for this loader.");
        }
    }

    private void printStartupConversation() {
        // The themed log lines are printed only when this other mod ID is loaded; otherwise
        // nothing is logged here.
        if (!FabricLoader.getInstance().isModLoaded("obsidiancore")) {
            return;
        }

        LOGGER.info("Awake? I was literally summoned by a config file.");
        LOGGER.warn("Opening Discord gateway...");
        LOGGER.info("Do not panic, Obsidian Core. This is definitely supposed to happen.");
        LOGGER.warn("Chat bridge warming up. Console watchers have been noticed.");
        LOGGER.info("FabricDiscord v{} online. Try not to trip over the webhooks.", VERSION);
    }

    private void initDiscordConnection() {
        // Reloads Config right before reading the token, so a token edited after mod load is still
        // used.
        Config.load();

        String token = Config.DISCORD_TOKEN.get();

        // The placeholder matches Config's default token, so an untouched config never attempts a
        // connection.
        if (token == null || token.isBlank() || token.equals("PUT_TOKEN_HERE")) {
            System.out.println("[FabricDiscord] Discord token is not configured; bot connection skipped.");
            return;
        }

        boolean connected = DiscordManager.connect(token);

        if (connected) {
            System.out.println("[FabricDiscord] Discord connection started.");
        } else {
            System.out.println("[FabricDiscord] Couldn't start the Discord connection. Check the configured bot token.");
        }
    }

    private void onPlayerJoin(ServerPlayer player, MinecraftServer server) {
        // Nothing is announced or synced while Discord is disconnected.
        if (!DiscordManager.isConnected()) return;

        String name = player.getName().getString();

        // With join messages off, the nickname sync still runs.
        if (!ToggleConfig.joinMessages) {
            syncLinkedPlayer(player);
            return;
        }

        // A player with no saved .dat file in the world's player data folder is announced as a
        // first-time joiner.
        File playerFile = new File(server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile(), player.getUUID() + ".dat");

        if (!playerFile.exists()) {
            DiscordManager.sendMessage("🟢 **" + name + "** has joined the server for the first time");
        } else {
            DiscordManager.sendMessage("🟢 **" + name + "** joined the server");
        }

        syncLinkedPlayer(player);
    }

    private void onPlayerLeave(ServerPlayer player) {
        if (!DiscordManager.isConnected()) return;

        if (!ToggleConfig.leaveMessages) return;

        DiscordManager.sendMessage("🔴 **" + player.getName().getString() + "** left the server");
    }

    private void onChat(ServerPlayer player, String message) {

        if (!ToggleConfig.minecraftToDiscordChat) return;

        String name = player.getName().getString();
        String uuid = player.getUUID().toString();

        boolean isDev = PermissionUtil.DEV_USERS.contains(name);
        boolean isAdmin = AdminManager.isAdmin(player.getUUID());
        boolean isLinked = LinkManager.isLinked(uuid);

        // Prefixes follow this precedence: linked dev, linked admin, dev, admin, then linked. For
        // example, a dev who is also an admin but not linked gets "[FabricDiscord DEV] ", and a
        // player with none of these gets an empty prefix.
        String prefix = "";

        if (isLinked && isDev) {
            prefix = "[LINKED] [FD DEV] ";
        } else if (isLinked && isAdmin) {
            prefix = "[LINKED] [FD ADMIN] ";
        }
        else if (isDev) {
            prefix = "[FabricDiscord DEV] ";
        } else if (isAdmin) {
            prefix = "[FabricDiscord ADMIN] ";
        } else if (isLinked) {
            prefix = "[LINKED] ";
        }

        // Webhooks need both the main Config switch and the toggle; otherwise prefix and name are
        // folded into one plain bot message such as "[LINKED] Steve: hi".
        if (Config.USE_WEBHOOKS.get() && ToggleConfig.webhooks) {
            WebhookManager.sendPlayerMessage(
                    prefix,
                    name,
                    player.getUUID().toString(),
                    message
            );
        } else {
            DiscordManager.sendMessage(prefix + name + ": " + message);
        }
    }

    private void onDeath(ServerPlayer player) {
        if (!DiscordManager.isConnected()) return;

        if (!ToggleConfig.deathMessages) return;

        DiscordManager.sendMessage(player.getCombatTracker().getDeathMessage().getString());
    }

    private void onServerStart(MinecraftServer server) {
        AdminManager.load();
        LinkManager.load();
        SyncConfig.load();
        ToggleConfig.load();

        initDiscordConnection();
        // Called whether or not the connection started, before the connection check below.
        DiscordManager.startMonitoring();

        if (!DiscordManager.isConnected()) {
            return;
        }

        // Webhooks are set up only after a successful connection and under the same two switches
        // onChat checks.
        if (Config.USE_WEBHOOKS.get() && ToggleConfig.webhooks) {
            WebhookManager.init();
        }

        if (ToggleConfig.serverStatusMessages) {
            DiscordManager.sendMessage("🟢 **Server has started.**");
        }

        if (ToggleConfig.updateChecker) {
            // The version lookup runs on its own thread so it does not stall server startup.
            new Thread(() -> {
                String latest = UpdateChecker.getLatestVersion();

                if (latest != null && !latest.equals(VERSION)) {
                    // server.execute hands the result back so notifyAdmins reads the player list
                    // on the server thread. The result is compared with VERSION as an exact
                    // string, and a null result sends no notice.
                    server.execute(() -> notifyAdmins(server, latest));
                }
            }).start();
        }
    }

    private void onServerStopping() {
        if (DiscordManager.isConnected()) {
            // A failure sending the stop notice is swallowed so shutdown() below is always
            // reached.
            try {
                if (ToggleConfig.serverStatusMessages) {
                    DiscordManager.sendMessage("🔴 Server has stopped");
                }
            } catch (Exception ignored) {}
        }

        DiscordManager.shutdown();
    }

    private void syncLinkedPlayer(ServerPlayer player) {

        // Both the sync config and the toggle must allow nickname sync; a null Discord ID means
        // the player isn't linked and is skipped.
        if (!SyncConfig.nicknameSync || !ToggleConfig.nicknameSync) return;

        String discordId = LinkManager.getDiscordId(player.getUUID().toString());
        if (discordId == null) return;

        DiscordManager.syncNickname(player.getName().getString(), discordId);
    }

    /**
     * Sends one Discord notice, then the in-game message to operators among the online players
     * only.
     */
    public void notifyAdmins(MinecraftServer server, String latestVersion) {
        String msg = "§b[§b§lFabricDiscord§r§b] Update available! Current: " + VERSION + " Latest: " + latestVersion;
        DiscordManager.sendMessage("⚠️ New update available: " + latestVersion);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (PermissionUtil.isOperator(player)) {
                player.sendSystemMessage(Component.literal(msg));
            }
        }
    }

    private void onServerTick() {
        long now = System.currentTimeMillis();

        // syncDelay is in seconds. A value of 30 gives 30000 ms, so sync runs at most once per 30
        // s of wall-clock time whatever the tick rate. A delay of zero or less lets it run every
        // tick.
        if (now - lastSync < SyncConfig.syncDelay * 1000L) return;

        lastSync = now;

        syncAllPlayers();
    }

    private void syncAllPlayers() {

        if (!DiscordManager.isConnected()) return;

        // Reads the shared field once into a local so the null check and the loop see the same
        // server; unlinked players are skipped.
        MinecraftServer server = currentServer;
        if (server == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {

            String discordId = LinkManager.getDiscordId(player.getUUID().toString());
            if (discordId == null) continue;

            DiscordManager.syncRoles(player, discordId);
        }
    }
}
