/*
 * Shows a screen with a collapsing toolbar and a fixed title, whose up arrow closes the activity.
 */
package cn.raltazo.icareclient.ui;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseActivity;

public class TwoActivity extends BaseActivity {
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_two;
    }

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = findView(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("CSDN示例作者");
    }

    /**
     * The home (up) item finishes the activity and returns true; any other item is passed to the
     * superclass, and its return value is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
