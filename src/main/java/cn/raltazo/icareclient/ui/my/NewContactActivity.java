/*
 * Form for creating a contact, or editing one passed in under extra_contact. It collects name,
 * sex, relation, phone, an address chosen in SelectHomeAddressActivity, and an avatar that is
 * picked from the gallery and then cropped. Saving is a chain: postImage uploads the cropped file
 * and passes the returned image_id to postInfo, which posts the form to the edit or the add
 * endpoint. onActivityResult dispatches on request code: 1 means the gallery returned, so the crop
 * is started. 111 means the crop is done, so the preview is shown. 321 carries the address, and 0
 * means permissions were granted, so the gallery is opened.
 */
package cn.raltazo.icareclient.ui.my;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.ContactsBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.permissions.PermissionsActivity;
import cn.raltazo.icareclient.permissions.PermissionsChecker;
import cn.raltazo.icareclient.ui.recovery.SelectHomeAddressActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Const;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.ToastHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewContactActivity extends BaseSwipeBackFragmentActivity {


    public static final String Extra_city_name = "Extra_city_name";
    /**
     * Key for the full address text returned by the address picker.
     */
    public static final String Extra_all_address = "Extra_all_address";
    /**
     * Key for the city id returned by the address picker.
     */
    public static final String Extra_city_id = "Extra_city_id";
    /**
     * Edit mode is entered when this extra holds a ContactsBean; initView reads it through the
     * same literal value.
     */
    public static final String Extra_contact = "extra_contact";
    /**
     * The address result is used only when the picker answers with
     * SelectHomeAddressActivity.result_code.
     */
    public static final int request_address_code = 321;
    SimpleDraweeView img_me;
    /**
     * Crop output URI, set when the crop is launched; it stays null until an image is picked.
     */
    Uri newUri;

    /**
     * Makes postInfo use the edit endpoint and send contactId.
     */
    private boolean isEdit = false;
    RadioGroup radioGroup;
    private Toolbar toolbar;
    /**
     * Upload result; when parsing fails it keeps its previous value, initially empty.
     */
    String image_id = "";
    /**
     * cityId, districtId and address are set only from the address picker result; edit mode does
     * not prefill them from the bean.
     */
    private String cityId;
    private String districtId;
    private String address;
    private int contactId;

    @Override
    protected void init() {
        // The checker must exist before the avatar click handler can use it.
        mPermissionsChecker = new PermissionsChecker(this);
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("新建联系人");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_black_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleColorRes(R.color.black_333, R.color.white);
        initView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_contact;
    }

    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Storage permissions that must all be held before the gallery is opened.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public void initView() {
        img_me = (SimpleDraweeView) aq.id(R.id.img_me).getView();

        img_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When any permission is missing, the gallery is opened only after
                // PermissionsActivity reports PERMISSIONS_GRANTED under REQUEST_CODE.
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                } else {
                    getImage();
                }
            }
        });
        radioGroup = (RadioGroup) aq.id(R.id.radiogroup_sex).getView();
        aq.id(R.id.et_address).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewContactActivity.this, SelectHomeAddressActivity.class);
                intent.putExtra("Extra_from_contact", true);
                startActivityForResult(intent, request_address_code);
            }
        });
        aq.id(R.id.bt_save).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is hidden by postImage's failure callbacks or by postInfo's onFinish.
                showLoadBar("正在上传联系人信息", "请稍候...");
                postImage();
            }
        });
        // Prefills the form in edit mode; sex 2 selects woman and any other value selects man.
        if (getIntent().hasExtra(Extra_contact)) {
            ContactsBean bean = (ContactsBean) getIntent().getSerializableExtra("extra_contact");
            FresoLoaderHelper.load(bean.getThumb(), img_me);
            aq.id(R.id.et_name).text(bean.getName());
            aq.id(R.id.et_address).text(bean.getAddress());
            if (bean.getSex() == 2) {
                radioGroup.check(R.id.radio_woman);
            } else {
                radioGroup.check(R.id.radio_man);
            }
            aq.id(R.id.et_relation).text(bean.getRelation());
            aq.id(R.id.et_phone).text(bean.getMobile());
            contactId = bean.getId();
            setTitle("联系人修改");
            isEdit = true;
        }
    }


    //上传图片
    public void postImage() {
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        File file;
        try {
            // With no picked image newUri is null, so getPath throws; the catch below then saves
            // the contact with an empty thumb.
            file = new File(newUri.getPath());
            params.put("image", file);
            params.put("token", AccountHelper.getUser().getToken());
            AsyncHttp.post(mContext, HttpAPI.UploadImage, params, new PostJsonHandle(mContext) {
                @Override
                public void onDo(int status, String info, String data) {
                    super.onDo(status, info, data);
                    try {
                        // A missing or unparsable image_id is printed and the contact is still
                        // posted with the current image_id.
                        JSONObject object = new JSONObject(data);
                        image_id = object.getString("image_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postInfo(image_id);
                }

                @Override
                public void onFail(int status, String info, String data) {
                    super.onFail(status, info, data);
                    // These failures never reach postInfo, so the loading bar is hidden here.
                    hideLoadBar();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, e, errorResponse);
                    hideLoadBar();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to posting the form without an avatar.
            postInfo("");
        }

    }

    //确定按钮
    public void postInfo(String image) {
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("thumb", image);
        // Only the man button maps to 1; anything else, including no selection (-1), maps to 2.
        int sex = radioGroup.getCheckedRadioButtonId() == R.id.radio_man ? 1 : 2;
        params.put("sex", sex);
        params.put("name", aq.id(R.id.et_name).getText().toString());
        params.put("city", cityId);
        params.put("district", districtId);
        params.put("address", address);
        params.put("mobile", aq.id(R.id.et_phone).getText().toString());
        params.put("relation", aq.id(R.id.et_relation).getText().toString());
        if (isEdit) {
            // Only edits send the id, as a string; adds send no id.
            params.put("id", contactId + "");
            AsyncHttp.post(mContext, HttpAPI.EditContast, params, new PostJsonHandle(mContext) {
                @Override
                public void onDo(int status, String info, String data) {
                    super.onDo(status, info, data);
                    ToastHelper.showToast("联系人修改成功", mContext);
                    // Reports RESULT_OK to the starting activity before closing.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoadBar();
                }
            });
        } else {
            AsyncHttp.post(mContext, HttpAPI.ADDContast, params, new PostJsonHandle(mContext) {
                @Override
                public void onDo(int status, String info, String data) {
                    super.onDo(status, info, data);
                    ToastHelper.showToast("联系人添加成功", mContext);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoadBar();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery result is sent to the system crop action, which writes a square 380x380 JPEG
        // to the Const.Avatar URI.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 10);
            intent.putExtra("aspectY", 10);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 380);
            intent.putExtra("outputY", 380);
            intent.putExtra("scale", true);
            AccountHelper.checkFileIsEmpty();
            newUri = Uri.parse(Const.Avatar);
            intent.putExtra("output", newUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 111);

        } else if (requestCode == 111 && resultCode == RESULT_OK) {
            try {
                // The crop overwrites the same URI every time, so the cached image is evicted
                // first; otherwise an older avatar could still be shown.
                Fresco.getImagePipeline().evictFromCache(newUri);
                img_me.setImageURI(newUri);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == request_address_code && resultCode == SelectHomeAddressActivity.result_code) {
            aq.id(R.id.et_address).text(data.getStringExtra(Extra_all_address));
            cityId = data.getStringExtra(Extra_city_id);
            districtId = data.getStringExtra("extra_office_id");
            address = data.getStringExtra("Extra_bed_num");
        } else if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
            getImage();
        }
        // The superclass is called after every branch, including unmatched request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片权限申请设置
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * Permission request code; it must differ from 1, 111 and 321, which the other branches of
     * onActivityResult use.
     */
    private static final int REQUEST_CODE = 0; // 请求码

    /**
     * Opens a content picker for any image type; its result comes back with request code 1 and
     * starts the crop.
     */
    private void getImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

}
