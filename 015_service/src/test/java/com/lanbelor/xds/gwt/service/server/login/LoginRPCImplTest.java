package com.lanbelor.xds.gwt.service.server.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.xds.gwt.service.server.Console;

import org.junit.jupiter.api.Test;

/** The console's login against its settings: the empty string lets the client in, anything else is the error shown. */
class LoginRPCImplTest {
	@Test
	void userAndPasswordOfTheSettingsLogInAWrongPasswordDoesNot() throws Exception {
		Console.port();
		LoginRPCImpl login = new LoginRPCImpl();
		assertEquals("", login.getLogin("admin", "secret"));
		assertEquals("wrong user or password", login.getLogin("admin", "wrong"));
		assertEquals("wrong user or password", login.getLogin("guest", "secret"));
	}
}
