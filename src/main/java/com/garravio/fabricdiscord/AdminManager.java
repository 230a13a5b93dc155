package com.garravio.fabricdiscord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.*;
import java.util.*;

public class AdminManager {

    // A JSON array of player UUIDs, edited by hand.
    private static final File FILE = new File("config/FabricDiscord/admins.json");

    private static Set<UUID> admins = new HashSet<>();

    public static void load() {
        try {
            if (!FILE.exists()) {
                try (FileWriter writer = new FileWriter(FILE)) {
                    writer.write("[]");
                }
            }
            try (FileReader reader = new FileReader(FILE)) {
                admins = new HashSet<>(new Gson().<Set<UUID>>fromJson(reader, new TypeToken<Set<UUID>>() {}.getType()));
            }
        } catch (Exception e) {
            System.out.println("[FabricDiscord] Failed to load admins.json; keeping the admins.");
            e.printStackTrace();
        }
    }

    public static boolean isAdmin(UUID uuid) {
        return admins.contains(uuid);
    }
}
