/*
 * Stand-in for the app's API server: a small working replacement, not the real service.
 * This file answers what can be booked and what users say about it: hospitals, departments,
 * nurses and nurse groups (Hospital), home services (Therapist, Accompany), comments (Comment)
 * and favourites (Collect).
 */
package apistub;

import apistub.ApiServer.Refused;
import apistub.ApiServer.Reply;
import apistub.ApiServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static apistub.AccountApi.map;

final class CatalogApi {
    private final Store s;

    CatalogApi(Store s) {
        this.s = s;
    }

    void register(ApiServer api) {
        api.route("Hospital/searchHospital", this::searchHospital);
        api.route("Hospital/department", r -> departments(r, true));
        api.route("Hospital/departmentOrder", r -> departments(r, false));
        api.route("Hospital/searchOneToOne", this::searchOneToOne);
        api.route("Hospital/nurseDetail", this::nurseDetail);
        api.route("Hospital/nurseGroupDetail", this::groupDetail);
        api.route("Therapist/index", r -> services(r, s.seed.therapists, 3));
        api.route("Accompany/index", r -> services(r, s.seed.companions, 4));
        api.route("Therapist/detail", r -> serviceDetail(r, 3));
        api.route("Accompany/detail", r -> serviceDetail(r, 4));
        api.route("Comment/index", this::comments);
        api.route("Comment/handle", this::comment);
        api.route("Collect/add", this::collectAdd);
        api.route("Collect/delete", this::collectDelete);
        api.route("Collect/index", this::collects);
    }

    // ---- look-ups that refuse unknown ids ----

    private Seed.Hospital hospital(int id) {
        Seed.Hospital h = s.seed.hospital(id);
        if (h == null) throw new Refused("医院不存在");
        return h;
    }

    private Seed.Nurse nurse(int id) {
        Seed.Nurse n = s.seed.nurse(id);
        if (n == null) throw new Refused("护理员不存在");
        return n;
    }

    Seed.HomeService service(int type, int id) {
        Seed.HomeService sv = type == 3 ? s.seed.therapist(id) : s.seed.companion(id);
        if (sv == null) throw new Refused("服务不存在");
        return sv;
    }

    /** Checks that a nurse (1), group (2), therapist (3) or companion service (4) exists. */
    private void item(int type, int id) {
        if (type == 1) nurse(id);
        else if (type == 2) {
            if (s.seed.group(id) == null) throw new Refused("护理组不存在");
        } else if (type == 3 || type == 4) service(type, id);
        else throw new Refused("类型错误");
    }

    // ---- Hospital ----

    private Reply searchHospital(Req r) {
        String keyword = r.p("keyword");
        int city = r.i("city", -1);
        List<Object> list = new ArrayList<>();
        for (Seed.Hospital h : s.seed.hospitals) {
            if (h.city == city && h.name.contains(keyword)) list.add(map("id", String.valueOf(h.id), "name", h.name));
        }
        return ApiServer.ok(Store.page(list, r));
    }

    /** withGroup: only the departments that have a nurse group (Hospital/department). */
    private Reply departments(Req r, boolean withGroup) {
        Seed.Hospital h = hospital(r.i("id", -1));
        List<Object> list = new ArrayList<>();
        for (Seed.Department d : h.departments) {
            if (!withGroup || s.seed.groupOf(h.id, d.id) != null) list.add(map("id", d.id, "name", d.name));
        }
        return ApiServer.ok(list);
    }

    private Reply searchOneToOne(Req r) {
        Seed.Hospital h = hospital(r.i("hid", -1));
        String sex = r.p("sex");
        boolean freeOnly = r.p("status").equals("1");
        List<Seed.Nurse> found = new ArrayList<>();
        for (Seed.Nurse n : s.seed.nurses) {
            if (n.hid != h.id) continue;
            if ((sex.equals("1") || sex.equals("2")) && n.sex != Integer.parseInt(sex)) continue;
            if (freeOnly && n.busy) continue;
            found.add(n);
        }
        Comparator<Seed.Nurse> by = r.p("sort").equals("1")
                ? Comparator.comparingDouble(n -> n.all_day_price)
                : Comparator.comparingDouble(n -> n.star);
        if (r.p("is_desc").equals("1")) by = by.reversed();
        found.sort(by.thenComparingInt(n -> n.id));
        List<Object> list = new ArrayList<>();
        for (Seed.Nurse n : found) {
            Map<String, Object> m = nurseBean(n.nickname, s.itemThumb(1, n.id), n.star, n.age, n.seniority, n.sex, n.validated);
            m.put("id", n.id);
            m.put("price", Store.money(n.all_day_price));
            m.put("is_busy", n.busy);
            list.add(m);
        }
        return ApiServer.ok(Store.page(list, r));
    }

