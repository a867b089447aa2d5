package app.model;

/**
 * A drawer row: the action it runs, its title (a string resource) and its icon (a drawable).
 */
public class MenuItem {
    private final int actionId;
    private final int title;
    private final int icon;

    public MenuItem(int actionId, int title, int icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
