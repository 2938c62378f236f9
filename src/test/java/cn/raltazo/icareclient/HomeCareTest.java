/*
 * Robolectric tests for home rehab and companion services: their lists, detail pages, collecting,
 * booking forms, the time and address pickers and the submit screens. They also hold static
 * helpers shared with other tests. The list helpers reach the RecyclerView inside each
 * UltimateRecyclerView and read a row only after the main looper has run and the row has been
 * scrolled into view. Each wait polls a condition through AppTestBase's waitFor. A form field is
 * filled by starting the picker it opens with startNext, tapping in it and handing its result back
 * with returnResult, the order a user's taps would take.
 */
package cn.raltazo.icareclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.bean.Ordersubmit4companionbean;
import cn.raltazo.icareclient.http.MD5;
import cn.raltazo.icareclient.ui.ChoiceServiceActivity;
import cn.raltazo.icareclient.ui.CompanionActivity;
import cn.raltazo.icareclient.ui.CompanionIntroduceActivity;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.ui.RecoveryServerActivity;
import cn.raltazo.icareclient.ui.RecoverySeverIntroduceActivity;
import cn.raltazo.icareclient.ui.TimePickerActivity;
import cn.raltazo.icareclient.ui.fragment.OrderFragment;
import cn.raltazo.icareclient.ui.my.LoginActivity;
import cn.raltazo.icareclient.ui.recovery.AppointmentOutdoorActivity;
import cn.raltazo.icareclient.ui.recovery.AppointmentRecoveryActivity;
import cn.raltazo.icareclient.ui.recovery.AssessActivity;
import cn.raltazo.icareclient.ui.recovery.OrderSubmit4CompanionActivity;
import cn.raltazo.icareclient.ui.recovery.OrderSubmitOnline4CompanionActivity;
import cn.raltazo.icareclient.ui.recovery.SelectHomeAddressActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home rehab and companion services, their bookings and assessments. */
public class HomeCareTest extends AppTestBase {

    // ---- helpers, also used by ContactsTest ----

