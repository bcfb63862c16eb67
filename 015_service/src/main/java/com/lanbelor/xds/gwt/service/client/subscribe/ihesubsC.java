/*
 * Holds one subscription or notification record in public fields that GWT-RPC can send between
 * server and browser; XDSSubscribe lists these in its tree, filters them on patID and branches on
 * errStat and notifE. clone copies all eleven fields into a new object, sharing the same String
 * references.
 */
package com.lanbelor.xds.gwt.service.client.subscribe;

import com.google.gwt.user.client.rpc.IsSerializable;

public class ihesubsC implements IsSerializable {

	public String errorTxt = "";
	public int errStat = 0;

	public String notifChangeUrl = null;
	public String clNotifyUrl = null;

	public String adquery = null;
	public String notifE = "";

	public String terminationTime = null;
	public String subscribeID = null;
	public String datetime = null;
	public String patID = null;

	public String topicExpression = null;

	/**
	 * GWT-RPC needs a no-argument constructor to rebuild instances.
	 */
	public ihesubsC() {
	}

	// no @Override: GWT's emulated Object has no clone(), and the GWT compiler rejects the annotation
	public ihesubsC clone() {
		ihesubsC sub = new ihesubsC();
		sub.clNotifyUrl = clNotifyUrl;
		sub.adquery = adquery;
		sub.notifE = notifE;
		sub.terminationTime = terminationTime;
		sub.subscribeID = subscribeID;
		sub.notifChangeUrl = notifChangeUrl;
		sub.errorTxt = errorTxt;
		sub.errStat = errStat;
		sub.datetime = datetime;
		sub.patID = patID;
		sub.topicExpression = topicExpression;
		return sub;
	}

	/**
	 * topicExpression is printed under the label subscriptionPolicy.
	 */
	@Override
	public String toString() {
		String s = super.toString();
		return (s + " clNotifyUrl:" + clNotifyUrl + " terminationTime:" + terminationTime + " subscribeID:" + subscribeID + " subscriptionPolicy:" + topicExpression);
	}
}
