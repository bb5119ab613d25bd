/*
 * Shows only the stored messages whose source equals the "source" string passed in the starting
 * intent. That string is also used as the screen title. The messages come from the same JSON
 * preference string used by MessageActivity, and taps go to MessageActivity.openMessage. When
 * there is no stored data or nothing matches, the list is hidden and a no-message panel with a tip
 * is shown.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.MessageAdapter;
import cn.syritra.log.Logger;
import cn.syritra.model.Message;
import cn.syritra.util.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_messagelist)
public class MessageListActivity extends Activity {
	private static final Logger LOGGER = Logger.getLogger(MessageListActivity.class);
	@ViewById(R.id.msglist_list)
    protected ListView messageListView;
    @ViewById(R.id.msglist_tip)
    protected TextView tipView;
    @ViewById(R.id.msglist_title)
    protected TextView msglistTitleView;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoMessage;
    
    private List<Message> mMessages;
    private String mSource="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Created here because onCreate runs before init, and init adds the matching messages into
		// this list.
		mMessages = new ArrayList<Message>();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("消息列表");
		MobclickAgent.onResume(this);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息列表");
		MobclickAgent.onPause(this);

	}
	
	@AfterViews
	protected void init(){
		// The starting intent must carry extras, and the source string is expected to be among
		// them.
		mSource= getIntent().getExtras().getString("source");
		msglistTitleView.setText(mSource);
		String MessageJsonString = PreferenceUtils.getPreferMessages(this);
		if (MessageJsonString.equals("")) {
			NoMessage.setVisibility(View.VISIBLE);
    		tipView.setText("暂无通知消息");
            messageListView.setVisibility(View.GONE);
        } else {
	        	List<Message> allMessages= JSON.parseArray(MessageJsonString, Message.class);
	        	for (Message message : allMessages) {
					// Exact, case-sensitive match. For example, a message whose source is "A" is
					// skipped when the screen was opened with "a".
					if (message.getSource().equals(mSource))
					{
						mMessages.add(message);
					}
				}
	        	
	        	// Stored data that has no match for this source gets the same empty state as
	        	// having no data at all.
	        	if(mMessages.size()==0){
	        		NoMessage.setVisibility(View.VISIBLE);
		    		tipView.setText("暂无通知消息");
		            messageListView.setVisibility(View.GONE);
	        	}else{
	        		NoMessage.setVisibility(View.GONE);
	        		messageListView.setVisibility(View.VISIBLE);
		        	MessageAdapter adapter= new MessageAdapter(this,mMessages);
		        	messageListView.setAdapter(adapter);
	        	}
	        }
		// An adapter over mMessages is set in every case, so the empty states get an empty
		// adapter. In the populated case it takes the place of the adapter set just above.
		MessageAdapter adapter= new MessageAdapter(this,mMessages);
    	messageListView.setAdapter(adapter);
	}
	
	public void onTitleBackClicked(View v) {
    	onBackPressed();
    }
	
	@ItemClick(R.id.msglist_list)
    protected void onMessageItemClicked(Message message) {
		// Rows open exactly as they do in MessageActivity.
		MessageActivity.openMessage(this, message);
    }
}