    /** Runs the main looper for a moment, frames included, so lists lay out their rows. */
    static void idle() {
        shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    static String text(View root, int id) {
        // Throws if the id is missing or not a TextView, which fails the calling test at once.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static RecyclerView list(View root, int listId) {
        // UltimateRecyclerView wraps a plain RecyclerView. Adapters and view holders live on that
        // inner view.
        return ((UltimateRecyclerView) root.findViewById(listId)).mRecyclerView;
    }

    static int rowCount(View root, int listId) {
        // Idles first so adapter changes still queued on the looper are counted.
        idle();
        return ((CommonRcvAdapter<?>) list(root, listId).getAdapter()).getAdapterItemCount();
    }

    /** The row at a data position, scrolled into view as a user would. */
    static View row(View root, int listId, int position) {
        RecyclerView rv = list(root, listId);
        // findViewHolderForAdapterPosition gives null for a position not laid out, so the list is
        // scrolled and idled before asking.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void waitForRows(final View root, final int listId, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the exact count, not at least that many.
                return rowCount(root, listId) == count;
            }
        });
    }

    /** Waits until the screen has started the given one, e.g. after a request's reply. */
    static void waitForStart(final Activity from, final Class<?> next) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only peeks, so the caller can still start that screen with startNext.
                Intent intent = shadowOf(from).peekNextStartedActivity();
                return intent != null && intent.getComponent().getClassName().equals(next.getName());
            }
        });
    }

    static void waitForToast(final String toast) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(lastToast());
            }
        });
    }

    /** Waits for the message dialog with that content and confirms it. */
    static void confirmMessage(final String content) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requires the dialog to be showing, so an earlier dismissed dialog with the same
                // text does not count.
                return d instanceof MaterialDialog && d.isShowing()
                        && content.equals(String.valueOf(((MaterialDialog) d).getContentView().getText()));
            }
        });
        confirmDialog();
    }

    /** MainActivity, home, the home services (bt_hospital), then 康复 (btnCure) or 陪护 (btnServe). */
    static <T extends Activity> T openHomeService(int button) {
        return openHomeService(start(MainActivity.class), button);
    }

    static <T extends Activity> T openHomeService(MainActivity main, int button) {
        main.findViewById(R.id.bt_hospital).performClick();
        ChoiceServiceActivity choice = startNext(main);
        choice.findViewById(button).performClick();
        return startNext(choice);
    }

    /** Taps a service of the list and waits for its detail page. */
    static <T extends Activity> T openService(Activity list, int position) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list loads after the screen starts, so this waits for any row before
                // tapping.
                return rowCount(root(list), R.id.recyclerView) > 0;
            }
        });
        row(root(list), R.id.recyclerView, position).performClick();
        final T detail = startNext(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail keeps its scrollView hidden until its service has loaded.
                return detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /** Taps a button of a detail page and waits until the form it opens has loaded its service. */
    static <T extends Activity> T openForm(Activity detail, int button) throws Exception {
        detail.findViewById(button).performClick();
        final T form = startNext(detail);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty title means the form has not yet received its service.
                return text(form, R.id.tv_item_title).length() > 0;
            }
        });
        return form;
    }

    /** Picks tomorrow's slot (0 = 08:00 ... 12 = 20:00) in TimePickerActivity and hands it back. */
    static void pickTime(Activity form, int slot) {
        form.findViewById(R.id.tv_select_time).performClick();
        TimePickerActivity picker = startNext(form);
        ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        Fragment tomorrow = picker.getSupportFragmentManager().getFragments().get(1);
        row(tomorrow.getView(), R.id.recyclerView, slot).performClick();
        picker.findViewById(R.id.bt_submit).performClick();
        returnResult(form, picker);
    }

    /** Picks a district of the current city and a detail line in SelectHomeAddressActivity. */
    static void pickAddress(Activity form, int district, String detail) throws Exception {
        form.findViewById(R.id.et_address).performClick();
        SelectHomeAddressActivity picker = startNext(form);
        // The picker lists four districts of the current city, and district is an index into them.
        waitForRows(root(picker), R.id.recyclerView, 4);
        row(root(picker), R.id.recyclerView, district).performClick();
        type(picker, R.id.et_detail, detail);
        picker.findViewById(R.id.bt_submit).performClick();
        returnResult(form, picker);
    }

    static boolean collected(Activity detail) {
        ImageView icon = (ImageView) detail.findViewById(R.id.iv_opt);
        // The collect icon's resource tells the state: home_collect_light means collected.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.home_collect_light;
    }

    /** The text of the first comment a detail page lists. */
    static String firstComment(Activity detail) {
        idle();
        // A ListView only has children for laid-out rows, so it idles first and reads child 0.
        ListView comments = (ListView) detail.findViewById(R.id.rcvMembersComments);
        return text(comments.getChildAt(0), R.id.tvCommentContent);
    }

    /** Switches the device's network off, or back on, for the app's requests. */
    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no network, which the app reports with a toast instead of
        // sending requests.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The all-orders list of the orders tab shows an order of that service in that state. */
    static void waitForOrder(final MainActivity main, final String service, final String state) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks for the orders tab among the main screen's fragments. Its first child
                // fragment is the all-orders list.
                for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                    if (tab instanceof OrderFragment) {
                        View all = tab.getChildFragmentManager().getFragments().get(0).getView();
                        // The child view is null until that fragment is created, and an empty list
                        // keeps polling. Only the first OrderFragment with rows decides the
                        // result.
                        if (all != null && rowCount(all, R.id.recyclerView) > 0) {
                            View first = row(all, R.id.recyclerView, 0);
                            return service.equals(text(first, R.id.tv_item_title)) && state.equals(text(first, R.id.tv_state));
                        }
                    }
                }
                return false;
            }
        });
    }

    // ---- jobs ----

    @Test
    public void rehabServicesOfTheCityOpenWithTheirCommentsAndAreCollected() throws Exception {
        loginAsNewUser("13800000101");
        RecoveryServerActivity list = openHomeService(R.id.btnCure);
        // The city has three rehab services.
        waitForRows(root(list), R.id.recyclerView, 3);
        assertEquals("骨科术后康复", text(row(root(list), R.id.recyclerView, 1), R.id.tvTitle));

        RecoverySeverIntroduceActivity detail = openService(list, 0);
        assertEquals("持证康复师上门，不满意可申请更换。", text(detail, R.id.tvServePromise));
        assertEquals("用户评价(1)", text(detail, R.id.labelComment));
        assertEquals("康复师很专业，母亲的手臂活动有明显改善。", firstComment(detail));
        assertFalse(collected(detail));

        detail.findViewById(R.id.iv_opt).performClick();
        waitForToast("收藏成功");
        // Opening the service again from the list loads a new detail, so its icon shows the stored
        // state, not the tapped one.
        assertTrue(collected(openService(list, 0)));
        // The first detail is still usable and is tapped again to uncollect.
        detail.findViewById(R.id.iv_opt).performClick();
        waitForToast("取消收藏");
        assertFalse(collected(openService(list, 0)));
    }

    @Test
    public void companionServicesOfTheCityOpenWithTheirCommentsAndAGuestCollectsOneAfterLogin() throws Exception {
        // The account is registered through the API but never logged in, so the screens run as a
        // guest.
        post("User/registerCode", "account", "13800000102");
        post("User/register", "account", "13800000102", "code", server.lastCode("13800000102"),
                "password", MD5.encryptMD5("secret1"));
        CompanionActivity list = openHomeService(R.id.btnServe);
        waitForRows(root(list), R.id.recyclerView, 2);
        assertEquals("术后居家陪护", text(row(root(list), R.id.recyclerView, 1), R.id.tvTitle));

        final CompanionIntroduceActivity detail = openService(list, 0);
        assertEquals("起居照料、做饭喂饭、陪同散步、用药提醒。", text(detail, R.id.tvServeDecription));
        assertEquals("陪护阿姨很勤快，老人很喜欢她。", firstComment(detail));

        detail.findViewById(R.id.iv_opt).performClick();
        assertEquals("请先登录", lastToast());
        // As a guest, tapping collect starts LoginActivity instead of sending the request.
        final LoginActivity login = startNext(detail);
        type(login, R.id.et_account, "13800000102");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Handing the login result back makes the detail refresh.
        returnResult(detail, login);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Collect is tapped again only after that refresh ends.
                return !((SwipeRefreshLayout) detail.findViewById(R.id.swipe)).isRefreshing();
            }
        });
        detail.findViewById(R.id.iv_opt).performClick();
        waitForToast("收藏成功");
        assertTrue(collected(openService(list, 0)));
        detail.findViewById(R.id.iv_opt).performClick();
        waitForToast("取消收藏");
        assertFalse(collected(openService(list, 0)));
    }

    @Test
    public void aCompanionThatFailsToLoadStopsTheSpinnerAndShowsWithoutItsFailedComments() throws Exception {
        CompanionActivity list = openHomeService(R.id.btnServe);
        waitForRows(root(list), R.id.recyclerView, 2);
        View first = row(root(list), R.id.recyclerView, 0);
        // Goes offline after the list has loaded and before the tap, so only the detail's requests
        // fail.
        setOnline(false);
        first.performClick();
        final CompanionIntroduceActivity detail = startNext(list);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.findViewById(R.id.swipe);
        idle();
        assertEquals("网络不可用，请检查网络设置", lastToast());
        assertFalse(swipe.isRefreshing());

        // refreshed, the detail arrives but its comments fail: it shows without them
        setOnline(true);
        // Online for the refresh's first request, then offline at once. The detail request is sent
        // while online and the comments request after the switch.
        OrdersTest.pullToRefresh(swipe);
        setOnline(false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE && !swipe.isRefreshing();
            }
        });
        assertEquals("起居照料、做饭喂饭、陪同散步、用药提醒。", text(detail, R.id.tvServeDecription));
    }

    @Test
    public void aRehabServiceIsBookedWithPackageTimeAddressContactAndOnlinePayment() throws Exception {
        loginAsNewUser("13800000103");
        RecoverySeverIntroduceActivity detail = openService(openHomeService(R.id.btnCure), 0);
        AppointmentRecoveryActivity form = openForm(detail, R.id.tvServiceReservation);
        assertEquals("中风偏瘫康复", text(form, R.id.tv_item_title));
        // radio_2 picks the five-visit package, whose introduction replaces the default one.
        form.findViewById(R.id.radio_2).performClick();
        assertEquals("五次上门康复训练，按疗程安排。", text(form, R.id.tv_taocan_introduce));
        // Slot 2 is 08:00 plus two hours, 10:00, as the order's time check below expects.
        pickTime(form, 2);
        pickAddress(form, 2, "江南大道1号");
        assertEquals("广州市海珠区江南大道1号", text(form, R.id.et_address));
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_phone, "13900000001");
        // Choosing online payment first makes submit open the online submit screen, which gets the
        // order as Extra_bean.
        form.findViewById(R.id.bt_pay_online).performClick();
        form.findViewById(R.id.bt_submit).performClick();

        waitForStart(form, OrderSubmitOnline4CompanionActivity.class);
        Ordersubmit4companionbean order = (Ordersubmit4companionbean) shadowOf(form).getNextStartedActivity()
                .getSerializableExtra("Extra_bean");
        assertEquals("张三", order.getContacts());
        assertEquals("广州市海珠区江南大道1号", order.getAddress());
        assertTrue(order.getTime().endsWith(" 10:00"));
        assertEquals("五次疗程", order.getServiceDesc());
        assertEquals("900.00", order.getPaySum());
    }

    @Test
    public void aCompanionServiceIsBookedFromEitherButtonWithItsPriceForPackageAndDays() throws Exception {
        loginAsNewUser("13800000104");
        CompanionIntroduceActivity detail = openService(openHomeService(R.id.btnServe), 0);
        assertEquals("居家老人陪护", text(openForm(detail, R.id.tvServiceReservation), R.id.tv_item_title));

        // The detail's bt_submit is a second way into the same booking form.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_submit).getVisibility());
        AppointmentOutdoorActivity form = openForm(detail, R.id.bt_submit);
        assertEquals("居家老人陪护", text(form, R.id.tv_item_title));
        form.findViewById(R.id.radio_2).performClick();
        // The 10-day preset sets 4 days. The submit screen shows x4天, and ￥1280.00 is 4 × 320.
        form.findViewById(R.id.radio_10_day).performClick();
        pickTime(form, 3);
        assertEquals("￥1280.00", text(form, R.id.tv_total_money));
        pickAddress(form, 0, "天河路2号");
        type(form, R.id.et_name, "李四");
        type(form, R.id.et_phone, "13900000002");
        form.findViewById(R.id.bt_submit).performClick();

        waitForStart(form, OrderSubmit4CompanionActivity.class);
        OrderSubmit4CompanionActivity submit = startNext(form);
        assertEquals("广州市天河区天河路2号", text(submit, R.id.tv_address));
        assertEquals("全天陪护 x4天", text(submit, R.id.tv_time));
        assertEquals("￥1280.00", text(submit, R.id.tv_total_money));
    }

    @Test
    public void aFreeAssessmentIsBookedForARehabService() throws Exception {
        loginAsNewUser("13800000105");
        RecoverySeverIntroduceActivity detail = openService(openHomeService(R.id.btnCure), 1);
        AssessActivity form = openForm(detail, R.id.tvEvalute);
        assertEquals("骨科术后康复", text(form, R.id.tv_item_title));
        assertEquals("康复师上门评估关节活动度与步态，约2小时，评估免费。", text(form, R.id.tv_time_dec));
        pickTime(form, 4);
        pickAddress(form, 1, "中山路3号");
        type(form, R.id.et_name, "王五");
        type(form, R.id.et_phone, "13900000003");
        form.findViewById(R.id.bt_submit).performClick();

        waitForStart(form, OrderSubmit4CompanionActivity.class);
        OrderSubmit4CompanionActivity submit = startNext(form);
        assertEquals("康复评估（免费）", text(submit, R.id.tv_time));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.bt_submit_no_day).getVisibility());
    }

    @Test
    public void aConfirmedAssessmentReturnsToTheOrdersTabWhereItIsListed() throws Exception {
        loginAsNewUser("13800000106");
        MainActivity main = start(MainActivity.class);
        CompanionIntroduceActivity detail = openService(openHomeService(main, R.id.btnServe), 1);
        AssessActivity form = openForm(detail, R.id.tvEvalute);
        pickTime(form, 5);
        pickAddress(form, 3, "白云大道4号");
        type(form, R.id.et_name, "赵六");
        type(form, R.id.et_phone, "13900000004");
        form.findViewById(R.id.bt_submit).performClick();
        waitForStart(form, OrderSubmit4CompanionActivity.class);
        OrderSubmit4CompanionActivity submit = startNext(form);
        assertEquals("陪护评估（免费）", text(submit, R.id.tv_time));

        submit.findViewById(R.id.bt_submit_no_day).performClick();
        confirmMessage("恭喜，下单成功！");
        Intent back = shadowOf(submit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        waitForOrder(main, "术后居家陪护", "待服务");
    }

    @Test
    public void theCompanionPriceIsDaysTimesThePackagePriceOnceATimeIsPicked() throws Exception {
        loginAsNewUser("13800000107");
        CompanionIntroduceActivity detail = openService(openHomeService(R.id.btnServe), 0);
        AppointmentOutdoorActivity form = openForm(detail, R.id.tvServiceReservation);
        // The form starts at 0 days. Then online payment is disabled, and submit reads as
        // pay-after-service.
        assertEquals("0", text(form, R.id.tv_day));
        assertFalse(form.findViewById(R.id.bt_pay_online).isEnabled());
        assertEquals("服务后按实际支付", text(form, R.id.bt_submit));

        // One day enables online payment and turns submit into a plain order button.
        form.findViewById(R.id.img_add).performClick();
        assertTrue(form.findViewById(R.id.bt_pay_online).isEnabled());
        assertEquals("下单", text(form, R.id.bt_submit));
        // The total stays ￥0.00 until a time is picked, even with one day set.
        assertEquals("￥0.00", text(form, R.id.tv_total_money));
        pickTime(form, 6);
        // One day at the default package's ￥200 gives ￥200.00.
        assertEquals("￥200.00", text(form, R.id.tv_total_money));
        form.findViewById(R.id.img_add).performClick();
        form.findViewById(R.id.img_add).performClick();
        assertEquals("x3", text(form, R.id.tv_need_day));
        // Three days: 3 × 200 = ￥600.00.
        assertEquals("￥600.00", text(form, R.id.tv_total_money));
        form.findViewById(R.id.radio_3).performClick();
        // radio_3 costs ￥220 a day, so 3 × 220 = ￥660.00.
        assertEquals("￥220.00", text(form, R.id.tv_each_money));
        assertEquals("￥660.00", text(form, R.id.tv_total_money));
        // The 5-day preset sets the day field to 2, so 2 × 220 = ￥440.00.
        form.findViewById(R.id.radio_5_day).performClick();
        assertEquals("2", text(form, R.id.tv_day));
        assertEquals("￥440.00", text(form, R.id.tv_total_money));
        // a step after a preset counts from the preset
        form.findViewById(R.id.img_add).performClick();
        assertEquals("3", text(form, R.id.tv_day));
        assertEquals("￥660.00", text(form, R.id.tv_total_money));
        form.findViewById(R.id.radio_10_day).performClick();
        // The 10-day preset sets 4 days, so one step down gives 3.
        form.findViewById(R.id.img_sub).performClick();
        assertEquals("3", text(form, R.id.tv_day));
    }

    @Test
    public void aBookingWithoutTimeContactOrAddressIsRefusedWithTheServersMessage() throws Exception {
        loginAsNewUser("13800000108");
        RecoverySeverIntroduceActivity detail = openService(openHomeService(R.id.btnCure), 2);
        AppointmentRecoveryActivity form = openForm(detail, R.id.tvServiceReservation);
        // The toasts come one at a time, in the order time, contact, address. Each is checked only
        // after the field before it is filled.
        form.findViewById(R.id.bt_submit).performClick();
        waitForToast("请选择预约时间");

        pickTime(form, 7);
        form.findViewById(R.id.bt_submit).performClick();
        waitForToast("请填写联系人姓名");

        type(form, R.id.et_name, "钱七");
        type(form, R.id.et_phone, "13900000007");
        form.findViewById(R.id.bt_submit).performClick();
        waitForToast("请选择服务地址");
    }

    @Test
    public void aBookedEightPmSlotStaysClosedInTheHomeCarePicker() throws Exception {
        String token = loginAsNewUser("13800000109").getToken();
        // Timetable entry 1 is tomorrow, and its time_table entry 12 is 20:00, slot 12 in
        // pickTime's scheme. That slot is booked through the API first.
        String tomorrowAtEight = new org.json.JSONObject(post("Appointment/accompany", "id", "1").data)
                .getJSONArray("timetable").getJSONObject(1).getJSONArray("time_table")
                .getJSONObject(12).getString("timestamp");
        post("Appointment/homeDate", "token", token, "service_type", "4", "id", "1", "time", tomorrowAtEight,
                "name", "钱七", "mobile", "13900000007", "district", "4241", "address", "体育西路1号",
                "pay_type", "2", "meal", "201", "day", "1");

        CompanionIntroduceActivity detail = openService(openHomeService(R.id.btnServe), 0);
        AppointmentOutdoorActivity form = openForm(detail, R.id.tvServiceReservation);
        form.findViewById(R.id.tv_select_time).performClick();
        TimePickerActivity picker = startNext(form);
        ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        Fragment tomorrow = picker.getSupportFragmentManager().getFragments().get(1);
        // Picking the booked slot 12 leaves no time chosen, so submit shows a toast and the picker
        // stays open.
        row(tomorrow.getView(), R.id.recyclerView, 12).performClick();
        picker.findViewById(R.id.bt_submit).performClick();
        assertEquals("请选择预约时间", lastToast());
        assertFalse(picker.isFinishing());
    }
}
