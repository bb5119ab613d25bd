/*
 * Receives JPush broadcasts and branches on the intent action. A registration id is posted to the
 * backend through PushService, and success sets the "post_jpush_id" preference. When a
 * notification is opened, the extras JSON is parsed and its "source" label picks the screen to
 * open. Some labels also append a Message to a JSON list kept in preferences under "messages".
 * Every other action is only logged. The URL field links onReceive to saveMessage: the notice
 * branch sets it before saving so the stored message carries the link. In other branches it keeps
 * whatever this instance last held, which starts as null.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.syritra.dao.ResponseHandler;
import cn.syritra.model.Message;
import cn.syritra.service.PushService;
import cn.syritra.util.DateUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 *  接受ID 下发通知栏消息等事件。
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    private PushService mPushService;
    public List<Message> mMessages;
    /**
     * Read by saveMessage, so it must be assigned before saveMessage is called for the value to
     * reach the stored message.
     */
    public  String URL = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // Each branch calls equals on the constant, so a null action matches nothing and ends in
        // the final else.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            mPushService = new PushService(context);
            mPushService.tryPushJPushID(regId, getResponseHandler(context));

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            String source = "";
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            // The extras text is parsed before the emptiness check. The check below ensures
            // customContent is read only when extras text was present.
            JSONObject customContent = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            if (!TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                source = customContent.getString("source");
            }
            // source becomes null when the JSON has no "source" key, and then nothing is opened.
            // If the extras were empty, source keeps its initial value, which equals none of the
            // five labels, so customContent is never dereferenced.
            if (source != null){
                // Of the five labels, the first, third and fourth are saved to the message list;
                // the second and fifth only open a screen.
                if (source.equals("家人关爱")){
                    saveMessage(context, title, content, source);
                    showMindMessage(context, title, content);
                } else if (source.equals("健康资讯")) {
                    URL = customContent.getString("url");
                    showHealthyConsultation(context, URL, source, title, content, customContent.getString("imgUrl"));
                } else if (source.equals("通知公告")) {
                    // The URL must be set before saveMessage, which copies the field into the
                    // stored Message.
                    URL = customContent.getString("url");
                    saveMessage(context, title, content, source);
                    showMessage(context, URL, source, title, content);
                } else if (source.equals("健康提醒")) {
                    saveMessage(context, title, content, source);
                    showHealthyRemind(context);
                } else if (source.equals("健康服务")){
                    showHealthyServiceList(context);
                }
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The default false is used when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Extras are read by their stored type. The notification id is an int and the connection
        // flag is a boolean, so reading them with getString would yield null instead of the value.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private ResponseHandler getResponseHandler(final Context context) {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                // Recording success in preferences lets other code tell whether the id has already
                // been posted.
                PreferenceUtils.modifyBooleanValueInPreferences(context, "post_jpush_id", true);
            }

            @Override
            public void onRequestFailed(Object data) {
                try {
                    // A non-Integer data value throws ClassCastException and lands in the catch,
                    // which shows data as a toast. Negative codes show nothing.
                    Integer errorCode = (Integer) data;
                    if (errorCode > -1) {
                        // onLoginError needs an Activity. If the receiver's context is not one,
                        // the cast fails and the catch shows the raw message instead.
                        super.onLoginError((Activity) context, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(context, data.toString());
                }
            }
        };
    }

    //存储消息
    private void saveMessage(Context context, String title, String description, String source){
        // Read-modify-write of the whole list. The stored JSON array is parsed, one entry is
        // appended, and the full array is written back. For example, a stored array of two
        // messages becomes three after one call.
        mMessages = new ArrayList<>();
        String messageJsonString = "";
        // An empty stored value means no history yet, so the fresh empty list is used instead of
        // parsing.
        if (!PreferenceUtils.getPreferMessages(context).equals("")){
            mMessages = JSON.parseArray(PreferenceUtils.getPreferMessages(context), Message.class);
        }
        Message mMessage = new Message();
        mMessage.setTitle(title);
        mMessage.setDescription(description);
        mMessage.setUrl(URL);
        // The time stored with each message has no year, for example "03-07 14:05:09".
        mMessage.setTime(DateUtils.formatDate(new Date(System.currentTimeMillis()), "MM-dd HH:mm:ss"));
        mMessage.setSource(source);
        mMessages.add(mMessage);
        messageJsonString = JSONArray.toJSONString(mMessages);
        PreferenceUtils.modifyStringValueInPreferences(context, "messages", messageJsonString);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an Activity. The same applies to every launcher below.
     */
    private void showMessage(Context context, String URL, String source, String title, String content){
        Log.d(TAG, "updateContent");
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), WebViewForShowContent.class);
        intent.putExtra("URL", URL);
        intent.putExtra("type", source);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    private void showMindMessage(Context context, String title, String description){
        Intent intent = new Intent();
        // Only the title is passed to the family-care screen.
        intent.setClass(context.getApplicationContext(), FamilyMindActivity.class);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Opens the same web view screen as showMessage and adds the image URL extra.
     */
    public void showHealthyConsultation(Context context, String URL, String source, String title, String content, String imgUrl){
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), WebViewForShowContent.class);
        intent.putExtra("URL", URL);
        intent.putExtra("type", source);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("imgUrl", imgUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Opens the main screen with no extras.
     */
    public void showHealthyRemind(Context context){
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), IHealthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    public void showHealthyServiceList(Context context){
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), DoctorEvaluationActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
