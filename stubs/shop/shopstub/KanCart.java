// Part of the stand-in for the shop's KanCart server (Zen Cart's zencartapi/kc_server.php), which
// can't be had: the KanCart.* methods the app posts, answered from the catalogue and from the
// state they change (users, sessions, carts, orders, reviews, push tokens). One instance per
// reset; every call is synchronized.
package shopstub;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import shopstub.Catalogue.Address;
import shopstub.Catalogue.Line;
import shopstub.Catalogue.Product;

class KanCart {
    private static final JsonMapper JSON = JsonMapper.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();
    /** Session keys stay unique across resets, so a key from before a reset is never valid again. */
    private static final AtomicInteger SESSIONS = new AtomicInteger();

    static class User {
        int id, primary;
        String email, password, firstname, lastname, telephone, fax, newsletter;
        List<Address> addresses = new ArrayList<>();
        List<Integer> wishlist = new ArrayList<>();
        Cart cart = new Cart();
    }

    static class Cart {
        Map<String, Line> lines = new LinkedHashMap<>();
        Catalogue.Coupon coupon;
        Catalogue.Shipping shipping;
        int billing, delivery;
    }

    static class Order {
        int id;
        User user;
        Address billing, delivery;
        Catalogue.Shipping shipping;
        Catalogue.Payment payment;
        Catalogue.Coupon coupon;
        List<Line> items = new ArrayList<>();
        List<Double> prices = new ArrayList<>();
        List<Catalogue.Status> history = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private final Catalogue cat;
    final Map<String, String> images;
    private final String base, storeStatus;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    /**
     * Every request without a session shares this one guest cart, so all guests fill the same
     * lines until a login moves them into a customer's cart. A Zen Cart shop instead keeps a
     * separate cart in each visitor's own PHP session.
     */
    private final Cart guest = new Cart();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Integer, List<Catalogue.Review>> reviews = new HashMap<>();
    private final Map<Catalogue.Review, Integer> pending = new LinkedHashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private final Map<String, User> paypal = new HashMap<>();
    private boolean approvePayments;
    private int lastUser, lastAddress, lastOrder, lastPaypal;
    // language and currency of the request being answered
    private Catalogue.Language lang;
    private Catalogue.Currency cur;

    KanCart(String base, String storeStatus) {
        this.base = base;
        cat = Catalogue.load();
        this.storeStatus = storeStatus != null ? storeStatus : cat.store_status;
        images = cat.images();
        for (Product p : cat.products) reviews.put(p.id, new ArrayList<>(p.reviews));
        for (Catalogue.User d : cat.users) {
            User u = new User();
            u.id = ++lastUser;
            u.email = d.email; u.password = d.password; u.firstname = d.firstname; u.lastname = d.lastname;
            u.telephone = d.telephone; u.fax = d.fax; u.newsletter = d.newsletter;
            u.addresses.addAll(d.addresses);
            for (Address a : d.addresses) lastAddress = Math.max(lastAddress, a.id);
            u.primary = d.addresses.isEmpty() ? 0 : d.addresses.get(0).id;
            u.wishlist.addAll(d.wishlist);
            users.add(u);
            for (Catalogue.Order od : d.orders) {
                Order o = new Order();
                o.id = od.id;
                lastOrder = Math.max(lastOrder, od.id);
                o.user = u;
                o.billing = own(u, od.billing).copy();
                o.delivery = own(u, od.delivery).copy();
                o.shipping = shipping(od.shipping);
                o.payment = payment(od.payment);
                for (Line l : od.items) {
                    o.items.add(l);
                    o.prices.add(unit(cat.product(l.product), l.options, false));
                }
                o.history.addAll(od.history);
                orders.add(o);
            }
        }
    }

    // ---------------------------------------------------------------- entry points

    synchronized String call(Map<String, String> p) {
        lang = cat.languages.get(0);
        for (Catalogue.Language l : cat.languages) if (l.code.equalsIgnoreCase(p.getOrDefault("language", ""))) lang = l;
        cur = cat.currencies.get(0);
        String c = p.getOrDefault("currency", "");
        for (Catalogue.Currency k : cat.currencies) if (k.code.equalsIgnoreCase(c) || k.symbol.equals(c)) cur = k;
        try {
            return write(obj("result", "success", "info", method(p.getOrDefault("method", ""), p)));
        } catch (Fail f) {
            return write(obj("result", "fail", "info", obj("err_msg", f.getMessage())));
        }
    }

    /** insert_updatedata.php?Waction=insert&Wtable=gcm_users&gcm_regid='TOKEN' */
    synchronized String token(Map<String, String> p) {
        String t = p.getOrDefault("gcm_regid", "").trim();
        if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) t = t.substring(1, t.length() - 1);
        if (t.isEmpty() || !"insert".equals(p.get("Waction")) || !"gcm_users".equals(p.get("Wtable")))
            return write(obj("result", "fail", "info", obj("err_msg", "Missing gcm_regid.")));
        if (!tokens.contains(t)) tokens.add(t);
        return write(obj("result", "success", "info", obj("gcm_regid", t)));
    }

    synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    synchronized void approvePayments(boolean approve) {
        approvePayments = approve;
    }

    synchronized int approveReviews() {
        for (Map.Entry<Catalogue.Review, Integer> e : pending.entrySet()) reviews.get(e.getValue()).add(e.getKey());
        int n = pending.size();
        pending.clear();
        return n;
    }

    // ---------------------------------------------------------------- methods

