/*
 * Tests the startup update check against a MockWebServer. Each start queues one reply, points the
 * UpdateUrl preference at the server, launches MainActivity and returns the latest alert dialog. A
 * newer build must show a dialog whose OK opens the link; the same build, a server error or a
 * reply missing keys must show none.
 */
package ru.evvadex.enavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.evvadex.enavi.MainActivityTest.idle;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
  private final MockWebServer server = new MockWebServer();

  @Before
  public void setUp() throws Exception {
    server.start();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /** Starts the app against the server answering `response`; returns the dialog it shows, if any. */
  private AlertDialog start(MockResponse response, MainActivity[] started) throws Exception {
    server.enqueue(response);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("UpdateUrl", server.url("/update.json").toString()).commit();
    // The activity goes out through started[0] because the return value is the dialog.
    started[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
    // takeRequest blocks until the check arrives, and it shows that the app sends its current
    // build, 1, as currentBuild.
    assertEquals("/update.json?currentBuild=1", server.takeRequest().getPath());
    // The pause gives the reply time to arrive before idle() runs the resulting work.
    Thread.sleep(300);
    idle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void aNewerBuildShowsTheDialogWhoseOkOpensTheUrl() throws Exception {
    MainActivity[] activity = new MainActivity[1];
    AlertDialog dialog = start(new MockResponse().setBody(
        "{\"version\":\"1.1\",\"build\":2,\"news\":\"Faster maps\",\"url\":\"https://navigator.example/get\"}"), activity);
    assertEquals(activity[0].getString(R.string.update_message, "1.1", 2, "Faster maps"),
        shadowOf(dialog).getMessage().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    Intent view = shadowOf(activity[0]).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://navigator.example/get", view.getDataString());
  }

  @Test
  public void theSameBuildAnErrorOrAMissingKeyShowNoDialog() throws Exception {
    MainActivity[] activity = new MainActivity[1];
    assertNull(start(new MockResponse().setBody("{\"version\":\"1.0\",\"build\":1,\"news\":\"\",\"url\":\"u\"}"), activity));
    assertNull(start(new MockResponse().setResponseCode(500), activity));
    // This reply has a build above 1 but no version or news, and it still must show no dialog.
    assertNull(start(new MockResponse().setBody("{\"build\":5,\"url\":\"u\"}"), activity));
    assertFalse(activity[0].isFinishing());
  }
}
