/*
 * Holds the UUIDs of players who may reload the mod's configs without operator level: load reads
 * them from admins.json, creating an empty array file when none exists, and isAdmin checks one
 * UUID.
 */
package com.garravio.fabricdiscord;

import com.google.gson.Gson;

import java.nio.file.*;
import java.util.*;

public class AdminManager {

    // A JSON array of player UUIDs, edited by hand.
    private static final Path FILE = Path.of("config/FabricDiscord/admins.json");

    private static Set<UUID> admins = new HashSet<>();

    public static void load() {
        try {
            if (!Files.exists(FILE)) Files.writeString(FILE, "[]");
            // The set is replaced only after parsing succeeds, so a broken file keeps the previous
            // set; an empty file or a null entry makes List.of throw, which is caught.
            admins = new HashSet<>(List.of(new Gson().fromJson(Files.readString(FILE), UUID[].class)));
        } catch (Exception e) {
            System.out.println("[FabricDiscord] Failed to load admins.json.");
            e.printStackTrace();
        }
    }

    public static boolean isAdmin(UUID uuid) {
        return admins.contains(uuid);
    }
}
