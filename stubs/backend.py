#!/usr/bin/env python3
"""Stand-in for the app's backend server and for the vehicle lock gateway, neither of which can be had.

HTTP on 127.0.0.1:8089: every endpoint the app calls (POST form params), with real rules over
in-memory state loaded from data.json beside this file. Every scalar in a reply is a JSON
string. /page/<name> serves plain HTML pages. Test aids: POST /reset reloads data.json (its `set` param,
a JSON object, replaces top-level entries), POST /state dumps the state.
Gateway on 127.0.0.1:8090 (TCP): one command frame per line in, one reply line out.
MQTT: a `mosquitto_sub -h 127.0.0.1 -t gps` child feeds ride track points.
"""
import json, math, os, random, socketserver, struct, subprocess, sys, threading, time, zlib
from datetime import datetime, timedelta
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs, urlparse

HOST, HTTP_PORT, GATEWAY_PORT = "127.0.0.1", 8089, 8090
BASE = "http://%s:%d/" % (HOST, HTTP_PORT)
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
LOCK = threading.RLock()
S = {}  # the state


def load():
    with open(DATA, encoding="utf-8") as f:
        d = json.load(f)
    d.pop("_comment", None)
    S.clear()
    S.update(d)


# ---------- helpers ----------
def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def iso(t):
    return t.strftime("%Y-%m-%dT%H:%M:%S")


def parse_time(s):
    return datetime.strptime(s.replace("T", " "), "%Y-%m-%d %H:%M:%S")


def num(s, default=None):
    try:
        return float(s)
    except (TypeError, ValueError):
        return default


def money(v):
    return "%.2f" % v


def strs(o):
    """Every scalar of a reply as a string."""
    if isinstance(o, dict):
        return {k: strs(v) for k, v in o.items()}
    if isinstance(o, list):
        return [strs(v) for v in o]
    return o if isinstance(o, str) else str(o)


def next_id(items):
    return str(max([int(i["id"]) for i in items] + [0]) + 1)


def user(uid):
    return next((u for u in S["users"] if u["id"] == uid), None)


def vehicle(key):
    """A vehicle by QR id or by vehicleNo (the app sends either, depending on the endpoint)."""
    return next((v for v in S["vehicles"] if key and key in (v["id"], v["vehicleNo"])), None)


def order(orderid):
    return next((o for o in S["orders"] if o["orderid"] == orderid), None)


def open_order(uid):
    """The user's open order: riding ("0") or awaiting payment ("2")."""
    return next((o for o in S["orders"] if o["uid"] == uid and o["paytype"] in ("0", "2")), None)


def coupon_status(c):
    if c["status"] == "0" and parse_time(c["endtime"]) < datetime.now():
        return "2"
    return c["status"]


def haversine(a, b):
    r = 6371000.0
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * r * math.asin(math.sqrt(h))


def track_metres(o):
    pts = [(float(p["latitude"]), float(p["longitude"])) for p in o["track"]]
    return sum(haversine(pts[i], pts[i + 1]) for i in range(len(pts) - 1))


def in_polygon(lng, lat, latlon):
    """Ray casting; latlon is "lng,lat;lng,lat;..."."""
    pts = [tuple(map(float, p.split(","))) for p in latlon.strip(";").split(";") if p]
    inside = False
    for i in range(len(pts)):
        (x1, y1), (x2, y2) = pts[i], pts[i - 1]
        if (y1 > lat) != (y2 > lat) and lng < (x2 - x1) * (lat - y1) / (y2 - y1) + x1:
            inside = not inside
    return inside


def add_point(orderid, lat, lng):
    """Appends a fix to a riding order's track; the bike's position follows it. (0,0) means no fix."""
    o, la, lo = order(orderid), num(lat), num(lng)
    if not o or o["paytype"] != "0" or la is None or lo is None or (la == 0 and lo == 0):
        return False
    o["track"].append({"latitude": lat, "longitude": lng})
    v = vehicle(o["vehicleid"])
    v["lat"], v["lng"] = lat, lng
    return True


