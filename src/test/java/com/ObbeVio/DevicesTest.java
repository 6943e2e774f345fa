/*
 * Drives the device list, the add and edit screen, the QR scanner, LAN search and the device menu
 * under Robolectric, with SimDevices reset before each test. setUp registers and logs in an
 * account, loads its tree into the app and points the user folders at it. Helpers add a cloud DVR
 * and reload the tree, find a DVR node by name, write solid-colour JPEGs, attach the list fragment
 * to a bare FragmentActivity, and type into or read fields. An activity started by another is
 * built by hand from the captured intent, and its result is handed back through receiveResult,
 * since Robolectric does not chain activities.
 */
package com.ObbeVio;

import static com.ObbeVio.Host.idle;
import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.fragment.FgListManagerNew;
import com.ObbeVio.utils.CommonData;
import com.Player.Core.PlayerClient;
import com.Player.Core.SimDevices;
import com.Player.Source.TFileListNode;
import com.SelvaRen.R;
import com.ZBar.CameraTestActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The device list, adding by serial, QR code, IP or LAN search, editing, deleting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {
	/**
	 * Set in setUp; the helpers and tests reach the node tree and the user folders through this
	 * application and its player client.
	 */
	AppMain app;
	PlayerClient client;

	@Before
	public void setUp() {
		// Marks external storage mounted and gives MediaPlayer a media info, which the app needs
		// and Robolectric lacks by default.
		Host.setUp();
		SimDevices.reset();
		app = (AppMain) RuntimeEnvironment.getApplication();
		client = app.getPlayerclient();
		// InitParam and LoginEx below use the account registered here; its node list is what dvr()
		// and the list adapter read.
		client.RegisterAccountByNoActive("", 3, "dev", "pw", "dev@example.com", "", "");
		client.InitParam("server", 1, "dev", "pw", "", null);
		client.LoginEx();
		// Copies the client's node tree into the app, where the list fragment and
		// CommonData.GetList read it; any change made through the client needs this again, as
		// addDvr does.
		CommonData.GetDataFromServer(client, app);
		// Points Config's folders, ThumbDir among them, at this user, so the thumbnail paths below
		// resolve there.
		Config.InitUserDir("devicestest", "dev", "");
	}

	/**
	 * Adds a cloud DVR with user admin and returns the id the client gave it, which also names its
	 * thumbnail folder under Config.ThumbDir. The tree reload lets the app see it.
	 */
	int addDvr(String name, String serial, String password, int channels) {
		int id = client.UMEye_AddP2pCloudDev(null, name, serial, "admin", password, channels, 1);
		CommonData.GetDataFromServer(client, app);
		return id;
	}

	/**
	 * Scans the client's node list for a type 0 node with exactly this name; null when none
	 * matches, which the delete test relies on.
	 */
	TFileListNode dvr(String name) {
		for (TFileListNode n : client.GetNodeList())
			if (n.iNodeType == 0 && n.sNodeName.equals(name))
				return n;
		return null;
	}

	/**
	 * Writes a 64x48 JPEG of one colour, creating the folder first; at quality 95 the colour
	 * survives well enough for a green-below-128 check to tell red from green.
	 */
	static void snapshot(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	/**
	 * Null for a missing or unreadable file, so waitFor conditions can poll for a file not yet
	 * written.
	 */
	static Bitmap decode(File file) {
		try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * Idling runs the commit and the fragment's view creation, so getView() is ready when the
	 * caller reads it.
	 */
	FgListManagerNew showList() throws InterruptedException {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FgListManagerNew list = new FgListManagerNew();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
		ShadowLooper.idleMainLooper();
		return list;
	}

	AcAddDevice addScreen(Intent intent) {
		return Robolectric.buildActivity(AcAddDevice.class, intent).setup().get();
	}

	/**
	 * Sets the text directly; no key events or focus changes are sent.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsThumbnailAndTapOpensLiveView() throws Exception {
		int id = addDvr("MyDvr", "um4ch0001", "1234", 4);
		File dir = new File(Config.ThumbDir + id);
		snapshot(new File(dir, "A1.jpg"), Color.RED);
		snapshot(new File(dir, "A2.jpg"), Color.RED);
		// An old composed thumbnail in the same folder must not be composed into the new one.
		snapshot(new File(dir, id + ".jpg"), Color.GREEN);
		FgListManagerNew list = showList();
		ListView lv = (ListView) list.getView().findViewById(R.id.lvLive);
		// The list composes the channel snapshots into <id>.jpg on its own time. The wait ends
		// once that file reads back with low green at (5,5), so it was rebuilt from the red A1 and
		// A2 rather than left as the old green one.
		assertTrue(waitFor(() -> {
			Bitmap b = decode(new File(dir, id + ".jpg"));
			return list.deviceManagerAdapter.getCount() == 1 && b != null && Color.green(b.getPixel(5, 5)) < 128;
		}));
		View row = list.deviceManagerAdapter.getView(0, null, lv);
		assertEquals("MyDvr", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_device)).getDrawable()).getBitmap();
		Bitmap thumb = decode(new File(dir, id + ".jpg"));
		assertEquals(thumb.getWidth(), shown.getWidth());
		// Every 8th pixel in both axes must be low in green, so no part of the composed image
		// comes from the old file.
		for (int x = 0; x < thumb.getWidth(); x += 8)
			for (int y = 0; y < thumb.getHeight(); y += 8)
				assertTrue(Color.green(thumb.getPixel(x, y)) < 128);

		// Clicking row 0 opens AcLive for that DVR and fills the static AcLive.childList with its
		// four channels, the first routed as MyDvr###CH1.
		lv.performItemClick(null, 0, 0);
		Intent live = shadowOf(list.getActivity()).getNextStartedActivity();
		assertEquals(AcLive.class.getName(), live.getComponent().getClassName());
		assertEquals(id, live.getIntExtra("dvrID", 0));
		assertEquals(4, AcLive.childList.size());
		assertEquals("MyDvr###CH1", AcLive.childList.get(0).getRoute());
	}

	@Test
	public void longPressConfirmDeletesDvrWithThumbnails() throws Exception {
		int gone = addDvr("Gone", "um4ch0001", "1234", 4);
		addDvr("Kept", "umcam0002", "cam888", 1);
		snapshot(new File(Config.ThumbDir + gone, "A1.jpg"), Color.RED);
		FgListManagerNew list = showList();
		ListView lv = (ListView) list.getView().findViewById(R.id.lvLive);
		assertTrue(waitFor(() -> list.deviceManagerAdapter.getCount() == 2));
		// Calls the long-click listener directly; it shows a confirm dialog whose positive button
		// starts the delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The wait covers both the row leaving the adapter and the DVR's whole thumbnail folder
		// being removed.
		assertTrue(waitFor(() -> list.deviceManagerAdapter.getCount() == 1
				&& !new File(Config.ThumbDir + gone).exists()));
		// Only the pressed row at position 0 goes; the other DVR stays, and the client no longer
		// has a node named Gone.
		assertEquals("Kept", ((PlayNode) list.deviceManagerAdapter.getItem(0)).getName());
		assertEquals(null, dvr("Gone"));
	}

	@Test
	public void addBySerialQueriesChannelsAndListsTheDvr() throws Exception {
		FgListManagerNew list = showList();
		// The add button starts AcAddDevice; its intent is captured to build the screen and later
		// to return the result.
		list.getView().findViewById(R.id.btn_add).performClick();
		Intent open = shadowOf(list.getActivity()).getNextStartedActivity();
		AcAddDevice add = addScreen(open);
		type(add, R.id.et_device_sn_name, "Shop");
		type(add, R.id.et_device_sn_sn, "um4ch0001");
		type(add, R.id.et_device_sn_password, "1234");
		add.findViewById(R.id.submit_btn).performClick();
		// Submitting queries the device for its channel count before adding, and the screen
		// finishes with RESULT_OK once that is done.
		assertTrue(waitFor(add::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// With the result back, the list reloads; the DVR has the four channels the device
		// reported, though no count was typed.
		shadowOf(list.getActivity()).receiveResult(open, Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> list.deviceManagerAdapter.getCount() == 1));
		PlayNode shop = (PlayNode) list.deviceManagerAdapter.getItem(0);
		assertEquals("Shop", shop.getName());
		assertEquals(4, shop.getChildrenCount());
	}

	@Test
	public void dhSerialAsksForTheChannelCount() throws Exception {
		AcAddDevice add = addScreen(new Intent());
		type(add, R.id.et_device_sn_name, "Dh");
		type(add, R.id.et_device_sn_sn, "dh8ch0003");
		type(add, R.id.et_device_sn_password, "dh888");
		add.findViewById(R.id.submit_btn).performClick();
		// For this serial the screen asks for a channel count from a list; picking item 2 is
		// expected to give 8 channels.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(waitFor(add::isFinishing));
		assertEquals(8, dvr("Dh").iChNo);
	}

	@Test
	public void addFailuresGiveTheirMessages() throws Exception {
		// Each row holds the serial (also used as the name), user, password, and the name of the
		// string resource the toast must show.
		String[][] cases = { { "um4ch0001", "guest", "1234", "Invaled_UserName" },
				{ "um4ch0001", "admin", "bad", "password_error3" },
				{ "um9zz9999", "admin", "1234", "add_dev_f" },
				{ "um4ch0004", "admin", "1234", "alarminfo_equipment" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			AcAddDevice add = addScreen(new Intent());
			type(add, R.id.et_device_sn_name, c[0]);
			type(add, R.id.et_device_sn_sn, c[0]);
			type(add, R.id.et_device_sn_username, c[1]);
			type(add, R.id.et_device_sn_password, c[2]);
			add.findViewById(R.id.submit_btn).performClick();
			// Looked up by name at run time; an unknown name gives id 0, and getString then
			// throws.
			int msg = add.getResources().getIdentifier(c[3], "string", add.getPackageName());
			assertTrue(waitFor(() -> add.getString(msg).equals(ShadowToast.getTextOfLatestToast())));
			// A failed add keeps the screen open so the fields can be corrected.
			assertFalse(add.isFinishing());
		}
		// The offline device can still be added with a channel count picked by hand.
		assertEquals(0, client.GetNodeList().size());
		// The last case left a dialog offering channel counts; item 1 is expected to add the DVR
		// with 4 channels.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(waitFor(() -> dvr("um4ch0004") != null));
		assertEquals(4, dvr("um4ch0004").iChNo);

		// Left before the answer came: the closed screen asks nothing.
		AcAddDevice left = addScreen(new Intent());
		type(left, R.id.et_device_sn_sn, "um4ch0004");
		left.findViewById(R.id.submit_btn).performClick();
		// The dialog shown right after submit; if the finished screen acted on the late answer, a
		// newer dialog would be the latest.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		left.finish();
		// Gives the query a second to answer after finish().
		idle(1000);
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void addByIpTakesTheVendorFromThePort() throws Exception {
		AcAddDevice add = addScreen(new Intent());
		add.findViewById(R.id.ip_btn).performClick();
		type(add, R.id.et_device_name, "Cam");
		type(add, R.id.et_device_ip, "127.0.0.12");
		// An empty port is refused at once with a toast, before any query, so no wait is needed.
		type(add, R.id.et_device_port, "");
		add.findViewById(R.id.submit_btn).performClick();
		assertEquals(add.getString(R.string.Enter_Device_Port), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_device_port, "5800");
		type(add, R.id.et_device_password, "cam888");
		add.findViewById(R.id.submit_btn).performClick();
		assertTrue(waitFor(add::isFinishing));
		// The vendor is taken from the port; 5800 is expected to give 1009.
		assertEquals(1009, dvr("Cam").iVendorId);
	}

	@Test
	public void qrCodeShownToTheCameraFillsTheSerial() throws Exception {
		AcAddDevice add = addScreen(new Intent());
		add.findViewById(R.id.ib_core_btn).performClick();
		Intent open = shadowOf(add).getNextStartedActivity();
		CameraTestActivity scanner = Robolectric.buildActivity(CameraTestActivity.class, open).setup().get();
		// Robolectric's camera is read from the scanner's private field so a preview frame can be
		// pushed into it.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("um4ch0001", BarcodeFormat.QR_CODE, 200, 200);
		// A frame sized as NV21: width*height luma bytes, then half as many chroma bytes, all set
		// to the neutral 128.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		// Draws the QR code into the top-left 200x200 of the luma plane, black for set modules and
		// white elsewhere; the chroma half stays neutral.
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (x < 200 && y < 200 && qr.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		// One decoded frame is enough for the scanner to finish with its result.
		assertTrue(scanner.isFinishing());
		shadowOf(add).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("um4ch0001", text(add, R.id.et_device_sn_sn));
	}

	@Test
	public void lanSearchListsDevicesAndAPickFillsTheForm() throws Exception {
		AcAddDevice add = addScreen(new Intent());
		add.findViewById(R.id.ip_btn).performClick();
		// Port 1 is typed first, so the pick below must be seen to overwrite it with 5800.
		type(add, R.id.et_device_port, "1");
		add.findViewById(R.id.search_btn).performClick();
		Intent open = shadowOf(add).getNextStartedActivity();
		AcSearchDevice search = Robolectric.buildActivity(AcSearchDevice.class, open).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.s_devicelv);
		// The search fills its list asynchronously; four devices are expected, the second at
		// 127.0.0.12.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 4));
		TextView ip = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.txt_device_ip);
		assertEquals("127.0.0.12", ip.getText().toString());
		// Picking row 1 finishes the search with a result holding IP, port and user, which the add
		// screen copies into its fields.
		lv.performItemClick(null, 1, 1);
		shadowOf(add).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("127.0.0.12", text(add, R.id.et_device_ip));
		assertEquals("5800", text(add, R.id.et_device_port));
		assertEquals("admin", text(add, R.id.et_device_username));
	}

	@Test
	public void menuEditsTheDvrAndOpensItsAlertSettings() throws Exception {
		int id = addDvr("Old", "um4ch0001", "1234", 4);
		AcMenu menu = Robolectric.buildActivity(AcMenu.class,
				new Intent().putExtra("currentId", id)).setup().get();
		// The alarm-info entry opens AcAlertSettings with the same currentId extra.
		menu.findViewById(R.id.alarminfo).performClick();
		Intent alerts = shadowOf(menu).getNextStartedActivity();
		assertEquals(AcAlertSettings.class.getName(), alerts.getComponent().getClassName());
		assertEquals(id, alerts.getIntExtra("currentId", 0));

		menu.findViewById(R.id.btn_edit).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		AcAddDevice edit = addScreen(open);
		// The edit screen fills the form from the existing DVR, which may need the looper to run,
		// so the serial is polled for.
		assertTrue(waitFor(() -> text(edit, R.id.et_device_sn_sn).equals("um4ch0001")));
		type(edit, R.id.et_device_sn_name, "New");
		type(edit, R.id.et_device_sn_username, "admin2");
		type(edit, R.id.et_device_sn_password, "4321");
		edit.findViewById(R.id.submit_btn).performClick();
		assertTrue(waitFor(edit::isFinishing));
		// Handing the edit screen's result to the menu makes the menu finish itself.
		shadowOf(menu).receiveResult(open, shadowOf(edit).getResultCode(), null);
		assertTrue(menu.isFinishing());
		TFileListNode dvr = dvr("New");
		// Editing keeps the node id and updates name, user and password; channel routes follow the
		// new name, so the second channel becomes New###CH2.
		assertEquals(id, dvr.dwNodeId);
		assertEquals("admin2", dvr.sUser);
		assertEquals("4321", dvr.sPassword);
		List<PlayNode> channels = CommonData.GetList(id, app.getNodeList());
		assertEquals("New###CH2", channels.get(1).getRoute());
	}
}
