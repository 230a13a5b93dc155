/*
 * Fetches the newest released version from a JSON version list by taking version_number from its
 * first entry, and returns null on any failure, such as no connection, a non-array body or an
 * empty list. The address comes from the fabricdiscord.updateUrl property, read once when the
 * class loads.
 */
package com.garravio.fabricdiscord;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URI;

public class UpdateChecker {

    // The released versions, newest first; the system property points elsewhere.
    private static final String URL = System.getProperty("fabricdiscord.updateUrl", "https://api.modrinth.com/v2/project/fabricdiscord/version");

    public static String getLatestVersion() {
        try {
            return JsonParser.parseReader(new InputStreamReader(URI.create(URL).toURL().openStream())).getAsJsonArray().get(0).getAsJsonObject().get("version_number").getAsString();
        } catch (Exception e) {
            return null;
        }
    }
}
