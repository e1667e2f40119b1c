/*
 * Stand-in for the outside connection pool kr.pe.pino.sql.PoolingMan, which is not available.
 * It holds only the members the board calls: each HTTP session gets one JDBC connection, opened
 * through DriverManager from the settings in DB.properties and kept in the session until it is
 * released, so everything that runs within one request shares it.
 */
package kr.pe.pino.sql;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

public class PoolingMan {
  private static final String SESSION_KEY = "kr.pe.pino.sql.PoolingMan.connection";

  private final Properties db = new Properties();

  public void init(String dbPropertiesPath) throws ServletException {
    try (FileInputStream in = new FileInputStream(dbPropertiesPath)) {
      db.load(in);
      Class.forName(db.getProperty("driver"));
    } catch (IOException | ClassNotFoundException e) {
      throw new ServletException(e.getMessage());
    }
  }

  public Connection getConnection(HttpSession session) throws ServletException {
    Connection con = (Connection) session.getAttribute(SESSION_KEY);
    try {
      if (con == null || con.isClosed()) {
        con = DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"), db.getProperty("password"));
        session.setAttribute(SESSION_KEY, con);
      }
    } catch (SQLException e) {
      throw new ServletException(e.getMessage());
    }
    return con;
  }

  public void releaseConnection(HttpSession session) throws ServletException {
    Connection con = (Connection) session.getAttribute(SESSION_KEY);
    session.removeAttribute(SESSION_KEY);
    try {
      if (con != null) {
        con.close();
      }
    } catch (SQLException e) {
      throw new ServletException(e.getMessage());
    }
  }
}
