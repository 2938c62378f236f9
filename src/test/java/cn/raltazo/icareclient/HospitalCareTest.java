/*
 * Drives the hospital-care screens end to end under Robolectric against the test server: hospital
 * search with its history, departments and nurse groups, paged and filtered nurse lists,
 * favourites behind login, booking forms with time picker, bed and contact, price rules, and
 * refusals. Each flow starts from a fresh MainActivity through openSearch, which also keeps it in
 * the main field for tests that come back to it. Screens are moved between with startNext and
 * returnResult, so each started intent must be consumed in order. Because Robolectric draws no
 * frames, waiting goes through await, waitShown and settle, which advance the main looper clock,
 * and slidePages, which steps ViewPager scrolling. Text lookups count only views that are shown,
 * and fail with an AssertionError otherwise.
 */
package cn.raltazo.icareclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import cn.raltazo.icareclient.bean.One2OneServiceAppointmentBean;
import cn.raltazo.icareclient.bean.OrderSubmitBean;
import cn.raltazo.icareclient.bean.TimeTableBean;
import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.MD5;
import cn.raltazo.icareclient.ui.AppointmentGroupActivity;
import cn.raltazo.icareclient.ui.AppointmentNurseActivity;
import cn.raltazo.icareclient.ui.ChoiceServiceActivity;
import cn.raltazo.icareclient.ui.DepartMentDetailActivity;
import cn.raltazo.icareclient.ui.HospitalDepartmentChoiceActivity;
import cn.raltazo.icareclient.ui.HospitalSearchActivity;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.ui.NurseDetailActivity;
import cn.raltazo.icareclient.ui.OneToOneActivity;
import cn.raltazo.icareclient.ui.OrderSubmitActivity;
import cn.raltazo.icareclient.ui.OrderSubmitOnlineActivity;
import cn.raltazo.icareclient.ui.SelectBedNumberActivity;
import cn.raltazo.icareclient.ui.SelectOfficeActivity;
import cn.raltazo.icareclient.ui.TimePickerActivity;
import cn.raltazo.icareclient.ui.my.ContactListActivity;
import cn.raltazo.icareclient.ui.my.LoginActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Hospital care, from the hospital search to a pay-after booking, against the API stand-in. */
public class HospitalCareTest extends AppTestBase {

    @Test
    public void searchesTheCitysHospitalsKeepsClearsAndReusesTheHistory() throws Exception {
        final HospitalSearchActivity search = openSearch(R.id.btnOtO);
        SearchView field = (SearchView) search.findViewById(R.id.edtSearch);
        // The empty history placeholder shows before any search has been kept.
        assertTrue(hasText(search, "暂无搜索记录"));
        // the reply to text cleared before it came is not shown
        field.setQuery("医院", false);
        field.setQuery("", false);
        settle();
        assertTrue(hasText(search, "暂无搜索记录"));
        assertFalse(hasText(search, "中山大学附属第一医院"));
        field.setQuery("医院", false);
        waitShown(search, "中山大学附属第一医院");
        assertTrue(hasText(search, "广州市第一人民医院"));
        assertFalse(hasText(search, "深圳市人民医院"));
        // The tv_opt button records the current query into the history; settle lets the resend and
        // its reply pass.
        search.findViewById(R.id.tv_opt).performClick();
        settle();
        field.setQuery("", false);
        waitShown(search, "清除搜索历史");
        assertTrue(hasText(search, "医院"));
        // Tapping a history entry runs that search again.
        tap(search, "医院");
        waitShown(search, "中山大学附属第一医院");

        field.setQuery("没有这家", false);
        // A query with no match empties the result list; pressing search then gives the not-found
        // toast.
        await(() -> !hasText(search, "中山大学附属第一医院"));
        search.findViewById(R.id.tv_opt).performClick();
        assertEquals("没有找到您需要的医院", lastToast());
        settle();

        field.setQuery("", false);
        waitShown(search, "没有这家");
        // Clearing the history asks for confirmation; after it, the empty placeholder returns.
        tap(search, "清除搜索历史");
        confirmDialog();
        assertTrue(hasText(search, "暂无搜索记录"));
        field.setQuery("广州", false);
        waitShown(search, "广州市第一人民医院");
        search.findViewById(R.id.tv_opt).performClick();
        settle();
        field.setQuery("", false);
        // After the clear only the new entry is in the history; the earlier ones must not come
        // back.
        waitShown(search, "广州");
        assertFalse(hasText(search, "医院"));
        assertFalse(hasText(search, "没有这家"));
    }

