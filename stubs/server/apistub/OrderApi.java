/*
 * Stand-in for the app's API server: a small working replacement, not the real service.
 * This file answers bookings and orders (Appointment), coupons (Coupon) and payments (Order,
 * Payment). Payments follow Ping++'s shape: a charge is made for an order, and the order is paid
 * only when Payment/notify reports that charge as paid.
 */
package apistub;

import apistub.ApiServer.Refused;
import apistub.ApiServer.Reply;
import apistub.ApiServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apistub.AccountApi.map;

final class OrderApi {
    private static final String TIME = "yyyy-MM-dd HH:mm";
    private final Store s;

    OrderApi(Store s) {
        this.s = s;
    }

    void register(ApiServer api) {
        api.route("Appointment/nurse", this::nurseForm);
        api.route("Appointment/group", this::groupForm);
        api.route("Appointment/therapist", r -> homeForm(r, 3));
        api.route("Appointment/accompany", r -> homeForm(r, 4));
        api.route("Appointment/evaluate", this::assessForm);
        api.route("Appointment/date", this::bookHospital);
        api.route("Appointment/homeDate", this::bookHome);
        api.route("Appointment/evaluateDate", this::bookAssessment);
        api.route("Appointment/order", this::orders);
        api.route("Appointment/orderDetail", r -> ApiServer.ok(orderBean(s.order(s.user(r), r.p("appointment_id")))));
        api.route("Appointment/cancel", this::cancel);
        api.route("Appointment/delete", this::delete);
        api.route("Appointment/postpaidConfirm", this::confirm);

        api.route("Coupon/index", this::plaza);
        api.route("Coupon/receive", this::receive);
        api.route("Coupon/myCoupon", this::myCoupons);
        api.route("Coupon/chkCoupon", this::checkCoupon);

        api.route("Order/prepayAppointment", r -> charge(r, true));
        api.route("Order/postpaid", r -> charge(r, false));
        api.route("Payment/notify", this::notifyPaid);
        api.route("Payment/offline", this::offline);
    }

    // ---- booking forms (GET) ----

    private Seed.Nurse nurse(Req r) {
        Seed.Nurse n = s.seed.nurse(r.i("id", -1));
        if (n == null) throw new Refused("护理员不存在");
        return n;
    }

    private Seed.Group group(Req r) {
        Seed.Group g = s.seed.group(r.i("id", -1));
        if (g == null) throw new Refused("护理组不存在");
        return g;
    }

    private Seed.HomeService service(int type, int id) {
        Seed.HomeService sv = type == 3 ? s.seed.therapist(id) : s.seed.companion(id);
        if (sv == null) throw new Refused("服务不存在");
        return sv;
    }

    private Reply nurseForm(Req r) {
        Seed.Nurse n = nurse(r);
        return ApiServer.ok(map("id", String.valueOf(n.id), "hid", String.valueOf(n.hid), "did", String.valueOf(n.did),
                "thumb", s.itemThumb(1, n.id), "nickname", n.nickname, "star", n.star,
                "age", String.valueOf(n.age), "seniority", String.valueOf(n.seniority), "sex", n.sex,
                "all_day_price", n.all_day_price, "half_day_price", n.half_day_price, "hour_price", n.hour_price,
                "time_table", s.timeTable(1, n.id)));
    }

    private Reply groupForm(Req r) {
        Seed.Group g = group(r);
        Seed.Hospital h = s.seed.hospital(g.hid);
        Seed.Department d = s.seed.department(h, g.did);
        return ApiServer.ok(map("id", String.valueOf(g.id), "thumb", s.itemThumb(2, g.id),
                "department", d == null ? g.name : d.name, "hospital", h == null ? "" : h.name, "star", g.star,
                "all_day_price", g.all_day_price, "half_day_price", g.half_day_price, "hour_price", g.hour_price,
                "time_table", s.timeTable(2, g.id)));
    }

    private Reply homeForm(Req r, int type) {
        Seed.HomeService sv = service(type, r.i("id", -1));
        List<Object> meals = new ArrayList<>();
        for (Seed.Meal m : sv.meal) {
            meals.add(map("id", m.id, "name", m.name, "introduce", m.introduce, "price", m.price));
        }
        Map<String, Object> m = map("id", String.valueOf(sv.id), "name", sv.name, "thumb", s.itemThumb(type, sv.id),
                "star", sv.star, "timetable", s.timeTable(type, sv.id), "meal", meals);
        return ApiServer.ok(m);
    }

