package telleFen.Mbiz.Egypt;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

import android.os.Looper;

import com.facebook.android.SessionEvents;
import com.priterio.pa.PAConfig;
import com.priterio.pa.PAManager;
import com.priterio.pa.ui.PAEmailCheckDialog;

import standin.StandInServer;

/**
 * A test's stand-in server on a free port, with the app pointed at it; afterwards the server stops and the app's static
 * state that a test may change is reset, as a new process would start. It notes the paths that were asked for on the
 * main thread, whose screen such a call holds still.
 */
public class StandIn extends ExternalResource {
	public StandInServer server;
	public final List<String> mainThreadCalls = new CopyOnWriteArrayList<>();
	private final Locale locale = Locale.getDefault();
	private final ProxySelector proxies = ProxySelector.getDefault();

	@Override
	protected void before() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("pa.server", "http://localhost:" + server.getPort() + "/");
		// Signpost sends the Twitter sign-in to api.twitter.com, which the stand-in answers.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper()) mainThreadCalls.add(uri.getPath());
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	@Override
	protected void after() {
		PAManager.destroy();
		server.stop();
		ProxySelector.setDefault(proxies);
		System.clearProperty("pa.server");
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Locale.setDefault(locale);
		PAConfig.isInMyProfile = false;
		PAEmailCheckDialog.toChallengeFriend = false;
		SessionEvents.mAuthListeners.clear();
		ObjectiveActivity.isPocketArena = false;
		ObjectiveActivity.isPrevScreenMainMenu = false;
	}
}
