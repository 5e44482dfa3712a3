/*
 * Each public method lists its parameters as name/value pairs and passes them to call or request,
 * which form-encode them; send POSTs the body, and parse turns the whole XML reply into a flat
 * list of Element, one per start tag in document order. Both send and failure return a list whose
 * first entry is a response element, so every reader can take get(0) without a size check. Result
 * objects are then built by fill, which sets attributes through reflection, while addRows and
 * fillRow pick child rows out by tag name. No state is shared between calls.
 */
package com.priterio.pa;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

import com.priterio.pa.data.PAAchievementData;
import com.priterio.pa.data.PAAdsData;
import com.priterio.pa.data.PAChallengeData;
import com.priterio.pa.data.PAGameData;
import com.priterio.pa.data.PAHistoryData;
import com.priterio.pa.data.PAListAchievementData;
import com.priterio.pa.data.PAListAdsData;
import com.priterio.pa.data.PAListGameData;
import com.priterio.pa.data.PAListRankData;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAMainSponsorData;
import com.priterio.pa.data.PANotifyParcel;
import com.priterio.pa.data.PARankData;
import com.priterio.pa.data.PASettingsData;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.data.PAXmlOpponentResponseData;
import com.priterio.pa.data.PAXmlResponseData;

/**
 * The Pocket Arena server calls. Each method POSTs its parameters (form-encoded) to
 * PAConfig.getServerUrl() + the method's name and reads the XML reply:
 * <response status="OK|ER" message="..." .../> with row elements (user, rank, challenge, history,
 * game, achievement, ad) inside. An attribute x is handed to the data object's setX(String).
 * A network or parse failure gives status "ER" (mainSponsorInfo returns null then); list and
 * account results carry xmlResponse only when the status is not "OK".
 */
public class PAParseXml {
	private static final String TAG = "PAParseXml";

	/** One element of a reply: its tag name and attributes. The first is always the response. */
	private static class Element {
		String name;
		/**
		 * Attribute order is not kept, and if a name repeats within one element, the last value
		 * parsed wins.
		 */
		Map<String, String> attributes = new HashMap<String, String>();

		Element(String name) {
			this.name = name;
		}
	}

	// -- Challenges and scores ---------------------------------------------------------------

	public static PAXmlOpponentResponseData submitAnyoneScore(int paScore, int adScore, String authNumber, String authKey, String adId) {
		// Only the response element's attributes are read; any row elements in the reply are
		// ignored.
		return fill(new PAXmlOpponentResponseData(), call("submitAnyoneScore", "paScore", String.valueOf(paScore),
				"adScore", String.valueOf(adScore), "authNumber", authNumber, "authKey", authKey, "adId", adId).get(0));
	}

	public static PAXmlResponseData requestChallenge(int paScore, int adScore, String opponentId, String authNumber, String authKey, String adId) {
		// The result holds only the attributes that PAXmlResponseData has String setters for,
		// typically status and message.
		return response(call("requestChallenge", "paScore", String.valueOf(paScore), "adScore", String.valueOf(adScore),
				"opponentId", opponentId, "authNumber", authNumber, "authKey", authKey, "adId", adId));
	}

	public static PAXmlOpponentResponseData acceptChallenge(int paScore, int adScore, String challengeId, String authNumber, String authKey, String adId) {
		return fill(new PAXmlOpponentResponseData(), call("acceptChallenge", "paScore", String.valueOf(paScore),
				"adScore", String.valueOf(adScore), "challengeId", challengeId, "authNumber", authNumber, "authKey", authKey,
				"adId", adId).get(0));
	}

	public static PAXmlResponseData cancelChallenge(String challengeId, String authNumber, String authKey) {
		return response(call("cancelChallenge", "challengeId", challengeId, "authNumber", authNumber, "authKey", authKey));
	}

	public static PANotifyParcel getCurrentGamesList(String authNumber, String authKey) throws UnsupportedEncodingException {
		// This calls request directly, so only an encoding error is thrown; network and parse
		// errors still come back as status "ER" in xmlResponse.
		return notifyParcel(request("getCurrentGamesList", "authNumber", authNumber, "authKey", authKey));
	}

	public static PANotifyParcel getNotifyList(String authNumber, String authKey) throws UnsupportedEncodingException {
		return notifyParcel(request("getNotifyList", "authNumber", authNumber, "authKey", authKey));
	}

	// -- Accounts ----------------------------------------------------------------------------

