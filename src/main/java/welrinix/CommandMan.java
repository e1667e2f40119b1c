/*
 * Dispatches one board request by its command parameter to a JSP view or a control servlet, and
 * records a validation error instead of forwarding when required parameters are missing. The
 * constructor parses idx, page, fileName and command from the request and checks dbTable. execute
 * then picks a branch and returns "NoError" or the error message, so callers must check the result
 * because nothing is forwarded on error. The view and control prefixes come from the shared
 * BoardConfig.
 */
package welrinix;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommandMan {
  private String command;
  private String viewPath;
  private String controlPath;
  private String fileName;
  /**
   * Parsed from the idx parameter; -1 is the absence marker tested by checkIndex and execWrite, so
   * a request sending idx=-1 is treated the same way.
   */
  private long idx;
  /**
   * Stays 0 when the page parameter is missing or is the literal string "null"; execList then
   * turns 0 into 1.
   */
  private long page;
  private HttpServletRequest request;
  private HttpServletResponse response;
  
  private boolean isError = false;
  private String errorMessage;
  
  public CommandMan(HttpServletRequest request, HttpServletResponse response, 
                    ServletContext application) throws ServletException {
    BoardConfig boardConfig = BoardConfig.getDefault(application);                    
    viewPath = boardConfig.getViewPath();
    controlPath = boardConfig.getControlPath();
    command = request.getParameter("command");
    if (request.getParameter("idx") != null) {
    // A non-numeric idx makes Long.parseLong throw NumberFormatException out of the constructor.
    idx = Long.parseLong(request.getParameter("idx"));
    } else {
      idx = -1; // no post number given
    }
    
    // Every command except admin needs dbTable. Rewriting command to "unknown" sends execute into
    // its last branch, which sets the error message, since only the flag is set here. A null
    // command passes this check and lists the board.
    if (request.getParameter("dbTable") == null && 
        command != null && !command.equals("admin")) {
      isError = true;
      command = "unknown";
    }

    if (request.getParameter("fileName") != null) {
      fileName = request.getParameter("fileName");
    }    
    if (request.getParameter("page")!= null&&!request.getParameter("page").equals("null")) {
      page = Long.parseLong(request.getParameter("page"));
    }
  	this.request = request;
  	this.response = response;
  }
  
  public String execute() throws ServletException, IOException {
    // Set before any forward so that every view dispatched from here finds it on the request.
    request.setAttribute("PassToken", "ok");
    
    if (command == null) {
      execList();
    } else if (command.equals("list")) {
      execList();
    } else if (command.equals("read")) {
      if (checkIndex("읽을 게시물 번호를 지정하지 않았습니다.")) {
        execRead();
      }
    } else if (command.equals("write")) {
      execWrite();
    } else if (command.equals("reply")) {
      if (checkIndex("답변은 원본 게시물을 지정해야 합니다..")) {
        execReply();
      }
    } else if (command.equals("modify")) {
      if (checkIndex("수정할 게시물 번호를 지정하지 않았습니다.")) {
        execPassword();
      }
    } else if (command.equals("delete")) {
      if (checkIndex("삭제할 게시물 번호를 지정하지 않았습니다.")) {
        execDelete();
      }
    } else if (command.equals("del_comment")) {
      if (checkIndex("삭제할 코멘트가 없습니다.")) {
        execDelete();
      }      
    } else if (command.equals("download")) {
      if (checkFileName("다운로드할 파일 이름을 지정하셔야 합니다.")) {
        execDownload();
      }
    } else if (command.equals("admin")) {
      execAdmin();
    } else if (command.equals("design")) {
      execDesign();
    } else if (command.equals("deleteTable")) {
      if (request.getParameter("boardTitle") != null) {
        execDeleteTable();        
      } else {
        isError = true;
        errorMessage = "게시판 제목이 포함되어야 합니다.";
      }
    } else {
    	isError = true;
    	errorMessage = "지정한 명령(command)은 보안 위반입니다.";
    }
    
  	// An error set in the constructor or by a branch replaces the normal result, and in those
  	// cases no forward took place.
  	if (isError) {
      return errorMessage;
    } else {
  	  return "NoError";
  	}
  }
  
  private void execList() throws ServletException, IOException {
      if (page==0) page=1;
  	  request.setAttribute("page",new Long(page));
      request.getRequestDispatcher(viewPath + "list.jsp")
             .forward(request, response);     
  }
  
  private void execRead() throws ServletException, IOException {
    request.getRequestDispatcher(viewPath + "read.jsp")
           .forward(request, response); 
  }
    
  /**
   * A new post must not carry idx; reply uses the same write.jsp but requires one.
   */
  private void execWrite() throws ServletException, IOException {
  	if (idx != -1) {
  	  isError = true;
  	  errorMessage = "쓰기옵션은 게시물 번호를 지정할 수 없습니다.";
  	} else {
      request.getRequestDispatcher(viewPath + "write.jsp")
             .forward(request, response);  	
    }
  }
  
  private void execReply() throws ServletException, IOException {
    request.getRequestDispatcher(viewPath + "write.jsp")
           .forward(request, response);   	
  }
  
  private void execPassword() throws ServletException, IOException {
    request.getRequestDispatcher(viewPath + "password.jsp")
           .forward(request, response);
  }

  private void execAdmin() throws ServletException, IOException {
    request.getRequestDispatcher(viewPath + "adminpass.jsp")
           .forward(request, response);
  }

  private void execDesign() throws ServletException, IOException {
    request.getRequestDispatcher(viewPath + "designpass.jsp")
           .forward(request, response);
  }  
  
  private void execDelete() throws ServletException, IOException {
    execPassword();
  }
  
  private void execDeleteTable() throws ServletException, IOException {
    request.getRequestDispatcher(viewPath + "delete_table.jsp")
           .forward(request, response);
  }
  
  /**
   * Forwards to controlPath plus "Download", for example "/servlet/welrinix.control.Download",
   * rather than to a view.
   */
  private void execDownload() throws ServletException, IOException {
    request.getRequestDispatcher(controlPath + "Download")
           .forward(request, response);
  }
  
  /**
   * Records the given message and returns false when idx is -1, so the caller skips its forward.
   */
  private boolean checkIndex(String errorMessage) {
    if (idx == -1) {
      isError = true;
      this.errorMessage = errorMessage;
      return false;
    } else {
      return true;
    }
  }
    
  /**
   * Same pattern as checkIndex, for a missing fileName.
   */
  private boolean checkFileName(String errorMessage) {
    if (fileName == null) {
      isError = true;
      this.errorMessage = errorMessage;
      return false;
    } else {
      return true;
    }    
  }
}
