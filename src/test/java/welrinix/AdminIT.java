/*
 * Integration tests that drive the running board over HTTP as a site admin would, through
 * BoardClient. They check the returned pages, the text shown on the error page and the files left
 * under the board directory. Each test creates the boards it needs and deletes them at the end.
 * The settings test writes the original admin password back in finally, so later logins with the
 * values in ADMIN.properties keep working.
 */
package welrinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welrinix.BoardClient.CONTROL;
import static welrinix.BoardClient.DIR;
import static welrinix.BoardClient.FRONT;
import static welrinix.BoardClient.error;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import welrinix.BoardClient.Page;

/** Jobs 1-4 and 18: site admin login and settings, creating and deleting a board, errors shown. */
class AdminIT {
  /**
   * JUnit makes a new instance for each test, so each test starts with an empty cookie jar and no
   * admin session until it logs in.
   */
  private final BoardClient client = new BoardClient();

  @Test
  void adminLogsInFromTheAdminCommand() {
    Page form = client.get(FRONT, "command", "admin");
    assertTrue(form.body.contains("welrinix.control.AdminCheck"), form.body);

    assertEquals("관리자 이름과 비밀번호를 정확히 입력하세요.",
        error(client.post(CONTROL + "AdminCheck", "adminUser", BoardClient.admin("adminUser"), "password", "wrong")));
    Page admin = client.loginAdmin();
    assertTrue(admin.body.contains("welrinix.control.AdminUpdate") && admin.body.contains("welrinix.control.BoardUpdate"));
  }

  @Test
  void adminSettingsAreSavedAndAskForANewLogin() {
    String user = BoardClient.admin("adminUser");
    String password = BoardClient.admin("adminPassword");
    client.loginAdmin();
    // A GET to AdminUpdate is answered with 405, so settings can only change through a POST.
    assertEquals(405, client.get(CONTROL + "AdminUpdate", "adminUser", user, "adminPassword", password, "boardPath", "/board").status);
    assertEquals("관리자 비밀번호를 입력하셔야 합니다.",
        error(client.post(CONTROL + "AdminUpdate", "adminUser", user, "adminPassword", "", "boardPath", "/board")));
    try {
      Page saved = client.post(CONTROL + "AdminUpdate", "adminUser", user, "adminPassword", "changed1", "boardPath", "/board");
      assertTrue(saved.body.contains("관리자 설정이 업데이트 되었습니다. 다시 로그인해 주세요."), saved.body);
      // After the save, the same session is no longer accepted as admin, so a fresh login is
      // required.
      assertEquals("관리자만 접근할 수 있습니다.", error(client.post(CONTROL + "BoardUpdate", "boardDB", "x", "boardName", "x")));
      assertEquals("관리자 이름과 비밀번호를 정확히 입력하세요.",
          error(client.post(CONTROL + "AdminCheck", "adminUser", user, "password", password)));
      // error returns null when the page is not the error page, so this asserts that the login
      // with the new password succeeded.
      assertEquals(null, error(client.post(CONTROL + "AdminCheck", "adminUser", user, "password", "changed1")));
    } finally {
      // Logs in with the changed password and posts the old one back, so ADMIN.properties ends as
      // it began; the assertion after the block checks that.
      client.post(CONTROL + "AdminCheck", "adminUser", user, "password", "changed1");
      client.post(CONTROL + "AdminUpdate", "adminUser", user, "adminPassword", password, "boardPath", "/board");
    }
    assertEquals(password, BoardClient.admin("adminPassword"));
  }

  @Test
  void createdBoardHasItsTablesFilesAndTitle() throws Exception {
    client.createBoard("it_admin", "자유게시판");
    File board = new File(DIR, "WelriNix/Boards/it_admin");
    assertTrue(new File(board, "Upload").isDirectory());
    assertTrue(Files.readString(new File(board, "DESIGN.properties").toPath(), BoardClient.EUC_KR).contains("boardTitle=자유게시판"));
    // A new board gets the default categories written as one '~'-separated line.
    assertEquals("잡담~질문/답변~자료", Files.readString(new File(board, "CATEGORY.list").toPath(), BoardClient.EUC_KR));
    assertTrue(client.loginAdmin().body.contains("<TD>자유게시판</TD>"));
    assertTrue(client.get(FRONT, "dbTable", "it_admin").body.contains("<TITLE>자유게시판</TITLE>"));

    // Creating a board whose name is already taken fails, with a message that names it.
    assertTrue(error(client.post(CONTROL + "BoardUpdate", "boardDB", "it_admin", "boardName", "again")).contains("it_admin"));
    assertEquals("데이타베이스 이름에는 문자, 숫자, '_'만 사용할 수 있습니다.",
        error(client.post(CONTROL + "BoardUpdate", "boardDB", "bad-name", "boardName", "x")));
    client.deleteBoard("it_admin");
  }

  @Test
  void deletedBoardLosesItsTablesAndFolder() {
    client.createBoard("it_drop", "지울 게시판");
    Page confirm = client.get(FRONT, "command", "deleteTable", "dbTable", "it_drop", "boardTitle", "지울 게시판");
    assertTrue(confirm.body.contains("<B>지울 게시판</B>") && confirm.body.contains("welrinix.control.DeleteTable"));

    // A name containing a space is refused before any deletion happens.
    assertEquals("잘못된 데이타베이스 이름입니다.", error(client.post(CONTROL + "DeleteTable", "dbTable", "it drop")));
    Page done = client.post(CONTROL + "DeleteTable", "dbTable", "it_drop");
    assertTrue(done.body.contains("it_drop(DB) 삭제가 완료되었습니다."), done.body);
    assertFalse(new File(DIR, "WelriNix/Boards/it_drop").exists());
    // Once the board is gone, the front servlet reports it as missing instead of showing an empty
    // list.
    assertEquals("it_drop(DB)의 게시판이 존재하지 않습니다.", error(client.get(FRONT, "dbTable", "it_drop")));
    // both tables are gone, so the same name can be created again
    client.createBoard("it_drop", "다시");
    client.deleteBoard("it_drop");
  }

  @Test
  void adminActionsNeedTheAdminLogin() {
    String refused = "관리자만 접근할 수 있습니다.";
    // This client never logged in, so each of the three admin servlets gives the same refusal.
    assertEquals(refused, error(client.post(CONTROL + "BoardUpdate", "boardDB", "it_x", "boardName", "x")));
    assertEquals(refused, error(client.post(CONTROL + "AdminUpdate", "adminUser", "a", "adminPassword", "b", "boardPath", "/board")));
    assertEquals(refused, error(client.post(CONTROL + "DeleteTable", "dbTable", "it_x")));
  }

  @Test
  void frontServletShowsCommandErrors() {
    // The front servlet refuses command=list and unknown commands alike, and deleteTable also
    // needs a board title.
    assertEquals("지정한 명령(command)은 보안 위반입니다.", error(client.get(FRONT, "command", "list")));
    assertEquals("지정한 명령(command)은 보안 위반입니다.", error(client.get(FRONT, "command", "bogus", "dbTable", "x")));
    assertEquals("게시판 제목이 포함되어야 합니다.", error(client.get(FRONT, "command", "deleteTable", "dbTable", "x")));
  }
}
