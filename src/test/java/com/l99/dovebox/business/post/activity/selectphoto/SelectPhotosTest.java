/*
 * Runs the photo picker against a fake media store. Images is a ContentProvider over an in-memory
 * SQLite table registered under the "media" authority. setUp writes 14 PNG files to a temporary
 * folder: 13 in Camera and one in Screenshots. SelectPhotosDir lists the buckets and opens
 * PhotosDetail for one; picks come back under "LocalPhoto" with result code 8 through both
 * screens. PhotosDetail refuses a pick beyond twelve with a dialog.
 */
package com.l99.dovebox.business.post.activity.selectphoto;

import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.util.Base64;
import android.widget.AdapterView;

import com.l99.android.activities.R;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotosTest {
	/**
	 * Queries pass projection, selection, arguments and sort order straight to table i, and the
	 * Uri is ignored. Delete and update change nothing.
	 */
	public static class Images extends ContentProvider {
		/**
		 * A null path makes SQLite create an in-memory database.
		 */
		SQLiteDatabase db = SQLiteDatabase.create(null);
		public boolean onCreate() { db.execSQL("create table i (_data, bucket_display_name, date_modified)"); return true; }
		public Cursor query(Uri u, String[] c, String w, String[] a, String o) { return db.query("i", c, w, a, null, null, o); }
		public Uri insert(Uri u, ContentValues v) { db.insert("i", null, v); return u; }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String w, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Holds the paths of all 14 files in insertion order, so index i is i.png, including the
	 * Screenshots file.
	 */
	private final ArrayList<String> camera = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// "media" is the authority that MediaStore Uris use, so the screens' image queries land
		// here.
		ContentProvider media = Robolectric.setupContentProvider(Images.class, "media");
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
		for (int i = 0; i < 14; i++) {
			File f = tmp.newFile(i + ".png");
			Files.write(f.toPath(), png);
			ContentValues row = new ContentValues();
			row.put(Media.DATA, f.getPath());
			// Files 0 to 12 go in Camera and file 13 alone in Screenshots, giving two buckets.
			row.put(Media.BUCKET_DISPLAY_NAME, i < 13 ? "Camera" : "Screenshots");
			// The modified date falls as i rises, 100 down to 87, so newest-first order matches
			// index order.
			row.put(Media.DATE_MODIFIED, 100 - i);
			media.insert(null, row);
			camera.add(f.getPath());
		}
	}

	/**
	 * Loading happens off the main thread, so this waits until the adapter has rows.
	 */
	private static AdapterView<?> await(AdapterView<?> view) throws InterruptedException {
		waitFor(() -> view.getAdapter().getCount() > 0);
		return view;
	}

	/**
	 * Opens PhotosDetail, taps each position and confirms. Result code 8 is expected every time,
	 * even when a pick is refused.
	 */
	private static PhotosDetail pick(Intent in, int... positions) throws InterruptedException {
		PhotosDetail detail = Robolectric.buildActivity(PhotosDetail.class, in).setup().get();
		AdapterView<?> grid = await(detail.findViewById(R.id.photo_detail_grid_gv));
		for (int p : positions)
			grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		detail.findViewById(R.id.photo_detail_confirm_tv).performClick();
		assertEquals(8, shadowOf(detail).getResultCode());
		return detail;
	}

	@Test
	public void twoPhotosPickedGoBackThroughTheFolders() throws Exception {
		Intent in = new Intent().putStringArrayListExtra("LocalPhoto", new ArrayList<String>());
		SelectPhotosDir dirs = Robolectric.buildActivity(SelectPhotosDir.class, in).setup().get();
		AdapterView<?> list = await(dirs.findViewById(R.id.select_photo_list_lv));
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the Camera bucket, as the started intent's extra confirms.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(dirs).getNextStartedActivity();
		assertEquals("Camera", open.getStringExtra("bucket_display_name"));

		// Feeds PhotosDetail's result back to dirs as the answer to the intent it started; dirs
		// then finishes and passes the list on.
		shadowOf(dirs).receiveResult(open, 8, shadowOf(pick(open, 4, 7)).getResultIntent());
		assertTrue(dirs.isFinishing());
		assertEquals(8, shadowOf(dirs).getResultCode());
		// Grid positions 4 and 7 map to files 4 and 7 because the grid's order matches insertion
		// order here.
		assertEquals(Arrays.asList(camera.get(4), camera.get(7)),
				shadowOf(dirs).getResultIntent().getStringArrayListExtra("LocalPhoto"));
	}

	@Test
	public void aThirteenthPhotoIsRefused() throws Exception {
		// The test starts with the first twelve Camera files already picked.
		Intent in = new Intent().putExtra("bucket_display_name", "Camera")
				.putStringArrayListExtra("LocalPhoto", new ArrayList<String>(camera.subList(0, 12)));
		// Position 12 is the thirteenth Camera file; the tap shows a dialog and the list stays at
		// 12.
		PhotosDetail detail = pick(in, 12);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(12, shadowOf(detail).getResultIntent().getStringArrayListExtra("LocalPhoto").size());
	}
}
