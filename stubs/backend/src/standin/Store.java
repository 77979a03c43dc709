// Stand-in for the app's PHP backend, for development and tests: the in-memory state of one run
// and the loader of the seed file (one "kind|field|field..." record a line, see seed.txt).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.time.format.DateTimeFormatter;

final class Store {
    /** User types by code: 0 club owner, 1 DJ, 2 company, 3 artist (the app's "userType"). */
    static final List<String> TYPES = List.of("club_owner", "dj", "company", "artist");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static final class City { int id, stateId; String name; }
    static final class State { int id; String name; final List<City> cities = new ArrayList<>(); }
    static final class User {
        int id, type, cityId, stateId;
        String email, password, name, gender, phone, image, deviceType = "", deviceId = "";
        boolean loggedIn;
        int onlineVenue, onlinePlaylist;   // club (DJ) or manager (artist) the performer is online at; 0 = none
        int onlineEvent, eventPlaylist;    // event the performer is online at; 0 = none / no playlist
    }
    /** A club (owned by a club owner, for DJs) or a manager (owned by a company, for artists). */
    static final class Venue {
        int id, ownerId, stateId, cityId, selectedPlaylist;
        boolean manager;
        String name, type, address, image, banner;
    }
    /** An approval (pending or approved) or a pending online request of a performer at a venue. */
    static final class Link { int performer, venue, playlist; boolean approved; }
    static final class Song { int id; String name, artist; }
    static final class Playlist { int id, owner; String name; final List<Song> songs = new ArrayList<>(); }
    /** A customer's song request or shout-out (customers use another app; theirs come from the seed). */
    static final class Request {
        int id, performer, venue, event, songId;
        boolean shout, vip;
        long time;
        String customer, total, share, status, acceptType = "0";
        String songName = "", songArtist = "", occasion = "", forWhom = "", comments = "";
    }
    static final class LogRow { int id, performer, venue; long on, off; }
    static final class Event { int id, owner; String name, date, desc; }
    static final class Ad { int id, owner; String image, url; }

    final Map<String, String> settings = new HashMap<>();
    final TreeMap<Integer, State> states = new TreeMap<>();
    final TreeMap<Integer, City> cities = new TreeMap<>();
    final TreeMap<Integer, User> users = new TreeMap<>();
    final TreeMap<Integer, Venue> clubs = new TreeMap<>(), managers = new TreeMap<>();
    final List<Link> approvals = new ArrayList<>(), onlineRequests = new ArrayList<>();
    final TreeMap<Integer, Playlist> playlists = new TreeMap<>();
    final TreeMap<Integer, Request> songRequests = new TreeMap<>(), shoutouts = new TreeMap<>();
    final List<LogRow> logs = new ArrayList<>();
    final TreeMap<Integer, Event> events = new TreeMap<>();
    final TreeMap<Integer, Ad> ads = new TreeMap<>();
    int nextUser, nextClub, nextManager, nextPlaylist, nextSong = 1, nextSongRequest, nextShoutout, nextLog = 1, nextEvent, nextAd;

    // ---- lookups shared by the endpoints

