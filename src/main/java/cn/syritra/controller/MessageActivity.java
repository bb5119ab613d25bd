/*
 * Lists notification messages that are stored as one JSON array string in preferences. A tapped
 * row is opened by openMessage, which MessageListActivity also uses. That method shows a plain
 * text screen for messages with no URL, and a web screen for the rest, but only when the device
 * has a network connection. Analytics page and session tracking follow onResume and onPause.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.MessageAdapter;
import cn.syritra.log.Logger;
import cn.syritra.model.Message;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class MessageActivity extends Activity {
	private static final Logger LOGGER = Logger.getLogger(MessageActivity.class);
	@ViewById(R.id.message_list)
    protected ListView messageListView;
    @ViewById(R.id.message_list_tip)
    protected TextView tipView;
    private List<Message> mMessages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content view is set, so it comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("消息中心");
		// Tracks this screen as a named page and also as an activity session.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息中心");
		MobclickAgent.onPause(this);

	}
	
	@AfterViews
	protected void init(){
		bindData();
	}
	
	 public void onTitleBackClicked(View v) {
	    	onBackPressed();
	 }
	
	@ItemClick(R.id.message_list)
    protected void onMessageItemClicked(Message message) {
		openMessage(this, message);
	}

	/** Opens a message: its text, or its page when it has a URL; MessageListActivity opens its rows here too. */
	static void openMessage(Activity activity, Message message) {
		LOGGER.method("onMotionItemClicked").debug("runned",message.getUrl());
    	// Only a null URL picks the text screen. Any non-null URL, even an empty one, goes to the
    	// web screen.
    	if (message.getUrl()==null){
    		Intent intent = new Intent(activity,FamilyMindActivity.class);
            // The text screen receives only the title and description. The URL branch also passes
            // the URL and a fixed type label.
            intent.putExtra("title", message.getTitle());
            intent.putExtra("content", message.getDescription());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
    	}else{
	    	// When the check returns false, no screen is started and the tap does nothing further.
	    	if (NetworkUtils.isConnectWithTip(activity, "您未连接网络，数据无法加载")) {
	            Intent intent = new Intent(activity,WebViewForShowContent.class);
	            intent.putExtra("URL", message.getUrl());
	            intent.putExtra("type", "健康提醒");
	            intent.putExtra("title", message.getTitle());
	            intent.putExtra("content", message.getDescription());
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            activity.startActivity(intent);
	        }
    	}
    	
    }
	private void bindData(){
		  // The whole message list is stored as one JSON string, and an empty string means there
		  // are no messages.
		  String MessageJsonString = PreferenceUtils.getPreferMessages(this);
		  LOGGER.method("bindData").debug(MessageJsonString);
		  mMessages = new ArrayList<Message>();
	    	if (MessageJsonString.equals("")) {
	    		// Empty state: the tip text stays visible and the list view is hidden.
	    		tipView.setText("暂无通知消息");
	            messageListView.setVisibility(View.GONE);
	        } else {
	        	// Replaces the empty list created above with the parsed messages, one row per
	        	// array element.
	        	mMessages= JSON.parseArray(MessageJsonString, Message.class);
	        	MessageAdapter adapter= new MessageAdapter(this,mMessages);
	        	messageListView.setAdapter(adapter);
	        }
	}
}
