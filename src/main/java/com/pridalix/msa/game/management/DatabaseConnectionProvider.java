package com.pridalix.msa.game.management;

import java.sql.Connection;

/**
 * Provides means to create a database connection independent from the Sql API actually used 
 */
public interface DatabaseConnectionProvider {
	/**
	 * Creates a database connection. 
	 * @return the database connection
	 */
	Connection createConnection();
}
