/*
 * Shows the items of one service pack for one resident in a pull-to-refresh list. initView reads
 * residentID and packageID from the launching intent, binds the shared list and adapter, and calls
 * onRefresh, which clears the list and requests the pack's details from UserService with both IDs.
 * The response handler parses the reply into the same list, notifies the adapter and stops the
 * refresh header through onLoad; unlike the pack list screen, it has no empty-state view. The back
 * button only finishes the activity.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.dao.ServicePackDetailListAdapter;
import cn.syritra.model.ServicePackDetail;
import cn.syritra.model.ServicePackDetailData;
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
 * 随访服务包-详细
 */
@EActivity(R.layout.activity_service_pack_detail)
public class ServicePackDetailActivity extends Activity implements XListView.IXListViewListener {
    @ViewById(R.id.listview_pack)
    protected XListView ServiceListView;
    /**
     * Backing list given to the adapter in onCreate; refreshes clear and refill it in place.
     */
    protected List<ServicePackDetail> servicePackDetailList;
    private ServicePackDetailListAdapter mServicePackDetailAdapter;
    private ImageLoaderService mImageLoaderService;
    private UserService mUserService;

    /**
     * Both IDs come from the extras that ServicePackActivity.onItemClick sets; they stay null when
     * the intent has no extras.
     */
    private String residentID;
    private String packageID;
    @ViewById(R.id.iv_back)
    protected ImageView iv_back;// 返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        servicePackDetailList = new ArrayList<ServicePackDetail>();
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        mServicePackDetailAdapter = new ServicePackDetailListAdapter(this, servicePackDetailList, mImageLoaderService);
    }

    @AfterViews
    protected void initView() {
        // Pull-to-load is not disabled here, but onRefresh turns it off before the first request.
        ServiceListView.setPullRefreshEnable(true);
        ServiceListView.setXListViewListener(this);
        ServiceListView.setAdapter(mServicePackDetailAdapter);
        mServicePackDetailAdapter.notifyDataSetChanged();

        // 获取传递过来的居民ID
        Bundle bundel = getIntent().getExtras();
        if (bundel != null) {
            residentID = bundel.getString("residentID");
            packageID = bundel.getString("packageID");
        }

        // Runs after both IDs are read, so the first request carries them.
        onRefresh();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServicePackDetailActivity.this.finish();
            }
        });
    }

    /**
     * 获取服务包详细列表
     *
     * @param packageID
     * @param residentID
     */
    private void tryGetServicePackDetailList(String packageID, String residentID) {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            // The loading indicator shown here is dismissed in each branch of the response
            // handler.
            LoadingUtil.show(this);
            mUserService.tryGetServicePackDetailList(packageID, residentID, getResponseHandler());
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
                    // The reply is parsed into ServicePackDetailData and appended; the adapter is
                    // notified even for an empty reply, which leaves a blank list since there is
                    // no placeholder. Malformed JSON or a null list throws into the catch, which
                    // still closes the loader and header.
                    ServicePackDetailData serviceData = JSONObject.parseObject(data.toString(), ServicePackDetailData.class);
                    List<ServicePackDetail> servicePacks = serviceData.getList();
                    servicePackDetailList.addAll(servicePacks);
                    mServicePackDetailAdapter.notifyDataSetChanged();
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
                    PromptUtil.show(ServicePackDetailActivity.this, data.toString());
            }
        };
    }

    /**
     * 停止刷新和加载
     */
    private void onLoad() {
        // Called on each request outcome, including the no-network path, so the refresh header
        // stops and shows the current time as the last update.
        ServiceListView.stopRefresh();
        ServiceListView.stopLoadMore();
        ServiceListView.setRefreshTime("上次更新时间：" + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }

    /**
     * Left empty; load-more is turned off in onRefresh.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Clearing and notifying first empties the screen before the new request goes out.
        servicePackDetailList.clear();
        mServicePackDetailAdapter.notifyDataSetChanged();
        ServiceListView.setPullLoadEnable(false);
        // packageID comes first, matching the helper's parameter order; swapping them would send
        // the two IDs reversed.
        tryGetServicePackDetailList(packageID, residentID);
    }

}
