/*
 * Stand-in for the Pocket Arena game server (not the real service): a small in-memory HTTP server that
 * speaks the protocol the app's SDK (PAParseXml) expects, for development and tests. JDK only.
 *
 *   java stubs/server/standin/StandInServer.java [port]      (default 8642; run from the project root)
 *   Tests: StandInServer s = StandInServer.start(0); ... s.getPort() ... s.stop(); s.replyDelay delays each reply.
 *   System properties: standin.data = catalogue file (default stubs/server/standin/catalogue.xml, else the
 *   catalogue.xml next to this source file). It listens on the loopback address.
 *
 * Transport: POST {server}/{method}; parameters from the query string and from a form body (UTF-8).
 * uploadUserPhoto: authNumber/authKey in the query, raw PNG/JPEG bytes as body. Reply: HTTP 200,
 * text/xml; charset=UTF-8, root <response status="OK|ER" message="..." .../> with attributes and rows.
 * Auth: the player with that authKey and authNumber, else ER "Permission denied!!!"; each authenticated call
 * sets his lastAccessDate. Unknown path: ER "Unknown request". Dates: yyyy-MM-dd HH:mm for access dates,
 * yyyy-MM-dd otherwise. authNumber: "0" guest, "1" e-mail, "2" Facebook. Lists carry isNextPage="0".
 * User attributes (U): userId nickName userName userGender userBirthday userEmail userPhoto userLocation
 *   userGamePlayed userVictories userVictoryPoint userFriends userRank userLastAccessDate rewards friendRank
 *   countryRank isFriend. Rank order: victories desc, victoryPoint desc, userId asc; friendRank among the
 *   player and his friends, countryRank among his countryIsoCode, userRank among all.
 * The three score submissions keep their adId (an ad played before, or empty); tests read them (adPlays).
 * Completing a challenge: both gamesPlayed+1; winner victories+1, victoryPoint+10 (draw: both +5);
 *   a RESULT notification for each. Scores compare by paScore + adScore.
 *
 * path                          parameters                              reply
 * /submitAnyoneScore            paScore adScore authNumber authKey adId  completes another player's open random
 *                                 challenge: message WIN|LOSE|DRAW + pascore adscore opponentId opponentName
 *                                 opponentPaScore opponentAdScore; else opens one: message PENDING
 * /requestChallenge             paScore adScore opponentId authNumber authKey adId   PENDING (ER bad opponent);
 *                                 opponentId: a player, or the Facebook or Twitter id of a catalogue user, whose
 *                                 challenge waits until a player signs up with that Facebook id
 * /acceptChallenge              paScore adScore challengeId authNumber authKey adId  as submitAnyoneScore
 * /createAccount                gameName paSerial os osVer mcc mnc manufacturer model screenWidth screenHeight
 *                                 countryIsoCode language deviceId (no auth)   new guest "Guest<id>":
 *                                 authNumber authKey userName
 * /getUserInfo                  authNumber authKey                      U of the caller on <response>
 * /getPlayerInfo                playerId authNumber authKey             U of the player (ER "No such player")
 * /retrievePassword             authNumber authKey email                "Your password has been sent to <email>"
 *                                 | ER "No account with this e-mail"
 * /InviteTwitterUser            twitterUserId authNumber authKey        "Invitation sent"
 * /InviteFBUser                 fbUserId authNumber authKey             "Invitation sent"
 * /getLastOnLineInfo            authNumber authKey                      <user U/> others, lastAccessDate desc
 * /getRecommendationFriendsList authNumber authKey                      <user U/> non-friends, not requested,
 *                                                                         publicity "1"
 * /getFriendList                authNumber authKey                      <user U/> friends
 * /getGameInfo                  authNumber authKey gameId               gameId name company releaseDate
 *                                                                         description iconUrl type comment
 * /getGamesPlayedList           authNumber authKey friendId             <game .../> if he played, comment
 *                                                                         "N played, M won"
 * /updateUserInfo               authNumber authKey nickName userName gender birthday location interests photo
 *                                 email password   "Your profile has been updated" | ER "This nickname is
 *                                 taken" | ER "This e-mail is taken"
 * /uploadUserPhoto              authNumber authKey (query), image body  "Your photo has been uploaded"
 *                                 (photo = http://<Host>/photo/<userId>?v=<n>) | ER "No image"
 * GET /photo/<userId>                                                   the image bytes, 404 if none
 * GET /static/<name>.png                                                a plain placeholder picture, one solid
 *                                 colour per name (the catalogue's pictures; its http://localhost:8642/
 *                                 addresses follow the port the server listens on)
 * GET /static/<name>.html                                               an ad's page (adsUrl): a tap game that
 *                                 stores its Score and isFinished=1 in localStorage after 10 s; a news page
 *                                 (newsLink): its title and description
 * /sendFeedBack                 authNumber authKey name email subject category message
 *                                                                         "Thank you for your feedback"
 *                                 (kept; tests read them: feedback)
 * /addUserByNicknameOrMail      authNumber authKey nickNameOrEmail      "Friend request sent to <nickName>" |
 *                                 ER "No player found: <x>" | ER "<x> is already your friend"
 * /cancelChallenge              challengeId authNumber authKey          "Challenge cancelled"
 * /acceptUser                   friendId authNumber authKey             "You are now friends"
 * /connectAccount               type authNumber authKey email password userName gender
 *                                 login: authNumber authKey userName | ER "Wrong password" | ER "No account
 *                                 with this e-mail"; email (sign-up): authNumber authKey userName | ER "This
 *                                 e-mail is already registered"
 * /fbSignUpLoginRequest         type authNumber authKey fbId email nickName userName gender
 *                                                                         authNumber authKey userName
 * /mainSponsorInfo              authNumber authKey                      campaignId campaignTitle reward sponser
 *                                                                         startDate endDate serving imageUrl
 *                                                                         rewardPoint
 * /emailCheckSignupOrLogin      authNumber authKey email                LOGIN | SIGNUP | ER "Invalid e-mail
 *                                                                         address"
 * /getNotifyList                authNumber authKey                      <user U/> + <history .../> newest first:
 *                                 RESULT: challengeId opponentId opponentName userPaScore userAdScore
 *                                   opponentPaScore opponentAdScore userResult (1 win/2 lose/3 draw) startdate
 *                                   finishdate; FRIEND: friendId friendName friendGender friendLastaccessdate;
 *                                 NEWS: newsId newsTitle description newsLink newsDate; all: historyType
 *                                 notificationsCount
 * /getCurrentGamesList          authNumber authKey                      <challenge challengeId requester
 *                                 opponentId opponentName userPaScore userAdScore opponentPaScore
 *                                 opponentAdScore startdate currentGamesCount/>
 * /getLeaderboard               scope period authNumber authKey page count   <user nickName userName
 *                                 userRank/> + <rank rank userId username vectories tickets lastAccessDate/>
 *                                 (scope friend | country | all)
 * /getAchievementsList          authNumber authKey page count           <user userVictoryPoint rewards/> +
 *                                 <achievement rewardId rewardName rewardType rewardImage sponser date/>
 * /getAdvertList                authNumber authKey page count           <ad adsId adsType adsName adsUrl
 *                                                                         adsSponser adsTicketCount adsThumbnail/>
 * /sendGPSData                  authNumber authKey latitude longitude extra   OK (country set) | ER "Your
 *                                 position is outside the Pocket Arena service area"
 * /checkPAVersion               authNumber authKey key version          CHANGED | ""
 * /checkPAServiceArea           authNumber authKey mcc countryIsoCode   SERVICED | NOT SERVICED
 * /selectCountry                authNumber authKey countryIsoCode       "Country selected" | ER "Pocket Arena
 *                                                                         is not available in <x>"
 * /getPrivacySettings           authNumber authKey                      invite find publicity
 * /setPrivacySettings           authNumber authKey invite find publicity   "Settings saved"
 *
 * Facebook Graph stand-in: JSON replies; an error is HTTP 400 {"error":{"type":"OAuthException","message"}}.
 * The catalogue's first <facebookUser> is the account that signs in, the others are its friends.
 * POST /graph/oauth/access_token  client_id                             signs that account in: {"access_token",
 *                                 "expires_in"} (a new token for 60 days) | fb_exchange_token: the same token
 *                                 for another 60 days | error "Unknown token"
 * Below, access_token must be a token it gave that has not expired, else error; format=json is ignored.
 * /graph/me                     access_token fields (default "id,name")  the account's fields that it has
 * /graph/me/friends             access_token fields                     {"data":[the friends' fields]}
 * POST /graph/<id>/feed         access_token message caption description name link   keeps the post on the
 *                                 wall of the account ("me" too) or a friend: {"id":"<id>_<n>"} | error "Cannot
 *                                 post to <id>"
 *
 * Twitter stand-in (OAuth 1.0a; api.twitter.com is reached through http.proxyHost/http.proxyPort, so the
 * request line carries the full URL; the token is read from the Authorization header, signatures are not
 * checked). The catalogue's first <twitterUser> is the account that signs in, the others follow it.
 * POST /oauth/request_token     (header) oauth_callback                 form: oauth_token oauth_token_secret
 *                                                                         oauth_callback_confirmed=true
 * GET /oauth/authorize          oauth_token                             signs that account in: 302 to
 *                                 <callback>?oauth_token&oauth_verifier | 400 "Unknown request token"
 * POST /oauth/access_token      (header) oauth_token oauth_verifier     form: oauth_token oauth_token_secret
 *                                 user_id screen_name | 401 "Invalid verifier"
 * Below, the Authorization header must carry an access token it gave, else 401 {"error":"Could not
 * authenticate you."}.
 * GET /twitter/followers                                                [{"id","screen_name","name",
 *                                                                         "profile_image_url"}]
 * POST /twitter/update          status (query)                          keeps it: {"id","text"} | 403
 *                                                                         {"error":"Status is a duplicate."}
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StandInServer {
    static final String DENIED = "Permission denied!!!";
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Catalogue cat;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Challenge> open = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextUserId = 1, nextChallengeId = 1;
    private final Map<String, Long> fbTokens = new HashMap<>(); // access token -> expiry (ms)
    private final Map<String, List<Map<String, String>>> walls = new HashMap<>(); // Facebook posts by wall id
    private final Map<String, String[]> twRequests = new HashMap<>(); // request token -> {callback, verifier}
    private final Set<String> twTokens = new LinkedHashSet<>(); // Twitter access tokens
    private final List<String> statuses = new ArrayList<>();
    private final List<String> adPlays = new ArrayList<>();

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, Catalogue.load(dataFile()));
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** For tests: each reply waits this many milliseconds, as over a real network. */
    public volatile long replyDelay;

    /** For tests: the posts on a Facebook wall, the tweets, and the Facebook or Twitter ids that a player invited. */
    public synchronized List<Map<String, String>> wall(String id) { return List.copyOf(walls.getOrDefault(id, List.of())); }

    public synchronized List<String> tweets() { return List.copyOf(statuses); }

    /** For tests: the ad ids that score submissions carried, in order. */
    public synchronized List<String> adPlays() { return List.copyOf(adPlays); }

    /** For tests: the feedback forms received (userId name email subject category message). */
    public synchronized List<Map<String, String>> feedback() { return List.copyOf(feedback); }

    public synchronized List<String> invited(String userId, boolean facebook) {
        Player p = players.get(userId);
        return List.copyOf(facebook ? p.invitedFb : p.invitedTwitter);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Pocket Arena stand-in server listening on http://"
                + s.http.getAddress().getHostString() + ":" + s.getPort() + "/");
    }

    private StandInServer(int port, Catalogue cat) throws IOException {
        this.cat = cat;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        cat.rebase("http://localhost:" + getPort() + "/");
        routeAll();
        http.start();
    }

    // ------------------------------------------------------------------ routing (the one place)

    interface Endpoint { void serve(HttpExchange ex, Call c) throws IOException; }

    private void routeAll() {
        pa("submitAnyoneScore", true, this::submitAnyoneScore);
        pa("requestChallenge", true, this::requestChallenge);
        pa("acceptChallenge", true, this::acceptChallenge);
        pa("createAccount", false, this::createAccount);
        pa("getUserInfo", true, c -> ok("").putAll(userAttrs(c.me, c.me)));
        pa("getPlayerInfo", true, c -> ok("").putAll(userAttrs(player(c.get("playerId")), c.me)));
        pa("retrievePassword", true, this::retrievePassword);
        pa("InviteTwitterUser", true, c -> { c.me.invitedTwitter.add(c.get("twitterUserId")); return ok("Invitation sent"); });
        pa("InviteFBUser", true, c -> { c.me.invitedFb.add(c.get("fbUserId")); return ok("Invitation sent"); });
        pa("getLastOnLineInfo", true, this::getLastOnLineInfo);
        pa("getRecommendationFriendsList", true, this::getRecommendationFriendsList);
        pa("getFriendList", true, c -> userRows(c.me, c.me.friends.stream().map(players::get).collect(Collectors.toList())));
        pa("getGameInfo", true, c -> ok("").putAll(cat.game));
        pa("getGamesPlayedList", true, this::getGamesPlayedList);
        pa("updateUserInfo", true, this::updateUserInfo);
        pa("uploadUserPhoto", true, this::uploadUserPhoto);
        pa("sendFeedBack", true, this::sendFeedBack);
        pa("addUserByNicknameOrMail", true, this::addUserByNicknameOrMail);
        pa("cancelChallenge", true, this::cancelChallenge);
        pa("acceptUser", true, this::acceptUser);
        pa("connectAccount", false, this::connectAccount);
        pa("fbSignUpLoginRequest", false, this::fbSignUpLoginRequest);
        pa("mainSponsorInfo", true, c -> ok("").putAll(cat.sponsor));
        pa("emailCheckSignupOrLogin", true, this::emailCheckSignupOrLogin);
        pa("getNotifyList", true, this::getNotifyList);
        pa("getCurrentGamesList", true, this::getCurrentGamesList);
        pa("getLeaderboard", true, this::getLeaderboard);
        pa("getAchievementsList", true, this::getAchievementsList);
        pa("getAdvertList", true, this::getAdvertList);
        pa("sendGPSData", true, this::sendGPSData);
        pa("checkPAVersion", true, c -> ok(c.get("version").equals(cat.paVersion) ? "" : "CHANGED"));
        pa("checkPAServiceArea", true, this::checkPAServiceArea);
        pa("selectCountry", true, this::selectCountry);
        pa("getPrivacySettings", true, c -> ok("").put("invite", c.me.invite).put("find", c.me.find).put("publicity", c.me.publicity));
        pa("setPrivacySettings", true, this::setPrivacySettings);
        routes.put("/photo/", this::servePhoto); // prefix route: "/photo/<userId>"
        routes.put("/static/", this::serveStatic);
        routes.put("/graph/", this::graph);
        routes.put("/oauth/", this::oauth);
        routes.put("/twitter/", this::twitter);
    }

    /** Registers a Pocket Arena method: XML reply, run under the instance lock, auth checked first. */
    private void pa(String name, boolean authRequired, Function<Call, Reply> method) {
        routes.put("/" + name, (ex, c) -> {
            Reply r;
            synchronized (this) {
                try {
                    c.me = authenticate(c);
                    r = authRequired && c.me == null ? new Reply("ER", DENIED) : method.apply(c);
                } catch (Fail f) {
                    r = new Reply("ER", f.getMessage());
                } catch (RuntimeException e) {
                    r = new Reply("ER", "Server error: " + e);
                }
            }
            sendXml(ex, r);
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Thread.sleep(replyDelay);
            String path = ex.getRequestURI().getPath();
            Endpoint e = routes.get(path);
            if (e == null && path.indexOf('/', 1) > 0) e = routes.get(path.substring(0, path.indexOf('/', 1) + 1));
            Call c = new Call(ex, path);
            if (e == null) sendXml(ex, new Reply("ER", "Unknown request"));
            else e.serve(ex, c);
        } catch (Exception e) {
            try { sendXml(ex, new Reply("ER", "Server error: " + e)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private Player authenticate(Call c) {
        String key = c.get("authKey");
        if (key.isEmpty()) return null;
        for (Player p : players.values()) {
            if (key.equals(p.authKey) && c.get("authNumber").equals(p.authNumber)) {
                p.lastAccess = LocalDateTime.now();
                return p;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ Facebook and Twitter

    static final long FB_LIFETIME_S = 60L * 24 * 60 * 60;

    private synchronized void graph(HttpExchange ex, Call c) throws IOException {
        String path = c.path.substring("/graph/".length());
        long now = System.currentTimeMillis();
        if (path.equals("oauth/access_token")) {
            String old = c.get("fb_exchange_token"), token = old.isEmpty() ? UUID.randomUUID().toString() : old;
            if (!old.isEmpty() && !fbTokens.containsKey(old)) { graphError(ex, "Unknown token"); return; }
            fbTokens.put(token, now + FB_LIFETIME_S * 1000);
            sendJson(ex, 200, Map.of("access_token", token, "expires_in", String.valueOf(FB_LIFETIME_S)));
            return;
        }
        Long expires = fbTokens.get(c.get("access_token"));
        if (expires == null || expires < now) { graphError(ex, "An active access token must be used."); return; }
        List<Map<String, String>> accounts = cat.facebook, friends = accounts.subList(1, accounts.size());
        List<String> fields = List.of((c.get("fields").isBlank() ? "id,name" : c.get("fields")).split("\\s*,\\s*"));
        Function<Map<String, String>, Map<String, String>> pick = a -> a.entrySet().stream()
                .filter(e -> fields.contains(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (x, y) -> x, LinkedHashMap::new));
        if (path.equals("me")) {
            sendJson(ex, 200, pick.apply(accounts.get(0)));
        } else if (path.equals("me/friends")) {
            sendJson(ex, 200, Map.of("data", friends.stream().map(pick).collect(Collectors.toList())));
        } else if (path.endsWith("/feed") && ex.getRequestMethod().equals("POST")) {
            String on = path.substring(0, path.length() - "/feed".length());
            String wall = on.equals("me") ? accounts.get(0).get("id") : on;
            if (accounts.stream().noneMatch(a -> a.get("id").equals(wall))) { graphError(ex, "Cannot post to " + wall); return; }
            Map<String, String> post = new LinkedHashMap<>();
            for (String k : List.of("message", "caption", "description", "name", "link")) post.put(k, c.get(k));
            List<Map<String, String>> posts = walls.computeIfAbsent(wall, k -> new ArrayList<>());
            posts.add(post);
            sendJson(ex, 200, Map.of("id", wall + "_" + posts.size()));
        } else {
            graphError(ex, "Unknown path " + path);
        }
    }

    private static void graphError(HttpExchange ex, String message) throws IOException {
        sendJson(ex, 400, Map.of("error", Map.of("type", "OAuthException", "message", message)));
    }

    private synchronized void oauth(HttpExchange ex, Call c) throws IOException {
        Map<String, String> header = oauthHeader(ex);
        String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
        String form = "oauth_token=" + token + "&oauth_token_secret=" + secret;
        if (c.path.equals("/oauth/request_token")) {
            twRequests.put(token, new String[] {header.getOrDefault("oauth_callback", "oob"), null});
            send(ex, 200, "text/plain", (form + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
        } else if (c.path.equals("/oauth/authorize")) {
            String[] request = twRequests.get(c.get("oauth_token"));
            if (request == null) { send(ex, 400, "text/plain", "Unknown request token".getBytes(StandardCharsets.UTF_8)); return; }
            request[1] = UUID.randomUUID().toString();
            ex.getResponseHeaders().set("Location", request[0] + (request[0].contains("?") ? "&" : "?")
                    + "oauth_token=" + c.get("oauth_token") + "&oauth_verifier=" + request[1]);
            send(ex, 302, "text/plain", new byte[0]);
        } else if (c.path.equals("/oauth/access_token")) {
            String[] request = twRequests.get(header.getOrDefault("oauth_token", ""));
            if (request == null || request[1] == null || !request[1].equals(header.get("oauth_verifier"))) {
                send(ex, 401, "text/plain", "Invalid verifier".getBytes(StandardCharsets.UTF_8));
                return;
            }
            twRequests.remove(header.get("oauth_token"));
            twTokens.add(token);
            Map<String, String> me = cat.twitter.get(0);
            form += "&user_id=" + me.get("id") + "&screen_name=" + URLEncoder.encode(me.get("screen_name"), StandardCharsets.UTF_8);
            send(ex, 200, "text/plain", form.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "Unknown path".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void twitter(HttpExchange ex, Call c) throws IOException {
        if (!twTokens.contains(oauthHeader(ex).getOrDefault("oauth_token", ""))) {
            sendJson(ex, 401, Map.of("error", "Could not authenticate you."));
        } else if (c.path.equals("/twitter/followers")) {
            sendJson(ex, 200, cat.twitter.subList(1, cat.twitter.size()));
        } else if (c.path.equals("/twitter/update") && ex.getRequestMethod().equals("POST")) {
            String status = c.get("status");
            if (statuses.contains(status)) { sendJson(ex, 403, Map.of("error", "Status is a duplicate.")); return; }
            statuses.add(status);
            sendJson(ex, 200, Map.of("id", String.valueOf(statuses.size()), "text", status));
        } else {
            sendJson(ex, 404, Map.of("error", "Unknown path"));
        }
    }

    /** The oauth_* parameters of an "Authorization: OAuth k="v", ..." header, decoded. */
    static Map<String, String> oauthHeader(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return params;
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        return params;
    }

    static void sendJson(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", json(value).getBytes(StandardCharsets.UTF_8));
    }

    /** JSON text of a String, or of a Map or List of them (nested). */
    static String json(Object value) {
        if (value instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List<?> l) return l.stream().map(StandInServer::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : String.valueOf(value).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    // ------------------------------------------------------------------ challenges

    private Reply submitAnyoneScore(Call c) {
        int pa = score(c, "paScore"), ad = score(c, "adScore");
        for (Challenge ch : open.values()) {
            if (ch.opponent() == null && ch.invitee().isEmpty() && ch.challenger() != c.me) return complete(ch, c, pa, ad);
        }
        openChallenge(c, null, "", pa, ad);
        return ok("PENDING");
    }

    private Reply requestChallenge(Call c) {
        int pa = score(c, "paScore"), ad = score(c, "adScore");
        String id = c.get("opponentId");
        Player opp = players.get(id);
        for (Player p : players.values()) if (opp == null && id.equals(p.fbId)) opp = p;
        if (opp == c.me) throw new Fail("You cannot challenge yourself");
        if (opp == null && socialName(id) == null) throw new Fail("No such player");
        openChallenge(c, opp, opp == null ? id : "", pa, ad);
        return ok("PENDING");
    }

    private Reply acceptChallenge(Call c) {
        int pa = score(c, "paScore"), ad = score(c, "adScore");
        Challenge ch = open.get(c.get("challengeId"));
        if (ch == null || ch.opponent() != c.me) throw new Fail("No such challenge");
        return complete(ch, c, pa, ad);
    }

    private Reply cancelChallenge(Call c) {
        Challenge ch = open.get(c.get("challengeId"));
        if (ch == null || (ch.challenger() != c.me && ch.opponent() != c.me)) throw new Fail("No such challenge");
        open.remove(ch.id());
        return ok("Challenge cancelled");
    }

    /** to null: a random challenge, or one that waits for the Facebook or Twitter user invitee. */
    private void openChallenge(Call c, Player to, String invitee, int pa, int ad) {
        noteAd(c);
        Challenge ch = new Challenge(String.valueOf(nextChallengeId++), c.me, to, invitee, pa, ad, LocalDateTime.now());
        open.put(ch.id(), ch);
    }

    private void noteAd(Call c) {
        if (!c.get("adId").isEmpty()) adPlays.add(c.get("adId"));
    }

    /** The name of a Facebook or Twitter user of the catalogue, else null. */
    private String socialName(String id) {
        for (Map<String, String> u : cat.facebook) if (u.get("id").equals(id)) return u.get("name");
        for (Map<String, String> u : cat.twitter) if (u.get("id").equals(id)) return u.get("screen_name");
        return null;
    }

    private Reply complete(Challenge ch, Call c, int pa, int ad) {
        noteAd(c);
        Player caller = c.me;
        open.remove(ch.id());
        Player a = ch.challenger();
        long sa = (long) ch.pa() + ch.ad(), sb = (long) pa + ad;
        a.gamesPlayed++;
        caller.gamesPlayed++;
        if (sa == sb) {
            a.victoryPoint += 5;
            caller.victoryPoint += 5;
        } else {
            Player w = sa > sb ? a : caller;
            w.victories++;
            w.victoryPoint += 10;
        }
        LocalDateTime now = LocalDateTime.now();
        a.notes.add(result(ch, caller, ch.pa(), ch.ad(), pa, ad, Long.compare(sa, sb), now));
        caller.notes.add(result(ch, a, pa, ad, ch.pa(), ch.ad(), Long.compare(sb, sa), now));
        noteRewards(a);
        noteRewards(caller);
        return ok(sb > sa ? "WIN" : sb < sa ? "LOSE" : "DRAW").put("pascore", pa).put("adscore", ad)
                .put("opponentId", a.id).put("opponentName", a.nickName)
                .put("opponentPaScore", ch.pa()).put("opponentAdScore", ch.ad());
    }

    private static Note result(Challenge ch, Player opp, int pa, int ad, int oppPa, int oppAd, int cmp, LocalDateTime now) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("historyType", "RESULT");
        m.put("challengeId", ch.id());
        m.put("opponentId", opp.id);
        m.put("opponentName", opp.nickName);
        m.put("userPaScore", String.valueOf(pa));
        m.put("userAdScore", String.valueOf(ad));
        m.put("opponentPaScore", String.valueOf(oppPa));
        m.put("opponentAdScore", String.valueOf(oppAd));
        m.put("userResult", cmp > 0 ? "1" : cmp < 0 ? "2" : "3");
        m.put("startdate", DAY.format(ch.start()));
        m.put("finishdate", DAY.format(now));
        return new Note(now, m);
    }

    private Reply getCurrentGamesList(Call c) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Challenge ch : open.values()) {
            boolean mine = ch.challenger() == c.me;
            if (!mine && ch.opponent() != c.me) continue;
            Player other = mine ? ch.opponent() : ch.challenger();
            Map<String, String> m = new LinkedHashMap<>();
            m.put("challengeId", ch.id());
            m.put("requester", ch.challenger().id);
            m.put("opponentId", other == null ? ch.invitee() : other.id);
            m.put("opponentName", other == null ? (ch.invitee().isEmpty() ? "" : socialName(ch.invitee())) : other.nickName);
            m.put("userPaScore", mine ? String.valueOf(ch.pa()) : "");
            m.put("userAdScore", mine ? String.valueOf(ch.ad()) : "");
            m.put("opponentPaScore", mine ? "" : String.valueOf(ch.pa()));
            m.put("opponentAdScore", mine ? "" : String.valueOf(ch.ad()));
            m.put("startdate", DAY.format(ch.start()));
            rows.add(m);
        }
        Reply r = ok("");
        for (Map<String, String> m : rows) {
            m.put("currentGamesCount", String.valueOf(rows.size()));
            r.row("challenge", m);
        }
        return r;
    }

    // ------------------------------------------------------------------ accounts

    private Player newPlayer() {
        Player p = new Player(String.valueOf(nextUserId++));
        p.nickName = p.userName = "Guest" + p.id;
        p.authKey = UUID.randomUUID().toString();
        players.put(p.id, p);
        return p;
    }

    private Reply createAccount(Call c) {
        Player p = newPlayer();
        for (String k : List.of("gameName", "paSerial", "os", "osVer", "mcc", "mnc", "manufacturer", "model",
                "screenWidth", "screenHeight", "deviceId")) {
            p.device.put(k, c.get(k));
        }
        p.country = c.get("countryIsoCode").toUpperCase();
        p.language = c.get("language");
        return credentials(p);
    }

    private static Reply credentials(Player p) {
        return ok("").put("authNumber", p.authNumber).put("authKey", p.authKey).put("userName", p.userName);
    }

    private Reply connectAccount(Call c) {
        String email = c.get("email");
        Player known = byEmail(email, true);
        switch (c.get("type")) {
            case "login":
                if (known == null) throw new Fail("No account with this e-mail");
                if (!known.password.equals(c.get("password"))) throw new Fail("Wrong password");
                known.lastAccess = LocalDateTime.now();
                return credentials(known);
            case "email":
                if (!email.matches(EMAIL)) throw new Fail("Invalid e-mail address");
                Player taken = byEmail(email, false);
                if (taken != null && (taken != c.me || c.me.authNumber.equals("1"))) {
                    throw new Fail("This e-mail is already registered");
                }
                Player p = c.me != null ? c.me : newPlayer();
                p.authNumber = "1";
                p.authKey = UUID.randomUUID().toString();
                p.email = email;
                p.password = c.get("password");
                String name = c.get("userName");
                if (!name.isEmpty()) {
                    p.userName = name;
                    if (p.nickName.startsWith("Guest") && byNick(name) == null) p.nickName = name;
                }
                if (!c.get("gender").isEmpty()) p.gender = c.get("gender");
                return credentials(p);
            default:
                throw new Fail("Unknown type: " + c.get("type"));
        }
    }

    private Reply fbSignUpLoginRequest(Call c) {
        String fbId = c.get("fbId");
        if (fbId.isEmpty()) throw new Fail("No Facebook id");
        for (Player p : players.values()) {
            if (fbId.equals(p.fbId)) {
                p.authKey = UUID.randomUUID().toString();
                p.lastAccess = LocalDateTime.now();
                return credentials(p);
            }
        }
        Player p = c.me != null ? c.me : newPlayer();
        p.authNumber = "2";
        p.authKey = UUID.randomUUID().toString();
        p.fbId = fbId;
        open.replaceAll((k, ch) -> ch.invitee().equals(fbId)
                ? new Challenge(ch.id(), ch.challenger(), p, "", ch.pa(), ch.ad(), ch.start()) : ch);
        if (!c.get("email").isEmpty()) p.email = c.get("email");
        String nick = c.get("nickName");
        if (!nick.isEmpty() && (byNick(nick) == null || byNick(nick) == p)) p.nickName = nick;
        if (!c.get("userName").isEmpty()) p.userName = c.get("userName");
        if (!c.get("gender").isEmpty()) p.gender = c.get("gender");
        return credentials(p);
    }

    private Reply retrievePassword(Call c) {
        String email = c.get("email");
        if (byEmail(email, true) == null) throw new Fail("No account with this e-mail");
        return ok("Your password has been sent to " + email);
    }

    private Reply emailCheckSignupOrLogin(Call c) {
        String email = c.get("email");
        if (!email.matches(EMAIL)) throw new Fail("Invalid e-mail address");
        return ok(byEmail(email, true) != null ? "LOGIN" : "SIGNUP");
    }

    private Reply updateUserInfo(Call c) {
        Player me = c.me;
        String nick = c.get("nickName"), email = c.get("email");
        Player other = byNick(nick);
        if (!nick.isEmpty() && other != null && other != me) throw new Fail("This nickname is taken");
        other = byEmail(email, false);
        if (!email.isEmpty() && other != null && other != me) throw new Fail("This e-mail is taken");
        if (!nick.isEmpty()) me.nickName = nick;
        if (!email.isEmpty()) me.email = email;
        if (!c.get("userName").isEmpty()) me.userName = c.get("userName");
        if (!c.get("gender").isEmpty()) me.gender = c.get("gender");
        if (!c.get("birthday").isEmpty()) me.birthday = c.get("birthday");
        if (!c.get("location").isEmpty()) me.location = c.get("location");
        if (!c.get("interests").isEmpty()) me.interests = c.get("interests");
        if (!c.get("photo").isEmpty()) me.photo = c.get("photo");
        if (!c.get("password").isEmpty()) me.password = c.get("password");
        return ok("Your profile has been updated");
    }

    private Reply uploadUserPhoto(Call c) {
        if (c.body.length == 0) throw new Fail("No image");
        c.me.photoBytes = c.body;
        c.me.photo = c.base + "photo/" + c.me.id + "?v=" + (++c.me.photoVersion);
        return ok("Your photo has been uploaded");
    }

    private void servePhoto(HttpExchange ex, Call c) throws IOException {
        byte[] img;
        synchronized (this) {
            Player p = players.get(c.path.substring("/photo/".length()));
            img = p == null ? null : p.photoBytes;
        }
        if (img == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "No photo".getBytes(StandardCharsets.UTF_8));
        } else {
            boolean png = img.length > 3 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            send(ex, 200, png ? "image/png" : "image/jpeg", img);
        }
    }

    private void serveStatic(HttpExchange ex, Call c) throws IOException {
        String name = c.path.substring("/static/".length());
        if (name.endsWith(".html")) {
            servePage(ex, c.path);
            return;
        }
        if (!name.endsWith(".png")) {
            send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 50, 50);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** An ad's page, a tap game whose score the app reads from localStorage, or a news page. */
    private void servePage(HttpExchange ex, String path) throws IOException {
        String body = null;
        for (Map<String, String> ad : cat.ads) {
            if (URI.create(ad.get("adsUrl")).getPath().equals(path)) {
                body = "<h2>" + html(ad.get("adsName")) + "</h2><p>Tap as often as you can in 10 seconds.</p>"
                        + "<button id=\"b\" style=\"width:200px;height:200px\" onclick=\"tap()\">0</button><script>"
                        + "localStorage.setItem('isFinished','0');var n=0,t=null;function tap(){if(t===null)t=setTimeout(function(){"
                        + "document.getElementById('b').disabled=true;localStorage.setItem('Score',String(n));"
                        + "localStorage.setItem('isFinished','1');},10000);n++;document.getElementById('b').innerHTML=n;}</script>";
            }
        }
        for (Map<String, String> n : cat.news) {
            if (URI.create(n.get("newsLink")).getPath().equals(path)) body = "<h2>" + html(n.get("newsTitle")) + "</h2><p>" + html(n.get("description")) + "</p>";
        }
        if (body == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Reply sendFeedBack(Call c) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("userId", c.me.id);
        for (String k : List.of("name", "email", "subject", "category", "message")) f.put(k, c.get(k));
        feedback.add(f);
        return ok("Thank you for your feedback");
    }

    // ------------------------------------------------------------------ friends and players

    private Reply addUserByNicknameOrMail(Call c) {
        String x = c.get("nickNameOrEmail");
        Player p = byNick(x);
        if (p == null) {
            Player e = byEmail(x, false);
            if (e != null && e.find.equals("1")) p = e;
        }
        if (x.isEmpty() || p == null) throw new Fail("No player found: " + x);
        if (p == c.me) throw new Fail("You cannot add yourself");
        if (c.me.friends.contains(p.id)) throw new Fail(x + " is already your friend");
        p.requestsFrom.putIfAbsent(c.me.id, LocalDateTime.now());
        return ok("Friend request sent to " + p.nickName);
    }

    private Reply acceptUser(Call c) {
        String id = c.get("friendId");
        if (c.me.requestsFrom.remove(id) == null) throw new Fail("No friend request from this player");
        Player p = player(id);
        c.me.friends.add(p.id);
        p.friends.add(c.me.id);
        p.requestsFrom.remove(c.me.id);
        return ok("You are now friends");
    }

    private Reply getLastOnLineInfo(Call c) {
        List<Player> others = new ArrayList<>(players.values());
        others.remove(c.me);
        others.sort(Comparator.comparing((Player p) -> p.lastAccess).reversed().thenComparing(p -> Integer.parseInt(p.id)));
        return userRows(c.me, others);
    }

    private Reply getRecommendationFriendsList(Call c) {
        List<Player> list = new ArrayList<>();
        for (Player p : players.values()) {
            if (p != c.me && !c.me.friends.contains(p.id) && !p.requestsFrom.containsKey(c.me.id)
                    && p.publicity.equals("1")) list.add(p);
        }
        return userRows(c.me, list);
    }

    private Reply userRows(Player viewer, List<Player> list) {
        Reply r = ok("").put("isNextPage", "0");
        for (Player p : list) r.row("user", userAttrs(p, viewer));
        return r;
    }

    private Reply getGamesPlayedList(Call c) {
        Player p = player(c.get("friendId"));
        Reply r = ok("");
        if (p.gamesPlayed > 0) {
            Map<String, String> g = new LinkedHashMap<>(cat.game);
            g.put("comment", p.gamesPlayed + " played, " + p.victories + " won");
            r.row("game", g);
        }
        return r;
    }

    private Reply getNotifyList(Call c) {
        List<Note> notes = new ArrayList<>(c.me.notes);
        for (Map.Entry<String, LocalDateTime> req : c.me.requestsFrom.entrySet()) {
            Player f = players.get(req.getKey());
            Map<String, String> m = new LinkedHashMap<>();
            m.put("historyType", "FRIEND");
            m.put("friendId", f.id);
            m.put("friendName", f.nickName);
            m.put("friendGender", f.gender);
            m.put("friendLastaccessdate", MINUTE.format(f.lastAccess));
            notes.add(new Note(req.getValue(), m));
        }
        for (Map<String, String> n : cat.news) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("historyType", "NEWS");
            m.putAll(n);
            notes.add(new Note(LocalDate.parse(n.get("newsDate"), DAY).atStartOfDay(), m));
        }
        notes.sort(Comparator.comparing((Note n) -> n.at()).reversed());
        Reply r = ok("").put("isNextPage", "0").row("user", userAttrs(c.me, c.me));
        for (Note n : notes) {
            Map<String, String> m = new LinkedHashMap<>(n.attrs());
            m.put("notificationsCount", String.valueOf(notes.size()));
            r.row("history", m);
        }
        return r;
    }

    private Reply getLeaderboard(Call c) {
        List<Player> group = group(c.me, c.get("scope"));
        group.sort(RANKING);
        Map<String, String> u = new LinkedHashMap<>();
        u.put("nickName", c.me.nickName);
        u.put("userName", c.me.userName);
        u.put("userRank", String.valueOf(group.indexOf(c.me) + 1));
        Reply r = ok("").put("isNextPage", "0").row("user", u);
        for (int i = 0; i < group.size(); i++) {
            Player p = group.get(i);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("rank", String.valueOf(i + 1));
            m.put("userId", p.id);
            m.put("username", p.nickName);
            m.put("vectories", String.valueOf(p.victories));
            m.put("tickets", String.valueOf(p.victoryPoint));
            m.put("lastAccessDate", MINUTE.format(p.lastAccess));
            r.row("rank", m);
        }
        return r;
    }

    /** scope "friend": p and his friends; "country": his countryIsoCode; else all players. */
    private List<Player> group(Player p, String scope) {
        List<Player> g = new ArrayList<>();
        for (Player q : players.values()) {
            if (scope.equals("friend") ? (q == p || p.friends.contains(q.id))
                    : !scope.equals("country") || q.country.equalsIgnoreCase(p.country)) g.add(q);
        }
        return g;
    }

    static final Comparator<Player> RANKING = Comparator.comparingInt((Player p) -> -p.victories)
            .thenComparingInt(p -> -p.victoryPoint).thenComparingInt(p -> Integer.parseInt(p.id));

    private static int rank(Player p, List<Player> group) {
        int r = 1;
        for (Player q : group) if (RANKING.compare(q, p) < 0) r++;
        return r;
    }

    private Map<String, String> userAttrs(Player p, Player viewer) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("userId", p.id);
        m.put("nickName", p.nickName);
        m.put("userName", p.userName);
        m.put("userGender", p.gender);
        m.put("userBirthday", p.birthday);
        m.put("userEmail", p.email);
        m.put("userPhoto", p.photo);
        m.put("userLocation", p.location);
        m.put("userGamePlayed", String.valueOf(p.gamesPlayed));
        m.put("userVictories", String.valueOf(p.victories));
        m.put("userVictoryPoint", String.valueOf(p.victoryPoint));
        m.put("userFriends", String.valueOf(p.friends.size()));
        m.put("userRank", String.valueOf(rank(p, group(p, "all"))));
        m.put("userLastAccessDate", MINUTE.format(p.lastAccess));
        m.put("rewards", String.valueOf(rewardsWon(p).size()));
        m.put("friendRank", String.valueOf(rank(p, group(p, "friend"))));
        m.put("countryRank", String.valueOf(rank(p, group(p, "country"))));
        m.put("isFriend", viewer != p && viewer.friends.contains(p.id) ? "1" : "0");
        return m;
    }

    // ------------------------------------------------------------------ catalogue-backed methods

    private List<Map<String, String>> rewardsWon(Player p) {
        List<Map<String, String>> won = new ArrayList<>();
        for (Map<String, String> rw : cat.rewards) if (intOr(rw.get("points"), 0) <= p.victoryPoint) won.add(rw);
        return won;
    }

    /** Remembers the day each reward was reached. */
    private void noteRewards(Player p) {
        for (Map<String, String> rw : rewardsWon(p)) p.rewardDates.putIfAbsent(rw.get("rewardId"), LocalDate.now());
    }

    private Reply getAchievementsList(Call c) {
        noteRewards(c.me);
        List<Map<String, String>> won = rewardsWon(c.me);
        Map<String, String> u = new LinkedHashMap<>();
        u.put("userVictoryPoint", String.valueOf(c.me.victoryPoint));
        u.put("rewards", String.valueOf(won.size()));
        Reply r = ok("").put("isNextPage", "0").row("user", u);
        for (Map<String, String> rw : won) {
            Map<String, String> m = new LinkedHashMap<>(rw);
            m.remove("points");
            m.put("date", DAY.format(c.me.rewardDates.get(rw.get("rewardId"))));
            r.row("achievement", m);
        }
        return r;
    }

    private Reply getAdvertList(Call c) {
        Reply r = ok("").put("isNextPage", "0");
        for (Map<String, String> ad : cat.ads) r.row("ad", ad);
        return r;
    }

    private Reply sendGPSData(Call c) {
        try {
            double lat = Double.parseDouble(c.get("latitude")), lon = Double.parseDouble(c.get("longitude"));
            for (Map<String, String> k : cat.countries) {
                if (lat >= Double.parseDouble(k.get("latMin")) && lat <= Double.parseDouble(k.get("latMax"))
                        && lon >= Double.parseDouble(k.get("lonMin")) && lon <= Double.parseDouble(k.get("lonMax"))) {
                    c.me.country = k.get("isoCode");
                    return ok("");
                }
            }
        } catch (NumberFormatException ignored) {
            // unparsable position: outside
        }
        throw new Fail("Your position is outside the Pocket Arena service area");
    }

    private Reply checkPAServiceArea(Call c) {
        for (Map<String, String> k : cat.countries) {
            if (k.get("isoCode").equalsIgnoreCase(c.get("countryIsoCode")) || k.get("mcc").equals(c.get("mcc"))) {
                return ok("SERVICED");
            }
        }
        return ok("NOT SERVICED");
    }

    private Reply selectCountry(Call c) {
        String x = c.get("countryIsoCode");
        for (Map<String, String> k : cat.countries) {
            if (k.get("isoCode").equalsIgnoreCase(x)) {
                c.me.country = k.get("isoCode");
                return ok("Country selected");
            }
        }
        throw new Fail("Pocket Arena is not available in " + x);
    }

    private Reply setPrivacySettings(Call c) {
        if (c.get("invite").matches("[01]")) c.me.invite = c.get("invite");
        if (c.get("find").matches("[01]")) c.me.find = c.get("find");
        if (c.get("publicity").matches("[01]")) c.me.publicity = c.get("publicity");
        return ok("Settings saved");
    }

    // ------------------------------------------------------------------ lookups and helpers

    private Player player(String id) {
        Player p = players.get(id);
        if (p == null) throw new Fail("No such player");
        return p;
    }

    private Player byNick(String nick) {
        for (Player p : players.values()) if (!nick.isEmpty() && nick.equals(p.nickName)) return p;
        return null;
    }

    /** A player with that e-mail (any kind of account, or only e-mail accounts). */
    private Player byEmail(String email, boolean emailAccountsOnly) {
        for (Player p : players.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(p.email) && (!emailAccountsOnly || p.authNumber.equals("1"))) return p;
        }
        return null;
    }

    private static int score(Call c, String name) {
        String v = c.get(name).trim();
        if (v.isEmpty()) return 0;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail("Invalid score: " + v);
        }
    }

    static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static Reply ok(String message) { return new Reply("OK", message); }

    static void sendXml(HttpExchange ex, Reply r) throws IOException {
        send(ex, 200, "text/xml; charset=UTF-8", r.xml().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Writes {@code <tag a="v" ...} (without closing) with escaped attribute values. */
    static void xmlOpen(StringBuilder sb, String tag, Map<String, String> attrs) {
        sb.append('<').append(tag);
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"");
            String v = a.getValue() == null ? "" : a.getValue();
            for (int i = 0; i < v.length(); i++) {
                char ch = v.charAt(i);
                switch (ch) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\n': sb.append("&#10;"); break;
                    case '\r': sb.append("&#13;"); break;
                    case '\t': sb.append("&#9;"); break;
                    default: if (ch >= 0x20) sb.append(ch); // other control characters are not allowed in XML
                }
            }
            sb.append('"');
        }
    }

    static Path dataFile() {
        String prop = System.getProperty("standin.data");
        if (prop != null) return Paths.get(prop);
        Path p = Paths.get("stubs/server/standin/catalogue.xml");
        if (Files.isRegularFile(p)) return p;
        try { // next to this source file (source launch) or below the class output directory
            Path loc = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path near = Files.isDirectory(loc) ? loc.resolve("standin/catalogue.xml") : loc.resolveSibling("catalogue.xml");
            if (Files.isRegularFile(near)) return near;
        } catch (Exception ignored) {
            // no code source: keep the default
        }
        return p;
    }

    // ------------------------------------------------------------------ small types

    /** One request: parameters (query string + form body), raw body, base URL, authenticated player. */
    static final class Call {
        final String path, base;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        Player me;

        Call(HttpExchange ex, String path) throws IOException {
            this.path = path;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + "/";
            parseForm(ex.getRequestURI().getRawQuery());
            if (!path.equals("/uploadUserPhoto")) parseForm(new String(body, StandardCharsets.UTF_8));
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException ignored) {
                    // malformed %-escape: skip the pair
                }
            }
        }

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** The root {@code <response status message ...>} with its rows. */
    static final class Reply {
        final Map<String, String> attrs = new LinkedHashMap<>();
        final StringBuilder rows = new StringBuilder();

        Reply(String status, String message) {
            attrs.put("status", status);
            attrs.put("message", message);
        }

        Reply put(String k, Object v) { attrs.put(k, String.valueOf(v)); return this; }

        Reply putAll(Map<String, String> m) { attrs.putAll(m); return this; }

        Reply row(String tag, Map<String, String> m) {
            rows.append("\n  ");
            xmlOpen(rows, tag, m);
            rows.append("/>");
            return this;
        }

        String xml() {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xmlOpen(sb, "response", attrs);
            sb.append(rows.length() == 0 ? "/>" : ">" + rows + "\n</response>");
            return sb.append('\n').toString();
        }
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) { super(message); }
    }

    static final class Player {
        final String id;
        String authNumber = "0", authKey, nickName, userName, gender = "", birthday = "", email = "", password = "",
                photo = "", location = "", country = "", language = "", fbId = "", interests = "";
        String invite = "1", find = "1", publicity = "1";
        int gamesPlayed, victories, victoryPoint, photoVersion;
        LocalDateTime lastAccess = LocalDateTime.now();
        byte[] photoBytes;
        final Set<String> friends = new LinkedHashSet<>();
        final Map<String, LocalDateTime> requestsFrom = new LinkedHashMap<>(); // friend requests received
        final List<Note> notes = new ArrayList<>(); // RESULT notifications
        final List<String> invitedTwitter = new ArrayList<>(), invitedFb = new ArrayList<>();
        final Map<String, String> device = new HashMap<>();
        final Map<String, LocalDate> rewardDates = new HashMap<>();

        Player(String id) { this.id = id; }
    }

    /** An open challenge; opponent null: an open random challenge, or one that waits for the Facebook or Twitter user invitee. */
    record Challenge(String id, Player challenger, Player opponent, String invitee, int pa, int ad, LocalDateTime start) { }

    /** A notification row and when it happened. */
    record Note(LocalDateTime at, Map<String, String> attrs) { }

    /** catalogue.xml: element attributes are reply attribute names and are copied through. */
    static final class Catalogue {
        String paVersion = "";
        Map<String, String> game = new LinkedHashMap<>(), sponsor = new LinkedHashMap<>();
        final List<Map<String, String>> countries = new ArrayList<>(), ads = new ArrayList<>(),
                rewards = new ArrayList<>(), news = new ArrayList<>(), facebook = new ArrayList<>(), twitter = new ArrayList<>();

        static Catalogue load(Path file) throws IOException {
            Catalogue c = new Catalogue();
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
                c.paVersion = root.getAttribute("paVersion");
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() != Node.ELEMENT_NODE) continue;
                    Map<String, String> a = new LinkedHashMap<>();
                    NamedNodeMap nm = n.getAttributes();
                    for (int i = 0; i < nm.getLength(); i++) a.put(nm.item(i).getNodeName(), nm.item(i).getNodeValue());
                    switch (n.getNodeName()) {
                        case "game": c.game = a; break;
                        case "sponsor": c.sponsor = a; break;
                        case "country": c.countries.add(a); break;
                        case "ad": c.ads.add(a); break;
                        case "reward": c.rewards.add(a); break;
                        case "news": c.news.add(a); break;
                        case "facebookUser": c.facebook.add(a); break;
                        case "twitterUser": c.twitter.add(a); break;
                        default: break;
                    }
                }
            } catch (IOException e) {
                throw new IOException("Cannot read the stand-in catalogue " + file.toAbsolutePath() + ": " + e.getMessage(), e);
            } catch (Exception e) {
                throw new IOException("Bad stand-in catalogue " + file.toAbsolutePath() + ": " + e.getMessage(), e);
            }
            return c;
        }

        /** Moves the catalogue's own addresses, written for port 8642, to the server's base address. */
        void rebase(String base) {
            List<Map<String, String>> all = new ArrayList<>(List.of(game, sponsor));
            for (List<Map<String, String>> list : List.of(countries, ads, rewards, news, facebook, twitter)) all.addAll(list);
            for (Map<String, String> m : all) m.replaceAll((k, v) -> v.replace("http://localhost:8642/", base));
        }
    }
}
