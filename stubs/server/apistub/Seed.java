/*
 * Stand-in for the app's API server: a small working replacement, not the real service.
 * This file reads its seed data (stubs/server/seed.json) into plain classes; field names are the
 * JSON keys of the seed file.
 */
package apistub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The seed data: read once at start, never changed afterwards. */
final class Seed {
    static final class City {
        int id;
        String name;
        List<District> districts = new ArrayList<>();
    }

    static final class District {
        int id;
        String name;
    }

    static final class Slide {
        String id;
        String title;
        String detail;
    }

    static final class Department {
        int id;
        String name;
    }

    static final class Hospital {
        int id;
        int city;
        String name;
        List<Department> departments = new ArrayList<>();
    }

    /** A member of a nurse group, shown in the group's detail. */
    static final class Member {
        String nickname;
        int sex;
        int age;
        int seniority;
        double star;
        boolean validated;
    }

    static final class Group {
        int id;
        int hid;
        int did;
        String name;
        double all_day_price;
        double half_day_price;
        double hour_price;
        double star;
        String introduce;
        String service;
        boolean identify;
        boolean entry;
        boolean train;
        List<Member> members = new ArrayList<>();
    }

    /** A one-to-one nurse of a hospital. */
    static final class Nurse {
        int id;
        int hid;
        int did;
        String nickname;
        int sex;
        int age;
        int seniority;
        double star;
        double all_day_price;
        double half_day_price;
        double hour_price;
        boolean busy;
        String birth_place;
        String introduce;
        String service;
        int service_volume;
        boolean validated;
        boolean identify;
        boolean entry;
        boolean train;
    }

    /** A package of a home service; hours = its service time (0: one day). */
    static final class Meal {
        String id;
        String name;
        String introduce;
        double price;
        int hours;
    }

    /** A therapist (rehab) or companion service of a city. */
    static final class HomeService {
        int id;
        int city;
        String name;
        String introduce;
        double star;
        String service;
        String promise;
        String assess;
        List<Meal> meal = new ArrayList<>();
    }

    /** A coupon of the coupon plaza: type 1 通用, 2 医院陪护, 3 居家陪护; min = least order sum. */
    static final class Coupon {
        int id;
        String name;
        String voucher;
        int type;
        double min;
        int valid_days;
    }

    /** type 1 nurse, 2 nurse group, 3 therapist service, 4 companion service. */
    static final class Comment {
        int type;
        int id;
        String nickname;
        String content;
        String time;
        double service;
        double manner;
        double communicate;
    }

    String hotline;
    String about_us;
    String protocol;
    List<City> cities = new ArrayList<>();
    List<Slide> slides = new ArrayList<>();
    List<Hospital> hospitals = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Nurse> nurses = new ArrayList<>();
    List<HomeService> therapists = new ArrayList<>();
    List<HomeService> companions = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();

    static Seed load(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return ApiServer.GSON.fromJson(text, Seed.class);
    }

    // ---- look-ups (null when unknown) ----

    City city(int id) {
        for (City c : cities) if (c.id == id) return c;
        return null;
    }

    /** The city a district belongs to. */
    City cityOfDistrict(int districtId) {
        for (City c : cities) for (District d : c.districts) if (d.id == districtId) return c;
        return null;
    }

    District district(int id) {
        for (City c : cities) for (District d : c.districts) if (d.id == id) return d;
        return null;
    }

    Slide slide(String id) {
        for (Slide s : slides) if (s.id.equals(id)) return s;
        return null;
    }

    Hospital hospital(int id) {
        for (Hospital h : hospitals) if (h.id == id) return h;
        return null;
    }

    Department department(Hospital h, int did) {
        if (h != null) for (Department d : h.departments) if (d.id == did) return d;
        return null;
    }

    Group group(int id) {
        for (Group g : groups) if (g.id == id) return g;
        return null;
    }

    Group groupOf(int hid, int did) {
        for (Group g : groups) if (g.hid == hid && g.did == did) return g;
        return null;
    }

    Nurse nurse(int id) {
        for (Nurse n : nurses) if (n.id == id) return n;
        return null;
    }

    HomeService therapist(int id) {
        for (HomeService s : therapists) if (s.id == id) return s;
        return null;
    }

    HomeService companion(int id) {
        for (HomeService s : companions) if (s.id == id) return s;
        return null;
    }

    Coupon coupon(int id) {
        for (Coupon c : coupons) if (c.id == id) return c;
        return null;
    }

    static Meal meal(HomeService s, String id) {
        for (Meal m : s.meal) if (m.id.equals(id)) return m;
        return null;
    }
}
