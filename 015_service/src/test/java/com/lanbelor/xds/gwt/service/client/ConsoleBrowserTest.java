package com.lanbelor.xds.gwt.service.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.gwt.service.server.Console;
import com.lanbelor.xds.repository.ConsoleServices;

import java.util.ArrayList;
import java.util.List;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** The compiled console in a headless browser, served by the host stand-in beside the registry and repository. */
class ConsoleBrowserTest {
	final List<String> alerts = new ArrayList<String>();

	HtmlPage open(WebClient web) throws Exception {
		web.getOptions().setThrowExceptionOnScriptError(false);
		web.setAlertHandler((p, msg) -> alerts.add(msg));
		HtmlPage page = web.getPage("http://127.0.0.1:" + Console.port() + "/XDSService/XDSService.html");
		web.waitForBackgroundJavaScript(5000);
		return page;
	}

	void login(WebClient web, HtmlPage page, String password) throws Exception {
		((HtmlInput) page.getFirstByXPath("//input[@type='text']")).type("admin");
		((HtmlInput) page.getFirstByXPath("//input[@type='password']")).type(password);
		((HtmlElement) page.getFirstByXPath("//button[text()='Login']")).click();
		web.waitForBackgroundJavaScript(5000);
	}

	static void click(WebClient web, HtmlPage page, String xpath) throws Exception {
		HtmlElement e = page.getFirstByXPath(xpath);
		if (e == null)
			throw new AssertionError("not on the page: " + xpath + "\n" + page.asNormalizedText());
		// GWT's push buttons take a click only while the mouse is over them
		e.mouseOver();
		e.click();
		web.waitForBackgroundJavaScript(5000);
	}

	/** The text box that shows this value. */
	static HtmlInput input(HtmlPage page, String value) {
		for (Object o : page.getByXPath("//input[@type='text']"))
			if (value.equals(((HtmlInput) o).getValue()))
				return (HtmlInput) o;
		throw new AssertionError("no text box with " + value + "\n" + page.asNormalizedText());
	}

	@Test
	void wrongPasswordStaysAtTheLogin() throws Exception {
		try (WebClient web = new WebClient(BrowserVersion.FIREFOX)) {
			HtmlPage page = open(web);
			login(web, page, "wrong");
			assertEquals(List.of("Login Error:wrong user or password"), alerts);
			assertFalse(page.asNormalizedText().contains("Navigation"));
		}
	}

	@Test
	void loginLeadsToTheMenuAndAPatientSearchShowsItsDocuments() throws Exception {
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("19", "1.2.40.0.99.19", "Brief\n"));
		try (WebClient web = new WebClient(BrowserVersion.FIREFOX)) {
			HtmlPage page = open(web);
			login(web, page, "secret");
			assertTrue(page.asNormalizedText().contains("Navigation"), page.asNormalizedText());
			assertEquals(List.of(), alerts);

			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='XDSViewer']");
			input(page, "XDS3").setValue("4711^^^&1.2.40.0.99.19&ISO");
			input(page, "http://localhost:8081/SpiritXDSRegistry/Reg1").setValue(ConsoleServices.registryUrl());
			click(web, page, "//div[@title='Search']");
			// open the patient's node (its [+] image), then its Document query
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='4711^^^&1.2.40.0.99.19&ISO']"
					+ "/ancestor::tr[1]/td[1]/*");
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='Document']");
			assertTrue(page.asNormalizedText().contains("Entlassungsbrief (Approved)"), page.asNormalizedText());
		}
	}
}
