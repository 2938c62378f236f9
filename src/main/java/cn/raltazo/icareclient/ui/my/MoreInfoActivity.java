/*
 * Edits the signed-in user's profile: avatar, nickname, address and sex. Tapping the avatar first
 * makes sure the storage permissions are held, then runs a chain of activity results. The gallery
 * pick (request 1) feeds a crop (request 111) that writes to Const.Avatar; that URI is kept in
 * newUri and shown in the preview. Saving uploads that file to HttpAPI.UploadImage and passes the
 * returned image_id to postInfo. postInfo posts the profile fields to HttpAPI.UserInfo and stores
 * the returned user. If no image was cropped, the profile is sent with an empty image id.
 */
package cn.raltazo.icareclient.ui.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.permissions.PermissionsActivity;
import cn.raltazo.icareclient.permissions.PermissionsChecker;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Const;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.ToastHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreInfoActivity extends BaseSwipeBackFragmentActivity {

    RadioGroup radioGroup;
    SimpleDraweeView img_me;
    private Toolbar toolbar;

    /**
     * Set only when a crop is launched. postImage uploads from its path, so it stays null until
     * then.
     */
    Uri newUri;

    /**
     * Image id from the last upload. If the upload response cannot be parsed, it keeps its earlier
     * value, which starts out empty.
     */
    String image_id = "";

    /**
     * Request code for PermissionsActivity. It is kept apart from 1 (gallery) and 111 (crop),
     * which onActivityResult also handles.
     */
    private static final int REQUEST_CODE = 0;

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Storage permissions that are checked before an image is picked.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void init() {


        mPermissionsChecker = new PermissionsChecker(this);
        toolbar = findView(R.id.toolbar);

        toolbar.setVisibility(View.VISIBLE);

        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);

        title.setVisibility(View.VISIBLE);

        title.setText("完善个人资料");

        setSupportActionBar(toolbar);

        setIvLeftOpt(R.drawable.my_black_backoff);

        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        setTitleColorRes(R.color.black_333,R.color.white);

        initView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_more_info;
    }


    public void initView() {



        img_me = (SimpleDraweeView) aq.id(R.id.img_me).getView();

        img_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Missing permissions send the user to PermissionsActivity. onActivityResult opens
                // the gallery once that screen reports PERMISSIONS_GRANTED.
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {


                    startPermissionsActivity();

                }else {

                    getImage();

                }

            }
        });



        radioGroup = (RadioGroup) aq.id(R.id.radiogroup_sex).getView();


        aq.id(R.id.bt_save).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                postImage();

            }
        });

        // Prefills the form from the stored account. When no one is logged in, the fields keep
        // their layout defaults.
        if (AccountHelper.isLogin()){

            FresoLoaderHelper.load(AccountHelper.getUser().getThumb(),img_me);
            aq.id(R.id.tv_name).text(AccountHelper.getUser().getNickname());

            aq.id(R.id.et_name).text(AccountHelper.getUser().getNickname());
            aq.id(R.id.et_address).text(AccountHelper.getUser().getAddress());

            // Sex 2 selects the woman button and any other value selects man, the same encoding
            // postInfo sends back.
            if (AccountHelper.getUser().getSex() == 2){

              radioGroup.check(R.id.radio_woman);

            }else {

                radioGroup.check(R.id.radio_man);

            }


        }

    }


    public void postImage() {


        RequestParams params = new RequestParams();

        params = ApiRequester.getBaseParams(params);

        try {

            // If no image was cropped, newUri is null and getPath throws. The catch then posts the
            // profile with an empty image id.
            File file = new File(newUri.getPath());

            params.put("image", file);
            params.put("token", AccountHelper.getUser().getToken());
            AsyncHttp.post(mContext, HttpAPI.UploadImage, params, new PostJsonHandle(mContext) {
                @Override
                public void onDo(int state, String info, String data) {
                    super.onDo(state, info, data);

                    try {
                        JSONObject object = new JSONObject(data);
                        image_id = object.getString("image_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The profile post runs only after the upload answers, so it carries the new
                    // image id.
                    postInfo(image_id);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            postInfo("");

        }


    }


    public void postInfo(String image) {


        RequestParams params = new RequestParams();

        params = ApiRequester.getBaseParams(params);

        params.put("image_id", image);

        // Sends 1 for the man button and 2 otherwise, including when no button is checked and the
        // id is -1.
        params.put("sex", radioGroup.getCheckedRadioButtonId() == R.id.radio_man? 1 : 2);

        params.put("nickname", aq.id(R.id.et_name).getText().toString());

        params.put("address", aq.id(R.id.et_address).getText().toString());
        params.put("token", AccountHelper.getUser().getToken());


        AsyncHttp.post(mContext, HttpAPI.UserInfo, params, new PostJsonHandle(mContext) {
            @Override
            public void onDo(int state, String info, String data) {
                super.onDo(state, info, data);

                // The user returned by the server replaces the stored account, including its
                // token.
                UserBean userBean = gson.fromJson(data, UserBean.class);

                AccountHelper.setUser(userBean);

                ToastHelper.showToast("个人信息修改成功", mContext);

                finish();

            }

        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1){

            if (resultCode == Activity.RESULT_OK) {
                // The URI of the image picked in the gallery becomes the crop input.
                Uri startUri = data.getData();

                // Asks a crop activity for a square 380x380 JPEG; an aspect of 10:10 is simply
                // 1:1.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(startUri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 10);
                intent.putExtra("aspectY", 10);
                intent.putExtra("outputX", 380);
                intent.putExtra("outputY", 380);

                intent.putExtra("scale", true);

                AccountHelper.checkFileIsEmpty();

                // The crop output URI is fixed, so newUri points at the same file every time.
                newUri = Uri.parse(Const.Avatar);
                intent.putExtra("output", newUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                startActivityForResult(intent, 111);



            }


        }

        if (requestCode == 111){// 剪切


            if (resultCode == Activity.RESULT_OK) {
                try {


                    // Because the output URI never changes, Fresco's cached copy is evicted first;
                    // otherwise the preview could keep showing the previous avatar.
                    Fresco.getImagePipeline().evictFromCache(newUri);

                    img_me.setImageURI(newUri);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }



        // Only a granted result from the permissions screen goes on to the gallery. A denied
        // result does nothing here.
        if (requestCode == REQUEST_CODE && resultCode ==
                PermissionsActivity.PERMISSIONS_GRANTED) {

            // 权限页面返回后选择图片

            getImage();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void startPermissionsActivity() {


        PermissionsActivity.startActivityForResult(this, REQUEST_CODE,
                PERMISSIONS);
    }


    private void getImage(){


        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 routes the chosen image into the crop step in onActivityResult.
        startActivityForResult(galleryIntent, 1);




    }
}
