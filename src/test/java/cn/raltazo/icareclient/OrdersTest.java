/*
 * Robolectric tests for the order screens. Each test first creates orders by posting forms to the
 * test server, then starts MainActivity and drives the order lists, detail screens and dialogs.
 * The booking helpers put the token, name and mobile in front of each form and return the
 * appointment_id from the reply. payWithStandIn posts a charge.succeeded event to the charge's
 * notify_url. showOrders moves two ViewPagers to reach one status list, and row scrolls the list
 * and runs the main looper so the row's view exists. Orders booked after a list has loaded only
 * appear after a pull-to-refresh or a pause and resume.
 */
package cn.raltazo.icareclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.permissions.PermissionsActivity;
import cn.raltazo.icareclient.ui.CommentActivity;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.ui.OrderDetail4OnlinePayActivity;
import cn.raltazo.icareclient.ui.OrderDetailActivity;
import cn.raltazo.icareclient.ui.fragment.OrderFragment;
import cn.raltazo.icareclient.ui.fragment.OrderListFragment;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab, an order's detail, cancel, delete, comment and the hotline. */
@Config(qualifiers = "w360dp-h1280dp")
public class OrdersTest extends AppTestBase {

    @Test
    public void theOrdersTabListsTheOrdersUnderTheirStatusTabs() throws Exception {
        // A fresh phone number per test keeps each test's orders apart from the others'.
        UserBean user = loginAsNewUser("13800000101");
        bookAssessment(user);
        bookNurse(user, 1, "1", firstSlot(1));

        MainActivity main = start(MainActivity.class);
        // Status 0 is both the inner pager index and the EXTRA_TYPE that showOrders matches, so
        // this is the page listing every order.
        LoadMoreRecycleView all = showOrders(main, 0);
        waitFor(rows(all, 2));
        // The nurse order was booked after the assessment but is row 0, so the list puts the later
        // booking first.
        View nurse = row(all, 0);
        assertEquals("医院陪护", text(nurse, R.id.tv_service_type));
        assertEquals("王丽", text(nurse, R.id.tv_item_title));
        assertEquals("全天 x1天", text(nurse, R.id.tv_time));
        assertEquals("￥180.00", text(nurse, R.id.tv_money));
        assertEquals("待服务", text(nurse, R.id.tv_state));
        assertEquals("未付款", text(nurse, R.id.tv_pay_state));
        assertTrue(text(nurse, R.id.tv_start_time).startsWith("开始:\n20"));
        View assessment = row(all, 1);
        assertEquals("居家陪护", text(assessment, R.id.tv_service_type));
        assertEquals("康复评估（免费）", text(assessment, R.id.tv_time));
        assertEquals("待确认", text(assessment, R.id.tv_state));

        // Status page 1 lists only the nurse order and leaves out the assessment, which has a
        // different state.
        LoadMoreRecycleView waiting = showOrders(main, 1);
        waitFor(rows(waiting, 1));
        assertEquals("王丽", text(row(waiting, 0), R.id.tv_item_title));

        // A booking made after the page has loaded is not shown until the refresh listener reloads
        // the page.
        bookNurse(user, 2, "1", firstSlot(2));
        pullToRefresh(waiting);
        waitFor(rows(waiting, 2));
    }

    @Test
    public void theListLoadsPageByPageAndStopsAtTheLastPage() throws Exception {
        UserBean user = loginAsNewUser("13800000102");
        // Eleven bookings fill the first page of ten and put exactly one order on the second page.
        int[] free = {1, 2, 4, 5, 7, 8, 10, 11, 12, 13, 14};
        for (int nurse : free) {
            bookNurse(user, nurse, "1", firstSlot(nurse));
        }
        MainActivity main = start(MainActivity.class);
        LoadMoreRecycleView all = showOrders(main, 0);
        // The wait expects exactly 10, so a first page holding all eleven would fail here.
        waitFor(rows(all, 10));
        // scrolling to the end asks for page 2
        all.mRecyclerView.scrollToPosition(10);
        idle();
        waitFor(rows(all, 11));
        // Row 10 is the oldest booking, nurse 1, because the newest bookings come first.
        assertEquals("王丽", text(row(all, 10), R.id.tv_item_title));
        // the last page was short: the list ends there, with no spinner asking for more
        all.mRecyclerView.scrollToPosition(all.mRecyclerView.getAdapter().getItemCount() - 1);
        idle();
        // Position 11 comes after the eleven orders; it may not be laid out, in which case there
        // is nothing to show a spinner.
        View footer = all.mRecyclerView.getLayoutManager().findViewByPosition(11);
        assertTrue(footer == null || findProgressBar(footer) == null);
    }

