package cn.raltazo.icareclient.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.raltazo.icareclient.MyApplication;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.google.gson.Gson;

/**
 * Base of every screen: sets the layout from getLayoutRes, prepares mContext, aq and gson, then
 * calls init. Also holds the small helpers the screens share: toasts, navigation, preferences and
 * dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected AQuery aq;
    protected Gson gson;

    private MaterialDialog loadBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be set before the content view; AppCompat's root fits system windows, so
        // the content stays below the status bar.
        if (isApplyKitKatTranslucency() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getLayoutRes());
        mContext = this;
        aq = new AQuery(this);
        gson = new Gson();
        // Runs last, so subclasses can use the layout, mContext, aq and gson inside init.
        init();
    }

    protected abstract int getLayoutRes();

    protected abstract void init();

    /**
     * Loads the screen's data; subclasses override it.
     */
    protected void initData() {
    }

    /**
     * Screens that return true get a translucent status bar.
     */
    protected boolean isApplyKitKatTranslucency() {
        return false;
    }

    /**
     * Shows the loading bar when asked; the caller hides it with hideLoadBar. Paging screens
     * override it.
     */
    protected void loadmore(boolean isShowLoading) {
        if (isShowLoading) {
            // showLoadBar first closes any load bar already shown.
            showLoadBar(null, "加载中...");
        }
    }

    /**
     * The head shows its own title view, so the action bar's default title (the activity label)
     * is turned off.
     */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The cast is unchecked; a wrong view type fails with ClassCastException where the caller
        // assigns it.
        return (T) findViewById(id);
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void toActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void overlay(Class<?> cls) {
        overlay(cls, null);
    }

    protected void overlay(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    protected void overlayForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    /**
     * @return the saved value, or null when the key was never saved
     */
    protected String loadP(String key) {
        return MyApplication.getSharedPreferences().getString(key, null);
    }

    protected void saveP(String key, String value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // loadP right after sees it.
        MyApplication.getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * Shows a modal spinner dialog, replacing one already shown; a null title is left out.
     */
    protected void showLoadBar(String title, String message) {
        // Keeps at most one load bar, so a single hideLoadBar always closes it.
        hideLoadBar();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(message)
                .progress(true, 0)
                .cancelable(false);
        if (title != null) {
            builder.title(title);
        }
        loadBar = builder.show();
    }

    protected void hideLoadBar() {
        if (loadBar != null) {
            loadBar.dismiss();
            // Cleared so a second hideLoadBar does nothing.
            loadBar = null;
        }
    }

    /**
     * Shows a message dialog; a null title or negative text is left out.
     */
    protected void showMaterialDialog(String title, String content, String positive,
                                      String negative, MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(content)
                .positiveText(positive)
                .callback(callback);
        if (title != null) {
            builder.title(title);
        }
        if (negative != null) {
            builder.negativeText(negative);
        }
        builder.show();
    }

    protected void showSnackBar(String msg) {
        // Anchored to the window's content view, so it works whatever the screen's layout.
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }
}