def add_coupon(uid, typename, price, ctype, days):
    t = datetime.now()
    c = {"id": next_id(S["coupons"]), "uid": uid, "coupon_code": "YH%06d%02d" % (len(S["coupons"]) + 1, random.randint(0, 99)),
         "status": "0", "price": price, "typename": typename, "type": ctype,
         "starttime": iso(t), "endtime": iso(t + timedelta(days=int(days)))}
    S["coupons"].append(c)
    return c


def order_reply(o):
    keys = ("paytype", "id", "starttime", "price", "endtimee", "orderid", "time", "trip", "uid", "vehicleid")
    return {k: o[k] for k in keys}


# ---------- endpoints: p is the dict of request params ----------
def smsSendApi(p):
    code = "%04d" % random.randint(0, 9999)
    S["smsCodes"][p.get("num", "")] = code
    return {"resultCode": code}


def Login(p):
    tel = p.get("tel")
    if not tel:  # no phone number, no account
        return {"resultCode": "0"}
    u = next((u for u in S["users"] if u["mobile"] == tel), None)
    if not u:
        u = {"id": next_id(S["users"]), "mobile": tel, "username": "null", "sex": "1", "headimg": "null", "birthday": "",
             "userStatus": "3", "deposit": "0", "balance": "0", "refundPending": "0"}
        S["users"].append(u)
    return {k: u[k] for k in ("id", "mobile", "birthday", "headimg", "sex", "username")}


def getAndroidVersion(p):
    return {"resultCode": "1", "resultVersion": dict(S["version"])}


def getUserInfo(p):
    u = user(p.get("id"))
    return {"user": u or {}}


def updateUserInfo(p):
    u = user(p.get("id"))
    u["username"], u["sex"] = p["username"], p["sex"]
    return {"resultCode": "1"}


def id_ok(idcard):
    """18-char Chinese ID number; check digit by ISO 7064 MOD 11-2."""
    idcard = idcard.strip().upper()
    if len(idcard) != 18 or not idcard[:17].isdigit():
        return False
    w = [7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2]
    return "10X98765432"[sum(int(c) * k for c, k in zip(idcard, w)) % 11] == idcard[17]


def realNameAuth(p):
    ok = p.get("name", "").strip() != "" and id_ok(p.get("idcard", ""))
    user(p.get("id"))["userStatus"] = "1" if ok else "2"
    return {"resultCode": "1" if ok else "2"}


def getUserVehicleList(p):
    v = next((v for v in S["vehicles"] if p.get("uid") and v.get("owner") == p.get("uid")), None)
    if not v:
        return {"resultCode": "1", "userData": {"vehiclecode": ""}}
    return {"resultCode": "0", "userData": {"vehiclecode": v["id"]}}


def getMyVehicleGps(p):
    v = vehicle(p.get("vehickeId"))
    return {"resultData": {"latitude": v["lat"], "longitude": v["lng"], "vehicleid": v["vehicleNo"]} if v else {}}


def getAllVehicke(p):
    return {"resultData": [{"vehicleid": v["id"], "latitude": v["lat"], "longitude": v["lng"]}
                           for v in S["vehicles"] if v["status"] == "1" and not v.get("owner")]}


def getVehicleId(p):
    v = vehicle(p.get("vehicleid"))
    return {"returnData": [{"status": v["status"], "vehicleid": v["id"], "vehicleNo": v["vehicleNo"],
                            "battery": v["battery"]}] if v else []}


def updateVehicle(p):
    v, st = vehicle(p.get("vehicleid")), p.get("status")
    if not v:
        return {"resultCode": "0"}
    if not (v["status"] == "2" and st == "1"):  # a rider cannot clear a reported fault
        v["status"] = st
    return {"resultCode": "1"}


