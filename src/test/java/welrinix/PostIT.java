/*
 * Integration tests for posts on one board, it_posts, created before each test and deleted after
 * it. They cover listing and paging, search and category filters, writing, notices, reading,
 * replies, modification and deletion. List pages are reduced by rows to "indent|idx|subject"
 * strings, so order, reply depth and escaping can be compared as plain lists. Password-guarded
 * actions go through PasswordCheck, and the failing paths are also checked for connections that
 * are not released.
 */
package welrinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welrinix.BoardClient.FRONT;
import static welrinix.BoardClient.error;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import welrinix.BoardClient.Page;

/** Jobs 7-14: list, search and category, write, notice, read, reply, modify and delete posts. */
class PostIT {
  private static final String DB = "it_posts";
  /**
   * Group 1 is the &nbsp; run that indents replies, group 2 the post idx from the link and group 3
   * the subject after the icon.
   */
  private static final Pattern SUBJECT = Pattern.compile("<TD>((?:&nbsp;)*)<A HREF=[^>]*idx=(\\d+)><IMG [^>]*> (.*?)</A>");

  private final BoardClient client = new BoardClient();

  @BeforeEach
  void createBoard() {
    client.createBoard(DB, "글 게시판");
  }

  @AfterEach
  void deleteBoard() {
    client.deleteBoard(DB);
  }

  /** The rows of a list page as "indent|idx|subject". */
  private List<String> rows(Page page) {
    List<String> rows = new ArrayList<>();
    Matcher m = SUBJECT.matcher(page.body);
    while (m.find()) {
      // Each &nbsp; is 6 characters, so 12 characters make one reply level; for example,
      // "&nbsp;&nbsp;" gives depth 1. Tags inside the subject, such as search highlighting, are
      // stripped.
      rows.add(m.group(1).length() / 12 + "|" + m.group(2) + "|" + m.group(3).replaceAll("<[^>]*>", ""));
    }
    return rows;
  }

  @Test
  void listShowsNoticesFirstThenPagesOfNewestPosts() {
    for (int i = 1; i <= 17; i++) {
      client.write(DB, "subject", "글" + i);
    }
    client.write(DB, "subject", "알림", "news_flag", "true", "password", BoardClient.admin("adminPassword"));

    List<String> first = rows(client.get(FRONT, "dbTable", DB));
    // The notice plus 15 posts fill page 1: the notice, then 글17 down to 글3.
    assertEquals(16, first.size());
    assertEquals(List.of("0|18|알림", "0|17|글17", "0|16|글16"), first.subList(0, 3));
    assertEquals("0|3|글3", first.get(15));
    Page second = client.get(FRONT, "dbTable", DB, "page", "2");
    assertEquals(List.of("0|2|글2", "0|1|글1"), rows(second));
    // Page 2 shows its own number without a link and offers a previous-page image linking back to
    // page 1.
    assertTrue(second.body.contains("[2]</FONT>") && second.body.contains("page=1><IMG SRC=") && second.body.contains("prev.gif"));
  }

  @Test
  void searchAndCategoryFilterTheListAndTheReadLinks() {
    client.write(DB, "subject", "한글 제목", "content", "하나");
    client.write(DB, "subject", "english", "content", "한글 본문", "categorySelect", "자료");
    client.write(DB, "subject", "another", "categorySelect", "자료");

    Page found = client.get(FRONT, "dbTable", DB, "search", "subject", "keyword", "한글");
    assertEquals(List.of("0|1|한글 제목"), rows(found));
    // The matching keyword is wrapped in <B>; rows strips that tag before comparing.
    assertTrue(found.body.contains("<B>한글</B> 제목"));
    assertEquals(List.of("0|2|english", "0|1|한글 제목"),
        rows(client.get(FRONT, "dbTable", DB, "search", "subject~content", "keyword", "한글")));

    assertEquals(List.of("0|3|another", "0|2|english"), rows(client.get(FRONT, "dbTable", DB, "category", "자료")));
    Page read = client.get(FRONT, "dbTable", DB, "command", "read", "idx", "3", "page", "1", "category", "자료");
    // Reading inside a category links only to neighbours in that category: post 3's neighbour is
    // 2, and there is no next post.
    assertTrue(read.body.contains("&command=read&idx=2>english"), read.body);
    assertTrue(read.body.contains("다음 글 : - No More -"));
    Page blankSearch = client.get(FRONT, "dbTable", DB, "command", "read", "idx", "2", "page", "1", "search", "content", "keyword", "");
    // A blank keyword leaves the content without highlighting.
    assertTrue(blankSearch.body.contains("한글 본문<BR>"), blankSearch.body);
  }

  @Test
  void writtenPostIsListedWithItsFields() {
    Page form = client.get(FRONT, "dbTable", DB, "command", "write");
    assertTrue(form.body.contains("multipart/form-data") && form.body.contains("welrinix.control.Write"));

    Page list = client.write(DB, "subject", "첫 <글>", "name", "홍길동", "categorySelect", "자료");
    // The subject is HTML-escaped in the list, so the angle brackets appear as entities.
    assertEquals(List.of("0|1|첫 &lt;글&gt;"), rows(list));
    assertTrue(list.body.contains("<TD ALIGN=CENTER>홍길동</TD>") && list.body.contains("<TD ALIGN=CENTER>자료</TD>"));
    // The write command must not carry a post number.
    assertEquals("쓰기옵션은 게시물 번호를 지정할 수 없습니다.", error(client.get(FRONT, "dbTable", DB, "command", "write", "idx", "1")));
  }

