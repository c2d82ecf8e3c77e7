/*
 * Sends game-server actions such as registration, linking, rank, histogram, top lists and
 * challenges, and turns the replies into login and database updates. Each public action builds an
 * ordered parameter map, adds an "action" key, and wraps it in a Request that is posted as JSON
 * through the libGDX network layer. Requests flagged retryAndNeverCancel are also stored in the
 * database under their JSON form until a parseable reply removes them. A shared set of in-flight
 * JSON keys stops the same request from being sent twice at once. Replies reach a
 * WebResponseListener, by default on the render thread, and the get…Action callbacks turn a reply
 * into state changes.
 */
package com.pridalix.msa.game.management;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.Cancelable;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.Recording;
import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.challenge.ChallengeGame;
import com.pridalix.msa.game.challenge.Outcome;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.menu.StatisticsMenu;
import java.util.Base64;
import com.pridalix.msa.utils.TopListEntry;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helperclass for all web communication with the highscore gameserver.
 *
 */
public class WebHelper {

	/**
	 * The server address comes from the msa.server system property, with a built-in default; HOST
	 * is the host part parsed from it, so a malformed value makes class initialisation fail.
	 */
	private static final String URL = System.getProperty("msa.server", "http://gameserver.example/msa/msa.php");
	private static final String HOST = java.net.URI.create(URL).getHost();

	private ObjectMapper json = new ObjectMapper();

	/**
	 * Holds the toJson(false) string of each request currently being sent. send adds it and
	 * fireEvent removes it, and every access synchronizes on the set itself because replies arrive
	 * on other threads.
	 */
	private HashSet<String> sendingRequests = new HashSet<>();

	public Request register(String name, WebResponseListener listener) {
		String did = Management.getInstance().getDeviceIdentity().getId();
		// Devices without GCM support send an empty string, so the "gcm" key is always present.
		String gcm = Management.getInstance().getDeviceIdentity().supportsGcm() ? Management.getInstance().getDeviceIdentity().getGcm()
				: "";
		// Registration has no id or pin yet, so it starts from an empty Parameter rather than
		// para(login).
		return action("register", false, para().add("name", name).add("gcm", gcm).add("did", did).get(), listener);
	}

	public Callback<WebHelper.Request> getRegistrationAction(final Login login, final MsaGame game) {
		return new Callback<Request>() {
			@Override
			public void callback(Request result) {
				// This callback does not check hasError, so it must only run on a successful reply
				// (SilentWebResponseListener filters errors); a missing id, name or pin makes the
				// getters throw.
				login.setId(result.getInt("id"));
				login.setName(result.getString("name"));
				login.setPin(result.getInt("pin"));
				Management.getInstance().getDatabaseHelper().setLogin(login);
				game.toMainMenu();
			}
		};
	}

	public Request updateHandicap(Login login, WebResponseListener listener) {
		return action("handicap", false, para(login).get(), listener);
	}

	public Callback<WebHelper.Request> getHandicapAction(final Callback<Float> handi) {
		return new Callback<Request>() {
			@Override
			public void callback(Request result) {
				handi.callback(result.getFloat("handicap"));
			}
		};
	}

	public Request getRank(Login login, WebResponseListener listener) {
		return action("rank", false, para(login).get(), listener);
	}

	/**
	 * @return int[] { rank, usercount }
	 */
	public int[] parseRank(Request result) {
		// A missing "rank" or "usercount" key throws, as with the other getters.
		return new int[] { result.getInt("rank"), result.getInt("usercount") };
	}

	public Request getHistogram(Login login, WebResponseListener listener) {
		return action("histogram", false, para(login).get(), listener);
	}

	/**
	 * Splits the received histogram pairs: Returned[0] holds the keys, Returned[1] the values.
	 */
	public int[][] parseHistogram(Request result) {
		// The server sends one flat list of alternating key and value, e.g. [3, 10, 5, 2] gives
		// keys [3, 5] and values [10, 2]. An odd length makes the final raw[i + 1] read throw.
		int[] raw = result.getIntArray("histogram");
		int[] keys = new int[raw.length / 2];
		int[] values = new int[raw.length / 2];
		for (int i = 0; i < raw.length; i += 2) {
			keys[i / 2] = raw[i];
			values[i / 2] = raw[i + 1];
		}
		return new int[][] { keys, values };
	}

