/*
 * Shows one hospital visit record, lets the user edit its hospital name, date, condition and
 * diagnosis, and saves or deletes it through the health record service. init reads the record id
 * from the intent, and for an existing record loadRecord fills the fields and appends one
 * thumbnail per server image. Images picked from the gallery are shown at once and held in
 * mNewImages. On save the record is sent first, and only after that succeeds are the pending
 * images uploaded under the record id. Every request handles failure through RecordHandler, and
 * every successful save or delete ends in onSaved, which sets the result and closes the screen.
 */
package cn.syritra.controller;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.model.HospitalRecord;
import cn.syritra.service.HealthRecordService;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.CommonUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.DensityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * <p>
 * 就医记录：查看、新增、修改、删除，并可上传图片
 * </p>
 * Started for request 1011 with an optional long "recordId"; without it a new record is added.
 * Saving or deleting returns RESULT_HOSPITALRECORD (2011).
 */
@EActivity(R.layout.activity_hospital_record_detail)
public class HospitalRecordDetalActivity extends TakePhotoActivity {

	/** 一次最多选择的图片数 */
	private static final int MAX_PICK_IMAGES = 9;

	@ViewById(R.id.hospital_record_title_tv)
	protected TextView mTitleView;
	/** 医院名称 */
	@ViewById(R.id.hospital_record_name_tv)
	protected TextView mNameView;
	/** 就诊日期 */
	@ViewById(R.id.hospital_record_date_tv)
	protected TextView mDateView;
	/** 病情描述 */
	@ViewById(R.id.hospital_record_medical_et)
	protected EditText mMedicalView;
	/** 诊断结果 */
	@ViewById(R.id.hospital_record_result_et)
	protected EditText mResultView;
	/** 图片 */
	@ViewById(R.id.hospital_record_images_ll)
	protected LinearLayout mImagesLayout;
	/**
	 * Hidden while a new record is being added; only an existing record can take images.
	 */
	@ViewById(R.id.hospital_record_add_image)
	protected View mAddImageView;
	/**
	 * Shown only for an existing record, since a new one has nothing on the server to delete.
	 */
	@ViewById(R.id.hospital_record_delete)
	protected View mDeleteView;

