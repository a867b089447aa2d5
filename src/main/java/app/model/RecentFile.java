package app.model;

/**
 * A row of the recent files list: the file's name and its full path.
 */
public class RecentFile {
    private final String name;
    private final String path;

    public RecentFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
