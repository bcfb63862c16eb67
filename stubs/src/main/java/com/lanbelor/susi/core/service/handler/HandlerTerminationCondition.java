/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: what
 * a handler tells the stack: go on with the next handler, or end the main phase.
 */
package com.lanbelor.susi.core.service.handler;

public enum HandlerTerminationCondition
{
	CONTINUE, STOP
}
