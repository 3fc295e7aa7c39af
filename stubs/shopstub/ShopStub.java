/*
 * Stand-in for the shop's HTTP/JSON API, which cannot be had here. It answers the calls that the
 * app makes (ServiceSettings) on 127.0.0.1 from the menu in menu.json beside this file, and keeps
 * users, tokens, bonus points and orders in memory while it runs. Not part of the app.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a local JSON API from an in-memory menu: the constructor parses menu.json and indexes
 * every item by id, walking each category's groups, or the category itself when it has none.
 * start() must run before catalog or item replies, because their image links are built from the
 * base address it sets. Every /api/ request goes through handle, which merges the query parameters
 * with the form parameters of a POST and passes them to answer; answer is synchronized, so the
 * user, token, bonus and order state changes under one lock. A token from login or reg selects the
 * user for later calls, and failures come back as an object with only a desc field, always with
 * status 200. calls records a call only after answer returns, so image requests and calls that
 * throw are not listed.
 */
public class ShopStub {

	static class User {
		String username, password, firstname, birthday, codevalue;
		int discount, bonus;
		List<JSONObject> orders = new ArrayList<>();
		LinkedHashSet<String> addresses = new LinkedHashSet<>();
	}

	private final JSONObject menu;
	private final Map<Integer, JSONObject> items = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private int nextOrderId = 1;
	private HttpServer server;
	private String base;
	/** The calls answered so far, in order. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** The delivery break from menu.json; a test may replace it. */
	public JSONObject breakTime;

	public ShopStub() throws IOException, JSONException {
		try (InputStream in = ShopStub.class.getResourceAsStream("menu.json")) {
			menu = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		breakTime = menu.getJSONObject("break");
		JSONArray categories = menu.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			JSONArray groups = c.optJSONArray("groups");
			if (groups == null)
				groups = new JSONArray().put(c);
			for (int g = 0; g < groups.length(); g++) {
				JSONArray list = groups.getJSONObject(g).getJSONArray("items");
				for (int k = 0; k < list.length(); k++)
					items.put(list.getJSONObject(k).getInt("id"), list.getJSONObject(k));
			}
		}
	}

	/** Starts on a free port of 127.0.0.1 and returns the base address of the API. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String call = ex.getRequestURI().getPath().substring("/api/".length());
		try {
			if (call.startsWith("image/")) {
				send(ex, "image/png", placeholderImage());
				return;
			}
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			JSONObject answer = answer(call, q);
			calls.add(call);
			send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, "application/json; charset=utf-8", desc("Ошибка сервиса: " + e).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject answer(String call, Map<String, String> q) throws JSONException {
		User user = tokens.get(q.get("token"));
		switch (call) {
		case "category":
			return new JSONObject().put("categories", categories(q.get("id")));
		case "catalog":
			return catalog(q.get("id"));
		case "item_info": {
			JSONObject item = items.get(toInt(q.get("id")));
			return item == null ? desc("Товар не найден") : itemJson(item);
		}
		case "user":
			return user == null ? desc("Пользователь не найден") : new JSONObject().put("user", userJson(user));
		case "order_calc":
			return calc(new JSONArray(q.get("data")), null, user, false);
		case "login": {
			User u = users.get(q.get("username"));
			if (u == null || !u.password.equals(q.get("password")))
				return desc("Неверный телефон или пароль");
			return token(u);
		}
		case "reg": {
			String username = q.get("username");
			if (username == null || username.isEmpty() || q.get("password") == null || q.get("password").isEmpty())
				return desc("Укажите телефон и пароль");
			if (users.containsKey(username))
				return desc("Этот телефон уже зарегистрирован");
			User u = new User();
			u.username = username;
			u.password = q.get("password");
			u.firstname = q.getOrDefault("firstname", "");
			u.birthday = q.getOrDefault("birthday", "");
			u.codevalue = ean13("20" + String.format("%010d", users.size() + 1));
			users.put(username, u);
			return token(u);
		}
		case "shipping_address": {
			if (user == null)
				return desc("Пользователь не найден");
			JSONArray list = new JSONArray();
			for (String a : user.addresses)
				list.put(new JSONObject().put("description", a));
			return new JSONObject().put("address", list);
		}
		case "break":
			return breakTime;
		case "order":
			return order(q, user);
		case "orderhistory": {
			if (user == null)
				return desc("Пользователь не найден");
			return new JSONObject().put("orders", new JSONArray(user.orders));
		}
		default:
			return desc("Неизвестный запрос " + call);
		}
	}

	private JSONArray categories(String parentId) throws JSONException {
		JSONArray categories = menu.getJSONArray("categories");
		if (parentId != null) {
			categories = new JSONArray();
			JSONObject wok = find(menu.getJSONArray("categories"), toInt(parentId));
			if (wok != null && wok.has("groups"))
				categories = wok.getJSONArray("groups");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			list.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
					.put("image", base + "image/" + c.getString("image")).put("isWok", c.optInt("isWok")));
		}
		return list;
	}

	private JSONObject catalog(String id) throws JSONException {
		JSONObject category = null;
		JSONArray categories = menu.getJSONArray("categories");
		for (int i = 0; i < categories.length() && category == null; i++) {
			JSONObject c = categories.getJSONObject(i);
			category = c.getInt("id") == toInt(id) ? c : find(c.optJSONArray("groups"), toInt(id));
		}
		if (category == null || !category.has("items"))
			return desc("Категория не найдена");
		JSONArray list = new JSONArray();
		JSONArray source = category.getJSONArray("items");
		for (int i = 0; i < source.length(); i++)
			list.put(itemJson(source.getJSONObject(i)).put("id", source.getJSONObject(i).getInt("id")));
		return new JSONObject().put("catalog", list);
	}

	private static JSONObject find(JSONArray list, int id) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++)
			if (list.getJSONObject(i).getInt("id") == id)
				return list.getJSONObject(i);
		return null;
	}

	private JSONObject itemJson(JSONObject item) throws JSONException {
		return new JSONObject().put("name", item.getString("name")).put("consist", item.getString("consist"))
				.put("weight", item.getInt("weight")).put("price", item.getInt("price"))
				.put("currency", menu.getString("currency")).put("image", base + "image/" + item.getString("image"));
	}

	/**
	 * Prices the items of data ([{"id","count"}]) and the ingredients of each wok of dataWok
	 * ([{"wok","count","ingredients":[{"id","count"}]}]); ids that are not items add nothing.
	 */
	private JSONObject calc(JSONArray data, JSONArray dataWok, User user, boolean includeBonus) throws JSONException {
		long sum = 0;
		for (int i = 0; i < data.length(); i++)
			sum += price(data.getJSONObject(i)) * data.getJSONObject(i).optLong("count");
		for (int w = 0; dataWok != null && w < dataWok.length(); w++) {
			JSONArray ingredients = dataWok.getJSONObject(w).getJSONArray("ingredients");
			for (int i = 0; i < ingredients.length(); i++)
				sum += price(ingredients.getJSONObject(i)) * ingredients.getJSONObject(i).optLong("count")
						* dataWok.getJSONObject(w).optLong("count");
		}
		int discount = user == null ? 0 : user.discount;
		long dissum = sum - sum * discount / 100;
		long earned = includeBonus ? 0 : dissum * menu.getInt("bonusPercent") / 100;
		return new JSONObject().put("sum", sum).put("dissum", dissum).put("discount", discount)
				.put("bonus", earned).put("bonus_personal", user == null ? 0 : user.bonus)
				.put("currency", menu.getString("currency"));
	}

