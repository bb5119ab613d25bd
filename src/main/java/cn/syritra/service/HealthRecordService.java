/*
 * Sends personal health archive requests through IHealthClient and reports each result
 * asynchronously to a ResponseHandler: the hospital record list, a single record, create or
 * update, image upload, delete, and the check-up list. Every reply is parsed into a
 * ValidateResult. Status 1 is success and any other status passes the server message; an exception
 * while parsing or handling shows a network-error toast and reports 0, and a transport failure
 * reports the HTTP status. Update, image upload and delete pass an empty string on success instead
 * of the payload, while the read calls pass vr.getData(). tryGetHospitalRecord uses the named
 * inner handler class instead of an anonymous one.
 */
package cn.syritra.service;

import android.content.Context;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.HospitalRecord;
import cn.syritra.model.ValidateResult;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;

/**
 * 个人档案服务类
 */
public class HealthRecordService {

    private final static Logger LOGGER = Logger.getLogger(HealthRecordService.class);
    /**
     * Used for every client call and by the toast shown when a reply cannot be handled.
     */
    private final Context mContext;

    public HealthRecordService(Context context) {
        this.mContext = context;
    }
    /**
     * paras is passed straight through to IHealthClient.tryGetHealthyRecord; this class does not
     * inspect its count or types.
     */
    public void tryGetHospitalRecordList(final ResponseHandler handler, Object... paras) {
        LOGGER.method("tryGetHealthyRecord").debug("runned");
        IHealthClient.tryGetHealthyRecord(new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetHealthyRecord").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        // The payload is passed as received; turning it into records is left to
                        // the caller.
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
                // Only the throwable is logged here, not the response body.
                LOGGER.method("tryGetHospitalRecord").debug("onFailure", throwable);
                handler.onRequestFailed(statusCode);
            }
        }, mContext, paras);
    }
    /**
     * flag is only forwarded to IHealthClient.tryUpdateHospitalRecord; nothing in this class reads
     * it.
     */
    public void tryUpdateHospitalRecord(HospitalRecord hospitalRecord, boolean flag, final ResponseHandler handler) {
        LOGGER.method("tryUpdateHospitalRecord").debug("runned");
        IHealthClient.tryUpdateHospitalRecord(hospitalRecord, flag, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryUpdateHospitalRecord").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        // Success carries an empty string instead of vr.getData(), so the caller
                        // gets no payload from this call.
                        handler.onRequestSucceeded("");
                    } else {
                        handler.onRequestFailed(vr.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryUpdateHospitalRecord").debug("onFailure", throwable);
                handler.onRequestFailed(statusCode);
            }

        }, mContext);
    }
    /**
     * params maps each key to an image File and goes to the client together with recordId; how the
     * map becomes an upload is decided by IHealthClient.
     */
    public void postHospitalRecordImages(Map<Object, File> params, long recordId, final ResponseHandler responseHandler) {
        IHealthClient.postHospitalRecordImage(params, recordId, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("postHospitalRecordImage").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        responseHandler.onRequestSucceeded("");
                    } else {
                        responseHandler.onRequestFailed(vr.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    responseHandler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("postHospitalRecordImage").debug("onFailure", throwable);
                responseHandler.onRequestFailed(statusCode);
            }
        }, mContext);
    }
    /**
     * Deletes by numeric recordId; like update and upload, success delivers an empty string.
     */
    public void tryDeleteHospitalRecord(long recordId, final ResponseHandler responseHandler) {
        IHealthClient.tryDeleteHospitalRecord(recordId, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryDeleteHospitalRecord").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        responseHandler.onRequestSucceeded("");
                    } else {
                        responseHandler.onRequestFailed(vr.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    responseHandler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryDeleteHospitalRecord").debug("onFailure", throwable);
                responseHandler.onRequestFailed(statusCode);
            }
        }, mContext);
    }
    /**
     * start and limit are forwarded unchanged with no bounds check, so the caller owns the paging
     * values.
     */
    public void tryGetCheckUps(int start, int limit, final ResponseHandler handler) {
        LOGGER.method("tryGetCheckUps").debug("runned");
        IHealthClient.tryGetCheckUps(start, limit, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetCheckUps").debug("onSuccess", responseString);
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
                LOGGER.method("tryGetCheckUps").debug("onFailure", throwable);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }


    /**
     * Fetches one record by a String id through the generic get call, passing "recordId" followed
     * by its value; the reply goes to OurTextHttpResponseHandler.
     */
    public void tryGetHospitalRecord(String recordId, final ResponseHandler handler) {
        IHealthClient.get("personArchives/hospitalRecordItem.do", new OurTextHttpResponseHandler(handler),
                mContext, "recordId", recordId);
    }

    /**
     * Named counterpart of the anonymous handlers above, without logging; as a non-static inner
     * class it reads the outer mContext for the toast, so it can only be created from a
     * HealthRecordService instance.
     */
    class OurTextHttpResponseHandler extends TextHttpResponseHandler {
        private ResponseHandler handler;

        public OurTextHttpResponseHandler(ResponseHandler handler) {
            this.handler = handler;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                if (vr.getStatusCode() == 1) {
                    handler.onRequestSucceeded(vr.getData());
                } else {
                    handler.onRequestFailed(vr.getMessage());
                }
            } catch (Exception e) {
                // Any exception from parsing or from the wrapped handler's onRequestSucceeded ends
                // here, giving a toast and then code 0.
                PromptUtil.show(mContext, R.string.network_abnormal);
                handler.onRequestFailed(0);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The HTTP status is reported without logging either the body or the throwable.
            handler.onRequestFailed(statusCode);
        }
    }
}
