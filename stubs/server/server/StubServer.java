/*
 * Stand-in for the cabinet's data server (authentication, data, upload/download, registration, insurer
 * and version services), written from what the app sends and parses. State is in memory; tests set it up
 * and read it back through the public Java API. main() starts it alone with the reference tables of
 * reference.json. BuildAmcData reads the scanned attestation as fields "KEY=value" separated by ';':
 * AMC the insurer's code, ADH the membership number, ASS the insured identification
 * (e.g. "ATT;AMC=88888888;ADH=4455;ASS=0123"); the insurer's data comes from addInsurer.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {
	public static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("ddMMyyyyHHmm");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
	static final String COOKIE = "StubSession";
	static final int[] TOOLS = {1, 2, 3, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15};
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final AtomicLong COUNTER = new AtomicLong();

	/** An account. Only a test's own code grants the paid level: loginType 0/3, patients, gedReady, enabledTools. */
	public static class Account {
		public final String login;
		public String password;
		public int loginType;
		public boolean validated, patients, gedReady;
		/** Sent as DisableUpdateCustomerObservationFeature: the app then keeps observations read-only. */
		public boolean observationLocked;
		/** ";"-separated tool ids (eInfoSoinItemType) the account may use; the others are sent as DisableTools. */
		public String enabledTools = "";
		/** Cabinet ids, the first being the default one. */
		public final List<String> cabinets = new ArrayList<>();
		/** The nurse (key) this user is in each cabinet, answered by LogToCabinet. */
		public final Map<String, String> nurseByCabinet = new HashMap<>();
		/** What register.aspx received, password left out. */
		public final Map<String, String> registration = new HashMap<>();
		final String sessionId = UUID.randomUUID().toString();

		Account(String login, String password, int loginType, boolean validated) {
			this.login = login;
			this.password = password;
			this.loginType = loginType;
			this.validated = validated;
		}
	}

	/** A cabinet and its data. Rows are held as the JSON the app reads (Person keys Key, Name, Address1...). */
	public static class Cabinet {
		public final String id, name;
		public final List<JsonObject> nurses = new ArrayList<>(), localities = new ArrayList<>();
		public final Map<String, JsonObject> customers = new LinkedHashMap<>(), prescribers = new LinkedHashMap<>(),
				treatments = new LinkedHashMap<>();
		public final Map<String, String> treatmentCustomer = new HashMap<>(), nomenclatures = new LinkedHashMap<>();
		public final Map<String, Appointment> appointments = new LinkedHashMap<>();
		public final Map<String, Document> documents = new LinkedHashMap<>();

		Cabinet(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public JsonObject addNurse(String key, String name, String firstName, String color) {
			JsonObject n = obj("Key", key, "Name", name, "FirstName", firstName, "AgendaColor", color);
			nurses.add(n);
			return n;
		}

		public JsonObject addLocality(String key, String city, String zipCode) {
			JsonObject l = obj("Key", key, "City", city, "ZipCode", zipCode);
			for (String k : new String[]{"KMP", "KMM", "KMS", "KMT"})
				l.addProperty(k, 0);
			localities.add(l);
			return l;
		}

		public JsonObject addCustomer(String key, String name, String firstName) {
			JsonObject c = obj("Key", key, "Name", name, "FirstName", firstName, "TimeStamp", newStamp());
			customers.put(key, c);
			return c;
		}

		public JsonObject addPrescriber(String key, String name) {
			JsonObject p = obj("Key", key, "Name", name);
			prescribers.put(key, p);
			return p;
		}

		public JsonObject addTreatment(String key, String customerKey, String prescriberKey) {
			JsonObject t = obj("Key", key, "PrescripteurKey", prescriberKey);
			t.add("Soins", new JsonArray());
			treatments.put(key, t);
			treatmentCustomer.put(key, customerKey);
			return t;
		}

		public void addNomenclature(String name, String libelle) {
			nomenclatures.put(name, libelle);
		}

		public Appointment addAppointment(String key, String customerKey, LocalDateTime dateTime, String nurseId) {
			Appointment a = new Appointment(key, customerKey, dateTime);
			a.nurseId = nurseId;
			appointments.put(key, a);
			return a;
		}
	}

	public static class Appointment {
		public final String key, customerKey;
		public LocalDateTime dateTime, nextVisit;
		public String nurseId;
		/** The mark stored by SyncAgenda.aspx. */
		public boolean hidden;
		public final List<Act> acts = new ArrayList<>();

		Appointment(String key, String customerKey, LocalDateTime dateTime) {
			this.key = key;
			this.customerKey = customerKey;
			this.dateTime = dateTime;
		}

		public Act addAct(String treatmentId, String name, String cle, double quotation) {
			Act a = new Act();
			a.treatmentId = treatmentId;
			a.name = name;
			a.cle = cle;
			a.quotation = quotation;
			acts.add(a);
			return a;
		}
	}

	public static class Act {
		public final String id = UUID.randomUUID().toString();
		public String name, cle, treatmentId;
		public int quantity = 1, flags;
		/** eActeState: 0 created, 1 done, 2 invoiced, 3 invoiced done; set by SyncActs. */
		public int rtcState;
		public double quotation, toCashIn;
		public LocalDateTime nextExecution;
	}

	/** A finalized document (UploadData). date is ddMMyyyyHHmm. */
	public static class Document {
		public String id, description, extension, linkId, clientId, date;
		public int type, prescriptionType;
		public byte[] bytes;
	}

	static class Session {
		final Account account;
		String cabinetId, nurseKey;

		Session(Account account) {
			this.account = account;
		}
	}

	record Reply(int status, String type, byte[] body, String cookie) {
	}

	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<String, Cabinet> cabinets = new LinkedHashMap<>();
	/** BuildAmcData table: insurer code (AMC of the scanned text) -> the insurer's data answered. */
	public final Map<String, JsonObject> insurers = new LinkedHashMap<>();
	/** Reference tables: Tarifs, Ansm, DispMedic, Rss, Versions. */
	public final Map<String, List<JsonObject>> reference = new HashMap<>();
	public final List<String> errorLog = new ArrayList<>();
	public final List<Map<String, String>> referrals = new ArrayList<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, byte[]> pending = new HashMap<>();
	private HttpServer http;
	private ExecutorService executor;

	public static StubServer start() throws IOException {
		return start(0);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The server root the app appends v<serverVersion>/..., Version/, Registration/ and Amc/ to. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public synchronized Account addAccount(String login, String password, int loginType, boolean validated) {
		Account a = new Account(login, password, loginType, validated);
		accounts.put(login.toLowerCase(), a);
		return a;
	}

	/** Creates the cabinet if needed and adds it to the account's cabinets. */
	public synchronized Cabinet addCabinet(Account account, String id, String name) {
		Cabinet c = cabinets.computeIfAbsent(id, k -> new Cabinet(id, name));
		if (!account.cabinets.contains(id))
			account.cabinets.add(id);
		return c;
	}

	public synchronized JsonObject addInsurer(String code, String name) {
		JsonObject data = obj("AmcCode", code);
		data.addProperty("ManagementType", 1);
		data.add("Amc", obj("Name", name));
		insurers.put(code, data);
		return data;
	}

	public synchronized void addReference(String table, JsonObject row) {
		reference.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
	}

	/** Reads {"Table":[rows],...}; members that are not arrays are skipped. */
	public synchronized void loadReference(Reader reader) {
		for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
			if (e.getValue().isJsonArray())
				for (JsonElement row : e.getValue().getAsJsonArray())
					addReference(e.getKey(), row.getAsJsonObject());
	}

	/** Ends every open session, as the server does after its idle timeout: later calls get LOGIN_REQUIRED. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	/** The cabinet each open session of the account works in; null once ChangeCabinet left it. */
	public synchronized List<String> sessionCabinets(Account account) {
		List<String> out = new ArrayList<>();
		for (Session s : sessions.values())
			if (s.account == account)
				out.add(s.cabinetId);
		return out;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				r = route(path.substring(path.lastIndexOf('/') + 1), query(ex.getRequestURI().getRawQuery()), body,
						session(ex.getRequestHeaders().get("Cookie")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = wrap(result(3));
			r = new Reply(500, r.type(), r.body(), null);
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		if (r.cookie() != null)
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.cookie() + "; Path=/");
		ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
		ex.getResponseBody().write(r.body());
		ex.close();
	}

	private Reply route(String method, Map<String, String> q, byte[] body, Session s) throws Exception {
		switch (method) {
			case "GetVersionValidity": return wrap(versionValidity(q.get("_version")));
			case "Login": return login(q);
			case "register.aspx": return text(register(q));
			case "password_lost.aspx": return text(passwordLost(q.get("_email")));
			case "BuildAmcData": return wrap(amcData(q.get("_qrCode")));
			case "LogError":
				errorLog.add(b64(q.get("_b64Context")) + "\n" + b64(q.get("_b64Error")));
				return wrap(result(0));
		}
		if (s == null)
			return method.equals("Upload.aspx") ? json(result(2)) : wrap(result(2));
		Cabinet c = cabinets.get(s.cabinetId != null ? s.cabinetId
				: s.account.cabinets.isEmpty() ? null : s.account.cabinets.get(0));
		switch (method) {
			case "LogToCabinet": return wrap(logToCabinet(s, q.get("cabinetId")));
			case "ChangeCabinet":
				s.cabinetId = null;
				s.nurseKey = null;
				return wrap(result(0));
		}
		if (c == null)
			return wrap(result(3));
		switch (method) {
			case "GetLocalities": return wrap(list("Localities", c.localities));
			case "GetCustomers": return wrap(customers(c, q));
			case "SyncCustomer": return wrap(syncCustomer(c, q));
			case "UpdateCustomerObservation": return wrap(updateObservation(c, q));
			case "GetTreatments": return wrap(treatments(c, q.get("_customerId")));
			case "GetExistingDatas": return wrap(existingDatas(c, q.get("_owner"), q.get("_id")));
			case "GetPrescripteurs": return wrap(prescribers(c, q));
			case "GetTarifs":
				List<JsonObject> tarifs = new ArrayList<>(table("Tarifs"));
				tarifs.sort(Comparator.comparing(t -> String.valueOf(str(t, "Group"))));
				return wrap(list("Tarifs", tarifs));
			case "GetAnsm": return wrap(list("Items", table("Ansm")));
			case "GetDispMedic": return wrap(list("Items", table("DispMedic")));
			case "GetRss": return wrap(list("Items", table("Rss")));
			case "Sponsorship":
				Map<String, String> referral = new TreeMap<>(q);
				referral.put("account", s.account.login);
				referrals.add(referral);
				return wrap(result(0));
			case "GetAgenda":
				LocalDate day = LocalDate.parse(q.get("_date"), DAY);
				return wrap(agenda(c, a -> a.dateTime != null && a.dateTime.toLocalDate().equals(day)));
			case "GetCustomerAgenda":
				LocalDateTime now = LocalDateTime.now();
				return wrap(agenda(c, a -> Objects.equals(a.customerKey, q.get("_customerId")) && a.dateTime != null && !a.dateTime.isBefore(now)));
			case "SyncAgenda.aspx": return wrap(syncAgenda(c, q, body));
			case "SyncActs": return wrap(syncActs(c, s, q, body));
			case "GetDataStatus":
				JsonObject st = result(0);
				byte[] p = pending.get(q.get("_id"));
				st.addProperty("Offset", p == null ? 0 : p.length);
				st.addProperty("IsComplete", p == null && c.documents.containsKey(q.get("_id")));
				return wrap(st);
			case "Upload.aspx": return json(upload(q, body));
			case "UploadData": return wrap(uploadData(c, q));
			case "Download.aspx":
				Document d = c.documents.get(q.get("_id"));
				if (d == null)
					return new Reply(404, "application/octet-stream", new byte[0], null);
				return new Reply(200, ".png".equalsIgnoreCase(d.extension) ? "image/png" : "image/jpeg", d.bytes, null);
		}
		Reply unknown = wrap(result(3));
		return new Reply(404, unknown.type(), unknown.body(), null);
	}

	private JsonObject versionValidity(String version) {
		JsonObject r = result(0);
		int validity = 0;
		// A row says: every version up to Version has Validity (1 end of life, 2 refused); the most severe applies.
		if (version != null && version.matches("\\d+(\\.\\d+)*"))
			for (JsonObject row : table("Versions"))
				if (compareVersions(version, str(row, "Version")) <= 0 && row.get("Validity").getAsInt() > validity) {
					validity = row.get("Validity").getAsInt();
					r.addProperty("Message", str(row, "Message"));
					r.addProperty("AndroideLink", str(row, "AndroideLink"));
				}
		r.addProperty("Validity", validity);
		return r;
	}

	private Reply login(Map<String, String> q) {
		Account a = q.get("_login") == null ? null : accounts.get(q.get("_login").toLowerCase());
		if (a == null || !a.password.equals(q.get("_password")))
			return wrap(result(2));
		if (!a.validated)
			return wrap(result(5));
		Session s = new Session(a);
		String cookie = UUID.randomUUID().toString();
		sessions.put(cookie, s);
		JsonObject r = result(0);
		r.addProperty("SessionId", a.sessionId);
		r.addProperty("LoginType", a.loginType);
		JsonArray cabs = new JsonArray();
		for (String id : a.cabinets)
			cabs.add(obj("Id", id, "Name", cabinets.get(id).name));
		r.add("Cabinets", cabs);
		if (!a.cabinets.isEmpty()) {
			Cabinet def = cabinets.get(a.cabinets.get(0));
			s.cabinetId = def.id;
			r.addProperty("DefaultCabinetId", def.id);
			r.addProperty("CustomerCount", def.customers.size());
			r.addProperty("PrescripteurCount", def.prescribers.size());
		}
		r.addProperty("IsGedReady", a.gedReady);
		if (!a.patients)
			r.addProperty("CustomersFeatureMessage", "La gestion des patients n'est pas comprise dans votre abonnement.");
		if (a.observationLocked)
			r.addProperty("DisableUpdateCustomerObservationFeature", true);
		StringJoiner disabled = new StringJoiner(";");
		List<String> enabled = Arrays.asList(a.enabledTools.split(";"));
		for (int t : TOOLS)
			if (!enabled.contains(String.valueOf(t)))
				disabled.add(String.valueOf(t));
		if (disabled.length() > 0)
			r.addProperty("DisableTools", disabled.toString());
		JsonObject d = new JsonObject();
		d.add("d", r);
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(d).getBytes(StandardCharsets.UTF_8), cookie);
	}

	private String register(Map<String, String> q) {
		String email = q.get("_email") == null ? "" : q.get("_email").trim();
		if (!email.contains("@") || q.get("_password") == null || q.get("_password").isEmpty())
			return "2";
		if (accounts.containsKey(email.toLowerCase()))
			return "3";
		Account a = addAccount(email, q.get("_password"), 1, false);
		a.registration.putAll(q);
		a.registration.remove("_password");
		addCabinet(a, "CAB" + COUNTER.incrementAndGet(), "Cabinet " + (q.get("_name") == null ? email : q.get("_name")));
		return "1";
	}

	private String passwordLost(String email) {
		if (email == null || email.trim().isEmpty())
			return "2";
		Account a = accounts.get(email.trim().toLowerCase());
		return a == null ? "3" : a.loginType == 0 ? "4" : "1";
	}

	private JsonObject amcData(String text) {
		Map<String, String> card = new HashMap<>();
		for (String field : String.valueOf(text).split(";"))
			if (field.contains("="))
				card.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
		JsonObject insurer = insurers.get(card.get("AMC"));
		JsonObject r = new JsonObject();
		r.addProperty("IsSuccess", insurer != null);
		if (insurer == null) {
			r.addProperty("Error", "Organisme complémentaire inconnu");
			return r;
		}
		JsonObject data = insurer.deepCopy();
		data.addProperty("MembershipNumber", card.get("ADH"));
		data.addProperty("AssuredIdentification", card.get("ASS"));
		data.addProperty("DataMatrix", text);
		r.add("Data", data);
		return r;
	}

	private JsonObject logToCabinet(Session s, String cabinetId) {
		if (!s.account.cabinets.contains(cabinetId))
			return result(3);
		s.cabinetId = cabinetId;
		s.nurseKey = s.account.nurseByCabinet.get(cabinetId);
		JsonObject r = result(0);
		for (JsonObject n : cabinets.get(cabinetId).nurses)
			if (str(n, "Key").equals(s.nurseKey)) {
				r.addProperty("HpAssociatedId", s.nurseKey);
				r.addProperty("HpAssociatedFirstName", str(n, "FirstName"));
				r.addProperty("HpAssociatedLastName", str(n, "Name"));
				r.addProperty("HpAssociatedColor", str(n, "AgendaColor"));
			}
		return r;
	}

	private JsonObject customers(Cabinet c, Map<String, String> q) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject cu : c.customers.values()) {
			if (!matches(cu, q.get("_name"), false, "Name") || !matches(cu, q.get("_firstName"), false, "FirstName")
					|| !matches(cu, q.get("_city"), false, "City") || !matches(cu, q.get("_address"), false, "Address1", "Address2")
					|| !matches(cu, q.get("_phone"), true, "Phone", "Gsm"))
				continue;
			JsonObject copy = cu.deepCopy();
			if (!"true".equals(q.get("_withMutuelles"))) {
				copy.remove("VitalMutuelle");
				copy.remove("AttestationMutuelle");
			}
			out.add(copy);
		}
		out.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "Name")).toUpperCase())
				.thenComparing(o -> String.valueOf(str(o, "FirstName")).toUpperCase()));
		return list("Customers", out);
	}

	private JsonObject syncCustomer(Cabinet c, Map<String, String> q) {
		JsonObject sent = JsonParser.parseString(b64(q.get("_customer"))).getAsJsonObject();
		String key = str(sent, "Key");
		JsonObject old = key == null ? null : c.customers.get(key);
		JsonObject r = result(0);
		if (key != null && old == null) {
			r.addProperty("QueryResult", 2);
			return r;
		}
		if (old != null && sent.has("TimeStamp") && !str(sent, "TimeStamp").equals(str(old, "TimeStamp"))) {
			r.addProperty("QueryResult", 3);
			r.add("ServerObject", old.deepCopy());
			r.addProperty("TimeStamp", str(old, "TimeStamp"));
			return r;
		}
		if (q.get("_locality") != null && !q.get("_locality").isEmpty()) {
			JsonObject loc = JsonParser.parseString(b64(q.get("_locality"))).getAsJsonObject();
			String locKey = "L" + COUNTER.incrementAndGet();
			loc.addProperty("Key", locKey);
			c.localities.add(loc);
			sent.addProperty("LocalityKey", locKey);
			r.addProperty("LocKey", locKey);
		}
		if (key == null)
			key = "C" + COUNTER.incrementAndGet();
		sent.addProperty("Key", key);
		// The app does not send the mutuelle names: keep the stored one, or take the insurer's. A patient
		// sent without a mutuelle (not loaded by its search) keeps the stored one.
		for (String m : new String[]{"VitalMutuelle", "AttestationMutuelle"}) {
			JsonObject mut = sent.has(m) ? sent.getAsJsonObject(m) : null;
			JsonObject oldMut = old != null && old.has(m) ? old.getAsJsonObject(m) : null;
			if (mut == null && oldMut != null)
				sent.add(m, oldMut);
			// Nor IsForced: Vitale rights sent other than the stored ones are forced rights.
			if (m.startsWith("Vital") && mut != null && oldMut != null) {
				boolean forced = "true".equals(str(oldMut, "IsForced"));
				for (String k : new String[]{"StartDate", "EndDate", "IsOpen"})
					forced |= !Objects.equals(str(mut, k), str(oldMut, k));
				mut.addProperty("IsForced", forced);
			}
			if (mut == null || mut.has("Name"))
				continue;
			String amc = str(mut, "AmcRnmNumber");
			if (oldMut != null && Objects.equals(amc, str(oldMut, "AmcRnmNumber")) && oldMut.has("Name"))
				mut.add("Name", oldMut.get("Name"));
			else if (amc != null && insurers.containsKey(amc))
				mut.add("Name", insurers.get(amc).getAsJsonObject("Amc").get("Name"));
		}
		String stamp = newStamp();
		sent.addProperty("TimeStamp", stamp);
		c.customers.put(key, sent);
		r.addProperty("QueryResult", 0);
		r.addProperty("CustomerKey", key);
		r.addProperty("TimeStamp", stamp);
		return r;
	}

	private JsonObject updateObservation(Cabinet c, Map<String, String> q) {
		JsonObject cu = c.customers.get(q.get("_key"));
		JsonObject r = result(0);
		if (cu == null) {
			r.addProperty("QueryResult", 2);
			return r;
		}
		String current = str(cu, "Observation") == null ? "" : str(cu, "Observation");
		if (!current.equals(b64(q.get("_oldObservation")))) {
			r.addProperty("QueryResult", 3);
			r.addProperty("Observation", current);
			return r;
		}
		String obs = b64(q.get("_observation"));
		if (obs.isEmpty())
			cu.remove("Observation");
		else
			cu.addProperty("Observation", obs);
		r.addProperty("QueryResult", 0);
		r.addProperty("Observation", obs);
		return r;
	}

	private JsonObject treatments(Cabinet c, String customerKey) {
		List<String> keys = new ArrayList<>();
		for (Map.Entry<String, String> e : c.treatmentCustomer.entrySet())
			if (e.getValue().equals(customerKey))
				keys.add(e.getKey());
		JsonObject r = result(0);
		addTreatments(c, keys, r);
		return r;
	}

	/** Adds Treatments (with their last Prescription and DEP documents) and the Prescripteurs they name. */
	private void addTreatments(Cabinet c, Collection<String> keys, JsonObject r) {
		JsonArray ts = new JsonArray(), ps = new JsonArray();
		Set<String> prescribers = new LinkedHashSet<>();
		for (String key : keys) {
			if (!c.treatments.containsKey(key))
				continue;
			JsonObject t = c.treatments.get(key).deepCopy();
			for (Document d : c.documents.values())
				if (key.equals(d.linkId) && (d.type == 1 || d.type == 4))
					t.add(d.type == 1 ? "Prescription" : "EntentePrealable", description(d));
			ts.add(t);
			if (str(t, "PrescripteurKey") != null)
				prescribers.add(str(t, "PrescripteurKey"));
		}
		for (String p : prescribers)
			if (c.prescribers.containsKey(p))
				ps.add(c.prescribers.get(p));
		r.add("Prescripteurs", ps);
		r.add("Treatments", ts);
	}

	private JsonObject existingDatas(Cabinet c, String owner, String id) {
		List<Integer> types = "1".equals(owner) ? List.of(1, 4, 6) : List.of(2, 3, 7);
		List<JsonObject> out = new ArrayList<>();
		for (Document d : c.documents.values())
			if (d.linkId != null && d.linkId.equals(id) && types.contains(d.type))
				out.add(description(d));
		return list("Descriptions", out);
	}

	private JsonObject prescribers(Cabinet c, Map<String, String> q) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : c.prescribers.values())
			if (matches(p, q.get("_name"), false, "Name") && matches(p, q.get("_phone"), true, "Phone", "Gsm", "PrivatePhone"))
				out.add(p);
		out.sort(Comparator.comparing(o -> String.valueOf(str(o, "Name")).toUpperCase()));
		return list("Prescripteurs", out);
	}

	private JsonObject agenda(Cabinet c, java.util.function.Predicate<Appointment> filter) {
		List<Appointment> apps = new ArrayList<>();
		for (Appointment a : c.appointments.values())
			if (filter.test(a))
				apps.add(a);
		apps.sort(Comparator.comparing(a -> a.dateTime));
		Set<String> customers = new LinkedHashSet<>(), treatments = new LinkedHashSet<>(), names = new LinkedHashSet<>();
		JsonArray appointments = new JsonArray(), custs = new JsonArray(), noms = new JsonArray(), nurses = new JsonArray();
		for (Appointment a : apps) {
			JsonObject j = obj("Key", a.key, "CustomerId", a.customerKey, "DateTime", a.dateTime.format(STAMP), "NurseId", a.nurseId);
			if (a.nextVisit != null)
				j.addProperty("NextVisitDate", a.nextVisit.format(STAMP));
			if (a.hidden)
				j.addProperty("Hidden", true);
			JsonArray acts = new JsonArray();
			for (Act x : a.acts) {
				JsonObject aj = obj("Id", x.id, "Name", x.name, "Cle", x.cle, "TreatmentId", x.treatmentId);
				aj.addProperty("Quantity", x.quantity);
				aj.addProperty("Quotation", x.quotation);
				aj.addProperty("ToCashIn", x.toCashIn);
				aj.addProperty("Flags", x.flags);
				aj.addProperty("RtcState", x.rtcState);
				if (x.nextExecution != null)
					aj.addProperty("NextExecutionDate", x.nextExecution.format(STAMP));
				acts.add(aj);
				treatments.add(x.treatmentId);
				names.add(x.name);
			}
			j.add("Actes", acts);
			appointments.add(j);
			customers.add(a.customerKey);
		}
		for (String k : customers)
			if (c.customers.containsKey(k))
				custs.add(c.customers.get(k));
		for (String n : names)
			if (c.nomenclatures.containsKey(n))
				noms.add(obj("Name", n, "Libelle", c.nomenclatures.get(n)));
		c.nurses.forEach(nurses::add);
		JsonObject r = result(0);
		r.add("Nomenclatures", noms);
		addTreatments(c, treatments, r);
		r.add("Customers", custs);
		r.add("Nurses", nurses);
		r.add("Appointments", appointments);
		return r;
	}

	/** Lines key;ddMMyyyy;0|1 (or key;0|1): 1 hides the appointment, 0 shows it again. */
	private JsonObject syncAgenda(Cabinet c, Map<String, String> q, byte[] body) {
		if (!String.valueOf(body.length).equals(q.get("_length")))
			return result(3);
		for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
			String[] f = line.trim().split(";");
			Appointment a = c.appointments.get(f[0]);
			if (f.length < 2 || a == null || (f.length == 3 && a.dateTime != null && !f[1].equals(a.dateTime.format(DAY))))
				continue;
			a.hidden = "1".equals(f[f.length - 1]);
		}
		return result(0);
	}

	/** Lines actId;ddMMyyyy;state. Refused: unknown acts, bad states, invoicing changes, another nurse's visit. */
	private JsonObject syncActs(Cabinet c, Session s, Map<String, String> q, byte[] body) {
		if (!String.valueOf(body.length).equals(q.get("_length")))
			return result(3);
		JsonArray refused = new JsonArray();
		for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
			String[] f = line.trim().split(";");
			if (f[0].isEmpty())
				continue;
			Appointment owner = null;
			Act act = null;
			for (Appointment a : c.appointments.values())
				for (Act x : a.acts)
					if (x.id.equals(f[0])) {
						owner = a;
						act = x;
					}
			int state = f.length == 3 && f[2].matches("[0-3]") ? Integer.parseInt(f[2]) : -1;
			if (act != null && state >= 0 && (state >= 2) == (act.rtcState >= 2)
					&& (s.nurseKey == null || owner.nurseId == null || owner.nurseId.isEmpty() || owner.nurseId.equals(s.nurseKey)))
				act.rtcState = state;
			else
				refused.add(f[0]);
		}
		JsonObject r = result(0);
		r.add("NotAffectedActs", refused);
		return r;
	}

	private JsonObject upload(Map<String, String> q, byte[] body) throws Exception {
		JsonObject r = result(0);
		int status = 0;
		if (q.get("_id") == null || q.get("_id").isEmpty())
			status = 6;
		else if (!String.valueOf(body.length).equals(q.get("_length")))
			status = 3;
		else if (!md5(body).equalsIgnoreCase(q.get("_md5")))
			status = 4;
		else
			pending.put(q.get("_id"), body);
		r.addProperty("Status", status);
		return r;
	}

	private JsonObject uploadData(Cabinet c, Map<String, String> q) throws Exception {
		String id = q.get("_id");
		byte[] data = pending.get(id);
		JsonObject info = JsonParser.parseString(b64(q.get("_datasDescription"))).getAsJsonObject();
		int type = info.has("Type") ? info.get("Type").getAsInt() : 0;
		JsonObject r = result(0);
		int status = 1;
		if (data == null || !String.valueOf(data.length).equals(q.get("_offset")))
			status = 3;
		else if (str(info, "Md5") != null && !md5(data).equalsIgnoreCase(str(info, "Md5")))
			status = 5;
		else if (type < 1 || type > 7 || str(info, "LinkId") == null)
			status = 6;
		else {
			Document d = new Document();
			d.id = id;
			d.type = type;
			d.linkId = str(info, "LinkId");
			d.clientId = str(info, "ClientId");
			d.description = str(info, "Description");
			d.extension = str(info, "Extension");
			d.date = str(info, "Date");
			d.prescriptionType = info.has("PrescriptionType") ? info.get("PrescriptionType").getAsInt() : 0;
			d.bytes = data;
			c.documents.remove(id);
			c.documents.put(id, d);
			pending.remove(id);
		}
		r.addProperty("Status", status);
		return r;
	}

	private static JsonObject description(Document d) {
		JsonObject j = obj("Id", d.id, "Description", d.description, "Extension", d.extension, "Date", d.date);
		j.addProperty("Type", d.type);
		return j;
	}

	private List<JsonObject> table(String name) {
		return reference.getOrDefault(name, List.of());
	}

	/** Empty wanted matches; else one of the keys contains it, case-insensitive (digits only for phones). */
	private static boolean matches(JsonObject o, String wanted, boolean digits, String... keys) {
		if (wanted == null || wanted.trim().isEmpty())
			return true;
		String w = digits ? wanted.replaceAll("\\D", "") : wanted.trim().toUpperCase();
		for (String k : keys) {
			String v = str(o, k);
			if (v != null && (digits ? v.replaceAll("\\D", "") : v.toUpperCase()).contains(w))
				return true;
		}
		return false;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private Session session(List<String> cookieHeaders) {
		if (cookieHeaders != null)
			for (String header : cookieHeaders)
				for (String c : header.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1]))
						return sessions.get(kv[1]);
				}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				String v = i < 0 ? "" : p.substring(i + 1);
				try {
					v = URLDecoder.decode(v, StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					// left as sent
				}
				m.put(i < 0 ? p : p.substring(0, i), v);
			}
		return m;
	}

	/** Base64 text sent in a query: whitespace dropped, spaces taken for '+', decoded as UTF-8. */
	static String b64(String s) {
		if (s == null)
			return "";
		return new String(Base64.getDecoder().decode(s.replace(' ', '+').replaceAll("\\s", "")), StandardCharsets.UTF_8);
	}

	static String md5(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static String newStamp() {
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(8).putLong(COUNTER.incrementAndGet()).array());
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	/** An object from key/value pairs; null values are left out. */
	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	static JsonObject result(int result) {
		JsonObject o = new JsonObject();
		o.addProperty("Result", result);
		return o;
	}

	static JsonObject list(String key, List<JsonObject> rows) {
		JsonObject r = result(0);
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		r.add(key, a);
		return r;
	}

	static Reply json(JsonObject o) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), null);
	}

	static Reply wrap(JsonObject o) {
		JsonObject d = new JsonObject();
		d.add("d", o);
		return json(d);
	}

	static Reply text(String s) {
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), null);
	}

	/** Usage: StubServer [port [reference.json]]; without a file, stubs/server/server/reference.json. */
	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		try (Reader r = new FileReader(args.length > 1 ? args[1] : "stubs/server/server/reference.json", StandardCharsets.UTF_8)) {
			s.loadReference(r);
		}
		System.out.println("Stub server on " + s.url() + " ; accounts come from register.aspx (not validated) or a test's Java API");
	}
}