def repairVehicle(p):
    v = vehicle(p.get("vehicleId"))
    if not v:
        return {"resultCode": "0"}
    v["status"] = "2"
    return {"resultCode": "1"}


def transforVehicleId(p):
    u, v = user(p.get("uid")), vehicle(p.get("vehicleId"))
    if not u or num(u["deposit"], 0) <= 0:
        return {"resultData": "1"}
    if num(u["balance"], 0) < num(S["rates"]["minBalance"], 0):
        return {"resultData": "2"}
    return {"resultData": v["vehicleNo"] if v else ""}


def addOrder(p):
    uid, v = p.get("uid"), vehicle(p.get("vehicleId"))
    if not user(uid) or not v or v["status"] != "1" or v.get("owner") not in ("", None, uid):
        return {"resultdata": "1"}
    if open_order(uid):
        return {"resultdata": "11"}
    oid = next_id(S["orders"])
    o = {"id": oid, "orderid": datetime.now().strftime("%Y%m%d") + "%06d" % int(oid), "uid": uid,
         "vehicleid": v["id"], "vehicleNo": v["vehicleNo"], "paytype": "0", "starttime": now(), "endtimee": "",
         "time": "0", "trip": "0", "price": "0", "paid": "0", "track": []}
    S["orders"].append(o)
    v["status"] = "3"
    return {"resultdata": o["orderid"]}


def getmMyOrderStatus(p):
    o = open_order(p.get("uid"))
    return {"resultData": [order_reply(o)] if o else []}


def getMyMinuteOrder(p):
    o = order(p.get("orderid"))
    if not o or o["paytype"] != "0":
        return {"resultData": "1"}
    mins = (datetime.now() - parse_time(o["starttime"])).total_seconds() / 60
    return {"resultData": "0" if mins < num(S["rates"]["trialMinutes"], 0) else "1"}


def electricVehicleCost(p):
    o = order(p.get("orderid"))
    if not o or o["paytype"] != "0":
        return {"returnData": "1"}
    secs = (datetime.now() - parse_time(o["starttime"])).total_seconds()
    mins = max(1, int(math.ceil(secs / 60.0)))
    r = S["rates"]
    price = math.ceil(mins / num(r["perMinutes"], 30)) * num(r["price"], 1)
    o.update(endtimee=now(), time=str(mins), trip=str(int(round(track_metres(o)))), price=money(price), paytype="2")
    v = vehicle(o["vehicleid"])
    if v["status"] == "3":
        v["status"] = "1"
    return {"returnData": "0"}


def queryElectricFence(p):
    return {"resultData": [{"latlon": f["latlon"], "id": f["id"], "name": f["name"]} for f in S["fences"]]}


def getElectronicFence(p):
    lat, lon = num(p.get("lat")), num(p.get("lon"))
    inside = lat is not None and lon is not None and any(in_polygon(lon, lat, f["latlon"]) for f in S["fences"])
    return {"resultData": "1" if inside else "0"}


def insertLatlon(p):
    return {"resultCode": "1" if add_point(p.get("orderid"), p.get("latitude"), p.get("longitude")) else "0"}


def gpslatlon(p):
    return {"resultCode": "1" if add_point(p.get("ordierid"), p.get("latitude"), p.get("longitude")) else "0"}


def getMyOrderVehicle(p):
    o = order(p.get("orderid"))
    return {"resultData": [{"latitude": t["latitude"], "longitude": t["longitude"]} for t in (o["track"] if o else [])]}


def payForOrder(p):
    uid = p.get("uid")
    u = user(uid)
    o = next((o for o in S["orders"] if o["uid"] == uid and o["paytype"] == "2"), None)
    amount = num(p.get("price"))
    if not u or not o or amount is None:
        return {"returnData": "1"}
    c = None
    if p.get("couponCode"):
        c = next((c for c in S["coupons"] if c["uid"] == uid and c["coupon_code"] == p["couponCode"]), None)
        if not c or coupon_status(c) != "0":
            return {"returnData": "1"}
    amount = max(0.0, round(amount, 2))
    if num(u["balance"], 0) + 1e-9 < amount:
        return {"returnData": "1"}
    u["balance"] = money(num(u["balance"], 0) - amount)
    if c:
        c["status"] = "1"
    o["paytype"], o["paid"] = "1", money(amount)
    return {"returnData": "0"}