    /** NurseBean keys. */
    private static Map<String, Object> nurseBean(String nickname, String thumb, double star, int age, int seniority, int sex, boolean validated) {
        return map("nickname", nickname, "thumb", thumb, "star", Store.star(star), "age", String.valueOf(age),
                "seniority", String.valueOf(seniority), "sex", sex, "is_validated", validated);
    }

    /** is_collect, collect_id, comment_num, comment_avg, comment_avg_star of an item. */
    private void social(Map<String, Object> m, Req r, int type, int id) {
        Store.Collect c = s.collectOf(s.userOrNull(r), type, id);
        m.put("is_collect", c != null);
        m.put("collect_id", c == null ? 0 : c.id);
        int avg = s.commentAvg(type, id);
        m.put("comment_num", s.commentsOf(type, id).size());
        m.put("comment_avg", avg);
        m.put("comment_avg_star", avg);
    }

    private Reply nurseDetail(Req r) {
        Seed.Nurse n = nurse(r.i("id", -1));
        Seed.Hospital h = s.seed.hospital(n.hid);
        Seed.Department d = s.seed.department(h, n.did);
        int done = 0;
        for (Store.Order o : s.orders) if (o.type == 1 && o.itemId == n.id && s.status(o) == 3) done++;
        Map<String, Object> m = map("id", String.valueOf(n.id), "hid", String.valueOf(n.hid), "did", String.valueOf(n.did),
                "nickname", n.nickname, "thumb", s.itemThumb(1, n.id), "star", Store.star(n.star),
                "price", Store.money(n.all_day_price), "introduce", n.introduce, "birth_place", n.birth_place,
                "service", n.service, "hospital", h == null ? "" : h.name, "department", d == null ? "" : d.name,
                "sex", n.sex, "age", n.age, "seniority", n.seniority, "is_busy", n.busy,
                "service_volume", String.valueOf(n.service_volume + done),
                "identify_available", n.identify, "entry_available", n.entry, "train_available", n.train);
        social(m, r, 1, n.id);
        return ApiServer.ok(m);
    }

    private Reply groupDetail(Req r) {
        Seed.Hospital h = hospital(r.i("hid", -1));
        Seed.Group g = s.seed.groupOf(h.id, r.i("did", -1));
        if (g == null) throw new Refused("该科室暂无护理组");
        List<Object> members = new ArrayList<>();
        for (int i = 0; i < g.members.size(); i++) {
            Seed.Member mb = g.members.get(i);
            members.add(nurseBean(mb.nickname, s.seedThumb("member-" + g.id + "-" + i), mb.star, mb.age, mb.seniority, mb.sex, mb.validated));
        }
        Seed.Department d = s.seed.department(h, g.did);
        Map<String, Object> m = map("id", String.valueOf(g.id), "hid", String.valueOf(g.hid), "did", String.valueOf(g.did),
                "name", g.name, "department", d == null ? "" : d.name, "hospital", h.name,
                "thumb", s.itemThumb(2, g.id), "star", Store.star(g.star), "price", Store.money(g.all_day_price),
                "introduce", g.introduce, "service", g.service, "nurse", members,
                "identify_available", g.identify, "entry_available", g.entry, "train_available", g.train);
        social(m, r, 2, g.id);
        return ApiServer.ok(m);
    }

    // ---- Therapist, Accompany ----

    private Reply services(Req r, List<Seed.HomeService> all, int type) {
        int city = r.i("cityid", -1);
        List<Object> list = new ArrayList<>();
        for (Seed.HomeService sv : all) {
            if (sv.city == city) list.add(map("id", String.valueOf(sv.id), "name", sv.name,
                    "introduce", sv.introduce, "thumb", s.itemThumb(type, sv.id)));
        }
        return ApiServer.ok(list);
    }

    private Reply serviceDetail(Req r, int type) {
        Seed.HomeService sv = service(type, r.i("id", -1));
        Map<String, Object> m = map("id", String.valueOf(sv.id), "name", sv.name, "introduce", sv.introduce,
                "thumb", s.itemThumb(type, sv.id), "star", Store.star(sv.star), "service", sv.service,
                "promise", sv.promise, "price", sv.meal.isEmpty() ? "0.00" : Store.money(sv.meal.get(0).price));
        social(m, r, type, sv.id);
        return ApiServer.ok(m);
    }

    // ---- Comment ----

