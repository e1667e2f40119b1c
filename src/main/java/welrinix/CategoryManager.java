/*
 * Reads a board's category list from the first line of a text file, where names are separated by
 * "~", and writes a replacement string back to a file.
 */
package welrinix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.servlet.ServletException;

public class CategoryManager {
  private String[] categoryList;
  private File categoryFile;
  private String categoryString;
  
  /**
   * Only the first line is read, and an empty file gives categoryString "" and a zero-length list.
   * StringTokenizer drops empty tokens, so "a~~b" yields two categories, a and b.
   */
  public void load(String categoryFilePath) throws IOException{
    categoryFile = new File(categoryFilePath);
    InputStreamReader in = new FileReader(categoryFile);
    BufferedReader br = new BufferedReader(in);
        
    categoryString = br.readLine();
    if (categoryString == null) categoryString = "";
    
    StringTokenizer st = new StringTokenizer(categoryString, "~", false);
    
    in.close();
    br.close();
    
    categoryList = new String[st.countTokens()];
    int i = 0;
    while(st.hasMoreTokens()){
      categoryList[i] = st.nextToken();      
      i++;
    }
 }
   
  public String[] getCategoryList(){
    return categoryList;
  }
  
  public String getCategoryString(){
    return categoryString;
  }
  
  /**
   * Overwrites the given file with value after toKor conversion, written through FileWriter in the
   * platform default charset; any failure, including an encoding one, surfaces as
   * ServletException.
   */
  public void save(File categoryFile, String value) throws ServletException {
    try{
      FileWriter out = new FileWriter(categoryFile);//use to write to the file
      BufferedWriter bufOut = new BufferedWriter(out);
      bufOut.write(BoardUtil.toKor(value));
      bufOut.flush();
      out.close();
      bufOut.close();
    }catch(Exception  e){
      throw new ServletException(e.getMessage());											
    }
  }
}
