#!/usr/bin/env python3
"""Stand-in for the IPTV panel (a server that can't be had here): standard library only.

    python3 stubs/panel.py [--port N] USER:PASSWORD:PLAYLIST_FILE [...]

Answers GET /get.php?username=U&password=P&type=m3u_plus&output=ts with the playlist file of that
account, read from disk on every request; any other account gets 401 and no playlist. Listens on
127.0.0.1 (port 0 picks a free one) and prints the port it listens on as its first line.
"""
import argparse
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=0)
    parser.add_argument('accounts', nargs='+', help='USER:PASSWORD:PLAYLIST_FILE')
    args = parser.parse_args()
    accounts = {}
    for account in args.accounts:
        user, password, playlist = account.split(':', 2)
        accounts[(user, password)] = playlist

    class Panel(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            query = parse_qs(url.query)
            key = (query.get('username', [''])[0], query.get('password', [''])[0])
            if url.path != '/get.php' or key not in accounts:
                self.send_error(401, 'Invalid account')
                return
            with open(accounts[key], 'rb') as f:
                body = f.read()
            self.send_response(200)
            self.send_header('Content-Type', 'audio/x-mpegurl')
            self.send_header('Content-Length', str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, *args):
            pass

    server = ThreadingHTTPServer(('127.0.0.1', args.port), Panel)
    print(server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    sys.exit(main())
