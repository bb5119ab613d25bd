/*
 * Shows the message menu: five rows that open message lists, a doctor web page or an evaluation
 * screen, plus a count badge on the fourth row's arrow. After the views are bound, init builds a
 * badge for each arrow and asks the user service for the count. The handler from
 * getLyTsCountResponseHandler parses the JSON reply into LyTsData and then shows or hides
 * lyTsBadge. The exchange page is started for a result, and onActivityResult fetches the count
 * again when a child returns RESULT_LYTS. The exchange and evaluation rows both need an ID number
 * saved in preferences under "idNo".
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.model.LyTsData;
import cn.syritra.service.UserService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.StringUtil;
import cn.syritra.view.BadgeView;

import com.alibaba.fastjson.JSONObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/***
 * 消息界面
 */
@EFragment(R.layout.fragment_message_list)
public class MainMessageFragment extends IHealthFragment {

	/**
	 * Badges stay null until init runs after view binding, so setBadge and hideBadge must not be
	 * given them before then.
	 */
	protected BadgeView badge1 = null;
	protected BadgeView badge2 = null;
	protected BadgeView badge3 = null;
	protected BadgeView lyTsBadge = null;
	protected BadgeView badge5 = null;
	/**
	 * Assigned in onCreate, which the fragment lifecycle runs before the views exist, so
	 * tryGetLyTsCount in init can already use it.
	 */
	private UserService mUserService;

	@ViewById(R.id.msg_rl_notice)
	protected RelativeLayout msg_rl_notice;
	@ViewById(R.id.msg_rl_remind)
	protected RelativeLayout msg_rl_remind;
	@ViewById(R.id.msg_rl_care)
	protected RelativeLayout msg_rl_care;
	@ViewById(R.id.msg_rl_exchange)
	protected RelativeLayout msg_rl_exchange;
	@ViewById(R.id.msg_rl_evaluation)
	protected RelativeLayout msg_rl_evaluation;


