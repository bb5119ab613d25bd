/*
 * Wraps a set of remote requests so that callers get a success-or-failure callback on their
 * ResponseHandler instead of raw HTTP text. Each public method passes its arguments to the
 * matching static call on IHealthClient, together with an anonymous TextHttpResponseHandler and
 * the stored Context. When a reply arrives, the body is parsed into a ValidateResult. A status
 * code of 1 sends its data to onRequestSucceeded, any other code sends its message to
 * onRequestFailed, and a parse error shows a network-abnormal prompt before reporting failure.
 * Transport failures skip parsing and go straight to onRequestFailed, with a status code, the
 * throwable's text or a fixed message, depending on the method.
 */
package cn.syritra.service;

import android.content.Context;
import android.util.Log;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.ValidateResult;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Keeps no per-request state besides the Context, so one instance can start several requests at
 * once. Each callback captures only the handler passed to its own call, so each outcome reaches
 * just that handler.
 */
public class UserService {
    /**
     * Tagged logger used by the first six request methods. The later methods log through
     * android.util.Log with the fixed tags "onSuccess" and "onFailure", so their log lines do not
     * carry the method name.
     */
    private static final Logger LOGGER = Logger.getLogger(UserService.class);

    /**
     * Used for on-screen prompts when parsing or the server fails, and passed as the last argument
     * of every IHealthClient call in this class.
     */
    private final Context mContext;

    /**
     * Stores the context by reference and does nothing else. The context is first read when a
     * request is started or a reply is handled.
     */
    public UserService(Context context) {
        this.mContext = context;
    }

