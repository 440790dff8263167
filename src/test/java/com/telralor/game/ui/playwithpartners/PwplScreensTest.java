/*
 * Exercises the play-with-partners screens hosted in CommonFragmentActivity: the launcher grid and
 * login, the game verdict list, the top-level and other-game applications, price publishing and
 * the supported-region list. The activity field holds the host opened by open, and top, view and
 * click always act on its last non-hidden fragment. A test therefore moves between screens by
 * waiting for top to change type. Screens started for a result are either built from the captured
 * intent and run, or skipped, with answer feeding a result straight into the host's
 * onActivityResult. The checks read the backend's seller records through seller.
 */
package com.telralor.game.ui.playwithpartners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.BackendTest;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.worker.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

public class PwplScreensTest extends BackendTest
{
	/**
	 * Set by open(Class) or directly by the launcher test; every view helper reads it, so each
	 * test works with one host at a time.
	 */
	private CommonFragmentActivity activity;

	private CommonFragmentActivity open(Intent intent) {
		return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
	}

	private void open(Class<?> fragment) {
		Application app = RuntimeEnvironment.getApplication();
		// The fragment to show is passed by class name in EXTRA_FRAGMENT, the same extra the
		// launcher test reads from the next started intent.
		activity = open(new Intent(app, CommonFragmentActivity.class).putExtra(CommonFragmentActivity.EXTRA_FRAGMENT, fragment.getName()));
	}

