/*
 * Stand-in for the game server, which cannot be had: answers the JSON actions that
 * com.pridalix.msa.game.management.WebHelper sends, with all state kept in memory, and accepts
 * the log upload of AndroidPlog on any other path. Point the game at it with
 * -Dmsa.server=http://127.0.0.1:8080/msa/msa.php and -Dmsa.log=http://127.0.0.1:8080/plog.php.
 */
package com.pridalix.msa.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Game server stand-in: one POST path with a raw JSON body holding an "action", JSON object
 * replies, failures as an "error" key.
 */
public class GameServer {

	/**
	 * Path of the game requests, as in the URL the client gives.
	 */
	public static final String GAME_PATH = "/msa/msa.php";

	/**
	 * Handicap of a newly registered player.
	 */
	private static final float START_HANDICAP = 0.5f;

	/**
	 * Games per challenge, as MsaGame.NUM_GAMES.
	 */
	private static final int NUM_GAMES = 5;

	/**
	 * Per index of GameMode.modes: true if a greater result is better (the mode's goal).
	 */
	private static final boolean[] GREATER_BETTER = { false, false, true, true, true, false, true, true, true, true };

	/**
	 * Recording with sampling time 0.5 and no samples, sent instead of an empty recording.
	 */
	private static final String EMPTY_RECORDING = "PwAAAAAAAAA=";

	private HttpServer http;
	private ObjectMapper json = new ObjectMapper();
	private Random rnd = new Random();

	private Map<Integer, Player> players = new TreeMap<>();
	private Map<Integer, Chal> challenges = new TreeMap<>();
	private Map<Integer, Game> games = new TreeMap<>();
	private List<DayEntry> days = new ArrayList<>();
	private int nextId = 1, nextCid = 1, nextGid = 1;
	private long lastTimestamp;

	private static class Player {
		int id, pin;
		String name, did, gcm;
		float handicap = START_HANDICAP;
	}

	private static class Chal {
		int cid, first, second;
		float firstHandicap, secondHandicap;
		long timestamp;
		/** winner id once finished, 0 while running */
		int winner;
	}

	private static class Game {
		int gid, cid, creator, mode;
		long hash, timestamp;
		float creatorHandicap, otherHandicap, creatorResult, otherResult = -1;
		String recording;
	}

	private static class DayEntry {
		int player;
		long day, time;
		float result;
		String replay;
	}

	/**
	 * Starts a server on 127.0.0.1 at the given port (0 for a free port).
	 */
	public static GameServer start(int port) throws IOException {
		GameServer server = new GameServer();
		server.listen(port);
		return server;
	}

