"""Stand-in for the blog's REST API, which can't be had here.

Serves GET /posts?page=&per_page=[&categories=] from posts.json beside this file: the posts of
that category (all when none is given), newest (highest postId) first, one page of them, as
{"posts": [...]}. Usage: python3 stubs/blog_server.py [port]   (port 8080 by default)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "posts.json")) as f:
    POSTS = sorted(json.load(f)["posts"], key=lambda post: -post["postId"])


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/posts":
            self.send_error(404)
            return
        query = parse_qs(url.query)
        page = int(query.get("page", ["1"])[0])
        per_page = int(query.get("per_page", ["10"])[0])
        posts = POSTS
        if "categories" in query:
            category = int(query["categories"][0])
            posts = [p for p in posts if any(c["categoryId"] == category for c in p["categories"])]
        body = json.dumps({"posts": posts[(page - 1) * per_page:page * per_page]}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("blog server stand-in on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
