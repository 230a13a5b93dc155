/*
 * Pairs Minecraft players with Discord accounts through one-time codes. createCode remembers a
 * six-digit code for a player. confirmCode is called when that code is posted in Discord; it
 * removes the code and stores the player's UUID with the Discord ID and name. Links persist in
 * links.json through load and save. Codes live only in memory, so a restart forgets pending ones.
 */
package com.garravio.fabricdiscord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.file.*;
import java.util.*;

import net.minecraft.server.level.ServerPlayer;

public class LinkManager {

    private static final Path FILE = Path.of("config/FabricDiscord/links.json");

    // Minecraft UUID to its link; each code from /discord link to its player, until it is used.
    private static Map<String, LinkData> links = new HashMap<>();
    private static final Map<String, ServerPlayer> CODES = new HashMap<>();

    public static void load() {
        try {
            // A missing file is first written from the current map, empty on first load, so the
            // read below succeeds.
            if (!Files.exists(FILE)) save();
            links = new HashMap<>(new Gson().<Map<String, LinkData>>fromJson(Files.readString(FILE), new TypeToken<Map<String, LinkData>>() {}.getType()));
        } catch (Exception e) {
            System.out.println("[FabricDiscord] Failed to load links.json.");
            e.printStackTrace();
        }
    }

    private static void save() {
        try {
            Files.writeString(FILE, new Gson().toJson(links));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isLinked(String uuid) {
        return links.containsKey(uuid);
    }

    public static String getDiscordId(String uuid) {
        return links.containsKey(uuid) ? links.get(uuid).discordId() : null;
    }

    public static String createCode(ServerPlayer player) {
        // nextInt(900000) gives 0 to 899999, so codes run from 100000 to 999999 and always have
        // six digits; a repeated code replaces the earlier player's entry.
        String code = String.valueOf(100000 + new Random().nextInt(900000));
        CODES.put(code, player);
        return code;
    }

    public static boolean confirmCode(String code, String discordId) {
        // Removing makes each code single-use; a wrong or already used code returns false and
        // leaves links untouched.
        ServerPlayer player = CODES.remove(code);
        if (player == null) return false;
        // Links are keyed by UUID, so a player who links again overwrites their previous Discord
        // ID.
        links.put(player.getUUID().toString(), new LinkData(discordId, player.getName().getString()));
        save();
        return true;
    }

    public static void unlink(String uuid) {
        links.remove(uuid);
        save();
    }
}
