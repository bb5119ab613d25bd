/*
 * Shows the signed-in user's profile (name, sex, birthday, mobile, ID number, enterprise binding
 * and avatar) and saves any edits when the screen is destroyed. Data is shown twice on start: once
 * from the JSON copy cached in preferences, and again when the server fetch succeeds. Each edit
 * sets isChangedInfo or isChangedImage. Avatar images arrive either through the TakePhoto base
 * class (takeSuccess) or through a direct camera intent (onActivityResult), and both fill
 * IMAGE_FILE_PATH. In onDestroy, saveData sends the profile JSON first and uploads the avatar
 * after that save succeeds, or uploads the avatar alone when only the image changed.
 */
package cn.syritra.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.PersonalInfo;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.CommonUtil;
import cn.syritra.util.CustomHelper;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.ResourceUtil;
import cn.syritra.util.StringUtil;
import cn.syritra.view.ActionSheet;

import com.alibaba.fastjson.JSON;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_person_setting)
public class PersonSettingActivity extends TakePhotoActivity implements TakePhoto.TakeResultListener {

    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Request code for the camera capture started in useCamera; onActivityResult matches it
     * together with RESULT_OK to load the captured file as the new avatar.
     */
    private static final int IMAGE_REQUEST_CODE_KITKAT = 1;
    private static final int RESULT_REQUEST_CODE = 3;
    /**
     * Local path of the chosen avatar image, filled by showImg or by the camera result and read by
     * saveData and the save handler to build the upload File; it stays null until an image is
     * picked.
     */
    private String IMAGE_FILE_PATH = null;

    private Dialog mActionSheet;
    private Bitmap mAvatar;
    private File mCurrentPhotoFile;

    private static final File PHOTO_DIR = new File("/sdcard/IHealthy");

    private static final Logger LOGGER = Logger.getLogger(PersonSettingActivity.class);

    protected CustomHelper customHelper;

    /**
     * File the camera writes into, created in useCamera and carried across recreation through
     * onSaveInstanceState and onCreate.
     */
    protected File image;

    private ImageLoaderService mImageLoaderService;

    private String mEnterpriseName;

    private String mIDNo;

    @ViewById(R.id.person_setting_avatar_iv)
    protected ImageView mAvatarView;
    @ViewById(R.id.person_setting_name_tv)
    protected TextView mNameView;
    @ViewById(R.id.person_setting_sex_tv)
    protected TextView mSexView;
    @ViewById(R.id.person_setting_age_year)
    protected TextView mYearView;
    @ViewById(R.id.person_setting_age_month)
    protected TextView mMonthView;
    @ViewById(R.id.person_setting_age_day)
    protected TextView mDayView;
    @ViewById(R.id.person_setting_mobile_tv)
    protected TextView mMobileView;
    @ViewById(R.id.person_setting_bind_idno_state)
    protected TextView mIDNoView;
    @ViewById(R.id.person_setting_bind_company_state)
    protected TextView mStateView;

    private PersonService mPersonInfoService;

    private PersonalInfo mPersonalInfo;

    /**
     * Set once any profile field differs from the loaded mPersonalInfo; each setter computes it
     * only while it is still false, so it never goes back to false on this screen.
     */
    private Boolean isChangedInfo = false;

    /**
     * Set when a new avatar image is shown; the upload itself happens only in saveData or in the
     * save handler.
     */
    private Boolean isChangedImage = false;

    private ResponseHandler mPostAvatarHandler;
    private ResponseHandler mSaveInfoHandler;
    private ResponseHandler mFetchInfoHandler;

