/*
 * Stand-in for every remote server the app talks to: the config server, the favorites server, the
 * anime site, the wallpaper host and the video-search API. One local HTTP server (127.0.0.1 only)
 * serves them all from the small data set below and computes each answer from the request: lists
 * are filtered and paged, search filters by keyword, and the favorites it holds for a user are the
 * ones it returns. The config it serves points every site URL back at this server, and its HTML
 * pages carry the markup that the default selectors of ConfigSite.kt read.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class StubServer {
    /** Items per page of every paged list (popular, new season, movies, genre, search). */
    public static final int PAGE_SIZE = 4;

    /** lang is "sub", "dub" or "chinese"; year (then id) orders "newest"; views orders top views and popular. */
    public record Anime(int id, String slug, String title, String genre, String lang, boolean movie,
                        int episodes, int year, int views, String summary) {}

    /** A wallpaper; a higher number in the id is a newer upload; downloads orders "trending". */
    public record Wallpaper(String id, String title, String description, int downloads) {}

    /** What the favorites server holds for one user. */
    public record Favorites(String data, int totalEpisodesWatched) {}

    public static final List<Anime> ANIME = List.of(
        new Anime(101, "blade-of-dawn", "Blade of Dawn", "action", "sub", false, 12, 2021, 9100, "A young swordsman guards the last city before sunrise."),
        new Anime(102, "laugh-club", "Laugh Club", "comedy", "sub", false, 10, 2022, 5400, "Five students try to save their school's comedy club."),
        new Anime(103, "rain-letters", "Rain Letters", "drama", "sub", false, 8, 2023, 7300, "Letters found after a storm connect two strangers."),
        new Anime(104, "dragon-gate", "Dragon Gate", "fantasy", "chinese", false, 12, 2023, 6600, "A carp spirit climbs the falls to become a dragon."),
        new Anime(105, "sky-sword-legend", "Sky Sword Legend", "action", "chinese", false, 9, 2024, 3100, "A cultivator hunts the sword that split the sky."),
        new Anime(106, "blade-of-dawn-dub", "Blade of Dawn (Dub)", "action", "dub", false, 12, 2021, 4800, "The English dub of Blade of Dawn."),
        new Anime(107, "laugh-club-dub", "Laugh Club (Dub)", "comedy", "dub", false, 6, 2022, 2100, "The English dub of Laugh Club."),
        new Anime(108, "moonlit-castle-movie", "Moonlit Castle: The Movie", "fantasy", "sub", true, 1, 2020, 8200, "A castle appears only under the full moon."),
        new Anime(109, "last-summer-movie", "Last Summer: The Movie", "drama", "dub", true, 1, 2024, 1500, "Three friends spend one last summer by the sea."),
        new Anime(110, "wizard-academy", "Wizard Academy", "fantasy", "sub", false, 11, 2024, 9900, "A first-year mage who cannot cast a single spell."),
        new Anime(111, "mecha-storm", "Mecha Storm", "action", "sub", false, 4, 2019, 2600, "Pilots defend the coast against a mechanical storm."),
        new Anime(112, "iron-fist-movie", "Iron Fist: The Movie", "action", "chinese", true, 1, 2022, 3900, "A martial artist returns to his village's tournament."));

    public static final List<Wallpaper> WALLPAPERS = List.of(
        new Wallpaper("w1", "Dawn Blade Poster", "The swordsman at sunrise", 120),
        new Wallpaper("w2", "Wizard Academy Night", "The academy towers at night", 340),
        new Wallpaper("w3", "Dragon Gate Sky", "A dragon over the falls", 90),
        new Wallpaper("w4", "Moonlit Castle", "The castle under the full moon", 510),
        new Wallpaper("w5", "Rain Letters Window", "Rain on a window", 45),
        new Wallpaper("w6", "Mecha Storm Hangar", "Mechs in the hangar", 260));

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Comparator<Anime> NEWEST = Comparator.comparingInt(Anime::year).thenComparingInt(Anime::id).reversed();
    private static final Comparator<Anime> MOST_VIEWED = Comparator.comparingInt(Anime::views).reversed();
    private static final Pattern EPISODE = Pattern.compile("/([a-z0-9-]+)-episode-(\\d{1,4})");
    private static final Pattern EMBED = Pattern.compile("/embed/([a-z0-9-]+)/(\\d{1,4})");
    private static final Pattern IMAGE = Pattern.compile("/img/([A-Za-z0-9._-]+)\\.png");
    /** An MP4 ftyp box: enough to look like a video; nothing here decodes it. */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
        'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final HttpServer server;
    private final ExecutorService executor;
    private volatile String appStatus = "ONLINE";
    private final Map<String, Favorites> favorites = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();

    /** Binds 127.0.0.1:port at once (0 = a free port); start() begins serving. */
    public StubServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    /** ONLINE (default), DEMO, UPDATE or MAINTENANCE: the config's app_status. Any other string is served as it is. */
    public void setAppStatus(String status) { appStatus = Objects.requireNonNull(status); }

    /** Stores favorites for a user, as the favorites server holds them. */
    public void putFavorites(String userId, String data, int totalEpisodesWatched) {
        favorites.put(userId, new Favorites(data, totalEpisodesWatched));
    }

    /** Every request received so far, as "METHOD /path?rawquery". */
    public List<String> getRequestLog() { return List.copyOf(requestLog); }

    public static void main(String[] args) {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println(s.getBaseUrl());
    }

    // ---- routes ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), rawQuery = ex.getRequestURI().getRawQuery();
            requestLog.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            try {
                route(ex, path, query(rawQuery));
            } catch (IllegalArgumentException e) { // bad numbers, escapes or missing parameters
                send(ex, 400, "text/plain; charset=utf-8", "bad request: " + e.getMessage());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error");
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String base = getBaseUrl();
        Matcher m;
        switch (path) {
            case "/com_obvolin_animeonline110821.json" -> json(ex, config(base));
            case "/recent" -> {
                String lang = switch (q.getOrDefault("type", "1")) {
                    case "1" -> "sub";
                    case "2" -> "dub";
                    case "3" -> "chinese";
                    default -> throw new IllegalArgumentException("type must be 1, 2 or 3");
                };
                html(ex, "Recent", recent(base, sorted(a -> a.lang().equals(lang), NEWEST)));
            }
            case "/top-views" -> html(ex, "Top views", topViews(sorted(a -> true, MOST_VIEWED)));
            case "/popular.html" -> html(ex, "Popular", list(base, page(sorted(a -> true, MOST_VIEWED), intParam(q, "page", 1))));
            case "/new-season.html" -> html(ex, "New season", list(base, page(sorted(a -> true, NEWEST), intParam(q, "page", 1))));
            case "/anime-movies.html" -> html(ex, "Movies", list(base, page(sorted(Anime::movie, NEWEST), intParam(q, "page", 1))));
            case "/search.html" -> {
                String k = required(q, "keyword").toLowerCase(Locale.ROOT);
                html(ex, "Search", list(base, page(sorted(a -> a.title().toLowerCase(Locale.ROOT).contains(k), MOST_VIEWED),
                    intParam(q, "page", 1))));
            }
            case "/load-list-episode" -> {
                int id = intParam(q, "id", -1);
                Anime a = ANIME.stream().filter(x -> x.id() == id).findFirst().orElse(null);
                if (a == null) {
                    notFound(ex);
                    return;
                }
                int from = Math.max(intParam(q, "ep_start", 0), 0) + 1, to = Math.min(intParam(q, "ep_end", a.episodes()), a.episodes());
                List<Integer> numbers = new ArrayList<>();
                for (int n = from; n <= to; n++) numbers.add(n);
                html(ex, a.title(), rows("<ul id=\"episode_related\">", numbers,
                    n -> "<li><a href=\"/%s-episode-%d\"><div class=\"name\">EP %2$d</div></a></li>".formatted(a.slug(), n), "</ul>"));
            }
            case "/wall/album" -> json(ex, Map.of("data_hinh", walls(base, WALLPAPERS)));
            case "/wall/new" -> json(ex, Map.of("data_hinh", walls(base, WALLPAPERS.reversed())));
            case "/wall/trending" -> json(ex, walls(base, WALLPAPERS.stream()
                .sorted(Comparator.comparingInt(Wallpaper::downloads).reversed()).toList()));
            case "/youtube/search" -> {
                String k = required(q, "q").toLowerCase(Locale.ROOT);
                json(ex, videos(base, a -> videoTitle(a).toLowerCase(Locale.ROOT).contains(k)));
            }
            case "/youtube/movies" -> json(ex, videos(base, Anime::movie));
            case "/v1/data/getListFavorite.json" -> {
                Favorites f = favorites.get(userId(body(ex)));
                json(ex, f == null ? Map.of() : obj("data", f.data(), "total_epi_watched", f.totalEpisodesWatched()));
            }
            default -> {
                if (path.startsWith("/genre/")) {
                    String genre = path.substring("/genre/".length()).toLowerCase(Locale.ROOT);
                    html(ex, "Genre " + genre, list(base, page(sorted(a -> a.genre().equals(genre), MOST_VIEWED), intParam(q, "page", 1))));
                } else if (path.startsWith("/category/") && bySlug(path.substring("/category/".length())) != null) {
                    html(ex, "Details", detail(base, bySlug(path.substring("/category/".length()))));
                } else if ((m = EPISODE.matcher(path)).matches() && episode(m) != null) {
                    html(ex, "Episode", episodePage(base, episode(m), Integer.parseInt(m.group(2))));
                } else if ((m = EMBED.matcher(path)).matches() && episode(m) != null) {
                    html(ex, "Player", "<video controls autoplay width=\"640\" height=\"360\">\n<source src=\"%s/video/%s-%d.mp4\" type=\"video/mp4\">\n</video>"
                        .formatted(base, m.group(1), Integer.parseInt(m.group(2))));
                } else if (path.startsWith("/video/") && path.endsWith(".mp4")) {
                    // Every .mp4 path gets the same fixed 24 bytes, whatever slug or episode its
                    // name holds and even for an episode that does not exist, so a player receives
                    // only a file header and no frames; a real video host sends the stream of the
                    // video that was asked for.
                    send(ex, 200, "video/mp4", VIDEO);
                } else if ((m = IMAGE.matcher(path)).matches()) {
                    send(ex, 200, "image/png", images.computeIfAbsent(m.group(1), StubServer::png));
                } else {
                    notFound(ex);
                }
            }
        }
    }

    // ---- data ----

    private static List<Anime> sorted(Predicate<Anime> filter, Comparator<Anime> order) {
        return ANIME.stream().filter(filter).sorted(order).toList();
    }

    private static Anime bySlug(String slug) { return ANIME.stream().filter(a -> a.slug().equals(slug)).findFirst().orElse(null); }

    /** The anime of an episode or embed path, or null when there is no such anime or episode. */
    private static Anime episode(Matcher m) {
        Anime a = bySlug(m.group(1));
        int n = Integer.parseInt(m.group(2));
        return a != null && n >= 1 && n <= a.episodes() ? a : null;
    }

    /** Page 1 is the first PAGE_SIZE items; a page past the end is empty. */
    private static List<Anime> page(List<Anime> all, int page) {
        if (page < 1) throw new IllegalArgumentException("page must be 1 or more");
        int from = (int) Math.min((long) (page - 1) * PAGE_SIZE, all.size());
        return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private static String img(String base, String name) { return base + "/img/" + name + ".png"; }

    private static String videoTitle(Anime a) { return a.title() + " Trailer"; }

    // ---- HTML pages: the markup the default selectors of ConfigSite.kt read ----

    /** CrawlRecent: ul.items>li, ".name>a" title, first "a" href (the latest episode), "img" src. */
    private static String recent(String base, List<Anime> items) {
        return rows("<ul class=\"items\">", items, a -> ("<li><div class=\"img\"><a href=\"/%1$s-episode-%2$d\"><img src=\"%3$s\" alt=\"%4$s\"></a></div>"
            + "<p class=\"name\"><a href=\"/%1$s-episode-%2$d\">%4$s</a></p><p class=\"episode\">Episode %2$d</p></li>")
            .formatted(a.slug(), a.episodes(), img(base, "anime-" + a.slug()), esc(a.title())), "</ul>");
    }

    /** CrawlTopViews: "ul>li" (the page holds no other list), "a" href, p.title, p.reaslead. */
    private static String topViews(List<Anime> items) {
        return rows("<ul>", items, a -> "<li><a href=\"/category/%s\">%s</a><p class=\"title\">%2$s</p><p class=\"reaslead\">Released: %d - %d views</p></li>"
            .formatted(a.slug(), esc(a.title()), a.year(), a.views()), "</ul>");
    }

    /** CrawlList: div.last_episodes>ul.items>li, a "name" element holding the title, "a" href, "img" src. */
    private static String list(String base, List<Anime> items) {
        return rows("<div class=\"last_episodes\"><ul class=\"items\">", items, a -> ("<li><div class=\"img\"><a href=\"/category/%1$s\">"
            + "<img src=\"%2$s\" alt=\"%3$s\"></a></div><p class=\"name\"><a href=\"/category/%1$s\"><name>%3$s</name></a></p>"
            + "<p class=\"released\">Released: %4$d</p></li>").formatted(a.slug(), img(base, "anime-" + a.slug()), esc(a.title()), a.year()),
            "</ul></div>");
    }

    /** CrawlDetail: h1 title, img, p.type summary, ep_end of the last ul#episode_page>li>a, value of #movie_id. */
    private static String detail(String base, Anime a) {
        return ("<div class=\"anime_info_body_bg\">\n<img src=\"%s\">\n<h1>%s</h1>\n<p class=\"type\">%s</p>\n</div>\n"
            + "<ul id=\"episode_page\"><li><a href=\"#\" ep_start=\"0\" ep_end=\"%4$d\">1-%4$d</a></li></ul>\n"
            + "<input type=\"hidden\" id=\"movie_id\" class=\"movie_id\" value=\"%5$d\">")
            .formatted(img(base, "anime-" + a.slug()), esc(a.title()), esc(a.summary()), a.episodes(), a.id());
    }

    /** CrawlListServer: data-video of .anime_muti_link>ul>li>a, the main server first; the served eTitle is the h1. */
    private static String episodePage(String base, Anime a, int n) {
        return ("<div class=\"anime_video_body\">\n<h1>%s Episode %d</h1>\n<div class=\"anime_muti_link\"><ul>\n"
            + "<li class=\"anime\"><a href=\"#\" data-video=\"%s/embed/%s/%2$d\">Main server</a></li>\n"
            + "<li class=\"backup\"><a href=\"#\" data-video=\"%3$s/embed/%4$s/%2$d?server=2\">Backup server</a></li>\n</ul></div>\n</div>")
            .formatted(esc(a.title()), n, base, a.slug());
    }

    private static <T> String rows(String open, List<T> items, Function<T, String> row, String close) {
        return items.stream().map(row).collect(Collectors.joining("\n", open + "\n", "\n" + close));
    }

    // ---- JSON answers ----

    private Map<String, Object> config(String base) {
        Map<String, Object> promo = obj("url", base + "/app", "icon", img(base, "promo"), "package", "com.example.promo", "num_of_episode", 3);
        Map<String, Object> gogo = obj("domain", base, "home", base + "/genre/",
            "recent_sub", base + "/recent?type=1", "recent_dub", base + "/recent?type=2", "recent_china", base + "/recent?type=3",
            "top_views_day", base + "/top-views", "list_episode", base + "/load-list-episode?ep_start=0&ep_end={epend}&id={id}",
            "movie", base + "/anime-movies.html?page=", "new_seasson", base + "/new-season.html?page=",
            "popular", base + "/popular.html?page=", "search", base + "/search.html?keyword={keyword}",
            "word_get_link_play", obj("video", List.of(".mp4", ".m3u8")),
            // every other crawl_* section is left out so the model's defaults apply; this eTitle has no usable default
            "crawl_list_server", obj("eTitle", "div.anime_video_body>h1"));
        return obj(
            "config_app", obj("app_status", appStatus, "app_info_title", "New version available",
                "app_info_desc", "Please install the new version to keep watching.", "app_info_url", base + "/app"),
            "config_ads", obj("config_unityads", obj("appid", "1234567", "inter", "video"),
                "config_ironsourceads", obj("app_key", "stub-ironsource-key"),
                "config_promoads", obj("promo_native", promo, "promo_banner", promo, "promo_dialog", promo)),
            "config_site", obj("gogo", gogo,
                "youtu", obj("search", base + "/youtube/search?q={keysearch}", "movie", "/youtube/movies"),
                "wall", obj("host", base, "url_album", "/wall/album", "url_trending", "/wall/trending", "url_new", "/wall/new")));
    }

    private static List<Object> walls(String base, List<Wallpaper> items) {
        return items.stream().<Object>map(w -> obj("title", w.title(), "link_thumb", img(base, "wall-thumb-" + w.id()),
            "description", w.description(), "link_img", img(base, "wall-" + w.id()), "id_image", w.id())).toList();
    }

    /** The trailer of each anime the filter keeps, most viewed first, in the video-search API's shape. */
    private static Map<String, Object> videos(String base, Predicate<Anime> filter) {
        return obj("items", sorted(filter, MOST_VIEWED).stream().map(a -> obj("id", obj("videoId", "vid-" + a.slug()),
            "snippet", obj("title", videoTitle(a), "description", a.summary(),
                "thumbnails", obj("high", obj("url", img(base, "yt-" + a.slug())))))).toList());
    }

    /** The user id of a favorites request: "u", URL-decoded. */
    private static String userId(Map<?, ?> body) {
        Object u = body.get("u");
        if (u == null || u.toString().isEmpty()) throw new IllegalArgumentException("no user id");
        return URLDecoder.decode(u.toString(), StandardCharsets.UTF_8);
    }

    private static Map<?, ?> body(HttpExchange ex) throws IOException {
        Map<?, ?> m = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
        if (m == null) throw new IllegalArgumentException("the body must be a JSON object");
        return m;
    }

    // ---- helpers ----

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Decoded query parameters (the first of repeated ones); a bad %-escape throws IllegalArgumentException. */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) m.putIfAbsent(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String required(Map<String, String> q, String key) {
        if (q.get(key) == null) throw new IllegalArgumentException("missing " + key);
        return q.get(key);
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        String v = q.get(key);
        return v == null || v.isBlank() ? fallback : Integer.parseInt(v.trim());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid-colour PNG, the colour from the name's hash: 360x640 for wallpapers ("wall-<id>"), else 96x128. */
    private static byte[] png(String name) {
        boolean large = name.startsWith("wall-") && !name.startsWith("wall-thumb-");
        int w = large ? 360 : 96, h = large ? 640 : 128;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0x404040 + (name.hashCode() & 0x7f7f7f)); // each channel 0x40..0xbf
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title)
            + "</title></head>\n<body>\n" + body + "\n</body></html>\n");
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(value));
    }

    private static void notFound(HttpExchange ex) throws IOException { send(ex, 404, "text/plain; charset=utf-8", "not found"); }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
