/*
 * Lets the user pick a service type. The starting intent's EXTRA_ISHOSPITAL flag, false when
 * absent, shows either the hospital or the family button group and hides the other. Each service
 * button opens its screen with a slide transition and then closes this one, while the two close
 * buttons only finish. finish is overridden so that every close also requests a fade transition.
 */
package cn.raltazo.icareclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.raltazo.icareclient.R;

import com.androidquery.AQuery;

/**
 * 服务选择
 */
public class ChoiceServiceActivity extends Activity {

	public static String EXTRA_ISHOSPITAL = "extra_ishospital";
	private boolean ishospital = false;
	
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_service);
		
		mContext = this;
	
		AQuery aq = new AQuery(this);
		findViewById(R.id.btnShut).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnShut2).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		// Absent extra reads as false, so the family group is the default.
		ishospital = this.getIntent().getBooleanExtra(EXTRA_ISHOSPITAL, false);
		if	(ishospital){
			aq.id(R.id.HospitalServiceContainer).visible();
			aq.id(R.id.FamilyServiceContainer).gone();
		}
		else {
			aq.id(R.id.FamilyServiceContainer).visible();
			aq.id(R.id.HospitalServiceContainer).gone();
		}
		
		// btnOtO and btnOtM both open the hospital search and differ only in EXTRA_ISOTO, true
		// here and false for btnOtM.
		aq.id(R.id.btnOtO).clicked(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(mContext, 
						HospitalSearchActivity.class);
				intent.putExtra(HospitalSearchActivity.EXTRA_ISOTO, true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				
				// Finishing right after starting the next screen drops this chooser from the back
				// stack, and it goes through the overridden finish as well.
				finish();
			}
		});

		aq.id(R.id.btnOtM).clicked(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(mContext, HospitalSearchActivity.class);
				intent.putExtra(HospitalSearchActivity.EXTRA_ISOTO, false);
				
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				finish();
			}
		});
		
		aq.id(R.id.btnCure).clicked(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(mContext, RecoveryServerActivity.class);
				// This extra is also passed to screens that are not the hospital search.
				intent.putExtra(HospitalSearchActivity.EXTRA_ISOTO, false);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				finish();
			}
		});
		
		aq.id(R.id.btnServe).clicked(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(mContext, CompanionActivity.class);
				intent.putExtra(HospitalSearchActivity.EXTRA_ISOTO, false);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				finish();
			}
		});
	}
	
	/**
	 * Every exit path calls this, so the fade is requested after any slide requested just before.
	 */
	@Override
	public void finish() {
		super.finish();
		
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		
	}
}
