// Backend stand-in for tests and runs: the weather service (host www.weather.example), today's
// weather and the next days' forecast per city, and its list of cities, computed from data.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class WeatherApi {

    private static final String WEEK = "一二三四五六日";

    static void routes() {
        Backend.route("/weather/citys", r -> r.json(new JSONObject().put("resultcode", "200").put("reason", "successed")
                .put("result", Backend.data.getJSONArray("cities")).put("error_code", 0)));
        Backend.route("/onebox/weather/query", r -> {
            JSONObject w = Backend.data.getJSONObject("weather");
            JSONObject place = place(r.p("cityname"));
            JSONObject base = place == null ? null : w.getJSONObject("cities").optJSONObject(place.getString("city"));
            if (base == null) {
                r.json(new JSONObject().put("reason", "查询不到该城市的天气").put("result", JSONObject.NULL).put("error_code", 207301));
                return;
            }
            LocalDateTime now = LocalDateTime.now();
            LocalDate today = now.toLocalDate();
            JSONArray days = new JSONArray();
            JSONArray night = half(w, base, today.minusDays(1), true);
            for (int i = 0; i < 7; i++) {
                LocalDate d = today.plusDays(i);
                JSONObject info = new JSONObject().put("dawn", night).put("day", half(w, base, d, false));
                info.put("night", night = half(w, base, d, true));
                days.put(new JSONObject().put("date", d.toString()).put("info", info)
                        .put("week", String.valueOf(WEEK.charAt(d.getDayOfWeek().getValue() - 1))));
            }
            JSONObject info = days.getJSONObject(0).getJSONObject("info");
            JSONArray sun = base.getJSONArray("sun");
            String hm = now.toLocalTime().toString().substring(0, 5);
            JSONArray cur = info.getJSONArray(hm.compareTo(sun.getString(0)) >= 0 && hm.compareTo(sun.getString(1)) < 0 ? "day" : "night");
            int hi = temp(w, base, today, false), lo = temp(w, base, today, true);
            JSONObject realtime = new JSONObject()
                    .put("weather", new JSONObject().put("info", cur.getString(1)).put("img", cur.getString(0))
                            .put("humidity", String.valueOf(base.getInt("humidity") + 3 * offset(w, today)))
                            .put("temperature", String.valueOf(lo + (hi - lo) * Math.max(0, 10 - Math.abs(now.getHour() - 14)) / 10)))
                    .put("wind", new JSONObject().put("direct", cur.getString(3)).put("power", cur.getString(4))
                            .put("offset", JSONObject.NULL).put("windspeed", JSONObject.NULL))
                    .put("dataUptime", System.currentTimeMillis() / 1000).put("date", today.toString())
                    .put("time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss"))).put("week", today.getDayOfWeek().getValue())
                    .put("city_code", place.getString("id")).put("city_name", place.getString("district"));
            JSONObject data = new JSONObject().put("realtime", realtime).put("weather", days).put("life", new JSONObject());
            r.json(new JSONObject().put("reason", "successed!").put("result", new JSONObject().put("data", data)).put("error_code", 0));
        });
    }

    /** The cities row whose district, else whose city, is the name. */
    private static JSONObject place(String name) throws Exception {
        JSONArray cities = Backend.data.getJSONArray("cities");
        JSONObject byCity = null;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (c.getString("district").equals(name)) return c;
            if (byCity == null && c.getString("city").equals(name)) byCity = c;
        }
        return byCity;
    }

    private static int offset(JSONObject w, LocalDate d) throws Exception {
        JSONArray offsets = w.getJSONArray("offsets");
        return offsets.getInt((int) (d.toEpochDay() % offsets.length()));
    }

    /** The day's high or the night's low: the month's mean, the day's offset and the city's range. */
    private static int temp(JSONObject w, JSONObject base, LocalDate d, boolean night) throws Exception {
        int hi = base.getJSONArray("temps").getInt(d.getMonthValue() - 1) + offset(w, d) + base.getInt("range") / 2;
        return night ? hi - base.getInt("range") : hi;
    }

    /** [code, text, temperature, wind direction, wind power, sunrise or sunset] of a day or a night. */
    private static JSONArray half(JSONObject w, JSONObject base, LocalDate d, boolean night) throws Exception {
        long k = d.toEpochDay() + (night ? 1 : 0);
        JSONArray codes = base.getJSONArray("codes"), winds = w.getJSONArray("winds"), powers = w.getJSONArray("powers");
        int t = temp(w, base, d, night), code = codes.getInt((int) (k % codes.length()));
        if (code >= 3 && code <= 12 && t <= 0) code = 14;
        return new JSONArray().put(String.valueOf(code)).put(w.getJSONArray("texts").getString(code)).put(String.valueOf(t))
                .put(winds.getString((int) (k % winds.length()))).put(powers.getString((int) (k % powers.length())))
                .put(base.getJSONArray("sun").getString(night ? 1 : 0));
    }
}
