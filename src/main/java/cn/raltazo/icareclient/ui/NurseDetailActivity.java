/*
 * Shows one nurse's detail screen. init takes the nurse id from the intent, either directly or
 * from a JSON-encoded One2OneListBean, and initData fetches the detail with no caching to fill the
 * text, rating, verification badges and collect icon. When the comment count is nonzero,
 * initComment loads the first page of ten comments, and the list's load-more callback appends
 * later pages through loadCommentData. The option button switches between an add-collect and a
 * delete-collect handler, each installing the other on success. The nurseBean field from the
 * detail response is read by the comment, collect and appointment code, so those paths depend on a
 * successful detail load first.
 */
package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonAdapter;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.CommentBean;
import cn.raltazo.icareclient.bean.NurseBean;
import cn.raltazo.icareclient.bean.NurseDetailBean;
import cn.raltazo.icareclient.bean.One2OneListBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.DepartMentCommentItem;
import cn.raltazo.icareclient.ui.my.LoginActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.MyListView;
import cn.raltazo.icareclient.view.MyLoadMoreListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NurseDetailActivity extends BaseSwipeBackFragmentActivity {
    /**
     * Id sent with the detail request and with every comment page after the first.
     */
    private String nurseId;
    /**
     * When both extras are present, this one wins and EXTRA_NURSE is not read.
     */
    public static String EXTRA_NURSE_ID = "extra_nurse_id";
    public static String EXTRA_NURSE = "extra_nurse";
    /**
     * Used only to derive nurseId when the caller passed a JSON list item instead of an id.
     */
    private One2OneListBean one2OneListBean;
    VerticalSwipeRefreshLayout swipe;
    private SimpleDraweeView ivHospitallogo;
    private TextView tvDepartmentService;
    MyLoadMoreListView rcvMembersComments;
    NestedScrollView scrollView;
    private RatingBar rat_num_comment;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_nurse_detail;
    }

    @Override
    protected void init() {
        setTitle("护理员介绍");
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipe = findView(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        if (getIntent().hasExtra(EXTRA_NURSE_ID)) {
            nurseId = getIntent().getStringExtra(EXTRA_NURSE_ID);
        } else {
            String json = getIntent().getStringExtra(EXTRA_NURSE);
            one2OneListBean = Util.fromJson(json, One2OneListBean.class);
            // Appending an empty string turns the id into text, whatever type getId returns.
            nurseId = one2OneListBean.getId() + "";
        }
        scrollView = findView(R.id.scrollView);
        rcvMembers = findView(R.id.rcvMembers);
        rcvMembersComments = findView(R.id.rcvMembersComments);
        rat_num_comment = findView(R.id.rat_num_comment);
        ivHospitallogo = findView(R.id.ivHospitallogo);
        tvDepartmentService = findView(R.id.tvDepartmentService);
        // Each load-more event advances the page counter by one and requests that page.
        rcvMembersComments.setOnLoadMoreListener(new MyLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void loadData() {
                loadCommentData();
            }
        });
        // Kept invisible until a detail response fills the views, so the empty layout is not
        // shown.
        scrollView.setVisibility(View.INVISIBLE);
        // initData also runs on pull-to-refresh and after a successful login from the collect
        // button.
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        RequestParams params = new RequestParams();
        // With no logged-in user an empty token is sent, so the detail can still be requested.
        params.put("token", AccountHelper.getUser() != null ? AccountHelper.getUser().getToken() : "");
        params.put("id", nurseId);
        // setRefreshing is posted to the view's message queue instead of being called directly.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
            }
        });
        // POLICY_NOCACHE makes every load and every refresh go to the network.
        ApiRequester.get(mContext, HttpAPI.NurseDetail, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                nurseBean = Util.fromJson(response.data, NurseDetailBean.class);
                // formatPrice returns HTML, so Html.fromHtml turns it into styled text for the
                // price view.
                aq.id(R.id.tvPrice).text(Html.fromHtml(formatPrice(nurseBean.getPrice())));
                FresoLoaderHelper.load(nurseBean.getThumb(), ivHospitallogo);
                tvDepartmentService.setText(nurseBean.getService());
                aq.id(R.id.tvAge).text(nurseBean.getAge() + "");
                aq.id(R.id.tvSeniority).text(nurseBean.getSeniority() + "");
                aq.id(R.id.tvServiceVolumn).text(nurseBean.getServiceVolume());
                aq.id(R.id.tvBirthPlave).text(nurseBean.getBirthPlace());
                aq.id(R.id.tvIntroduce).text(nurseBean.getIntroduce());
                aq.id(R.id.tvHospitalDepartMentName).text(nurseBean.getNickname());
                aq.id(R.id.tvHospitalName).text(nurseBean.getHospital());
                // The star value arrives as a string, and a non-numeric value makes parseFloat
                // throw inside this callback.
                aq.id(R.id.rat_num).getRatingBar().setRating(Float.parseFloat(nurseBean.getStar()));
                aq.id(R.id.labelComment).text("用户评价(" + nurseBean.getCommentNum() + ")");
                rat_num_comment.setRating(nurseBean.getCommentAvgStar());
                // Each of the three badges changes only when its flag is true; a false flag leaves
                // the layout's default look unchanged.
                if (nurseBean.getIdentifyAvailable()) {
                    aq.id(R.id.verify_bt_home_identity_light).text("已认证").textColor(getResources().getColor(R.color.black_4d4d4d));
                    aq.id(R.id.tvLabelIdentity).textColor(getResources().getColor(R.color.black_4d4d4d));
                    aq.id(R.id.tvLabelIdentity).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_identity_light, 0, 0);
                }
                if (nurseBean.getEntryAvailable()) {
                    aq.id(R.id.verify_bt_home_workingletter_light).text("已认证").textColor(getResources().getColor(R.color.black_4d4d4d));
                    aq.id(R.id.tvLabelWork).textColor(getResources().getColor(R.color.black_4d4d4d));
                    aq.id(R.id.tvLabelWork).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_workingletter_light, 0, 0);
                }
                if (nurseBean.getTrainAvailable()) {
                    aq.id(R.id.verify_bt_home_ultivateletter_light).text("已认证").textColor(getResources().getColor(R.color.black_4d4d4d));
                    aq.id(R.id.tvLabelUlticate).textColor(getResources().getColor(R.color.black_4d4d4d));
                    aq.id(R.id.tvLabelUlticate).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_ultivateletter_light, 0, 0);

                }
                // The icon and, below, the click handler are both chosen from isCollect, so they
                // stay in step.
                if (nurseBean.getIsCollect()) {//收藏
                    setIvOpt(R.drawable.home_collect_light);
                } else {
                    setIvOpt(R.drawable.home_collect_drak);
                }
                scrollView.setVisibility(View.VISIBLE);
                if (!nurseBean.getIsCollect()) {
                    setCollectAddListener();
                } else {
                    setCollectDeleteListener();
                }
                // With no comments initComment never runs, so the spinner must be stopped here;
                // otherwise initComment's ondo stops it.
                if (nurseBean.getCommentNum() == 0) {
                    scrollView.setVisibility(View.VISIBLE);
                    swipe.setRefreshing(false);
                    rcvMembersComments.setVisibility(View.GONE);
                } else {
                    rcvMembersComments.setVisibility(View.VISIBLE);
                    initComment();
                }
                // Binds the submit button to the bean from this response.
                initAppointment(nurseBean);


            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The scroll back to the top runs 40 ms after the request finishes instead of at
                // once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }, 40);
            }
        }));

        // setOnRefreshListener replaces any earlier listener, so a refresh reruns initData exactly
        // once.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        AppBarLayout appbar = findView(R.id.appbar);
        // Pull-to-refresh is enabled only at offset 0, when the app bar is fully expanded, so a
        // downward drag elsewhere is not taken as a refresh.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i == 0) {
                    swipe.setEnabled(true);
                } else {
                    swipe.setEnabled(false);
                }
            }
        });

    }

    /**
     * Last comment page requested: initComment resets it to 1, and loadCommentData increments it
     * before each request.
     */
    int page = 1;
    List<CommentBean> commentBeans = new ArrayList<>();

    /**
     * Builds HTML that enlarges the yuan part of a per-day price. For "120.50" the output has ¥120
     * inside two big tags and .50 inside one. For "80" the whole price is inside two big tags. The
     * split uses an escaped dot because split takes a regex, and with more than one dot only the
     * first two pieces are used.
     */
    private String formatPrice(String price) {
        StringBuilder sb = new StringBuilder();
        if (price.contains(".")) {
            String[] p = price.split("\\.");
            sb.append("收费:" + "  <font color='#ff0000'><big><big>¥" + p[0] + "</big></big><big>." + p[1] + "</big></font>" + "(天)");
        } else {
            sb.append("收费:" + "  <font color='#ff0000'><big><big>¥" + price + "</big></big></font>" + "(天)");
        }
        return sb.toString();
    }


    CommonAdapter<CommentBean> commonAdapter;

    /**
     * Requests page 1 of ten type-1 comments for nurseBean's id, while loadCommentData sends
     * nurseId, so the detail bean must already be loaded.
     */
    private void initComment() {
        page = 1;
        RequestParams params = new RequestParams();
        params.put("id", nurseBean.getId());
        params.put("type", "1");
        params.put("page", "1");
        params.put("length", "10");
        // Unlike the other requests, this one uses the factory overload without a cache policy,
        // and ondo checks response.isCache.
        ApiRequester.get(mContext, HttpAPI.Comment, params, HttpHandlerFactory.newInstance(mContext, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                // Replaces the list and builds a new adapter, so a refresh discards every page
                // appended earlier.
                commentBeans = Util.fromJsonArray(response.data, CommentBean.class);
                commonAdapter = new CommonAdapter<CommentBean>(commentBeans) {
                    @Override
                    protected AdapterItem<CommentBean> initItemView(Object type) {
                        return new DepartMentCommentItem();
                    }
                };
                // reInit is skipped when the data came from cache.
                if (!response.isCache) {
                    rcvMembersComments.reInit();
                }
                rcvMembersComments.setAdapter(commonAdapter);
                swipe.setRefreshing(false);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }, 40);
            }
        }));
    }


    /**
     * page is incremented before the request and is not decremented on failure, so a failed page
     * is not asked for again.
     */
    private void loadCommentData() {
        page++;
        RequestParams params = new RequestParams();
        params.put("id", nurseId);
        params.put("type", "1");
        params.put("page", page + "");
        params.put("length", "10");
        ApiRequester.get(mContext, HttpAPI.Comment, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                // Any exception while parsing or updating ends paging by disabling load-more, as a
                // failed request does in onfail.
                try {
                    commentBeans.addAll(Util.fromJsonArray(response.data, CommentBean.class));
                    // Hands the adapter the same list it already holds, now extended with the new
                    // page.
                    commonAdapter.updateData(commentBeans);
                    rcvMembersComments.reInit();
                } catch (Exception e) {
                    rcvMembersComments.disableLoadMore();
                }
            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
                rcvMembersComments.disableLoadMore();
            }
        }));
    }

    CommonAdapter<NurseBean> nurseBeanCommonAdapter;
    MyListView rcvMembers;

    private NurseDetailBean nurseBean;

    /**
     * The busy check reads the nurseBean field at click time, while the intent carries the bean
     * passed in here, which is the one from the response that bound the button.
     */
    public void initAppointment(final NurseDetailBean bean) {
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nurseBean.getIsBusy()) {
                    toast("护理员忙，暂不可预约");
                } else {
                    Intent intent = new Intent(NurseDetailActivity.this, AppointmentNurseActivity.class);
                    intent.putExtra("extra_detail_bean", bean);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Installed when the nurse is not collected. Without a login it opens LoginActivity with
     * request code 100 instead of sending anything.
     */
    private void setCollectAddListener() {
        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountHelper.isLogin()) {
                    overlayForResult(LoginActivity.class, 100);
                    toast("请先登录");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("token", AccountHelper.getUser().getToken());
                    // Type 1 is sent, the same value the comment requests use.
                    params.put("id", nurseBean.getId());
                    params.put("type", "1");
                    swipe.post(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setRefreshing(true);
                        }
                    });
                    ApiRequester.get(mContext, HttpAPI.CollectAdd, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                        @Override
                        public void ondo(Response response) {
                            // The icon and handler switch to the collected state before collect_id
                            // is parsed, so a parse failure still shows the nurse as collected,
                            // only with a stack trace printed.
                            setIvOpt(R.drawable.home_collect_light);
                            setCollectDeleteListener();
                            try {
                                // Stored so the delete handler can send it as the id of the
                                // collection to remove.
                                nurseBean.setCollectId(response.jSONFromData().getInt("collect_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            toast("收藏成功");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Clears the spinner posted before the request.
                            swipe.setRefreshing(false);
                        }
                    }));
                }
            }
        });
    }

    /**
     * Installed when the nurse is collected. It reads the token from AccountHelper.getUser()
     * without the login check the add handler makes.
     */
    private void setCollectDeleteListener() {
        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("token", AccountHelper.getUser().getToken());
                // The collect id comes from the detail response or from the last add response, not
                // the nurse id.
                params.put("id", nurseBean.getCollectId());
                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(true);
                    }
                });
                ApiRequester.get(mContext, HttpAPI.CollectDelete, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        // On success the icon and handler go back to the not-collected state, so
                        // the next tap adds again.
                        setIvOpt(R.drawable.home_collect_drak);
                        setCollectAddListener();
                        toast("取消收藏");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipe.setRefreshing(false);
                    }
                }));
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes only from the login prompt in the add handler, and reloading then
        // picks the icon and handler from the logged-in user's collect state.
        if (resultCode == RESULT_OK && requestCode == 100) {
            initData();
        }
    }


    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }
}
