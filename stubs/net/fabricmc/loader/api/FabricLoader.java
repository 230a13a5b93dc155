// Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.*;
import java.io.*;
import java.net.URL;
import java.util.*;

public class FabricLoader {
    public static FabricLoader getInstance() {
        return new FabricLoader();
    }

    public List<JsonObject> getMods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
            mods.add(JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject());
        }
        return mods;
    }

    public boolean isModLoaded(String id) {
        try {
            return getMods().stream().anyMatch(mod -> mod.get("id").getAsString().equals(id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
