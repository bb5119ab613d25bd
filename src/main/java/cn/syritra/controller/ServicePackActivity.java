/*
 * Shows a resident's service packs in a pull-to-refresh list and opens the detail screen or the
 * completed-packs screen from it. onCreate builds the shared servicePackList and its adapter, then
 * initView binds them to the list view, reads residentID from the launching intent and starts the
 * first onRefresh. onRefresh empties the list and asks UserService for the packs. The handler from
 * getResponseHandler appends the parsed reply to that same list, toggles the empty-state view and
 * calls onLoad to stop the refresh header. Row taps and the completed link pass residentID on to
 * the next screen.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.dao.ServicePackListAdapter;
import cn.syritra.model.ServicePack;
import cn.syritra.model.ServicePackData;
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
 * 随访服务包-列表
 */
@EActivity(R.layout.activity_service_pack)
public class ServicePackActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
    @ViewById(R.id.listview_pack)
    protected XListView ServiceListView;
    /**
     * Backing list handed to the adapter in onCreate; it is only cleared and refilled in place, so
     * the adapter keeps reading the same instance.
     */
    protected List<ServicePack> servicePackList;
    private ServicePackListAdapter mServicePackAdapter;
    private ImageLoaderService mImageLoaderService;
    private UserService mUserService;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult; // 无结果

    @ViewById(R.id.iv_back)
    protected ImageView iv_back;// 返回

    @ViewById(R.id.tv_complete)
    protected TextView tv_complete; // 已完成服务包

    /**
     * Resident identifier from the launching intent's extras; it stays null when no extras were
     * passed and is then sent as null in the request and to the next screens.
     */
    private String residentID;
    /**
     * Result code that makes onActivityResult reload the list.
     */
    private static final int PACKAGE_CODE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content view exists, as window features must be; the layout named
        // in @EActivity is attached after this runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        servicePackList = new ArrayList<ServicePack>();
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        // The adapter is built here, before the views are injected, so initView can attach it at
        // once.
        mServicePackAdapter = new ServicePackListAdapter(this, servicePackList, mImageLoaderService);
    }

    @AfterViews
    protected void initView() {
        ServiceListView.setPullRefreshEnable(true);
        // Pull-down refresh is on while pull-up load-more stays off, matching the empty
        // onLoadMore.
        ServiceListView.setPullLoadEnable(false);
        ServiceListView.setXListViewListener(this);
        ServiceListView.setAdapter(mServicePackAdapter);
        ServiceListView.setOnItemClickListener(this);
        mServicePackAdapter.notifyDataSetChanged();

        // 获取传递过来的居民ID
        Bundle bundel = getIntent().getExtras();
        if (bundel != null) {
            residentID = bundel.getString("residentID");
        }
        iv_back.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        // The first load runs only after residentID has been read, so the request carries it.
        onRefresh();
    }

    /**
     * 获取服务包列表
     *
     * @param residentId
     */
    private void tryGetServicePackList(String residentId) {
        // With no network a tip is shown and no request is made, and onLoad stops the
        // pull-to-refresh header.
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            // The loading indicator shown here is dismissed in each branch of the response
            // handler.
            LoadingUtil.show(this);
            mUserService.tryGetServicePackList(residentId, getResponseHandler());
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
                    // The reply text is parsed into ServicePackData and its list is appended;
                    // since onRefresh cleared the list first, a refresh shows only the latest
                    // reply. Malformed JSON or a null list throws and lands in the catch, which
                    // still closes the loader and the refresh header.
                    ServicePackData serviceData = JSONObject.parseObject(data.toString(), ServicePackData.class);
                    List<ServicePack> servicePacks = serviceData.getList();
                    servicePackList.addAll(servicePacks);

                    // The adapter is notified only when rows exist; in the empty case onRefresh
                    // already notified it after clearing, so the list is blank and the placeholder
                    // is shown.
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
                // A failure with null data closes the loader and header without a prompt;
                // otherwise its text is shown to the user.
                LoadingUtil.dismiss();
                onLoad();
                if (data != null)
                    PromptUtil.show(ServicePackActivity.this, data.toString());
            }
        };
    }

    /**
     * 停止刷新和加载
     */
    private void onLoad() {
        // Called on each request outcome, including the no-network path, so the refresh header
        // stops; the label records the current time as the last update.
        ServiceListView.stopRefresh();
        ServiceListView.stopLoadMore();
        ServiceListView.setRefreshTime("上次更新时间：" + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }

    /**
     * Left empty; load-more is turned off in initView and again in onRefresh.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Clearing and notifying first empties the screen before the new request goes out.
        servicePackList.clear();
        mServicePackAdapter.notifyDataSetChanged();
        ServiceListView.setPullLoadEnable(false);
        tryGetServicePackList(residentID);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_complete:
                Intent intent = new Intent();
                // The completed-packs screen reads this value under the key idNum, not residentID.
                intent.putExtra("idNum", residentID);
                // The annotation-generated subclass is launched so that its injected views and
                // @AfterViews setup run.
                intent.setClass(this, ServicePackCompleteActivity_.class);
                this.startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 点击列表item事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Adapter positions are one ahead of servicePackList, so position 1 maps to item 0; the
        // list's first row is treated as a non-data row.
        bundle.putString("packageID", servicePackList.get(position - 1).getFwbid());
        bundle.putString("residentID", residentID);
        intent.putExtras(bundle);
        intent.setClass(this, ServicePackDetailActivity_.class);
        this.startActivity(intent);

    }

    // activity返回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not requestCode; any returning screen that sets result 5
        // triggers a full reload.
        if (resultCode == PACKAGE_CODE) {
            onRefresh();
        }
    }
}
