/*
 * Shows a paged list of doctor evaluations fetched through UserService, lets the user open each
 * entry's details or rate it, and shows intervention findings in a dialog. onRefresh and
 * onLoadMore set isNeedClear, and both go through tryGetDoctorEvaluationList, whose response
 * handler replaces or extends doctorEvaluationList, the same list the inner adapter reads. Each
 * row's MyAdapterListener routes taps on the details icon by item type, either to a web page or to
 * an intervention lookup. Taps on the evaluation label open a rating dialog that posts the score
 * and then marks the row as rated. onCreate must build the services and adapter before the
 * @AfterViews method binds them to the views.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.model.AbnormalData;
import cn.syritra.model.DoctorEvaluationItem;
import cn.syritra.model.HealthInterveneInfoData;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.UserService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 医生评价列表
 */
@EActivity(R.layout.doctor_evaluation)
public class DoctorEvaluationActivity extends Activity implements XListView.IXListViewListener {
    private static final Logger LOGGER = Logger.getLogger(DoctorEvaluationActivity.class);

    @ViewById(R.id.doctor_list)
    protected XListView doctorListView;

    @ViewById(R.id.iv_back)
    protected ImageView iv_back;

    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;

    protected ImageLoaderService mImageLoaderService;
    protected UserService mUserService;
    /**
     * Built in onCreate over doctorEvaluationList itself, so any change made to that list appears
     * once notifyDataSetChanged is called.
     */
    protected DoctorEvaluationAdapterNew mDoctorEvaluationAdapter;

    protected List<DoctorEvaluationItem> doctorEvaluationList;

    /**
     * Kept as text because it is sent to the server as is; the response handler parses it back
     * with Integer.parseInt to decide whether a page was full.
     */
    private String limit = "15";// 每页请求数量
    /**
     * Paging cursor: the number of entries already loaded. A refresh sends "0", load-more sends this.
     */
    private String nextID = "0";// 请求的数据的nextID
    private String idNum;//身份证号
    /**
     * Set by onRefresh and onLoadMore. It is read twice: once to choose the cursor sent with the
     * request, and again in the response handler to decide whether to clear the list.
     */
    private boolean isNeedClear;// 下拉刷新需要清空原数据

