// Stand-in: Minecraft's LevelResource.
package net.minecraft.world.level.storage;

/**
 * The folder name is read through folder() here, where Minecraft's class uses getId().
 */
public record LevelResource(String folder) {
  public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
}
