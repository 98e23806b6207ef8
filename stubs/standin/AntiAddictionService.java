package standin;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zenratra.zenvario.p.ZenvaRio;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the anti-addiction service (/users/...): real-name registration with the ID number
 * check, login limits by age, and time and pay reports, all kept in memory.
 */
public class AntiAddictionService implements HttpHandler {
    static final int DAY_SECONDS = 5400;
    /** Per payment and per month, indexed by user type 1, 2, 3. */
    static final int[] PER_PAYMENT = {0, 0, 50, 100};
    static final int[] PER_MONTH = {0, 0, 200, 400};

    static class User {
        LocalDate birth;
        LocalDate day;
        int seconds;
        YearMonth month;
        int paid;
    }

    private final Map<String, String> idByCard = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = StandInServer.body(ex);
        try {
            switch (ex.getRequestURI().getPath()) {
                case "/users/switch":
                    ZenvaRio.AtAdSwitchRequest.parseFrom(body);
                    StandInServer.ok(ex, ZenvaRio.AtAdSwitchResponse.newBuilder().setSwtich(true).build().toByteArray());
                    return;
                case "/users/register":
                    register(ex, ZenvaRio.AtAdRegRequest.parseFrom(body));
                    return;
                case "/users/login":
                    login(ex, ZenvaRio.AtAdLoginRequest.parseFrom(body));
                    return;
                case "/users/timereport": {
                    ZenvaRio.AtAdTimeRequest req = ZenvaRio.AtAdTimeRequest.parseFrom(body);
                    User user = user(ex, req.getUserId());
                    if (user != null) {
                        user.seconds = secondsToday(user) + req.getTime();
                        user.day = LocalDate.now();
                        StandInServer.ok(ex, new byte[0]);
                    }
                    return;
                }
                case "/users/payreport": {
                    ZenvaRio.AtAdPayRequest req = ZenvaRio.AtAdPayRequest.parseFrom(body);
                    User user = user(ex, req.getUserId());
                    if (user != null) {
                        user.paid = paidThisMonth(user) + req.getPay();
                        user.month = YearMonth.now();
                        StandInServer.ok(ex, new byte[0]);
                    }
                    return;
                }
                default:
                    StandInServer.error(ex, 404, "no such path");
            }
        } catch (InvalidProtocolBufferException e) {
            StandInServer.error(ex, 400, "bad request body");
        }
    }

    private void register(HttpExchange ex, ZenvaRio.AtAdRegRequest req) throws IOException {
        String card = req.getIdCard().trim().toUpperCase();
        LocalDate birth = birthDate(card);
        if (req.getUserName().trim().isEmpty()) {
            StandInServer.error(ex, 5001, "name is empty");
            return;
        }
        if (birth == null) {
            StandInServer.error(ex, 5002, "invalid ID number");
            return;
        }
        String userId = idByCard.get(card);
        if (userId == null) {
            userId = "U" + (100000 + idByCard.size());
            idByCard.put(card, userId);
            User user = new User();
            user.birth = birth;
            users.put(userId, user);
        }
        StandInServer.ok(ex, ZenvaRio.AtadRegResponse.newBuilder()
                .setUserType(userType(users.get(userId))).setUserId(userId).build().toByteArray());
    }

    private void login(HttpExchange ex, ZenvaRio.AtAdLoginRequest req) throws IOException {
        User user = user(ex, req.getUserId());
        if (user == null) {
            return;
        }
        String type = userType(user);
        ZenvaRio.AtAdLoginResponse.Builder res = ZenvaRio.AtAdLoginResponse.newBuilder().setUserType(type);
        if (type.equals("0")) {
            // Adults have no limits.
            res.setMaxTime(Integer.MAX_VALUE).setLeftTime(Integer.MAX_VALUE)
                    .setMaxAmount(Integer.MAX_VALUE).setLeftAmount(Integer.MAX_VALUE);
        } else {
            int t = Integer.parseInt(type);
            res.setMaxTime(DAY_SECONDS).setLeftTime(Math.max(0, DAY_SECONDS - secondsToday(user)))
                    .setMaxAmount(PER_PAYMENT[t]).setLeftAmount(Math.max(0, PER_MONTH[t] - paidThisMonth(user)));
        }
        StandInServer.ok(ex, res.build().toByteArray());
    }

    private User user(HttpExchange ex, String userId) throws IOException {
        User user = users.get(userId);
        if (user == null) {
            StandInServer.error(ex, 4001, "unknown user " + userId);
        }
        return user;
    }

    private static int secondsToday(User user) {
        return LocalDate.now().equals(user.day) ? user.seconds : 0;
    }

    private static int paidThisMonth(User user) {
        return YearMonth.now().equals(user.month) ? user.paid : 0;
    }

    /** "0" adult, "1" under 8, "2" 8 to 15, "3" 16 and 17. */
    private static String userType(User user) {
        int age = Period.between(user.birth, LocalDate.now()).getYears();
        return age >= 18 ? "0" : age < 8 ? "1" : age < 16 ? "2" : "3";
    }

    /** Birth date of a valid 18-character ID number (ISO 7064 MOD 11-2 check character), else null. */
    static LocalDate birthDate(String card) {
        if (!card.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if ("10X98765432".charAt(sum % 11) != card.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }
}