  @Test
  void noticeNeedsAnAdminPassword() throws Exception {
    assertEquals("공지사항은 관리자 비밀번호를 입력하셔야 합니다.", error(client.write(DB, "news_flag", "true", "password", "pw")));
    // The refused notice, run in a separate session, must still return its database connection.
    assertTrue(BoardClient.releasesItsConnection(() -> new BoardClient().write(DB, "news_flag", "true", "password", "pw")));
    Page list = client.write(DB, "subject", "공지", "news_flag", "true", "password", BoardClient.admin("adminPassword"));
    assertTrue(list.body.contains("<TD ALIGN=CENTER>공지</TD>"), list.body);
  }

  @Test
  void readShowsTheContentCountsViewsAndLinksNeighbours() {
    client.write(DB, "subject", "앞 글");
    client.write(DB, "subject", "가운데", "content", "첫 줄\r\n둘째 줄");
    client.write(DB, "subject", "뒤 글");

    // The first read is made only to raise the view count, so the second read shows 조회 2.
    client.get(FRONT, "dbTable", DB, "command", "read", "idx", "2", "page", "1");
    Page read = client.get(FRONT, "dbTable", DB, "command", "read", "idx", "2", "page", "1");
    // Each line gets <BR> while the original CRLF is kept.
    assertTrue(read.body.contains("첫 줄<BR>\r\n둘째 줄<BR>"), read.body);
    assertTrue(read.body.contains("조회 2"));
    assertTrue(read.body.contains("idx=1>앞 글") && read.body.contains("idx=3>뒤 글"));
    assertEquals("읽을 게시물 번호를 지정하지 않았습니다.", error(client.get(FRONT, "dbTable", DB, "command", "read")));
  }

  @Test
  void replyQuotesTheOriginalAndIsListedUnderIt() {
    client.write(DB, "subject", "원글", "name", "홍길동", "content", "질문 내용");
    client.write(DB, "subject", "다른 글");

    Page form = client.get(FRONT, "dbTable", DB, "command", "reply", "idx", "1", "page", "1");
    // The reply form is prefilled with a "[re] " subject and the original text quoted with "> ".
    assertTrue(form.body.contains("VALUE=\"[re] 원글\"") && form.body.contains("[홍길동]님의 원본 글\r\n> 질문 내용"), form.body);
    assertTrue(form.body.contains("welrinix.control.Reply"));
    client.record("Reply", DB, null, null, "idx", "1", "subject", "[re] 원글");
    Page list = client.record("Reply", DB, null, null, "idx", "3", "subject", "[re] [re] 원글");
    // Replies are listed right under their parent, one level deeper each time, while the top-level
    // posts stay newest first.
    assertEquals(List.of("0|2|다른 글", "0|1|원글", "1|3|[re] 원글", "2|4|[re] [re] 원글"), rows(list));

    client.write(DB, "news_flag", "true", "password", BoardClient.admin("adminPassword"));
    // Post 5 is the notice just written, and notices cannot be replied to.
    assertEquals("공지 게시물에는 답변할 수 없습니다.", error(client.record("Reply", DB, null, null, "idx", "5")));
    assertEquals("답변은 원본 게시물을 지정해야 합니다..", error(client.get(FRONT, "dbTable", DB, "command", "reply")));
  }

  @Test
  void modifyNeedsThePostPasswordAndChangesThePost() {
    client.write(DB, "subject", "고칠 글", "password", "secret");
    // Modify first goes through the password form.
    assertTrue(client.get(FRONT, "dbTable", DB, "command", "modify", "idx", "1").body.contains("welrinix.control.PasswordCheck"));
    assertEquals("입력하신 비밀번호가 DB와 일치하지 않습니다.", error(client.checkPassword(DB, "modify", "1", "wrong")));

    Page form = client.checkPassword(DB, "modify", "1", "secret");
    assertTrue(form.body.contains("welrinix.control.Modify") && form.body.contains("VALUE=\"고칠 글\""), form.body);
    // A successful Modify answers with the updated post's read page.
    Page read = client.record("Modify", DB, null, null, "idx", "1", "subject", "고친 글", "password", "secret");
    assertTrue(read.body.contains("고친 글"), read.body);
    assertEquals(List.of("0|1|고친 글"), rows(client.get(FRONT, "dbTable", DB)));
  }

  @Test
  void deleteNeedsThePostPasswordAndTakesTheReplies() throws Exception {
    client.write(DB, "subject", "지울 글", "password", "secret");
    client.write(DB, "subject", "남을 글");
    client.record("Reply", DB, null, null, "idx", "1", "subject", "[re] 지울 글");
    assertEquals("입력하신 비밀번호가 DB와 일치하지 않습니다.", error(client.checkPassword(DB, "delete", "1", "wrong")));
    assertTrue(BoardClient.releasesItsConnection(() -> new BoardClient().checkPassword(DB, "delete", "1", "wrong")));

    // The right password deletes post 1 together with its reply 3, leaving only post 2.
    Page list = client.checkPassword(DB, "delete", "1", "secret");
    assertEquals(List.of("0|2|남을 글"), rows(list));
    assertEquals("삭제할 게시물 번호를 지정하지 않았습니다.", error(client.get(FRONT, "dbTable", DB, "command", "delete")));
  }
}