	/**
	 * Answers again at the given port after stop(), with the state kept.
	 */
	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(GAME_PATH, this::game);
		http.createContext("/", this::log);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		int port = server.getPort();
		System.out.println("Game server stand-in on http://127.0.0.1:" + port + GAME_PATH
				+ ", log upload on any other path; type stop or start to take it off line and back, state kept");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equals("stop")) {
				server.stop();
			} else if (line.trim().equals("start")) {
				server.listen(port);
			}
		}
	}

	private void game(HttpExchange ex) throws IOException {
		Map<String, Object> reply;
		try {
			// raw JSON body, whatever the content type says
			@SuppressWarnings("unchecked")
			Map<String, Object> req = json.readValue(ex.getRequestBody().readAllBytes(), Map.class);
			reply = handle(req);
		} catch (Exception e) {
			reply = new LinkedHashMap<>();
			reply.put("error", "Bad request");
		}
		answer(ex, json.writeValueAsBytes(reply), "application/json; charset=utf-8");
	}

	private void log(HttpExchange ex) throws IOException {
		int size = ex.getRequestBody().readAllBytes().length;
		answer(ex, ("Received " + size + " bytes").getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	private void answer(HttpExchange ex, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Answers one request; all state changes go through here, one at a time.
	 */
	synchronized Map<String, Object> handle(Map<String, Object> req) {
		Map<String, Object> r = new LinkedHashMap<>();
		String action = String.valueOf(req.get("action"));
		if (action.equals("register")) {
			return register(req);
		}
		Player p = players.get(toInt(req.get("id")));
		if (p == null || p.pin != toInt(req.get("pin"))) {
			return error("Wrong id or PIN");
		}
		switch (action) {
		case "handicap":
			r.put("handicap", p.handicap);
			return r;
		case "rank": {
			float h = p.handicap;
			int rank = 1;
			for (Player o : players.values()) {
				if (o.handicap > h) {
					rank++;
				}
			}
			r.put("rank", rank);
			r.put("usercount", Math.max(rank, players.size()));
			return r;
		}
		case "histogram": {
			TreeMap<Integer, Integer> bins = new TreeMap<>();
			for (Player o : players.values()) {
				bins.merge(Math.min(99, (int) (o.handicap * 100)), 1, Integer::sum);
			}
			List<Integer> flat = new ArrayList<>();
			for (Map.Entry<Integer, Integer> e : bins.entrySet()) {
				flat.add(e.getKey());
				flat.add(e.getValue());
			}
			r.put("histogram", flat);
			return r;
		}
		case "toplist": {
			List<Player> sorted = new ArrayList<>(players.values());
			sorted.sort((a, b) -> Float.compare(b.handicap, a.handicap));
			List<Map<String, Object>> top = new ArrayList<>();
			for (Player o : sorted.subList(0, Math.min(10, sorted.size()))) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("name", o.name);
				m.put("handicap", o.handicap);
				top.add(m);
			}
			r.put("top10", top);
			return r;
		}
		case "link":
			p.did = String.valueOf(req.get("did"));
			p.gcm = String.valueOf(req.get("gcm"));
			return login(p);
		case "unlink":
			if (String.valueOf(req.get("did")).equals(p.did)) {
				p.gcm = "";
			}
			return r;
		case "testMessage":
			// no push service; only the target is checked
			if (players.get(toInt(req.get("tid"))) == null) {
				r.put("error", "Unknown player");
			} else {
				r.put("sent", true);
			}
			return r;
		case "searchplayer":
			return search(String.valueOf(req.get("name")));
		case "cotd":
			return cotd(p, req);
		case "cotdlist":
			return cotdList(toLong(req.get("day")));
		case "cc":
			return createChallenge(p, req);
		case "ccg":
			return createGame(p, req);
		case "cf":
			return answerGame(p, req);
		case "uc":
			return changes(p, toLong(req.get("update")));
		default:
			r.put("error", "Unknown action " + action);
			return r;
		}
	}

	private Map<String, Object> register(Map<String, Object> req) {
		String name = String.valueOf(req.get("name")).trim();
		String did = String.valueOf(req.get("did"));
		if (name.isEmpty()) {
			return error("Name missing");
		}
		for (Player o : players.values()) {
			if (o.name.equalsIgnoreCase(name)) {
				// a repeated registration from the same device gets the same player
				return o.did.equals(did) ? login(o) : error("Name already taken");
			}
		}
		Player p = new Player();
		p.id = nextId++;
		p.pin = 1000 + rnd.nextInt(9000);
		p.name = name;
		p.did = did;
		p.gcm = String.valueOf(req.get("gcm"));
		players.put(p.id, p);
		return login(p);
	}

	private Map<String, Object> login(Player p) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", p.id);
		r.put("name", p.name);
		r.put("pin", p.pin);
		return r;
	}

	private Map<String, Object> search(String name) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Player o : players.values()) {
			if (found.size() < 20 && o.name.toLowerCase().contains(name.trim().toLowerCase())) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", o.id);
				m.put("name", o.name);
				found.add(m);
			}
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("found", found);
		return r;
	}

	private Map<String, Object> cotd(Player p, Map<String, Object> req) {
		long day = toLong(req.get("day")), time = toLong(req.get("time"));
		float result = toFloat(req.get("result"));
		DayEntry entry = null;
		for (DayEntry d : days) {
			if (d.player == p.id && d.day == day && d.time == time) {
				entry = d;
			}
		}
		if (entry == null) {
			entry = new DayEntry();
			entry.player = p.id;
			entry.day = day;
			entry.time = time;
			entry.result = Float.NEGATIVE_INFINITY;
			days.add(entry);
		}
		// a repeated run of the same menu session keeps the better result
		if (result > entry.result) {
			entry.result = result;
			entry.replay = recording(req.get("replay"));
		}
		int rank = 1;
		for (DayEntry d : days) {
			if (d.day == day && d.result > entry.result) {
				rank++;
			}
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("rank", rank);
		return r;
	}

	private Map<String, Object> cotdList(long day) {
		List<DayEntry> list = new ArrayList<>();
		for (DayEntry d : days) {
			if (d.day == day) {
				list.add(d);
			}
		}
		list.sort((a, b) -> Float.compare(b.result, a.result));
		List<Map<String, Object>> top = new ArrayList<>();
		for (DayEntry d : list.subList(0, Math.min(10, list.size()))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("name", players.get(d.player).name);
			m.put("day", d.day);
			m.put("time", d.time);
			m.put("result", d.result);
			m.put("replay", d.replay);
			top.add(m);
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("top10", top);
		return r;
	}

	private Map<String, Object> createChallenge(Player p, Map<String, Object> req) {
		Player enemy = players.get(toInt(req.get("eid")));
		if (enemy == null || enemy == p) {
			return error("Unknown player");
		}
		// a running challenge of the pair is reused, so a repeated request creates no second one
		Chal c = null;
		for (Chal o : challenges.values()) {
			if (o.winner == 0 && (o.first == p.id && o.second == enemy.id || o.first == enemy.id && o.second == p.id)) {
				c = o;
			}
		}
		if (c == null) {
			c = new Chal();
			c.cid = nextCid++;
			c.first = p.id;
			c.second = enemy.id;
			c.firstHandicap = p.handicap;
			c.secondHandicap = enemy.handicap;
			c.timestamp = timestamp();
			challenges.put(c.cid, c);
		}
		return changes(p, toLong(req.get("update")));
	}

	private Map<String, Object> createGame(Player p, Map<String, Object> req) {
		Chal c = challenges.get(toInt(req.get("cid")));
		if (c == null || c.first != p.id && c.second != p.id) {
			return error("Unknown challenge");
		}
		long hash = toLong(req.get("hash"));
		float result = toFloat(req.get("myresult"));
		List<Game> list = gamesOf(c);
		for (Game g : list) {
			if (g.hash == hash && g.creator == p.id) {
				// repeated request: only a stored cancel result of an unanswered game is replaced
				if (g.otherResult == -1 && Float.isInfinite(g.creatorResult) && !Float.isInfinite(result)) {
					g.creatorResult = result;
					g.recording = recording(req.get("replay"));
					g.timestamp = timestamp();
				}
				return changes(p, toLong(req.get("update")));
			}
		}
		int mode = toInt(req.get("mode"));
		Game last = list.isEmpty() ? null : list.get(list.size() - 1);
		// the first player creates game 0, afterwards the answerer of a game creates the next one
		boolean turn = last == null ? c.first == p.id : last.otherResult != -1 && last.creator != p.id;
		if (c.winner != 0 || list.size() >= NUM_GAMES || !turn) {
			return error("Not your turn");
		}
		if (mode < 0 || mode >= GREATER_BETTER.length) {
			return error("Unknown mode");
		}
		Game g = new Game();
		g.gid = nextGid++;
		g.cid = c.cid;
		g.creator = p.id;
		g.mode = mode;
		g.hash = hash;
		g.creatorHandicap = toFloat(req.get("myhandicap"));
		g.otherHandicap = toFloat(req.get("enemyhandicap"));
		g.creatorResult = result;
		g.recording = recording(req.get("replay"));
		g.timestamp = timestamp();
		games.put(g.gid, g);
		return changes(p, toLong(req.get("update")));
	}

	private Map<String, Object> answerGame(Player p, Map<String, Object> req) {
		Game g = games.get(toInt(req.get("gid")));
		Chal c = g == null ? null : challenges.get(g.cid);
		if (c == null || g.creator == p.id || c.first != p.id && c.second != p.id) {
			return error("Unknown game");
		}
		float result = toFloat(req.get("myresult"));
		// a repeated request changes nothing, except that a real result replaces a cancel result
		if (g.otherResult == -1 || Float.isInfinite(g.otherResult) && !Float.isInfinite(result) && c.winner == 0) {
			g.otherResult = result;
			g.timestamp = timestamp();
			finish(c);
		}
		return changes(p, toLong(req.get("update")));
	}

	/**
	 * Ends the challenge if its games decide it (as Challenge.computeResult) and applies the
	 * handicap changes (as MsaGame.computeDeltaHandicap) once.
	 */
	private void finish(Chal c) {
		List<Game> list = gamesOf(c);
		int firstWins = 0, secondWins = 0, finished = 0;
		boolean firstLate = false, secondLate = false;
		for (int i = 0; i < list.size(); i++) {
			Game g = list.get(i);
			float f = g.creator == c.first ? g.creatorResult : g.otherResult;
			float s = g.creator == c.first ? g.otherResult : g.creatorResult;
			// equal results change neither side's lead
			if (f != -1 && s != -1 && f != s) {
				if (GREATER_BETTER[g.mode] == f > s) {
					firstWins++;
				} else {
					secondWins++;
				}
			}
			if (f != -1 && s != -1 || i < list.size() - 1) {
				finished++;
			}
			firstLate |= f == -2;
			secondLate |= s == -2;
		}
		int winner = firstLate ? c.second : secondLate ? c.first : finished < NUM_GAMES ? 0
				: firstWins == secondWins ? (list.get(0).creator == c.first ? c.second : c.first)
						: firstWins > secondWins ? c.first : c.second;
		if (c.winner != 0 || winner == 0) {
			return;
		}
		c.winner = winner;
		Player w = players.get(winner), l = players.get(winner == c.first ? c.second : c.first);
		double hw = winner == c.first ? c.firstHandicap : c.secondHandicap;
		double hl = winner == c.first ? c.secondHandicap : c.firstHandicap;
		double dw = Math.max(-hw, Math.min(1 - hw, Math.exp((hl - hw) * 2.) * .01));
		double dl = Math.max(-hl, Math.min(1 - hl, -Math.exp((hl - hw) * 2.) * .008));
		w.handicap = (float) Math.max(0, Math.min(1, w.handicap + dw));
		l.handicap = (float) Math.max(0, Math.min(1, l.handicap + dl));
	}

	/**
	 * Challenges of the player and their games changed after the given timestamp, as the player
	 * sees them; challenges newest first.
	 */
	private Map<String, Object> changes(Player p, long update) {
		List<Map<String, Object>> chals = new ArrayList<>(), gs = new ArrayList<>();
		for (Chal c : challenges.values()) {
			if ((c.first == p.id || c.second == p.id) && c.timestamp > update) {
				boolean first = c.first == p.id;
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("cid", c.cid);
				m.put("mefirst", first);
				m.put("enemyid", first ? c.second : c.first);
				m.put("enemyname", players.get(first ? c.second : c.first).name);
				m.put("myhandicap", first ? c.firstHandicap : c.secondHandicap);
				m.put("enemyhandicap", first ? c.secondHandicap : c.firstHandicap);
				m.put("timestamp", c.timestamp);
				chals.add(0, m);
			}
		}
		for (Game g : games.values()) {
			Chal c = challenges.get(g.cid);
			if ((c.first == p.id || c.second == p.id) && g.timestamp > update) {
				boolean mine = g.creator == p.id;
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("gid", g.gid);
				m.put("cid", g.cid);
				m.put("mefirst", mine);
				m.put("mode", g.mode);
				m.put("myhandicap", mine ? g.creatorHandicap : g.otherHandicap);
				m.put("enemyhandicap", mine ? g.otherHandicap : g.creatorHandicap);
				m.put("myresult", mine ? g.creatorResult : g.otherResult);
				m.put("enemyresult", mine ? g.otherResult : g.creatorResult);
				m.put("hash", g.hash);
				m.put("recording", g.recording);
				m.put("timestamp", g.timestamp);
				gs.add(m);
			}
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("challenges", chals);
		r.put("games", gs);
		return r;
	}

	private List<Game> gamesOf(Chal c) {
		List<Game> list = new ArrayList<>();
		for (Game g : games.values()) {
			if (g.cid == c.cid) {
				list.add(g);
			}
		}
		return list;
	}

	/**
	 * Unique, increasing timestamps in ms, so the client's "update" mark never skips a change.
	 */
	private long timestamp() {
		lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		return lastTimestamp;
	}

	private static String recording(Object base64) {
		String s = base64 == null ? "" : base64.toString().replaceAll("\\s", "");
		return s.isEmpty() ? EMPTY_RECORDING : s;
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("error", message);
		return r;
	}

	private static int toInt(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : o == null ? -1 : Integer.parseInt(o.toString());
	}

	private static long toLong(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString());
	}

	/**
	 * Numbers, or the strings "Infinity", "-Infinity", "NaN" Jackson writes for them.
	 */
	private static float toFloat(Object o) {
		return o instanceof Number ? ((Number) o).floatValue() : Float.parseFloat(String.valueOf(o));
	}
}
