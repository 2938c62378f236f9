/*
 * Stand-in for the app's API server: a small working replacement, not the real service.
 * This file answers the home page (Index, Area), the web pages (Setup), the account (User,
 * Upload), the contacts (Contacts) and serves the pictures (Image).
 */
package apistub;

import apistub.ApiServer.Refused;
import apistub.ApiServer.Reply;
import apistub.ApiServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {
    private final Store s;

    AccountApi(Store s) {
        this.s = s;
    }

    void register(ApiServer api) {
        api.route("Index/slide", this::slides);
        api.route("Index/slideDetail", this::slideDetail);
        api.route("Index/slidePage", this::slidePage);
        api.route("Index/hotLine", r -> ApiServer.ok(map("hot_line", s.seed.hotline)));
        api.route("Index/city", this::cities);
        api.route("Area/district", this::districts);
        api.route("Setup/aboutUs", r -> ApiServer.html("关于我们", s.seed.about_us));
        api.route("Setup/protocol", r -> ApiServer.html("服务条款", s.seed.protocol));

        api.route("User/registerCode", this::registerCode);
        api.route("User/register", this::signUp);
        api.route("User/login", this::login);
        api.route("User/forgetCode", this::forgetCode);
        api.route("User/forget", this::forget);
        api.route("User/editPassword", this::editPassword);
        api.route("User/editUser", this::editUser);
        api.route("User/bindMsg", this::bindMsg);
        api.route("User/bindCode", this::bindCode);
        api.route("User/bind", this::bind);
        api.route("Upload/image", this::upload);

        api.route("Contacts/index", this::contacts);
        api.route("Contacts/add", r -> saveContact(r, false));
        api.route("Contacts/edit", r -> saveContact(r, true));
        api.route("Contacts/delete", this::deleteContact);

        api.route("Image", this::image);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- Index, Area ----

    private Reply slides(Req r) {
        List<Object> list = new ArrayList<>();
        for (Seed.Slide sl : s.seed.slides) list.add(map("id", sl.id, "thumb", s.seedThumb("slide-" + sl.id)));
        return ApiServer.ok(list);
    }

    private Seed.Slide slide(Req r) {
        Seed.Slide sl = s.seed.slide(r.p("id"));
        if (sl == null) throw new Refused("广告不存在");
        return sl;
    }

    private Reply slideDetail(Req r) {
        Seed.Slide sl = slide(r);
        return ApiServer.ok(map("title", sl.title, "detail", s.url("Index/slidePage?id=" + sl.id)));
    }

    private Reply slidePage(Req r) {
        Seed.Slide sl = slide(r);
        return ApiServer.html(sl.title, sl.detail);
    }

    private Reply cities(Req r) {
        List<Object> list = new ArrayList<>();
        for (Seed.City c : s.seed.cities) list.add(map("id", c.id, "name", c.name));
        return ApiServer.ok(list);
    }

    private Reply districts(Req r) {
        Seed.City c = s.seed.city(r.i("cityid", -1));
        if (c == null) throw new Refused("城市不存在");
        List<Object> list = new ArrayList<>();
        for (Seed.District d : c.districts) list.add(map("id", d.id, "name", d.name));
        return ApiServer.ok(list);
    }

    // ---- User ----

    private Map<String, Object> userBean(Store.User u, String token) {
        return map("token", token, "thumb", s.uploadThumb(u.imageId), "nickname", u.nickname,
                "address", u.address, "sex", u.sex);
    }

    private static String account(Req r) {
        String a = r.p("account");
        if (a.isEmpty()) throw new Refused("请输入手机号或邮箱");
        if (!Store.validAccount(a)) throw new Refused("请输入正确的手机号或邮箱");
        return a;
    }

    private Reply registerCode(Req r) {
        String a = account(r);
        if (s.userByAccount(a) != null) throw new Refused("该账号已注册");
        s.sendCode(a);
        return ApiServer.ok("验证码已发送", "");
    }

    private Reply signUp(Req r) {
        String a = account(r);
        if (s.userByAccount(a) != null) throw new Refused("该账号已注册");
        String password = r.p("password");
        if (password.isEmpty()) throw new Refused("请输入密码");
        s.useCode(a, r.p("code"));
        Store.User u = new Store.User();
        u.id = s.nextId();
        if (Store.MOBILE.matcher(a).matches()) u.mobile = a;
        else u.email = a;
        u.password = password;
        u.nickname = "用户" + (a.contains("@") ? a.substring(0, a.indexOf('@')) : a.substring(a.length() - 4));
        s.users.add(u);
        return ApiServer.ok("注册成功", userBean(u, s.newToken(u)));
    }

    private Reply login(Req r) {
        String name = r.p("username");
        if (name.isEmpty()) throw new Refused("请输入账号");
        Store.User u = s.userByAccount(name);
        if (u == null) throw new Refused("账号不存在");
        if (!u.password.equalsIgnoreCase(r.p("password"))) throw new Refused("密码错误");
        return ApiServer.ok("登录成功", userBean(u, s.newToken(u)));
    }

    private Reply forgetCode(Req r) {
        String a = account(r);
        if (s.userByAccount(a) == null) throw new Refused("该账号未注册");
        s.sendCode(a);
        return ApiServer.ok("验证码已发送", "");
    }

    private Reply forget(Req r) {
        String a = account(r);
        Store.User u = s.userByAccount(a);
        if (u == null) throw new Refused("该账号未注册");
        if (r.p("password").isEmpty()) throw new Refused("请输入新密码");
        s.useCode(a, r.p("code"));
        u.password = r.p("password");
        return ApiServer.ok("密码已重置", "");
    }

    private Reply editPassword(Req r) {
        Store.User u = s.user(r);
        if (!u.password.equalsIgnoreCase(r.p("old"))) throw new Refused("原密码错误");
        if (r.p("new").isEmpty()) throw new Refused("请输入新密码");
        u.password = r.p("new");
        return ApiServer.ok("密码修改成功", "");
    }

    private Reply editUser(Req r) {
        Store.User u = s.user(r);
        String image = r.p("image_id");
        if (!image.isEmpty()) {
            if (!s.images.containsKey(image)) throw new Refused("图片不存在");
            u.imageId = image;
        }
        if (r.has("nickname")) {
            if (r.p("nickname").isEmpty()) throw new Refused("昵称不能为空");
            u.nickname = r.p("nickname");
        }
        if (r.has("address")) u.address = r.p("address");
        if (r.has("sex")) u.sex = r.i("sex", 1) == 2 ? 2 : 1;
        return ApiServer.ok("保存成功", userBean(u, r.p("token")));
    }

    private Reply bindMsg(Req r) {
        Store.User u = s.user(r);
        return ApiServer.ok(map("mobile", u.mobile, "email", u.email));
    }

    private Reply bindCode(Req r) {
        Store.User u = s.user(r);
        String a = account(r);
        Store.User other = s.userByAccount(a);
        if (other != null && other != u) throw new Refused("该账号已被其他用户绑定");
        s.sendCode(a);
        return ApiServer.ok("验证码已发送", "");
    }

    private Reply bind(Req r) {
        Store.User u = s.user(r);
        String a = account(r);
        Store.User other = s.userByAccount(a);
        if (other != null && other != u) throw new Refused("该账号已被其他用户绑定");
        s.useCode(a, r.p("code"));
        if (Store.MOBILE.matcher(a).matches()) u.mobile = a;
        else u.email = a;
        return ApiServer.ok("绑定成功", "");
    }

    private Reply upload(Req r) {
        s.user(r);
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0) throw new Refused("请选择图片");
        String id = String.valueOf(s.nextId());
        s.images.put(id, image);
        return ApiServer.ok("上传成功", map("image_id", id));
    }

    // ---- Contacts ----

    private Map<String, Object> contactBean(Store.Contact c) {
        String full = "";
        Seed.City city = s.seed.city((int) Store.num(c.city, -1));
        Seed.District d = s.seed.district((int) Store.num(c.district, -1));
        if (city != null) full += city.name;
        if (d != null) full += d.name;
        full += c.detail;
        return map("id", c.id, "name", c.name, "mobile", c.mobile, "thumb", s.uploadThumb(c.thumbId),
                "relation", c.relation, "sex", c.sex, "address", full, "city", c.city,
                "district", c.district, "detail", c.detail);
    }

    private Reply contacts(Req r) {
        Store.User u = s.user(r);
        List<Object> list = new ArrayList<>();
        for (Store.Contact c : s.contacts) if (c.userId == u.id) list.add(contactBean(c));
        return ApiServer.ok(Store.page(list, r));
    }

    private Store.Contact contact(Store.User u, int id) {
        for (Store.Contact c : s.contacts) if (c.id == id && c.userId == u.id) return c;
        throw new Refused("联系人不存在");
    }

    private Reply saveContact(Req r, boolean edit) {
        Store.User u = s.user(r);
        Store.Contact c = edit ? contact(u, r.i("id", -1)) : new Store.Contact();
        String thumb = r.p("thumb");
        if (!thumb.isEmpty() && !s.images.containsKey(thumb)) throw new Refused("图片不存在");
        if ((!edit || r.has("name")) && r.p("name").isEmpty()) throw new Refused("联系人姓名不能为空");
        if ((!edit || r.has("mobile")) && r.p("mobile").isEmpty()) throw new Refused("联系电话不能为空");
        if (!r.p("district").isEmpty() && s.seed.district(r.i("district", -1)) == null) throw new Refused("地区不存在");
        if (!edit || !thumb.isEmpty()) c.thumbId = thumb;
        if (r.has("name")) c.name = r.p("name");
        if (r.has("mobile")) c.mobile = r.p("mobile");
        if (r.has("relation")) c.relation = r.p("relation");
        if (r.has("sex")) c.sex = r.i("sex", 1) == 2 ? 2 : 1;
        if (r.has("city")) c.city = r.p("city");
        if (r.has("district")) {
            c.district = r.p("district");
            Seed.City city = s.seed.cityOfDistrict(r.i("district", -1));
            if (city != null && !r.has("city")) c.city = String.valueOf(city.id);
        }
        if (r.has("address")) c.detail = r.p("address");
        if (!edit) {
            c.id = s.nextId();
            c.userId = u.id;
            s.contacts.add(c);
        }
        return ApiServer.ok(edit ? "修改成功" : "添加成功", contactBean(c));
    }

    private Reply deleteContact(Req r) {
        Store.User u = s.user(r);
        s.contacts.remove(contact(u, r.i("id", -1)));
        return ApiServer.ok("删除成功", "");
    }

    // ---- pictures ----

    /** Image/seed/<key>.png: a generated solid-colour PNG; Image/upload/<id>: an uploaded one. */
    private Reply image(Req r) {
        String rest = r.route.substring("Image/".length());
        if (rest.startsWith("seed/")) {
            String key = rest.substring(5).replace(".png", "");
            Integer n = s.seedImages.get(key);
            if (n != null) return new Reply(200, "image/png", Png.solid(64, Png.colour(n)));
        } else if (rest.startsWith("upload/")) {
            byte[] b = s.images.get(rest.substring(7).replace(".png", ""));
            if (b != null) return new Reply(200, imageType(b), b);
        }
        return ApiServer.envelope(404, 404, "图片不存在", null);
    }

    /** An upload is served as image/png unless its bytes say JPEG or GIF. */
    private static String imageType(byte[] b) {
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "image/png";
    }
}
