/*
 * Serves the app's HTTP calls from one in-memory state. serve() answers a GET with the fixed PNG
 * or an HTML page; for a POST it either parses the multipart avatar upload or Base64-decodes and
 * AES-decrypts the body, and then api() dispatches on the path. That work runs inside synchronized
 * (this), the same lock that nextPrize, user, posted, list and reset take. Draw paths go through
 * draw(), which charges the price, counts down task distances, takes the outcome from a queued
 * nextPrize value or the per-path counter, pays the prize and records the order. reset() rebuilds
 * every collection and binds the handler to this instance.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * STAND-IN GAME SERVER (test and demo code, not the real server). The app's real server cannot be
 * had here; this plain in-memory stand-in answers every endpoint that the app calls, so each
 * job of the app runs to its real result. No game server is rebuilt: outcomes follow one plain rule.
 *
 * Transport: POST /AppDemo2/&lt;path&gt; with the body Base64(AES/ECB/PKCS5Padding(json, "abcdefgabcdefgab"))
 * (util/DesUtil); the answer is plain JSON {responseHead{token,date}, responseBody{resultCode,
 * resultMessage, resultData}}. /file/appUpload is multipart. Any GET answers a small PNG, except
 * *.html paths, which answer a small HTML page (the type-6 game page /h5/index.html uses the JS
 * bridge "Android"). The user comes from the body's username, else from requestHead.token.
 *
 * API:
 *  - GameServer.get(): starts once per JVM on 127.0.0.1 at the port of system property
 *    "bigchance.server" ("http://127.0.0.1:PORT"); when absent or port 0, binds a free port and sets
 *    the property. Daemon threads. One HTTP server per JVM: a get() from another class loader (a new
 *    Robolectric sandbox) takes the running server over with fresh seed state.
 *  - reset(): back to the seed state.  url(): "http://127.0.0.1:PORT".
 *  - main(args): runs alone (port args[0] or free) and prints its address.
 * Seed: users "player@test.com"/"123456" (cash 1000, level 1) and "friend@test.com"/"123456"
 *   (cash 100, level 0, invited by player); games: one per type 1..12, type 11 games naming
 *   CashActivity, DiamondActivity, SevenActivity, ForgetActivity, ReportWriteActivity, WithdrawActivity,
 *   plus one locked game (leftPool 5); leftPool is the level a game needs and also the cap of a
 *   timed-lottery (type 2, leftPool 1, price 2) purchase; 12 notices; gift cards of type 1 and 2
 *   (and codes "GIFT100", "GIFT50" for /account/exchange by code); tasks in status 1, 2, 3; 6 win records; 12 reports,
 *   report 1 has 7 comments (two with replies); 12 comments on the type-2 game; goods; recharge items
 *   and ways; presents; withdrawals; tips; sic bo history.
 * Draw rule (deterministic): the price (order amout) is taken; each draw endpoint counts its draws and
 *   every third one wins; a win is the price times 2 (instant: "20" for the price-10 game, with
 *   level "3" for the slot, "0" on a loss, as the slot stops its reels at 6-level; fruit: the
 *   multiplier 5 on the symbols bet with it; sic bo: dice from a fixed cycle, bets paid stake x odds).
 *   The prize is added to the cash (bingo: at /order/bingoWin). Cash short of the price: F00002.
 *   Bets count down the distance of tasks in status 1 (reaching 0 makes them status 2).
 * Sign-in: /sign/querySign gives one {dayOfMonth, dayType} per day of this month, dayType 1 signed,
 *   0 not; /sign/signIn gives 10 cash once a day (resultData 10).
 * Refusals answer F00001 with a message (wrong password, unknown user, user exists, signed today,
 *   bad gift code, task not claimable ...). /user/register and /user/inviterRegister add the user
 *   (the inviter gets 10 cash). The avatar upload sets user.imgUrl to /upload/avatar/&lt;name&gt;.png.
 *   Withdrawals and goods orders take their price from the cash. A recharge adds price + free to
 *   the cash and raises the level by 1. /reason/send gives the user a $5 gift card.
 *   Mipmap names in the draw remarks: seven_sym_2_1..3 and seven_pri_1..3 (seven), diamond_sym_1..3
 *   (diamond), cash_prize (cash).
 * Test controls:
 *  - nextPrize(path, value): the outcome of the next draw at path: "/order/instant" the prize,
 *    "/order/scratch", "/order/bingoNew", "/seven/drawSeven", "/diamond/drawDiamond", "/cash/drawCash"
 *    the win (0 = lose), "/game/fruitDraw" the multiplier (0,5,10,15,20,30,40,120), "/order/sicboDice"
 *    the dice as digits (e.g. 335 = 3,3,5).
 *  - user(name): the User (public fields cash, level, password ...; null if none), changes count.
 *  - posted(path): bodies (requestData as maps, integers as Long) posted to a path, e.g.
 *    "/custom/add", "/comment/add", "/comment/newCommentAdd", "/winner/add", "/withdraw/withdrawGift",
 *    "/goodsOrder/add", "/order/add", "/report/add", "/reason/send", "/file/appUpload" (keys username,
 *    filename, size).
 *  - list(name): the live seed list "games", "gifts" or "goods" (rows as maps), for a test to change
 *    (inside synchronized (server) while the app may be asking).
 *  - down(true): every request is closed unanswered (the app sees a network failure) until
 *    down(false) or reset().
 */
