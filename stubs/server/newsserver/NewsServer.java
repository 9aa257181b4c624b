/*
 * A stand-in for the app's news server (<server>/rest/... and the files beside it), used by the
 * tests (in-process, NewsServer.start(0)) and by the start the README gives (main, on a port of
 * 127.0.0.1). Users, reference lists and the registration form come from data.json in this folder;
 * news, comments, uploaded files and registered users are kept while it runs (files in a temporary
 * folder). Answers are JSON objects with "res" (and "resText" when res is 0), in the forms the app
 * reads; a path it doesn't know gets an HTML error page, as a web server gives.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {

	/** The texts the app compares (server.RestException). */
	static final String NOT_AUTHORIZED = "Вы не прошли авторизацию в системе";
	static final String NO_PHOTO = "Фотографий нет!";
	static final String NO_RIGHTS = "Недостаточно прав для этого действия";
	static final String NO_NEWS = "Новость не найдена";
	static final String[] CONFIRMED = { "Не просмотрено", "Утверждено", "Не утверждено" };
	/** Relative to the working folder, the project's root for Maven and its tests. */
	static final String DATA_FILE = "stubs/server/newsserver/data.json";
	/** Media file URLs the app builds: /department_files/<dir>/<prefix>_<dept>_<news>_<num>.<ext> */
	static final Pattern MEDIA_FILE = Pattern.compile("/department_files/([a-z_]+/[a-z]+)_(\\d+)_(\\d+)_(\\d+)\\.([^/]+)");
	static final Map<String, String> MEDIA_DIRS = Map.of("photos/photo", "photos", "video/difvideo", "difvideo",
			"sounds/sounds", "sounds", "dif_files/files", "files");
	static final Pattern MAIN_PHOTO = Pattern.compile("/download/newsPhoto/(\\d+)\\.jpg");
	/** Logos and icons of the reference lists, kept in icons/ beside data.json. */
	static final Pattern ICON = Pattern.compile("/department_files/(department_logo|news_category|department_icons)/([\\w.]+\\.png)");
	static final String ICON_DIR = "stubs/server/newsserver/icons";

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File uploadDir;
	private final JSONObject data;
	private final JSONArray users;
	private final Map<String, JSONObject> tokens = new HashMap<>();
	/** Uploaded temporary name -> {"path", "name" (the sent file name)}. */
	private final Map<String, JSONObject> uploads = new HashMap<>();
	private final TreeMap<Integer, JSONObject> news = new TreeMap<>();
	private int lastNewsId, lastCommentId, lastMediaId, lastUploadId;

	interface Call {
		JSONObject run() throws Exception;
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static NewsServer start(int port) throws IOException {
		NewsServer server = new NewsServer(port);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Сервер новостей: " + server.url() + " (данные " + DATA_FILE + ", файлы " + server.uploadDir + ")");
	}

	private NewsServer(int port) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), UTF_8));
			users = data.getJSONArray("users");
		} catch (JSONException e) {
			throw new IOException(DATA_FILE + ": " + e.getMessage(), e);
		}
		uploadDir = Files.createTempDirectory("newsserver").toFile();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	/** "http://127.0.0.1:<port>", the server address to type in the app's account settings. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		for (File f : uploadDir.listFiles())
			f.delete();
		uploadDir.delete();
	}

	/**
	 * The stored news, oldest first, as the server keeps them: id, user_id, user_fio,
	 * department_id, news_date, title, text, news_type_id, category_id, confirmed, archive,
	 * assigned_status, custom_fields (object or null), lon, lat (or null), main_photo (a photo's
	 * num or null), photos/difvideo/sounds/files (items with id, num, name, description, extension
	 * and the stored file's path) and comments.
	 */
	public synchronized List<JSONObject> news() {
		return new ArrayList<>(news.values());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			Object answer;
			synchronized (this) {
				answer = path.startsWith("/rest/")
						? rest(ex.getRequestMethod(), path.substring(6).split("/"), query(ex.getRequestURI().getRawQuery()),
								ex.getRequestHeaders().getFirst("Content-Type"), body)
						: ex.getRequestMethod().equals("GET") ? storedFile(path) : null;
			}
			if (answer instanceof JSONObject)
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
			else if (answer instanceof File)
				send(ex, 200, contentType(((File) answer).getName()), Files.readAllBytes(((File) answer).toPath()));
			else
				send(ex, 404, "text/html; charset=utf-8", page("404 Not Found", "Страница " + path + " не найдена"));
		} catch (Exception e) {
			send(ex, 500, "text/html; charset=utf-8", page("500 Internal Server Error", e.toString()));
		} finally {
			ex.close();
		}
	}

	private JSONObject rest(String method, String[] p, Map<String, String> q, String contentType, byte[] body) throws Exception {
		// The path's shape, numbers as #: "GET news/#/comments".
		StringBuilder shape = new StringBuilder(method).append(' ');
		for (int i = 0; i < p.length; i++)
			shape.append(i > 0 ? "/" : "").append(p[i].matches("\\d+") ? "#" : p[i]);
		int id = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 0;
		switch (shape.toString()) {
		case "POST authentication":
			return authentication(in(body));
		case "GET registration/form":
			return ok().put("fields", data.getJSONObject("registration_form"));
		case "POST registration/checklogin":
			return checkLogin(text(in(body), "login"));
		case "POST registration":
			return registration(in(body));
		}
		JSONObject user = tokens.get(q.get("token"));
		Call call = switch (shape.toString()) {
		case "GET version" -> () -> ok().put("version", "1.0");
		case "GET category", "GET newstype", "GET departments", "GET status" -> () -> ok().put(p[0], data.getJSONArray(p[0]));
		case "GET news/custom_fields" -> () -> ok().put("custom_fields", data.getJSONArray("custom_fields"));
		case "GET news/listAfterId/#/#", "GET news/listAfterId/#/#/#" -> () -> list(user, p, q);
		case "GET news/#" -> () -> detail(id);
		case "GET news/#/point" -> () -> point(id);
		case "GET news/#/photos", "GET news/#/difvideo", "GET news/#/sounds", "GET news/#/files" -> () -> media(id, p[2]);
		case "GET news/#/comments" -> () -> comments(id);
		case "POST news/#/comments", "POST news/#/comments/#" ->
				() -> comment(user, id, p.length > 3 ? Integer.valueOf(p[3]) : null, text(in(body), "comment"));
		case "POST news" -> () -> create(user, in(body));
		case "POST news/#/update" -> () -> update(user, id, in(body));
		case "POST news/#" -> () -> action(user, id, in(body));
		case "POST upload/photos", "POST upload/sounds", "POST upload/video", "POST upload/files" -> () -> upload(contentType, body);
		default -> null;
		};
		if (call == null)
			return null;
		return user == null ? fail(NOT_AUTHORIZED) : call.run();
	}

	// Accounts

	private JSONObject authentication(JSONObject b) throws Exception {
		JSONObject u = userByLogin(text(b, "login"));
		if (u == null || !u.getString("password").equals(text(b, "password")))
			return fail("Неверный логин или пароль");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return ok().put("id", u.getInt("id")).put("fio", u.getString("fio")).put("role_id", u.getInt("role_id"))
				.put("department_id", u.get("department_id")).put("matrix", u.getString("matrix")).put("token", token);
	}

	private JSONObject checkLogin(String login) throws Exception {
		if (login.isEmpty())
			return fail("Не указан логин");
		if (userByLogin(login) != null)
			return fail("Логин «" + login + "» уже занят");
		return ok();
	}

	/** status 1 is a legal person, else a physical one; the form's required fields must be filled. */
	private JSONObject registration(JSONObject b) throws Exception {
		JSONObject form = data.getJSONObject("registration_form");
		for (String group : new String[] { "general", b.optInt("status") == 1 ? "legalPerson" : "physicalPerson" }) {
			JSONArray fields = form.getJSONArray(group);
			for (int i = 0; i < fields.length(); i++) {
				JSONObject f = fields.getJSONObject(i);
				if (!f.getString("name").equals("status") && f.getBoolean("required") && text(b, f.getString("name")).isEmpty())
					return fail("Не заполнено поле «" + f.getString("rusName") + "»");
			}
		}
		String login = text(b, "login");
		JSONObject checked = checkLogin(login);
		if (checked.getInt("res") == 0)
			return checked;
		int id = 0;
		for (int i = 0; i < users.length(); i++)
			id = Math.max(id, users.getJSONObject(i).getInt("id"));
		String fio = text(b, "fio");
		users.put(new JSONObject().put("id", id + 1).put("login", login).put("password", text(b, "paswd"))
				.put("fio", fio.isEmpty() ? login : fio).put("role_id", data.getInt("new_user_role_id"))
				.put("department_id", JSONObject.NULL).put("matrix", ""));
		return ok();
	}

	private JSONObject userByLogin(String login) throws Exception {
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("login").equals(login))
				return users.getJSONObject(i);
		return null;
	}

	// News

	/** news/listAfterId/<lastId>/<count>[/<confirmed>]: newest first, ids below lastId (0: from the newest). */
	private JSONObject list(JSONObject user, String[] p, Map<String, String> q) throws Exception {
		int lastId = Integer.parseInt(p[2]);
		int count = Integer.parseInt(p[3]);
		Integer confirmed = p.length > 4 ? Integer.valueOf(p[4]) : null;
		List<String> statuses = q.containsKey("onlyStatus") ? Arrays.asList(q.get("onlyStatus").split(",")) : null;
		JSONArray list = new JSONArray();
		for (JSONObject n : news.headMap(lastId > 0 ? lastId : Integer.MAX_VALUE, false).descendingMap().values()) {
			if (list.length() == count)
				break;
			if ((confirmed == null || n.getInt("confirmed") == confirmed)
					&& ("true".equals(q.get("withArchive")) || n.getString("archive").equals("f"))
					&& (!"true".equals(q.get("onlyMy")) || n.getInt("user_id") == user.getInt("id"))
					&& (statuses == null || statuses.contains(n.getString("assigned_status"))))
				list.put(shortNews(n));
		}
		return ok().put("news_list", list);
	}

	private JSONObject shortNews(JSONObject n) throws Exception {
		JSONObject department = ref("departments", "id", n.getInt("department_id"));
		JSONObject type = ref("newstype", "news_type_id", n.getInt("news_type_id"));
		return new JSONObject().put("id", n.getInt("id")).put("department_id", n.getInt("department_id"))
				.put("department_logo", department.getString("logo")).put("news_date", n.getString("news_date"))
				.put("confirmed", n.getInt("confirmed")).put("title", n.getString("title")).put("text", n.getString("text"))
				.put("news_type_id", n.getInt("news_type_id")).put("category_id", n.getInt("category_id"))
				.put("news_type_icon", type.getString("icon")).put("news_type_name", type.getString("name"))
				.put("archive", n.getString("archive"))
				.put("category_name", ref("category", "id", n.getInt("category_id")).getString("name"))
				.put("restricted", "f").put("notice", 0).put("assigned_status", n.getInt("assigned_status"))
				.put("status_name", ref("status", "id", n.getInt("assigned_status")).getString("name"))
				.put("lat", n.get("lat")).put("lon", n.get("lon"))
				.put("assigned_to", n.getInt("department_id")).put("assigned_department_name", department.getString("name"))
				.put("assigned_to_user", 0).put("assigned_user_fio", JSONObject.NULL)
				.put("num_main_photo", n.get("main_photo"));
	}

	private JSONObject detail(int id) throws Exception {
		JSONObject n = news.get(id);
		if (n == null)
			return fail(NO_NEWS);
		JSONObject department = ref("departments", "id", n.getInt("department_id"));
		JSONObject type = ref("newstype", "news_type_id", n.getInt("news_type_id"));
		return ok().put("news_data", new JSONObject().put("id", id).put("user_id", n.getInt("user_id"))
				.put("user_fio", n.getString("user_fio")).put("department_id", n.getInt("department_id"))
				.put("department_logo", department.getString("logo")).put("department_title", department.getString("name"))
				.put("news_date", n.getString("news_date")).put("title", n.getString("title")).put("text", n.getString("text"))
				.put("archive", n.getString("archive")).put("confirmed", n.getInt("confirmed"))
				.put("news_type_id", n.getInt("news_type_id")).put("news_type_logo", type.getString("icon"))
				.put("news_type_name", type.getString("name")).put("category_id", n.getInt("category_id"))
				.put("custom_fields", n.get("custom_fields")));
	}

	/** [lon, lat], or null when the news has no location. */
	private JSONObject point(int id) throws Exception {
		JSONObject n = news.get(id);
		if (n == null)
			return fail(NO_NEWS);
		return ok().put("point", n.isNull("lat") ? JSONObject.NULL : new JSONArray().put(n.getDouble("lon")).put(n.getDouble("lat")));
	}

	private JSONObject media(int id, String kind) throws Exception {
		JSONObject n = news.get(id);
		if (n == null)
			return fail(NO_NEWS);
		JSONArray stored = n.getJSONArray(kind);
		JSONArray list = new JSONArray();
		for (int i = 0; i < stored.length(); i++)
			list.put(new JSONObject(stored.getJSONObject(i), new String[] { "id", "num", "name", "description", "extension" }));
		if (kind.equals("photos") && list.length() == 0)
			return fail(NO_PHOTO);
		return ok().put(kind, list);
	}

	/** A thread order: each comment followed by its replies. */
	private JSONObject comments(int id) throws Exception {
		JSONObject n = news.get(id);
		if (n == null)
			return fail(NO_NEWS);
		JSONArray list = new JSONArray();
		thread(n.getJSONArray("comments"), JSONObject.NULL, list);
		return ok().put("comments", list);
	}

	private void thread(JSONArray all, Object referenceId, JSONArray list) throws Exception {
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.get("reference_id").equals(referenceId)) {
				list.put(c);
				thread(all, c.get("id"), list);
			}
		}
	}

	private JSONObject comment(JSONObject user, int id, Integer referenceId, String comment) throws Exception {
		JSONObject n = news.get(id);
		if (n == null)
			return fail(NO_NEWS);
		if (comment.trim().isEmpty())
			return fail("Пустой комментарий");
		return addComment(user, n, referenceId, comment, 1, null);
	}

	/** type 1 is a comment; 2 a note of changes, listed in updateText. */
	private JSONObject addComment(JSONObject user, JSONObject n, Integer referenceId, String comment, int type, String updateText) throws Exception {
		JSONArray comments = n.getJSONArray("comments");
		int level = 0;
		if (referenceId != null) {
			level = -1;
			for (int i = 0; i < comments.length(); i++)
				if (comments.getJSONObject(i).getInt("id") == referenceId)
					level = comments.getJSONObject(i).getInt("level") + 1;
			if (level < 0)
				return fail("Комментарий не найден");
		}
		comments.put(new JSONObject().put("id", ++lastCommentId).put("reference_id", referenceId == null ? JSONObject.NULL : referenceId)
				.put("level", level).put("news_id", n.getInt("id")).put("user_id", user.getInt("id"))
				.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("update_text", updateText == null ? JSONObject.NULL : updateText).put("fio", user.getString("fio"))
				.put("comment", comment).put("visible", 1).put("type", type));
		return ok();
	}

	/** POST news: "values", the point [lon, lat] and the uploaded files' temporary and sent names. */
	private JSONObject create(JSONObject user, JSONObject b) throws Exception {
		JSONObject v = b.optJSONObject("values");
		if (v == null)
			return fail("Нет данных новости");
		int departmentId = v.optInt("department_id");
		if (departmentId <= 0)
			departmentId = user.optInt("department_id", data.getJSONArray("departments").getJSONObject(0).getInt("id"));
		if (ref("newstype", "news_type_id", v.optInt("news_type_id")) == null)
			return fail("Неизвестный тип новости");
		if (ref("category", "id", v.optInt("category")) == null)
			return fail("Неизвестная категория");
		if (ref("departments", "id", departmentId) == null)
			return fail("Неизвестный департамент");
		String date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").format(new SimpleDateFormat("dd.MM.yyyy HH:mm")
					.parse(text(v, "news_date") + " " + text(v, "news_hour") + ":" + text(v, "news_minute")));
		} catch (ParseException e) {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").format(new Date());
		}
		JSONArray point = b.optJSONArray("point");
		double lon = point != null ? point.optDouble(0) : Double.NaN, lat = point != null ? point.optDouble(1) : Double.NaN;
		JSONObject n = new JSONObject().put("id", lastNewsId + 1).put("user_id", user.getInt("id")).put("user_fio", user.getString("fio"))
				.put("department_id", departmentId).put("news_date", date).put("title", text(v, "title")).put("text", text(v, "text"))
				.put("news_type_id", v.optInt("news_type_id")).put("category_id", v.optInt("category")).put("confirmed", 0)
				.put("archive", "f").put("assigned_status", data.getJSONArray("status").getJSONObject(0).getInt("id"))
				.put("custom_fields", customFields(v.opt("custom_fields")))
				.put("lon", Double.isNaN(lon) || Double.isNaN(lat) ? JSONObject.NULL : lon)
				.put("lat", Double.isNaN(lon) || Double.isNaN(lat) ? JSONObject.NULL : lat)
				.put("comments", new JSONArray());
		String[][] arrays = { { "photos", "photos" }, { "difvideo", "difvideo" }, { "video", "difvideo" }, { "sounds", "sounds" },
				{ "files", "files" } };
		for (String[] a : arrays) {
			if (!n.has(a[1]))
				n.put(a[1], new JSONArray());
			JSONArray files = b.optJSONArray(a[0]), names = b.optJSONArray(a[0] + "_name"), descs = b.optJSONArray(a[0] + "_desc");
			for (int i = 0; files != null && i < files.length(); i++)
				if (!files.optString(i).isEmpty()) {
					String error = attach(n, a[1], files.optString(i), names != null ? names.optString(i) : "", descs != null ? descs.optString(i) : "");
					if (error != null)
						return fail(error);
				}
		}
		JSONArray photos = n.getJSONArray("photos");
		int main = v.optInt("photo_main", -1);
		n.put("main_photo", photos.length() == 0 ? JSONObject.NULL
				: photos.getJSONObject(main >= 0 && main < photos.length() ? main : 0).getInt("num"));
		news.put(++lastNewsId, n);
		return ok();
	}

	/** news/<id>/update: "", "0" (status) and "-1" (confirmed) change nothing; a note of the changes becomes a comment. */
	private JSONObject update(JSONObject user, int id, JSONObject b) throws Exception {
		JSONObject n = news.get(id);
		if (n == null)
			return fail(NO_NEWS);
		String status = text(b, "assigned_status"), confirmed = text(b, "confirmed");
		boolean newStatus = !status.isEmpty() && !status.equals("0"), newConfirmed = !confirmed.isEmpty() && !confirmed.equals("-1");
		if (newStatus && ref("status", "id", b.optInt("assigned_status")) == null)
			return fail("Неизвестный статус");
		if (newConfirmed && !Arrays.asList("0", "1", "2").contains(confirmed))
			return fail("Неверное значение одобрения");
		if (newConfirmed && !moderator(user))
			return fail(NO_RIGHTS);
		JSONArray photos = b.optJSONArray("photos"), files = b.optJSONArray("files");
		for (JSONArray a : new JSONArray[] { photos, files })
			for (int i = 0; a != null && i < a.length(); i++)
				if (!uploads.containsKey(a.getJSONObject(i).optString("file")))
					return fail("Файл не найден: " + a.getJSONObject(i).optString("file"));
		List<String> changes = new ArrayList<>();
		if (newStatus && b.optInt("assigned_status") != n.getInt("assigned_status")) {
			n.put("assigned_status", b.optInt("assigned_status"));
			changes.add("Статус: " + ref("status", "id", b.optInt("assigned_status")).getString("name"));
		}
		if (newConfirmed && b.optInt("confirmed") != n.getInt("confirmed")) {
			n.put("confirmed", b.optInt("confirmed"));
			changes.add("Одобрение: " + CONFIRMED[b.optInt("confirmed")]);
		}
		JSONArray point = b.optJSONArray("point");
		if (point != null && !Double.isNaN(point.optDouble(0)) && !Double.isNaN(point.optDouble(1))) {
			n.put("lon", point.optDouble(0)).put("lat", point.optDouble(1));
			changes.add("Местоположение изменено");
		}
		for (int i = 0; photos != null && i < photos.length(); i++) {
			attach(n, "photos", photos.getJSONObject(i).optString("file"), photos.getJSONObject(i).optString("fileName"), "");
			changes.add("Добавлено фото " + photos.getJSONObject(i).optString("fileName"));
		}
		for (int i = 0; files != null && i < files.length(); i++) {
			attach(n, "files", files.getJSONObject(i).optString("file"), files.getJSONObject(i).optString("fileName"), "");
			changes.add("Добавлен файл " + files.getJSONObject(i).optString("fileName"));
		}
		if (n.isNull("main_photo") && n.getJSONArray("photos").length() > 0)
			n.put("main_photo", n.getJSONArray("photos").getJSONObject(0).getInt("num"));
		if (b.has("custom_fields")) {
			Object fields = customFields(b.get("custom_fields"));
			if (!fields.toString().equals(n.get("custom_fields").toString())) {
				n.put("custom_fields", fields);
				changes.add("Дополнительные поля изменены");
			}
		}
		String comment = text(b, "update_comments");
		if (!changes.isEmpty() || !comment.isEmpty())
			addComment(user, n, null, comment, 2, changes.isEmpty() ? null : "<ul><li>" + String.join("</li><li>", changes) + "</li></ul>");
		return ok();
	}

	/** POST news/<id> by its action: confirm ("confirmed"), archive ("archive") or delete. */
	private JSONObject action(JSONObject user, int id, JSONObject b) throws Exception {
		JSONObject n = news.get(id);
		if (n == null)
			return fail(NO_NEWS);
		if (!moderator(user))
			return fail(NO_RIGHTS);
		String action = text(b, "action");
		if (action.equals("delete")) {
			news.remove(id);
			return ok();
		}
		if (action.equals("post") && b.has("confirmed")) {
			int confirmed = b.optInt("confirmed", -1);
			if (confirmed < 0 || confirmed > 2)
				return fail("Неверное значение одобрения");
			n.put("confirmed", confirmed);
			return addComment(user, n, null, text(b, "confirmed_comment"), 2, "<ul><li>Одобрение: " + CONFIRMED[confirmed] + "</li></ul>");
		}
		if (action.equals("post") && b.has("archive")) {
			n.put("archive", text(b, "archive").equals("t") ? "t" : "f");
			return ok();
		}
		return fail("Неизвестное действие");
	}

	/** Adds an uploaded file to a news media list; gives an error text when no such upload exists. */
	private String attach(JSONObject n, String kind, String file, String name, String description) throws Exception {
		JSONObject upload = uploads.get(file);
		if (upload == null)
			return "Файл не найден: " + file;
		if (name.isEmpty())
			name = upload.getString("name");
		JSONArray list = n.getJSONArray(kind);
		int dot = name.lastIndexOf('.');
		list.put(new JSONObject().put("id", ++lastMediaId).put("num", list.length() + 1).put("name", name).put("description", description)
				.put("extension", dot >= 0 ? name.substring(dot + 1) : "bin").put("path", upload.getString("path")));
		return null;
	}

	/** The app sends the values object as its JSON text. */
	private static Object customFields(Object value) throws Exception {
		if (value == null || value == JSONObject.NULL || value.toString().isEmpty())
			return JSONObject.NULL;
		return value instanceof JSONObject ? value : new JSONObject(value.toString());
	}

	// Files

	/** The multipart part "Filedata" is stored under a new temporary name, which is answered. */
	private JSONObject upload(String contentType, byte[] body) throws Exception {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return fail("Файл не передан");
		String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		int pos = indexOf(body, ("--" + boundary).getBytes(ISO_8859_1), 0);
		while (pos >= 0) {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
			int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
			if (end < 0)
				break;
			String headers = new String(body, pos, headersEnd - pos, UTF_8);
			Matcher m = Pattern.compile("name=\"Filedata\"; filename=\"([^\"]*)\"").matcher(headers);
			if (m.find()) {
				String name = m.group(1);
				int dot = name.lastIndexOf('.');
				String stored = "upload" + (++lastUploadId) + "_" + UUID.randomUUID().toString().substring(0, 8) + (dot >= 0 ? name.substring(dot) : "");
				File file = new File(uploadDir, stored);
				Files.write(file.toPath(), Arrays.copyOfRange(body, headersEnd + 4, end));
				uploads.put(stored, new JSONObject().put("path", file.getPath()).put("name", name));
				return ok().put("name", stored);
			}
			pos = end + 2;
		}
		return fail("Файл не передан");
	}

	/** A news media file at the URL the app builds, the main photo at download/newsPhoto/<id>.jpg, or an icon. */
	private File storedFile(String path) throws Exception {
		Matcher m = ICON.matcher(path);
		if (m.matches() && new File(ICON_DIR, m.group(2)).isFile())
			return new File(ICON_DIR, m.group(2));
		m = MEDIA_FILE.matcher(path);
		JSONObject n;
		if (m.matches() && MEDIA_DIRS.containsKey(m.group(1)) && (n = news.get(Integer.valueOf(m.group(3)))) != null
				&& n.getInt("department_id") == Integer.parseInt(m.group(2))) {
			JSONArray list = n.getJSONArray(MEDIA_DIRS.get(m.group(1)));
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getInt("num") == Integer.parseInt(m.group(4))
						&& list.getJSONObject(i).getString("extension").equals(m.group(5)))
					return new File(list.getJSONObject(i).getString("path"));
		}
		m = MAIN_PHOTO.matcher(path);
		if (m.matches() && (n = news.get(Integer.valueOf(m.group(1)))) != null && !n.isNull("main_photo")) {
			JSONArray photos = n.getJSONArray("photos");
			for (int i = 0; i < photos.length(); i++)
				if (photos.getJSONObject(i).getInt("num") == n.getInt("main_photo"))
					return new File(photos.getJSONObject(i).getString("path"));
		}
		return null;
	}

	// Helpers

	/** Confirming, archiving and deleting news takes a role of data.json's moderator_role_ids. */
	private boolean moderator(JSONObject user) throws Exception {
		JSONArray roles = data.getJSONArray("moderator_role_ids");
		for (int i = 0; i < roles.length(); i++)
			if (roles.getInt(i) == user.getInt("role_id"))
				return true;
		return false;
	}

	private JSONObject ref(String list, String key, int id) throws Exception {
		JSONArray items = data.getJSONArray(list);
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getInt(key) == id)
				return items.getJSONObject(i);
		return null;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("res", 1);
	}

	private static JSONObject fail(String text) throws JSONException {
		return new JSONObject().put("res", 0).put("resText", text);
	}

	private static JSONObject in(byte[] body) throws JSONException {
		return new JSONObject(new String(body, UTF_8));
	}

	/** A value as text; missing and null give "". */
	private static String text(JSONObject j, String key) {
		return j.isNull(key) ? "" : j.optString(key);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			if (!pair.isEmpty()) {
				int e = pair.indexOf('=');
				q.put(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), UTF_8));
			}
		return q;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++)
			if (Arrays.equals(data, i, i + part.length, part, 0, part.length))
				return i;
		return -1;
	}

	private static String contentType(String name) {
		String type = URLConnection.guessContentTypeFromName(name);
		return type != null ? type : "application/octet-stream";
	}

	private static byte[] page(String title, String text) {
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p></body></html>")
				.getBytes(UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
