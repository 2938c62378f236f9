/*
 * Shows the details of one recovery service, fetched by the id passed in EXTRA_RECOVER_ID, with a
 * paged list of its user comments below. init wires the views and buttons and then calls initData,
 * which requests the detail. On success it fills the ratings and texts and sets the collect icon.
 * When the comment count is nonzero it calls initComment, which fetches page 1 and builds the
 * adapter. Reaching the end of the list calls loadCommentData to append the next page. The collect
 * add and delete listeners replace each other after each successful request, and a login result
 * with request code 100 reloads everything.
 */
package cn.raltazo.icareclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonAdapter;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.CommentBean;
import cn.raltazo.icareclient.bean.RecoveryServerDetailBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.DepartMentCommentItem;
import cn.raltazo.icareclient.ui.my.LoginActivity;
import cn.raltazo.icareclient.ui.recovery.AppointmentRecoveryActivity;
import cn.raltazo.icareclient.ui.recovery.AssessActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.MyLoadMoreListView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 康复介绍
 */
public class RecoverySeverIntroduceActivity extends BaseSwipeBackFragmentActivity {
    /**
     * Key for the intent extra with the service id. init reads it once into rid, which is sent as
     * the detail request id and passed on to the evaluate and reservation screens.
     */
    public static String EXTRA_RECOVER_ID = "extra_recover_id";
    VerticalSwipeRefreshLayout swipe;
    NestedScrollView scrollView;
    private String rid;
    private RecoveryServerDetailBean recoveryServerDetailBean;
    MyLoadMoreListView rcvMembersComments;
    /**
     * Holds every comment loaded so far. initComment replaces it with page 1 and loadCommentData
     * appends later pages to it.
     */
    List<CommentBean> commentBeans = new ArrayList<>();
    /**
     * Last comment page requested. initComment resets it to 1 and loadCommentData increments it
     * before each request, so the first load-more asks for page 2.
     */
    int page = 1;
    /**
     * Built in initComment from the page-1 list and refreshed through updateData each time a page
     * is appended.
     */
    CommonAdapter<CommentBean> commonAdapter;

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_recovery_sever_introduce;
    }

    @Override
    protected void init() {
        setTitle("康复介绍");
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipe = findView(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        scrollView = findView(R.id.scrollView);
        rcvMembersComments = findView(R.id.rcvMembersComments);
        // Without the extra, rid stays null.
        if (getIntent().hasExtra(EXTRA_RECOVER_ID))
            rid = getIntent().getStringExtra(EXTRA_RECOVER_ID);
        // The content stays hidden until the detail, and the comments if there are any, have
        // loaded.
        scrollView.setVisibility(View.INVISIBLE);
        rcvMembersComments.setOnLoadMoreListener(new MyLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void loadData() {
                loadCommentData();
            }
        });
        initData();
        aq.id(R.id.tvEvalute).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecoverySeverIntroduceActivity.this, AssessActivity.class);
                intent.putExtra("extra_id", rid);
                startActivity(intent);
            }
        });
        aq.id(R.id.tvServiceReservation).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecoverySeverIntroduceActivity.this, AppointmentRecoveryActivity.class);
                intent.putExtra("extra_detail_id", rid);
                startActivity(intent);
            }
        });

    }

    /**
     * Requests the service detail without cache and fills the header. Pull-to-refresh and the
     * post-login reload also call it, so each call registers the refresh listener again.
     */
    @Override
    protected void initData() {
        super.initData();
        RequestParams params = new RequestParams();
        params.put("id", rid);
        // A signed-out user sends an empty token rather than leaving the parameter out.
        params.put("token", AccountHelper.getUser() != null ? AccountHelper.getUser().getToken() : "");
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
            }
        });
        ApiRequester.get(mContext, HttpAPI.TherapistDetail, params,
                HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        recoveryServerDetailBean = Util.fromJson(response.data, RecoveryServerDetailBean.class);
                        // The star rating arrives as a string and is parsed to a float, so "4.5"
                        // gives four and a half stars.
                        aq.id(R.id.rat_serve).getRatingBar().setRating(Float.parseFloat(recoveryServerDetailBean.getStar()));
                        aq.id(R.id.tvServeDecription).text(recoveryServerDetailBean.getService());
                        aq.id(R.id.tvServePromise).text(recoveryServerDetailBean.getPromise());
                        aq.id(R.id.rat_num_comment).getRatingBar().setRating(recoveryServerDetailBean.getCommentAvgStar());
                        aq.id(R.id.labelComment).text("用户评价(" + recoveryServerDetailBean.getCommentNum() + ")");
                        // The icon and the click action are set together, so the next tap does the
                        // opposite of the current state. A collected service gets the delete
                        // listener; otherwise it gets the add listener.
                        if (recoveryServerDetailBean.getIsCollect()) {
                            setIvOpt(R.drawable.home_collect_light);
                            setCollectDeleteListener();
                        } else {
                            setIvOpt(R.drawable.home_collect_drak);
                            setCollectAddListener();
                        }
                        // The list is reset only for fresh network data; a cached response keeps
                        // the list state.
                        if(!response.isCache){
                            rcvMembersComments.reInit();
                        }
                        rcvMembersComments.setAdapter(commonAdapter);
                        // With no comments, the page is shown and the spinner stopped here,
                        // because initComment, which otherwise does both, is skipped.
                        if (recoveryServerDetailBean.getCommentNum() == 0) {
                            scrollView.setVisibility(View.VISIBLE);
                            swipe.setRefreshing(false);
                            rcvMembersComments.setVisibility(View.GONE);
                        } else {
                            rcvMembersComments.setVisibility(View.VISIBLE);
                            initComment();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The scroll to the top waits 40 ms, so it runs after the views filled
                        // above have been posted for layout.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, 0);
                            }
                        }, 40);
                    }
                }));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    /**
     * Fetches the first page of 10 type "3" comments for the loaded service and replaces both the
     * list and the adapter. On success it shows the page and stops the spinner.
     */
    private void initComment() {
        page = 1;
        RequestParams params = new RequestParams();
        // Uses the id from the detail response rather than rid, so initData must have succeeded
        // first.
        params.put("id", recoveryServerDetailBean.getId());
        params.put("type", "3");
        params.put("page", "1");
        params.put("length", "10");
        ApiRequester.get(mContext, HttpAPI.Comment, params,
                HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        commentBeans = Util.fromJsonArray(response.data, CommentBean.class);
                        commonAdapter = new CommonAdapter<CommentBean>(commentBeans) {
                            @Override
                            protected AdapterItem<CommentBean> initItemView(Object type) {
                                return new DepartMentCommentItem();
                            }
                        };
                        if(!response.isCache){
                            rcvMembersComments.reInit();
                        }
                        rcvMembersComments.setAdapter(commonAdapter);
                        scrollView.setVisibility(View.VISIBLE);
                        swipe.setRefreshing(false);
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
     * Requests the next page of 10 and appends it to the list. A parse error or a failed request
     * disables further load-more. page is incremented before the request, so a failed page is not
     * requested again.
     */
    private void loadCommentData() {
        page++;
        RequestParams params = new RequestParams();
        params.put("id", recoveryServerDetailBean.getId());
        params.put("type", "3");
        params.put("page", page + "");
        params.put("length", "10");
        ApiRequester.get(mContext, HttpAPI.Comment, params,
                HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        try {
                            commentBeans.addAll(Util.fromJsonArray(response.data, CommentBean.class));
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

    /**
     * Makes the toolbar option add the service to the favorites. A signed-out user is sent to
     * login with request code 100 instead, and onActivityResult uses that code to reload.
     */
    private void setCollectAddListener() {
        setOptListener(new View.OnClickListener() {           //添加收藏
            @Override
            public void onClick(View v) {
                if (!AccountHelper.isLogin()) {
                    overlayForResult(LoginActivity.class, 100);
                    toast("请先登录");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("token", AccountHelper.getUser().getToken());
                    params.put("id", recoveryServerDetailBean.getId());
                    // Sends the same type value "3" that the comment requests use.
                    params.put("type", "3");
                    swipe.post(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setRefreshing(true);
                        }
                    });
                    ApiRequester.get(mContext, HttpAPI.CollectAdd, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                        @Override
                        public void ondo(Response response) {
                            setIvOpt(R.drawable.home_collect_light);
                            setCollectDeleteListener();
                            try {
                                // The server's collect_id is stored so a later delete can send it.
                                // If it can't be read, the error is only printed and the icon
                                // still shows collected.
                                recoveryServerDetailBean.setCollectId(response.jSONFromData().getInt("collect_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            toast("收藏成功");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The spinner is stopped in onFinish, so it ends on failure as well as
                            // on success.
                            swipe.setRefreshing(false);
                        }
                    }));
                }
            }
        });
    }

    /**
     * Removes the favorite by its collect id rather than the service id, then switches the icon
     * and listener back to add.
     */
    private void setCollectDeleteListener() {
        setOptListener(new View.OnClickListener() {           //删除收藏
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("token", AccountHelper.getUser().getToken());
                // The collect id comes either from the detail response or from the last successful
                // add.
                params.put("id", recoveryServerDetailBean.getCollectId());
                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(true);
                    }
                });
                ApiRequester.get(mContext, HttpAPI.CollectDelete, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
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
        // Only a successful return from the login screen opened with code 100 reloads the page, so
        // the detail is requested again with the new token.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            initData();
        }
    }

}
