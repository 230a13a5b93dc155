/*
 * Loads sync.toml into static fields that the rest of the mod reads directly, first writing a file
 * of defaults when none exists. Keys missing from the file fall back to the same defaults as the
 * field initializers.
 */
package com.garravio.fabricdiscord;

import com.moandjiezana.toml.Toml;

import java.io.File;
import java.nio.file.Files;

public class SyncConfig {

    private static final File FILE = new File("config/FabricDiscord/sync.toml");

    public static boolean nicknameSync = true;
    public static long syncDelay = 30;
    // The Discord role of linked operators; empty turns role sync off.
    public static String roleId = "";

    public static void load() {
        try {
            if (!FILE.exists()) Files.writeString(FILE.toPath(), "nickname-sync=true\nsync-delay=30\nrole-id=\"\"\n");
            Toml toml = new Toml().read(FILE);
            nicknameSync = toml.getBoolean("nickname-sync", true);
            syncDelay = toml.getLong("sync-delay", 30L);
            roleId = toml.getString("role-id", "");
            ToggleConfig.logDebug("sync.toml loaded.");
        } catch (Exception e) {
            // Fields read before the failure keep their new values, and the rest keep whatever
            // they held before.
            System.out.println("[FabricDiscord] Failed to load sync.toml; using defaults.");
            e.printStackTrace();
        }
    }
}
