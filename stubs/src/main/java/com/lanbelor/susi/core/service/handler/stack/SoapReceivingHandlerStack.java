/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * stack of a received SOAP request (phases as HandlerStack).
 */
package com.lanbelor.susi.core.service.handler.stack;

public class SoapReceivingHandlerStack extends HandlerStack
{
}
