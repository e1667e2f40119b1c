/*
 * Stores and reads the posts of a message board in one SQL table, named WELRINIX unless set
 * otherwise, plus post comments in a companion table with the same name and a _C suffix.
 * startDataMan must run first: it binds a pooled connection to the HTTP session and loads the
 * board and design settings that later calls read, and endDataMan hands the connection back.
 * Normal posts carry a positive VIRTUAL that orders the list, while notices carry -1. Insert,
 * reply and delete shift other rows' VIRTUAL so the numbers stay in sequence. List, search and
 * previous/next lookups read rows by VIRTUAL or IDX through small helpers that take the first row
 * of a query.
 */
package welrinix;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import kr.pe.pino.sql.PoolingMan;

public class DataMan {
	/**
	 * Pooled connection set by startDataMan and cleared by endDataMan; every query in this class
	 * runs on it.
	 */
	Connection con;
	HttpSession session;
	ServletContext application;
	PoolingMan poolingMan;
	/**
	 * Per-table settings such as upload path, page size and board admin password, taken from
	 * boardConfig for dbTable in startDataMan.
	 */
	DesignConfig designConfig;
	/**
	 * Board-wide settings; its admin password also passes isPasswordOk.
	 */
	BoardConfig boardConfig;
	/**
	 * Name of the posts table, concatenated straight into every SQL string; comments live in the
	 * same name plus _C.
	 */
	private String dbTable = "WELRINIX";

	public DataMan() {}

	/**
	 * startDataMan overwrites dbTable again, so the value given here lasts only until then.
	 */
	public DataMan(String dbTable){
		super();
		this.dbTable = dbTable;
	}

