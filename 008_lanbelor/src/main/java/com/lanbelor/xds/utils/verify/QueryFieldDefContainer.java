/*
 * Keeps the parameter names registered through add for each stored query id, with whether each is
 * required, multi-valued or single, and checks a request's parameter map against them. check
 * throws on an unknown query id, a missing required name, an empty value or a value whose bracket
 * style does not fit. It also removes from the caller's map any name that is neither registered
 * nor accepted as extended metadata.
 */
package com.lanbelor.xds.utils.verify;

import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ExtendedMetadata;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

 public class QueryFieldDefContainer{
   
   private Hashtable container= new Hashtable();
   
   public void check(String queryID, HashMap queryParams, IdentC ident)throws Exception{
     
     QueryFieldDef qfd = (QueryFieldDef)container.get(queryID);
      if (qfd==null){
        throw new Exception("Unknown StoredQueryID: "+queryID);
      }
     qfd.check(queryID,queryParams,ident);                   
   }
   
   /**
    * The first add for an id creates its definition, and later ones append to it.
    */
   public void add(String queryID, String name, String isRequired , String isMulti){
     QueryFieldDef qfd=(QueryFieldDef)container.get(queryID);
     if (qfd==null){
       qfd= new QueryFieldDef(name,isRequired,isMulti);
     }else{
       qfd.add( name,isRequired,isMulti);
     }
     container.put(queryID,qfd);
   }
   
   
  private class QueryFieldDef{
    public Vector requiredFields=new Vector();
    public Vector multiFields=new Vector();
    public Vector smFields=new Vector();
    public Vector allowedNames=new Vector();
    
    public QueryFieldDef(String name, String isRequired , String isMulti){
      add(name,isRequired,isMulti);
    }
    
    public void add(String name, String isRequired , String isMulti){
      // Names are stored with a leading "$", so "patientId" is kept as "$patientId" and request
      // keys must use that form.
      if (name.startsWith("$")==false) name="$"+name;
      boolean required= isRequired.equalsIgnoreCase("R");
      // "M" marks multi, "-" marks single with multiple values allowed, and any other value means
      // plain single; every name added here is allowed.
      boolean multi= isMulti.equalsIgnoreCase("M");
      boolean sm= isMulti.equalsIgnoreCase("-");
      if(required==true){
        requiredFields.addElement(name);
      }
      if(multi==true){
        multiFields.addElement(name);
      }
      if (sm){
        smFields.addElement(name);
      }
      
      allowedNames.addElement(name);
    }
    
    public void check(String queryID, HashMap queryParams, IdentC ident)throws Exception{
      
      ident.getStl().debug("allowed filter names:"+allowedNames);
      Enumeration en=requiredFields.elements();
      
      while(en.hasMoreElements()){
        String key=(String)en.nextElement();
        // Required names are matched against the raw keys, before the "#" handling below.
        if (queryParams.containsKey(key)==false){
          throw new Exception("Missing StoredQuery Parameter ("+key+") for :"+queryID);
        }
      }
      // Single, Multi checks
      Vector<String> removeableKeys= new Vector<String>();
      Iterator it = queryParams.keySet().iterator();
      while (it.hasNext()){
        String key = (String)it.next();
        String rawKey = key;
        String value = (String)queryParams.get(key);        
        
        // Empty values throw even for names that would later be removed.
        if ((value==null) || (value.length()==0)){
          throw new Exception(" Stored Query Parameter ("+key+") for :"+queryID+" is Empty !");
        }
        
        if (key.endsWith("#")==true){
          // A key ending in "#" is cut at its first "#": "$name#" and "$name#1#" both become
          // "$name".
          key = key.substring(0,key.indexOf("#"));
          ident.getStl().debug("Change KEY -> "+key);
        }
        
        if (smFields.contains(key)){ // single with multi values allowed !
          
        }else{
          if (allowedNames.contains(key)==false){
            // An unregistered name is kept only if ExtendedMetadata accepts it, and then it must
            // be a single value; otherwise it is queued for removal under its raw key.
            boolean isext=ExtendedMetadata.isExtendedSQSlotName(queryID,key,ident);
            if (isext==false){
              ident.getStl().debug("WARNING: StoredQuery Parameter ("+key+") isn't allowed for ("+queryID+") ");
              removeableKeys.addElement(rawKey);
            }else{
              if (value.startsWith("(")==true){
                throw new Exception("1) Stored Query Parameter ("+key+") for :"+queryID+" have to be a SINGLE Value and for that reason brackets are not allowed!"+value);
              }
            
            }
          }else{
            // A multi value must be bracketed, such as "('a','b')", while a single value must not
            // start with "(".
            if (multiFields.contains(key)){
              //check is MULTI Style
              if (value.startsWith("(")==false){
                throw new Exception(" Stored Query Parameter ("+key+") for :"+queryID+" have to be a MULTI Value !"+value);
              }
                
            }else{
              //check is SINGLE Style
              if (value.startsWith("(")==true){
                throw new Exception(" Stored Query Parameter ("+key+") for :"+queryID+" have to be a SINGLE Value and for that reason brackets are not allowed!"+value);
              }
            }
          }
        }
      }//while
      
      // Removal waits until iteration ends, since removing from a HashMap while iterating its key
      // set throws ConcurrentModificationException.
      it = removeableKeys.iterator();
      while(it.hasNext()){
        String rmkey=(String)it.next();
        ident.getStl().debug("remove QueryParameter :"+rmkey);
        queryParams.remove(rmkey);
      }
      
    }//function check
    
  }//Inner Class
 } // Class QueryFieldDefContainer
