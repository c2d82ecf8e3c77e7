/*
 * Opens a JDBC connection to data.sqlite in the given directory through the SQLDroid driver. On
 * any failure it logs the error through libGDX and returns null, so callers must handle a null
 * connection.
 */
package com.pridalix.msa.android.management;

import com.badlogic.gdx.Gdx;
import com.pridalix.msa.game.management.DatabaseConnectionProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class AndroidSqliteDatabaseConnectionProvider implements DatabaseConnectionProvider {

	private String dataDir;

	public AndroidSqliteDatabaseConnectionProvider(String dataDir) {
		this.dataDir = dataDir;
	}

	@Override
	public Connection createConnection() {
		String sqliteFile = "data.sqlite";

		// For a dataDir of "dir" this yields jdbc:sqldroid:dir/data.sqlite.
		String url=("jdbc:sqldroid:"+dataDir+"/"+sqliteFile);

		Connection con=null;
		try {
			// Loading the driver class by name lets DriverManager resolve the jdbc:sqldroid: URL.
			Class.forName("org.sqldroid.SQLDroidDriver").newInstance();
			con=DriverManager.getConnection(url);

		} catch (InstantiationException e) {
			Gdx.app.error("MSA", "Could not create database connection!", e);
		} catch (IllegalAccessException e) {
			Gdx.app.error("MSA", "Could not create database connection!", e);
		} catch (ClassNotFoundException e) {
			Gdx.app.error("MSA", "Could not create database connection!", e);
		} catch (SQLException e) {
			Gdx.app.error("MSA", "Could not create database connection!", e);
		}
		return con;
	}

}
