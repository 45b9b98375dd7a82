// Stand-in for the school's server (online API and the LAN class server, which can't be had here): a small working
// server on the JDK's HttpServer. It loads its users, areas, schools, the teacher's class with its works, pushed
// resources and flags from one data file (stubs/server/school-data.json), checks passwords and tokens, filters
// school searches, issues tokens, stores submissions, computes ranks, flag totals, the race order and the lottery,
// and lets the teacher's control request (POST /teacher/status) set the class status that the app polls.
// Responses use the app's envelope: {"status":0,"data":...} or {"status":1,"data":{"intend":..,"error_msg":..}}.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class SchoolServer {
    public static final int TOKEN_EXPIRED = 10000;
    private static final int PAGE_SIZE = 15;

    private final HttpServer http;
    private final JsonObject db;
    private final File filesDir;
    private final Map<String, String> tokens = new HashMap<>();              // token -> uid
    private final Map<String, JsonObject> submissions = new LinkedHashMap<>(); // rid + "/" + uid -> submission
    private final List<String> raceOrder = new ArrayList<>();                 // uids in arrival order
    private final Random random = new Random();
    /** The running pick: drawn once when the teacher starts it; index/getlotteryres answers every request from it. */
    private JsonObject lottery;
    /** What the teacher has set: the body of index/getstatus. */
    private JsonObject status;
    /** Every request the server received: path and form fields (tests read it). */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private SchoolServer(int port, File dataFile) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        filesDir = Files.createTempDirectory("school-files").toFile();
        status = new JsonObject();
        status.addProperty("status", "1");
        status.addProperty("recordId", "");
        status.addProperty("extraInfo", "");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one). */
    public static SchoolServer start(int port, File dataFile) throws IOException {
        return new SchoolServer(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** host:port as the app's LAN setting takes it. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The teacher's control: sets the class status that index/getstatus returns. */
    public synchronized void setStatus(Map<String, String> form) {
        JsonObject s = new JsonObject();
        s.addProperty("status", form.containsKey("status") ? form.get("status") : "1");
        s.addProperty("recordId", form.containsKey("recordId") ? form.get("recordId") : String.valueOf(System.nanoTime()));
        s.addProperty("extraInfo", form.containsKey("extraInfo") ? form.get("extraInfo") : "");
        s.addProperty("lockscreen", parseInt(form.get("lockscreen"), 0));
        s.addProperty("webcontrol", parseInt(form.get("webcontrol"), 1));
        s.addProperty("flags", parseInt(form.get("flags"), 0));
        if (form.containsKey("itemType")) s.addProperty("itemType", form.get("itemType")); // the class item's type for index/onclassid
        JsonObject parallel = new JsonObject();
        parallel.addProperty("status", parseInt(form.get("parallelStatus"), 0));
        parallel.addProperty("extraInfo", form.containsKey("parallelExtraInfo") ? form.get("parallelExtraInfo") : "");
        s.add("parallelWork", parallel);
        if (parseInt(form.get("parallelStatus"), 0) == 2) {
            raceOrder.clear(); // a new race starts
        }
        JsonObject running = status.getAsJsonObject("parallelWork");
        if (parseInt(form.get("parallelStatus"), 0) == 1 && (running == null || running.get("status").getAsInt() != 1
                || !running.get("extraInfo").equals(parallel.get("extraInfo")))) {
            lottery = draw(parseInt(form.get("parallelExtraInfo"), 1)); // a new pick starts; a re-sent one keeps its draw
        }
        status = s;
    }

    /** Sends the LAN discovery datagram {"port":N} to UDP port 1060 on this machine. */
    public void announce() throws IOException {
        byte[] payload = ("{\"port\":" + port() + "}").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(payload, payload.length, InetAddress.getLoopbackAddress(), 1060));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/cloud/audio/")) { // the scoring cloud's store of a take (stand-ins SkEgn and SSound): keeps it, answers its address
                String saved = System.nanoTime() + "_" + new File(path).getName();
                Files.write(new File(filesDir, saved).toPath(), body);
                send(ex, 200, ("http://" + address() + "/files/" + saved).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Map<String, String> form = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) form.putAll(parseForm(query));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String upload = null;
            if (type != null && type.startsWith("multipart/")) {
                upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form);
            } else if (body.length > 0) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Map<String, String> record = new HashMap<>(form);
            record.put("path", path);
            received.add(record);
            if (path.startsWith("/files/")) {
                File f = new File(filesDir, path.substring(7));
                if (!f.isFile()) f = new File(new File(db.get("filesDir") == null ? "." : db.get("filesDir").getAsString()), path.substring(7));
                if ("HEAD".equals(ex.getRequestMethod()) && f.isFile()) { // a file's size, as a file server tells it
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
                    ex.sendResponseHeaders(200, -1);
                    ex.close();
                    return;
                }
                send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0], "application/octet-stream");
                return;
            }
            if (path.endsWith("/index/uploads")) {
                // raw body, not the envelope's object form: {"status":"0","data":{"url":..}}
                JsonObject data = new JsonObject();
                data.addProperty("url", "http://" + address() + "/files/" + upload);
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "0");
                reply.add("data", data);
                send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (path.endsWith("/getPass")) { // the file store's upload pass: where to post and under which folder
                JsonObject pass = new JsonObject();
                pass.addProperty("host", "http://" + address() + "/oss/");
                pass.addProperty("dir", "photos/");
                pass.addProperty("accessid", "school");
                send(ex, 200, ok(pass).getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (path.startsWith("/oss/")) { // the file store's form post: keeps the file, answers where it lies
                String xml = "<PostResponse><Location>http://" + address() + "/files/" + upload + "</Location><Key>"
                        + form.get("key") + "</Key></PostResponse>";
                send(ex, upload == null ? 400 : 201, xml.getBytes(StandardCharsets.UTF_8), "application/xml");
                return;
            }
            if (path.startsWith("/teacher/")) {
                if (path.equals("/teacher/status")) setStatus(form);
                if (path.equals("/teacher/discover")) announce();
                if (path.equals("/teacher/flag")) addFlag(form);
                send(ex, 200, ok(new JsonPrimitive("ok")).getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (path.startsWith("/mapi.example/")) { // the LAN check page: a class server answers intend 00000
                send(ex, 200, error(0, "lan").getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            String reply = answer(path.replaceFirst("^/(wisestu/|comm/)?", path.startsWith("/comm/") ? "comm/" : ""), form);
            send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private synchronized String answer(String api, Map<String, String> form) {
        switch (api) {
            case "user/login": return login(form);
            case "user/loginschool": return loginSchool(form);
            case "area/getarealist": return ok(db.get("areas"));
            case "area/getlocalborough": return localBorough(form);
            case "area/scgetschool": return schoolsOfCounty(form.get("countyId"));
            case "area/searchschool": return searchSchool(form);
            case "comm/index/checkupdate": return ok(db.get("update"));
            case "package/checkpackage": return ok(db.get("staticRes"));
            case "index/getapiconf": return ok(db.get("engineConfig"));
            default: break;
        }
        String uid = tokens.get(form.get("token"));
        if (uid == null || !uid.equals(form.get("uid"))) {
            return error(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        JsonObject klass = db.getAsJsonObject("class");
        switch (api) {
            case "user/getuserinfoall": return ok(user("uid", uid));
            case "user/logout": tokens.remove(form.get("token")); return ok(new JsonPrimitive(""));
            case "index/endclassbag": return page(historyOf(uid), parseInt(form.get("page"), 1), 10);
            case "index/stuhisres": return historyDetail(form.get("id"), uid);
            case "index/onclassbag": {
                JsonArray list = new JsonArray();
                if (!"2".equals(status.get("status").getAsString())) list.add(klass.get("bag"));
                return ok(list);
            }
            case "index/getstatus": return ok(status);
            case "index/onclassid": {
                String item = status.get("extraInfo").getAsString();
                JsonObject work = work(item);
                if (work != null) {
                    JsonObject info = work.getAsJsonObject("info").deepCopy();
                    if (status.has("itemType")) info.addProperty("type", status.get("itemType").getAsString()); // "5": picked up
                    return ok(info);
                }
                for (JsonElement e : db.getAsJsonArray("pushSources")) { // a pushed resource is class item type "7"
                    JsonObject res = e.getAsJsonObject();
                    if (!res.get("id").getAsString().equals(item)) continue;
                    JsonObject info = new JsonObject();
                    info.addProperty("class", klass.getAsJsonObject("bag").get("class").getAsString());
                    info.addProperty("id", item);
                    info.addProperty("path", "");
                    info.addProperty("rid", item);
                    info.addProperty("stuSubmit", "0");
                    info.addProperty("type", "7");
                    JsonObject worktype = new JsonObject();
                    worktype.addProperty("biz", res.get("biz").getAsString());
                    worktype.addProperty("is_media", true);
                    worktype.addProperty("type", "res");
                    info.add("worktype", worktype);
                    return ok(info);
                }
                return error(1, "没有作业");
            }
            case "index/cnt": {
                JsonObject work = work(form.get("id"));
                return work == null ? error(1, "没有作业") : ok(work.get("cnt"));
            }
            case "index/submit": return submit(form, uid);
            case "index/jsresult": return jsResult(form.get("id"), uid);
            case "index/getpushsource": {
                for (JsonElement e : db.getAsJsonArray("pushSources")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(form.get("id"))) return ok(onThisServer(e.getAsJsonObject()));
                }
                return error(1, "资源不存在");
            }
            case "index/getlotteryres": return lottery == null ? error(1, "没有抽选") : ok(lottery);
            case "index/trytofirst": if (!raceOrder.contains(uid)) raceOrder.add(uid); return ok(new JsonPrimitive("ok"));
            case "index/getraceres": return raceResult(uid);
            case "index/getstuflagsinfo": return ok(flagsOf(uid));
            case "index/getclassflagsinfo": return classFlags();
            default: return error(404, "unknown api " + api);
        }
    }

    private String login(Map<String, String> form) {
        JsonObject u = user("username", form.get("username"));
        if (u == null || !u.get("password").getAsString().equalsIgnoreCase(String.valueOf(form.get("password")))) {
            return error(1001, "账号或密码错误");
        }
        return ok(tokenFor(u));
    }

    private String loginSchool(Map<String, String> form) {
        List<JsonObject> same = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("realName").getAsString().equals(form.get("realName"))
                    && u.get("schoolId").getAsString().equals(form.get("schoolId"))
                    && u.get("password").getAsString().equalsIgnoreCase(String.valueOf(form.get("password")))) {
                same.add(u);
            }
        }
        if (same.isEmpty()) return error(1002, "姓名或密码错误");
        if (same.size() == 1) return ok(tokenFor(same.get(0)));
        JsonArray over = new JsonArray();
        for (JsonObject u : same) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", Integer.parseInt(u.get("uid").getAsString()));
            o.addProperty("username", u.get("username").getAsString());
            o.addProperty("type", "1");
            o.addProperty("classname", u.get("classes").getAsString());
            o.addProperty("headerUrl", u.get("avatar").getAsString());
            over.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("errlog", "存在同名学生，请选择账号");
        data.add("overname", over);
        return ok(data);
    }

    private JsonObject tokenFor(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.get("uid").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.get("uid").getAsString());
        o.addProperty("token", token);
        return o;
    }

    private JsonObject user(String key, String value) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private String localBorough(Map<String, String> form) {
        JsonArray out = new JsonArray();
        for (JsonElement p : db.getAsJsonArray("areas")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("city")) {
                JsonObject city = c.getAsJsonObject();
                if (city.get("name").getAsString().equals(form.get("city")) || city.get("id").getAsString().equals(form.get("cityCode"))) {
                    for (JsonElement k : city.getAsJsonArray("county")) {
                        JsonObject o = new JsonObject();
                        o.addProperty("city_id", city.get("id").getAsString());
                        o.addProperty("name", k.getAsJsonObject().get("name").getAsString());
                        o.addProperty("county_id", k.getAsJsonObject().get("id").getAsString());
                        out.add(o);
                    }
                }
            }
        }
        return ok(out);
    }

    private String schoolsOfCounty(String countyId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("schools")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("county_id").getAsString().equals(countyId)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s.get("school_id").getAsString());
                o.addProperty("name", s.get("school_name").getAsString());
                o.addProperty("st_id", s.get("st_id").getAsString());
                o.addProperty("key", s.get("key").getAsString());
                out.add(o);
            }
        }
        return ok(out);
    }

    private String searchSchool(Map<String, String> form) {
        String key = form.get("key") == null ? "" : form.get("key");
        JsonArray hits = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("schools")) {
            if (e.getAsJsonObject().get("school_name").getAsString().contains(key)) hits.add(e);
        }
        int current = Math.max(1, parseInt(form.get("page"), 1));
        JsonArray list = new JsonArray();
        for (int i = (current - 1) * PAGE_SIZE; i < Math.min(hits.size(), current * PAGE_SIZE); i++) list.add(hits.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("current", current);
        data.addProperty("total", Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        data.add("list", list);
        return ok(data);
    }

    private String page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return ok(out);
    }

    /** The ended classes of the user's own class. */
    private JsonArray historyOf(String uid) {
        JsonArray out = new JsonArray();
        String klass = user("uid", uid).get("classes").getAsString();
        for (JsonElement e : db.getAsJsonArray("history")) {
            if (klass.equals(e.getAsJsonObject().get("class").getAsString())) out.add(e);
        }
        return out;
    }

    private String historyDetail(String courseId, String uid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonObject("class").getAsJsonArray("works")) {
            JsonObject info = e.getAsJsonObject().getAsJsonObject("info");
            JsonObject sub = submissions.get(info.get("rid").getAsString() + "/" + uid);
            JsonObject o = new JsonObject();
            o.addProperty("id", info.get("rid").getAsString());
            o.addProperty("name", e.getAsJsonObject().get("name").getAsString());
            o.addProperty("noscore", false);
            o.addProperty("path", info.get("path").getAsString());
            o.addProperty("score", sub == null ? "0" : sub.get("score").getAsString());
            o.addProperty("status", sub == null ? 0 : 1);
            o.add("worktype", info.get("worktype"));
            out.add(o);
        }
        return ok(out);
    }

    private JsonObject work(String id) {
        for (JsonElement e : db.getAsJsonObject("class").getAsJsonArray("works")) {
            JsonObject w = e.getAsJsonObject();
            JsonObject info = w.getAsJsonObject("info");
            if (info.get("id").getAsString().equals(id) || info.get("rid").getAsString().equals(id)) return w;
        }
        return null;
    }

    /**
     * Stores the answers; the score is the mean of the answers' scores, rounded half up as the app's review rounds it;
     * the result is the submit order.
     */
    private String submit(Map<String, String> form, String uid) {
        String rid = form.get("rid") == null ? form.get("id") : form.get("rid");
        int score = 0;
        try {
            double[] sumAndCount = new double[2];
            addScores(JsonParser.parseString(form.get("ans")).getAsJsonArray(), sumAndCount);
            score = sumAndCount[1] == 0 ? 0 : (int) Math.round(sumAndCount[0] / sumAndCount[1]);
        } catch (Exception ignored) {
            // web works send their own answer form: no per-answer scores
        }
        JsonObject sub = new JsonObject();
        for (Map.Entry<String, String> f : form.entrySet()) sub.addProperty(f.getKey(), f.getValue());
        sub.addProperty("score", score);
        submissions.put(rid + "/" + uid, sub);
        int order = 0;
        for (String k : submissions.keySet()) if (k.startsWith(rid + "/")) order++;
        JsonObject work = work(rid);
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.addProperty("result", order);
        data.addProperty("score", score);
        data.addProperty("biz", work == null ? "" : work.getAsJsonObject("info").getAsJsonObject("worktype").get("biz").getAsString());
        return ok(data);
    }

    /**
     * Adds each answer's score to sumAndCount[0] and counts it in [1]; an answer without one counts as 0. Answers
     * nested as [{id, ans:[…]}] (114, 116, 119) carry their scores on the items of their ans.
     */
    private static void addScores(JsonArray answers, double[] sumAndCount) {
        for (JsonElement a : answers) {
            JsonObject o = a.getAsJsonObject();
            if (!o.has("score") && o.has("ans") && o.get("ans").isJsonArray()) {
                addScores(o.getAsJsonArray("ans"), sumAndCount);
                continue;
            }
            JsonElement s = o.get("score");
            sumAndCount[0] += s == null ? 0 : Double.parseDouble(s.getAsString());
            sumAndCount[1]++;
        }
    }

    /**
     * The work's questions in the form the result page's parsers (WisdomResultParser) read them, told apart by the
     * content's shape: 106 its sentence array, 118 its ques_item; 101 the words, 102/103 the text's sentences and 119
     * the groups' sentences as [{id, audio, text, realTxt, start, duration}]; 116 [{article:[{audio, sentence}]}];
     * 117 {data:{title:{id:{other}}, question:{id:{id, analyz}}}}.
     */
    private static JsonElement questions(JsonObject cnt) {
        if (cnt.has("sentence")) return cnt.get("sentence");
        if (cnt.has("ques_item")) return cnt.get("ques_item");
        JsonArray rows = new JsonArray();
        if (cnt.has("word_list")) {
            for (JsonElement w : JsonParser.parseString(cnt.get("word_list").getAsString()).getAsJsonArray()) {
                rows.add(question(w.getAsJsonObject(), "realtext", null));
            }
        } else if (cnt.has("text")) {
            JsonObject text = JsonParser.parseString(cnt.get("text").getAsString()).getAsJsonObject();
            for (JsonElement q : text.getAsJsonArray("sentence")) rows.add(question(q.getAsJsonObject(), "real_txt", text.get("audio")));
        } else if (cnt.has("list") && cnt.getAsJsonObject("list").has("list")) {
            JsonArray groups = cnt.getAsJsonObject("list").getAsJsonArray("list");
            boolean find = groups.get(0).getAsJsonObject().has("text"); // 116: sentences to find; 119: to remember
            JsonArray articles = new JsonArray();
            for (JsonElement g : groups) {
                JsonObject group = g.getAsJsonObject(), article = new JsonObject();
                JsonArray sentences = new JsonArray();
                for (JsonElement q : group.getAsJsonArray(find ? "text" : "sentence")) {
                    JsonObject row = question(q.getAsJsonObject(), find ? "real_text" : "real_txt", group.get("audio"));
                    row.add("is_true", q.getAsJsonObject().get("is_true"));
                    (find ? sentences : rows).add(row);
                }
                article.add("audio", group.get("audio"));
                article.add("sentence", sentences);
                articles.add(article);
            }
            if (find) {
                JsonObject all = new JsonObject();
                all.add("article", articles);
                rows.add(all);
            }
        } else if (cnt.has("list") && cnt.getAsJsonObject("list").has("title")) {
            JsonObject title = new JsonObject(), question = new JsonObject();
            for (JsonElement t : cnt.getAsJsonObject("list").getAsJsonArray("title")) {
                JsonArray voice = new JsonArray();
                JsonObject content = new JsonObject();
                content.add("content", t.getAsJsonObject().get("question_audio"));
                voice.add(content);
                JsonObject other = new JsonObject();
                other.addProperty("other", voice.toString());
                title.add(t.getAsJsonObject().get("id").getAsString(), other);
            }
            for (JsonElement e : cnt.getAsJsonObject("list").getAsJsonArray("question")) {
                JsonObject q = e.getAsJsonObject(), analyz = new JsonObject(), row = new JsonObject();
                analyz.add("real", q.get("real_txt"));
                analyz.add("starts", q.get("start"));
                analyz.add("duration", q.get("duration"));
                row.add("id", q.get("id"));
                row.add("analyz", analyz);
                question.add(q.get("id").getAsString(), row);
            }
            JsonObject data = new JsonObject(), all = new JsonObject();
            data.add("title", title);
            data.add("question", question);
            all.add("data", data);
            return all;
        }
        return rows;
    }

    /** One question row {id, audio, text, realTxt, start, duration} from a sentence or word of the work. */
    private static JsonObject question(JsonObject q, String realName, JsonElement audio) {
        JsonObject row = new JsonObject();
        for (String name : new String[]{"id", "audio", "text", "start", "duration"}) if (q.has(name)) row.add(name, q.get(name));
        if (!row.has("audio") && audio != null) row.add("audio", audio);
        row.add("realTxt", q.get(realName));
        return row;
    }

    private String jsResult(String rid, String uid) {
        JsonObject sub = submissions.get(rid + "/" + uid);
        JsonObject work = work(rid);
        if (sub == null || work == null) return error(1, "没有答题记录");
        JsonObject ans = new JsonObject();
        ans.addProperty("ans", sub.has("ans") ? sub.get("ans").getAsString() : "[]");
        ans.addProperty("score", sub.get("score").getAsString());
        JsonObject data = new JsonObject();
        JsonObject cnt = work.getAsJsonObject("cnt");
        data.add("sentence", questions(cnt));
        data.addProperty("audio", cnt.has("audio") ? cnt.get("audio").getAsString() : "");
        JsonObject o = new JsonObject();
        o.add("ans", ans);
        o.add("data", data);
        return ok(o);
    }

    /** The pushed resource with the paths of its files (data: "/files/...") given as addresses of this server. */
    private JsonObject onThisServer(JsonObject res) {
        JsonObject o = res.deepCopy();
        for (String key : new String[] {"targetUrl", "coverImage", "filepath"}) {
            String path = o.get(key).getAsString();
            if (path.startsWith("/")) o.addProperty(key, "http://" + address() + path);
        }
        return o;
    }

    /** Draws `wanted` students of the class (at most all of them). */
    private JsonObject draw(int wanted) {
        List<JsonElement> students = new ArrayList<>();
        for (JsonElement e : db.getAsJsonObject("class").getAsJsonArray("students")) students.add(e);
        Collections.shuffle(students, random);
        int quota = Math.min(students.size(), wanted);
        JsonArray result = new JsonArray();
        for (int i = 0; i < quota; i++) result.add(students.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("quota", quota);
        data.add("result", result);
        return data;
    }

    /** The first `quota` students to reach trytofirst win; beatNum is how many this student got ahead of. */
    private String raceResult(String uid) {
        int quota = parseInt(status.getAsJsonObject("parallelWork") == null ? null
                : status.getAsJsonObject("parallelWork").get("extraInfo").getAsString(), 1);
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(quota, raceOrder.size()); i++) result.add(student(raceOrder.get(i)));
        int students = db.getAsJsonObject("class").getAsJsonArray("students").size();
        int pos = raceOrder.indexOf(uid);
        JsonObject data = new JsonObject();
        data.addProperty("beatNum", pos < 0 ? 0 : students - pos - 1);
        data.addProperty("quota", quota);
        data.add("result", result);
        return ok(data);
    }

    private JsonObject student(String uid) {
        for (JsonElement e : db.getAsJsonObject("class").getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) return e.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("name", uid);
        o.addProperty("avator", "");
        return o;
    }

    private void addFlag(Map<String, String> form) {
        JsonObject f = new JsonObject();
        f.addProperty("uid", form.get("uid"));
        f.addProperty("typename", form.containsKey("typename") ? form.get("typename") : "课堂表现");
        f.addProperty("time", System.currentTimeMillis() / 1000);
        f.addProperty("flags", parseInt(form.get("flags"), 1));
        db.getAsJsonObject("class").getAsJsonArray("flags").add(f);
    }

    private JsonArray flagsOf(String uid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonObject("class").getAsJsonArray("flags")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) out.add(e);
        }
        return out;
    }

    /** Every student with the sum of its flags, most flags first. */
    private String classFlags() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : db.getAsJsonObject("class").getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            int total = 0;
            for (JsonElement f : flagsOf(s.get("uid").getAsString())) total += f.getAsJsonObject().get("flags").getAsInt();
            JsonObject o = s.deepCopy();
            o.addProperty("flags", total);
            rows.add(o);
        }
        rows.sort((a, b) -> b.get("flags").getAsInt() - a.get("flags").getAsInt());
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) out.add(o);
        return ok(out);
    }

    private static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("data", data);
        return o.toString();
    }

    private static String error(int intend, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("intend", intend);
        data.addProperty("error_msg", msg);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("data", data);
        return o.toString();
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Reads the text fields into form and saves the file part; returns the saved file's name. */
    private String parseMultipart(byte[] body, String boundary, Map<String, String> form) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String saved = null;
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = between(headers, "name=\"", "\"");
            String fileName = between(headers, "filename=\"", "\"");
            if (fileName != null) {
                saved = System.nanoTime() + "_" + new File(fileName).getName();
                Files.write(new File(filesDir, saved).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                form.put(name, saved);
            } else if (name != null) {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return saved;
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) return null;
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? null : s.substring(i + a.length(), j);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** java server.SchoolServer PORT DATAFILE: runs until stopped. */
    public static void main(String[] args) throws Exception {
        SchoolServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("school server on " + s.address());
        Thread.currentThread().join();
    }
}
