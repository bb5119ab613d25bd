package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Stand-in for the QR code scanner activity, which no registry serves. The camera and decoder
 * are not rebuilt: the code is typed in by hand, and 确定 returns it the way the scanner would
 * for binding a wristband, result code 2007 with extra wrist_id. Its views are built in code
 * with framework ids (edit, button1), since it owns no app resources.
 */
public class CaptureActivity extends Activity {

    private static final int RESULT_WRIST_ID = 2007;

    private EditText mCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        mCodeView = new EditText(this);
        mCodeView.setId(android.R.id.edit);
        mCodeView.setHint("请输入二维码上的编号");
        mCodeView.setSingleLine(true);
        layout.addView(mCodeView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button sureButton = new Button(this);
        sureButton.setId(android.R.id.button1);
        sureButton.setText("确定");
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSureClicked();
            }
        });
        layout.addView(sureButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void onSureClicked() {
        String code = mCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入编号", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("wrist_id", code);
        setResult(RESULT_WRIST_ID, data);
        finish();
    }
}
