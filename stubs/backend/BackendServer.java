// Stand-in for the app's backend server (http://203.0.113.1 and http://203.0.113.10, one backend),
// which can't be had here. It keeps its own in-memory state, loaded from the class-path seed
// /backend/seed.json, and answers every path the app calls by the URI path alone, whatever the host
// (the app's JVM reaches it through http.proxyHost/http.proxyPort). Envelope {result, msg, data}:
// result 1 on success, -1 with a message on an error. Lists are paged 10 at a time (cur is 1-based).
// Seed images are class-path resources /backend/img/*, served at /img/*; uploads at /upload/*.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE = 10;

    // ---- state, in the seed's shape. Seed dates are relative to today: "daysAgo" N, or "monthsAgo" M
    // with "day" D (the D-th of that month, never later than today), plus "at" "HH:mm:ss" (never later than now).
    static class Dated { Integer daysAgo, monthsAgo, day; String at; transient LocalDateTime t; }
    static class User extends Dated {
        int id, inviter, gender, feeling, age, state; // label choices are keys (1-based), 0 = not set
        String tel, password, token, name, icon, grade = "0", code, payName = "", payTel = "", payIdentity = "";
        List<Integer> labels = new ArrayList<>();
        BigDecimal fee = BigDecimal.ZERO; // balance
    }
    /** An earnings record of `user`, from an order of user `from` (the user or a fan); invalid = order refunded. */
    static class Gold extends Dated { int user, from; BigDecimal fee; boolean invalid; }
    static class Cash extends Dated { int user, type; BigDecimal fee; }
    static class Feedback extends Dated { int user; String content, images = ""; }
    static class Notice extends Dated { int id; String title, src, content; }
    static class Category { String name; List<List<String>> subs; } // sub = [name, icon]
    static class Post extends Dated { int id, user, type, count; String title, content; }
    static class Comment extends Dated { int id, post, user; String content; }
    static class Case extends Dated { int id; String title, content, result; }
    static class Seed {
        List<User> users; List<Gold> gold; List<Cash> cash; List<Feedback> feedback; List<Notice> notices;
        List<Post> posts; List<Comment> comments; List<Case> cases; List<Category> categories;
        Map<String, List<String>> labels; // gender, feeling, age, state, all: key = index + 1
        List<String> searches, domains; // domain_id = index + 1
        String agreement, privacy;
    }

    /** An error answered as {result:-1, msg}. */
    static class Fail extends RuntimeException { private static final long serialVersionUID = 1L; Fail(String msg) { super(msg, null, false, false); } }

    private final Seed s;
    private final Map<String, Integer> tokens = new HashMap<>(); // token -> user id (every token stays valid)
    private final Map<String, String> codes = new HashMap<>(); // phone -> last SMS code not yet used
    private final Map<String, Integer> invites = new HashMap<>(); // session cookie -> user whose invite code it checked
    private final SecureRandom rnd = new SecureRandom();
    private final Path uploads;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.list(uploads)) {
            for (Path p : (Iterable<Path>) files::iterator) Files.deleteIfExists(p);
            Files.deleteIfExists(uploads);
        } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("BackendServer listening on port " + b.port());
    }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new FileNotFoundException("class-path resource /backend/seed.json");
            s = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        Stream.of(s.users, s.gold, s.cash, s.feedback, s.notices, s.posts, s.comments, s.cases)
                .flatMap(List::stream).forEach(d -> d.t = when(d, now));
        for (int i = 0; i < s.notices.size(); i++) s.notices.get(i).id = i + 1;
        for (int i = 0; i < s.posts.size(); i++) s.posts.get(i).id = i + 1;
        for (int i = 0; i < s.comments.size(); i++) s.comments.get(i).id = i + 1;
        for (int i = 0; i < s.cases.size(); i++) s.cases.get(i).id = i + 1;
        for (User u : s.users) tokens.put(u.token, u.id);
        uploads = Files.createTempDirectory("backend-uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    static LocalDateTime when(Dated d, LocalDateTime now) {
        LocalDate day = now.toLocalDate();
        if (d.monthsAgo != null) {
            YearMonth ym = YearMonth.from(day).minusMonths(d.monthsAgo);
            LocalDate x = ym.atDay(Math.min(d.day == null ? 1 : d.day, ym.lengthOfMonth()));
            if (x.isBefore(day)) day = x;
        } else if (d.daysAgo != null) day = day.minusDays(d.daysAgo);
        LocalDateTime t = day.atTime(LocalTime.parse(d.at == null ? "10:00:00" : d.at));
        return t.isAfter(now) ? now : t;
    }

    // ---- HTTP
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/upload/")) {
                serveFile(ex, path);
                return;
            }
            Form f = Form.parse(ex);
            Object answer;
            synchronized (this) {
                try {
                    Object data = route(path, f);
                    answer = data == NOT_FOUND ? null : map("result", 1, "msg", "成功", "data", data);
                } catch (Fail e) {
                    answer = map("result", -1, "msg", e.getMessage());
                }
            }
            if (f.newSession != null) ex.getResponseHeaders().add("Set-Cookie", "session=" + f.newSession + "; Path=/");
            if (answer == null) send(ex, 404, "application/json;charset=UTF-8", GSON.toJson(map("result", -1, "msg", "接口不存在: " + path)).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] data = null;
        if (name.matches("[\\w-]+(\\.[\\w]+)?")) {
            if (path.startsWith("/img/")) {
                try (InputStream in = BackendServer.class.getResourceAsStream("/backend/img/" + name)) {
                    if (in != null) data = in.readAllBytes();
                }
            } else if (Files.isRegularFile(uploads.resolve(name))) data = Files.readAllBytes(uploads.resolve(name));
        }
        if (data == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        send(ex, 200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : "application/octet-stream", data);
    }

    private static final Object NOT_FOUND = new Object();

    private Object route(String path, Form f) {
        switch (path) {
            // user / auth
            case "/user/registerAppTel": return registerAppTel(f);
            case "/user/sendMessageSMS": return sms(tel(f.get("user_tel")));
            case "/user/loginApp": return loginApp(f);
            case "/user/loginAppSMS": return loginAppSMS(f);
            case "/user/forgetPassword": return forgetPassword(f);
            case "/user/register": return register(f);
            case "/user/registerAppCode": return registerAppCode(f);
            case "/user/user": return userInfo(byToken(f.get("user_token")));
            case "/user/setup": return setup(byToken(f.get("user_token")));
            case "/user/editName": return editName(byToken(f.get("user_token")), f);
            case "/user/updateIcon": return editIcon(byToken(f.get("user_token")), f);
            case "/user/editTel": return editTel(byToken(f.get("user_token")), f);
            case "/user/editAppPassword": return editPassword(byToken(f.get("user_token")), f);
            case "/user/fansPage": return fans(f, "all");
            case "/user/fansSuborPage": return fans(f, "direct");
            case "/user/fansRecommePage": return fans(f, "recommended");
            // labels, earnings, withdrawals
            case "/label/labelInfo": return labelInfo(byToken(f.get("user_token")));
            case "/label/editLabel": return editLabel(byToken(f.get("user_token")), f);
            case "/gold/profit": return earnings(byToken(f.get("user_token")));
            case "/gold/pageApp": return goldPage(byToken(f.get("user_token")), f);
            case "/cash/getCashPay": return getCashPay(byToken(f.get("user_token")));
            case "/cash/cashPay": return cashPay(byToken(f.get("user_token")), f);
            case "/cash/cashPage": return cashPage(byToken(f.get("user_token")), f);
            case "/cash/getPay": return getPay(byToken(f.get("user_token")));
            case "/cash/bindingPay": return bindingPay(byToken(f.get("user_token")), f);
            // search, feedback, notices, categories
            case "/search/list": return s.searches.stream().map(x -> map("search_content", x)).collect(Collectors.toList());
            case "/feedback/addFeedback": return addFeedback(byToken(f.get("user_token")), f);
            case "/feedback/pageJson": return feedbackPage(byToken(f.get("token")), f);
            case "/notice/pageJson": return page(f, newest(s.notices.stream()), n -> map("notice_id", n.id,
                    "notice_title", n.title, "notice_time", FMT.format(n.t), "notice_src", n.src));
            case "/notice/noticeInfo": return noticeInfo(f);
            case "/notice/noticeUser": return map("notice", map("notice_title", "用户协议", "notice_content", s.agreement));
            case "/notice/noticeSecret": return map("notice", map("notice_title", "隐私政策", "notice_content", s.privacy));
            case "/test/classify": return map("leftList", leftList(), "rightList", rightList("1"));
            case "/test/classifyRight": return map("rightList", rightList(f.get("id")));
            // community app (the user is identified by user_id)
            case "/post/login": return postLogin(f);
            case "/post/user": { User u = byId(f.get("user_id")); return map("user_icon", u.icon, "user_name", u.name); }
            case "/tests/editName": return editName(byId(f.get("user_id")), f);
            case "/tests/editIcon": return editIcon(byId(f.get("user_id")), f);
            case "/tests/editPassword": return editPassword(byId(f.get("user_id")), f);
            case "/domain/list": return domains();
            case "/post/page": return postPage(f);
            case "/post/addPost": return addPost(f);
            case "/post/userPage": return userPosts(byId(f.get("user_id")), f);
            case "/comment/page": return commentPage(f);
            case "/comment/addComment": return addComment(f);
            case "/comment/userPage": return userComments(byId(f.get("user_id")), f);
            case "/cases/page": return page(f, newest(s.cases.stream()), c -> map("cases_id", c.id, "cases_title", c.title, "cases_time", FMT.format(c.t)));
            case "/cases/details": return caseDetails(f);
            default: return NOT_FOUND;
        }
    }

    // ---- helpers
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void check(boolean ok, String msg) { if (!ok) throw new Fail(msg); }

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    /** Newest first; of two with the same time, the one added later first. */
    static <T extends Dated> List<T> newest(Stream<T> items) {
        List<T> l = items.collect(Collectors.toList());
        Collections.reverse(l);
        l.sort(Comparator.comparing((T d) -> d.t).reversed());
        return l;
    }

    /** {page: {count: all, result: [10 items of page cur]}}; a page past the end has an empty result. */
    static <T> Map<String, Object> page(Form f, List<T> all, Function<T, Object> row) {
        long from = (Math.max(1, f.num("cur", 1)) - 1L) * PAGE;
        return map("page", map("count", all.size(), "result", all.stream().skip(from).limit(PAGE).map(row).collect(Collectors.toList())));
    }

    private User user(int id) {
        return s.users.stream().filter(u -> u.id == id).findFirst().orElseThrow(() -> new Fail("用户不存在"));
    }

    private User byToken(String token) {
        Integer id = tokens.get(token);
        check(id != null, token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
        return user(id);
    }

    private User byId(String id) {
        check(!id.isEmpty(), "请先登录");
        try { return user(Integer.parseInt(id)); } catch (NumberFormatException e) { throw new Fail("用户不存在"); }
    }

    private User byTel(String tel) { return s.users.stream().filter(u -> u.tel.equals(tel)).findFirst().orElse(null); }

    static String tel(String tel) {
        check(!tel.isEmpty(), "请输入手机号");
        check(tel.matches("1\\d{10}"), "请输入正确的手机号");
        return tel;
    }

    static String password(String p) {
        check(p.length() >= 6 && p.length() <= 12, "密码长度为6-12位");
        return p;
    }

    private String login(User u) {
        String t;
        do t = String.format("%032x", new java.math.BigInteger(128, rnd)); while (tokens.containsKey(t));
        tokens.put(t, u.id);
        return t;
    }

    /** A new 4-digit SMS code for the number (the SMS gateway is out of reach: the code is the answer). */
    private String sms(String tel) {
        String code = String.format("%04d", rnd.nextInt(10000));
        codes.put(tel, code);
        return code;
    }

    private String saveUpload(Form.Upload up) {
        String ext = up.filename().replaceAll("^.*\\.", "").toLowerCase(Locale.ROOT);
        String name;
        do name = String.format("%08x", rnd.nextInt()) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "png");
        while (Files.exists(uploads.resolve(name)));
        try {
            Files.write(uploads.resolve(name), up.data());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "/upload/" + name;
    }

    // ---- user / auth
    /** Code for registering: refused for a registered number, unless a code is pending for it (the resend on the SMS-login screen). */
    private Object registerAppTel(Form f) {
        String tel = tel(f.get("user_tel"));
        check(byTel(tel) == null || codes.containsKey(tel), "该手机号已注册");
        return sms(tel);
    }

    private Object loginApp(Form f) {
        String tel = tel(f.get("user_tel"));
        check(!f.get("user_password").isEmpty(), "请输入密码");
        User u = byTel(tel);
        check(u != null, "该手机号未注册");
        check(u.password.equals(f.get("user_password")), "密码错误");
        return login(u);
    }

    private Object loginAppSMS(Form f) {
        String tel = tel(f.get("user_tel"));
        User u = byTel(tel);
        check(u != null, "该手机号未注册");
        check(codes.remove(tel) != null, "请先获取验证码");
        return login(u);
    }

    private Object forgetPassword(Form f) {
        String tel = tel(f.get("user_tel"));
        User u = byTel(tel);
        check(u != null, "该手机号未注册");
        String p = password(f.get("user_password"));
        check(codes.remove(tel) != null, "请先获取验证码");
        u.password = p;
        return login(u);
    }

    private Object register(Form f) {
        String tel = tel(f.get("user_tel"));
        check(byTel(tel) == null, "该手机号已注册");
        String p = password(f.get("user_password"));
        check(codes.remove(tel) != null, "请先获取验证码");
        User u = new User();
        u.id = s.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.tel = tel;
        u.password = p;
        u.name = "用户" + tel.substring(tel.length() - 4);
        u.icon = "/img/grey.png";
        u.inviter = invites.getOrDefault(f.session, 0); // the user whose code this session checked
        do u.code = "XC" + (1000 + rnd.nextInt(9000)); while (s.users.stream().anyMatch(x -> x.code.equals(u.code)));
        u.t = LocalDateTime.now().withNano(0);
        s.users.add(u);
        return login(u);
    }

    private Object registerAppCode(Form f) {
        String code = f.get("user_code");
        check(!code.isEmpty(), "请输入邀请码");
        User u = s.users.stream().filter(x -> x.code.equalsIgnoreCase(code)).findFirst().orElseThrow(() -> new Fail("邀请码不存在"));
        f.newSession = String.format("%016x", rnd.nextLong());
        invites.put(f.newSession, u.id);
        return map("user_icon", u.icon, "user_name", u.name);
    }

    private Object userInfo(User u) {
        Map<String, Object> e = earnings(u);
        return map("user_icon", u.icon, "user_name", u.name, "user_grade", u.grade, "user_code", u.code,
                "fansCount", fansOf(u, "all").size(), "fee", e.get("fee"), "feeEstimate", e.get("feeEstimate"),
                "dayFee", e.get("dayFee"), "upFee", e.get("upFee"), "upFeeEstimate", e.get("upFeeEstimate"));
    }

    private Object setup(User u) {
        return map("user_icon", u.icon, "user_name", u.name, "user_tel", u.tel,
                "user_gender", u.gender == 0 ? "" : s.labels.get("gender").get(u.gender - 1), "user_pay_tel", u.payTel);
    }

    private Object editName(User u, Form f) {
        String name = f.get("user_name");
        check(!name.isEmpty(), "请输入昵称");
        check(name.length() <= 20, "昵称最多20个字");
        u.name = name;
        return null;
    }

    private Object editIcon(User u, Form f) {
        check(!f.files("file").isEmpty(), "请选择头像");
        u.icon = saveUpload(f.files("file").get(0));
        return u.icon;
    }

    private Object editTel(User u, Form f) {
        String tel = tel(f.get("user_tel"));
        check(u.tel.equals(f.get("old_tel")), "原手机号不正确");
        check(!tel.equals(u.tel), "新手机号与原手机号相同");
        check(byTel(tel) == null, "该手机号已注册");
        codes.remove(tel);
        u.tel = tel;
        return null;
    }

    private Object editPassword(User u, Form f) {
        u.password = password(f.get("user_password"));
        return null;
    }

    /** all = direct + recommended; direct = invited by the user; recommended = invited by the user's direct fans. */
    private List<User> fansOf(User u, String which) {
        Set<Integer> direct = s.users.stream().filter(x -> x.inviter == u.id).map(x -> x.id).collect(Collectors.toSet());
        return newest(s.users.stream().filter(x -> which.equals("direct") ? direct.contains(x.id)
                : direct.contains(x.inviter) || which.equals("all") && direct.contains(x.id)));
    }

    /** With user_id (and no token), that user's direct fans; else the token owner's. */
    private Object fans(Form f, String which) {
        User u = !f.get("user_id").isEmpty() && f.get("user_token").isEmpty() ? byId(f.get("user_id")) : byToken(f.get("user_token"));
        return page(f, fansOf(u, which), x -> map("user_id", x.id, "user_icon", x.icon, "user_name", x.name,
                "user_tel", x.tel.substring(0, 3) + "****" + x.tel.substring(7), "user_time", FMT.format(x.t),
                "user_grade", x.grade, "fansCount", fansOf(x, "direct").size()));
    }

    // ---- labels
    private List<Object> options(String list, Collection<Integer> chosen) {
        List<String> values = s.labels.get(list);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) out.add(map("key", i + 1, "value", values.get(i), "isSelect", chosen.contains(i + 1) ? 1 : 0));
        return out;
    }

    private Object labelInfo(User u) {
        return map("genderList", options("gender", List.of(u.gender)), "feelingList", options("feeling", List.of(u.feeling)),
                "ageList", options("age", List.of(u.age)), "stateList", options("state", List.of(u.state)),
                "labelAllList", options("all", u.labels));
    }

    private int option(Form f, String field, String list, String msg) {
        int k = f.num(field, 0);
        check(k >= 1 && k <= s.labels.get(list).size(), msg);
        return k;
    }

    private Object editLabel(User u, Form f) {
        int gender = option(f, "user_gender", "gender", "请选择性别"), feeling = option(f, "user_feeling", "feeling", "请选择婚育");
        int age = option(f, "user_age", "age", "请选择年龄"), state = option(f, "user_state", "state", "请选择职业");
        Set<Integer> labels = new TreeSet<>();
        for (String k : f.get("label").split(",")) {
            if (k.isBlank()) continue;
            try { labels.add(Integer.parseInt(k.trim())); } catch (NumberFormatException e) { throw new Fail("类目不存在"); }
        }
        check(labels.stream().allMatch(k -> k >= 1 && k <= s.labels.get("all").size()), "类目不存在");
        check(labels.size() >= 4, "请至少选择四个类目");
        u.gender = gender; u.feeling = feeling; u.age = age; u.state = state;
        u.labels = new ArrayList<>(labels);
        return null;
    }

    // ---- earnings and withdrawals
    /**
     * Figures from the user's earnings records and today's date ("0.00" strings). An estimate counts every
     * record (invalid ones too, as the app's help texts say); settled and other figures leave invalid ones out.
     * fee = balance; allFee = all valid records; feeEstimate = this month; upFeeEstimate = last month;
     * upFee = last month's valid records (settled); dayNumber = today's records (valid and invalid);
     * dayFeeEstimate = today's sum; dayFee ("其它" / today's earnings) = today's valid records.
     */
    private Map<String, Object> earnings(User u) {
        LocalDate today = LocalDate.now();
        YearMonth month = YearMonth.from(today), last = month.minusMonths(1);
        BigDecimal all = BigDecimal.ZERO, est = all, upFee = all, upEst = all, dayEst = all, day = all;
        int dayNumber = 0;
        for (Gold g : s.gold) {
            if (g.user != u.id) continue;
            YearMonth m = YearMonth.from(g.t);
            BigDecimal valid = g.invalid ? BigDecimal.ZERO : g.fee;
            all = all.add(valid);
            if (m.equals(month)) est = est.add(g.fee);
            if (m.equals(last)) { upEst = upEst.add(g.fee); upFee = upFee.add(valid); }
            if (g.t.toLocalDate().equals(today)) { dayNumber++; dayEst = dayEst.add(g.fee); day = day.add(valid); }
        }
        return map("fee", money(u.fee), "upFee", money(upFee), "feeEstimate", money(est), "upFeeEstimate", money(upEst),
                "dayNumber", String.valueOf(dayNumber), "dayFeeEstimate", money(dayEst), "dayFee", money(day), "allFee", money(all));
    }

    private Object goldPage(User u, Form f) {
        String month = f.get("month");
        check(month.isEmpty() || month.matches("\\d{4}-\\d{2}"), "月份格式不正确");
        return page(f, newest(s.gold.stream().filter(g -> g.user == u.id && (month.isEmpty() || g.t.toString().startsWith(month)))),
                g -> { User from = user(g.from); return map("user_icon", from.icon, "user_name", from.name, "gold_fee", money(g.fee), "gold_date", FMT.format(g.t)); });
    }

    private Object getCashPay(User u) {
        return map("user_pay_tel", u.payTel, "user_pay_name", u.payName, "user_pay_identity", u.payIdentity, "user_fee", money(u.fee));
    }

    /** cash_type 0 = WeChat, 1 = Alipay (default; needs a bound Alipay account). */
    private Object cashPay(User u, Form f) {
        BigDecimal m;
        try { m = new BigDecimal(f.get("money")); } catch (NumberFormatException e) { throw new Fail("请输入正确的提现金额"); }
        check(m.signum() > 0 && m.stripTrailingZeros().scale() <= 2, "请输入正确的提现金额");
        check(m.compareTo(u.fee) <= 0, "提现金额超过账户余额");
        int type = f.get("cash_type").isEmpty() ? 1 : f.num("cash_type", -1);
        check(type == 0 || type == 1, "提现方式不正确");
        check(type == 0 || !u.payTel.isEmpty(), "请先绑定支付宝");
        u.fee = u.fee.subtract(m);
        Cash c = new Cash();
        c.user = u.id; c.type = type; c.fee = m; c.t = LocalDateTime.now().withNano(0);
        s.cash.add(c);
        return null;
    }

    private Object cashPage(User u, Form f) {
        return page(f, newest(s.cash.stream().filter(c -> c.user == u.id)), c -> map("cash_type", c.type, "cash_fee", money(c.fee), "cash_time", FMT.format(c.t)));
    }

    static String secret(String v, int head, int tail) {
        return v.length() <= head + tail ? v : v.substring(0, head) + "*".repeat(v.length() - head - tail) + v.substring(v.length() - tail);
    }

    private Object getPay(User u) {
        return map("user_tel", u.tel, "user_tel_secret", secret(u.tel, 3, 4), "user_pay_name", u.payName, "user_pay_tel", u.payTel,
                "user_pay_identity", u.payIdentity, "user_pay_identity_secret", secret(u.payIdentity, 4, 4));
    }

    private Object bindingPay(User u, Form f) {
        check(!f.get("pay_name").isEmpty(), "请输入真实姓名");
        check(!f.get("pay_tel").isEmpty(), "请输入支付宝账号");
        check(!f.get("pay_identity").isEmpty(), "请输入身份证号");
        u.payName = f.get("pay_name"); u.payTel = f.get("pay_tel"); u.payIdentity = f.get("pay_identity");
        codes.remove(u.tel);
        return null;
    }

    // ---- feedback, notices, categories
    private Object addFeedback(User u, Form f) {
        String content = f.get("feedback_content");
        check(!content.isEmpty(), "请输入反馈内容");
        check(content.length() <= 300, "反馈内容最多300字");
        List<Form.Upload> files = new ArrayList<>(f.files("files"));
        files.addAll(f.files("file"));
        check(files.size() <= 4, "最多上传4张图片");
        Feedback fb = new Feedback();
        fb.user = u.id; fb.content = content; fb.t = LocalDateTime.now().withNano(0);
        fb.images = files.stream().map(this::saveUpload).collect(Collectors.joining(","));
        s.feedback.add(fb);
        return null;
    }

    private Object feedbackPage(User u, Form f) {
        return page(f, newest(s.feedback.stream().filter(x -> x.user == u.id)),
                x -> map("feedback_content", x.content, "feedback_time", FMT.format(x.t), "images", x.images));
    }

    private Object noticeInfo(Form f) {
        Notice n = s.notices.stream().filter(x -> String.valueOf(x.id).equals(f.get("notice_id"))).findFirst().orElseThrow(() -> new Fail("公告不存在"));
        return map("notice_id", n.id, "notice_title", n.title, "notice_time", FMT.format(n.t), "notice_src", n.src, "notice_content", n.content);
    }

    /** Left ids are "1", "2", …; the first is selected. */
    private List<Object> leftList() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < s.categories.size(); i++) out.add(map("id", String.valueOf(i + 1), "name", s.categories.get(i).name, "isSelect", i == 0 ? 1 : 0));
        return out;
    }

    /** Sub-category ids are the left id times 100 plus 1, 2, … */
    private List<Object> rightList(String id) {
        int i = -1;
        try { i = Integer.parseInt(id) - 1; } catch (NumberFormatException ignored) { }
        check(i >= 0 && i < s.categories.size(), "分类不存在");
        List<List<String>> subs = s.categories.get(i).subs;
        List<Object> out = new ArrayList<>();
        for (int j = 0; j < subs.size(); j++) out.add(map("id", String.valueOf((i + 1) * 100 + j + 1), "name", subs.get(j).get(0), "icon", subs.get(j).get(1)));
        return out;
    }

    // ---- community app
    private Object postLogin(Form f) {
        User u = byTel(tel(f.get("user_tel")));
        check(u != null, "该手机号未注册");
        check(u.password.equals(f.get("user_password")), "密码错误");
        return String.valueOf(u.id);
    }

    private List<Object> domains() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < s.domains.size(); i++) out.add(map("domain_id", i + 1, "domain_name", s.domains.get(i)));
        return out;
    }

    private List<Comment> commentsOf(Post p) {
        return s.comments.stream().filter(c -> c.post == p.id).collect(Collectors.toList());
    }

    private Post post(int id) {
        return s.posts.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> new Fail("帖子不存在"));
    }

    /** post_type absent or 0 = every type; post_last = time of the last comment, or of the post. */
    private Object postPage(Form f) {
        int type = f.get("post_type").isEmpty() ? 0 : f.num("post_type", -1);
        check(type >= 0, "帖子类型不存在");
        return page(f, newest(s.posts.stream().filter(p -> type == 0 || p.type == type)), p -> {
            User u = user(p.user);
            List<Comment> cs = commentsOf(p);
            LocalDateTime last = cs.stream().map(c -> c.t).filter(t -> t.isAfter(p.t)).max(Comparator.naturalOrder()).orElse(p.t);
            return map("post_id", p.id, "user_icon", u.icon, "user_name", u.name, "post_last", FMT.format(last),
                    "post_title", p.title, "post_count", p.count, "commentCount", cs.size());
        });
    }

    private Object addPost(Form f) {
        User u = byId(f.get("post_user"));
        int type = f.num("post_type", 0);
        check(type >= 1 && type <= s.domains.size(), "请选择帖子类型");
        check(!f.get("post_title").isEmpty(), "请输入标题");
        check(!f.get("post_content").isEmpty(), "请输入内容");
        Post p = new Post();
        p.id = s.posts.size() + 1; p.user = u.id; p.type = type; p.title = f.get("post_title"); p.content = f.get("post_content");
        p.t = LocalDateTime.now().withNano(0);
        s.posts.add(p);
        return null;
    }

    private Object userPosts(User u, Form f) {
        return page(f, newest(s.posts.stream().filter(p -> p.user == u.id)), p -> map("post_id", p.id, "post_title", p.title,
                "post_content", p.content, "post_time", FMT.format(p.t), "post_count", p.count, "count", commentsOf(p).size()));
    }

    /** The post and its comments, oldest first (a new one is appended at the end); page 1 counts one read. */
    private Object commentPage(Form f) {
        Post p = post(f.num("comment_post", 0));
        if (Math.max(1, f.num("cur", 1)) == 1) p.count++;
        User author = user(p.user);
        Map<String, Object> out = page(f, commentsOf(p), c -> {
            User u = user(c.user);
            return map("comment_id", c.id, "user_icon", u.icon, "user_name", u.name, "comment_time", FMT.format(c.t), "comment_content", c.content);
        });
        out.put("post", map("post_id", p.id, "user_icon", author.icon, "user_name", author.name, "post_user", p.user,
                "post_time", FMT.format(p.t), "post_title", p.title, "post_content", p.content, "post_count", p.count));
        return out;
    }

    private Object addComment(Form f) {
        User u = byId(f.get("comment_user"));
        Post p = post(f.num("comment_post", 0));
        check(!f.get("comment_content").isEmpty(), "请输入评论内容");
        Comment c = new Comment();
        c.id = s.comments.size() + 1; c.post = p.id; c.user = u.id; c.content = f.get("comment_content");
        c.t = LocalDateTime.now().withNano(0);
        s.comments.add(c);
        return map("user_icon", u.icon, "comment", map("comment_id", c.id, "comment_post", c.post, "comment_user", c.user,
                "comment_content", c.content, "comment_time", FMT.format(c.t)));
    }

    private Object userComments(User u, Form f) {
        return page(f, newest(s.comments.stream().filter(c -> c.user == u.id)), c -> map("comment_id", c.id, "comment_post", c.post,
                "post_title", post(c.post).title, "comment_content", c.content, "comment_time", FMT.format(c.t)));
    }

    private Object caseDetails(Form f) {
        int id = f.num("cases_id", 0);
        Case c = s.cases.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail("案例不存在"));
        return map("cases_id", c.id, "cases_title", c.title, "cases_time", FMT.format(c.t), "cases_content", c.content, "cases_result", c.result);
    }
}
