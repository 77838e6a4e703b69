// Part of the stand-in for the shop's KanCart server (Zen Cart's zencartapi/kc_server.php), which
// can't be had: the shop's data as read from catalogue.json on the classpath. Plain fields, named
// as in the file; prices are in the first (default) currency.
package shopstub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties({"_comment"})
class Catalogue {
    public String store_status;
    public List<Language> languages;
    public List<Currency> currencies;
    public List<Country> countries;
    public List<Manufacturer> manufacturers;
    public List<Category> categories;
    public List<Option> options;
    public List<String> filters;
    public List<double[]> price_ranges;
    public List<Product> products;
    public Home home;
    public List<Coupon> coupons;
    public List<Shipping> shipping_methods;
    public List<Payment> payment_methods;
    public Map<String, String> order_statuses;
    public List<User> users;

    static class Language { public String code, name; }
    static class Currency { public String code, symbol, description; public double rate; }
    static class Country { public int id; public String name; }
    static class Manufacturer { public int id; public String name, color; }
    static class Category { public int id, parent; public String color; public Map<String, String> name, description; }
    static class Option { public int id; public String name, mode; public List<Value> values; }
    static class Value { public int id; public String name; public double price; @JsonProperty("default") public boolean isDefault; }
    static class Review { public String name, text, date; public double rating; }
    static class Product {
        public int id, category, manufacturer, stock;
        public String model, date_added, color;
        public double price;
        public Double special;
        public List<String> extra_colors = new ArrayList<>();
        public Map<String, String> filters, name, description;
        public List<Integer> options, related;
        public List<Review> reviews = new ArrayList<>();

        double effective() {
            return special != null ? special : price;
        }
    }
    static class Home {
        public List<Banner> slider, banner;
        public Group catoffer, popular, exclusives;
        public List<Integer> hotdeals;
    }
    static class Banner { public String title, color; public int category; }
    static class Group { public String label; public List<Integer> categories, grid, list; public List<Banner> items; }
    static class Coupon { public String code; public double percent; }
    static class Shipping { public String id, code, title, description; public double price; }
    static class Payment { public String id, code, title, description; }
    static class User {
        public String email, password, firstname, lastname, telephone, fax, newsletter;
        public List<Address> addresses;
        public List<Integer> wishlist;
        public List<Order> orders;
    }
    static class Address {
        public int id, country_id;
        public String firstname, lastname, company, address1, address2, city, postcode, state;

        Address copy() {
            Address a = new Address();
            a.id = id; a.country_id = country_id; a.firstname = firstname; a.lastname = lastname; a.company = company;
            a.address1 = address1; a.address2 = address2; a.city = city; a.postcode = postcode; a.state = state;
            return a;
        }
    }
    static class Order {
        public int id, billing, delivery;
        public String shipping, payment;
        public List<Line> items;
        public List<Status> history;
    }
    static class Line { public int product, qty; public Map<Integer, List<Integer>> options = new LinkedHashMap<>(); }
    static class Status { public String status, date, comments; }

    static Catalogue load() {
        try (InputStream in = Catalogue.class.getResourceAsStream("catalogue.json")) {
            return new ObjectMapper().readValue(in, Catalogue.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every image the answers name, by file name (without ".png"), with its colour. */
    Map<String, String> images() {
        Map<String, String> m = new LinkedHashMap<>();
        for (Product p : products) {
            m.put("product_" + p.id, p.color);
            for (int i = 0; i < p.extra_colors.size(); i++)
                m.put("product_" + p.id + "_" + (i + 1), p.extra_colors.get(i));
        }
        for (Category c : categories) m.put("category_" + c.id, c.color);
        for (Manufacturer f : manufacturers) m.put("manufacturer_" + f.id, f.color);
        for (int i = 0; i < home.slider.size(); i++) m.put("slider_" + (i + 1), home.slider.get(i).color);
        for (int i = 0; i < home.banner.size(); i++) m.put("banner_" + (i + 1), home.banner.get(i).color);
        for (int i = 0; i < home.exclusives.items.size(); i++) m.put("exclusive_" + (i + 1), home.exclusives.items.get(i).color);
        return m;
    }

    Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    Option option(int id) {
        for (Option o : options) if (o.id == id) return o;
        return null;
    }

    Country country(int id) {
        for (Country c : countries) if (c.id == id) return c;
        return null;
    }
}
