/*
 * Drives the contact list, the contact form and the address pickers screen by screen as a user
 * would, against the local API server, with a new account for each test. Each test registers its
 * own number, so contacts seeded by one test never show in another while the server lives for the
 * whole class. Data is seeded with post, the UI is walked with startNext, and results are handed
 * back with returnResult. Most view helpers come from HomeCareTest. The list loads ten rows at
 * first and fetches the rest when scrolled to its end, as the waits for 10 and then 11 to 13 rows
 * show.
 */
package cn.raltazo.icareclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.ui.fragment.MyFragment;
import cn.raltazo.icareclient.ui.my.ContactListActivity;
import cn.raltazo.icareclient.ui.my.NewContactActivity;
import cn.raltazo.icareclient.ui.my.SelectCityActivity;
import cn.raltazo.icareclient.ui.my.SettingActivity;
import cn.raltazo.icareclient.ui.recovery.AppointmentRecoveryActivity;
import cn.raltazo.icareclient.ui.recovery.OrderSubmit4CompanionActivity;
import cn.raltazo.icareclient.ui.recovery.SelectHomeAddressActivity;

import static cn.raltazo.icareclient.HomeCareTest.idle;
import static cn.raltazo.icareclient.HomeCareTest.openForm;
import static cn.raltazo.icareclient.HomeCareTest.openHomeService;
import static cn.raltazo.icareclient.HomeCareTest.openService;
import static cn.raltazo.icareclient.HomeCareTest.pickAddress;
import static cn.raltazo.icareclient.HomeCareTest.pickTime;
import static cn.raltazo.icareclient.HomeCareTest.root;
import static cn.raltazo.icareclient.HomeCareTest.row;
import static cn.raltazo.icareclient.HomeCareTest.rowCount;
import static cn.raltazo.icareclient.HomeCareTest.text;
import static cn.raltazo.icareclient.HomeCareTest.type;
import static cn.raltazo.icareclient.HomeCareTest.waitForRows;
import static cn.raltazo.icareclient.HomeCareTest.waitForStart;
import static cn.raltazo.icareclient.HomeCareTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts of the logged-in user and the home address picker. */
public class ContactsTest extends AppTestBase {