    /**
     * Filled by the intervention-info handler just before showContentDialog reads these two
     * fields.
     */
    protected String abnormaljson;//异常指标列表
    protected String content; //结论

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of the layout being attached, which Android requires
        // for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        doctorEvaluationList = new ArrayList<DoctorEvaluationItem>();
        mDoctorEvaluationAdapter = new DoctorEvaluationAdapterNew(this, doctorEvaluationList, mImageLoaderService);
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
    }

    @AfterViews
    protected void initView() {
        // Starts the first load as a refresh, so the cursor sent is "0" and the list is replaced
        // when the reply arrives.
        onRefresh();
        doctorListView.setPullRefreshEnable(true);
        doctorListView.setXListViewListener(this);
        doctorListView.setAdapter(mDoctorEvaluationAdapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping the empty-result view retries a full refresh.
        NoResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during a refresh; the success handler turns it back on only
        // when a full page comes back.
        isNeedClear = true;
        doctorListView.setPullLoadEnable(false);
        tryGetDoctorEvaluationList();
    }

    @Override
    public void onLoadMore() {
        // Keeps the existing entries, so the request is sent with the current nextID as its
        // cursor.
        isNeedClear = false;
        tryGetDoctorEvaluationList();
    }

    private void tryGetDoctorEvaluationList(){
        // With no connection this returns after onLoad, so an active pull-to-refresh header is
        // stopped.
        if (!NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载")) {
            // 网络异常
            onLoad();
            return;
        }
        // The loading indicator shown here is dismissed first in both the success and the failure
        // callback.
        LoadingUtil.show(this);
        String userToken = PreferenceUtils.getPreferToken(this);
        // The ID number is read from preferences again on every request rather than once.
        idNum = PreferenceUtils.getStringValueInPreferences(this, "idNo");
        // For example, after 15 entries are loaded, load-more asks for 15 more starting at cursor
        // "15", while a refresh always sends "0".
        mUserService.tryGetDoctorEvaluationList(userToken, idNum, limit, isNeedClear ? "0" : nextID,getDoctorResponseHandler());

    }

    //调用接口
    private ResponseHandler getDoctorResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                try {
                    // The reply is parsed into a DoctorEvaluationItem that acts as a wrapper; its
                    // getList holds the entries of this page.
                    DoctorEvaluationItem tDate = JSON.parseObject(data.toString(),DoctorEvaluationItem.class);
                    List<DoctorEvaluationItem> doctorEvaluationItems = tDate.getList();
                    // The old rows are cleared only once the reply arrives, so they stay on screen
                    // while a refresh is in flight.
                    if (isNeedClear) {
                        doctorEvaluationList.clear();
                    }
                    doctorEvaluationList.addAll(doctorEvaluationItems);
                    // The cursor becomes the running total. For example, 15 entries already held
                    // plus a page of 9 gives "24".
                    nextID = String.valueOf(doctorEvaluationList.size());
                    // Load-more stays enabled while the page that came back is a full one. For
                    // example, with a limit of 15, a page of 15 enables it and a page of 9
                    // disables it.
                    doctorListView.setPullLoadEnable(doctorEvaluationItems.size() >= Integer
                            .parseInt(limit) ? true : false);
                    // The empty view is shown when the list has no entries and hidden again when
                    // later data arrives.
                    if (doctorEvaluationList.size() == 0) {
                        NoResult.setVisibility(View.VISIBLE);
                        mDoctorEvaluationAdapter.notifyDataSetChanged();
                    } else {
                        NoResult.setVisibility(View.GONE);
                        mDoctorEvaluationAdapter.notifyDataSetChanged();
                    }

                    onLoad();

                } catch (Exception ex) {
                    // A parse or UI error is only printed; onLoad still stops the refresh and
                    // load-more indicators.
                    ex.printStackTrace();
                    onLoad();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                // The failure text is shown and the indicators are stopped before the code checks
                // what kind of failure it was.
                PromptUtil.show(DoctorEvaluationActivity.this, data.toString());
                onLoad();
                try {
                    // If data is an Integer code, values of zero or more go to the onLoginError of
                    // ResponseHandler (super here is the anonymous handler's superclass). Any
                    // other payload makes the cast throw, and the catch shows data's text on
                    // IHealthActivity.INSTANCE.
                    int r = (Integer) data;
                    if (r > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    //查询评价内容接口
    private void tryGetHealthInterveneInfoByIdNum(String interveneId){
        // No list refresh is active here, so this network check returns without calling onLoad.
        if (!NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载")) {
            // 网络异常
            return;
        }
        LoadingUtil.show(this);
        String userToken = PreferenceUtils.getPreferToken(this);
        mUserService.tryGetHealthInterveneInfoByIdNum(userToken, interveneId,getHealthInterveneInfoResponseHandler());
    }

    private ResponseHandler getHealthInterveneInfoResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                try {
                    // The reply carries the JSON text of the abnormal indicators and the
                    // conclusion text. Both are stored in fields before the dialog reads them.
                    HealthInterveneInfoData tDate = JSON.parseObject(data.toString(),HealthInterveneInfoData.class);

                    abnormaljson = tDate.getAbnormaljson();
                    content = tDate.getContent();

                    showContentDialog();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                // Same failure handling as the list handler, except that no list indicators need
                // stopping.
                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                try {
                    int r = (Integer) data;
                    if (r > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    //更新评价状态
    private void tryUpdateEvaluate(int listPosition,String score){
        if (!NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载")) {
            // 网络异常
            return;
        }
        LoadingUtil.show(this);
        String userToken = PreferenceUtils.getPreferToken(this);
        // listPosition indexes doctorEvaluationList, and that entry's id tells the server which
        // item is being rated.
        mUserService.tryUpdateEvaluate(userToken, doctorEvaluationList.get(listPosition).getId(), score,UpdateEvaluateResponseHandler(listPosition));
    }
    /**
     * The row position is captured, so the success callback updates the same entry that was rated.
     */
    private ResponseHandler UpdateEvaluateResponseHandler(final int listPosition) {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                // State "1" makes the adapter draw the row as rated, and it stops
                // MyAdapterListener from opening the rating dialog for this row again.
                doctorEvaluationList.get(listPosition).setState("1");
                mDoctorEvaluationAdapter.notifyDataSetChanged();
                Toast.makeText(DoctorEvaluationActivity.this,"评价成功",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                try {
                    int r = (Integer) data;
                    if (r > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    /**
     * Stops both the pull-to-refresh header and the load-more footer whichever one was active,
     * then stamps the header with the current time.
     */
    private void onLoad() {
        doctorListView.stopRefresh();
        doctorListView.stopLoadMore();
        doctorListView.setRefreshTime("上次更新时间："
                + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }

    /**
     * Parses a JSON array, reads each element as AbnormalData, and writes one "type, value;"
     * sentence per element. Entries are separated by a tab, with none after the last, so two
     * elements give "A…;\tB…;".
     */
    private String getAbnormal(String abnormalJson){
        JSONArray ab = JSONObject.parseArray(abnormalJson);
        StringBuffer sb = new StringBuffer();
        for(int i=0;i < ab.size();i++){
            ab.get(i);
            AbnormalData abnormalData = JSONObject.parseObject(ab.get(i).toString(),AbnormalData.class);
            sb.append( abnormalData.getType() + "异常," +"异常值为"+ abnormalData.getData() +";");
            if(i != ab.size()-1){
                sb.append("\t");
            }
        }
        return  sb.toString();
    }

    /**
     * One instance is made per row in getView with that row's position. It serves both the details
     * icon and the evaluation label, telling them apart by view id.
     */
    private class MyAdapterListener implements View.OnClickListener {

        int mPosition;

        public MyAdapterListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.iv_details) {
                // Types "1" and "2" both open SimpleWebView with the entry's detail URL, and type
                // "3" fetches intervention info by the entry's source id. Any other type does
                // nothing.
                if (doctorEvaluationList.get(mPosition).getItemType().equals("1")) {    //跳入详情页面
                    Intent intent = new Intent();
                    intent.setClass(DoctorEvaluationActivity.this, SimpleWebView.class);
                    intent.putExtra("URL", doctorEvaluationList.get(mPosition).getDetailUrl());
                    intent.putExtra("title", "服务详情");
                    DoctorEvaluationActivity.this.startActivity(intent);
                } else if (doctorEvaluationList.get(mPosition).getItemType().equals("2")) {
                    Intent intent = new Intent();
                    intent.setClass(DoctorEvaluationActivity.this, SimpleWebView.class);
                    intent.putExtra("URL", doctorEvaluationList.get(mPosition).getDetailUrl());
                    intent.putExtra("title", "服务详情");
                    DoctorEvaluationActivity.this.startActivity(intent);
                } else if (doctorEvaluationList.get(mPosition).getItemType().equals("3")) {   //干预类型
                    tryGetHealthInterveneInfoByIdNum(doctorEvaluationList.get(mPosition).getSourceId());
                }
            }
            if(v.getId() == R.id.tv_evaluation){
                // Only an entry with state "0" opens the rating dialog; rated entries ignore the
                // tap.
                if (doctorEvaluationList.get(mPosition).getState().equals("0")) {
                    showEvaluateDialog(mPosition);
                }
            }
        }

    }

    /**
     * The dialog is shown first, and its window then gets the custom layout, whose views are
     * looked up from that window.
     */
    private void showEvaluateDialog(final int listPosition){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // A one-element array lets the anonymous listeners share a writable score. It stays null
        // until the rating first changes.
        final String[] score = new String[1];
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_evaluation);
        final TextView tv_title = (TextView) win.findViewById(R.id.tv_title);
        final RatingBar rBar =  (RatingBar) win.findViewById(R.id.ratingbar);
        Button close = (Button) win.findViewById(R.id.bt_close);
        Button bt_sure = (Button) win.findViewById(R.id.bt_sure);

        rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The rating becomes float text, for example "3.5". The label bands are inclusive
                // upper bounds, so 3.5 falls into the fourth band, the one ending at 4.
                score[0] = "" + rBar.getRating();
                if(rBar.getRating() <= 1){
                    tv_title.setText("很差");
                }else if (rBar.getRating() <= 2){
                    tv_title.setText("差");
                }else if (rBar.getRating() <= 3){
                    tv_title.setText("一般");
                }else if (rBar.getRating() <= 4){
                    tv_title.setText("好");
                }else if (rBar.getRating() <= 5){
                    tv_title.setText("很好");
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The request is sent and the dialog closes at once; the row changes only when the
                // update handler reports success.
                tryUpdateEvaluate(listPosition,score[0]);
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads abnormaljson and content, which the intervention-info handler sets just before calling
     * this method.
     */
    private void showContentDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_circumstance);
        TextView tv_abnormaljson = (TextView) win.findViewById(R.id.tv_abnormaljson);
        TextView tv_content = (TextView) win.findViewById(R.id.tv_content);

        tv_abnormaljson.setText(getAbnormal(abnormaljson));
        tv_content.setText(content);

        Button bt_sure = (Button) win.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Reads the activity's list through its own final field, which points to the same list object
     * passed in by onCreate.
     */
    public class DoctorEvaluationAdapterNew extends BaseAdapter {

        public final List<DoctorEvaluationItem> doctorEvaluationList;
        public final ImageLoaderService mImageLoaderService;
        public final Context mContext;
        public final LayoutInflater mInflater;
        private String score;


        public DoctorEvaluationAdapterNew(Context context, List<DoctorEvaluationItem> doctorEvaluationItemList,
                                          ImageLoaderService imageLoaderService) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            doctorEvaluationList = doctorEvaluationItemList;
            mImageLoaderService = imageLoaderService;
        }

        @Override
        public int getCount() {
            return doctorEvaluationList.size();
        }

        @Override
        public Object getItem(int position) {
            return doctorEvaluationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new listener is made on every call, so a recycled row view always acts on the
            // position it currently shows.
            final MyAdapterListener btnListener = new MyAdapterListener(position);


            ViewHolder holder;
            // Inflates and caches child views only when no recycled view is offered; otherwise the
            // holder is taken from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.doctor_evaluation_item, parent, false);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.uName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.date = (TextView) convertView.findViewById(R.id.tv_time);
                holder.details = (ImageView) convertView.findViewById(R.id.iv_details);
                holder.evaluation = (TextView) convertView.findViewById(R.id.tv_evaluation);
                holder.sign = (TextView)convertView.findViewById(R.id.iv_sign);
                holder.tv_id = (TextView)convertView.findViewById(R.id.tv_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //医生名字
            holder.uName.setText(doctorEvaluationList.get(position).getDoctorName());

            //时间
            holder.date.setText(doctorEvaluationList.get(position).getDatetime());

            //头像
            mImageLoaderService.displayImage(
                    doctorEvaluationList.get(position).getAvatar(),
                    holder.avatar,
                    mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar),
                    null);

            //左右箭头旁标志
            if (doctorEvaluationList.get(position).getItemType().equals("1")) {
                holder.sign.setText("体检");
            } else if (doctorEvaluationList.get(position).getItemType().equals("2")) {
                holder.sign.setText("随访");
            }else if (doctorEvaluationList.get(position).getItemType().equals("3")) {
                holder.sign.setText("干预");
            }
            // The tag colour comes from the entry's colour string through Color.parseColor.
            holder.sign.setBackgroundColor(Color.parseColor(doctorEvaluationList.get(position).getItemColor()));

            //评价
            if(doctorEvaluationList.get(position).getState().equals("0")){
                holder.evaluation.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_evaluate_y));
                holder.evaluation.setText("去评价");
            }else if(doctorEvaluationList.get(position).getState().equals("1")){
                holder.evaluation.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_evaluate_n));
                holder.evaluation.setText("已评价");
            }

            //点击事件
            holder.details.setOnClickListener(btnListener);
            holder.evaluation.setOnClickListener(btnListener);
            return convertView;
        }

        /**
         * Holds the looked-up child views of a row so that a recycled row skips findViewById.
         */
        class ViewHolder {

            ImageView avatar;
            TextView uName;
            TextView date;
            ImageView details;
            TextView evaluation;
            TextView sign;
            TextView tv_id;
        }

    }
}
