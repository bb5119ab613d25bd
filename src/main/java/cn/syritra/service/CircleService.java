/*
 * Wraps each circle (group) request in an asynchronous HTTP call and turns the server's JSON reply
 * into a callback on the caller's ResponseHandler. Every public method builds or forwards its
 * request parameters to IHealthClient and supplies an anonymous TextHttpResponseHandler that
 * parses the body into a ValidateResult. A status code of 1 hands the payload to
 * onRequestSucceeded, and any other code hands the server message to onRequestFailed. A body that
 * throws while being parsed or handled shows a network-error toast and reports code 0, and a
 * transport failure reports the HTTP status. The only shared state is the Context given at
 * construction, which is used both for the client call and for the toast.
 */
package cn.syritra.service;

import android.content.Context;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.ValidateResult;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class CircleService {

    private final static Logger LOGGER = Logger.getLogger(PersonService.class);
    /**
     * Context passed to every IHealthClient call and to PromptUtil when a reply cannot be handled;
     * the service keeps this reference for its whole lifetime.
     */
    private final Context mContext;

    public CircleService(Context context) {
        this.mContext = context;
    }
    /**
     * Requests the friend group list and returns at once; the result arrives later through
     * handler, never as a return value.
     */
    public void tryFetchFriendGroupList(final ResponseHandler handler) {
        IHealthClient.tryFetchFriendGroup(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Logging happens before parsing, so the body is recorded even when parsing throws
                // below.
                LOGGER.method("tryFetchFriendGroupList").debug("onSuccess", responseString);
                // Parsing and both handler calls share one try block, so an exception from JSON
                // parsing or from the caller's own callback ends in the catch below.
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    // Only statusCode 1 counts as success; for example 0 or 2 both take the else
                    // branch and pass the server's message through unchanged.
                    if (vr.getStatusCode() == 1) {
                        // The payload is forwarded without further parsing, so the caller decodes
                        // it.
                        handler.onRequestSucceeded(vr.getData());
                    } else {
                        handler.onRequestFailed(vr.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    // The toast is shown before the handler is told, and the numeric 0 selects the
                    // int overload of onRequestFailed instead of the message overload used above.
                    handler.onRequestFailed(0);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Concatenating with an empty string turns a null body into the text "null"
                // instead of passing null to the logger.
                LOGGER.method("tryFetchFriendGroupList").debug("onFailure", "" + responseString);
                // Transport-level failures report the HTTP status code rather than a message,
                // through the int overload.
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }
    /**
     * Forwards gid unchanged to IHealthClient; no check is made here, so a zero or negative id
     * still reaches the server.
     */
    public void tryAddFriendCircle(long gid,final ResponseHandler handler) {
        IHealthClient.tryAddFriendCircle(gid, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryAddFriendCircle").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        handler.onRequestSucceeded(vr.getData());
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
                LOGGER.method("tryAddFriendCircle").debug("onFailure", "" + responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * Search sends a single form field, searchKey, posted to group/search.do; the key is not
     * trimmed or checked here.
     */
    public void trySearchCircle(String key, final ResponseHandler handler) {
        RequestParams params = new RequestParams("searchKey", key);
        IHealthClient.post(params, "group/search.do", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("trySearchCircle").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        handler.onRequestSucceeded(vr.getData());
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
                LOGGER.method("trySearchCircle").debug("onFailure", "" + responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * Creates a circle when groupid is -1 and updates the existing one otherwise; both cases send
     * the same id, name, description, notice and avatar fields.
     */
    public void tryCreateCircle(long groupid, String groupName, String description, String announcement, File avatar, final ResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The id travels as text in both modes, so a new circle sends id "-1".
        params.put("id", String.valueOf(groupid));
        params.put("name", groupName);
        params.put("description", description);
        params.put("notice", announcement);
        // If the avatar file cannot be attached, put throws FileNotFoundException; it is printed
        // and the request is still sent with the other fields.
        try {
            params.put("avatar", avatar);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
        // Endpoint choice, traced: groupid -1 gives group/create.do, while groupid 42 gives
        // group/update.do; any value other than -1, including 0, means update.
        IHealthClient.post(params, groupid == -1 ? "group/create.do" : "group/update.do", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryCreateCircle").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        handler.onRequestSucceeded(vr.getData());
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
                LOGGER.method("tryCreateCircle").debug("onFailure", "" + responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * Fetches details of one friend group; gid is a String here, unlike the long id taken by
     * tryAddFriendCircle.
     */
    public void tryFetchFriendGroupInfo(String gid, final ResponseHandler handler) {
        IHealthClient.tryFetchFriendGroupInfo(gid, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tryFetchFriendGroupInfo").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        handler.onRequestSucceeded(vr.getData());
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
                LOGGER.method("tryFetchFriendGroupInfo").debug("onFailure", "" + responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * Looks up a user by uid; the callback parameter is named onResponseHandler but receives the
     * same success and failure calls as in the other methods.
     */
    public void tryGetUserInfoByUid(String uid, final ResponseHandler onResponseHandler) {
        IHealthClient.tryGetUserInfoByUid(uid, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tyeGetGroupUserInfoByUid").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        onResponseHandler.onRequestSucceeded(vr.getData());
                    } else {
                        onResponseHandler.onRequestFailed(vr.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    onResponseHandler.onRequestFailed(0);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOGGER.method("tyeGetGroupUserInfoByUid").debug("onFailure", "" + responseString);
                onResponseHandler.onRequestFailed(statusCode);
            }
        }, mContext);
    }

    /**
     * Looks up group info by gid through a separate client call from tryFetchFriendGroupInfo; the
     * reply handling is identical.
     */
    public void tryGetGroupInfoByGid(String gid, final ResponseHandler handler) {
        IHealthClient.tryGetGroupInfoByGid(gid, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LOGGER.method("tyeGetGroupInfoByGid").debug("onSuccess", responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        handler.onRequestSucceeded(vr.getData());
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
                LOGGER.method("tyeGetGroupInfoByGid").debug("onFailure", "" + responseString);
                handler.onRequestFailed(statusCode);
            }
        }, mContext);
    }
}
