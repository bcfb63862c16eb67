/*
 * Builds and sends a debug mail for one logged XDS transaction: a plain text part holding the info
 * text, plus the exception, header, request and response files of that transaction as attachments
 * when they exist below the log directory. Files are found through the same header-id naming that
 * TextrpcImpl uses, and its _isInside check keeps each lookup within the base directory. The
 * message is built on the calling thread but handed to Transport on a new thread, so the caller
 * returns before delivery and sees no send errors.
 */
package com.lanbelor.xds.gwt.service.server.debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {
	
	/**
	 * Resolves a sibling file of a header file: with a pattern, the part of id from "header_"
	 * onward is replaced, so id 12_30_05_header_Register.txt with request.txt gives
	 * 12_30_05_request.txt; with null, id itself is used. Returns null when the file is missing or
	 * lies outside dir. An id without "header_" makes substring throw.
	 */
	private File _getText(String dir, String date, String node, String id, String pattern) {
  			    	  
	    	  String ext=id;
	    	  if (pattern!=null) {
	    		  int index=id.indexOf("header_");
	    	  	ext=id.substring(0,index)+pattern;
	    	  }
	    	  
		    File f=new File(dir+File.separatorChar+date+File.separatorChar+node+File.separatorChar+ext);
		    if (!f.exists() || !TextrpcImpl._isInside(f, dir)) return null;

		    return f;

	  }

  /**
   * Any failure while building the message, such as an invalid address or an id without "header_",
   * is only printed, and no mail is sent.
   */
  public void sendNotification(final String mailSrv,final String mailSrvUser,final String mailSrvPwd, String fromMail, String toMail, final String infoTxt, String dir, String date, String node, String id) {
  	  
      try {
      	  
      	  File excbuf=this._getText(dir, date, node, id, "exception.txt");
      	  File headerbuf=this._getText(dir, date, node, id, null);
      	  File reqbuf=this._getText(dir, date, node, id, "request.txt");
      	  File respbuf=this._getText(dir, date, node, id, "response.txt");
              
				  // ext is the shared id prefix used to name the exception, request and response
				  // attachments.
				  String ext=id;
				  try {
	    		  int index=id.indexOf("header_");
	    	  	ext=id.substring(0,index);
				  } catch (Exception e) { e.printStackTrace(); }
				     
          Properties props = new Properties();
         
          props.put("mail.host", mailSrv);
	        if (mailSrvUser!=null && mailSrvUser.length()>1)
	        	props.put("User", "test");
	        if (mailSrvPwd!=null && mailSrvPwd.length()>1)
	        	props.put("Password", "testpwd");
          
          Session mailConnection = Session.getInstance(props, null);
          
          Message msg=new MimeMessage(mailConnection);    

          Address toa = new InternetAddress(toMail);
          Address froma = new InternetAddress(fromMail);
          msg.setFrom(froma);
          msg.setRecipient(Message.RecipientType.TO, toa);
          msg.setSubject(infoTxt);
          
          Multipart mp = new MimeMultipart();
          
        	MimeBodyPart bodypart=new MimeBodyPart();         
        	bodypart.setHeader("Content-Type", "text/plain");
          bodypart.setText("\t"+infoTxt+"\n");
        	mp.addBodyPart(bodypart);
        	
          // Attachments are added only for files that were found, in the order exception, header,
          // request, response; the header keeps id as its file name.
          if (excbuf!=null) {
          	String name=ext+"exception.txt";
          	bodypart=new MimeBodyPart();         
          	bodypart.attachFile(excbuf);
          	bodypart.setHeader("Content-Type", "text/plain");
            bodypart.setHeader("Content-Disposition", "attachment; filename="+name);
            mp.addBodyPart(bodypart);
          }

          if (headerbuf!=null) {
          	String name=id;
          	bodypart=new MimeBodyPart();         
          	bodypart.attachFile(headerbuf);
          	bodypart.setHeader("Content-Type", "text/plain");
            bodypart.setHeader("Content-Disposition", "attachment; filename="+name);
            mp.addBodyPart(bodypart);
          }
          
          if (reqbuf!=null) {
          	String name=ext+"request.txt";
          	bodypart=new MimeBodyPart();         
          	bodypart.attachFile(reqbuf);
          	bodypart.setHeader("Content-Type", "text/plain");
            bodypart.setHeader("Content-Disposition", "attachment; filename="+name);
            mp.addBodyPart(bodypart);
          }
          
          
          if (respbuf!=null) {
          	String name=ext+"response.txt";
          	bodypart=new MimeBodyPart();         
          	bodypart.attachFile(respbuf);
          	bodypart.setHeader("Content-Type", "text/plain");
            bodypart.setHeader("Content-Disposition", "attachment; filename="+name);
            mp.addBodyPart(bodypart);
          }
             
          msg.setContent(mp);
                  
          // Sending runs on its own thread, so failures there are printed and never reach the
          // caller.
          Runnable r=new Runnable() {
          	public void run() {
          		try {
          			System.out.println("sen mess");
          		 	Transport.send(msg);
          		} catch (Exception ex) {
          			ex.printStackTrace();
          		}
          	}
          };
          
          Thread t=new Thread(r);
        	t.start();

      } catch (Exception ex) {
        ex.printStackTrace();
      }
  }
  
  
  /**
   * Serves the buffer's current bytes as a fresh stream on each getInputStream call, while
   * getOutputStream hands back the buffer itself so writes append to it.
   */
  private class ByteArrayDataSource implements DataSource {
    private ByteArrayOutputStream bufOut=null;
    private String name="";
    private String contentType="";
    
    public ByteArrayDataSource(ByteArrayOutputStream bufOut, String name, String contentType) {
      this.bufOut=bufOut;
      this.name=name;
      this.contentType=contentType;
      
    }
    
    public String getContentType() {
      return this.contentType;
    }

    public InputStream getInputStream() throws IOException {
      return new ByteArrayInputStream(this.bufOut.toByteArray());
    }

    public String getName() {
      return this.name;
    }

    public OutputStream getOutputStream() throws IOException {
      return this.bufOut;
    }
    
  }
  
}
