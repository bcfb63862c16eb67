/*
 * Drives the compiled GWT console in a headless HtmlUnit Firefox. Each test loads the page from
 * the host that Console.port() starts once per JVM, logs in as admin, clicks through the
 * navigation tree and checks the rendered text, frames or database rows. The helpers open, login,
 * click, input and select each end with a wait for background JavaScript, so the next XPath lookup
 * sees the DOM that step produced. Tests seed data through ConsoleServices.provide or direct
 * inserts into the registry database, and later tests still see it, so counts are read back from
 * the database rather than fixed.
 */
package com.lanbelor.xds.gwt.service.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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
	/**
	 * Every window.alert text, in order; JUnit 5 makes a new instance per test method by default,
	 * so each test starts with an empty list.
	 */
	final List<String> alerts = new ArrayList<String>();

	HtmlPage open(WebClient web) throws Exception {
		// Script errors must not abort the page load; the tests judge by the rendered text and the
		// collected alerts instead.
		web.getOptions().setThrowExceptionOnScriptError(false);
		web.setAlertHandler((p, msg) -> alerts.add(msg));
		HtmlPage page = web.getPage("http://127.0.0.1:" + Console.port() + "/XDSService/XDSService.html");
		// Gives the GWT module up to 15 seconds to load and draw the login form before login()
		// looks for its inputs.
		web.waitForBackgroundJavaScript(15000);
		return page;
	}

	/**
	 * Fills the first text and password inputs and presses Login; the user is always admin, and
	 * only the password varies between tests.
	 */
	void login(WebClient web, HtmlPage page, String password) throws Exception {
		((HtmlInput) page.getFirstByXPath("//input[@type='text']")).type("admin");
		((HtmlInput) page.getFirstByXPath("//input[@type='password']")).type(password);
		((HtmlElement) page.getFirstByXPath("//button[text()='Login']")).click();
		web.waitForBackgroundJavaScript(15000);
	}

	static void click(WebClient web, HtmlPage page, String xpath) throws Exception {
		// Takes the first match only, so each XPath must single out the intended element.
		HtmlElement e = page.getFirstByXPath(xpath);
		// A missing element fails with the whole page text, which shows what the console rendered
		// instead.
		if (e == null)
			throw new AssertionError("not on the page: " + xpath + "\n" + page.asNormalizedText());
		// GWT's push buttons take a click only while the mouse is over them
		e.mouseOver();
		e.click();
		web.waitForBackgroundJavaScript(15000);
	}

	/** The text box that shows this value. */
	static HtmlInput input(HtmlPage page, String value) {
		// Scans every text input for one whose current value equals value exactly; the first match
		// wins.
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
			// Because the list is exact, this also proves no other alert came up during load or
			// login.
			assertEquals(List.of("Login Error:wrong user or password"), alerts);
			// The menu heading never appears, so the console did not move past the login.
			assertFalse(page.asNormalizedText().contains("Navigation"));
		}
	}

	@Test
	void loginLeadsToTheMenuAndAPatientSearchShowsItsDocuments() throws Exception {
		// The document's patient domain matches the patient searched below, and its content is
		// what the Attach frame must show at the end.
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("19", "1.2.40.0.99.19", "Brief\n"));
		try (WebClient web = new WebClient(BrowserVersion.FIREFOX)) {
			HtmlPage page = open(web);
			login(web, page, "secret");
			assertTrue(page.asNormalizedText().contains("Navigation"), page.asNormalizedText());
			assertEquals(List.of(), alerts);

			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='XDSViewer']");
			// Finds the field by its preset value XDS3 and overwrites it with the patient id.
			input(page, "XDS3").setValue("4711^^^&1.2.40.0.99.19&ISO");
			// The box prefilled with that default registry address is pointed at the test registry
			// instead.
			input(page, "http://localhost:8081/SpiritXDSRegistry/Reg1").setValue(ConsoleServices.registryUrl());
			click(web, page, "//div[@title='Search']");
			// open the patient's node (its [+] image), then its Document query
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='4711^^^&1.2.40.0.99.19&ISO']"
					+ "/ancestor::tr[1]/td[1]/*");
			// The Document node only exists once the patient node has been expanded, which is why
			// the expander click comes first.
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='Document']");
			assertTrue(page.asNormalizedText().contains("Entlassungsbrief (Approved)"), page.asNormalizedText());
			// the document itself, through Attach in the document frame
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='Entlassungsbrief (Approved)']");
			// If no frame loaded an Attach URL, shown stays null and the assertion below fails; if
			// several did, the last one wins.
			String shown = null;
			for (org.htmlunit.WebWindow w : page.getFrames())
				if (w.getEnclosedPage().getUrl().toString().contains("/Attach?"))
					shown = w.getEnclosedPage().getWebResponse().getContentAsString();
			assertEquals("Brief\n", shown);
		}
	}

	@Test
	void createDocumentSendsTheFormToTheRepository() throws Exception {
		// Temporary upload file; its name and content are arbitrary, and only its presence in the
		// form matters.
		java.nio.file.Path file = java.nio.file.Files.createTempFile("note", ".txt");
		java.nio.file.Files.writeString(file, "Notiz\n");
		try (WebClient web = new WebClient(BrowserVersion.FIREFOX)) {
			HtmlPage page = open(web);
			login(web, page, "secret");
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='XDSViewer']");
			click(web, page, "//div[@title='Create Document']");
			// Create Document opens the form in a frame whose path ends in applet.html; get()
			// throws if no such frame was loaded.
			HtmlPage form = (HtmlPage) page.getFrames().stream().map(w -> w.getEnclosedPage())
					.filter(p -> p.getUrl().getPath().endsWith("/applet.html")).findFirst().get();
			// The value attributes are set directly rather than typed, since the form is submitted
			// as plain HTML.
			form.getElementByName("patientId").setAttribute("value", "4711^^^&1.2.40.0.99.22&ISO");
			form.getElementByName("title").setAttribute("value", "Notiz");
			((org.htmlunit.html.HtmlFileInput) form.getElementByName("file")).setFiles(file.toFile());
			// The submit click returns the response page that the repository's answer is rendered
			// into.
			HtmlPage answer = ((HtmlElement) form.getFirstByXPath("//input[@type='submit']")).click();
			String text = answer.getBody().asNormalizedText().trim();
			assertTrue(text.startsWith("Success"), text);
			// Greedy and dot-all, so it takes the token after the last "document unique id " up to
			// a comma; e.g. "Success: document unique id 1.2.3, stored" gives 1.2.3. Without a
			// match the whole text is left as is and the lookup below finds nothing.
			String uid = text.replaceAll("(?s).*document unique id (\\S+),.*", "$1");
			// Joins two external identifiers of the same registry object: the one holding the
			// returned unique id, and the one of the given scheme, whose value must be the
			// patientId sent in the form.
			assertEquals(List.of("4711^^^&1.2.40.0.99.22&ISO"), ConsoleServices.rows(false, "select p.value from externalidentifier u,"
					+ " externalidentifier p where u.value = ? and p.registryobject = u.registryobject"
					+ " and p.identificationscheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427'", uid));
		}
	}

	@Test
	void chartCountsThePatientsWithDocumentsCreatedInTheRange() throws Exception {
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("20", "1.2.40.0.99.20", "Befund\n"));
		// Counted from the database because documents from every earlier test are included; only
		// rows with d.id = d.lid count.
		String expected = ConsoleServices.rows(false, "select count(distinct x.value) from extrinsicobject d, externalidentifier x"
				+ " where x.registryobject = d.id and x.identificationscheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427'"
				+ " and d.id = d.lid").get(0);
		// Wide enough to include every document created in this century.
		assertChartCount(expected, "2000 January 01", "2099 December 31");
	}

	@Test
	void chartCountsTheDocumentsCreatedOnTheLastDayOfTheRange() throws Exception {
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("23", "1.2.40.0.99.23", "Befund\n"));
		// Same count, narrowed to documents whose creationTime slot starts with 20240105.
		String expected = ConsoleServices.rows(false, "select count(distinct x.value) from extrinsicobject d, externalidentifier x, slot t"
				+ " where x.registryobject = d.id and x.identificationscheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427'"
				+ " and d.id = d.lid and t.parent = d.id and t.name_ = 'creationTime' and t.value like '20240105%'").get(0);
		// Without at least one document created on that day the check below would pass trivially
		// with 0.
		assertNotEquals("0", expected);
		// From and to are the same day, so documents created during that day must fall inside a
		// range whose end is that day.
		assertChartCount(expected, "2024 January 05", "2024 January 05");
	}

	/** Runs the Pat. Calculation over the test registry from one date to another; it must show expected. */
	void assertChartCount(String expected, String from, String to) throws Exception {
		try (WebClient web = new WebClient(BrowserVersion.FIREFOX)) {
			HtmlPage page = open(web);
			login(web, page, "secret");
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='Pat. Calculation']");
			// The first two date boxes are taken as from and to, in page order.
			HtmlInput[] dates = page.getByXPath("//input[contains(@class,'gwt-DateBox')]").toArray(new HtmlInput[0]);
			dates[0].setValue(from);
			dates[1].setValue(to);
			// Ticks the input rendered just before the XDS Patient ID label.
			click(web, page, "//label[contains(.,'XDS Patient ID')]/preceding-sibling::input");
			select(web, page, "Datasource", "java:/XdsRegistryDS");
			select(web, page, "Database", ConsoleServices.jdbcUrl(false).replaceAll("^.*/(\\w+)\\?.*$", "$1"));
			click(web, page, "//button[text()='Start calculation']");
			// An extra pause after the wait inside click, for the calculation's result to arrive.
			web.waitForBackgroundJavaScript(3000);
			// The count sits in the first cell of the table row that holds the "Patient(s) found"
			// label; a missing row leaves result null and the test fails.
			HtmlElement result = page.getFirstByXPath("//div[contains(@class,'gwt-Label') and contains(.,'Patient(s) found')]/ancestor::tr[1]/td[1]/div");
			assertEquals(expected, result.asNormalizedText().trim(), page.asNormalizedText());
		}
	}

	/** Chooses the option of the drop-down list whose first (empty) choice reads name. */
	static void select(WebClient web, HtmlPage page, String name, String option) throws Exception {
		// The name is pasted into quotes in the XPath, so it must not contain an apostrophe.
		org.htmlunit.html.HtmlSelect s = page.getFirstByXPath("//select[option[1]='" + name + "']");
		// Selecting fires the list's change handling, which the following wait lets finish.
		s.setSelectedAttribute(s.getOptionByText(option), true);
		web.waitForBackgroundJavaScript(15000);
	}

	@Test
	void subscriptionPageListsTheStoredSubscriptionsOfTheChosenConsumer() throws Exception {
		// Writes two subscriptions straight into the registry database's ihesubs table, the same
		// one the console's datasource reads.
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(ConsoleServices.jdbcUrl(false));
				java.sql.PreparedStatement ps = c.prepareStatement("insert into ihesubs (subid,curl,adquery,stopdt,changeurl,"
						+ "sdatetime,subpol,patID) values (?,?,'','2099-09-20T00:00:00Z',"
						+ "'http://127.0.0.1:9/manager','20240101120000','ihe:FullDocumentEntry',?)")) {
			// Each subscription has its own consumer URL and patient domain, so each listed row
			// shows which one it came from.
			for (String n : new String[] { "21", "24" }) {
				ps.setString(1, "sub-" + n);
				ps.setString(2, "http://127.0.0.1:9/consumer" + n);
				ps.setString(3, "4711^^^&1.2.40.0.99." + n + "&ISO");
				ps.executeUpdate();
			}
		}
		try (WebClient web = new WebClient(BrowserVersion.FIREFOX)) {
			HtmlPage page = open(web);
			login(web, page, "secret");
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='XDSSubscribe']");
			click(web, page, "//div[@title='Refresh']");
			// Each row shows its patient id followed by its consumer URL.
			assertTrue(page.asNormalizedText().contains("4711^^^&1.2.40.0.99.21&ISO http://127.0.0.1:9/consumer21"),
					page.asNormalizedText());
			assertTrue(page.asNormalizedText().contains("4711^^^&1.2.40.0.99.24&ISO http://127.0.0.1:9/consumer24"));
			// the consumer chosen in the filter list stays the filter of the next refresh
			org.htmlunit.html.HtmlSelect filter = page.getFirstByXPath("//select[option='http://127.0.0.1:9/consumer24']");
			filter.setSelectedAttribute(filter.getOptionByText("http://127.0.0.1:9/consumer21"), true);
			web.waitForBackgroundJavaScript(15000);
			click(web, page, "//div[@title='Refresh']");
			assertTrue(page.asNormalizedText().contains("http://127.0.0.1:9/consumer21"), page.asNormalizedText());
			// After filtering on consumer21, consumer24's patient no longer appears.
			assertFalse(page.asNormalizedText().contains("4711^^^&1.2.40.0.99.24&ISO"), page.asNormalizedText());
		}
	}

	@Test
	void dropCreateShowsItsPopupForTheSelectedUrl() throws Exception {
		try (WebClient web = new WebClient(BrowserVersion.FIREFOX)) {
			HtmlPage page = open(web);
			login(web, page, "secret");
			click(web, page, "//div[contains(@class,'gwt-TreeItem') and normalize-space(.)='XDSConfig']");
			click(web, page, "//button[text()='Drop/Create']");
			// The popup is a text area whose text starts with the selected URL; it must exist and
			// be visible.
			org.htmlunit.html.HtmlTextArea text = page.getFirstByXPath("//textarea[starts-with(.,'Selected url:http://127.0.0.1:')]");
			assertTrue(text != null && text.isDisplayed(), page.asNormalizedText());
		}
	}
}