    private Reply assessForm(Req r) {
        int type = r.i("service_type", -1);
        if (type != 5 && type != 6) throw new Refused("服务类型错误");
        Seed.HomeService sv = service(type - 2, r.i("id", -1));
        return ApiServer.ok(map("id", String.valueOf(sv.id), "name", sv.name, "thumb", s.itemThumb(type - 2, sv.id),
                "service", sv.assess, "timetable", s.timeTable(type, sv.id)));
    }

    // ---- submits (POST) ----

    /** A new order of the user with the fields every submit checks: time, name and mobile. */
    private Store.Order newOrder(Req r, Store.User u, int type, int itemId) {
        if (r.p("time").isEmpty()) throw new Refused("请选择预约时间");
        long start;
        try {
            start = Long.parseLong(r.p("time"));
        } catch (NumberFormatException e) {
            throw new Refused("预约时间不正确");
        }
        if (start <= s.nowSec()) throw new Refused("预约时间已过，请重新选择");
        if (r.p("name").isEmpty()) throw new Refused("请填写联系人姓名");
        if (r.p("mobile").isEmpty()) throw new Refused("请填写联系电话");
        if (s.booked(type, itemId, start)) throw new Refused("该时段已被预约，请选择其他时间");
        Store.Order o = new Store.Order();
        o.userId = u.id;
        o.type = type;
        o.itemId = itemId;
        o.start = start;
        o.created = s.now();
        o.contacts = r.p("name");
        o.mobile = r.p("mobile");
        return o;
    }

    private static boolean payAfter(Req r) {
        String t = r.p("pay_type");
        if (!t.equals("1") && !t.equals("2")) throw new Refused("请选择支付方式");
        return t.equals("2");
    }

    private static int days(Req r, int max) {
        int d = r.i("day", -1);
        if (d < 0 || d > max) throw new Refused("服务天数不正确");
        return d;
    }

    /** Gives the order its id (appointment_id) and keeps it. */
    private Store.Order save(Store.Order o) {
        o.id = String.valueOf(100000 + s.nextId());
        s.orders.add(o);
        return o;
    }

    /** Appointment/date: a one-to-one nurse (service_type 1) or a nurse group (2) in hospital. */
    private Reply bookHospital(Req r) {
        Store.User u = s.user(r);
        int type = r.i("service_type", -1);
        if (type != 1 && type != 2) throw new Refused("服务类型错误");
        String bed = r.p("bed_no");
        Seed.Hospital h;
        Seed.Department d;
        Store.Order o;
        if (type == 1) {
            Seed.Nurse n = nurse(r);
            if (n.busy) throw new Refused("护理员忙，暂不可预约");
            h = s.seed.hospital(n.hid);
            d = s.seed.department(h, r.i("did", -1));
            o = newOrder(r, u, 1, n.id);
            o.name = n.nickname;
            o.pDay = n.all_day_price;
            o.pHalf = n.half_day_price;
            o.pHour = n.hour_price;
        } else {
            Seed.Group g = group(r);
            h = s.seed.hospital(g.hid);
            d = s.seed.department(h, g.did);
            o = newOrder(r, u, 2, g.id);
            o.name = g.name;
            o.pDay = g.all_day_price;
            o.pHalf = g.half_day_price;
            o.pHour = g.hour_price;
        }
        if (bed.isEmpty()) throw new Refused("请填写床号");
        o.dayType = r.p("day_type").equals("1") ? 1 : 2;
        o.day = days(r, 30);
        o.needsConfirm = payAfter(r);
        if (o.day == 0 && !o.needsConfirm) throw new Refused("按实际天数计费的订单请选择服务后支付");
        o.address = (h == null ? "" : h.name) + (d == null ? "" : d.name) + bed;
        return ApiServer.ok("预约成功", submitBean(save(o)));
    }

    /** The address text of a home service: city, district and the detail line. */
    private String homeAddress(Req r, Seed.HomeService sv) {
        String detail = r.p("address");
        if (detail.isEmpty()) throw new Refused("请选择服务地址");
        Seed.City city = s.seed.city(sv.city);
        if (!r.p("district").isEmpty()) {
            Seed.District d = s.seed.district(r.i("district", -1));
            if (d == null) throw new Refused("地区不存在");
            city = s.seed.cityOfDistrict(d.id);
            return city.name + d.name + detail;
        }
        return (city == null ? "" : city.name) + detail;
    }

