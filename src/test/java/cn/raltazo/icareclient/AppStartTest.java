/*
 * Checks that the app launches into MainActivity against the local API server. It also checks that
 * every activity declared in the manifest can be built, set up and idled when given the extras its
 * callers pass. The second test first creates a user, a nurse order and a home order with post, so
 * extras that hold beans and ids point at records the server knows. Extras are collected per class
 * name without the package prefix, then matched to each declared ActivityInfo by stripping that
 * prefix.
 */
package cn.raltazo.icareclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.raltazo.icareclient.bean.DepartmentDetailBean;
import cn.raltazo.icareclient.bean.NurseDetailBean;
import cn.raltazo.icareclient.bean.OrderDetailBean;
import cn.raltazo.icareclient.bean.OrderSubmitBean;
import cn.raltazo.icareclient.bean.Ordersubmit4companionbean;
import cn.raltazo.icareclient.bean.TimeTableBean;
import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start and every screen it declares. */
public class AppStartTest extends AppTestBase {

    @Test
    public void theAppStartsIntoMainActivityWithItsThreeTabsOnTheStandIn() throws Exception {
        // The launch intent is resolved from the manifest's launcher entry, so this fails if
        // another activity takes that role.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.raltazo.icareclient");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // The base URL the app uses must equal that of the server started for this class, so every
        // request the screens make below reaches it.
        assertEquals(server.base(), HttpAPI.getBASE());

        // setup() runs create, start, post-create, resume and visible, so the tab layout and its
        // custom tab views exist by the next line.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"首页", "订单", "我的"};
        for (int i = 0; i < 3; i++) {
            // Each tab's title sits in R.id.textView inside its custom view; a tab without a
            // custom view would throw here.
            TextView title = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textView);
            assertEquals(titles[i], title.getText().toString());
        }
        final TextView hotline = (TextView) activity.findViewById(R.id.tv_hotline);
        // The hotline text is filled in later from a reply handled off the main thread, so the
        // main looper is run until the text is non-empty instead of being read at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hotline.getText().length() > 0;
            }
        });
        assertEquals("400-888-1234", hotline.getText().toString());
    }

    @Test
    public void everyDeclaredActivityOpensWithTheExtrasItsCallersGive() throws Exception {
        start(MainActivity.class);
        // loginAsNewUser registers on the server and also stores the user in AccountHelper, so the
        // activities built below see a logged-in account and the token authorises the orders.
        UserBean user = loginAsNewUser("13900000001");
        String token = user.getToken();

        // The nurse form lists days, each with its own time_table of slots; firstFreeSlot takes
        // the first slot flagged is_subscribed, and the order books that slot.
        JsonObject nurseForm = json(post("Appointment/nurse", "id", "1").data);
        String slot = firstFreeSlot(nurseForm.getAsJsonArray("time_table"));
        // The reply to this hospital order is parsed twice below: as OrderSubmitBean for the two
        // submit screens and as OrderDetailBean for CommentActivity.
        String order = post("Appointment/date", "token", token, "service_type", "1", "id", "1",
                "time", slot, "name", "张三", "mobile", "13900000002", "day_type", "2", "day", "2",
                "bed_no", "12床", "pay_type", "2", "hid", "1", "did", "101").data;
        // The home order takes its slot from the accompany form instead, whose day list is under
        // timetable rather than time_table.
        String homeOrder = post("Appointment/homeDate", "token", token, "service_type", "4", "id", "1",
                "time", firstFreeSlot(json(post("Appointment/accompany", "id", "1").data).getAsJsonArray("timetable")),
                "name", "张三", "mobile", "13900000002", "district", "4241", "address", "体育西路1号",
                "pay_type", "1", "meal", "201", "day", "2").data;
        OrderSubmitBean submitted = Util.fromJson(order, OrderSubmitBean.class);
        // Copying into an ArrayList gives a Serializable list, which putExtra(String,
        // Serializable) in the loop needs.
        ArrayList<TimeTableBean> timeTable = new ArrayList<>(Util.fromJsonArray(
                nurseForm.getAsJsonArray("time_table").toString(), TimeTableBean.class));

        // Outer keys are class names with the package prefix stripped, as the lookup in the loop
        // expects; each inner map holds one activity's extras by key.
        Map<String, Map<String, Serializable>> extras = new HashMap<>();
        // The inner map is created on first use, so several puts for one activity, as for
        // CommentActivity, add to the same map.
        extras("ui.AppointmentGroupActivity", extras).put("extra_detail_bean",
                Util.fromJson(post("Hospital/nurseGroupDetail", "hid", "1", "did", "101").data, DepartmentDetailBean.class));
        extras("ui.AppointmentNurseActivity", extras).put("extra_detail_bean",
                Util.fromJson(post("Hospital/nurseDetail", "id", "1").data, NurseDetailBean.class));
        extras("ui.ChoiceServiceActivity", extras).put("extra_ishospital", true);
        extras("ui.CommentActivity", extras).put("extra_from_detail", "detail");
        extras("ui.CommentActivity", extras).put("extra_bean", Util.fromJson(order, OrderDetailBean.class));
        extras("ui.CommonWebViewActivity", extras).put("extra_title", "关于爱陪护");
        extras("ui.CommonWebViewActivity", extras).put("extra_url", HttpAPI.ABOUTUS);
        extras("ui.CompanionIntroduceActivity", extras).put("extra_companion_id", "1");
        // These screens take their bean as a JSON string rather than as an object, so literal JSON
        // is passed.
        extras("ui.DepartMentDetailActivity", extras).put("extra_department", "{\"id\":101,\"name\":\"心内科\"}");
        extras("ui.DepartMentDetailActivity", extras).put("extra_hospital_id", "1");
        extras("ui.HospitalDepartmentChoiceActivity", extras).put("searchResultBeans", "{\"id\":\"1\",\"name\":\"示例看护站\"}");
        extras("ui.HospitalSearchActivity", extras).put("extra_isoto", true);
        extras("ui.IndexSlideDetailActivity", extras).put("extra_slide", "{\"id\":\"1\"}");
        extras("ui.NurseDetailActivity", extras).put("extra_nurse_id", "1");
        extras("ui.OneToOneActivity", extras).put("searchResultBeans", "{\"id\":\"1\",\"name\":\"示例看护站\"}");
        extras("ui.OrderDetail4OnlinePayActivity", extras).put("extra_order_id", submitted.getAppointmentId());
        extras("ui.OrderDetailActivity", extras).put("extra_order_id", submitted.getAppointmentId());
        // Both submit screens get the same OrderSubmitBean under the key Extra_bean; a key spelled
        // any other way would not reach the activity.
        extras("ui.OrderSubmitActivity", extras).put("Extra_bean", submitted);
        extras("ui.OrderSubmitOnlineActivity", extras).put("Extra_bean", submitted);
        extras("ui.RecoverySeverIntroduceActivity", extras).put("extra_recover_id", "1");
        extras("ui.SelectBedNumberActivity", extras).put("extra_hospital", "示例看护站");
        extras("ui.SelectBedNumberActivity", extras).put("extra_hospital_id", "1");
        extras("ui.SelectOfficeActivity", extras).put("extra_hospital_id", "1");
        extras("ui.TimePickerActivity", extras).put("extra_bean", timeTable);
        extras("ui.my.ContactListActivity", extras).put("extra_need_contact", "");
        extras("ui.recovery.AppointmentOutdoorActivity", extras).put("extra_detail_id", "1");
        extras("ui.recovery.AppointmentRecoveryActivity", extras).put("extra_detail_id", "1");
        extras("ui.recovery.AssessActivity", extras).put("extra_id", "1");
        extras("ui.recovery.OrderSubmit4CompanionActivity", extras).put("Extra_bean",
                Util.fromJson(homeOrder, Ordersubmit4companionbean.class));
        extras("ui.recovery.OrderSubmitOnline4CompanionActivity", extras).put("Extra_bean",
                Util.fromJson(homeOrder, Ordersubmit4companionbean.class));
        // A String[] is Serializable, so the permission list goes through the same putExtra
        // overload as every other extra.
        extras("permissions.PermissionsActivity", extras).put("extra_permissions",
                new String[]{android.Manifest.permission.CALL_PHONE});

        // Every activity listed in the manifest is visited, including those with no entry in
        // extras.
        ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("cn.raltazo.icareclient", PackageManager.GET_ACTIVITIES).activities;
        // The lower bound makes the test fail if the lookup returns too few entries, instead of
        // passing while checking almost nothing.
        assertTrue(declared.length >= 48);
        for (ActivityInfo info : declared) {
            Intent intent = new Intent().setComponent(new ComponentName("cn.raltazo.icareclient", info.name));
            // A missing entry leaves an intent that carries only its component.
            Map<String, Serializable> given = extras.get(info.name.replace("cn.raltazo.icareclient.", ""));
            if (given != null) {
                for (Map.Entry<String, Serializable> extra : given.entrySet()) {
                    intent.putExtra(extra.getKey(), extra.getValue());
                }
            }
            // asSubclass throws if a declared name is not an Activity, which stops the loop at
            // that entry.
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                    .setup().get();
            // Fifteen rounds of idling with 20 ms pauses, about 300 ms in all, let replies from
            // background threads post back and run on the main looper. A failure in one of those
            // callbacks therefore surfaces while this activity is the one under test.
            for (int i = 0; i < 15; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The activity name is the assertion message, so a failure names the screen.
            assertNotNull(info.name, activity.getWindow());
        }
    }

    /**
     * Never returns null: an absent name gets an empty map stored for it, which is then returned.
     */
    private static Map<String, Serializable> extras(String name, Map<String, Map<String, Serializable>> all) {
        if (!all.containsKey(name)) {
            all.put(name, new HashMap<String, Serializable>());
        }
        return all.get(name);
    }

    /**
     * getAsJsonObject throws when the reply parses to anything but a JSON object.
     */
    private static JsonObject json(String data) {
        return JsonParser.parseString(data).getAsJsonObject();
    }

    /** The timestamp of the first slot the stand-in lets a user pick. */
    private static String firstFreeSlot(JsonArray days) {
        // Days and slots are scanned in the order the server lists them, and the first slot with
        // is_subscribed true wins.
        for (JsonElement day : days) {
            for (JsonElement slot : day.getAsJsonObject().getAsJsonArray("time_table")) {
                if (slot.getAsJsonObject().get("is_subscribed").getAsBoolean()) {
                    return slot.getAsJsonObject().get("timestamp").getAsString();
                }
            }
        }
        // Failing here, rather than returning null, stops the test before the booking call is made
        // with no slot.
        throw new AssertionError("no free slot");
    }
}
