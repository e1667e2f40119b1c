/*
 * Test-side HTTP client aimed at the board at board.url, which also reads the board's files under
 * board.dir. get, post and multipart take parameters as name/value pairs and all go through send,
 * which returns a Page decoded as EUC-KR. The single HttpClient keeps cookies, so a login made
 * with loginAdmin lasts for later calls on the same instance. Helpers read the config files,
 * create and delete boards, fill in the write form with defaults, count open database connections
 * and pull the message off the error page.
 */
package welrinix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/** A browser stand-in for the integration tests: one session, EUC-KR forms, redirects followed. */
class BoardClient {
  static final String URL = System.getProperty("board.url", "http://localhost:8080/board");
  static final File DIR = new File(System.getProperty("board.dir", "target/board"));
  static final String FRONT = "/servlet/WelriNix";
  /**
   * A servlet's simple name is appended to this prefix; for example, CONTROL + "AdminCheck" gives
   * "/servlet/welrinix.control.AdminCheck".
   */
  static final String CONTROL = "/servlet/welrinix.control.";
  static final Charset EUC_KR = Charset.forName("EUC-KR");

  /**
   * The cookie manager keeps the session between calls. Redirects are followed, so a POST returns
   * the page it was redirected to.
   */
  private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
      .followRedirects(HttpClient.Redirect.NORMAL).build();

  static class Page {
    int status;
    byte[] bytes;
    String body;
    HttpHeaders headers;
  }

  Page get(String path, String... params) {
    // Parameters come in name/value pairs; with none given, the URL simply ends in "?".
    return send(HttpRequest.newBuilder(URI.create(URL + path + "?" + form(params))));
  }