    /** Appointment/homeDate: a therapist (service_type 3) or companion (4) service at home. */
    private Reply bookHome(Req r) {
        Store.User u = s.user(r);
        int type = r.i("service_type", -1);
        if (type != 3 && type != 4) throw new Refused("服务类型错误");
        Seed.HomeService sv = service(type, r.i("id", -1));
        Seed.Meal meal = Seed.meal(sv, r.p("meal"));
        if (meal == null) throw new Refused("请选择服务套餐");
        Store.Order o = newOrder(r, u, type, sv.id);
        o.address = homeAddress(r, sv);
        o.name = sv.name;
        o.mealId = meal.id;
        o.mealName = meal.name;
        o.mealPrice = meal.price;
        o.mealHours = meal.hours;
        o.day = type == 4 ? days(r, 30) : 1;
        o.needsConfirm = payAfter(r);
        if (o.day == 0 && !o.needsConfirm) throw new Refused("按实际天数计费的订单请选择服务后支付");
        return ApiServer.ok("预约成功", submitBean(save(o)));
    }

    /** Appointment/evaluateDate: a free assessment (5 therapist, 6 companion), confirmed later. */
    private Reply bookAssessment(Req r) {
        Store.User u = s.user(r);
        int type = r.i("service_type", -1);
        if (type != 5 && type != 6) throw new Refused("服务类型错误");
        Seed.HomeService sv = service(type - 2, r.i("id", -1));
        Store.Order o = newOrder(r, u, type, sv.id);
        o.address = homeAddress(r, sv);
        o.name = sv.name;
        o.needsConfirm = true;
        return ApiServer.ok("预约成功", submitBean(save(o)));
    }

    // ---- orders ----

    private String serviceDesc(Store.Order o) {
        String days = o.day > 0 ? " x" + o.day + "天" : s.status(o) == 3 ? " x1天（按实际天数）" : " x实际天数";
        switch (o.type) {
            case 1:
            case 2:
                return (o.dayType == 2 ? "全天" : "半天") + days;
            case 3:
                return o.mealName;
            case 4:
                return o.mealName + days;
            case 5:
                return "康复评估（免费）";
            default:
                return "陪护评估（免费）";
        }
    }

    /** OrderDetailBean / OrderListBean keys (time = when it was ordered). */
    Map<String, Object> orderBean(Store.Order o) {
        int status = s.status(o);
        String price = o.type <= 2 ? Store.money(o.dayType == 2 ? o.pDay : o.pHalf) : o.type <= 4 ? Store.money(o.mealPrice) : "0.00";
        return map("appointment_id", o.id, "name", o.name, "thumb", s.itemThumb(o.type > 4 ? o.type - 2 : o.type, o.itemId),
                "service_desc", serviceDesc(o), "price", price, "pay_sum", Store.money(s.paySum(o)),
                "start", Store.text(o.start * 1000, TIME), "end", Store.text((o.start + Store.duration(o)) * 1000, TIME),
                "time", Store.text(o.created, TIME), "contacts", o.contacts, "mobile", o.mobile, "address", o.address,
                "service_type", o.type, "service_category", o.type <= 2 ? 1 : 2, "service_type_id", String.valueOf(o.itemId),
                "status", status, "order_status", Store.orderStatus(o), "payment", o.payment, "order_sn", o.orderSn,
                "is_commented", o.commented, "is_cancelable", status == 0 || status == 1, "day", String.valueOf(o.day));
    }

    /** What the order-submit screens show: their "time" line is the booked start. */
    private Map<String, Object> submitBean(Store.Order o) {
        Map<String, Object> m = orderBean(o);
        m.put("time", m.get("start"));
        return m;
    }

