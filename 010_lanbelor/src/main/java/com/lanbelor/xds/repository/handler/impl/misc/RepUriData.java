package com.lanbelor.xds.repository.handler.impl.misc;

import com.lanbelor.translog.log.msg.STL;

import java.io.Serializable;

/** represents the necessary information to get the content of the XDSDoc saved
 in the file.
 **/
public class RepUriData implements Serializable{
    
  private static final long serialVersionUID = 1L;
  private String docuid = null;
  private String docmime = null;
  private String repuid = null;
  private String storefrm = null;
  private String storekey = null;
  private	String docpath=null;
  private String lastModified = null;
  
  private int docsize = 0;
  private String docDataDigest = null;
  private String docDigestAlgorithm = null;
  /**
   * These two default to "" rather than null, so _areValuesEqual treats a fresh instance as
   * different from one set to null.
   */
  private String compressFormat = "";
  private String sha256 ="";
  
  public String getDocsha256()
  {
      return sha256;
  }
  /** set the document SHA256 */
  public void setDocsha256(String docsha256)
  {
	  this.sha256 = docsha256;
  }

  /** get the document mime type
   * @return DocMime*/
  public String getDocmime()
  {
      return docmime;
  }

  /** set the document mime type
   * @param docmimep DocMime */
  public void setDocmime(final String docmimep)
  {
  	this.docmime = docmimep;
  }

  /** get the document uid
   * @return document uid*/
  public String getDocuid()
  {
      return docuid;
  }

  /** set the document uid
   * @param docuidp document uid */
  public void setDocuid(final String docuidp)
  {
  	this.docuid = docuidp;
  }

  /** get the uid of the repository where the Doc is saved
   * @return uid of the Repository*/
  public String getRepuid()
  {
      return repuid;
  }

  /** set the uid of the repository where the Doc is saved
   * @param repuidp uid of the Repository*/
  public void setRepuid(final String repuidp)
  {
  	this.repuid = repuidp;
  }

  /** Gets the Storeformat (Filesystem, RepositoryServer..,)
   * @return Storeformat*/
  public String getStorefrm()
  {
      return storefrm;
  }
  /** sets the Storeformat (Filesystem, RepositoryServer..,)
   * @param storefrmp Storeformat*/
  public void setStorefrm(final String storefrmp)
  {
  	this.storefrm = storefrmp;
  }
  /** returns the Storagekey
   * @return Storagekey*/
  public String getStorekey()
  {
      return storekey;
  }
  /** sets the Storagekey
   * @param storekeyp Storagekey*/
  public void setStorekey(final String storekeyp)
  {
  	this.storekey = storekeyp;
  }

  /** Get the directory path to the xds doc
   * @return document path*/
  public String getDocPath()
  {
      return docpath;
  }
  
  /** set the document path to the document
 * @param docpathp document path */
	public void setDocPath(String docpathp) 
	{
      docpath=docpathp;
	}

	// get/set compress format from data structure
	public String getCompressFromat()
	{
		return compressFormat;
	}
	public void setCompressFormat(String compressFormatp)
	{
		compressFormat= compressFormatp;
	}
	//get/set doc signatur(digest)
    public String getDocDataDigest()
    {
  	return docDataDigest;
    }

    public void setDocDataDigest(final String docDataDigestp)
    {
  	docDataDigest = docDataDigestp;
    }
    // get/set DigestAlgorithm
    public String getDocDigestAlgorithm()
    {
        return docDigestAlgorithm;
    }
    public void setDocDigestAlgorithm(String docDigestAlgorithmp)
    {
  	docDigestAlgorithm = docDigestAlgorithmp;
    }

    //get/set the document FileSize
    public int getDocsize()
    {
    	return docsize;
    }

    public void setDocsize(int docsizep)
    {
    	docsize = docsizep;
    }

    // converts a digest value byte array to a string
    public static String convertDigestToString(byte[] newHash)
    {
      	int i;
      int l=newHash.length;
      StringBuffer newHashStringBuffer = new StringBuffer();
      for(i=0; i<l; ++i) {
    	  	// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
    	  	// rather than a sign-extended "ffffffff".
    	  	String hs = Integer.toHexString(0xff & newHash[i]);
    	    // Pads single-digit values so every byte takes exactly two characters and the string
    	    // length is always twice the array length.
    	    if(hs.length() == 1) {
    	      hs = "0" + hs;
    	    }
    	    newHashStringBuffer.append(hs);
      }
      return newHashStringBuffer.toString();
    }

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModifiedp) {
		this.lastModified = lastModifiedp;
	}
	
	 /**
	  * Starts with Object's identity string, then puts each field on its own tab-indented line for
	  * debug logging.
	  */
	 public String toString()
	 {
		String s=super.toString();
		s=s+"\n\tdocuid:"+docuid+"\n\tdocmime:"+docmime+"\n\trepuid:"+repuid+"\n\tstorefrm:"+storefrm+"\n\tstorekey:"+storekey+"\n\tdocpath:"+docpath
		+"\n\tlastModified:"+lastModified+"\n\tdocsize:"+docsize+"\n\tdocDataDigest:"+docDataDigest+"\n\tcompressFormat:"+compressFormat+"\n\tdocDigestAlgorithm:"+docDigestAlgorithm
		+"\n\tdocSHA256:"+sha256+"\n";
		return s;
	 }
	 /**
	  * Compares every field except lastModified and the SHA256 value. A null argument gives false,
	  * and it is logged before that check.
	  */
	 public boolean isEqualToWithoutLastModified(RepUriData repdata,STL sysLog)
	 {
		 sysLog.debug("isEqualToWithoutLastModified 1:"+this.toString()+" 2:"+repdata);
		 if(repdata==null)
			 return false;
		 if(! _areValuesEqual(this.getDocDataDigest(),repdata.getDocDataDigest()))
			 return false;
		 if(! _areValuesEqual(this.getDocDigestAlgorithm(),repdata.getDocDigestAlgorithm()))
			 return false;
		 if(! _areValuesEqual(this.getDocmime(),repdata.getDocmime()))
			 return false;
		 if(! _areValuesEqual(this.getDocPath(),repdata.getDocPath()))
			 return false;
		 if(! _areValuesEqual(this.getDocuid(),repdata.getDocuid()))
			 return false;
		 if(! _areValuesEqual(this.getRepuid(),repdata.getRepuid()))
			 return false;
		 if(! _areValuesEqual(this.getStorefrm(),repdata.getStorefrm()))
			 return false;
		 if(! _areValuesEqual(this.getStorekey(),repdata.getStorekey()))
			 return false;
		 if(! _areValuesEqual(this.getCompressFromat(),repdata.getCompressFromat()))
			 return false;
		 if(! (this.getDocsize()==repdata.getDocsize()))
			 return false;

		 // not getLastModified
		 sysLog.debug("TRUE !!! isEqualTo 1:"+this.toString()+" 2:"+repdata.toString());
		 return true;
	 }
	 /**
	  * Null-safe string comparison: two nulls are equal, but null and "" are not.
	  */
	 private boolean _areValuesEqual(String val1,String val2)
	 {
		 if(val1==null)
		 {
			 if(val2==null)
				 return true;
			 return false;
		 }
		 return val1.equals(val2);
	 }
}
