// Stand-in for the game's server: a small in-memory HTTP server on localhost that answers the app's API calls.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the URL layout the app's string resources name (base http://localhost:8089): /player,
 * /challenge, /feed and their suffixes, /categories, /quotes, /languages, /pages/NAME, /img/...
 * and /image/user/ID/. Parameters come from the query string, a form body or multipart parts; the
 * token comes in the "headertok" header. Every reply is worked out from the state built up by the
 * requests, starting from data.json.
 */
public class GameServer implements HttpHandler {

    static final int ROUNDS = 5;

    static class Player {
        String id, token, fb, fnm, lnm, lng, lngNm, code;
        boolean loggedIn;
        byte[] picture;
        Map<String, String> ntf = new LinkedHashMap<>();
        String snd = "1";
        List<JSONObject> feed = new ArrayList<>();
    }

    static class Entry {
        Player p;
        String csts;
        List<JSONObject> rnds = new ArrayList<>();
        long ms, started;
        int bs, tb, lvb, vb, right;

        int total() { return bs + tb + lvb + vb; }
        boolean done() { return rnds.size() >= ROUNDS; }
    }

    static class Challenge {
        String id, cid, lvl;
        int n;
        long cdt;
        JSONArray rounds;
        List<Entry> entries = new ArrayList<>();
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String host;
    private final JSONObject data;
    private final byte[] png;
    private final long startSec = new Date().getTime() / 1000;
    private final Random random = new Random();
    private long seq;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Player> tokens = new HashMap<>();
    private final Map<String, Challenge> challenges = new LinkedHashMap<>();
    private final List<JSONObject> invites = new ArrayList<>();

