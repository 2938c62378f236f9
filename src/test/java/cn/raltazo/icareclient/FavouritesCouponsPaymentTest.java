/*
 * Robolectric tests that drive the favourites list, the coupon plaza, my coupons and the two
 * online payment screens against AppTestBase's test server, with data seeded through post calls
 * before any screen starts. Each payment goes through PaymentActivity, whose outcome is fixed in
 * advance with answerForTest. pay taps submit and reads the charge the screen hands over, and
 * answer then runs PaymentActivity and returns its result to the screen. A screen opened for a
 * result is started with startNext and closed back with returnResult. Its intent is then taken off
 * the queue, so a later peek on the same screen sees only newer starts.
 */
package cn.raltazo.icareclient;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.bean.OrderSubmitBean;
import cn.raltazo.icareclient.bean.Ordersubmit4companionbean;
import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.ui.CommentActivity;
import cn.raltazo.icareclient.ui.CompanionIntroduceActivity;
import cn.raltazo.icareclient.ui.DepartMentDetailActivity;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.ui.NurseDetailActivity;
import cn.raltazo.icareclient.ui.OrderDetail4OnlinePayActivity;
import cn.raltazo.icareclient.ui.OrderSubmitOnlineActivity;
import cn.raltazo.icareclient.ui.RecoverySeverIntroduceActivity;
import cn.raltazo.icareclient.ui.my.CollectActivity;
import cn.raltazo.icareclient.ui.my.CouponListActivity;
import cn.raltazo.icareclient.ui.my.MyCouponActivity;
import cn.raltazo.icareclient.ui.recovery.OrderSubmitOnline4CompanionActivity;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import static cn.raltazo.icareclient.OrdersTest.bookNurse;
import static cn.raltazo.icareclient.OrdersTest.finished;
import static cn.raltazo.icareclient.OrdersTest.firstSlot;
import static cn.raltazo.icareclient.OrdersTest.homeBooking;
import static cn.raltazo.icareclient.OrdersTest.idle;
import static cn.raltazo.icareclient.OrdersTest.nurseBooking;
import static cn.raltazo.icareclient.OrdersTest.row;
import static cn.raltazo.icareclient.OrdersTest.rows;
import static cn.raltazo.icareclient.OrdersTest.showOrders;
import static cn.raltazo.icareclient.OrdersTest.shows;
import static cn.raltazo.icareclient.OrdersTest.text;
import static cn.raltazo.icareclient.OrdersTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Favourites, the coupon plaza, my coupons and online payment. */
@Config(qualifiers = "w360dp-h1280dp")
public class FavouritesCouponsPaymentTest extends AppTestBase {

    @After
    public void payNothing() {
        // The answer is static, so it is reset after every test. The hospital and unpaid-order
        // tests pay once without setting an answer and expect 支付取消.
        PaymentActivity.answerForTest("cancel");
    }