    private Reply comments(Req r) {
        int type = r.i("type", -1);
        int id = r.i("id", -1);
        item(type, id);
        List<Object> list = new ArrayList<>();
        for (Store.Comment c : s.commentsOf(type, id)) {
            list.add(map("nickname", c.nickname, "content", c.content,
                    "time", Store.text(c.time, "yyyy-MM-dd HH:mm"), "thumb", s.commentThumb(c)));
        }
        return ApiServer.ok(Store.page(list, r));
    }

    private static double rating(Req r, String name) {
        return Math.max(0, Math.min(5, Store.num(r.p(name), 5)));
    }

    private Reply comment(Req r) {
        Store.User u = s.user(r);
        Store.Order o = s.order(u, r.p("appointment_id"));
        if (s.status(o) != 3) throw new Refused("服务完成后才能评价");
        if (o.commented) throw new Refused("该订单已评价");
        String content = r.p("content");
        if (content.isEmpty()) throw new Refused("请填写评价内容");
        Store.Comment c = new Store.Comment();
        c.type = o.type == 5 ? 3 : o.type == 6 ? 4 : o.type;
        c.itemId = o.itemId;
        boolean anonymous = r.p("is_anonymous").equals("1");
        c.nickname = anonymous ? mask(u.nickname) : u.nickname;
        c.thumb = anonymous ? "" : s.uploadThumb(u.imageId);
        c.content = content;
        c.time = s.now();
        c.stars = (rating(r, "service") + rating(r, "manner") + rating(r, "communicate")) / 3;
        s.comments.add(c);
        o.commented = true;
        return ApiServer.ok("评论成功", "");
    }

    /** "用户5678" → "用***8" */
    static String mask(String name) {
        if (name == null || name.length() < 2) return "匿名用户";
        return name.charAt(0) + "***" + name.charAt(name.length() - 1);
    }

    // ---- Collect ----

    private Reply collectAdd(Req r) {
        Store.User u = s.user(r);
        int type = r.i("type", -1);
        int id = r.i("id", -1);
        item(type, id);
        Store.Collect c = s.collectOf(u, type, id);
        if (c == null) {
            c = new Store.Collect();
            c.id = s.nextId();
            c.userId = u.id;
            c.type = type;
            c.itemId = id;
            s.collects.add(c);
        }
        return ApiServer.ok("收藏成功", map("collect_id", c.id));
    }

    private Reply collectDelete(Req r) {
        Store.User u = s.user(r);
        int id = r.i("id", -1);
        for (Store.Collect c : s.collects) {
            if (c.id == id && c.userId == u.id) {
                s.collects.remove(c);
                return ApiServer.ok("取消收藏", "");
            }
        }
        throw new Refused("收藏不存在");
    }

    private Reply collects(Req r) {
        Store.User u = s.user(r);
        List<Object> list = new ArrayList<>();
        for (int i = s.collects.size() - 1; i >= 0; i--) {
            Store.Collect c = s.collects.get(i);
            if (c.userId == u.id) list.add(map("type", c.type, "msg", collectMsg(c)));
        }
        return ApiServer.ok(Store.page(list, r));
    }

    private Map<String, Object> collectMsg(Store.Collect c) {
        Map<String, Object> m = map("id", c.itemId, "did", "", "hid", "", "title", "", "thumb", s.itemThumb(c.type, c.itemId),
                "star", 0, "price", "", "hospital", "", "age", "", "seniority", "", "sex", 0);
        if (c.type == 1) {
            Seed.Nurse n = s.seed.nurse(c.itemId);
            Seed.Hospital h = s.seed.hospital(n.hid);
            m.putAll(map("did", String.valueOf(n.did), "hid", String.valueOf(n.hid), "title", n.nickname,
                    "star", (int) Math.round(n.star), "price", Store.money(n.all_day_price), "hospital", h == null ? "" : h.name,
                    "age", String.valueOf(n.age), "seniority", String.valueOf(n.seniority), "sex", n.sex));
        } else if (c.type == 2) {
            Seed.Group g = s.seed.group(c.itemId);
            Seed.Hospital h = s.seed.hospital(g.hid);
            m.putAll(map("did", String.valueOf(g.did), "hid", String.valueOf(g.hid), "title", g.name,
                    "star", (int) Math.round(g.star), "price", Store.money(g.all_day_price), "hospital", h == null ? "" : h.name));
        } else {
            Seed.HomeService sv = c.type == 3 ? s.seed.therapist(c.itemId) : s.seed.companion(c.itemId);
            Seed.City city = s.seed.city(sv.city);
            m.putAll(map("title", sv.name, "star", (int) Math.round(sv.star),
                    "price", sv.meal.isEmpty() ? "0.00" : Store.money(sv.meal.get(0).price), "hospital", city == null ? "" : city.name));
        }
        return m;
    }
}