    private GameServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(read("/gameserver/data.json"), StandardCharsets.UTF_8));
        png = read("/gameserver/x.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
        host = "//localhost:" + server.getAddress().getPort();
    }

    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        start(8089);
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing " + name);
            return in.readAllBytes();
        }
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/")) file = multipart(body, type, p);
            else form(new String(body, StandardCharsets.UTF_8), p);
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, p, ex.getRequestHeaders().getFirst("headertok"), file);
            }
            if (reply == null) {
                status = 404;
                reply = err("Not found: " + path);
            }
        } catch (Exception e) {
            status = 500;
            reply = err(String.valueOf(e));
        }
        byte[] out;
        String type;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            type = "image/png";
        } else if (reply instanceof StringBuilder) {
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts the plain parts into p and returns the bytes of the file part, or null. */
    private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=") || m.group(1).equals("file")) file = bytes;
            else p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
        return file;
    }

    private Object route(String method, String path, Map<String, String> p, String token, byte[] file) throws JSONException {
        if (path.startsWith("/img/")) return png;
        if (path.startsWith("/image/user/")) {
            Player u = players.get(path.substring(12));
            return u != null && u.picture != null ? u.picture : png;
        }
        if (path.startsWith("/pages/")) return page(path.substring(7).replace(".html", ""));
        Player me = token == null ? null : tokens.get(token);
        switch (path) {
            case "/quotes": return quotes();
            case "/languages": return new JSONObject().put("data", data.getJSONArray("languages"));
            case "/categories": return categories();
            case "/player/anonymous": {
                Player u = newPlayer("Guest", String.valueOf(players.size() + 1), "en");
                return new JSONObject().put("token", u.token).put("data", playerJson(u));
            }
            case "/player/item":
                if (method.equals("POST")) return login(p, me);
                break;
        }
        if (me == null) return err("Unknown or missing token");
        switch (path) {
            case "/player/item": return method.equals("PUT") ? update(me, p) : new JSONObject().put("data", playerJson(me));
            case "/player/device": return new JSONObject().put("data", new JSONObject().put("id", me.id));
            case "/player/find": return find(me, p);
            case "/player/invite": return method.equals("POST") ? invite(me, p) : invitesOf(me);
            case "/player/action": return action(me, p);
            case "/player/image":
                if (file == null || file.length == 0) return err("Missing file");
                me.picture = file;
                return new JSONObject().put("data", new JSONObject().put("id", me.id));
            case "/player/history": return history(me, p);
            case "/player/invitecode": return new JSONObject().put("data", new JSONObject().put("code", me.code));
            case "/player/bycode":
                for (Player u : players.values())
                    if (u.code.equalsIgnoreCase(p.getOrDefault("code", ""))) return new JSONObject().put("data", brief(u));
                return err("Unknown invite code");
            case "/challenge": return list(me);
            case "/challenge/item": return method.equals("POST") ? create(me, p) : one(p);
            case "/challenge/accept":
            case "/challenge/start":
            case "/challenge/pause": return timing(me, path.substring(11), p);
            case "/challenge/submit": return submit(me, p);
            case "/feed":
                return new JSONObject().put("data", new JSONObject().put("time_now", date(now())).put("results", new JSONArray(me.feed)));
            case "/feed/delete": {
                String id = p.getOrDefault("id", "");
                boolean found = me.feed.removeIf(f -> id.equals(f.optString("id")));
                return found ? new JSONObject().put("data", new JSONObject().put("id", id)) : err("Unknown feed item");
            }
        }
        return null;
    }

    // ---- static data ----

    private Object quotes() throws JSONException {
        JSONArray out = new JSONArray(), quotes = data.getJSONArray("quotes");
        for (int i = 0; i < quotes.length(); i++)
            out.put(new JSONObject(quotes.getJSONObject(i).toString()).put("img", host + "/img/quote.png"));
        return new JSONObject().put("data", out);
    }

    private Object categories() throws JSONException {
        JSONArray out = new JSONArray(), cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i), names = c.getJSONObject("lng"), lng = new JSONObject();
            for (Iterator<String> it = names.keys(); it.hasNext(); ) {
                String k = it.next();
                lng.put(k, new JSONObject().put("nm", names.getString(k)));
            }
            out.put(new JSONObject().put("id", c.getString("id")).put("sts", "1").put("nm", c.getString("nm"))
                    .put("img", host + "/img/cat.png").put("updt", new JSONObject().put("sec", startSec)).put("lng", lng));
        }
        return new JSONObject().put("data", out);
    }

    private String categoryName(String cid) throws JSONException {
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++)
            if (cats.getJSONObject(i).getString("id").equals(cid)) return cats.getJSONObject(i).getString("nm");
        return cid;
    }

    private String langName(String code) throws JSONException {
        JSONArray langs = data.getJSONArray("languages");
        for (int i = 0; i < langs.length(); i++)
            if (langs.getJSONObject(i).getString("code").equals(code)) return langs.getJSONObject(i).getString("nm");
        return code;
    }

    private Object page(String name) throws JSONException {
        JSONObject pages = data.getJSONObject("pages");
        if (!pages.has(name)) return null;
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(name)
                .append("</title></head><body><p>").append(pages.getString(name)).append("</p></body></html>");
    }

    // ---- players ----

    private Player newPlayer(String fnm, String lnm, String lng) throws JSONException {
        Player u = new Player();
        u.id = newId();
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.code = Long.toString(seq * 7919 + 46656, 36).toUpperCase();
        u.fnm = fnm;
        u.lnm = lnm;
        u.lng = lng;
        for (String k : new String[]{"acpcl", "gmupd", "acpycl"}) u.ntf.put(k, "1");
        players.put(u.id, u);
        tokens.put(u.token, u);
        addFeed(u, 11, null, "", "Start your first challenge and see how good your intuition is!", "Play now");
        return u;
    }

    /** A player known only by a Facebook id, named as the invite to that id named them, else by its Facebook name. */
    private Player fbPlayer(String fb, String lng) throws JSONException {
        String nm = invitedName(fb);
        if (nm == null) nm = facebookName(fb);
        String[] parts = (nm == null || nm.trim().isEmpty() ? "Friend" : nm.trim()).split("\\s+", 2);
        Player u = newPlayer(parts[0], parts.length > 1 ? parts[1] : "", lng);
        u.fb = fb;
        return u;
    }

    /** The name the Facebook stand-in's account has (what the server would read with the login's Facebook token), or null. */
    private static String facebookName(String fb) {
        try {
            JSONObject a = new JSONObject(new String(read("/com/facebook/accounts.json"), StandardCharsets.UTF_8)).optJSONObject(fb);
            return a == null ? null : a.optString("name", null);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private Player byFb(String fb) {
        for (Player u : players.values()) if (fb.equals(u.fb)) return u;
        return null;
    }

    private String invitedName(String fb) throws JSONException {
        for (JSONObject inv : invites) {
            JSONObject o = inv.getJSONArray("invs").getJSONObject(0);
            if (fb.equals(o.getString("id"))) return o.optString("nm");
        }
        return null;
    }

    private static String name(Player u) {
        return (u.fnm + " " + u.lnm).trim();
    }

    private static JSONObject brief(Player u) throws JSONException {
        return new JSONObject().put("id", u.id).put("fnm", u.fnm).put("lnm", u.lnm);
    }

    /** Points, counters and istk (ids of the challenges this player has finished) come from the challenges. */
    private JSONObject playerJson(Player u) throws JSONException {
        int pts = 0, ipts = 0, clng = 0, clngp = 0, clngo = 0, clngw = 0;
        JSONArray istk = new JSONArray();
        for (Challenge c : challenges.values()) {
            Entry e = entry(c, u);
            if (e == null || !e.done()) continue;
            pts += e.total();
            ipts += e.right;
            clng++;
            istk.put(c.id);
            if (c.entries.size() == 1) {
                clngp++;
            } else {
                clngo++;
                Entry o = other(c, u);
                if (o.done() && e.total() > o.total()) clngw++;
            }
        }
        return new JSONObject().put("id", u.id)
                .put("dtls", new JSONObject().put("fnm", u.fnm).put("lnm", u.lnm))
                .put("stng", new JSONObject().put("snd", u.snd).put("ntf", new JSONObject(u.ntf))
                        .put("lng", new JSONObject().put("code", u.lng).put("nm", u.lngNm != null ? u.lngNm : langName(u.lng))))
                .put("scr", new JSONObject().put("pts", pts).put("ipts", ipts))
                .put("cntr", new JSONObject().put("clng", clng).put("clngp", clngp).put("clngo", clngo).put("clngw", clngw))
                .put("istk", istk)
                .put("inv_code", u.code);
    }

    /** Facebook login: finds or creates the player by Facebook id; at its first login it takes the token's player's language. */
    private Object login(Map<String, String> p, Player me) throws JSONException {
        String fb = p.getOrDefault("auth[fb][id]", "");
        if (fb.isEmpty()) return err("Missing auth[fb][id]");
        Player u = byFb(fb);
        if (u == null) u = fbPlayer(fb, "en");
        if (!u.loggedIn) {
            String lng = me != null ? me.lng : p.getOrDefault("stng[lng][code]", "");
            u.lng = lng.isEmpty() ? "en" : lng;
            u.lngNm = me != null ? me.lngNm : null;
        }
        boolean invited = !u.loggedIn && invitedName(fb) != null;
        u.loggedIn = true;
        return new JSONObject().put("token", u.token).put("was_invited", invited).put("data", playerJson(u));
    }

    private Object update(Player u, Map<String, String> p) throws JSONException {
        for (Map.Entry<String, String> kv : p.entrySet()) {
            String k = kv.getKey(), v = kv.getValue();
            if (k.equals("dtls[fnm]")) u.fnm = v;
            else if (k.equals("dtls[lnm]")) u.lnm = v;
            else if (k.equals("stng[snd]")) u.snd = v;
            else if (k.equals("stng[lng][code]")) u.lng = v;
            else if (k.equals("stng[lng][nm]")) u.lngNm = v;
            else if (k.startsWith("stng[ntf][") && k.endsWith("]")) u.ntf.put(k.substring(10, k.length() - 1), v);
        }
        if (p.containsKey("stng[lng][code]") && !p.containsKey("stng[lng][nm]")) u.lngNm = null;
        return new JSONObject().put("data", playerJson(u));
    }

    /** community and geo list every other player, search filters by name, random shuffles; limit/offset page them. */
    private Object find(Player me, Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("type", "community"), nm = p.getOrDefault("nm", "").toLowerCase();
        List<Player> found = new ArrayList<>();
        for (Player u : players.values())
            if (u != me && (!type.equals("search") || name(u).toLowerCase().contains(nm))) found.add(u);
        if (type.equals("random")) Collections.shuffle(found, random);
        int offset = Math.max(0, num(p.get("offset"), 0)), limit = num(p.get("limit"), 0);
        JSONArray out = new JSONArray();
        for (int i = offset; i < found.size() && (limit <= 0 || out.length() < limit); i++) out.put(brief(found.get(i)));
        return new JSONObject().put("data", out);
    }

    private Object invite(Player me, Map<String, String> p) throws JSONException {
        for (int i = 0; p.containsKey("invites[" + i + "][id]"); i++) {
            JSONObject to = new JSONObject().put("id", p.get("invites[" + i + "][id]")).put("nm", p.getOrDefault("invites[" + i + "][nm]", ""));
            invites.add(new JSONObject().put("from", me.id).put("invs", new JSONArray().put(to)));
        }
        return invitesOf(me);
    }

    private Object invitesOf(Player me) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject inv : invites) if (me.id.equals(inv.getString("from"))) out.put(inv);
        return new JSONObject().put("data", out);
    }

    private Object action(Player me, Map<String, String> p) throws JSONException {
        Player to = players.get(p.getOrDefault("palyer_id", ""));
        int i = List.of("goodluck", "poked", "waved").indexOf(p.getOrDefault("action", ""));
        if (to == null || i < 0) return err("Unknown player or action");
        addFeed(to, new int[]{62, 64, 65}[i], me, p.getOrDefault("object_id", ""),
                new String[]{"wishes you good luck", "poked you", "waved at you"}[i], new String[]{"Good luck!", "Poke back", "Wave back"}[i]);
        return new JSONObject().put("data", new JSONObject().put("id", to.id));
    }

    /** Head-to-head: the challenges both players have finished, and each one's points in them. */
    private Object history(Player me, Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("id", "");
        boolean fb = "fb".equals(p.get("type"));
        Player o = fb ? byFb(id) : players.get(id);
        if (o == null) o = fb ? players.get(id) : byFb(id);
        String oid = o == null ? id : o.id;
        int mine = 0, theirs = 0;
        JSONArray list = new JSONArray();
        for (Challenge c : challenges.values()) {
            Entry a = entry(c, me), b = o == null ? null : entry(c, o);
            if (a == null || b == null || a == b || !a.done() || !b.done()) continue;
            mine += a.total();
            theirs += b.total();
            list.put(new JSONObject().put("category_id", c.cid).put("category_img", host + "/img/cat.png")
                    .put("scores", new JSONObject().put(me.id, a.total()).put(oid, b.total())));
        }
        JSONArray ps = new JSONArray()
                .put(new JSONObject().put("id", me.id).put("scr", new JSONObject().put("pts", mine)))
                .put(new JSONObject().put("id", oid).put("scr", new JSONObject().put("pts", theirs)));
        return new JSONObject().put("data", new JSONObject().put("players", ps).put("challenges", list));
    }

    // ---- challenges ----

    private Object create(Player me, Map<String, String> p) throws JSONException {
        String cid = p.getOrDefault("category_id", ""), lvl = p.getOrDefault("level", "");
        JSONArray bank = data.getJSONObject("bank").optJSONArray(cid);
        int n = lvl.equals("easy") ? 3 : lvl.equals("medium") ? 4 : 0;
        if (bank == null || bank.length() < ROUNDS || n == 0) return err("No questions for this category and level");
        Player opp = null;
        String oid = p.getOrDefault("player_ids[0][id]", "");
        if (!oid.isEmpty()) {
            if ("fb".equals(p.get("player_ids[0][type]"))) {
                opp = byFb(oid);
                if (opp == null) opp = fbPlayer(oid, me.lng);
            } else {
                opp = players.get(oid);
            }
            if (opp == null || opp == me) return err("Unknown opponent");
        }
        Challenge c = new Challenge();
        c.id = newId();
        c.cid = cid;
        c.lvl = lvl;
        c.n = n;
        c.cdt = now() / 1000;
        c.rounds = rounds(bank, n);
        c.entries.add(newEntry(me, "1"));
        if (opp != null) {
            c.entries.add(newEntry(opp, "0"));
            addFeed(opp, 61, me, c.id, "challenged you in " + categoryName(cid), "Accept");
        }
        challenges.put(c.id, c);
        return new JSONObject().put("data", challengeJson(c));
    }

    /** Five rounds from the category's bank, each cut to n pairs with names and facts shuffled. */
    private JSONArray rounds(JSONArray bank, int n) throws JSONException {
        JSONArray out = new JSONArray();
        List<Integer> order = shuffled(bank.length());
        for (int r = 0; r < ROUNDS; r++) {
            JSONObject b = bank.getJSONObject(order.get(r));
            JSONArray pairs = b.getJSONArray("p"), a = new JSONArray(), names = new JSONArray(), s = new JSONArray(), qlng = new JSONArray();
            List<Integer> pick = shuffled(pairs.length()), place = shuffled(n);
            for (int k = 0; k < n; k++) {
                JSONArray pair = pairs.getJSONArray(pick.get(k));
                names.put(new JSONObject().put("nm", pair.getString(0)).put("img", host + "/img/n" + k + ".png").put("lng", new JSONArray()));
                a.put(place.get(k), new JSONObject().put("a", pair.getString(1)).put("lng", new JSONArray()));
                s.put(new JSONObject().put("n", String.valueOf(k)).put("a", String.valueOf(place.get(k))));
            }
            JSONObject l = b.optJSONObject("l");
            if (l != null) {
                for (Iterator<String> it = l.keys(); it.hasNext(); ) {
                    String code = it.next();
                    qlng.put(new JSONObject().put(code, new JSONObject().put("nm", l.getString(code))));
                }
            }
            out.put(new JSONObject().put("q", b.getString("q")).put("lng", qlng).put("a", a).put("n", names).put("s", s));
        }
        return out;
    }

    private List<Integer> shuffled(int n) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < n; i++) l.add(i);
        Collections.shuffle(l, random);
        return l;
    }

    private static Entry newEntry(Player u, String csts) {
        Entry e = new Entry();
        e.p = u;
        e.csts = csts;
        return e;
    }

    private static Entry entry(Challenge c, Player u) {
        for (Entry e : c.entries) if (e.p == u) return e;
        return null;
    }

    private static Entry other(Challenge c, Player u) {
        for (Entry e : c.entries) if (e.p != u) return e;
        return null;
    }

    /** The challenges the token's player can still play (to accept or to continue), newest first. */
    private Object list(Player me) throws JSONException {
        JSONArray out = new JSONArray();
        List<Challenge> all = new ArrayList<>(challenges.values());
        Collections.reverse(all);
        for (Challenge c : all) {
            Entry e = entry(c, me);
            if (e != null && !e.done()) out.put(challengeJson(c));
        }
        return new JSONObject().put("data", out);
    }

    private Object one(Map<String, String> p) throws JSONException {
        Challenge c = challenges.get(p.getOrDefault("id", ""));
        return c == null ? err("Unknown challenge") : new JSONObject().put("data", challengeJson(c));
    }

    private JSONObject challengeJson(Challenge c) throws JSONException {
        JSONArray ps = new JSONArray(), res = new JSONArray();
        boolean open = false;
        for (Entry e : c.entries) {
            open |= !e.done();
            JSONArray rnds = new JSONArray(e.rnds);
            int t = secs(e);
            if (!e.done() && t > 0) rnds.put(new JSONObject().put("t", t));
            ps.put(new JSONObject().put("id", e.p.id).put("nm", name(e.p)).put("csts", e.csts)
                    .put("crnd", String.valueOf(e.rnds.size())).put("rnds", rnds).put("scrs", scores(e)));
            res.put(new JSONObject().put("id", e.p.id).put("score", e.total()));
        }
        return new JSONObject().put("id", c.id).put("cid", c.cid).put("lvl", c.lvl).put("sts", open ? 1 : 2)
                .put("rounds", c.rounds).put("cdt", new JSONObject().put("sec", c.cdt)).put("players", ps).put("res", res);
    }

    private static JSONObject scores(Entry e) throws JSONException {
        return new JSONObject().put("bs", e.bs).put("tb", e.tb).put("lvb", e.lvb).put("vb", e.vb);
    }

    /** Seconds spent on the player's current round: paused time plus the running stretch. */
    private static int secs(Entry e) {
        return (int) ((e.ms + (e.started > 0 ? now() - e.started : 0)) / 1000);
    }

    private Object timing(Player me, String what, Map<String, String> p) throws JSONException {
        Challenge c = challenges.get(p.getOrDefault("id", ""));
        Entry e = c == null ? null : entry(c, me);
        if (e == null) return err("Unknown challenge");
        if (what.equals("accept")) {
            e.csts = "1";
        } else if (what.equals("start")) {
            if (e.started == 0) e.started = now();
        } else if (e.started > 0) {
            e.ms += now() - e.started;
            e.started = 0;
            Entry o = other(c, me);
            addFeed(me, 66, o == null ? null : o.p, c.id, "Your challenge in " + categoryName(c.cid) + " is waiting", "Continue");
        }
        return new JSONObject().put("data", new JSONObject().put("id", c.id));
    }

    /**
     * answers[k] is the index into the round's "a" of the fact put on name n[k]. Per round: 10 points
     * a right answer (bs), 2 more a right answer for each fact past 3 (lvb), and for a round all
     * right 20 less the seconds taken (tb, not below 0) and 5 (vb).
     */
    private Object submit(Player me, Map<String, String> p) throws JSONException {
        Challenge c = challenges.get(p.getOrDefault("id", ""));
        Entry e = c == null ? null : entry(c, me);
        if (e == null) return err("Unknown challenge");
        if (e.done()) return err("No rounds left");
        JSONArray s = c.rounds.getJSONObject(e.rnds.size()).getJSONArray("s");
        JSONObject a = new JSONObject(), d = new JSONObject();
        int right = 0, t = secs(e);
        for (int k = 0; k < c.n; k++) {
            int want = 0;
            for (int j = 0; j < s.length(); j++)
                if (s.getJSONObject(j).getString("n").equals(String.valueOf(k))) want = Integer.parseInt(s.getJSONObject(j).getString("a"));
            int got = num(p.get("answers[" + k + "]"), -1);
            right += got == want ? 1 : 0;
            a.put(String.valueOf(k), got == want);
            d.put(String.valueOf(k), String.valueOf(got >= 0 && got < c.n ? got : (want + 1) % c.n));
        }
        e.bs += 10 * right;
        e.lvb += 2 * (c.n - 3) * right;
        if (right == c.n) {
            e.tb += Math.max(0, 20 - t);
            e.vb += 5;
        }
        e.right += right;
        e.rnds.add(new JSONObject().put("a", a).put("d", d).put("t", t));
        e.ms = 0;
        e.started = 0;
        boolean othersDone = c.entries.size() > 1;
        for (Entry o : c.entries) if (o != e && !o.done()) othersDone = false;
        JSONArray results = new JSONArray();
        if (othersDone) {
            for (Entry o : c.entries) if (o.done()) results.put(new JSONObject().put("id", o.p.id).put("score", o.total()));
            if (e.done()) for (Entry o : c.entries) addFeed(o.p, 63, other(c, o.p).p, c.id, "The results are in. See who won!", "View results");
        }
        return new JSONObject().put("data", new JSONObject().put("scores", scores(e)).put("results", results));
    }

    // ---- feed and helpers ----

    private void addFeed(Player to, int code, Player actor, String object, String txt, String cta) throws JSONException {
        String id = newId();
        JSONObject d = new JSONObject().put("txt", txt).put("ctaTxt", cta).put("ctaCode", String.valueOf(code)).put("cdt", date(now()))
                .put("actor", new JSONObject().put("id", actor == null ? "0" : actor.id).put("fnm", actor == null ? "Quizapp" : actor.fnm))
                .put("exr_d", new JSONObject().put("push", new JSONObject().put("ref", seq)));
        to.feed.add(0, new JSONObject().put("id", id).put("feed_id", "news").put("action_id", String.valueOf(code))
                .put("relevancy", "1").put("object_id", object).put("data", d));
    }

    private String newId() {
        return String.format("%08x%016x", startSec, ++seq);
    }

    private static long now() {
        return new Date().getTime();
    }

    private static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0000'", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String err(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }
}
