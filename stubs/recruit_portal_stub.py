#!/usr/bin/env python3
"""Stand-in for the recruitment portal that deal-service's RecruitMessageJob (deal-job) pushes companies and jobs to.

  POST <any path>  form field crawlerInfo = JSON list of companies (RecruitMessageVo, each with jobListInfo);
                   each post is stored as <dir>/<n>-<time>.json (the list as received) and summed up on stdout;
                   answer {"returnValue": true, "companies": n, "jobs": m}, or returnValue false with a message
                   when crawlerInfo is missing or not a JSON list (the job logs a failure then)
  GET  /           the names of the stored posts, one a line

  python3 stubs/recruit_portal_stub.py --port 9510 --dir /tmp/spider-recruit
"""
import argparse
import json
import os
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

ROOT = None
LOCK = threading.Lock()


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body, content_type='application/json; charset=utf-8'):
        data = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        field = parse_qs(raw).get('crawlerInfo')
        try:
            companies = json.loads(field[0]) if field else None
        except ValueError:
            companies = None
        if not isinstance(companies, list):
            return self.answer(200, json.dumps({'returnValue': False, 'message': 'crawlerInfo is not a JSON list'}))
        with LOCK:
            name = '%d-%s.json' % (len(os.listdir(ROOT)) + 1, time.strftime('%Y%m%d%H%M%S'))
            with open(os.path.join(ROOT, name), 'w', encoding='utf-8') as out:
                json.dump(companies, out, ensure_ascii=False, indent=2)
        jobs = 0
        for company in companies:
            job_list = company.get('jobListInfo') or []
            jobs += len(job_list)
            print('%s: company %s %s (%s), jobs %s' % (
                name, company.get('crawlerId'), company.get('fullName'), company.get('area'),
                ', '.join('%s %s-%s' % (j.get('crawlerId'), j.get('salaryMin'), j.get('salaryMax')) for j in job_list)),
                flush=True)
        self.answer(200, json.dumps({'returnValue': True, 'companies': len(companies), 'jobs': jobs}))

    def do_GET(self):
        self.answer(200, ''.join(n + '\n' for n in sorted(os.listdir(ROOT))), 'text/plain; charset=utf-8')


def main():
    global ROOT
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=9510)
    parser.add_argument('--dir', default='/tmp/spider-recruit')
    args = parser.parse_args()
    ROOT = os.path.abspath(args.dir)
    os.makedirs(ROOT, exist_ok=True)
    print('recruitment portal stand-in on port %d, posts stored in %s' % (args.port, ROOT), flush=True)
    ThreadingHTTPServer(('127.0.0.1', args.port), Handler).serve_forever()


if __name__ == '__main__':
    main()
