package au.com.welvavan.wayfinding.route;

/**
 * A walkable connection between two nodes; dir 1 and 2 make it one-way.
 */
public class Link {

    public Node from;
    public Node to;
    public int type;
    public int dir;

    /**
     * Stores the values as given; neither node, type nor dir is checked.
     */
    public Link(Node from, Node to, int type, int dir) {
        this.from = from;
        this.to = to;
        this.type = type;
        this.dir = dir;
    }
}