public class GameServer {

    public static class User {
        public String username, password, nickname, inviter, imgUrl = "/upload/avatar/default.png";
        public int cash, level;
    }

    private static GameServer instance;
    private static final String KEY = "abcdefgabcdefgab";
    private static final int[][] DICE = {{1, 2, 4}, {3, 5, 6}, {2, 2, 5}, {6, 4, 1}, {3, 3, 3}, {5, 6, 2}};

    private final Gson gson = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private HttpServer http;
    private byte[] png;

    private Map<String, User> users;
    private Map<String, String> tokens;
    private Map<String, Integer> next, counts;
    private Map<String, List<Map<String, Object>>> posted;
    private Map<String, Set<Integer>> signs;
    private Map<String, Integer> codes, bingo;
    private List<Map<String, Object>> games, notices, tips, gifts, tasks, records, reports, comments,
            gameComments, goods, items, ways, presents, withdrawals, sicbo;
    private int ids;
    private volatile boolean down;

    // ---------------------------------------------------------------- API

    public static synchronized GameServer get() {
        if (instance == null) {
            String prop = System.getProperty("bigchance.server", "");
            int port = prop.isEmpty() ? 0 : Integer.parseInt(prop.substring(prop.lastIndexOf(':') + 1));
            instance = new GameServer(port);
            System.setProperty("bigchance.server", instance.url());
        }
        return instance;
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("bigchance.server", "http://127.0.0.1:" + args[0]);
        System.out.println(get().url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            // ends
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void nextPrize(String path, int value) {
        next.put(path, value);
    }

    public synchronized User user(String name) {
        return users.get(name);
    }

    public synchronized List<Map<String, Object>> posted(String path) {
        return new ArrayList<>(posted.getOrDefault(path, Collections.emptyList()));
    }

    public synchronized List<Map<String, Object>> list(String name) {
        switch (name) {
            case "games": return games;
            case "gifts": return gifts;
            case "goods": return goods;
            default: throw new IllegalArgumentException(name);
        }
    }

    public void down(boolean down) {
        this.down = down;
    }

    private GameServer(final int port) {
        try {
            BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 4; i++) image.setRGB(i % 2, i / 2, 0x3F7FBF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            // Each Robolectric sandbox loads this class anew, but the JDK's HttpServer is shared: the
            // one server of the JVM is kept in the system properties and the last reset instance serves.
            Object running = System.getProperties().get("gameserver.http");
            if (running instanceof HttpServer) {
                http = (HttpServer) running;
                reset();
                return;
            }
            // Threads made by a daemon thread are daemons, the server's own dispatcher included.
            final Exception[] failed = new Exception[1];
            Thread starter = new Thread(() -> {
                try {
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                    http.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "gameserver");
                        t.setDaemon(true);
                        return t;
                    }));
                    http.createContext("/", this::serve);
                    http.start();
                    System.getProperties().put("gameserver.http", http);
                } catch (Exception e) {
                    failed[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failed[0] != null) throw failed[0];
        } catch (Exception e) {
            throw new IllegalStateException("game server cannot start on port " + port, e);
        }
        reset();
    }

    // ---------------------------------------------------------------- seed

    public synchronized void reset() {
        if (http != null) {
            http.removeContext("/");
            http.createContext("/", this::serve);
        }
        down = false;
        users = new LinkedHashMap<>();
        tokens = new HashMap<>();
        next = new HashMap<>();
        counts = new HashMap<>();
        posted = new HashMap<>();
        signs = new HashMap<>();
        bingo = new HashMap<>();
        codes = new HashMap<>();
        codes.put("GIFT100", 100);
        codes.put("GIFT50", 50);
        ids = 1000;
        addUser("player@test.com", "123456", null).cash = 1000;
        users.get("player@test.com").level = 1;
        addUser("friend@test.com", "123456", "player@test.com").cash = 100;

        games = new ArrayList<>();
        game("Lucky Wheel", 10, 1, "G1", 0, "Spin the wheel and win up to $10000");
        game("Daily Lottery", 2, 2, "G2", 1, "Buy tickets, the draw is at 20:00");
        game("Slot 777", 10, 3, "G3", 0, "Three of a kind wins");
        game("Scratch Card", 5, 4, "G4", 0, "Scratch and win");
        game("Fruit Machine", 1, 5, "G5", 0, "Bet on fruits");
        game("H5 Game", 5, 6, "G6", 0, "/h5/index.html");
        game("Bingo", 5, 7, "G7", 0, "Five in a row wins");
        game("Sic Bo", 1, 8, "G8", 0, "Guess the dice");
        game("Rate Us", 0, 9, "G9", 0, "Rate the app");
        game("Facebook", 0, 10, "G10", 0, "Like our page");
        game("Cash Scratch", 5, 11, "G11", 0, "CashActivity");
        game("Diamond Scratch", 5, 11, "G12", 0, "DiamondActivity");
        game("Seven Scratch", 5, 11, "G13", 0, "SevenActivity");
        game("Forget Password", 0, 11, "G14", 0, "ForgetActivity");
        game("Write Report", 0, 11, "G15", 0, "ReportWriteActivity");
        game("Withdraw", 0, 11, "G16", 0, "WithdrawActivity");
        game("More Games", 0, 12, "G17", 0, "com.example.moregames");
        game("VIP Slot", 20, 3, "G18", 5, "For level 5 players");

        long now = System.currentTimeMillis(), day = 86400000L;
        notices = new ArrayList<>();
        for (int i = 1; i <= 12; i++)
            notices.add(row("id", i, "title", "Notice " + i, "content", "Notice text " + i, "fromUser", "admin",
                    "createDate", now - i * day));
        tips = new ArrayList<>();
        for (String m : new String[]{"Sign in every day for free cash", "Invite friends to earn rewards",
                "Every third draw wins"})
            tips.add(row("message", m));
        gifts = new ArrayList<>();
        gifts.add(row("id", "C1", "username", "player@test.com", "amout", 50, "status", 0, "type", 1,
                "instruction", "Welcome gift", "limitDate", now + 30 * day, "cardname", "Welcome Card"));
        gifts.add(row("id", "C2", "username", "player@test.com", "amout", 100, "status", 0, "type", 2,
                "instruction", "A gift you can send", "limitDate", now + 30 * day, "cardname", "Gift Card"));
        gifts.add(row("id", "C3", "username", "player@test.com", "amout", 20, "status", 0, "type", 2,
                "instruction", "A gift you can send", "limitDate", now + 10 * day, "cardname", "Small Card"));
        tasks = new ArrayList<>();
        for (String u : users.keySet()) {
            tasks.add(row("id", 1, "username", u, "amount", 100, "distance", 40, "status", 1, "reward", 10));
            tasks.add(row("id", 2, "username", u, "amount", 50, "distance", 0, "status", 2, "reward", 5));
            tasks.add(row("id", 3, "username", u, "amount", 20, "distance", 0, "status", 3, "reward", 2));
        }
        records = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            Map<String, Object> g = games.get(i % 3);
            records.add(record("player@test.com", g, "R" + i, (int) g.get("price"), 20 * i, true,
                    i <= 2 ? "2" : "1", now - i * day));
        }
        reports = new ArrayList<>();
        for (int i = 1; i <= 12; i++)
            reports.add(row("id", i, "title", "Winner story " + i, "content", "I won $" + (100 * i) + " today!",
                    "author", i % 2 == 0 ? "friend@test.com" : "player@test.com", "type", i % 2 == 1 ? 1 : 2,
                    "createDate", now - i * day, "imageUrl", i % 3 == 0 ? "" : "/upload/report/" + i + ".png",
                    "views", 10 * i, "like", i));
        comments = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            List<Map<String, Object>> replies = new ArrayList<>();
            if (i <= 2) {
                replies.add(row("id", 100 + i, "username", "friend@test.com", "commentUserName", "player@test.com",
                        "commentId", i, "createDate", now - day, "type", 0, "content", "Congratulations!"));
                replies.add(row("id", 200 + i, "username", "player@test.com", "commentUserName", "friend@test.com",
                        "commentId", i, "createDate", now, "type", 1, "content", "Thank you"));
            }
            comments.add(row("id", i, "reportId", 1, "username", i % 2 == 0 ? "friend@test.com" : "player@test.com",
                    "createDate", now - i * 3600000L, "content", "Comment " + i, "replyList", replies));
        }
        gameComments = new ArrayList<>();
        for (int i = 1; i <= 12; i++)
            gameComments.add(row("username", i % 2 == 0 ? "friend@test.com" : "player@test.com", "text",
                    "Good luck " + i, "url", "/upload/avatar/default.png", "createDate", now - i * 3600000L,
                    "batch", "G2"));
        goods = new ArrayList<>();
        goods.add(row("id", 1, "name", "Lucky Charm", "price", 10, "instruction", "Brings luck", "status", 1,
                "imageUrl", "/upload/goods/1.png"));
        goods.add(row("id", 2, "name", "Gold Coin Pack", "price", 50, "instruction", "A pack of coins", "status", 1,
                "imageUrl", "/upload/goods/2.png"));
        goods.add(row("id", 3, "name", "VIP Pass", "price", 200, "instruction", "One month VIP", "status", 1,
                "imageUrl", ""));
        items = new ArrayList<>();
        items.add(row("id", 1, "recharge_price", 100, "recharge_code", "coins_100", "recharge_money", "1",
                "free", 0, "base_key", "KEY"));
        items.add(row("id", 2, "recharge_price", 500, "recharge_code", "coins_500", "recharge_money", "5",
                "free", 50, "base_key", "KEY"));
        items.add(row("id", 3, "recharge_price", 1000, "recharge_code", "coins_1000", "recharge_money", "10",
                "free", 200, "base_key", "KEY"));
        ways = new ArrayList<>();
        ways.add(row("id", 1, "pay_way", "Google Pay", "instruction", "/upload/pay/google.png", "status", 1));
        ways.add(row("id", 2, "pay_way", "Card", "instruction", "/upload/pay/card.png", "status", 1));
        presents = new ArrayList<>();
        presents.add(present(1, "Amazon Card $5", 5, 0));
        presents.add(present(2, "PayPal $10", 10, 0));
        presents.add(present(3, "Amazon Card $50", 50, 0));
        presents.add(present(4, "Phone", 900, 3));
        withdrawals = new ArrayList<>();
        withdrawals.add(row("username", "player@test.com", "presentImg", presents.get(0).get("img"), "presentPrice", 5,
                "presentName", "Amazon Card $5", "createDate", now - 5 * day, "status", 2));
        withdrawals.add(row("username", "player@test.com", "presentImg", presents.get(1).get("img"), "presentPrice", 10,
                "presentName", "PayPal $10", "createDate", now - 2 * day, "status", 0));
        sicbo = new ArrayList<>();
        for (int i = 0; i < 5; i++)
            sicbo.add(row("img1Id", DICE[i][0], "img2Id", DICE[i][1], "img3Id", DICE[i][2]));
    }

    private User addUser(String name, String password, String inviter) {
        User u = new User();
        u.username = name;
        u.password = password;
        u.inviter = inviter;
        users.put(name, u);
        if (tasks != null) {
            tasks.add(row("id", 1, "username", name, "amount", 100, "distance", 100, "status", 1, "reward", 10));
        }
        return u;
    }

    private void game(String name, int price, int type, String batch, int leftPool, String instruction) {
        games.add(row("name", name, "price", price, "type", type, "pool", 10000, "batch", batch, "inPool", 0,
                "leftPool", leftPool, "prizeNum", "10", "code", "C" + batch, "prize", "10000",
                "instruction", instruction, "status", type == 2 ? "1" : "0",
                "imgUrl", "/upload/game/" + batch + ".png"));
    }

    private Map<String, Object> present(int id, String name, int price, int level) {
        return row("id", id, "amout", price, "img", url() + "/SsmDemo/upload/present/" + id + ".png", "price", price,
                "level", level, "name", name, "instruction", name, "status", 1);
    }

    private Map<String, Object> record(String user, Map<String, Object> g, String id, int price, int prize,
                                       boolean win, String status, long date) {
        return row("id", id, "username", user, "win", win, "amout", String.valueOf(price),
                "price", String.valueOf(g.get("price")), "status", status, "batch", g.get("batch"),
                "code", g.get("code"), "name", g.get("name"), "prize", String.valueOf(prize), "createDate", date,
                "imgUrl", g.get("imgUrl"), "pool", String.valueOf(g.get("pool")), "type", g.get("type"));
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) {
        if (down) {
            ex.close();
            return;
        }
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            String type;
            if (!"POST".equals(ex.getRequestMethod())) {
                if (path.endsWith(".html")) {
                    out = page(path).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    out = png;
                    type = "image/png";
                }
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                String p = path.startsWith("/AppDemo2") ? path.substring(9) : path;
                String answer;
                synchronized (this) {
                    if (p.equals("/file/appUpload")) {
                        answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    } else {
                        answer = api(p, decrypt(new String(body, StandardCharsets.UTF_8)));
                    }
                }
                out = answer.getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // closed below
            }
        } finally {
            ex.close();
        }
    }

    private static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        byte[] raw = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
        return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
    }

    private String page(String path) {
        if (path.startsWith("/h5/"))
            return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>H5 Game</title></head><body>"
                    + "<h3>H5 Game</h3><p id='info'></p>"
                    + "<button onclick=\"alert('You played for $'+Android.GetPrice())\">Play</button> "
                    + "<button onclick='Android.recharge()'>Recharge</button> "
                    + "<button onclick='Android.backToApp()'>Back</button>"
                    + "<script>document.getElementById('info').innerText='Player '+Android.GetUsername()"
                    + "+', game '+Android.GetBatch()+', price $'+Android.GetPrice();</script></body></html>";
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>Big Chance</title></head>"
                + "<body><h3>Big Chance</h3><p>Join and win.</p></body></html>";
    }

    private String upload(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, Object> part = new LinkedHashMap<>();
        for (String p : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = p.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = p.substring(0, split), value = p.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (head.contains("name=\"username\"")) part.put("username", value);
            if (head.contains("filename=\"")) {
                int f = head.indexOf("filename=\"") + 10;
                part.put("filename", head.substring(f, head.indexOf('"', f)));
                part.put("size", (long) value.length());
            }
        }
        posted.computeIfAbsent("/file/appUpload", k -> new ArrayList<>()).add(part);
        User u = users.get(String.valueOf(part.get("username")));
        if (u == null) return answer("F00001", "Upload failed", null, null);
        u.imgUrl = "/upload/avatar/" + u.username.replaceAll("[^A-Za-z0-9]", "_") + ".png";
        return answer("S00001", "Upload success", null, null);
    }

    private String answer(String code, String msg, Object data, String token) {
        Map<String, Object> head = row("token", token == null ? "" : token,
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return gson.toJson(row("responseHead", head,
                "responseBody", row("resultCode", code, "resultMessage", msg, "resultData", data)));
    }

    private String ok(Object data) {
        return answer("S00001", "success", data, null);
    }

    private String ok(String msg, Object data) {
        return answer("S00001", msg, data, null);
    }

    private String fail(String msg) {
        return answer("F00001", msg, null, null);
    }

    private String shortCash() {
        return answer("F00002", "Your balance is not enough, please recharge", null, null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static int i(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).intValue() : v == null || v.toString().isEmpty() ? 0
                : Integer.parseInt(v.toString());
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, Object> page) {
        int from = Math.min(i(page, "currentIndex"), list.size());
        int size = i(page, "pageSize") <= 0 ? list.size() : i(page, "pageSize");
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private List<Map<String, Object>> mine(List<Map<String, Object>> list, String user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) if (user.equals(m.get("username"))) out.add(m);
        return out;
    }

    private Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) if (value.equals(String.valueOf(m.get(key)))) return m;
        return null;
    }

    private String login(User u) {
        String token = "T" + (++ids);
        tokens.put(token, u.username);
        return answer("S00001", "Login success", null, token);
    }

    // ---------------------------------------------------------------- endpoints

    private String api(String path, String json) {
        Map<String, Object> req = json.trim().startsWith("{") ? map(gson.fromJson(json, Map.class)) : row();
        Map<String, Object> d = map(map(req.get("requestBody")).get("requestData"));
        String token = s(map(req.get("requestHead")), "token");
        posted.computeIfAbsent(path, k -> new ArrayList<>()).add(d);
        String me = tokens.getOrDefault(token, "");
        String name = d.containsKey("username") ? s(d, "username") : me;
        User u = users.get(name);
        long now = System.currentTimeMillis();
        switch (path) {
            case "/user/login":
                if (u == null) return fail("The user does not exist");
                if (!u.password.equals(s(d, "password"))) return fail("Wrong password");
                return login(u);
            case "/user/visit":
            case "/user/otherLogin":
                if (u == null) {
                    u = addUser(name, s(d, "password"), null);
                    u.nickname = s(d, "nickname");
                }
                return login(u);
            case "/user/register":
            case "/user/inviterRegister":
                if (name.isEmpty() || u != null) return fail("The user already exists");
                User inviter = users.get(s(d, "inviter"));
                addUser(name, s(d, "password"), inviter == null ? null : inviter.username);
                if (inviter != null) inviter.cash += 10;
                return ok("Register success", null);
            case "/user/forget":
                if (u == null) return fail("The user does not exist");
                return ok("The password has been sent to " + name, null);
            case "/user/reset":
                if (u == null) return fail("The user does not exist");
                u.password = s(d, "password");
                return ok("Password reset", null);
            case "/user/showGiftAmount":
                int open = 0;
                for (Map<String, Object> g : mine(gifts, name)) if (i(g, "status") == 0) open++;
                return ok(open);
            case "/user/showGift": {
                List<Map<String, Object>> list = new ArrayList<>();
                String owner = s(map(d.get("user")), "username");
                for (Map<String, Object> g : mine(gifts, owner)) if (i(g, "status") == 0) list.add(g);
                return ok(page(list, map(d.get("page"))));
            }
            case "/user/showReward": {
                int mine = 0, friends = 0;
                for (User f : users.values()) {
                    if (name.equals(f.inviter)) {
                        mine++;
                        for (User g : users.values()) if (f.username.equals(g.inviter)) friends++;
                    }
                }
                return ok(row("myInvite", mine, "myRewad", mine * 10, "friendInvite", friends,
                        "friendReward", friends * 5, "totalReward", mine * 10 + friends * 5));
            }
            case "/user/showRechargeItem":
                return ok(items);
            case "/notice/showAllNotice":
                return ok(notices);
            case "/notice/showNotice":
                return ok(page(notices, map(d.get("page"))));
            case "/game/show":
                return ok(page(games, d));
            case "/tips/show":
                return ok(tips);
            case "/account/show":
                if (u == null) return fail("The user does not exist");
                return ok(row("user", row("username", u.username, "nickname", u.nickname, "level", u.level,
                        "imgUrl", u.imgUrl), "account", row("username", u.username, "cash", u.cash)));
            case "/sign/querySign": {
                if (u == null) return fail("The user does not exist");
                Calendar c = Calendar.getInstance();
                Set<Integer> days = signs.getOrDefault(name + month(c), Collections.emptySet());
                List<Map<String, Object>> list = new ArrayList<>();
                for (int day = 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++)
                    list.add(row("dayOfMonth", day, "dayType", days.contains(day) ? 1 : 0));
                return ok(String.valueOf(days.size()), list);
            }
            case "/sign/signIn": {
                if (u == null) return fail("The user does not exist");
                Calendar c = Calendar.getInstance();
                Set<Integer> days = signs.computeIfAbsent(name + month(c), k -> new HashSet<>());
                if (!days.add(c.get(Calendar.DAY_OF_MONTH))) return fail("You have signed in today");
                u.cash += 10;
                return ok("Sign in success", 10);
            }
            case "/order/instant":
            case "/order/scratch":
            case "/order/bingoNew":
            case "/seven/drawSeven":
            case "/diamond/drawDiamond":
            case "/cash/drawCash":
            case "/order/add":
                return draw(path, u, d, d);
            case "/game/fruitDraw":
            case "/order/sicboDice":
                return draw(path, u, map(d.get("order")), d);
            case "/order/bingoWin": {
                Integer prize = bingo.remove(s(d, "id"));
                if (u == null || prize == null) return fail("The order does not exist");
                u.cash += prize;
                return ok("You won $" + prize, null);
            }
            case "/order/sicboHistory":
                return ok(sicbo);
            case "/comment/show": {
                String batch = s(map(d.get("game")), "batch");
                return ok(page(mineBy(gameComments, "batch", batch), map(d.get("page"))));
            }
            case "/comment/add":
                gameComments.add(0, row("username", name, "text", s(d, "text"), "url", s(d, "url"),
                        "createDate", now, "batch", s(d, "batch")));
                return ok("Comment success", null);
            case "/account/showRechargeWays":
                return ok(ways);
            case "/account/recharge":
                if (u == null) return fail("The user does not exist");
                u.cash += i(d, "modefyid") + i(d, "age");
                u.level++;
                return ok("Recharge success", row("cash", String.valueOf(u.cash)));
            case "/custom/add":
                return ok("Thank you, we will reply soon", null);
            case "/reason/send":
                if (u != null) gifts.add(row("id", "C" + (++ids), "username", name, "amout", 5, "status", 0, "type", 2,
                        "instruction", "Thank you for your feedback", "limitDate", now + 30 * 86400000L,
                        "cardname", "Feedback Card"));
                return ok(null);
            case "/account/exchange": {
                if (u == null) return fail("The user does not exist");
                Map<String, Object> card = find(mine(gifts, name), "id", s(d, "nickname"));
                if (card != null && i(card, "status") == 0) {
                    card.put("status", 1);
                    u.cash += i(card, "amout");
                } else if (codes.containsKey(s(d, "nickname"))) {
                    u.cash += codes.remove(s(d, "nickname"));
                } else {
                    return fail("Invalid gift code");
                }
                return ok("Exchange success, your balance is $" + u.cash, row("cash", String.valueOf(u.cash)));
            }
            case "/gift/send": {
                Map<String, Object> card = find(mine(gifts, me), "id", s(d, "id"));
                if (card == null || i(card, "status") != 0) return fail("The gift card does not exist");
                if (u == null) return fail("The user does not exist");
                card.put("username", u.username);
                return ok("Send success", null);
            }
            case "/task/show":
                return ok(mine(tasks, name));
            case "/task/finish": {
                Map<String, Object> task = find(mine(tasks, name), "id", s(d, "taskId"));
                if (u == null || task == null || i(task, "status") != 2) return fail("The task is not finished");
                task.put("status", 3);
                u.cash += i(task, "reward");
                return ok("Reward received", null);
            }
            case "/record/show":
            case "/record/showWin": {
                String owner = s(map(d.get("user")), "username");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> r : mine(records, owner))
                    if (path.equals("/record/show") || Boolean.TRUE.equals(r.get("win"))) list.add(r);
                return ok(page(list, map(d.get("page"))));
            }
            case "/winner/add": {
                Map<String, Object> r = find(records, "id", s(d, "orderid"));
                if (r == null) return fail("The order does not exist");
                r.put("status", "2");
                return ok("We will send the prize soon", null);
            }
            case "/goods/show":
                return ok(page(goods, d));
            case "/goodsOrder/add":
                if (u == null) return fail("The user does not exist");
                if (u.cash < i(d, "amout")) return shortCash();
                u.cash -= i(d, "amout");
                return ok("Order success", null);
            case "/report/show":
                return ok(page(reports, d));
            case "/report/add":
                reports.add(0, row("id", ++ids, "title", s(d, "title"), "content", s(d, "content"),
                        "author", s(d, "author"), "type", 1, "createDate", now, "imageUrl", "", "views", 0, "like", 0));
                return ok("Report success", null);
            case "/comment/newCommentShow": {
                String report = s(map(d.get("newComment")), "reportId");
                return ok(page(mineBy(comments, "reportId", report), map(d.get("page"))));
            }
            case "/comment/newCommentAdd":
                comments.add(0, row("id", ++ids, "reportId", i(d, "reportId"), "username", name,
                        "createDate", now, "content", s(d, "content"), "replyList", new ArrayList<>()));
                return ok("Comment success", null);
            case "/comment/newCommentReply": {
                Map<String, Object> c = find(comments, "id", s(d, "commentId"));
                if (c == null) return fail("The comment does not exist");
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> replies = (List<Map<String, Object>>) c.get("replyList");
                replies.add(row("id", ++ids, "username", name, "commentUserName", s(d, "commentUserName"),
                        "commentId", i(d, "commentId"), "createDate", now, "type", i(d, "type"),
                        "content", s(d, "content")));
                return ok("Reply success", null);
            }
            case "/withdraw/getPresent":
                return ok(presents);
            case "/withdraw/withdrawGift":
                if (u == null) return fail("The user does not exist");
                if (u.cash < i(d, "presentPrice")) return shortCash();
                u.cash -= i(d, "presentPrice");
                withdrawals.add(0, row("username", name, "presentImg", s(d, "presentImg"),
                        "presentPrice", i(d, "presentPrice"), "presentName", s(d, "presentName"),
                        "createDate", now, "status", 1));
                return ok("Your request has been sent", null);
            case "/withdraw/showWithdraw":
                return ok(mine(withdrawals, name));
            default:
                return fail("Unknown request " + path);
        }
    }

    private List<Map<String, Object>> mineBy(List<Map<String, Object>> list, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) if (value.equals(String.valueOf(m.get(key)))) out.add(m);
        return out;
    }

    private static String month(Calendar c) {
        return "@" + c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH);
    }

    /** One draw: takes the price, decides the outcome, pays the prize and records the order. */
    @SuppressWarnings("unchecked")
    private String draw(String path, User u, Map<String, Object> order, Map<String, Object> d) {
        if (u == null) return fail("The user does not exist");
        int price = i(order, "amout");
        if (u.cash < price) return shortCash();
        Map<String, Object> g = find(games, "batch", s(order, "batch"));
        if (g == null) g = games.get(0);
        int n = counts.merge(path, 1, Integer::sum);
        Integer set = next.remove(path);
        boolean third = n % 3 == 0;
        u.cash -= price;
        for (Map<String, Object> t : mine(tasks, u.username)) {
            if (i(t, "status") == 1) {
                t.put("distance", Math.max(0, i(t, "distance") - price));
                if (i(t, "distance") == 0) t.put("status", 2);
            }
        }
        String id = "O" + (++ids);
        int prize;
        Object data;
        switch (path) {
            case "/order/instant": {
                prize = set != null ? set : third ? 20 : 0;
                // the slot stops its reels at 6-level: 1..6 show three equal symbols, 0 does not
                data = row("prize", String.valueOf(prize), "level", prize > 0 ? "3" : "0");
                break;
            }
            case "/game/fruitDraw": {
                int multiplier = set != null ? set : third ? 5 : 0;
                prize = 0;
                int coins = 0;
                List<Object> bets = (List<Object>) d.getOrDefault("betList", new ArrayList<>());
                for (Object b : bets) coins += i(map(b), "betOdds");
                for (Object b : bets)
                    if (i(map(b), "betPrize") == multiplier && coins > 0)
                        prize += multiplier * i(map(b), "betOdds") * (price / coins);
                data = row("prize", String.valueOf(multiplier));
                break;
            }
            case "/order/sicboDice": {
                int[] dice = set != null ? new int[]{set / 100 % 10, set / 10 % 10, set % 10}
                        : DICE[(n - 1) % DICE.length];
                int sum = dice[0] + dice[1] + dice[2];
                boolean triple = dice[0] == dice[1] && dice[1] == dice[2];
                prize = 0;
                for (Object o : (List<Object>) d.getOrDefault("betList", new ArrayList<>())) {
                    Map<String, Object> b = map(o);
                    String level = s(b, "betLevel"), symbol = s(b, "betSymbol");
                    int face = symbol.matches("\\d+") ? Integer.parseInt(symbol) : 0, same = 0;
                    for (int x : dice) if (x == face) same++;
                    boolean win = level.equals("0") ? sum <= 10 && !triple
                            : level.equals("1") ? sum >= 11 && !triple
                            : level.equals("2") ? same >= 2
                            : level.equals("3") ? sum == face
                            : level.equals("4") ? triple
                            : level.equals("5") && triple && dice[0] == face;
                    if (win) prize += i(b, "betPrize") * i(b, "betOdds");
                }
                List<String> areas = new ArrayList<>();
                if (sum <= 10 && !triple) areas.add("0");
                if (sum >= 11 && !triple) areas.add("1");
                if (dice[0] == dice[1] || dice[0] == dice[2] || dice[1] == dice[2]) areas.add("2");
                if (sum >= 4 && sum <= 17) areas.add("3");
                if (triple) areas.addAll(Arrays.asList("4", "5"));
                sicbo.add(0, row("img1Id", dice[0], "img2Id", dice[1], "img3Id", dice[2]));
                data = Collections.singletonList(row("prize", String.valueOf(prize),
                        "instruction", dice[0] + "," + dice[1] + "," + dice[2], "batch", String.join(",", areas)));
                break;
            }
            case "/order/bingoNew": {
                prize = set != null ? set : third ? price * 2 : 0;
                List<String> balls = new ArrayList<>();
                for (int b = 1; b <= 35; b++) balls.add(String.valueOf(b));
                for (int b = 0; b < 25; b++) balls.add(String.valueOf(prize > 0 && b < 5 ? b + 1 : 36 + b));
                bingo.put(id, prize);
                data = row("remark", String.join(",", balls), "id", id, "prize", String.valueOf(prize));
                break;
            }
            case "/order/add":
                prize = 0;
                data = null;
                break;
            default: {
                // scratch and the three scratch cards of type 11
                prize = set != null ? set : third ? price * 2 : 0;
                List<Map<String, Object>> rows = new ArrayList<>();
                String kind = path.equals("/seven/drawSeven") ? "seven_sym_2_" : "diamond_sym_";
                for (int r = 0; r < 6; r++) {
                    boolean win = prize > 0 && r == 0;
                    if (path.equals("/cash/drawCash")) {
                        if (r < 2) rows.add(row("isWin", 0, "number", 7 + r, "prizeUrl", "cash_prize", "type", 1));
                        rows.add(row("isWin", win ? 1 : 0, "number", win ? 7 : 20 + r, "prizeUrl", "cash_prize",
                                "type", 2));
                    } else {
                        String pri = path.equals("/diamond/drawDiamond") ? String.valueOf(win ? prize : 5 * (r + 1))
                                : "seven_pri_" + (r % 3 + 1);
                        rows.add(row("priUrl", pri, "symUrl1", kind + 1,
                                "symUrl2", kind + (win ? 1 : 2), "symUrl3", kind + (win ? 1 : 3), "win", win ? 1 : 0));
                    }
                }
                data = path.equals("/order/scratch") ? row("id", id, "prize", String.valueOf(prize))
                        : row("prize", String.valueOf(prize), "remark", gson.toJson(rows));
            }
        }
        // a bingo prize is paid when the round is claimed (/order/bingoWin)
        if (!path.equals("/order/bingoNew")) u.cash += prize;
        // a record's status: 1 a win, -2 a loss, 0 a timed-lottery ticket not drawn yet
        String status = path.equals("/order/add") ? "0" : prize > 0 ? "1" : "-2";
        records.add(0, record(u.username, g, id, price, prize, prize > 0, status, System.currentTimeMillis()));
        return ok(data);
    }
}
