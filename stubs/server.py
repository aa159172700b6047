#!/usr/bin/env python3
"""Stand-in for the salon's server, which cannot be had here.

Run as: python3 stubs/server.py PORT [DATA]   (DATA defaults to data.json beside this file)

Loads the salon's data at start and keeps it in memory; every answer is computed from it, and a
cancel removes the appointment. Answers JSON to the form POSTs that the app sends.
"""
import json
import os
import sys
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = {}


def when(appt):
    return datetime.strptime(appt["date"] + " " + appt["time"], "%m/%d/%Y %H:%M")


def known(form):
    client = DATA["clients"].get(form.get("client_id", ""))
    return client is not None and client["slc_id"] == form.get("slc_id", "")


def appointments(salon, form, future):
    if not known(form):
        return {"status": False, "message": "Client not found"}
    now = datetime.now()
    found = [{k: v for k, v in a.items() if k != "client_id"} for a in DATA["appointments"]
             if a["client_id"] == form["client_id"] and a["salon_id"] == salon and (when(a) > now) == future]
    message = "" if found else "No %s appointments found" % ("upcoming" if future else "past")
    return {"status": True, "appointments": found, "message": message}


def cancel(form):
    for a in DATA["appointments"]:
        if (known(form) and a["client_id"] == form["client_id"] and a["appt_id"] == form.get("appt_id")
                and when(a) > datetime.now()):
            DATA["appointments"].remove(a)
            return {"status": True, "message": "Your appointment has been cancelled."}
    return {"status": False, "message": "This appointment cannot be cancelled."}


def settings(salon):
    if salon not in DATA["salons"]:
        return {"status": False, "message": "Salon not found"}
    return dict(DATA["salons"][salon], status=True)


def prescriptions(salon, form):
    if not known(form):
        return {"status": False, "message": "Client not found"}
    found = [{k: p[k] for k in ("created", "stylist", "products")} for p in DATA["prescriptions"]
             if p["client_id"] == form["client_id"] and p["salon_id"] == salon]
    return {"status": True, "prescriptions": found, "message": "" if found else "No prescriptions found"}


ROUTES = {
    "/wsuserlogin/get_appointments_by_slc_id/": lambda salon, form: appointments(salon, form, True),
    "/wsuserlogin/get_past_appointments_by_slc_id/": lambda salon, form: appointments(salon, form, False),
    "/wsuserlogin/get_salon_settings/": lambda salon, form: settings(salon),
    "/wsuserlogin/get_prescriptions_by_slc_id/": prescriptions,
    "/api/onlinebooking/cancel-appointment": lambda salon, form: cancel(form),
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        answer = None
        for prefix, route in ROUTES.items():
            if self.path.startswith(prefix):
                answer = route(self.path[len(prefix):], form)
        if answer is None:
            self.send_error(404)
            return
        body = json.dumps(answer).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
    with open(path) as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()
