/*
 * Stand-in for jtwitter's Twitter (outside code that no registry serves): the signed-in account's
 * followers and status updates, through the OAuth client to the stand-in server. Only the members the
 * app calls.
 */
package winterwell.jtwitter;

import java.net.URI;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Twitter {

	private final OAuthSignpostClient mClient;

	/**
	 * This stub ignores the name argument; jtwitter's Twitter keeps it as the account's name.
	 */
	public Twitter(String name, OAuthSignpostClient client) {
		mClient = client;
	}

	public List<User> getFollowers() {
		try {
			JSONArray users = new JSONArray(mClient.call("followers", null));
			List<User> followers = new ArrayList<User>();
			for (int i = 0; i < users.length(); i++) {
				followers.add(new User(users.getJSONObject(i)));
			}
			return followers;
		} catch (JSONException e) {
			throw new TwitterException(e.getMessage());
		}
	}

	public void setStatus(String statusText) {
		try {
			mClient.call("update", "status=" + URLEncoder.encode(statusText, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new TwitterException(e.getMessage());
		}
	}

	public static class User {
		public final String screenName;
		public final String name;
		private final long id;
		private final String profileImageUrl;

		User(JSONObject json) throws JSONException {
			id = json.getLong("id");
			screenName = json.getString("screen_name");
			name = json.getString("name");
			profileImageUrl = json.optString("profile_image_url");
		}

		public long getId() {
			return id;
		}

		public URI getProfileImageUrl() {
			return URI.create(profileImageUrl);
		}
	}
}
