/*
 * Sorts the DOM nodes of a query result into four lists by kind: errors, documents, submissions
 * and folders together, and associations. Each list keeps its nodes in the order they were added.
 * The array getters return new arrays, while the List getters hand out the internal lists
 * themselves, so changes made through a List show up in later array calls.
 */
package com.lanbelor.xds.query;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Containes all parsed objects from the Query Result
 */

public class ResultParsedObjects
{
   
   private List<Node> errors = new ArrayList<Node>();
      
   private List<Node> documents = new ArrayList<Node>();
   /**
    * Submissions and folders share one list, so callers must tell them apart from the nodes
    * themselves.
    */
   private List<Node> submissions_and_folders = new ArrayList<Node>();
   
   private List<Node> associations = new ArrayList<Node>();      
   
   /**
    * Add errors 
    */

// Error 

   public void addError( Node error )
      { errors.add( error ); }

// Error 

   public Node[] getErrors( )
   {
      
      if( errors == null )
         return( null );
      
      // toArray with a zero-length array lets the list allocate a Node array of the right size. An
      // empty list gives an empty array, not null.
      return( errors.toArray( new Node[ 0 ] ));
         
   }      
   
   
// Document 

   public void addDocument( Node document )
      { documents.add( document ); }

// Document 

   public Node[] getDocuments( )
      { return( documents.toArray( new Node[ 0 ] ) ); }   
   

// Submission or Folder   
   
   public void addSubmissionOrFolder( Node submission_or_folder )
      { submissions_and_folders.add( submission_or_folder ); }
      
// Submission or Folder   
   
   public Node[] getSubmissionsAndFolders( )
      { return( submissions_and_folders.toArray( new Node[ 0 ] ) ); }      
   
   // Association 

   public void addAssociation( Node association )
      { associations.add( association ); }   
   
   /**
    * Return a list of found association
    */

   public Node[] getAssociation( )
      { return( associations.toArray( new Node[ 0 ] )); }   

   /**
    * This is the live internal list, not a copy, so nodes added or removed through it are seen by
    * getAssociation and addAssociation.
    */
   public List<Node> getAssociationList( )
      { return( associations ); }
   
   public List<Node> getDocumentsList( )
      { return( documents ); }
   
   public List<Node> getSubmissionsAndFoldersList( )
   { return( submissions_and_folders ); }
}
