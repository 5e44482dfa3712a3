/*
 * Stand-in for jtwitter's OAuthSignpostClient (outside code that no registry serves): sends calls to the
 * stand-in server's Twitter paths ({pa.server}twitter/{method}), signed by Signpost with the access token.
 * Only the members the app calls.
 */
package winterwell.jtwitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.json.JSONException;
import org.json.JSONObject;

import com.priterio.pa.PAConfig;

public class OAuthSignpostClient {

	private final OAuthConsumer mConsumer;

	public OAuthSignpostClient(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
		mConsumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
		mConsumer.setTokenWithSecret(accessToken, accessTokenSecret);
	}

	/** A signed GET, or a POST when there is a query; the reply's "error" becomes a TwitterException. */
	String call(String method, String query) {
		try {
			String url = PAConfig.getServerUrl() + "twitter/" + method;
			HttpURLConnection conn = (HttpURLConnection) new URL(query == null ? url : url + "?" + query).openConnection();
			if (query != null) {
				conn.setRequestMethod("POST");
			}
			mConsumer.sign(conn);
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			if (code >= 400) {
				throw new TwitterException(new JSONObject(body.toString("UTF-8")).optString("error"));
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new TwitterException(e.getMessage());
		} catch (OAuthException e) {
			throw new TwitterException(e.getMessage());
		} catch (JSONException e) {
			throw new TwitterException(e.getMessage());
		}
	}
}