	/** The screen on top. */
	private Fragment top() {
		Fragment shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Later fragments in the manager's list override earlier ones, so the result is the
			// last one not hidden, or null when there are none.
			shown = f.isHidden() ? shown : f;
		}
		return shown;
	}

	private void waitForScreen(Class<?> screen) throws Exception {
		waitFor(() -> screen.isInstance(top()));
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		// The cast is unchecked, so a wrong type for the id fails only where the caller uses the
		// result; a null top() throws here.
		return (T) top().getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private void setText(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private ListView list(int id, int count) throws Exception {
		ListView list = view(id);
		// Waits until the adapter is set and holds exactly count rows, so callers see the list
		// after its data has loaded rather than an empty or partial state.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// A fresh row view is built from the adapter, so the item listener gets a real view even
		// when the list has never been laid out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The verdict screen's games, one tapped. */
	private void openGame(int position) throws Exception {
		open(VerdictAuthGameFragment.class);
		// The wzry game state must reach 1 before the list is read; the list must then hold four
		// games, and position picks one of them.
		waitFor(() -> GameApp.getInstance(null).getGameState("wzry") == 1);
		clickItem(list(R.id.listviewAuthGame, 4), position);
	}

	/** Taps the picture view and answers with a new picture, as PictureSelectFragment does. */
	private void pickPicture(String name, int size) throws Exception {
		click(R.id.iv_upPicture);
		// The picker itself is not run. The result carries the path of a newly written file under
		// SelectPicKey, the same key the picker sets in the top-level test.
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().putExtra("SelectPicKey", picture(name, size).getPath()));
	}

	/** Answers the request as the started screen would. */
	private void answer(IntentForResult request, int resultCode, Intent data) {
		// onActivityResult is protected on Activity, so it is called by reflection, with the
		// request code captured when the screen was started.
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult", ClassParameter.from(int.class, request.requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
	}

	private static File picture(String name, int size) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Writes size zero bytes, replacing any earlier file of that name, so the file's size is
		// exactly what the upload size check sees.
		return Files.write(new File(dir, name).toPath(), new byte[size]).toFile();
	}

	private static JSONObject seller(String account) throws Exception {
		return state().getJSONObject("pwpl_sellers").getJSONObject(account);
	}

	@Test
	public void launcherTileAsksLoginThenOpensVerdict() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's own launch intent opens the host on its default screen, the grid of two tiles.
		activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		GridView grid = activity.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).performClick();
		// With no login yet, the first tile starts LoginActivity for a result instead of the
		// verdict screen.
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((TextView) screen.findViewById(R.id.login_account)).setText("worker01");
		((TextView) screen.findViewById(R.id.login_password)).setText("bad");
		screen.findViewById(R.id.login_btn).performClick();
		waitForToast("密码错误");
		// A wrong password toasts and keeps the login screen open; only the right one finishes it.
		assertFalse(screen.isFinishing());
		((TextView) screen.findViewById(R.id.login_password)).setText("123456");
		screen.findViewById(R.id.login_btn).performClick();
		waitFor(screen::isFinishing);

		// The login's result code is passed back to the host, which then starts the verdict screen
		// as a plain activity.
		answer(login, shadowOf(screen).getResultCode(), null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VerdictAuthGameFragment.class.getName(), next.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
	}

	@Test
	public void verdictListsAuthStatesAndRoutesTaps() throws Exception {
		login("worker01", "123456");
		// a later application puts a record after lol's rejected one
		new URL(HttpRequest.SERVER_URL + "/Pwpl/commit_apply_seller?game=pubg").openStream().close();
		open(VerdictAuthGameFragment.class);
		ListView games = list(R.id.listviewAuthGame, 4);
		// The notice text loads apart from the list, so it has its own wait.
		waitFor(() -> ((TextView) activity.findViewById(R.id.tv_attention)).getText().toString().startsWith("认证须知"));
		View lol = games.getAdapter().getView(1, null, games);
		// Despite the later record, lol's row still shows its rejection reason as its state.
		assertEquals("英雄联盟 截图不清晰", text(lol, R.id.tv_gameName) + " " + text(lol, R.id.tv_authState));
		clickItem(games, 0);
		// An approved game only toasts, while the rejected one in row 1 opens its application
		// screen.
		assertEquals("已认证成功！", ShadowToast.getTextOfLatestToast());
		clickItem(games, 1);
		waitForScreen(ApplyOtherGameOneFragment.class);
	}

	@Test
	public void topLevelApplicationUploadsAndGoesUnderReview() throws Exception {
		login("worker02", "123456");
		openGame(0);
		waitForScreen(ApplyTopLevelFragment.class);
		click(R.id.tv_applyNext);
		// Next is refused while the name or ID number is empty: it shows a toast and the screen
		// doesn't change.
		assertEquals("姓名或身份证不能为空", ShadowToast.getTextOfLatestToast());
		setText(R.id.et_realName, "李四");
		setText(R.id.et_realID, "110101199202022345");

		File file = picture("id.png", 100);
		click(R.id.iv_upPicture);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		CommonFragmentActivity picker = open(pick.intent);
		ListView pictures = picker.findViewById(R.id.lv_pictures);
		// The picture just written is expected as the picker's last row. Picking it finishes the
		// picker with the path under SelectPicKey.
		clickItem(pictures, pictures.getAdapter().getCount() - 1);
		assertTrue(picker.isFinishing());
		assertEquals(file.getPath(), shadowOf(picker).getResultIntent().getStringExtra("SelectPicKey"));
		answer(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		click(R.id.tv_applyNext);
		waitForScreen(ApplyTopLevelTwoFragment.class);
		click(R.id.tv_applyNext);
		waitForScreen(ApplyTopLevelFourthFragment.class);
		// The top-level application is stored under wow: auth_state becomes 1, and real_info keeps
		// only the file's name, not its path.
		JSONObject seller = seller("worker02");
		assertEquals("110101199202022345 id.png", seller.getJSONObject("real_info").getString("idcard") + " "
				+ seller.getJSONObject("real_info").getString("picture"));
		assertEquals(1, seller.getJSONObject("auth").getJSONObject("wow").getInt("auth_state"));
		click(R.id.tv_applyNext);
		// Next on the last screen finishes the host.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherGameApplicationSendsRegionStrengthAndIntroduction() throws Exception {
		login("worker01", "123456");
		openGame(1);
		waitForScreen(ApplyOtherGameOneFragment.class);
		// Region and strength come from the backend and fill in later. For this game the server
		// row is shown, with two suggestions.
		waitFor(() -> "电信一区 王者".equals(((TextView) view(R.id.et_chooseRegion)).getText() + " " + ((TextView) view(R.id.et_chooseStrenth)).getText()));
		assertEquals(View.VISIBLE, view(R.id.ll_severs).getVisibility());
		assertEquals(2, ((AutoCompleteTextView) view(R.id.et_chooseSevers)).getAdapter().getCount());
		setText(R.id.et_chooseSevers, "艾欧尼亚");
		pickPicture("shot.png", 100);
		click(R.id.tv_applyNext);
		waitForScreen(ApplyOtherGameTwoFragment.class);

		for (int id : new int[] {R.id.tv_expert1, R.id.tv_expert2, R.id.tv_expert3, R.id.tv_expert4}) {
			// All four strength tags are tapped, but the fourth stays without a tag, and the saved
			// skill lists only the first three.
			click(id);
		}
		assertEquals(null, view(R.id.tv_expert4).getTag());
		setText(R.id.ed_hero, "亚索");
		// 201 characters, one past the 200 limit: the toast shows, and lol's auth_state stays 2,
		// so nothing was sent.
		setText(R.id.ed_pubgIntroduce, new String(new char[201]).replace('\0', '好'));
		click(R.id.tv_applyNext);
		waitForToast("陪玩介绍不能超过200字");
		assertEquals(2, seller("worker01").getJSONObject("auth").getJSONObject("lol").getInt("auth_state"));
		setText(R.id.ed_pubgIntroduce, "稳定上分");
		click(R.id.tv_applyNext);
		waitForScreen(ApplyOherGameThirdFragment.class);
		// The application reaches the backend after the third screen shows, so the test waits
		// until its introduce field exists.
		waitFor(() -> seller("worker01").getJSONObject("applications").getJSONObject("lol").has("introduce"));
		JSONObject apply = seller("worker01").getJSONObject("applications").getJSONObject("lol");
		assertEquals("电信一区 艾欧尼亚 王者 shot.png 上分,陪练,娱乐 亚索 稳定上分", apply.getString("region") + " " + apply.getString("server") + " "
				+ apply.getString("") + " " + apply.getString("file") + " " + apply.getString("skill") + " " + apply.getString("hero") + " " + apply.getString("introduce"));
		// auth_state moves from 2 to 1 once the application is stored.
		assertEquals(1, seller("worker01").getJSONObject("auth").getJSONObject("lol").getInt("auth_state"));
		click(R.id.tv_applyNext);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void osGameAsksOsInsteadOfServer() throws Exception {
		login("worker01", "123456");
		openGame(3);
		waitForScreen(ApplyOtherGameOneFragment.class);
		// Unlike the game at position 1, this one shows the OS row and hides the server row.
		assertEquals(View.VISIBLE, view(R.id.ll_game_os).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_severs).getVisibility());
	}

	@Test
	public void uploadOverTheSizeLimitIsRefused() throws Exception {
		login("worker01", "123456");
		openGame(1);
		waitForScreen(ApplyOtherGameOneFragment.class);
		waitFor(() -> ((TextView) view(R.id.et_chooseStrenth)).getText().length() > 0);
		setText(R.id.et_chooseSevers, "艾欧尼亚");
		// A file of 900 * 1024 bytes, against the 800K limit: Next shows the toast and the screen
		// stays on the first step.
		pickPicture("big.png", 900 * 1024);
		click(R.id.tv_applyNext);
		assertEquals("图片不能超过800K", ShadowToast.getTextOfLatestToast());
		assertTrue(top() instanceof ApplyOtherGameOneFragment);
	}

	@Test
	public void publishStoresEditedPriceAndSwitch() throws Exception {
		login("worker01", "123456");
		open(PublishPwSettingPriceFragment.class);
		ListView prices = list(R.id.lv_PlayPriceSetting, 1);
		waitFor(() -> view(R.id.cl_release).getVisibility() == View.VISIBLE);
		// A ListView creates its child views only during layout, so it is laid out by hand before
		// getChildAt(0).
		prices.layout(0, 0, 720, 1000);
		View row = prices.getChildAt(0);
		assertEquals("魔兽世界 20", text(row, R.id.tv_title) + " " + text(row, R.id.et_inputPrice));
		SwitchView switchView = row.findViewById(R.id.sw_setting_price);
		// The product starts switched on at price 20. After the price is edited to 35 and the
		// switch tapped once, release stores unit_price 35 and state 0.
		assertEquals(SwitchView.STATE_SWITCH_ON, switchView.getState());
		((TextView) row.findViewById(R.id.et_inputPrice)).setText("35");
		switchView.performClick();
		click(R.id.tv_release);
		waitFor(activity::isFinishing);
		JSONObject product = seller("worker01").getJSONArray("products").getJSONObject(0);
		assertEquals("P1001 35 0", product.getString("dbno") + " " + product.getString("unit_price") + " " + product.getInt("state"));
	}

	@Test
	public void publishWithoutApprovedGameShowsPrompt() throws Exception {
		login("worker02", "123456");
		open(PublishPwSettingPriceFragment.class);
		// The prompt becomes visible once the backend answers for this account, instead of a price
		// list.
		waitFor(() -> view(R.id.ll_warm_prompt).getVisibility() == View.VISIBLE);
	}

	/** AlterPlayRegionFragment as SupportRegionSeverFragment opens it, answering its result. */
	private void addRegion(String region, String server) {
		click(R.id.bt_alterRegion);
		IntentForResult alter = shadowOf(activity).getNextStartedActivityForResult();
		// The region screen is told its game through gameTagKey; wow is the game in row 0 that
		// openRegions taps.
		assertEquals("wow", alter.intent.getStringExtra(AlterPlayRegionFragment.gameTagKey));
		CommonFragmentActivity screen = open(alter.intent);
		assertEquals(2, ((AutoCompleteTextView) screen.findViewById(R.id.sc_alterRegion)).getAdapter().getCount());
		((TextView) screen.findViewById(R.id.sc_alterRegion)).setText(region);
		((TextView) screen.findViewById(R.id.sc_alterSever)).setText(server);
		// Saving finishes the region screen with a result, which answer passes back to the region
		// list's host.
		screen.findViewById(R.id.bt_saveTheRegion).performClick();
		answer(alter, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** SupportRegionSeverFragment for wow, reached from the price screen's title button. */
	private void openRegions() throws Exception {
		login("worker01", "123456");
		open(PublishPwSettingPriceFragment.class);
		activity.findViewById(R.id.title_right).performClick();
		waitForScreen(SupportAuthGamesFragment.class);
		// Two authorised games are listed and row 0 opens the region list. Pending transactions
		// are run so that top() sees the new screen at once.
		clickItem(list(R.id.listviewAuthGames, 2), 0);
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void supportRegionsAreAddedAndDeleted() throws Exception {
		openRegions();
		ListView regions = list(R.id.listviewSupportRegion, 1);

		addRegion("一区", "主宰之剑");
		// 一区 / 主宰之剑 is already saved, so the first add is refused with a toast.
		assertEquals("该区服已存在!", ShadowToast.getTextOfLatestToast());
		addRegion("二区", "安苏");
		regions.layout(0, 0, 720, 1000);
		// the save's answer alone, so the list's reload is still out
		for (long end = System.currentTimeMillis() + 10000; !"陪玩大区发布".equals(ShadowToast.getTextOfLatestToast()); ) {
			// Main-looper tasks run one at a time, with a ten second limit, and stop at the save's
			// toast, before the list's reload has been processed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// a tap on a row then
		regions.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		regions.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// After the touch the reload completes, and the list shows both regions, matching the two
		// saved at the backend.
		list(R.id.listviewSupportRegion, 2);
		assertEquals(2, seller("worker01").getJSONObject("servers").getJSONArray("wow").length());

		regions.getAdapter().getView(0, null, regions).findViewById(R.id.tv_deleteRegion).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> seller("worker01").getJSONObject("servers").getJSONArray("wow").length() == 1);
		JSONObject left = seller("worker01").getJSONObject("servers").getJSONArray("wow").getJSONObject(0);
		assertEquals("二区 安苏", left.getString("region") + " " + left.getString("server"));
	}

	@Test
	public void regionAddedBeforeTheListLoadsKeepsTheSavedOnes() throws Exception {
		openRegions();
		ListView regions = view(R.id.listviewSupportRegion);
		// The list is still empty here. The region result is answered straight away, without
		// running the region screen.
		assertEquals(0, regions.getAdapter().getCount());
		click(R.id.bt_alterRegion);
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
				new Intent().putExtra(AlterPlayRegionFragment.regionKey, "二区").putExtra(AlterPlayRegionFragment.serverKey, "安苏"));
		// The wait also requires the fragment root's second child to be hidden before the backend
		// is read.
		waitFor(() -> regions.getAdapter().getCount() > 0 && ((ViewGroup) top().getView()).getChildAt(1).getVisibility() == View.GONE);
		// The saved 一区 stays first, so the early add did not replace the saved list.
		assertEquals("一区", seller("worker01").getJSONObject("servers").getJSONArray("wow").getJSONObject(0).getString("region"));
	}
}
