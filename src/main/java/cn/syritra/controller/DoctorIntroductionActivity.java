/*
 * Shows a doctor's profile, which arrives in Intent extras, and offers a button that dials the
 * doctor. init runs after the views are bound and copies the extras into the string fields. It
 * then fills the views, using fallback text for empty values, maps the sex code to a label and
 * sets the rating from the score. onClick uses the stored tel to build a dial intent.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.log.Logger;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.StringUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.doctor_introduction)
public class DoctorIntroductionActivity extends Activity implements View.OnClickListener {
    private static final Logger LOGGER = Logger.getLogger(DoctorIntroductionActivity.class);

    @ViewById(R.id.iv_avatar)
    protected ImageView iv_avatar;

    @ViewById(R.id.tv_name)
    protected TextView tv_name;

    @ViewById(R.id.tv_sex)
    protected TextView tv_sex;

    @ViewById(R.id.tv_department)
    protected TextView tv_department;

    @ViewById(R.id.bt_call)
    protected Button bt_call;

    @ViewById(R.id.bt_online)
    protected Button bt_online;

    @ViewById(R.id.ratingbar)
    protected RatingBar ratingBar;

    @ViewById(R.id.tv_introduction)
    protected TextView tv_introduction;


    protected ImageLoaderService mImageLoaderService;

    /**
     * These fields start as empty strings. If the intent has extras, each one is overwritten, and
     * a key that is missing yields null from getStringExtra.
     */
    protected String avatar = "";
    protected String name = "";
    protected String sex = "";
    protected String tel = "";
    protected String department = "";
    protected String score = "";
    protected String description = "";
    protected String targetID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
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

        Intent intent = getIntent();
        // The fields are read only when the intent carries extras; otherwise the empty defaults
        // stay.
        if (intent != null && intent.getExtras() != null) {
            avatar = intent.getStringExtra("avatar");
            name =  intent.getStringExtra("name");
            department =intent.getStringExtra("department");
            score = intent.getStringExtra("score");
            sex = intent.getStringExtra("sex");
            tel = intent.getStringExtra("tel");
            description = intent.getStringExtra("description");
            targetID = intent.getStringExtra("targetID");
        }

        mImageLoaderService.displayImage(
                avatar,
                iv_avatar,
                mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.doctor_avatar),
                null);
        // Each empty value falls back to its own placeholder text rather than leaving the view
        // blank.
        tv_name.setText(StringUtil.isEmpty(name) ? "未知" : name);
        tv_department.setText(StringUtil.isEmpty(department) ?  "暂无数据" : department);
        tv_introduction.setText(StringUtil.isEmpty(description) ?  "暂无简介" : description);
        // Only the codes "1" and "2" map to a specific label; an empty value or any other code
        // keeps the unknown label.
        String sexStr = "未知";
        if(StringUtil.isEmpty(sex)){
            sexStr = "未知";
        }else {
            if(sex.equals("1")){
                sexStr = "男";
            }else if (sex.equals("2")){
                sexStr = "女";
            }else {
                sexStr = "未知";
            }
        }
        tv_sex.setText(sexStr);

        // The rating stays 0 when there is no score; otherwise the text is parsed, so "4.5" sets
        // 4.5. Text that is not numeric makes Float.parseFloat throw.
        float scoreNum = 0;
        if(!StringUtil.isEmpty(score)){
            scoreNum = Float.parseFloat(score);
        }
        ratingBar.setRating(scoreNum);

        bt_call.setOnClickListener(this);
        bt_online.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_call:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(dialIntent);
                break;


            case R.id.bt_online:


                break;

        }
    }
}
