package com.renbedex.bulkDownloadTool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renbedex.bulkDownloadTool.StubSupport;
import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.vo.AccountVo;
import com.renbedex.bulkDownloadTool.vo.AccountVo.CredentialType;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SenderServiceTest {
	private static HttpServer server;

	@BeforeClass
	public static void startStub() throws Exception {
		server = StubSupport.startStub(150);
	}

	@AfterClass
	public static void stopStub() {
		server.stop(0);
	}

	@Before
	public void reset() {
		StubSupport.resetUserData();
	}

	private void assertOlivia(AccountVo accountVo) throws Exception {
		SenderService.getInstance().loadAllSendersByLoginVo(accountVo);
		assertEquals("u-olivia", accountVo.getId());
		assertEquals("Olivia", accountVo.getFirstName());
		assertEquals("Owner", accountVo.getLastName());
		assertEquals("olivia@acme.test", accountVo.getEmail());
	}

	@Test
	public void signsInWithEachCredentialType() throws Exception {
		AccountVo byKey = new AccountVo();
		byKey.setApiKey("acme-olivia-key");
		assertOlivia(SenderService.getInstance().injectAccountVo(byKey));

		AccountVo byPassword = new AccountVo();
		byPassword.setCredentialType(CredentialType.CREDENTIAL);
		byPassword.setUsername("olivia@acme.test");
		byPassword.setPassword("olivia-pass");
		SenderService.getInstance().injectAccountVo(byPassword);
		assertEquals(CredentialType.API_KEY, byPassword.getCredentialType());
		assertEquals("acme-olivia-key", byPassword.getCredential());
		assertOlivia(byPassword);

		AccountVo byToken = new AccountVo();
		byToken.setCredentialType(CredentialType.API_TOKEN);
		byToken.setClient_id("acme-app");
		byToken.setClient_secret("acme-app-secret");
		SenderService.getInstance().injectAccountVo(byToken);
		assertEquals("acme-olivia-key", byToken.getCredential());
		assertOlivia(byToken);
	}

	@Test
	public void managerSeesEverySenderAcrossPagesAndRegularOnlyItself() throws Exception {
		StubSupport.signIn("acme-olivia-key");
		assertTrue(UserData.isManager);
		assertEquals(153, UserData.sendersCredential.size());
		assertTrue(UserData.sendersCredential.get("u-lucy").getIsLocked());
		assertEquals(1, UserData.downloadMode);

		AccountVo sam = StubSupport.signIn("acme-sam-key");
		assertFalse(UserData.isManager);
		assertEquals(1, UserData.sendersCredential.size());
		assertEquals(sam, UserData.sendersCredential.get("u-sam"));
	}

	@Test
	public void rolesAndPermissionsDecideManagerRights() throws Exception {
		AccountVo gina = StubSupport.signIn("globex-gina-key");
		assertTrue(UserData.isManager);
		assertEquals("Admin", gina.getRole());
		assertEquals(3, UserData.sendersCredential.size());

		// the two permissions come from two roles
		AccountVo mark = StubSupport.signIn("globex-mark-key");
		assertTrue(UserData.isManager);
		assertTrue(mark.getRole().equals("Auditor / Integrator") || mark.getRole().equals("Integrator / Auditor"));

		// type MANAGER is ignored under roles and permissions
		AccountVo rita = StubSupport.signIn("globex-rita-key");
		assertFalse(UserData.isManager);
		assertEquals("Sender", rita.getRole());
	}

	@Test
	public void moreThan1000SendersSwitchToMode2() throws Exception {
		HttpServer large = StubSupport.startStub(1000);
		try {
			StubSupport.signIn("acme-olivia-key");
			assertEquals(2, UserData.downloadMode);
			assertEquals(1003, UserData.sendersCredential.size());
		} finally {
			large.stop(0);
			UserData.setUrl("http://localhost:" + server.getAddress().getPort());
		}
	}

	@Test
	public void signInErrorsCarryTheReason() throws Exception {
		AccountVo wrongPassword = new AccountVo();
		wrongPassword.setCredentialType(CredentialType.CREDENTIAL);
		wrongPassword.setUsername("olivia@acme.test");
		wrongPassword.setPassword("nope");
		try {
			SenderService.getInstance().injectAccountVo(wrongPassword);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Credentials for email olivia@acme.test is not correct, please check again! Reason: HTTP 401: Invalid email or password", e.getMessage());
		}

		try {
			StubSupport.signIn("acme-lucy-key");
			fail();
		} catch (RuntimeException e) {
			assertEquals("This account has been locked!", e.getMessage());
		}

		try {
			StubSupport.signIn("no-such-key");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 401"));
		}
	}

	@Test
	public void aPageThatFailsEveryTryEndsTheSenderList() throws Exception {
		// a manager's server whose first page holds 100 senders and whose second page always fails
		final AtomicInteger secondPageTries = new AtomicInteger();
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			StringBuilder answer = new StringBuilder();
			int status = 200;
			if (exchange.getRequestURI().getPath().endsWith("/session")) {
				answer.append("{\"account\":{\"owner\":\"u-0\"},\"user\":{\"id\":\"u-0\",\"firstName\":\"M\",\"lastName\":\"M\",\"email\":\"m@x.test\",\"status\":\"ACTIVE\",\"type\":\"MANAGER\"}}");
			} else if (exchange.getRequestURI().getQuery().startsWith("from=1&")) {
				answer.append("{\"count\":150,\"results\":[");
				for (int i = 0; i < 100; i++) {
					answer.append(i == 0 ? "" : ",").append("{\"id\":\"u-").append(i).append("\",\"status\":\"ACTIVE\"}");
				}
				answer.append("]}");
			} else {
				secondPageTries.incrementAndGet();
				status = 500;
				answer.append("{\"message\":\"unavailable\"}");
			}
			byte[] body = answer.toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		UserData.setUrl("http://localhost:" + failing.getAddress().getPort());
		final List<Map<String, AccountVo>> loaded = new ArrayList<Map<String, AccountVo>>();
		Thread load = new Thread(() -> {
			try {
				loaded.add(SenderService.getInstance().loadAllSendersByLoginVo(new AccountVo()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		load.setDaemon(true);
		load.start();
		load.join(10000);
		failing.stop(0);
		UserData.setUrl("http://localhost:" + server.getAddress().getPort());
		assertEquals("the sign-in ends", 1, loaded.size());
		assertEquals(100, loaded.get(0).size());
		assertEquals(3, secondPageTries.get());
	}
}