	public static PASignUpData createAccount(String gameName, String paSerial, String os, String osVer, String mcc, String mnc,
			String manufacturer, String model, String screenWidth, String screenHeight, String countryIsoCode, String language,
			String deviceId) {
		// Goes through call, so it never throws. The device fields are sent exactly as the caller
		// formatted them.
		return signUp(call("createAccount", "gameName", gameName, "paSerial", paSerial, "os", os, "osVer", osVer, "mcc", mcc,
				"mnc", mnc, "manufacturer", manufacturer, "model", model, "screenWidth", screenWidth, "screenHeight", screenHeight,
				"countryIsoCode", countryIsoCode, "language", language, "deviceId", deviceId));
	}

	public static PASignUpData connectAccount(String type, String authNumber, String authKey, String email, String password,
			String userName, String gender) throws XmlPullParserException, IOException {
		// Network and parse errors are caught inside send and arrive as status "ER", so callers
		// see them through xmlResponse rather than as the declared exceptions.
		return signUp(request("connectAccount", "type", type, "authNumber", authNumber, "authKey", authKey, "email", email,
				"password", password, "userName", userName, "gender", gender));
	}

	public static PASignUpData fbSignUpLoginRequest(String type, String authNumber, String authKey, String fbId, String email,
			String nickName, String userName, String gender) throws XmlPullParserException, IOException {
		// Any null argument, such as a missing nickName, is sent as an empty value by encode.
		return signUp(request("fbSignUpLoginRequest", "type", type, "authNumber", authNumber, "authKey", authKey, "fbId", fbId,
				"email", email, "nickName", nickName, "userName", userName, "gender", gender));
	}

	public static PAXmlResponseData emailCheckSignupOrLogin(String authNumber, String authKey, String email) throws UnsupportedEncodingException {
		return response(request("emailCheckSignupOrLogin", "authNumber", authNumber, "authKey", authKey, "email", email));
	}

	public static PAXmlResponseData retrievePassword(String authNumber, String authKey, String email) {
		return response(call("retrievePassword", "authNumber", authNumber, "authKey", authKey, "email", email));
	}

	public static PAUserInfoData getUserInfo(String authNumber, String authKey) {
		// The user fields come from the response element's own attributes, not from a user row.
		return user(call("getUserInfo", "authNumber", authNumber, "authKey", authKey));
	}

	public static PAUserInfoData getPlayerInfo(String playerId, String authNumber, String authKey) {
		return user(call("getPlayerInfo", "playerId", playerId, "authNumber", authNumber, "authKey", authKey));
	}

	public static PAXmlResponseData updateUserInfo(String authNumber, String authKey, String nickName, String userName,
			String gender, String birthday, String location, String interests, String photo, String email, String password) {
		// All eleven fields go out on every call, and null fields are sent as empty values.
		return response(call("updateUserInfo", "authNumber", authNumber, "authKey", authKey, "nickName", nickName,
				"userName", userName, "gender", gender, "birthday", birthday, "location", location, "interests", interests,
				"photo", photo, "email", email, "password", password));
	}

