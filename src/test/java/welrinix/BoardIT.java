/*
 * Integration tests for one board, it_board, created fresh before each test and deleted after it.
 * They cover the board admin's design page, comments and file attachments. The tests go through
 * BoardClient and read results from the list, read and download pages and from the error page
 * text. They also inspect the board's Upload folder directly. Some checks use
 * releasesItsConnection to confirm that a failed password check or a download gives its database
 * connection back.
 */
package welrinix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welrinix.BoardClient.CONTROL;
import static welrinix.BoardClient.DIR;
import static welrinix.BoardClient.FRONT;
import static welrinix.BoardClient.error;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import welrinix.BoardClient.Page;

/** Jobs 5, 6, 15, 16 and 17: board design, comments and attachments. */
class BoardIT {
  private static final String DB = "it_board";
  /**
   * Attachments of the test board are stored here; tests list and check this folder on disk.
   */
  private static final File UPLOAD = new File(DIR, "WelriNix/Boards/" + DB + "/Upload");

  private final BoardClient client = new BoardClient();

  @BeforeEach
  void createBoard() {
    // createBoard drops any board of this name left from an earlier run, so every test starts from
    // an empty board.
    client.createBoard(DB, "디자인 게시판");
  }

  @AfterEach
  void deleteBoard() {
    client.deleteBoard(DB);
  }

  private Page read(String idx) {
    return client.get(FRONT, "dbTable", DB, "command", "read", "idx", idx, "page", "1");
  }

  private Page download(String fileName) {
    return client.get(FRONT, "dbTable", DB, "command", "download", "fileName", fileName);
  }

  /** The design form's fields, as design.jsp fills them in. */
  private List<String> designFields(Page form) {
    List<String> fields = new ArrayList<>(List.of("dbTable", DB, "skinName", "Default_Skin"));
    // The first alternative captures text inputs into groups 1 and 2, the second captures
    // textareas into groups 3 and 4. DOTALL lets textarea content span lines, and the reluctant
    // .*? stops at the first closing tag.
    Matcher m = Pattern.compile("<INPUT TYPE=TEXT NAME=(\\w+)[^>]* VALUE=\"([^\"]*)\">|<TEXTAREA NAME=(\\w+)[^>]*>(.*?)</TEXTAREA>",
        Pattern.DOTALL).matcher(form.body);
    while (m.find()) {
      // Whichever alternative matched supplies the pair. For example, an input NAME=bgColor with
      // VALUE="#FFFFFF" adds "bgColor" followed by "#FFFFFF".
      fields.add(m.group(1) != null ? m.group(1) : m.group(3));
      fields.add(m.group(1) != null ? m.group(2) : m.group(4));
    }
    return fields;
  }

  private static void set(List<String> fields, String name, String value) {
    // indexOf searches names and values alike, and the first match wins. A name not in the list
    // gives -1, so the value lands at index 0 and replaces the "dbTable" key.
    fields.set(fields.indexOf(name) + 1, value);
  }

  @Test
  void boardAdminLogsInToTheDesignPage() {
    Page form = client.get(FRONT, "dbTable", DB, "command", "design");
    assertTrue(form.body.contains("welrinix.control.BoardAdminCheck"), form.body);
    // A second client with no cookies, so the board admin login below is tested without the site
    // admin session that createBoard left on client.
    BoardClient stranger = new BoardClient();
    assertEquals("관리자 이름과 비밀번호를 정확히 입력하세요.",
        error(stranger.post(CONTROL + "BoardAdminCheck", "dbTable", DB, "adminUser", "admin", "password", "wrong")));

    // The board admin login accepts the site admin's name and password and opens the design form
    // filled with the board's current title and categories.
    Page design = stranger.post(CONTROL + "BoardAdminCheck", "dbTable", DB,
        "adminUser", BoardClient.admin("adminUser"), "password", BoardClient.admin("adminPassword"));
    assertTrue(design.body.contains("welrinix.control.DesignUpdate") && design.body.contains("VALUE=\"디자인 게시판\""), design.body);
    assertTrue(design.body.contains("VALUE=\"잡담~질문/답변~자료\""));
  }

