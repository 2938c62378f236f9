/*
 * Stand-in for the app's API server: a small working replacement, not the real service.
 * This file holds its in-memory state (users, codes, contacts, collections, coupons, orders,
 * comments, images, charges), its clock and the helpers the handlers share.
 */
package apistub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

/** All state of a running stand-in. Handlers run one at a time (ApiServer locks on it). */
final class Store {
    static final TimeZone CHINA = TimeZone.getTimeZone("GMT+08:00");
    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    static final long CODE_VALID_MILLIS = 10 * 60_000L;

    static final class User {
        int id;
        String mobile = "";
        String email = "";
        String password;   // the MD5 hex the app sends
        String nickname = "";
        String address = "";
        int sex = 1;
        String imageId = "";
    }

    static final class Code {
        String code;
        long expires;      // server clock, millis
    }

    static final class Contact {
        int id;
        int userId;
        String name = "", mobile = "", relation = "", thumbId = "", city = "", district = "", detail = "";
        int sex = 1;
    }

    static final class Collect {
        int id;
        int userId;
        int type;          // 1 nurse, 2 group, 3 therapist service, 4 companion service
        int itemId;
    }

    static final class UserCoupon {
        String sn;
        int couponId;
        int userId;
        boolean used;
        long received;     // server clock, millis
    }

    static final class Comment {
        int type;
        int itemId;
        String nickname;
        String thumb;      // URL or ""
        String content;
        long time;         // millis
        double stars;      // mean of the three ratings
    }

    /** An order; its state and sums are derived from these fields and the clock. */
    static final class Order {
        String id;         // appointment_id
        int userId;
        int type;          // 1 nurse, 2 group, 3 therapist, 4 companion, 5/6 assessments
        int itemId;
        long start;        // Unix seconds
        long created;      // millis
        String contacts, mobile, address;
        boolean needsConfirm;   // pay-after or assessment: status 0 until postpaidConfirm
        boolean cancelled, deleted, commented;
        int dayType;       // 2 all day, 1 half day (types 1/2)
        int day;           // booked days (types 1/2/4); 0 = billed by the actual days
        String mealId = "";
        double pDay, pHalf, pHour, mealPrice;
        int mealHours;
        String name, thumb, mealName = "";
        int payment;       // 0 none, 1 支付宝, 2 微信, 3 银联, 4 现金
        boolean paid, refunding;
        String orderSn = "";
        double discount;
    }

    static final class Charge {
        String id;
        String orderId;
        String channel;
        String couponSn;
        long amount;       // fen
    }

    final Seed seed;
    private final ApiServer server;
    final Random random = new Random();
    long offsetMillis;

    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, Integer> seedImages = new LinkedHashMap<>();
    final List<Contact> contacts = new ArrayList<>();
    final List<Collect> collects = new ArrayList<>();
    final List<UserCoupon> userCoupons = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Charge> charges = new HashMap<>();
    private int nextId = 1;

    Store(Seed seed, ApiServer server) {
        this.seed = seed;
        this.server = server;
        for (Seed.Slide s : seed.slides) seedImage("slide-" + s.id);
        for (Seed.Nurse n : seed.nurses) seedImage("nurse-" + n.id);
        for (Seed.Group g : seed.groups) {
            seedImage("group-" + g.id);
            for (int i = 0; i < g.members.size(); i++) seedImage("member-" + g.id + "-" + i);
        }
        for (Seed.HomeService s : seed.therapists) seedImage("therapist-" + s.id);
        for (Seed.HomeService s : seed.companions) seedImage("companion-" + s.id);
        int n = 0;
        for (Seed.Comment c : seed.comments) {
            Comment k = new Comment();
            k.type = c.type;
            k.itemId = c.id;
            k.nickname = c.nickname;
            k.thumb = seedImage("commenter-" + (n++));
            k.content = c.content;
            k.time = parseTime(c.time);
            k.stars = (c.service + c.manner + c.communicate) / 3;
            comments.add(k);
        }
    }

    int nextId() {
        return nextId++;
    }

    // ---- clock and texts ----

    long now() {
        return System.currentTimeMillis() + offsetMillis;
    }

    long nowSec() {
        return now() / 1000;
    }

    static String text(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(CHINA);
        return f.format(millis);
    }

