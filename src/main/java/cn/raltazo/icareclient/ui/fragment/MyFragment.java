/*
 * Builds the "my" tab: a toolbar whose action icon opens settings, a pull-to-zoom scroll view
 * assembled from three inflated layouts, and rows that open account screens or dial the hotline
 * after a confirmation dialog. Whenever the tab becomes visible, the hotline label is refreshed
 * from AccountHelper. If the user is logged in, the avatar and nickname are filled in; if not, a
 * ToIndexFragmentEvent("noLogin") is posted 300 ms later. The dial dialog reads its number from
 * the tv_hotline label, so it shows whatever the last visibility callback wrote there.
 */
package cn.raltazo.icareclient.ui.fragment;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseLazyFragment;
import cn.raltazo.icareclient.event.ToIndexFragmentEvent;
import cn.raltazo.icareclient.ui.my.CollectActivity;
import cn.raltazo.icareclient.ui.my.MoreInfoActivity;
import cn.raltazo.icareclient.ui.my.MyCouponActivity;
import cn.raltazo.icareclient.ui.my.SettingActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.DeviceUtil;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.OnConfirmListener;
import cn.raltazo.icareclient.util.Util;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class MyFragment extends BaseLazyFragment {

    /**
     * Kept so it can be set as the host activity's support action bar in init.
     */
    private Toolbar toolbar;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_my;
    }

    @Override
    protected void init() {
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setTitle("我的");
        // The option icon set just below opens the settings screen.
        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(SettingActivity.class);
            }
        });
        setIvOpt(R.drawable.my_settings);

        initView();
    }

    public void initView() {

        // The header, zoom and body views are attached first, so any of the ids below that live in
        // those inflated layouts are already in the view tree when their listeners are set.
        loadViewForZoom();

        // The avatar and the user-info row both open the same MoreInfoActivity.
        aq.id(R.id.img_me).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(MoreInfoActivity.class);
            }
        });

        aq.id(R.id.my_user_info).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(MoreInfoActivity.class);
            }
        });
        aq.id(R.id.my_collect).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(CollectActivity.class);
            }
        });
        aq.id(R.id.my_coupon).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(MyCouponActivity.class);
            }
        });
        aq.id(R.id.layout_call).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text is built from the label's text at click time, and
                // onConfirm reads the label again, so the dialed number is whatever the label
                // shows when the user confirms.
                Util.showAlertDialog(mContext, "确定拨打电话" + aq.id(R.id.tv_hotline).getText()
                                .toString(),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                DeviceUtil.call(mContext, aq.id(R.id.tv_hotline).getText()
                                        .toString());
                            }

                            // Cancelling only closes the dialog; nothing else happens.
                            @Override
                            public void onCancel() {

                            }
                        });

            }
        });
    }

    /**
     * Inflates the three parts with no parent and hands each one to the scroll view, which takes
     * charge of placing and sizing them.
     */
    public void loadViewForZoom() {
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.zoom_view);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_head,
                null, false);
        View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_zoom, null,
                false);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_body,
                null, false);
        scrollView.setHeaderView(headView);
        // The zoom view is the part that stretches when the user pulls down past the top.
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
    }


    /**
     * Shows the hotline that the home tab saved, which may have come after init.
     * If logged out, the fragment waits 300 ms and then posts a ToIndexFragmentEvent("noLogin").
     * If logged in, it fills the avatar and nickname. This assumes getUser() is non-null whenever
     * isLogin() is true.
     */
    @Override
    protected void onFirstUserVisible() {
        aq.id(R.id.tv_hotline).text(AccountHelper.getHotLine());
        if (!AccountHelper.isLogin()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault()
                            .post(new ToIndexFragmentEvent("noLogin"));
                }
            }, 300);
        } else {
            FresoLoaderHelper.load(AccountHelper.getUser().getThumb(),
                    (SimpleDraweeView) aq.id(R.id.img_me).getView());
            aq.id(R.id.tv_name)
                    .text(AccountHelper.getUser().getNickname());
        }
    }

    /**
     * Repeats the first-visible logic on every later return to the tab, so a login, logout or new
     * hotline since the last visit shows up.
     */
    @Override
    protected void onUserVisible() {
        aq.id(R.id.tv_hotline).text(AccountHelper.getHotLine());
        if (!AccountHelper.isLogin()) {
            // The Handler is bound to the calling thread's looper, so the event is posted on that
            // thread after a 300 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault()
                            .post(new ToIndexFragmentEvent("noLogin"));
                }
            }, 300);
        } else {
            // Uses getUser() without a null check; this relies on isLogin() being true only when a
            // user is stored.
            FresoLoaderHelper.load(AccountHelper.getUser().getThumb(),
                    (SimpleDraweeView) aq.id(R.id.img_me).getView());
            aq.id(R.id.tv_name)
                    .text(AccountHelper.getUser().getNickname());
        }
    }

    /**
     * Nothing is released or paused when the tab is hidden.
     */
    @Override
    protected void onUserInvisible() {

    }
}