	private long price(JSONObject line) {
		JSONObject item = items.get(line.optInt("id"));
		return item == null ? 0 : item.optLong("price");
	}

	private JSONObject order(Map<String, String> q, User user) throws JSONException {
		if (user == null)
			return desc("Пользователь не найден");
		String address = q.get("shipping_addres");
		if (address == null || address.trim().isEmpty())
			return desc("Не указан адрес доставки");
		boolean includeBonus = "true".equals(q.get("include_bonus"));
		JSONObject calc = calc(new JSONArray(q.getOrDefault("items", "[]")),
				new JSONArray(q.getOrDefault("dataWok", "[]")), user, includeBonus);
		long money = calc.getLong("dissum");
		if (money == 0)
			return desc("Корзина пуста");
		if (includeBonus) {
			if (user.bonus >= money)
				return desc("Сумма заказа должна быть больше ваших баллов");
			money -= user.bonus;
			user.bonus = 0;
		}
		user.bonus += calc.getLong("bonus");
		user.addresses.add(address);
		JSONObject order = new JSONObject().put("id", nextOrderId++).put("money", money)
				.put("date", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date())).put("status_id", 1)
				.put("shipping_time", q.getOrDefault("shipping_time", ""));
		user.orders.add(order);
		return new JSONObject().put("id", order.getInt("id"));
	}

	private JSONObject token(User u) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, u);
		return new JSONObject().put("token", token);
	}

	private static JSONObject userJson(User u) throws JSONException {
		return new JSONObject().put("username", u.username).put("firstname", u.firstname)
				.put("birthday", u.birthday).put("discount", u.discount).put("bonus", u.bonus)
				.put("codetype", "EAN_13").put("codevalue", u.codevalue);
	}

	private static JSONObject desc(String reason) {
		try {
			return new JSONObject().put("desc", reason);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Twelve digits and the EAN-13 check digit. */
	private static String ean13(String twelve) {
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		return twelve + (10 - sum % 10) % 10;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Query or form text: percent escapes and raw bytes both read as UTF-8. */
	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null || raw.isEmpty())
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		return URLDecoder.decode(new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
				StandardCharsets.UTF_8);
	}

	private static byte[] placeholderImage() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, new Color(255, 183, 77).getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