    @Test
    public void favouritesListTheFourKindsAndOpenTheirDetails() throws Exception {
        UserBean user = loginAsNewUser("13800000201");
        for (int type = 1; type <= 4; type++) {
            // Collects one item of each type 1 to 4, all with id 1. The list shows them newest
            // first, so type 4 (companion) lands at row 0 and type 1 (nurse) at row 3.
            post("Collect/add", "token", user.getToken(), "type", String.valueOf(type), "id", "1");
        }
        MainActivity main = start(MainActivity.class);
        CollectActivity favourites = openFromProfile(main, R.id.my_collect);
        LoadMoreRecycleView list = (LoadMoreRecycleView) favourites.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so this polls until exactly four rows are present.
        waitFor(rows(list, 4));

        // newest first: companion, rehab, nurse group, nurse
        assertEquals("居家老人陪护", text(row(list, 0), R.id.tv_item_title));
        assertEquals("中风偏瘫康复", text(row(list, 1), R.id.tv_item_title));
        assertEquals("心内科护理组", text(row(list, 2), R.id.tv_item_title));
        assertEquals("示例看护站", text(row(list, 2), R.id.tv_hospital_office));
        assertEquals("￥260.00", text(row(list, 2), R.id.tv_money));
        assertEquals("王丽", text(row(list, 3), R.id.tv_item_title));
        assertEquals(5f, ((RatingBar) row(list, 3).findViewById(R.id.rat_num)).getRating(), 0);

        // open checks the started screen's class, starts it and waits for the text anywhere in its
        // window. The intent it returns carries the id extras checked next.
        Intent companion = open(favourites, row(list, 0), CompanionIntroduceActivity.class,
                "起居照料、做饭喂饭、陪同散步、用药提醒。");
        assertEquals("1", companion.getStringExtra(CompanionIntroduceActivity.EXTRA_COMPANION_ID));
        Intent rehab = open(favourites, row(list, 1), RecoverySeverIntroduceActivity.class,
                "康复师上门进行肢体功能训练、平衡训练与日常生活能力训练。");
        assertEquals("1", rehab.getStringExtra(RecoverySeverIntroduceActivity.EXTRA_RECOVER_ID));
        Intent group = open(favourites, row(list, 2), DepartMentDetailActivity.class, "心内科护理组");
        assertEquals("101", group.getStringExtra(DepartMentDetailActivity.EXTRA_DEPARTMENT_ID));
        assertEquals("1", group.getStringExtra(DepartMentDetailActivity.EXTRA_HOSPITAL_ID));
        Intent nurse = open(favourites, row(list, 3), NurseDetailActivity.class, "王丽");
        assertEquals("1", nurse.getStringExtra(NurseDetailActivity.EXTRA_NURSE_ID));
    }

    @Test
    public void aCouponReceivedInThePlazaShowsInMyCoupons() throws Exception {
        UserBean user = loginAsNewUser("13800000202");
        // Receives coupon 4 and keeps its serial. The booking is paid with it, so it is already
        // used before my coupons opens.
        String used = post("Coupon/receive", "token", user.getToken(), "id", "4").jSONFromData().getString("coupon_sn");
        OrdersTest.payWithStandIn(user, "Order/prepayAppointment", bookNurse(user, 1, "1", firstSlot(1)), used);
        MainActivity main = start(MainActivity.class);
        MyCouponActivity mine = openFromProfile(main, R.id.my_coupon);
        LoadMoreRecycleView myList = (LoadMoreRecycleView) mine.findViewById(R.id.recyclerView);
        waitFor(rows(myList, 1));
        // A used coupon is drawn with the youhuiquan_bunengyong background.
        assertEquals(R.drawable.youhuiquan_bunengyong, shadowOf(row(myList, 0).findViewById(R.id.rel_bg).getBackground()).getCreatedFromResId());

        // tv_opt on my coupons opens the plaza.
        mine.findViewById(R.id.tv_opt).performClick();
        CouponListActivity plaza = startNext(mine);
        LoadMoreRecycleView plazaList = (LoadMoreRecycleView) plaza.findViewById(R.id.recyclerView);
        waitFor(rows(plazaList, 6));
        assertEquals("新人专享券(通用券)", text(row(plazaList, 0), R.id.tv_type));
        assertEquals("20", text(row(plazaList, 0), R.id.tv_money));
        assertEquals("医院陪护券(仅用于医院陪护)", text(row(plazaList, 1), R.id.tv_type));
        row(plazaList, 0).performClick();
        waitFor(toastIs("成功领取"));
        // Tapping the same plaza coupon a second time is refused with a toast, so receiving is not
        // repeated.
        row(plazaList, 0).performClick();
        waitFor(toastIs("您已领取过该优惠券"));

        plaza.finish();
        // Finishing the plaza and handing its result back makes my coupons reload. It grows from
        // one row to two.
        returnResult(mine, plaza);
        waitFor(rows(myList, 2));
        View coupon = row(myList, 0);
        assertEquals("新人专享券（通用券）", text(coupon, R.id.tv_type));
        assertEquals("￥20", text(coupon, R.id.tv_money));
        // The code is "券号：", then "0001", then exactly eight more digits.
        assertTrue(text(coupon, R.id.tv_code).matches("券号：0001\\d{8}"));
        // it takes the row the used coupon had, and does not look used
        int plain = mine.getResources().getColor(R.color.black_4d4d4d);
        assertEquals(plain, ((TextView) coupon.findViewById(R.id.tv1)).getCurrentTextColor());
        assertEquals(plain, ((TextView) coupon.findViewById(R.id.tv_start_time)).getCurrentTextColor());
        assertFalse(shadowOf(coupon.findViewById(R.id.rel_bg).getBackground()).getCreatedFromResId()
                == R.drawable.youhuiquan_bunengyong);
    }

