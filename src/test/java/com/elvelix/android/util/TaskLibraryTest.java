/*
 * Checks the util library's background tasks and its MainActivity under Robolectric. Each task
 * test builds URLs on StandInServer, starts the task through TaskExecutor and blocks in runTask
 * until the shared callback has stored a non-null result. The callback writes the class of the
 * reporting task and its value into two fields that the assertions then read. The text test also
 * counts executor pool threads across repeated runs.
 */
package com.elvelix.android.util;

import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.elvelix.android.util.bitmap.BitmapLoader;
import com.elvelix.android.util.executor.TaskExecutor;
import com.elvelix.android.util.text.TextLoadTask;

import host.StandInServer;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskLibraryTest {
	private Class<?> caller;
	private Object result;

	/**
	 * Every string is turned into a URL before anything starts, so a malformed address throws
	 * here; the wait ends only once result is non-null, which is why repeated runs clear result
	 * first.
	 */
	private void runTask(android.os.AsyncTask<URL, Integer, Void> task, String... urls) throws Exception {
		URL[] list = new URL[urls.length];
		for (int i = 0; i < urls.length; i++) {
			list[i] = new URL(urls[i]);
		}
		TaskExecutor.execute(task, (Object[]) list);
		waitUntil(() -> result != null);
	}

	/**
	 * One callback serves every task in a test and keeps only the latest report.
	 */
	private final TaskCallback callback = (taskClass, value) -> {
		caller = taskClass;
		result = value;
	};

	@Test
	public void mainActivityShowsItsLayoutAndMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		android.view.Menu menu = new android.widget.PopupMenu(activity, null).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
	}

	@Test
	public void textLoadTaskJoinsEachUrlsLinesAndGivesNullForAFailedOne() throws Exception {
		// The two served lines must come back joined without the line break, as 第一行second, and
		// none.txt, which is never served, leaves a null at index 1, so entries keep the order of
		// the URLs.
		StandInServer.files.put("lines.txt", "第一行\nsecond".getBytes(StandardCharsets.UTF_8));
		String lines = StandInServer.url("/masm/download/data/1/a/lines.txt");
		runTask(new TextLoadTask(callback, "UTF-8"), lines, StandInServer.url("/masm/download/data/1/a/none.txt"));
		assertEquals(TextLoadTask.class, caller);
		String[] texts = (String[]) result;
		assertEquals("第一行second", texts[0]);
		assertNull(texts[1]);

		// Threads named pool-N-thread-1 are counted before and after two more runs; the count must
		// not grow, so later tasks reuse an existing pool.
		long pools = poolThreads();
		for (int i = 0; i < 2; i++) {
			result = null;
			runTask(new TextLoadTask(callback, "UTF-8"), lines);
		}
		assertTrue("later tasks start no pool of their own", poolThreads() <= pools);
	}

	private static long poolThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("pool-\\d+-thread-1")).count();
	}

	@Test
	public void bitmapLoaderDecodesEachUrlAndGivesNullForAFailedOne() throws Exception {
		// The missing image is listed first, so its null must stay at index 0 while the decoded
		// one, one pixel wide, sits at index 1.
		runTask(new BitmapLoader(callback), StandInServer.url("/appbilling/none.png"), StandInServer.url("/appbilling/action.png"));
		assertEquals(BitmapLoader.class, caller);
		Bitmap[] bitmaps = (Bitmap[]) result;
		assertNull(bitmaps[0]);
		assertEquals(1, bitmaps[1].getWidth());
	}
}