    private JsonNode method(String m, Map<String, String> p) {
        switch (m) {
            case "KanCart.Default.Language.Currency.Get":
                return obj("Selected_language", list(language(cat.languages.get(0))),
                        "Select_Currency", list(currency(cat.currencies.get(0))));
            case "KanCart.Store.mode":
                return obj("store_status", storeStatus);
            case "KanCart.Languages.Get": {
                ArrayNode a = JSON.createArrayNode();
                for (Catalogue.Language l : cat.languages) a.add(language(l));
                return obj("languages", a);
            }
            case "KanCart.Currencies.Get": {
                ArrayNode a = JSON.createArrayNode();
                for (Catalogue.Currency c : cat.currencies) a.add(currency(c));
                return obj("currencies", a);
            }
            case "KanCart.Countries.Get": {
                ArrayNode a = JSON.createArrayNode();
                for (Catalogue.Country c : cat.countries) a.add(obj("country_id", c.id, "country_name", c.name));
                return obj("countries", a);
            }
            case "KanCart.HomeScreen.Get":
                return home();
            case "KanCart.Category.Get": {
                ArrayNode a = JSON.createArrayNode();
                for (Catalogue.Category c : cat.categories) if (c.parent == 0) a.add(category(c));
                return obj("categories", a);
            }
            case "KanCart.Manufacturer.Get": {
                ArrayNode a = JSON.createArrayNode();
                for (Catalogue.Manufacturer f : cat.manufacturers)
                    a.add(obj("manufacturers_id", "" + f.id, "manufacturers_name", f.name,
                            "manufacturers_image", img("manufacturer_" + f.id)));
                return obj("menu_item", a);
            }
            case "KanCart.SpecialItems.Get": {
                ArrayNode a = JSON.createArrayNode();
                for (Product pr : cat.products) if (pr.special != null) a.add(item(pr));
                return a;
            }
            case "KanCart.Items.Get":
                return items(p);
            case "KanCart.Item.Get":
                return obj("item", details(product(p.get("item_id"))));
            case "KanCart.Review.Add":
                return addReview(p);
            case "KanCart.User.Register":
                return register(p);
            case "KanCart.User.Login":
                return login(p);
            case "KanCart.User.Logout":
                user(p, true);
                sessions.remove(p.get("session"));
                return obj();
            case "KanCart.User.Forgot.Password":
                // No e-mail is sent and the stored password stays unchanged. Zen Cart's
                // forgotten-password page instead sets a new random password and mails it to the
                // customer.
                if (find(p.getOrDefault("email", "")) == null)
                    throw new Fail("Sorry, there is no account with that e-mail address.");
                return obj("message", "An e-mail with your password has been sent.");
            case "KanCart.User.Get":
                return obj("user", user(user(p, true)));
            case "KanCart.User.Update":
                return updateUser(user(p, true), p);
            case "KanCart.User.Change.Password":
                return changePassword(user(p, true), p);
            case "KanCart.newsletter": {
                User u = user(p, true);
                u.newsletter = "1".equals(p.get("newsletter")) ? "1" : "0";
                return obj("user", user(u));
            }
            case "KanCart.User.Addresses.Get": {
                User u = user(p, true);
                ArrayNode a = JSON.createArrayNode();
                for (Address ad : u.addresses) a.add(place(u, ad));
                return obj("addresses", a);
            }
            case "KanCart.User.Address.Get": {
                User u = user(p, true);
                return obj("address", place(u, own(u, number(p.get("address_book_id")))));
            }
            case "KanCart.User.Address.Add": {
                User u = user(p, true);
                return obj("address_book_id", addAddress(u, readAddress(k -> p.getOrDefault(k, ""))).id);
            }
            case "KanCart.User.Address.Update": {
                User u = user(p, true);
                Address a = own(u, number(p.get("address_book_id")));
                Address n = readAddress(k -> p.getOrDefault(k, ""));
                n.id = a.id;
                u.addresses.set(u.addresses.indexOf(a), n);
                return obj("address_book_id", n.id);
            }
            case "KanCart.User.Address.Remove":
                return removeAddress(user(p, true), p);
            case "KanCart.Wishlist.View":
                return wishlist(user(p, true));
            case "KanCart.Wishlist.Add": {
                User u = user(p, true);
                Product pr = product(p.get("item_id"));
                if (!u.wishlist.contains(pr.id)) u.wishlist.add(pr.id);
                return wishlist(u);
            }
            case "KanCart.Wishlist.Remove": {
                User u = user(p, true);
                Product pr = product(p.get("item_id"));
                if (!u.wishlist.remove((Integer) pr.id)) throw new Fail("This product is not in your wishlist.");
                return wishlist(u);
            }
            case "KanCart.ShoppingCart.Get":
                return cartInfo(cart(p));
            case "KanCart.ShoppingCart.Add":
                return addToCart(cart(p), p);
            case "KanCart.ShoppingCart.Update": {
                Cart c = cart(p);
                Line l = line(c, p.get("cart_item_id"));
                int qty = number(p.get("qty"));
                if (qty <= 0) {
                    c.lines.values().remove(l);
                } else {
                    Product pr = cat.product(l.product);
                    if (qty > pr.stock) throw new Fail("Sorry, only " + pr.stock + " of " + tr(pr.name) + " are in stock.");
                    l.qty = qty;
                }
                return cartInfo(c);
            }
            case "KanCart.ShoppingCart.Remove": {
                Cart c = cart(p);
                c.lines.values().remove(line(c, p.get("cart_item_id")));
                return cartInfo(c);
            }
            case "KanCart.Coupons_update":
                return coupon(cart(p), p.getOrDefault("dc_redeem_code", "").trim());
            case "KanCart.ShoppingCart.Addresses.Update":
                return updateAddresses(user(p, true), p);
            case "KanCart.ShoppingCart.Checkout.Detail": {
                User u = user(p, true);
                if (u.cart.lines.isEmpty()) throw new Fail("Your shopping cart is empty.");
                return checkoutDetail(u);
            }
            case "KanCart.ShoppingCart.ShippingMethods.Update": {
                User u = user(p, true);
                Catalogue.Shipping s = shipping(p.getOrDefault("shipping_method_id", ""));
                if (s == null) throw new Fail("Please choose a shipping method.");
                u.cart.shipping = s;
                return checkoutDetail(u);
            }
            case "KanCart.Checkout.Done":
                return checkoutDone(user(p, true), p);
            case "KanCart.ShoppingCart.PayPalEC.Pay": {
                User u = user(p, true);
                String t = p.getOrDefault("token", "");
                if (paypal.get(t) != u) throw new Fail("Unknown PayPal token.");
                // Whether PayPal paid is decided only by the switch that approvePayments sets, not
                // by any answer from PayPal.
                if (!approvePayments) throw new Fail("PayPal has not confirmed the payment; the order was not placed.");
                checkoutReady(u);
                paypal.remove(t);
                return placeOrder(u, payment("paypalwpp"), p.get("comments"));
            }
            case "KanCart.Orders.Get": {
                User u = user(p, true);
                ArrayNode a = JSON.createArrayNode();
                for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).user == u) a.add(order(orders.get(i)));
                return obj("orders", a);
            }
            case "KanCart.Order.Get": {
                User u = user(p, true);
                int id = number(p.get("order_id"));
                for (Order o : orders) if (o.user == u && o.id == id) return obj("order", order(o));
                throw new Fail("Order not found.");
            }
            default:
                throw new Fail("Unknown method: " + m);
        }
    }

    private JsonNode home() {
        Catalogue.Home h = cat.home;
        ArrayNode slider = JSON.createArrayNode();
        for (int i = 0; i < h.slider.size(); i++)
            slider.add(obj("image", img("slider_" + (i + 1)), "link", "" + h.slider.get(i).category, "title", h.slider.get(i).title));
        ArrayNode banner = JSON.createArrayNode();
        for (int i = 0; i < h.banner.size(); i++)
            banner.add(obj("status", "1", "category_id", "" + h.banner.get(i).category, "image", img("banner_" + (i + 1))));
        ArrayNode exclusives = JSON.createArrayNode();
        for (int i = 0; i < h.exclusives.items.size(); i++)
            exclusives.add(obj("id", "" + (i + 1), "cat_id", "" + h.exclusives.items.get(i).category, "image", img("exclusive_" + (i + 1))));
        ArrayNode deals = JSON.createArrayNode();
        for (int id : h.hotdeals) {
            Product pr = cat.product(id);
            deals.add(obj("product_id", pr.id, "name", tr(pr.name), "price", fmt(money(pr.price)),
                    "special", pr.special != null ? fmt(money(pr.special)) : "", "thumb_image", img("product_" + pr.id),
                    "rating", fmt(rating(pr))));
        }
        return obj("slider", slider,
                "catoffer", list(obj("label", h.catoffer.label, "status", "1", "categoryoffers", offers(h.catoffer.categories))),
                "banner", banner,
                "popularcategories", list(obj("label", h.popular.label, "popular_categories_grid", offers(h.popular.grid),
                        "popular_categories_list", offers(h.popular.list))),
                "bannerlist", list(obj("label", h.exclusives.label, "status", "1", "exclusives", exclusives)),
                "hotdeals", list(obj("status", "1", "products", deals)));
    }

    private ArrayNode offers(List<Integer> ids) {
        ArrayNode a = JSON.createArrayNode();
        for (int id : ids) {
            Catalogue.Category c = cat.category(id);
            a.add(obj("id", "" + id, "cat_id", "" + id, "title", tr(c.name), "name", tr(c.name),
                    "image", img("category_" + id), "total_product", "" + inCategory(id).size()));
        }
        return a;
    }

    private ObjectNode category(Catalogue.Category c) {
        ArrayNode kids = JSON.createArrayNode();
        for (Catalogue.Category k : cat.categories) if (k.parent == c.id) kids.add(category(k));
        int n = inCategory(c.id).size();
        return obj("cid", "" + c.id, "name", tr(c.name), "description", tr(c.description),
                "thumb_image", img("category_" + c.id), "total_product", "" + n, "is_parent", kids.size() > 0,
                "count", n, "parent_cid", "" + c.parent, "categories", kids);
    }

    /** The products of a category and of all categories below it. */
    private List<Product> inCategory(int id) {
        Set<Integer> ids = new HashSet<>(Collections.singleton(id));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Catalogue.Category c : cat.categories) if (ids.contains(c.parent) && ids.add(c.id)) grew = true;
        }
        List<Product> l = new ArrayList<>();
        for (Product pr : cat.products) if (ids.contains(pr.category)) l.add(pr);
        return l;
    }

    private JsonNode items(Map<String, String> p) {
        String cid = p.getOrDefault("cid", "").trim(), mid = p.getOrDefault("manufacturers_id", "").trim();
        String query = p.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        boolean inDescription = "1".equals(p.get("search_in_description"));
        List<Product> scope = new ArrayList<>();
        for (Product pr : cid.isEmpty() ? cat.products : inCategory(number(cid))) {
            if (!mid.isEmpty() && !mid.equals("" + pr.manufacturer)) continue;
            String text = (tr(pr.name) + (inDescription ? " " + tr(pr.description).replaceAll("<[^>]*>", " ") : "")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : query.split("\\s+")) all &= text.contains(w);
            if (all) scope.add(pr);
        }
        ObjectNode filterList = filterList(scope);

        List<Product> found = new ArrayList<>();
        JsonNode filter = JSON.createArrayNode();
        if (!p.getOrDefault("product_filter", "").trim().isEmpty()) {
            try {
                filter = JSON.readTree(p.get("product_filter"));
            } catch (Exception e) {
                throw new Fail("Bad product_filter.");
            }
        }
        for (Product pr : scope) {
            boolean ok = true;
            for (JsonNode group : filter) {
                for (Map.Entry<String, JsonNode> g : iterable(group.fields())) {
                    if (g.getValue().size() == 0) continue;
                    boolean any = false;
                    for (JsonNode v : g.getValue()) {
                        if (g.getKey().equals("fltPrice")) {
                            String[] r = v.asText().split("-");
                            any |= r.length == 2 && pr.effective() >= Double.parseDouble(r[0]) && pr.effective() < Double.parseDouble(r[1]);
                        } else {
                            any |= v.asText().equals(pr.filters.get(g.getKey()));
                        }
                    }
                    ok &= any;
                }
            }
            if (ok) found.add(pr);
        }

        String[] order = p.getOrDefault("order_by", "").trim().split(":");
        Comparator<Product> by = null;
        switch (order[0]) {
            case "bestmatch": by = Comparator.comparing(pr -> tr(pr.name).toLowerCase(Locale.ROOT)); break;
            case "price": by = Comparator.comparingDouble(Product::effective); break;
            case "model": by = Comparator.comparing(pr -> pr.model); break;
            case "newarrival": by = Comparator.comparing(pr -> pr.date_added); break;
        }
        if (by != null) {
            if (order.length > 1 && order[1].equals("desc")) by = by.reversed();
            found.sort(by.thenComparingInt(pr -> pr.id));
        }

        int size = p.containsKey("page_size") ? number(p.get("page_size")) : 0;
        int page = p.containsKey("page_no") ? number(p.get("page_no")) : 1;
        if (size > 0) found = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
        ArrayNode a = JSON.createArrayNode();
        for (Product pr : found) a.add(item(pr));
        return obj("items", a, "filter_list", filterList);
    }

    private ObjectNode filterList(List<Product> scope) {
        ArrayNode attributes = JSON.createArrayNode();
        for (String f : cat.filters) {
            TreeSet<String> values = new TreeSet<>();
            for (Product pr : scope) if (pr.filters.containsKey(f)) values.add(pr.filters.get(f));
            if (!values.isEmpty()) attributes.add(obj("option_name", f, "option_value", new ArrayList<>(values)));
        }
        ArrayNode prices = JSON.createArrayNode();
        for (double[] r : cat.price_ranges) {
            boolean used = false;
            for (Product pr : scope) used |= pr.effective() >= r[0] && pr.effective() < r[1];
            if (used) prices.add(obj("Price_Filter", num(r[0]) + "-" + num(r[1]), "view_price", num(money(r[0])) + "--" + num(money(r[1]))));
        }
        return obj("Attributes", attributes, "merge_array", prices);
    }

    private ObjectNode item(Product pr) {
        return obj("item_id", pr.id, "item_title", tr(pr.name), "price", money(pr.effective()),
                "original_price", money(pr.price), "discount", discount(pr), "currency", cur.code,
                "rating_score", rating(pr), "thumbnail_pic_url", img("product_" + pr.id));
    }

    private ObjectNode details(Product pr) {
        ArrayNode skus = JSON.createArrayNode();
        for (int oid : pr.options) {
            Catalogue.Option o = cat.option(oid);
            ArrayNode values = JSON.createArrayNode();
            for (Catalogue.Value v : o.values)
                values.add(obj("value_id", "" + v.id, "name", v.name, "price", v.price > 0 ? "+" + cur.symbol + fmt(money(v.price)) : "",
                        "qty", "" + pr.stock, "is_default", v.isDefault));
            skus.add(obj("sku_id", "" + o.id, "name", o.name, "mode", o.mode, "allow_blank", !o.mode.equals("select"), "values", values));
        }
        ArrayNode comments = JSON.createArrayNode();
        for (Catalogue.Review r : reviews.get(pr.id))
            comments.add(obj("dateAdded", r.date, "customersName", r.name, "reviewsRating", num(r.rating), "reviewsText", r.text));
        List<String> pictures = new ArrayList<>();
        pictures.add(img("product_" + pr.id));
        for (int i = 1; i <= pr.extra_colors.size(); i++) pictures.add(img("product_" + pr.id + "_" + i));
        ArrayNode related = JSON.createArrayNode();
        for (int id : pr.related) related.add(item(cat.product(id)));
        // Tax is always 0.0 in this stub. Zen Cart works out tax from the product's tax class and
        // the customer's zone.
        return obj("item_id", "" + pr.id, "item_title", tr(pr.name), "price", money(pr.effective()),
                "original_price", money(pr.price), "discount", discount(pr), "tax", 0.0, "currency", cur.code,
                "rating_score", rating(pr), "rating_count", reviews.get(pr.id).size(), "display_skus", "", "skus", skus,
                "item_status", pr.stock > 0 ? "instock" : "outofstock", "reviews_array", comments,
                "detail_description", tr(pr.description), "add_images", pictures, "related_products", related,
                "item_url", "index.php?main_page=product_info&products_id=" + pr.id,
                "thumbnail_pic_url", img("product_" + pr.id), "main_pic_url", img("product_" + pr.id), "qty", "" + pr.stock);
    }

    private JsonNode addReview(Map<String, String> p) {
        User u = user(p, false);
        Product pr = product(p.get("item_id"));
        double rating;
        try {
            rating = Double.parseDouble(p.getOrDefault("rating", ""));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) throw new Fail("Please choose a rating from 1 to 5 stars.");
        if (p.getOrDefault("content", "").trim().isEmpty()) throw new Fail("Please write your review.");
        Catalogue.Review r = new Catalogue.Review();
        r.name = u != null ? u.firstname + " " + u.lastname : "Guest";
        r.rating = rating;
        r.text = p.get("content").trim();
        r.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        pending.put(r, pr.id);
        return obj("message", "Your review has been submitted for approval.");
    }

    // ---------------------------------------------------------------- users

    private JsonNode register(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        for (String k : new String[] {"email", "pwd", "firstname", "lastname"})
            if (p.getOrDefault(k, "").trim().isEmpty()) throw new Fail("A required field was not filled: " + k + ".");
        if (!email.contains("@")) throw new Fail("Please enter a valid e-mail address.");
        if (find(email) != null)
            throw new Fail("Our system already has a record of that e-mail address - please try logging in with it.");
        User u = new User();
        u.id = ++lastUser;
        u.email = email;
        u.password = p.get("pwd");
        u.firstname = p.get("firstname").trim();
        u.lastname = p.get("lastname").trim();
        u.telephone = p.getOrDefault("telephone", "");
        u.fax = p.getOrDefault("fax", "");
        u.newsletter = "1".equals(p.get("newsletter")) ? "1" : "0";
        users.add(u);
        return obj("customer_id", u.id);
    }

    private JsonNode login(Map<String, String> p) {
        User u = find(p.getOrDefault("email", "").trim());
        if (u == null || !u.password.equals(p.get("pwd")))
            throw new Fail("Error: No match for E-Mail Address and/or Password.");
        String key = "session-" + SESSIONS.incrementAndGet();
        sessions.put(key, u);
        // the guest cart goes over to the customer's cart, as a shop does on login
        for (Line l : guest.lines.values()) {
            String k = key(l.product, l.options);
            Line mine = u.cart.lines.get(k);
            if (mine == null) u.cart.lines.put(k, l);
            else mine.qty += l.qty;
        }
        if (u.cart.coupon == null) u.cart.coupon = guest.coupon;
        guest.lines.clear();
        guest.coupon = null;
        return obj("sessionkey", key, "username", u.firstname);
    }

    private JsonNode updateUser(User u, Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        for (String k : new String[] {"email", "firstname", "lastname"})
            if (p.getOrDefault(k, "").trim().isEmpty()) throw new Fail("A required field was not filled: " + k + ".");
        if (!email.contains("@")) throw new Fail("Please enter a valid e-mail address.");
        User other = find(email);
        if (other != null && other != u) throw new Fail("That e-mail address is already used by another account.");
        u.email = email;
        u.firstname = p.get("firstname").trim();
        u.lastname = p.get("lastname").trim();
        if (p.containsKey("telephone")) u.telephone = p.get("telephone");
        if (p.containsKey("fax")) u.fax = p.get("fax");
        return obj("user", user(u));
    }

    private JsonNode changePassword(User u, Map<String, String> p) {
        if (!u.password.equals(p.get("old_password")))
            throw new Fail("Your current password did not match the password in our records.");
        String n = p.getOrDefault("new_password", "");
        if (n.isEmpty()) throw new Fail("Please enter a new password.");
        if (!n.equals(p.get("confirm_password"))) throw new Fail("The password confirmation must match your new password.");
        u.password = n;
        return obj();
    }

    private User find(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The session's user; null for a request without a session unless one is required. */
    private User user(Map<String, String> p, boolean required) {
        String s = p.getOrDefault("session", "");
        if (s.isEmpty()) {
            if (required) throw new Fail("Please log in first.");
            return null;
        }
        User u = sessions.get(s);
        if (u == null) throw new Fail("Your session has expired. Please log in again.");
        return u;
    }

    private ObjectNode user(User u) {
        return obj("firstname", u.firstname, "lastname", u.lastname, "email", u.email, "telephone", u.telephone,
                "fax", u.fax, "balance", "0.00", "newslatter", u.newsletter);
    }

    private ObjectNode wishlist(User u) {
        ArrayNode a = JSON.createArrayNode();
        for (int id : u.wishlist) {
            Product pr = cat.product(id);
            a.add(obj("product_id", pr.id, "product_name", tr(pr.name), "product_price", money(pr.price),
                    "special_price", pr.special != null ? fmt(money(pr.special)) : "false", "product_model", pr.model,
                    "product_qty", pr.stock, "thumb_image", img("product_" + pr.id)));
        }
        return obj("list", a);
    }

    // ---------------------------------------------------------------- addresses

    private Address readAddress(Function<String, String> field) {
        Address a = new Address();
        a.firstname = field.apply("firstname").trim();
        a.lastname = field.apply("lastname").trim();
        a.company = field.apply("company").trim();
        a.address1 = field.apply("address1").trim();
        a.address2 = field.apply("address2").trim();
        a.city = field.apply("city").trim();
        a.postcode = field.apply("postcode").trim();
        a.state = field.apply("state").trim();
        List<String> missing = new ArrayList<>();
        for (String k : new String[] {"firstname", "lastname", "address1", "city"})
            if (field.apply(k).trim().isEmpty()) missing.add(k);
        if (!missing.isEmpty()) throw new Fail("A required field was not filled: " + String.join(", ", missing) + ".");
        try {
            a.country_id = Integer.parseInt(field.apply("country_id").trim());
        } catch (NumberFormatException e) {
            a.country_id = 0;
        }
        if (cat.country(a.country_id) == null) throw new Fail("Please choose a country.");
        return a;
    }

    private Address addAddress(User u, Address a) {
        a.id = ++lastAddress;
        u.addresses.add(a);
        if (u.primary == 0) u.primary = a.id;
        return a;
    }

    private JsonNode removeAddress(User u, Map<String, String> p) {
        Address a = own(u, number(p.get("address_book_id")));
        if (a.id == u.primary) throw new Fail("The primary address cannot be deleted.");
        u.addresses.remove(a);
        if (u.cart.billing == a.id) u.cart.billing = 0;
        if (u.cart.delivery == a.id) u.cart.delivery = 0;
        return obj("address_book_id", a.id);
    }

    private Address own(User u, int id) {
        for (Address a : u.addresses) if (a.id == id) return a;
        throw new Fail("Address not found in your address book.");
    }

    private ObjectNode place(User u, Address a) {
        Catalogue.Country c = cat.country(a.country_id);
        return obj("address_book_id", a.id, "firstname", a.firstname, "lastname", a.lastname, "company", a.company,
                "address1", a.address1, "address2", a.address2, "city", a.city, "postcode", a.postcode, "state", a.state,
                "country_id", a.country_id, "country_name", c != null ? c.name : "", "telephone", u.telephone,
                "fax", u.fax, "email", u.email);
    }

    // ---------------------------------------------------------------- cart

    private Cart cart(Map<String, String> p) {
        User u = user(p, false);
        return u != null ? u.cart : guest;
    }

    private Line line(Cart c, String key) {
        Line l = c.lines.get(key == null ? "" : key);
        if (l == null) throw new Fail("This product is no longer in your cart.");
        return l;
    }

    private JsonNode addToCart(Cart c, Map<String, String> p) {
        if (!"0".equals(storeStatus)) throw new Fail("The shop is in catalogue mode and takes no orders.");
        Product pr = product(p.get("item_id"));
        int qty = p.containsKey("qty") ? number(p.get("qty")) : 1;
        if (qty < 1) throw new Fail("Please enter a quantity of at least 1.");
        Map<Integer, List<Integer>> options = options(pr, p.getOrDefault("skus", ""));
        String key = key(pr.id, options);
        Line l = c.lines.get(key);
        int have = l == null ? 0 : l.qty;
        if (pr.stock == 0) throw new Fail("Sorry, " + tr(pr.name) + " is out of stock.");
        if (have + qty > pr.stock) throw new Fail("Sorry, only " + pr.stock + " of " + tr(pr.name) + " are in stock.");
        if (l == null) {
            l = new Line();
            l.product = pr.id;
            l.options = options;
            c.lines.put(key, l);
        }
        l.qty = have + qty;
        return cartInfo(c);
    }

    /** The options chosen in a skus JSON ([{"sku_id":"1","value":"2,3"},...]); a select left open takes its default. */
    private Map<Integer, List<Integer>> options(Product pr, String skus) {
        Map<Integer, List<Integer>> m = new TreeMap<>();
        JsonNode chosen = JSON.createArrayNode();
        if (!skus.trim().isEmpty()) {
            try {
                chosen = JSON.readTree(skus);
            } catch (Exception e) {
                throw new Fail("Bad skus.");
            }
        }
        for (JsonNode s : chosen) {
            int oid = s.path("sku_id").asInt();
            Catalogue.Option o = cat.option(oid);
            if (o == null || !pr.options.contains(oid)) throw new Fail("This product has no option " + s.path("sku_id").asText() + ".");
            List<Integer> values = m.computeIfAbsent(oid, k -> new ArrayList<>());
            for (String v : s.path("value").asText().split(",")) {
                if (v.trim().isEmpty()) continue;
                int vid = number(v.trim());
                if (value(o, vid) == null) throw new Fail("Please choose a valid " + o.name + ".");
                if (!values.contains(vid)) values.add(vid);
            }
            if (o.mode.equals("select") && values.size() > 1) throw new Fail("Please choose only one " + o.name + ".");
            Collections.sort(values);
        }
        for (int oid : pr.options) {
            Catalogue.Option o = cat.option(oid);
            if (o.mode.equals("select") && m.getOrDefault(oid, Collections.emptyList()).isEmpty()) {
                Catalogue.Value d = o.values.get(0);
                for (Catalogue.Value v : o.values) if (v.isDefault) d = v;
                m.put(oid, new ArrayList<>(Collections.singletonList(d.id)));
            }
        }
        m.values().removeIf(List::isEmpty);
        return m;
    }

    private static String key(int product, Map<Integer, List<Integer>> options) {
        StringBuilder b = new StringBuilder("" + product);
        String sep = ":";
        for (Map.Entry<Integer, List<Integer>> e : options.entrySet()) {
            b.append(sep).append(e.getKey()).append('=');
            for (int i = 0; i < e.getValue().size(); i++) b.append(i > 0 ? "," : "").append(e.getValue().get(i));
            sep = ";";
        }
        return b.toString();
    }

    private Catalogue.Value value(Catalogue.Option o, int id) {
        for (Catalogue.Value v : o.values) if (v.id == id) return v;
        return null;
    }

    /** Unit price in the default currency with the options' prices; original = without the special. */
    private double unit(Product pr, Map<Integer, List<Integer>> options, boolean original) {
        double u = original ? pr.price : pr.effective();
        for (Map.Entry<Integer, List<Integer>> e : options.entrySet())
            for (int vid : e.getValue()) u += value(cat.option(e.getKey()), vid).price;
        return u;
    }

    private String optionsText(Map<Integer, List<Integer>> options) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<Integer, List<Integer>> e : options.entrySet()) {
            Catalogue.Option o = cat.option(e.getKey());
            List<String> names = new ArrayList<>();
            for (int vid : e.getValue()) names.add(value(o, vid).name);
            parts.add(o.name + ": " + String.join(", ", names));
        }
        return String.join("; ", parts);
    }

    private ObjectNode cartInfo(Cart c) {
        ArrayNode items = JSON.createArrayNode();
        int count = 0;
        for (Line l : c.lines.values()) {
            items.add(cartItem(l));
            count += l.qty;
        }
        return obj("cart_items_count", count, "cart_items", items, "price_infos", totals(c, c.shipping));
    }

    private ObjectNode cartItem(Line l) {
        Product pr = cat.product(l.product);
        return obj("item_id", "" + pr.id, "cart_item_id", key(l.product, l.options), "display_skus", optionsText(l.options),
                "currency", cur.code, "qty", l.qty, "item_price", money(unit(pr, l.options, false)),
                "item_original_price", money(unit(pr, l.options, true)), "thumbnail_pic_url", img("product_" + pr.id),
                "item_title", tr(pr.name));
    }

    private ArrayNode totals(Cart c, Catalogue.Shipping shipping) {
        List<double[]> lines = new ArrayList<>();
        for (Line l : c.lines.values()) lines.add(new double[] {unit(cat.product(l.product), l.options, false), l.qty});
        return totals(lines, c.coupon, shipping);
    }

    /** Sub-total, coupon, shipping and total, in the request's currency; lines are {unit price, qty}. */
    private ArrayNode totals(List<double[]> lines, Catalogue.Coupon coupon, Catalogue.Shipping shipping) {
        double sub = 0;
        for (double[] l : lines) sub += money(l[0]) * l[1];
        sub = round(sub);
        double total = sub;
        ArrayNode a = JSON.createArrayNode();
        a.add(total("subtotal", "Sub-Total:", sub));
        if (coupon != null) {
            double off = round(sub * coupon.percent / 100);
            a.add(total("coupon", "Discount Coupon (" + coupon.code + "):", -off));
            total -= off;
        }
        if (shipping != null) {
            // Each shipping method costs its fixed catalogue price, whatever the cart's weight,
            // item count or destination. Zen Cart's per-item, table and zone modules quote from
            // those figures.
            a.add(total("shipping", shipping.title + ":", money(shipping.price)));
            total += money(shipping.price);
        }
        a.add(total("total", "Total:", round(total)));
        return a;
    }

    private ObjectNode total(String type, String name, double price) {
        return obj("type", type, "name", name, "price", price, "currency", cur.code);
    }

    private JsonNode coupon(Cart c, String code) {
        if (code.isEmpty()) {
            c.coupon = null;
            return list(obj("message", "Coupon code removed"));
        }
        if (c.lines.isEmpty()) throw new Fail("There are no products in the cart.");
        // Only percentage coupons exist here, with no minimum order, expiry date or use limit
        // checked. Zen Cart also has fixed-amount and free-shipping coupons and enforces those
        // limits.
        for (Catalogue.Coupon k : cat.coupons) {
            if (k.code.equalsIgnoreCase(code)) {
                c.coupon = k;
                return list(obj("message", "Coupon code apply sucessfully"));
            }
        }
        throw new Fail("The coupon code " + code + " is not valid.");
    }

    // ---------------------------------------------------------------- checkout and orders

    private JsonNode updateAddresses(User u, Map<String, String> p) {
        Cart c = u.cart;
        if (p.containsKey("billing_address_book_id")) c.billing = own(u, number(p.get("billing_address_book_id"))).id;
        if (p.containsKey("shipping_address_book_id")) c.delivery = own(u, number(p.get("shipping_address_book_id"))).id;
        if (p.containsKey("billing_address")) c.billing = addAddress(u, readAddress(json(p.get("billing_address")))).id;
        if (p.containsKey("shipping_address")) c.delivery = addAddress(u, readAddress(json(p.get("shipping_address")))).id;
        return checkoutDetail(u);
    }

    private Function<String, String> json(String text) {
        try {
            JsonNode n = JSON.readTree(text);
            return k -> n.path(k).asText("");
        } catch (Exception e) {
            throw new Fail("Bad address.");
        }
    }

    private Address billing(User u) {
        for (Address a : u.addresses) if (a.id == (u.cart.billing != 0 ? u.cart.billing : u.primary)) return a;
        return null;
    }

    private Address delivery(User u) {
        for (Address a : u.addresses) if (a.id == (u.cart.delivery != 0 ? u.cart.delivery : u.primary)) return a;
        return null;
    }

    private Catalogue.Shipping chosenShipping(Cart c) {
        return c.shipping != null ? c.shipping : cat.shipping_methods.get(0);
    }

    private ObjectNode checkoutDetail(User u) {
        Cart c = u.cart;
        ArrayNode items = JSON.createArrayNode();
        for (Line l : c.lines.values()) items.add(cartItem(l));
        ArrayNode methods = JSON.createArrayNode();
        for (Catalogue.Shipping s : cat.shipping_methods)
            methods.add(obj("sm_id", s.id, "sm_code", s.code, "title", s.title, "description", s.description,
                    "currency", cur.code, "price", money(s.price)));
        ArrayNode payments = JSON.createArrayNode();
        for (Catalogue.Payment pm : cat.payment_methods)
            payments.add(obj("pm_id", pm.id, "pm_code", pm.code, "pm_title", pm.title, "description", pm.description));
        Address b = billing(u), d = delivery(u);
        return obj("review_orders", list(obj("cart_items", items, "shipping_methods", methods,
                        "selected_shipping_method_id", chosenShipping(c).id)),
                "price_infos", totals(c, chosenShipping(c)), "payment_methods", payments,
                "billing_address", b != null ? place(u, b) : null, "shipping_address", d != null ? place(u, d) : null);
    }

    private void checkoutReady(User u) {
        if (u.cart.lines.isEmpty()) throw new Fail("Your shopping cart is empty.");
        if (billing(u) == null || delivery(u) == null) throw new Fail("Please add an address to your address book first.");
        for (Line l : u.cart.lines.values()) {
            Product pr = cat.product(l.product);
            if (l.qty > pr.stock) throw new Fail("Sorry, only " + pr.stock + " of " + tr(pr.name) + " are in stock.");
        }
    }

    private JsonNode checkoutDone(User u, Map<String, String> p) {
        Catalogue.Payment pm = payment(p.getOrDefault("payment_method", ""));
        if (pm == null) throw new Fail("Please choose a payment method.");
        checkoutReady(u);
        switch (pm.code) {
            case "paypalwpp": {
                // The token is a short local counter, such as EC-0001 for the first one after a
                // reset, and the redirect goes to this stub's own base URL. PayPal Express
                // Checkout instead issues longer EC- tokens and redirects to PayPal's site.
                String t = String.format("EC-%04d", ++lastPaypal);
                paypal.put(t, u);
                return obj("token", t, "paypal_redirect_url", base + "/paypal/express_checkout?token=" + t);
            }
            case "authorizenet_aim":
                // No card details are read or charged. The outcome depends only on
                // approvePayments, whereas Authorize.Net AIM charges the card sent with the order
                // and answers with approval or decline.
                if (!approvePayments) throw new Fail("Your credit card was declined. Please try another card or payment method.");
                return placeOrder(u, pm, p.get("comments"));
            default:
                return placeOrder(u, pm, p.get("comments"));
        }
    }

    private JsonNode placeOrder(User u, Catalogue.Payment pm, String comments) {
        Cart c = u.cart;
        Order o = new Order();
        o.id = ++lastOrder;
        o.user = u;
        o.billing = billing(u).copy();
        o.delivery = delivery(u).copy();
        o.shipping = chosenShipping(c);
        o.payment = pm;
        o.coupon = c.coupon;
        for (Line l : c.lines.values()) {
            Product pr = cat.product(l.product);
            o.items.add(l);
            o.prices.add(unit(pr, l.options, false));
            pr.stock -= l.qty;
        }
        Catalogue.Status s = new Catalogue.Status();
        s.status = pm.code.equals("cod") ? "1" : "2";
        s.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        s.comments = comments != null ? comments : "";
        o.history.add(s);
        orders.add(o);
        c.lines.clear();
        c.coupon = null;
        c.shipping = null;
        return obj("order_id", "" + o.id, "display_id", "" + o.id, "status", cat.order_statuses.get(s.status));
    }

    private ObjectNode order(Order o) {
        ArrayNode items = JSON.createArrayNode();
        List<double[]> lines = new ArrayList<>();
        for (int i = 0; i < o.items.size(); i++) {
            Line l = o.items.get(i);
            double price = money(o.prices.get(i));
            ArrayNode skus = JSON.createArrayNode();
            for (Map.Entry<Integer, List<Integer>> e : l.options.entrySet())
                skus.add(obj("sku_id", "" + e.getKey(), "name", cat.option(e.getKey()).name, "value", join(e.getValue())));
            items.add(obj("order_item_id", "" + (o.id * 100 + i + 1), "item_title", tr(cat.product(l.product).name),
                    "item_id", "" + l.product, "skus", write(skus), "display_skus", optionsText(l.options), "qty", l.qty,
                    "price", price, "final_price", round(price * l.qty), "order_item_key", key(l.product, l.options),
                    "thumbnail_pic_url", img("product_" + l.product)));
            lines.add(new double[] {o.prices.get(i), l.qty});
        }
        ArrayNode history = JSON.createArrayNode();
        for (Catalogue.Status s : o.history)
            history.add(obj("date_added", s.date, "status_id", s.status, "status_name", cat.order_statuses.get(s.status),
                    "comments", s.comments));
        return obj("order_id", "" + o.id, "display_id", "" + o.id, "shipping_address", place(o.user, o.delivery),
                "billing_address", place(o.user, o.billing), "shipping_method", obj("title", o.shipping.title),
                "payment_method", obj("title", o.payment.title), "order_items", items,
                "price_infos", totals(lines, o.coupon, o.shipping), "order_status", history,
                "currency_symbol", cur.symbol, "currency", cur.code,
                "last_status_id", o.history.get(o.history.size() - 1).status);
    }

    // ---------------------------------------------------------------- helpers

    private Product product(String id) {
        Product pr = null;
        try {
            pr = cat.product(Integer.parseInt(id == null ? "" : id.trim()));
        } catch (NumberFormatException e) {
            // not a number: no such product
        }
        if (pr == null) throw new Fail("Sorry, the product was not found.");
        return pr;
    }

    private Catalogue.Shipping shipping(String id) {
        for (Catalogue.Shipping s : cat.shipping_methods) if (s.id.equals(id)) return s;
        return null;
    }

    private Catalogue.Payment payment(String code) {
        for (Catalogue.Payment pm : cat.payment_methods) if (pm.code.equals(code)) return pm;
        return null;
    }

    private ObjectNode language(Catalogue.Language l) {
        return obj("language_code", l.code, "language_name", l.name);
    }

    private ObjectNode currency(Catalogue.Currency c) {
        return obj("currency_code", c.code, "currency_symbol", c.symbol, "description", c.description);
    }

    private String tr(Map<String, String> text) {
        return text.containsKey(lang.code) ? text.get(lang.code) : text.get(cat.languages.get(0).code);
    }

    private String discount(Product pr) {
        return pr.special == null ? "0" : "" + Math.round(100 - 100 * pr.special / pr.price);
    }

    private double rating(Product pr) {
        double sum = 0;
        for (Catalogue.Review r : reviews.get(pr.id)) sum += r.rating;
        return reviews.get(pr.id).isEmpty() ? 0 : Math.round(10 * sum / reviews.get(pr.id).size()) / 10.0;
    }

    private String img(String name) {
        return base + "/images/" + name + ".png";
    }

    /** A price in the default currency, in the request's currency. */
    private double money(double price) {
        return round(price * cur.rate);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String num(double v) {
        return v == Math.rint(v) ? "" + (long) v : fmt(v);
    }

    private static String join(List<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? "," : "").append(id);
        return b.toString();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            throw new Fail("Not a number: " + s);
        }
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> it) {
        return () -> it;
    }

    private static ObjectNode obj(Object... keysAndValues) {
        ObjectNode o = JSON.createObjectNode();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.set((String) keysAndValues[i], JSON.valueToTree(keysAndValues[i + 1]));
        return o;
    }

    private static ArrayNode list(JsonNode... nodes) {
        ArrayNode a = JSON.createArrayNode();
        for (JsonNode n : nodes) a.add(n);
        return a;
    }

    private static String write(JsonNode n) {
        try {
            return JSON.writeValueAsString(n);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
