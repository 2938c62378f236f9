/*
 * Drives the home tab of MainActivity under Robolectric against the test server: banner paging and
 * slide detail, the hotline call through the permission screen, the city picker that filters later
 * lists, the two service entries, and pull-to-refresh offline and online. Most tests start with
 * startHome, which waits until the server's reply has filled the hotline and the banner image. The
 * static helpers home, find, tapRow, answerPermissionScreen and dialled search the tab's view tree
 * or drain Robolectric's queue of started intents; other test classes call several of them too.
 * Robolectric draws no frames and runs no animations, so pullToRefresh builds the touch gesture by
 * hand and ends the spinner's animation itself.
 */
package cn.raltazo.icareclient;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.raltazo.icareclient.permissions.PermissionsActivity;
import cn.raltazo.icareclient.ui.ChoiceServiceActivity;
import cn.raltazo.icareclient.ui.CitySelectActivity;
import cn.raltazo.icareclient.ui.CompanionActivity;
import cn.raltazo.icareclient.ui.HospitalSearchActivity;
import cn.raltazo.icareclient.ui.IndexSlideDetailActivity;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.ui.RecoveryServerActivity;
import cn.raltazo.icareclient.ui.fragment.IndexFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and its entries, from MainActivity against the API stand-in. */
public class HomeTabTest extends AppTestBase {