  Page post(String path, String... params) {
    return send(HttpRequest.newBuilder(URI.create(URL + path))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form(params))));
  }

  /** Posts a multipart form like write.jsp does; fileName null leaves the file field empty. */
  Page multipart(String path, String fileName, byte[] file, String... params) {
    // The boundary is made unique per call from nanoTime; it is not checked against the part
    // contents.
    String boundary = "----board" + System.nanoTime();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Each field becomes its own part, encoded as EUC-KR. An odd number of params makes params[i +
    // 1] throw ArrayIndexOutOfBoundsException.
    for (int i = 0; i < params.length; i += 2) {
      body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i]
          + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes(EUC_KR));
    }
    // The file part is always sent. With a null fileName it carries filename="", which PartRequest
    // skips, so no file is stored.
    body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\""
        + (fileName == null ? "" : fileName) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(EUC_KR));
    body.writeBytes(file == null ? new byte[0] : file);
    body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(EUC_KR));
    return send(HttpRequest.newBuilder(URI.create(URL + path))
        .header("Content-Type", "multipart/form-data; boundary=" + boundary)
        .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
  }

  private Page send(HttpRequest.Builder request) {
    try {
      // The body is kept as raw bytes, so downloads can be compared byte for byte, and it is also
      // decoded as text. Each request times out after 30 seconds.
      HttpResponse<byte[]> response = http.send(request.timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofByteArray());
      Page page = new Page();
      page.status = response.statusCode();
      page.bytes = response.body();
      page.body = new String(page.bytes, EUC_KR);
      page.headers = response.headers();
      return page;
    } catch (IOException | InterruptedException e) {
      // Network failures or interruption become an AssertionError, which fails the calling test
      // without a checked exception.
      throw new AssertionError(e);
    }
  }

  private static String form(String... params) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < params.length; i += 2) {
      // Only values are URL-encoded, in EUC-KR to match the board's pages; for example, "a b"
      // becomes "a+b". Names are appended as given.
      sb.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], EUC_KR));
    }
    return sb.toString();
  }

  static String admin(String key) {
    return config("ADMIN.properties").getProperty(key);
  }

  private static Properties config(String name) {
    Properties properties = new Properties();
    // Reads WelriNix/Config/<name> under DIR. A missing or unreadable file fails the test with an
    // AssertionError.
    try (FileInputStream in = new FileInputStream(new File(DIR, "WelriNix/Config/" + name))) {
      properties.load(in);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    return properties;
  }

  /** Whether the board's database connections are back to their number once request has run. */
  static boolean releasesItsConnection(Runnable request) throws Exception {
    Properties db = config("DB.properties");
    // Opens a direct connection with the board's own DB.properties and counts PROCESSLIST rows for
    // that user. This connection is counted both before and after, so it cancels out.
    try (Connection con = DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"), db.getProperty("password"));
        PreparedStatement open = con.prepareStatement("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER=?")) {
      open.setString(1, db.getProperty("user"));
      long before = count(open);
      request.run();
      // Polls up to 20 times, 100 ms apart, giving the server about 2 seconds to close connections
      // left from the request.
      for (int i = 0; i < 20 && count(open) > before; i++) {
        Thread.sleep(100);
      }
      // Only an exact match counts; a count that stays above before returns false.
      return count(open) == before;
    }
  }

  private static long count(PreparedStatement query) throws Exception {
    try (ResultSet rs = query.executeQuery()) {
      // COUNT(*) always yields exactly one row, so next() is not checked.
      rs.next();
      return rs.getLong(1);
    }
  }

  Page loginAdmin() {
    // Credentials are read from ADMIN.properties on each call, so a password changed during a test
    // is picked up.
    return post(CONTROL + "AdminCheck", "adminUser", admin("adminUser"), "password", admin("adminPassword"));
  }

  /** Creates a board through the admin page, dropping an earlier one of that name first. */
  void createBoard(String dbTable, String title) {
    // The login comes first because both the optional delete and the creation need an admin
    // session.
    loginAdmin();
    if (new File(DIR, "WelriNix/Boards/" + dbTable).exists()) {
      deleteBoard(dbTable);
    }
    Page page = post(CONTROL + "BoardUpdate", "boardDB", dbTable, "boardName", title);
    // The response body is used as the failure message, so a refusal shows what the server
    // answered.
    assertEquals(200, page.status, page.body);
  }

  void deleteBoard(String dbTable) {
    loginAdmin();
    // The reply is not checked, so callers must verify the result themselves if they need to.
    post(CONTROL + "DeleteTable", "dbTable", dbTable);
  }

  /** Sends password.jsp's form: modify, delete or del_comment of post or comment idx. */
  Page checkPassword(String dbTable, String command, String idx, String password) {
    return post(CONTROL + "PasswordCheck", "dbTable", dbTable, "command", command, "idx", idx, "page", "1", "password", password);
  }

  Page write(String dbTable, String... fields) {
    return record("Write", dbTable, null, null, fields);
  }

  /** Posts write.jsp's form to Write, Reply or Modify; the pairs given replace the default fields. */
  Page record(String servlet, String dbTable, String fileName, byte[] file, String... fields) {
    // Default form fields. Pairs passed in fields replace the matching keys in place, and new keys
    // are added at the end.
    Map<String, String> form = new LinkedHashMap<>(Map.of("dbTable", dbTable, "page", "1", "name", "tester",
        "email", "", "subject", "제목", "content", "본문", "password", "pw", "categorySelect", "잡담"));
    for (int i = 0; i < fields.length; i += 2) {
      form.put(fields[i], fields[i + 1]);
    }
    // The map is flattened back into name/value pairs for multipart.
    return multipart(CONTROL + servlet, fileName, file, form.entrySet().stream()
        .flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray(String[]::new));
  }

  /** The text the error page shows, or null when the page is not the error page. */
  static String error(Page page) {
    // The error page is recognised by its heading; without it the method returns null, which is
    // how tests assert that no error occurred.
    int start = page.body.indexOf("<H3>에러</H3>");
    if (start < 0) {
      return null;
    }
    // Adding 3 skips the "<P>" tag itself, so the returned text runs up to the next "</P>".
    start = page.body.indexOf("<P>", start) + 3;
    return page.body.substring(start, page.body.indexOf("</P>", start));
  }
}