    @Test
    public void anOrderOpensItsDetailOrThePayScreenWithItsFieldsAndPayWay() throws Exception {
        UserBean user = loginAsNewUser("13800000103");
        // Pay type "2" with postpaidConfirm makes an after-service order; the 40 hours move the
        // server's clock past its one-day service.
        String afterService = bookNurse(user, 2, "2", firstSlot(2));
        post("Appointment/postpaidConfirm", "token", user.getToken(), "appointment_id", afterService);
        server.advanceHours(40);
        // This order is booked after the clock moves, so it is still to be served and sits in row
        // 0.
        String paid = bookNurse(user, 1, "1", firstSlot(1));
        // The charge id returned here is the number the detail screen shows as the pay number.
        String chargeId = payWithStandIn(user, "Order/prepayAppointment", paid);

        MainActivity main = start(MainActivity.class);
        LoadMoreRecycleView all = showOrders(main, 0);
        waitFor(rows(all, 2));
        row(all, 0).performClick();
        // peekNextStartedActivity reads the intent from the row click without taking it off the
        // queue.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(paid, intent.getStringExtra(OrderDetailActivity.Extra_order_id));
        OrderDetailActivity detail = startNext(main);
        waitFor(shows(detail, R.id.tv_order_num, paid));
        assertEquals("张三", text(detail, R.id.tv_name));
        assertEquals("13900000000", text(detail, R.id.tv_phone));
        assertEquals("示例看护站心内科12", text(detail, R.id.tv_address));
        assertEquals("医院陪护", text(detail, R.id.tv_service_type));
        assertEquals("待服务", text(detail, R.id.tv_state));
        assertEquals("已付款", text(detail, R.id.tv_pay_state));
        assertEquals("支付宝支付订单号：", text(detail, R.id.tv_pay_way));
        assertEquals(chargeId, text(detail, R.id.tv_pay_num));
        assertTrue(detail.findViewById(R.id.layout_online_pay).isShown());
        // a paid order still to be served may be cancelled, not deleted or commented
        assertTrue(detail.findViewById(R.id.bt_cancel).isShown());
        assertFalse(detail.findViewById(R.id.bt_delete).isShown());
        assertFalse(detail.findViewById(R.id.bt_comment).isShown());
        // Removes the first click's intent from the queue, so the second row's click is the one
        // that gets started next.
        shadowOf(main).getNextStartedActivity();

        row(all, 1).performClick();
        // An unpaid after-service order opens the online-pay screen instead of the plain detail
        // screen.
        OrderDetail4OnlinePayActivity pay = startNext(main);
        waitFor(shows(pay, R.id.tv_order_num, afterService));
        assertEquals("已完成", text(pay, R.id.tv_state));
        assertEquals("未付款", text(pay, R.id.tv_pay_state));
        // With no coupon, the amount to pay equals the order total.
        assertEquals(text(pay, R.id.tv_pay_money), text(pay, R.id.tv_total_money));
        assertFalse(pay.findViewById(R.id.layout_online_pay).isShown());
    }

