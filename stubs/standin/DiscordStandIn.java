// Stand-in for Discord: serves JDA's REST and gateway calls on 127.0.0.1 for guild 10: chat 11, console 12, role 13,
// bot 20, alice 21 (has role 13), bob 22. It accepts one bot token and prints the requests that change something; a
// typed line "CHANNEL USER TEXT" posts as that user.
package standin;

import com.google.gson.*;
import java.io.*;
import java.net.InetAddress;
import java.util.*;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import okhttp3.mockwebserver.Dispatcher;

public class DiscordStandIn extends Dispatcher {
  public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
  final Map<String, JsonObject> members = new LinkedHashMap<>(), webhooks = new HashMap<>();
  public final MockWebServer server = new MockWebServer();
  final String token;
  long nextId = 100;
  WebSocket gateway;

  public DiscordStandIn(String token, int port) throws IOException {
    this.token = token;
    for (String user : List.of("20 Bot true []", "21 alice false ['13']", "22 bob false []")) {
      String[] field = user.split(" ");
      members.put(field[0], json("{user:{id:'%s',username:%s,bot:%s},roles:%s}", (Object[]) field));
    }
    server.setDispatcher(this);
    server.start(InetAddress.getLoopbackAddress(), port);
  }

  public static void main(String[] args) throws IOException {
    DiscordStandIn discord = new DiscordStandIn(args[0], Integer.parseInt(args[1]));
    new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> discord.post(line.split(" ", 3)));
  }

  public void post(String... words) {
    event("MESSAGE_CREATE", message(words[0], members.get(words[1]).get("user"), new JsonPrimitive(words[2])));
  }

  public synchronized MockResponse dispatch(RecordedRequest request) {
    if (request.getHeader("Upgrade") != null) return new MockResponse().withWebSocketUpgrade(new Gateway());
    if (!request.getHeader("Authorization").equals("Bot " + token)) return new MockResponse().setResponseCode(401);
    String route = request.getMethod() + " " + request.getPath().replaceAll("^/api/v10/|\\?.*", ""), text = request.getBody().readUtf8();
    String[] id = route.replaceAll("\\D+", " ").trim().split(" ");
    JsonObject body = json(text.isEmpty() ? "{}" : text), member = members.get(id.length > 1 ? id[1] : "");
    // Only these fields are kept for the log and the answers; the others are ignored, where
    // Discord would act on them.
    body.keySet().retainAll(List.of("name", "nick", "username", "avatar_url", "content"));
    if (!route.startsWith("GET")) log(route + " " + body);
    JsonElement answer = switch (route.replaceAll("/\\d+", "/#")) {
      case "GET users/@me" -> members.get("20").get("user");
      case "POST channels/#/messages" -> message(id[0], members.get("20").get("user"), body.get("content"));
      // Answers with the created message even without ?wait=true, where Discord then returns 204
      // with no body.
      case "POST webhooks/#/#" -> message(webhooks.get(id[0]).get("channel_id").getAsString(), json("{id:'%s',username:%s}", id[0], body.get("username")), body.get("content"));
      case "GET channels/#/webhooks" -> new Gson().toJsonTree(webhooks.values());
      case "POST channels/#/webhooks" -> {
        webhooks.put("" + nextId, json("{id:'%s',token:'%1$s',type:1,guild_id:'10',channel_id:'%s',name:%s}", nextId, id[0], body.get("name")));
        yield webhooks.get("" + nextId++);
      }
      case "GET guilds/#/members/#", "PATCH guilds/#/members/#" -> {
        if (body.has("nick")) member.add("nick", body.get("nick"));
        yield member;
      }
      // Answers with the member, where Discord answers both role changes with 204 and no body.
      case "PUT guilds/#/members/#/roles/#", "DELETE guilds/#/members/#/roles/#" -> {
        member.getAsJsonArray("roles").remove(new JsonPrimitive(id[2]));
        if (route.startsWith("PUT")) member.getAsJsonArray("roles").add(id[2]);
        yield member;
      }
      default -> null;
    };
    return answer == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answer.toString());
  }

  JsonObject message(String channel, JsonElement author, JsonElement content) {
    return json("{id:'%s',type:0,guild_id:'10',channel_id:'%s',author:%s,member:{roles:[]},content:%s,mentions:[],mention_roles:[]}", nextId++, channel, author, content);
  }

  synchronized void event(String type, Object data) {
    gateway.send(json("{op:0,t:%s,s:%s,d:%s}", type, nextId++, data).toString());
  }

  void log(String line) {
    System.out.println(line);
    log.add(line);
  }

  /** Gson reads JSON leniently: names and plain strings need no quotes. */
  static JsonObject json(String template, Object... values) {
    return JsonParser.parseString(values.length == 0 ? template : template.formatted(values)).getAsJsonObject();
  }

  class Gateway extends WebSocketListener {
    public void onOpen(WebSocket socket, Response response) {
      gateway = socket;
      socket.send("{\"op\":10,\"d\":{\"heartbeat_interval\":41250}}");
    }

    public void onMessage(WebSocket socket, String text) {
      JsonObject payload = json(text);
      if (payload.get("op").getAsInt() == 1) socket.send("{\"op\":11}");
      if (payload.get("op").getAsInt() != 2) return;
      log("presence " + payload.getAsJsonObject("d").get("presence"));
      // READY follows any identify whatever its token, where Discord closes the gateway with code
      // 4004 for a bad one.
      event("READY", json("{user:%s,guilds:[{id:'10'}],session_id:'1',private_channels:[]}", members.get("20").get("user")));
      event("GUILD_CREATE", json("""
          {id:'10',owner_id:'20',member_count:3,afk_timeout:300,threads:[],emojis:[],voice_states:[],guild_scheduled_events:[],
          channels:[{id:'11',type:0,name:chat,position:0,permission_overwrites:[]},{id:'12',type:0,name:console,position:1,permission_overwrites:[]}],
          roles:[{id:'10',name:'@everyone',color:0,position:0,permissions:'0'},{id:'13',name:Operator,color:0,position:1,permissions:'0'}],
          members:%s}""", members.values()));
    }

    public void onClosing(WebSocket socket, int code, String reason) {
      socket.close(code, null);
    }
  }
}
