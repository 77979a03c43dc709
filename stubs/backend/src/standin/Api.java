// Stand-in for the app's PHP backend, for development and tests: every api_test2/{dj|artist}/<name>.php
// endpoint the app calls, each computing its reply from the in-memory Store and changing it.
// Reply keys and value types follow what the app's callers read (ids and amounts as strings).
package standin;

import static standin.Json.obj;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import standin.Store.Ad;
import standin.Store.Event;
import standin.Store.Link;
import standin.Store.LogRow;
import standin.Store.Playlist;
import standin.Store.Request;
import standin.Store.Song;
import standin.Store.User;
import standin.Store.Venue;

final class Api {
    /** A refused call: becomes {"success":0,"msg":...}. */
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    /** One call: folder ("dj" or "artist"), endpoint name, form fields and uploaded files. */
    static final class Call {
        final String folder, name;
        final Map<String, String> fields;
        final Map<String, Forms.Part> files;
        Call(String folder, String name, Map<String, String> fields, Map<String, Forms.Part> files) {
            this.folder = folder; this.name = name; this.fields = fields; this.files = files;
        }
        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }
        /** The first non-empty of several field names (the app sends some ids under two names). */
        String any(String... keys) {
            for (String k : keys) if (!get(k).isEmpty()) return get(k);
            return "";
        }
        boolean dj() { return folder.equals("dj"); }
    }

    private final Map<String, Function<Call, Map<String, Object>>> routes = new HashMap<>();
    private Store s;
    private final Path uploads;

    Api(Store store, Path uploads) {
        this.s = store;
        this.uploads = uploads;
        routes();
    }

    void reset(Store store) { s = store; }

    /** The reply for "folder/name", or null when no such endpoint exists. */
    Map<String, Object> handle(Call c) {
        Function<Call, Map<String, Object>> h = routes.get(c.folder + "/" + c.name);
        if (h == null) return null;
        try {
            return h.apply(c);
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    private void on(String path, Function<Call, Map<String, Object>> h) { routes.put(path, h); }

    private void both(String name, Function<Call, Map<String, Object>> h) {
        on("dj/" + name, h);
        on("artist/" + name, h);
    }

    private void routes() {
        // accounts
        both("login", this::login);
        both("state_list", c -> ok("states", stateRows(true)));
        on("dj/signup", c -> signup(c, 1));
        on("artist/signup", c -> signup(c, 3));
        both("logout", this::logout);
        both("changepassword", this::changePassword);
        // club owners (dj/) and companies (artist/)
        on("dj/clubowner_getclubownerdjrequestlistbyuserid", c -> approvalRequests(user(c, 0)));
        on("artist/company_getcompanyartistrequestlistbyuserid", c -> approvalRequests(user(c, 2)));
        on("dj/clubowner_acceptdjapprovalrequestbyuserid", c -> decideApproval(c, user(c, 0), true));
        on("dj/clubowner_declinedjapprovalrequestbyuserid", c -> decideApproval(c, user(c, 0), false));
        on("artist/company_acceptartistapprovalrequestbyuserid", c -> decideApproval(c, user(c, 2), true));
        on("artist/company_declineartistapprovalrequestbyuserid", c -> decideApproval(c, user(c, 2), false));
        on("dj/clubowner_getclubownerapproveddjlistbyuserid", c -> approvedPerformers(user(c, 0)));
        on("artist/company_getcompanyapprovedartistlistbyuserid", c -> approvedPerformers(user(c, 2)));
        on("dj/clubowner_getalldjlogs", c -> performerLogs(user(c, 0)));
        on("artist/company_getallartistlogs", c -> performerLogs(user(c, 2)));
        on("dj/getclubownerallclubs", c -> ownVenues(user(c, 0)));
        on("artist/getcompanyallmanagers", c -> ownVenues(user(c, 2)));
        on("dj/getclubownerselectedplaylistsbyuseridandclubid", c -> selectedPlaylist(c, user(c, 0)));
        on("artist/getcompanyselectedplaylistsbyuseridandmanagerid", c -> selectedPlaylist(c, user(c, 2)));
        on("dj/setclubownerplaylistsbyuseridandclubid", c -> setSelectedPlaylist(c, user(c, 0)));
        on("artist/setcompanyplaylistsbyuseridandmanagerid", c -> setSelectedPlaylist(c, user(c, 2)));
        on("dj/clubowner_getclubownerdjonlinerequestlistbyuserid", c -> ok(ONLINE_REQUESTS, onlineRequestRows(user(c, 0, 2))));
        on("dj/clubowner_acceptdjonlinerequestbyuserid", c -> decideOnlineRequest(c, true));
        on("dj/clubowner_declinedjonlinerequestbyuserid", c -> decideOnlineRequest(c, false));
        // playlists of all four user types
        String[][] families = {
                {"0", "dj/getallclubownerplaylistsbyuserid", "dj/addclubownerplaylist", "dj/addclubownersong",
                        "dj/deleteclubownerplaylistbyuseridandplaylistid", "dj/deleteclubownersongbyuseridandsongid"},
                {"1", "dj/getallplaylistsbyuserid", "dj/addplaylist", "dj/addsong",
                        "dj/deleteplaylistbyuseridandplaylistid", "dj/deletesongbyuseridandsongid"},
                {"2", "artist/getallcompanyplaylistsbyuserid", "artist/addmanagerplaylist", "artist/addmanagersong",
                        "artist/deletemanagerplaylistbyuseridandplaylistid", "artist/deletemanagersongbyuseridandsongid"},
                {"3", "artist/getallplaylistsbyuserid", "artist/addplaylist", "artist/addsong",
                        "artist/deleteplaylistbyuseridandplaylistid", "artist/deletesongbyuseridandsongid"}};
        for (String[] f : families) {
            int type = Integer.parseInt(f[0]);
            on(f[1], c -> ok("Playlist", playlistRows(user(c, type).id)));
            on(f[2], c -> addPlaylist(c, user(c, type)));
            on(f[3], c -> addSong(c, user(c, type)));
            on(f[4], c -> deletePlaylists(c, user(c, type)));
            on(f[5], c -> deleteSongs(c, user(c, type)));
        }
        // DJs (dj/) and artists (artist/): venues
        on("dj/club_list", c -> allVenues(user(c, 1)));
        on("artist/manager_list", c -> allVenues(user(c, 3)));
        on("dj/addclubsfordj", c -> askApproval(c, user(c, 1)));
        on("artist/addmanagersforartist", c -> askApproval(c, user(c, 3)));
        on("dj/getapprovedclubsbyuserid", c -> approvedVenues(user(c, 1)));
        on("artist/getapprovedclubsbyuserid", c -> approvedVenues(user(c, 3)));
        on("dj/removeclubsfordj", c -> removeVenues(c, user(c, 1)));
        on("artist/removemanagersforartist", c -> removeVenues(c, user(c, 3)));
        // DJs and artists: customers' requests
        both("getallunacceptedrequestsbyuserId", c -> {
            User p = performer(c);
            return ok("song_requests", requestRows(p, false, "pending"), "shoutout_requests", requestRows(p, true, "pending"));
        });
        both("getallacceptedrequestsbyuserId", c -> {
            User p = performer(c);
            return ok("song_requests", requestRows(p, false, "accepted"), "shoutout_requests", requestRows(p, true, "accepted"));
        });
        both("getallmyearningsrequestsbyuserId", c -> {
            User p = performer(c);
            return ok("song_requests", requestRows(p, false, "played"), "shoutout_requests", requestRows(p, true, "played"));
        });
        both("acceptsongrequest", c -> changeRequest(c, false, "accept"));
        both("declinesongrequest", c -> changeRequest(c, false, "decline"));
        both("marksongrequestasplayed", c -> changeRequest(c, false, "played"));
        both("acceptshoutoutrequest", c -> changeRequest(c, true, "accept"));
        both("declineshoutoutrequest", c -> changeRequest(c, true, "decline"));
        both("markshoutoutrequestasplayed", c -> changeRequest(c, true, "played"));
        // DJs and artists: online status at venues
        both("getuserstatus", c -> status(performer(c), ok()));
        both("changeclubstatus", this::changeClubStatus);
        both("changeplaylist", this::changePlaylist);
        // events
        both("getsponsorsevents", c -> eventList(c, 0));
        both("getmyevents", c -> eventList(c, -1));
        both("addevent", this::addEvent);
        both("getuserstatusforevent", c -> eventStatus(performer(c), event(c), ok()));
        both("changeeventstatus", this::changeEventStatus);
        // advertisements
        on("dj/dj_advertisement_list", c -> ok("advertisements", adRows(user(c, 1))));
        on("artist/artist_advertisement_list", c -> ok("advertisements", adRows(user(c, 3))));
        on("dj/dj_add_advertisement", c -> addAd(c, user(c, 1)));
        on("artist/artist_add_advertisement", c -> addAd(c, user(c, 3)));
        on("dj/delete_dj_advertisement", c -> deleteAd(c, 1));
        on("artist/delete_artist_advertisement", c -> deleteAd(c, 3));
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", 1);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String msg) { return obj("success", 0, "msg", msg); }

    private static String str(int id) { return id == 0 ? "" : String.valueOf(id); }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String need(Call c, String key, String msg) {
        String v = c.get(key);
        if (v.isEmpty()) throw new Fail(msg);
        return v;
    }

    /** The user named by user_id, who must be of one of the given types. */
    private User user(Call c, int... types) {
        String id = c.get("user_id");
        if (id.isEmpty()) throw new Fail("Missing user id");
        User u = s.users.get(num(id));
        if (u != null) for (int t : types) if (u.type == t) return u;
        throw new Fail("Invalid user");
    }

    /** A DJ on dj/ endpoints, an artist on artist/ ones. */
    private User performer(Call c) { return user(c, c.dj() ? 1 : 3); }

    /** Club owners and DJs on dj/, companies and artists on artist/. */
    private User anyUser(Call c) { return c.dj() ? user(c, 0, 1) : user(c, 2, 3); }

    /** Ids sent as JSON array text ("[3,5]", "[\"3\"]") or a single id ("3"). */
    private static List<Integer> ids(String text, String emptyMsg) {
        List<Integer> out = new ArrayList<>();
        for (String part : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (part.isEmpty()) continue;
            int id = num(part);
            if (id <= 0) throw new Fail("Invalid id list");
            out.add(id);
        }
        if (out.isEmpty()) throw new Fail(emptyMsg);
        return out;
    }

    private String kindName(User performerOrOwner) { return s.venuesOf(performerOrOwner) == s.managers ? "manager" : "club"; }

    private Link find(List<Link> links, int performer, int venue) {
        for (Link l : links) if (l.performer == performer && l.venue == venue) return l;
        return null;
    }

    private Link onlineRequestOf(User p) {
        for (Link l : s.onlineRequests) if (l.performer == p.id) return l;
        return null;
    }

    private boolean approved(User p, int venue) {
        Link l = find(s.approvals, p.id, venue);
        return l != null && l.approved;
    }

    /** Puts a performer online at a venue with a playlist (0 = none), closing any other session. */
    private void goOnline(User p, Venue v, int playlist) {
        goOffline(p);
        p.onlineVenue = v.id;
        p.onlinePlaylist = playlist;
        if (playlist != 0) v.selectedPlaylist = playlist;
        s.addLog(p.id, v.id, System.currentTimeMillis(), 0);
    }

    private void goOffline(User p) {
        if (p.onlineVenue == 0) return;
        for (LogRow l : s.logs) if (l.performer == p.id && l.off == 0) l.off = System.currentTimeMillis();
        p.onlineVenue = 0;
        p.onlinePlaylist = 0;
    }

    private String playlistName(int id) {
        Playlist p = s.playlists.get(id);
        return p == null ? "" : p.name;
    }

    // ---------------------------------------------------------------- rows

    private List<Object> stateRows(boolean withCities) {
        List<Object> rows = new ArrayList<>();
        for (Store.State st : s.states.values()) {
            Map<String, Object> row = obj("StateId", str(st.id), "StateName", st.name);
            if (withCities) {
                List<Object> cities = new ArrayList<>();
                for (Store.City c : st.cities) cities.add(obj("CityId", str(c.id), "CityName", c.name));
                row.put("Cities", cities);
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, Object> venueRow(Venue v) {
        String k = v.manager ? "Manager" : "Club";
        return obj(k + "Id", str(v.id), k + "Name", v.name, k + "Type", v.type, k + "Address", v.address,
                k + "ImageUrl", v.image, k + "BannerUrl", v.banner, k + "StateId", str(v.stateId), k + "CityId", str(v.cityId));
    }

    /** A performer at a venue, as the owner/company screens read it. */
    private static Map<String, Object> performerRow(User p, Venue v, boolean artistKeys) {
        return artistKeys
                ? obj("ArtistId", str(p.id), "ArtistName", p.name, "ArtistImage", p.image, "ManagerName", v.name, "ManagerId", str(v.id))
                : obj("DjId", str(p.id), "DjName", p.name, "DjProfilePictureImageUrl", p.image, "DjClubName", v.name, "ClubId", str(v.id));
    }

    private List<Object> playlistRows(int owner) {
        List<Object> rows = new ArrayList<>();
        for (Playlist p : s.playlists.values()) {
            if (p.owner != owner) continue;
            List<Object> songs = new ArrayList<>();
            for (Song so : p.songs) songs.add(obj("SongId", str(so.id), "SongName", so.name, "SongArtistName", so.artist));
            rows.add(obj("PlaylistId", str(p.id), "PlaylistName", p.name, "PlaylistSongs", songs));
        }
        return rows;
    }

    /** Links (approvals or online requests) at venues of an owner/company, with their performer and venue. */
    private List<Object[]> linksAt(User owner, List<Link> links, Boolean approvedState) {
        List<Object[]> out = new ArrayList<>();
        for (Link l : links) {
            User p = s.users.get(l.performer);
            Venue v = p == null ? null : s.venue(p, l.venue);
            if (v != null && v.ownerId == owner.id && (approvedState == null || l.approved == approvedState)) out.add(new Object[]{p, v, l});
        }
        return out;
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> login(Call c) {
        String email = need(c, "email", "Must enter email id");
        String password = need(c, "password", "Must enter password");
        int type = Store.TYPES.indexOf(c.get("user_type"));
        if (type < 0) throw new Fail("Invalid user type");
        User u = s.byEmail(email, type);
        if (u == null || !u.password.equals(password)) throw new Fail("Invalid email or password");
        u.loggedIn = true;
        u.deviceType = c.get("device_type");
        u.deviceId = c.get("device_id");
        return ok("msg", "Login successful", "user_id", str(u.id), "fullname", u.name, "city_id", str(u.cityId),
                "state_id", str(u.stateId), "is_online", u.onlineVenue != 0 ? "1" : "0", "profilepictureimageurl", u.image);
    }

    private Map<String, Object> signup(Call c, int type) {
        String email = need(c, "email", "Must enter email id");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Email id is invalid");
        String password = need(c, "password", "Must enter password");
        String name = need(c, "fullname", "Must enter full name");
        String phone = need(c, "phone_number", "Must enter contact number");
        Store.City city = s.cities.get(num(c.get("city_id")));
        if (city == null) throw new Fail("Must enter city");
        if (s.byEmail(email, type) != null) throw new Fail("This email id is already registered");
        User u = new User();
        u.id = s.nextUser++;
        u.type = type;
        u.email = email;
        u.password = password;
        u.name = name;
        u.gender = c.get("gender");
        u.phone = phone;
        u.cityId = city.id;
        u.stateId = city.stateId;
        u.image = s.settings.getOrDefault("default_profile_image", "images/profile/default.png");
        u.deviceType = c.get("device_type");
        u.deviceId = c.get("device_id");
        u.loggedIn = true;
        s.users.put(u.id, u);
        return ok("msg", "Registered successfully", "user_id", str(u.id), "profilepictureimageurl", u.image);
    }

    private Map<String, Object> logout(Call c) {
        User u = anyUser(c);
        String type = c.get("user_type");
        if (!type.isEmpty() && !type.equals(Store.TYPES.get(u.type))) throw new Fail("Invalid user");
        goOffline(u);
        s.onlineRequests.removeIf(l -> l.performer == u.id && (u.type == 1 || u.type == 3));
        u.onlineEvent = 0;
        u.eventPlaylist = 0;
        u.loggedIn = false;
        u.deviceId = "";
        return ok("msg", "Logged out successfully");
    }

    private Map<String, Object> changePassword(Call c) {
        User u = anyUser(c);
        String old = need(c, "oldpassword", "Must enter old password");
        String neu = need(c, "newpassword", "Must enter new password");
        String repeat = need(c, "repeatpassword", "Must enter confirm password");
        if (!old.equals(u.password)) throw new Fail("Old password is incorrect");
        if (!neu.equals(repeat)) throw new Fail("New password and confirm password do not match");
        u.password = neu;
        return ok("msg", "Your password has been changed successfully");
    }

    // ---------------------------------------------------------------- club owners and companies

    private Map<String, Object> approvalRequests(User owner) {
        Map<String, Object> r = ok(owner.type == 2 ? "manager_company_artists_requests" : "club_owner_djs_requests",
                approvalRows(owner, false));
        r.put("sidemenubackgroundimageurl", s.settings.getOrDefault("sidemenubackgroundimageurl", ""));
        return r;
    }

    private List<Object> approvalRows(User owner, boolean approved) {
        List<Object> rows = new ArrayList<>();
        for (Object[] x : linksAt(owner, s.approvals, approved)) rows.add(performerRow((User) x[0], (Venue) x[1], owner.type == 2));
        return rows;
    }

    private Map<String, Object> decideApproval(Call c, User owner, boolean accept) {
        boolean company = owner.type == 2;
        Venue v = s.venuesOf(owner).get(num(c.get(company ? "manager_id" : "club_id")));
        if (v == null || v.ownerId != owner.id) throw new Fail(company ? "Invalid manager" : "Invalid club");
        Link l = find(s.approvals, num(c.get(company ? "artist_id" : "dj_id")), v.id);
        if (l == null || l.approved) throw new Fail("No such approval request");
        if (accept) l.approved = true; else s.approvals.remove(l);
        String who = company ? "Artist" : "Dj";
        return ok("msg", accept ? who + " has been approved successfully" : who + " request has been declined",
                company ? "manager_company_artists_requests" : "club_owner_djs_requests", approvalRows(owner, false));
    }

    private Map<String, Object> approvedPerformers(User owner) {
        return ok(owner.type == 2 ? "manager_company_approved_artists" : "club_owner_approved_djs", approvalRows(owner, true));
    }

    private Map<String, Object> performerLogs(User owner) {
        boolean company = owner.type == 2;
        List<LogRow> mine = new ArrayList<>();
        for (LogRow l : s.logs) {
            User p = s.users.get(l.performer);
            Venue v = p == null ? null : s.venue(p, l.venue);
            if (v != null && v.ownerId == owner.id) mine.add(l);
        }
        mine.sort(Comparator.comparingLong((LogRow l) -> l.on).reversed());
        List<Object> rows = new ArrayList<>();
        for (LogRow l : mine) {
            User p = s.users.get(l.performer);
            Venue v = s.venue(p, l.venue);
            rows.add(company
                    ? obj("ArtistId", str(p.id), "ArtistName", p.name, "OnlineTime", Store.time(l.on), "OfflineTime", Store.time(l.off),
                    "ManagerName", v.name, "ArtistImage", p.image, "ManagerId", str(v.id))
                    : obj("DjId", str(p.id), "DjName", p.name, "DjOnlineTime", Store.time(l.on), "DjOfflineTime", Store.time(l.off),
                    "DjClubName", v.name, "DjProfilePictureImageUrl", p.image, "ClubId", str(v.id)));
        }
        return ok(company ? "manager_company_approved_artists" : "club_owner_approved_djs", rows);
    }

    private Map<String, Object> ownVenues(User owner) {
        List<Object> rows = new ArrayList<>();
        for (Venue v : s.venuesOf(owner).values()) if (v.ownerId == owner.id) rows.add(venueRow(v));
        return ok(owner.type == 2 ? "managers" : "clubs", rows);
    }

    private Venue ownedVenue(Call c, User owner) {
        boolean company = owner.type == 2;
        Venue v = s.venuesOf(owner).get(num(c.get(company ? "manager_id" : "club_id")));
        if (v == null || v.ownerId != owner.id) throw new Fail(company ? "Invalid manager" : "Invalid club");
        return v;
    }

    private Map<String, Object> selectedPlaylist(Call c, User owner) {
        Venue v = ownedVenue(c, owner);
        return ok("Playlist", playlistRows(owner.id), "selected_playlist_id", str(v.selectedPlaylist),
                "selected_playlist_name", playlistName(v.selectedPlaylist));
    }

    private Map<String, Object> setSelectedPlaylist(Call c, User owner) {
        Venue v = ownedVenue(c, owner);
        Playlist p = s.playlists.get(num(c.get("playlist_id")));
        if (p == null || p.owner != owner.id) throw new Fail("Must select playlist");
        v.selectedPlaylist = p.id;
        return ok("msg", "Playlist set successfully");
    }

    private static final String ONLINE_REQUESTS = "club_owner_djs_online_requests";

    /** Pending online requests at the owner's clubs (or the company's managers), always with DJ keys. */
    private List<Object> onlineRequestRows(User owner) {
        List<Object> rows = new ArrayList<>();
        for (Object[] x : linksAt(owner, s.onlineRequests, null)) rows.add(performerRow((User) x[0], (Venue) x[1], false));
        return rows;
    }

    private Map<String, Object> decideOnlineRequest(Call c, boolean accept) {
        User owner = user(c, 0, 2);
        Map<String, Object> r;
        Link found = null;
        int performer = num(c.get("dj_id")), venue = num(c.get("club_id"));
        for (Object[] x : linksAt(owner, s.onlineRequests, null)) {
            Link l = (Link) x[2];
            if (l.performer == performer && l.venue == venue) found = l;
        }
        if (found == null) {
            r = fail("No such online request");
        } else {
            s.onlineRequests.remove(found);
            if (accept) {
                User p = s.users.get(found.performer);
                goOnline(p, s.venue(p, found.venue), s.playlists.containsKey(found.playlist) ? found.playlist : 0);
                System.out.println("push 102 -> user " + p.id);
            }
            r = ok("msg", accept ? "Online request has been accepted" : "Online request has been declined");
        }
        r.put(ONLINE_REQUESTS, onlineRequestRows(owner));
        return r;
    }

    // ---------------------------------------------------------------- playlists

    private Playlist ownPlaylist(Call c, User u) {
        Playlist p = s.playlists.get(num(c.get("playlist_id")));
        if (p == null || p.owner != u.id) throw new Fail("Playlist not found");
        return p;
    }

    private Map<String, Object> addPlaylist(Call c, User u) {
        String name = need(c, "playlist_name", "Must enter playlist name");
        for (Playlist p : s.playlists.values())
            if (p.owner == u.id && p.name.equalsIgnoreCase(name)) throw new Fail("A playlist with this name already exists");
        Playlist p = new Playlist();
        p.id = s.nextPlaylist++;
        p.owner = u.id;
        p.name = name;
        s.playlists.put(p.id, p);
        return ok("msg", "Playlist added successfully", "playlist_id", str(p.id));
    }

    private Map<String, Object> addSong(Call c, User u) {
        Playlist p = ownPlaylist(c, u);
        Song so = new Song();
        so.name = need(c, "song_name", "Must enter song name");
        so.artist = need(c, "artist_name", "Must enter artist name");
        so.id = s.nextSong++;
        p.songs.add(so);
        return ok("msg", "Song added successfully", "song_id", str(so.id));
    }

    private Map<String, Object> deletePlaylists(Call c, User u) {
        List<Integer> ids = ids(c.get("playlist_id"), "Please select atleast one playlist");
        for (int id : ids) {
            Playlist p = s.playlists.get(id);
            if (p == null || p.owner != u.id) throw new Fail("Playlist not found");
        }
        for (int id : ids) {
            s.playlists.remove(id);
            for (Venue v : s.clubs.values()) if (v.selectedPlaylist == id) v.selectedPlaylist = 0;
            for (Venue v : s.managers.values()) if (v.selectedPlaylist == id) v.selectedPlaylist = 0;
            for (User x : s.users.values()) {
                if (x.onlinePlaylist == id) x.onlinePlaylist = 0;
                if (x.eventPlaylist == id) x.eventPlaylist = 0;
            }
            for (Link l : s.onlineRequests) if (l.playlist == id) l.playlist = 0;
        }
        return ok("msg", "Playlist deleted successfully");
    }

    private Map<String, Object> deleteSongs(Call c, User u) {
        Playlist p = ownPlaylist(c, u);
        List<Integer> ids = ids(c.get("song_id"), "Please select atleast one song");
        for (int id : ids) if (p.songs.stream().noneMatch(so -> so.id == id)) throw new Fail("Song not found");
        p.songs.removeIf(so -> ids.contains(so.id));
        return ok("msg", ids.size() == 1 ? "Song deleted successfully" : "Songs deleted successfully");
    }

    // ---------------------------------------------------------------- DJs and artists: venues

    private Map<String, Object> allVenues(User p) {
        boolean artist = p.type == 3;
        List<Object> venues = new ArrayList<>(), approvedIds = new ArrayList<>();
        for (Venue v : s.venuesOf(p).values()) {
            venues.add(venueRow(v));
            if (approved(p, v.id)) approvedIds.add(obj(artist ? "manager_id" : "club_id", str(v.id)));
        }
        return ok(artist ? "managers" : "clubs", venues, "states", stateRows(false),
                artist ? "approved_managers_ids" : "approved_clubs_ids", approvedIds);
    }

    private Map<String, Object> askApproval(Call c, User p) {
        String kind = kindName(p);
        List<Integer> ids = ids(c.get("array_" + kind + "_ids_for_approval"), "Please select atleast one " + kind);
        for (int id : ids) if (s.venue(p, id) == null) throw new Fail("Invalid " + kind);
        for (int id : ids) {
            if (find(s.approvals, p.id, id) != null) continue; // already pending or approved
            Link l = new Link();
            l.performer = p.id;
            l.venue = id;
            s.approvals.add(l);
        }
        return ok("msg", "Your request has been sent successfully");
    }

    private List<Object> approvedVenueRows(User p) {
        List<Object> rows = new ArrayList<>();
        for (Venue v : s.venuesOf(p).values()) if (approved(p, v.id)) rows.add(venueRow(v));
        return rows;
    }

    private Map<String, Object> approvedVenues(User p) {
        return ok(p.type == 3 ? "managers" : "clubs", approvedVenueRows(p));
    }

    private Map<String, Object> removeVenues(Call c, User p) {
        String kind = kindName(p);
        List<Integer> ids = ids(c.get("array_" + kind + "_ids_for_removal"), "Please select atleast one " + kind);
        for (int id : ids) {
            if (!approved(p, id)) continue; // already removed, as askApproval passes over ids it has
            s.approvals.remove(find(s.approvals, p.id, id));
            s.onlineRequests.removeIf(l -> l.performer == p.id && l.venue == id);
            if (p.onlineVenue == id) goOffline(p);
        }
        return ok("msg", "Selected " + kind + "(s) has been removed from your list successfully",
                p.type == 3 ? "managers" : "clubs", approvedVenueRows(p));
    }

    // ---------------------------------------------------------------- DJs and artists: customers' requests

    private boolean expired(Request r) {
        long minutes = Long.parseLong(s.settings.getOrDefault("request_expiry_minutes", "120"));
        return r.status.equals("pending") && System.currentTimeMillis() - r.time > minutes * 60_000L;
    }

    /** stage "pending" (to answer), "accepted" (accepted or paid, to play) or "played" (earnings). */
    private List<Object> requestRows(User p, boolean shout, String stage) {
        boolean artist = p.type == 3;
        String who = artist ? "Artist" : "Dj";
        String pre = shout ? "Shoutout" : "Song";
        List<Object> rows = new ArrayList<>();
        for (Request r : (shout ? s.shoutouts : s.songRequests).values()) {
            if (r.performer != p.id) continue;
            boolean in = switch (stage) {
                case "pending" -> r.status.equals("pending");
                case "accepted" -> r.status.equals("accepted") || r.status.equals("paid");
                default -> r.status.equals("played");
            };
            if (!in) continue;
            Venue v = r.venue == 0 ? null : s.venue(p, r.venue);
            Event e = r.event == 0 ? null : s.events.get(r.event);
            Map<String, Object> row = new LinkedHashMap<>();
            if (stage.equals("played")) row.put(artist ? "ManagerId" : "ClubId", v == null ? "" : str(v.id));
            row.put(pre + "RequestId", str(r.id));
            if (shout) {
                row.putAll(obj("ShoutoutOccasion", r.occasion, "ShoutoutForWhom", r.forWhom, "ShoutoutNoteComments", r.comments));
            } else {
                row.putAll(obj("SongId", str(r.songId), "SongName", r.songName, "SongArtistName", r.songArtist));
            }
            row.put(shout ? "IsShoutoutRequestVIP" : "IsSongRequestVIP", r.vip ? "1" : "0");
            row.put(pre + "RequestTime", Store.time(r.time));
            switch (stage) {
                case "pending" -> {
                    row.put(pre + "RequestTotalAmount", r.total);
                    row.put(pre + "Request" + who + "Amount", r.share);
                    row.put("isExpired", expired(r) ? "1" : "0");
                }
                case "accepted" -> {
                    if (!shout) row.put("SongRequestAcceptanceType", r.acceptType);
                    row.put(pre + "RequestStatus", r.status);
                    row.put(pre + "Request" + who + "Name", p.name);
                    if (v != null) row.put(pre + "Request" + (artist ? "Manager" : "Club") + "Name", v.name);
                    if (e != null) row.put(pre + "RequestEventName", e.name);
                    row.put(pre + "RequestUserName", r.customer);
                }
                default -> {
                    row.put(pre + "RequestStatus", r.status);
                    row.put(pre + "RequestAmount", r.share);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** Accept, decline or mark as played one song request or shout-out of the calling performer. */
    private Map<String, Object> changeRequest(Call c, boolean shout, String action) {
        User p = performer(c);
        String base = shout ? "shoutoutrequest_id" : "songrequest_id";
        // the app sends artist_<base> for artists' accept and mark-as-played, <base> for declines
        Request r = (shout ? s.shoutouts : s.songRequests).get(num(c.any(base, "artist_" + base)));
        String kind = shout ? "Shoutout" : "Song";
        boolean pending = r != null && r.status.equals("pending");
        boolean accepted = r != null && (r.status.equals("accepted") || r.status.equals("paid"));
        if (r == null || r.performer != p.id || (action.equals("played") ? !accepted : !pending))
            throw new Fail("Request not found");
        if (!action.equals("played") && expired(r)) throw new Fail("This request has expired");
        String msg;
        switch (action) {
            case "accept" -> {
                if (!shout) {
                    String type = c.get("songrequest_acceptance_type");
                    if (!type.equals("1") && !type.equals("2")) throw new Fail("Must select when you will play this song");
                    r.acceptType = type;
                }
                r.status = "accepted";
                msg = kind + " request has been accepted";
            }
            case "decline" -> {
                r.status = "declined";
                msg = kind + " request has been declined";
            }
            default -> {
                r.status = "played";
                msg = kind + " request has been marked as played";
            }
        }
        return ok("msg", msg, shout ? "shoutout_requests" : "song_requests",
                requestRows(p, shout, action.equals("played") ? "accepted" : "pending"));
    }

    // ---------------------------------------------------------------- DJs and artists: online status

    private Map<String, Object> status(User p, Map<String, Object> r) {
        Venue v = s.venue(p, p.onlineVenue);
        Link req = onlineRequestOf(p);
        List<Object> approvedRows = new ArrayList<>();
        for (Venue a : s.venuesOf(p).values()) if (approved(p, a.id)) approvedRows.add(obj("ClubId", str(a.id), "ClubName", a.name));
        r.putAll(obj("isOnline", v != null ? 1 : 0, "online_club_id", v == null ? "" : str(v.id), "online_club_name", v == null ? "" : v.name,
                "online_playlist_id", v == null ? "" : str(p.onlinePlaylist), "online_playlist_name", v == null ? "" : playlistName(p.onlinePlaylist),
                "requested_club_id", req == null ? "" : str(req.venue), "Playlist", playlistRows(p.id), "approved_clubs", approvedRows));
        return r;
    }

    private Map<String, Object> changeClubStatus(Call c) {
        User p = performer(c);
        String kind = kindName(p);
        switch (c.get("is_online")) {
            case "1" -> {
                Venue v = s.venue(p, num(c.get("club_id")));
                if (v == null) throw new Fail("Invalid " + kind);
                if (!approved(p, v.id)) throw new Fail("You are not approved at this " + kind);
                Playlist pl = s.playlists.get(num(c.get("playlist_id")));
                if (pl == null || pl.owner != p.id) throw new Fail("Must select playlist");
                if (p.onlineVenue == v.id) throw new Fail("You are already online at this " + kind);
                s.onlineRequests.removeIf(l -> l.performer == p.id);
                Link l = new Link();
                l.performer = p.id;
                l.venue = v.id;
                l.playlist = pl.id;
                s.onlineRequests.add(l);
                return status(p, ok("msg", "Your request to go online has been sent to the club owner"));
            }
            case "0" -> {
                goOffline(p);
                s.onlineRequests.removeIf(l -> l.performer == p.id);
                return status(p, ok("msg", "You are offline now"));
            }
            default -> throw new Fail("Invalid status");
        }
    }

    private Map<String, Object> changePlaylist(Call c) {
        User p = performer(c);
        if (p.onlineVenue == 0) throw new Fail("You are not online at any club");
        Playlist pl = s.playlists.get(num(c.get("playlist_id")));
        if (pl == null || pl.owner != p.id) throw new Fail("Must select playlist");
        p.onlinePlaylist = pl.id;
        s.venue(p, p.onlineVenue).selectedPlaylist = pl.id;
        return ok("msg", "Playlist changed successfully", "online_playlist_id", str(pl.id), "online_playlist_name", pl.name);
    }

    // ---------------------------------------------------------------- events

    private static Map<String, Object> eventRow(Event e) {
        return obj("EventId", str(e.id), "EventName", e.name, "EventDate", e.date, "EventDesc", e.desc);
    }

    /** owner 0 = sponsors' events, -1 = the caller's own events. */
    private Map<String, Object> eventList(Call c, int owner) {
        User u = anyUser(c);
        int who = owner < 0 ? u.id : owner;
        List<Object> rows = new ArrayList<>();
        for (Event e : s.events.values()) if (e.owner == who) rows.add(eventRow(e));
        return ok("events", rows);
    }

    private Map<String, Object> addEvent(Call c) {
        User u = anyUser(c);
        Event e = new Event();
        e.name = need(c, "event_name", "Must enter event name");
        e.date = need(c, "event_date", "Must enter event date");
        e.desc = need(c, "event_desc", "Must enter event description");
        e.id = s.nextEvent++;
        e.owner = u.id;
        s.events.put(e.id, e);
        return ok("msg", "Event added successfully", "event_id", str(e.id));
    }

    private Event event(Call c) {
        Event e = s.events.get(num(c.get("event_id")));
        if (e == null) throw new Fail("Event not found");
        return e;
    }

    private Map<String, Object> eventStatus(User p, Event e, Map<String, Object> r) {
        boolean on = p.onlineEvent != 0;
        r.putAll(obj("isOnlineAtEvent", p.onlineEvent == e.id ? 1 : 0, "online_event_id", str(p.onlineEvent),
                "online_event_playlist_id", on ? str(p.eventPlaylist) : "", "online_event_playlist_name", on ? playlistName(p.eventPlaylist) : "",
                "Playlist", playlistRows(p.id)));
        return r;
    }

    private Map<String, Object> changeEventStatus(Call c) {
        User p = performer(c);
        Event e = event(c);
        switch (c.get("is_online")) {
            case "1" -> {
                if (p.onlineEvent != 0 && p.onlineEvent != e.id) throw new Fail("You are already online at another event");
                int playlist = num(c.get("playlist_id"));
                if (playlist > 0) {
                    Playlist pl = s.playlists.get(playlist);
                    if (pl == null || pl.owner != p.id) throw new Fail("Must select playlist");
                } else {
                    playlist = 0; // "0" or empty: online without a playlist
                }
                p.onlineEvent = e.id;
                p.eventPlaylist = playlist;
                return eventStatus(p, e, ok("msg", "You are online at this event now"));
            }
            case "0" -> {
                if (p.onlineEvent == e.id) {
                    p.onlineEvent = 0;
                    p.eventPlaylist = 0;
                }
                return eventStatus(p, e, ok("msg", "You are offline now"));
            }
            default -> throw new Fail("Invalid status");
        }
    }

    // ---------------------------------------------------------------- advertisements

    private List<Object> adRows(User u) {
        List<Object> rows = new ArrayList<>();
        for (Ad a : s.ads.values()) if (a.owner == u.id) rows.add(obj("AdId", str(a.id), "AdImage", a.image, "AdRedirectUrl", a.url));
        return rows;
    }

    private Map<String, Object> addAd(Call c, User u) {
        String url = need(c, "url", "Must enter redirection url");
        Forms.Part image = c.files.get("image");
        if (image == null || image.data.length == 0) throw new Fail("Must select advertisement");
        String name = image.filename == null ? "" : image.filename.toLowerCase();
        String ext = name.matches(".*\\.(png|jpe?g|gif|webp)") ? name.substring(name.lastIndexOf('.') + 1)
                : image.contentType.contains("png") ? "png" : "jpg";
        Ad a = new Ad();
        a.id = s.nextAd++;
        a.owner = u.id;
        a.url = url;
        a.image = "uploads/ads/" + a.id + "." + ext;
        try {
            Path file = uploads.resolve("ads").resolve(a.id + "." + ext);
            Files.createDirectories(file.getParent());
            Files.write(file, image.data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.ads.put(a.id, a);
        return ok("msg", "Advertisement has been added successfully", "ad_id", str(a.id));
    }

    private Map<String, Object> deleteAd(Call c, int ownerType) {
        Ad a = s.ads.get(num(need(c, "ad_id", "Missing advertisement id")));
        User owner = a == null ? null : s.users.get(a.owner);
        if (owner == null || owner.type != ownerType) throw new Fail("Advertisement not found");
        s.ads.remove(a.id);
        if (a.image.startsWith("uploads/")) {
            try {
                Files.deleteIfExists(uploads.resolve(a.image.substring("uploads/".length())));
            } catch (IOException ignored) {
                // the ad is gone from the state either way
            }
        }
        return ok("msg", "Advertisement has been deleted successfully");
    }
}
