/*
 * Handles the client's debug mail request by passing fixed server and sender settings, together
 * with the client's recipient and file location, to MailSender.
 */
package com.lanbelor.xds.gwt.service.server.debug;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Mailrpc;

import javax.mail.internet.InternetAddress;

public class MailrpcImpl extends RemoteServiceServlet implements Mailrpc {

  /**
   * Returns an empty string at once; the mail goes out on a background thread and its errors are
   * only printed on the server.
   */
  @Override
  public String doMail(String mail, String baseDir, String date, String ip, String fileid) {
  	  
  	  //TODO how to get those variables ???
  	  
  	  String mailSrv="mail.example";
  	  String mailSrvUser="";
      String mailSrvPwd="";
      String fromMail="debug.sender@sender.example";
      String toMail=mail;
      String infoTxt="This is an XDS Debug Mail !";
  	  MailSender ms=new MailSender();
  	  ms.sendNotification(mailSrv, mailSrvUser, mailSrvPwd, fromMail, toMail, infoTxt, baseDir, date, ip, fileid);
  	
  	  return "";
  }


  /**
   * Parses the fixed sender address and prints it.
   */
  public static void main(String args[]) {
  	  try {

        String fromMail="debug.sender@sender.example";
        
        InternetAddress froma = new InternetAddress(fromMail);
        
        System.out.println(froma);
        
	  } catch (Exception e) {
	  	e.printStackTrace();
	  }
  	
  }
  

}
