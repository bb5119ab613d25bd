/*
 * Lists a resident's completed service packs with pull-to-refresh and opens a rating dialog on any
 * row. The idNum extra is read in onCreate, then initView binds the shared list and adapter and
 * calls onRefresh, which clears the list and asks UserService for completed packs. The response
 * handler parses the reply into the same list, shows the empty-state view when nothing came back
 * and stops the refresh header through onLoad. Tapping a row only opens showEvaluateDialog, where
 * the chosen rating updates the dialog's label and both buttons close it.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.dao.ServicePackCompleteListAdapter;
import cn.syritra.model.ServicePackComplete;
import cn.syritra.model.ServicePackCompleteData;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.UserService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.XListView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 已完成的服务包
 */
@EActivity(R.layout.activity_service_pack_complete)
public class ServicePackCompleteActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
    @ViewById(R.id.listview_pack)
    protected XListView ServiceListView;
    /**
     * Backing list given to the adapter in onCreate; refreshes clear and refill it in place.
     */
    protected List<ServicePackComplete> servicePackList;
    private ServicePackCompleteListAdapter mServicePackAdapter;
    private ImageLoaderService mImageLoaderService;
    private UserService mUserService;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult; // 无结果

    @ViewById(R.id.iv_back)
    protected ImageView iv_back;// 返回
    /**
     * Identifier received under the key idNum, which ServicePackActivity fills with its
     * residentID; null when the intent has no extras.
     */
    private String idNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        servicePackList = new ArrayList<ServicePackComplete>();
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        mServicePackAdapter = new ServicePackCompleteListAdapter(this, servicePackList, mImageLoaderService);

        // 获取传递过来的证件号
        Bundle bundel = getIntent().getExtras();
        // Read in onCreate, before initView's first onRefresh, so the first request already
        // carries it.
        if (bundel != null) {
            idNum = bundel.getString("idNum");
        }
    }

    @AfterViews
    protected void initView() {
        ServiceListView.setPullRefreshEnable(true);
        ServiceListView.setPullLoadEnable(false);
        ServiceListView.setXListViewListener(this);
        ServiceListView.setAdapter(mServicePackAdapter);
        ServiceListView.setOnItemClickListener(this);
        mServicePackAdapter.notifyDataSetChanged();

        iv_back.setOnClickListener(this);
        onRefresh();
    }

    /**
     * 获取已完成服务包列表
     *
     * @param idNum
     */
    private void tryGetServicePackCompleteList(String idNum) {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            // The loading indicator shown here is dismissed in each branch of the response
            // handler.
            LoadingUtil.show(this);
            mUserService.tryGetServicePackCompleteList(idNum, getResponseHandler());
        } else {
            onLoad();
        }
    }

    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                Log.d("--onSuccess--", data.toString());
                try {
                    // The reply is parsed into ServicePackCompleteData and appended to the cleared
                    // list; malformed JSON or a null list throws into the catch, which still
                    // closes the loader and the refresh header.
                    ServicePackCompleteData serviceData = JSONObject.parseObject(data.toString(), ServicePackCompleteData.class);
                    List<ServicePackComplete> servicePacks = serviceData.getList();
                    servicePackList.addAll(servicePacks);

                    // Notifying only when rows exist is enough, because onRefresh already notified
                    // the adapter after clearing, so the empty case shows a blank list plus the
                    // placeholder.
                    if (servicePackList.size() > 0) {
                        NoResult.setVisibility(View.GONE);
                        mServicePackAdapter.notifyDataSetChanged();
                    } else {
                        NoResult.setVisibility(View.VISIBLE);
                    }
                    onLoad();
                    LoadingUtil.dismiss();
                } catch (Exception ex) {
                    LoadingUtil.dismiss();
                    ex.printStackTrace();
                    onLoad();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                // A failure with null data closes the loader and header silently; otherwise its
                // text is shown as a prompt.
                LoadingUtil.dismiss();
                onLoad();
                if (data != null)
                    PromptUtil.show(ServicePackCompleteActivity.this, data.toString());
            }
        };
    }

    /**
     * 停止刷新和加载
     */
    private void onLoad() {
        // Called on each request outcome, including the no-network path, so the pull-to-refresh
        // header stops and shows the current time as the last update.
        ServiceListView.stopRefresh();
        ServiceListView.stopLoadMore();
        ServiceListView.setRefreshTime("上次更新时间：" + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }

    /**
     * Left empty; load-more is switched off in initView and onRefresh.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Empties the screen before the request goes out, so a refresh never shows old and new
        // rows together.
        servicePackList.clear();
        mServicePackAdapter.notifyDataSetChanged();
        ServiceListView.setPullLoadEnable(false);
        tryGetServicePackCompleteList(idNum);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    // 点击列表item事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is not used; each row opens the same dialog.
        showEvaluateDialog();
    }

    /**
     * 显示评价
     */
    private void showEvaluateDialog() {
        // The dialog is shown before its window content is replaced, so the dialog_evaluation
        // layout is installed after AlertDialog has built its default one; the views below are
        // then found in that window.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // A one-element array lets the anonymous listener write the score while the captured
        // variable stays final.
        final String[] score = new String[1];
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_evaluation);
        final TextView tv_title = (TextView) win.findViewById(R.id.tv_title);
        final RatingBar rBar = (RatingBar) win.findViewById(R.id.ratingbar);
        Button close = (Button) win.findViewById(R.id.bt_close);
        Button bt_sure = (Button) win.findViewById(R.id.bt_sure);
        rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is stored as text, e.g. 3.5f becomes "3.5".
                score[0] = "" + rBar.getRating();
                // Each band includes its upper bound: 0 or 1.0 gives 很差, 2.5 falls in the band
                // above 2 up to 3 and gives 一般, and 5.0 gives 很好; the last test only leaves
                // ratings above 5 without a label.
                if (rBar.getRating() <= 1.0f) {
                    tv_title.setText("很差");
                } else if (rBar.getRating() <= 2.0f) {
                    tv_title.setText("差");
                } else if (rBar.getRating() <= 3.0f) {
                    tv_title.setText("一般");
                } else if (rBar.getRating() <= 4.0f) {
                    tv_title.setText("好");
                } else if (rBar.getRating() <= 5.0f) {
                    tv_title.setText("很好");
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without touching the list.
                dialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the close button, confirming just dismisses the dialog.
                dialog.dismiss();
            }
        });
    }
}
