/*
 * Lets the user rate and comment on an appointment and posts the result. init sets up the toolbar,
 * then initView fills the item summary from the order bean passed in the intent and stores its
 * appointment id in the id field, and initPostData wires the submit button. On click the three
 * ratings, the text and the anonymous flag are sent with the base params and the user token, and
 * the screen closes with a toast once the handler's onDo runs.
 */
package cn.raltazo.icareclient.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseHeadActivity;
import cn.raltazo.icareclient.bean.OrderDetailBean;
import cn.raltazo.icareclient.bean.OrderListBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.ToastHelper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

public class CommentActivity extends BaseHeadActivity {

	/**
	 * Intent key for the serialized order; its concrete type depends on whether Extra_from_detail
	 * is present.
	 */
	public static final String Extra_bean = "extra_bean";
	public static final String Extra_from_detail = "extra_from_detail";

	private Toolbar toolbar;
	/**
	 * Appointment id as a string, filled by initView and read by the submit handler, so initView
	 * must run before any click.
	 */
	public String id="";

	@Override
	protected void init() {

		toolbar = findView(R.id.toolbar);
		toolbar.setVisibility(View.VISIBLE);
		TextView title=(TextView)toolbar.findViewById(R.id.tv_title);
		title.setVisibility(View.VISIBLE);
		title.setText("发表评论");


		setSupportActionBar(toolbar);

		setIvLeftOpt(R.drawable.my_backoff);

		setLeftOptListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


		initView();

		initPostData();


	}


	@Override
	protected int getLayoutRes() {
		return R.layout.activity_comment;
	}

	public void initView() {

		// Only the presence of Extra_from_detail matters, not its value: present means an
		// OrderDetailBean, absent means an OrderListBean, and passing the other type would make
		// the cast throw ClassCastException.
		if (getIntent().hasExtra(Extra_from_detail)) {

			OrderDetailBean orderDetail = (OrderDetailBean) getIntent().getSerializableExtra(Extra_bean);
			id=orderDetail.getAppointmentId()+"";


			FresoLoaderHelper.load(orderDetail.getThumb(), (SimpleDraweeView) aq.id(R.id.img_item).getView());
			aq.id(R.id.tv_item_title).text(orderDetail.getName());

			// An empty price leaves tv_money as the layout sets it instead of showing the currency
			// sign alone.
			if (!orderDetail.getPrice().isEmpty()) {
				aq.id(R.id.tv_money).text("￥" + orderDetail.getPrice());
			}
			aq.id(R.id.tv_total_time).text(orderDetail.getServiceDesc());

		} else {
			OrderListBean orderListBean = (OrderListBean) getIntent().getSerializableExtra(Extra_bean);
			id=orderListBean.getAppointment_id()+"";

			FresoLoaderHelper.load(orderListBean.getThumb(), (SimpleDraweeView) aq.id(R.id.img_item).getView());
			aq.id(R.id.tv_item_title).text(orderListBean.getName());

			if (!orderListBean.getPrice().isEmpty()) {
				aq.id(R.id.tv_money).text("￥" + orderListBean.getPrice());
			}
			aq.id(R.id.tv_total_time).text(orderListBean.getService_desc());
		}

	}


	public void initPostData(){
		// Views are captured as finals so the click listener reads their values at click time
		// rather than at setup.
		final RatingBar ratingQuality = (RatingBar) aq.id(R.id.rating_quality).getView();
		final RatingBar ratingAttitude = (RatingBar) aq.id(R.id.rating_attitude).getView();
		final RatingBar ratingCommunicate = (RatingBar) aq.id(R.id.rating_communicate).getView();

		final EditText commentBody = (EditText) aq.id(R.id.et_comment).getView();
		final CheckBox anonymous = (CheckBox) aq.id(R.id.cb_anonymous).getView();


		aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RequestParams params = new RequestParams();
				params = ApiRequester.getBaseParams(params);
				params.put("token", AccountHelper.getUser().getToken());
				params.put("appointment_id", id);
				params.put("content", commentBody.getText());
				// Ratings are sent as the float's string form, e.g. four stars becomes "4.0"; the
				// checkbox becomes "1" or "0".
				params.put("service", ratingQuality.getRating() + "");
				params.put("manner", ratingAttitude.getRating() + "");
				params.put("communicate", ratingCommunicate.getRating() + "");
				params.put("is_anonymous", (anonymous.isChecked() ? 1 : 0) + "");

				AsyncHttp.post(mContext, HttpAPI.PostComment, params, new PostJsonHandle(mContext) {
					@Override
					public void onDo(int status, String info, String data) {
						super.onDo(status, info, data);
						ToastHelper.showToast("评论成功", mContext);
						finish();
					}
				});
			}
		});



	}

	@Override
	protected boolean isApplyKitKatTranslucency() {
		return true;
	}
}
