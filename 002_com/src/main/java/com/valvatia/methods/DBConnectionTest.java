package com.valvatia.methods;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Verifies JDBC connection information.
 *
 */
public class DBConnectionTest {

	/**
	 * Result for successful connection test.
	 */
	public static final String RESULT_CONNECTION_SUCCESS = "Connection Successful";

	/**
	 * Result for failed connection due to wrong database driver type.
	 */
	public static final String RESULT_WRONG_DRIVER = "Wrong database driver type";

	/**
	 * Test specified database connection param
	 * @param username Database Username
	 * @param password Database Password
	 * @param databaseURL Database URL
	 * @param databaseDriver Database Driver Class Name.
	 * @return string message indicating test result
	 */
	public String testDatabaseConnection(String username, String password, String databaseURL, String databaseDriver) {
		// The driver check compares the class name of the driver that DriverManager picks for the
		// URL, and a null driver name skips it. Any SQLException, including having no driver for
		// the URL, is returned as its message.
		Connection conn = null;
		try {
			if (databaseDriver != null) {
				Driver drv = DriverManager.getDriver(databaseURL);
				Class cls = drv.getClass();
				if (!cls.getName().equals(databaseDriver))
					return RESULT_WRONG_DRIVER;
			}

			conn = DriverManager.getConnection(databaseURL, username, password);

		} catch (SQLException sqle) {
			return sqle.getMessage();
		} finally {
			// The connection is opened only to prove it works, so it is always closed and close
			// errors are ignored.
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException sqle2) {
				}
		}
		return RESULT_CONNECTION_SUCCESS;
	}
}