    private ActionSheet.OnActionSheetSelected mOnActionSheetSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The camera may outlive this screen; the file it writes into comes back with the saved state.
        if (savedInstanceState != null) {
            image = (File) savedInstanceState.getSerializable("image");
        }
        // Lets layout-level clicks in onActionSheetClicked reach the same listener that the action
        // sheets receive.
        setOnSheetClicked(getOnActionSheetClicked());
        mPersonalInfo = new PersonalInfo();
        mPersonInfoService = ActivityUtil.getApplication(this).getPersonService(this);
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        // Helper that configures TakePhoto for the avatar actions; the action sheet listener
        // passes it the button id and the TakePhoto instance.
        customHelper = CustomHelper.of(1,520,520,true,true,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人设置");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人设置");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("image", image);
    }

    @AfterViews
    protected void init(){
        // Starts the server fetch and binds the cached copy at once; the fetch handler binds again
        // when fresh data arrives.
        mPersonInfoService.tryGetPersonInfo(getFetchInfoHandler());
        bindData();
    }

    public void onTitleBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Forwards the view id to the action sheet listener, so the ids here must match that
     * listener's cases.
     */
    public void onActionSheetClicked(View v) {
        mOnActionSheetSelected.onClick(v.getId());
    }

    public void setOnSheetClicked(ActionSheet.OnActionSheetSelected onActionSheetSelected) {
        this.mOnActionSheetSelected = onActionSheetSelected;
    }
    @Click({R.id.person_setting_avatar,
            R.id.person_setting_name,R.id.person_setting_sex,
            R.id.person_setting_age,R.id.person_setting_mobile,
            R.id.person_setting_password,R.id.person_setting_postcard,
            R.id.person_setting_bind_idno,R.id.person_setting_bind_company
            })
    protected void onPersonSettingClicked(View v) {
        switch (v.getId()) {
            case R.id.person_setting_avatar:
                showAvatarDialog();
                break;
            case R.id.person_setting_name:
                Intent intent = new Intent(PersonSettingActivity.this,EditNameActivity_.class);
                intent.putExtra("title","姓名");
                intent.putExtra("userName",mNameView.getText().toString().trim());
                startActivityForResult(intent, ActivityUtil.REQUEST_EDITNAME);
                break;
            case R.id.person_setting_sex:
                showSexDialog();
                break;
            case R.id.person_setting_age:
                showAgeDialog();
                break;
            case R.id.person_setting_mobile:
                toChangeMobile();
                break;
            case R.id.person_setting_password:
                startOtherActivity(ResetPasswordActivity.class);
                break;
            case R.id.person_setting_postcard:
                // The postcard screen needs an ID number stored under idNo in preferences; when it
                // is null or empty, only a toast is shown.
                String idno=PreferenceUtils.getStringValueInPreferences(this,"idNo");
                if(idno==null||idno.equals("")){
                    Toast.makeText(PersonSettingActivity.this,"请绑定身份证号",Toast.LENGTH_LONG).show();
                }else{
                    startActivity(new Intent(this,MyPostCardActivity_.class));
                }
                break;
            case R.id.person_setting_bind_idno:
                startActivityForResult(new Intent(this,BindIDNoActivity_.class),ActivityUtil.REQUEST_BIND_IDNO);
                break;
            case R.id.person_setting_bind_company:
                bindCompany();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving runs at destruction, after super.onDestroy; saveData still reads the edited
        // values from the views.
        saveData();
    }

    private void startOtherActivity(Class<?> cls) {
        // Navigation happens only when connected; the check is given the prompt text for the
        // offline case.
        if(NetworkUtils.isConnectWithTip(PersonSettingActivity.this,"亲，您未联网哦")){
            Intent intent = new Intent();
            intent.setClass(PersonSettingActivity.this, cls);
            startActivity(intent);
        }
    }

    private void toChangeMobile() {
        Intent intent = new Intent(PersonSettingActivity.this,ChangeMobileActivity_.class);
        startActivityForResult(intent,ActivityUtil.REQUEST_CHANGE_MOBILE);
    }

    public void setUserName(String userName) {
        // A name equal to the loaded real name leaves the flag unchanged, and an earlier change is
        // never cleared here.
        if (!isChangedInfo)
            isChangedInfo = !mPersonalInfo.getRealName().equals(userName);
        mNameView.setText(userName);
    }

    private ResponseHandler getFetchInfoHandler() {
        if (mFetchInfoHandler == null)
        mFetchInfoHandler = new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object responseObject) {
                bindData();
                setSettingAvatarAndName();
            }

            @Override
            public void onRequestFailed(Object responseObject) {
                try {
                    // A numeric code of 0 or more goes to the base login-error handling, and
                    // negative codes are ignored; a non-integer response fails the cast and is
                    // shown as text from the catch.
                    int responseCode = (Integer) responseObject;
                    if (responseCode > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, responseObject);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, responseObject.toString());
                }
            }
        };
        return mFetchInfoHandler;
    }

    private void bindData() {
        // The preference JSON is parsed only when it is non-empty; otherwise the blank
        // PersonalInfo from onCreate stays. The avatar is loaded in either case.
        String personalInfo = PreferenceUtils.getPreferPersonInfo(this);
        if (!"".equals(personalInfo)) {
            mPersonalInfo = JSON.parseObject(personalInfo,PersonalInfo.class);
            initView();
        }
        setUserAvatar();
    }

    private void initView() {
        // Falls back to the login name when no real name is stored.
        if (!StringUtil.isEmpty(mPersonalInfo.getRealName())) {
            mNameView.setText(mPersonalInfo.getRealName());
        } else {
            mNameView.setText(PreferenceUtils.getPreferLoginName(this));
        }
        mSexView.setText(mPersonalInfo.getSex());
        if (!StringUtil.isEmpty(mPersonalInfo.getMobile())) {
            // Same mask as the changed-mobile result: first three digits, four stars, then the
            // digits from index 7.
            mMobileView.setText(mPersonalInfo.getMobile().substring(0, 3) + "****" + mPersonalInfo.getMobile().substring(7));
        }
        mEnterpriseName = PreferenceUtils.getPreferEnterprise(this);
        mIDNo = PreferenceUtils.getStringValue(this,"idNo","");
        if (!StringUtil.isEmpty(mEnterpriseName) ) {
            mStateView.setText(mEnterpriseName);
        }
        if(!StringUtil.isEmpty(mIDNo)){
            mIDNoView.setText(mIDNo);
        }
        // The birthday is shown only when the year is positive; otherwise the three fields keep
        // their layout text, which showAgeDialog and saveData parse as integers.
        if (mPersonalInfo.getYear() > 0) {
            mYearView.setText(mPersonalInfo.getYear() + "");
            mMonthView.setText(mPersonalInfo.getMonth() + "");
            mDayView.setText(mPersonalInfo.getDay() + "");
        }
    }

    private void showSexDialog() {
        mActionSheet = ActionSheet.showSheet(this, R.layout.actionsheet_person_setting_sex, getOnActionSheetClicked(), null);
    }

    private void showAgeDialog() {
        // DatePicker months are 0-based while the stored month is 1-based: picking March gives
        // month 2, which is compared, stored and shown as 3.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                if (!isChangedInfo)
                    isChangedInfo = mPersonalInfo.getYear() != year || mPersonalInfo.getMonth() != month + 1 || mPersonalInfo.getDay() != dayOfMonth;
                mYearView.setText(year + "");
                mMonthView.setText((month + 1) + "");
                mDayView.setText(dayOfMonth + "");
            }
        };
        // The dialog opens at the date currently shown, turning the shown 1-based month back to
        // 0-based; all three fields must parse as integers.
        Dialog mDatePicker = new DatePickerDialog(this, dateListener, Integer.parseInt(mYearView.getText().toString())
                , Integer.parseInt(mMonthView.getText().toString()) - 1, Integer.parseInt(mDayView.getText().toString()));
        mDatePicker.setTitle("设置生日");
        mDatePicker.show();
    }

    private void showAvatarDialog() {
        mActionSheet = ActionSheet.showSheet(this, R.layout.actionsheet_person_setting_avatar, getOnActionSheetClicked(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edit results are handled only when not cancelled, and each branch reads extras from data
        // without a null check.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case ActivityUtil.REQUEST_EDITNAME:
                    setUserName(data.getExtras().getString("userName"));
                    break;
                case ActivityUtil.REQUEST_CHANGE_MOBILE:
                    String tempMobile=data.getExtras().getString("mobile");
                    // The mobile is masked by keeping the first three characters and everything
                    // from index 7. For an 11-digit number "13812345678" this shows "138****5678",
                    // and the indices assume at least 7 characters.
                    mMobileView.setText(tempMobile.substring(0, 3) + "****" + tempMobile.substring(7));
                    break;
                case ActivityUtil.REQUEST_BIND_IDNO:
                    mIDNoView.setText(data.getExtras().getString("IDNO"));
                    // The ID number is set on screen and in mPersonalInfo without setting
                    // isChangedInfo, so saveData only sends it when another field has changed.
                    mPersonalInfo.setIdNo(data.getExtras().getString("IDNO"));
                    break;
            }
        }
        // Camera capture result, checked separately from the switch above and matched against the
        // request code used in useCamera.
        if (requestCode == IMAGE_REQUEST_CODE_KITKAT
                && resultCode == RESULT_OK){
            // From Android M the captured file is announced to the media scanner, becomes
            // IMAGE_FILE_PATH and is shown as the avatar, which marks the image as changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                Uri contentUri = Uri.fromFile(image);
                String uri = contentUri.getPath();


                Log.e("TAGSSSSSSSSS", contentUri.toString());
                IMAGE_FILE_PATH = image.getAbsolutePath();
                String s = image.getName();
                Log.e("TAGQQQQQQQQQ", s + "===" + image);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                //将文件转化为Bitmap图片
                isChangedImage = true;
                mAvatarView.setImageBitmap(CommonUtil.getBitmapInLocal(IMAGE_FILE_PATH));

            } else {
                //将文件转化为Bitmap图片
               File mImgFile = new File(IMAGE_FILE_PATH);
               // Below M, the path already held in IMAGE_FILE_PATH is checked for existence, and a
               // toast reports a missing file.
               if(mImgFile.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(mImgFile.getAbsolutePath());
               }else{
                   Toast.makeText(PersonSettingActivity.this,"图片文件不存在",Toast.LENGTH_LONG).show();
               }
            }
            }
        // Passed on last so the TakePhoto base class gets the results of its own requests, which
        // end in takeSuccess.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setSettingAvatarAndName() {
        // MainMoreFragment exposes a static instance; when it is null the refresh is skipped.
        if (MainMoreFragment.INSTANCE != null) {
            MainMoreFragment.INSTANCE.setUserAvatar();
            MainMoreFragment.INSTANCE.setUserName();
        }
    }

    private void saveData() {
        // Profile edits come first: in that case the avatar upload waits for a successful info
        // save in the save handler. With only an image change, the avatar is uploaded directly.
        // When offline, no request is made here.
        if (isChangedInfo) {
            mPersonalInfo.setRealName(mNameView.getText().toString());
            // Year, month and day are parsed from the views, so they must hold integers at this
            // point.
            mPersonalInfo.setYear(Integer.parseInt(mYearView.getText().toString()));
            mPersonalInfo.setMonth(Integer.parseInt(mMonthView.getText().toString()));
            mPersonalInfo.setDay(Integer.parseInt(mDayView.getText().toString()));
            mPersonalInfo.setSex(mSexView.getText().toString());
            final String jsonPerson = JSON.toJSONString(mPersonalInfo);
            if (NetworkUtils.isConnectWithTip(this,"您未连接网络，已存至本地")) {
                mPersonInfoService.trySaveInfo(jsonPerson, getSaveInfoResponseHandler(jsonPerson));
            }
        } else if (isChangedImage) {
            if(NetworkUtils.isConnectWithTip(this,"您未连接网络，头像保存失败")){
                mPersonInfoService.postUserAvatar(new File(IMAGE_FILE_PATH), getPostAvatarHandler());
            }
        }
    }

    private ResponseHandler getSaveInfoResponseHandler(final String jsonPerson) {
        // Created once, and it captures the jsonPerson of the first call; later calls return the
        // same instance with that earlier JSON.
        if (mSaveInfoHandler == null)
        mSaveInfoHandler = new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object responseObject) {
                PromptUtil.show(IHealthActivity.INSTANCE, "保存成功");
                // After the server accepts the profile, the same JSON is stored locally through
                // the service, the other screen is refreshed, and any pending avatar is uploaded.
                mPersonInfoService.saveUserInfo(jsonPerson, null);
                setSettingAvatarAndName();
                if (isChangedImage) {
                    mPersonInfoService.postUserAvatar(new File(IMAGE_FILE_PATH), getPostAvatarHandler());
                }
            }

            @Override
            public void onRequestFailed(Object responseObject) {
                try {
                    int responseCode = (Integer) responseObject;
                    if (responseCode > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, responseObject);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, responseObject.toString());
                }
            }
        };
        return mSaveInfoHandler;
    }

    private ResponseHandler getPostAvatarHandler() {
        if (mPostAvatarHandler == null)
        mPostAvatarHandler = new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object responseObject) {
                // The server returns only the file name; the stored avatar URL prefixes it with
                // the server root and upload/avatar/, since the image loader needs an absolute URL.
                PreferenceUtils.modifyStringValueInPreferences(IHealthActivity.INSTANCE, "avatar_url", IHealthClient.getBaseUrlWithoutMobileapi() + "upload/avatar/" + responseObject.toString());
                Log.d("--image--","upload/avatar/" + responseObject.toString());
                setSettingAvatarAndName();
            }

            @Override
            public void onRequestFailed(Object responseObject) {
                // Every failure goes straight to the login-error handling, without the
                // response-type check the other handlers make.
                super.onLoginError(IHealthActivity.INSTANCE, responseObject);
            }
        };
        return mPostAvatarHandler;
    }

    private void bindCompany() {
        if(NetworkUtils.isConnectWithTip(PersonSettingActivity.this,"您未连接网络，操作无法进行")){
            showBindDialog();
        }
    }

    private ActionSheet.OnActionSheetSelected getOnActionSheetClicked() {
        // A new listener per call, shared by each shown sheet and by the layout click route; the
        // last shown sheet in mActionSheet is dismissed after any button.
        return new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case R.id.actionsheet_avatar_photo:

                        // From Android M the camera goes through the runtime permission check and
                        // a direct capture intent; older versions use the TakePhoto helper.
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            applyWritePermission();

                        }else{
                            customHelper.onClick(whichButton, getTakePhoto());
                        }
                        break;
                    case R.id.actionsheet_avatar_local:
                        customHelper.onClick(whichButton, getTakePhoto());

                        break;
                    case R.id.actionsheet_sex_man:
                        if (!isChangedInfo)
                        isChangedInfo = !mPersonalInfo.getSex().equals(ResourceUtil.getResourcesString(PersonSettingActivity.this, R.string.man));
                        mSexView.setText(R.string.man);
                        break;
                    case R.id.actionsheet_sex_woman:
                        if (!isChangedInfo)
                        isChangedInfo = !mPersonalInfo.getSex().equals(ResourceUtil.getResourcesString(PersonSettingActivity.this, R.string.woman));
                        mSexView.setText(R.string.woman);
                        break;
                }
                mActionSheet.dismiss();
            }
        };
    }

    private void showBindDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_bind_company_num, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle("绑定员工卡号")
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView bindCompanyNum = (TextView) view.findViewById(R.id.bind_company_num);
                        TextView bindCompanyPsd = (TextView) view.findViewById(R.id.bind_company_psd);
                        String strBindCompanyNum = bindCompanyNum.getText().toString();
                        String strBindCompanyPsd = bindCompanyPsd.getText().toString();
                        // Validation shows its own prompt on failure. The loading indicator starts
                        // only for a valid request, and both handler paths dismiss it.
                        if (isValidateInfo(strBindCompanyNum, strBindCompanyPsd)) {
                            LoadingUtil.show(PersonSettingActivity.this);
                            mPersonInfoService.bindCompanyNum(strBindCompanyNum, strBindCompanyPsd, getResponseHandler());
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }

    protected ResponseHandler getResponseHandler() {
        // A new handler per bind. On success the response text is the enterprise name, which is
        // saved under enterprise_name, kept in mEnterpriseName and shown.
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object responseObject) {
                super.onRequestSucceeded(responseObject);
                PreferenceUtils.modifyStringValueInPreferences(PersonSettingActivity.this, "enterprise_name", responseObject.toString());
                mEnterpriseName = responseObject.toString();
                mStateView.setText(mEnterpriseName);
                LoadingUtil.dismiss();
                PromptUtil.show(PersonSettingActivity.this, "员工卡号绑定成功");
            }

            @Override
            public void onRequestFailed(Object responseObject) {
                LOGGER.method("getResponseHandler").debug("onRequstFailed", responseObject);
                LoadingUtil.dismiss();
                try {
                    int responseCode = (Integer) responseObject;
                    if (responseCode > -1) {
                        super.onLoginError(PersonSettingActivity.this, responseObject);
                    }
                } catch (Exception e) {
                    PromptUtil.show(PersonSettingActivity.this, responseObject.toString());
                }
            }
        };
    }

    /**
     * The card number is checked first, so with both fields empty only its message shows; the
     * result is false whenever a message is set.
     */
    private boolean isValidateInfo(String username, String password) {
        boolean mIsCanLogin = true;
        String mMessage = "";
        if (username.isEmpty()) {
            mMessage = "员工卡号不能为空";
            mIsCanLogin = false;
        } else if (password.isEmpty()) {
            mMessage = "密码不能为空";
            mIsCanLogin = false;
        }
        if (!mMessage.isEmpty()) {
            PromptUtil.show(PersonSettingActivity.this, mMessage);
        }
        return mIsCanLogin;
    }

    private void setUserAvatar() {
        // Loads from the avatar URL stored in preferences, with display options built around the
        // default avatar drawable.
        mImageLoaderService.displayImage(PreferenceUtils.getPreferAvatarUrl(this), mAvatarView,
                mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
    }


    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The first image's compressed path becomes the avatar.
        showImg(result.getImages());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    public void showImg(ArrayList<TImage> images) {
        // An empty result leaves the current avatar and flags untouched.
        if (images.size() > 0) {
            IMAGE_FILE_PATH = images.get(0).getCompressPath();
            isChangedImage = true;
            mAvatarView.setImageBitmap(CommonUtil.getBitmapInLocal(IMAGE_FILE_PATH));

        }
    }



    public void applyWritePermission() {
        // Only CAMERA is checked, but storage and camera are both requested under code 1, which
        // onRequestPermissionsResult matches.
        String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkWriteStoragePermission = ContextCompat.checkSelfPermission(this, permissions[0]);

            if(checkWriteStoragePermission == PackageManager.PERMISSION_GRANTED){
                useCamera();

            }else{
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
            }
        }else{
            useCamera();
        }
    }

    private void useCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Each capture gets a new timestamped file under the test folder of external storage; its
        // parent folders are created first.
        image = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        image.getParentFile().mkdirs();

        // The file reaches the camera app as a content URI from the app's FileProvider authority,
        // and the read grant flag travels with the intent.
        Uri fileUri = FileProvider.getUriForFile(this, "cn.syritra.fileprovider", image);

        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);

        startActivityForResult(cameraIntent, IMAGE_REQUEST_CODE_KITKAT);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Both results are checked, WRITE_EXTERNAL_STORAGE and CAMERA as requested in
            // applyWritePermission; camera capture starts only when both were granted.
            if (grantResults.length > 1 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    useCamera();
            }
        }
    }
}
