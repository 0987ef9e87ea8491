# Stand-ins (not the real services) for the two servers the app talks to. Usage:
#   python3 stand_ins.py [weather|promo [port]]     (no argument: both, on 8091 and 8090)
# weather: the OpenWeatherMap API as weatherlib 1.6.0 calls it, from cities.csv; the app's JVM
#   reaches it as its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8091).
# promo: the promotion server (UrlConfig): /package, /themes, /icons, from promo.json.
import csv, datetime, json, math, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
TEXT = ("name", "country", "main", "description", "icon")
with open(os.path.join(HERE, "cities.csv")) as f:
    CITIES = [{k: v if k in TEXT else float(v) for k, v in r.items()} for r in csv.DictReader(f)]
with open(os.path.join(HERE, "promo.json"), encoding="utf-8") as f:
    PROMO = json.load(f)

def deg(c, u):  # data in degC, m/s; OWM units: metric = C, imperial = F (wind mph), none = K
    return round(c * 1.8 + 32 if u == "imperial" else c if u == "metric" else c + 273.15, 2)

def base(c, u):
    return {"weather": [{"id": int(c["cond_id"]), "main": c["main"], "description": c["description"],
            "icon": c["icon"]}], "speed": round(c["wind_ms"] * (2.237 if u == "imperial" else 1), 2),
            "deg": c["wind_deg"], "clouds": int(c["clouds"])}

def current(c, u, day0):
    b, t, rise = base(c, u), c["temp_c"], day0 + int((6 - c["lon"] / 15) * 3600) % 86400
    return {"coord": {"lon": c["lon"], "lat": c["lat"]}, "weather": b["weather"], "base": "stations",
            "main": {"temp": deg(t, u), "pressure": c["pressure"], "humidity": int(c["humidity"]),
                     "temp_min": deg(t - 2, u), "temp_max": deg(t + 2, u)},
            "wind": {"speed": b["speed"], "deg": b["deg"]}, "clouds": {"all": b["clouds"]},
            "dt": int(time.time()), "sys": {"country": c["country"], "sunrise": rise, "sunset": rise + 43200},
            "id": int(c["id"]), "name": c["name"], "cod": 200}

def daily(c, u, day0, n):
    days = []
    for i in range(n):
        t = c["temp_c"] + (int(c["id"]) + 3 * i) % 7 - 3  # small deterministic day-by-day swing
        days.append(dict(base(c, u), dt=day0 + i * 86400, pressure=c["pressure"] + i,
                         humidity=min(100, c["humidity"] + 2 * i), temp={k: deg(t + o, u) for k, o in (
                             ("day", 0), ("min", -4), ("max", 3), ("night", -5), ("eve", -1), ("morn", -3))}))
    return {"city": {"id": int(c["id"]), "name": c["name"], "coord": {"lon": c["lon"], "lat": c["lat"]},
                     "country": c["country"], "population": int(c["population"])},
            "cod": "200", "message": 0, "cnt": n, "list": days}

def nearest(q):
    lat, lon = float(q["lat"]), float(q["lon"])
    k = math.cos(math.radians(lat)) ** 2
    return sorted(CITIES, key=lambda c: (c["lat"] - lat) ** 2 + k * ((c["lon"] - lon + 180) % 360 - 180) ** 2)

def weather(path, q):
    u, day0 = q.get("units"), int(time.time()) // 86400 * 86400
    if path.endswith("/find"):
        if "q" in q:  # "name" or "name,CC"
            name, _, cc = q["q"].lower().partition(",")
            found = [c for c in CITIES if name.strip() in c["name"].lower() and cc.strip().upper() in c["country"]]
        else:
            found = nearest(q)[:int(q.get("cnt", 10))]
        return 200, {"message": q.get("type", "like"), "cod": "200", "count": len(found),
                     "list": [current(c, u, day0) for c in found]}, ",".join(c["name"] for c in found)
    if not path.endswith(("/weather", "/forecast/daily")):
        return 404, {"cod": "404", "message": "Internal error"}, ""
    c = next((c for c in CITIES if "%d" % c["id"] == q["id"].strip()), None) if "id" in q else nearest(q)[0]
    if c is None:
        return 404, {"cod": "404", "message": "city not found"}, "city not found"
    if path.endswith("/weather"):
        return 200, current(c, u, day0), c["name"]
    return 200, daily(c, u, day0, max(1, min(16, int(q.get("cnt", 7))))), c["name"]

def promo(path, q):
    if path == "/package":  # per the lang/locale/language param ("de", "de_DE"), else default
        lang = (q.get("lang") or q.get("locale") or q.get("language") or "")[:2].lower()
        return 200, PROMO["package"].get(lang, PROMO["package"]["default"]), lang
    if path in ("/themes", "/icons"):  # ThemeObj's Gson shape; t = today - age_days
        today = datetime.date.today()
        data = [dict(e, t=str(today - datetime.timedelta(e.pop("age_days")))) for e in map(dict, PROMO[path[1:]])]
        return 200, {"data": data, "err": 0, "len": len(data)}, ""
    return 404, {"err": 404}, ""

class Handler(BaseHTTPRequestHandler):
    def parse_request(self):  # weatherlib does not encode spaces in a searched city name
        w = self.raw_requestline.split()
        if len(w) > 3:
            self.raw_requestline = b" ".join([w[0], b"%20".join(w[1:-1]), w[-1]]) + b"\r\n"
        return super().parse_request()

    def do_GET(self):
        url = urlsplit(self.path)
        path, _, extra = url.path.partition("&")  # also "/package&a=1"
        try:
            code, body, note = self.answer(path.rstrip("/"), {k: v[0] for k, v in parse_qs(url.query or extra).items()})
        except (KeyError, ValueError) as e:
            code, body, note = 400, {"cod": "400", "message": "bad request"}, repr(e)
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        sys.stderr.write("%s stand-in: %s -> %d %s\n" % (self.name, self.path, code, note))

    def log_message(self, *args):  # one line per request is written above
        pass

if __name__ == "__main__":
    servers = {"weather": (weather, 8091), "promo": (promo, 8090)}
    names = sys.argv[1:2] or list(servers)
    for name in names:
        port = int(sys.argv[2]) if len(sys.argv) > 2 else servers[name][1]
        h = type(name, (Handler,), {"name": name, "answer": staticmethod(servers[name][0])})
        srv = ThreadingHTTPServer(("localhost", port), h)
        sys.stderr.write("%s stand-in on localhost:%d\n" % (name, port))
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    threading.Event().wait()
