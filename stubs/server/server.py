#!/usr/bin/env python3
"""Stand-in for the app's backend (not the real server): the app's JSON API, the ad network's reward
callback and the app's HTML pages, answered from in-memory state and the request.
Run: python3 stubs/server/server.py [port]   (default 8765, bound to 127.0.0.1)."""
import json, os, re, secrets, struct, sys, threading, time, zlib
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# ---- rules and seed data (static) ----
VIDEOS_A_DAY = 30                    # reward videos a user may watch a day
REQUIRE_MOBILE = os.environ.get("REQUIRE_MOBILE") == "1"  # wxLogin asks for a phone number first
NEWUSER = (2000, 1)                  # gift (coins, coupons) of a new WeChat account
INVITES_SEED = 5                     # valid invites a new account starts with
INVITE = [(3, "0.3"), (10, "1")]     # claim slots: (valid invites used, cash); credits cash*10000 coins
HIGH_SECONDS, RISK_AWARDS = 30, 60   # trial seconds of the double offer; awards a day that flag a risk
# carrierType -> (coins, coupons, times a day)
VIDEO = {"BAIDU_NEWS": (600, 1, 10), "HOME_BUBBLE1": (300, 0, 6), "HOME_BUBBLE2": (500, 0, 6),  # ad/reward
         "HOMEVEDIO_DOUBLE": (300, 0, 10), "SMALLHOMEVEDIO_DOUBLE": (200, 0, 10), "EATMEAL_SUBSIDY": (800, 0, 4),
         "CHALLENGE_CARD": (500, 0, 5), "WALK": (200, 0, 5), "WALK_BUBBLE": (100, 0, 10), "HOMEWATER": (100, 0, 8)}
AWARD = {"HIGH_ACTIVITY": (3000, 0, 3), "HIGH_ACTIVITY_C": (1000, 0, 3), "EATMEAL": (800, 0, 4),  # award/request
         "CPD": (1000, 0, 5), "CPD_SYD": (1000, 0, 5), "CPD_USEAPP": (1000, 0, 5)}
DI_RULE = (0, 1, 5)                  # award/request of any DI_* type: one coupon, 5 a day
BUBBLE_WAIT = {"HOME_BUBBLE1": 600, "HOME_BUBBLE2": 1800}  # seconds from one bubble claim to the next
CARDS = [888, 666, 500, 300, 200]    # the day's scratch cards (TURN_VEDIOCHALLENGE), in order
NEWS = dict(seconds=15, mini=20, mini_max=50, read=10, read_coin=1000, read_di=1)
SIGN_WEEK = [(0, 100), (0, 200), (1, 1), (0, 300), (0, 500), (1, 2), (0, 1000)]  # Mon..Sun: (0 coin|1 coupon, n)
DAYS = "周一 周二 周三 周四 周五 周六 周日".split()
UNITS = {"SIGN3": (3, 0.3), "SIGN7": (7, 0.5), "SIGN30": (30, 2.0), "SIGN365": (365, 100.0)}  # days, cash
TASKS = {"weather": ("试玩天气预报", "com.example.weather", 1500, 30),  # key: title, package, coins, seconds
         "ledger": ("试玩记账本", "com.example.ledger", 1200, 0),
         "pedometer": ("试玩计步器", "com.example.pedometer", 2000, 60)}
CHANNELS = {"1022": "推荐", "1001": "热点", "1095": "视频", "1002": "娱乐", "1003": "体育", "1006": "财经",
            "1007": "科技", "1008": "汽车", "1009": "健康", "1012": "美食"}
BANNERS = [("吃饭补贴", "eat", ""), ("喝水打卡", "water", ""), ("刮刮卡", "card", ""), ("走路赚钱", "walk", "")] + \
          [(n + "新闻", "web", "news/%s.html" % c) for c, n in list(CHANNELS.items())[1:7]]
HALL = dict(vedioRateInVedioAndFull=50, cashOutInsertScreenRate=30, gromoreAppid="stand-in",
            gromoreAdcodes="reward,express", gromoreFlagBean={"isOpen": True}, isSceneFlag=False,
            isAllSceneFlag=False, showClickSeconds=5, isShowClick=False, isFullToastFlag=False,
            isFullToastFlagCity=False, redHighFlag=0)
WEEK_MSG = [{"day": DAYS[i], "type": t, "count": n} for i, (t, n) in enumerate(SIGN_WEEK)]