    @Test
    public void picksADepartmentAndSeesItsNurseGroupWithMembersAndComments() throws Exception {
        HospitalDepartmentChoiceActivity departments = openDepartments();
        // Only departments of the shortcut hospital are listed; one from elsewhere is absent.
        assertTrue(hasText(departments, "神经内科"));
        assertFalse(hasText(departments, "老年病科"));
        tap(departments, "心内科");
        DepartMentDetailActivity group = startNext(departments);
        // The comment text is the last part to arrive, so waiting for it ensures the group,
        // members and count are also in.
        waitShown(group, "护理组几位护士轮班，照顾得很周到。");
        assertTrue(hasText(group, "心内科护理组"));
        assertTrue(hasText(group, "示例看护站"));
        assertTrue(hasText(group, "用户评价(2)"));
        for (String member : new String[]{"陈护士", "刘护士", "黄护工"}) {
            assertTrue(member, hasText(group, member));
        }
        tap(group, "点击查看更多评价");
        settle();
        // After loading more comments, a comment from the first page appears exactly once, so the
        // next page is appended without repeating rows.
        assertEquals(1, texts(group.getWindow().getDecorView(), "价格合理，服务到位。", new ArrayList<TextView>()).size());
        assertTrue(hasText(group, "点击查看更多评价"));
    }

    @Test
    public void browsesTheHospitalsNursesPagedAndFilteredAndOpensOne() throws Exception {
        HospitalSearchActivity search = openSearch(R.id.btnOtO);
        ((SearchView) search.findViewById(R.id.edtSearch)).setQuery("示例", false);
        final UltimateRecyclerView results = (UltimateRecyclerView) search.findViewById(R.id.recyclerView);
        // The search for the hospital must yield a single row, and its view must be laid out
        // before it can be tapped.
        await(() -> rows(results) == 1 && shown(results.mRecyclerView.getChildAt(0)));
        tap(results.mRecyclerView.getChildAt(0), "示例看护站");
        final OneToOneActivity list = startNext(search);
        final UltimateRecyclerView nurses = (UltimateRecyclerView) list.findViewById(R.id.recyclerView);
        assertTrue(hasText(list, "示例看护站"));
        // The first page holds ten nurses.
        await(() -> rows(nurses) == 10);
        assertEquals("钱琳", firstRow(nurses));
        tap(list, "性别");
        // The gender filter reloads from page one; six male nurses fit on one page, so scrolling
        // to the end loads nothing more.
        choose("男");
        await(() -> rows(nurses) == 6);
        nurses.mRecyclerView.scrollBy(0, 100000);
        settle();
        assertEquals(6, rows(nurses));

        tap(list, "男");
        // Choosing the filter's title entry clears it; then a scroll loads page two, bringing 10 +
        // 4 = 14, and a further scroll stays at 14.
        choose("性别");
        await(() -> rows(nurses) == 10);
        nurses.mRecyclerView.scrollBy(0, 100000);
        await(() -> rows(nurses) == 14);
        nurses.mRecyclerView.scrollBy(0, 100000);
        settle();
        assertEquals(14, rows(nurses));

        // Opening a nurse from the list; the test then goes back to the same list screen, which
        // stays alive.
        tap(list, "王丽");
        NurseDetailActivity nurse = startNext(list);
        waitShown(nurse, "王护士非常细心，每天按时提醒父亲吃药，很满意。");
        assertTrue(hasText(nurse, "示例看护站"));
        assertTrue(hasText(nurse, "用户评价(2)"));

        tap(list, "全部");
        // The free-only filter; its second page adds one row (11), and a busy nurse must not be
        // listed.
        choose("空闲");
        await(() -> rows(nurses) >= 10);
        nurses.mRecyclerView.scrollBy(0, 100000);
        await(() -> rows(nurses) == 11);
        assertFalse(hasText(list, "张伟"));
        tap(list, "性别");
        choose("男");
        // Filters combine: free and male give four rows, and a price sort keeps that count while
        // reordering them.
        await(() -> rows(nurses) == 4);
        tap(list, "收费");
        choose("从低到高");
        await(() -> "吴刚".equals(firstRow(nurses)));
        assertEquals(4, rows(nurses));
    }