    /**
     * Takes no request parameters of its own; only the handler and the stored Context are passed
     * along. The call returns at once, and the outcome arrives later through one of the two
     * overrides below.
     */
    public void tryGetMainIndexDataFromPersonalServer(final ResponseHandler handler) {
        IHealthClient.tryGetMainIndexDataFromPersonalServer(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The raw body is logged before parsing, so a malformed reply can still be
                // inspected after the catch branch swallows the parse error.
                LOGGER.method("tryGetMainIndexDataFromPersonalServer").debug("onSuccess",  responseString);
                try {
                    // A body that is not JSON, or whose fields do not fit ValidateResult, throws
                    // here and is handled by the catch below. A body that yields no object leaves
                    // r null, so the next line throws and also ends up in the catch.
                    ValidateResult r = JSON.parseObject(responseString, ValidateResult.class);
                    // Only code 1 counts as success. For example, a reply with status 1 and a data
                    // payload passes that payload on unchanged. A reply with status 2 and a
                    // message passes only the message, and any data in it is dropped.
                    if (r.getStatusCode()==1) {
                        handler.onRequestSucceeded(r.getData());
                    } else {
                        handler.onRequestFailed(r.getMessage());
                    }
                } catch (Exception e) {
                    // The try block also covers the handler calls above. An exception thrown
                    // inside onRequestSucceeded or onRequestFailed therefore lands here too: the
                    // user sees the network prompt, and the handler gets a further
                    // onRequestFailed(0) after the call it already received.
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryGetMainIndexDataFromPersonalServer").debug("onFailure", ""+responseString);
                // Passes the HTTP status code rather than a message. This handler therefore sees
                // an int on transport failure and the server's message on a rejected reply, so
                // callers must handle both forms of onRequestFailed.
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * Forwards idNum with the start and limit paging values untouched. No bounds check happens
     * here, so negative or zero values are sent exactly as given.
     */
    public void tryGetHealthyNewsData(String idNum, int start, int limit, final ResponseHandler handler) {
        IHealthClient.tryGetHealthyNewsData(idNum, start, limit, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetHealthyNewsData").debug("onSuccess", responseString);
                try {
                    ValidateResult r = JSON.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode()==1) {
                        handler.onRequestSucceeded(r.getData());
                    } else {
                        handler.onRequestFailed(r.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryGetHealthyNewsData").debug("onFailure", ""+responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 获取首页的数据 从医生服务器
     */
    public void getMainIndexDataFromDoctorServer(String idNum, final ResponseHandler handler) {
        // Same parse-and-dispatch flow as the personal-server request, but keyed by idNum. The two
        // differ only in which IHealthClient call they make and in the log name.
        IHealthClient.getMainIndexDataFromDoctorServer(idNum, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("getMainIndexDataFromDoctorServer").debug("onSuccess",  responseString);
                try {
                    ValidateResult r = JSON.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode()==1) {
                        handler.onRequestSucceeded(r.getData());
                    } else {
                        handler.onRequestFailed(r.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("getMainIndexDataFromDoctorServer").debug("onFailure", ""+responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 获取医生的评论列表
     */
    public void tryGetDoctorEvaluationList(String userToken, String idNum,
                                           String limit, String nextID, final ResponseHandler handler) {
        // The token, idNum, limit and nextID are all forwarded as strings without parsing or
        // validation, so their format is not checked in this class.
        IHealthClient.tryGetDoctorEvaluationList(userToken, idNum,
                limit, nextID, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetDoctorEvaluationList").debug("onSuccess", responseString);
                try {
                    ValidateResult r = JSON.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode()==1) {
                        handler.onRequestSucceeded(r.getData());
                    } else {
                        handler.onRequestFailed(r.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryGetDoctorEvaluationList").debug("onFailure", ""+responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * userToken and interveneId are forwarded in that order. Reply handling, logging and failure
     * reporting match the other tagged-logger requests.
     */
    public void tryGetHealthInterveneInfoByIdNum(String userToken, String interveneId, final ResponseHandler handler) {
        IHealthClient.tryGetHealthInterveneInfoByIdNum(userToken, interveneId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryGetHealthInterveneInfoByIdNum").debug("onSuccess", responseString);
                try {
                    ValidateResult r = JSON.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode()==1) {
                        handler.onRequestSucceeded(r.getData());
                    } else {
                        handler.onRequestFailed(r.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryGetHealthInterveneInfoByIdNum").debug("onFailure", ""+responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * Sends a score update. On success the handler receives whatever data the reply carries, so a
     * caller that only needs confirmation can ignore that argument.
     */
    public void tryUpdateEvaluate(String userToken, String id, String score, final ResponseHandler handler) {
        IHealthClient.tryUpdateEvaluate(userToken, id, score, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryUpdateEvaluate").debug("onSuccess", responseString);
                try {
                    ValidateResult r = JSON.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode()==1) {
                        handler.onRequestSucceeded(r.getData());
                    } else {
                        handler.onRequestFailed(r.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tryUpdateEvaluate").debug("onFailure", ""+responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * 获取健康树大项数量列表
     */
    public void tryGetHealthyTreeCountList(String token, String idNum, final ResponseHandler handler) {
        // From this method through the service pack detail request, transport failures report the
        // throwable's text instead of the status code. Both server rejections and network errors
        // therefore reach the handler through the String form of onRequestFailed.
        IHealthClient.tryGetHealthyTreeCountList(token, idNum, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The empty-string concatenation lets an empty body (null) be logged as "null".
                Log.d("onSuccess", ""+ responseString);
                try {
                    // JSONObject inherits the static parseObject from JSON, so parsing behaves
                    // exactly as in the earlier methods.
                    ValidateResult r = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode() == 1) {
                        handler.onRequestSucceeded(r.getData());
                    }else {
                        handler.onRequestFailed(r.getMessage());
                    }
                }catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", ""+ responseString);
                // Throwable.toString() yields the exception's class name followed by its message,
                // so a timeout, for example, arrives as the timeout exception's class name plus
                // its text.
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    /**
     * 获取健康树小项
     */
    public void tryGetHealthyTreeDetailList(String token, String idNum, String itemType, final ResponseHandler handler) {
        IHealthClient.tryGetHealthyTreeDetailList(token, idNum, itemType, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", ""+ responseString);
                try {
                    ValidateResult r = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode() == 1) {
                        handler.onRequestSucceeded(r.getData());
                    } else {
                        handler.onRequestFailed(r.getMessage());
                        // Unlike the other requests, a rejected reply here is also shown to the
                        // user as the server's own message. The prompt appears after the handler
                        // has been told, so the caller and the prompt act on the same text.
                        PromptUtil.show(mContext, r.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", ""+ responseString);
                handler.onRequestFailed(throwable.toString());
            }
        }, this.mContext);

    }

    /**
     * 获取服务包列表
     */
    public void tryGetServicePackList(String residentID, final ResponseHandler handler) {
        // Keyed by residentID alone, with no token. Reply handling is the same as in the health
        // tree requests above.
        IHealthClient.tryGetServicePackList(residentID, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", ""+ responseString);
                try {
                    ValidateResult r = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode() == 1) {
                        handler.onRequestSucceeded(r.getData());
                    }else {
                        handler.onRequestFailed(r.getMessage());
                    }
                }catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", ""+ responseString);
                handler.onRequestFailed(throwable.toString());
            }
        }, this.mContext);
    }

    /**
     * 已完成服务包列表
     */
    public void tryGetServicePackCompleteList(String idNum, final ResponseHandler handler) {
        // Same flow as the service pack list, but forwards idNum to the completed-list call.
        IHealthClient.tryGetServicePackCompleteList(idNum, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", ""+ responseString);
                try {
                    ValidateResult r = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode() == 1) {
                        handler.onRequestSucceeded(r.getData());
                    }else {
                        handler.onRequestFailed(r.getMessage());
                    }
                }catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", ""+ responseString);
                handler.onRequestFailed(throwable.toString());
            }
        }, this.mContext);
    }

    /**
     * 服务包详情列表
     */
    public void tryGetServicePackDetailList(String packageID, String residentID, final ResponseHandler handler) {
        // packageID goes first, then residentID, in the same order that IHealthClient receives
        // them.
        IHealthClient.tryGetServicePackDetailList(packageID, residentID, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", ""+ responseString);
                try {
                    ValidateResult r = JSONObject.parseObject(responseString, ValidateResult.class);
                    if (r.getStatusCode() == 1) {
                        handler.onRequestSucceeded(r.getData());
                    }else {
                        handler.onRequestFailed(r.getMessage());
                    }
                }catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", ""+ responseString);
                handler.onRequestFailed(throwable.toString());
            }
        }, this.mContext);
    }

    /**
     * 个人信息——LyTs 数量
     */
    public void tryGetLyTsCount(String token, String residentIDNum, final ResponseHandler handler) {
        // In this method both the parse-error path and the transport-failure path pass the handler
        // fixed strings. No status code or exception detail reaches the caller from those two
        // paths, though a rejected reply still passes the server's message.
        IHealthClient.tryGetLyTsCount(token, residentIDNum, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", ""+ responseString);
                try {
                    ValidateResult r = JSONObject.parseObject(responseString,ValidateResult.class);
                    if(r.getStatusCode() == 1) {
                        handler.onRequestSucceeded(r.getData());
                    }else {
                        handler.onRequestFailed(r.getMessage());
                    }
                }catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    // A fixed message replaces 0 here, so the handler receives the String form
                    // even for a parse error, after the same network prompt.
                    handler.onRequestFailed("网络请求异常");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", ""+ responseString);
                // The status code and throwable are not passed on; only the body is logged.
                // Transport details are therefore visible in the log but never reach the handler.
                handler.onRequestFailed("请求失败");
            }
        }, this.mContext);
    }

}