# ---- state ----
USERS, TOKENS, WX, BIND, DEVICES = {}, {}, {}, {}, {}  # userId->user, token->userId, openid->userId, key->openid
LOCK = threading.Lock()


class Err(Exception):
    def __init__(self, msg, code=1, data=None):
        self.msg, self.code, self.data = msg, code, data


def new_token(u):
    TOKENS.pop(u["token"], None)
    u["token"] = secrets.token_hex(16)
    TOKENS[u["token"]] = u["userId"]


def new_user(oaid=""):
    uid = "%d%04d" % (time.time() * 1000, len(USERS) % 10000)
    u = dict(userId=uid, token="", oaid=oaid, mobile="", wxOpenid="", wxName="", wxHeadImg="", isLogin=False,
             coin=0, diamonds=0, signs=set(), withdrawn=set(), invites=INVITES_SEED, done=set(), newUser=False, pending=[0, 0], log=[], d={})
    USERS[uid] = u
    new_token(u)
    return u


def profile(u):
    return {k: u[k] for k in ("userId", "token", "mobile", "wxOpenid", "wxName", "wxHeadImg", "isLogin")}


def day(u):  # today's counters, reset when the date changes
    if u["d"].get("date") != date.today().isoformat():
        u["d"] = dict(date=date.today().isoformat(), videos=0, counts={}, last={}, tids=set(), rewarded=set())
    return u["d"]


