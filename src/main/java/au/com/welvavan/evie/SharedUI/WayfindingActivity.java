package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.wayfinding.route.DownloadCallback;
import au.com.welvavan.wayfinding.route.RouteStep;
import au.com.welvavan.wayfinding.route.WayfindingMap;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;

/**
 * The route screen: one step of the route from startNode to endNode at a time, its floor drawn
 * with the path and its text, with previous and next buttons. The map is the one the selector
 * loaded, or is downloaded again when that is gone.
 */
public class WayfindingActivity extends Activity implements DownloadCallback, View.OnClickListener {

    private int startNode;
    private int endNode;
    private ArrayList<RouteStep> steps;
    private int stepIndex;
    /** The first node of the restored step, or -1; a route whose step starts elsewhere restarts. */
    private int restoredNode = -1;

    private ImageView image;
    private TextView text;
    private Button previous;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wayfinding_route);
        image = (ImageView) findViewById(R.id.wayfinding_route_image);
        text = (TextView) findViewById(R.id.wayfinding_route_text);
        previous = (Button) findViewById(R.id.wayfinding_route_previous);
        next = (Button) findViewById(R.id.wayfinding_route_next);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);

        startNode = getIntent().getIntExtra("startNode", 0);
        endNode = getIntent().getIntExtra("endNode", 0);
        if (savedInstanceState != null) {
            // ROTATION_KEY holds the step index and NODE_KEY that step's first node id. Both are
            // written only when a route was shown.
            stepIndex = savedInstanceState.getInt(WayfindingMap.ROTATION_KEY);
            // -1 when the saved state holds no node, which skips the node check in onDownloaded.
            restoredNode = savedInstanceState.getInt(WayfindingMap.NODE_KEY, -1);
        }

        // A map the selector already loaded is used at once, through the same path as a finished
        // download.
        if (WayfindingMap.getInstance() != null) {
            onDownloaded(true);
        } else {
            text.setText(R.string.wayfinding_loading);
            WayfindingMap.downloadData(this, this, getIntent().getStringExtra("wayfindingId"));
        }
    }

    @Override
    public void onDownloaded(boolean ok) {
        if (!ok || WayfindingMap.getInstance() == null) {
            showMessage(R.string.wayfinding_load_failed);
            return;
        }
        steps = WayfindingMap.getInstance().getRoute(startNode, endNode);
        if (steps.isEmpty()) {
            showMessage(R.string.wayfinding_no_route);
            return;
        }
        // A restored index past the end, or a step that now starts at another node, restarts the
        // route at the first step. For example, index 4 on a 3-step route becomes 0.
        if (stepIndex >= steps.size() || (restoredNode >= 0 && steps.get(stepIndex).nodes.get(0).id != restoredNode)) {
            stepIndex = 0;
        }
        showStep();
    }

    private void showMessage(int message) {
        text.setText(message);
        previous.setEnabled(false);
        next.setEnabled(false);
    }

    /**
     * The floor image is missing until the selector's download of it has finished; the text shows
     * alone then.
     */
    private void showStep() {
        image.setImageBitmap(steps.get(stepIndex).renderBitmap(this));
        text.setText(WayfindingMap.describeStep(steps, stepIndex));
        previous.setEnabled(stepIndex > 0);
        next.setEnabled(stepIndex < steps.size() - 1);
    }

    @Override
    public void onClick(View view) {
        // Taps before the route is built do nothing.
        if (steps == null) {
            return;
        }
        if (view == previous && stepIndex > 0) {
            stepIndex--;
        } else if (view == next && stepIndex < steps.size() - 1) {
            stepIndex++;
        }
        // The step is redrawn even when the index did not move at either end.
        showStep();
    }

    /**
     * Keeps the step shown across a rotation, with its first node to check it against the route
     * built again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no route was shown, so a restore then starts at step 0.
        if (steps != null && !steps.isEmpty()) {
            outState.putInt(WayfindingMap.ROTATION_KEY, stepIndex);
            outState.putInt(WayfindingMap.NODE_KEY, steps.get(stepIndex).nodes.get(0).id);
        }
    }
}
