#!/usr/bin/env python3
"""Stand-in for an Artifactory server. It is NOT Artifactory: a small HTTP server that answers the
REST calls the Artifactory Java client makes to list Docker repositories, walk them and download
an image as a tar, computing its answers from a folder:
  ROOT/<key>/            a local Docker repository; each image tar in it (as `docker save` writes
                         it), e.g. ROOT/docker-local/ubuntu/22.04.tar, is served as Artifactory
                         stores an image: the folder ubuntu/22.04 holding manifest.json (Docker
                         schema v2), the config blob and the gzipped layer blobs, named
                         sha256__<digest>; other files are served as they are
  ROOT/<key>.virtual     a virtual repository aggregating the repositories listed in it, one key a
                         line, the first holding a path serving it
Calls: GET /api/repositories?type=local|virtual, /api/repositories/<key>, /api/storage/<key>/<path>,
/api/archive/download/<key>/<path>?archiveType=tar.
Run: python3 artifactory.py ROOT PORT   (PORT 0 picks a free one; the first line printed is
"artifactory listening on port N").
"""
import gzip, hashlib, io, json, os, sys, tarfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

ROOT = sys.argv[1]


def image_files(tar_path):
    """The files Artifactory keeps for an image saved by `docker save`."""
    with tarfile.open(tar_path) as tar:
        saved = json.load(tar.extractfile("manifest.json"))[0]
        config = tar.extractfile(saved["Config"]).read()
        files = {"sha256__" + hashlib.sha256(config).hexdigest(): config}
        layers = []
        for layer in saved["Layers"]:
            blob = gzip.compress(tar.extractfile(layer).read(), mtime=0)
            digest = hashlib.sha256(blob).hexdigest()
            files["sha256__" + digest] = blob
            layers.append({"mediaType": "application/vnd.docker.image.rootfs.diff.tar.gzip", "size": len(blob), "digest": "sha256:" + digest})
    manifest = {"schemaVersion": 2, "mediaType": "application/vnd.docker.distribution.manifest.v2+json",
                "config": {"mediaType": "application/vnd.docker.container.image.v1+json", "size": len(config),
                           "digest": "sha256:" + hashlib.sha256(config).hexdigest()},
                "layers": layers}
    files["manifest.json"] = json.dumps(manifest, indent=2).encode()
    return files


def local_files(key):
    """path -> content of a local repository."""
    files = {}
    top = os.path.join(ROOT, key)
    for folder, _, names in os.walk(top):
        for name in names:
            path = os.path.relpath(os.path.join(folder, name), top).replace(os.sep, "/")
            if name.endswith(".tar"):
                try:
                    for blob, content in image_files(os.path.join(folder, name)).items():
                        files[path[:-len(".tar")] + "/" + blob] = content
                    continue
                except (tarfile.TarError, KeyError, ValueError):
                    pass
            with open(os.path.join(folder, name), "rb") as f:
                files[path] = f.read()
    return files


def repositories():
    repos = {}
    for name in sorted(os.listdir(ROOT)):
        if os.path.isdir(os.path.join(ROOT, name)):
            repos[name] = {"key": name, "rclass": "local"}
        elif name.endswith(".virtual"):
            with open(os.path.join(ROOT, name)) as f:
                included = [line.strip() for line in f if line.strip()]
            repos[name[:-len(".virtual")]] = {"key": name[:-len(".virtual")], "rclass": "virtual", "repositories": included}
    return repos


def repo_files(key):
    repo = repositories().get(key)
    if repo is None:
        return None
    if repo["rclass"] == "local":
        return local_files(key)
    files = {}
    for included in repo["repositories"]:
        for path, content in (repo_files(included) or {}).items():
            files.setdefault(path, content)
    return files


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, content_type="application/json"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        parts = [part for part in url.path.split("/") if part]
        query = parse_qs(url.query)
        repos = repositories()
        if parts[:2] == ["api", "repositories"] and len(parts) == 2:
            wanted = query.get("type", [""])[0].lower()
            return self.reply(200, [{"key": r["key"], "type": r["rclass"].upper(), "packageType": "Docker",
                                     "url": "http://%s/%s" % (self.headers.get("Host"), r["key"])}
                                    for r in repos.values() if wanted in ("", r["rclass"])])
        if parts[:2] == ["api", "repositories"] and len(parts) == 3 and parts[2] in repos:
            return self.reply(200, dict(repos[parts[2]], packageType="docker", dockerApiVersion="V2"))
        if parts[:2] in (["api", "storage"], ["api", "archive"]) and len(parts) >= 3:
            archive = parts[1] == "archive"
            key, path = (parts[3], parts[4:]) if archive else (parts[2], parts[3:])
            files = repo_files(key)
            path = "/".join(path)
            if files is not None:
                if path in files and not archive:
                    content = files[path]
                    return self.reply(200, {"repo": key, "path": "/" + path, "size": len(content), "mimeType": "application/octet-stream",
                                            "checksums": {"sha1": hashlib.sha1(content).hexdigest(), "md5": hashlib.md5(content).hexdigest(),
                                                          "sha256": hashlib.sha256(content).hexdigest()}})
                prefix = path + "/" if path else ""
                below = {p[len(prefix):]: c for p, c in files.items() if p.startswith(prefix)}
                if below and archive:
                    out = io.BytesIO()
                    with tarfile.open(fileobj=out, mode="w") as tar:
                        for name, content in sorted(below.items()):
                            info = tarfile.TarInfo(name)
                            info.size = len(content)
                            tar.addfile(info, io.BytesIO(content))
                    return self.reply(200, out.getvalue(), "application/x-tar")
                if below:
                    children = sorted({(name.split("/")[0], "/" in name) for name in below})
                    return self.reply(200, {"repo": key, "path": "/" + path, "children": [{"uri": "/" + name, "folder": folder} for name, folder in children]})
        self.reply(404, {"errors": [{"status": 404, "message": "Not Found"}]})

    def log_message(self, *args):
        pass


server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2])), Handler)
print("artifactory listening on port %d" % server.server_address[1], flush=True)
server.serve_forever()
