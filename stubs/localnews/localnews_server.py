#!/usr/bin/env python3
"""Stand-in for the outside "localnews" system that manager-service syncs virtual users to
(VirtualUserFacadeService, Feign name "localnews").

POST /virtual/user/sync with a VirtualUserSourceParam JSON body creates the user in a SQLite
file and answers {"success": true, "result": <new user id>} (the localnews Json<Long> shape);
a body without a nickname is refused with {"success": false}.
GET /virtual/user/list answers the users created so far.

    python3 stubs/localnews/localnews_server.py [port (8090)] [db file (localnews.db)]
"""
import json
import sqlite3
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FIELDS = ["nickname", "ageGroup", "headImg", "house", "marry", "remark", "sex", "type", "work"]
DB = sys.argv[2] if len(sys.argv) > 2 else "localnews.db"


def db():
    conn = sqlite3.connect(DB)
    conn.execute("CREATE TABLE IF NOT EXISTS virtual_user (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                 + ", ".join('"%s"' % f for f in FIELDS) + ")")
    return conn


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.split("?")[0] != "/virtual/user/sync":
            self.send_error(404)
            return
        user = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if not user.get("nickname"):
            self.answer({"success": False, "result": None})
            return
        with db() as conn:
            cur = conn.execute("INSERT INTO virtual_user (" + ", ".join('"%s"' % f for f in FIELDS) + ") VALUES ("
                               + ", ".join("?" for _ in FIELDS) + ")", [user.get(f) for f in FIELDS])
            self.answer({"success": True, "result": cur.lastrowid})

    def do_GET(self):
        if self.path.split("?")[0] != "/virtual/user/list":
            self.send_error(404)
            return
        with db() as conn:
            rows = conn.execute("SELECT id, " + ", ".join('"%s"' % f for f in FIELDS) + " FROM virtual_user").fetchall()
        self.answer({"success": True, "result": [dict(zip(["id"] + FIELDS, r)) for r in rows]})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
