// Stand-in for Discord, not Discord: answers on 127.0.0.1 the REST routes and gateway ops that JDA uses here, for
// guild 10: chat 11, console 12, role 13, bot 20, alice 21 (has role 13), bob 22. It accepts one bot token and prints
// the requests that change something; a typed line "CHANNEL USER TEXT", such as "11 21 hello", posts as that user.
package standin;

import com.google.gson.*;
import java.io.*;
import java.net.InetAddress;
import java.util.*;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import okhttp3.mockwebserver.Dispatcher;

public class DiscordStandIn extends Dispatcher {
    public final List<String> log = new Vector<>();
    final Map<String, JsonObject> members = new LinkedHashMap<>(), webhooks = new HashMap<>();
    final MockWebServer server = new MockWebServer();
    final String token;
    long nextId = 100;
    WebSocket gateway;

    public DiscordStandIn(String token, int port) throws IOException {
        this.token = token;
        for (String user : List.of("20 Bot", "21 alice", "22 bob")) {
            String id = user.substring(0, 2);
            members.put(id, json("user", json("id", id, "username", user.substring(3), "bot", id.equals("20")), "roles", new JsonArray()));
        }
        members.get("21").getAsJsonArray("roles").add("13");
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), port);
    }

    public static void main(String[] args) throws IOException {
        DiscordStandIn discord = new DiscordStandIn(args[0], Integer.parseInt(args[1]));
        System.out.println("Discord stand-in at " + discord.url());
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> discord.post(line.split(" ", 3)));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Channel id, user id, text. */
    public synchronized void post(String... words) {
        log(words[1] + " in #" + words[0] + ": " + words[2]);
        event("MESSAGE_CREATE", message(words[0], members.get(words[1]).get("user"), words[2]));
    }

    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (request.getHeader("Upgrade") != null) return new MockResponse().withWebSocketUpgrade(new Gateway());
        if (!request.getHeader("Authorization").equals("Bot " + token)) return new MockResponse().setResponseCode(401);
        String route = request.getMethod() + " " + request.getPath().replaceAll("^/api/v10/|\\?.*", ""), text = request.getBody().readUtf8();
        String[] id = route.replaceAll("\\D+", " ").trim().split(" ");
        JsonObject body = JsonParser.parseString(text.isEmpty() ? "{}" : text).getAsJsonObject(), member = members.get(id.length > 1 ? id[1] : ""), shown = new JsonObject();
        for (String key : List.of("name", "nick", "username", "avatar_url", "content")) if (body.has(key)) shown.add(key, body.get(key));
        if (!route.startsWith("GET")) log(route + " " + shown);
        JsonElement answer = switch (route.replaceAll("/\\d+", "/#")) {
            case "GET users/@me" -> members.get("20").get("user");
            case "POST channels/#/messages" -> message(id[0], members.get("20").get("user"), body.get("content"));
            case "POST webhooks/#/#" -> message(webhooks.get(id[0]).get("channel_id").getAsString(), json("id", id[0], "username", body.get("username")), body.get("content"));
            case "GET channels/#/webhooks" -> new Gson().toJsonTree(webhooks.values());
            case "POST channels/#/webhooks" -> {
                webhooks.put("" + nextId, json("id", nextId, "token", nextId, "type", 1, "guild_id", "10", "channel_id", id[0], "name", body.get("name")));
                yield webhooks.get("" + nextId++);
            }
            case "GET guilds/#/members/#", "PATCH guilds/#/members/#" -> {
                if (body.has("nick")) member.add("nick", body.get("nick"));
                yield member;
            }
            case "PUT guilds/#/members/#/roles/#", "DELETE guilds/#/members/#/roles/#" -> {
                member.getAsJsonArray("roles").remove(new JsonPrimitive(id[2]));
                if (route.startsWith("PUT")) member.getAsJsonArray("roles").add(id[2]);
                yield new JsonObject();
            }
            default -> null;
        };
        return answer == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answer.toString());
    }

    JsonObject message(String channel, JsonElement author, Object content) {
        return json("id", nextId++, "type", 0, "guild_id", "10", "channel_id", channel, "author", author, "member", json("roles", List.of()),
                "content", content, "mentions", List.of(), "mention_roles", List.of());
    }

    synchronized void event(String type, JsonObject data) {
        gateway.send(json("op", 0, "t", type, "s", nextId++, "d", data).toString());
    }

    void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) object.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        return object;
    }

    static JsonObject channel(String id, String name) {
        return json("id", id, "type", 0, "name", name, "position", 0, "permission_overwrites", List.of());
    }

    static JsonObject role(String id, String name) {
        return json("id", id, "name", name, "color", 0, "position", id.equals("13") ? 1 : 0, "permissions", "0");
    }

    class Gateway extends WebSocketListener {
        public void onOpen(WebSocket socket, Response response) {
            gateway = socket;
            socket.send(json("op", 10, "d", json("heartbeat_interval", 41250)).toString());
        }

        public synchronized void onMessage(WebSocket socket, String text) {
            JsonObject payload = JsonParser.parseString(text).getAsJsonObject();
            if (payload.get("op").getAsInt() == 1) socket.send("{\"op\":11}");
            if (payload.get("op").getAsInt() != 2) return;
            log("presence " + payload.getAsJsonObject("d").get("presence"));
            event("READY", json("user", members.get("20").get("user"), "guilds", List.of(json("id", "10")), "session_id", "1", "private_channels", List.of()));
            event("GUILD_CREATE", json("id", "10", "owner_id", "20", "member_count", 3, "afk_timeout", 300, "members", List.copyOf(members.values()),
                    "channels", List.of(channel("11", "chat"), channel("12", "console")), "roles", List.of(role("10", "@everyone"), role("13", "Operator")),
                    "threads", List.of(), "emojis", List.of(), "voice_states", List.of(), "guild_scheduled_events", List.of()));
        }

        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }
    }
}
