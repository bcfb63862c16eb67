/*
 * Server side of the subscription RPC. Each database call resolves the data source for the
 * registry URL from the local port of the current request, then reads or changes subscription and
 * order rows through SQLSubscribeHandl. It also sends WS-Notification Subscribe and Unsubscribe
 * requests over SOAP 1.2 with XdsSoap, and exposes the notification bodies that Subscribesrv has
 * collected. Read methods print the error and return an empty result on failure, while the delete
 * and update calls rethrow.
 */
package com.lanbelor.xds.gwt.service.server.Subscribe;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.subscribe.ihesubsC;
import com.lanbelor.xds.gwt.service.client.subscribe.rpc.SubscribeRPC;
import com.lanbelor.xds.gwt.service.server.config.ConfigTool;
import com.lanbelor.xds.gwt.service.server.service.XMLTool;
import com.lanbelor.xds.gwt.service.server.service.XdsSoap;

import java.net.InetAddress;
import java.net.URL;
import java.util.Vector;

import javax.xml.soap.SOAPMessage;

public class SubscribeRPCImpl extends RemoteServiceServlet implements SubscribeRPC{
	
	
	
	/**
	 * Has to run on a request thread, because the local port of that thread's current request,
	 * together with regurl, picks the JNDI name through ConfigTool.
	 */
	private SQLSubscribeHandl _getDBHandl(String regurl) throws Exception {
		int port = this.getThreadLocalRequest().getLocalPort();
		ConfigTool cfgtool = new ConfigTool();
		String JndiName = cfgtool.getDSforUrl(port, regurl);
		return new SQLSubscribeHandl(JndiName);
	}

	
	public ihesubsC[] selectSubscribe(String regurl, String filterUrl){
		try {
			
			SQLSubscribeHandl sqlh = _getDBHandl(regurl);
			Vector v = sqlh.select(filterUrl);
			ihesubsC[] subs = new ihesubsC[v.size()];
			v.copyInto(subs);
			System.out.println("Found Orders:" + v);
			return subs;
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return new ihesubsC[0];
	}
	
	
	public ihesubsC[] selectSubscribeOrders(String regurl, String filterUrl){
		try {
			SQLSubscribeHandl sqlh =  _getDBHandl(regurl);
			// With 999 as the exclusive bound, orders with errstat up to 998 are returned.
			Vector v = sqlh.selectOrder(filterUrl, 999);
			ihesubsC[] subs = new ihesubsC[v.size()];
			v.copyInto(subs);
			System.out.println("Found Orders:" + v);
			return subs;
		}catch (Exception e){
			e.printStackTrace();
		}
		return new ihesubsC[0];
	}

	

	public String[] getRegistryConfig(){
		try {
			int port = this.getThreadLocalRequest().getLocalPort();
			ConfigTool cfgtool = new ConfigTool();
			return cfgtool.getXDSwithMetadataDSUrls(port);
		}catch (Exception e){
			e.printStackTrace();
		}
		return new String[0];
	}

	
	/**
	 * Returns this machine's host name and address, or empty strings when the lookup failed, so
	 * callers always get a two-element array.
	 */
	private String[] _getLocalHostNameIP(){
		String[] values = new String[] {"",""};
		
		try{
		   InetAddress addr;
            addr = InetAddress.getLocalHost();
            values[0] = addr.getHostName();
            values[1] = addr.getHostAddress();
		} catch (Exception ex) {
            ex.printStackTrace();
 		}
		
		return values;
	}
	
	
	public void deleteSubscribeOrders(String regurl, String id){
		try {
			SQLSubscribeHandl sqlh= _getDBHandl(regurl);
			sqlh.deleteOrder(id);
		}catch (Exception e){
			e.printStackTrace();
			// Wrapping the failure in an unchecked exception lets it reach the client's onFailure
			// instead of looking like success.
			throw new RuntimeException(e);
		}
	}

	
	public void updateSubscribeOrders(String regurl, String id){
		try {
			SQLSubscribeHandl sqlh= _getDBHandl(regurl);
			// Resets the order to an empty error text and status 0, which puts it back under any
			// positive status bound of selectOrder.
			sqlh.updateOrder(id, "",0);
		}catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public String[] getSubscribeUrls(String regurl) {
		try {
			SQLSubscribeHandl sqlh= _getDBHandl(regurl);
			String[] v = sqlh.selectSubscribeUrls();
			System.out.println("Found urls:" + v);
			return v;
		}catch (Exception e){
			e.printStackTrace();
		}
		return new String[0];
	}

	
	
	public String[] subscribeTo(String regurl){
		try {
			String user = "";
			String pwd = "";
			boolean isSOAP12 = true;
			String action = "http://docs.oasis-open.org/wsn/bw-2/NotificationProducer/SubscribeRequest";
			XdsSoap soap = new XdsSoap(user, pwd, regurl, isSOAP12, false);
			
						
			URL u = new URL(regurl);
			// URL reports -1 when no port is written, so the scheme's default is used: an https
			// registry URL without a port gives 443.
			int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
			String prot = u.getProtocol();
			String[] host_ip = _getLocalHostNameIP();
			// The consumer address uses this host's name with the registry URL's scheme and port,
			// and points at the Subscribesrv path under this service.
			String localregUrl = prot +"://" +host_ip[0] + ":" + port + "/XDSService/com.lanbelor.xds.gwt.service.XDSService/Subscribesrv";
			StringBuffer metadata = new StringBuffer(
					
	  "<wsnt:Subscribe xmlns:s='http://www.w3.org/2003/05/soap-envelope'    xmlns:a='http://www.w3.org/2005/08/addressing'    xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'    xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2'    xmlns:ihe='urn:ihe:iti:dsub:2009'     xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>"
	   +"            <wsnt:ConsumerReference>"
								
	   +"                <a:Address>"+localregUrl+"</a:Address>"
	   +"            </wsnt:ConsumerReference>"
	   +"            <wsnt:Filter>"
	   +"                <wsnt:TopicExpression Dialect='http://docs.oasis-open.org/wsn/t-1/TopicExpression/Simple'>ihe:FullDocumentEntry</wsnt:TopicExpression>"
	   +"                <rim:AdhocQuery id='urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d'>"
	   +"                    <rim:Slot name='$XDSDocumentEntryPatientId'>"
	   +"                        <rim:ValueList>"
	   +"                            <rim:Value>'*'</rim:Value>"
	   +"                        </rim:ValueList>"
	   +"                    </rim:Slot>"
	   +"                </rim:AdhocQuery>"
	   +"            </wsnt:Filter>"
	   +"            <wsnt:InitialTerminationTime>2099-09-20T00:00:00.00000Z</wsnt:InitialTerminationTime>"
	   +"        </wsnt:Subscribe>");
			

			SOAPMessage responseM = soap.SoapRequest(metadata, action, false);
			
			// Index 0 holds the subscription reference URL and index 1 the subscription id; any
			// failure above returns two empty strings instead.
			String[] inf = XMLTool.getSubscriptionReferenceURLandID(responseM);
			System.out.println("subscribeTo: " + inf[0] + " id:" + inf[1]);
			return inf;
			
		}catch (Exception e){
			e.printStackTrace();
		}
		return new String[] {"",""};
	}
	
	
	public String unsubcribe(String notifChangeUrl, String subscribeID){
			return _unsubcribe(notifChangeUrl, subscribeID);
	}
	
	/**
	 * Returns an empty string on success and the exception message, which may be null, on failure.
	 * The body is an empty Unsubscribe element, and the subscription id is passed to
	 * SoapRequestSubscribe separately from it.
	 */
	public String _unsubcribe(String notifChangeUrl, String subscribeID){
					
		try{
			System.out.println("unsubcribe:" + notifChangeUrl);
			
			String user = "";
			String pwd = "";
			boolean isSOAP12 = true;

			String action = "http://docs.oasis-open.org/wsn/bw-2/SubscriptionManager/UnsubscribeRequest";
			
			XdsSoap soap = new XdsSoap(user, pwd, notifChangeUrl, isSOAP12, false);
			StringBuffer metadata = new StringBuffer("<wsnt:Unsubscribe  xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2'></wsnt:Unsubscribe>");
			soap.SoapRequestSubscribe(metadata, action, false, subscribeID);

			
		}catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
		return "";
	}

	public String[] getSubscribeInfos() {
		// Copies the shared list of received notification bodies into a new array, oldest first.
		int size = Subscribesrv.messages.size();
		String[] mess = new String[size];
		Subscribesrv.messages.copyInto(mess);
		return mess;
	}

}
