/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * phases of a handler stack, in the order they run: the configured handlers (EXEC), POST_EXEC
 * callbacks, ERROR callbacks (only after exceptions), FINALIZE callbacks (always).
 */
package com.lanbelor.susi.core.service.handler.stack;

public enum HandlerStackPhase
{
	EXEC, POST_EXEC, ERROR, FINALIZE
}
