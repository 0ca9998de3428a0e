/*
 * Stand-in for the shop's PHP backend (and its SMS gateway and payment gateway), which can't be had
 * here: a small HTTP server on the JDK's com.sun.net.httpserver that answers the endpoints under
 * /android_apis/ that the app calls, with the keys of ../shared/API.md. Its state lives in memory,
 * seeded with cities, products, festival categories and coupons; all else comes from the calls.
 * OTP codes are printed on the console ("OTP for <mobile>: <code>") instead of being texted.
 * pay_online.php is a billing stand-in: it answers unpaid unless test code sets paid.
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=shopserver.ShopServer -Dexec.classpathScope=test
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    public static final String BASE = "/android_apis/";
    static final double DELIVERY_CHARGE = 30;
    static final double REFERRAL_BONUS = 50;
    static final String[] STATUS = {"", "Ordered", "Packed", "Dispatched", "Delivered"};
    /** A 1x1 grey PNG, the placeholder every product and category image answers with. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYN28eAAO4AdvqohIbAAAAAElFTkSuQmCC");

    public static class Product {
        public final String id, name, description, type;
        public final double price;
        public int stock;

        Product(String id, String name, String description, String type, double price, int stock) {
            this.id = id; this.name = name; this.description = description; this.type = type; this.price = price; this.stock = stock;
        }
    }

    static class User {
        String id, name, email, password, mobile, city, referralCode;
        double balance;
        final List<JsonObject> history = new ArrayList<>();
        final Map<String, Integer> cart = new LinkedHashMap<>();
    }

    static class Address {
        String id, userId, name, contact, address, landmark, pincode;
    }

    public static class Order {
        public final String id, number;
        public int step = 1;
        public boolean cancelled;
        final String[] updatedOn = new String[5];
        String userId, deliveryDate = "";
        double total, discount, delivery, finalTotal, walletUsed;
        Address address;
        final Map<String, Integer> lines = new LinkedHashMap<>();

        Order(String id) {
            this.id = id;
            this.number = "ORD" + (1000 + Integer.parseInt(id));
        }
    }

    public final List<String> cities = List.of("Pune", "Mumbai", "Nashik");
    public final Map<String, Product> products = new LinkedHashMap<>();
    /** Festival categories: id to {name, product ids...}. */
    final Map<String, String[]> festivals = new LinkedHashMap<>();
    /** Coupons: name to {percent off, flat off, minimum order}. */
    final Map<String, double[]> coupons = new HashMap<>();
    final Map<String, Double> minOrder = Map.of("vegetable", 200.0, "grocery", 500.0);
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Address> addresses = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** The last code sent to each mobile. */
    public final Map<String, String> otps = new HashMap<>();
    public final List<String> messages = new ArrayList<>();
    /** The billing stand-in's answer: unpaid unless test code sets it. */
    public volatile boolean paid;

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final int port;
    private HttpServer server;
    private int nextId = 1;

    public ShopServer(int port) {
        this.port = port;
        addProduct("Tomato", "Fresh red tomatoes, 1 kg", "vegetable", 40, 50);
        addProduct("Potato", "Potatoes, 1 kg", "vegetable", 30, 100);
        addProduct("Onion", "Onions, 1 kg", "vegetable", 35, 2);
        addProduct("Basmati Rice", "Long grain rice, 5 kg", "grocery", 450, 40);
        addProduct("Sugar", "Refined sugar, 1 kg", "grocery", 45, 30);
        addProduct("Diya Set", "Twelve clay lamps", "grocery", 120, 20);
        addProduct("Rangoli Colours", "Ten colours, 100 g each", "grocery", 80, 25);
        addProduct("Gulal", "Herbal colours, 500 g", "grocery", 60, 0);
        festivals.put("1", new String[]{"Diwali", "6", "7"});
        festivals.put("2", new String[]{"Holi", "8"});
        festivals.put("3", new String[]{"Ganesh Chaturthi"});
        coupons.put("SAVE10", new double[]{10, 0, 100});
        coupons.put("FLAT50", new double[]{0, 50, 300});
    }

    private void addProduct(String name, String description, String type, double price, int stock) {
        String id = String.valueOf(products.size() + 1);
        products.put(id, new Product(id, name, description, type, price, stock));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ShopServer(8080).start();
        System.out.println("Shop server stand-in on http://localhost:8080" + BASE);
    }

    /** The shop's own work, which no endpoint does: moves an order on to its next step. */
    public synchronized void moveOn(String orderNumber) {
        for (Order order : orders) {
            if (order.number.equals(orderNumber) && !order.cancelled && order.step < 4) {
                order.updatedOn[++order.step] = now();
                if (order.step == 4) order.deliveryDate = now();
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
        in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            if (page.startsWith("images/")) {
                send(exchange, 200, "image/png", PNG);
            } else if (page.equals("pay_online.php")) {
                redirect(exchange, payOnline(in));
            } else if (page.equals("response.php") || page.equals("error.php") || page.equals("terms.php")) {
                String msg = in.getOrDefault("msg", "Order placed");
                String body = page.equals("terms.php") ? "<h1>Terms &amp; Conditions</h1><p>Orders are delivered within two days.</p>"
                        : "<h1>" + msg.replace("<", "&lt;") + "</h1>";
                send(exchange, 200, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject reply = answer(page, in);
                if (reply == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject answer(String page, Map<String, String> in) {
        switch (page) {
            case "update_type_api.php": {
                JsonObject o = new JsonObject();
                o.add("cities", gson.toJsonTree(cities));
                return o;
            }
            case "signInWithPassword.php": {
                User u = byMobile(in.get("mobile"));
                if (u == null || !u.password.equals(in.get("password"))) return result(true, "Wrong mobile number or password");
                return profile(result(false, "Welcome back " + u.name), u);
            }
            case "sendLoginOtp.php":
                if (byMobile(in.get("mobile")) == null) return result(true, "No account for this mobile number, please sign up");
                return sendCode(in.get("mobile"));
            case "sendOtp.php":
                if (byMobile(in.get("mobile")) != null) return result(true, "This mobile number is already registered");
                return sendCode(in.get("mobile"));
            case "resendOtp.php":
                return sendCode(in.get("mobile"));
            case "verifyLoginOtp.php": {
                User u = byMobile(in.get("mobile"));
                if (u == null || !codeMatches(in.get("mobile"), in.get("otp"))) return result(true, "Invalid OTP");
                return profile(result(false, "Login successful"), u);
            }
            case "verifyOtp.php":
                return signUp(in);
            case "update_profile.php": {
                User u = users.get(in.get("user_id"));
                if (u == null || !codeMatches(in.get("number"), in.get("otp"))) return result(true, "Invalid OTP");
                User other = byMobile(in.get("number"));
                if (other != null && other != u) return result(true, "This mobile number is already registered");
                u.name = in.get("name");
                u.email = in.get("email");
                u.mobile = in.get("number");
                if (!in.getOrDefault("city", "").isEmpty()) u.city = in.get("city");
                return result(false, "Profile updated");
            }
            case "newArrival.php": {
                JsonArray list = new JsonArray();
                festivals.forEach((id, f) -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("ID", id);
                    o.addProperty("name", f[0]);
                    o.addProperty("image_path", image("festival" + id));
                    o.addProperty("nextCat", false);
                    list.add(o);
                });
                return wrap(list);
            }
            case "getFestivalProducts.php": {
                JsonArray list = new JsonArray();
                String[] f = festivals.get(in.getOrDefault("sub_category_id", ""));
                for (int i = 1; f != null && i < f.length; i++) list.add(product(products.get(f[i])));
                return wrap(list);
            }
            case "getNewArrivals.php": {
                JsonArray list = new JsonArray();
                List<Product> all = new ArrayList<>(products.values());
                for (int i = all.size() - 1; i >= 0; i--) list.add(product(all.get(i)));
                return wrap(list);
            }
            case "addToCart.php": {
                User u = users.get(in.get("user_id"));
                Product p = products.get(in.get("product_id"));
                if (u == null || p == null) return result(true, "Product could not be added");
                int qty = parseInt(in.get("qty"), 1);
                u.cart.merge(p.id, Math.max(qty, 1), Integer::sum);
                return result(false, p.name + " added to cart");
            }
            case "getCartDetail.php":
                return cartDetail(users.get(in.get("user_id")));
            case "updateCartQty.php":
                return updateCart(users.get(in.get("user_id")), in.getOrDefault("products", "[]"));
            case "getAddress.php": {
                JsonArray list = new JsonArray();
                for (Address a : addresses.values()) if (a.userId.equals(in.get("user_id"))) list.add(address(a));
                return wrap(list);
            }
            case "addAddress.php": {
                if (!users.containsKey(in.get("user_id"))) return result(true, "Please log in");
                Address a = new Address();
                a.id = String.valueOf(nextId++);
                a.userId = in.get("user_id");
                fillAddress(a, in);
                addresses.put(a.id, a);
                JsonObject o = result(false, "Address added");
                o.addProperty("add_id", a.id);
                return o;
            }
            case "updateAddress.php": {
                Address a = addresses.get(in.get("add_id"));
                if (a == null || !a.userId.equals(in.get("user_id"))) return result(true, "Address not found");
                fillAddress(a, in);
                return result(false, "Address updated");
            }
            case "deleteAddress.php":
                return addresses.remove(in.getOrDefault("add_id", "")) == null
                        ? result(true, "Address not found") : result(false, "Address deleted");
            case "varifyCoupon.php": {
                double amount = parseDouble(in.get("order_amt"));
                double discount = discount(in.get("coupon_name"), amount);
                if (discount < 0) return result(true, "Invalid coupon or order below its minimum");
                JsonObject o = result(false, "Coupon applied");
                o.addProperty("final_amount", money(amount - discount));
                o.addProperty("discount_amount", money(discount));
                return o;
            }
            case "make_payment.php": {
                Object placed = placeOrder(in, in.getOrDefault("type", "cash"));
                if (placed instanceof String) return result(true, (String) placed);
                Order order = (Order) placed;
                JsonObject o = result(false, "Order " + order.number + " placed successfully");
                o.addProperty("amount", money(order.finalTotal - order.walletUsed));
                return o;
            }
            case "showUserOrder.php": {
                User u = users.get(in.get("userId"));
                JsonArray list = new JsonArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).userId.equals(in.get("userId"))) list.add(order(orders.get(i)));
                }
                JsonObject o = wrap(list);
                o.addProperty("wallet_amount", money(u == null ? 0 : u.balance));
                return o;
            }
            case "cancelOrder.php":
                return cancel(in.get("order_id"));
            case "getOrderTrack.php": {
                JsonArray list = new JsonArray();
                for (Order order : orders) {
                    if (!order.number.equals(in.get("order_id"))) continue;
                    for (int s = 1; s <= order.step; s++) {
                        JsonObject o = new JsonObject();
                        o.addProperty("status", String.valueOf(s));
                        o.addProperty("updatedon", order.updatedOn[s]);
                        list.add(o);
                    }
                }
                return wrap(list);
            }
            case "getWalletHistory.php": {
                User u = users.get(in.get("user_id"));
                JsonObject o = new JsonObject();
                o.addProperty("balance", money(u == null ? 0 : u.balance));
                JsonArray list = new JsonArray();
                if (u != null) for (int i = u.history.size() - 1; i >= 0; i--) list.add(u.history.get(i));
                o.add("walletHistory", list);
                return o;
            }
            case "enquiry.php":
            case "feedback.php": {
                if (!users.containsKey(in.get("user_id"))) return result(true, "Please log in");
                if (in.getOrDefault("message", "").trim().isEmpty()) return result(true, "Message is empty");
                messages.add(page + " " + in.get("user_id") + ": " + in.get("message"));
                return result(false, page.startsWith("enquiry") ? "Thank you, we will get back to you soon" : "Thank you for your feedback");
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject sendCode(String mobile) {
        if (mobile == null || mobile.isEmpty()) return result(true, "Mobile number missing");
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, code);
        System.out.println("OTP for " + mobile + ": " + code);
        return result(false, "OTP sent to " + mobile);
    }

    private boolean codeMatches(String mobile, String otp) {
        return otp != null && otp.equals(otps.get(mobile));
    }

    private JsonObject signUp(Map<String, String> in) {
        String mobile = in.get("mobile");
        if (!codeMatches(mobile, in.get("otp"))) return result(true, "Invalid OTP");
        if (byMobile(mobile) != null) return result(true, "This mobile number is already registered");
        String referee = in.getOrDefault("referee", "");
        User owner = null;
        if (!referee.isEmpty()) {
            for (User u : users.values()) if (u.referralCode.equalsIgnoreCase(referee)) owner = u;
            if (owner == null) return result(true, "Invalid referral code");
        }
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.name = in.get("name");
        u.email = in.get("email");
        u.password = in.get("password");
        u.mobile = mobile;
        u.city = in.get("city");
        u.referralCode = "FEN" + (1000 + Integer.parseInt(u.id));
        users.put(u.id, u);
        otps.remove(mobile);
        if (owner != null) walletEntry(owner, REFERRAL_BONUS, "credit", "", u.name);
        JsonObject o = result(false, "Registration successful");
        o.addProperty("ID", u.id);
        o.addProperty("referral_code", u.referralCode);
        return o;
    }

    private JsonObject profile(JsonObject o, User u) {
        o.addProperty("ID", u.id);
        o.addProperty("Name", u.name);
        o.addProperty("Mobile", u.mobile);
        o.addProperty("Email", u.email);
        o.addProperty("referral_code", u.referralCode);
        return o;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private void walletEntry(User u, double amount, String status, String orderId, String from) {
        u.balance += status.equals("credit") ? amount : -amount;
        JsonObject o = new JsonObject();
        o.addProperty("ID", String.valueOf(u.history.size() + 1));
        o.addProperty("amount", money(amount));
        o.addProperty("status", status);
        o.addProperty("date", now());
        o.addProperty("orderId", orderId);
        o.addProperty("from", from);
        u.history.add(o);
    }

    // ---------------------------------------------------------------- cart and orders

    private JsonObject cartDetail(User u) {
        JsonObject result = new JsonObject();
        for (String type : new String[]{"vegetable", "grocery"}) {
            JsonArray items = new JsonArray();
            if (u != null) {
                u.cart.forEach((id, qty) -> {
                    Product p = products.get(id);
                    if (!p.type.equals(type)) return;
                    JsonObject item = new JsonObject();
                    item.addProperty("product_id", p.id);
                    item.addProperty("product_name", p.name);
                    item.addProperty("product_price", money(p.price));
                    item.addProperty("product_qty", String.valueOf(qty));
                    item.addProperty("product_img", image(p.id));
                    items.add(item);
                });
            }
            JsonObject section = new JsonObject();
            section.addProperty("min_order_amt", money(minOrder.get(type)));
            section.add("cart_item", items);
            JsonArray wrapper = new JsonArray();
            wrapper.add(section);
            result.add(type, wrapper);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    /** Sets the cart to the lines sent, cut to the stock there is, and prices it. */
    private JsonObject updateCart(User u, String productsJson) {
        if (u == null) return cartError("Please log in");
        JsonArray lines = JsonParser.parseString(productsJson).getAsJsonArray();
        Map<String, Integer> cart = new LinkedHashMap<>();
        boolean cut = false;
        StringBuilder message = new StringBuilder();
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            Product p = products.get(line.get("cartItemID").getAsString());
            int qty = parseInt(line.get("cartItemQty").getAsString(), 0);
            if (p == null || qty <= 0) continue;
            if (qty > p.stock) {
                cut = true;
                message.append(p.name).append(p.stock == 0 ? " is out of stock<br>" : " has only " + p.stock + " left<br>");
                qty = p.stock;
            }
            if (qty > 0) cart.put(p.id, qty);
        }
        u.cart.clear();
        u.cart.putAll(cart);
        if (cart.isEmpty()) return cartError(message.length() > 0 ? message.toString() : "Your cart is empty");

        double total = 0, charge = 0;
        Map<String, Double> subtotal = new HashMap<>();
        JsonArray productList = new JsonArray();
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            Product p = products.get(e.getKey());
            total += p.price * e.getValue();
            subtotal.merge(p.type, p.price * e.getValue(), Double::sum);
            JsonObject o = new JsonObject();
            o.addProperty("product_id", p.id);
            o.addProperty("Qty", String.valueOf(e.getValue()));
            o.addProperty("product_name", p.name);
            o.addProperty("product_price", money(p.price));
            productList.add(o);
        }
        StringBuilder tooltip = new StringBuilder();
        for (Map.Entry<String, Double> e : subtotal.entrySet()) {
            if (e.getValue() < minOrder.get(e.getKey())) {
                charge += DELIVERY_CHARGE;
                tooltip.append("<b>").append(e.getKey()).append("</b>: \u20B9").append(money(DELIVERY_CHARGE))
                        .append(" delivery for orders under \u20B9").append(money(minOrder.get(e.getKey()))).append("<br>");
            }
        }
        if (tooltip.length() == 0) tooltip.append("Free delivery");
        JsonObject r = new JsonObject();
        r.addProperty("Total", money(total));
        r.addProperty("GrandTotal", money(total + charge));
        r.addProperty("ServiceCharge", money(charge));
        r.addProperty("Tooltip", tooltip.toString());
        r.add("product_list", productList);
        JsonArray result = new JsonArray();
        result.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("cart_error", false);
        o.addProperty("error", cut);
        o.addProperty("message", cut ? message.toString() : "Cart updated");
        o.add("result", result);
        return o;
    }

    private JsonObject cartError(String message) {
        JsonObject o = result(true, message);
        o.addProperty("cart_error", true);
        o.add("result", new JsonArray());
        return o;
    }

    /** Returns the order placed, or the reason it could not be. */
    private Object placeOrder(Map<String, String> in, String type) {
        User u = users.get(in.get("user_id"));
        Address a = addresses.get(in.getOrDefault("address_id", ""));
        if (u == null) return "Please log in";
        if (u.cart.isEmpty()) return "Your cart is empty";
        if (a == null || !a.userId.equals(u.id)) return "Please select a valid address";
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            if (products.get(e.getKey()).stock < e.getValue()) return products.get(e.getKey()).name + " is out of stock";
        }
        Order order = new Order(String.valueOf(orders.size() + 1));
        order.userId = u.id;
        order.address = a;
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            Product p = products.get(e.getKey());
            p.stock -= e.getValue();
            order.total += p.price * e.getValue();
            order.lines.put(p.id, e.getValue());
        }
        order.discount = Math.max(0, discount(in.getOrDefault("coupon_code", ""), order.total));
        order.delivery = parseDouble(in.get("deliveryamount"));
        order.finalTotal = order.total - order.discount + order.delivery;
        order.updatedOn[1] = now();
        if ("true".equals(in.get("wallet"))) {
            order.walletUsed = Math.min(u.balance, order.finalTotal);
            if (order.walletUsed > 0) walletEntry(u, order.walletUsed, "debit", order.number, "Order " + order.number);
        }
        u.cart.clear();
        orders.add(order);
        System.out.println("Order " + order.number + " placed (" + type + ")");
        return order;
    }

    private String payOnline(Map<String, String> in) {
        if (!paid) return BASE + "error.php?msg=Payment%20declined";
        Object placed = placeOrder(in, "online");
        if (placed instanceof String) return BASE + "error.php?msg=" + ((String) placed).replace(" ", "%20");
        return BASE + "response.php";
    }

    private JsonObject cancel(String orderId) {
        for (Order order : orders) {
            if (!order.id.equals(orderId)) continue;
            if (order.cancelled || order.step != 1) return result(true, "Only an order that is not yet packed can be cancelled");
            order.cancelled = true;
            for (Map.Entry<String, Integer> e : order.lines.entrySet()) products.get(e.getKey()).stock += e.getValue();
            if (order.walletUsed > 0) walletEntry(users.get(order.userId), order.walletUsed, "credit", order.number, "Cancelled order " + order.number);
            return result(false, "Order " + order.number + " cancelled");
        }
        return result(true, "Order not found");
    }

    /** The discount a coupon gives on an amount, or -1 when it gives none. */
    private double discount(String name, double amount) {
        double[] c = coupons.get(name == null ? "" : name.toUpperCase());
        if (c == null || amount < c[2]) return -1;
        return Math.min(amount, amount * c[0] / 100 + c[1]);
    }

    // ---------------------------------------------------------------- JSON

    private JsonObject product(Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", p.id);
        o.addProperty("name", p.name);
        o.addProperty("description", p.description);
        o.addProperty("price", money(p.price));
        o.addProperty("images", "[{\"img_product\":\"" + image(p.id) + "\"},{\"img_product\":\"" + image(p.id + "b") + "\"}]");
        return o;
    }

    private JsonObject address(Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("address_id", a.id);
        o.addProperty("username", a.name);
        o.addProperty("contact", a.contact);
        o.addProperty("address", a.address);
        o.addProperty("landmark", a.landmark);
        o.addProperty("pincode", a.pincode);
        return o;
    }

    private void fillAddress(Address a, Map<String, String> in) {
        a.name = in.get("user_name");
        a.contact = in.get("user_contact");
        a.address = in.get("user_add");
        a.landmark = in.getOrDefault("landmark", "");
        a.pincode = in.get("pin_code");
    }

    private JsonObject order(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("order_id", order.id);
        o.addProperty("order_number", order.number);
        o.addProperty("username", order.address.name);
        o.addProperty("address", order.address.address);
        o.addProperty("contact", order.address.contact);
        o.addProperty("landmark", order.address.landmark);
        o.addProperty("pincode", order.address.pincode);
        o.addProperty("total", money(order.total));
        o.addProperty("discount", money(order.discount));
        o.addProperty("final_total", money(order.finalTotal));
        o.addProperty("DeliveryCharge", money(order.delivery));
        o.addProperty("status", order.cancelled ? "Cancelled" : STATUS[order.step]);
        o.addProperty("delivery_date", order.deliveryDate);
        o.addProperty("placement_date", order.updatedOn[1]);
        JsonArray lines = new JsonArray();
        order.lines.forEach((id, qty) -> {
            Product p = products.get(id);
            JsonObject line = new JsonObject();
            line.addProperty("Product_img", image(p.id));
            line.addProperty("Product_name", p.name);
            line.addProperty("Product_qty", String.valueOf(qty));
            line.addProperty("Product_price", money(p.price));
            lines.add(line);
        });
        o.addProperty("Products", gson.toJson(lines));
        return o;
    }

    private static JsonObject result(boolean error, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject wrap(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("result", list);
        return o;
    }

    private String image(String name) {
        return "http://localhost:" + port + BASE + "images/" + name + ".png";
    }

    static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
