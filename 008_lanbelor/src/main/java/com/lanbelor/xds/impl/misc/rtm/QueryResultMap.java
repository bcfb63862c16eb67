package com.lanbelor.xds.impl.misc.rtm;

import java.util.HashMap;

/**
 * Diese Klasse speichert das Resultat des StoredQueryResponse FindDocument
 * 
 */
public class QueryResultMap
  {
    private String                Name     = null;
    private HashMap<String,String> resultM  = null;
    
    public QueryResultMap(String name)
    {
      super();
      Name = name;          
    }

    /**
     * A null map clears the stored result and returns null without any check. Otherwise a shallow
     * clone is stored, so later changes to the caller's map do not affect it.
     */
    @SuppressWarnings("unchecked")
    public StringBuffer setResult(HashMap<String,String> newResultM, boolean check)
    {
      if(newResultM == null)
      {
        resultM = newResultM;
        return null;
      }
      
      StringBuffer sb = null;
      
      // lets check the new result against the existing one
      if(check)
      {          
          sb = _checkDoubleEntries(newResultM);
      }
      
      resultM = (HashMap<String,String>) newResultM.clone();
      
      return sb;
    }
    
    // returns the DocumentKEY's already found during the last Query, or null if there are none
    private StringBuffer _checkDoubleEntries( HashMap<String,String> newResultM )
    {
      // With no previous result there is nothing to compare. Example: previous keys {A,B} and new
      // keys {B,C} give "...during the last Query:[B]".
      if(resultM == null) return null;
      
      StringBuffer sb = new StringBuffer("DocumentIDs already found during the last Query:[");
      int len = sb.length();
      
      for(String key : newResultM.keySet())
        {
          if(resultM.containsKey(key)){
              sb.append(key+",");
           }
        }
        
      if(sb.length() > len)
      {
         // Drops the trailing comma before closing the bracket.
         sb = sb.deleteCharAt(sb.length()-1);
         return sb.append("]");
      }
      
      return null;
    }

    
  }
