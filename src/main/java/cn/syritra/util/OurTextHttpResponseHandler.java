package cn.syritra.util;

import android.content.Context;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.model.ValidateResult;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Bridges the async HTTP library's text callbacks to the app's ResponseHandler. A successful reply
 * body is parsed as JSON into ValidateResult. statusCode 1 sends its data to onRequestSucceeded,
 * and any other code sends its message to onRequestFailed. A transport failure sends the HTTP
 * status code to onRequestFailed.
 */
public class OurTextHttpResponseHandler extends TextHttpResponseHandler {
    private static final Logger LOGGER = Logger.getLogger(OurTextHttpResponseHandler.class);

    private ResponseHandler handler;
    /**
     * The three-argument constructor replaces this tag, so the logs show which request a line came
     * from.
     */
    private String tagName = "OurTextHttpResponseHandler";
    private Context mContext;

    public OurTextHttpResponseHandler(ResponseHandler responseHandler, Context context) {
        this.handler = responseHandler;
        this.mContext = context;
    }
    
    
    public OurTextHttpResponseHandler(ResponseHandler responseHandler, String name, Context context) {
        this.handler = responseHandler;
        this.tagName = name;
        this.mContext = context;
    }
    

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        LOGGER.method(tagName).debug("onSuccess", responseString);

        // Besides bad JSON, an exception thrown inside the handler's own onRequestSucceeded or
        // onRequestFailed also lands in the catch below.
        try {
            ValidateResult result = JSON.parseObject(responseString,
                    ValidateResult.class);

            if (result.getStatusCode() == 1) {
                handler.onRequestSucceeded(result.getData());
            } else {
                handler.onRequestFailed(result.getMessage());
            }
        } catch (Exception e) {
            PromptUtil.show(mContext, R.string.network_abnormal);
            // Passing the Integer 0 rather than text means AbstractResponseHandler treats it as an
            // error code, so no second message is shown besides the network prompt.
            handler.onRequestFailed(0);
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        LOGGER.method(tagName).debug("onFailure", "" + responseString);
        // The server message from onSuccess and this integer reach the same onRequestFailed, and
        // AbstractResponseHandler tells them apart by type.
        handler.onRequestFailed(statusCode);
    }
}