	/** Sends the image file's bytes as the body; the credentials go in the query string. */
	public static PAXmlResponseData uploadUserPhoto(String authNumber, String authKey, String imageFilePath) {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		try {
			// A null path becomes "", which fails with FileNotFoundException, so the call returns
			// "ER" without touching the network.
			InputStream in = new FileInputStream(imageFilePath == null ? "" : imageFilePath);
			try {
				byte[] buffer = new byte[8192];
				// The whole file is buffered in memory before the request is opened.
				for (int n; (n = in.read(buffer)) > 0;) {
					image.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return response(send("uploadUserPhoto", "?" + encode("authNumber", authNumber, "authKey", authKey),
					image.toByteArray(), "application/octet-stream"));
		} catch (IOException e) {
			// Read errors and encoding errors both end here and are logged under this method's
			// name.
			return response(failure("uploadUserPhoto", e));
		}
	}

	// -- Friends and invites ---------------------------------------------------------------------

	public static PAListUserInfoData getFriendList(String authNumber, String authKey) {
		// Each "user" element after the response becomes one entry of mListUserInfo, in document
		// order.
		return users(call("getFriendList", "authNumber", authNumber, "authKey", authKey));
	}

	public static PAListUserInfoData getRecommendationFriendsList(String authNumber, String authKey) {
		return users(call("getRecommendationFriendsList", "authNumber", authNumber, "authKey", authKey));
	}

	public static PAListUserInfoData getLastOnLineInfo(String authNumber, String authKey) {
		return users(call("getLastOnLineInfo", "authNumber", authNumber, "authKey", authKey));
	}

	public static PAXmlResponseData addUserByNicknameOrMail(String authNumber, String authKey, String nickNameOrEmail) {
		return response(call("addUserByNicknameOrMail", "authNumber", authNumber, "authKey", authKey,
				"nickNameOrEmail", nickNameOrEmail));
	}

	public static PAXmlResponseData acceptUser(String friendId, String authNumber, String authKey) {
		return response(call("acceptUser", "friendId", friendId, "authNumber", authNumber, "authKey", authKey));
	}

	public static PAXmlResponseData InviteTwitterUser(long twitterUserId, String authNumber, String authKey) {
		// The long id is sent as its decimal string, e.g. 42 becomes "42".
		return response(call("InviteTwitterUser", "twitterUserId", String.valueOf(twitterUserId), "authNumber", authNumber,
				"authKey", authKey));
	}

	public static PAXmlResponseData InviteFBUser(String fbUserId, String authNumber, String authKey) {
		return response(call("InviteFBUser", "fbUserId", fbUserId, "authNumber", authNumber, "authKey", authKey));
	}

	// -- Games, rankings, sponsors ---------------------------------------------------------------

	public static PAGameData getGameInfo(String authNumber, String authKey, String gameId) {
		// A "game" row in the reply is not read; only the response attributes fill the result.
		return fill(new PAGameData(), call("getGameInfo", "authNumber", authNumber, "authKey", authKey, "gameId", gameId).get(0));
	}

	public static PAListGameData getGamesPlayedList(String authNumber, String authKey, String friendId) {
		List<Element> reply = call("getGamesPlayedList", "authNumber", authNumber, "authKey", authKey, "friendId", friendId);
		// List-level attributes such as status come from the response element before the rows are
		// added.
		PAListGameData data = fill(new PAListGameData(), reply.get(0));
		addRows(reply, "game", data.mListGameData, PAGameData.class);
		// xmlResponse stays null when the status is "OK", so a non-null value marks a failed call.
		data.xmlResponse = error(reply);
		return data;
	}

	public static PAListRankData getLeaderboard(String scope, String period, String authNumber, String authKey, String page,
			String count) throws UnsupportedEncodingException {
		List<Element> reply = request("getLeaderboard", "scope", scope, "period", period, "authNumber", authNumber,
				"authKey", authKey, "page", page, "count", count);
		PAListRankData data = fill(new PAListRankData(), reply.get(0));
		addRows(reply, "rank", data.mListRankData, PARankData.class);
		// Every "user" element is applied to the same mUserData, so with several such elements,
		// later values overwrite earlier ones that share an attribute name.
		fillRow(reply, "user", data.mUserData);
		data.xmlResponse = error(reply);
		return data;
	}

	public static PAListAchievementData getAchievementsList(String authNumber, String authKey, String page, String count)
			throws UnsupportedEncodingException {
		List<Element> reply = request("getAchievementsList", "authNumber", authNumber, "authKey", authKey, "page", page,
				"count", count);
		PAListAchievementData data = fill(new PAListAchievementData(), reply.get(0));
		// Achievement rows are appended in document order; the user row is read separately and is
		// not added to the list.
		addRows(reply, "achievement", data.mListAchievementData, PAAchievementData.class);
		fillRow(reply, "user", data.mUserData);
		data.xmlResponse = error(reply);
		return data;
	}

	public static PAListAdsData getAdvertList(String authNumber, String authKey, String page, String count)
			throws UnsupportedEncodingException {
		List<Element> reply = request("getAdvertList", "authNumber", authNumber, "authKey", authKey, "page", page, "count", count);
		PAListAdsData data = fill(new PAListAdsData(), reply.get(0));
		// Only elements named "ad" become list entries.
		addRows(reply, "ad", data.mListAdsData, PAAdsData.class);
		data.xmlResponse = error(reply);
		return data;
	}

	/** Null when the server cannot be reached or has no sponsor for the user. */
	public static PAMainSponsorData mainSponsorInfo(String authNumber, String authKey) throws XmlPullParserException, IOException {
		List<Element> reply = request("mainSponsorInfo", "authNumber", authNumber, "authKey", authKey);
		// Any status other than "OK" gives null, whether the server could not be reached or it
		// refused the request; otherwise the sponsor fields come from the response element.
		return error(reply) == null ? fill(new PAMainSponsorData(), reply.get(0)) : null;
	}

	// -- Device, area and feedback ---------------------------------------------------------------

	public static PAXmlResponseData sendGPSData(String authNumber, String authKey, String latitude, String longitude,
			String extra) throws UnsupportedEncodingException {
		// The coordinates are sent as the caller's strings, with no number formatting here.
		return response(request("sendGPSData", "authNumber", authNumber, "authKey", authKey, "latitude", latitude,
				"longitude", longitude, "extra", extra));
	}

	public static PAXmlResponseData checkPAVersion(String authNumber, String authKey, String key, String version)
			throws UnsupportedEncodingException {
		return response(request("checkPAVersion", "authNumber", authNumber, "authKey", authKey, "key", key, "version", version));
	}

	public static PAXmlResponseData checkPAServiceArea(String authNumber, String authKey, String mcc, String countryIsoCode)
			throws UnsupportedEncodingException {
		return response(request("checkPAServiceArea", "authNumber", authNumber, "authKey", authKey, "mcc", mcc,
				"countryIsoCode", countryIsoCode));
	}

	public static PAXmlResponseData selectCountry(String authNumber, String authKey, String countryIsoCode)
			throws UnsupportedEncodingException {
		return response(request("selectCountry", "authNumber", authNumber, "authKey", authKey, "countryIsoCode", countryIsoCode));
	}

	public static PAXmlResponseData sendFeedBack(String authNumber, String authKey, String name, String email, String subject,
			String category, String message) {
		return response(call("sendFeedBack", "authNumber", authNumber, "authKey", authKey, "name", name, "email", email,
				"subject", subject, "category", category, "message", message));
	}

	/** The three privacy settings ("1" on, "0" off); a failed call leaves them "". */
	public static PASettingsData getPrivacySettings(String authNumber, String authKey) {
		// On failure, fill sets only the attributes of the synthetic response for which
		// PASettingsData has setters.
		return fill(new PASettingsData(), call("getPrivacySettings", "authNumber", authNumber, "authKey", authKey).get(0));
	}

	public static PAXmlResponseData setPrivacySettings(String authNumber, String authKey, PASettingsData settings) {
		// settings must be non-null; its three getters supply the values sent.
		return response(call("setPrivacySettings", "authNumber", authNumber, "authKey", authKey, "invite",
				settings.getInvite(), "find", settings.getFind(), "publicity", settings.getPublicity()));
	}

	// -- Reading replies ---------------------------------------------------------------------

	private static PAXmlResponseData response(List<Element> reply) {
		// Reads the first element only, which send and failure guarantee is the response.
		return fill(new PAXmlResponseData(), reply.get(0));
	}

	/** The response when its status is not "OK", else null. */
	private static PAXmlResponseData error(List<Element> reply) {
		PAXmlResponseData response = response(reply);
		// For example, status="OK" gives null, while status="ER" returns the response together
		// with its message.
		return response.getStatus().equals("OK") ? null : response;
	}

	private static PASignUpData signUp(List<Element> reply) {
		PASignUpData data = fill(new PASignUpData(), reply.get(0));
		data.xmlResponse = error(reply);
		return data;
	}

	private static PAUserInfoData user(List<Element> reply) {
		PAUserInfoData data = fill(new PAUserInfoData(), reply.get(0));
		data.xmlResponse = error(reply);
		return data;
	}

	private static PAListUserInfoData users(List<Element> reply) {
		PAListUserInfoData data = fill(new PAListUserInfoData(), reply.get(0));
		addRows(reply, "user", data.mListUserInfo, PAUserInfoData.class);
		data.xmlResponse = error(reply);
		return data;
	}

	private static PANotifyParcel notifyParcel(List<Element> reply) {
		PANotifyParcel data = fill(new PANotifyParcel(), reply.get(0));
		// Each helper scans the whole reply by tag name, so the order of these three calls does
		// not change the result.
		fillRow(reply, "user", data.mUserInfoData);
		addRows(reply, "history", data.mListHistoryData, PAHistoryData.class);
		addRows(reply, "challenge", data.mListChallengeData, PAChallengeData.class);
		data.xmlResponse = error(reply);
		return data;
	}

	private static <T> void addRows(List<Element> reply, String name, List<T> list, Class<T> type) {
		// subList(1, ...) skips the response element. For a failure reply of one element,
		// subList(1,1) is empty and no rows are added.
		for (Element element : reply.subList(1, reply.size())) {
			if (element.name.equals(name)) {
				try {
					// The type needs a public no-argument constructor; a row that cannot be built
					// is logged and skipped, and the remaining rows are still read.
					list.add(fill(type.newInstance(), element));
				} catch (Exception e) {
					PALog.e(TAG, e.toString());
				}
			}
		}
	}

	private static void fillRow(List<Element> reply, String name, Object data) {
		for (Element element : reply.subList(1, reply.size())) {
			if (element.name.equals(name)) {
				// Only element names are compared, so rows are matched anywhere in the reply, not
				// just directly under the response.
				fill(data, element);
			}
		}
	}

	/** Hands each attribute x to data.setX(String); attributes without such a setter are skipped. */
	private static <T> T fill(T data, Element element) {
		// HashMap iteration order is unspecified, so setters must not depend on being called in a
		// particular order.
		for (Map.Entry<String, String> attribute : element.attributes.entrySet()) {
			String name = attribute.getKey();
			try {
				// The setter name is built from the attribute name, e.g. "authKey" becomes
				// setAuthKey(String). getMethod finds public setters only, inherited ones
				// included.
				Method setter = data.getClass().getMethod(
						"set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class);
				// An exception thrown by a setter is logged in the catch below, and the remaining
				// attributes are still applied.
				setter.invoke(data, attribute.getValue());
			} catch (NoSuchMethodException e) {
				// not a field of this data class
			} catch (Exception e) {
				PALog.e(TAG, e.toString());
			}
		}
		return data;
	}

	// -- Sending requests ----------------------------------------------------------------------

	/** As request, with an encoding failure (which UTF-8 never has) given as status "ER". */
	private static List<Element> call(String method, String... params) {
		try {
			return request(method, params);
		} catch (UnsupportedEncodingException e) {
			// The failure reply has the same shape as a server "ER" reply, so callers handle both
			// the same way.
			return failure(method, e);
		}
	}

	private static List<Element> request(String method, String... params) throws UnsupportedEncodingException {
		// The form goes entirely in the UTF-8 body, with an empty query string.
		return send(method, "", encode(params).getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/** name, value, name, value, ... as a form; a null value is sent empty. */
	private static String encode(String... params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		// params must come in pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			if (i > 0) {
				form.append('&');
			}
			// Names are appended as given and only values are encoded, e.g. ("email", "a b@c",
			// "page", null) gives "email=a+b%40c&page=".
			form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		return form.toString();
	}

	private static List<Element> send(String method, String query, byte[] body, String contentType) {
		HttpURLConnection connection = null;
		try {
			// The method name is appended straight to the base URL, which is why that URL must end
			// with "/".
			connection = (HttpURLConnection) new URL(PAConfig.getServerUrl() + method + query).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Output must be enabled before getOutputStream is called, and the body is written in
			// full before the reply is read.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// For HTTP error statuses, getInputStream throws IOException, so these also become
			// "ER" replies.
			InputStream in = connection.getInputStream();
			try {
				List<Element> reply = parse(in);
				// A reply whose root is not "response" is treated as a parse failure; this keeps
				// the promise that get(0) is always the response.
				if (reply.isEmpty() || !reply.get(0).name.equals("response")) {
					throw new XmlPullParserException("No response element");
				}
				return reply;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return failure(method, e);
		} catch (XmlPullParserException e) {
			return failure(method, e);
		} finally {
			// This runs on success, failure and after the return, so no connection is left open.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static List<Element> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// The stream is decoded as UTF-8 as passed here.
		parser.setInput(in, "UTF-8");
		List<Element> elements = new ArrayList<Element>();
		// Only start tags are recorded, so nesting and text content are dropped and every element
		// ends up in one flat list.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				Element element = new Element(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				elements.add(element);
			}
		}
		return elements;
	}

	private static List<Element> failure(String method, Exception e) {
		PALog.e(TAG, method + ": " + e);
		Element response = new Element("response");
		response.attributes.put("status", "ER");
		// If the exception has no message, the text ends in "null", e.g. "Could not reach Pocket
		// Arena: null".
		response.attributes.put("message", "Could not reach Pocket Arena: " + e.getMessage());
		List<Element> reply = new ArrayList<Element>();
		// One element only, so get(0) works and every row lookup finds nothing.
		reply.add(response);
		return reply;
	}
}
