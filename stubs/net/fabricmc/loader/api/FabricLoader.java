// Stand-in: Fabric Loader, whose mods are the fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.*;
import java.io.InputStreamReader;
import java.util.*;

public class FabricLoader {
  /**
   * Each call builds a new instance, unlike Fabric Loader, whose getInstance returns one shared
   * loader.
   */
  public static FabricLoader getInstance() { return new FabricLoader(); }

  public List<JsonObject> getMods() {
    List<JsonObject> mods = new ArrayList<>();
    try {
      for (var url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
        mods.add(JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject());
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return mods;
  }

  public boolean isModLoaded(String id) {
    return getMods().stream().anyMatch(mod -> mod.get("id").getAsString().equals(id));
  }
}
