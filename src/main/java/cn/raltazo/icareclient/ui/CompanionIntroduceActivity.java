/*
 * Shows one companion's detail screen: it loads the detail for the id passed in the intent, fills
 * the ratings, texts, comment count and favourite icon, and then, if there are comments, loads the
 * first page into a list that fetches further pages as the user scrolls. companionDetailBean is
 * filled by the detail request and must be set before the comment and favourite requests run,
 * since they read its id and collect id. The favourite icon swaps between an add handler and a
 * delete handler, each installing the other on success. Pull-to-refresh and a successful return
 * from login both rerun the whole load.
 */
package cn.raltazo.icareclient.ui;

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
import cn.raltazo.icareclient.bean.CompanionDetailBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.DepartMentCommentItem;
import cn.raltazo.icareclient.ui.my.LoginActivity;
import cn.raltazo.icareclient.ui.recovery.AppointmentOutdoorActivity;
import cn.raltazo.icareclient.ui.recovery.AssessActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.MyLoadMoreListView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CompanionIntroduceActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Intent key for the companion id string, read once in init into rid.
     */
    public static String EXTRA_COMPANION_ID = "extra_companion_id";


    VerticalSwipeRefreshLayout swipe;
    NestedScrollView scrollView;

    MyLoadMoreListView rcvMembersComments;

    /**
     * Built anew by each first-page load around commentBeans. Later pages are appended to that
     * same list and pushed through updateData.
     */
    CommonAdapter<CommentBean> commonAdapter;
    List<CommentBean> commentBeans = new ArrayList<>();

    /**
     * Set only by a successful detail response. The comment requests and both favourite handlers
     * read their ids from it.
     */
    private CompanionDetailBean companionDetailBean;
    /**
     * Stays null when the intent lacks EXTRA_COMPANION_ID. It is sent as the detail request's id
     * and passed on to the assessment and reservation screens.
     */
    private String rid;
    /**
     * Number of the last comment page requested, with a page size of 10. initComment resets it to
     * 1, and each load-more raises it before its request.
     */
    int page = 1;


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_companion_introduce;
    }

    /**
     * Views are looked up before initData runs, because the request it starts drives swipe,
     * scrollView and the comment list. The two buttons are wired afterwards and pass rid, not the
     * loaded detail's id.
     */
    @Override
    protected void init() {

        setTitle("陪护介绍");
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

        if (getIntent().hasExtra(EXTRA_COMPANION_ID)) {
            rid = getIntent().getStringExtra(EXTRA_COMPANION_ID);
        }
        // Kept invisible until the detail and, when present, the first comment page have loaded
        // (or failed), so partially filled content is not shown.
        scrollView.setVisibility(View.INVISIBLE);
        // Each load-more asks for the page after the last one requested.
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
                Intent intent = new Intent(CompanionIntroduceActivity.this, AssessActivity.class);
                intent.putExtra("extra_id", rid);
                intent.putExtra("Extra_from_companion", true);
                startActivity(intent);
            }
        });
        aq.id(R.id.tvServiceReservation).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanionIntroduceActivity.this, AppointmentOutdoorActivity.class);
                intent.putExtra("extra_detail_id", rid);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        // The token is sent as an empty string when no user is logged in, so the detail still
        // loads. The returned isCollect flag then sets the icon.
        RequestParams params = new RequestParams();
        params.put("id", rid);
        params.put("token", AccountHelper.getUser() != null ? AccountHelper.getUser().getToken() : "");
        // Posted to the view's queue rather than called directly, so the spinner is started after
        // the current layout pass.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
            }
        });
        ApiRequester.get(mContext, HttpAPI.AccompanyDetail, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {


            @Override
            public void ondo(Response response) {
                // getStar is a string, so it is parsed before it is shown, for example "4.5"
                // becomes 4.5f. The comment average is already a float.
                companionDetailBean = Util.fromJson(response.data, CompanionDetailBean.class);
                aq.id(R.id.rat_serve).getRatingBar().setRating(Float.parseFloat(companionDetailBean.getStar()));
                aq.id(R.id.tvServeDecription).text(companionDetailBean.getService());
                aq.id(R.id.tvServePromise).text(companionDetailBean.getPromise());

                aq.id(R.id.rat_num_comment).getRatingBar().setRating(companionDetailBean.getCommentAvgStar());

                aq.id(R.id.labelComment).text("用户评价(" + companionDetailBean.getCommentNum() + ")");
                // Collected: lit icon, and a click removes the favourite. Not collected: dark
                // icon, and a click adds it. The handler always matches the icon shown.
                if (companionDetailBean.getIsCollect()) {
                    setIvOpt(R.drawable.home_collect_light);
                    setCollectDeleteListener();
                } else {
                    setIvOpt(R.drawable.home_collect_drak);
                    setCollectAddListener();
                }
                // reInit runs only for non-cached responses. It is the same call loadCommentData
                // makes after each page it appends.
                if (!response.isCache) {
                    rcvMembersComments.reInit();
                }
                rcvMembersComments.setAdapter(commonAdapter);
                // With no comments the list is hidden and no comment request is made, so the
                // scroll view and spinner are settled here instead.
                if (companionDetailBean.getCommentNum() == 0) {
                       scrollView.setVisibility(View.VISIBLE);
                    swipe.setRefreshing(false);
                    rcvMembersComments.setVisibility(View.GONE);
                } else {
                    rcvMembersComments.setVisibility(View.VISIBLE);
                    // The scroll view is revealed and the spinner stopped only after the first
                    // comment page arrives or fails, so both wait on this second request.
                    initComment();
                }
                // Unlike tvServiceReservation, this button sends the id from the loaded detail.
                aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CompanionIntroduceActivity.this, AppointmentOutdoorActivity.class);
                        intent.putExtra("extra_detail_id", companionDetailBean.getId());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
                // Posted as the start is, so that a failure reported at once (no network) stops
                // the spinner after it was started.
                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(false);
                    }
                });
            }

            // Runs after success or failure. The 40 ms delay gives the newly set content time to
            // be laid out before the view is scrolled back to the top.
            @Override
            public void onFinish() {
                super.onFinish();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }, 40);

            }
        }));
        // Setting the listener again on every reload replaces the earlier one, so only one is ever
        // registered.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    /**
     * Requests the first comment page, type "4", page "1", length "10". It replaces the whole list
     * and adapter, so a refresh drops every page loaded before it.
     */
    private void initComment() {
        // Reset so that the next load-more asks for page 2.
        page = 1;
        RequestParams params = new RequestParams();
        params.put("id", companionDetailBean.getId());
        params.put("type", "4");
        params.put("page", "1");
        params.put("length", "10");
        ApiRequester.get(mContext, HttpAPI.Comment, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                commentBeans = Util.fromJsonArray(response.data, CommentBean.class);
                // Every row uses the same item view, whatever type is passed.
                commonAdapter = new CommonAdapter<CommentBean>(commentBeans) {
                    @Override
                    protected AdapterItem<CommentBean> initItemView(Object type) {
                        return new DepartMentCommentItem();
                    }
                };
                if (!response.isCache) {
                    rcvMembersComments.reInit();
                }
                rcvMembersComments.setAdapter(commonAdapter);
                     scrollView.setVisibility(View.VISIBLE);

                swipe.setRefreshing(false);
            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
                // The detail has loaded, so it is shown without the comments.
                scrollView.setVisibility(View.VISIBLE);
                swipe.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }, 40);

            }
        }));
    }

    /**
     * page is raised before the request. After the first page it is 1, so the first load-more asks
     * for page 2 and the next one for page 3. It is not lowered again when a request fails.
     */
    private void loadCommentData() {
        page++;
        RequestParams params = new RequestParams();
        params.put("id", companionDetailBean.getId());
        params.put("type", "4");
        params.put("page", page + "");
        params.put("length", "10");
        ApiRequester.get(mContext, HttpAPI.Comment, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                try {
                    // New comments go into the list the adapter was built on, and updateData
                    // passes that list to the adapter again.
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
     * Installs the title-bar click for adding a favourite. Without a login it opens the login
     * screen under request code 100 and sends nothing. Otherwise it sends the token, the companion
     * id and type "4", and on success switches to the delete handler.
     */
    private void setCollectAddListener() {
        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountHelper.isLogin()) {
                    // Code 100 is matched in onActivityResult, which reloads the detail after a
                    // successful login so the icon reflects that user's state.
                    overlayForResult(LoginActivity.class, 100);
                    toast("请先登录");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("token", AccountHelper.getUser().getToken());
                    params.put("id", companionDetailBean.getId());
                    params.put("type", "4");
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
                                // collect_id is stored because the delete request sends it as its
                                // id. If it cannot be read, the trace is printed and the earlier
                                // collect id stays, though the icon still switches.
                                companionDetailBean.setCollectId(response.jSONFromData().getInt("collect_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            toast("收藏成功");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Runs whether the add succeeded or failed, so the spinner started
                            // above always stops.
                            swipe.setRefreshing(false);

                        }

                    }));
                }
            }
        });

    }

    /**
     * Installs the click for removing a favourite. It sends the collect id from the detail or from
     * the last add, not the companion id, and on success puts back the add handler and dark icon.
     */
    private void setCollectDeleteListener() {
        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user may have logged out since the item was collected: login comes first, as
                // for an add.
                if (!AccountHelper.isLogin()) {
                    overlayForResult(LoginActivity.class, 100);
                    toast("请先登录");
                    return;
                }
                RequestParams params = new RequestParams();
                params.put("token", AccountHelper.getUser().getToken());
                params.put("id", companionDetailBean.getCollectId());

                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(true);
                    }
                });
                ApiRequester.get(mContext, HttpAPI.CollectDelete, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        // The icon and handler change only when the server reports success, so a
                        // failed delete leaves the favourite shown as set.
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

    private String formatPrice(String price) {
        StringBuilder sb = new StringBuilder();
        if (price.contains(".")) {
            String[] p = price.split("\\.");
            sb.append("收费:  <font color='#ff0000'><big><big>¥" + p[0] + "</big></big><big>." + p[1] + "</big></font>(天)");
        } else {
            sb.append("收费:  <font color='#ff0000'><big><big>¥" + price + "</big></big></font>(天)");
        }
        return sb.toString();
    }


    /**
     * Only code 100, the login opened by the favourite handlers, is handled, and only when the
     * result is RESULT_OK. A cancelled login changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    initData();
                    break;
            }
        }
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }
}