    User byEmail(String email, int type) {
        for (User u : users.values()) if (u.type == type && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** Clubs for DJs and club owners, managers for artists and companies. */
    TreeMap<Integer, Venue> venuesOf(User u) { return u.type == 2 || u.type == 3 ? managers : clubs; }

    Venue venue(User performer, int id) { return venuesOf(performer).get(id); }

    Song song(int id) {
        for (Playlist p : playlists.values()) for (Song s : p.songs) if (s.id == id) return s;
        return null;
    }

    static String time(long millis) {
        return millis == 0 ? "" : LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
    }

    // ---- seed loading

    static Store load(Path seed) throws IOException {
        Store s = new Store();
        long now = System.currentTimeMillis();
        int n = 0;
        for (String raw : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                s.add(line.split("\\|", -1), now);
            } catch (RuntimeException e) {
                throw new IOException(seed + " line " + n + ": " + e, e);
            }
        }
        s.nextUser = s.users.isEmpty() ? 1 : s.users.lastKey() + 1;
        s.nextClub = s.clubs.isEmpty() ? 1 : s.clubs.lastKey() + 1;
        s.nextManager = s.managers.isEmpty() ? 1 : s.managers.lastKey() + 1;
        s.nextPlaylist = s.playlists.isEmpty() ? 1 : s.playlists.lastKey() + 1;
        s.nextSongRequest = s.songRequests.isEmpty() ? 1 : s.songRequests.lastKey() + 1;
        s.nextShoutout = s.shoutouts.isEmpty() ? 1 : s.shoutouts.lastKey() + 1;
        s.nextEvent = s.events.isEmpty() ? 1 : s.events.lastKey() + 1;
        s.nextAd = s.ads.isEmpty() ? 1 : s.ads.lastKey() + 1;
        return s;
    }

    private void add(String[] f, long now) {
        switch (f[0]) {
            case "setting" -> settings.put(f[1], f[2]);
            case "state" -> {
                State st = new State();
                st.id = num(f[1]);
                st.name = f[2];
                states.put(st.id, st);
            }
            case "city" -> {
                City c = new City();
                c.id = num(f[1]);
                c.stateId = num(f[2]);
                c.name = f[3];
                states.get(c.stateId).cities.add(c);
                cities.put(c.id, c);
            }
            case "user" -> {
                User u = new User();
                u.id = num(f[1]);
                u.type = TYPES.indexOf(f[2]);
                if (u.type < 0) throw new IllegalArgumentException("unknown user type " + f[2]);
                u.email = f[3];
                u.password = f[4];
                u.name = f[5];
                u.gender = f[6];
                u.phone = f[7];
                u.cityId = num(f[8]);
                u.stateId = cities.get(u.cityId).stateId;
                u.image = f[9];
                users.put(u.id, u);
            }
            case "club", "manager" -> {
                Venue v = new Venue();
                v.manager = f[0].equals("manager");
                v.id = num(f[1]);
                v.ownerId = num(f[2]);
                v.name = f[3];
                v.type = f[4];
                v.address = f[5];
                v.cityId = num(f[6]);
                v.stateId = cities.get(v.cityId).stateId;
                v.image = f[7];
                v.banner = f[8];
                (v.manager ? managers : clubs).put(v.id, v);
            }
            case "playlist" -> {
                Playlist p = new Playlist();
                p.id = num(f[1]);
                p.owner = num(f[2]);
                p.name = f[3];
                playlists.put(p.id, p);
            }
            case "song" -> {
                Song so = new Song();
                so.id = num(f[1]);
                so.name = f[3];
                so.artist = f[4];
                playlists.get(num(f[2])).songs.add(so);
                nextSong = Math.max(nextSong, so.id + 1);
            }
            case "selected" -> (f[1].equals("manager") ? managers : clubs).get(num(f[2])).selectedPlaylist = num(f[3]);
            case "approval", "onlinerequest" -> {
                Link l = new Link();
                l.performer = num(f[1]);
                l.venue = num(f[2]);
                if (f[0].equals("approval")) {
                    l.approved = f[3].equals("approved");
                    approvals.add(l);
                } else {
                    l.playlist = num(f[3]);
                    onlineRequests.add(l);
                }
            }
            case "online" -> {
                User u = users.get(num(f[1]));
                u.onlineVenue = num(f[2]);
                u.onlinePlaylist = num(f[3]);
                venue(u, u.onlineVenue).selectedPlaylist = u.onlinePlaylist;
                addLog(u.id, u.onlineVenue, when(f[4], now), 0);
            }
            case "log" -> addLog(num(f[1]), num(f[2]), when(f[3], now), when(f[4], now));
            case "event" -> {
                Event e = new Event();
                e.id = num(f[1]);
                e.owner = num(f[2]);
                e.name = f[3];
                e.date = f[4].startsWith("+") ? LocalDate.now().plusDays(num(f[4].substring(1, f[4].length() - 1))).format(DATE) : f[4];
                e.desc = f[5];
                events.put(e.id, e);
            }
            case "songrequest", "shoutout" -> {
                Request r = new Request();
                r.shout = f[0].equals("shoutout");
                r.id = num(f[1]);
                r.performer = num(f[2]);
                String[] at = f[3].split(":");
                if (at[0].equals("event")) r.event = num(at[1]); else r.venue = num(at[1]);
                r.customer = f[4];
                r.vip = f[5].equals("1");
                r.total = f[6];
                r.share = f[7];
                r.status = f[8];
                if (r.shout) {
                    r.time = when(f[9], now);
                    r.occasion = f[10];
                    r.forWhom = f[11];
                    r.comments = f[12];
                    shoutouts.put(r.id, r);
                } else {
                    r.acceptType = f[9];
                    r.time = when(f[10], now);
                    Song so = song(num(f[11]));
                    r.songId = so.id;
                    r.songName = so.name;
                    r.songArtist = so.artist;
                    songRequests.put(r.id, r);
                }
            }
            case "ad" -> {
                Ad a = new Ad();
                a.id = num(f[1]);
                a.owner = num(f[2]);
                a.image = f[3];
                a.url = f[4];
                ads.put(a.id, a);
            }
            default -> throw new IllegalArgumentException("unknown record " + Arrays.toString(f));
        }
    }

    LogRow addLog(int performer, int venue, long on, long off) {
        LogRow l = new LogRow();
        l.id = nextLog++;
        l.performer = performer;
        l.venue = venue;
        l.on = on;
        l.off = off;
        logs.add(l);
        return l;
    }

    /** "-10m", "-3h", "-2d" relative to now, or "yyyy-MM-dd HH:mm:ss"; "" = none (0). */
    private static long when(String spec, long now) {
        if (spec.isEmpty()) return 0;
        if (spec.startsWith("-")) {
            long n = Long.parseLong(spec.substring(1, spec.length() - 1));
            long unit = switch (spec.charAt(spec.length() - 1)) {
                case 'm' -> 60_000L;
                case 'h' -> 3_600_000L;
                case 'd' -> 86_400_000L;
                default -> throw new IllegalArgumentException("bad time " + spec);
            };
            return now - n * unit;
        }
        return LocalDateTime.parse(spec, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static int num(String s) { return Integer.parseInt(s.trim()); }
}
