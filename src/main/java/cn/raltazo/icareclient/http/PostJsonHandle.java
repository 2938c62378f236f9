/*
 * Response handler for the async HTTP library that unwraps a JSON envelope of status, info and
 * data. onSuccess sends status 0 to onDo and any other status to onFail, then toasts info unless
 * toasts were turned off; a malformed envelope shows a generic error toast instead. When a dialog
 * message is given, a progress dialog is shown in onStart, updated in onProgress and hidden in
 * onFinish.
 */
package cn.raltazo.icareclient.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.util.Const;
import cn.raltazo.icareclient.util.ToastHelper;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class PostJsonHandle extends JsonHttpResponseHandler {
	protected String TAG = PostJsonHandle.class.getSimpleName();
	private Context context;
	private ProgressDialog progressDialog;
	private String showDialogMessage = null;
	private int progressDialogStyle = ProgressDialog.STYLE_SPINNER;
	/**
	 * Only the boolean constructor can clear this; it gates the toast for a non-zero status, not
	 * the malformed-response toast.
	 */
	boolean isShowtoast=true;
	public PostJsonHandle(Context context) {
		this.context = context;
	}

	public PostJsonHandle(Context context, String showDialogMessage) {
		this.context = context;
		this.showDialogMessage = showDialogMessage;
	}
	public PostJsonHandle(Context context, String showDialogMessage , int progressDialogStyle) {
		this.context = context;
		this.showDialogMessage = showDialogMessage;
		this.progressDialogStyle = progressDialogStyle;
	}

	public PostJsonHandle(Context context, boolean isShowtoast) {
		this.context=context;
		this.isShowtoast=isShowtoast;
	}
	@Override
	public void onStart() {
		// The dialog exists only when a message was supplied; onProgress and onFinish check the
		// same condition before touching it.
		if (showDialogMessage != null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(showDialogMessage);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(progressDialogStyle);
			progressDialog.show();
		}
		super.onStart();
	}
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		if (showDialogMessage != null) {
			progressDialog.setMax(100);
			// Percentage of bytes written, e.g. 512 of 2048 gives 25; dividing as double keeps the
			// fraction from truncating to 0 before the multiply.
			progressDialog.setProgress(((int) (bytesWritten * 1.0 / totalSize * 100)));
		}
	}
	@Override
	public void onFinish() {
		super.onFinish();
		if (showDialogMessage != null && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.hide();
		}
	}

	public void onDo(int status, String info, String data) {
	}
	public void onFail(int status, String info, String data) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// getInt throws when status is missing or not numeric, which lands in the catch below
			// and shows the generic error toast.
			int status = response.getInt(Const.response_status);
			// data and info default to empty strings when the keys are absent, so onDo and onFail
			// receive strings, not null.
			String data = "";
			String info = "";
			if (response.has(Const.response_data)) {
				data = response.getString(Const.response_data);
			}
			if (response.has(Const.response_info)) {
				info = response.getString(Const.response_info);
			}
			if (status == 0) {
				onDo(status, info, data);
			} else {
				onFail(status, info, data);
				if(isShowtoast)
				ToastHelper.showToast(info, context);			
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastHelper.showToast(R.string.http_error_wrong_respone, context);
		}
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
		Log.v(TAG, "statusCode:"+statusCode);
		Log.v(TAG, "e.getMessage():"+e.getMessage());
		if (e.getCause() instanceof ConnectTimeoutException) {
			Log.v(TAG, "time out");
		}
		if (e.getCause() instanceof UnknownHostException) {
			Log.v(TAG, "UnknownHostException");
		}
		super.onFailure(statusCode, headers, e, errorResponse);
	}

}
