// Stand-in for Facebook and the Play Store page, used by the tests and the start:
// a small HTTP server that serves the one account in /standin/account.json.
// The app fetches https://HOST/PATH?QUERY as address() + "/HOST/PATH?QUERY".
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import org.json.*;

/**
 * Serves a single account, loaded once from account.json, over HTTP on the loopback address:
 * handle decodes the cookies, query and form body, checks the session cookies and the fb_dtsg
 * token, then dispatches on method and path to a page builder under the object's lock. unfriend
 * records ids in a shared removed set, which later friend pages and typeahead results skip.
 */
public final class FacebookServer {
  private static final Pattern PAGED =
      Pattern.compile("node\\((\\d+)\\)\\{(\\w+)\\.first\\((\\d+)\\)(?:\\.after\\((\\w*)\\))?(.*)");
  private static final Map<String, String> FIELDS = Map.of(
      "friends", "{page_info,edges{node{id,mutual_friends{count},name}}}}",
      "timeline_feed_units", "{page_info,edges{node{id,creation_time,feedback{reactors{nodes{id}},commenters{nodes{id}}}}}}}");
  private static final String THREADS = "viewer(){message_threads{nodes{thread_key{thread_fbid,other_user_id},"
      + "all_participants{nodes{messaging_actor{name}}},messages_count,name,image,thread_type}}}";
  /**
   * Only three languages are offered, whereas Facebook's language page lists many more.
   */
  private static final String[] LANGUAGES = {"en_US", "English (US)", "fr_FR", "Français (France)", "de_DE", "Deutsch"};
  private static final Reply FORBIDDEN = new Reply(403, "text/plain", "Forbidden");

  private record Reply(int status, String type, String body) {}

  private final JSONObject data, account;
  private final String id;
  private final Set<String> removed = new HashSet<>();
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final HttpServer server;

