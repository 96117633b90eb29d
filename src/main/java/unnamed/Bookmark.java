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

    public ScrollPanel data;

    public Bookmark(String title, ScrollPanel data){
        this.title = title;
        this.data  = data;
    }
}