def addUserFirstDayCoupon(p):
    uid, fd = p.get("uid"), S["firstDayCoupon"]
    today = datetime.now().strftime("%Y-%m-%d")
    if not user(uid) or any(c["uid"] == uid and c["type"] == fd["type"] and c["starttime"].startswith(today)
                            for c in S["coupons"]):
        return {"resultCode": "0"}
    add_coupon(uid, fd["typename"], fd["price"], fd["type"], fd["days"])
    return {"resultCode": "1"}


def getMyDeposit(p):
    u = user(p.get("uid"))
    return {"resultData": {"deposit": u["deposit"] if u else "0"}}


def getMyBalance(p):
    u = user(p.get("uid"))
    return {"resultData": {"countMoney": u["balance"] if u else "0"}}


def getMycountCoupon(p):
    return {"returnData": str(sum(1 for c in S["coupons"] if c["uid"] == p.get("uid") and coupon_status(c) == "0"))}


def getMyCoupon(p):
    keys = ("coupon_code", "endtime", "starttime", "price", "typename", "type", "id")
    return {"returnData": [dict({k: c[k] for k in keys}, status=coupon_status(c))
                           for c in S["coupons"] if c["uid"] == p.get("uid")]}


def userWithdrawals(p):
    u = user(p.get("uid"))
    if not u or num(u["deposit"], 0) <= 0:
        return {"returnData": "2"}
    if u.get("refundPending") == "1":
        return {"returnData": "3"}
    if open_order(u["id"]):
        return {"returnData": "1"}
    u["deposit"] = "0"
    return {"returnData": "0"}


def getMyVehicleOrder(p):
    done = [o for o in S["orders"] if o["uid"] == p.get("uid") and o["paytype"] == "1"]
    return {"resultData": [{"price": o["paid"], "starttime": o["starttime"], "time": o["time"],
                            "trip": "%.2f" % (int(o["trip"]) / 1000.0), "vehicleid": o["vehicleid"],
                            "orderid": o["orderid"]} for o in reversed(done)]}


def getMyBalanceList(p):
    return {"resultData": [{"addtime": r["addtime"], "countMoney": r["countMoney"]}
                           for r in reversed(S["recharges"]) if r["uid"] == p.get("uid")]}


def getMyOrderCount(p):
    done = [o for o in S["orders"] if o["uid"] == p.get("uid") and o["paytype"] == "1"]
    return {"resultData": {"trip": "%.2f" % (sum(int(o["trip"]) for o in done) / 1000.0),
                           "price": money(sum(num(o["paid"], 0) for o in done)),
                           "time": str(sum(int(o["time"]) for o in done))}}


def getCouponCode(p):
    """0 ok, 7 unknown code, 8 code withdrawn, 2 expired, 3 you already redeemed it,
    1 a one-person code someone else used, 4 usage limit reached, 9 redemption error (unknown user)."""
    uid, code = p.get("uid"), p.get("couponCode", "").strip()
    if not user(uid):
        return {"resultCode": "9"}
    e = next((e for e in S["exchangeCodes"] if e["code"].upper() == code.upper()), None)
    if not e:
        return {"resultCode": "7"}
    if e["closed"] == "1":
        return {"resultCode": "8"}
    if parse_time(e["endtime"]) < datetime.now():
        return {"resultCode": "2"}
    if uid in e["redeemedBy"]:
        return {"resultCode": "3"}
    if e["single"] == "1" and e["redeemedBy"]:
        return {"resultCode": "1"}
    if len(e["redeemedBy"]) >= int(e["maxUses"]):
        return {"resultCode": "4"}
    e["redeemedBy"].append(uid)
    add_coupon(uid, e["typename"], e["price"], e["type"], e["days"])
    return {"resultCode": "0"}


