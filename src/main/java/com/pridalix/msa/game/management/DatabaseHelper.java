/*
 * Persists the game's local state through one JDBC connection: campaign levels, free play settings
 * and saved addresses, key/value configuration, the logged-in user, the daily challenge top list,
 * queued outgoing requests, challenges and their games, awards, a short persistent log and
 * incoming notification messages. The accessors for a table begin by calling its create...Table
 * method, which creates the table when absent and, for some tables, seeds a default row, so
 * callers need no setup order. SQL failures are caught and logged under the "MSA" tag and turned
 * into a fallback result such as 0, "", null or an empty collection; the two notification readers
 * instead let SQLException reach the caller. Statements are opened and closed inside each call,
 * and the Login read from the database is cached in a field until setLogin replaces it. dropTables
 * and setLogin together decide which tables survive a change of user.
 */
package com.pridalix.msa.game.management;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.Recording;
import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.challenge.ChallengeGame;
import com.pridalix.msa.game.challenge.EnemyPlayer;
import com.pridalix.msa.game.challenge.Outcome;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.game.mode.goals.TotalTimeGoal;
import com.pridalix.msa.utils.TopListEntry;
import com.pridalix.msa.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper {

  /**
   * Every method runs its statements on this connection; it is assigned only in the constructor
   * and never closed here, so its lifetime belongs to whoever passed it in.
   */
  private Connection db;

  public DatabaseHelper(Connection db) {
    this.db = db;
  }

  /**
   * Runs one statement whose result is not needed, used for drops, deletes and updates built as
   * strings; a failure is only logged, so the caller cannot tell whether the statement took
   * effect.
   */
  public void sql(String sql) {
    try {
      Statement s = db.createStatement();
      s.execute(sql);
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /**
   * Returns the first column of the first row as an int, or 0 when the query yields no row or
   * fails. A stored 0, a missing row, a SQL NULL (which JDBC getInt reads as 0) and an error
   * therefore all look the same to callers.
   */
  public int singleIntSql(String sql) {
    try {
      Statement s = db.createStatement();
      ResultSet rs = s.executeQuery(sql);
      // Closing the Statement also closes its open ResultSet under JDBC rules, so the early return
      // releases both.
      if (!rs.next()) { s.close(); return 0; }
      final int result = rs.getInt(1);
      rs.close();
      s.close();
      return result;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
      return 0;
    }
  }

  /**
   * Same pattern returning text: "" when there is no row or on error; a SQL NULL in the first
   * column comes back as null from getString, not as "".
   */
  public String singleStringSql(String sql) {
    try {
      Statement s = db.createStatement();
      ResultSet rs = s.executeQuery(sql);
      if (!rs.next()) { s.close(); return ""; }
      final String result = rs.getString(1);
      rs.close();
      s.close();
      return result;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
      return "";
    }
  }

  /**
   * Long variant, used for timestamps. For example "select max(timestamp)" on an empty table
   * yields one row holding NULL, which getLong reads as 0, so an empty table counts as timestamp
   * 0.
   */
  public long singleLongSql(String sql) {
    try {
      Statement s = db.createStatement();
      ResultSet rs = s.executeQuery(sql);
      if (!rs.next()) { s.close(); return 0; }
      final long result = rs.getLong(1);
      rs.close();
      s.close();
      return result;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
      return 0;
    }
  }

  /*
  CAMPAIGN
   */

  public boolean setCampaignLevel(GameMode mode, int level) {
    // Only updates the row that already exists for this mode; createCampaignTable seeds one row
    // per mode, so the update has a row to hit. The result is true whenever the statement runs,
    // whatever number of rows it changed.
    createCampaignTable();
    try {
      Statement s = db.createStatement();
      s.executeUpdate("update Campaign set level=" + level + " where mode='" + mode.getId() + "'");
      s.close();
      return true;

    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return false;
  }

  public int getCampaignLevel(GameMode mode) {
    // A mode with no row, a seeded mode and a database error all yield level 0.
    createCampaignTable();
    try {
      Statement s = db.createStatement();
      ResultSet rs = s.executeQuery("select level from Campaign where mode='" + mode.getId() +
          "'");
      if (!rs.next()) {
        s.close();
        return 0;
      }
      int result = rs.getInt(1);
      rs.close();
      s.close();
      return result;

    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return 0;
  }


  /**
   * Returns the saved free play mode, or null on problems.
   */
  public GameMode getPrevFreePlayMode() {
    // Reads the single FreePlayMode row seeded by createFreePlayTables; columns are read by name,
    // so their order in the table does not have to match the GameMode constructor's argument
    // order.
    createFreePlayTables();
    try {
      Statement s = db.createStatement();
      ResultSet rs = s.executeQuery("select * from FreePlayMode limit 1");
      rs.next();
      GameMode re = new GameMode(rs.getFloat("length"), rs.getFloat("curvature"), rs.getFloat
          ("speed"), rs.getFloat("difficulty"), GameMode.idToGoal.get(rs.getString("goal")));
      rs.close();
      s.close();
      return re;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return null;
  }

  /**
   * Returns the saved free play address, or null on problems.
   */
  public String getPrevFreePlayAddress() {
    // Same single row as getPrevFreePlayMode, reading only its address column.
    createFreePlayTables();
    try {
      Statement s = db.createStatement();
      ResultSet rs = s.executeQuery("select * from FreePlayMode limit 1");
      rs.next();
      String re = rs.getString("address");
      rs.close();
      s.close();
      return re;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return null;
  }

  public void setPrevFreePlayModeAndAddress(GameMode mode, String address) {
    createFreePlayTables();
    try {
      // Each provider is evaluated with the hash of this address, so a mode whose parameters vary
      // by address is stored as the concrete numbers this address produced, and
      // getPrevFreePlayMode later rebuilds a mode from those fixed numbers.
      long hash = Utils.getAddressHash(address);
      float diff = mode.getDifficultyProvider().getFloat(hash);
      // An infinite difficulty is stored as 0, so the REAL column always receives a finite number.
      if (Float.isInfinite(diff)) {
        diff = 0;
      }
      // The update has no where clause and rewrites every FreePlayMode row, and the table holds
      // the one row seeded at creation. Numbers are written into the SQL text via Java's
      // float-to-string form (e.g. 0.4f becomes "0.4"); the address is bound as a parameter.
      PreparedStatement s = db.prepareStatement("update FreePlayMode set " + "length=" + mode.getLengthProvider()
          .getFloat(hash) +
          ", curvature=" + mode.getCurvatureProvider().getFloat(hash) +
          ", speed=" + mode.getMaximalSpeedProvider().getFloat(hash) +
          ", difficulty=" + diff +
          ", goal='" + mode.getGoal().getId() +
          "', address=?");
      s.setString(1, address);
      s.executeUpdate();
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /**
   * Saves an address to the free play addresses.
   * It will be ignored if it was stored before.
   */
  public void saveAddress(String address) {
    // containsAddress also creates the free play tables. Without this check a repeated address
    // would hit the table's primary key and the failed insert would only be logged.
    if (!containsAddress(address)) {
      try {
        PreparedStatement inserter = db.prepareStatement("insert into FreePlayAddresses (address) values (?)");
        inserter.setString(1, address);
        inserter.execute();
        inserter.close();
      } catch (SQLException e) {
        Gdx.app.error("MSA", "Could not access database", e);
      }
    }
  }

  /**
   * Removes an address from the free play addresses.
   */
  public void removeAddress(String address) {
    // Deletes rows with exactly this address; an address that was never saved changes nothing.
    createFreePlayTables();
    try {
      PreparedStatement s = db.prepareStatement("delete from FreePlayAddresses where address=?");
      s.setString(1, address);
      s.executeUpdate();
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void setConfig(String key, int value) {
    // Stored as text via string concatenation, e.g. 3 becomes "3"; getIntConfig parses it back.
    setConfig(key, "" + value);
  }

  public void setConfig(String key, float value) {
    // A float becomes its Java string form, e.g. 0.5f becomes "0.5"; getFloatConfig parses it
    // back.
    setConfig(key, "" + value);
  }

  public void setConfig(String key, String value) {
    // key is the Config primary key, so the old row is deleted before the insert; an insert over
    // an existing key would otherwise fail.
    createConfigTable();
    try {
      PreparedStatement s = db.prepareStatement("delete from Config where key=?");
      s.setString(1, key);
      s.executeUpdate();
      s.close();
      s = db.prepareStatement("insert into Config (key, value) VALUES " +
          "(?,?)");
      s.setString(1, key);
      s.setString(2, value);
      s.executeUpdate();
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public String getConfig(String key, String defaultValue) {
    createConfigTable();
    // An absent key makes singleStringSql return its "" literal, which selects defaultValue.
    final String re = singleStringSql("select value from Config where key='" + key + "'");
    return re != "" ? re : defaultValue;
  }

  public int getIntConfig(String key, int defaultValue) {
    createConfigTable();
    // The stored text goes through Integer.parseInt, which is not guarded here, so the key must
    // have been written as an int; a value written through the float setter, such as "0.5", throws
    // NumberFormatException.
    final String re = singleStringSql("select value from Config where key='" + key + "'");
    return re != "" ? Integer.parseInt(re) : defaultValue;
  }

  public float getFloatConfig(String key, float defaultValue) {
    createConfigTable();
    // Float.parseFloat accepts both forms the setters produce, "3" and "0.5".
    final String re = singleStringSql("select value from Config where key='" + key + "'");
    return re != "" ? Float.parseFloat(re) : defaultValue;
  }

  public Array<String> getAddresses() {
    // Returns the addresses in the order the query yields them; on error the result is null rather
    // than an empty Array.
    createFreePlayTables();
    try {
      Array<String> re = new Array<String>();
      Statement s = db.createStatement();
      ResultSet rs = s.executeQuery("select * from FreePlayAddresses");
      while (rs.next()) {
        re.add(rs.getString(1));
      }
      s.close();
      return re;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return null;
  }

  public boolean containsAddress(String address) {
    createFreePlayTables();
    try {
      // address is the table's primary key, so the count is 0 or 1 and equality with 1 means
      // present.
      PreparedStatement counter = db.prepareStatement("select count(1) from FreePlayAddresses where address=?");
      counter.setString(1, address);
      ResultSet rs = counter.executeQuery();
      final boolean re = rs.next() && rs.getInt(1) == 1;
      rs.close();
      counter.close();
      return re;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return false;
  }

  /*
  LOGIN
   */

  private Login login = null;

  /**
   * Write and persist a new login to the database
   */
  public void setLogin(Login login) {
    // The cache is set before any database work, so getLogin returns this object even if the
    // writes below fail.
    this.login = login;

    createLoginTable();
    try {
      // An id of -1 means logged out (createLoginTable seeds it). Trace: user 5 logs out, so
      // LastLogin becomes 5 and Login becomes -1; user 5 logs in again, LastLogin matches and the
      // tables stay; user 7 logs in instead, 7 differs from 5 and dropTables erases the previous
      // user's data. Setting the id already stored skips this whole block.
      if (login.getId() != singleIntSql("select id from Login")) {
        // Login change
        if (login.getId() == -1) {
          // Log out: save the current id in LastLogin
          final int last = singleIntSql("select id from Login");
          // Runs before the Login row is rewritten below, so the select still sees the id being
          // logged out.
          sql("update LastLogin set id=" + last);
        } else {
          // Log in a user: previous data will be deleted when it belongs to another user than
          // the one last logged out.
          if (login.getId() != singleIntSql("select id from LastLogin")) {
            dropTables();
            createLoginTable();
          }
        }
      }

      // No where clause: Login holds the single row seeded by createLoginTable, and this
      // overwrites it. Booleans are stored as 1 or 0.
      PreparedStatement s = db.prepareStatement(
          "update Login set id=?,name=?,PIN=?,switchPitch=?,switchRoll=?,vibrate=?,handicap=?,sound=?");
      s.setInt(1, login.getId());
      s.setString(2, login.getName());
      s.setInt(3, login.getPin());
      s.setInt(4, login.isSwitchPitch() ? 1 : 0);
      s.setInt(5, login.isSwitchRoll() ? 1 : 0);
      s.setInt(6, login.isVibrate() ? 1 : 0);
      // The handicap column is written as -1 for every login; the Login object's fields do not
      // feed it.
      s.setFloat(7, -1);
      s.setInt(8, login.isSound() ? 1 : 0);

      s.execute();
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public Login getLogin() {
    // The database is read only while nothing is cached; after one successful read, or after
    // setLogin, the field is returned directly. A failed read leaves the field null, so this
    // returns null and the next call tries again.
    if (login == null) {
      createLoginTable();
      try {
        Statement s = db.createStatement();
        ResultSet rs = s.executeQuery("select * from Login limit 1");
        rs.next();
        // A Login table made before the sound column existed ends with a different column; the
        // column is added and the row reread. The new column holds NULL, which getInt reads as 0,
        // so such a user starts with sound off.
        if (!rs.getMetaData().getColumnName(rs.getMetaData().getColumnCount()).equals("sound")) {
          rs.close();
          s.close();
          sql("alter table Login add column sound int");
          s = db.createStatement();
          rs = s.executeQuery("select * from Login limit 1");
          rs.next();
        }
        // Flags are decoded as nonzero means true, matching the 1/0 written by setLogin.
        login = new Login(rs.getInt("id"), rs.getString("name"), rs.getInt("PIN"),
            rs.getInt("switchPitch") != 0, rs.getInt("switchRoll") != 0, rs.getInt("vibrate") !=
            0, rs.getInt("sound") == 0 ? false : true);
        rs.close();
        s.close();
      } catch (SQLException e) {
        Gdx.app.error("MSA", "Could not access database", e);
      }
    }
    return login;
  }


  /*
  DAY TOP LIST
   */


  public Array<TopListEntry> getCotDTopList(long day) {
    createDayChallengeTable();
    try {
      Statement s = db.createStatement();
      // Sorted by gametime descending so the largest total time gets place 1; equal times still
      // get consecutive places, e.g. times 90, 80, 80 give places 1, 2, 3.
      ResultSet rs = s.executeQuery("select * from DayChallenge where day=" + day + " order by " +
          "gametime desc");
      Array<TopListEntry> array = new Array<TopListEntry>();
      int place = 0;
      while (rs.next()) {
        TopListEntry entry = new TopListEntry(++place, rs.getString("name"), rs.getLong("day"),
            rs.getLong("daytime"), rs.getFloat("gametime"), Recording
            .fromByteArray(rs.getBytes("recording")));
        array.add(entry);
      }
      rs.close();
      s.close();
      return array;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return new Array<TopListEntry>();
  }

  public void addCotDTopList(TopListEntry... entries) {
    createDayChallengeTable();
    try {
      PreparedStatement inserter = db.prepareStatement("insert into DayChallenge (name,day," +
          "daytime,gametime,recording) values (?,?,?,?,?)");
      // (name, daytime) is the DayChallenge primary key, so this count decides whether an insert
      // would collide.
      PreparedStatement checker = db.prepareStatement("select count(1) from DayChallenge where " +
          "name=? and daytime=?");
      // Because the check runs per entry and the insert executes immediately, a duplicate later in
      // the same call sees the earlier copy and is skipped.
      for (TopListEntry entry : entries) {
        checker.setString(1, entry.getName());
        checker.setLong(2, entry.getTimeInDay());
        ResultSet rs = checker.executeQuery();
        // A count query yields one row; if it yields none, the RuntimeException thrown here is not
        // caught by the SQLException handler and reaches the caller.
        if (!rs.next()) throw new RuntimeException("Could not check!");
        if (rs.getInt(1) == 0) {
          inserter.setString(1, entry.getName());
          // The day column is what getCotDTopList and updateCotDTopList filter on; daytime only
          // takes part in the duplicate check.
          inserter.setLong(2, entry.getDayOfChallenge());
          inserter.setLong(3, entry.getTimeInDay());
          inserter.setFloat(4, entry.getGameTotalTime());
          inserter.setBytes(5, Recording.toByteArray(entry.getRecording()));
          inserter.execute();
        }
        rs.close();
      }
      inserter.close();
      checker.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /**
   * Deletes all local recordings of the day except the ones belonging to me and inserts the given
   * ones.
   */
  public void updateCotDTopList(TopListEntry[] entries) {
    // With no entries there is no day to take from entries[0], so the method returns and the
    // stored list stays as it was.
    if (entries.length == 0) return;
    createDayChallengeTable();
    try {
      // The day of the first entry is used for the whole batch, so all given entries are expected
      // to belong to one day. Rows under the current user's name are kept, then addCotDTopList
      // inserts the given entries, skipping any whose name and daytime already exist.
      String myname = getLogin().getName();
      long day = entries[0].getDayOfChallenge();
      PreparedStatement s = db.prepareStatement("delete from DayChallenge where " + "day=" + day
          + " and name!=?");
      s.setString(1, myname);
      s.executeUpdate();
      s.close();
      addCotDTopList(entries);
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /*
  PENDING REQUESTS
   */

  public void addRequest(String json) {
    createRequestTable();
    try {
      // Requests has no key, so the same json can be queued more than once; message starts as the
      // empty string.
      PreparedStatement inserter = db.prepareStatement("insert into Requests (json,message) " +
          "values (?,'')");
      inserter.setString(1, json);
      // The statement text, with the json written inline, is passed to the persistent log before
      // the insert runs.
      Management.getInstance().getPLog().log("DB", "resendRequest", "insert into Requests " +
          "(json,message) values ('" + json + "','')");
      inserter.execute();
      inserter.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /**
   * Deletes every row whose json equals the argument and returns how many went; since duplicates
   * are allowed this can exceed 1, and it is 0 when nothing matched or on error.
   */
  public int removeRequest(String json) {
    createRequestTable();
    try {
      PreparedStatement deleter = db.prepareStatement("delete from Requests where json=?");
      deleter.setString(1, json);
      Management.getInstance().getPLog().log("DB", "resendRequest", "delete from Requests where " +
          "json='" + json + "'");
      final int re = deleter.executeUpdate();
      deleter.close();
      return re;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return 0;
  }

  public Array<String> getRequests() {
    createRequestTable();
    // Created before the try, so an error returns whatever rows were collected until then.
    Array<String> r = new Array<String>();
    try {
      Statement s = db.createStatement();
      ResultSet rs = s.executeQuery("select * from Requests");
      while (rs.next()) {
        r.add(rs.getString("json"));
      }
      rs.close();
      s.close();
      return r;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return r;
  }

  public int getNumRequests() {
    createRequestTable();
    return singleIntSql("select count(1) from Requests");
  }

  /*
  CHALLENGES
   */

  public int getNumChallenges() {
    createAllChallengesTable();
    // Counts all stored challenges, whatever their result.
    return singleIntSql("select count(1) from AllChallenges");
  }


  public Challenge[] getChallenges(int start, int end) {
    createAllChallengesTable();
    try {
      Statement s = db.createStatement();
      // The "limit offset,count" form pages through challenges in cid order; start 10 and end 20
      // ask for the 11th to 20th rows.
      ResultSet rs = s.executeQuery("select * from AllChallenges order by cid limit " + start +
          "," + (end - start));
      // The array is sized end - start, so end must not be below start. When fewer rows exist, the
      // trailing slots stay null: with start 10, end 20 and 7 rows, indices 7 to 9 are null.
      Challenge[] challenges = new Challenge[end - start];
      int index = 0;
      while (rs.next()) {
        // Results are stored as Outcome ordinals and decoded by indexing Outcome.values(), so
        // reordering Outcome's constants changes the meaning of rows already stored.
        challenges[index++] = new Challenge(rs.getInt("cid"), rs.getInt("mefirst") == 1, rs
            .getInt("enemyid"), rs.getString("enemyname"), rs.getDouble("myhandicap"), rs
            .getDouble("enemyhandicap"), Outcome.values()[rs.getInt
            ("result")], rs.getLong("timestamp"));
      }
      rs.close();
      s.close();
      return challenges;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return new Challenge[0];
  }

  /**
   * Returns the latest timestamp of all stored challenges and challenge games.
   */
  public long getLastChallengeUpdate() {
    createAllChallengesTable();
    createCurrentChallengesTable();
    // An empty table contributes 0 through singleLongSql, so with AllChallenges at 1500 and
    // CurrentChallenges empty the result is 1500.
    return Math.max(singleLongSql("select max(timestamp) from AllChallenges"), singleLongSql("select max" +
        "(timestamp) from CurrentChallenges"));
  }

  public void setChallengesPlayed(int cid, int played) {
    createChallengesPlayedTable();
    try {

      // Select, then update or insert by cid; cid is the primary key, so each challenge has at
      // most one played count.
      PreparedStatement getter= db.prepareStatement("select * from ChallengesPlayed where cid=?");
      PreparedStatement updater = db.prepareStatement("update ChallengesPlayed set played=? " +
          "where " +
          "cid=?");
      PreparedStatement inserter = db.prepareStatement("insert into ChallengesPlayed " +
          "(cid,played) values (?,?)");
      getter.setInt(1,cid);
      Management.getInstance().getPLog().log("DB", "setChallengesPlayed", "select * from " +
          "ChallengesPlayed where cid=" + cid);
      // The statement text is logged before each step, so the persistent log shows which branch
      // ran.
      ResultSet rs = getter.executeQuery();
      if (rs.next()) {
        updater.setInt(1,played);
        updater.setInt(2,cid);
        Management.getInstance().getPLog().log("DB", "setChallengesPlayed", "update " +
            "ChallengesPlayed set played=" + played + " where cid=" + cid);
        updater.execute();

      } else {
        inserter.setInt(1,cid);
        inserter.setInt(2,played);
        Management.getInstance().getPLog().log("DB", "setChallengesPlayed", "insert into " +
            "ChallengesPlayed (cid,played) values (" + cid + "," + played+")");
        inserter.execute();
      }

      rs.close();
      getter.close();
      inserter.close();
      updater.close();

    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }

  }

  public void clearPlayedChallenges() {
    createChallengesPlayedTable();
    Management.getInstance().getPLog().log("DB", "clearPlayedChallenges", "drop table if exists " +
        "ChallengesPlayed");
    // Dropping the table removes all played counts at once; the next call of
    // createChallengesPlayedTable recreates it empty.
    sql("drop table if exists ChallengesPlayed");
  }

  public boolean hasUnsubmittedPlayedChallenges() {
    createChallengesPlayedTable();
    // Rows are only removed by clearPlayedChallenges and dropTables, so this stays true from the
    // first setChallengesPlayed until then.
    return singleIntSql("select count(1) from ChallengesPlayed")>0;
  }

  public int getChallengesPlayed(int cid) {
    createChallengesPlayedTable();
    // A cid with no row gives 0, the same as a stored played count of 0.
    return singleIntSql("select played from ChallengesPlayed where cid="+cid);
  }

  /**
   * Inserts each challenge from the server's parsed JSON and adds its cid to the caller's
   * changedChallenges set. cid is the primary key, so a challenge already stored makes the insert
   * throw, the SQLException leaves the loop, and the remaining challenges are not inserted.
   */
  public void updateChallenges(List<LinkedHashMap<String, ?>> challenges, HashSet<Integer>
      changedChallenges) {
    createAllChallengesTable();
    try {
      PreparedStatement inserter = db.prepareStatement("insert into AllChallenges (cid," +
          "mefirst,enemyid,enemyname,myhandicap,enemyhandicap,result,timestamp) values (?,?,?,?," +
          "?,?,?,?)");
      for (LinkedHashMap<String, ?> ch : challenges) {
        // The cid is recorded before the insert, so it is in the set even when that insert fails.
        changedChallenges.add(WebHelper.getJsonInt(ch.get("cid")));
        inserter.setInt(1, WebHelper.getJsonInt(ch.get("cid")));
        inserter.setInt(2, WebHelper.getJsonBoolean(ch.get("mefirst")) ? 1 : 0);
        inserter.setInt(3, WebHelper.getJsonInt(ch.get("enemyid")));
        inserter.setString(4, WebHelper.getJsonString(ch.get("enemyname")));
        inserter.setFloat(5, WebHelper.getJsonFloat(ch.get("myhandicap")));
        inserter.setFloat(6, WebHelper.getJsonFloat(ch.get("enemyhandicap")));
        // New challenges always start as Running, whatever the server sent; later results are
        // written by updateChallenge.
        inserter.setInt(7, Outcome.Running.ordinal());
        inserter.setLong(8, WebHelper.getJsonLong(ch.get("timestamp")));
        Management.getInstance().getPLog().log("DB", "updateChallenges", "insert into AllChallenges "
            + "(cid,mefirst,enemyid,enemyname,myhandicap,enemyhandicap,result,timestamp) values " +
            "("+ WebHelper.getJsonInt(ch.get("cid"))+","+(WebHelper.getJsonBoolean(ch.get
            ("mefirst")) ? 1 : 0)+","+WebHelper.getJsonInt(ch.get("enemyid"))+","+WebHelper
            .getJsonString(ch.get("enemyname"))+","+WebHelper.getJsonFloat(ch.get("myhandicap"))+","+WebHelper
            .getJsonFloat(ch.get("enemyhandicap"))+","+ Outcome.Running.ordinal()+","+WebHelper.getJsonLong(ch
            .get("timestamp"))+ ","+")");
        inserter.execute();
      }
      inserter.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void updateChallengeGame(ChallengeGame challengeGame) {
    createCurrentChallengesTable();
    try {
      // Only myresult changes; when no row has this gid the update matches nothing and no error is
      // raised.
      PreparedStatement updater = db.prepareStatement("update CurrentChallenges set myresult=? " +
          "where " +
          "gid=?");
      updater.setFloat(1, challengeGame.getMyResult());
      updater.setInt(2, challengeGame.getGid());
      updater.execute();
      Management.getInstance().getPLog().log("DB", "updateChallengeGame", "update " +
          "CurrentChallenges set myresult="+challengeGame.getMyResult()+" where gid=" + challengeGame.getGid());
      updater.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void updateChallengeGames(List<LinkedHashMap<String, ?>> games, HashSet<Integer>
      changedChallenges) {
    createCurrentChallengesTable();
    try {
      // Select, then update or insert by gid, the primary key. An update refreshes only timestamp,
      // results and recording; cid, mode, mefirst, handicaps and hash keep the values from the
      // first insert.
      PreparedStatement getter = db.prepareStatement("select * from CurrentChallenges where gid=?");
      PreparedStatement updater = db.prepareStatement("update CurrentChallenges set " +
          "timestamp=?, myresult=?, enemyresult=?, recording=? where gid=?");
      PreparedStatement inserter = db.prepareStatement("insert into CurrentChallenges (gid," +
          "cid,mefirst,mode,myhandicap,enemyhandicap,myresult,enemyresult,hash,recording,timestamp) values (" +
          "?,?,?,?,?,?,?,?,?,?,?)");
      for (LinkedHashMap<String, ?> ch : games) {
        // Every game's cid goes into the caller's set whether the game is new or updated.
        changedChallenges.add(WebHelper.getJsonInt((ch.get("cid"))));
        getter.setInt(1, WebHelper.getJsonInt(ch.get("gid")));
        Management.getInstance().getPLog().log("DB", "updateChallengeGames", "select * from CurrentChallenges where gid=" +
        WebHelper.getJsonInt(ch.get("gid")));
        ResultSet rs = getter.executeQuery();
        if (rs.next()) {
          // update
          updater.setLong(1, WebHelper.getJsonLong(ch.get("timestamp")));
          updater.setFloat(2, WebHelper.getJsonFloat(ch.get("myresult")));
          updater.setFloat(3, WebHelper.getJsonFloat(ch.get("enemyresult")));
          updater.setBytes(4, WebHelper.getJsonByteArray(ch.get("recording")));
          updater.setInt(5, WebHelper.getJsonInt(ch.get("gid")));
          Management.getInstance().getPLog().log("DB", "updateChallengeGames", "update CurrentChallenges set "+
              "timestamp=" + WebHelper.getJsonLong(ch.get("timestamp"))+", myresult=" + WebHelper.getJsonFloat(ch.get("myresult"))
              + ", enemyresult="+ WebHelper.getJsonFloat(ch.get("enemyresult"))+", recording=? where gid=" +
              WebHelper.getJsonInt(ch.get("gid")));
          updater.execute();
        } else {
          // insert
          inserter.setInt(1, WebHelper.getJsonInt(ch.get("gid")));
          inserter.setInt(2, WebHelper.getJsonInt(ch.get("cid")));
          inserter.setInt(3, WebHelper.getJsonBoolean(ch.get("mefirst")) ? 1 : 0);
          // The mode is stored as its index into GameMode.modes; getGamesForChallenge and
          // getGameModeStats read it with getInt and index that array with it.
          inserter.setInt(4, WebHelper.getJsonInt(ch.get("mode")));
          inserter.setFloat(5, WebHelper.getJsonFloat(ch.get("myhandicap")));
          inserter.setFloat(6, WebHelper.getJsonFloat(ch.get("enemyhandicap")));
          inserter.setFloat(7, WebHelper.getJsonFloat(ch.get("myresult")));
          inserter.setFloat(8, WebHelper.getJsonFloat(ch.get("enemyresult")));
          inserter.setLong(9, WebHelper.getJsonLong(ch.get("hash")));
          inserter.setBytes(10, WebHelper.getJsonByteArray(ch.get("recording")));
          inserter.setLong(11, WebHelper.getJsonLong(ch.get("timestamp")));
          Management.getInstance().getPLog().log("DB", "updateChallengeGames",  "insert into CurrentChallenges " +
              "(gid,cid,mefirst,mode,myhandicap,enemyhandicap,myresult,enemyresult,hash,recording,timestamp) values (" +
              WebHelper.getJsonInt(ch.get("gid")) +","+WebHelper.getJsonInt(ch.get("cid"))+","+
              (WebHelper.getJsonBoolean(ch.get("mefirst")) ? 1 : 0)+","+ WebHelper
              .getJsonInt(ch.get("mode"))+","+ WebHelper.getJsonFloat(ch.get("myhandicap"))+","
              +WebHelper.getJsonFloat(ch.get("enemyhandicap"))+","+WebHelper.getJsonFloat(ch
              .get("myresult"))+","+WebHelper.getJsonFloat(ch.get("enemyresult"))+","+ WebHelper
              .getJsonLong(ch.get("hash"))+",?,"+WebHelper.getJsonLong(ch.get("timestamp"))+")");
          inserter.execute();
        }
        rs.close();
      }
      getter.close();
      inserter.close();
      updater.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void deleteChallenge(int challengeId) {
    createAllChallengesTable();
    try {
      Statement s = db.createStatement();
      Management.getInstance().getPLog().log("DB", "deleteChallenge", "delete from AllChallenges where cid=" + challengeId);
      // Only the AllChallenges row goes; games in CurrentChallenges that carry this cid are left
      // in place.
      s.execute("delete from AllChallenges where cid=" + challengeId);
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void updateChallenge(Challenge challenge) {
    createAllChallengesTable();
    try {
      // Writes the outcome as its ordinal, the same encoding every reader decodes through
      // Outcome.values().
      PreparedStatement s = db.prepareStatement("UPDATE AllChallenges SET result=? WHERE cid=?");
      s.setInt(1, challenge.getResult().ordinal());
      s.setInt(2, challenge.getCid());
      Management.getInstance().getPLog().log("DB", "updateChallenge", "UPDATE AllChallenges SET result=" +
      challenge.getResult().ordinal() +" WHERE cid="+ challenge.getCid());
      s.execute();
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /**
   * Returns the latest challenge for the given enemy.
   * Returns null if there isn't one.
   */
  public Challenge getChallengeForEnemy(int enemyId) {
    createAllChallengesTable();
    try {
      Statement s = db.createStatement();
      // The highest cid is taken as the latest challenge; no row gives null, as does an error.
      ResultSet rs = s.executeQuery("select * from AllChallenges where enemyid=" + enemyId +
          " order by cid desc limit 1");
      Challenge challenge = null;
      if (rs.next()) {
        challenge = new Challenge(rs.getInt("cid"), rs.getInt("mefirst") == 1, rs.getInt
            ("enemyid"), rs.getString("enemyname"), rs.getDouble("myhandicap"),
            rs.getDouble("enemyhandicap"), Outcome.values()[rs.getInt("result")], rs.getLong
            ("timestamp"));
      }
      rs.close();
      s.close();
      return challenge;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return null;
  }

  public Challenge[] getRunningChallenges() {
    createAllChallengesTable();
    try {
      Statement s = db.createStatement();
      // Filtered on the Running ordinal and ordered by cid. An error returns null, while no
      // running challenges gives an empty array.
      ResultSet rs = s.executeQuery("select * from AllChallenges where result=" + Outcome
          .Running.ordinal() + " order by cid");
      ArrayList<Challenge> re = new ArrayList<Challenge>();
      while (rs.next()) {
        re.add(new Challenge(rs.getInt("cid"), rs.getInt("mefirst") == 1, rs.getInt("enemyid"),
            rs.getString("enemyname"), rs.getDouble("myhandicap"), rs.getDouble("enemyhandicap"),
            Outcome.values()[rs.getInt("result")], rs.getLong("timestamp")));
      }
      rs.close();
      s.close();
      return re.toArray(new Challenge[0]);
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return null;
  }

  public Challenge getChallenge(int cid) {
    createAllChallengesTable();
    try {
      Statement s = db.createStatement();
      // cid is the primary key, so at most one row matches; none gives null.
      ResultSet rs = s.executeQuery("select * from AllChallenges where cid=" + cid);
      Challenge challenge = null;
      if (rs.next()) {
        challenge = new Challenge(rs.getInt("cid"), rs.getInt("mefirst") == 1, rs.getInt
            ("enemyid"), rs.getString("enemyname"), rs.getDouble("myhandicap"), rs.getDouble
            ("enemyhandicap"), Outcome.values()[rs.getInt("result")], rs.getLong("timestamp"));
      }
      rs.close();
      s.close();
      return challenge;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return null;
  }

  public void addPlayerInformation(EnemyPlayer player) {
    createAllChallengesTable();
    try {
      Statement s = db.createStatement();
      ResultSet rs;
      // Each grouped query returns at most one row for this enemy, served by the enemyIndex on
      // (enemyid, result). A setter runs only when a row exists, so a count of zero leaves the
      // player's earlier value untouched.
      rs = s.executeQuery("select enemyid,count(result) from AllChallenges where enemyid=" + player
          .getId() + " and result=" + Outcome.Loss.ordinal()+" group by enemyid");
      if (rs.next()) player.setLosses(rs.getInt(2));
      rs.close();

      rs = s.executeQuery("select enemyid,count(result) from AllChallenges where enemyid=" +
          player.getId() + " and result=" + Outcome.Draw.ordinal()+" group by enemyid");
      if (rs.next()) player.setDraws(rs.getInt(2));
      rs.close();

      rs = s.executeQuery("select enemyid,count(result) from AllChallenges where enemyid=" +
          player.getId() + " and result=" + Outcome.Won.ordinal()+" group by enemyid");
      if (rs.next()) player.setWons(rs.getInt(2));
      rs.close();

      rs = s.executeQuery("select enemyid,count(result) from AllChallenges where enemyid=" +
          player.getId() + " and result=" + Outcome.Running.ordinal()+" group by enemyid");
      // With a row the count is at least 1, so this only ever sets the flag to true.
      if (rs.next()) player.setRunningChallenge(rs.getInt(2) > 0);
      rs.close();

      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /**
   * Maps each mode id to three counts from the stored games: slot 2 counts games where my result
   * was the better one, slot 0 where it was worse, slot 1 exact ties. Which way is better follows
   * the goal's isGreaterBetter.
   */
  public HashMap<String, int[]> getGameModeStats() {
    createCurrentChallengesTable();
    try {
      HashMap<String, int[]> map = new HashMap<String, int[]>();
      // Every mode gets a zeroed entry first, so modes without games appear with all zeros and
      // map.get below finds an array for any index in GameMode.modes.
      for (GameMode m : GameMode.modes) map.put(m.getId(), new int[3]);
      Statement s = db.createStatement();
      // For a goal where smaller is better, a higher own result is a worse game: for a time goal
      // with my 50 against 40 this row counts into slot 0.
      ResultSet rs = s.executeQuery("select mode,count(1) from CurrentChallenges where myresult>enemyresult group by mode");
      while(rs.next()) {
        String mode = GameMode.modes[rs.getInt(1)].getId();
        int[] co = map.get(mode);
        if (GameMode.modes[rs.getInt(1)].getGoal().isGreaterBetter()) {
          co[2] += rs.getInt(2);
        } else {
          co[0] += rs.getInt(2);
        }
      }
      rs.close();

      rs = s.executeQuery("select mode,count(1) from CurrentChallenges where myresult==enemyresult group by mode");
      while(rs.next()) {
        String mode = GameMode.modes[rs.getInt(1)].getId();
        int[] co = map.get(mode);
        co[1] += rs.getInt(2);
      }
      rs.close();

      // Mirror of the first query: my 40 against 50 on a time goal counts into slot 2, while on a
      // greater-is-better goal it counts into slot 0.
      rs = s.executeQuery("select mode,count(1) from CurrentChallenges where myresult<enemyresult group by mode");
      while(rs.next()) {
        String mode = GameMode.modes[rs.getInt(1)].getId();
        int[] co = map.get(mode);
        if (GameMode.modes[rs.getInt(1)].getGoal().isGreaterBetter()) {
          co[0] += rs.getInt(2);
        } else {
          co[2] += rs.getInt(2);
        }
      }
      rs.close();
      s.close();
      return map;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return new HashMap<String, int[]>();
  }

  public EnemyPlayer[] getKnownPlayersOrdered() {
    createAllChallengesTable();
    try {
      Statement s = db.createStatement();
      // One EnemyPlayer per enemyid; if an enemy appears with two names, both rows come back and
      // the later put replaces the earlier one.
      ResultSet rs = s.executeQuery("select distinct enemyid,enemyname from AllChallenges");
      HashMap<Integer, EnemyPlayer> map = new HashMap<Integer, EnemyPlayer>();
      while (rs.next()) {
        map.put(rs.getInt("enemyid"), new EnemyPlayer(rs.getInt("enemyid"), rs.getString("enemyname")));
      }
      rs.close();

      // The counts come from the same table, so every enemyid here was put into the map above, as
      // long as nothing writes between the reads. Enemies without losses keep the EnemyPlayer
      // defaults.
      rs = s.executeQuery("select enemyid,count(result) from AllChallenges where result=" + Outcome.Loss.ordinal()+" group by enemyid");
      while (rs.next()) {
        map.get(rs.getInt(1)).setLosses(rs.getInt(2));
      }
      rs.close();

      rs = s.executeQuery("select enemyid,count(result) from AllChallenges where result=" + Outcome.Draw.ordinal()+" group by enemyid");
      while (rs.next()) {
        map.get(rs.getInt(1)).setDraws(rs.getInt(2));
      }
      rs.close();

      rs = s.executeQuery("select enemyid,count(result) from AllChallenges where result=" + Outcome.Won.ordinal()+" group by enemyid");
      while (rs.next()) {
        map.get(rs.getInt(1)).setWons(rs.getInt(2));
      }
      rs.close();

      rs = s.executeQuery("select enemyid,count(result) from AllChallenges where result=" + Outcome.Running.ordinal()+" group by enemyid");
      while (rs.next()) {
        // A present row means at least one running challenge, so only true is ever set here.
        map.get(rs.getInt(1)).setRunningChallenge(rs.getInt(2) > 0);
      }
      rs.close();
      s.close();
      EnemyPlayer[] players = map.values().toArray(new EnemyPlayer[0]);
      // Arrays.sort uses the ordering EnemyPlayer defines for itself.
      Arrays.sort(players);
      return players;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return new EnemyPlayer[0];
  }

  public ChallengeGame[] getGamesForChallenge(Challenge challenge) {
    createCurrentChallengesTable();
    try {
      Statement s = db.createStatement();
      // Served by cidIndex on CurrentChallenges; the stored mode index is mapped back through
      // GameMode.modes and the recording blob through Recording.fromByteArray.
      ResultSet rs = s.executeQuery("select * from CurrentChallenges where cid=" + challenge
          .getCid());
      ArrayList<ChallengeGame> re = new ArrayList<ChallengeGame>();
      while (rs.next()) {
        re.add(new ChallengeGame(challenge, rs.getInt("gid"), GameMode.modes[rs.getInt("mode")],
            rs.getLong("hash"), rs.getFloat("myresult"), rs.getFloat("enemyresult"), rs.getLong
            ("timestamp"), rs.getInt("mefirst") == 0, rs.getFloat("myhandicap"), rs.getFloat
            ("enemyhandicap"), Recording.fromByteArray(rs.getBytes("recording"))));
      }
      rs.close();
      s.close();
      return re.toArray(new ChallengeGame[0]);
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return new ChallengeGame[0];
  }

  public String getLanguage() {
    createLanguageTable();
    // createLanguageTable seeds the row with the default locale's language code, e.g. "en", so the
    // first read already has a value.
    return singleStringSql("select lang from Language");
  }

  public void setLanguage(String lang) {
    createLanguageTable();
    // The update has no where clause and rewrites the single seeded row; disposeTexts on the
    // Management instance runs afterwards.
    sql("update Language set lang='"+lang+"'");
    Management.getInstance().disposeTexts();
  }


  /*
  AWARDS
   */

  public HashSet<String> getAwardedItems() {
    createAwardedTable();
    try {
      Statement s = db.createStatement();
      // A stored sku is returned only when Billing.checkAward accepts its checksum; rows that fail
      // stay in the table but are left out of the set.
      ResultSet rs = s.executeQuery("select sku,checksum from Awards");
      HashSet<String> set = new HashSet<String>();
      while (rs.next()) {
        String sku = rs.getString("sku");
        String checksum = rs.getString("checksum");
        if (Billing.checkAward(sku,checksum)) set.add(sku);
      }
      rs.close();
      s.close();
      return set;
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
    return new HashSet<String>();
  }

  /**
   * Adds the given award to the list
   */
  public void addAward(String sku, String checksum) {
    // getAwardedItems also creates the Awards table. A sku is treated as already present only if
    // its stored row passes the checksum test, and the table has no key to stop a second row.
    if (getAwardedItems().contains(sku)) return;
    try {
      PreparedStatement inserter =db.prepareStatement("insert into Awards (sku,checksum) values " +
          "(?,?)");
      inserter.setString(1, sku);
      inserter.setString(2, checksum);
      inserter.execute();
      inserter.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }





/*
PLOG
 */

  public void putPlog(long timestamp, String tag, String method, String para) {
    // Each insert first purges entries older than one hour. timestamp is the primary key, so a
    // second entry in the same millisecond fails and is only logged.
    createPlogTable();
    try {
      PreparedStatement inserter = db.prepareStatement("insert into Plog (timestamp,tag,method," +
          "para) values (?,?,?,?)");
      inserter.setLong(1,timestamp);
      inserter.setString(2,tag);
      inserter.setString(3, method);
      inserter.setString(4,para);
      inserter.execute();
      inserter.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }


/**
 * @param count max number of entries
 */
 public List<PersistentLog.Entry> getPlog(int count) {
   createPlogTable();
   try {
       Statement s = db.createStatement();
       // Takes the newest count entries, then the reversal puts them oldest first. With timestamps
       // 10, 20, 30, 40 and count 3 the query yields 40, 30, 20 and the list returned is 20, 30,
       // 40.
       ResultSet rs = s.executeQuery("select * from Plog order by timestamp DESC limit " + count);
       ArrayList<PersistentLog.Entry> list = new ArrayList<PersistentLog.Entry>();
       while (rs.next()) {
         PersistentLog.Entry entry = new PersistentLog.Entry();
         entry.timestamp = rs.getLong("timestamp");
         entry.tag=rs.getString("tag");
         entry.method=rs.getString("method");
         entry.para=rs.getString("para");
         list.add(entry);
       }
       rs.close();
       s.close();
       Collections.reverse(list);
       return list;
     } catch (SQLException e) {
       Gdx.app.error("MSA", "Could not access database", e);
     }
   // On error null is returned, not an empty list.
   return null;
 }


    /*
  CREATION
   */

  public void createPlogTable () {
    try {
      Statement s = db.createStatement();
      s.execute("create table if not exists Plog (timestamp INTEGER,tag TEXT," +
          "method TEXT,para TEXT,PRIMARY KEY (timestamp))");
      s.close();

      // Delete all older than 1 hour
      sql("delete from Plog where timestamp<"+(System.currentTimeMillis()-1000l*3600));

    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

   public void createCampaignTable() {
    try {
      Statement s = db.createStatement();
      s.execute("create table if not exists Campaign (level INTEGER,mode TEXT,PRIMARY KEY (mode))");
      s.close();
      // Initialize at the very beginning
      if (singleIntSql("select count(1) from Campaign where mode='" + GameMode.modes[0].getId
          () + "'") == 0) {
        sql("delete from Campaign");
        PreparedStatement inserter = db.prepareStatement("insert into Campaign (level, mode) values (?,?)");
        for (GameMode mode : GameMode.modes) {
          inserter.setInt(1, 0);
          inserter.setString(2, mode.getId());
          inserter.execute();
        }
        inserter.close();
      }
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createConfigTable() {
    try {
      Statement s = db.createStatement();
      // key is the primary key, which is why setConfig deletes before inserting.
      s.execute("create table if not exists Config (key TEXT,value TEXT,PRIMARY KEY (key))");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createFreePlayTables() {
    try {
      Statement s = db.createStatement();
      s.execute("create table if not exists FreePlayMode (length REAL,curvature REAL," +
          "difficulty REAL,speed REAL,goal TEXT,address TEXT)");
      s.execute("create table if not exists FreePlayAddresses (address TEXT,PRIMARY KEY (address))");
      s.close();
      // Seeds the single row the free play readers and setPrevFreePlayModeAndAddress rely on:
      // length 300, curvature 0.4, difficulty 0.2, speed 0.4 and the total time goal.
      if (singleIntSql("select count(1) from " +
          "FreePlayMode") == 0) {
        PreparedStatement inserter = db.prepareStatement("insert into FreePlayMode (length," +
            " curvature, difficulty, speed, goal, address) values (?,?,?,?,?,?)");
        inserter.setFloat(1, 300);
        inserter.setFloat(2, 0.4f);
        inserter.setFloat(3, 0.2f);
        inserter.setFloat(4, 0.4f);
        inserter.setString(5, new TotalTimeGoal().getId());
        inserter.setString(6, "administrator@msa.gov");
        inserter.execute();
        inserter.close();
      }
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createLoginTable() {
    try {
      Statement s = db.createStatement();
      s.execute("create table if not exists Login (id INTEGER," +
          "name TEXT," +
          "PIN INTEGER," +
          "switchPitch INTEGER," +
          "switchRoll INTEGER," +
          "vibrate INTEGER," +
          "handicap FLOAT," +
          "sound INTEGER," +
          "PRIMARY KEY (id))");
      // The seeded row has id -1 (logged out), an empty name, PIN -1, switchPitch on, switchRoll
      // off, vibrate on and handicap 0; sound is left NULL, which getLogin reads as off.
      if (singleIntSql("select count(1) from Login") == 0) {
        PreparedStatement inserter = db.prepareStatement("insert into Login " +
            "(id, name, PIN, switchPitch, switchRoll, vibrate, handicap) " +
            "values (?,?,?,?,?,?,?)");
        inserter.setInt(1, -1);
        inserter.setString(2, "");
        inserter.setInt(3, -1);
        inserter.setInt(4, 1);
        inserter.setInt(5, 0);
        inserter.setInt(6, 1);
        inserter.setFloat(7, 0);
        inserter.execute();
        inserter.close();
      }
      // LastLogin starts at -1, so the first real login differs from it and setLogin drops any
      // per-user tables.
      s.execute("create table if not exists LastLogin (id INTEGER,PRIMARY KEY (id))");
      s.close();
      if (singleIntSql("select count(1) from LastLogin") == 0) {
        PreparedStatement inserter = db.prepareStatement("insert into LastLogin " +
            "(id) " +
            "values (?)");
        inserter.setInt(1, -1);
        inserter.execute();
        inserter.close();
      }
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createLanguageTable() {
    try {
      Statement s = db.createStatement();
      s.execute("create table if not exists Language (lang TEXT ,PRIMARY KEY (lang))");
      s.close();
      if (singleIntSql("select count(1) from Language") == 0) {
        PreparedStatement inserter = db.prepareStatement("insert into Language " +
            "(lang) " +
            "values (?)");
        // Seeds the row from the JVM default locale's language code.
        inserter.setString(1, Locale.getDefault().getLanguage());
        inserter.execute();
        inserter.close();
      }
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createDayChallengeTable() {
    try {
      Statement s = db.createStatement();
      // The (name, daytime) key is the pair addCotDTopList checks before inserting.
      s.execute("create table if not exists DayChallenge (name TEXT," +
          "day INTEGER," +
          "daytime INTEGER," +
          "gametime REAL," +
          "recording BLOB," +
          "PRIMARY KEY (name,daytime))");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createRequestTable() {
    try {
      Statement s = db.createStatement();
      // No key, so identical requests can be queued twice; removeRequest deletes all copies at
      // once.
      s.execute("create table if not exists Requests (json TEXT,message TEXT)");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createAllChallengesTable() {
    try {
      Statement s = db.createStatement();
      s.execute("create table if not exists AllChallenges (cid INTEGER PRIMARY KEY," +
          "mefirst INT," +
          "enemyid INT," +
          "enemyname TEXT," +
          "myhandicap REAL," +
          "enemyhandicap REAL," +
          "result INT," +
          "timestamp INT)");
      // The (enemyid, result) index matches the per-enemy count queries in addPlayerInformation
      // and getKnownPlayersOrdered.
      s.execute("create index if not exists enemyIndex on AllChallenges (enemyid,result)");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createChallengesPlayedTable() {
    try {
      Statement s = db.createStatement();
      s.execute("create table if not exists ChallengesPlayed (cid INTEGER PRIMARY KEY," +
          "played INT)");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createCurrentChallengesTable() {
    try {
      Statement s = db.createStatement();
      s.execute("create table if not exists CurrentChallenges (gid  INTEGER PRIMARY KEY," +
          "cid INT," +
          "mefirst INT," +
          "mode TEXT," +
          "myhandicap REAL," +
          "enemyhandicap REAL," +
          "myresult REAL," +
          "enemyresult REAL," +
          "timestamp INT," +
          "hash INT," +
          "recording BLOB)");
      // Serves the cid filter in getGamesForChallenge.
      s.execute("create index if not exists cidIndex on CurrentChallenges (cid)");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createGcmTable() {
    try {
      Statement s = db.createStatement();
      // No key, so each addGcmMessage call adds a row, even for a repeated message.
      s.execute("create table if not exists GcmMessages (timestamp INT,type TEXT,enemy TEXT)");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  public void createAwardedTable() {
    try {
      Statement s = db.createStatement();
      // No key; addAward's lookup is what keeps a sku from being added twice.
      s.execute("create table if not exists Awards (sku TEXT,checksum TEXT)");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /** Drop all the tables that should be erased on logout/select. */
  public void dropTables() {
    try {
      // Login, LastLogin, Config, Language, FreePlayAddresses, Awards, Plog and GcmMessages
      // survive. Each dropped table is recreated by the next accessor, FreePlayMode and Campaign
      // with their default rows.
      Statement s = db.createStatement();
      s.execute("drop table if exists CurrentChallenges");
      s.execute("drop table if exists AllChallenges");
      s.execute("drop table if exists FreePlayMode");
      s.execute("drop table if exists Campaign");
      s.execute("drop table if exists DayChallenge");
      s.execute("drop table if exists Requests");
      s.execute("drop table if exists ChallengesPlayed");
      s.close();
    } catch (SQLException e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }



  
  /*
  GCM MESSAGES
   */

  public void addGcmMessage(String type, String enemy, long timestamp) {
    createGcmTable();
    try {
      PreparedStatement s = db.prepareStatement("insert into GcmMessages (type,enemy,timestamp) " +
          "values (?,?,?)");
      s.setString(1, type);
      s.setString(2,enemy);
      s.setLong(3,timestamp);
      s.execute();
      s.close();
    } catch (Exception e) {
      Gdx.app.error("MSA", "Could not access database", e);
    }
  }

  /**
   * Returns the newest message's text, with a count suffix when more are stored: three stored
   * messages give "... (2 further messages)". No messages gives "". SQL errors are thrown to the
   * caller, and with delete true all messages are removed after reading.
   */
  public String getNotificationShort(boolean delete) throws SQLException {
    createGcmTable();
    String re = "";
    Statement s = db.createStatement();
    ResultSet rs = s.executeQuery("select * from GcmMessages order by timestamp DESC limit 1");
    if (rs.next()) {
      String type = rs.getString("type");
      String enemy = rs.getString("enemy");
      re = getMessage(type,enemy);
      final int c = singleIntSql("select count(1) from GcmMessages");
      if (c>1) re+=" ("+(c-1)+" further messages)";
    }
    rs.close();
    s.close();
    if (delete) clearNotifications();
    return re;
  }

  private String getMessage(String type, String enemy) {
    // yourturn and finished are formatted from the Management texts with the enemy name, test
    // gives a fixed text, and any other type gives "".
    return type.equals("yourturn") ? Management.getInstance().getTexts().format("yourturn",
        enemy) : type.equals("finished") ? Management.getInstance().getTexts().format
        ("finished", enemy) : type.equals("test") ? "Test message" : "";
  }


  /**
   * Lists every message newest first, one per line; an unknown type still adds an empty line.
   */
  public String getNotificationLong(boolean delete) throws SQLException {
    StringBuilder sb=new StringBuilder();
    createGcmTable();
    Statement s = db.createStatement();
    ResultSet rs = s.executeQuery("select * from GcmMessages order by timestamp DESC");
    while (rs.next()) {
      String type = rs.getString("type");
      String enemy = rs.getString("enemy");
      sb.append(getMessage(type,enemy)+"\n");
    }
    rs.close();
    s.close();
    if (delete) clearNotifications();
    return sb.toString();
  }

  public boolean clearNotifications() {
    createGcmTable();
    // The count is taken before the delete so the result tells whether there was anything to
    // clear.
    final int re = singleIntSql("select count(1) from GcmMessages");
    sql("delete from GcmMessages");
    return re>0;
  }


}
