// Stand-in for GitHub's git tree listing (api.github.com) and raw files (raw.githubusercontent.com), over the folders in repos/.
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The repository {@code owner/name} is the folder {@code repos/owner/name/} of the data folder,
 * with one branch, main. Object ids are git's SHA-1 of the files and folders.
 */
final class GitHubRepo {

    private static final String BRANCH = "main";
    private static final String NAME = "[A-Za-z0-9_.-]+";

    private GitHubRepo() {}

    private static Path repo(String owner, String name) {
        if (!owner.matches(NAME) || !name.matches(NAME) || owner.startsWith(".") || name.startsWith(".")) return null;
        Path dir = WebServer.dataDir().resolve("repos").resolve(owner).resolve(name);
        return Files.isDirectory(dir) ? dir : null;
    }

    /** GET /repos/{owner}/{repo}/git/trees/{branch}[?recursive=1]: the top folder, or everything below it. */
    static WebServer.Reply tree(WebServer.Request req, Matcher path) throws IOException {
        Path root = repo(path.group(1), path.group(2));
        // Only the branch name main is looked up here, so a tree SHA, such as one from the url
        // fields below, gets 404 in this stub, while GitHub also accepts a tree SHA in this place.
        if (root == null || !BRANCH.equals(path.group(3))) return notFound();
        String rec = req.param("recursive");
        // Here recursive=0 and recursive=false list only the top folder, unlike GitHub, which
        // recurses for any value of recursive, these two included.
        boolean recursive = rec != null && !rec.equals("0") && !rec.equalsIgnoreCase("false");
        JsonArray tree = new JsonArray();
        walk(root, "", recursive, tree, "https://api.github.com/repos/" + path.group(1) + "/" + path.group(2) + "/git/");
        JsonObject o = new JsonObject();
        String sha = HexFormat.of().formatHex(treeId(root));
        o.addProperty("sha", sha);
        o.addProperty("url", "https://api.github.com/repos/" + path.group(1) + "/" + path.group(2) + "/git/trees/" + sha);
        o.add("tree", tree);
        // Always false in this stub, while GitHub sets it to true and cuts the list short when a
        // tree is too large to list in full.
        o.addProperty("truncated", false);
        return WebServer.Reply.json(o);
    }

    private static void walk(Path dir, String prefix, boolean recursive, JsonArray out, String api) throws IOException {
        for (Path p : children(dir)) {
            String name = prefix + p.getFileName();
            JsonObject e = new JsonObject();
            e.addProperty("path", name);
            boolean folder = Files.isDirectory(p);
            // Every file gets mode 100644 in this stub, while git and GitHub give an executable
            // file 100755 and a symbolic link 120000.
            e.addProperty("mode", folder ? "040000" : "100644");
            e.addProperty("type", folder ? "tree" : "blob");
            String sha = HexFormat.of().formatHex(folder ? treeId(p) : blobId(p));
            e.addProperty("sha", sha);
            if (!folder) e.addProperty("size", Files.size(p));
            e.addProperty("url", api + (folder ? "trees/" : "blobs/") + sha);
            out.add(e);
            if (folder && recursive) walk(p, name + "/", true, out, api);
        }
    }

    /** GET /{owner}/{repo}/{branch}/{path}: the file. */
    static WebServer.Reply raw(WebServer.Request req, Matcher path) throws IOException {
        Path root = repo(path.group(1), path.group(2));
        if (root == null || !BRANCH.equals(path.group(3))) return notFound();
        Path file = root.resolve(path.group(4)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file))
            return new WebServer.Reply(404, "text/plain; charset=utf-8", "404: Not Found".getBytes(StandardCharsets.UTF_8));
        return new WebServer.Reply(200, "text/plain; charset=utf-8", Files.readAllBytes(file));
    }

    private static WebServer.Reply notFound() {
        JsonObject o = new JsonObject();
        o.addProperty("message", "Not Found");
        return WebServer.Reply.json(404, o);
    }

    /** The folder's entries in git's order (a folder sorts as its name followed by '/'). */
    private static List<Path> children(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            s.forEach(out::add);
        }
        out.sort((a, b) -> sortName(a).compareTo(sortName(b)));
        return out;
    }

    private static String sortName(Path p) {
        return p.getFileName() + (Files.isDirectory(p) ? "/" : "");
    }

    private static byte[] blobId(Path file) throws IOException {
        return object("blob", Files.readAllBytes(file));
    }

    private static byte[] treeId(Path dir) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (Path p : children(dir)) {
            boolean folder = Files.isDirectory(p);
            content.writeBytes(((folder ? "40000 " : "100644 ") + p.getFileName() + "\0").getBytes(StandardCharsets.UTF_8));
            content.writeBytes(folder ? treeId(p) : blobId(p));
        }
        return object("tree", content.toByteArray());
    }

    private static byte[] object(String type, byte[] content) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update((type + " " + content.length + "\0").getBytes(StandardCharsets.UTF_8));
            return sha1.digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