def getJpushList(p):
    return {"JPushList": [{k: m[k] for k in ("id", "title", "addtime", "details")} for m in S["messages"]]}


def activityList(p):
    acts = [{"activity_status": a["activity_status"], "activity_name": a["activity_name"],
             "activity_date": a["activity_date"], "activity_img": BASE + "page/activity%s.png" % a["id"],
             "activity_url": BASE + "page/activity%s" % a["id"]} for a in S["activities"]]
    return {"resultCode": "1" if acts else "0", "resultList": acts}


def createPayOrder(p):
    u, amount = user(p.get("uid")), num(p.get("money"))
    if not u or amount is None or amount <= 0:
        return {"resultCode": "0"}
    no = datetime.now().strftime("%Y%m%d%H%M%S") + "%04d" % (len(S["payOrders"]) + 1)
    S["payOrders"].append({"outTradeNo": no, "uid": u["id"], "money": money(amount), "type": p["type"], "status": "0"})
    return {"resultCode": "1",
            "orderInfo": "out_trade_no=%s&total_amount=%s&notify_url=%spayNotify" % (no, money(amount), BASE),
            "appid": "wx0000000000000000", "partnerid": "1900000000", "prepayid": no,
            "noncestr": "%08x" % random.getrandbits(32), "timestamp": str(int(time.time())),
            "package": "Sign=WXPay", "sign": "%032x" % random.getrandbits(128)}


def payNotify(p):
    po = next((x for x in S["payOrders"] if x["outTradeNo"] == p.get("out_trade_no")), None)
    u = user(po["uid"]) if po else None
    if not po or po["status"] != "0" or not u:
        return {"resultCode": "0"}
    po["status"] = "1"
    if po["type"] == "B":
        u["deposit"] = po["money"]
    else:
        u["balance"] = money(num(u["balance"], 0) + num(po["money"]))
        S["recharges"].append({"uid": u["id"], "addtime": now(), "countMoney": po["money"]})
    return {"resultCode": "1"}


def reset(p):
    load()
    S.update(json.loads(p.get("set", "{}")))  # a test may replace top-level entries, e.g. the version
    return {"resultCode": "1"}


def state(p):
    return json.loads(json.dumps(S))


ENDPOINTS = {f.__name__: f for f in (
    smsSendApi, Login, getAndroidVersion, getUserInfo, updateUserInfo, realNameAuth, getUserVehicleList,
    getMyVehicleGps, getAllVehicke, getVehicleId, updateVehicle, repairVehicle, transforVehicleId, addOrder,
    getmMyOrderStatus, getMyMinuteOrder, electricVehicleCost, queryElectricFence, getElectronicFence,
    insertLatlon, gpslatlon, getMyOrderVehicle, payForOrder, addUserFirstDayCoupon, getMyDeposit, getMyBalance,
    getMycountCoupon, getMyCoupon, userWithdrawals, getMyVehicleOrder, getMyBalanceList, getMyOrderCount,
    getCouponCode, getJpushList, activityList, createPayOrder, payNotify, reset, state)}


# ---------- web pages ----------
PAGES = {"Instructions": ("使用说明", "优惠券在支付骑行费用时使用，每次限用一张，过期作废。"),
         "userXieyi": ("用户协议", "使用本服务即表示您同意遵守平台的用车规则，并按时支付骑行费用。"),
         "userGuide": ("用户指南", "扫码开锁，骑行结束后在停车点内关锁还车，然后支付费用。"),
         "aboutUs": ("关于我们", "我们提供城市共享电单车出行服务。"),
         "Usehelp": ("使用帮助", "遇到车辆故障请在骑行页点右上角报修，或拨打客服电话。")}


