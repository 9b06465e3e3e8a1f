#!/usr/bin/env python3
"""Stand-in for Aliyun OSS (the object storage the spider uploads images and videos to).

Serves the part of the OSS REST API that aliyun-sdk-oss 3.10.2 calls from AliYunOssServiceImpl (oss) and
UploadImgUtil (utils), in path style (/<bucket>/<key>), which the SDK uses for an IP or localhost endpoint:
  GET  /<bucket>/?acl   bucket ACL (doesBucketExist), 404 NoSuchBucket when missing
  PUT  /<bucket>/       create bucket (ACL from x-oss-acl)
  PUT  /<bucket>/<key>  put object (plain or chunked body), ETag = MD5
  GET|HEAD /<bucket>/<key>  get object (also as a public image address; ?x-oss-process=... styles are ignored)
Buckets are folders and objects files under --dir; signatures are not checked.

  python3 stubs/oss_stub.py --port 9500 --dir /tmp/spider-oss
"""
import argparse
import email.utils
import hashlib
import mimetypes
import os
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

ROOT = None


def error_xml(code, message):
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>%s</Code><Message>%s</Message>'
            '<RequestId>%s</RequestId><HostId>127.0.0.1</HostId></Error>'
            % (code, message, uuid.uuid4().hex.upper())).encode()


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def parse(self):
        parts = urlsplit(self.path)
        path = unquote(parts.path).lstrip('/')
        bucket, _, key = path.partition('/')
        return bucket, key, parts.query

    def bucket_dir(self, bucket):
        return os.path.join(ROOT, bucket)

    def object_file(self, bucket, key):
        target = os.path.realpath(os.path.join(ROOT, bucket, key))
        if not target.startswith(os.path.realpath(self.bucket_dir(bucket)) + os.sep):
            return None
        return target

    def send(self, status, body=b'', headers=None, head=False):
        self.send_response(status)
        self.send_header('x-oss-request-id', uuid.uuid4().hex.upper())
        self.send_header('Date', email.utils.formatdate(usegmt=True))
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def fail(self, status, code, message, head=False):
        self.send(status, error_xml(code, message), {'Content-Type': 'application/xml'}, head)

    def read_body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            data = bytearray()
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip(), 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return bytes(data)
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length', 0)))

    def do_PUT(self):
        bucket, key, _ = self.parse()
        body = self.read_body()
        if not bucket:
            return self.fail(400, 'InvalidBucketName', 'The specified bucket is not valid.')
        bdir = self.bucket_dir(bucket)
        if not key:
            os.makedirs(bdir, exist_ok=True)
            with open(bdir + '.acl', 'w') as f:
                f.write(self.headers.get('x-oss-acl', 'private'))
            return self.send(200)
        if not os.path.isdir(bdir):
            return self.fail(404, 'NoSuchBucket', 'The specified bucket does not exist.')
        target = self.object_file(bucket, key)
        if target is None or key.endswith('/'):
            return self.fail(400, 'InvalidObjectName', 'The specified object is not valid.')
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, 'wb') as f:
            f.write(body)
        self.send(200, headers={'ETag': '"%s"' % hashlib.md5(body).hexdigest().upper()})

    def do_GET(self, head=False):
        bucket, key, query = self.parse()
        bdir = self.bucket_dir(bucket)
        if not bucket or not os.path.isdir(bdir):
            return self.fail(404, 'NoSuchBucket', 'The specified bucket does not exist.', head)
        if not key:
            if 'acl' in query.split('&'):
                with open(bdir + '.acl') as f:
                    acl = f.read().strip()
                body = ('<?xml version="1.0" encoding="UTF-8"?>\n<AccessControlPolicy><Owner><ID>spider</ID>'
                        '<DisplayName>spider</DisplayName></Owner><AccessControlList><Grant>%s</Grant>'
                        '</AccessControlList></AccessControlPolicy>' % acl).encode()
                return self.send(200, body, {'Content-Type': 'application/xml'}, head)
            return self.fail(501, 'NotImplemented', 'Only ?acl is served on a bucket.', head)
        target = self.object_file(bucket, key)
        if target is None or not os.path.isfile(target):
            return self.fail(404, 'NoSuchKey', 'The specified key does not exist.', head)
        with open(target, 'rb') as f:
            body = f.read()
        self.send(200, body, {
            'Content-Type': mimetypes.guess_type(key)[0] or 'application/octet-stream',
            'ETag': '"%s"' % hashlib.md5(body).hexdigest().upper(),
            'Last-Modified': email.utils.formatdate(os.path.getmtime(target), usegmt=True),
        }, head)

    def do_HEAD(self):
        self.do_GET(head=True)


def main():
    global ROOT
    parser = argparse.ArgumentParser(description='Aliyun OSS stand-in')
    parser.add_argument('--port', type=int, default=9500)
    parser.add_argument('--dir', default='/tmp/spider-oss')
    args = parser.parse_args()
    ROOT = os.path.abspath(args.dir)
    os.makedirs(ROOT, exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('OSS stand-in on http://127.0.0.1:%d, storing to %s' % (args.port, ROOT), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
