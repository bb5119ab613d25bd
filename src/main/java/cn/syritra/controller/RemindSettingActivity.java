/*
 * Edits one reminder schedule: a spinner choice plus a start and end time of day, for either the
 * medicine reminder or the sitting reminder. The caller must send extras for the interval, the
 * start and end hours and minutes, and a "source" string, since init reads them unchecked when the
 * views are bound. On confirm, the values are written to preferences under keys prefixed by the
 * source, and the result code tells the caller which reminder changed.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.syritra.R;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_remind_setting)
public class RemindSettingActivity extends Activity {
    @ViewById(R.id.select_interval)
    protected Spinner mSpinner;
    @ViewById(R.id.start_time_picker)
    protected TimePicker mStartPicker;
    @ViewById(R.id.end_time_picker)
    protected TimePicker mEndPicker;
    @ViewById(R.id.remind_title)
    protected TextView mTitleView;
    private String sourceString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android honours this window feature only if it is requested before the content view is
        // set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart( "手环提醒设置" );
        MobclickAgent.onResume (this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "手环提醒设置" );
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        Bundle data = getIntent().getExtras();
        mStartPicker.setIs24HourView(true);
        mEndPicker.setIs24HourView(true);
        // The stored interval is the spinner position itself, not a duration.
        mSpinner.setSelection(data.getInt("interval"), true);
        mStartPicker.setCurrentHour(data.getInt("startHour"));
        mStartPicker.setCurrentMinute(data.getInt("startMinute"));
        mEndPicker.setCurrentHour(data.getInt("endHour"));
        mEndPicker.setCurrentMinute(data.getInt("endMinute"));
        sourceString = data.getString("source");
        // Any source other than "medicine" is treated as the sitting reminder, here and in
        // onSureClicked.
        mTitleView.setText(sourceString.equals("medicine") ? "用药提醒" : "久坐提醒");
    }

    public void onCancleClicked(View view) {
        finish();
    }

    public void onSureClicked(View view) {
        // Times are compared as minutes since midnight. For example, start 8:30 is 510 and end
        // 8:00 is 480, so the choice is rejected, and equal times are rejected too. Spinner
        // position 0 skips the check entirely.
        if(mSpinner.getSelectedItemPosition()!=0&&(mStartPicker.getCurrentHour()*60+mStartPicker.getCurrentMinute())>=(mEndPicker.getCurrentHour()*60+mEndPicker.getCurrentMinute())){
            PromptUtil.show(this,"结束时间必须大于起始时间");
        }else {
            // The result intent carries no extras; the caller tells the two reminders apart only
            // by the result code.
            Intent intent = new Intent(this, IHealthActivity.class);
            if(sourceString.equals("medicine")) {
                // The spinner position and both times are saved under "medicine_" keys before the
                // result code is set; the else branch mirrors this with "sit_" keys.
                PreferenceUtils.modifyIntValueInPreferences(this, "medicine_interval", mSpinner.getSelectedItemPosition());
                PreferenceUtils.modifyIntValueInPreferences(this, "medicine_start_hour", mStartPicker.getCurrentHour());
                PreferenceUtils.modifyIntValueInPreferences(this, "medicine_start_minute", mStartPicker.getCurrentMinute());
                PreferenceUtils.modifyIntValueInPreferences(this, "medicine_end_hour", mEndPicker.getCurrentHour());
                PreferenceUtils.modifyIntValueInPreferences(this, "medicine_end_minute", mEndPicker.getCurrentMinute());
                setResult(ActivityUtil.RESULT_MEDICINE, intent);
            } else {
                PreferenceUtils.modifyIntValueInPreferences(this, "sit_interval", mSpinner.getSelectedItemPosition());
                PreferenceUtils.modifyIntValueInPreferences(this, "sit_start_hour", mStartPicker.getCurrentHour());
                PreferenceUtils.modifyIntValueInPreferences(this, "sit_start_minute", mStartPicker.getCurrentMinute());
                PreferenceUtils.modifyIntValueInPreferences(this, "sit_end_hour", mEndPicker.getCurrentHour());
                PreferenceUtils.modifyIntValueInPreferences(this, "sit_end_minute", mEndPicker.getCurrentMinute());
                setResult(ActivityUtil.RESULT_SITLONG, intent);
            }
            finish();
        }
    }
}