    @Test
    public void aCouponPickedForAPaymentIsPricedByTheServerAndARefusedOneKeepsTheTotal() throws Exception {
        UserBean user = loginAsNewUser("13800000203");
        post("Coupon/receive", "token", user.getToken(), "id", "1");
        post("Coupon/receive", "token", user.getToken(), "id", "3");
        Response booking = nurseBooking(user, 1, "1", firstSlot(1));
        OrderSubmitOnlineActivity screen = openSubmit(OrderSubmitOnlineActivity.class,
                Util.fromJson(booking.data, OrderSubmitBean.class));
        // total keeps the server's own pay_sum text. less20 is rebuilt with two decimals and
        // Locale.ROOT so the point is always a dot. For example, pay_sum 260 gives "￥240.00".
        String total = "￥" + booking.jSONFromData().getString("pay_sum");
        String less20 = String.format(Locale.ROOT, "￥%.2f",
                booking.jSONFromData().getDouble("pay_sum") - 20);
        assertEquals(total, text(screen, R.id.tv_total_money));

        // my coupons, newest first: 居家陪护券 (not for a hospital booking), then 新人专享券
        pickCoupon(screen, 2, 0);
        waitFor(toastIs("该优惠券不适用于此订单"));
        // A refused coupon leaves both the total and the coupon label untouched.
        assertEquals(total, text(screen, R.id.tv_total_money));
        assertEquals("选择优惠券", text(screen, R.id.tv_coupon));

        pickCoupon(screen, 2, 1);
        // The discounted total is polled for because the server sets the price.
        waitFor(shows(screen, R.id.tv_total_money, less20));
        assertEquals("已优惠￥20", text(screen, R.id.tv_coupon));
    }

    @Test
    public void aHospitalBookingPaymentCancelledStaysUnpaidAndAPaidOneShowsInTheOrdersTab() throws Exception {
        UserBean user = loginAsNewUser("13800000204");
        Response booking = nurseBooking(user, 2, "1", firstSlot(2));
        MainActivity main = start(MainActivity.class);
        OrderSubmitOnlineActivity screen = openSubmit(OrderSubmitOnlineActivity.class,
                Util.fromJson(booking.data, OrderSubmitBean.class));

        screen.findViewById(R.id.radio_pay_wx).performClick();
        JSONObject charge = pay(screen);
        assertEquals("wx", charge.getString("channel"));
        // The Ping++ charge is tied to the booking: its order_no is the appointment id.
        assertEquals(booking.jSONFromData().getString("appointment_id"), charge.getString("order_no"));
        answer(screen);
        assertEquals("支付取消", lastToast());
        // showOrders(main, 0) gives the all-orders list, where the cancelled booking is still
        // listed as unpaid.
        LoadMoreRecycleView all = showOrders(main, 0);
        waitFor(rows(all, 1));
        assertEquals("未付款", text(row(all, 0), R.id.tv_pay_state));
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(0);
        idle();

        PaymentActivity.answerForTest("success");
        pay(screen);
        answer(screen);
        assertEquals("恭喜，下单成功！", dialogContent());
        confirmDialog();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // MainActivity is restarted with CLEAR_TOP, which delivers to the existing main screen
        // rather than stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Lets the main screen act on the new intent before its pager is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        waitFor(payState(all, "已付款"));
    }

