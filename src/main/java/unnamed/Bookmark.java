package unnamed;

/**
 * Закладка
 */
public final class Bookmark {
    /**
     * Not set by the constructor, so it starts at zero.
     */
    public int pageIndex;

    public String title;

    public Card data;

    public Bookmark(String title, Card data){
        this.title = title;
        this.data  = data;
    }
}
