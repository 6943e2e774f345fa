/*
 * Checks FgLocalVideo and FgLocalPhoto by adding each to a plain FragmentActivity with a
 * SlidingMenu, over files written to disk first. setUp points Config at one user folder, deletes
 * its video and image folders, and resets the pages' static flags, which outlive a test. show()
 * then adds the page and waits until its grid holds and draws the expected number of cells. Every
 * click goes through click(), which idles briefly so the page's reaction has run before the next
 * assertion.
 */
package com.ObbeVio.fragment;

import static com.ObbeVio.Host.delete;
import static com.ObbeVio.Host.idle;
import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.ObbeVio.Host;
import com.ObbeVio.entity.Config;
import com.ObbeVio.slidingmenu.lib.SlidingMenu;
import com.SelvaRen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The local videos and photos pages, hosted as AcMain hosts them, over files a recording/snapshot left;
 * drawn with real graphics, so the thumbnails are decoded from the JPEG files as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FgLocalMediaTest {
	private FragmentActivity act;

	@Before
	public void setUp() {
		Host.setUp();
		Config.InitUserDir("mediatest", "user", "");
		delete(new File(Config.UserVideoDir));
		delete(new File(Config.UserImageDir));
		FgLocalVideo.isRecord = true;
		FgLocalVideo.isDelete = false;
		FgLocalPhoto.isSnap = true;
		act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@Test
	public void videosPageListsRecordingsAndOpensOne() throws Exception {
		// The upper-case .MP4 counts as a recording while note.txt does not, so the grid settles
		// at two cells. Their order is not fixed, so the checks accept either file and expect its
		// channel folder as the description.
		String a = video("cam1", "a.mp4"), b = video("cam2", "b.MP4");
		new File(Config.UserVideoDir + "cam1/note.txt").createNewFile();
		GridView grid = show(new FgLocalVideo(), 2);
		View cell = grid.getChildAt(0);
		String name = text(cell, R.id.filename);
		assertTrue(name.equals("a.mp4") || name.equals("b.MP4"));
		assertEquals(name.equals("a.mp4") ? "cam1" : "cam2", text(cell, R.id.description));
		// Outside edit mode, a click starts ACTION_VIEW on the file's path as video/mp4.
		grid.performItemClick(cell, 0, 0);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("video/mp4", it.getType());
		assertEquals(name.equals("a.mp4") ? a : b, it.getData().getPath());
	}

	@Test
	public void videoSelectOneDeletesItAndOnlyTheNextReloadStaysInEditMode() throws Exception {
		video("cam1", "a.mp4");
		video("cam1", "b.mp4");
		FgLocalVideo fg = new FgLocalVideo();
		GridView grid = show(fg, 2);
		// Edit mode shows the ll_menu bar and each cell's sel_cb box. A cell click then selects
		// instead of opening, so no activity starts.
		click(R.id.edit_btn);
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_menu).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.sel_cb).getVisibility());
		String kept = text(grid.getChildAt(1), R.id.filename);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(act).getNextStartedActivity());
		click(R.id.deletebtn);
		// The reload after deleting may finish later, hence waitFor. The surviving cell still
		// shows its check box, so edit mode lasts through this reload.
		assertTrue(waitFor(() -> grid.getCount() == 1));
		assertEquals(1, new File(Config.UserVideoDir + "cam1").list().length);
		assertEquals(kept, text(grid.getChildAt(0), R.id.filename));
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.sel_cb).getVisibility());
		// Leaving edit mode, then a new recording: the reload must not bring the check boxes back.
		click(R.id.edit_btn);
		video("cam1", "c.mp4");
		// Setting isRecord again makes onResume list anew, now with c.mp4.
		FgLocalVideo.isRecord = true;
		fg.onResume();
		assertTrue(waitFor(() -> grid.getCount() == 2));
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.sel_cb).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNotNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void photosPageListsSnapshotsAndOpensOne() throws Exception {
		// The empty 1.jpg next to the real JPEG must not be listed, as the grid is expected to
		// settle at one cell.
		String p = photo("cam1", "1.jpeg");
		new File(Config.UserImageDir + "cam1/1.jpg").createNewFile();
		GridView grid = show(new FgLocalPhoto(), 1);
		View root = act.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The thumbnail keeps the source's 64x48 size rather than being scaled to the cell.
		Bitmap thumb = FgLocalPhoto.data.get(0).bmp;
		assertEquals(64, thumb.getWidth());
		assertEquals(48, thumb.getHeight());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("image/*", it.getType());
		assertEquals(p, it.getData().getPath());
	}

	@Test
	public void photoSelectOneThenSelectAllDeletesDownToNotFound() throws Exception {
		photo("cam1", "1.jpeg");
		photo("cam1", "2.jpeg");
		photo("cam2", "3.jpeg");
		GridView grid = show(new FgLocalPhoto(), 3);
		click(R.id.edit_btn);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.photogp_ck).getVisibility());
		// data is the page's static list in grid order. Entry 1's fileName is a full path, as the
		// exists check needs, so the test can confirm that exact file left the disk.
		String gone = FgLocalPhoto.data.get(1).fileName;
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		click(R.id.deletebtn);
		assertTrue(waitFor(() -> grid.getCount() == 2 && !new File(gone).exists()));
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.photogp_ck).getVisibility());
		// Select all, then delete, empties both channel folders, which remain as folders. With
		// nothing left, the page toasts EE_DVR_SDK_NOTFOUND.
		click(R.id.selectallbtn);
		click(R.id.deletebtn);
		assertTrue(waitFor(() -> grid.getCount() == 0));
		assertEquals(0, new File(Config.UserImageDir + "cam1").list().length);
		assertEquals(0, new File(Config.UserImageDir + "cam2").list().length);
		assertEquals(act.getString(R.string.EE_DVR_SDK_NOTFOUND), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewPageLoadsAlsoAfterOneWasLeftWhileLoading() throws Exception {
		// Each round handles videos first, then photos. A page is shown, then a second activity
		// adds the same page and is destroyed at once, before its load can end. After 500 ms a
		// third activity must still fill its page; counts are 0 because the folders are empty.
		for (int p = 0; p < 2; p++) {
			act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			show(p == 0 ? new FgLocalVideo() : new FgLocalPhoto(), 0);
			ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
			left.get().getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, p == 0 ? new FgLocalVideo() : new FgLocalPhoto()).commit();
			left.get().getSupportFragmentManager().executePendingTransactions();
			left.pause().stop().destroy();
			idle(500);
			act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			show(p == 0 ? new FgLocalVideo() : new FgLocalPhoto(), 0);
		}
	}

	private GridView show(Fragment fg, int count) throws Exception {
		if (fg instanceof FgLocalVideo)
			((FgLocalVideo) fg).setSm(new SlidingMenu(act));
		else
			((FgLocalPhoto) fg).setSm(new SlidingMenu(act));
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fg).commit();
		act.getSupportFragmentManager().executePendingTransactions();
		// Equal child and item counts mean the grid has laid out a view for every item, so
		// getChildAt(i) is valid in the tests.
		assertTrue(waitFor(() -> {
			GridView g = (GridView) act.findViewById(R.id.videolv);
			return g.getAdapter() != null && g.getCount() == count && g.getChildCount() == count;
		}));
		return (GridView) act.findViewById(R.id.videolv);
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle(50);
	}

	private static String text(View cell, int id) {
		return ((android.widget.TextView) cell.findViewById(id)).getText().toString();
	}

	/** A recording as the player names it (its content plays no part in the page). */
	private static String video(String channel, String name) throws Exception {
		File f = new File(Config.UserVideoDir + channel, name);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f.getPath();
	}

	private static String photo(String channel, String name) throws Exception {
		File f = new File(Config.UserImageDir + channel, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A real 64x48 JPEG, which the page decodes into its thumbnail with native graphics.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return f.getPath();
	}
}
