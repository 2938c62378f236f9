/*
 * Robolectric tests that drive the account screens from the UI. Each test creates its account with
 * loginAsNewUser (or logs it out again), starts MainActivity or a single screen, types into
 * fields, taps views and follows each started activity with startNext. It then checks toasts,
 * AccountHelper's login state and the text shown. Results that need a server reply are checked
 * through waitFor with a condition, while tab switches idle the main looper for a fixed 400 ms.
 * Each test uses a different phone number or email, so the accounts they create are all distinct.
 */
package cn.raltazo.icareclient;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.ui.ChoiceServiceActivity;
import cn.raltazo.icareclient.ui.CommonWebViewActivity;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.ui.RecoveryServerActivity;
import cn.raltazo.icareclient.ui.RecoverySeverIntroduceActivity;
import cn.raltazo.icareclient.ui.fragment.MyFragment;
import cn.raltazo.icareclient.ui.my.AccountSafeActivity;
import cn.raltazo.icareclient.ui.my.BindEmailActivity;
import cn.raltazo.icareclient.ui.my.ChangePasswordActivity;
import cn.raltazo.icareclient.ui.my.ForgetPasswordActivity;
import cn.raltazo.icareclient.ui.my.LoginActivity;
import cn.raltazo.icareclient.ui.my.MoreInfoActivity;
import cn.raltazo.icareclient.ui.my.RegActivity;
import cn.raltazo.icareclient.ui.my.SettingActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Const;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account, the profile tab and the settings, from MainActivity against the API stand-in. */
public class AccountTest extends AppTestBase {

