// Stand-in for a Minecraft server with Fabric, not the game: loads the mods on the class path, fires Fabric's events,
// ticks 20 times a second and takes typed lines: join NAME, leave NAME, chat NAME TEXT (/TEXT: a command), die NAME,
// advance NAME TITLE, op NAME, stop, or a console command.
package net.minecraft.server;

import com.google.gson.JsonArray;
import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.*;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
  final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
  final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
  final Commands commands = new Commands();

  public static void main(String[] args) throws Exception {
    System.setProperty("log4j2.level", "INFO");
    MinecraftServer server = new MinecraftServer();
    for (var mod : FabricLoader.getInstance().getMods()) {
      for (var entrypoint : mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints").getAsJsonArray("main") : new JsonArray()) {
        ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
      }
    }
    // Registry access and environment are passed as null, where Fabric's callback receives real
    // objects.
    CommandRegistrationCallback.EVENT.forEach(callback -> callback.on(server.commands.dispatcher, null, null));
    server.execute(() -> ServerLifecycleEvents.SERVER_STARTED.forEach(listener -> listener.accept(server)));
    server.thread.scheduleAtFixedRate(() -> server.execute(() -> ServerTickEvents.END_SERVER_TICK.forEach(listener -> listener.accept(server))), 50, 50, TimeUnit.MILLISECONDS);
    new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> server.execute(() -> server.handle(line)));
    server.execute(() -> server.handle("stop"));
  }

  public void execute(Runnable task) {
    thread.execute(() -> {
      try {
        task.run();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  void handle(String line) {
    String[] words = (line + "  ").split(" ", 3);
    String text = words[2].trim();
    ServerPlayer player = players.stream().filter(online -> online.getName().getString().equals(words[1])).findFirst().orElse(new ServerPlayer(words[1]));
    switch (words[0]) {
      case "join" -> {
        players.add(player);
        broadcast(words[1] + " joined the game");
        // The packet sender is null here, where Fabric's JOIN event receives a real one.
        ServerPlayConnectionEvents.JOIN.forEach(listener -> listener.on(new ServerPlayConnectionEvents.Handler(player), null, this));
      }
      case "leave" -> {
        ServerPlayConnectionEvents.DISCONNECT.forEach(listener -> listener.accept(new ServerPlayConnectionEvents.Handler(player), this));
        players.remove(player);
        // The server saves the player's data as they leave.
        try {
          // Writes the player's name as plain text, where Minecraft saves the player's data as NBT
          // in this file.
          Files.writeString(Files.createDirectories(getWorldPath(LevelResource.PLAYER_DATA_DIR)).resolve(player.getUUID() + ".dat"), words[1]);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
        broadcast(words[1] + " left the game");
      }
      case "chat" -> {
        if (text.startsWith("/")) {
          commands.performPrefixedCommand(new CommandSourceStack(player), text);
        } else {
          System.out.println("<" + words[1] + "> " + text);
          ServerMessageEvents.CHAT_MESSAGE.forEach(listener -> listener.on(new ServerMessageEvents.SignedMessage(text), player, null));
        }
      }
      case "die" -> {
        // The damage source is null here, unlike Fabric's AFTER_DEATH, which receives the cause of
        // death.
        ServerLivingEntityEvents.AFTER_DEATH.forEach(listener -> listener.accept(player, null));
        broadcast(player.getCombatTracker().getDeathMessage().getString());
      }
      case "advance" -> broadcast(words[1] + " has made the advancement [" + text + "]");
      case "op" -> player.permissionLevel = 4;
      case "stop" -> {
        ServerLifecycleEvents.SERVER_STOPPING.forEach(listener -> listener.accept(this));
        ServerLifecycleEvents.SERVER_STOPPED.forEach(listener -> listener.accept(this));
        // Exits right after the stop events, without the world saving Minecraft does while
        // stopping.
        System.exit(0);
      }
      default -> commands.performPrefixedCommand(createCommandSourceStack(), line);
    }
  }

  void broadcast(String text) {
    System.out.println(text);
    ServerMessageEvents.GAME_MESSAGE.forEach(listener -> listener.on(this, Component.literal(text), false));
  }

  public Path getWorldPath(LevelResource resource) { return Path.of("world", resource.folder()); }

  public PlayerList getPlayerList() { return new PlayerList(players); }

  public Commands getCommands() { return commands; }

  public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(null); }

  public record PlayerList(List<ServerPlayer> getPlayers) { }
}
