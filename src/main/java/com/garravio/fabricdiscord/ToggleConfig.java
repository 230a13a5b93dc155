/*
 * Loads on/off switches for the bridge features from a TOML file into public static booleans that
 * other classes read directly. load() writes a default file if none exists, then reads every key
 * with the same fallback as the field's initial value. A missing key and a missing file therefore
 * give the same settings. Each reload overwrites every flag from the file.
 */
package com.garravio.fabricdiscord;

import com.moandjiezana.toml.Toml;

import java.io.File;
import java.io.FileWriter;

public class ToggleConfig {

    private static final File FILE = new File("config/FabricDiscord/toggles.toml");

    /**
     * Initial values match both the text written by createDefault and the fallbacks in load;
     * change all three together.
     */
    public static boolean linking = true;
    public static boolean advancements = true;
    public static boolean console = true;
    public static boolean debug = false;

    public static boolean discordToMinecraftChat = true;
    public static boolean minecraftToDiscordChat = true;
    public static boolean joinMessages = true;
    public static boolean leaveMessages = true;
    public static boolean deathMessages = true;
    public static boolean serverStatusMessages = true;
    public static boolean updateChecker = true;

    public static boolean webhooks = true;
    public static boolean playerListCommand = true;
    public static boolean autoResponses = true;
    public static boolean nicknameSync = true;

    public static boolean roleSync = true;

    public static void load() {

        try {

            // createDefault reports its own errors. If it fails, the file is still missing, the
            // read below throws, and the catch keeps the current flags.
            if (!FILE.exists()) createDefault();

            Toml toml = new Toml().read(FILE);

            linking = toml.getBoolean("linking", true);
            advancements = toml.getBoolean("advancements", true);
            console = toml.getBoolean("console", true);
            debug = toml.getBoolean("debug", false);

            discordToMinecraftChat = toml.getBoolean("discord-to-minecraft-chat", true);
            minecraftToDiscordChat = toml.getBoolean("minecraft-to-discord-chat", true);
            joinMessages = toml.getBoolean("join-messages", true);
            leaveMessages = toml.getBoolean("leave-messages", true);
            deathMessages = toml.getBoolean("death-messages", true);
            serverStatusMessages = toml.getBoolean("server-status-messages", true);
            updateChecker = toml.getBoolean("update-checker", true);

            webhooks = toml.getBoolean("webhooks", true);
            playerListCommand = toml.getBoolean("player-list-command", true);
            autoResponses = toml.getBoolean("auto-responses", true);
            nicknameSync = toml.getBoolean("nickname-sync", true);
            roleSync = toml.getBoolean("role-sync", true);

            // debug has already been set from the file above, so this line appears only when the
            // file enables it.
            logDebug("toggles.toml loaded.");

        } catch (Exception e) {

            // A parse failure leaves every flag at its previous value; the initial values hold if
            // no load has succeeded yet.
            System.out.println("[FabricDiscord] Failed to load toggles.toml; using defaults.");
            e.printStackTrace();
        }
    }

    /**
     * Output depends on the current debug flag, which stays false until a loaded file turns it on.
     */
    public static void logDebug(String message) {

        if (debug) {
            System.out.println("[FabricDiscord] " + message);
        }
    }

    private static void createDefault() {

        try {

            FILE.getParentFile().mkdirs();

            try (FileWriter writer = new FileWriter(FILE)) {

                // Keys use dashes, unlike the field names, and the text block ends with a newline.
                writer.write("""
                        linking=true
                        advancements=true
                        console=true
                        debug=false

                        discord-to-minecraft-chat=true
                        minecraft-to-discord-chat=true
                        join-messages=true
                        leave-messages=true
                        death-messages=true
                        server-status-messages=true
                        update-checker=true
                        webhooks=true
                        player-list-command=true
                        auto-responses=true
                        nickname-sync=true
                        role-sync=true
                        """);
            }

            System.out.println("[FabricDiscord] Created default toggles.toml");

        } catch (Exception e) {

            System.out.println("[FabricDiscord] Failed to create toggles.toml!");
            e.printStackTrace();
        }
    }
}
