/*
 * Holds an id and a like count, both defaulting to zero.
 */
package asia.utopia.musicoff.helper;

public class PageJson extends Object {
    public long id;
    public long likes;
}
