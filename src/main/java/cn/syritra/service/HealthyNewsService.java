/*
 * Fetches a page of health news for an itemId through IHealthClient and reports the parsed reply
 * to a ResponseHandler: status 1 passes the payload, other statuses pass the server message, an
 * unreadable reply shows a toast and reports 0, and a transport failure reports the HTTP status.
 */
package cn.syritra.service;

import android.content.Context;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.HealthyNews;
import cn.syritra.model.ValidateResult;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 资讯管理服务类
 */
public class HealthyNewsService {

    private final static Logger LOGGER = Logger.getLogger(HealthyNews.class);
    private final Context mContext;

    public HealthyNewsService(Context context) {
        this.mContext = context;
    }

    /**
     * itemId, start and limit are forwarded unchanged; the method neither validates them nor
     * returns anything, so results arrive only through handler.
     */
    public void tryGetHealthyNewsBySize(int itemId, int start, int limit, final ResponseHandler handler) {
        LOGGER.method("tryGetHealthyNews").debug("runned");
        IHealthClient.tryGetHealthyNews(itemId, start, limit, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetHealthyNews").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        handler.onRequestSucceeded(vr.getData());
                    } else {
                        handler.onRequestFailed(vr.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure logs only the throwable, then reports the HTTP status.
                LOGGER.method("tryGetHealthyNews").debug("onFailure", throwable);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

}
