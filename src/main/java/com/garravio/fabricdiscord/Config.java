/*
 * Keeps the bot's main settings as typed values, creates a TOML file from them when none exists,
 * and reads each value back by its key. Every public field registers its Value in one shared map
 * during class initialization, and that map's order drives both the file writer and the load loop.
 * Before load() runs, get() returns the defaults unless set() was called.
 */
package com.garravio.fabricdiscord;

import com.moandjiezana.toml.Toml;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class Config {

    private static final File FILE = new File("config/FabricDiscord/fabricdiscord-common.toml");
    /**
     * Must stay declared above the Value fields: static initializers run in textual order, so
     * string() and bool() would otherwise put into a null map. LinkedHashMap keeps the keys in
     * declaration order.
     */
    private static final Map<String, Value<?>> VALUES = new LinkedHashMap<>();

    public static final Value<String> DISCORD_TOKEN = string("Bot Token", "PUT_TOKEN_HERE");
    public static final Value<Boolean> USE_WEBHOOKS = bool("Use Webhooks", true);
    public static final Value<String> MOD_PREFIX = string("Mod Prefix", "§6[§b§lFabricDiscord§6]");
    public static final Value<String> DISCORD_INVITE = string("Discord Invite", "https://discord.gg/change-me");
    public static final Value<String> STATUS = string("Status", "ONLINE");
    public static final Value<String> CHANNEL_ID = string("Channel ID", "PUT_CHANNEL_ID_HERE");
    public static final Value<String> CONSOLE_ID = string("Console ID", "PUT_CHANNEL_ID_HERE");
    public static final Value<String> CONSOLE_COMMAND = string("Console Command", "!c");
    public static final Value<String> ACTIVITY_TYPE = string("Activity Type", "PLAYING");
    public static final Value<String> ACTIVITY_TEXT = string("Activity Text", "Minecraft");
    public static final Value<String> NO_PERMISSION = string("No Permission Message", "%Prefix% §bYou don't have permission to use that command");

    private static Value<String> string(String key, String value) {
        Value<String> configValue = new Value<>(key, value);
        VALUES.put(key, configValue);
        return configValue;
    }

    private static Value<Boolean> bool(String key, boolean value) {
        Value<Boolean> configValue = new Value<>(key, value);
        VALUES.put(key, configValue);
        return configValue;
    }

    public static void load() {
        try {
            if (!FILE.exists()) {
                saveDefaults();
            }
            Toml toml = new Toml().read(FILE);
            for (Map.Entry<String, Value<?>> entry : VALUES.entrySet()) {
                entry.getValue().load(toml);
            }
        } catch (Exception e) {
            System.out.println("[FabricDiscord] Failed to load config; using defaults.");
            e.printStackTrace();
        }
    }

    private static void saveDefaults() throws Exception {
        FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(FILE)) {
            writer.write("# FabricDiscord Config\n");
            for (Map.Entry<String, Value<?>> entry : VALUES.entrySet()) {
                // Keys are written quoted because they contain spaces, giving lines such as "Bot
                // Token" = "PUT_TOKEN_HERE".
                writer.write("\"" + entry.getKey() + "\" = ");
                // Writes current values rather than defaultValue, so anything changed with set()
                // before this runs is what gets saved.
                Object value = entry.getValue().get();
                if (value instanceof Boolean) {
                    writer.write(String.valueOf(value));
                } else {
                    writer.write("\"" + String.valueOf(value).replace("\"", "\\\"") + "\"");
                }
                writer.write("\n");
            }
        }
    }

    public static class Value<T> {
        private final String key;
        private final T defaultValue;
        private T value;

        private Value(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        @SuppressWarnings("unchecked")
        private void load(Toml toml) {
            // The lookup is chosen by the default's runtime type; a Value of any other type is
            // never changed by loading.
            if (defaultValue instanceof Boolean) {
                Boolean loaded = toml.getBoolean("\"" + key + "\"");
                // A missing key falls back to the default, not to the previously loaded value; the
                // cast holds because the default already fixed T as Boolean.
                value = loaded == null ? defaultValue : (T) loaded;
            } else if (defaultValue instanceof String) {
                String loaded = toml.getString("\"" + key + "\"");
                value = loaded == null ? defaultValue : (T) loaded;
            }
        }

        /**
         * Changes only the in-memory value; nothing writes it back, and the next load() replaces
         * it.
         */
        public void set(T value) {
            this.value = value;
        }
    }
}
