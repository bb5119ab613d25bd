/*
 * Empty subclass; every callback behavior comes from the inherited YXCallbackActivity.
 */
package cn.syritra.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {
}
