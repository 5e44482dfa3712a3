/*
 * Exercises PAParseXml's static calls end to end against the server held by the StandIn rule, and
 * checks the parsed reply objects rather than raw XML. Most tests first create fresh guests
 * through guest(). They then pass each reply's auth number and key into later calls, so an account
 * has to exist before its info, friends or challenges can be asked for. On data replies, a null
 * xmlResponse marks success, while status "OK"/"ER" and messages such as "PENDING" or "WIN" carry
 * outcomes. The last test stops the server to see how each kind of reply reports failure.
 */
package com.priterio.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.priterio.pa.data.PAChallengeData;
import com.priterio.pa.data.PAHistoryData;
import com.priterio.pa.data.PAListRankData;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PANotifyParcel;
import com.priterio.pa.data.PARankData;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.data.PAXmlOpponentResponseData;
import com.priterio.pa.data.PAXmlResponseData;

import telleFen.Mbiz.Egypt.StandIn;

/** PAParseXml against the stand-in Pocket Arena server. */
@RunWith(RobolectricTestRunner.class)
public class PAParseXmlTest {
	/**
	 * Supplies the server PAParseXml reaches; unreachableServerGivesStatusER stops it through
	 * standIn.server.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Each call registers another guest with the same device fields; the tests rely on two calls
	 * giving two distinct users, as amal and badr.
	 */
	private static PASignUpData guest() {
		return PAParseXml.createAccount("TelleFen", "serial", "android", "15", "602", "0", "maker", "model", "800", "480",
				"EG", "en", "device");
	}

	@Test
	public void guestAccountIsCreatedAndReadBack() {
		PASignUpData guest = guest();
		// A guest reply carries no error, the auth number "0" and a non-empty key, which later
		// calls take as credentials.
		assertNull(guest.xmlResponse);
		assertEquals("0", guest.getAuthNumber());
		assertFalse(guest.getAuthKey().equals(""));

		PAUserInfoData info = PAParseXml.getUserInfo(guest.getAuthNumber(), guest.getAuthKey());
		assertNull(info.xmlResponse);
		assertEquals(guest.getUserName(), info.getUserName());

		// An unknown key still yields a PAUserInfoData, but with the server's refusal in
		// xmlResponse in place of user fields.
		PAUserInfoData stranger = PAParseXml.getUserInfo("0", "no such key");
		assertEquals("Permission denied!!!", stranger.xmlResponse.getMessage());
	}

	@Test
	public void emailSignUpLoginAndPasswordRetrieval() throws Exception {
		PASignUpData guest = guest();
		// The same address answers SIGNUP while unused and LOGIN once an account owns it; text
		// that is not an address gets status ER.
		assertEquals("SIGNUP", PAParseXml.emailCheckSignupOrLogin(guest.getAuthNumber(), guest.getAuthKey(), "amal@example.com").getMessage());
		assertEquals("ER", PAParseXml.emailCheckSignupOrLogin(guest.getAuthNumber(), guest.getAuthKey(), "not a mail").getStatus());

		// connectAccount with "email" turns the guest into an e-mail account, so its auth number
		// goes from "0" to "1".
		PASignUpData account = PAParseXml.connectAccount("email", guest.getAuthNumber(), guest.getAuthKey(), "amal@example.com",
				"secret1", "Amal", "female");
		assertNull(account.xmlResponse);
		assertEquals("1", account.getAuthNumber());
		assertEquals("LOGIN", PAParseXml.emailCheckSignupOrLogin(account.getAuthNumber(), account.getAuthKey(), "amal@example.com").getMessage());

		// A second, separate guest logs in to the same address: a wrong password comes back in
		// xmlResponse, and the right one returns the account whose name was set at sign-up.
		PASignUpData other = guest();
		PASignUpData wrong = PAParseXml.connectAccount("login", other.getAuthNumber(), other.getAuthKey(), "amal@example.com",
				"wrong", "", "");
		assertEquals("ER", wrong.xmlResponse.getStatus());
		PASignUpData right = PAParseXml.connectAccount("login", other.getAuthNumber(), other.getAuthKey(), "amal@example.com",
				"secret1", "", "");
		assertNull(right.xmlResponse);
		assertEquals("Amal", PAParseXml.getUserInfo(right.getAuthNumber(), right.getAuthKey()).getUserName());

		// Retrieval is OK only for an address that belongs to an account.
		assertEquals("OK", PAParseXml.retrievePassword(right.getAuthNumber(), right.getAuthKey(), "amal@example.com").getStatus());
		assertEquals("ER", PAParseXml.retrievePassword(right.getAuthNumber(), right.getAuthKey(), "nobody@example.com").getStatus());
	}

