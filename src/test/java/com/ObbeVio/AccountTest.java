/*
 * Robolectric tests of the account screens AcLogin, AcRegister, AcForgetPassword and
 * AcChangPassword. Before each test, SimDevices is reset and the saved config.xml and list.xml are
 * removed. Accounts are made directly through PlayerClient, and the screens are filled in through
 * their EditText and CheckBox views. Outcomes are read from the latest toast, from the next
 * activity or service started on the shadow, or from the UserInfo stored as JSON in config.xml. A
 * launched screen is followed by building it from its started intent; AcMain is only checked by
 * class name.
 */
package com.ObbeVio;

import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ObbeVio.entity.LoginStateCode;
import com.ObbeVio.entity.UserInfo;
import com.ObbeVio.utils.ApplicationUtils;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.WriteLogThread;
import com.Player.Core.PlayerClient;
import com.Player.Core.SimDevices;
import com.SelvaRen.R;
import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The account screens: register, log in (account, auto, local), reset email, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * config.xml holds the saved login as JSON; whether it exists shows whether an account was
	 * saved.
	 */
	private static final File CONFIG = new File("/data/data/com.SelvaRen/config.xml");

	@Before
	public void setUp() {
		Host.setUp();
		CONFIG.delete();
		new File("/data/data/com.SelvaRen/list.xml").delete();
		SimDevices.reset();
		ShadowToast.reset();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String nextToast() throws Exception {
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		String toast = ShadowToast.getTextOfLatestToast();
		// Resetting after each read makes the next call wait for a new toast, so two identical
		// messages in a row are still told apart.
		ShadowToast.reset();
		return toast;
	}

	/** The activity the screen started next (the main screen is another area's and is not launched). */
	private static Intent started(Activity from, Class<?> cls) throws Exception {
		Intent[] next = new Intent[1];
		// The lambda stores the intent through a one-element array because it can only capture
		// effectively final locals.
		assertTrue(waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The activity the screen started next, launched as the phone would. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		// The target is built from the started intent itself, so it sees the same extras the
		// source screen put in.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** Asserts the screen starts nothing within half a second. */
	private static void startsNothing(Activity a) throws Exception {
		long end = System.currentTimeMillis() + 500;
		// Polls until the deadline so that background work the screen began has time to start
		// something before the check.
		assertTrue(waitFor(() -> System.currentTimeMillis() > end));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static AcLogin login(boolean logout) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AcLogin.class);
		// The Logout extra is the one AcMain sets when the user logs out.
		return Robolectric.buildActivity(AcLogin.class, logout ? it.putExtra("Logout", true) : it).setup().get();
	}

	private static void fill(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void logIn(AcLogin a, String user, String password, boolean keep) {
		fill(a, R.id.etUser, user);
		fill(a, R.id.etPwd, password);
		((CheckBox) a.findViewById(R.id.btnRePwd)).setChecked(keep);
		((CheckBox) a.findViewById(R.id.btnAutoLogin)).setChecked(keep);
		// keep sets both remember-password and auto-login.
		a.findViewById(R.id.btnLogin).performClick();
	}

	private static void account(String user, String password) {
		// A positive return means the account was made; its email is derived from the user name.
		assertTrue(new PlayerClient().RegisterAccountByNoActive("", 3, user, password, user + "@example.com", "", "") > 0);
	}

	private static UserInfo saved() {
		// Parses config.xml with fastjson into a UserInfo.
		return JSON.parseObject(LocalFile.readFile(CONFIG.getPath()), UserInfo.class);
	}

	private static void register(AcRegister r, String user, String pass, String again, String email) {
		fill(r, R.id.username, user);
		fill(r, R.id.passwd, pass);
		fill(r, R.id.surepwd, again);
		fill(r, R.id.email, email);
		r.findViewById(R.id.ok_btn).performClick();
	}

	@Test
	public void registerBobThenTheNameIsTaken() throws Exception {
		AcLogin login = login(false);
		// The same registration runs twice: the first succeeds and closes the screen, and the
		// second is refused because the name exists and leaves the screen open.
		for (int i = 0; i < 2; i++) {
			login.findViewById(R.id.btnReg).performClick();
			AcRegister reg = next(login, AcRegister.class);
			register(reg, "bob", "secret", "secret", "bob@example.com");
			assertEquals(text(i == 0 ? R.string.Register_Success : R.string.user_name_already_exists), nextToast());
			assertEquals(i == 0, reg.isFinishing());
		}
	}

	@Test
	public void registerChecksTheFields() throws Exception {
		AcRegister reg = Robolectric.buildActivity(AcRegister.class).setup().get();
		// Empty fields are reported by toast, while a mismatched confirmation or a malformed email
		// is marked on the field itself through setError.
		register(reg, "bob", "secret", "secret", "");
		assertEquals(text(R.string.email_error), nextToast());
		register(reg, "", "secret", "secret", "bob@example.com");
		assertEquals(text(R.string.noempty_username), nextToast());
		register(reg, "bob", "secret", "other", "bob@example.com");
		assertEquals(text(R.string.password_error1), ((EditText) reg.findViewById(R.id.surepwd)).getError().toString());
		register(reg, "bob", "secret", "secret", "bob.example.com");
		assertEquals(text(R.string.email_error), ((EditText) reg.findViewById(R.id.email)).getError().toString());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginReachesMainSavesTheAccountAndAutoLogsInUntilLogout() throws Exception {
		account("bob", "secret");
		PlayerClient c = new PlayerClient();
		// Logs in as the account directly to add a 4-channel direct device, so the later login
		// finds five nodes: the device and its four channels.
		c.InitParam("server", 1, "bob", "secret", "", null);
		c.SetSaveMode(0);
		assertTrue(c.LoginEx() > 0);
		c.UMEye_AddDirectDev(null, "Shop", 2060, "127.0.0.11", 34567, "admin", "1234", 4, 1);
		c.Logout();

		AcLogin login = login(false);
		// Waits until the login screen's log writer thread runs before logging in.
		assertTrue(waitFor(() -> WriteLogThread.isRun));
		logIn(login, "bob", "secret", true);
		started(login, AcMain.class);
		AppMain app = (AppMain) login.getApplication();
		assertEquals(5, app.getNodeList().size());
		assertEquals("Shop", app.getNodeList().get(0).node.sNodeName);
		assertTrue(ApplicationUtils.netOK);
		UserInfo saved = saved();
		assertEquals("bob", saved.userName);
		assertEquals("secret", saved.password);
		// Checking both boxes saves remember and auto-login, and the account is not marked as
		// local mode.
		assertTrue(saved.isRemenber && saved.isAuto && !saved.isLocalMode);

		// AlarmService is started first, carrying the user name, and PushService after it.
		Intent alarm = shadowOf(login).getNextStartedService();
		assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());
		assertEquals("bob", alarm.getStringExtra("user"));
		assertEquals(PushService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
		// Running AlarmService fills the app's alarm list, and onDestroy clears it again.
		AlarmService service = Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1).get();
		assertNotNull(app.getAlarmList());
		service.onDestroy();
		assertNull(app.getAlarmList());

		// With auto-login saved, a plain AcLogin goes straight on to AcMain.
		started(login(false), AcMain.class);
		// With the Logout extra, auto-login is skipped, but the remembered password is still
		// filled in.
		AcLogin after = login(true);
		startsNothing(after);
		assertEquals("secret", ((EditText) after.findViewById(R.id.etPwd)).getText().toString());
	}

	@Test
	public void loginErrorsGiveTheirMessages() throws Exception {
		account("bob", "secret");
		AcLogin login = login(false);
		logIn(login, "bob", "wrong", true);
		// A wrong password and an unknown user map to different messages.
		assertEquals(text(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), nextToast());
		logIn(login, "nobody", "secret", true);
		assertEquals(text(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR), nextToast());
		// GetDes maps an unlisted code such as 1234 to the generic login_failed text.
		assertEquals(text(R.string.login_failed), LoginStateCode.GetDes(1234, login));
		// Failed logins save nothing, even with both boxes checked.
		assertFalse(CONFIG.exists());
		logIn(login, "", "secret", false);
		assertEquals(text(R.string.Enter_LoginName), nextToast());
		logIn(login, "bob", "", false);
		assertEquals(text(R.string.Enter_LoginPassword), nextToast());
		// With no active network, login reports net_error, sets netOK false and starts nothing.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		logIn(login, "bob", "secret", false);
		assertEquals(text(R.string.net_error), nextToast());
		assertFalse(ApplicationUtils.netOK);
		startsNothing(login);
	}

	@Test
	public void localLoginReachesMainWithoutSavingAnAccount() throws Exception {
		AcLogin login = login(false);
		// Local login starts only PushService, with no AlarmService and no saved config.
		login.findViewById(R.id.btnLocal).performClick();
		started(login, AcMain.class);
		assertTrue(((AppMain) login.getApplication()).getUserInfo().isLocalMode());
		assertFalse(CONFIG.exists());
		assertEquals(PushService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void resetEmailIsSentForBobOnly() throws Exception {
		account("bob", "secret");
		AcLogin login = login(false);
		fill(login, R.id.etUser, "bob");
		login.findViewById(R.id.btn_Forget).performClick();
		AcForgetPassword sent = next(login, AcForgetPassword.class);
		sent.findViewById(R.id.btn_find_pass).performClick();
		// Polls until the progress dialog is replaced by the result dialog.
		assertTrue(waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ShowProgress)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The result message has the user name formatted into send_email.
		assertEquals(String.format(text(R.string.send_email), "bob"), shadowOf(dialog).getMessage().toString());
		// Confirming the result closes the screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> sent.isFinishing()));

		AcForgetPassword forget = Robolectric.buildActivity(AcForgetPassword.class).setup().get();
		forget.findViewById(R.id.btn_find_pass).performClick();
		assertEquals(text(R.string.UserNameEmpty), nextToast());
		fill(forget, R.id.et_user, "nobody");
		forget.findViewById(R.id.btn_find_pass).performClick();
		assertEquals(text(R.string.find_pwd_failed), nextToast());

		// Left before the answer came: the closed screen shows nothing more.
		fill(forget, R.id.et_user, "bob");
		forget.findViewById(R.id.btn_find_pass).performClick();
		// The latest alert dialog is the progress dialog here; after finish and a second of idling
		// it is still the latest, so the late answer opened no dialog.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		forget.finish();
		Host.idle(1000);
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void change(AcChangPassword a, String user, String old, String pass, String again) {
		fill(a, R.id.username, user);
		fill(a, R.id.oldpasswd, old);
		fill(a, R.id.newpasswd, pass);
		fill(a, R.id.surepwd, again);
		a.findViewById(R.id.ok_btn).performClick();
	}

	@Test
	public void changedPasswordReplacesTheOldOneWithoutAutoLogin() throws Exception {
		account("bob", "secret");
		AcLogin login = login(false);
		logIn(login, "bob", "secret", true);
		started(login, AcMain.class);

		// The Logout extra keeps auto-login from skipping the login screen.
		login = login(true);
		login.findViewById(R.id.btnPwd).performClick();
		AcChangPassword change = next(login, AcChangPassword.class);
		change(change, "bob", "secret", "secret2", "secret2");
		assertEquals(text(R.string.Modify_pwd_success), nextToast());
		// After a successful change the screen moves to AcLogin, and config.xml holds the new
		// password.
		login = next(change, AcLogin.class);
		assertEquals("secret2", saved().password);
		// The change turns auto-login off, so the new login screen stays put.
		startsNothing(login);
		logIn(login, "bob", "secret", true);
		assertEquals(text(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), nextToast());
		logIn(login, "bob", "secret2", true);
		started(login, AcMain.class);
		// Logging in again with both boxes checked turns auto-login back on.
		started(login(false), AcMain.class);
	}

	@Test
	public void changePasswordErrors() throws Exception {
		account("bob", "secret");
		AcChangPassword change = Robolectric.buildActivity(AcChangPassword.class).setup().get();
		// Checks come in this order: empty user name, empty new password, mismatched confirmation,
		// then a wrong old password reported by the server.
		change(change, "", "secret", "a", "a");
		assertEquals(text(R.string.UserNameEmpty), nextToast());
		change(change, "bob", "secret", "", "");
		assertEquals(text(R.string.Password_empty), nextToast());
		change(change, "bob", "secret", "a", "b");
		assertEquals(text(R.string.Password_not_same), nextToast());
		change(change, "bob", "wrong", "a", "a");
		assertEquals(text(R.string.Modify_pwd_failed), nextToast());
		// None of these failures leaves the screen.
		startsNothing(change);
	}
}
