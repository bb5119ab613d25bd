/*
 * Empty subclass; every callback behavior comes from the inherited WXCallbackActivity.
 */
package cn.syritra.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
