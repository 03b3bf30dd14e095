/*
 * Opens three feed screens in turn on one host, each with the id its list would pass, and checks
 * that text parsed from the test server's data is shown. The post id joins two ids with an
 * underscore. The tweet id joins an id and an account name with a semicolon. The news feed takes
 * no extras.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBPostTest {

	@Test
	public void thePostTheTweetAndTheFeedShowWhatTheyParse() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		App.curEventId = "4001";
		Host h = new Host();

		h.open(FBPost.class, new Intent().putExtra("id", "4001_4302"));
		assertTrue(h.texts().contains("Relive last year in four minutes."));
		assertTrue(h.texts().contains("Aftermovie 2012"));

		h.open(TwitterPost.class, new Intent().putExtra("id", "4202;riversidefest"));
		assertTrue(h.texts().contains("Sunday day tickets are on sale now."));

		h.open(FBnews.class, new Intent());
		assertTrue(h.texts().contains("The river stage is being built!"));
		assertTrue(h.texts().contains("Riverside Festival"));
	}

}
