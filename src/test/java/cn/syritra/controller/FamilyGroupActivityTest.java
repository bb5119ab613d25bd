/*
 * Works the family-group grid by tapping the add cell or long-pressing a group for its action
 * sheet, then answering the titled alert dialog that follows. The grid field is shared, so
 * openGroups must run before longPress or answer. Reopening rereads the groups from the server,
 * which shows whether a change was stored.
 */
package cn.syritra.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Family groups: creating, renaming, deleting and leaving them. */
public class FamilyGroupActivityTest extends LoggedInTest {

	private GridView grid;

	private void openGroups() throws Exception {
		FamilyGroupActivity_ screen = Robolectric.buildActivity(FamilyGroupActivity_.class).setup().get();
		grid = (GridView) screen.findViewById(R.id.family_group_grid);
		Backend.idleUntil(() -> grid.getAdapter() != null);
	}

	private void longPress(int position, int button) {
		// Calls the long-click listener directly with a null view, passing the position as the id
		// too.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Answers the dialog showing now, after checking its title; name goes into its text field, if any. */
	private void answer(String title, String name, int button) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		if (name != null) {
			((TextView) dialog.findViewById(R.id.family_group_name)).setText(name);
		}
		// The cell count and first cell are saved before the click, so the wait can tell when the
		// grid has changed.
		int cells = grid.getAdapter().getCount();
		String first = row(grid, 0);
		dialog.getButton(button).performClick();
		// Only a confirm changes the grid, so a cancel ends the wait at once. A rename keeps the
		// count but changes cell 0's text, while a create or delete changes the count.
		Backend.idleUntil(() -> button != DialogInterface.BUTTON_POSITIVE
				|| grid.getAdapter().getCount() != cells || !row(grid, 0).equals(first));
	}

	@Test
	public void createRenameAndDeleteAGroup() throws Exception {
		openGroups();
		// With no groups yet, cell 0 is the add cell; groups come before it.
		tap(grid, 0);
		answer("新家庭名称", "我家", DialogInterface.BUTTON_POSITIVE);
		assertEquals("我家|", row(grid, 0));

		longPress(0, R.id.action_sheet_rename);
		answer("重命名", "张家", DialogInterface.BUTTON_POSITIVE);
		openGroups();
		assertEquals("张家|", row(grid, 0));

		longPress(0, R.id.action_sheet_delete);
		answer("删除", null, DialogInterface.BUTTON_POSITIVE);
		openGroups();
		// One cell left means only the add cell remains.
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** After a cancelled delete the add cell still makes a new group rather than renaming the old one. */
	@Test
	public void theAddCellAlwaysCreates() throws Exception {
		familyWithLiFang();
		openGroups();
		longPress(0, R.id.action_sheet_delete);
		answer("删除", null, DialogInterface.BUTTON_NEGATIVE);
		tap(grid, 1);
		answer("新家庭名称", "公司", DialogInterface.BUTTON_POSITIVE);
		assertEquals("我家|", row(grid, 0));
		assertEquals("公司|", row(grid, 1));
	}

	@Test
	public void aMemberLeavesTheGroup() throws Exception {
		familyWithLiFang();
		// Logging in as demo02 makes the groups screen show that user's membership, so quitting
		// leaves only the add cell.
		await(h -> app().getLoginService(null).tryLogin("demo02", "123456", h));
		openGroups();
		longPress(0, R.id.action_sheet_quit);
		answer("退出", null, DialogInterface.BUTTON_POSITIVE);
		openGroups();
		assertEquals(1, grid.getAdapter().getCount());
	}
}