    @Test
    public void collectsANurseAfterTheAskedLoginAndAGroupAndRemovesThemAgain() throws Exception {
        // Registers the account directly over the test server, using the code it last issued; the
        // password is sent as its MD5, matching what logIn types in plain.
        post("User/registerCode", "account", "13800000004");
        post("User/register", "account", "13800000004", "code", server.lastCode("13800000004"),
                "password", MD5.encryptMD5("secret1"));
        OneToOneActivity list = openNurses();
        tap(list, "钱琳");
        final NurseDetailActivity nurse = startNext(list);
        waitShown(nurse, "钱琳");
        // The dark heart means not collected.
        assertEquals(R.drawable.home_collect_drak, optIcon(nurse));
        // Logged out, a favourite tap gives the login toast and opens the login screen that logIn
        // then fills.
        nurse.findViewById(R.id.iv_opt).performClick();
        assertEquals("请先登录", lastToast());
        logIn(nurse, "13800000004");
        settle();
        nurse.findViewById(R.id.iv_opt).performClick();
        await(() -> optIcon(nurse) == R.drawable.home_collect_light);
        assertEquals("收藏成功", lastToast());
        // A new instance of the same screen reloads the favourite state from the server, proving
        // the collect was stored.
        final NurseDetailActivity again = reopen(nurse);
        await(() -> optIcon(again) == R.drawable.home_collect_light);
        again.findViewById(R.id.iv_opt).performClick();
        await(() -> optIcon(again) == R.drawable.home_collect_drak);
        assertEquals("取消收藏", lastToast());
        // After removal, a third instance must show the dark icon again.
        NurseDetailActivity third = reopen(nurse);
        waitShown(third, "钱琳");
        assertEquals(R.drawable.home_collect_drak, optIcon(third));

        final DepartMentDetailActivity group = openGroup("骨科");
        waitShown(group, "骨科护理组");
        assertEquals(R.drawable.home_collect_drak, optIcon(group));
        group.findViewById(R.id.iv_opt).performClick();
        await(() -> optIcon(group) == R.drawable.home_collect_light);
        assertEquals("收藏成功", lastToast());
        // logged out meanwhile (as the settings do): removing asks for the login first
        AccountHelper.LogOut();
        group.findViewById(R.id.iv_opt).performClick();
        assertEquals("请先登录", lastToast());
        logIn(group, "13800000004");
        // After login the screen reloads; removing waits for that reload to end.
        await(() -> !((SwipeRefreshLayout) group.findViewById(R.id.swipe)).isRefreshing());
        group.findViewById(R.id.iv_opt).performClick();
        await(() -> optIcon(group) == R.drawable.home_collect_drak);
        assertEquals("取消收藏", lastToast());
    }

    @Test
    public void aGroupThatFailsToLoadStopsTheSpinnerAndShowsWithoutItsFailedComments() throws Exception {
        HospitalDepartmentChoiceActivity departments = openDepartments();
        // Offline before the group screen starts, its first load fails with the network toast and
        // stops the spinner.
        HomeCareTest.setOnline(false);
        tap(departments, "心内科");
        final DepartMentDetailActivity group = startNext(departments);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) group.findViewById(R.id.swipe);
        settle();
        assertEquals("网络不可用，请检查网络设置", lastToast());
        assertFalse(swipe.isRefreshing());