	/**
	 * Handles the get, add or update, delete and image upload requests; all of its callbacks are
	 * RecordHandler subclasses.
	 */
	private HealthRecordService mHealthRecordService;
	/**
	 * Loads the record's server images into the thumbnails made by addImageView.
	 */
	private ImageLoaderService mImageLoaderService;
	/**
	 * 记录id，新增时为-1
	 */
	private long mRecordId = -1;
	/**
	 * 选择的图片，保存记录后上传
	 */
	private final Map<Object, File> mNewImages = new LinkedHashMap<Object, File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before a content view is set, and the layout
		// named in @EActivity is set after this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHealthRecordService = ActivityUtil.getApplication(this).getHealthRecordService(this);
		// Both services are fetched here so they exist before init, the @AfterViews method, runs
		// and may call loadRecord.
		mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
	}

	@AfterViews
	protected void init() {
		// -1 is both the default and the marker of a new record, so a missing extra opens the add
		// form.
		mRecordId = getIntent().getLongExtra("recordId", -1);
		if (mRecordId == -1) {
			mTitleView.setText("新增就医记录");
			// A new record has nothing to delete yet.
			mDeleteView.setVisibility(View.GONE);
			// Images are uploaded under the record's id, and saving a new record does not hand
			// its id back, so images are added once the record exists.
			mAddImageView.setVisibility(View.GONE);
		} else {
			mTitleView.setText("就医记录");
			loadRecord();
		}
	}

	private void loadRecord() {
		// The loading dialog stays up until the success branch below or
		// RecordHandler.onRequestFailed dismisses it.
		LoadingUtil.show(this);
		mHealthRecordService.tryGetHospitalRecord(String.valueOf(mRecordId), new RecordHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LoadingUtil.dismiss();
				// The response text is parsed into a HospitalRecord, and its fields overwrite
				// whatever the views held.
				HospitalRecord record = JSON.parseObject(data.toString(), HospitalRecord.class);
				mNameView.setText(record.getHospitalName());
				mDateView.setText(record.getDate());
				mMedicalView.setText(record.getMedical());
				mResultView.setText(record.getResult());
				if (record.getImages() != null) {
					// 图片为服务器上的相对路径
					for (String image : record.getImages()) {
						// A new ImageView is appended for each image before its load starts, so
						// thumbnails keep the server's order; news_default is the placeholder
						// while loading or on failure.
						mImageLoaderService.displayImage(IHealthClient.getBaseUrlWithoutMobileapi() + image,
								addImageView(), mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.news_default), null);
					}
				}
			}
		});
	}

	@Click(R.id.hospital_record_back)
	protected void onBackClicked() {
		finish();
	}

	/**
	 * 医院名称在EditNameActivity中编辑
	 */
	@Click(R.id.hospital_record_name_layout)
	protected void onNameClicked() {
		Intent intent = new Intent(this, EditNameActivity_.class);
		intent.putExtra("title", "医院名称");
		// The current name goes out under "userName", and onActivityResult reads the edited name
		// back under the same key.
		intent.putExtra("userName", mNameView.getText().toString());
		startActivityForResult(intent, ActivityUtil.REQUEST_EDITNAME);
	}

	@Click(R.id.hospital_record_date_layout)
	protected void onDateClicked() {
		// Starts from the date shown, or from today when none is set.
		Calendar calendar = Calendar.getInstance();
		String date = mDateView.getText().toString();
		if (!date.isEmpty()) {
			// The shown text is parsed with "yyyy-MM-dd", so any date put in mDateView, by the
			// picker or by loadRecord, must follow that pattern for the dialog to start on it.
			calendar.setTime(DateUtils.ConvertStringToDate("yyyy-MM-dd", date));
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar chosen = Calendar.getInstance();
				// DatePicker months are 0-based, like Calendar's, so they pass straight through;
				// the time of day stays at the current time.
				chosen.set(year, month, dayOfMonth);
				mDateView.setText(DateUtils.formatDate(chosen.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Click(R.id.hospital_record_add_image)
	protected void onAddImageClicked() {
		getTakePhoto().setOptions(0, 0, true);
		// Asks the TakePhoto picker for up to MAX_PICK_IMAGES images; the chosen files come back
		// in takeSuccess.
		getTakePhoto().onPickFromGallery(MAX_PICK_IMAGES, false);
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		for (TImage image : result.getImages()) {
			String path = image.getCompressPath();
			// The compressed path is the key, so the map keeps one file per distinct path, in pick
			// order.
			mNewImages.put(path, new File(path));
			// Each pick is shown at once from the local file, ahead of any upload.
			addImageView().setImageBitmap(CommonUtil.getBitmapInLocal(path));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker's own results go on to TakePhoto here.
		super.onActivityResult(requestCode, resultCode, data);
		// The name changes only when both codes match, so a cancelled edit leaves the shown name
		// as it was.
		if (requestCode == ActivityUtil.REQUEST_EDITNAME && resultCode == ActivityUtil.RESULT_EDITNAME) {
			mNameView.setText(data.getStringExtra("userName"));
		}
	}

	@Click(R.id.hospital_record_save)
	protected void onSaveClicked() {
		// With no connection the method stops before the loading dialog is shown.
		if (!NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
			return;
		}
		HospitalRecord record = new HospitalRecord();
		// A new record is sent with id -1, and the flag below tells the service to add rather than
		// update.
		record.setId(mRecordId);
		record.setHospitalName(mNameView.getText().toString().trim());
		// The date is not trimmed because only the date picker or loadRecord writes it.
		record.setDate(mDateView.getText().toString());
		record.setMedical(mMedicalView.getText().toString().trim());
		record.setResult(mResultView.getText().toString().trim());
		LoadingUtil.show(this);
		mHealthRecordService.tryUpdateHospitalRecord(record, mRecordId == -1, new RecordHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				// With no pending images the save is done; otherwise the loading dialog stays up
				// through the upload.
				if (mNewImages.isEmpty()) {
					onSaved("保存成功");
				} else {
					uploadImages();
				}
			}
		});
	}

	private void uploadImages() {
		// Uses mRecordId, which is never -1 here, because the add-image button is hidden for new
		// records.
		mHealthRecordService.postHospitalRecordImages(mNewImages, mRecordId, new RecordHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				onSaved("保存成功");
			}
		});
	}

	@Click(R.id.hospital_record_delete)
	protected void onDeleteClicked() {
		new AlertDialog.Builder(this).setTitle("删除记录").setMessage("确定要删除这条就医记录吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's own context is not an activity, so the loading dialog is
						// given the outer activity.
						LoadingUtil.show(HospitalRecordDetalActivity.this);
						mHealthRecordService.tryDeleteHospitalRecord(mRecordId, new RecordHandler() {
							@Override
							public void onRequestSucceeded(Object data) {
								onSaved("删除成功");
							}
						});
					}
				}).show();
	}

	/**
	 * The record list reloads on any result of request 1011.
	 */
	private void onSaved(String tip) {
		// Dismisses the loading dialog still open from the save, upload or delete request.
		LoadingUtil.dismiss();
		PromptUtil.show(this, tip);
		// Finishing with this result code tells the caller that the record changed.
		setResult(ActivityUtil.RESULT_HOSPITALRECORD);
		finish();
	}

	private ImageView addImageView() {
		ImageView imageView = new ImageView(this);
		// Thumbnails are 80dp squares with an 8dp gap on the right, cropped to fill the square.
		int size = DensityUtil.dip2px(this, 80);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = DensityUtil.dip2px(this, 8);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Appended at the end of the strip, so the display order is the order of the calls.
		mImagesLayout.addView(imageView, params);
		return imageView;
	}

	/**
	 * 请求失败：401时退出登录，其他错误提示服务器的信息
	 */
	private class RecordHandler extends ResponseHandler {
		@Override
		public void onRequestFailed(Object data) {
			// Dismissed first so that a failure in any of the four requests closes the loading
			// dialog.
			LoadingUtil.dismiss();
			try {
				// An Integer code above -1 goes to onLoginError, and a negative one shows nothing;
				// any other payload fails the cast, so a message string from the server lands in
				// the catch and is shown as a prompt.
				if ((Integer) data > -1) {
					onLoginError(HospitalRecordDetalActivity.this, data);
				}
			} catch (Exception e) {
				PromptUtil.show(HospitalRecordDetalActivity.this, data.toString());
			}
		}
	}
}