	public Request link(int id, int pin, WebResponseListener listener) {
		// Linking uses the id and pin the player typed and, unlike para(login), also sends the
		// device's gcm value.
		return action("link", false, para(id, pin, true).get(), listener);
	}

	public Request testMessage(final Login login, int tid, WebResponseListener listener) {
		return action("testMessage", false, para(login).add("tid", tid).get(), listener);
	}

	public Callback<Request> getLinkAction(final Login login, final MsaGame game) {
		return new Callback<Request>() {
			@Override
			public void callback(Request result) {
				// Errors are filtered here, so on failure the stored login and the current screen
				// stay unchanged.
				if (!result.hasError()) {
					login.setId(result.getInt("id"));
					login.setName(result.getString("name"));
					login.setPin(result.getInt("pin"));
					Management.getInstance().getDatabaseHelper().setLogin(login);
					game.toMainMenu();
				}
			}
		};
	}

	public Request unlink(final Login login, WebResponseListener listener) {
		return action("unlink", false, para(login).get(), listener);
	}

	public Callback<Request> getUnlinkAction(final Login login, final MsaGame game) {
		return new Callback<Request>() {
			@Override
			public void callback(Request result) {
				if (!result.hasError()) {
					// The unlinked state is written back to the database before returning to the
					// main menu, so it survives a restart.
					login.setId(-1);
					login.setName("");
					login.setPin(-1);
					Management.getInstance().getDatabaseHelper().setLogin(login);
					game.toMainMenu();
				}
			}
		};
	}

	public Request challengeOfTheDay(final Login login, TopListEntry entry, WebResponseListener listener) {
		// retryAndNeverCancel is true, so the result is stored in the database before sending and
		// resent via retry until the server answers. The replay bytes become a Base64 string in
		// Parameter.add.
		return action("cotd", true,
				para(login).add("day", entry.getDayOfChallenge()).add("time", entry.getTimeInDay())
				.add("result", entry.getGameTotalTime()).add("replay", Recording.toByteArray(entry.getRecording())).get(),
				listener);
	}

	public Request getChallengeOfTheDayList(final Login login, long day, WebResponseListener listener) {
		return action("cotdlist", true, para(login).add("day", day).get(), listener);
	}