    static long parseTime(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        f.setTimeZone(CHINA);
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Hour of day 0..23 of a Unix-seconds time, in China time (as util/AipeihuTime reads it). */
    static int hourOf(long sec) {
        Calendar c = Calendar.getInstance(CHINA);
        c.setTimeInMillis(sec * 1000);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** Midnight (China time) of the server's today, in millis. */
    long todayMidnight() {
        Calendar c = Calendar.getInstance(CHINA);
        c.setTimeInMillis(now());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double num(String s, double dflt) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** A star value as numeric text ("4.5"). */
    static String star(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    // ---- images ----

    private String seedImage(String key) {
        if (!seedImages.containsKey(key)) seedImages.put(key, seedImages.size());
        return key;
    }

    /** URL of a seed item's picture. */
    String seedThumb(String key) {
        return seedImages.containsKey(key) ? server.base() + "Image/seed/" + key + ".png" : "";
    }

    /** URL of a nurse (1), nurse group (2), therapist service (3) or companion service (4) picture. */
    String itemThumb(int type, int id) {
        String[] kinds = {"", "nurse-", "group-", "therapist-", "companion-"};
        return type >= 1 && type <= 4 ? seedThumb(kinds[type] + id) : "";
    }

    /** A URL of this server, e.g. url("Index/slidePage?id=1"). */
    String url(String route) {
        return server.base() + route;
    }

    /** URL of an uploaded picture, "" for none. */
    String uploadThumb(String imageId) {
        return imageId == null || imageId.isEmpty() ? "" : server.base() + "Image/upload/" + imageId;
    }

    /** A comment's thumb is a seed key, an uploaded picture's URL or "". */
    String commentThumb(Comment c) {
        return seedImages.containsKey(c.thumb) ? seedThumb(c.thumb) : c.thumb;
    }

    // ---- users, tokens and codes ----

    static boolean validAccount(String account) {
        return MOBILE.matcher(account).matches() || EMAIL.matcher(account).matches();
    }

    User userByAccount(String account) {
        for (User u : users) {
            if (!account.isEmpty() && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email))) return u;
        }
        return null;
    }

    /** The user of the request's token, or a refusal "请先登录". */
    User user(ApiServer.Req req) {
        User u = tokens.get(req.p("token"));
        if (u == null) throw new ApiServer.Refused(401, "请先登录");
        return u;
    }

    /** The user of the token, or null (token "" or unknown). */
    User userOrNull(ApiServer.Req req) {
        return tokens.get(req.p("token"));
    }

    String newToken(User u) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        tokens.put(sb.toString(), u);
        return sb.toString();
    }

    /** "Sends" a fresh 6-digit code to the account: printed on standard output. */
    void sendCode(String account) {
        Code c = new Code();
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        c.expires = now() + CODE_VALID_MILLIS;
        codes.put(account, c);
        lastCodes.put(account, c.code);
        System.out.println("验证码 " + account + ": " + c.code);
    }

    /** Checks and uses up the account's code, or refuses. */
    void useCode(String account, String code) {
        Code c = codes.get(account);
        if (code.isEmpty()) throw new ApiServer.Refused("请输入验证码");
        if (c == null) throw new ApiServer.Refused("请先获取验证码");
        if (now() > c.expires) {
            codes.remove(account);
            throw new ApiServer.Refused("验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) throw new ApiServer.Refused("验证码错误");
        codes.remove(account);
    }

    // ---- comments and collections ----

    List<Comment> commentsOf(int type, int itemId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.type == type && c.itemId == itemId) list.add(c);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** Rounded mean star of an item's comments (0 without comments). */
    int commentAvg(int type, int itemId) {
        List<Comment> list = commentsOf(type, itemId);
        if (list.isEmpty()) return 0;
        double sum = 0;
        for (Comment c : list) sum += c.stars;
        return (int) Math.round(sum / list.size());
    }

    Collect collectOf(User u, int type, int itemId) {
        if (u == null) return null;
        for (Collect c : collects) if (c.userId == u.id && c.type == type && c.itemId == itemId) return c;
        return null;
    }

    // ---- orders: state, time and sums ----

    /** Service time in seconds. */
    static long duration(Order o) {
        switch (o.type) {
            case 1:
            case 2:
                return Math.max(o.day, 1) * (o.dayType == 2 ? 24 : 12) * 3600L;
            case 3:
                return (o.mealHours > 0 ? o.mealHours : 24) * 3600L;
            case 4:
                return Math.max(o.day, 1) * 24 * 3600L;
            default:
                return 2 * 3600L;
        }
    }

    /** StateConstants: -1 cancelled, 0 待确认, 1 待服务, 2 进行中, 3 已完成. */
    int status(Order o) {
        if (o.cancelled) return -1;
        if (o.needsConfirm) return 0;
        long now = nowSec();
        if (now < o.start) return 1;
        if (now < o.start + duration(o)) return 2;
        return 3;
    }

    /** OrderStateConstants: 0 未付款, 1 已退款, 2 退款中, 3 已付款. */
    static int orderStatus(Order o) {
        if (o.refunding) return 2;
        return o.paid ? 3 : 0;
    }

    /**
     * The order's sum before any coupon, computed as the booking screens compute their total.
     * Booked for the actual days (day 0): 0 until finished, then one day's price.
     */
    double total(Order o) {
        int days = o.day;
        if (days == 0 && (o.type == 1 || o.type == 2 || o.type == 4)) {
            if (status(o) != 3) return 0;
            days = 1;
        }
        switch (o.type) {
            case 1:
            case 2:
                return hospitalPrice(o.start, o.dayType == 2, days, o.pDay, o.pHalf, o.pHour);
            case 3:
                return o.mealPrice;
            case 4:
                return days * o.mealPrice;
            default:
                return 0;
        }
    }

    /** What is (or was) to pay: the total less the coupon used with the payment. */
    double paySum(Order o) {
        return Math.max(0, total(o) - o.discount);
    }

    /**
     * calculatorPrice of AppointmentNurseActivity / AppointmentGroupActivity: a start at 8:00 or
     * 20:00 bills whole units; any other hour bills the first part by the hour (to 8:00 next
     * morning for all day, to 20:00 for half day) and the other days whole.
     */
    static double hospitalPrice(long start, boolean allDay, int days, double day, double half, double hour) {
        if (days == 0) return 0;
        int h = hourOf(start);
        if (h == 8 || h == 20) return days * (allDay ? day : half);
        return allDay ? (24 - h + 8) * hour + (days - 1) * day : (20 - h) * hour + (days - 1) * half;
    }

    Order order(User u, String appointmentId) {
        for (Order o : orders) {
            if (o.id.equals(appointmentId) && o.userId == u.id && !o.deleted) return o;
        }
        throw new ApiServer.Refused("订单不存在");
    }

    /** True when that item already has an order (not cancelled) starting at that time. */
    boolean booked(int type, int itemId, long start) {
        for (Order o : orders) {
            if (o.type == type && o.itemId == itemId && o.start == start && !o.cancelled) return true;
        }
        return false;
    }

    /**
     * Three days (today, tomorrow, the day after, China time) of 13 hourly slots 08:00..20:00.
     * is_subscribed = the slot can be picked: not past and not booked for that item.
     */
    List<Map<String, Object>> timeTable(int type, int itemId) {
        List<Map<String, Object>> days = new ArrayList<>();
        long midnight = todayMidnight();
        long now = nowSec();
        for (int d = 0; d < 3; d++) {
            long dayStart = midnight + d * 24 * 3600_000L;
            List<Map<String, Object>> slots = new ArrayList<>();
            for (int h = 8; h <= 20; h++) {
                long ts = dayStart / 1000 + h * 3600L;
                Map<String, Object> slot = new LinkedHashMap<>();
                slot.put("hour", String.format(Locale.ROOT, "%02d:00", h));
                slot.put("is_checked", false);
                slot.put("is_subscribed", ts > now && !booked(type, itemId, ts));
                slot.put("timestamp", ts);
                slots.add(slot);
            }
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("date", text(dayStart, "M月d日"));
            day.put("time_table", slots);
            days.add(day);
        }
        return days;
    }

    /** One page (1-based) of a list; length defaults to 10. */
    static <T> List<T> page(List<T> all, ApiServer.Req req) {
        int page = Math.max(1, req.i("page", 1));
        int length = Math.max(1, req.i("length", 10));
        int from = (page - 1) * length;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + length)));
    }
}
