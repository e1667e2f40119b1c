/*
 * Static helpers for Korean text: toKor reinterprets a string's ISO-8859-1 bytes as EUC-KR and
 * toEng does the reverse. Both pass null through and report an unsupported charset as
 * SQLException.
 */
package welrinix;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class BoardUtil {
  public static String toKor(String value) throws SQLException {
    String result = null;
    
    if (value == null){
      return null; 
    }
    
    try{
      result = new String(value.getBytes("8859_1"), "EUC-KR");
      
    }catch(UnsupportedEncodingException e){
      throw new SQLException(e.getMessage());
    }
    return result; 
  }
  
  public static String toEng(String value) throws SQLException {
    String result = null;
    
    if (value == null){
      return null; 
    }
    
    try {
      result = new String (value.getBytes("EUC-KR"), "8859_1");
      
    }catch(UnsupportedEncodingException e){
      throw new SQLException(e.getMessage());
    }
    return result; 
  }
  
  /**
   * Only null and "" count as blank; a string of spaces such as " " returns false.
   */
  public static boolean isBlank(String value) {
  	boolean result = false;
  	
  	if (value == null || value.equals("")) {
  	  result = true;
    }
  	
  	return result;
  }	
}