	@Test
	public void acceptedFriendRequestShowsInFriendListAndLeaderboard() throws Exception {
		PASignUpData amal = guest();
		PASignUpData badr = guest();
		PAUserInfoData badrInfo = PAParseXml.getUserInfo(badr.getAuthNumber(), badr.getAuthKey());

		// Adding by nickname sends a request; an unknown nickname gives ER.
		assertEquals("OK", PAParseXml.addUserByNicknameOrMail(amal.getAuthNumber(), amal.getAuthKey(), badrInfo.getNickName()).getStatus());
		assertEquals("ER", PAParseXml.addUserByNicknameOrMail(amal.getAuthNumber(), amal.getAuthKey(), "nobody").getStatus());

		// The request appears in the receiver's notify list as a FRIEND row whose friend id is the
		// sender's user id.
		PANotifyParcel requests = PAParseXml.getNotifyList(badr.getAuthNumber(), badr.getAuthKey());
		PAHistoryData request = find(requests.mListHistoryData, "FRIEND");
		PAUserInfoData amalInfo = PAParseXml.getUserInfo(amal.getAuthNumber(), amal.getAuthKey());
		assertEquals(amalInfo.getUserId(), request.getFriendId());
		// The receiver accepts with the sender's id and the receiver's own credentials.
		assertEquals("OK", PAParseXml.acceptUser(request.getFriendId(), badr.getAuthNumber(), badr.getAuthKey()).getStatus());

		// The friendship shows from the sender's side too, as a one-entry list holding badr.
		PAListUserInfoData friends = PAParseXml.getFriendList(amal.getAuthNumber(), amal.getAuthKey());
		assertEquals(1, friends.mListUserInfo.size());
		assertEquals(badrInfo.getUserId(), friends.mListUserInfo.get(0).getUserId());
		assertEquals("0", friends.getIsNextPage());

		// The friend leaderboard holds the asking player as well as the friend, hence two ids.
		PAListRankData ranks = PAParseXml.getLeaderboard("friend", "all", amal.getAuthNumber(), amal.getAuthKey(), "", "");
		List<String> ids = new ArrayList<String>();
		for (PARankData rank : ranks.mListRankData) {
			ids.add(rank.getUserId());
		}
		assertEquals(2, ids.size());
		assertEquals(true, ids.contains(amalInfo.getUserId()) && ids.contains(badrInfo.getUserId()));
	}

	@Test
	public void acceptedChallengeCountsTheWinnerForBothPlayers() throws Exception {
		PASignUpData amal = guest();
		PASignUpData badr = guest();
		String badrId = PAParseXml.getUserInfo(badr.getAuthNumber(), badr.getAuthKey()).getUserId();

		// The challenger's 100 is what badr later reads as the opponent score; the challenge waits
		// as PENDING until badr answers.
		PAXmlResponseData sent = PAParseXml.requestChallenge(100, 300, badrId, amal.getAuthNumber(), amal.getAuthKey(), null);
		assertEquals("PENDING", sent.getMessage());

		PANotifyParcel games = PAParseXml.getCurrentGamesList(badr.getAuthNumber(), badr.getAuthKey());
		assertEquals(1, games.mListChallengeData.size());
		PAChallengeData challenge = games.mListChallengeData.get(0);
		assertEquals("100", challenge.getOpponentPaScore());

		// Badr's 250 beats amal's 100, so the reply is WIN and the challenge leaves badr's current
		// games.
		PAXmlOpponentResponseData result = PAParseXml.acceptChallenge(250, 300, challenge.getChallengeId(), badr.getAuthNumber(),
				badr.getAuthKey(), null);
		assertEquals("OK", result.getStatus());
		assertEquals("WIN", result.getMessage());
		assertEquals("100", result.getOpponentPaScore());
		assertEquals(0, PAParseXml.getCurrentGamesList(badr.getAuthNumber(), badr.getAuthKey()).mListChallengeData.size());

		// Each side gets its own RESULT row: "1" for the winner badr and "2" for amal; only badr's
		// victory count rises.
		assertEquals("1", find(PAParseXml.getNotifyList(badr.getAuthNumber(), badr.getAuthKey()).mListHistoryData, "RESULT").getUserResult());
		assertEquals("2", find(PAParseXml.getNotifyList(amal.getAuthNumber(), amal.getAuthKey()).mListHistoryData, "RESULT").getUserResult());
		assertEquals("1", PAParseXml.getUserInfo(badr.getAuthNumber(), badr.getAuthKey()).getUserVictories());
		assertEquals("0", PAParseXml.getUserInfo(amal.getAuthNumber(), amal.getAuthKey()).getUserVictories());
	}

	@Test
	public void unreachableServerGivesStatusER() throws Exception {
		// With the server down, each reply kind reports ER in its status or xmlResponse, except
		// mainSponsorInfo, which returns null.
		standIn.server.stop();
		assertEquals("ER", PAParseXml.retrievePassword("1", "key", "amal@example.com").getStatus());
		assertEquals("ER", PAParseXml.getFriendList("1", "key").xmlResponse.getStatus());
		assertEquals("ER", guest().xmlResponse.getStatus());
		assertNull(PAParseXml.mainSponsorInfo("1", "key"));
	}

	/**
	 * Returns the first row of the given type.
	 */
	private static PAHistoryData find(List<PAHistoryData> history, String type) {
		for (PAHistoryData row : history) {
			if (row.getHistoryType().equals(type)) {
				return row;
			}
		}
		// assertNotNull on null always throws with a message naming the type, so the return after
		// it is not reached.
		assertNotNull("no " + type + " row", null);
		return null;
	}
}