    /** The home tab's own views (the profile tab has a tv_hotline too). */
    static View home(MainActivity main) {
        // Searches only the fragment manager's IndexFragment, so ids that repeat in other tabs
        // resolve inside the home tab; a missing fragment fails the test with an AssertionError
        // rather than a null pointer later.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home tab");
    }

    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /** The TextView showing the text, or null. */
    static TextView find(View view, String text) {
        // Depth-first search; contentEquals compares the CharSequence the view holds, so styled
        // text still matches its plain characters. The first match in child order wins, and no
        // match gives null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row (the nearest clickable view) that shows the text. */
    static void tapRow(View root, String text) {
        View view = find(root, text);
        // Climbs from the text to the first ancestor with a click listener, which for a list is
        // the row item; the text view itself usually has no listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static MainActivity startHome() throws Exception {
        final MainActivity main = start(MainActivity.class);
        final View home = home(main);
        // The hotline text and the banner drawable only appear after the home data reply has been
        // applied, so waiting for both ensures later assertions see loaded content.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView banner = (ImageView) home.findViewById(R.id.img_item);
                return text(home, R.id.tv_hotline).length() > 0 && banner != null
                        && banner.getDrawable() != null;
            }
        });
        return main;
    }

    /** Drags the home tab down past the refresh distance, as a finger would. */
    private static void pullToRefresh(View home) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe);
        // All events share the down time t, as one gesture must; event times step 10 ms apart, and
        // the up comes at t + 120.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        float dp = swipe.getResources().getDisplayMetrics().density;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves of 40 dp each take the finger from y = 10 to 10 + 400 dp, far past the
        // distance at which the layout commits to a refresh; multiplying by density keeps the drag
        // the same in dp on any screen.
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40 * dp, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10 + 400 * dp, 0));
        // The layout already counts as refreshing at release, before any listener has run.
        assertTrue(swipe.isRefreshing());
        // the refresh starts when the spinner's animation ends; Robolectric draws no frames, so
        // it is ended as the last frame would
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is taken to be the layout's ImageView child; every ImageView child gets the
        // call, and the content view is skipped.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ImageView) {
                end.invoke(swipe.getChildAt(i));
            }
        }
    }

    /**
     * The permission screen the caller started asks the user, who grants or denies; its answer
     * goes back to the caller.
     */
    static void answerPermissionScreen(Activity caller, boolean grant, String... permissions) {
        // The caller's tap queued the permission screen; startNext builds it from that intent.
        PermissionsActivity ask = startNext(caller);
        // the system's own request screen, which the permission screen started for its answer
        shadowOf(ask).getNextStartedActivityForResult();
        if (grant) {
            // Granting on the application as well lets later permission checks in the app pass,
            // not just this one result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        // One result per permission, all the same, matching what the system delivers for a single
        // grant or denial.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Request code 0 is passed here; the screen then sets its own result, which returnResult
        // hands to the caller's onActivityResult.
        ask.onRequestPermissionsResult(0, permissions, results);
        returnResult(caller, ask);
    }

    /** The call the activity started since the last look, or null. */
    static Intent dialled(Activity activity) {
        Intent call = null;
        // Drains the whole started-activity queue, keeping the last ACTION_CALL, so the next call
        // to this sees only intents started after it; other intents are discarded.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                call = i;
            }
        }
        return call;
    }

    @Test
    public void bannersTurnAndATapOpensTheShownSlidesTitleAndPage() throws Exception {
        MainActivity main = startHome();
        ViewPager pager = (ViewPager) home(main).findViewById(R.id.viewPager);
        // Three slides come from the server; the indicator is shown only once slides are present.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(home(main).findViewById(R.id.indicator).isShown());

        // Advancing the main looper by 1600 ms lets the banner's timed turn run once, from page 0
        // to page 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, pager.getCurrentItem());
        // Child 0 is taken as the shown slide's page, and its click opens the detail screen for
        // that slide.
        pager.getChildAt(0).performClick();

        final IndexSlideDetailActivity detail = startNext(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title is set when the slide detail reply arrives, so it is waited for before
                // being compared.
                return text(detail.findViewById(R.id.toolbar), R.id.tv_title).length() > 0;
            }
        });
        assertEquals("居家康复上门服务", text(detail.findViewById(R.id.toolbar), R.id.tv_title).getText().toString());
        WebView web = (WebView) detail.findViewById(R.id.webView);
        // The web view is pointed at the slide page on the test server's base address, with the
        // slide id as the query.
        assertEquals(server.base() + "Index/slidePage?id=2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theHotlineIsDialledAfterConfirmAndThePermissionScreensAnswer() throws Exception {
        MainActivity main = startHome();
        TextView hotline = text(home(main), R.id.tv_hotline);
        assertEquals("400-888-1234", hotline.getText().toString());

        // denied: nothing is dialled
        hotline.performClick();
        // The tap opens the permission screen first; a denial ends with a toast and no call
        // intent.
        answerPermissionScreen(main, false, Manifest.permission.CALL_PHONE);
        assertEquals("未获得所需权限", lastToast());
        assertNull(dialled(main));

        // granted: asked to confirm, then the number is called
        hotline.performClick();
        answerPermissionScreen(main, true, Manifest.permission.CALL_PHONE);
        // With the permission granted a confirm dialog comes next, and only its confirmation
        // starts ACTION_CALL with a tel: URI of the shown number.
        confirmDialog();
        assertEquals("tel:400-888-1234", dialled(main).getDataString());
    }

    @Test
    public void aPickedCityIsShownAndUsedByTheNextLists() throws Exception {
        MainActivity main = startHome();
        // The city sits in the home toolbar's left option and starts as the server's default.
        TextView city = text(home(main).findViewById(R.id.toolbar), R.id.tv_left_opt);
        assertEquals("广州市", city.getText().toString());

        city.performClick();
        // The city list loads asynchronously, so the wanted row is waited for before tapping it.
        final CitySelectActivity select = startNext(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(select.findViewById(R.id.recyclerView), "深圳市") != null;
            }
        });
        tapRow(select.findViewById(R.id.recyclerView), "深圳市");
        // Picking a city finishes the selector, and the home tab shows the new name at once,
        // without another reply.
        assertTrue(select.isFinishing());
        assertEquals("深圳市", city.getText().toString());

        // Goes through the home entry and its cure button to the recovery list, which must now
        // query with the new city.
        home(main).findViewById(R.id.bt_home).performClick();
        ChoiceServiceActivity choice = startNext(main);
        choice.findViewById(R.id.btnCure).performClick();
        final RecoveryServerActivity list = startNext(choice);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One item from the new city appears and one from the previous city is absent,
                // proving the list request carried the picked city.
                return find(list.findViewById(R.id.recyclerView), "产后康复") != null;
            }
        });
        assertNull(find(list.findViewById(R.id.recyclerView), "骨科术后康复"));
    }

    @Test
    public void theHomeEntryOffersHomeCareAndTheHospitalEntryHospitalCare() throws Exception {
        MainActivity main = startHome();
        home(main).findViewById(R.id.bt_home).performClick();
        ChoiceServiceActivity choice = startNext(main);
        // The home entry shows only the family service container; the hospital one stays hidden.
        assertTrue(choice.findViewById(R.id.FamilyServiceContainer).isShown());
        assertFalse(choice.findViewById(R.id.HospitalServiceContainer).isShown());
        choice.findViewById(R.id.btnServe).performClick();
        // btnServe and btnCure start different screens; each intent is popped from the choice
        // screen's queue in turn.
        assertEquals(CompanionActivity.class.getName(),
                shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        choice.findViewById(R.id.btnCure).performClick();
        assertEquals(RecoveryServerActivity.class.getName(),
                shadowOf(choice).getNextStartedActivity().getComponent().getClassName());

        // Discards any intent still queued on main, so the startNext below builds the screen that
        // bt_hospital starts.
        shadowOf(main).getNextStartedActivity();
        home(main).findViewById(R.id.bt_hospital).performClick();
        choice = startNext(main);
        assertTrue(choice.findViewById(R.id.HospitalServiceContainer).isShown());
        assertFalse(choice.findViewById(R.id.FamilyServiceContainer).isShown());
        choice.findViewById(R.id.btnOtO).performClick();
        Intent search = shadowOf(choice).getNextStartedActivity();
        assertEquals(HospitalSearchActivity.class.getName(), search.getComponent().getClassName());
        // The one-to-one hospital button passes EXTRA_ISOTO true to the hospital search.
        assertTrue(search.getBooleanExtra(HospitalSearchActivity.EXTRA_ISOTO, false));
    }

    @Test
    public void aFailedRefreshStopsTheIndicatorAndTheNextOneReloads() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored later; null as the active network
        // makes the app report no connection.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        final View home = home(main);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe);
        // Lets any startup work finish; offline, no slides and no hotline arrive, so the adapter
        // is empty and the text blank.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("", text(home, R.id.tv_hotline).getText().toString());

        pullToRefresh(home);
        // Offline, the refresh stops at once with the network toast instead of spinning forever.
        assertFalse(swipe.isRefreshing());
        assertEquals("网络不可用，请检查网络设置", lastToast());

        shadowOf(manager).setActiveNetworkInfo(online);
        pullToRefresh(home);
        // Back online, the refresh completes with the hotline filled and three slides in the
        // adapter.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing() && text(home, R.id.tv_hotline).length() > 0
                        && ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount() == 3;
            }
        });
        assertEquals("400-888-1234", text(home, R.id.tv_hotline).getText().toString());

        // a reload while slides are shown: as the banner turns on, the pages it leaves are taken out
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        pullToRefresh(home);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // Four turns of 1600 ms each let the pager move through the pages after the reload.
        for (int turn = 0; turn < 4; turn++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
            int current = pager.getCurrentItem();
            // With an offscreen limit of one, only the current page and its neighbours stay
            // attached: current 0 gives 1 − 0 + 1 = 2 children, current 1 gives 2 − 0 + 1 = 3,
            // current 2 gives 2 − 1 + 1 = 2.
            assertEquals(Math.min(current + 1, 2) - Math.max(current - 1, 0) + 1, pager.getChildCount());
        }
    }
}