def yuan(coin):  # 10000 coins = 1 yuan, cut to 2 places
    return "%d.%02d" % divmod(coin // 100, 100)


def streak(u):  # consecutive sign-in days up to today (or yesterday while today is not signed)
    d = date.today() - timedelta(0 if date.today().isoformat() in u["signs"] else 1)
    n = 0
    while (d - timedelta(n)).isoformat() in u["signs"]:
        n += 1
    return n


def week_done(u):
    monday = date.today() - timedelta(date.today().weekday())
    return sum((monday + timedelta(i)).isoformat() in u["signs"] for i in range(7))


def user_msg(u):
    gift = None if u["isLogin"] else {"coin": NEWUSER[0], "di": NEWUSER[1]}
    return dict(coin=u["coin"], cash=yuan(u["coin"]), diamonds=u["diamonds"], showCoinObj=gift)


def grant(u, coin, di, ct):
    d = day(u)
    u["coin"] += coin
    u["diamonds"] += di
    d["counts"][ct] = d["counts"].get(ct, 0) + 1
    d["last"][ct] = time.time()
    return coin, di


def used_up(u, ct, rule):
    return day(u)["counts"].get(ct, 0) >= rule[2]


def take(u, ct, rule):
    if used_up(u, ct, rule):
        raise Err("今日次数已用完")
    return grant(u, rule[0], rule[1], ct)


def bubble_wait(u, ct):
    return max(0, int(day(u)["last"].get(ct, 0) + BUBBLE_WAIT[ct] - time.time()))


def high_open(u):
    return not used_up(u, "HIGH_ACTIVITY", AWARD["HIGH_ACTIVITY"])


def coin_msg(u, coin=0, di=0):
    return dict(coin=u["coin"], gromoreCoin=coin, gromoreDi=di, seconds=HIGH_SECONDS, isShowHigh=high_open(u),
                isRiskinfoRate=sum(day(u)["counts"].values()) >= RISK_AWARDS, highCoin=AWARD["HIGH_ACTIVITY"][0])


def finish_task(u, key):  # an app tried: credits the task's coins once
    if key not in TASKS or key in u["done"]:
        raise Err("任务不存在或已完成")
    u["done"].add(key)
    return grant(u, TASKS[key][2], 0, "FIRSTDOWNLOADS")


# ---- API ----
ROUTES = {}


def route(method, path, user=True):
    def reg(f):
        ROUTES[method, path] = (f, user)
        return f
    return reg


@route("POST", "user/visitor", user=False)
def visitor(u, a, base):
    return profile(new_user(a.get("oaid", "")))


@route("POST", "user/wxLogin", user=False)
def wx_login(u, a, base):
    wx, mobile = a.get("wxInfo") or {}, a.get("mobile", "")
    openid = wx.get("openid")
    if not openid:
        raise Err("微信授权失败")
    acc = USERS.get(WX.get(openid))
    if REQUIRE_MOBILE and not (acc and acc["mobile"]) and not (mobile and BIND.get(a.get("key")) == openid):
        key = secrets.token_hex(8)
        BIND[key] = openid
        raise Err("请先绑定手机号", 1001, {"mobile": "", "wxOpenId": openid, "key": key})
    if not acc:  # a new WeChat account: the visitor of this token becomes it
        acc = u if u and not u["isLogin"] else new_user()
        acc["newUser"] = True
        WX[openid] = acc["userId"]
    acc.update(isLogin=True, wxOpenid=openid, wxName=wx.get("nickname", ""), wxHeadImg=wx.get("headimgurl", ""))
    acc["mobile"] = mobile or acc["mobile"]
    new_token(acc)
    return profile(acc)


@route("GET", "user/info")
def info(u, a, base):
    tasks = [dict(carrierType="FIRSTDOWNLOADS", key=k, title=t, coin=c, seconds=s, pkg=p,
                  downloadUrl="%sapk/%s.apk" % (base, p)) for k, (t, p, c, s) in TASKS.items() if k not in u["done"]]
    return dict(complete=streak(u), weekComplete=week_done(u), weekMsg=WEEK_MSG, userMsg=user_msg(u), autoList=tasks)


@route("GET", "task/userMsg")
def hall(u, a, base):
    d = day(u)
    bubbles = {"surplusSeconds%d" % i: None if used_up(u, ct, VIDEO[ct]) else bubble_wait(u, ct)
               for i, ct in ((1, "HOME_BUBBLE1"), (2, "HOME_BUBBLE2"))}
    return dict(HALL, vedioRules={"GROMORE_VEDIO": {"surplus": VIDEOS_A_DAY - d["videos"]}}, userMsg=user_msg(u),
                canGetNewUserRewardCoin=NEWUSER[0] if u["newUser"] else 0, homeBubbleMsg=bubbles,
                isNeedSign=d["date"] not in u["signs"], isShowHigh=high_open(u))


@route("GET", "news/runningMsg")
def running(u, a, base):
    n = NEWS["read"]
    return dict(isShow=True, title="阅读%d篇文章领奖励" % n, coin=NEWS["read_coin"], di=NEWS["read_di"],
                complete=min(len(day(u)["tids"]), n), max=n)


@route("GET", "news/videoMsg")
def video_msg(u, a, base):
    d, left = day(u), not used_up(u, "BAIDU_NEWS", VIDEO["BAIDU_NEWS"])
    return dict(createRewardNeedTime=NEWS["seconds"], isShowHigh=high_open(u), redHighFlag=HALL["redHighFlag"],
                isToCreateReward=left, rewardCoin=VIDEO["BAIDU_NEWS"][0], rewardDi=VIDEO["BAIDU_NEWS"][1],
                canRead=left and a.get("tid", "") not in d["rewarded"], canCircle=len(d["tids"]) < NEWS["mini_max"],
                rewardMiniCoin=NEWS["mini"])


@route("POST", "award/request")
def award(u, a, base):
    ct = a.get("carrierType", "")
    if a.get("key"):
        got = finish_task(u, a["key"])
    elif ct == "TURN_VEDIOCHALLENGE":
        got = take(u, ct, (CARDS[min(day(u)["counts"].get(ct, 0), len(CARDS) - 1)], 0, len(CARDS)))
    elif ct == "NEWUSER":
        if not u["newUser"]:
            raise Err("新人奖励已领取")
        u["newUser"] = False
        got = grant(u, NEWUSER[0], NEWUSER[1], ct)
    elif ct in AWARD or ct.startswith("DI_"):
        got = take(u, ct, AWARD.get(ct, DI_RULE))
    else:
        raise Err("没有这种奖励")
    return coin_msg(u, *got)


@route("GET", "award/coinMsg")
def award_coin(u, a, base):
    got, u["pending"] = u["pending"], [0, 0]  # what the reward videos credited since the last ask
    return coin_msg(u, *got)


@route("POST", "withdraw")
def withdraw(u, a, base):
    unit = a.get("unitId")
    if unit not in UNITS:
        raise Err("没有这个提现档位")
    if not (u["wxOpenid"] or u["mobile"]):
        raise Err("请先绑定手机号", 1001)
    days, cash = UNITS[unit]
    if unit in u["withdrawn"]:
        raise Err("该档位已提现")
    if streak(u) < days:
        raise Err("连续签到%d天后可提现" % days)
    if u["coin"] < round(cash * 10000):
        raise Err("金币不足")
    u["coin"] -= round(cash * 10000)
    u["withdrawn"].add(unit)
    u["log"].append(("withdraw", a))
    return {"coin": u["coin"]}


@route("POST", "ad/reward", user=False)  # the ad network's server-side reward check
def ad_reward(u, a, base):
    u, ct, tid = USERS.get(str(a.get("userId"))), a.get("carrierType", ""), a.get("extraId", "")
    if not u:
        raise Err("用户不存在", 401)
    d = day(u)
    if d["videos"] >= VIDEOS_A_DAY:
        raise Err("今日视频已看完")
    if ct == "SIGN":
        if d["date"] in u["signs"]:
            raise Err("今日已签到")
        kind, n = SIGN_WEEK[date.today().weekday()]
        u["signs"].add(d["date"])
        got = grant(u, n if kind == 0 else 0, n if kind == 1 else 0, ct)
    else:
        if ct == "BAIDU_NEWS" and tid in d["rewarded"]:
            raise Err("当前文章奖励已领取")
        if ct in BUBBLE_WAIT and bubble_wait(u, ct):
            raise Err("还未到领取时间")
        got = take(u, ct, VIDEO.get(ct, (int(a.get("coin") or 0), 0, VIDEOS_A_DAY)))
        if ct == "BAIDU_NEWS" and tid:
            d["rewarded"].add(tid)
    d["videos"] += 1
    u["pending"] = [p + g for p, g in zip(u["pending"], got)]
    return {"coin": u["coin"]}


@route("GET", "sign/msg")
def sign_msg(u, a, base):
    signed, (kind, n), c = day(u)["date"] in u["signs"], SIGN_WEEK[date.today().weekday()], streak(u)
    units = [dict(unitId=k, days=dd, cash=cash, isStatus=c >= dd and k not in u["withdrawn"])
             for k, (dd, cash) in UNITS.items()]
    return dict(todayMsg={"type": kind, "count": n}, buttonText="今日已签到" if signed else "看视频签到",
                complete=c, isButttonStatus=not signed, list=units, weekMsg=WEEK_MSG, weekComplete=week_done(u))


@route("GET", "invite/page")
def invite_page(u, a, base):
    out = {"sur": u["invites"]}
    for i, (need, cash) in enumerate(INVITE, 1):
        out.update({"need%d" % i: need, "cash%d" % i: cash, "coin%d" % i: round(float(cash) * 10000),
                    "isStatus%d" % i: u["invites"] >= need})
    return out


@route("POST", "invite/receive")
def invite_receive(u, a, base):
    i = int(a.get("index", 0))
    if not 1 <= i <= len(INVITE):
        raise Err("没有这个档位")
    need, cash = INVITE[i - 1]
    if u["invites"] < need:
        raise Err("有效好友不足")
    u["invites"] -= need
    grant(u, round(float(cash) * 10000), 0, "FRIENDS")


@route("POST", "task/report")
def task_report(u, a, base):  # "1": the task is done; "3" (installed, trial pending) and others are recorded
    if a.get("type") == "1":
        finish_task(u, a.get("key"))
    else:
        u["log"].append(("task/report", a))


@route("GET", "banner/list", user=False)
def banners(u, a, base):
    return {"list": [dict(title=t, icon="%sicon/%d.png" % (base, i), toUrl=k, url=base + url if url else "")
                     for i, (t, k, url) in enumerate(BANNERS)]}


@route("POST", "report/start", user=False)
def report_start(u, a, base):
    DEVICES[a.get("oaid", "")] = DEVICES.get(a.get("oaid", ""), 0) + 1


@route("POST", "report/event")
def report_event(u, a, base):
    d, tid = day(u), a.get("tid", "")
    if a.get("carrierType") == "BAIDUNEWS_MINI":  # an article read long enough: mini coins, reading task
        if tid and tid not in d["tids"] and len(d["tids"]) < NEWS["mini_max"]:
            d["tids"].add(tid)
            grant(u, NEWS["mini"], 0, "BAIDUNEWS_MINI")
            if len(d["tids"]) == NEWS["read"]:
                grant(u, NEWS["read_coin"], NEWS["read_di"], "NEWS_READ")
    else:
        u["log"].append(("report/event", a))


def recorder(path):  # reports, task starts, double-reward steps (3 installed, 1 used, 0 failed): kept in the log
    route("POST", path)(lambda u, a, base: u["log"].append((path, a)))


for p in ("award/highActivity", "report/readTime", "report/install", "task/click"):
    recorder(p)


# ---- pages ----
def html(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8">'
            '<title>%s</title></head><body><h3>%s</h3>%s</body></html>' % (title, title, body)).encode()


def channel_page(base, q, cid):
    name = CHANNELS.get(cid, cid)
    links = "".join('<p><a href="%snews/article/%s-%d.html">%s资讯 第%d篇</a></p>' % (base, cid, n, name, n)
                    for n in range(1, 21))
    return html(name, links)


def article_page(base, q, cid, n):
    name, n = CHANNELS.get(cid, cid), int(n)
    text = "".join("<p>%s资讯第%d篇，第%d段。</p>" % (name, n, i) for i in range(1, 6))
    more = "".join('<p><a href="%snews/article/%s-%d.html">下一篇：%s资讯 第%d篇</a></p>' % (base, cid, k, name, k)
                   for k in (n + 1, n + 2))
    return html("%s资讯 第%d篇" % (name, n), text + more)


def card_page(base, q):  # the scratch card; the prize is the one award/request TURN_VEDIOCHALLENGE credits
    u = USERS.get(TOKENS.get(q.get("token", "")))
    if not u:
        return html("现金刮刮乐", "<p>请先登录</p>")
    i = day(u)["counts"].get("TURN_VEDIOCHALLENGE", 0)
    if i >= len(CARDS):
        return html("现金刮刮乐", "<p>今日刮卡次数已用完，请明天再来</p>")
    return html("现金刮刮乐", '<p>今日还剩%d张</p><button id="c" onclick="this.innerText=\'%d金币\';'
                'WebViewJavascriptBridge.callHandler(\'getEraseResult\',JSON.stringify({coin:%d}),\'\')">'
                '刮开</button>' % (len(CARDS) - i, CARDS[i], CARDS[i]))


def icon(base, q, name, size=48):  # a plain square PNG, its colour from the name
    r, g, b = ((zlib.crc32(name.encode()) >> s) & 255 for s in (0, 8, 16))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = (b"\0" + bytes((r, g, b)) * size) * size
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


PAGES = [(r"news/(\w+)\.html", channel_page), (r"news/article/(\w+)-(\d+)\.html", article_page),
         (r"page/register\.html", lambda b, q: html("用户协议", "<p>金币仅用于应用内活动，提现以活动规则为准。</p>")),
         (r"page/privacy\.html", lambda b, q: html("隐私政策", "<p>只收集登录与活动所需的设备标识、微信资料和手机号。</p>")),
         (r"hang/tcard\.html", card_page), (r"icon/(\w+)\.png", icon),
         (r"apk/([\w.]+)\.apk", lambda b, q, p: b"PK\5\6" + bytes(18))]  # no apps hosted: an empty zip per APK


class Handler(BaseHTTPRequestHandler):
    do_GET, do_POST = (lambda self: self.answer("GET")), (lambda self: self.answer("POST"))

    def reply(self, ctype, body, status=200):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self, method):
        url, base = urlsplit(self.path), "http://%s/" % self.headers.get("Host")
        path, q = url.path.lstrip("/"), {k: v[0] for k, v in parse_qs(url.query).items()}
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        with LOCK:
            for pattern, page in PAGES if method == "GET" else ():
                m = re.fullmatch(pattern, path)
                if m:
                    ctype = {"png": "image/png", "apk": "application/vnd.android.package-archive"}.get(
                        path.rsplit(".", 1)[-1], "text/html; charset=utf-8")
                    return self.reply(ctype, page(base, q, *m.groups()))
            if (method, path) not in ROUTES:
                return self.reply("text/plain", b"not found", 404)
            f, need_user = ROUTES[method, path]
            u = USERS.get(TOKENS.get(self.headers.get("token", "")))
            try:
                if need_user and not u:
                    raise Err("请先登录", 401)
                out = {"code": 0, "msg": "", "data": f(u, json.loads(raw or b"{}") if method == "POST" else q, base)}
            except Err as e:
                out = {"code": e.code, "msg": e.msg, "data": e.data}
        self.reply("application/json; charset=utf-8", json.dumps(out, ensure_ascii=False).encode())


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
