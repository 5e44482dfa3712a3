package telleFen.Mbiz.Egypt;

import java.util.Locale;

import org.junit.rules.ExternalResource;

import com.facebook.android.SessionEvents;
import com.priterio.pa.PAConfig;
import com.priterio.pa.PAManager;
import com.priterio.pa.ui.PAEmailCheckDialog;

import standin.StandInServer;

/**
 * A test's stand-in server on a free port, with the app pointed at it; afterwards the server stops and the app's static
 * state that a test may change is reset, as a new process would start.
 */
public class StandIn extends ExternalResource {
	public StandInServer server;
	private final Locale locale = Locale.getDefault();

	@Override
	protected void before() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("pa.server", "http://localhost:" + server.getPort() + "/");
		// Signpost sends the Twitter sign-in to api.twitter.com, which the stand-in answers.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Override
	protected void after() {
		PAManager.destroy();
		server.stop();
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
