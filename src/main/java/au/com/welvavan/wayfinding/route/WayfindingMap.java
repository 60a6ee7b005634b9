/*
 * Holds one building's floors, nodes, links and the directed edges built from them, all parsed
 * from a JSON document. It turns a shortest path between two node ids into per-floor route steps.
 * The download task replaces the shared static instance once a document parses, and the
 * synchronized accessors read or clear it. Parsing runs in a fixed order because each stage looks
 * up what the previous one built: floors, nodes with their floor, links between nodes, the
 * selectable list, then edges.
 */
package au.com.welvavan.wayfinding.route;

import android.content.Context;
import android.util.SparseArray;

import au.com.welvavan.evie.Models.ApiEndpoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WayfindingMap {

    public static String ROTATION_KEY = "k_rotation";
    public static String NODE_KEY = "k_node";

    public SparseArray<Floor> floorsById;
    public SparseArray<Node> nodesById;
    private ArrayList<Node> allNodes;
    public ArrayList<Node> selectableNodes;
    public ArrayList<Link> links;

    private ArrayList<Edge> graphEdges;

    static WayfindingMap instance;

    static public synchronized void clearInstance() {
        instance = null;
    }

    static public synchronized WayfindingMap getInstance() {
        return instance;
    }

    /**
     * A last step names its final node. Any other step names its final node, the direction and the
     * floor of the following step, so it needs a step at stepIndex+1. Example: a step ending at
     * "Lift A" with goesUp true, followed by floor "Level 2", gives "Take the Lift A up to Level
     * 2".
     */
    static public String describeStep(ArrayList<RouteStep> routeSteps, int stepIndex) {
        RouteStep step = routeSteps.get(stepIndex);

        if ( step.isLast )
            return "Walk to " + step.nodes.get(step.nodes.size()-1).label;
        else
            return String.format(Locale.ENGLISH,
                    "Take the %s %s to %s",
                    step.nodes.get(step.nodes.size()-1).label,
                    step.goesUp ? "up" : "down",
                    routeSteps.get(stepIndex+1).floor.name);
    }

    static public void downloadData(Context context, DownloadCallback updateListener, String guid ) {
        // The request URL is the routes endpoint with the guid appended; MapDownloadTask delivers
        // the result by setting the instance and calling updateListener.
        new MapDownloadTask(ApiEndpoints.routesUrl + guid, updateListener, context).execute();
    }

    /* force exception for incorrect json content */
    public WayfindingMap(Context context, JSONObject data, int levelDelta) throws Exception {
        // Missing keys or wrong JSON types are rethrown as a plain Exception, and the part-built
        // map is discarded.
        try {
            load(context, data, levelDelta);
        } catch (JSONException e) {
            throw new Exception();
        }
    }

    private void load(Context context, JSONObject data, int levelDelta) throws JSONException {
        loadFloors(context, data, levelDelta);
        loadNodes(data, levelDelta);
        loadLinks(data);
        loadSelectable(data);
        buildEdges();
    }

    private void loadSelectable(JSONObject data) throws JSONException {
        selectableNodes = new ArrayList<>();

        JSONArray jsonNodes = data.getJSONArray("selectable");

        for ( int i = 0; i < jsonNodes.length(); i++ ) {
            int id = jsonNodes.getInt(i);
            // SparseArray.get gives null for an id that has no parsed node, and that null is added
            // to the list.
            Node node = this.nodesById.get(id);
            selectableNodes.add(node);
        }

        // Sorted by label so that embedded numbers compare by value.
        Collections.sort(selectableNodes, new NodeNameComparator(this));
    }

    private void loadNodes(JSONObject data, int levelDelta) throws JSONException {
        nodesById = new SparseArray<>();
        allNodes = new ArrayList<>();
        JSONArray jsonNodes = data.getJSONArray("nodes");

        for(int i=0; i<jsonNodes.length(); i++ ) {
            JSONObject node = jsonNodes.getJSONObject(i);
            Node newNode = new Node(node, levelDelta);

            int floorId = node.getInt("map");
            // A map id that matches no parsed floor leaves the node's floor null.
            newNode.floor = floorsById.get(floorId);

            // A repeated id replaces the earlier node in nodesById, but both nodes stay in
            // allNodes.
            nodesById.put(newNode.id, newNode);
            allNodes.add(newNode);
        }
    }

    private void loadFloors(Context context, JSONObject data, int levelDelta) throws JSONException {
        JSONArray jsonFloors = data.getJSONArray("maps");
        this.floorsById = new SparseArray<>();

        for( int i=0; i<jsonFloors.length(); i++ ) {
            Floor floor = new Floor(jsonFloors.getJSONObject(i), levelDelta);
            this.floorsById.put(floor.id, floor);
        }
    }

    private void loadLinks(JSONObject data) throws JSONException {
        this.links = new ArrayList<>();
        JSONArray jsonLinks = data.getJSONArray("links");

        for ( int i=0; i<jsonLinks.length(); i++ ) {
            JSONObject link = jsonLinks.getJSONObject(i);

            Link eLink = new Link(nodesById.get(link.getInt("node1")),
                    nodesById.get(link.getInt("node2")),
                    link.getInt("type"),
                    link.getInt("dir"));

            this.links.add(eLink);
        }
    }

    private void buildEdges() {
        graphEdges = new ArrayList<>();

        // dir 1: from -> to only, dir 2: to -> from only, otherwise both ways
        for ( Link link : links ) {
            if ( link.dir == 1 ) {
                graphEdges.add(new Edge(link.from, link.to));
            } else if ( link.dir == 2 ) {
                graphEdges.add(new Edge(link.to, link.from));
            } else {
                // Each two-way link yields one edge per direction, so the search can cross it
                // either way.
                graphEdges.add(new Edge(link.from, link.to));
                graphEdges.add(new Edge(link.to, link.from));
            }
        }
    }

    public Node findNodeByName(String name) {
        // SparseArray iterates in ascending key order, so the match with the lowest id wins; names
        // are compared ignoring case.
        for ( int i = 0; i < this.nodesById.size(); i++ ) {
            int key = this.nodesById.keyAt(i);
            Node node = this.nodesById.get(key);

            if ( node.searchName.equalsIgnoreCase(name) )
                return node;
        }

        return  null;
    }

    private LinkedList<Node> findPath(int fromNodeId, int toNodeId) {
        // A new Dijkstra is built for each query, so no search state carries over between routes.
        Dijkstra dijkstra = new Dijkstra(graphEdges);
        Node startNode = this.nodesById.get(fromNodeId);
        Node endNode = this.nodesById.get(toNodeId);

        dijkstra.findShortestPaths(startNode);
        return dijkstra.pathTo(endNode);
    }

    /* for given start and end nodes, return the route as a set of path steps */
    public ArrayList<RouteStep> getRoute(int fromNodeId, int toNodeId) {
        ArrayList<RouteStep> steps = new ArrayList<>();
        LinkedList<Node> nodes = findPath(fromNodeId, toNodeId);

        // Null comes back when the target is unreachable or equals the start, and both cases give
        // an empty list.
        if ( nodes == null || nodes.size() < 1 )
            return steps;

        int lastFloor = -1;

        RouteStep curStep = null;

        for ( Node node : nodes ) {

            // Consecutive nodes with the same floor id share one step, and any change of floor
            // opens a new step. Returning to a floor later therefore adds another step: floors
            // A,A,B,B,A give three steps.
            if ( curStep == null || lastFloor != node.floor.id ) {

                if ( curStep != null )
                    curStep.goesUp = node.floor.level > curStep.floor.level;

                curStep = new RouteStep();
                curStep.floor = node.floor;
                steps.add(curStep);
                lastFloor = node.floor.id;
            }

            curStep.nodes.add(node);
        }

        // A route on a single floor marks its one step as both first and last.
        if(steps.size()>0) {
            steps.get(0).isFirst = true;
            steps.get(steps.size()-1).isLast = true;
        }

        return steps;
    }
}