  @Test
  void designUpdateChangesTheBoardPages() {
    Page form = client.post(CONTROL + "BoardAdminCheck", "dbTable", DB,
        "adminUser", BoardClient.admin("adminUser"), "password", BoardClient.admin("adminPassword"));
    List<String> fields = designFields(form);
    set(fields, "boardTitle", "새 제목");
    set(fields, "bgColor", "#EEEEFF");
    set(fields, "countInPage", "2");
    set(fields, "categoryString", "공부~놀이");
    set(fields, "htmlHeader", "<B>머리말</B>");
    // A copy with bgColor blanked checks that the field is required, without touching the list
    // used for the real update.
    List<String> blank = new ArrayList<>(fields);
    set(blank, "bgColor", "");
    assertEquals("배경 색상을 입력하셔야 합니다.", error(client.post(CONTROL + "DesignUpdate", blank.toArray(new String[0]))));
    // A fresh client has no board admin session, so the same valid form is refused.
    assertEquals("관리자만 접근할 수 있습니다.", error(new BoardClient().post(CONTROL + "DesignUpdate", fields.toArray(new String[0]))));

    client.post(CONTROL + "DesignUpdate", fields.toArray(new String[0]));
    // With countInPage at 2, three posts give two pages. Page 1 shows the newest, 글2 and 글1; 글0
    // moves to page 2, hence the [2] link.
    for (int i = 0; i < 3; i++) {
      client.write(DB, "subject", "글" + i);
    }
    Page list = client.get(FRONT, "dbTable", DB);
    assertTrue(list.body.contains("<TITLE>새 제목</TITLE>") && list.body.contains("<BODY BGCOLOR=#EEEEFF>"), list.body);
    assertTrue(list.body.contains("<B>머리말</B>"));
    assertTrue(list.body.contains("<OPTION VALUE=공부>공부</OPTION><OPTION VALUE=놀이>놀이</OPTION>"));
    assertTrue(list.body.contains("글2") && list.body.contains("글1") && !list.body.contains("글0"));
    assertTrue(list.body.contains("page=2>[2]</A>"));

    // 22 matching posts at 2 per page make 11 pages. The assertion expects the search terms,
    // URL-encoded, to stay in the link to page 11.
    for (int i = 3; i < 22; i++) {
      client.write(DB, "subject", "글" + i);
    }
    Page found = client.get(FRONT, "dbTable", DB, "search", "subject", "keyword", "글");
    assertTrue(found.body.contains("search=subject&keyword=%B1%DB&page=11>[다음]"), found.body);
    for (int i = 0; i < 3; i++) {
      // Notices require the admin password as the post password.
      client.write(DB, "subject", "알림" + i, "news_flag", "true", "password", BoardClient.admin("adminPassword"));
    }
    Page notices = client.get(FRONT, "dbTable", DB);
    assertEquals(null, error(notices));
    assertTrue(notices.body.contains("알림0") && notices.body.contains("알림2"));
    // The assertions expect all three notices on page 1 and the two newest ordinary posts on page
    // 2.
    Page second = client.get(FRONT, "dbTable", DB, "page", "2");
    assertTrue(second.body.contains("글21</A>") && second.body.contains("글20</A>"), second.body);
  }

  @Test
  void commentIsShownAndCountedOnThePost() {
    client.write(DB, "subject", "글");
    // CommentWrite answers with the post's read page; the CRLF in the comment is shown as <BR>.
    Page read = client.post(CONTROL + "CommentWrite", "dbTable", DB, "idx", "1", "page", "1",
        "commentName", "김철수", "commentContent", "좋은 글\r\n고마워요", "commentPassword", "cpw");
    assertTrue(read.body.contains("<B>김철수</B>") && read.body.contains("좋은 글<BR>고마워요"), read.body);
    assertTrue(read.body.contains("command=del_comment&idx=1>"));
    // The list shows the comment count in brackets after the subject.
    assertTrue(client.get(FRONT, "dbTable", DB).body.contains("글</A> [1]"));
    // Without idx the request fails, and the error text contains "null".
    assertTrue(error(client.post(CONTROL + "CommentWrite", "dbTable", DB, "page", "1")).contains("null"));
  }