	/**
	 * Inserts a new top-level post or, when isNotice is true, a notice with VIRTUAL and NUMS of -1
	 * so it stays out of the numbered list. IDX, VIRTUAL and NUMS come from the current maximums
	 * plus one. The subject is always escaped as plain text, the content only when allowHtml is
	 * false.
	 */
	public void writeDB(Record data, boolean isNotice, boolean allowHtml) throws SQLException{
		// The Record is marked as well, so the caller sees -1 in the object it passed.
		if(isNotice){
			data.setVirtual(-1);
			data.setNums(-1);
		}
		PreparedStatement ps = con.prepareStatement("INSERT INTO " + dbTable
				+ " SET IDX=?, VIRTUAL=?, NUMS=?, NAME=?, KIND=?, PASSWORD=?, EMAIL=?, SUBJECT=?, "
				+ "DATE=CURRENT_DATE, UPTIME=CURRENT_TIME, CONTENT=?, FILENAME=?, COUNT=?, "
				+ "REFER=?, DEPTH=?, DOWNCOUNT=?, CATEGORY=?, COMMENT=?");
		ps.setLong(1, getNextIdx());		//IDX
		// A normal post goes on top of the list: with posts at VIRTUAL 1..7 it gets 8.
		ps.setLong(2, isNotice?-1:getNextVirtual());	//VIRTUAL
		ps.setLong(3, isNotice?-1:getNextNums());		//NUMS
		ps.setString(4, data.getName());	//NAME
		ps.setString(5, data.getKind());	//KIND
		ps.setString(6, data.getPassword());//PASSWORD
		ps.setString(7, data.getEmail());	//EMAIL
		String subject = parseContent(data.getSubject(), false);

		String content = parseContent(data.getContent(), allowHtml);

		ps.setString(8, subject);			//SUBJECT
		ps.setString(9, content);			//CONTENT
		ps.setString(10, data.getFileName());	//FILENAME
		// Counters, REFER and DEPTH start at 0, marking a top-level post with no reads, downloads
		// or comments.
		ps.setLong(11, 0);						//COUNT
		ps.setLong(12, 0);						//REFER
		ps.setInt(13, 0);						//DEPTH
		ps.setInt(14, 0);						//DOWNCOUNT
		ps.setString(15, data.getCategory());	//CATEGORY
		ps.setInt(16, 0);						//Comment
		ps.execute();
		ps.close();
		// Set only after the insert succeeds; an SQLException leaves the session attributes
		// unchanged.
		session.setAttribute("temp_name", data.getName());
		session.setAttribute("temp_email", data.getEmail());
	}
	/**
	 * Inserts a reply directly below the parent's whole existing reply subtree in VIRTUAL order.
	 * getReplyVirtual finds the VIRTUAL of that subtree's lowest post, every row at or above it
	 * moves up by one, and the reply takes the freed number. Example: parent at 10 with one reply
	 * at 9 gives replyVirtual 9; the parent becomes 11, the old reply 10, and the new reply 9.
	 */
	public void replyDB(Record data, boolean allowHtml) throws SQLException{
		long replyVirtual = getReplyVirtual(data.getIdx());
		// Notices have VIRTUAL -1, so a reply to one is refused here before any row is shifted.
		if(replyVirtual<=0)throw new SQLException("공지 게시물에는 답변할 수 없습니다.");
		PreparedStatement ps = con.prepareStatement("UPDATE " + dbTable
				+ " SET VIRTUAL=VIRTUAL+1 WHERE VIRTUAL>?");
		// VIRTUAL>replyVirtual-1 means VIRTUAL>=replyVirtual, which includes the post whose number
		// the reply takes.
		ps.setLong(1, replyVirtual-1);
		ps.executeUpdate();
		ps.close();
		
		ps = con.prepareStatement("INSERT INTO " + dbTable
			+ " SET IDX=?, VIRTUAL=?, NUMS=?, NAME=?, KIND=?, PASSWORD=?, EMAIL=?, SUBJECT=?, "
			+ "DATE=CURRENT_DATE, UPTIME=CURRENT_TIME, CONTENT=?, FILENAME=?, COUNT=?, "
			+ "REFER=?, DEPTH=?, DOWNCOUNT=?, CATEGORY=?, COMMENT=?");
		ps.setLong(1, getNextIdx());		//IDX
		ps.setLong(2, replyVirtual);		//VIRTUAL
		// Replies get NUMS 0, unlike top-level posts, which take the next NUMS.
		ps.setLong(3, 0);					//NUMS
		ps.setString(4, data.getName());	//NAME
		ps.setString(5, data.getKind());	//KIND
		ps.setString(6, data.getPassword());//PASSWORD
		ps.setString(7, data.getEmail());	//EMAIL
		String subject = parseContent(data.getSubject(), false);

		String content = parseContent(data.getContent(), allowHtml);

		ps.setString(8, subject);			//SUBJECT
		ps.setString(9, content);			//CONTENT
		ps.setString(10, data.getFileName());	//FILENAME
		ps.setLong(11, 0);						//COUNT
		// REFER links the reply to its parent; getReplyVirtual and deleteDB follow this link.
		ps.setLong(12, data.getIdx());			//REFER
		// One level deeper than the parent, e.g. a reply to a depth-1 reply gets depth 2.
		ps.setInt(13, getDepth(data.getIdx())+1);//DEPTH
		ps.setInt(14, 0);						//DOWNCOUNT
		ps.setString(15, data.getCategory());	//Category
		ps.setInt(16, 0);						//Comment
		ps.execute();
		ps.close();
		session.setAttribute("temp_name", data.getName());
		session.setAttribute("temp_email", data.getEmail());
	}
	/**
	 * Counts a read before fetching, so every call raises COUNT by one. The returned ResultSet is
	 * already positioned on the row, and its statement stays open for the caller to read from.
	 */
	public ResultSet readDB(long idx) throws SQLException{
		increaseCount(idx);
		PreparedStatement ps = con.prepareStatement("SELECT * FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, idx);
		ResultSet result = first(ps.executeQuery());
		return result;
	}
	public void increaseCount(long idx) throws SQLException{
		PreparedStatement ps = con.prepareStatement("UPDATE " + dbTable + " SET COUNT=COUNT+1 WHERE IDX=?");
		ps.setLong(1, idx);
		ps.execute();
		ps.close();
	}
	/**
	 * Every row sharing this file name is counted, not just one post.
	 */
	public void increaseDownCount(String fileName) throws SQLException{
		PreparedStatement ps = con.prepareStatement("UPDATE " + dbTable + " SET DOWNCOUNT=DOWNCOUNT+1 WHERE FILENAME=?");
		ps.setString(1, fileName);
		ps.execute();
		ps.close();
	}
	public void resetDownCount(String fileName) throws SQLException{
		PreparedStatement ps = con.prepareStatement("UPDATE " + dbTable + " SET DOWNCOUNT=0 WHERE FILENAME=?");
		ps.setString(1, fileName);
		ps.execute();
		ps.close();
	}
	/**
	 * Rewrites a post's author, password, subject, content, file, kind and category, and stamps it
	 * with the current date and time; VIRTUAL, REFER, DEPTH and the counters stay as they are.
	 */
	public void modifyDB(Record data, boolean needToDeleteFile, boolean allowHtml) throws SQLException{
		long idx = data.getIdx();
		String fileName = data.getFileName();
		String kind = data.getKind();

		String content = parseContent(data.getContent(), allowHtml);

		String subject = parseContent(data.getSubject(), false);
		// When the file name is unchanged the stored KIND is kept, so the kind sent with the edit
		// applies only to a new or removed file.
		if(fileName!=null&&fileName.equals(getFileName(idx))){
			kind = getKind(idx);
		}
		// The old file is removed from disk only if its path resolves inside the upload folder;
		// its download count is reset either way.
		if(needToDeleteFile&&(getFileName(idx)!=null)){
			File origin = new File(application.getRealPath(designConfig.getUploadPath()),getFileName(idx));
			if(isInUploadFolder(origin))origin.delete();
			resetDownCount(origin.getName());
		}
		PreparedStatement ps = con.prepareStatement("UPDATE " + dbTable + " SET NAME=?, PASSWORD=?, EMAIL=?, SUBJECT=?, "
		+ "KIND=?, DATE=CURRENT_DATE, UPTIME=CURRENT_TIME, CONTENT=?, FILENAME=?, CATEGORY=? WHERE IDX=?");
		ps.setString(1, data.getName());
		ps.setString(2, data.getPassword());
		ps.setString(3, data.getEmail());
		ps.setString(4, subject);
		ps.setString(5, kind);
		ps.setString(6, content);
		ps.setString(7, fileName);
		ps.setString(8, data.getCategory());
		ps.setLong(9, idx);
		ps.executeUpdate();
		ps.close();
	}
	/**
	 * Removes a post and, through REFER, its whole reply tree, together with each post's comments
	 * and each uploaded file inside the upload folder.
	 */
	public void deleteDB(long idx) throws SQLException{
		PreparedStatement ps;
		// VIRTUAL and the file name are read first because the row is gone after the DELETE below.
		long virtual = getVirtual(idx);
		String fileName = getFileName(idx);
		if(fileName!=null){
			File origin = new File(application.getRealPath(designConfig.getUploadPath()),fileName);
			if(isInUploadFolder(origin))origin.delete();
		}
		ps = con.prepareStatement("DELETE FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, idx);
		ps.executeUpdate();
		ps.close();
		// Closes the gap in the list order; notices at -1 hold no place in it. Example: deleting
		// VIRTUAL 5 of 1..8 turns 6, 7, 8 into 5, 6, 7.
		if(virtual>0){
			ps = con.prepareStatement("UPDATE " + dbTable + " SET VIRTUAL=VIRTUAL-1 WHERE VIRTUAL>?");
			ps.setLong(1, virtual);
			ps.executeUpdate();
			ps.close();
		}
		// Comment rows point at their post through REFER in the _C table.
		ps = con.prepareStatement("DELETE FROM " + dbTable + "_C" + " WHERE REFER=?");
		ps.setLong(1, idx);
		ps.execute();
		ps.close();

		// Replies are deleted one by one after the gap is closed; each recursive call reads its
		// row's current VIRTUAL, so the renumbering stays in step.
		ps = con.prepareStatement("SELECT IDX FROM " + dbTable + " WHERE REFER=?");
		ps.setLong(1, idx);
		ResultSet result = ps.executeQuery();
		while(result.next())deleteDB(result.getLong(1));
		ps.close();
	}
	/**
	 * True when the password matches the stored one, or is the board-wide or per-table admin
	 * password. password must not be null, since equals is called on it; a NULL stored password
	 * never matches.
	 */
	public boolean isPasswordOk(long idx, String password) throws SQLException{
		PreparedStatement ps;
		boolean result;
		ps  = con.prepareStatement("SELECT PASSWORD FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1,idx);
		String pass = firstString(ps);
		result = password.equals(pass);
		if(boardConfig.isAdminPass(password))result=true;
		if(designConfig.isBoardAdminPass(password))result=true;
		return result;
	}
	/**
	 * Returns one page of search results, newest first by VIRTUAL. The page size is cut to the
	 * number still left from this page on: with 23 matches, 10 per page and section 3, virtual is
	 * 23-20=3, so three Records come back. A section past the last page gives a negative size, and
	 * new long[] throws NegativeArraySizeException.
	 */
	public Record[] getSearchList(long section, String what, String where, String category) throws SQLException{
		PreparedStatement ps = null;
		int countInPage = Integer.parseInt(designConfig.getCountInPage());
		int countInPageTemp;
		long virtual = getRowCount(what, where, category)-countInPage*(section-1);
		if(countInPage>virtual)countInPage=(int)virtual;

		StringBuffer query = new StringBuffer();
		query.append("SELECT IDX FROM ");
		query.append(dbTable);
		query.append(" WHERE");
		query.append(getSearchQuery(what, where, category));
		query.append(" ORDER BY VIRTUAL DESC");

		ps = con.prepareStatement(query.toString());
		ResultSet result = ps.executeQuery();
		int i=0;
		// The full page size is read again because countInPage may have been cut for the last
		// page, yet the rows to skip are whole pages.
		countInPageTemp = Integer.parseInt(designConfig.getCountInPage());
		long[] idx = new long[countInPage];
		// Skips earlier pages by stepping the cursor (section-1) times the page size.
		if(section!=1)for(int p=1;p<section;p++)for(int j=0;j<countInPageTemp;j++)result.next();
		while(result.next()){
			idx[i]=result.getLong(1);
			i++;
			if(i==countInPage)break;
		}
		ps.close();
		Record[] data = new Record[idx.length];
		// Each IDX is then loaded in full with one query per row.
		ps  = con.prepareStatement("SELECT * FROM " + dbTable + " WHERE IDX=?");
		for(i=0;i<data.length;i++){
			ps.setLong(1, idx[i]);
			ResultSet result2 = first(ps.executeQuery());
			data[i] = new Record(result2);
		}
		ps.close();
		return data;
	}
	/**
	 * Reads every notice, newest IDX first. The array grows by 10 each time it fills and the
	 * trailing nulls are trimmed at the end: 12 notices grow it to 20 and return an array of 12.
	 */
	public Record[] getNewsList() throws SQLException{
		PreparedStatement ps = con.prepareStatement("SELECT * FROM " + dbTable + " WHERE VIRTUAL=-1 ORDER BY IDX DESC");
		ResultSet result = ps.executeQuery();
		int i=0, count=10;
		Record[] data = new Record[count];
		while(result.next()){
			data[i]=new Record(result);
			i++;
			if(i>=data.length){
				Record[] temp = data;
				count+=10;
				data = new Record[count];
				for(int k=0;k<temp.length;k++)data[k]=temp[k];
			}
		}
		ps.close();
		
		int countarray = 0;
		for(int k=0;k<data.length;k++)if(data[k]!=null)countarray++;
		Record[] data2 = new Record[countarray];
		for(int k=0;k<data2.length;k++)data2[k]=data[k];
		return data2;
	}
	/**
	 * Returns one page of normal posts as a VIRTUAL range, counting down from the highest. Page 1
	 * shares its space with the notices, so it shows that many fewer posts. Example: 25 posts, 3
	 * notices, 10 per page: page 1 reads 25..19, page 2 reads 18..9 and page 3 reads 8..1.
	 */
	public Record[] getList(long section) throws SQLException{
		int countInPage = Integer.parseInt(designConfig.getCountInPage());
		// A table of only notices gives MAX -1 and an empty one NULL read as 0; both end as an
		// empty page after the clamps below.
		long maxRow = getMaxVirtual();
		long baseVirtual = maxRow - countInPage*(section-1);
		if(section==1){
			countInPage -= getNewsCount();
			if(countInPage<0)countInPage=0;
		}else{
			//page 1 holds at most countInPage notices, so the posts it leaves out are fewer
			baseVirtual+=Math.min(getNewsCount(), countInPage);
		}
		if(baseVirtual<0)baseVirtual=0;
		
		// The last page holds only what is left above VIRTUAL 0, e.g. base 8 with 10 per page
		// gives 8 rows.
		if(baseVirtual<countInPage)countInPage=(int)baseVirtual;
		
		Record[] data = new Record[countInPage];
		// Rows with nextVirtual < VIRTUAL <= baseVirtual form the page.
		long nextVirtual = baseVirtual-countInPage;
		if(nextVirtual<0)nextVirtual = 0;
		PreparedStatement ps = con.prepareStatement("SELECT * FROM " + dbTable + " WHERE VIRTUAL<=? AND VIRTUAL>? ORDER BY VIRTUAL DESC");
		ResultSet result = null;
		ps.setLong(1, baseVirtual);
		ps.setLong(2, nextVirtual);
		result = ps.executeQuery();
		for(int i=0;result.next();i++)data[i]=new Record(result);
		ps.close();
		return data;
	}
	/**
	 * Counts only numbered posts; notices at -1 are left out.
	 */
	public long getRowCount() throws SQLException{
		return firstLong(con.prepareStatement("SELECT COUNT(*) FROM " + dbTable + " WHERE VIRTUAL>=1"));
	}
	/**
	 * Counts rows matching the search condition, notices included when they match.
	 */
	public long getRowCount(String what, String where, String category) throws SQLException{
		StringBuffer query = new StringBuffer();
		query.append("SELECT COUNT(*) FROM ");
		query.append(dbTable);
		query.append(" WHERE");
		query.append(getSearchQuery(what, where, category));
		return firstLong(con.prepareStatement(query.toString()));
	}
	/**
	 * Builds the text after WHERE: an optional category match, then AND, then the search term as a
	 * substring match on each listed column joined by OR. Values are escaped and column names
	 * reduced to identifier characters. Example: where "SUBJECT~NAME", what "a'b" and no category
	 * give " (SUBJECT LIKE '%a''b%' OR NAME LIKE '%a''b%')". A '%' or '_' in what still acts as a
	 * LIKE wildcard.
	 */
	private String getSearchQuery(String what, String where, String category){
		StringBuffer query = new StringBuffer();
		if(category!=null){
			query.append(" (CATEGORY='");
			query.append(escapeLiteral(category));
			query.append("')");
		}
		if(where!=null){
			String[] whereString = getSearchColArray(where);
			if(category!=null)query.append(" AND");
			query.append(" (");
			query.append(whereString[0]);
			query.append(" LIKE '%");
			query.append(escapeLiteral(what));
			query.append("%'");
			if(whereString.length>1){
				for(int i=1;i<whereString.length;i++){
					query.append(" OR ");
					query.append(whereString[i]);
					query.append(" LIKE '%");
					query.append(escapeLiteral(what));
					query.append("%'");
				}
			}
			query.append(")");
		}
		return query.toString();
	}
	/**
	 * Canonical paths resolve ".." and links before comparing. The separator is appended so a
	 * folder "up" doesn't admit "up2/x". If the real path is unknown the current directory serves
	 * as the base, and an IOException answers false, so the file is kept.
	 */
	private boolean isInUploadFolder(File file){
		String basePath = application.getRealPath(designConfig.getUploadPath());
		try{
			String base = new File(basePath==null?"":basePath).getCanonicalPath();
			if(!base.endsWith(File.separator))base = base+File.separator;
			return file.getCanonicalPath().startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
	//escapes a value placed inside a quoted SQL string literal
	private String escapeLiteral(String value){
		if(value==null)return null;
		// Backslashes are doubled first, then quotes, e.g. a\'b becomes a\\''b, so neither can end
		// the literal early.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	//column names are separated by '~'; only identifier characters are kept
	private String[] getSearchColArray(String whereString){
		// '~' works only as a delimiter and empty tokens are dropped, so "SUBJECT~~NA-ME" gives
		// SUBJECT and NAME, and an empty string gives an empty array.
		StringTokenizer st = new StringTokenizer(whereString, "~", false);
		String[] stringArray = new String[st.countTokens()];
		for(int i=0;st.hasMoreTokens();i++){
			stringArray[i]=st.nextToken().replaceAll("[^A-Za-z0-9_]", "");
		}
		return stringArray;
	}
	private long getMaxVirtual() throws SQLException{
		return firstLong(con.prepareStatement("SELECT MAX(VIRTUAL) FROM " + dbTable));

	}
	/**
	 * A table of only notices has MAX -1 and an empty one NULL read as 0; both give 1 after the
	 * clamp.
	 */
	private long getNextVirtual() throws SQLException{
		long result = getMaxVirtual()+1;
		if(result<=0)result=1;
		return result;
	}
	/**
	 * MAX on an empty table is NULL, which getLong reads as 0, so the first IDX is 1.
	 */
	private long getNextIdx() throws SQLException{
		return firstLong(con.prepareStatement("SELECT MAX(IDX) FROM " + dbTable))+1;
	}
	/**
	 * Same rule as getNextVirtual: the notices' -1 never lets NUMS start below 1.
	 */
	private long getNextNums() throws SQLException{
		long result = firstLong(con.prepareStatement("SELECT MAX(NUMS) FROM " + dbTable))+1;
		if(result<=0)result=1;
		return result;
	}
	/**
	 * Walks down the reply tree from idx, each time to the child with the smallest VIRTUAL, until
	 * it reaches a post with no replies, and returns that post's VIRTUAL. That is the lowest row
	 * of the subtree, where replyDB inserts. MIN over no rows yields one NULL row, which ends the
	 * loop.
	 */
	private long getReplyVirtual(long idx) throws SQLException{
		long virtual = getVirtual(idx);
		ResultSet result = null;
		PreparedStatement ps = con.prepareStatement("SELECT MIN(VIRTUAL) FROM " + dbTable + " WHERE REFER=?");
		while(true){
			ps.setLong(1, idx);
			result = first(ps.executeQuery());
			if(result.getString(1)==null)break;
			virtual = result.getLong(1);	
			idx = getIdx(virtual);
		}
		ps.close();
		return virtual;
	}
	/**
	 * Always turns '}' into &#125;, and unless welrinixTagAllow is true it also turns '<' and '>'
	 * into &lt; and &gt;. Each loop replaces the first match and searches again, which ends only
	 * because no replacement contains the character sought. Example: "a<b}" becomes
	 * "a&lt;b&#125;". content must not be null.
	 */
	private String parseContent(String content, boolean welrinixTagAllow){
		//escape '}'
		int pointer;
		String temp="";
		while((pointer=content.indexOf('}'))!=-1){
			temp=content.substring(0,pointer);
			content = content.substring(pointer+1);
			content=temp+"&#125;"+content;
		}
		if(welrinixTagAllow)return content;
		//escape '<'
		while((pointer=content.indexOf('<'))!=-1){
			temp=content.substring(0,pointer);
			content = content.substring(pointer+1);
			content=temp+"&lt;"+content;
		}
		//escape '>'
		while((pointer=content.indexOf('>'))!=-1){
			temp=content.substring(0,pointer);
			content = content.substring(pointer+1);
			content=temp+"&gt;"+content;
		}
		return content;
	}
	public int getNewsCount() throws SQLException{
		return (int)firstLong(con.prepareStatement("SELECT COUNT(*) FROM " + dbTable + " WHERE VIRTUAL=-1"));
	}
	/**
	 * Takes the row directly below in list order, VIRTUAL one less, with only its IDX, subject and
	 * name, or null when no row has that number, e.g. at VIRTUAL 1.
	 */
	public Record getPrevShortcut(long virtual) throws SQLException{
		long point = virtual-1;
		PreparedStatement ps = con.prepareStatement("SELECT IDX, SUBJECT, NAME FROM " + dbTable + " WHERE VIRTUAL=?");
		ps.setLong(1, point);
		ResultSet result = ps.executeQuery();
		if(!result.next()||result.getString(1)==null){ps.close();return null;}
		Record shortcut = new Record();
		shortcut.setIdx(result.getLong(1));
		shortcut.setSubject(result.getString(2));
		shortcut.setName(result.getString(3));
		ps.close();
		return shortcut;
	}
	/**
	 * Mirror of getPrevShortcut one place up the list; null above the top post.
	 */
	public Record getNextShortcut(long virtual) throws SQLException{
		long point = virtual+1;
		PreparedStatement ps = con.prepareStatement("SELECT IDX, SUBJECT, NAME FROM " + dbTable + " WHERE VIRTUAL=?");
		ps.setLong(1, point);
		ResultSet result = ps.executeQuery();
		if(!result.next()||result.getString(1)==null){ps.close();return null;}
		Record shortcut = new Record();
		shortcut.setIdx(result.getLong(1));
		shortcut.setSubject(result.getString(2));
		shortcut.setName(result.getString(3));
		ps.close();
		return shortcut;
	}
	/**
	 * Nearest matching row below virtual among search results; the search condition is bracketed
	 * so it is ANDed with VIRTUAL<? as one unit. MAX over no rows returns NULL, hence null.
	 */
	public Record getPrevShortcut(long virtual, String what, String where, String category) throws SQLException{
		StringBuffer query = new StringBuffer();
		query.append("SELECT MAX(VIRTUAL) FROM ");
		query.append(dbTable);
		query.append(" WHERE ");
		query.append("VIRTUAL<? AND (");
		query.append(getSearchQuery(what, where, category));
		query.append(")");
		PreparedStatement ps = con.prepareStatement(query.toString());
		ps.setLong(1, virtual);
		ResultSet result = first(ps.executeQuery());
		if(result.getString(1)==null){ps.close();return null;}
		long point=result.getLong(1);
		ps.close();
		ps = con.prepareStatement("SELECT IDX, SUBJECT, NAME FROM " + dbTable + " WHERE VIRTUAL=?");
		ps.setLong(1, point);
		result = first(ps.executeQuery());

		Record shortcut = new Record();
		shortcut.setIdx(result.getLong(1));
		shortcut.setSubject(result.getString(2));
		shortcut.setName(result.getString(3));
		ps.close();
		return shortcut;
	}
	/**
	 * Mirror of the searched getPrevShortcut: the smallest matching VIRTUAL above virtual.
	 */
	public Record getNextShortcut(long virtual, String what, String where, String category) throws SQLException{
		StringBuffer query = new StringBuffer();
		query.append("SELECT MIN(VIRTUAL) FROM ");
		query.append(dbTable);
		query.append(" WHERE ");
		query.append("VIRTUAL>? AND (");
		query.append(getSearchQuery(what, where, category));
		query.append(")");
		PreparedStatement ps = con.prepareStatement(query.toString());
		ps.setLong(1, virtual);
		ResultSet result = first(ps.executeQuery());
		if(result.getString(1)==null){ps.close();return null;}
		long point=result.getLong(1);
		ps.close();
		ps = con.prepareStatement("SELECT IDX, SUBJECT, NAME FROM " + dbTable + " WHERE VIRTUAL=?");
		ps.setLong(1, point);
		result = first(ps.executeQuery());

		Record shortcut = new Record();
		shortcut.setIdx(result.getLong(1));
		shortcut.setSubject(result.getString(2));
		shortcut.setName(result.getString(3));
		ps.close();
		return shortcut;
	}
	/**
	 * Notices all share VIRTUAL -1, so they are stepped through by IDX instead; this finds the
	 * nearest smaller IDX.
	 */
	public Record getPrevNewscut(long idx) throws SQLException{
		StringBuffer query = new StringBuffer();
		query.append("SELECT MAX(IDX) FROM ");
		query.append(dbTable);
		query.append(" WHERE idx<? AND VIRTUAL=-1");
		PreparedStatement ps = con.prepareStatement(query.toString());
		ps.setLong(1, idx);
		ResultSet result = first(ps.executeQuery());
		if(result.getString(1)==null){ps.close();return null;}
		long point=result.getLong(1);
		ps.close();
		ps = con.prepareStatement("SELECT IDX, SUBJECT, NAME FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, point);
		result = first(ps.executeQuery());

		Record shortcut = new Record();
		shortcut.setIdx(result.getLong(1));
		shortcut.setSubject(result.getString(2));
		shortcut.setName(result.getString(3));
		ps.close();
		return shortcut;
	}
	/**
	 * Nearest notice with a larger IDX.
	 */
	public Record getNextNewscut(long idx) throws SQLException{
		StringBuffer query = new StringBuffer();
		query.append("SELECT MIN(IDX) FROM ");
		query.append(dbTable);
		query.append(" WHERE idx>? AND VIRTUAL=-1");
		PreparedStatement ps = con.prepareStatement(query.toString());
		ps.setLong(1, idx);
		ResultSet result = first(ps.executeQuery());
		if(result.getString(1)==null){ps.close();return null;}
		long point=result.getLong(1);
		ps.close();
		ps = con.prepareStatement("SELECT IDX, SUBJECT, NAME FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, point);
		result = first(ps.executeQuery());

		Record shortcut = new Record();
		shortcut.setIdx(result.getLong(1));
		shortcut.setSubject(result.getString(2));
		shortcut.setName(result.getString(3));
		ps.close();
		return shortcut;
	}
	/**
	 * getReplyVirtual uses this to step from a child's VIRTUAL to its IDX.
	 */
	public long getIdx(long virtual) throws SQLException{
		PreparedStatement ps = con.prepareStatement("SELECT IDX FROM " + dbTable + " WHERE VIRTUAL=?");
		ps.setLong(1, virtual);
		return firstLong(ps);
	}
	public long getNums(long idx) throws SQLException{
		PreparedStatement ps = con.prepareStatement("SELECT NUMS FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, idx);
		return firstLong(ps);
	}
	public long getVirtual(long idx) throws SQLException{
		PreparedStatement ps = con.prepareStatement("SELECT VIRTUAL FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, idx);
		return firstLong(ps);
	}
	public int getDepth(long idx) throws SQLException{
		PreparedStatement ps = con.prepareStatement("SELECT DEPTH FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, idx);
		return (int)firstLong(ps);
	}
	/**
	 * Null when the column is NULL; modifyDB and deleteDB then skip the disk step.
	 */
	public String getFileName(long idx) throws SQLException{
		PreparedStatement ps = con.prepareStatement("SELECT FILENAME FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, idx);
		return firstString(ps);
	}
	public String getKind(long idx) throws SQLException{
		PreparedStatement ps = con.prepareStatement("SELECT KIND FROM " + dbTable + " WHERE IDX=?");
		ps.setLong(1, idx);
		return firstString(ps);
	}
	/**
	 * Resets the download count under the old name first, because after the second UPDATE no row
	 * matches that name any more.
	 */
	public void renameFileName(String originFileName, String newFileName) throws SQLException{

		PreparedStatement ps = con.prepareStatement("UPDATE " + dbTable + " SET DOWNCOUNT=0 WHERE FILENAME=?");
		ps.setString(1, originFileName);
		ps.executeUpdate();
		ps.close();

		ps = con.prepareStatement("UPDATE " + dbTable + " SET FILENAME=? WHERE FILENAME=?");
		ps.setString(1, newFileName);
		ps.setString(2, originFileName);
		ps.executeUpdate();
		ps.close();
	}
	//moves to the first row, so that its columns can be read
	private static ResultSet first(ResultSet result) throws SQLException{
		result.next();
		return result;
	}
	//reads the first column of the first row, then closes the statement
	private static long firstLong(PreparedStatement ps) throws SQLException{
		long value = first(ps.executeQuery()).getLong(1);
		ps.close();
		return value;
	}
	/**
	 * String form of firstLong; SQL NULL comes back as null.
	 */
	private static String firstString(PreparedStatement ps) throws SQLException{
		String value = first(ps.executeQuery()).getString(1);
		ps.close();
		return value;
	}
	/**
	 * Reuses the connection pool stored in the servlet context, creating and storing it on first
	 * use from the DB.properties file under the web app. The connection is tied to the session,
	 * and the board settings and the design settings for dbTable are loaded last, since other
	 * methods read them.
	 */
	public Connection startDataMan(PageContext pageContext, String dbTable) throws ServletException{
		this.dbTable = dbTable;
		this.session = pageContext.getSession();
		this.application = pageContext.getServletContext();
		this.poolingMan= (PoolingMan) application.getAttribute("poolingMan");
		if(poolingMan == null){
			poolingMan = new PoolingMan();
			poolingMan.init(application.getRealPath("/WelriNix/Config/DB.properties"));
			application.setAttribute("poolingMan", poolingMan);
		}
		con  = poolingMan.getConnection(session);
		boardConfig = BoardConfig.getDefault(application);
		designConfig = boardConfig.getDesignConfig(dbTable);
		return con;
	}
	/**
	 * Returns the session's connection to the pool and clears con, so database methods fail until
	 * startDataMan runs again.
	 */
	public void endDataMan() throws ServletException{
		poolingMan.releaseConnection(session);
		con = null;
	}
}