    private Reply orders(Req r) {
        Store.User u = s.user(r);
        int want = r.i("status", 0);
        List<Object> list = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            Store.Order o = s.orders.get(i);
            if (o.userId != u.id || o.deleted) continue;
            if (want >= 1 && want <= 3 && s.status(o) != want) continue;
            list.add(orderBean(o));
        }
        return ApiServer.ok(Store.page(list, r));
    }

    private Reply cancel(Req r) {
        Store.Order o = s.order(s.user(r), r.p("appointment_id"));
        int status = s.status(o);
        if (status != 0 && status != 1) throw new Refused("订单当前状态不能取消");
        o.cancelled = true;
        if (o.paid) o.refunding = true;
        return ApiServer.ok(o.paid ? "订单已取消，退款处理中" : "订单已取消", "");
    }

    private Reply delete(Req r) {
        Store.Order o = s.order(s.user(r), r.p("appointment_id"));
        int status = s.status(o);
        if (status != -1 && status != 3) throw new Refused("只能删除已取消或已完成的订单");
        o.deleted = true;
        return ApiServer.ok("订单已删除", "");
    }

    private Reply confirm(Req r) {
        Store.Order o = s.order(s.user(r), r.p("appointment_id"));
        if (o.cancelled) throw new Refused("订单已取消");
        if (!o.needsConfirm) throw new Refused("订单已确认，无需重复提交");
        o.needsConfirm = false;
        return ApiServer.ok("下单成功", "");
    }

    // ---- coupons ----

    private Reply plaza(Req r) {
        Store.User u = s.userOrNull(r);
        List<Object> list = new ArrayList<>();
        for (Seed.Coupon c : s.seed.coupons) {
            list.add(map("id", c.id, "name", c.name, "voucher", c.voucher, "type", c.type,
                    "min", Store.money(c.min), "is_received", u != null && held(u, c.id) != null));
        }
        return ApiServer.ok(Store.page(list, r));
    }

    private Store.UserCoupon held(Store.User u, int couponId) {
        for (Store.UserCoupon uc : s.userCoupons) if (uc.userId == u.id && uc.couponId == couponId) return uc;
        return null;
    }

    private Reply receive(Req r) {
        Store.User u = s.user(r);
        Seed.Coupon c = s.seed.coupon(r.i("id", -1));
        if (c == null) throw new Refused("优惠券不存在");
        if (held(u, c.id) != null) throw new Refused("您已领取过该优惠券");
        Store.UserCoupon uc = new Store.UserCoupon();
        uc.sn = String.format(java.util.Locale.ROOT, "%04d%08d", c.id, s.random.nextInt(100_000_000));
        uc.couponId = c.id;
        uc.userId = u.id;
        uc.received = s.now();
        s.userCoupons.add(uc);
        return ApiServer.ok("领取成功", map("coupon_sn", uc.sn));
    }

    private long expires(Store.UserCoupon uc) {
        return uc.received + s.seed.coupon(uc.couponId).valid_days * 24 * 3600_000L;
    }

    private Reply myCoupons(Req r) {
        Store.User u = s.user(r);
        List<Object> list = new ArrayList<>();
        for (int i = s.userCoupons.size() - 1; i >= 0; i--) {
            Store.UserCoupon uc = s.userCoupons.get(i);
            if (uc.userId != u.id) continue;
            Seed.Coupon c = s.seed.coupon(uc.couponId);
            list.add(map("id", String.valueOf(c.id), "name", c.name, "voucher", c.voucher, "type", c.type,
                    "coupon_type", c.type, "service_type", c.type == 1 ? 0 : c.type - 1, "coupon_sn", uc.sn,
                    "is_used", uc.used, "start", Store.text(uc.received, "yyyy-MM-dd"),
                    "end", Store.text(expires(uc), "yyyy-MM-dd")));
        }
        return ApiServer.ok(Store.page(list, r));
    }

    /** The user's coupon named by coupon_sn (or coupon_id) if it may pay for that order. */
    private Store.UserCoupon usableCoupon(Store.User u, Store.Order o, String couponId, String sn) {
        Store.UserCoupon uc = null;
        for (Store.UserCoupon k : s.userCoupons) {
            if (k.userId != u.id) continue;
            if (sn.isEmpty() ? String.valueOf(k.couponId).equals(couponId) : k.sn.equals(sn)) uc = k;
        }
        if (uc == null || (!couponId.isEmpty() && !String.valueOf(uc.couponId).equals(couponId))) {
            throw new Refused("您没有该优惠券");
        }
        if (uc.used) throw new Refused("该优惠券已使用");
        if (s.now() > expires(uc)) throw new Refused("该优惠券已过期");
        Seed.Coupon c = s.seed.coupon(uc.couponId);
        if ((c.type == 2 && o.type > 2) || (c.type == 3 && o.type <= 2)) throw new Refused("该优惠券不适用于此订单");
        if (s.total(o) < c.min) throw new Refused("订单金额满" + Store.money(c.min) + "元才能使用该优惠券");
        return uc;
    }

    private double voucher(Store.UserCoupon uc) {
        return uc == null ? 0 : Store.num(s.seed.coupon(uc.couponId).voucher, 0);
    }

    private Reply checkCoupon(Req r) {
        Store.User u = s.user(r);
        Store.Order o = s.order(u, r.p("appointment_id"));
        if (o.paid) throw new Refused("订单已支付");
        Store.UserCoupon uc = usableCoupon(u, o, r.p("coupon_id"), r.p("coupon_sn"));
        return ApiServer.ok(map("pay_sum", Store.money(Math.max(0, s.paySum(o) - voucher(uc))),
                "voucher", s.seed.coupon(uc.couponId).voucher));
    }

    // ---- payments ----

    private static int payment(String channel) {
        switch (channel) {
            case "alipay": return 1;
            case "wx": return 2;
            case "upacp": return 3;
            default: return 0;
        }
    }

    /** Order/prepayAppointment (with a coupon) and Order/postpaid: a Ping++-style charge. */
    private Reply charge(Req r, boolean withCoupon) {
        Store.User u = s.user(r);
        Store.Order o = s.order(u, r.p("appointment_id"));
        if (o.cancelled) throw new Refused("订单已取消");
        if (o.paid) throw new Refused("订单已支付，请勿重复支付");
        String channel = r.p("channel");
        if (payment(channel) == 0) throw new Refused("不支持的支付方式");
        if (s.total(o) <= 0) throw new Refused(o.type >= 5 ? "评估免费，无需支付" : "该订单按实际天数计费，请在服务完成后支付");
        Store.UserCoupon uc = null;
        if (withCoupon && !(r.p("coupon_sn").isEmpty() && r.p("coupon_id").isEmpty())) {
            uc = usableCoupon(u, o, r.p("coupon_id"), r.p("coupon_sn"));
        }
        Store.Charge ch = new Store.Charge();
        StringBuilder id = new StringBuilder("ch_");
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < 24; i++) id.append(chars.charAt(s.random.nextInt(chars.length())));
        ch.id = id.toString();
        ch.orderId = o.id;
        ch.channel = channel;
        ch.couponSn = uc == null ? "" : uc.sn;
        ch.amount = Math.round(Math.max(0, s.paySum(o) - voucher(uc)) * 100);
        s.charges.put(ch.id, ch);
        return ApiServer.ok(map("id", ch.id, "object", "charge", "created", s.nowSec(), "livemode", false,
                "paid", false, "channel", channel, "order_no", o.id, "amount", ch.amount, "currency", "cny",
                "subject", o.name, "body", serviceDesc(o), "client_ip", "127.0.0.1",
                "notify_url", s.url("Payment/notify")));
    }

    /** Payment/notify: {"type": "charge.succeeded", "data": {"object": <the paid charge>}}. */
    private Reply notifyPaid(Req r) {
        // This stub reads the event straight from the request body and takes the charge's paid
        // flag from that body, with no signature check. Real Ping++ webhooks carry an RSA
        // signature header that the receiver verifies against Ping++'s public key before it acts
        // on the event.
        JsonObject event = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : null;
        if (event == null || !"charge.succeeded".equals(str(event.get("type")))) throw new Refused("无法识别的通知");
        JsonObject charge = event.getAsJsonObject("data") == null ? null : event.getAsJsonObject("data").getAsJsonObject("object");
        if (charge == null) throw new Refused("无法识别的通知");
        Store.Charge ch = s.charges.get(str(charge.get("id")));
        if (ch == null) throw new Refused("支付凭据不存在");
        if (charge.get("paid") == null || !charge.get("paid").getAsBoolean()) throw new Refused("支付未完成");
        Store.Order o = null;
        for (Store.Order k : s.orders) if (k.id.equals(ch.orderId)) o = k;
        if (o == null || o.paid) return ApiServer.ok("已处理", "");
        o.paid = true;
        o.payment = payment(ch.channel);
        o.orderSn = ch.id;
        if (o.cancelled) o.refunding = true;
        for (Store.UserCoupon uc : s.userCoupons) {
            if (uc.sn.equals(ch.couponSn)) {
                uc.used = true;
                o.discount = voucher(uc);
            }
        }
        return ApiServer.ok("支付成功", "");
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Reply offline(Req r) {
        Store.Order o = s.order(s.user(r), r.p("appointment_id"));
        if (o.cancelled) throw new Refused("订单已取消");
        if (o.paid) throw new Refused("订单已支付");
        o.payment = 4;
        return ApiServer.ok("请向护理员支付现金", "");
    }
}
