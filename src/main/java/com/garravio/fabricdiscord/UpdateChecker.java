package com.garravio.fabricdiscord;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.*;

public class UpdateChecker {

    // The released versions, newest first; the system property points the check elsewhere.
    private static final String URL = System.getProperty("fabricdiscord.updateUrl", "https://api.modrinth.com/v2/project/fabricdiscord/version");

    // Null when the version can't be read.
    public static String getLatestVersion() {
        try {
            String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(URL)).build(), HttpResponse.BodyHandlers.ofString()).body();
            return JsonParser.parseString(body).getAsJsonArray().get(0).getAsJsonObject().get("version_number").getAsString();
        } catch (Exception e) {
            return null;
        }
    }
}