  @Test
  void commentDeleteNeedsItsPassword() throws Exception {
    client.write(DB, "subject", "글");
    client.post(CONTROL + "CommentWrite", "dbTable", DB, "idx", "1", "commentName", "a", "commentContent", "댓글", "commentPassword", "cpw");
    assertTrue(client.get(FRONT, "dbTable", DB, "command", "del_comment", "idx", "1").body.contains("VALUE=\"del_comment\""));
    assertEquals("입력하신 비밀번호가 DB와 일치하지 않습니다.", error(client.checkPassword(DB, "del_comment", "1", "wrong")));
    // A separate client runs the failing check, so only connections opened for that request are
    // counted.
    assertTrue(BoardClient.releasesItsConnection(() -> new BoardClient().checkPassword(DB, "del_comment", "1", "wrong")));

    Page read = client.checkPassword(DB, "del_comment", "1", "cpw");
    // After the right password the comment is gone from the read page, and the count disappears
    // from the list.
    assertFalse(read.body.contains("댓글"), read.body);
    assertFalse(client.get(FRONT, "dbTable", DB).body.contains("글</A> [1]"));
  }

  @Test
  void attachmentIsDownloadedCountedReplacedAndDeleted() throws Exception {
    byte[] data = "첨부 파일 내용\n".getBytes(BoardClient.EUC_KR);
    // The browser-style Windows path is cut to its last segment, so the file is stored as 보고서.txt.
    client.record("Write", DB, "c:\\docs\\보고서.txt", data, "subject", "파일 글", "password", "pw");
    assertTrue(new File(UPLOAD, "보고서.txt").exists());
    Page read = read("1");
    // The download link carries the URL-encoded file name. A .txt file gets the unknown type icon.
    assertTrue(read.body.contains("command=download&fileName=%BA%B8%B0%ED%BC%AD.txt>") && read.body.contains("type_icon/unknown.gif"), read.body);
    assertTrue(read.body.contains("다운로드 [0]"));

    Page file = download("보고서.txt");
    assertArrayEquals(data, file.bytes);
    // Each download raises the counter shown on the read page, from 0 to 1 here, and on the list.
    assertTrue(read("1").body.contains("다운로드 [1]"));
    assertTrue(client.get(FRONT, "dbTable", DB).body.contains("[1]</TD>"));
    assertTrue(BoardClient.releasesItsConnection(() -> new BoardClient().get(FRONT, "dbTable", DB, "command", "download", "fileName", "보고서.txt")));

    // Modifying with a new file removes the old attachment and stores the new one.
    client.record("Modify", DB, "other.txt", "new".getBytes(), "idx", "1", "subject", "파일 글", "password", "pw");
    assertFalse(new File(UPLOAD, "보고서.txt").exists());
    assertArrayEquals("new".getBytes(), download("other.txt").bytes);
    client.checkPassword(DB, "delete", "1", "pw");
    // Deleting the post with its password also removes its attachment, leaving the folder empty.
    assertEquals(0, UPLOAD.list().length);
  }

  @Test
  void attachmentRulesAreKept() {
    client.record("Write", DB, "a.txt", "first".getBytes());
    // The second upload of a.txt is stored as a_1.txt, because PartRequest appends _1, _2 and so
    // on until the name is free.
    client.record("Write", DB, "a.txt", "second".getBytes());
    assertArrayEquals("second".getBytes(), download("a_1.txt").bytes);

    // Modify with isDeleteFile and no new file removes post 1's attachment and its download link.
    client.record("Modify", DB, null, null, "idx", "1", "isDeleteFile", "true");
    assertFalse(new File(UPLOAD, "a.txt").exists());
    assertFalse(read("1").body.contains("command=download"));

    // A name that climbs out of Upload is refused, and no Content-Disposition header is sent.
    Page refused = download("../DESIGN.properties");
    assertEquals("잘못된 파일 이름입니다.", error(refused));
    assertFalse(refused.headers.firstValue("Content-Disposition").isPresent());
    assertEquals("다운로드할 파일 이름을 지정하셔야 합니다.", error(client.get(FRONT, "dbTable", DB, "command", "download")));
    // 5 MiB plus one byte is over the limit, and the message quotes the limit, 5242880. The single
    // file left in the folder is a_1.txt.
    Page big = client.record("Write", DB, "big.bin", new byte[5 * 1024 * 1024 + 1]);
    assertTrue(error(big).contains("5242880"), big.body);
    assertEquals(1, UPLOAD.list().length);
  }
}
