/*
 * Creates a family group through persons() and opens it from the group grid. It then invites
 * members by phone through the add-member action sheet and its dialog. Each invite waits for a new
 * toast, so the server's reply has been handled before the next step begins.
 */
package cn.syritra.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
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
import cn.syritra.ServerRecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A family group's members and inviting by phone. */
public class FamilyActivityTest extends LoggedInTest {

	private FamilyActivity_ openGroup() throws Exception {
		// The group is created before the grid opens, so the grid's first cell is this group.
		await(h -> persons().createFamilyGroup("我家", h));
		FamilyGroupActivity_ groups = Robolectric.buildActivity(FamilyGroupActivity_.class).setup().get();
		GridView grid = (GridView) groups.findViewById(R.id.family_group_grid);
		Backend.idleUntil(() -> grid.getAdapter() != null);
		tap(grid, 0);
		return open(groups);
	}

	private void invite(FamilyActivity_ screen, String phone) throws Exception {
		screen.findViewById(R.id.add_friend_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_invite_phone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.invite_family_phone)).setText(phone);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The count is read after the click, but the reply arrives asynchronously. A higher count
		// therefore means this invite's toast, not an earlier one.
		int toasts = ShadowToast.shownToastCount();
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void invitingByPhoneAddsTheMember() throws Exception {
		// Registers user 00005 with phone 13900000005, so the first invite finds an account whose
		// name has no pinyin letter.
		ServerRecords.post(backend, "demo01", "sendMobileAuthCode.do", "mobile=13900000005");
		ServerRecords.post(backend, "demo01", "register.do", "username=00005&password=123456&mobile=13900000005");
		FamilyActivity_ screen = openGroup();
		assertEquals("我家", ((TextView) screen.findViewById(R.id.family_title)).getText());
		invite(screen, "13900000005");
		// The second number belongs to a seed user, shown below as 李芳.
		invite(screen, "13800000002");
		assertEquals("成功邀请13800000002加入您的家庭组", ShadowToast.getTextOfLatestToast());
		ListView members = (ListView) screen.findViewById(R.id.family_list_view);
		// names without a pinyin letter come last
		assertEquals("L|李芳|女|", row(members, 0));
		// The surname of 李芳 gives the index letter L, while 00005 falls under #.
		assertEquals("#|00005||", row(members, 1));
	}

	@Test
	public void invitingAnUnknownUserClosesTheScreenWithTheServersMessage() throws Exception {
		FamilyActivity_ screen = openGroup();
		// An unknown number must surface the server's message as a toast and finish the screen.
		invite(screen, "13900000000");
		assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