    /**
     * Setting text directly on the view works for EditText fields too, since EditText extends
     * TextView.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        // performClick runs the click listener synchronously, as a real tap would.
        activity.findViewById(id).performClick();
    }

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls lastToast until it equals text; it is used where the toast only appears after a server
     * reply.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    /**
     * isFinishing turns true once the screen has called finish(), which these tests expect after a
     * successful submit.
     */
    private static void waitUntilFinished(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Taps a tab of the main screen and lets its delayed checks run. */
    private static void openTab(MainActivity main, int index) {
        // The clickable tab view is the parent of the tab's custom view, so the parent is clicked
        // to select the tab as a user would.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
        // Advances the paused main looper by 400 ms, so work posted with a delay by the tab switch
        // runs before the asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static int currentTab(MainActivity main) {
        // The pager's current item is the tab on screen; these tests use 0 for home, 1 for orders
        // and 2 for the profile.
        return ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem();
    }

    private static View profile(MainActivity main) {
        // The profile tab's views are reached through the MyFragment instance among the fragments
        // the manager holds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView();
            }
        }
        // Fails the test when no profile fragment was created.
        throw new AssertionError("no profile tab");
    }

    /** Asks the stand-in for a code (the screen's bt_vel) and types the code it sent. */
    private static void typeCode(Activity screen, String account) throws Exception {
        type(screen, R.id.et_account, account);
        // Tapping bt_vel requests a code for the account typed above.
        tap(screen, R.id.bt_vel);
        final TextView button = (TextView) screen.findViewById(R.id.bt_vel);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the button label ends in "S" before the code is read back.
                return button.getText().toString().endsWith("S");
            }
        });
        // Types the code the test server recorded for this account, so the later submit carries a
        // correct code.
        type(screen, R.id.et_vel, server.lastCode(account));
    }

    /**
     * Fills and submits the login form, then waits for the screen to finish; the account must
     * already exist with the given password.
     */
    private static void login(LoginActivity login, String account, String password) throws Exception {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        tap(login, R.id.bt_login);
        waitUntilFinished(login);
        // Checked only after finishing, because the success toast comes with the reply.
        assertEquals("登录成功", lastToast());
    }

    private static File png(File file) throws Exception {
        // Creates the parent folders, then writes a real 8×8 PNG, so decoding the picked or
        // cropped image succeeds.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void registeringWithACodeLogsInAndOpensTheProfileForm() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Opening tab 2 while logged out leaves the pager on home and starts LoginActivity, which
        // startNext then takes up.
        openTab(main, 2);
        assertEquals(0, currentTab(main));
        LoginActivity login = startNext(main);
        tap(login, R.id.bt_reg);
        RegActivity reg = startNext(login);

        // This account registers by phone number, with a code sent by the server.
        typeCode(reg, "13800000001");
        type(reg, R.id.et_password, "secret1");
        tap(reg, R.id.bt_reg);
        waitUntilFinished(reg);
        assertEquals("注册成功", lastToast());
        // Registration alone stores the user; no separate login is needed.
        assertTrue(AccountHelper.isLogin());
        MoreInfoActivity form = startNext(reg);
        // The profile form opens already filled with the name the server gave the new account.
        assertEquals("用户0001", shown(form.getWindow().getDecorView(), R.id.et_name));
    }

    @Test
    public void loginTakesAccountAndPasswordAndSettingsLogsOut() throws Exception {
        // Logging out right after the account is made forces the login below to go through the UI
        // with secret1, the password the account was made with.
        loginAsNewUser("13800000002");
        AccountHelper.LogOut();
        // Built with a controller so the test can pause and resume MainActivity around the screens
        // it starts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        openTab(main, 2);
        LoginActivity login = startNext(main);
        login(login, "13800000002", "secret1");
        // On success LoginActivity hands RESULT_OK back to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        openTab(main, 2);
        // Now logged in, tab 2 stays selected and the profile shows the user's name.
        assertEquals(2, currentTab(main));
        assertEquals("用户0002", shown(profile(main), R.id.tv_name));
        profile(main).findViewById(R.id.iv_opt).performClick();
        // Pausing mirrors MainActivity going behind settings, so the later resume runs its
        // resume-time checks.
        controller.pause();
        SettingActivity settings = startNext(main);
        tap(settings, R.id.bt_logout);
        // Logout finishes settings at once, with no server round trip to wait for.
        assertTrue(settings.isFinishing());
        assertFalse(AccountHelper.isLogin());

        // back on the profile tab, logged out: home shows and login opens
        shadowOf(main).getNextStartedActivity();
        controller.resume();
        // Lets the delayed work of the resume run before the pager and the started activity are
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, currentTab(main));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAndRegistrationRefuseEmptyFieldsWrongPasswordsAndWrongCodes() throws Exception {
        loginAsNewUser("13800000011");
        AccountHelper.LogOut();
        // A fresh LoginActivity is started on its own, so the empty-field and wrong-password
        // checks run without MainActivity.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, "13800000011");
        tap(login, R.id.bt_login);
        // The empty password is refused locally, so the toast is there at once with no waiting.
        assertEquals("账号或密码不能为空", lastToast());
        type(login, R.id.et_password, "wrong1");
        tap(login, R.id.bt_login);
        // A wrong password is only known from the reply, so the test waits for the toast; the
        // screen stays open and no user is stored.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(AccountHelper.isLogin());

        tap(login, R.id.bt_reg);
        RegActivity reg = startNext(login);
        // A 7-digit account is refused at once, before any code is requested.
        type(reg, R.id.et_account, "1380000");
        tap(reg, R.id.bt_vel);
        assertEquals("输入的手机号码或邮箱不正确，请重新输入", lastToast());
        // Registration also takes an email address as the account.
        typeCode(reg, "user12@example.com");
        type(reg, R.id.et_password, "12345");
        tap(reg, R.id.bt_reg);
        // Five characters are refused locally, before any request is sent.
        assertEquals("密码长度不正确，请输入6位以上密码", lastToast());
        type(reg, R.id.et_password, "secret1");
        // A code other than the one sent is refused by the server, so the toast is awaited.
        type(reg, R.id.et_vel, "12345");
        tap(reg, R.id.bt_reg);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        assertFalse(AccountHelper.isLogin());
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        loginAsNewUser("13800000003");
        MainActivity main = start(MainActivity.class);
        openTab(main, 2);
        // The change-password screen is reached through the profile tab, then settings, then
        // account safety.
        profile(main).findViewById(R.id.iv_opt).performClick();
        SettingActivity settings = startNext(main);
        tap(settings, R.id.layout_account_safe);
        AccountSafeActivity safe = startNext(settings);
        tap(safe, R.id.layout_change_password);
        ChangePasswordActivity change = startNext(safe);
        type(change, R.id.et_old_password, "secret1");
        type(change, R.id.et_new_password, "secret22");
        type(change, R.id.et_re_password, "secret22");
        tap(change, R.id.bt_submit);
        waitUntilFinished(change);
        assertEquals("密码修改成功", lastToast());

        AccountHelper.LogOut();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, "13800000003");
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.bt_login);
        // The old password no longer logs in; the same screen then logs in with the new one.
        waitForToast("密码错误");
        login(login, "13800000003", "secret22");
    }

    @Test
    public void aForgottenPasswordIsResetWithACode() throws Exception {
        // An email account resets its password through the link on the login screen.
        loginAsNewUser("user13@example.com");
        AccountHelper.LogOut();
        MainActivity main = start(MainActivity.class);
        openTab(main, 2);
        LoginActivity login = startNext(main);
        tap(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = startNext(login);
        typeCode(forget, "user13@example.com");
        type(forget, R.id.et_new_password, "secret33");
        type(forget, R.id.et_re_password, "secret33");
        tap(forget, R.id.bt_submit);
        waitUntilFinished(forget);
        assertEquals("重置密码成功", lastToast());
        // The login screen opened before the reset is still open and is reused here.
        login(login, "user13@example.com", "secret33");
    }

    @Test
    public void passwordScreensRefuseEmptyFieldsMismatchesWrongOldPasswordsAndWrongCodes() throws Exception {
        loginAsNewUser("13800000014");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        tap(change, R.id.bt_submit);
        // All fields are empty, so the submit is refused before any request.
        assertEquals("密码不能为空", lastToast());
        type(change, R.id.et_old_password, "wrong1");
        type(change, R.id.et_new_password, "secret22");
        type(change, R.id.et_re_password, "secret23");
        tap(change, R.id.bt_submit);
        // A mismatched repeat is caught locally; the wrong old password is only refused once the
        // reply arrives.
        assertEquals("新密码输入不一致，请重新输入", lastToast());
        type(change, R.id.et_re_password, "secret22");
        tap(change, R.id.bt_submit);
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());

        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        typeCode(forget, "13800000014");
        type(forget, R.id.et_new_password, "secret33");
        type(forget, R.id.et_re_password, "secret34");
        tap(forget, R.id.bt_submit);
        // The mismatch is caught before the code is checked; the wrong code is refused later by
        // the server.
        assertEquals("输入的密码不一致，请重新输入", lastToast());
        type(forget, R.id.et_re_password, "secret33");
        type(forget, R.id.et_vel, "12345");
        tap(forget, R.id.bt_submit);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void accountSafetyShowsTheBoundAccountsAndBindsAnEmailWithACode() throws Exception {
        loginAsNewUser("13800000004");
        MainActivity main = start(MainActivity.class);
        openTab(main, 2);
        profile(main).findViewById(R.id.iv_opt).performClick();
        SettingActivity settings = startNext(main);
        tap(settings, R.id.layout_account_safe);
        final AccountSafeActivity safe = startNext(settings);
        // Account safety fills in the bound phone after it opens, hence the wait; with no email
        // bound yet, that field is empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(safe.getWindow().getDecorView(), R.id.tv_bind_phone).equals("13800000004");
            }
        });
        assertEquals("", shown(safe.getWindow().getDecorView(), R.id.tv_bind_email));

        tap(safe, R.id.layout_bind_email);
        BindEmailActivity bind = startNext(safe);
        typeCode(bind, "user4@example.com");
        tap(bind, R.id.bt_save);
        waitUntilFinished(bind);
        assertEquals("绑定邮箱成功", lastToast());
        // Passes the bind screen's result back to account safety, which then shows the new email.
        returnResult(safe, bind);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(safe.getWindow().getDecorView(), R.id.tv_bind_email).equals("user4@example.com");
            }
        });
    }

    @Test
    public void theProfileIsEditedWithAPickedCroppedAvatarAndTheTabShowsIt() throws Exception {
        loginAsNewUser("13800000005");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        openTab(main, 2);
        assertEquals("用户0005", shown(profile(main), R.id.tv_name));
        // Tapping the avatar on the profile tab opens the profile form.
        profile(main).findViewById(R.id.img_me).performClick();
        controller.pause();
        MoreInfoActivity form = startNext(main);

        tap(form, R.id.img_me);
        // Grants both storage permissions on the permission screen before the gallery request is
        // made.
        HomeTabTest.answerPermissionScreen(form, true, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        // Answers the gallery request with the picked file; the form then asks for that same file
        // to be cropped.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop answers with no data, so a PNG is written first at Const.Avatar, the crop
        // output path.
        png(new File(Uri.parse(Const.Avatar).getPath()));
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);

        type(form, R.id.et_name, "小明");
        ((RadioButton) form.findViewById(R.id.radio_woman)).setChecked(true);
        type(form, R.id.et_address, "天河路1号");
        tap(form, R.id.bt_save);
        waitUntilFinished(form);
        assertEquals("个人信息修改成功", lastToast());

        // Resuming lets the profile tab refresh; the avatar drawable only appears once the image
        // is loaded, hence the wait.
        controller.resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) profile(main).findViewById(R.id.img_me)).getDrawable() != null;
            }
        });
        assertEquals("小明", shown(profile(main), R.id.tv_name));
        // Reopening the form shows the gender and address that were saved.
        profile(main).findViewById(R.id.my_user_info).performClick();
        MoreInfoActivity again = startNext(main);
        assertTrue(((RadioButton) again.findViewById(R.id.radio_woman)).isChecked());
        assertEquals("天河路1号", shown(again.getWindow().getDecorView(), R.id.et_address));

        // The favourites and coupons entries start their screens, which are checked by class name
        // only.
        profile(main).findViewById(R.id.my_collect).performClick();
        assertEquals("cn.raltazo.icareclient.ui.my.CollectActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        profile(main).findViewById(R.id.my_coupon).performClick();
        assertEquals("cn.raltazo.icareclient.ui.my.MyCouponActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShareShowPagesCheckTheVersionAndCallTheHotline() throws Exception {
        loginAsNewUser("13800000006");
        MainActivity main = start(MainActivity.class);
        // Waits until the home tab has loaded the hotline, before settings are opened.
        waitForHotline(main);
        openTab(main, 2);
        profile(main).findViewById(R.id.iv_opt).performClick();
        SettingActivity settings = startNext(main);

        tap(settings, R.id.layout_recommend);
        // Sharing opens the system chooser, and the link is carried inside the wrapped ACTION_SEND
        // intent.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app-home.example/"));

        tap(settings, R.id.layout_service_agreement);
        // The service agreement opens in the shared web page screen, with its title and URL
        // checked.
        CommonWebViewActivity page = startNext(settings);
        assertEquals("服务协议", shown(page.findViewById(R.id.toolbar), R.id.tv_title));
        assertEquals(HttpAPI.ServiceArgeement, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(settings).getNextStartedActivity();
        tap(settings, R.id.layout_about_aipeihu);
        page = startNext(settings);
        assertEquals("关于爱陪护", shown(page.findViewById(R.id.toolbar), R.id.tv_title));
        assertEquals(HttpAPI.ABOUTUS, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(settings).getNextStartedActivity();

        tap(settings, R.id.layout_versions);
        // The version check answers at once with the newest-version toast.
        assertEquals("已是最新版本", lastToast());

        assertEquals("400-888-1234", shown(settings.getWindow().getDecorView(), R.id.tv_hotline));
        tap(settings, R.id.layout_call);
        // The call first passes the permission screen and then a confirm dialog, and the dialled
        // intent carries the hotline as a tel: URI.
        HomeTabTest.answerPermissionScreen(settings, true, Manifest.permission.CALL_PHONE);
        confirmDialog();
        assertEquals("tel:400-888-1234", HomeTabTest.dialled(settings).getDataString());
    }

    @Test
    public void onAFirstStartTheProfileTabShowsAndDialsTheHotlineTheHomeTabLoaded() throws Exception {
        loginAsNewUser("13800000008");
        MainActivity main = start(MainActivity.class);
        waitForHotline(main);
        openTab(main, 2);
        assertEquals("400-888-1234", shown(profile(main), R.id.tv_hotline));
        // The permission is granted beforehand here, so only the confirm dialog stands before the
        // call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        profile(main).findViewById(R.id.layout_call).performClick();
        confirmDialog();
        assertEquals("tel:400-888-1234", HomeTabTest.dialled(main).getDataString());
    }

    /** Waits until the home tab shows the hotline it loaded. */
    private static void waitForHotline(MainActivity main) throws Exception {
        // The hotline is read from the home tab's own view, where it appears after loading.
        final View home = HomeTabTest.home(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(home, R.id.tv_hotline).length() > 0;
            }
        });
    }

    @Test
    public void loggedOutTheOrdersTabAndAFavouriteAskForLogin() throws Exception {
        loginAsNewUser("13800000007");
        AccountHelper.LogOut();
        MainActivity main = start(MainActivity.class);
        // Tapping the orders tab while logged out keeps the pager on home and starts login.
        openTab(main, 1);
        assertEquals(0, currentTab(main));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Browses to a rehabilitation service detail without logging in.
        main.findViewById(R.id.bt_home).performClick();
        ChoiceServiceActivity choice = startNext(main);
        tap(choice, R.id.btnCure);
        final RecoveryServerActivity list = startNext(choice);
        // The list is filled from a reply, so the test waits for the row to exist.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomeTabTest.find(list.findViewById(R.id.recyclerView), "中风偏瘫康复") != null;
            }
        });
        HomeTabTest.tapRow(list.findViewById(R.id.recyclerView), "中风偏瘫康复");
        final RecoverySeverIntroduceActivity detail = startNext(list);
        // The detail's scroll view becomes visible once its data has loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
            }
        });
        tap(detail, R.id.iv_opt);
        // Adding a favourite while logged out shows a toast and starts login for a result with
        // request code 100.
        assertEquals("请先登录", lastToast());
        assertEquals(100, shadowOf(detail).peekNextStartedActivityForResult().requestCode);
        LoginActivity login = startNext(detail);
        login(login, "13800000007", "secret1");
        // Once login's result reaches the detail screen, the same favourite tap succeeds.
        returnResult(detail, login);
        tap(detail, R.id.iv_opt);
        waitForToast("收藏成功");
    }
}
