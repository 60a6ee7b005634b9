/*
 * Computes single-source shortest paths over a directed, weighted edge list and then rebuilds the
 * node sequence to a reached target. findShortestPaths must run before pathTo, because it creates
 * the settled, frontier, distance and previous state that the helpers read. Each round takes the
 * frontier node with the smallest known distance, settles it and relaxes its outgoing edges to
 * unsettled nodes. Any neighbour whose distance improves is added to the frontier. Every lookup
 * scans the whole edge list.
 */
package au.com.welvavan.wayfinding.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Dijkstra {
    private final List<Edge> edges;
    private Set<Node> settled;
    private Set<Node> frontier;
    private Map<Node, Integer> distance;
    private Map<Node, Node> previous;

    public Dijkstra(List<Edge> edges) {
        // Copies the list, so later changes to the caller's list do not change the graph.
        this.edges = new ArrayList<Edge>(edges);
    }

    /**
     * Returns the weight of the first matching edge from a to b, so later parallel edges are
     * ignored. It is only called for pairs that neighbors produced, so a match exists.
     */
    private int weightBetween(Node a, Node b) {
        for (Edge edge : edges) {
            if (edge.from.equals(a) && edge.to.equals(b)) {
                return edge.weight;
            }
        }

        throw new RuntimeException("Should not happen");
    }

    private Node closestNode(Set<Node> nodes) {
        Node closest = null;

        for (Node node : nodes) {
            // Linear scan over the frontier; on a tie the node met first in set iteration order is
            // kept.
            if (closest == null || distanceTo(node) < distanceTo(closest)) {
                closest = node;
            }
        }

        return closest;
    }

    private void relax(Node node) {
        for (Node neighbour : neighbors(node)) {
            // Example: the node is at 10, the edge weighs 7 and the neighbour is at 20, so the
            // neighbour becomes 17 with the node as its predecessor. An unreached neighbour counts
            // as Integer.MAX_VALUE, so any finite route wins.
            if (distanceTo(neighbour) > distanceTo(node) + weightBetween(node, neighbour)) {
                distance.put(neighbour, distanceTo(node) +
                        weightBetween(node, neighbour));
                previous.put(neighbour, node);
                frontier.add(neighbour);
            }
        }
    }

    private List<Node> neighbors(Node node) {
        List<Node> neighbors = new ArrayList<Node>();

        for (Edge edge : edges) {
            // Skipping settled targets means a distance is never changed once its node is settled.
            if (edge.from.equals(node) && !isSettled(edge.to)) {
                neighbors.add(edge.to);
            }
        }

        return neighbors;
    }

    private boolean isSettled(Node node) {
        return settled.contains(node);
    }

    private int distanceTo(Node node) {
        Integer d = distance.get(node);

        // A missing entry means the node has not been reached yet.
        if (d == null) {
            return Integer.MAX_VALUE;
        } else {
            return d;
        }
    }

    public void findShortestPaths(Node source) {
        settled = new HashSet<>();
        frontier = new HashSet<>();
        distance = new HashMap<>();
        previous = new HashMap<>();

        // the source node has a distance of 0 to itself.
        distance.put(source, 0);
        frontier.add(source);

        // The loop ends when no frontier nodes remain; unreachable nodes never get a distance.
        while (frontier.size() > 0) {
            Node node = closestNode(frontier);
            settled.add(node);
            frontier.remove(node);
            relax(node); // check unsettled neighbours for a shorter route
        }
    }

    public LinkedList<Node> pathTo(Node target) {
        LinkedList<Node> path = new LinkedList<>();
        Node step = target;

        // A target without a predecessor gives null; this covers unreachable nodes and the source
        // itself.
        if (previous.get(step) == null) {
            return null;
        }

        path.add(step);

        // Walks back through the predecessors until it reaches the source, which has none.
        while (previous.get(step) != null) {
            step = previous.get(step);
            path.add(step);
        }

        // reverse list so that the order of nodes is 'from' start to end.
        Collections.reverse(path);

        return path;
    }
}
