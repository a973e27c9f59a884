/*
 * Stands in for the app's back office (the get2_backoffice_new PHP scripts: /json.php?tag=... and /webservices/*.php),
 * which can't be had, and for the outside services the app's code reaches: the Foursquare venues search, the Google
 * places nearby search and the Braintree client gateway that braintree-api 1.5.1 talks to. One JDK HTTP server on
 * 127.0.0.1; its state lives in memory, seeded from stubs/server/seed.json (or -Dstandin.seed=<file>), and every answer
 * is worked out from that state and the request.
 * Run alone (from the project directory): java -cp <classes>:gson-2.8.9.jar standin.BackOffice [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackOffice {
	public static final String BO = "/get2_backoffice_new";
	static final String GATEWAY = "/braintree/merchants/%s/client_api";
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static class Person { public String id = "", name = "", email = "", photo = ""; }
	public static class User extends Person {
		public String password = "", phone = "", gender = "", disability = "", login = "account", regId = "", inviteCode = "", resetToken = "";
		public double lat, lng;
		public boolean loggedIn;
		/** Codes the user added; usedPromos holds one entry per ride a code paid for. */
		public List<String> promos = new ArrayList<>(), usedPromos = new ArrayList<>();
	}
	public static class Driver extends Person {
		public String contact = "", address = "", vehType = "", brand = "", model = "", year = "", plate = "";
		public String services = "n|n|n|n|n|n|n", languages = "n|n|n|n";
		public double lat, lng;
		public float rating;
		public int ratingCount;
		public List<Map<String, String>> reviews = new ArrayList<>();
	}
	/** A ride: estimated, calling, accepted, boarded, ended, cancelled, paid; an advance booking starts as scheduled. */
	public static class Booking {
		public String id = "", email = "", type = "Normal", jobType = "", vehType = "", startAddress = "", endAddress = "";
		public String driver = "", current = "", note = "", passcount = "", status = "", startTime = "", endTime = "", jobStartTime = "";
		public String price = "", estAmount = "", amount = "", tip = "", promoCode = "", promoPrice = "", payType = "", stars = "", comments = "";
		public double startLat, startLng, endLat, endLng, miles;
		public int minutes, calls;
		/** The drivers to call, nearest first, and those the passenger or the driver passed over. */
		public List<String> drivers = new ArrayList<>(), passed = new ArrayList<>();
	}
	public static class Promo { public String code = "", price = "0", rides = "1", expire = ""; }
	public static class Place { public String id = "", name = ""; public double lat, lng; public List<String> address = new ArrayList<>(); }
	public static class Card { public String cardID = "", userID = "", email = "", txtb_card = "", isDefault = "0"; }
	/** One chat message; rid is the conversation's comma-separated participant ids, at is "yyyy-MM-dd HH:mm:ss". */
	public static class Chat { public String id = "", rid = "", from = "", text = "", type = "text", at = ""; }
	/** One request as it reached the server: query, form and multipart text fields (a repeated name keeps its values
	 * joined by ","), a JSON body under "json", and the saved URL of each file part by part name. */
	public static class Call {
		public String path = "", tag = "";
		public final Map<String, String> fields = new LinkedHashMap<>(), files = new LinkedHashMap<>();
		String f(String k) { return fields.getOrDefault(k, "").trim(); }
	}
	static class Seed {
		Map<String, String> settings; List<Map<String, String>> vehicles; List<Driver> drivers; List<User> users;
		List<Promo> promos; List<Place> places; List<Booking> trips; List<Chat> chats;
	}
	record Raw(int status, String type, byte[] body) {}

	public final Map<String, String> settings = new HashMap<>();
	public final List<Map<String, String>> vehicles = new ArrayList<>();
	public final List<Driver> drivers = new ArrayList<>();
	public final List<User> users = new ArrayList<>();
	public final List<Booking> bookings = new ArrayList<>();
	public final List<Promo> promos = new ArrayList<>();
	public final List<Place> places = new ArrayList<>();
	public final List<Card> cards = new ArrayList<>();
	public final List<Chat> chats = new ArrayList<>();
	/** Phone number to the code last sent to it. */
	public final Map<String, String> phoneCodes = new HashMap<>();
	/** Braintree authorization fingerprint to the email it was issued for. */
	public final Map<String, String> fingerprints = new HashMap<>();
	/** Braintree nonce to the email it was issued for, or "used:<refference_id>" once paid with. */
	public final Map<String, String> nonces = new HashMap<>();
	public final List<Call> calls = new CopyOnWriteArrayList<>();

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final HttpServer server;
	private final ExecutorService executor;
	private final Path uploads;
	private int seq;

	private BackOffice(int port) throws IOException {
		reset();
		uploads = Files.createTempDirectory("standin-uploads");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BackOffice start(int port) {
		try {
			return new BackOffice(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Back to the seeded state, as on a fresh start (tests call it between runs). */
	public synchronized void reset() {
		Seed s;
		try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")), UTF_8)) {
			s = gson.fromJson(r, Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		settings.clear(); settings.putAll(s.settings);
		vehicles.clear(); vehicles.addAll(s.vehicles);
		drivers.clear(); drivers.addAll(s.drivers);
		users.clear(); users.addAll(s.users);
		bookings.clear(); bookings.addAll(s.trips);
		promos.clear(); promos.addAll(s.promos);
		places.clear(); places.addAll(s.places);
		chats.clear(); chats.addAll(s.chats);
		cards.clear(); phoneCodes.clear(); fingerprints.clear(); nonces.clear(); calls.clear();
		seq = 0;
		for (Person p : users) seq = Math.max(seq, Integer.parseInt(p.id));
		for (Booking b : bookings) seq = Math.max(seq, Integer.parseInt(b.id));
		for (Chat c : chats) seq = Math.max(seq, Integer.parseInt(c.id));
	}

	public int port() { return server.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + port(); }

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		BackOffice b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in back office on " + b.url());
		System.out.println("  back office (-Dget2.backoffice.url): " + b.url() + BO);
		System.out.println("  Foursquare venues (-Dget2.foursquare.url): " + b.url() + "/v2/venues");
		System.out.println("  Google places nearby search: " + b.url() + "/maps/api/place/nearbysearch/json");
		System.out.println("  Braintree gateway: " + b.gateway());
	}

	/** What the real back office hears from the driver app: the driver writes to a conversation. Returns the chat id. */
	public synchronized String driverSays(String driverEmail, String receiverIds, String text) {
		Chat c = post(driver(driverEmail), receiverIds, "text", text);
		return c == null ? null : c.id;
	}

	// ---------------------------------------------------------------- plumbing

	private void handle(HttpExchange x) throws IOException {
		Object r;
		try {
			Call c = read(x);
			calls.add(c);
			synchronized (this) { r = route(c); }
		} catch (RuntimeException e) {
			r = new Raw(400, "application/json; charset=UTF-8", gson.toJson(m("type", false, "message", "Bad request: " + e)).getBytes(UTF_8));
		}
		Raw out = r instanceof Raw raw ? raw : new Raw(200, "application/json; charset=UTF-8", gson.toJson(r).getBytes(UTF_8));
		x.getResponseHeaders().set("Content-Type", out.type());
		x.sendResponseHeaders(out.status(), out.body().length == 0 ? -1 : out.body().length);
		x.getResponseBody().write(out.body());
		x.close();
	}

	private Call read(HttpExchange x) throws IOException {
		Call c = new Call();
		c.path = x.getRequestURI().getPath();
		form(x.getRequestURI().getRawQuery(), c);
		byte[] body = x.getRequestBody().readAllBytes();
		String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && boundary.find()) multipart(new String(body, ISO_8859_1), boundary.group(1), c);
		else if (type.contains("json")) c.fields.put("json", new String(body, UTF_8));
		else form(new String(body, UTF_8), c);
		c.tag = c.f("tag");
		return c;
	}

	private void form(String s, Call c) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) c.fields.merge(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8), (a, b) -> a + "," + b);
		}
	}

	private void multipart(String body, String boundary, Call c) throws IOException {
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find()) continue;
			String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (file.find()) c.files.put(name.group(1), save(file.group(1), data.getBytes(ISO_8859_1)));
			else c.fields.merge(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8), (a, b) -> a + "," + b);
		}
	}

	private synchronized String save(String fileName, byte[] data) throws IOException {
		String name = (++seq) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		Files.write(uploads.resolve(name), data);
		return url() + BO + "/uploads/" + name;
	}

	private Object route(Call c) {
		String p = c.path;
		if (p.equals(BO + "/json.php")) return json(c);
		if (p.startsWith(BO + "/webservices/") && p.endsWith(".php")) return web(p.substring(BO.length() + 13, p.length() - 4), c);
		if (p.startsWith(BO + "/uploads/")) return upload(p.substring(BO.length() + 9));
		if (p.startsWith(BO + "/images/")) return image(p.substring(BO.length() + 8));
		if (p.equals("/v2/venues/search")) return venues(c);
		if (p.equals("/maps/api/place/nearbysearch/json")) return googlePlaces(c);
		String gw = String.format(GATEWAY, settings.get("merchantId"));
		if (p.equals(gw + "/v1/configuration")) return gatewayConfiguration(c);
		if (p.equals(gw + "/v1/payment_methods/credit_cards")) return tokenize(c);
		return notFound("No such path: " + p);
	}

	private Object json(Call c) {
		return switch (c.tag) {
			case "login" -> login(c);
			case "logout" -> logout(c);
			case "pass_register" -> register(c);
			case "forgotPassword" -> forgotPassword(c);
			case "sendPhoneCode" -> sendPhoneCode(c);
			case "verifyPhoneCode" -> verifyPhoneCode(c);
			case "update_user_info" -> updateUserInfo(c);
			case "getVehicleTypes" -> m("type", true, "message", "Vehicle types", "data", vehicleList());
			case "AddUserCard" -> addCard(c);
			case "getUserCards" -> userCards(c);
			case "updateUserCard" -> updateCard(c);
			case "deleteUserCards" -> deleteCard(c);
			case "getClientToken" -> clientToken(c);
			case "PaymentByNounce" -> payByNonce(c);
			case "PaymentByCash" -> payByCash(c);
			case "getPromoCode" -> addPromo(c);
			case "getUsersPromo" -> userPromos(c);
			case "getTotalUserCredit" -> totalCredit(c);
			case "getUserPromoCode" -> invitePromo(c);
			default -> notFound("No such tag: " + c.tag);
		};
	}

	private Object web(String script, Call c) {
		return switch (script) {
			case "get_passenger" -> passenger(c);
			case "update_regid" -> updateRegId(c);
			case "update_passenger_location" -> updateLocation(c);
			case "near_by_drivers" -> nearbyDrivers(c);
			case "get_distence_and_drivers" -> distanceAndDrivers(c);
			case "call_driver_booking" -> callDriver(c);
			case "passenger_refuse_driver_call" -> refuseCall(c);
			case "passenger_response_to_driver_call_accept" -> acceptCall(c);
			case "passenger_response_to_driver_call_reject" -> rejectCall(c);
			case "get_driver" -> driverData(c);
			case "passenger_start_trip" -> startTrip(c);
			case "cancel_boarding_by_passenger" -> cancelBoarding(c);
			case "end_boarding_by_passenger" -> endBoarding(c);
			case "get_advanced_booking" -> advanceBooking(c);
			case "response_feedback" -> feedback(c);
			case "journey_history" -> journeyHistory(c);
			case "conversation_list" -> conversations(c);
			case "chat_history" -> chatHistory(c);
			case "send_chat" -> sendChat(c);
			case "get_chat" -> getChat(c);
			default -> notFound("No such script: " + script);
		};
	}

	// ---------------------------------------------------------------- users

	private Object login(Call c) {
		User u = user(c.f("txtb_email"));
		boolean facebook = c.f("login").equals("facebook");
		if (u == null || !facebook && (u.password.isEmpty() || !u.password.equals(c.f("txtb_password"))))
			return common(false, "INVALID USERNAME or PASSWORD");
		u.loggedIn = true;
		if (!c.f("regId").isEmpty()) u.regId = c.f("regId");
		return common(true, "Login successful");
	}

	private Object logout(Call c) {
		User u = user(c.f("email"));
		if (u == null) return common(false, "No account found for " + c.f("email"));
		u.loggedIn = false;
		return common(true, "Logged out successfully");
	}

	private Object register(Call c) {
		String email = c.f("txtb_email");
		boolean facebook = c.f("login").contains("facebook");
		if (email.isEmpty() || c.f("txtb_name").isEmpty()) return common(false, "Name and email are required");
		if (!facebook && c.f("txtb_password").isEmpty()) return common(false, "A password is required");
		if (user(email) != null) return common(false, "This email is already registered");
		User u = new User();
		u.id = "" + (++seq);
		u.name = c.f("txtb_name"); u.email = email; u.password = facebook ? "" : c.f("txtb_password");
		u.phone = c.f("txtb_contactno"); u.gender = c.f("txtb_gender"); u.disability = c.f("txtb_disability");
		u.photo = c.files.getOrDefault("file", c.f("file")); u.login = facebook ? "facebook" : "account"; u.regId = c.f("regId");
		String letters = u.name.replaceAll("[^A-Za-z]", "").toUpperCase();
		u.inviteCode = letters.substring(0, Math.min(5, letters.length())) + u.id;
		u.loggedIn = facebook;
		users.add(u);
		return common(true, "Registration successful");
	}

	private Object forgotPassword(Call c) {
		User u = user(c.f("email"));
		if (u == null) return common(false, "No account found for " + c.f("email"));
		u.resetToken = UUID.randomUUID().toString();
		return common(true, "A reset link has been sent to " + u.email);
	}

	private Object sendPhoneCode(Call c) {
		String number = c.f("phoneNumber");
		if (number.isEmpty()) return m("type", false, "message", "Enter a phone number");
		String code = String.format("%04d", random.nextInt(10000));
		phoneCodes.put(number, code);
		return m("type", true, "message", "A verification code has been sent to " + number, "phoneCode", code, "phoneNumber", number);
	}

	private Object verifyPhoneCode(Call c) {
		boolean ok = !c.f("phoneCode").isEmpty() && c.f("phoneCode").equals(phoneCodes.get(c.f("phoneNumber")));
		return common(ok, ok ? "Phone number verified" : "Invalid verification code");
	}

	private Object updateUserInfo(Call c) {
		User u = user(c.f("txtb_email"));
		if (u == null) return common(false, "No account found for " + c.f("txtb_email"));
		if (c.f("txtb_name").isEmpty()) return common(false, "Name is required");
		u.name = c.f("txtb_name"); u.phone = c.f("txtb_contactno"); u.disability = c.f("txtb_disability");
		if (!c.f("txtb_password").isEmpty()) u.password = c.f("txtb_password");
		if (c.files.containsKey("file")) u.photo = c.files.get("file");
		return common(true, "Profile updated successfully");
	}

	private Object passenger(Call c) {
		User u = user(c.f("txtb_pid"));
		if (u == null) return m("type", false, "message", "No such passenger", "curr_tax_fee", fee());
		long trips = bookings.stream().filter(b -> b.email.equalsIgnoreCase(u.email) && b.status.equals("paid")).count();
		return m("type", true, "txtb_id", Long.parseLong(u.id), "txtb_name", u.name, "txtb_email", u.email, "txtb_contactno", u.phone,
				"txtb_gender", u.gender, "txtb_disability", u.disability, "fbid", u.photo, "txtb_typeofuser", "passenger",
				"accountStatus", "active", "loginStatus", u.loggedIn ? "1" : "0", "trips", trips, "curr_tax_fee", fee());
	}

	private Object updateRegId(Call c) {
		User u = user(c.f("txtb_email"));
		if (u == null) return m("type", 0, "message", "No account found for " + c.f("txtb_email"));
		u.regId = c.f("regId");
		return m("type", 1, "message", "Registration id updated");
	}

	private Object updateLocation(Call c) {
		User u = user(c.f("txtb_email"));
		if (u == null) return m("type", 0, "message", "No account found for " + c.f("txtb_email"));
		u.lat = num(c.f("txtb_latit"));
		u.lng = num(c.f("txtb_longi"));
		return m("type", 1, "message", "Location updated");
	}

	// ---------------------------------------------------------------- vehicles, drivers, bookings

	private List<Map<String, String>> vehicleList() {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> v : vehicles) {
			Map<String, String> copy = new LinkedHashMap<>(v);
			copy.put("server_link", url() + BO + "/images/");
			out.add(copy);
		}
		return out;
	}

	private Object nearbyDrivers(Call c) {
		List<Map<String, Object>> near = nearby(num(c.f("origins")), num(c.f("origine")), c.f("txtb_vehType"), num(c.f("circle")));
		return m("total_drivers", "" + near.size(), "all_drivers", near);
	}

	/** Free drivers of that vehicle type within km of the point, nearest first. */
	private List<Map<String, Object>> nearby(double lat, double lng, String type, double km) {
		return drivers.stream().filter(d -> d.vehType.equalsIgnoreCase(type) && !busy(d) && miles(lat, lng, d.lat, d.lng) * 1.609344 <= km)
				.sorted(Comparator.comparingDouble(d -> miles(lat, lng, d.lat, d.lng)))
				.map(d -> driverJson(d, lat, lng)).collect(Collectors.toList());
	}

	private Map<String, Object> driverJson(Driver d, double lat, double lng) {
		double mi = miles(lat, lng, d.lat, d.lng);
		return m("txtb_id", d.id, "txtb_name", d.name, "txtb_email", d.email, "txtb_latit", d.lat, "txtb_longi", d.lng,
				"txtb_contactno", d.contact, "txtb_image", d.photo, "vehical", d.brand + " " + d.model, "txtb_vehType", d.vehType,
				"txtb_vehModel", d.model, "txtb_vehYear", d.year, "txtb_vehRegNo", d.plate, "air_distence", two(mi) + " mile",
				"travel_time", minutes(mi) + " min", "txtb_address", d.address, "services", d.services, "languages", d.languages,
				"rating", d.rating, "ratingCount", d.ratingCount);
	}

	private Object distanceAndDrivers(Call c) {
		Map<String, String> v = vehicle(c.f("txtb_vehType"));
		if (v == null) return notFound("No such vehicle type: " + c.f("txtb_vehType"));
		Booking b = new Booking();
		b.startLat = num(c.f("origins")); b.startLng = num(c.f("origine"));
		b.endLat = num(c.f("destinations")); b.endLng = num(c.f("destinatione"));
		b.miles = miles(b.startLat, b.startLng, b.endLat, b.endLng);
		b.minutes = minutes(b.miles);
		double price = num(v.get("basefare")) + b.miles * num(v.get("pricePerMile")) + b.minutes * num(v.get("pricePerMin"));
		List<Map<String, Object>> near = nearby(b.startLat, b.startLng, v.get("name"), num(c.f("circle")));
		b.id = "" + (++seq); b.email = c.f("txtb_email"); b.vehType = v.get("name"); b.status = "estimated"; b.startTime = now();
		b.startAddress = c.f("start_address"); b.endAddress = c.f("end_address"); b.estAmount = c.f("estAmount");
		b.price = two(Math.max(price, num(v.get("minPrice"))));
		for (Map<String, Object> d : near) b.drivers.add((String) d.get("txtb_email"));
		bookings.add(b);
		return m("total_drivers", "" + near.size(), "did", b.drivers.isEmpty() ? "" : b.drivers.get(0), "air_distence", two(b.miles) + " mile",
				"start_address", b.startAddress, "end_address", b.endAddress, "refference_id", b.id, "road_distance", two(b.miles) + " mile",
				"price", b.price, "end_points", b.endLat + "," + b.endLng, "drivers_ids", String.join(",", b.drivers),
				"travel_time", b.minutes + " min", "start_points", b.startLat + "," + b.startLng, "all_drivers", near);
	}

	/** The drivers of the booking's list not passed over yet. */
	private List<String> left(Booking b) {
		List<String> left = new ArrayList<>(b.drivers);
		left.removeAll(b.passed);
		return left;
	}

	private Object callDriver(Call c) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_email"));
		if (b == null) return m("type", 0, "Message", "Booking not found", "total_drivers", "0", "driver_email", "");
		List<String> left = left(b);
		String d = left.contains(c.f("txtb_did")) ? c.f("txtb_did") : left.isEmpty() ? null : left.get(0);
		if (d == null) return m("type", 0, "Message", "No driver left to call", "total_drivers", "0", "Total_Calls", "" + b.calls, "drivers_ids", "", "driver_email", "");
		if (!c.f("booking_type").isEmpty()) b.type = c.f("booking_type");
		b.note = c.f("txtb_note"); b.passcount = c.f("passcount"); b.current = d; b.calls++; b.status = "calling";
		left.remove(d);
		return m("type", 1, "Message", "Call sent to driver", "Total_Calls", "" + b.calls, "total_drivers", "" + left.size(),
				"drivers_ids", String.join(",", left), "driver_email", d);
	}

	/** The call goes on after a refusal (the reject has passed that driver over): to the driver named, else the next left. */
	private Object refuseCall(Call c) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_email"));
		if (b == null) return m("type", 0, "Message", "Booking not found", "total_drivers", "0", "driver_email", "");
		List<String> left = left(b);
		if (left.isEmpty()) return m("type", 0, "Message", "No driver left to call", "total_drivers", "0", "Total_Calls", "" + b.calls, "drivers_ids", "", "driver_email", "");
		Driver next = driver(c.f("txtb_did"));
		b.current = next != null && left.contains(next.email) ? next.email : left.get(0);
		left.remove(b.current);
		b.calls++;
		return m("type", 1, "Message", "Call forwarded to the next driver", "driver_email", b.current, "total_drivers", "" + left.size(),
				"Total_Calls", "" + b.calls, "drivers_ids", String.join(",", left));
	}

	private Object acceptCall(Call c) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_pid"));
		Driver d = driver(c.f("txtb_did"));
		if (b == null || d == null || !b.drivers.contains(d.email) || b.passed.contains(d.email)) return m("type", 0, "Message", "Booking not found");
		if (!b.driver.isEmpty() && !b.driver.equals(d.email)) return m("type", 0, "Message", "Booking already taken by another driver");
		b.driver = d.email; b.current = ""; b.status = "accepted";
		return m("type", 1, "Message", "Driver accepted", "refference_id", b.id, "driver_email", d.email);
	}

	private Object rejectCall(Call c) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_email"));
		if (b == null) return m("type", 0, "Message", "Booking not found", "total_drivers", "0", "driver_email", "");
		passOver(b, c.f("txtb_did"));
		b.current = "";
		List<String> left = left(b);
		if (left.isEmpty()) return m("type", 0, "Message", "No driver left to call", "total_drivers", "0", "driver_email", "");
		return m("type", 1, "Message", "Call rejected", "total_drivers", "" + left.size(), "driver_email", left.get(0));
	}

	private void passOver(Booking b, String did) {
		Driver d = driver(did);
		String email = d == null ? did : d.email;
		if (!b.passed.contains(email)) b.passed.add(email);
	}

	private Object driverData(Call c) {
		Driver d = driver(c.f("txtb_did"));
		if (d == null) return m("type", 0, "message", "Driver not found");
		Booking b = bookings.stream().filter(x -> x.driver.equals(d.email) && active(x) || x.current.equals(d.email)).reduce((x, y) -> y).orElse(null);
		User p = b == null ? null : user(b.email);
		double lat = p != null && p.lat != 0 ? p.lat : b != null ? b.startLat : d.lat, lng = p != null && p.lat != 0 ? p.lng : b != null ? b.startLng : d.lng;
		List<String> route = new ArrayList<>();
		for (int i = 0; i <= 5; i++) route.add(String.format(Locale.US, "%.6f,%.6f", d.lat + (lat - d.lat) * i / 5, d.lng + (lng - d.lng) * i / 5));
		List<Map<String, String>> reviews = new ArrayList<>(d.reviews.subList(Math.max(0, d.reviews.size() - 5), d.reviews.size()));
		Collections.reverse(reviews);
		double mi = miles(lat, lng, d.lat, d.lng);
		Map<String, Object> out = driverJson(d, lat, lng);
		out.putAll(m("vehicleDetails", m("txtb_brand", d.brand, "txtb_model", d.model, "txtb_year", d.year, "txtb_vtype", d.vehType, "txtb_plate", d.plate),
				"curr_fee_tax", fee(), "vehicleData", vehicle(d.vehType), "txtb_locations", String.join("AA", route), "fbid", d.photo,
				"plateNo", d.plate, "lastReviews", reviews, "currency", settings.get("currency"), "rating", String.format(Locale.US, "%.1f", d.rating),
				"ratingCount", "" + d.ratingCount, "pass_distence", two(mi) + " mile", "type", 1));
		return out;
	}

	private Object startTrip(Call c) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_pid"));
		if (b == null || List.of("cancelled", "ended", "paid").contains(b.status)) return m("type", "0", "Message", b == null ? "Booking not found" : "This booking is " + b.status);
		Driver d = driver(c.f("txtb_did"));
		if (b.driver.isEmpty() && d != null) b.driver = d.email;
		b.status = "boarded"; b.startTime = now();
		return m("type", "1", "Message", "Trip started");
	}

	private Object cancelBoarding(Call c) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_pid"));
		if (b == null || List.of("ended", "paid").contains(b.status)) return m("type", "0", "Message", b == null ? "Booking not found" : "This booking is " + b.status);
		b.status = "cancelled"; b.current = "";
		return m("type", "1", "Message", "Boarding Cancelled Successfully");
	}

	private Object endBoarding(Call c) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_pid"));
		if (b == null || List.of("cancelled", "paid").contains(b.status)) return m("type", "0", "Message", b == null ? "Booking not found" : "This booking is " + b.status);
		b.status = "ended"; b.endTime = now();
		return m("type", "1", "Message", "Boarding Ended Successfully");
	}

	private Object advanceBooking(Call c) {
		if (user(c.f("user_email")) == null) return common(false, "No account found for " + c.f("user_email"));
		try {
			new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(c.f("job_start_time"));
		} catch (java.text.ParseException e) {
			return common(false, "Invalid start time: " + c.f("job_start_time"));
		}
		Booking b = new Booking();
		b.id = "" + (++seq); b.email = c.f("user_email"); b.type = "advanced"; b.status = "scheduled"; b.jobStartTime = c.f("job_start_time");
		b.startLat = num(c.f("start_late")); b.startLng = num(c.f("start_longe")); b.endLat = num(c.f("end_late")); b.endLng = num(c.f("end_longe"));
		b.miles = miles(b.startLat, b.startLng, b.endLat, b.endLng); b.minutes = minutes(b.miles);
		b.note = c.f("note"); b.jobType = c.f("job_type"); b.passcount = c.f("passcount"); b.startAddress = c.f("start_address");
		b.endAddress = c.f("end_address"); b.price = c.f("estimated_fare"); b.estAmount = c.f("estimated_fare"); b.startTime = b.jobStartTime;
		bookings.add(b);
		return common(true, "Your booking for " + b.jobStartTime + " is scheduled");
	}

	private Object feedback(Call c) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_pid"));
		Driver d = driver(c.f("txtb_did"));
		User u = user(c.f("txtb_pid"));
		if (b == null || d == null) return m("type", "0", "Message", b == null ? "Booking not found" : "Driver not found");
		double stars = num(c.f("txtb_stars"));
		b.stars = c.f("txtb_stars"); b.comments = c.f("txtb_comments");
		d.reviews.add(Map.of("pass_name", u == null ? "" : u.name, "txtb_comments", b.comments, "txtb_stars", b.stars));
		d.rating = (float) ((d.rating * d.ratingCount + stars) / (d.ratingCount + 1));
		d.ratingCount++;
		return m("type", "1", "Message", "Feedback submitted successfully");
	}

	private Object journeyHistory(Call c) {
		List<Booking> trips = bookings.stream().filter(b -> b.email.equalsIgnoreCase(c.f("txtb_email")) && b.status.equals("paid"))
				.sorted(Comparator.comparing((Booking b) -> b.startTime).reversed()).collect(Collectors.toList());
		int size = Math.max(1, (int) num(c.f("page_rd"), 10)), page = Math.max(1, (int) num(c.f("page_no"), 1));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Booking b : trips.subList(Math.min(trips.size(), (page - 1) * size), Math.min(trips.size(), page * size))) {
			Driver d = driver(b.driver);
			list.add(m("txtb_status", "completed", "txtb_starttime", b.startTime, "txtb_endtime", b.endTime, "start_address", b.startAddress,
					"end_address", b.endAddress, "tripID", b.id, "txtb_id", b.id, "txtb_name", d == null ? "" : d.name, "txtb_email", b.driver,
					"txtb_did", d == null ? "" : d.id, "txtb_contactno", d == null ? "" : d.contact, "fbid", d == null ? "" : d.photo,
					"paymentAmount", b.amount, "paymentType", b.payType, "paymentFee", settings.get("fee"), "currency", settings.get("currency")));
			// A trip with no amount on record comes without one (the app's history tests it for null).
			if (b.amount.isEmpty()) list.get(list.size() - 1).remove("paymentAmount");
		}
		return m("type", true, "message", trips.size() + " trips", "Total_trips", "" + trips.size(),
				"Next_page", page * size < trips.size() ? "" + (page + 1) : "0", "journies", list);
	}

	// ---------------------------------------------------------------- cards and payments

	private Object addCard(Call c) {
		User u = user(c.f("txtb_email"));
		if (u == null) return common(false, "No account found for " + c.f("txtb_email"));
		if (c.f("txtb_card").isEmpty()) return common(false, "No card given");
		Card k = new Card();
		k.cardID = "" + (++seq); k.userID = u.id; k.email = u.email; k.txtb_card = c.f("txtb_card");
		boolean first = cards.stream().noneMatch(x -> x.email.equals(u.email));
		if (first || c.f("default").equals("1")) makeDefault(k);
		cards.add(k);
		return common(true, "Card added successfully");
	}

	private Object userCards(Call c) {
		List<Map<String, Object>> list = cards.stream().filter(k -> k.email.equalsIgnoreCase(c.f("txtb_email")))
				.map(k -> m("cardID", k.cardID, "userID", k.userID, "txtb_card", k.txtb_card, "default", k.isDefault)).collect(Collectors.toList());
		return m("type", !list.isEmpty(), "message", list.isEmpty() ? "No card found" : list.size() + " cards", "data", list);
	}

	private Object updateCard(Call c) {
		Card k = card(c);
		if (k == null) return common(false, "Card not found");
		if (!c.f("txtb_card").isEmpty()) k.txtb_card = c.f("txtb_card");
		if (c.f("default").equals("1")) makeDefault(k);
		return common(true, "Card updated successfully");
	}

	private Object deleteCard(Call c) {
		Card k = card(c);
		if (k == null) return common(false, "Card not found");
		cards.remove(k);
		if (k.isDefault.equals("1")) cards.stream().filter(x -> x.email.equals(k.email)).findFirst().ifPresent(this::makeDefault);
		return common(true, "Card deleted successfully");
	}

	private Card card(Call c) {
		return cards.stream().filter(k -> k.cardID.equals(c.f("cardID")) && k.email.equalsIgnoreCase(c.f("txtb_email"))).findFirst().orElse(null);
	}

	private void makeDefault(Card k) {
		for (Card x : cards) if (x.email.equals(k.email)) x.isDefault = "0";
		k.isDefault = "1";
	}

	private Object clientToken(Call c) {
		User u = user(c.f("txtb_email"));
		if (u == null) return m("type", false, "message", "No account found for " + c.f("txtb_email"));
		String fingerprint = UUID.randomUUID().toString();
		fingerprints.put(fingerprint, u.email);
		// The client token is base64 of a JSON holding only configUrl and
		// authorizationFingerprint, fewer fields than a real Braintree client token carries.
		String token = gson.toJson(m("configUrl", gateway() + "/v1/configuration", "authorizationFingerprint", fingerprint));
		return m("type", true, "message", "Client token issued", "clientToken", Base64.getEncoder().encodeToString(token.getBytes(UTF_8)));
	}

	private Object payByNonce(Call c) {
		String owner = nonces.get(c.f("paymentNonce"));
		if (owner == null || !owner.equalsIgnoreCase(c.f("txtb_email"))) return common(false, "Unknown or used payment method nonce");
		Object refused = pay(c, "card");
		if (refused != null) return refused;
		nonces.put(c.f("paymentNonce"), "used:" + c.f("refference_id"));
		return common(true, "Payment done successfully");
	}

	private Object payByCash(Call c) {
		Object refused = pay(c, "cash");
		return refused != null ? refused : common(true, "Payment done successfully");
	}

	/** Marks the booking paid and uses one ride of each promo code given; returns the refusal, or null when paid. */
	private Object pay(Call c, String kind) {
		Booking b = booking(c.f("refference_id"), c.f("txtb_email"));
		if (b == null) return common(false, "Booking not found");
		if (b.status.equals("paid")) return common(false, "This booking is already paid");
		if (!List.of("accepted", "boarded", "ended").contains(b.status)) return common(false, "No ride to pay for: this booking is " + b.status);
		num(c.f("paymentAmount"));
		User u = user(b.email);
		b.amount = c.f("paymentAmount"); b.tip = c.f("tip"); b.payType = kind; b.status = "paid";
		b.promoCode = c.f("promo_code"); b.promoPrice = c.f("promo_price");
		if (b.endTime.isEmpty()) b.endTime = now();
		for (String code : b.promoCode.split(","))
			if (u != null && activePromo(u, code.trim())) u.usedPromos.add(code.trim());
		return null;
	}

	// ---------------------------------------------------------------- promos

	private Object addPromo(Call c) {
		User u = user(c.f("email"));
		if (u == null) return m("type", false, "message", "No account found for " + c.f("email"));
		String code = c.f("promocode").toUpperCase();
		Promo p = promo(code, u);
		if (p == null) return m("type", false, "message", code.equals(u.inviteCode) ? "You can't use your own invite code" : "Promo code " + code + " does not exist");
		if (u.promos.contains(code)) return m("type", false, "message", "Promo code " + code + " has already been used");
		if (!p.expire.isEmpty() && LocalDate.parse(p.expire).isBefore(LocalDate.now())) return m("type", false, "message", "Promo code " + code + " has expired");
		u.promos.add(code);
		return m("type", true, "message", "Promo code added", "data", promoJson(p));
	}

	private Object userPromos(Call c) {
		User u = user(c.f("email"));
		List<Map<String, Object>> list = u == null ? List.of() : u.promos.stream().filter(code -> activePromo(u, code))
				.map(code -> promoJson(promo(code, u))).collect(Collectors.toList());
		return m("type", !list.isEmpty(), "message", list.isEmpty() ? "No promos" : list.size() + " promos", "data", list);
	}

	private Object totalCredit(Call c) {
		User u = user(c.f("email"));
		List<String> codes = u == null ? List.of() : u.promos.stream().filter(code -> activePromo(u, code)).collect(Collectors.toList());
		double total = codes.stream().mapToDouble(code -> num(promo(code, u).price)).sum();
		return m("type", !codes.isEmpty(), "message", codes.isEmpty() ? "No promo credit" : "Promo credit", "total", total == 0 ? "0" : two(total),
				"promo_code", String.join(",", codes));
	}

	private Object invitePromo(Call c) {
		User u = user(c.f("email"));
		if (u == null) return m("type", "false", "message", "No account found for " + c.f("email"));
		String price = settings.get("invitePrice");
		return m("type", "true", "message", "Invite code", "data", m("message", "Share your code: your friends get " + settings.get("currency") + price
				+ " off their first ride", "promocode", u.inviteCode, "price", price));
	}

	/** A seeded promo, or another passenger's invite code (one ride, no expiry). */
	private Promo promo(String code, User self) {
		for (Promo p : promos) if (p.code.equalsIgnoreCase(code)) return p;
		for (User o : users) {
			if (o != self && o.inviteCode.equalsIgnoreCase(code)) {
				Promo p = new Promo();
				p.code = o.inviteCode; p.price = settings.get("invitePrice");
				return p;
			}
		}
		return null;
	}

	private boolean activePromo(User u, String code) {
		Promo p = promo(code, u);
		return p != null && u.promos.contains(code) && Collections.frequency(u.usedPromos, code) < (int) num(p.rides)
				&& (p.expire.isEmpty() || !LocalDate.parse(p.expire).isBefore(LocalDate.now()));
	}

	private Map<String, Object> promoJson(Promo p) {
		return m("price", p.price, "expire_date", p.expire, "rides", p.rides, "promocode", p.code);
	}

	// ---------------------------------------------------------------- chat

	private Object conversations(Call c) {
		User u = user(c.f("txtb_email"));
		Map<String, Chat> latest = new LinkedHashMap<>();
		for (Chat ch : chats) if (u != null && ids(ch.rid).contains(u.id)) latest.put(ch.rid, ch);
		List<Chat> list = new ArrayList<>(latest.values());
		list.sort(Comparator.comparingInt((Chat ch) -> Integer.parseInt(ch.id)).reversed());
		int size = Math.max(1, (int) num(c.f("page_rd"), 15)), page = Math.max(1, (int) num(c.f("page_no"), 1));
		List<Map<String, Object>> messages = new ArrayList<>();
		for (Chat ch : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
			List<Map<String, Object>> others = new ArrayList<>();
			for (String id : ids(ch.rid)) {
				Person p = person(id);
				if (p != null && p != u) others.add(m("txtb_name", p.name, "txtb_email", p.email, "fbid", p.photo, "txtb_id", p.id));
			}
			messages.add(m("txtb_rid", ch.rid, "txtb_msg", ch.text, "txtb_time", time(ch.at, "dd/MM/yyyy HH:mm:ss a"), "all_users", others));
		}
		return m("Next_page", page * size < list.size() ? "" + (page + 1) : "0", "messages", messages);
	}

	private Object chatHistory(Call c) {
		Set<String> ids = ids(c.f("conver_ids"));
		List<Chat> list = chats.stream().filter(ch -> ids(ch.rid).equals(ids)).collect(Collectors.toList());
		Collections.reverse(list);
		int size = Math.max(1, (int) num(c.f("page_rd"), 50)), page = Math.max(1, (int) num(c.f("page_no"), 1));
		List<Map<String, Object>> users = new ArrayList<>();
		for (String id : ids) {
			Person p = person(id);
			if (p != null) users.add(m("txtb_email", p.email, "txtb_name", p.name));
		}
		List<Map<String, Object>> messages = new ArrayList<>();
		for (Chat ch : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
			Person s = person(ch.from);
			messages.add(m("chat_id", ch.id, "txtb_sid", ch.from, "txtb_msg", ch.text, "chat_type", ch.type, "txtb_time", time(ch.at, "dd/MM/yyyy hh:mm a"),
					"direction", ch.from.equalsIgnoreCase(c.f("txtb_email")) ? "out" : "in", "txtb_sid_img", s == null ? "" : s.photo, "users", users));
		}
		return m("Next_page", page * size < list.size() ? "" + (page + 1) : "0", "messages", messages);
	}

	private Object sendChat(Call c) {
		String text = c.files.getOrDefault("txtb_msg", c.f("txtb_msg"));
		if (text.isEmpty()) return m("Message", "Empty message", "txtb_rid", c.f("txtb_rid"));
		Chat ch = post(person(c.f("txtb_sid")), c.f("txtb_rid"), c.f("chat_type").isEmpty() ? "text" : c.f("chat_type"), text);
		if (ch == null) return m("Message", "Unknown sender or receiver", "txtb_rid", c.f("txtb_rid"));
		return m("Message", "Chat Message Sent", "txtb_rid", ch.rid, "chat_id", ch.id);
	}

	/** Stores a message from the sender to the conversation of those ids (the sender joins it); null if anyone is unknown. */
	private Chat post(Person from, String receiverIds, String type, String text) {
		Set<String> ids = ids(receiverIds);
		if (from == null || ids.stream().anyMatch(id -> person(id) == null)) return null;
		String rid = ids.contains(from.id) ? receiverIds.replace(" ", "") : receiverIds.replace(" ", "") + "," + from.id;
		ids.add(from.id);
		for (Chat ch : chats) if (ids(ch.rid).equals(ids)) rid = ch.rid;
		Chat ch = new Chat();
		ch.id = "" + (++seq); ch.rid = rid; ch.from = from.email; ch.type = type; ch.text = text; ch.at = now();
		chats.add(ch);
		return ch;
	}

	private Object getChat(Call c) {
		Chat ch = chats.stream().filter(x -> x.id.equals(c.f("chat_id"))).findFirst().orElse(null);
		if (ch == null) return m("Message", "Chat not found");
		Person s = person(ch.from);
		return m("chat_id", ch.id, "txtb_name", s.name, "txtb_msg", ch.text, "user_type", s instanceof Driver ? "d" : "p",
				"txtb_time", time(ch.at, "dd/MM/yyyy hh:mm a"), "chat_type", ch.type, "txtb_image", s.photo, "txtb_rid", ch.rid);
	}

	// ---------------------------------------------------------------- files and images

	private Object upload(String name) {
		Path f = uploads.resolve(name).normalize();
		try {
			if (!f.startsWith(uploads) || !Files.isRegularFile(f)) return notFound("No such upload: " + name);
			return new Raw(200, Objects.toString(Files.probeContentType(f), "application/octet-stream"), Files.readAllBytes(f));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** images/h_N,w_N/<icon>: a plain square in a colour of its own for each icon the vehicle types name. */
	private Object image(String path) {
		Matcher s = Pattern.compile("h_(\\d+),w_(\\d+)/(.+)").matcher(path);
		if (!s.matches() || vehicles.stream().noneMatch(v -> List.of(v.get("icon"), v.get("selected_icon"), v.get("map_icon")).contains(s.group(3))))
			return notFound("No such image: " + path);
		BufferedImage img = new BufferedImage(Math.min(256, Integer.parseInt(s.group(2))), Math.min(256, Integer.parseInt(s.group(1))), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((s.group(3).hashCode() & 255) / 255f, 0.6f, 0.8f));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Raw(200, "image/png", out.toByteArray());
	}

	// ---------------------------------------------------------------- Foursquare and Google places

	private Object venues(Call c) {
		// Only ll and query are read. The real venues search also honours radius, limit and intent
		// and checks the client credentials. Here every place whose name contains the query comes
		// back, nearest first, with no limit. Its distance is in metres, miles times 1609.344, so
		// 0.5 mi gives 805. An ll without a comma fails with this server's 400 reply.
		String[] ll = c.f("ll").split(",");
		double lat = num(ll[0]), lng = num(ll[1]);
		List<Map<String, Object>> list = places.stream().filter(p -> p.name.toLowerCase().contains(c.f("query").toLowerCase()))
				.sorted(Comparator.comparingDouble(p -> miles(lat, lng, p.lat, p.lng)))
				.map(p -> m("id", p.id, "name", p.name, "location", m("lat", p.lat, "lng", p.lng, "distance", Math.round(miles(lat, lng, p.lat, p.lng) * 1609.344),
						"formattedAddress", p.address))).collect(Collectors.toList());
		return m("meta", m("code", 200), "response", m("venues", list));
	}

	private Object googlePlaces(Call c) {
		String[] at = c.f("location").split(",");
		// Only location and radius, in metres, are read. The key, type and keyword parameters of
		// the real nearby search are ignored. Every match comes at once with no next_page_token,
		// where the real service pages by 20. Results carry only name, vicinity and geometry,
		// without place_id or types.
		double lat = num(at[0]), lng = num(at[1]), radius = num(c.f("radius"));
		List<Map<String, Object>> list = places.stream().filter(p -> miles(lat, lng, p.lat, p.lng) * 1609.344 <= radius)
				.sorted(Comparator.comparingDouble(p -> miles(lat, lng, p.lat, p.lng)))
				.map(p -> m("name", p.name, "vicinity", String.join(", ", p.address), "geometry", m("location", m("lat", p.lat, "lng", p.lng))))
				.collect(Collectors.toList());
		return m("status", list.isEmpty() ? "ZERO_RESULTS" : "OK", "results", list);
	}

	// ---------------------------------------------------------------- Braintree client gateway

	String gateway() { return url() + String.format(GATEWAY, settings.get("merchantId")); }

	private Object gatewayConfiguration(Call c) {
		if (!fingerprints.containsKey(c.f("authorizationFingerprint"))) return gatewayReply(401, m("error", m("message", "Authentication failed")));
		// This configuration has far fewer fields than the real gateway's. PayPal, 3-D Secure and
		// Venmo are off and challenges is empty, so the client asks for neither CVV nor postal
		// code.
		return m("clientApiUrl", gateway(), "challenges", List.of(), "paypalEnabled", false, "threeDSecureEnabled", false,
				"merchantId", settings.get("merchantId"), "merchantAccountId", settings.get("merchantId"), "venmo", "off");
	}

	private Object tokenize(Call c) {
		JsonObject body = JsonParser.parseString(c.f("json")).getAsJsonObject();
		String fingerprint = body.has("authorizationFingerprint") ? body.get("authorizationFingerprint").getAsString() : "";
		if (!fingerprints.containsKey(fingerprint)) return gatewayReply(401, m("error", m("message", "Authentication failed")));
		JsonObject card = body.has("creditCard") ? body.getAsJsonObject("creditCard") : new JsonObject();
		// The number is the only thing checked, once spaces and dashes are removed. Expiration
		// date and CVV are never read, though the real gateway refuses a card without a valid
		// expiration date.
		String number = card.has("number") ? card.get("number").getAsString().replaceAll("[ -]", "") : "";
		if (!luhn(number)) return gatewayReply(422, m("error", m("message", "Credit card is invalid"), "fieldErrors",
				List.of(m("field", "creditCard", "fieldErrors", List.of(m("field", "number", "message", "Credit card number is invalid"))))));
		String nonce = UUID.randomUUID().toString(), lastTwo = number.substring(number.length() - 2);
		nonces.put(nonce, fingerprints.get(fingerprint));
		// The brand is guessed from the first digit alone. Any number starting with 3 is called
		// American Express, though other brands start with 3 too, and 2-series MasterCard numbers
		// come out as Unknown.
		String brand = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : number.startsWith("3") ? "American Express" : "Unknown";
		return gatewayReply(201, m("creditCards", List.of(m("nonce", nonce, "type", "CreditCard", "description", "ending in " + lastTwo,
				"details", m("cardType", brand, "lastTwo", lastTwo)))));
	}

	private Raw gatewayReply(int status, Object body) {
		return new Raw(status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(UTF_8));
	}

	static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}")) return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	// ---------------------------------------------------------------- helpers

	private User user(String email) {
		return users.stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
	}

	private Driver driver(String key) {
		return drivers.stream().filter(d -> d.email.equalsIgnoreCase(key.trim()) || d.id.equals(key.trim())).findFirst().orElse(null);
	}

	private Person person(String key) {
		Person p = drivers.stream().filter(d -> d.email.equalsIgnoreCase(key) || d.id.equals(key)).findFirst().orElse(null);
		return p != null ? p : users.stream().filter(u -> u.email.equalsIgnoreCase(key) || u.id.equals(key)).findFirst().orElse(null);
	}

	/** The booking with that id, if it is that passenger's. */
	private Booking booking(String id, String email) {
		return bookings.stream().filter(b -> b.id.equals(id) && b.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	private Map<String, String> vehicle(String name) {
		return vehicles.stream().filter(v -> v.get("name").equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	private boolean busy(Driver d) {
		return bookings.stream().anyMatch(b -> b.driver.equals(d.email) && active(b));
	}

	private static boolean active(Booking b) {
		return b.status.equals("accepted") || b.status.equals("boarded");
	}

	private static Set<String> ids(String rid) {
		return Arrays.stream(rid.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toCollection(TreeSet::new));
	}

	private Map<String, Object> common(boolean ok, String message) {
		return m("type", ok ? "true" : "false", "message", message, "curr_tax_fee", fee());
	}

	private Map<String, Object> fee() {
		return m("currency", settings.get("currency"), "tax", settings.get("tax"), "fee", settings.get("fee"));
	}

	private Raw notFound(String message) {
		return new Raw(404, "application/json; charset=UTF-8", gson.toJson(m("type", false, "message", message)).getBytes(UTF_8));
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return r;
	}

	static double num(String s) { return Double.parseDouble(s.trim()); }

	static double num(String s, double otherwise) { return s.isEmpty() ? otherwise : num(s); }

	static String two(double d) { return String.format(Locale.US, "%.2f", d); }

	static String now() { return LocalDateTime.now().format(STAMP); }

	static String time(String stamp, String pattern) { return LocalDateTime.parse(stamp, STAMP).format(DateTimeFormatter.ofPattern(pattern, Locale.US)); }

	/** Straight-line (haversine) miles, which the stand-in also takes for the road distance. */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Travel minutes at the seeded average speed, at least one. */
	int minutes(double miles) { return Math.max(1, (int) Math.round(miles / num(settings.get("averageSpeedMph")) * 60)); }
}
