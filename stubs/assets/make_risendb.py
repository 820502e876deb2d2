#!/usr/bin/env python3
# Builds src/main/assets/risendb_YH: the phone book database that the app ships and
# ContactsSqliteCopyService copies out (read by MActivity.getLocationData and DBGetData from its
# "common" table). Made from the server stand-in's org tree and users (stubs/server/data), small.
#   python3 stubs/assets/make_risendb.py
import json, os, sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
DATA = os.path.join(ROOT, "stubs", "server", "data")
OUT = os.path.join(ROOT, "src", "main", "assets", "risendb_YH")
# 姓名拼音首字母 (cractPyjx)
PY = {"张": "z", "李": "l", "王": "w", "赵": "z", "孙": "s", "周": "z", "吴": "w", "郑": "z", "钱": "q",
      "三": "s", "四": "s", "五": "w", "六": "l", "七": "q", "八": "b", "九": "j", "十": "s", "一": "y",
      "示": "s", "范": "f", "市": "s", "团": "t", "委": "w", "陈": "c", "二": "e"}

org = json.load(open(os.path.join(DATA, "org.json"), encoding="utf-8"))["rows"]
users = json.load(open(os.path.join(DATA, "users.json"), encoding="utf-8"))["rows"]
if os.path.exists(OUT):
    os.remove(OUT)
db = sqlite3.connect(OUT)
db.execute("CREATE TABLE android_metadata (locale TEXT)")
db.execute("INSERT INTO android_metadata VALUES ('zh_CN')")
db.execute("CREATE TABLE common (crActAndOrgUnid TEXT, crActAndOrgName TEXT, crActAndOrgType TEXT, crActAndOrgPost TEXT,"
           " cractCode TEXT, crorgParentUuid TEXT, crActEmail TEXT, crActAndOrgMoblie TEXT, crActAndVirnum TEXT,"
           " cractPyjx TEXT, crActOrd INTEGER)")
# the top organisations hang under the top id the chat screens open on (TCDepartFragment.parentUuid)
TOP = "5011D45697FC4CBC8F2E61879F50ACE2"
rows = []
for i, o in enumerate(org):
    rows.append((o["uuid"], o["name"], "O", "", "", o.get("parentUuid") or TOP, "", "", "", "", i + 1))
for i, u in enumerate(users):
    if u.get("status") != "active":
        continue
    rows.append((u["uuid"], u["name"], "U", u.get("post", ""), u["id"], u.get("departmentId", ""), u.get("email", ""),
                 u.get("mobile", ""), u.get("virtualNum", ""), "".join(PY.get(c, "") for c in u["name"]), i + 1))
db.executemany("INSERT INTO common VALUES (?,?,?,?,?,?,?,?,?,?,?)", rows)
db.commit()
db.execute("VACUUM")
db.close()
print(OUT, len(rows), "rows")
