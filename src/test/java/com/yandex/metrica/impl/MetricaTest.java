/*
 * Exercises the metrics client under Robolectric: the service connector's bind, disconnect and
 * delayed unbind, and the network manager's startup and report requests. setUp points the stored
 * startup and report URLs at a local MockWebServer that answers every request with an empty JSON
 * object. Each test then checks behaviour by the request paths the server records. manager() wraps
 * the real manager to capture its thread and task and can keep the thread from starting, and
 * received() drains what arrived. The usual order is: store preferences, build and start the
 * manager, act, then call received().
 */
package com.yandex.metrica.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.yandex.metrica.MetricaService;
import com.yandex.metrica.impl.ob.ServiceComponents;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricaTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final MockWebServer server = new MockWebServer();
  /**
   * Set by the factory overrides in manager(), so both point at the objects of the most recently
   * built manager.
   */
  private NetworkThread thread;
  private NetworkTask task;

  @Before
  public void setUp() throws Exception {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Every path gets the same empty JSON body; the tests only look at which requests were
        // made.
        return new MockResponse().setBody("{}");
      }
    });
    server.start();
    // commit writes synchronously, so the URLs are in place before any manager reads them.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString(PreferenceStorage.STARTUP_URL, server.url("/startup").toString())
        .putString(PreferenceStorage.REPORT_URL, server.url("/report").toString()).commit();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /** The paths of the requests that arrive within a second, in order. */
  private List<String> received() throws InterruptedException {
    List<String> paths = new ArrayList<>();
    // takeRequest waits up to one second and returns null on timeout, which ends the loop, so
    // every call costs at least a second of real time.
    for (RecordedRequest request; (request = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
      // The greedy pattern removes everything from ?id= through the last &. For example,
      // /report?id=42&type=report becomes /report?type=report, and a path without that part is
      // kept unchanged.
      paths.add(request.getPath().replaceAll("\\?id=.*&", "?"));
    }
    return paths;
  }

  /** A manager whose network thread only starts when startThread says so. */
  private NetworkCoreManager manager(boolean startThread) {
    return new NetworkCoreManager(new ServiceComponents(context), Executors.newSingleThreadExecutor()) {
      @Override
      NetworkThread createNetworkThread(ServiceComponents component, Executor executor) {
        // With startThread false, the thread's start() does nothing, so no request goes out until
        // the test calls thread.run() itself.
        return thread = startThread ? super.createNetworkThread(component, executor) : new NetworkThread(executor) {
          @Override
          public synchronized void start() {
          }
        };
      }

      @Override
      NetworkTask createNetworkTask(ServiceComponents component) {
        return task = super.createNetworkTask(component);
      }
    };
  }

  private void prefs(String key, Object value) {
    android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    // Any value that is not a Boolean is cast to Long, so callers must pass long literals such as
    // 0L; an Integer would throw ClassCastException.
    if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value); else editor.putLong(key, (Long) value);
    editor.commit();
  }

  @Test
  public void theConnectorBindsReportsDisconnectsAndUnbindsAfterTenIdleSeconds() {
    // The real service's binder is registered with the shadow application, so the connector's bind
    // reaches it.
    MetricaService service = Robolectric.buildService(MetricaService.class).create().get();
    IBinder binder = service.onBind(MetricaIntents.createBindIntent(context));
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(context, MetricaService.class), binder);
    MetricaServiceConnector connector = new MetricaServiceConnector(context, new Handler(Looper.getMainLooper()));
    List<String> events = new ArrayList<>();
    connector.setListener(new MetricaServiceConnector.ServiceListener() {
      public void onConnected() { events.add("connected"); }
      public void onDisconnected() { events.add("disconnected"); }
      public void onReset() { events.add("reset"); }
    });
    connector.bind();
    // The connection is delivered through the main looper, which must be idled before isConnected
    // turns true.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(connector.isConnected());
    assertSame(binder, connector.getService().asBinder());
    ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
    // Calling the recorded ServiceConnection directly simulates the service dropping, which yields
    // the disconnected event.
    connection.onServiceDisconnected(new ComponentName(context, MetricaService.class));
    assertFalse(connector.isConnected());
    connector.bind();
    shadowOf(Looper.getMainLooper()).idle();
    connector.scheduleUnbind();
    // 9,999 ms after scheduleUnbind the connector is still bound, and the next 1 ms unbinds it, so
    // the delay is exactly ten seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
    assertTrue(connector.isConnected());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertFalse(connector.isConnected());
    // Robolectric also reports a disconnect after the unbind, which Android does not.
    assertEquals(List.of("connected", "disconnected", "connected", "reset"), events.subList(0, 4));
    // Only one unbind happened across the whole test.
    assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
  }

  @Test
  public void anExpiredStartSendsStartupThenOneReportAndDefaultRequestPerStoredRow() throws Exception {
    // With no stored update time, the first start sends an unforced startup followed by one report
    // and one default request.
    manager(true).start();
    assertEquals(List.of("/startup?forced=false", "/report?type=report", "/report?type=default"), received());
    // The successful startup stores a fresh update time that isExpired no longer rejects.
    assertFalse(NetworkUtils.isExpired(new PreferenceStorage(context).getLastUpdateTime()));
    // Resetting the time to 0 makes the next start expired again.
    prefs(PreferenceStorage.LAST_UPDATE_TIME, 0L);
    ContentValues row = new ContentValues();
    row.put("uuid", -2);
    row.put("name", "start");
    ServiceComponents components = new ServiceComponents(context);
    // Three rows go into reports, two with uuid -2 and one with uuid 7; the ContentValues is
    // reused, so only uuid changes for the third.
    components.getDataStorage().getWritableDatabase().insert("reports", null, row);
    components.getDataStorage().getWritableDatabase().insert("reports", null, row);
    row.put("uuid", 7);
    components.getDataStorage().getWritableDatabase().insert("reports", null, row);
    manager(true).start();
    List<String> paths = received();
    // Of six requests, two are report paths and three are default paths; the sixth matches neither
    // filter.
    assertEquals(6, paths.size());
    assertEquals(2, paths.stream().filter("/report?type=report"::equals).count());
    assertEquals(3, paths.stream().filter("/report?type=default"::equals).count());
  }

  @Test
  public void aValidStartupSendsOnlyTheStartupAndADisabledOneNothingOfIt() throws Exception {
    // A current update time still leads to one unforced startup request and nothing else.
    prefs(PreferenceStorage.LAST_UPDATE_TIME, System.currentTimeMillis());
    manager(true).start();
    assertEquals(List.of("/startup?forced=false"), received());
    // With STARTUP_DISABLED set, even that request is skipped.
    prefs(PreferenceStorage.STARTUP_DISABLED, true);
    manager(true).start();
    assertEquals(List.of(), received());
  }

  @Test
  public void forceSendQueuesTheTaskOnceAndNothingAfterClose() throws Exception {
    prefs(PreferenceStorage.STARTUP_DISABLED, true);
    NetworkCoreManager manager = manager(false);
    // Two forceSend calls before the thread runs still give one forced startup, despite startup
    // being disabled, so the task is queued once.
    manager.forceSend();
    manager.forceSend();
    // The thread's start() is a no-op here, so run() is called on a plain Thread to work through
    // the queue.
    new Thread(thread::run).start();
    assertEquals(List.of("/startup?forced=true"), received());
    manager.close();
    // After close, forceSend leaves the task unqueued and the server sees nothing.
    manager.forceSend();
    assertFalse(thread.isQueued(task));
    assertEquals(List.of(), received());
  }

  @Test
  public void scheduleNextReportForcesASendAfterTheInterval() throws Exception {
    prefs(PreferenceStorage.LAST_UPDATE_TIME, System.currentTimeMillis());
    prefs(PreferenceStorage.STARTUP_DISABLED, true);
    // An interval of 0 schedules nothing: ten minutes of looper time pass without a request.
    prefs(PreferenceStorage.SEND_INTERVAL, 0L);
    NetworkCoreManager manager = manager(true);
    manager.scheduleNextReport();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    assertEquals(List.of(), received());
    // With 60, the forced send comes at exactly 60 seconds of looper time: none after 59 s, one
    // after the next second.
    prefs(PreferenceStorage.SEND_INTERVAL, 60L);
    manager.scheduleNextReport();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
    assertEquals(List.of(), received());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(List.of("/startup?forced=true"), received());
  }
}