  /** Binds 127.0.0.1 on a free port, with a fresh copy of account.json. */
  public static FacebookServer start() throws IOException {
    try (InputStream in = FacebookServer.class.getResourceAsStream("/standin/account.json")) {
      return new FacebookServer(new JSONObject(new String(Objects.requireNonNull(in, "no account.json").readAllBytes(), UTF_8)));
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  private FacebookServer(JSONObject data) throws IOException {
    this.data = data;
    account = data.optJSONObject("account");
    id = account.optString("id");
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(pool);
    server.createContext("/", this::handle);
    server.start();
  }

  public String address() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

  public String accountId() { return id; }

  public String[] cookies() { return new String[] {"c_user=" + id, "xs=" + account.optString("xs")}; }

  public void stop() {
    server.stop(0);
    pool.shutdownNow();
  }

  private void handle(HttpExchange ex) throws IOException {
    Reply r;
    try {
      Headers headers = ex.getRequestHeaders();
      String cookies = (";" + String.join(";", headers.getOrDefault("Cookie", List.of())) + ";").replace(" ", "");
      boolean in = cookies.contains(";c_user=" + id + ";") && cookies.contains(";xs=" + account.optString("xs") + ";");
      Map<String, String> p = new HashMap<>(); // the query and the form body, decoded
      URI uri = ex.getRequestURI();
      for (String pair : (uri.getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
        String[] kv = pair.split("=", 2);
        if (kv.length == 2) p.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
      }
      boolean ok = in && account.optString("fb_dtsg").equals(p.get("fb_dtsg"));
      synchronized (this) {
        r = switch (ex.getRequestMethod() + " " + uri.getPath().replaceAll("/+$", "")) {
          case "GET /mbasic.facebook.com" -> home(in);
          case "GET /mbasic.facebook.com/language.php" -> languages(in);
          // Only the message-thread query and the paged friends and timeline queries are answered,
          // and they must match exactly once whitespace is removed; any other query gets 400 here.
          case "POST /www.facebook.com/api/graphql" -> ok ? graphql(String.valueOf(p.get("q")).replaceAll("\\s", "")) : FORBIDDEN;
          case "GET /www.facebook.com/ajax/typeahead/first_degree.php" ->
              ok && id.equals(p.get("viewer")) ? typeahead(headers.getFirst("Host")) : FORBIDDEN;
          case "POST /mbasic.facebook.com/a/removefriend.php" -> ok ? unfriend(p.get("friend_id")) : FORBIDDEN;
          case "GET /play.google.com/store/apps/details" -> store(p.get("id"));
          default -> new Reply(404, "text/plain", "Not found");
        };
      }
    } catch (Exception e) { // 400 for a query or cursor it does not know
      r = new Reply(e instanceof IllegalArgumentException ? 400 : 500, "text/plain", e.toString());
    }
    byte[] bytes = r.body().getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", r.type() + "; charset=utf-8");
    ex.sendResponseHeaders(r.status(), bytes.length);
    ex.getResponseBody().write(bytes);
    ex.close();
  }

  private Reply home(boolean in) {
    String form = "<form method=\"post\" action=\"/login/\"><input name=\"email\"><input type=\"password\" name=\"pass\">";
    if (in) {
      form = "<h3>" + esc(account.optString("name")) + "</h3><form method=\"post\" action=\"/composer/\">";
      for (String name : List.of("privacyx", "fb_dtsg")) {
        form += "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(account.optString(name)) + "\">";
      }
    }
    return page("Facebook", form + "<input type=\"submit\"></form>");
  }

  private Reply languages(boolean in) {
    String links = in ? "" : "<p>Log in first.</p>";
    for (int i = 0; in && i < LANGUAGES.length; i += 2) {
      links += "<p><a href=\"/a/language.php?l=" + LANGUAGES[i] + "&amp;lref=%2Fsettings%2Flanguage%2F&amp;sref="
          + "legacy_mobile_settings&amp;gfid=" + esc(account.optString("gfid")) + "\">" + LANGUAGES[i + 1] + "</a></p>";
    }
    return page("Language", links);
  }

  private Reply graphql(String q) {
    if (q.equals(THREADS)) return json(o("viewer", o("message_threads", o("nodes", threads()))));
    Matcher m = PAGED.matcher(q);
    if (!m.matches() || !m.group(1).equals(id) || !m.group(5).equals(FIELDS.get(m.group(2)))) {
      throw new IllegalArgumentException("unsupported query " + q);
    }
    String after = Objects.toString(m.group(4), "");
    return json(o(id, o(m.group(2), connection(m.group(2).equals("friends"), after, Integer.parseInt(m.group(3))))));
  }

  /** The first current friends or posts after the cursor; a page's cursor is the id of its last item. */
  private JSONObject connection(boolean friends, String after, int first) {
    List<JSONObject> all = list(friends ? "friends" : "posts");
    int from = all.stream().map(x -> x.optString("id")).toList().indexOf(after) + 1;
    if (from == 0 && !after.isEmpty()) throw new IllegalArgumentException("unknown cursor " + after);
    List<JSONObject> rest = all.subList(from, all.size()).stream().filter(this::current).toList();
    JSONArray edges = new JSONArray();
    for (JSONObject x : rest.subList(0, Math.min(first, rest.size()))) {
      after = x.optString("id");
      edges.put(o("node", friends
          ? o("id", after, "mutual_friends", o("count", x.optInt("mutual")), "name", x.optString("name"))
          : o("id", after, "creation_time", x.optLong("time"),
              "feedback", o("reactors", idNodes(x, "reacts"), "commenters", idNodes(x, "comments")))));
    }
    return o("page_info", o("has_next_page", rest.size() > first, "end_cursor", after), "edges", edges);
  }

  private static JSONObject idNodes(JSONObject post, String key) {
    JSONArray ids = post.optJSONArray(key), nodes = new JSONArray();
    for (int i = 0; i < ids.length(); i++) nodes.put(o("id", ids.optString(i)));
    return o("nodes", nodes);
  }

  /** Key order matters: the app cuts values out of each thread's JSON text. */
  private JSONArray threads() {
    JSONArray threads = new JSONArray();
    for (JSONObject t : list("threads")) {
      boolean group = t.has("id");
      JSONArray with = t.optJSONArray("with"), people = new JSONArray().put(actor(id));
      for (int i = 0; i < with.length(); i++) people.put(actor(with.optString(i)));
      Object none = JSONObject.NULL;
      threads.put(o("thread_key", o("thread_fbid", group ? t.optString("id") : none,
              "other_user_id", group ? none : with.optString(0)),
          "all_participants", o("nodes", people), "messages_count", t.optInt("count"),
          "name", group ? t.optString("name") : none, "image", none, "thread_type", group ? "GROUP" : "ONE_TO_ONE"));
    }
    return threads;
  }

  private JSONObject actor(String who) {
    String name = who.equals(id) ? account.optString("name") : "Facebook User";
    for (JSONObject f : list("friends")) if (f.optString("id").equals(who)) name = f.optString("name");
    return o("messaging_actor", o("name", name));
  }

  /** "for (;;);" then the account itself and each current friend. */
  private Reply typeahead(String host) {
    JSONArray entries = new JSONArray();
    List<JSONObject> people = list("friends");
    people.add(0, account);
    for (JSONObject p : people) {
      if (!current(p)) continue;
      entries.put(o("uid", Long.parseLong(p.optString("id")), "text", p.optString("name"),
          "photo", "http://" + host + "/photo/" + p.optString("id") + ".png", "type", "user"));
    }
    return new Reply(200, "application/x-javascript", "for (;;);" + o("payload", o("entries", entries)));
  }

  private Reply unfriend(String who) {
    for (JSONObject f : list("friends")) {
      if (f.optString("id").equals(who) && removed.add(who)) {
        return page("Removed", "<p>" + esc(f.optString("name")) + " is no longer your friend.</p>");
      }
    }
    return new Reply(404, "text/html", "<p>" + esc(String.valueOf(who)) + " is not your friend.</p>");
  }

  private Reply store(String app) {
    // Any app id, even a missing one, gets a 200 page with the one version from account.json,
    // whereas Google Play answers an unknown id with a not-found page.
    return page(esc(String.valueOf(app)) + " - Apps on Google Play", "<div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div>"
        + "<span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">"
        + esc(data.optJSONObject("store").optString("version")) + "</span></div></span></div>");
  }

  /** Not removed: still a friend, or a post. */
  private boolean current(JSONObject item) {
    return !removed.contains(item.optString("id"));
  }

  private List<JSONObject> list(String key) {
    JSONArray array = data.optJSONArray(key);
    List<JSONObject> list = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
    return list;
  }

  /** A JSONObject with these keys and values, in this order. */
  private static JSONObject o(Object... keysAndValues) {
    JSONObject o = new JSONObject();
    try {
      for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return o;
  }

  private static Reply json(JSONObject o) {
    return new Reply(200, "application/json", o.toString());
  }

  private static Reply page(String title, String body) {
    return new Reply(200, "text/html", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
