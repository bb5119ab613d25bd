/*
 * Shows the user's family groups in a grid and lets them open, create, rename, delete or quit a
 * group through PersonService requests. The list is fetched once the views are ready and kept in
 * mFamilyGroups. Response handlers edit that list in place and then call notifyDataSetChanged on
 * the adapter. selectedIndex is the state shared between steps. A long press sets it to the
 * pressed group, and the action sheet and dialogs read it. A value of -1 means no group is picked,
 * so the name dialog creates a group instead of renaming one.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.FamilyGroupAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.model.FamilyGroup;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.ActionSheet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的家庭组
 */
@EActivity(R.layout.activity_family_group)
public class FamilyGroupActivity extends Activity {
	private static final Logger LOGGER = Logger.getLogger(FamilyGroup.class);
	@ViewById(R.id.family_group_grid)
	protected GridView mGridView;
	/**
	 * Backing list for the grid. Each fetch replaces it with a new list, and the create, rename
	 * and quit handlers then edit that list in place.
	 */
	private List<FamilyGroup> mFamilyGroups;
	private FamilyGroupAdapter mFamilyGroupAdapter;
	private PersonService mPersonService;
	private Dialog mActionSheet;
	/**
	 * Index into mFamilyGroups of the long-pressed group, or -1 when none is picked.
	 * showCreateFamilyDialog treats -1 as create mode.
	 */
	private int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the title bar is removed before any content view is set,
		// as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Service used for the fetch, create, rename and quit requests on this screen.
		mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
		mFamilyGroups = new ArrayList<FamilyGroup>();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的家庭组");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的家庭组");
		MobclickAgent.onPause(this);
	}
	@AfterViews
	protected void init() {
		// Starting at -1 means a name dialog opened by tapping past the groups creates a new
		// group.
		selectedIndex = -1;
		getFamilyGroupList();
		mGridView.setOnItemClickListener(getOnItemClickListenner());
		mGridView.setOnItemLongClickListener(getItemLongClickListener());
	}
	/**
	 * 标题栏返回按钮
	 */
	public void onTitleBackClicked(final View view) {
		onBackPressed();
	}
	/**
	 * ActionSheet 事件
	 * @param view
	 */
	public void onActionSheetClicked(View view) {
		// Rename, delete and quit all rely on the selectedIndex set by the long press that opened
		// this sheet. Delete and quit share one dialog whose wording depends on ownership.
		switch (view.getId()) {
		case R.id.action_sheet_rename:
			showCreateFamilyDialog();
			break;
		case R.id.action_sheet_delete:
		case R.id.action_sheet_quit:
			showQuitDialog();
			break;
		default:
			break;
		}
		// The sheet is dismissed whichever button was pressed, including ids the switch ignores.
		mActionSheet.dismiss();
	}

	private void getFamilyGroupList() {
		// Without a connection the tip is shown, and no loading indicator or request is started.
		if (NetworkUtils.isConnectWithTip(this,"您未连接网络，无法获取数据")) {
			LoadingUtil.show(this);
			mPersonService.tryFetchFamilyGroupList(getResponseHandler());
		}
	}
	private ResponseHandler getResponseHandler(){
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LOGGER.method("onRequstSuccess").debug(data);
				// The old list is cleared and then replaced by the parsed array, so a new adapter
				// is built around the new list instance below.
				mFamilyGroups.clear();
				mFamilyGroups = JSONArray.parseArray(data.toString(),FamilyGroup.class);
				LOGGER.method("onRequstSuceess").debug(mFamilyGroups.size());
				mFamilyGroupAdapter = new FamilyGroupAdapter(FamilyGroupActivity.this,mFamilyGroups);
				mGridView.setAdapter(mFamilyGroupAdapter);
				LoadingUtil.dismiss();
			}

			@Override
			public void onRequestFailed(Object data) {
				LOGGER.method("getResponseHandler").debug("onRequstFailed",data);
				LoadingUtil.dismiss();
				// data is treated as a numeric code when it is an Integer. Values of 0 or more go
				// to onLoginError, and negative values show nothing. Any other type fails the
				// cast, and its text is shown as a prompt instead.
				try {
					if((Integer)data>-1){
						super.onLoginError(FamilyGroupActivity.this, data);
					}
				} catch (Exception e) {
                    PromptUtil.show(FamilyGroupActivity.this, data.toString());
				}
			}
		};
	}
	protected void showCreateFamilyDialog() {
		// The mode is fixed when the dialog is built. With selectedIndex at -1 it creates a group;
		// otherwise it renames the picked group and prefills its current name.
		final boolean isCreate = selectedIndex==-1; // 是否新建
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_rename_family_group, null);
		final TextView nameView = (TextView)view.findViewById(R.id.family_group_name);
		if (!isCreate){// 重命名
			nameView.setText(mFamilyGroups.get(selectedIndex).getGroupName());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		AlertDialog dialog = builder.setTitle(isCreate? "新家庭名称":"重命名").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameView.getText().toString();
				if (isValidateInfo(name)) {
					if (isCreate) {	//新建家庭组
						LoadingUtil.show(FamilyGroupActivity.this);
						// The name passed is null because on success the create handler takes the
						// new group from the server reply.
						mPersonService.createFamilyGroup(name, getCreateFamilyHandler(null));
					} else {	// 重命名
						// If the name is unchanged, no request is sent and the dialog simply
						// closes.
						if(!name.equals(mFamilyGroups.get(selectedIndex).getGroupName())){// 重命名
							LoadingUtil.show(FamilyGroupActivity.this);
							mPersonService.updateFamilyGroup(mFamilyGroups.get(selectedIndex).getId(),name,getCreateFamilyHandler(name));
						}
					}
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancel clears the pick, so a later tap past the groups opens the dialog in
				// create mode.
				selectedIndex = -1;
			}
		}).create();
		dialog.show();
	}
	private void showQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Owned groups get delete wording and other groups get quit wording. The same
		// quitFamilyGroup call serves both.
		builder.setTitle(mFamilyGroups.get(selectedIndex).isIsOwn()?"删除":"退出");
		builder.setMessage(mFamilyGroups.get(selectedIndex).isIsOwn()?"您确定要删除家庭组吗？":"您确定要退出家庭组吗？");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoadingUtil.show(FamilyGroupActivity.this);
				mPersonService.quitFamilyGroup(mFamilyGroups.get(selectedIndex).getId(),new ResponseHandler(){
					@Override
					public void onRequestSucceeded(Object data) {
						LOGGER.method("getQuitFamilyHandler").debug(data);
						LoadingUtil.dismiss();
						// Removes the entry at the index picked by the long press, refreshes the
						// grid, then clears the pick.
						mFamilyGroups.remove(selectedIndex);
						mFamilyGroupAdapter.notifyDataSetChanged();
						selectedIndex = -1;
					}
					@Override
					public void onRequestFailed(Object data) {
						selectedIndex = -1;
						LOGGER.method("getQuitFamilyHandler").debug("onRequstFailed",data);
						LoadingUtil.dismiss();
						try {
							// Same error handling as the list fetch: Integer codes of 0 or more go
							// to onLoginError, and other data is shown as text.
							if((Integer)data>-1){
								super.onLoginError(FamilyGroupActivity.this, data);
							}
						} catch (Exception e) {
		                    PromptUtil.show(FamilyGroupActivity.this, data.toString());
						}
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	protected ResponseHandler getCreateFamilyHandler(final String name) {
		// isCreate is captured when the handler is made, so the branch taken on success matches
		// the kind of request that was sent.
		final boolean isCreate = selectedIndex==-1;
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LOGGER.method("getCreateFamilyHandler").debug(data);
				LoadingUtil.dismiss();
				if (isCreate) {
					// The server reply is parsed as the new FamilyGroup and appended, so it
					// appears as the last group in the grid.
					mFamilyGroups.add(JSON.parseObject(data.toString(), FamilyGroup.class));
					mFamilyGroupAdapter.notifyDataSetChanged();
					PromptUtil.show(FamilyGroupActivity.this, "创建家庭组成功");
				} else {
					// Only the local name is changed here. The same name string was sent to
					// updateFamilyGroup.
					mFamilyGroups.get(selectedIndex).setGroupName(name);
					mFamilyGroupAdapter.notifyDataSetChanged();
					selectedIndex = -1;
				}
			}
			@Override
			public void onRequestFailed(Object data) {
				selectedIndex = -1;
				LOGGER.method("getCreateFamilyHandler").debug("onRequstFailed",data);
				LoadingUtil.dismiss();
				try {
					if((Integer)data>-1){
						super.onLoginError(FamilyGroupActivity.this, data);
					}
				} catch (Exception e) {
                    PromptUtil.show(FamilyGroupActivity.this, data.toString());
				}
			}
		};
	}
	/** 检测家庭组名称是否有效 */
	private boolean isValidateInfo(String name) {
		String tip = "";
		boolean mIsCanLogin = true;
		// Only an empty name is rejected. An empty input shows the tip and returns false; any
		// other text returns true.
		if (name.isEmpty()) {
			tip = "家庭组名称不能为空";
			mIsCanLogin = false;
		}
		if (!tip.isEmpty()) {
            PromptUtil.show(this, tip);
		}
		return mIsCanLogin;
	}

	private AdapterView.OnItemClickListener getOnItemClickListenner() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				if (NetworkUtils.isConnectWithTip(FamilyGroupActivity.this, "请链接网络后再试")) {
					// Positions at or past the group count are not groups, so they open the create
					// dialog. For example, with 3 groups, tapping position 3 creates a group.
					if(position<mFamilyGroups.size()){
						// Opens FamilyActivity_ for the tapped group, passing its name and id as
						// extras.
						Intent intent = new Intent(FamilyGroupActivity.this, FamilyActivity_.class);
						intent.putExtra("familyName", mFamilyGroups.get(position).getGroupName());
						intent.putExtra("familyId", mFamilyGroups.get(position).getId());
						startActivity(intent);
					} else {
						selectedIndex = -1;
						showCreateFamilyDialog();
					}
				}
			}
			
		};
	}
	private AdapterView.OnItemLongClickListener getItemLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				if (NetworkUtils.isConnectWithTip(FamilyGroupActivity.this, "请链接网络后再试")) {
					if(position<mFamilyGroups.size()){
						// Records the pick that the action sheet buttons and the dialogs read
						// later.
						selectedIndex = position;
						// The sheet layout depends on whether the user owns the pressed group.
						mActionSheet = ActionSheet.showSheet(FamilyGroupActivity.this, mFamilyGroups.get(position).isIsOwn()?R.layout.actionsheet_family_group:R.layout.actionsheet_family_group_quit, 
								null, null);
					} else {
						selectedIndex = -1;
						showCreateFamilyDialog();
					}
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
			
		};
	}
}
