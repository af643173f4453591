/*
 * Reaches the dashboard by signing in, opening the first tracker and choosing the dashboard menu
 * item, then opens two of its tiles. Tile 7 leads to the image folders and to a gallery whose
 * three titles and a 64-pixel-wide image come from the server. Tile 6 loads the reports login page
 * in a WebView and, when that page finishes loading, fills in and submits the stored credentials.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class GalleryReportsTest extends AppTest {

	private StaggeredGridMainActivity dashboard() throws Exception {
		LiveMaps map = openTracker(signedIn(), 0);
		shadowOf(map).clickMenuItem(R.id.dashboard);
		return next(map, StaggeredGridMainActivity.class);
	}

	private static String text(GridView grid, int position, int id) {
		View cell = grid.getAdapter().getView(position, null, grid);
		// An id of 0 means the cell itself is the TextView, as folder cells are.
		return ((TextView) (id == 0 ? cell : cell.findViewById(id))).getText().toString();
	}

	@Test
	public void theFoldersOpenTheGalleryWithTheTrackersImages() throws Exception {
		final StaggeredGridMainActivity dashboard = dashboard();
		{
			((android.support.v7.widget.RecyclerView) dashboard.findViewById(R.id.recycler_view))
					.findViewHolderForAdapterPosition(7).itemView.performClick();
		}
		waitFor("the folders", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(dashboard).peekNextStartedActivity() != null;
			}
		});
		FolderGridMainActivity folders = next(dashboard, FolderGridMainActivity.class);
		GridView folderGrid = (GridView) folders.findViewById(R.id.gridView);
		assertEquals(2, folderGrid.getAdapter().getCount());
		assertEquals("2026-12-10", text(folderGrid, 0, 0));

		// performItemClick needs a view for the position; a freshly made cell is enough to fire
		// the item click listener.
		folderGrid.performItemClick(folderGrid.getAdapter().getView(0, null, folderGrid), 0, 0);
		GridGallery gallery = next(folders, GridGallery.class);
		final GridView grid = (GridView) gallery.findViewById(R.id.gridView);
		waitFor("the images", new Callable<Boolean>() {
			public Boolean call() {
				// The child count, not the adapter count, shows that the grid has laid out all
				// three cells.
				return grid.getChildCount() == 3;
			}
		});
		assertEquals("Loading bay", text(grid, 0, R.id.grid_item_title));
		assertEquals("Depot gate", text(grid, 2, R.id.grid_item_title));
		assertEquals(View.GONE, gallery.findViewById(R.id.progressBar).getVisibility());
		final ImageView image = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_item_image);
		waitFor("the image from the server", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the drawable holds a bitmap 64 pixels wide, the image served for
				// that entry.
				return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
	}

	@Test
	public void reportsLoadTheLoginPageAndFillItWithTheStoredCredentials() throws Exception {
		StaggeredGridMainActivity dashboard = dashboard();
		((android.support.v7.widget.RecyclerView) dashboard.findViewById(R.id.recycler_view))
				.findViewHolderForAdapterPosition(6).itemView.performClick();
		GetReports reports = next(dashboard, GetReports.class);
		WebView web = (WebView) reports.findViewById(R.id.webView1);
		String login = V5GlobalVariables.SERVER_URL + "/php/getpage.php?mode=login&fx=display";
		assertEquals(login, shadowOf(web).getLastLoadedUrl());

		// ShadowWebView does not run page loads, so the test calls onPageFinished itself for the
		// login URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, login);
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:"));
		// JSONObject.quote gives the quoted, escaped literal that the script is expected to embed
		// for each credential.
		assertTrue(script.contains("getElementById('inputEmail').value = " + JSONObject.quote("demo")));
		assertTrue(script.contains("getElementById('inputPassword').value = " + JSONObject.quote("demo123")));
		assertTrue(script.contains("getElementById('log').click()"));

		// After a finished load of any other page, followed by the login page again, the loading
		// view must be hidden.
		shadowOf(web).getWebViewClient().onPageFinished(web, "content://reports/page");
		shadowOf(web).getWebViewClient().onPageFinished(web, login);
		assertEquals(View.GONE, reports.findViewById(R.id.loadingPage).getVisibility());
	}
}
