/*
 * Directed edge between two nodes, weighted by their straight-line distance times the from node's
 * scale, cut to an int; for example, (0,0) to (3,4) at scale 2 weighs 10.
 */
package au.com.welvavan.wayfinding.route;

public class Edge {

    public Node from;
    public Node to;
    public int weight;

    public Edge(Node from, Node to) {
        this.from = from;
        this.to = to;
        this.weight = (int) (distance(from, to) * from.scale);
    }

    public static double distance(Node from, Node to) {
        int deltaX = to.x - from.x;
        int deltaY = to.y - from.y;

        return Math.sqrt(Math.abs((deltaX * deltaX) + (deltaY * deltaY)));
    }
}
