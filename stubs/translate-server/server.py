#!/usr/bin/env python3
"""Stand-in for the two online translation services the translate library calls:
the Google Translate web page and its translate_a/single call (TKK page + tk token), and the
Microsoft Bing Translator page (cookie, IG, key/token) and its ttranslatev3 call.
It listens on 127.0.0.1 and translates for real by handing the text to apertium
(modes eng-spa and spa-eng); any other language pair answers an error.

Usage: python3 server.py PORT
"""
import json
import random
import secrets
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

TKK = '%d.%d' % (random.randint(400000, 499999), random.randint(1000000000, 3999999999))
BING_KEY = str(random.randint(1000000000000, 1999999999999))
BING_TOKEN = secrets.token_urlsafe(24)
BING_IG = secrets.token_hex(16).upper()
BING_COOKIE = 'MUID=' + secrets.token_hex(16).upper()


def to_i32(x):
    x &= 0xFFFFFFFF
    return x - (1 << 32) if x & 0x80000000 else x


def rl(a, ops):
    for d in range(0, len(ops) - 2, 3):
        c = ops[d + 2]
        n = ord(c) - 87 if c >= 'a' else int(c)
        c = (a & 0xFFFFFFFF) >> n if ops[d + 1] == '+' else to_i32(a << n)
        a = to_i32(a + c) if ops[d] == '+' else to_i32(a ^ c)
    return a


def tk(text, tkk):
    h, k = (int(x) for x in tkk.split('.'))
    a = h
    for byte in text.encode('utf-8'):
        a = rl(a + byte, '+-a^+6')
    a = to_i32(rl(a, '+-3^+b+-f') ^ to_i32(k))
    if a < 0:
        a = (a & 0x7FFFFFFF) + 0x80000000
    a %= 1000000
    return '%d.%d' % (a, a ^ h)


def mode(source, target):
    """apertium mode for a pair; an empty or auto source is taken from the target's other side."""
    source = source.lower().split('-')[0]
    target = target.lower().split('-')[0]
    if source in ('', 'auto'):
        source = {'es': 'en', 'en': 'es'}.get(target, '')
    return {('en', 'es'): 'eng-spa', ('es', 'en'): 'spa-eng'}.get((source, target))


def apertium(text, source, target):
    m = mode(source, target)
    if m is None:
        raise ValueError('language pair %s-%s is not served' % (source, target))
    out = subprocess.run(['apertium', '-u', m], input=text, capture_output=True, text=True, timeout=60)
    if out.returncode != 0:
        raise RuntimeError(out.stderr.strip() or 'apertium failed')
    return out.stdout.strip(), m[:2]


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, content_type='application/json; charset=utf-8', cookie=None):
        data = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        if cookie:
            self.send_header('Set-Cookie', cookie + '; path=/')
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if url.path == '/':
            # Google's page: the library reads TKK from it.
            self.send(200, "<html><head><script>window.TKK_HOLDER={tkk:'%s'};</script></head>"
                           "<body>translate stand-in</body></html>" % TKK, 'text/html; charset=utf-8')
        elif url.path == '/translate_a/single':
            text = query.get('q', '')
            if query.get('tk') != tk(text, TKK):
                return self.send(403, '{"error":"bad tk"}')
            try:
                result, source = apertium(text, query.get('sl', ''), query.get('tl', ''))
            except Exception as e:
                return self.send(400, json.dumps({'error': str(e)}))
            self.send(200, json.dumps([[[result, text, None, None, 3]], None, source]))
        elif url.path == '/translator':
            # Bing's page: cookie, IG and the key/token pair the translate call must send back.
            self.send(200, '<html><script>_G={IG:"%s"};var params_AbusePreventionHelper = [%s,"%s",3600000];'
                           '</script><div id="rich_tta" data-iid="translator.5028"></div></html>'
                      % (BING_IG, BING_KEY, BING_TOKEN), 'text/html; charset=utf-8', BING_COOKIE)
        else:
            self.send(404, '{"error":"not found"}')

    def do_POST(self):
        url = urlparse(self.path)
        length = int(self.headers.get('Content-Length') or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True).items()}
        if url.path != '/ttranslatev3':
            return self.send(404, '{"error":"not found"}')
        ig = parse_qs(url.query).get('IG', [''])[0]
        if (BING_COOKIE not in (self.headers.get('Cookie') or '') or ig != BING_IG
                or form.get('token') != BING_TOKEN or form.get('key') != BING_KEY):
            return self.send(400, '{"statusCode":400,"errorMessage":"bad session"}')
        source = form.get('fromLang', '')
        try:
            result, detected = apertium(form.get('text', ''), '' if source == 'auto-detect' else source,
                                        form.get('to', ''))
        except Exception as e:
            return self.send(400, json.dumps({'statusCode': 400, 'errorMessage': str(e)}))
        self.send(200, json.dumps([{'detectedLanguage': {'language': detected, 'score': 1.0},
                                    'translations': [{'text': result, 'to': form.get('to')}]}]))


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler)
    print('translate stand-in on http://127.0.0.1:%d' % server.server_port, flush=True)
    server.serve_forever()
