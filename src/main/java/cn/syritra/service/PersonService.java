/*
 * Sends account, family, friend-circle, device, health and password requests through
 * IHealthClient, and turns each text reply into one call on the caller's ResponseHandler. Every
 * request method pairs its call with an anonymous TextHttpResponseHandler. A transport failure
 * forwards the HTTP status code to onRequestFailed. A received body is parsed by fastjson into a
 * ValidateResult, where status code 1 means success and any other value sends the server message
 * to onRequestFailed, while an exception shows the network_abnormal prompt and reports 0. The
 * personal-info fetch instead hands its data to saveUserInfo, which caches fields in preferences
 * under the single Context given to the constructor before reporting success.
 */
package cn.syritra.service;

import android.content.Context;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.DeviceName;
import cn.syritra.model.PersonalInfo;
import cn.syritra.model.ValidateResult;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class PersonService {
	/**
	 * Each log call names the method through method() and the event through the first debug
	 * argument, so both success and failure lines can be traced back to their request.
	 */
	private static final Logger LOGGER = Logger.getLogger(PersonService.class);
	/**
	 * Context given once at construction and reused by every IHealthClient call, every
	 * network_abnormal prompt and every preference write in saveUserInfo, so this service must not
	 * outlive it.
	 */
	private final Context mContext;

	public PersonService(Context context) {
		mContext = context;
	}

	/**
	 * Posts aRequestInfo unchanged. On success the callback gets an empty string, not server data,
	 * so callers can only learn that the save went through. Failures arrive as a server message
	 * (String), an HTTP status code, or 0 when the reply could not be handled.
	 */
	public void trySaveInfo(String aRequestInfo, final ResponseHandler aCallBack) {
		IHealthClient.startPostPersonInfoRequest(aRequestInfo,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("trySaveInfo").debug("onSuccess", aResponseString);
						try {
							// fastjson maps the body onto ValidateResult. Only status code 1
							// counts as success: a reply with code 0 or 2 goes to onRequestFailed
							// with the server's message instead.
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded("");
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							// Any exception from parsing or from either branch above lands here,
							// including one thrown inside the callback's own success handler. In
							// that case the caller may get onRequestFailed(0) after
							// onRequestSucceeded has already run. The prompt appears before the
							// callback hears of the failure.
							PromptUtil.show(mContext, R.string.network_abnormal);
							// 0 tells the caller that a reply arrived but could not be used, which
							// keeps this case apart from the real HTTP codes that onFailure passes
							// on.
							aCallBack.onRequestFailed(0);
						}
					}
					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						// Prepending "" turns a null body into the text "null", so the logger
						// always receives a String.
						LOGGER.method("trySaveInfo").debug("onFailure", "" + aResponseString);
						// The status code comes straight from the HTTP layer, and no prompt is
						// shown here, so the caller decides what to display.
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * Fetches the current user's profile. Unlike the other requests, success does not go straight
	 * to the callback; it passes through saveUserInfo, which caches the data before reporting.
	 */
	public void tryGetPersonInfo(final ResponseHandler aCallBack) {
		IHealthClient.tryGetPersonInfo(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("tryGetPersonInfo").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						// saveUserInfo calls onRequestSucceeded itself with the raw data string,
						// so nothing more is done here. If it throws partway through, the catch
						// below reports 0, and the preference keys already written keep their new
						// values.
						saveUserInfo(result.getData(), aCallBack);
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}

				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("tryGetPersonInfo").debug("onFailure", "" + aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}

	/**
	 * Uploads aFile as the avatar. On success the callback receives the data field of the reply.
	 */
	public void postUserAvatar(File aFile, final ResponseHandler aCallBack) {
		IHealthClient.tryPostUserAvatar(aFile, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("postUserAvatar").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					// Logged before the status check, so the data field is recorded even when the
					// server rejects the upload.
					LOGGER.method("postUserAvatar").debug("onSuccess", "data", result.getData());
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getData());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				// Logs the Throwable rather than the body, so the cause of a transport failure is
				// visible.
				LOGGER.method("tryGetPersonInfo").debug("onFailure", aThrowable);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);

	}

	/**
	 * Requests the user's family members and hands the reply's data field to the callback
	 * unchanged. The caller parses that field itself.
	 */
	public void tryGetFamilyPersons(final ResponseHandler aCallBack) {

		IHealthClient.tryGetFamilyPersons(new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("tryGetFamilyPersons").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getData());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}

				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("tryGetFamilyPersons").debug("onFailure", aThrowable);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);

	}

	/**
	 * Sends the invitation for aUserName into family aFamilyId. Success passes the data field of
	 * the reply to the callback.
	 */
	public void tryInviteFamily(long aFamilyId, String aUserName,
								final ResponseHandler aCallBack) {
		IHealthClient.tryInviteFamily(aFamilyId, aUserName,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("tryInviteFamily").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("tryInviteFamily").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * Sends a reminder with aTitle and aContent to aFamilyUserId. As in trySaveInfo, success
	 * reports an empty string.
	 */
	public void tryMindFamilyUser(String aFamilyUserId, String aTitle, String aContent,
								  final ResponseHandler aCallBack) {
		IHealthClient.tryMindFamilyUser(aFamilyUserId, aTitle, aContent,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("tryMindFamilyUser").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded("");
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("tryMindFamilyUser").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

    /**
     * Caches the profile JSON in preferences and then reports success. It is public and accepts a
     * null callback, so it can also refresh the cache without notifying anyone. jsonData must be a
     * JSON object, because both parses below expect one.
     */
    public void saveUserInfo(String jsonData, ResponseHandler aCallBack) {
        // The typed parse is needed only for the wristband version. The other fields are read from
        // the raw JSONObject by key, so a missing key yields null rather than an exception.
        PersonalInfo personalInfo = JSONObject.parseObject(jsonData, PersonalInfo.class);
        JSONObject jsonObject = JSON.parseObject(jsonData);
        // The whole JSON is kept under personalInfo, next to the single fields written below, so
        // later readers can rebuild the full profile.
        PreferenceUtils.modifyStringValueInPreferences(mContext, "personalInfo", jsonData);
        PreferenceUtils.modifyStringValueInPreferences(mContext,
                "sansui_id", jsonObject.getString("wristbandId"));
        PreferenceUtils.modifyStringValueInPreferences(mContext,
                "weight_id", jsonObject.getString("weighingScaleId"));
        PreferenceUtils.modifyStringValueInPreferences(mContext,
                "blood_pressure_id", jsonObject.getString("bloodPressureMonitorId"));
        PreferenceUtils.modifyStringValueInPreferences(mContext,
                "enterprise_name", jsonObject.getString("enterpriseName"));
        PreferenceUtils.modifyStringValueInPreferences(mContext,
                "idNo", jsonObject.getString("idNo"));
        // Unlike the keys above, this value goes through PersonalInfo and toString(), so a reply
        // without a wristband version throws here. The writes that follow, avatar_url and id, are
        // then skipped, and the caller's catch reports 0.
        PreferenceUtils.modifyStringValueInPreferences(mContext,
                "wrist_version", personalInfo.getWristBandVersion().toString());// 手环版本号
        // Backslashes become forward slashes so the path can be used as a URL. For example,
        // "upload\\a\\b.jpg" becomes "upload/a/b.jpg". A missing photoPath is stored as "".
        String avatarUrl = jsonObject.getString("photoPath") == null ? "" : jsonObject.getString("photoPath")
                .replace("\\", "/");
        PreferenceUtils.modifyStringValueInPreferences(mContext,
                "avatar_url", avatarUrl);
        // The user id is written last, after every other key.
        PreferenceUtils.modifyStringValueInPreferences(mContext,
                "id", jsonObject.getString("id"));
        // The callback receives the same jsonData that was passed in, not the parsed objects, so
        // callers parse it again if they need fields.
        if (aCallBack != null) {
            aCallBack.onRequestSucceeded(jsonData);
        }
    }

	/**
	 * 绑定企业号
	 *
	 * @param aCompanyNum
	 * @param aPassword
	 * @param aCallBack
	 */
	public void bindCompanyNum(String aCompanyNum, String aPassword,
							   final ResponseHandler aCallBack) {
		// Sends the company number and its password. Success hands the reply's data field to the
		// callback.
		IHealthClient.tryBindCompanyNum(aCompanyNum, aPassword,
				new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
                        LOGGER.method("bindCompanyNum").debug("onSuccess", aResponseString);
                        try {
                            ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
                            if(result.getStatusCode() == 1) {
                                aCallBack.onRequestSucceeded(result.getData());
                            } else {
                                aCallBack.onRequestFailed(result.getMessage());
                            }
                        } catch (Exception e) {
                            PromptUtil.show(mContext, R.string.network_abnormal);
                            aCallBack.onRequestFailed(0);
                        }
                    }

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("bindCompanyNum")
								.debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * Sends the ID number for binding. On success the callback gets the server message, not the
	 * data field, so callers read a text result.
	 */
	public void bindIDNO(String aIdno, final ResponseHandler aCallBack) {
		IHealthClient.tryBindIDNO(aIdno, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("bindIDNO").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getMessage());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("bindIDNO").debug("onFailure", "" + aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}

	/**
	 * 绑定配套设备
	 *
	 * @param aDeviceName
	 * @param aDeviceNum
	 * @param aCallBack
	 */
	public void bindDevice(DeviceName aDeviceName, String aDeviceNum,
						   final ResponseHandler aCallBack) {
		// aDeviceName picks which device type to bind, and aDeviceNum is its number. Success
		// passes the data field.
		IHealthClient.tryBindDevice(aDeviceName, aDeviceNum,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("bindDevice").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("bindDevice").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * 获取家庭分组
	 */
	public void tryFetchFamilyGroupList(final ResponseHandler aCallBack) {
		// Takes no arguments beyond the callback. The group list arrives as the reply's data
		// string, and the caller parses it.
		IHealthClient.tryFetchFamilyGroup(
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("tryFetchFamilyGroupList").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("tryFetchFamilyGroupList").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

    /**
     * Creates a family group named aName. Success passes the data field, which callers can use to
     * read what the server returns for the new group.
     */
    public void createFamilyGroup(String aName, final ResponseHandler aCallBack) {
		IHealthClient.tryCreateFamilyGroup(aName, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("createFamilyGroup").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getData());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("createFamilyGroup").debug("onFailure", "" + aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}

	/**
	 * Renames group aGroupId to aName. Success reports only an empty string, so callers must keep
	 * the new name themselves.
	 */
	public void updateFamilyGroup(long aGroupId, String aName, final ResponseHandler aCallBack) {
		IHealthClient.tryUpdateFamilyGroup(aGroupId, aName, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("updateFamilyGroup").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded("");
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("updateFamilyGroup").debug("onFailure", "" + aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}

 	/**
 	 * Lists the members of one family group. Success forwards the data field.
 	 */
 	public void tryFetchFamilyListByFamilyId(long aFamilyGroupId, final ResponseHandler aCallBack) {
        IHealthClient.tryFetchFamilyListByFamilyId(aFamilyGroupId,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
                        LOGGER.method("tryFetchFamilyListByFamilyId").debug("onSuccess", aResponseString);
                        try {
                            ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
                            if(result.getStatusCode() == 1) {
                                aCallBack.onRequestSucceeded(result.getData());
                            } else {
                                aCallBack.onRequestFailed(result.getMessage());
                            }
                        } catch (Exception e) {
                            PromptUtil.show(mContext, R.string.network_abnormal);
                            aCallBack.onRequestFailed(0);
                        }
                    }

                    @Override
                    public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
                                          Throwable aThrowable) {
                        LOGGER.method("tryFetchFamilyListByFamilyId").debug("onFailure", "" + aResponseString);
                        aCallBack.onRequestFailed(aStatusCode);
                    }
                }, mContext);
    }

	/**
	 * Lists members across all of the user's families. The reply handling is the same as
	 * tryFetchFamilyListByFamilyId.
	 */
	public void tryFetchAllFamilyPersonList(final ResponseHandler aCallBack) {
		IHealthClient.tryFetchAllFamilyPersonList(new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("tryFetchAllFamilyPersonList").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getData());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("tryFetchAllFamilyPersonList").debug("onFailure", "" + aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);

	}

	/**
	 * 获取朋友圈分组
	 */
	public void tryFetchFriendGroupList(final ResponseHandler aCallBack) {
		// Fetches the friend-circle groups. This handler and the next two also print the stack
		// trace when a reply cannot be handled.
		IHealthClient.tryFetchFriendGroup(
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("tryFetchFriendGroupList").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							// Printed before the prompt, so the exception is kept in the system
							// log as well as in the callback's 0.
							e.printStackTrace();
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("tryFetchFriendGroupList").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * Joins friend circle aGroupId. Success forwards the data field.
	 */
	public void tryAddFriendCircle(long aGroupId, final ResponseHandler aCallBack) {
		IHealthClient.tryAddFriendCircle(aGroupId,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						// The log tag here names tryFetchFriendGroupList, so log lines from this
						// request appear under that tag.
						LOGGER.method("tryFetchFriendGroupList").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("tryFetchFriendGroupList").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * Leaves friend circle aGroupId. On success the callback gets the server message, as in
	 * bindIDNO.
	 */
	public void tryQuitGroup(long aGroupId, final ResponseHandler aCallBack) {
		IHealthClient.tryQuitFriendCircle(aGroupId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("tryQuitGroup").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getMessage());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("tryQuitGroup").debug("onFailure", "" + aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}

	/**
	 * Uploads one weight value as a double. On success the callback gets the server message.
	 */
	public void tryUpLoadWeightData(double weightData, final ResponseHandler aCallBack) {
		IHealthClient.tryUpLoadWeightData(weightData, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("tryUpLoadWeightData").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getMessage());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("tryUpLoadWeightData").debug("onFailure", "" + aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}

	/**
	 * Sets aNewPassword for aUsername. On success the callback receives the status code itself,
	 * which on this branch is always 1, rather than a string.
	 */
	public void resetPassword(String aUsername, String aNewPassword, final ResponseHandler aCallBack) {
		IHealthClient.resetPassword(aUsername, aNewPassword, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("resetPassword").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getStatusCode());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString, Throwable aThrowable) {
				// This body is logged without the "" prefix, so a null body reaches the logger as
				// null.
				LOGGER.method("resetPassword").debug("onFailure", aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}

	/**
	 * Asks the server to send a verification code for aUsername. On success the callback gets the
	 * data field of the reply.
	 */
	public void sendAuthCodeByUsername(String aUsername, final ResponseHandler aCallBack) {
		IHealthClient.sendAuthCodeByUsername(aUsername, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("sendAuthCodeByUsername").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getData());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("sendAuthCodeByUsername").debug("onFailure", aResponseString);
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}

	/**
	 * Sends all five registration fields in one request. Success forwards the data field, and
	 * server rejections come back as the server's message.
	 */
	public void tryRegister(String aUsername, String aPassWord, String aPhoneNum, String aCardNum, String aCardPassword, final ResponseHandler aCallBack) {
		IHealthClient.tryRegister(aUsername, aPassWord, aPhoneNum, aCardNum, aCardPassword,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("tryRegister").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("tryRegister").debug("onFailure", aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}

				}, mContext);
	}

	/**
	 * Requests a check code for aPhoneNum. The log tag is spelled tryFeychCheckCode, so searches
	 * for this request's log lines must use that spelling.
	 */
	public void tryFetchCheckCode(String aPhoneNum, final ResponseHandler aCallBack) {
		IHealthClient.tryFetchCheckCode(aPhoneNum,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {

						LOGGER.method("tryFeychCheckCode").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString, Throwable aThrowable) {
						LOGGER.method("tryFeychCheckCode").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * Submits aPhoneNum as the new mobile number. On success the callback gets the server message.
	 */
	public void tryChangeMobile(String aPhoneNum, final ResponseHandler aCallBack) {
		IHealthClient.tryChangeMobile(aPhoneNum,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {

						LOGGER.method("tryChangeMobile").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getMessage());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString, Throwable aThrowable) {
						LOGGER.method("tryChangeMobile").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	public void quitFamilyGroup(long aFamilyGroupId, final ResponseHandler aCallBack) {
		// Leaves family group aFamilyGroupId. Success carries only an empty string.
		IHealthClient.tryQuitFamilyGroup(aFamilyGroupId,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("quitFamilyGroup").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								// Same empty-string success value as trySaveInfo,
								// tryMindFamilyUser and updateFamilyGroup.
								aCallBack.onRequestSucceeded("");
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("quitFamilyGroup").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * aBindId picks whose health-management info is fetched. Success forwards the data field, and
	 * the log tag is spelled tyeGetPersonHealthyManageInfoByUserId.
	 */
	public void tryGetPersonHealthyManageInfoByUserId(long aBindId, final ResponseHandler aCallBack) {
		IHealthClient.tryGetPersonHealthyManageInfoByUserId(aBindId,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("tyeGetPersonHealthyManageInfoByUserId").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("tyeGetPersonHealthyManageInfoByUserId").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}

	/**
	 * Fetches the health report for aBindId. It uses the same handling as the method above, with
	 * its own log tag.
	 */
	public void tryGetPersonHealthyReportByUserId(long aBindId, final ResponseHandler aCallBack) {
		IHealthClient.tryGetPersonHealthyReportByUserId(aBindId,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
						LOGGER.method("tyeGetPersonHealthyReportByUserId").debug("onSuccess", aResponseString);
						try {
							ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
							if(result.getStatusCode() == 1) {
								aCallBack.onRequestSucceeded(result.getData());
							} else {
								aCallBack.onRequestFailed(result.getMessage());
							}
						} catch (Exception e) {
							PromptUtil.show(mContext, R.string.network_abnormal);
							aCallBack.onRequestFailed(0);
						}
					}

					@Override
					public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
										  Throwable aThrowable) {
						LOGGER.method("tyeGetPersonHealthyReportByUserId").debug("onFailure", "" + aResponseString);
						aCallBack.onRequestFailed(aStatusCode);
					}
				}, mContext);
	}
}
