/*
 * Shows one nursing group's detail screen. init takes the department id either straight from the
 * intent or from a JSON list bean, then initData fetches the group detail without cache and binds
 * price, logo, texts, ratings, certification badges, members and the collect icon. When the detail
 * reports comments, initComment loads the first page and loadCommentData appends later pages of
 * ten as the list asks for more. The collect button switches between an add handler and a delete
 * handler after each successful request, and both read departmentDetailBean, so they work only
 * once the detail has loaded. Coming back from login with RESULT_OK runs initData again.
 */
package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.os.Handler;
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
import cn.raltazo.icareclient.bean.DepartmentDetailBean;
import cn.raltazo.icareclient.bean.DepartmentsListBean;
import cn.raltazo.icareclient.bean.NurseBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.DepartMentCommentItem;
import cn.raltazo.icareclient.item.DepartMentDetailMemberItem;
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

/**
 * The fields hold the loaded detail and the comment paging state that the request callbacks share.
 */
public class DepartMentDetailActivity extends BaseSwipeBackFragmentActivity {
	/**医院ID key*/
	public static String EXTRA_HOSPITAL_ID="extra_hospital_id";
	/**科室ID Key*/
	public static String EXTRA_DEPARTMENT_ID="extra_department_id";
	/**
	 * Key for a DepartmentsListBean passed as JSON; it is read only when EXTRA_DEPARTMENT_ID is
	 * absent, and its id becomes did.
	 */
	public static String EXTRA_DEPARTMENT="extra_department";
	VerticalSwipeRefreshLayout swipe;
	NestedScrollView scrollView;
	MyListView rcvMembers;
	MyLoadMoreListView rcvMembersComments;
	CommonAdapter<NurseBean> nurseBeanCommonAdapter;
	/**
	 * Last comment page requested: initComment sets it to 1 and loadCommentData increments it
	 * before each request, so the first load-more asks for page 2.
	 */
	int page=1;
	/**
	 * initComment replaces this list with the parsed first page and gives it a new adapter;
	 * loadCommentData appends later pages to it.
	 */
	List<CommentBean> commentBeans=new ArrayList<CommentBean>();
	CommonAdapter<CommentBean> commonAdapter;
	private TextView tvDepartmentDecription,tvDepartmentService;
	private String did;
	private String hid;
	private DepartmentsListBean departmentsListBean;
	private DepartmentDetailBean departmentDetailBean;
	private RatingBar rat_num_comment;
	private SimpleDraweeView ivHospitallogo;

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_depart_ment_detail;
	}
	@Override
	protected boolean isApplyKitKatTranslucency() {
		return true;
	}
	@Override
	protected void init() {
		setTitle("护理组介绍");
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
		// Without EXTRA_DEPARTMENT_ID the intent must carry EXTRA_DEPARTMENT, because the parsed
		// bean is dereferenced at once; its numeric id is turned into a string, so id 5 gives "5".
		if (getIntent().hasExtra(EXTRA_DEPARTMENT_ID)){//外部参数传递
			did=getIntent().getStringExtra(EXTRA_DEPARTMENT_ID);
		}else {
			departmentsListBean= Util.fromJson(getIntent().getStringExtra(EXTRA_DEPARTMENT), DepartmentsListBean.class);
			did=departmentsListBean.getId()+"";
		}
		hid=getIntent().getStringExtra(EXTRA_HOSPITAL_ID);
		scrollView=findView(R.id.scrollView);

		rcvMembers=findView(R.id.rcvMembers);
		rcvMembersComments=findView(R.id.rcvMembersComments);
		rat_num_comment=findView(R.id.rat_num_comment);
		ivHospitallogo=findView(R.id.ivHospitallogo);
		tvDepartmentDecription=findView(R.id.tvDepartmentDecription);
		tvDepartmentService=findView(R.id.tvDepartmentService);

		// Scrolling the comment list to its end requests the next page.
		rcvMembersComments.setOnLoadMoreListener(new MyLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void loadData() {
				loadCommentData();
			}
		});
		// The content stays hidden until the first data has been bound, either with no comments in
		// initData or after the first comment page (or its failure) in initComment.
		scrollView.setVisibility(View.INVISIBLE);
		initData();
	}

	/**
	 * Must run only after departmentDetailBean is set; initData calls it only on success when the
	 * comment count is not zero. Unlike the other requests here, it uses the factory's default
	 * cache policy, so ondo can run for a cached reply.
	 */
	private void initComment() {
		page=1;
		RequestParams params=new RequestParams();
		params.put("id",departmentDetailBean.getId());
		params.put("type","2");
		params.put("page", "1");
		params.put("length", "10");
		ApiRequester.get(mContext , HttpAPI.Comment, params,
				HttpHandlerFactory.newInstance(mContext, new HttpHandlerFactory.AbsHttpHandlerMethod() {
					@Override
					public void ondo(Response response) {
						// Each call builds a new list and adapter, so comment pages loaded earlier
						// are dropped on refresh.
						commentBeans= Util.fromJsonArray(response.data,CommentBean.class);
						commonAdapter=new CommonAdapter<CommentBean>(commentBeans) {
							@Override
							protected AdapterItem<CommentBean> initItemView(Object type) {
								return new DepartMentCommentItem();
							}
						};
						// The load-more state is reset only for a network reply.
						if (!response.isCache){
							rcvMembersComments.reInit();
						}
						rcvMembersComments.setAdapter(commonAdapter);
						swipe.setRefreshing(false);
						scrollView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onfail(Response response) {
						super.onfail(response);
						// The detail has loaded, so it is shown without the comments.
						swipe.setRefreshing(false);
						scrollView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Scrolls back to the top 40 ms after the request ends, so content bound
						// in ondo does not leave the view scrolled down.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0,0);
							}
						},40);
					}
				}));

	}

	/**
	 * Sends token, hid and did. On success it binds every part of the screen, then either shows
	 * the content at once or hands off to initComment.
	 */
	@Override
	protected void initData() {
		super.initData();
		final RequestParams params=new RequestParams();
		// A logged-out user sends an empty token, so the detail still loads, only without
		// user-specific state such as isCollect.
		params.put("token",AccountHelper.getUser()==null?"":AccountHelper.getUser().getToken());
		params.put("hid",hid);
		params.put("did",did);
		swipe.post(new Runnable() {
			@Override
			public void run() {
				swipe.setRefreshing(true);
			}
		});
		ApiRequester.get(mContext , HttpAPI.NurseGroupDetail, params,
				HttpHandlerFactory.newInstance(mContext ,CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {

					@Override
					public void ondo(Response response) {
						departmentDetailBean = Util.fromJson(response.data, DepartmentDetailBean.class);
						// The price is shown as HTML built by formatPrice.
						aq.id(R.id.tvPrice).text(Html.fromHtml(formatPrice(departmentDetailBean.getPrice())));
						FresoLoaderHelper.load(departmentDetailBean.getThumb(),ivHospitallogo);
						tvDepartmentDecription.setText(departmentDetailBean.getIntroduce());
						tvDepartmentService.setText(departmentDetailBean.getService());
						aq.id(R.id.tvHospitalDepartMentName).text(departmentDetailBean.getName());
						aq.id(R.id.tvHospitalName).text(departmentDetailBean.getHospital());
						// getStar() must be a numeric string; "4.5" becomes 4.5f.
						aq.id(R.id.rat_num).getRatingBar().setRating(Float.parseFloat(departmentDetailBean.getStar()));
						aq.id(R.id.labelComment).text("用户评价("+departmentDetailBean.getCommentNum()+")");
						rat_num_comment.setRating(departmentDetailBean.getCommentAvgStar());
						// Each of the three flags only switches its badge to the certified text
						// and the lit icon. When a flag is false the label keeps its layout state.
						if (departmentDetailBean.getIdentifyAvailable()) {
							aq.id(R.id.verify_bt_home_identity_light).text("已认证");
							aq.id(R.id.tvLabelIdentity).getTextView().setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.home_identity_light,0,0);
						}
						if (departmentDetailBean.getEntryAvailable()) {
							aq.id(R.id.verify_bt_home_workingletter_light).text("已认证");
							aq.id(R.id.tvLabelWork).getTextView().setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.home_workingletter_light,0,0);
						}
						if (departmentDetailBean.getTrainAvailable()) {
							aq.id(R.id.verify_bt_home_ultivateletter_light).text("已认证");
							aq.id(R.id.tvLabelUlticate).getTextView().setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.home_ultivateletter_light,0,0);
						}

						if (departmentDetailBean.getIsCollect()) {
							setIvOpt(R.drawable.home_collect_light);
						}else {
							setIvOpt(R.drawable.home_collect_drak);
						}
						// The nurse list is both passed to the constructor and given through
						// updateData. An exception is only logged, so a bad member list leaves the
						// members empty without stopping the rest of the binding.
						try {
							nurseBeanCommonAdapter=new CommonAdapter<NurseBean>(departmentDetailBean.getNurse()) {
								@Override
								protected AdapterItem<NurseBean> initItemView(Object type) {
									return new DepartMentDetailMemberItem();
								}
							};
							rcvMembers.setAdapter(nurseBeanCommonAdapter);
							nurseBeanCommonAdapter.updateData(departmentDetailBean.getNurse());
						}catch (Exception e){
							e.printStackTrace();
						}

						// The click handler is chosen to match the collect icon just set.
						if (!departmentDetailBean.getIsCollect()) {
							setCollectAddListener();
						}else {
							setCollectDeleteListener();
						}
						// With no comments the content is shown here and the comment list is
						// hidden. Otherwise initComment shows the content after its first page or
						// its failure.
						if (departmentDetailBean.getCommentNum()==0){
							swipe.setRefreshing(false);
							scrollView.setVisibility(View.VISIBLE);
							rcvMembersComments.setVisibility(View.GONE);
						}else {
							rcvMembersComments.setVisibility(View.VISIBLE);
							initComment();
						}
						initAppointment(departmentDetailBean);
					}

					@Override
					public void onfail(Response response) {
						super.onfail(response);
						// Posted as the start is, so that a failure reported at once (no network)
						// stops the spinner after it was started.
						swipe.post(new Runnable() {
							@Override
							public void run() {
								swipe.setRefreshing(false);
							}
						});
					}

					@Override
					public void onFinish() {
						super.onFinish();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0,0);
							}
						},40);
					}
				}));
		// Registered on each initData. Pulling down fetches the detail again, and with it comments
		// from page 1.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
	}
	/**
	 * Builds the HTML price text and makes the whole-yuan part larger. "120.50" gives "¥120" at
	 * double size, then ".50" at single size, then "(天)"; "120" gives only the double-size block.
	 * price must not be null.
	 */
	private String formatPrice(String price) {
		StringBuilder sb=new StringBuilder();
		if (price.contains(".")){
			String[] p=price.split("\\.");
			sb.append("收费: "+" <font color='#ff0000'><big><big>¥" + p[0] + "</big></big><big>."+p[1]+"</big></font>(天)");
		}else {
			sb.append("收费: "+" <font color='#ff0000'><big><big>¥" + price + "</big></big></font>(天)");
		}
		return sb.toString();
	}

	/**
	 * Uses no cache and raises page before the request. On success the new comments are appended
	 * and reInit re-enables load-more. A reply that cannot be parsed, or a failed request,
	 * disables load-more.
	 */
	private void loadCommentData() {
		page++;
		RequestParams params=new RequestParams();
		params.put("id",departmentDetailBean.getId());
		params.put("type","2");
		params.put("page", ""+page);
		params.put("length", "10");
		ApiRequester.get(mContext , HttpAPI.Comment, params,
				HttpHandlerFactory.newInstance(mContext , CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {

					@Override
					public void ondo(Response response) {
						try {
							commentBeans.addAll(Util.fromJsonArray(response.data,CommentBean.class));
							commonAdapter.updateData(commentBeans);
							rcvMembersComments.reInit();

						}catch (Exception e){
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
	 * The appointment button opens AppointmentGroupActivity with this bean under
	 * "extra_detail_bean".
	 */
	public void initAppointment(final DepartmentDetailBean bean){
		aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DepartMentDetailActivity.this, AppointmentGroupActivity.class);
				intent.putExtra("extra_detail_bean", bean);
				startActivity(intent);

			}
		});
	}
	/**
	 * A logged-out tap opens login with request code 100, which onActivityResult uses to reload. A
	 * logged-in tap sends CollectAdd with type "2". On success the icon and handler switch to
	 * delete, and collect_id from the reply is stored for the delete; if it cannot be read, that
	 * is only logged.
	 */
	private void setCollectAddListener() {
		setOptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AccountHelper.isLogin()){
					overlayForResult(LoginActivity.class,100);
					toast("请先登录");
				}else{
					RequestParams params=new RequestParams();
					params.put("token", AccountHelper.getUser().getToken());
					params.put("id",departmentDetailBean.getId());
					params.put("type","2");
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
								departmentDetailBean.setCollectId(response.jSONFromData().getInt("collect_id"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							toast("收藏成功");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// The spinner stops in onFinish, so it stops whether or not the
							// request succeeds.
							swipe.setRefreshing(false);
						}
					}));
				}
			}
		});
	}
	/**
	 * The delete sends the collect id, which comes from the detail or from the last successful
	 * add. On success the icon and handler switch back to add.
	 */
	private void setCollectDeleteListener() {
		setOptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user may have logged out since the item was collected: login comes first, as
				// for an add.
				if (!AccountHelper.isLogin()){
					overlayForResult(LoginActivity.class,100);
					toast("请先登录");
					return;
				}
				RequestParams params=new RequestParams();
				params.put("token", AccountHelper.getUser().getToken());
				params.put("id",departmentDetailBean.getCollectId());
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
	/**
	 * Reloads only for the login started by the collect handlers (code 100), so the collect state
	 * matches the user who just logged in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK&&requestCode==100){
			initData();
		}
	}
}