	public Callback<Request> getChallengeOfTheDayListAction(final Runnable finish) {
		return new Callback<Request>() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Request result) {
				// The reply must contain a "top10" list; if it is absent, list is null and
				// list.size() throws. Entries keep the server's order, get id -1, and carry a
				// decoded replay only when the entry has a "replay" key.
				Collection<Map<String, Object>> list = (Collection<Map<String, Object>>) result.getResponse().get("top10");
				int index = 0;
				TopListEntry[] entries = new TopListEntry[list.size()];
				for (Map<String, Object> json : list) {
					entries[index++] = new TopListEntry(-1, // id
							getJsonString(json.get("name")),
							getJsonLong(json.get("day")), // day
							getJsonLong(json.get("time")), // time in day
							getJsonFloat(json.get("result")), // result
							json.containsKey("replay") ? Recording.fromByteArray(Base64.getMimeDecoder().decode(
									(String) json.get("replay"))) : null);
				}
				Management.getInstance().getDatabaseHelper().updateCotDTopList(entries);
				finish.run();
			}
		};
	}

	public Request getTopList(final Login login, WebResponseListener listener) {
		return action("toplist", false, para(login).get(), listener);
	}

	/**
	 * Callback gets a array of all the worldwide top players.
	 */
	public Callback<Request> getTopListAction(final Callback<StatisticsMenu.WorldwidePlayer[]> callback) {
		return new Callback<Request>() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Request result) {
				Collection<Map<String, Object>> list = (Collection<Map<String, Object>>) result.getResponse().get("top10");
				// Ranks come from list position, so the first entry gets rank 1, the second rank
				// 2, and so on.
				int index = 0, rank = 1;
				StatisticsMenu.WorldwidePlayer[] entries = new StatisticsMenu.WorldwidePlayer[list.size()];
				for (Map<String, Object> json : list) {
					entries[index++] = new StatisticsMenu.WorldwidePlayer(rank++, getJsonString(json.get("name")), getJsonFloat(json
							.get("handicap")));
				}
				callback.callback(entries);
			}
		};
	}

	public Request searchFriend(Login login, String name, WebResponseListener listener) {
		return action("searchplayer", false, para(login).add("name", name).get(), listener);
	}

	public Request createChallenge(Login login, int enemyId, WebResponseListener listener) {
		// The "update" value is only a starting value: toJson(true) replaces it with the current
		// last-challenge-update at send time.
		return action(
				"cc",
				true,
				para(login).add("eid", enemyId)
				.add("update", Management.getInstance().getDatabaseHelper().getLastChallengeUpdate()).get(), listener);
	}

	public Request createChallengeGame(Login login, Challenge challenge, GameMode mode, float myhandicap, float enemyhandicap,
			long hash, float myresult, Recording recording, WebResponseListener listener) {
		Parameter params = para(login).add("cid", challenge.getCid()).add("eid", challenge.getEnemyid())
				.add("mode", GameMode.modeToIndex.get(mode)).add("myhandicap", myhandicap).add("enemyhandicap", enemyhandicap)
				.add("hash", hash).add("myresult", myresult).add("replay", Recording.toByteArray(recording));
		Request request;
		// Without a listener the game is only stored on hold, with no "update" key; with one it
		// gets an "update" key and is stored (retryAndNeverCancel) and sent at once.
		if (listener == null) {
			request = actionLater("ccg", true, params.get());
		} else {
			params.add("update", Management.getInstance().getDatabaseHelper().getLastChallengeUpdate());
			request = action("ccg", true, params.get(), listener);
		}
		return request;
	}

	public Request updateChallenges(Login login, WebResponseListener listener) {
		// Returns null and sends nothing while played challenges are still unsubmitted and stored
		// requests are pending, so callers must handle a null result.
		return Management.getInstance().getDatabaseHelper().hasUnsubmittedPlayedChallenges()
				&& Management.getInstance().getDatabaseHelper().getNumRequests() > 0 ? null : action(
				"uc",
				false,
				para(login).add("update", Management.getInstance().getDatabaseHelper().getLastChallengeUpdate()).get(), listener);
	}

	public Request submitChallengeFriend(final Login login, ChallengeGame currentGame, Outcome outcome,
			WebResponseListener listener) {
		Parameter params = para(login);
		params.add("gid", currentGame.getGid()).add("myresult", currentGame.getMyResult());
		// A running game only reports gid and myresult; a finished one also sends cid, eid and the
		// winner's id in "finished".
		if (outcome != Outcome.Running) {
			int winner = -1;
			// Won uses the player's own stored login id, Loss uses the enemy id, and any other
			// finished outcome keeps -1.
			if (outcome == Outcome.Won) {
				winner = Management.getInstance().getDatabaseHelper().getLogin().getId();
			}
			if (outcome == Outcome.Loss) {
				winner = currentGame.getChallenge().getEnemyid();
			}
			params.add("cid", currentGame.getChallenge().getCid());
			params.add("eid", currentGame.getChallenge().getEnemyid());
			params.add("finished", winner);
		}
		Request request;
		if (listener == null) {
			request = actionLater("cf", true, params.get());
		} else {
			params.add("update", Management.getInstance().getDatabaseHelper().getLastChallengeUpdate());
			request = action("cf", true, params.get(), listener);
		}
		return request;
	}

	public Callback<Request> getUpdateChallengesAction(final Callback<HashSet<Integer>> finish) {
		return new Callback<Request>() {
			@Override
			public void callback(Request result) {
				// The database update methods fill this set, which is then handed to finish.
				HashSet<Integer> changed = new HashSet<Integer>();
				if (result.getResponse().get("challenges") != null) {
					Management.getInstance().getDatabaseHelper()
							.updateChallenges((List) result.getResponse().get("challenges"), changed);
				}
				if (result.getResponse().get("games") != null) {
					Management.getInstance().getDatabaseHelper()
					.updateChallengeGames((List) result.getResponse().get("games"), changed);
				}
				// Played challenges are cleared after every update reply, whether or not
				// "challenges" or "games" were present.
				Management.getInstance().getDatabaseHelper().clearPlayedChallenges();
				// finish is optional; a null finish still applies the database changes.
				if (finish != null) {
					finish.callback(changed);
				}
			}
		};
	}

	private Parameter para() {
		return new Parameter();
	}

	private Parameter para(Login login) {
		return para(login.getId(), login.getPin(), false);
	}

	private Parameter para(int id, int pin, boolean sendGcm) {
		String did = Management.getInstance().getDeviceIdentity().getId();
		// LinkedHashMap keeps insertion order, so equal parameters always serialise to the same
		// JSON string, which the in-flight set and the stored-request table both use as a key.
		Parameter params = new Parameter().add("id", id).add("pin", pin).add("did", did);
		if (sendGcm) {
			params.add("gcm",
					Management.getInstance().getDeviceIdentity().supportsGcm() ? Management.getInstance().getDeviceIdentity()
							.getGcm() : "");
		}
		return params;
	}

	/**
	 * sends a request with the given action name and action parameter. The WebResponseListener will be informed on the
	 * response.
	 */
	public Request action(String name, boolean retryAndNeverCancel, LinkedHashMap<String, Object> para, WebResponseListener listener) {
		// The caller's map is modified: the "action" key is added to it.
		para.put("action", name);
		return request(new Request(retryAndNeverCancel, para, listener), false);
	}

	/**
	 * Stores a request with the given action name and action parameter on hold without sending it now and without a
	 * listener.
	 */
	public Request actionLater(String name, boolean retryAndNeverCancel, LinkedHashMap<String, Object> para) {
		// Passing onhold true means the request is only written to the database and never sent
		// here; it goes out later through retry.
		para.put("action", name);
		return request(new Request(retryAndNeverCancel, para, null), true);
	}

	public Request request(Request request, boolean onhold) {
		// The stored key is toJson(false), which zeroes "update", so the later removeRequest in
		// handleHttpResponse or deleteOnHold produces the same string even if the timestamp has
		// changed.
		if (onhold || request.retryAndNeverCancel) {
			Management.getInstance().getDatabaseHelper().addRequest(request.toJson(false));
		}
		if (!onhold) {
			request.send();
		}
		return request;
	}

	/**
	 * The request is rebuilt from its stored JSON with no listener. It goes straight to send, so
	 * it is not stored a second time, and its database row is removed once a parseable reply
	 * arrives.
	 */
	public void retry(String req) {
		new Request(true, req, null).send();
	}

	/**
	 * Tests if the webserver is reachable.
	 */
	public boolean isServerReachable() {
		// Blocks the calling thread while connecting. Only whether a connection opens is checked,
		// not the HTTP status; any exception counts as unreachable.
		boolean reachable;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(URL).openConnection();
			conn.connect();
			conn.disconnect();
			reachable = true;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			reachable = false;
		}
		return reachable;
	}

	/**
	 * A request to the gameserver.
	 *
	 */
	public class Request implements Cancelable, Net.HttpResponseListener {
		/**
		 * Listener is informed with ready to send, received and lost or canceld response.
		 */
		private WebResponseListener listener;

		/**
		 * Handles the connection.
		 */
		private Net.HttpRequest http;

		/**
		 * Parameter map to be send to server encoded to json when the request is send.
		 */
		private LinkedHashMap<String, Object> parameter;

		/**
		 * Decoded response of the server.
		 */
		private Map<String, Object> response;

		private boolean canceled = false;

		/**
		 * When true, fireEvent posts the listener call to the libGDX render thread instead of
		 * running it on the network callback thread.
		 */
		private boolean forceMainThread = true;

		private String resendMessage = null;

		/**
		 * If true this request can never be cancelled and is stored until a response is received.
		 */
		private boolean retryAndNeverCancel;

		/**
		 * The error message if the server responds with an error or the connection failed, null if no error.
		 */
		private String error;

		public Request(boolean retryAndNeverCancel, String jsonString, WebResponseListener listener) {
			this.retryAndNeverCancel = retryAndNeverCancel;
			try {
				// Jackson builds a LinkedHashMap for Map.class by default, which this cast relies
				// on; unreadable JSON becomes a RuntimeException.
				this.parameter = (LinkedHashMap<String, Object>) json.readValue(jsonString, Map.class);
			} catch (Exception e) {
				throw new RuntimeException("Could not read json!", e);
			}
			this.listener = listener;
		}

		public Request(boolean retryAndNeverCancel, LinkedHashMap<String, Object> parameter, WebResponseListener listener) {
			this.retryAndNeverCancel = retryAndNeverCancel;
			this.parameter = parameter;
			this.listener = listener;
		}

		public void setForceMainThread(boolean forceMainThread) {
			this.forceMainThread = forceMainThread;
		}

		public String getResendMessage() {
			return resendMessage;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public String toString() {
			return toJson(true);
		}

		/**
		 * Send this request to server via post message if not already sending.
		 */
		public void send() {
			// The body is built first, with a fresh "update" value, because the following
			// toJson(false) writes 0 into the same parameter map.
			String req = toJson(true);
			// do not send a request if already sending
			synchronized (sendingRequests) {
				String key = toJson(false);
				// A duplicate already in flight returns silently, and its listener gets neither
				// sending nor response.
				if (sendingRequests.contains(key)) {
					return;
				}
				sendingRequests.add(key);
			}

			if (listener != null) {
				listener.sending(this);
			}
			http = new Net.HttpRequest(Net.HttpMethods.POST);
			// only the action is logged, the request contains the login pin
			Management.getInstance().getPLog().log("WEB", "send", String.valueOf(parameter.get("action")));
			http.setUrl(URL);
			http.setContent(req);
			// The POST is handed to the async executor; the check inside the lock on this request
			// means a cancel that nulled http before the task runs stops it from sending.
			Management.getInstance().getAsyncExecutor().execute(new Runnable() {
				@Override
				public void run() {
					synchronized (Request.this) {
						if (http != null) {
							Gdx.net.sendHttpRequest(http, Request.this);
						}
					}
				}
			});
		}

		/**
		 * Encode into json-string.
		 */
		public String toJson(boolean uptodate) {
			try {
				// This modifies the parameter map itself. true writes the current
				// last-challenge-update; false writes 0, giving a key that does not change over
				// time for dedupe and storage.
				if (parameter.containsKey("update")) {
					if (uptodate) {
						parameter.put("update", Management.getInstance().getDatabaseHelper().getLastChallengeUpdate());
					} else {
						parameter.put("update", 0);
					}
				}
				return json.writeValueAsString(parameter);
			} catch (JsonProcessingException e) {
				throw new RuntimeException("Could not generate json", e);
			}
		}

		/**
		 * Deletes this request from onhold queue (should be called by the corresponding listener).
		 */
		public int deleteOnHold() {
			// Returns whatever removeRequest reports for the zeroed-update key, the same key
			// request() stored.
			return Management.getInstance().getDatabaseHelper().removeRequest(toJson(false));
		}

		/**
		 * Cancels sending and receiving unless the request is already canceled or may never be canceled.
		 */
		@Override
		public boolean cancel() {
			// Requests that are already canceled or flagged retryAndNeverCancel are left untouched
			// and report false.
			if (canceled || retryAndNeverCancel) {
				return false;
			}
			synchronized (this) {
				Management.getInstance().getPLog().log("WEB", "cancel", "");
				canceled = true;
				// With an active HTTP request it is cancelled and http is nulled so a pending
				// executor task skips it. Either way the listener is notified with whatever
				// response and error are already set, and later received calls are dropped because
				// canceled is set.
				if (http != null) {
					Gdx.net.cancelHttpRequest(http);
					http = null;
					fireEvent();
				} else {
					fireEvent();
					return false;
				}
			}
			return true;
		}

		/**
		 * Inform this request that some response for the sent http request is received.
		 */
		public void received(Map<String, Object> response, String error) {
			// Once canceled, replies, failures and cancellation callbacks no longer update state
			// or notify the listener.
			if (!canceled) {
				this.response = response;
				this.error = error;
				fireEvent();
			}
		}

		private void fireEvent() {
			// The key is removed before the listener runs, so the listener may resend the same
			// request without it being treated as a duplicate.
			synchronized (sendingRequests) {
				sendingRequests.remove(toJson(false));
			}
			// Listener calls are posted to the libGDX render thread when forceMainThread is true,
			// since the HTTP callbacks arrive on a network thread.
			if (forceMainThread) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.response(Request.this);
						}
					}
				});
			} else if (listener != null) {
				listener.response(Request.this);
			}
		}

		public Map<String, Object> getResponse() {
			return response;
		}

		/**
		 * If the request finished the error string will be null. If an error occurred the error message will be here.
		 */
		public String getError() {
			return error;
		}

		/**
		 * If true a error occurred in the request.
		 */
		public boolean hasError() {
			return error != null;
		}

		/**
		 * Each typed getter throws when there is no response or the key is missing, then converts
		 * the value with the matching static getJson helper.
		 */
		public byte[] getByteArray(String key) {
			if (response == null || !response.containsKey(key)) {
				throw new RuntimeException("No response for key " + key);
			}
			return getJsonByteArray(response.get(key));
		}

		public boolean getBoolean(String key) {
			if (response == null || !response.containsKey(key)) {
				throw new RuntimeException("No response for key " + key);
			}
			return getJsonBoolean(response.get(key));
		}

		public int getInt(String key) {
			if (response == null || !response.containsKey(key)) {
				throw new RuntimeException("No response for key " + key);
			}
			return getJsonInt(response.get(key));
		}

		public int[] getIntArray(String key) {
			if (response == null || !response.containsKey(key)) {
				throw new RuntimeException("No response for key " + key);
			}
			return getJsonIntArray(response.get(key));
		}

		public String getString(String key) {
			if (response == null || !response.containsKey(key)) {
				throw new RuntimeException("No response for key " + key);
			}
			// Any value type is returned through toString; a key present with a null value throws
			// here.
			return response.get(key).toString();
		}

		public float getFloat(String key) {
			if (response == null || !response.containsKey(key)) {
				throw new RuntimeException("No response for key " + key);
			}
			return getJsonFloat(response.get(key));
		}

		public long getLong(String key) {
			if (response == null || !response.containsKey(key)) {
				throw new RuntimeException("No response for key " + key);
			}
			return getJsonLong(response.get(key));
		}

		public boolean isAccepted() {
			String key = "accepted";
			if (response == null || !response.containsKey(key)) {
				throw new RuntimeException("No response for key " + key);
			}
			Object value = response.get(key);
			// Numbers above zero are true (1 gives true, 0 gives false); other values are true
			// only for the text "true", in any case.
			return value instanceof Number ? ((Number) value).intValue() > 0 : Boolean.parseBoolean(value.toString());
		}

		@Override
		public void handleHttpResponse(Net.HttpResponse httpResponse) {
			// The body is logged and parsed; the stored copy is removed before received, so any
			// parseable reply clears it, including one carrying an "error" key. A body that fails
			// to parse is rethrown, and the stored copy stays.
			String res = httpResponse.getResultAsString();
			try {
				Management.getInstance().getPLog().log("WEB", "httpResponse", res);
				Map<String, Object> map = json.readValue(res, Map.class);
				Management.getInstance().getDatabaseHelper().removeRequest(toJson(false));
				received(map, map.containsKey("error") ? map.get("error").toString() : null);
			} catch (Exception e) {
				throw new RuntimeException("Could not read json", e);
			}
		}

		@Override
		public void failed(Throwable t) {
			Management.getInstance().getPLog().log("WEB", "failed", t.getClass().getName() + ":" + t.getMessage());
			t.printStackTrace();

			// A network failure leaves the stored copy in the database, so retryAndNeverCancel
			// requests can be retried later; the listener sees an empty response with a fixed
			// error text.
			received(new HashMap<String, Object>(), "Connection error!");
		}

		@Override
		public void cancelled() {
			Management.getInstance().getPLog().log("WEB", "cancelled", "");
			// If cancel() already set canceled, this "Canceled" error is ignored by received.
			received(new HashMap<String, Object>(), "Canceled");
		}
	}

	/**
	 * Used only to access the request
	 *
	 */
	public static class SilentWebResponseListener implements WebResponseListener {
		private Callback<Request> callback;

		public SilentWebResponseListener() {
			;
		}

		public SilentWebResponseListener(Callback<Request> callback) {
			this.callback = callback;
		}

		@Override
		public void sending(Request request) {
			;
		}

		@Override
		public void response(Request request) {
			// The wrapped callback runs only for replies without an error; sending is ignored.
			if (callback != null && request.getError() == null) {
				callback.callback(request);
			}
		}
	};

	/**
	 * Interface of a controller listening for an web response.
	 */
	public interface WebResponseListener {
		void sending(Request request);

		void response(Request request);
	}

	/**
	 * Helper class to generate a map of request para/values. Byte arrays are encoded with base64.
	 */
	public static class Parameter {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

		public Parameter add(String key, Object value) {
			// Byte arrays are stored as MIME Base64, which inserts line breaks, and
			// getJsonByteArray decodes them with the matching MIME decoder.
			if (value instanceof byte[]) { // before exporting dataentries to
											// json
				// all byte arrays will be encoded with base64
				value = Base64.getMimeEncoder().encodeToString((byte[]) value);
			}
			map.put(key, value);
			return this;
		}

		public LinkedHashMap<String, Object> get() {
			// The live map is returned, so later changes such as the added "action" key show up in
			// it.
			return map;
		}

	}

	/**
	 * Returns the array decoded by the base64 decoder.
	 */
	public static byte[] getJsonByteArray(Object json) {
		String base64 = json.toString();
		// The MIME decoder skips characters outside the Base64 alphabet, such as the line breaks
		// the MIME encoder adds.
		return Base64.getMimeDecoder().decode(base64);
	}

	/**
	 * Depending on jackson parser it may be a boolean or a string representaion.
	 */
	public static boolean getJsonBoolean(Object json) {
		// A non-Boolean is true only for the text "true", in any case; any other text gives false.
		return json instanceof Boolean ? (Boolean) json : Boolean.parseBoolean(json.toString());
	}

	/**
	 * Depending on jackson parser it may be a number or a string representaion.
	 */
	public static int getJsonInt(Object json) {
		// Numbers are truncated toward zero (2.7 gives 2); text must parse as an integer or a
		// NumberFormatException is thrown.
		return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(json.toString());
	}

	/**
	 * Depending on jackson parser it may be an int array or a list.
	 */
	@SuppressWarnings("unchecked")
	public static int[] getJsonIntArray(Object json) {
		// Jackson returns JSON arrays inside a Map as ArrayList by default. Each element may be a
		// number or numeric text, and any other container type throws.
		if (json instanceof int[]) {
			return (int[]) json;
		} else if (json instanceof ArrayList<?>) {
			ArrayList<?> list = (ArrayList<?>) json;
			int[] ints = new int[list.size()];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = list.get(i) instanceof Number ? ((Number) (list.get(i))).intValue() : Integer
						.parseInt(list.get(i).toString());
			}
			return ints;
		} else
			throw new RuntimeException("Not an array");
	}

	/**
	 * Returns the string representaion of the value.
	 */
	public static String getJsonString(Object json) {
		// A null value throws a NullPointerException.
		return json.toString();
	}

	/**
	 * Depending on jackson parser it may be a number or a string representaion.
	 */
	public static float getJsonFloat(Object json) {
		// Text values must parse as a float, e.g. "1.5" gives 1.5f; otherwise a
		// NumberFormatException is thrown.
		return json instanceof Number ? ((Number) json).floatValue() : Float.parseFloat(json.toString());
	}

	/**
	 * Depending on jackson parser it may be a number or a string representaion.
	 */
	public static long getJsonLong(Object json) {
		// Numbers are narrowed with longValue, so fractions are truncated; text must parse as a
		// long.
		return json instanceof Number ? ((Number) json).longValue() : Long.parseLong(json.toString());
	}
}
