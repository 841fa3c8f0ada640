/*
 * Talks to a REST API through RestService to sign accounts in and find the senders they may act
 * for. injectAccountVo turns the chosen credential type into a working credential on an AccountVo;
 * loadAllSendersByLoginVo then uses that account to read its session, decide whether it acts as a
 * manager and page through the account's senders. senderCompletionReport renders the per-sender
 * counts stored in UserData.sendersCredential as HTML. All of these rely on UserData.apiUrl and
 * baseUrl being set first, and they share state through UserData fields such as ownerId,
 * roles_and_permission, isManager and downloadMode.
 */
package com.renbedex.bulkDownloadTool.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.vo.AccountVo;
import com.renbedex.bulkDownloadTool.vo.AccountVo.CredentialType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SenderService {

	private static SenderService senderService;

	private SenderService() {

	}

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static SenderService getInstance() {
		return senderService == null ? senderService = new SenderService() : senderService;
	}

	/**
	 * Retrieve login user session and resolve the senders visible to the login
	 * user: all account senders for a manager, otherwise only the login user
	 * 
	 * @param loginUserVo
	 * @return senders keyed by sender id
	 * @throws IOException
	 * @throws JSONException
	 */
	public Map<String, AccountVo> loadAllSendersByLoginVo(AccountVo loginUserVo) throws IOException, JSONException {

		// get user session
		JSONObject jo = RestService.getInstance().doGet(UserData.apiUrl + "/session", loginUserVo);
		String userId;
		String status;
		String type;
		// A missing object or field makes one of these reads throw, which becomes a
		// RuntimeException with a fixed message. The login VO is updated only after every field
		// has been read.
		try {
			String owner = jo.getJSONObject("account").getString("owner");
			userId = jo.getJSONObject("user").getString("id");
			String firstName = jo.getJSONObject("user").getString("firstName");
			String lastName = jo.getJSONObject("user").getString("lastName");
			String email = jo.getJSONObject("user").getString("email");
			status = jo.getJSONObject("user").getString("status");
			type = jo.getJSONObject("user").getString("type");

			UserData.ownerId = owner;
			loginUserVo.setId(userId);
			loginUserVo.setEmail(email);
			loginUserVo.setFirstName(firstName);
			loginUserVo.setLastName(lastName);

		} catch (Exception e) {
			throw new RuntimeException("Fail to retrieve login user session! (GET /api/session)");
		}

		// A locked login stops the load before any role or sender lookup.
		if (status.equalsIgnoreCase("LOCKED")) {
			throw new RuntimeException("This account has been locked!");
		}
		
		// If the features object or flag is absent, roles_and_permission keeps its previous value,
		// which starts as false.
		try {
		  UserData.roles_and_permission = jo.getJSONObject("features").getBoolean("rolesAndPermissions");
		} catch (Exception e) {
			
		}
		
		// With the roles flag off, type MANAGER means manager and any other type keeps its value
		// and means non-manager. With the flag on, type becomes the role names and manager status
		// depends on the permissions those roles grant.
		boolean isManager = false;
		if (type.equalsIgnoreCase("MANAGER") && !UserData.roles_and_permission) {
			isManager = true;
		}else if(UserData.roles_and_permission) {
			Map<String, List<String>> senderRoles = getSenderRoles(userId, loginUserVo);
			
			// Role names come from a HashMap key set, so the order in a label such as "Admin /
			// Sender" is not fixed.
			type = String.join(" / ", senderRoles.keySet());
			isManager = isManager(senderRoles);
		}
		loginUserVo.setRole(type);
		
		// senderCompletionReport reads this flag to decide whether to show usage figures.
		UserData.isManager = isManager;
		System.out.println("isManager: " + isManager);

		// get all the senders
		Map<String, AccountVo> senderVos = new HashMap<String, AccountVo>();

		// Pages are 1-based and inclusive, 100 per request: 1-100, then 101-200. The loop ends
		// when a page returns fewer than 100 results, or fails all three of its tries. Index only
		// advances after a success.
		if (isManager) {
			int index = 1;
			int resultNumber = 0;
			do {
				resultNumber = 0;
				int retry = 3;
				while (retry-- > 0) {
					try {
						JSONObject sendersPage = RestService.getInstance()
										.doGet(UserData.apiUrl + "/account/senders?from=" + index + "&to=" + (index + 99), loginUserVo);
						JSONArray results = sendersPage.getJSONArray("results");
						resultNumber = results.size();
						
						
						// Checked only while in mode 1, so the switch happens at most once; for
						// example, a count of 1200 moves the download mode to 2.
						if(UserData.downloadMode == 1) {
							int count = sendersPage.getIntValue("count");
							if(count > 1000 ) {
								UserData.downloadMode = 2;
							}
						}

						for (int i = 0; i < results.size(); i++) {

							JSONObject curSender = results.getJSONObject(i);
							String senderId = curSender.getString("id");
							try {
								AccountVo senderVo = new AccountVo();
								// Unlike the login status check, this comparison is
								// case-sensitive; an entry without a status throws here and is
								// skipped by the inner catch.
								if (curSender.getString("status").equals("LOCKED")) {
									senderVo.setIsLocked(true);
								}
								senderVo.setId(senderId);
								senderVo.setFirstName(curSender.getString("firstName"));
								senderVo.setLastName(curSender.getString("lastName"));
								senderVo.setEmail(curSender.getString("email"));

								// Every sender gets the login user's credential and type, so later
								// calls made for a sender authenticate as the login user.
								senderVo.setCredential(loginUserVo.getCredential());
								senderVo.setCredentialType(loginUserVo.getCredentialType());

								// A sender id that appears again overwrites the earlier entry.
								senderVos.put(senderId, senderVo);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						// The break leaves the retry loop only after a successful page; a failure
						// in the request or page parsing retries the same range.
						index += 100;
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} while (resultNumber == 100);

		}else {
			// A non-manager sees only itself, stored under its own id as the same login VO object.
			senderVos.put(userId, loginUserVo);
		}

		return senderVos;

	}
	
	/**
	 * Permissions are pooled across all roles: roles Admin with sender_admin.api_access and Sender
	 * with transaction.access_other_users_transactions together give true. A null or empty map
	 * gives false.
	 */
	private boolean isManager(Map<String, List<String>> senderRoles) {
		boolean api_access = false;
		boolean access_other_users_transactions = false;
		
		if(senderRoles!= null && senderRoles.size() > 0) {
			for(Entry<String, List<String>> entry : senderRoles.entrySet()) {
				List<String> permissions = entry.getValue();
				if(permissions != null && permissions.size()>0) {
					if(permissions.contains("sender_admin.api_access")) {
						api_access = true;
					}
					if(permissions.contains("transaction.access_other_users_transactions")) {
						access_other_users_transactions = true;
					}
				}
			}
		}
		return api_access && access_other_users_transactions;
	}

	/**
	 * Resolve the credential of the account according to its credential type,
	 * retrieving a session token or access token and then an api key where
	 * possible
	 * 
	 * @param accountVo
	 * @return the same account with its credential set
	 * @throws IOException
	 * @throws JSONException
	 */
	public AccountVo injectAccountVo(AccountVo accountVo) throws IOException, JSONException {

		// Only API_KEY, CREDENTIAL and API_TOKEN are handled; any other type, including null, ends
		// in the RuntimeException below.
		if (accountVo.getCredentialType() == CredentialType.API_KEY) {

			// api key
			accountVo.setCredential(accountVo.getApiKey());

		} else if (accountVo.getCredentialType() == CredentialType.CREDENTIAL) {
			// credential
			try {
				// JSON.toJSONString quotes and escapes each value, so the body stays valid JSON
				// whatever characters the username or password contain.
				String json = String.format("{\"email\":%1$s,\"password\":%2$s}", JSON.toJSONString(accountVo.getUsername()), JSON.toJSONString(accountVo.getPassword()));
				JSONObject jo = RestService.getInstance().doPost(UserData.baseUrl + "/auth", accountVo, json);

				String sessionToken = jo.getString("sessionToken");
				accountVo.setCredential(sessionToken);

				// retrieve apikey begin
				try {
					JSONObject jo2 = RestService.getInstance().doGet(UserData.apiUrl + "/session/apiKey", accountVo);

					String apiKey = jo2.getString("apiKey");

					accountVo.setCredential(apiKey);
					accountVo.setApiKey(apiKey);
					accountVo.setCredentialType(CredentialType.API_KEY);
				} catch (Exception e) {
					UserData.info("Fail to get API Key for email: " + accountVo.getUsername());
				}

				// validate apikey
				try {
					// This check runs whether or not an API key was obtained; if it fails, the
					// account falls back to the session token as a CREDENTIAL login.
					RestService.getInstance().doGet(UserData.apiUrl + "/session", accountVo);

				} catch (Exception e) {
					UserData.info("Failed to use api key!");
					accountVo.setCredential(sessionToken);
					accountVo.setApiKey(null);
					accountVo.setCredentialType(CredentialType.CREDENTIAL);
				}

			} catch (Exception e) {
				// Any failure in this branch that is not caught above, including the /auth call
				// itself, is reported as a credential error that names the username.
				throw new RuntimeException("Credentials for email " + accountVo.getUsername() + " is not correct, please check again! Reason: " + e.getMessage());
			}

		} else if (accountVo.getCredentialType() == CredentialType.API_TOKEN) {
			// API token
			String json = String.format("{\"clientId\":%1$s,\"secret\":%2$s,\"type\":\"OWNER\"}", JSON.toJSONString(accountVo.getClient_id()), JSON.toJSONString(accountVo.getClient_secret()));
			// This path has no fallback: a failure in the token or API key request propagates to
			// the caller.
			JSONObject jo2 = RestService.getInstance().doPost(UserData.baseUrl + "/apitoken/clientApp/accessToken", accountVo, json);
			String accessToken = jo2.getString("accessToken");
			accountVo.setCredential(accessToken);

			// retrieve ApiKey
			JSONObject jo3 = RestService.getInstance().doGet(UserData.apiUrl + "/session/apiKey", accountVo);
			String apiKey = jo3.getString("apiKey");
			accountVo.setApiKey(apiKey);
			accountVo.setCredential(apiKey);
			accountVo.setCredentialType(CredentialType.API_KEY);

		} else {
			throw new RuntimeException("Please choose a credential type!");
		}

		return accountVo;
	}

	
	private Map<String, List<String>> getSenderRoles(String senderId,AccountVo adminVo) {
		// Double-brace initialization builds an anonymous HashMap subclass that maps the default
		// role keys to display names; any other role name is kept as returned.
		Map<String, String> defaultRoleMap = new HashMap<String, String>() {
			{
				put("esl.account.account_role.default_role.owner.name", "Admin");
				put("esl.account.account_role.default_role.manager.name", "Manager");
				put("esl.account.account_role.default_role.member.name", "Sender");
			}
		};
		

		// <role_name, permissions>
		Map<String, List<String>> senderRoles = new HashMap<String, List<String>>();
		
		try {
			JSONArray senderRoleArray = RestService.getInstance()
					.doGetArray(UserData.apiUrl + "/account/senders/"+ senderId + "/roles",adminVo);

			// Handles two entry shapes: an entry holding an accountRoles array, each element of
			// which is a role, or an entry that is itself a role with a name and permissions.
			for (int i = 0; i < senderRoleArray.size(); i++) {
				JSONObject roleJSON = senderRoleArray.getJSONObject(i);
				if (roleJSON.containsKey("accountRoles")) {
					JSONArray accountRoles = roleJSON.getJSONArray("accountRoles");
					for (int j = 0; j < accountRoles.size(); j++) {
						JSONObject accountRole = accountRoles.getJSONObject(j);
						String roleName = accountRole.getString("name");
						if (defaultRoleMap.containsKey(roleName)) {
							roleName = defaultRoleMap.get(roleName);
						}
						try {
							
							JSONArray jsonArray = accountRole.getJSONArray("permissions");
							List<String> permissions = new ArrayList<String>();
							for(int k=0; k < jsonArray.size(); k++) {
								permissions.add(jsonArray.getString(k));
							}
							
							// If two entries share a role name, the later permissions replace the
							// earlier ones.
							senderRoles.put(roleName, permissions);
						} catch (Exception e) {
							e.printStackTrace();
							// A role whose permissions cannot be read is still recorded with an
							// empty list, so it appears in the role label but grants nothing.
							senderRoles.put(roleName, new ArrayList<String>());
						}
						
					}
				} else {
					String roleName = roleJSON.getString("name");
					if (defaultRoleMap.containsKey(roleName)) {
						roleName = defaultRoleMap.get(roleName);
					}
					
					try {
						JSONArray jsonArray = roleJSON.getJSONArray("permissions");
						List<String> permissions = new ArrayList<String>();
						for(int k=0; k < jsonArray.size(); k++) {
							permissions.add(jsonArray.getString(k));
						}
						
						senderRoles.put(roleName, permissions);
					} catch (Exception e) {
						e.printStackTrace();
						senderRoles.put(roleName, new ArrayList<String>());
					}
				}

			}
		} catch (Exception e) {
			// If the request fails, the map returned is empty, so the caller's type becomes an
			// empty string and isManager is false.
			e.printStackTrace();
		}	

		
		return senderRoles;	
				

	}

	/**
	 * Builds one paragraph per entry in UserData.sendersCredential, in HashMap order, with bundle
	 * labels. For managers each count is followed by its usage figure, so 3 completed with usage
	 * 10 shows as "3 / 10".
	 */
	public String senderCompletionReport() {

		StringBuilder sb = new StringBuilder(500);

		sb.append("<html>");

		Set<Entry<String, AccountVo>> entrySet = UserData.sendersCredential.entrySet();

		for (Entry<String, AccountVo> entry : entrySet) {
			AccountVo senderVo = entry.getValue();
			sb.append("<p>");
			sb.append(UserData.mybundle.getString("sender_id")).append(": ").append(senderVo.getId());
			sb.append(";&nbsp;&nbsp;&nbsp;&nbsp;");
			sb.append(UserData.mybundle.getString("email")).append(": ").append(senderVo.getEmail());
			sb.append("<br>");

			sb.append(UserData.mybundle.getString("completed_packages")).append(": ").append(senderVo.getNumOfCompleted());
			if (UserData.isManager) {
				sb.append(" / ").append(senderVo.getUsageCompleted());
			}
			sb.append(";&nbsp;&nbsp;&nbsp;").append(UserData.mybundle.getString("sent_packages")).append(": ").append(senderVo.getNumOfSent());
			if (UserData.isManager) {
				sb.append(" / ").append(senderVo.getUsageSent());
			}
			
			sb.append(";&nbsp;&nbsp;&nbsp;").append(UserData.mybundle.getString("draft_packages")).append(": ").append(senderVo.getNumOfDrafts());
			if (UserData.isManager) {
				sb.append(" / ").append(senderVo.getUsageDrafts());
			}
			sb.append(";&nbsp;&nbsp;&nbsp;").append(UserData.mybundle.getString("archived_packages")).append(": ").append(senderVo.getNumOfArchived());
			if (UserData.isManager) {
				sb.append(" / ").append(senderVo.getUsageArchived());
			}
			sb.append(";&nbsp;&nbsp;&nbsp;").append(UserData.mybundle.getString("trashed_packages")).append(": ").append(senderVo.getNumOfTrashed());
			if (UserData.isManager) {
				sb.append(" / ").append(senderVo.getUsageTrashed());
			}
			
			// Each paragraph ends with a separator and a line break before the next sender.
			sb.append(";</p><br>");

		}

		sb.append("</html>");

		System.out.println(sb.toString());
		return sb.toString();

	}

}