def png(w=64, h=32, rgb=(255, 120, 0)):
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def page(name, query):
    """(content type, body) of /page/<name>, or None."""
    if name.startswith("activity"):
        a = next((a for a in S["activities"] if name in ("activity" + a["id"], "activity%s.png" % a["id"])), None)
        if not a:
            return None
        if name.endswith(".png"):
            return "image/png", png()
        title, text = a["activity_name"], "%s<br>%s<br>用户：%s" % (a["activity_date"], a.get("details", ""),
                                                                    query.get("actiId", [""])[0])
    elif name in PAGES:
        title, text = PAGES[name]
    else:
        return None
    html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
            "<body><h1>%s</h1><p>%s</p></body></html>" % (title, title, text))
    return "text/html; charset=utf-8", html.encode("utf-8")


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        url = urlparse(self.path)
        name = url.path.strip("/")
        if name.startswith("page/"):
            with LOCK:
                res = page(name[5:], parse_qs(url.query))
            return self.send(200, *res) if res else self.send(404, "text/plain", b"not found")
        fn = ENDPOINTS.get(name)
        if not fn:
            return self.send(404, "text/plain", b"not found")
        n = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(n).decode("utf-8") if n else ""
        params = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        with LOCK:
            reply = fn(params)
        self.send(200, "application/json; charset=utf-8",
                  json.dumps(reply if fn is state else strs(reply), ensure_ascii=False).encode("utf-8"))

    do_GET = do_POST = handle_any

    def send(self, code, ctype, data):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


# ---------- vehicle gateway ----------
def gateway_reply(frame):
    """`00000KS618#001#00#<vehicleNo>#123456A,10,1##`: KS unlocks, GS locks/finds. The reply keeps the shape,
    with the 5th field's 3rd item set to the battery level."""
    f = frame.strip().split("#")
    with LOCK:
        v = next((v for v in S["vehicles"] if v["vehicleNo"] == f[3]), None)
        if not v:
            return "ERROR"
        v["lock"] = "1" if f[0][5:7] == "KS" else "0"
        items = f[4].split(",")
        items[2] = v["battery"]
        f[4] = ",".join(items)
    return "#".join(f)


class Gateway(socketserver.StreamRequestHandler):
    def handle(self):
        line = self.rfile.readline().decode("utf-8", "replace")
        self.wfile.write((gateway_reply(line) + "\n").encode("utf-8"))


class GatewayServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


# ---------- MQTT topic "gps" ----------
def mqtt_payload(line):
    """`<uid>#<vehicleNo>#<orderid>#<lat>#<lon>#`"""
    f = line.strip().split("#")
    with LOCK:
        add_point(f[2], f[3], f[4])


def die_with_parent():
    try:  # Linux: the child gets SIGTERM when this program ends
        import ctypes
        ctypes.CDLL("libc.so.6").prctl(1, 15)
    except Exception:
        pass


def mqtt_loop():
    while True:
        try:
            proc = subprocess.Popen(["mosquitto_sub", "-h", HOST, "-t", "gps"], stdout=subprocess.PIPE,
                                    stderr=subprocess.DEVNULL, text=True, preexec_fn=die_with_parent)
            for line in proc.stdout:
                mqtt_payload(line)
            proc.wait()
        except OSError:
            return  # mosquitto_sub not installed: no MQTT tracks
        time.sleep(1)  # broker not up yet or gone: try again


def main():
    load()
    gw = GatewayServer((HOST, GATEWAY_PORT), Gateway)
    threading.Thread(target=gw.serve_forever, daemon=True).start()
    threading.Thread(target=mqtt_loop, daemon=True).start()
    httpd = ThreadingHTTPServer((HOST, HTTP_PORT), Handler)
    print("backend on %s:%d, gateway on %s:%d" % (HOST, HTTP_PORT, HOST, GATEWAY_PORT), file=sys.stderr, flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