        // refreshed, the group arrives but its comments fail: it shows without them
        HomeCareTest.setOnline(true);
        // Online only long enough for the group request to go out, then offline again so the
        // comments request fails; the group must still be shown.
        OrdersTest.pullToRefresh(swipe);
        HomeCareTest.setOnline(false);
        await(() -> group.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE && !swipe.isRefreshing());
        assertTrue(hasText(group, "心内科护理组"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void booksANurseWithTimeBedAndContactAtTheLivePrice() throws Exception {
        UserBean user = loginAsNewUser("13800000005");
        // Adds a contact for the new account directly, so the contact list has a row to pick.
        post("Contacts/add", "token", user.getToken(), "name", "张三", "mobile", "13900000005",
                "city", "424", "address", "中山路1号");
        OneToOneActivity list = openNurses();
        tap(list, "钱琳");
        NurseDetailActivity nurse = startNext(list);
        waitShown(nurse, "钱琳");
        nurse.findViewById(R.id.bt_submit).performClick();
        final AppointmentNurseActivity form = startNext(nurse);
        await(() -> "钱琳".equals(text(form, R.id.tv_item_title)));
        // ￥130.00 is the nurse's day price as shown on the form.
        assertEquals("￥130.00", text(form, R.id.tv_money));
        form.findViewById(R.id.img_add).performClick();
        // Day page 1 is tomorrow; the pick is made there.
        TimePickerActivity picker = openPicker(form, 1);
        tap(picker, "14:00");
        // another day's page shown without a pick there: the pick stays tomorrow's
        showDay(picker, 2);
        picker.findViewById(R.id.bt_submit).performClick();
        returnResult(form, picker);
        // The picker's intent carries its day list, and index 1 is tomorrow, whose date prefixes
        // the shown time.
        TimeTableBean tomorrow = ((ArrayList<TimeTableBean>) picker.getIntent()
                .getSerializableExtra(TimePickerActivity.Extra_Bean)).get(1);
        assertEquals(tomorrow.getDate() + "14:00", text(form, R.id.tv_select_time));
        // from 14:00 to 8:00 by the hour, then one whole day: 18 × 8 + 130
        assertEquals("￥274.00", text(form, R.id.tv_total_money));

        form.findViewById(R.id.et_address).performClick();
        SelectBedNumberActivity bed = startNext(form);
        assertEquals("示例看护站", text(bed, R.id.et_hospital));
        bed.findViewById(R.id.et_office).performClick();
        SelectOfficeActivity office = startNext(bed);
        waitShown(office, "骨科");
        tap(office, "骨科");
        // The office pick returns to the bed screen, which in turn returns the joined hospital,
        // office and bed text to the form.
        returnResult(bed, office);
        ((EditText) bed.findViewById(R.id.et_bed_num)).setText("12床");
        bed.findViewById(R.id.bt_submit).performClick();
        returnResult(form, bed);
        assertEquals("示例看护站骨科12床", text(form, R.id.et_address));

        form.findViewById(R.id.tv_contact_select).performClick();
        ContactListActivity contacts = startNext(form);
        waitShown(contacts, "姓名： 张三");
        tap(contacts, "姓名： 张三");
        returnResult(form, contacts);
        // Picking a contact fills the phone field from that contact.
        assertEquals("13900000005", text(form, R.id.et_phone));

        // Online payment makes submit start OrderSubmitOnlineActivity with the order bean instead
        // of booking directly.
        form.findViewById(R.id.bt_pay_online).performClick();
        form.findViewById(R.id.bt_submit).performClick();
        OrderSubmitBean order = (OrderSubmitBean) awaitStarted(form, OrderSubmitOnlineActivity.class)
                .getSerializableExtra(OrderSubmitOnlineActivity.Extra_bean);
        assertEquals("274.00", order.getPaySum());
        assertEquals("钱琳", order.getName());
        // The total spans two days, as the description shows: the hours to the end of the first
        // day plus one whole day.
        assertEquals("全天 x2天", order.getServiceDesc());
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        time.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // Tomorrow's slot 6 is 14:00, since slot i starts at 8 + i o'clock; timestamps are
        // seconds, hence × 1000, formatted in the China time zone as the order string is.
        assertEquals(time.format(tomorrow.getTime_table().get(6).getTimestamp() * 1000), order.getTime());
        assertEquals("示例看护站骨科12床", order.getAddress());
        assertEquals("张三", order.getContacts());
    }

    @Test
    public void booksANurseGroupPaidAfterAndFindsItInTheOrdersTab() throws Exception {
        loginAsNewUser("13800000006");
        DepartMentDetailActivity group = openGroup("心内科");
        waitShown(group, "心内科护理组");
        group.findViewById(R.id.bt_submit).performClick();
        final AppointmentGroupActivity form = startNext(group);
        // The hospital office text arrives with the form's data reply, so it is waited for.
        await(() -> "示例看护站".equals(text(form, R.id.tv_hospital_office)));
        assertEquals("心内科", text(form, R.id.tv_item_title));
        form.findViewById(R.id.radio_half_day).performClick();
        // Half-day service is ￥150.00 a day here.
        assertEquals("￥150.00", text(form, R.id.tv_money));
        form.findViewById(R.id.radio_10_day).performClick();
        form.findViewById(R.id.img_sub).performClick();
        // The ten-day option then one minus gives four days, shown on the form.
        assertEquals("4", text(form, R.id.tv_day));
        TimePickerActivity picker = openPicker(form, 1);
        tap(picker, "08:00");
        picker.findViewById(R.id.bt_submit).performClick();
        returnResult(form, picker);
        // Four half days at ￥150 make ￥600.00.
        assertEquals("￥600.00", text(form, R.id.tv_total_money));
        form.findViewById(R.id.et_address).performClick();
        SelectBedNumberActivity bed = startNext(form);
        // The bed screen comes preset with the group's department.
        assertEquals("心内科", text(bed, R.id.et_office));
        ((EditText) bed.findViewById(R.id.et_bed_num)).setText("3床");
        bed.findViewById(R.id.bt_submit).performClick();
        returnResult(form, bed);
        ((EditText) form.findViewById(R.id.et_name)).setText("李四");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000006");
        form.findViewById(R.id.bt_submit).performClick();

        // Waits for the submit reply to start the order screen; the peek leaves the intent queued
        // so startNext can build the screen from it.
        awaitStarted(form, OrderSubmitActivity.class);
        final OrderSubmitActivity order = startNext(form);
        assertEquals("心内科护理组", text(order, R.id.tv_item_title));
        assertEquals("半天 x4天", text(order, R.id.tv_time));
        assertEquals("示例看护站心内科3床", text(order, R.id.tv_address));
        assertEquals("￥600.00", text(order, R.id.tv_total_money));
        order.findViewById(R.id.bt_submit).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && "恭喜，下单成功！".equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        confirmDialog();
        // Confirming the success dialog returns to MainActivity with CLEAR_TOP, reusing the
        // existing instance.
        Intent back = shadowOf(order).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The main pager is expected on page 1, where the new order is listed with its
        // waiting-for-service state.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        waitShown(main, "心内科护理组");
        assertEquals("待服务", ((TextView) rowWith(main, "心内科护理组").findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void thePriceFollowsTheDayTypeTheDaysAndTheStartHour() throws Exception {
        final AppointmentNurseActivity form = openNurseForm(openNurses(), "吴刚");
        form.findViewById(R.id.img_add).performClick();
        // With no time picked the total stays at zero.
        assertEquals("￥0.00", text(form, R.id.tv_total_money));
        pickTime(form, "08:00");
        assertEquals("￥280.00", text(form, R.id.tv_total_money));
        form.findViewById(R.id.radio_half_day).performClick();
        assertEquals("￥160.00", text(form, R.id.tv_total_money));
        form.findViewById(R.id.radio_10_day).performClick();
        assertEquals("￥400.00", text(form, R.id.tv_total_money));
        form.findViewById(R.id.radio_5_day).performClick();
        // With this day option and the current day count the total is zero; submit switches to
        // pay-after and online payment is disabled.
        assertEquals("￥0.00", text(form, R.id.tv_total_money));
        assertEquals("服务后按实际支付", text(form, R.id.bt_submit));
        assertTrue(((RadioButton) form.findViewById(R.id.bt_pay_after)).isChecked());
        assertFalse(form.findViewById(R.id.bt_pay_online).isEnabled());
        form.findViewById(R.id.img_add).performClick();
        // One more day brings the total back, and online payment is enabled again.
        assertEquals("￥80.00", text(form, R.id.tv_total_money));
        assertEquals("下单", text(form, R.id.bt_submit));
        assertTrue(form.findViewById(R.id.bt_pay_online).isEnabled());
        form.findViewById(R.id.img_add).performClick();
        // half days from 14:00 bill the hours to 20:00, then whole half days: 6 × 8 + 80
        pickTime(form, "14:00");
        assertEquals("￥128.00", text(form, R.id.tv_total_money));
        form.findViewById(R.id.radio_all_day).performClick();
        pickTime(form, "20:00");
        // A whole-day pick from 20:00 gives ￥280.00, the same total as the all-day 08:00 pick
        // above.
        assertEquals("￥280.00", text(form, R.id.tv_total_money));
    }

    @Test
    public void aBookedSlotCannotBePickedNorAStalePickReturned() throws Exception {
        UserBean user = loginAsNewUser("13800000008");
        // Slot 2 of tomorrow is 10:00 and slot 12 is 20:00, as slot i starts at 8 + i o'clock.
        long nurseSlot = slot("Appointment/nurse", "13", 2);
        long groupSlot = slot("Appointment/group", "1", 12);
        // Books those slots as another patient, so the forms opened below see them taken.
        book(user, "1", "13", nurseSlot);
        book(user, "2", "1", groupSlot);

        AppointmentNurseActivity nurseForm = openNurseForm(openNurses(), "钱琳");
        // A first pick at 09:00 leaves the form holding a chosen time before the picker is opened
        // again.
        pickTime(nurseForm, "09:00");
        TimePickerActivity picker = openPicker(nurseForm, 1);
        View booked = find(picker.getWindow().getDecorView(), "10:00");
        // The booked slot is drawn with the worthless-time background.
        assertEquals(R.drawable.home_icon_time_worthless, shadowOf(booked.getBackground()).getCreatedFromResId());
        tap(picker, "10:00");
        picker.findViewById(R.id.bt_submit).performClick();
        // Tapping a booked slot selects nothing, so submit refuses with the choose-time toast and
        // the picker stays open.
        assertEquals("请选择预约时间", lastToast());
        assertFalse(picker.isFinishing());

        DepartMentDetailActivity group = openGroup("心内科");
        waitShown(group, "心内科护理组");
        group.findViewById(R.id.bt_submit).performClick();
        final AppointmentGroupActivity groupForm = startNext(group);
        await(() -> "示例看护站".equals(text(groupForm, R.id.tv_hospital_office)));
        picker = openPicker(groupForm, 1);
        tap(picker, "20:00");
        picker.findViewById(R.id.bt_submit).performClick();
        // The booked 20:00 group slot cannot be submitted either.
        assertFalse(picker.isFinishing());
        // a pick redraws the slots, and the booked slot's box goes to another row: each free slot stays enabled
        tap(picker, "11:00");
        shadowOf(getMainLooper()).idle();
        // Every hour from 08:00 to 19:00 is free and must stay enabled after the redraw; only
        // 20:00 stays disabled.
        for (int h = 8; h < 20; h++) {
            assertTrue(h + ":00", find(picker.getWindow().getDecorView(), String.format("%02d:00", h)).isEnabled());
        }
        assertFalse(find(picker.getWindow().getDecorView(), "20:00").isEnabled());
    }

    @Test
    public void aBusyNurseAMissingTimeContactOfficeOrBedIsRefusedWithItsMessage() throws Exception {
        loginAsNewUser("13800000009");
        OneToOneActivity list = openNurses();
        tap(list, "杨强");
        NurseDetailActivity busy = startNext(list);
        waitShown(busy, "杨强");
        busy.findViewById(R.id.bt_submit).performClick();
        // A busy nurse's submit only gives the toast and opens no form.
        assertEquals("护理员忙，暂不可预约", lastToast());

        final AppointmentNurseActivity form = openNurseForm(list, "钱琳");
        // Submit checks time first, then the contact name, then the bed, each with its own toast;
        // awaiting the toast covers replies that come back late.
        form.findViewById(R.id.bt_submit).performClick();
        await(() -> "请选择预约时间".equals(lastToast()));
        pickTime(form, "09:00");
        form.findViewById(R.id.bt_submit).performClick();
        await(() -> "请填写联系人姓名".equals(lastToast()));
        ((EditText) form.findViewById(R.id.et_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000009");
        form.findViewById(R.id.bt_submit).performClick();
        await(() -> "请填写床号".equals(lastToast()));

        form.findViewById(R.id.et_address).performClick();
        SelectBedNumberActivity bed = startNext(form);
        bed.findViewById(R.id.bt_submit).performClick();
        // The bed screen checks office before bed number and stays open while either is empty.
        assertEquals("科室不能为空", lastToast());
        bed.findViewById(R.id.et_office).performClick();
        SelectOfficeActivity office = startNext(bed);
        waitShown(office, "心内科");
        tap(office, "心内科");
        returnResult(bed, office);
        bed.findViewById(R.id.bt_submit).performClick();
        assertEquals("床号不能为空", lastToast());
        assertFalse(bed.isFinishing());
    }

    // ---- helpers ----

    /** The app's start screen, as the last test step started it. */
    private MainActivity main;

    /**
     * From the home tab's 医院陪护 to the hospital search, by the one-to-one (btnOtO) or group
     * (btnOtM) choice. (IndexFragment now hands the hospital flag to the other button, 居家服务, so
     * the chooser shows its home services; its hospital buttons take the tap all the same.)
     */
    private HospitalSearchActivity openSearch(int choice) {
        // Each call starts a fresh MainActivity and stores it, so tests can return to it after a
        // booking.
        main = start(MainActivity.class);
        main.findViewById(R.id.bt_hospital).performClick();
        ChoiceServiceActivity choose = startNext(main);
        choose.findViewById(choice).performClick();
        return startNext(choose);
    }

    /** From the home tab to the one-to-one nurses of the shortcut hospital (示例看护站), first page loaded. */
    private OneToOneActivity openNurses() throws Exception {
        HospitalSearchActivity search = openSearch(R.id.btnOtO);
        // bt_faster jumps straight to the shortcut hospital without a search.
        search.findViewById(R.id.bt_faster).performClick();
        final OneToOneActivity list = startNext(search);
        // Ten rows means the first page has loaded.
        await(() -> rows((UltimateRecyclerView) list.findViewById(R.id.recyclerView)) == 10);
        return list;
    }

    /** From the home tab to the departments of the shortcut hospital, loaded. */
    private HospitalDepartmentChoiceActivity openDepartments() throws Exception {
        HospitalSearchActivity search = openSearch(R.id.btnOtM);
        search.findViewById(R.id.bt_faster).performClick();
        HospitalDepartmentChoiceActivity departments = startNext(search);
        waitShown(departments, "心内科");
        return departments;
    }

    /** From the home tab to the nurse group of a department of the shortcut hospital. */
    private DepartMentDetailActivity openGroup(String department) throws Exception {
        HospitalDepartmentChoiceActivity departments = openDepartments();
        // Departments may arrive after the first one shown, so the wanted name is waited for
        // before the tap.
        waitShown(departments, department);
        tap(departments, department);
        return startNext(departments);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in (password secret1) on the login screen the screen opened, and hands its result back. */
    private static void logIn(Activity screen, String account) throws Exception {
        // The login screen is the next activity the given screen started.
        final LoginActivity login = startNext(screen);
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        // The login finishes itself once the server accepts it; only then is its result handed
        // back.
        await(login::isFinishing);
        returnResult(screen, login);
    }

    /** Opens a nurse of the list and its booking form, loaded. */
    private static AppointmentNurseActivity openNurseForm(OneToOneActivity list, final String name) throws Exception {
        tap(list, name);
        NurseDetailActivity nurse = startNext(list);
        waitShown(nurse, name);
        nurse.findViewById(R.id.bt_submit).performClick();
        final AppointmentNurseActivity form = startNext(nurse);
        // The title is set from the form's reply, so the form is returned only when it is loaded.
        await(() -> name.equals(text(form, R.id.tv_item_title)));
        return form;
    }

    /** Picks a start hour of tomorrow in the form's time picker. */
    private static void pickTime(Activity form, String hour) throws Exception {
        TimePickerActivity picker = openPicker(form, 1);
        tap(picker, hour);
        picker.findViewById(R.id.bt_submit).performClick();
        returnResult(form, picker);
        // The form's time text ends with the picked hour when the result arrived.
        assertTrue(text(form, R.id.tv_select_time).endsWith(hour));
    }

    /** The timestamp of a slot of tomorrow in the booking form the stand-in gives for an item. */
    private static long slot(String form, String id, int index) throws Exception {
        One2OneServiceAppointmentBean bean = Util.fromJson(post(form, "id", id).data, One2OneServiceAppointmentBean.class);
        // Index 1 is tomorrow's day table; the slot index counts hours from 08:00.
        return bean.getTime_table().get(1).getTime_table().get(index).getTimestamp();
    }

    /** Books a nurse (service type 1) or group (2) at a time, as another patient would have. */
    private static void book(UserBean user, String type, String id, long time) throws Exception {
        // Fixed booking fields; only the account, type, item id and time differ between calls.
        post("Appointment/date", "token", user.getToken(), "service_type", type, "id", id,
                "time", String.valueOf(time), "name", "别人", "mobile", "13900000000", "day_type", "2",
                "day", "1", "bed_no", "1床", "pay_type", "2", "did", "101");
    }

    /** Opens the time picker of a booking form on a day's page (0 today, 1 tomorrow, 2 the day after). */
    private static TimePickerActivity openPicker(Activity form, final int day) throws Exception {
        form.findViewById(R.id.tv_select_time).performClick();
        TimePickerActivity picker = startNext(form);
        showDay(picker, day);
        return picker;
    }

    /** Selects a day's tab of the time picker and waits until its page has slid in. */
    private static void showDay(TimePickerActivity picker, final int day) throws Exception {
        TabLayout tabs = (TabLayout) picker.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(day).getCustomView().getParent()).performClick();
        final ViewPager pages = (ViewPager) picker.findViewById(R.id.viewPager);
        // The page has slid in when scrollX is day × pager width, e.g. 2 × width for the day after
        // tomorrow; computeScroll steps the scroll on each poll.
        await(() -> {
            slidePages(pages);
            return pages.getScrollX() == pages.getWidth() * day;
        });
    }

    /** Waits until the screen starts one of the type, and gives the Intent it started. */
    private static Intent awaitStarted(final Activity from, final Class<?> type) throws Exception {
        await(() -> {
            // Peeks without removing, so the intent can still be consumed afterwards.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(from).peekNextStartedActivity();
    }

    /** The same screen again, from the Intent the app started it with. */
    private static <T extends Activity> T reopen(T screen) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) screen.getClass();
        // setup runs the whole lifecycle through resume, so the new instance loads its data as on
        // first start.
        return Robolectric.buildActivity(type, screen.getIntent()).setup().get();
    }

    /** The drawable of the head's right option (the favourite icon). */
    private static int optIcon(Activity activity) {
        ImageView icon = (ImageView) activity.findViewById(R.id.iv_opt);
        // No drawable gives 0, which matches no resource id, so awaits on the icon keep polling
        // instead of failing.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static int rows(UltimateRecyclerView list) {
        // Counts the adapter's data items, not the views laid out, so rows off screen are counted
        // too.
        return ((UltimateViewAdapter) list.getAdapter()).getAdapterItemCount();
    }

    private static String firstRow(UltimateRecyclerView list) {
        View row = list.mRecyclerView.getChildAt(0);
        // The first laid-out row, or null while the list has no child views.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_item_title)).getText().toString();
    }

    /** Picks an entry of the filter menu shown last. */
    private static void choose(String entry) {
        // 10 ms of clock lets the popup menu appear before the latest one is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView(), entry);
    }

    /** Waits for a condition, letting the clock run for the screens' delayed changes. */
    private static void await(final Callable<Boolean> condition) throws Exception {
        // Each poll advances the main looper 10 ms, so posted delayed work runs while the
        // condition is checked.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.call();
        });
    }

    /** Waits for a text to show, sliding in the pages the screen turns to. */
    private static void waitShown(final Activity activity, final String text) throws Exception {
        await(() -> {
            // Slides pages on each poll, since a screen may turn to a page whose text is not yet
            // shown.
            slidePages(activity.getWindow().getDecorView());
            return hasText(activity, text);
        });
    }

    /** Pages slide in as frames are drawn, which Robolectric does not do: computeScroll stands for them. */
    private static void slidePages(View view) {
        if (view instanceof ViewPager) {
            // computeScroll advances the pager's scroller one step, moving the page toward its
            // target.
            view.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                slidePages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets replies arrive that change nothing to wait for (the search 搜索 sends again, an empty page). */
    private static void settle() throws Exception {
        // 25 rounds of 10 ms on the looper plus 20 ms real sleep: about 250 ms of app time and 500
        // ms of wall time, giving other threads time to post their replies.
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    private static List<TextView> texts(View view, String text, List<TextView> found) {
        // Unlike find, this matches the whole text exactly and collects every match, shown or not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    private static boolean hasText(Activity activity, String text) {
        // find throws when no shown view has the text; that becomes false here.
        try {
            find(activity.getWindow().getDecorView(), text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** Whether the view shows on the screen, or in a part of it the user scrolls to. */
    private static boolean shown(View view) {
        // A view in the part of a NestedScrollView scrolled out of sight has no visible rectangle
        // but still counts, since the user can scroll to it.
        return view.isShown() && (view.getGlobalVisibleRect(new Rect()) || inScrollView(view));
    }

    private static boolean inScrollView(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof NestedScrollView) {
                return true;
            }
        }
        return false;
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The list row that shows the text. */
    private static View rowWith(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the shown text, or the row or button around it that takes the tap. */
    private static void tap(View root, String text) {
        View target = find(root, text);
        // Stops at the root when no ancestor has a listener, tapping the root view then.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** The first view that shows the text. */
    private static TextView find(View root, String text) {
        // Takes the first shown match in tree order; hidden copies, such as ones in pages turned
        // away from, are skipped.
        for (TextView view : texts(root, text, new ArrayList<TextView>())) {
            if (shown(view)) {
                return view;
            }
        }
        throw new AssertionError("no shown text " + text);
    }
}
