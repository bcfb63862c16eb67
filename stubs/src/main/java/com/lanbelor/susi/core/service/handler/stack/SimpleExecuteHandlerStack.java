/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * stack of a daemon run or other transaction without a request (phases as HandlerStack).
 */
package com.lanbelor.susi.core.service.handler.stack;

public class SimpleExecuteHandlerStack extends HandlerStack
{
}