    @Test
    public void aHomeCareBookingIsPaidWithItsCouponAfterAFailedPayment() throws Exception {
        UserBean user = loginAsNewUser("13800000205");
        post("Coupon/receive", "token", user.getToken(), "id", "3");
        Response booking = homeBooking(user, 4, 1, "201", "1");
        MainActivity main = start(MainActivity.class);
        OrderSubmitOnline4CompanionActivity screen = openSubmit(OrderSubmitOnline4CompanionActivity.class,
                Util.fromJson(booking.data, Ordersubmit4companionbean.class));
        // Booking meal 201 for 1 day prices at ￥200.00. Coupon 3 takes ￥30 off, giving ￥170.00.
        assertEquals("￥200.00", text(screen, R.id.tv_total_money));
        pickCoupon(screen, 1, 0);
        waitFor(shows(screen, R.id.tv_total_money, "￥170.00"));

        PaymentActivity.answerForTest("fail");
        pay(screen);
        answer(screen);
        // A failed payment leaves the screen in place, so it can be paid again on another channel.
        assertEquals("支付失败，请重新下单", lastToast());

        PaymentActivity.answerForTest("success");
        screen.findViewById(R.id.radio_pay_yinlian).performClick();
        JSONObject charge = pay(screen);
        // The yinlian radio maps to the upacp channel.
        assertEquals("upacp", charge.getString("channel"));
        // The charge amount is in hundredths of a yuan: ￥170.00 becomes 17000.
        assertEquals(17000, charge.getInt("amount"));
        answer(screen);
        assertEquals("恭喜，下单成功！", dialogContent());
        confirmDialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        LoadMoreRecycleView all = showOrders(main, 0);
        waitFor(payState(all, "已付款"));
        assertEquals("￥170.00", text(row(all, 0), R.id.tv_pay_money));
    }

    @Test
    public void anUnpaidOrderIsPaidFromItsDetailAfterACancelledPayment() throws Exception {
        UserBean user = loginAsNewUser("13800000206");
        String order = bookNurse(user, 4, "2", firstSlot(4));
        // Confirms the postpaid order, and advancing the server clock 40 hours moves it into the
        // list at tab index 3.
        post("Appointment/postpaidConfirm", "token", user.getToken(), "appointment_id", order);
        server.advanceHours(40);
        MainActivity main = start(MainActivity.class);
        LoadMoreRecycleView done = showOrders(main, 3);
        waitFor(rows(done, 1));
        row(done, 0).performClick();
        OrderDetail4OnlinePayActivity detail = startNext(main);
        // Drops the detail intent from the main screen's queue so it cannot be mistaken for a
        // later start.
        shadowOf(main).getNextStartedActivity();
        waitFor(shows(detail, R.id.tv_order_num, order));

        detail.findViewById(R.id.radio_pay_wx).performClick();
        JSONObject charge = pay(detail);
        assertEquals("wx", charge.getString("channel"));
        answer(detail);
        assertEquals("支付取消", lastToast());
        // A cancelled payment keeps the detail open for another try.
        assertFalse(detail.isFinishing());

        PaymentActivity.answerForTest("success");
        // The charge id is kept so it can be compared with the pay number the paid detail shows.
        String chargeId = pay(detail).getString("id");
        answer(detail);
        assertEquals("支付成功", lastToast());
        // A successful payment finishes the detail and starts CommentActivity, marked as coming
        // from the detail.
        assertTrue(detail.isFinishing());
        Intent comment = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("detail", comment.getStringExtra(CommentActivity.Extra_from_detail));

        // The list only shows the new state after it reloads, so it is pulled to refresh.
        OrdersTest.pullToRefresh(done);
        waitFor(payState(done, "已付款"));
        row(done, 0).performClick();
        Activity paid = startNext(main);
        waitFor(shows(paid, R.id.tv_order_num, order));
        assertEquals("微信支付订单号：", text(paid, R.id.tv_pay_way));
        assertEquals(chargeId, text(paid, R.id.tv_pay_num));
    }