	@ViewById(R.id.iv_disclosure1)
	protected ImageView iv_disclosure1;
	@ViewById(R.id.iv_disclosure2)
	protected ImageView iv_disclosure2;
	@ViewById(R.id.iv_disclosure3)
	protected ImageView iv_disclosure3;
	@ViewById(R.id.iv_disclosure4)
	protected ImageView iv_disclosure4;
	@ViewById(R.id.iv_disclosure5)
	protected ImageView iv_disclosure5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserService = ActivityUtil.getApplication(getActivity())
				.getUserService(getActivity());
	}

	@AfterViews
	protected void init() {

		// Each badge is attached to its own disclosure arrow, so later calls only change its text
		// and visibility.
		badge1 = new BadgeView(getActivity(), iv_disclosure1);
		badge2 = new BadgeView(getActivity(), iv_disclosure2);
		badge3 = new BadgeView(getActivity(), iv_disclosure3);
		badge5 = new BadgeView(getActivity(), iv_disclosure5);
		lyTsBadge = new BadgeView(getActivity(), iv_disclosure4);
		lyTsBadge.setPadding(10, 0, 10,0);
		lyTsBadge.setBadgeMargin(0);
		lyTsBadge.setBadgePosition(5);
		// Hidden from the start so no empty badge shows before the count request answers.
		lyTsBadge.hide();
        tryGetLyTsCount();// 获取留言提示数
	}

	/**
	 * Applies the text, size 12 and fixed padding and margin to the given badge, then makes it
	 * visible.
	 */
	public void setBadge(BadgeView badge, String content,
			ImageView iv_disclosure) {
		badge.setText(content);
		badge.setTextSize(12.0f);
		badge.setPadding(15, 2, 18, 3);
		badge.setBadgeMargin(0, 0);
		badge.setBadgePosition(3);
		badge.show();
	}

	public void hideBadge(BadgeView badge) {
		badge.hide();
	}

	@Click({ R.id.msg_rl_notice, R.id.msg_rl_remind, R.id.msg_rl_care,
			R.id.msg_rl_exchange, R.id.msg_rl_evaluation })
	protected void onClicked(View v) {
		// Read on every click, but only the exchange and evaluation branches use it; both stop
		// with a prompt when it is empty.
		String idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");
		Intent intent = new Intent();
		
		switch (v.getId()) {
		// The three list rows open the same activity and differ only in the source extra they
		// pass.
		case R.id.msg_rl_notice:
			intent.setClass(getActivity(), MessageListActivity_.class);
			intent.putExtra("source", "通知公告");
			startActivity(intent);
			break;
		case R.id.msg_rl_remind:
			intent.setClass(getActivity(), MessageListActivity_.class);
			intent.putExtra("source", "健康提醒");
			startActivity(intent);
			break;
		case R.id.msg_rl_care:
			intent.setClass(getActivity(), MessageListActivity_.class);
			intent.putExtra("source", "家人关爱");
			startActivity(intent);
			break;
		case R.id.msg_rl_exchange:
			if (StringUtil.isEmpty(idNum)) {
				PromptUtil.show(getActivity(), "请先到个人设置里面绑定身份证号码!");
			} else {
		    	Intent intentChange = new Intent();
		    	intentChange.setClass(getActivity(), SimpleWebViewForLY.class);
		    	intentChange.putExtra("title", "医患交流");
		    	// The page address is the doctor base URL plus the saved ID number as the idNum
		    	// query parameter.
		    	intentChange.putExtra("URL", IHealthClient.getDoctorBaseUrl() + "mLyb/mGetLybView.htm?idNum=" + idNum);
		    	// Started for a result so the badge can be refreshed when the page closes;
		    	// onActivityResult ignores this request code and checks only the result code.
		    	startActivityForResult(intentChange, 2018);
			}
			break;
		case R.id.msg_rl_evaluation:
			if (StringUtil.isEmpty(idNum)) {
				PromptUtil.show(getActivity(), "请先到个人设置里面绑定身份证号码!");
			} else {
				intent.setClass(getActivity(), DoctorEvaluationActivity_.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

   // 尝试获取留言提示数
   private void tryGetLyTsCount()
   {

      // Without a connection a tip is shown and nothing is requested, so the badge keeps its
      // previous state.
      if(NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，无法获取数据")) {
         // Each path of the handler below dismisses this indicator: success, the catch block and
         // failure.
         LoadingUtil.show(getActivity());
         String residentIDNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");
         mUserService.tryGetLyTsCount("", residentIDNum, getLyTsCountResponseHandler());
      }
   }

   private ResponseHandler getLyTsCountResponseHandler()
   {
       return new ResponseHandler()
      {

          @Override
          public void onRequestSucceeded(Object data) {
             Log.d("--onSuccess--", data.toString());
             try
             {
            	// A parse error, or a null result that then fails on getLyts, lands in the catch,
            	// which only dismisses the loader and prints the trace.
            	LyTsData lyTsData = JSONObject.parseObject(data.toString(), LyTsData.class);
                String count = lyTsData.getLyts();
                
                // An empty count or the text "0" hides the badge; a reply with lyts "3" shows 3 at
                // text size 10.
                if(StringUtil.isEmpty(count) || count.equals("0")) {
                	lyTsBadge.hide();
                } else {
	                lyTsBadge.setText(count);
	                lyTsBadge.setTextSize(10.0f);
	                lyTsBadge.show();
                }

                LoadingUtil.dismiss();
             }
             catch(Exception ex)
             {
                LoadingUtil.dismiss();
                ex.printStackTrace();
             }
          }

          @Override
          public void onRequestFailed(Object data) {
             LoadingUtil.dismiss();
			 // The failure payload is shown to the user as its string form, and only when it is
			 // non-null.
			 if (data != null) {
				 PromptUtil.show(getActivity(), data.toString());
			 }
          }
       };
	}
   
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	    super.onActivityResult(requestCode, resultCode, data);
	    // Switches on the result code rather than the request code, so any child activity that
	    // returns RESULT_LYTS triggers a refresh.
	    switch (resultCode)
		{
		   case ActivityUtil.RESULT_LYTS:
		       this.tryGetLyTsCount();
		       break;
		   default:
		       break;
		}
	}
}
