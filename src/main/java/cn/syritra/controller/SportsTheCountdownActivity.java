/*
 * Full-screen countdown that shows 5, 4, 3, 2, 1, then "GO", each popping in with a scale and
 * fade, and then finishes with RESULT_BACK_COUNTDOWN. A background thread started in onCreate
 * decrements seconds about once a second and sends message 1. The main-thread handler reads
 * seconds when it handles the message and picks the text. Back is consumed, so the countdown
 * cannot be left early.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.util.ActivityUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_thecountdow)
public class SportsTheCountdownActivity extends Activity {
	@ViewById(R.id.ac)
	TextView text;
	/**
	 * Starts at 6 because the thread decrements before its first message, so 5 is shown first.
	 */
	int          seconds       =6;
	Animation    alphaAnimation;
	Animation    scaleAnimation;
	AnimationSet set           ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 alphaAnimation=new AlphaAnimation(0.1f, 1.0f);  
	     scaleAnimation=new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f);  
	    // true makes both children share one interpolator. The 500 ms duration set on the set
	    // applies to both.
	    set = new AnimationSet(true);  
		    set.addAnimation(scaleAnimation);  
		    set.addAnimation(alphaAnimation);  
		    set.setDuration(500);  
		  new Thread(){
			public void run() {
				// The thread sends seven messages, for values 5 down to 0 and then -1, and exits
				// after -1.
				while (seconds!=-1) {
				seconds--;
				handler .sendEmptyMessage(1);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
			};
		}.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@AfterViews
	protected void init() {
		getIntent().getExtras();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	
	}
	/**
	 * Created on the main thread, so text can be updated safely here.
	 */
	Handler handler=new Handler(){
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (seconds==0) {
				text.startAnimation(set);
				text.setText("GO");
			}else if (seconds>0) {
				text.startAnimation(set);
				text.setText(String.valueOf(seconds));
			}else{
				// The result is set before finish so the caller receives it.
				SportsTheCountdownActivity.this.setResult(ActivityUtil.RESULT_BACK_COUNTDOWN);
				SportsTheCountdownActivity.this.finish();
			}
			break;
		}
	};
};
}
