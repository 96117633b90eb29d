/*
 * Pairs a URL with a ScrollPanel; the constructor leaves state at zero.
 */
package unnamed;

/**
 * Закладка
 */
public final class Bookmark {
    public int state;

    public String url;

    public ScrollPanel data;

    public Bookmark(String url, ScrollPanel data){
        this.url = url;
        this.data  = data;
    }
}
