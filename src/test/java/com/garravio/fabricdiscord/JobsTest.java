/*
 * Runs each scenario in jobs.txt as its own dynamic test against a separate server process and an
 * in-process DiscordStandIn plus an update server. Sections start with "## " and a title line;
 * every later line is a step whose first word picks the action. bot, file and mod write files; >
 * types a server console line; @ posts to Discord; ? waits for log text and ! asserts its absence.
 * config checks a file's content and exit checks the exit code. Server output and DiscordStandIn's
 * request lines share discord.log, which the checks read.
 */
package com.garravio.fabricdiscord;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import okhttp3.mockwebserver.*;
import org.junit.jupiter.api.*;
import standin.DiscordStandIn;

/** Runs the scenarios of jobs.txt. */
class JobsTest {

  @TestFactory
  Stream<DynamicTest> jobs() throws Exception {
    // Splitting on "\n## " and skipping one drops any text before the first heading; each
    // section's first line names the test and the remaining lines are its steps.
    return Stream.of(Files.readString(Path.of("src/test/resources/jobs.txt")).split("\n## ")).skip(1)
        .map(job -> DynamicTest.dynamicTest(job.lines().findFirst().get(), () -> run(job.lines().skip(1).toList())));
  }

  void run(List<String> steps) throws Exception {
    MockWebServer updates = new MockWebServer();
    // Late, so that an operator is online by then.
    updates.enqueue(new MockResponse().setBody("[{\"version_number\":\"1.1.0\"}]").setHeadersDelay(2, TimeUnit.SECONDS));
    DiscordStandIn discord = new DiscordStandIn("token", 0);
    Path dir = Files.createTempDirectory("fabricdiscord").toAbsolutePath();
    Process server = null;
    for (String step : steps) {
      // verb is the first word; text is the rest, with literal \n turned into newlines; name is
      // text's first word, e.g. "file sync.toml role-id=\"13\"" gives name sync.toml.
      String verb = step.split(" ")[0], text = step.substring(verb.length()).trim().replace("\\n", "\n"), name = text.split(" ")[0];
      // mod steps write mod/fabric.mod.json, bot steps write fabricdiscord-common.toml, and every
      // other verb resolves name inside config/FabricDiscord, where config steps read it.
      Path file = dir.resolve(verb.equals("mod") ? "mod/fabric.mod.json" : "config/FabricDiscord/" + (verb.equals("bot") ? "fabricdiscord-common.toml" : name));
      // The server starts lazily at the first step that needs it, so every file step before it
      // shapes startup; later file steps still write, for use after a reload.
      if (server == null && !List.of("bot", "file", "mod", "").contains(verb)) {
        // The two properties point the mod's Discord and update requests at the local servers, and
        // dir/mod is on the class path so FabricLoader finds the written fabric.mod.json.
        server = new ProcessBuilder("java", "-Dfabricdiscord.discord=http://127.0.0.1:" + discord.server.getPort(), "-Dfabricdiscord.updateUrl=" + updates.url("/"), "-cp",
            dir + "/mod:" + System.getProperty("java.class.path"), "net.minecraft.server.MinecraftServer").directory(dir.toFile()).redirectErrorStream(true).start();
        var output = server.inputReader();
        // A separate thread drains the output so the process never blocks on a full pipe, and each
        // line lands in discord.log beside DiscordStandIn's request lines.
        new Thread(() -> output.lines().forEach(discord.log::add)).start();
      }
      switch (verb) {
        case "bot", "file", "mod" -> {
          Files.createDirectories(file.getParent());
          // Every bot file starts with the token and the chat and console channel IDs that
          // DiscordStandIn serves, 11 and 12, followed by the step's own text.
          Files.writeString(file, verb.equals("bot") ? "\"Bot Token\" = \"token\"\n\"Channel ID\" = \"11\"\n\"Console ID\" = \"12\"\n" + text
              : verb.equals("mod") ? "{\"id\":\"" + text + "\"}" : text.substring(name.length() + 1));
        }
        // Writes one line to the server's stdin, which it reads as a command such as join NAME or
        // op NAME.
        case ">" -> server.outputWriter().append(text + "\n").flush();
        // CODE becomes the digits after the last "!link " in the joined log, since the greedy .*
        // keeps only the final match; e.g. with "Send !link 482913 in the Discord chat." logged,
        // "@ 11 21 !link CODE" posts "!link 482913" to channel 11 as user 21.
        case "@" -> discord.post(text.replace("CODE", String.join("", discord.log).replaceAll(".*!link (\\d+).*", "$1")).split(" ", 3));
        case "?" -> {
          // Polls every 100 ms for up to 300 tries, about 30 seconds, before the assertion fails
          // with the whole log.
          for (int i = 0; i < 300 && discord.log.stream().noneMatch(line -> line.contains(text)); i++) Thread.sleep(100);
          assertTrue(discord.log.stream().anyMatch(line -> line.contains(text)), text + " not in " + discord.log);
        }
        // Passes only if no log line contains the text and no file exists at that path under dir,
        // so one step can check a message or a file's absence.
        case "!" -> assertTrue(discord.log.stream().noneMatch(line -> line.contains(text)) && !Files.exists(dir.resolve(text)), text);
        case "config" -> assertTrue(Files.readString(file).contains(text.substring(name.length() + 1)), step);
        // The expected text is the exit code, or "running" when the process has not ended within
        // 30 seconds.
        case "exit" -> assertEquals(text, server.waitFor(30, TimeUnit.SECONDS) ? "" + server.exitValue() : "running");
      }
    }
    // Kills the server process even when the scenario left it running.
    server.destroyForcibly();
  }

  @Test
  void latestVersionIsNullWhereNothingAnswers() {
    // Nothing listens on port 1 of the loopback address, so the connection fails and the catch
    // returns null; URL is read when UpdateChecker loads, so this works only if the property is
    // set first.
    System.setProperty("fabricdiscord.updateUrl", "http://127.0.0.1:1");
    assertNull(UpdateChecker.getLatestVersion());
  }
}