    @Test
    public void anOrderIsCancelledAndDeletedFromItsRowAndFromItsDetail() throws Exception {
        UserBean user = loginAsNewUser("13800000104");
        bookNurse(user, 4, "1", firstSlot(4));
        // Keeps the ActivityController so the test can pause and resume MainActivity later, which
        // reloads the list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final LoadMoreRecycleView all = showOrders(main, 0);
        waitFor(rows(all, 1));

        row(all, 0).findViewById(R.id.bt_cancel).performClick();
        // Cancelling from a row asks for confirmation first; nothing changes until the dialog is
        // confirmed.
        assertEquals("确定取消该订单吗？", dialogMessage());
        confirmDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(all, 0).findViewById(R.id.img_cancle).getVisibility() == View.VISIBLE;
            }
        });
        // After the cancel, the same bt_cancel view is reused as the delete button, with new text.
        TextView delete = (TextView) row(all, 0).findViewById(R.id.bt_cancel);
        assertEquals("删除订单", delete.getText().toString());
        assertTrue(delete.isShown());
        delete.performClick();
        // Deleting removes the only order, leaving the list empty.
        waitFor(rows(all, 0));

        String order = bookNurse(user, 5, "1", firstSlot(5));
        pullToRefresh(all);
        waitFor(rows(all, 1));
        assertEquals("取消订单", text(row(all, 0), R.id.bt_cancel));
        row(all, 0).performClick();
        OrderDetailActivity detail = startNext(main);
        waitFor(shows(detail, R.id.tv_order_num, order));
        // Cancelling from the detail screen closes that screen once the server has answered.
        detail.findViewById(R.id.bt_cancel).performClick();
        confirmDialog();
        waitFor(finished(detail));

        // back on the orders tab, the list follows
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(all, 0).findViewById(R.id.img_cancle).getVisibility() == View.VISIBLE;
            }
        });
        // Drops the intent queued by the earlier row click, so startNext picks up the click below.
        shadowOf(main).getNextStartedActivity();
        row(all, 0).performClick();
        OrderDetailActivity cancelled = startNext(main);
        waitFor(shows(cancelled, R.id.tv_order_num, order));
        assertTrue(cancelled.findViewById(R.id.img_cancle).isShown());
        TextView deleteHere = (TextView) cancelled.findViewById(R.id.bt_cancel);
        assertEquals("删除订单", deleteHere.getText().toString());
        assertTrue(deleteHere.isShown());
        deleteHere.performClick();
        waitFor(finished(cancelled));
        // The delete on the detail screen only finishes that screen; the list is emptied by the
        // reload on resume.
        controller.pause().resume();
        waitFor(rows(all, 0));
    }

    @Test
    public void aFinishedPaidOrderIsCommentedOnceWithAnEmptyCommentRefused() throws Exception {
        UserBean user = loginAsNewUser("13800000105");
        String order = bookNurse(user, 7, "1", firstSlot(7));
        // A paid one-day order, with 40 hours passed, ends up on status page 3 with a comment
        // button.
        payWithStandIn(user, "Order/prepayAppointment", order);
        server.advanceHours(40);

        MainActivity main = start(MainActivity.class);
        final LoadMoreRecycleView done = showOrders(main, 3);
        waitFor(rows(done, 1));
        TextView comment = (TextView) row(done, 0).findViewById(R.id.bt_comment);
        assertEquals("评价预约", comment.getText().toString());
        comment.performClick();
        final CommentActivity screen = startNext(main);
        assertEquals("赵敏", text(screen, R.id.tv_item_title));
        assertEquals("全天 x1天", text(screen, R.id.tv_total_time));

        // Submitting with an empty comment shows a toast and keeps the screen open.
        screen.findViewById(R.id.bt_submit).performClick();
        waitFor(toastIs("请填写评价内容"));
        assertFalse(screen.isFinishing());

        ((RatingBar) screen.findViewById(R.id.rating_quality)).setRating(4);
        ((RatingBar) screen.findViewById(R.id.rating_attitude)).setRating(5);
        ((RatingBar) screen.findViewById(R.id.rating_communicate)).setRating(3);
        ((EditText) screen.findViewById(R.id.et_comment)).setText("护士很细心");
        // The anonymous checkbox is why the stored nickname is masked with "***" below.
        screen.findViewById(R.id.cb_anonymous).performClick();
        screen.findViewById(R.id.bt_submit).performClick();
        waitFor(finished(screen));
        assertEquals("评论成功", lastToast());

        pullToRefresh(done);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已评论".equals(text(row(done, 0), R.id.bt_comment));
            }
        });
        // Comment/index with type "1" and id "7" lists comments for the nurse booked here; index 0
        // is taken to be the comment just sent.
        JSONObject latest = new JSONArray(post("Comment/index", "type", "1", "id", "7").data).getJSONObject(0);
        assertEquals("护士很细心", latest.getString("content"));
        assertTrue(latest.getString("nickname").contains("***"));
    }

    @Test
    public void theHotlineIsCalledFromAnOrdersDetail() throws Exception {
        UserBean user = loginAsNewUser("13800000106");
        String order = bookNurse(user, 8, "1", firstSlot(8));
        MainActivity main = start(MainActivity.class);
        LoadMoreRecycleView all = showOrders(main, 0);
        waitFor(rows(all, 1));
        row(all, 0).performClick();
        OrderDetailActivity detail = startNext(main);
        waitFor(shows(detail, R.id.tv_order_num, order));
        // The confirm dialog's message contains the hotline number, so the test waits until
        // AccountHelper has loaded it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AccountHelper.getHotLine().isEmpty();
            }
        });

        // without the permission, it is asked for first; the call follows the grant
        detail.findViewById(R.id.bt_hotline).performClick();
        // The grant is applied before the permission screen's result is returned, so the call goes
        // ahead once the result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity permissions = startNext(detail);
        assertEquals(PermissionsActivity.class, permissions.getClass());
        returnResult(detail, permissions);
        assertEquals("联系客服400-888-1234", dialogMessage());
        confirmDialog();
        // Confirming the dialog starts an ACTION_CALL intent with a tel: URI of the hotline
        // number.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-888-1234", call.getDataString());
    }

    @Test
    public void eachStateOffersItsOwnActionsOnTheRow() throws Exception {
        UserBean user = loginAsNewUser("13800000107");
        bookAssessment(user);
        bookNurse(user, 10, "1", firstSlot(10));
        // lastSlot books the last slot of the time table, which has not started when the clock
        // moves 15 hours.
        bookNurse(user, 11, "1", lastSlot(11));
        String paid = bookRehab(user, 2, "111", "1");
        payWithStandIn(user, "Order/prepayAppointment", paid);
        // Pay type "2" with postpaidConfirm makes an unpaid after-service rehab visit; the rehab
        // visit booked above is paid online.
        String unpaid = bookRehab(user, 3, "121", "2");
        post("Appointment/postpaidConfirm", "token", user.getToken(), "appointment_id", unpaid);
        String cancelled = bookNurse(user, 12, "1", firstSlot(12));
        // The cancelled order is booked last, so it ends up in row 0.
        post("Appointment/cancel", "token", user.getToken(), "appointment_id", cancelled);
        // the 2-hour rehab visits are over, the all-day nurse is at work, the last slot is to come
        server.advanceHours(15);

        MainActivity main = start(MainActivity.class);
        LoadMoreRecycleView all = showOrders(main, 0);
        waitFor(rows(all, 6));
        // Rows, newest first: cancelled, unpaid rehab, paid rehab, nurse still to come, nurse at
        // work, assessment.
        assertActions(row(all, 0), "删除订单", null, null);
        // An unpaid order shows a pay confirmation in the comment slot, and that button cannot be
        // clicked.
        assertActions(row(all, 1), null, null, "确认付款");
        assertFalse(row(all, 1).findViewById(R.id.bt_comment).isClickable());
        assertActions(row(all, 2), null, "删除订单", "评价订单");
        assertActions(row(all, 3), "取消订单", null, null);
        assertEquals("待服务", text(row(all, 3), R.id.tv_state));
        // The dialog is only opened, not confirmed, so the order keeps its state.
        row(all, 3).findViewById(R.id.bt_cancel).performClick();
        assertEquals("确定取消该订单吗？", dialogMessage());
        assertActions(row(all, 4), "取消订单", null, null);
        assertEquals("进行中", text(row(all, 4), R.id.tv_state));
        // An order in progress still shows its cancel button, but the button has no click
        // listener.
        assertFalse(row(all, 4).findViewById(R.id.bt_cancel).hasOnClickListeners());
        assertActions(row(all, 5), null, null, null);
    }

    @Test
    public void aReloadedRowShowsTheCancelOfItsNewOrderActive() throws Exception {
        UserBean user = loginAsNewUser("13800000108");
        bookNurse(user, 13, "1", firstSlot(13));
        server.advanceHours(15);
        MainActivity main = start(MainActivity.class);
        LoadMoreRecycleView all = showOrders(main, 0);
        waitFor(rows(all, 1));
        assertEquals("进行中", text(row(all, 0), R.id.tv_state));

        // the new order comes first and takes the row of the order at work, whose cancel was dark
        bookNurse(user, 14, "1", lastSlot(14));
        pullToRefresh(all);
        waitFor(rows(all, 2));
        TextView cancel = (TextView) row(all, 0).findViewById(R.id.bt_cancel);
        assertEquals("待服务", text(row(all, 0), R.id.tv_state));
        // Listener, background and text colour are all checked, because binding a still-to-come
        // order has to set all three again, not keep the greyed-out look of the order at work.
        assertTrue(cancel.hasOnClickListeners());
        assertEquals(R.drawable.order_icon2, shadowOf(cancel.getBackground()).getCreatedFromResId());
        assertEquals(main.getResources().getColor(R.color.main_color), cancel.getCurrentTextColor());
    }

    // ---- helpers ----

    /** The buttons a row shows, by text, null for a button it does not show. */
    static void assertActions(View row, String cancel, String delete, String comment) {
        // The three arrays are parallel: ids[i] is expected to read texts[i].
        int[] ids = {R.id.bt_cancel, R.id.bt_delete, R.id.bt_comment};
        String[] texts = {cancel, delete, comment};
        for (int i = 0; i < ids.length; i++) {
            TextView button = (TextView) row.findViewById(ids[i]);
            // isShown needs the button and every ancestor to be visible, so a button in a hidden
            // container counts as absent.
            assertEquals(texts[i], button.isShown() ? button.getText().toString() : null);
        }
    }

    /** The first free slot of a one-to-one nurse. */
    static String firstSlot(int nurse) throws Exception {
        // The nurse endpoint's reply holds its days under "time_table", and firstFree expects that
        // shape.
        return firstFree(new JSONObject(post("Appointment/nurse", "id", String.valueOf(nurse)).data)
                .getJSONArray("time_table"));
    }

    /** The first slot of a time table that can still be booked. */
    static String firstFree(JSONArray days) throws Exception {
        // Days are scanned in order and slots within each day, so the earliest slot whose
        // is_subscribed flag is true wins.
        for (int d = 0; d < days.length(); d++) {
            JSONArray slots = days.getJSONObject(d).getJSONArray("time_table");
            for (int i = 0; i < slots.length(); i++) {
                if (slots.getJSONObject(i).getBoolean("is_subscribed")) {
                    return slots.getJSONObject(i).getString("timestamp");
                }
            }
        }
        // Fails the test outright instead of booking with a null time.
        throw new AssertionError("no free slot");
    }

    /** The last slot of a one-to-one nurse's time table, two days ahead. */
    static String lastSlot(int nurse) throws Exception {
        // The last slot of the last day is taken without checking is_subscribed.
        JSONArray days = new JSONObject(post("Appointment/nurse", "id", String.valueOf(nurse)).data)
                .getJSONArray("time_table");
        JSONArray slots = days.getJSONObject(days.length() - 1).getJSONArray("time_table");
        return slots.getJSONObject(slots.length() - 1).getString("timestamp");
    }

    /** A home rehab visit of the therapist service at its first free slot. */
    static String bookRehab(UserBean user, int service, String meal, String payType) throws Exception {
        // Service type 3 makes homeBooking read the therapist time table.
        return homeBooking(user, 3, service, meal, payType).jSONFromData().getString("appointment_id");
    }

    /** A home booking (3 rehab, 4 companion for one day) at the service's first free slot. */
    static Response homeBooking(UserBean user, int type, int service, String meal, String payType) throws Exception {
        // The therapist and accompany replies use the key "timetable", while each day inside still
        // uses "time_table".
        String time = firstFree(new JSONObject(post(type == 3 ? "Appointment/therapist" : "Appointment/accompany",
                "id", String.valueOf(service)).data).getJSONArray("timetable"));
        return booking(user, "Appointment/homeDate", "service_type", String.valueOf(type), "id",
                String.valueOf(service), "meal", meal, "day", "1", "time", time, "address", "天河路1号",
                "pay_type", payType);
    }

    static String book(UserBean user, String path, String... keysAndValues) throws Exception {
        return booking(user, path, keysAndValues).jSONFromData().getString("appointment_id");
    }

    /** The stand-in's reply to a booking: the data the booking screens hand on as "Extra_bean". */
    static Response booking(UserBean user, String path, String... keysAndValues) throws Exception {
        // Six extra slots hold the token, name and mobile pairs in front of the caller's pairs;
        // four caller strings make a ten-element array. Callers must pass key/value pairs, so the
        // count must be even.
        String[] all = new String[keysAndValues.length + 6];
        all[0] = "token";
        all[1] = user.getToken();
        all[2] = "name";
        all[3] = "张三";
        all[4] = "mobile";
        all[5] = "13900000000";
        System.arraycopy(keysAndValues, 0, all, 6, keysAndValues.length);
        Response reply = post(path, all);
        // Any status other than 0 fails the test, with the server's info text as the message.
        assertEquals(reply.info, 0, reply.getStatus());
        return reply;
    }

    /** A one-day, all-day booking of a one-to-one nurse; payType "1" online, "2" after service. */
    static String bookNurse(UserBean user, int nurse, String payType, String time) throws Exception {
        return nurseBooking(user, nurse, payType, time).jSONFromData().getString("appointment_id");
    }

    static Response nurseBooking(UserBean user, int nurse, String payType, String time) throws Exception {
        return booking(user, "Appointment/date", "service_type", "1", "id", String.valueOf(nurse), "did", "101",
                "time", time, "bed_no", "12", "day_type", "2", "day", "1", "pay_type", payType);
    }

    /** A free assessment of the therapist service at its first free slot. */
    static String bookAssessment(UserBean user) throws Exception {
        // The assessment endpoint's reply uses "timetable", like the home services.
        String time = firstFree(new JSONObject(post("Appointment/evaluate", "service_type", "5", "id", "1").data)
                .getJSONArray("timetable"));
        return book(user, "Appointment/evaluateDate", "service_type", "5", "id", "1", "time", time,
                "address", "天河路1号");
    }

    /** Pays the order as the payment service would: a charge, then its charge.succeeded notice. */
    static String payWithStandIn(UserBean user, String path, String order) throws Exception {
        // An empty coupon_sn books the payment with no coupon.
        return payWithStandIn(user, path, order, "");
    }

    /** The same, with the user's coupon of that number ("" for none). */
    static String payWithStandIn(UserBean user, String path, String order, String coupon) throws Exception {
        // The prepay reply's data is the charge object; its notify_url and id are used below.
        Response charge = post(path, "token", user.getToken(), "appointment_id", order, "channel", "alipay",
                "coupon_sn", coupon);
        // The charge is marked paid and wrapped as data.object of a charge.succeeded event.
        JSONObject object = new JSONObject(charge.data).put("paid", true);
        JSONObject event = new JSONObject().put("type", "charge.succeeded")
                .put("data", new JSONObject().put("object", object));
        // setDoOutput makes HttpURLConnection send a POST with the event JSON as its body.
        HttpURLConnection connection = (HttpURLConnection) new URL(object.getString("notify_url")).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(event.toString().getBytes("UTF-8"));
        }
        // Anything other than 200 from the notify URL means the order was not marked paid.
        assertEquals(200, connection.getResponseCode());
        return object.getString("id");
    }

    /** Opens the orders tab and its status page, and returns that page's list. */
    static LoadMoreRecycleView showOrders(MainActivity main, int status) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Runs the looper so the tab's fragments are attached before they are searched.
        idle();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof OrderFragment) {
                ((ViewPager) tab.getView().findViewById(R.id.viewPager)).setCurrentItem(status);
                // The inner page's fragment must be created before it can be found among the child
                // fragments.
                idle();
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    // Pages are matched by their EXTRA_TYPE argument rather than their position
                    // among the child fragments.
                    if (page instanceof OrderListFragment && String.valueOf(status)
                            .equals(page.getArguments().getString(OrderListFragment.EXTRA_TYPE))) {
                        return (LoadMoreRecycleView) page.getView().findViewById(R.id.recyclerView);
                    }
                }
            }
        }
        // Reached when no OrderFragment or matching page is attached.
        throw new AssertionError("no order page " + status);
    }

    /** What pulling the list down does. */
    static void pullToRefresh(LoadMoreRecycleView list) throws Exception {
        pullToRefresh(list.mSwipeRefreshLayout);
    }

    /** What pulling the layout down does. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout has no public getter for its listener, so its private mListener field
        // is read by reflection and onRefresh is called directly, without the pull animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, including posted UI work, before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Callable<Boolean> rows(final LoadMoreRecycleView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so too many rows fail the wait just as too few do.
                return ((CommonRcvAdapter<?>) list.getAdapter()).getAdapterItemCount() == count;
            }
        };
    }

    static View row(LoadMoreRecycleView list, int position) {
        // The scroll and the idle make the row get laid out; without them
        // findViewHolderForAdapterPosition can return null for a row off screen.
        list.mRecyclerView.scrollToPosition(position);
        idle();
        return list.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static Callable<Boolean> shows(final Activity screen, final int id, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(text(screen, id));
            }
        };
    }

    static Callable<Boolean> finished(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        };
    }

    static String dialogMessage() {
        // The cast assumes the latest dialog is an AlertDialog; any other kind throws
        // ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Searches depth first and counts only bars whose whole chain is visible, so a hidden spinner
     * counts as no spinner.
     */
    static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar && view.isShown()) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar bar = findProgressBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        // A missing id fails as an assertion instead of a NullPointerException.
        assertNotNull(view);
        return view.getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view finds any view in the window, not only those in the
        // content layout.
        return text(screen.getWindow().getDecorView(), id);
    }
}
