/*
 * Exercises the hospital record detail screen as reached from the manage screen's records list:
 * creating a record through the name editor and the date picker, attaching a picture, reopening
 * it, deleting it, and refusing a record with no hospital name. openRecords sets manage and
 * records, which the first two tests return to afterwards. save clicks save and waits for the
 * toast that follows.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.model.HospitalRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Adding, changing and deleting a hospital record, with its pictures. */
public class HospitalRecordDetalActivityTest extends LoggedInTest {

	/**
	 * Set by openRecords; the detail screens hand control back to this activity through returnTo.
	 */
	private HealthManageActivity_ manage;
	private ListView records;

	private void openRecords() throws Exception {
		manage = Robolectric.buildActivity(HealthManageActivity_.class).setup().get();
		manage.findViewById(R.id.manage_account_report).performClick();
		records = (ListView) manage.findViewById(R.id.healthy_manage_report_list);
		// Waits until the records list holds more than two rows before any row is read or tapped.
		Backend.idleUntil(() -> records.getAdapter().getCount() > 2);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void save(Activity screen) throws Exception {
		screen.findViewById(R.id.hospital_record_save).performClick();
		// The count is taken after the click, and the wait ends when a further toast appears.
		int toasts = ShadowToast.shownToastCount();
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void addingARecordFromTheAddButton() throws Exception {
		openRecords();
		manage.findViewById(R.id.healty_manage_title_add).performClick();
		HospitalRecordDetalActivity_ record = open(manage);
		assertEquals("新增就医记录", text(record, R.id.hospital_record_title_tv));

		record.findViewById(R.id.hospital_record_name_layout).performClick();
		// The hospital name is typed on its own editing screen and carried back to the record with
		// returnTo.
		EditNameActivity_ edit = open(record);
		((EditText) edit.findViewById(R.id.edit_name_et)).setText("协和医院");
		edit.findViewById(R.id.edit_name_save).performClick();
		returnTo(record, edit);
		record.findViewById(R.id.hospital_record_date_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 2 is March and the record reads 2024-03-20.
		picker.updateDate(2024, 2, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.idleUntil(() -> text(record, R.id.hospital_record_date_tv).length() > 0);
		((EditText) record.findViewById(R.id.hospital_record_medical_et)).setText("发热");
		save(record);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		returnTo(manage, record);
		// After returning, the new record takes row 1, where the kiosk record stood before.
		Backend.idleUntil(() -> row(records, 1).contains("协和医院"));
		assertEquals("协和医院|2024-03-20|就医记录|", row(records, 1));
	}

	@Test
	public void picturesGoWithTheRecordAndDeletingRemovesIt() throws Exception {
		HospitalRecord saved = new HospitalRecord();
		saved.setHospitalName("协和医院");
		saved.setDate("2024-03-20");
		// The record is stored through the service before the screen opens, so it is already in
		// the list at row 1.
		await(h -> app().getHealthRecordService(app()).tryUpdateHospitalRecord(saved, true, h));
		openRecords();
		tap(records, 1);
		// peek leaves the intent queued, and the same intent opens the record a second time
		// further down.
		Intent opened = shadowOf(manage).peekNextStartedActivity();
		HospitalRecordDetalActivity_ record = open(opened);
		Backend.idleUntil(() -> text(record, R.id.hospital_record_date_tv).equals("2024-03-20"));

		record.findViewById(R.id.hospital_record_add_image).performClick();
		// The picker's result is delivered by hand with a PNG file URI, which adds one picture to
		// the images row.
		shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png())));
		ViewGroup images = (ViewGroup) record.findViewById(R.id.hospital_record_images_ll);
		assertEquals(1, images.getChildCount());
		save(record);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Opened again from the saved intent, the screen loads the stored picture from the
		// backend.
		HospitalRecordDetalActivity_ again = open(opened);
		ViewGroup shown = (ViewGroup) again.findViewById(R.id.hospital_record_images_ll);
		Backend.idleUntil(() -> shown.getChildCount() > 0);
		assertEquals(1, shown.getChildCount());
		again.findViewById(R.id.hospital_record_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete ends with the detail screen finishing.
		Backend.idleUntil(again::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		returnTo(manage, again);
		Backend.idleUntil(() -> !row(records, 1).contains("协和医院"));
		// With the record gone, the kiosk record is back at row 1.
		assertEquals("健康小屋检测|2024-03-01|健康小屋|", row(records, 1));
	}

	@Test
	public void aRecordWithoutHospitalIsNotSaved() throws Exception {
		// Built with no intent, the screen is a new record, so the delete button is hidden.
		HospitalRecordDetalActivity_ record = Robolectric.buildActivity(HospitalRecordDetalActivity_.class).setup().get();
		assertEquals(View.GONE, record.findViewById(R.id.hospital_record_delete).getVisibility());
		save(record);
		assertEquals("请输入医院名称", ShadowToast.getTextOfLatestToast());
		// The missing-name check keeps the screen open.
		assertFalse(record.isFinishing());
	}
}
