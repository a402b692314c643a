// Stand-in for the app's API server, which can't be had here. It keeps products and users' actions
// in memory, computes every reply from them and serves the products' photos from stubs/server/photos.
package com.calromex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Listens on localhost at the port that R.string.lien names. Lists are newest first, PAGE products
 * at a time.
 */
public class ApiStandIn
{
	public static final int PORT = 8642;
	public static final int PAGE = 3;
	private static final String FOLDER = "stubs/server/";

	private final List<JsonObject> products = new ArrayList<JsonObject>();
	// Each action is (user, product, action); action 0 is "bonne affaire", 1 is "je l'ai".
	private final Set<List<Integer>> actions = new HashSet<List<Integer>>();
	private final HttpServer server;

	public static void main(String[] args) throws IOException
	{
		new ApiStandIn(true);
		System.out.println("API stand-in on http://localhost:" + PORT + "/");
	}

	/**
	 * Starts serving, with the products of stubs/server/products.json when seeded.
	 */
	public ApiStandIn(boolean seeded) throws IOException
	{
		if (seeded)
			for (JsonElement product : JsonParser.parseString(Files.readString(Path.of(FOLDER + "products.json"))).getAsJsonArray())
				products.add(product.getAsJsonObject());
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/api/product/", this::api);
		server.createContext("/upload/", this::photo);
		server.start();
	}

	public synchronized void add(String product)
	{
		products.add(JsonParser.parseString(product).getAsJsonObject());
	}

	public void stop()
	{
		server.stop(0);
	}

	private void photo(HttpExchange exchange) throws IOException
	{
		Path file = Path.of(FOLDER + "photos").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
		if (Files.isRegularFile(file))
			reply(exchange, 200, "image/png", Files.readAllBytes(file));
		else
			reply(exchange, 404, "text/plain", new byte[0]);
	}

	private synchronized void api(HttpExchange exchange) throws IOException
	{
		// Values are URL-decoded, so a date's zone sign comes as %2B.
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		int user = number(query.get("user"));
		int id = number(query.get("id"));
		int offset = number(query.get("offset"));
		List<JsonObject> newest = new ArrayList<JsonObject>(products);
		newest.sort(Comparator.comparing((JsonObject product) -> date(product.get("date").getAsString())).reversed());

		String body;
		switch (exchange.getRequestURI().getPath().substring("/api/product/".length()))
		{
			case "stream":
				String last = query.get("last");
				if (last != null && !newest.isEmpty() && last.equals(newest.get(0).get("id").getAsString()))
					body = "uptodate";
				else
					body = page(newest, offset, user);
				break;
			case "streamload":
				Date before = date(query.get("date"));
				body = page(select(newest, product -> date(product.get("date").getAsString()).before(before)), 0, user);
				break;
			case "streamdiscover":
				int category = number(query.get("cat"));
				body = page(select(newest, product -> product.getAsJsonObject("category").get("id").getAsInt() == category), offset, user);
				break;
			case "streamuser":
				body = page(select(newest, product -> product.getAsJsonObject("user").get("id").getAsInt() == id), 0, id, newest.size());
				break;
			case "streamuseraction":
				int action = number(query.get("action"));
				body = page(select(newest, product -> actions.contains(List.of(id, product.get("id").getAsInt(), action))), 0, id, newest.size());
				break;
			case "nbruseraction":
				body = count(id, null, 0) + "_" + count(id, null, 1);
				break;
			case "getbyid":
				List<JsonObject> found = select(newest, product -> product.get("id").getAsInt() == id);
				body = found.isEmpty() ? "error" : view(found.get(0), user).toString();
				break;
			case "action":
				List<Integer> done = List.of(user, number(query.get("product")), number(query.get("action")));
				if (Boolean.parseBoolean(query.get("flag")))
					actions.add(done);
				else
					actions.remove(done);
				body = "ok";
				break;
			default:
				reply(exchange, 404, "text/plain", new byte[0]);
				return;
		}
		reply(exchange, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private String page(List<JsonObject> list, int offset, int user)
	{
		return page(list, offset, user, PAGE);
	}

	private String page(List<JsonObject> list, int offset, int user, int size)
	{
		JsonArray array = new JsonArray();
		for (JsonObject product : list.subList(Math.min(offset, list.size()), Math.min(offset + size, list.size())))
			array.add(view(product, user));
		return array.toString();
	}

	/**
	 * The product as the asking user sees it: their own actions on it, whether it is theirs, and
	 * how many users have each action on it.
	 */
	private JsonObject view(JsonObject product, int user)
	{
		int id = product.get("id").getAsInt();
		JsonObject view = product.deepCopy();
		view.addProperty("bonneaffaire", actions.contains(List.of(user, id, 0)));
		view.addProperty("jelai", actions.contains(List.of(user, id, 1)));
		view.addProperty("owner", product.getAsJsonObject("user").get("id").getAsInt() == user);
		view.addProperty("nbrbonneaffaire", count(null, id, 0));
		view.addProperty("nbrjelai", count(null, id, 1));
		return view;
	}

	// Actions of the given kind, of one user or on one product (null leaves that side open).
	private long count(Integer user, Integer product, int action)
	{
		return actions.stream().filter(done -> (user == null || done.get(0).equals(user))
				&& (product == null || done.get(1).equals(product)) && done.get(2) == action).count();
	}

	private static List<JsonObject> select(List<JsonObject> list, Predicate<JsonObject> keep)
	{
		return list.stream().filter(keep).collect(Collectors.toList());
	}

	private static int number(String text)
	{
		return text == null ? 0 : Integer.parseInt(text);
	}

	private static Date date(String text)
	{
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(text);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException(text, e);
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