    /** MainActivity, profile tab, settings, 联系人管理; waits for the first page. */
    private static ContactListActivity openContacts(int rows) throws Exception {
        // Selecting tab 2 brings in the profile fragment, whose view only exists once the looper
        // has idled.
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        idle();
        // The fragment is found by type among the attached fragments; clicking its iv_opt starts
        // SettingActivity, which startNext then builds from the intent that main recorded.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MyFragment) {
                tab.getView().findViewById(R.id.iv_opt).performClick();
            }
        }
        SettingActivity setting = startNext(main);
        setting.findViewById(R.id.layout_contact_manage).performClick();
        ContactListActivity list = startNext(setting);
        // rows is the count expected on the first load, such as 10 when 12 contacts exist, or 0
        // for a new account.
        waitForRows(root(list), R.id.recyclerView, rows);
        return list;
    }

    /**
     * Seeds a contact directly on the server, bypassing the form, with the relation 家人 and sex 1
     * fixed.
     */
    private static void addContact(UserBean user, String name, String mobile, String district, String detail)
            throws Exception {
        post("Contacts/add", "token", user.getToken(), "name", name, "mobile", mobile, "relation", "家人",
                "sex", "1", "district", district, "address", detail);
    }

    private static String rowText(ContactListActivity list, int position, int id) {
        return text(row(root(list), R.id.recyclerView, position), id);
    }

    /** Picks a picture from the gallery for the avatar of the contact form, then crops it or cancels. */
    private static void pickAvatar(NewContactActivity form, boolean crop) throws Exception {
        // Both storage permissions are granted first, so the avatar click leads to the gallery
        // intent checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.img_me).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Returning a content URI from the gallery makes the form start a crop activity for
        // result, which is read on the next line.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult cropper = shadowOf(form).getNextStartedActivityForResult();
        if (!crop) {
            // A cancelled crop leaves the form without a picture, which the last test relies on to
            // get the 请选择图片 refusal.
            shadowOf(form).receiveResult(cropper.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        // The crop intent names its target file in the output extra. An 8x8 PNG is written there
        // so the form finds a real image when the crop reports RESULT_OK.
        Uri output = cropper.intent.getParcelableExtra("output");
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(cropper.intent, Activity.RESULT_OK, null);
    }

    /** Scrolls the list from its top to its end, where the next page is asked for. */
    private static void scrollToEnd(ContactListActivity list) {
        // Scrolling to 0 first makes the jump to the last row a real scroll, even if the list
        // already sat at its end.
        RecyclerView rv = HomeCareTest.list(root(list), R.id.recyclerView);
        rv.scrollToPosition(0);
        idle();
        // getItemCount() - 1 is the last adapter position: with 10 rows loaded, that is 9.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
    }

    /** Pulls the list down as a user does to refresh it. */
    private static void pullToRefresh(ContactListActivity list) throws Exception {
        // mSwipeRefreshLayout is the UltimateRecyclerView field that holds its pull-down widget.
        SwipeRefreshLayout swipe = ((UltimateRecyclerView) list.findViewById(R.id.recyclerView)).mSwipeRefreshLayout;
        // The listener sits in the private mListener field; calling its onRefresh starts the same
        // reload a pull gesture would, without simulating touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void theContactListPagesAndRefreshesWithoutRepeatingRows() throws Exception {
        UserBean user = loginAsNewUser("13800000001");
        // Twelve contacts give a first load of 10 and leave 2 to fetch at the end; the mobiles run
        // from 13900000011 for i = 1 to 13900000022 for i = 12.
        for (int i = 1; i <= 12; i++) {
            addContact(user, "联系人" + i, "139000000" + (10 + i), "4241", "体育西路" + i + "号");
        }
        final ContactListActivity list = openContacts(10);
        // Rows come back in the order the contacts were added, so row 0 is 联系人1.
        assertEquals("姓名： 联系人1", rowText(list, 0, R.id.tv_name));
        assertEquals("地址： 广州市天河区体育西路1号", rowText(list, 0, R.id.tv_address));

        scrollToEnd(list);
        waitForRows(root(list), R.id.recyclerView, 12);
        assertEquals("姓名： 联系人12", rowText(list, 11, R.id.tv_name));

        addContact(user, "联系人13", "13900000023", "4241", "体育西路13号");
        pullToRefresh(list);
        // After the reload, 10 rows (the first load) or 13 are accepted. A count such as 22, the
        // 12 old rows plus 10 new ones, would mean the reload kept the old rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int rows = rowCount(root(list), R.id.recyclerView);
                return rows == 10 || rows == 13;
            }
        });
        scrollToEnd(list);
        waitForRows(root(list), R.id.recyclerView, 13);
        // Contacts 11 and 13 at rows 10 and 12 show that the rows fetched at the end follow the
        // first 10 without repeats.
        assertEquals("姓名： 联系人11", rowText(list, 10, R.id.tv_name));
        assertEquals("姓名： 联系人13", rowText(list, 12, R.id.tv_name));
    }

    @Test
    public void aNewContactWithAnAddressFromThePickerShowsInTheList() throws Exception {
        UserBean user = loginAsNewUser("13800000002");
        // Eleven contacts put one row beyond the first load, so the new contact lands there too;
        // the mobiles run from 13900000111 to 13900000121.
        for (int i = 1; i <= 11; i++) {
            addContact(user, "联系人" + i, "139000001" + (10 + i), "4241", "体育东路" + i + "号");
        }
        final ContactListActivity list = openContacts(10);
        scrollToEnd(list);
        waitForRows(root(list), R.id.recyclerView, 11);

        list.findViewById(R.id.iv_opt).performClick();
        NewContactActivity form = startNext(list);
        type(form, R.id.et_name, "王芳");
        type(form, R.id.et_relation, "母亲");
        type(form, R.id.et_phone, "13700000001");
        form.findViewById(R.id.radio_woman).performClick();
        // Cropping writes a real image, so the save has a picture to upload; the address field
        // then shows the picked area followed by the typed detail.
        pickAvatar(form, true);
        pickAddress(form, 2, "江南大道5号");
        assertEquals("广州市海珠区江南大道5号", text(form, R.id.et_address));
        form.findViewById(R.id.bt_save).performClick();
        waitForToast("联系人添加成功");
        assertTrue(form.isFinishing());

        // Handing back the form's result makes the list reload; 10 or 12 rows are accepted for the
        // same reason as in the paging test.
        returnResult(list, form);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int rows = rowCount(root(list), R.id.recyclerView);
                return rows == 10 || rows == 12;
            }
        });
        scrollToEnd(list);
        waitForRows(root(list), R.id.recyclerView, 12);
        assertEquals("母亲", rowText(list, 11, R.id.tv_call_named));
        assertEquals("姓名： 王芳", rowText(list, 11, R.id.tv_name));
        assertEquals("性别： 女", rowText(list, 11, R.id.tv_sex));
        assertEquals("电话： 13700000001", rowText(list, 11, R.id.tv_phone));
        assertEquals("地址： 广州市海珠区江南大道5号", rowText(list, 11, R.id.tv_address));
        // The avatar view's tag holds the picture's URL, which must lie under the server's
        // Image/upload/ path, so the cropped file was uploaded.
        Object picture = row(root(list), R.id.recyclerView, 11).findViewById(R.id.img_pic).getTag();
        assertTrue(String.valueOf(picture).startsWith(server.base() + "Image/upload/"));
    }

    @Test
    public void anEditedContactOpensFilledAndKeepsWhatWasNotChanged() throws Exception {
        UserBean user = loginAsNewUser("13800000003");
        // Posted directly rather than through addContact, because this contact needs its own
        // relation, a city and district 4243.
        post("Contacts/add", "token", user.getToken(), "name", "陈伯", "mobile", "13600000001", "relation", "父亲",
                "sex", "1", "city", "424", "district", "4243", "address", "滨江路6号");
        final ContactListActivity list = openContacts(1);
        // img_edit opens the form in edit mode, with every field filled from the row's contact, as
        // the assertions below check.
        row(root(list), R.id.recyclerView, 0).findViewById(R.id.img_edit).performClick();
        NewContactActivity form = startNext(list);
        assertEquals("联系人修改", text(form, R.id.tv_title));
        assertEquals("陈伯", text(form, R.id.et_name));
        assertEquals("父亲", text(form, R.id.et_relation));
        assertEquals("13600000001", text(form, R.id.et_phone));
        assertTrue(((RadioButton) form.findViewById(R.id.radio_man)).isChecked());
        assertEquals("广州市海珠区滨江路6号", text(form, R.id.et_address));

        // Only the phone changes, so the checks after the save confirm that the untouched name and
        // address are kept.
        type(form, R.id.et_phone, "13600000009");
        form.findViewById(R.id.bt_save).performClick();
        waitForToast("联系人修改成功");
        returnResult(list, form);
        // The list reloads after the result on its own schedule, so the row is polled until it
        // shows the new phone.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowText(list, 0, R.id.tv_phone).equals("电话： 13600000009");
            }
        });
        assertEquals("姓名： 陈伯", rowText(list, 0, R.id.tv_name));
        assertEquals("地址： 广州市海珠区滨江路6号", rowText(list, 0, R.id.tv_address));
    }

    @Test
    public void aContactIsDeletedAfterTheConfirmation() throws Exception {
        UserBean user = loginAsNewUser("13800000004");
        for (int i = 1; i <= 11; i++) {
            // The mobiles run from 13900000211 to 13900000221; all 11 rows are loaded before the
            // delete.
            addContact(user, "联系人" + i, "139000002" + (10 + i), "4242", "北京路" + i + "号");
        }
        final ContactListActivity list = openContacts(10);
        scrollToEnd(list);
        waitForRows(root(list), R.id.recyclerView, 11);

        // A long click asks for confirmation in an AlertDialog, whose message is read through its
        // shadow; confirmDialog taps the positive button.
        row(root(list), R.id.recyclerView, 0).performLongClick();
        assertEquals("确定删除该联系人信息", String.valueOf(
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        confirmDialog();
        waitForToast("删除成功");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 11 minus the deleted first contact leaves 10, exactly the first load, now
                // starting at 联系人2.
                return rowCount(root(list), R.id.recyclerView) == 10
                        && rowText(list, 0, R.id.tv_name).equals("姓名： 联系人2");
            }
        });
    }

    @Test
    public void aBookingFormShowsThePickedAddressAndContactButNotAContactOfAnotherCity() throws Exception {
        UserBean user = loginAsNewUser("13800000005");
        addContact(user, "刘姐", "13500000001", "4242", "解放路7号");
        addContact(user, "周哥", "13500000002", "4262", "科技园8号");
        // Walks from the home screen through the service list to the recovery booking form.
        AppointmentRecoveryActivity form = openForm(openService(openHomeService(R.id.btnCure), 0),
                R.id.tvServiceReservation);
        pickAddress(form, 3, "白云路9号");
        assertEquals("广州市白云区白云路9号", text(form, R.id.et_address));

        form.findViewById(R.id.tv_contact_select).performClick();
        ContactListActivity list = startNext(form);
        waitForRows(root(list), R.id.recyclerView, 2);
        // Rows follow the order of adding: row 1 is 周哥, whose district is refused with a toast
        // while the list stays open; row 0, 刘姐, is accepted and finishes the list.
        row(root(list), R.id.recyclerView, 1).performClick();
        assertEquals("当前联系人地址不在服务范围", lastToast());
        assertFalse(list.isFinishing());
        row(root(list), R.id.recyclerView, 0).performClick();
        assertTrue(list.isFinishing());
        // The accepted contact's name, phone and full address replace what the form held,
        // including the address picked just before.
        returnResult(form, list);
        assertEquals("刘姐", text(form, R.id.et_name));
        assertEquals("13500000001", text(form, R.id.et_phone));
        assertEquals("广州市越秀区解放路7号", text(form, R.id.et_address));

        // A time is picked so that the submit goes through; the submit screen must then carry the
        // contact's name and address.
        pickTime(form, 8);
        form.findViewById(R.id.bt_submit).performClick();
        waitForStart(form, OrderSubmit4CompanionActivity.class);
        OrderSubmit4CompanionActivity submit = startNext(form);
        assertEquals("刘姐", text(submit, R.id.tv_name));
        assertEquals("广州市越秀区解放路7号", text(submit, R.id.tv_address));
    }

    @Test
    public void theAddressPickerOfAContactTakesItsCityFromSelectCityActivity() throws Exception {
        loginAsNewUser("13800000006");
        // The new account has no contacts, so the first load is awaited at 0 rows.
        ContactListActivity list = openContacts(0);
        list.findViewById(R.id.iv_opt).performClick();
        NewContactActivity form = startNext(list);
        type(form, R.id.et_name, "黄生");
        type(form, R.id.et_phone, "13400000001");
        form.findViewById(R.id.et_address).performClick();
        SelectHomeAddressActivity picker = startNext(form);
        // The picker opens on 广州市 with 4 areas; after the switch it lists 3, so the area list
        // follows the chosen city.
        waitForRows(root(picker), R.id.recyclerView, 4);
        assertEquals("广州市", text(picker, R.id.tv_city));

        picker.findViewById(R.id.tv_city).performClick();
        SelectCityActivity cities = startNext(picker);
        waitForRows(root(cities), R.id.recyclerView, 4);
        assertEquals("深圳市", text(row(root(cities), R.id.recyclerView, 1), R.id.tvDepartment));
        // Row 1 of the city list is 深圳市; handing its result back updates the picker's city label
        // and reloads the areas.
        row(root(cities), R.id.recyclerView, 1).performClick();
        returnResult(picker, cities);
        assertEquals("深圳市", text(picker, R.id.tv_city));
        waitForRows(root(picker), R.id.recyclerView, 3);
        assertEquals("南山区", text(row(root(picker), R.id.recyclerView, 1), R.id.tvDepartment));
        row(root(picker), R.id.recyclerView, 1).performClick();
        type(picker, R.id.et_detail, "科技路9号");
        // bt_submit ends the picker with its city, area and detail, which the form shows joined as
        // one address.
        picker.findViewById(R.id.bt_submit).performClick();
        returnResult(form, picker);
        assertEquals("深圳市南山区科技路9号", text(form, R.id.et_address));

        form.findViewById(R.id.bt_save).performClick();
        waitForToast("联系人添加成功");
        returnResult(list, form);
        waitForRows(root(list), R.id.recyclerView, 1);
        assertEquals("地址： 深圳市南山区科技路9号", rowText(list, 0, R.id.tv_address));
    }

    @Test
    public void aContactWithoutNameMobileOrPictureIsRefusedAndTheFormStaysUsable() throws Exception {
        loginAsNewUser("13800000007");
        ContactListActivity list = openContacts(0);
        list.findViewById(R.id.iv_opt).performClick();
        NewContactActivity form = startNext(list);
        // The checks run in order: name, then phone, then picture. After each refusal the form
        // must stay open and no dialog may stay showing.
        type(form, R.id.et_phone, "13300000001");
        form.findViewById(R.id.bt_save).performClick();
        waitForToast("联系人姓名不能为空");
        assertFalse(form.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(form, R.id.et_name, "吴妹");
        type(form, R.id.et_phone, "");
        form.findViewById(R.id.bt_save).performClick();
        waitForToast("联系电话不能为空");
        assertFalse(form.isFinishing());

        type(form, R.id.et_phone, "13300000001");
        // Cancelling the crop leaves no picture, so the save stops at the picture check.
        pickAvatar(form, false);
        form.findViewById(R.id.bt_save).performClick();
        waitForToast("请选择图片");
        assertFalse(form.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // an upload that fails on its way (here an address the server does not answer) releases the form too
        pickAvatar(form, true);
        // The address is changed after the crop and before the click, so it applies to this save's
        // upload.
        HttpAPI.UploadImage = server.base() + "Upload/missing";
        form.findViewById(R.id.bt_save).performClick();
        // The dialog shows right after the click, so the wait below proves the failed upload
        // dismisses it, not that it never appeared.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The form stays open after the failed upload, so the user can save again.
        assertFalse(form.isFinishing());
    }
}