    // ---- helpers ----

    /** Opens a screen of the profile tab by the view given. */
    private static <T extends Activity> T openFromProfile(MainActivity main, int id) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        // Idles so the profile page is laid out before its view is clicked.
        idle();
        main.findViewById(id).performClick();
        T screen = startNext(main);
        shadowOf(main).getNextStartedActivity();
        return screen;
    }

    /** Taps a favourite, starts the screen it asks for and waits for that screen to show the text. */
    private static Intent open(Activity from, View row, Class<? extends Activity> type, final String title)
            throws Exception {
        row.performClick();
        // Peeking leaves the intent queued so startNext can still start it. getNextStartedActivity
        // removes it afterwards.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        final Activity detail = startNext(from);
        shadowOf(from).getNextStartedActivity();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the whole decor view, since each detail screen puts its title in a
                // different view.
                return showsText(detail.getWindow().getDecorView(), title);
            }
        });
        return intent;
    }

    /**
     * Depth-first search for a TextView whose entire text equals text. A partial match or a leaf
     * that is not a TextView gives false.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The submit screen as the booking screens open it, with the submit reply as "Extra_bean". */
    private static <T extends Activity> T openSubmit(Class<T> type, Serializable bean) {
        // Builds the intent the booking screens send. setup runs the activity through create,
        // start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("Extra_bean", bean);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens my coupons from the payment screen, picks the coupon at that row and hands it back. */
    private static void pickCoupon(Activity screen, int coupons, int position) throws Exception {
        // layout_discount opens my coupons for a result.
        screen.findViewById(R.id.layout_discount).performClick();
        MyCouponActivity mine = startNext(screen);
        shadowOf(screen).getNextStartedActivity();
        LoadMoreRecycleView list = (LoadMoreRecycleView) mine.findViewById(R.id.recyclerView);
        waitFor(rows(list, coupons));
        row(list, position).performClick();
        // Tapping a coupon finishes my coupons with result_code. That is the result returnResult
        // then gives the payment screen.
        assertTrue(mine.isFinishing());
        assertEquals(MyCouponActivity.result_code, shadowOf(mine).getResultCode());
        returnResult(screen, mine);
    }

    /** Taps pay and waits for the Ping++ screen to be asked for; returns the charge handed to it. */
    private static JSONObject pay(final Activity screen) throws Exception {
        // The charge comes after a request, so this polls until some start is queued before
        // checking it is PaymentActivity.
        screen.findViewById(R.id.bt_submit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        return new JSONObject(intent.getStringExtra(PaymentActivity.EXTRA_CHARGE));
    }

    /** Runs the Ping++ screen the payment asked for and hands its answer back. */
    private static void answer(Activity screen) throws Exception {
        // Peeks without removing to check the start used the payment request code.
        ShadowActivity.IntentForResult asked = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(PaymentActivity.REQUEST_CODE_PAYMENT, asked.requestCode);
        PaymentActivity payment = startNext(screen);
        shadowOf(screen).getNextStartedActivity();
        // PaymentActivity finishes itself with the preset answer. The screen gets that result only
        // through returnResult.
        waitFor(finished(payment));
        returnResult(screen, payment);
        // Idles so the screen's reaction, a toast or dialog, is in place before the caller
        // asserts.
        idle();
    }

    private static String dialogContent() {
        // Reads the most recent dialog's content, so it must run after the dialog for the result
        // has appeared.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog.getContentView().getText().toString();
    }

    private static Callable<Boolean> payState(final LoadMoreRecycleView list, final String state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The item count is checked first because reading row 0 of an empty list would
                // fail instead of returning false.
                return ((CommonRcvAdapter<?>) list.getAdapter())
                        .getAdapterItemCount() > 0 && state.equals(text(row(list, 0), R.id.tv_pay_state));
            }
        };
    }
}
