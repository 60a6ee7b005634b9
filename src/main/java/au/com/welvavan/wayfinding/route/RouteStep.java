/*
 * Holds one floor's part of a route and draws it onto that floor's image. renderBitmap loads the
 * floor picture and strokes a line through the nodes in order. It then marks the end with a
 * destination pin on the last step, or an up or down arrow on any other step, and marks the start
 * with a filled dot. All stroke widths, radii and marker sizes are multiplied by the floor's
 * scale.
 */
package au.com.welvavan.wayfinding.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import au.com.welvavan.evie.Models.BitmapUtils;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;

public class RouteStep  {

    public Floor floor;
    public boolean isLast = false;
    public boolean isFirst = false;
    /**
     * Nodes in travel order; the first gets the start dot and the last gets the end marker.
     */
    public ArrayList<Node> nodes = new ArrayList<>();
    public boolean goesUp = true; // only relevant for level change 'indicator'

    public Bitmap renderBitmap(Context context)
    {
        Bitmap bitmap = null;
        int scale = this.floor.scale;

        try {
            bitmap = BitmapUtils.loadBitmap(context, this.floor.imageName);

            if ( bitmap == null )
                return null;

        } catch ( Exception e ) {
            return null;
        }

        // With fewer than two nodes, the floor image is returned with nothing drawn on it.
        if( this.nodes.size() > 1) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);

            Paint paint = new Paint();
            // Example: scale 2 gives an 8-pixel line and a 10-pixel corner radius.
            paint.setStrokeWidth(4 * scale);
            paint.setColor(0xFF39B54A);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setPathEffect(new CornerPathEffect(5 * scale)); // rounded corners
            paint.setDither(true);

            Path path = null;

            // The first node opens the path and each later node adds a straight segment to it.
            for(Node node : nodes) {
                if( path == null ) {
                    path = new Path();
                    path.moveTo(node.x, node.y);
                } else {
                    path.lineTo(node.x, node.y);
                }
            }

            Node endNode = nodes.get(nodes.size()-1);
            path.setLastPoint(endNode.x, endNode.y);

            canvas.drawPath(path, paint);

            Paint fillPaint = new Paint();
            // The fill uses the same colour as the route line.
            fillPaint.setColor(0xFF39B54A);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);

            Paint imgPaint = new Paint();
            imgPaint.setAntiAlias(true);
            imgPaint.setDither(true);

            if (isLast) {
                Node node = nodes.get(nodes.size()-1);
                // The pin box is twice pinWidth wide and tall, with its bottom at the node, so the
                // pin stands above the point. Example: scale 2 and node (100,200) give the box
                // 70,140 to 130,200.
                int pinWidth = 15 * scale;

                Bitmap pinImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.mapping_desination);

                int left = node.x-pinWidth;
                int top = node.y-pinWidth-pinWidth;
                int right = node.x+pinWidth;
                int bottom = node.y;

                canvas.drawBitmap(pinImage, null, new RectF(left, top, right, bottom), imgPaint);
            } else {
                Node endPoint = nodes.get(nodes.size()-1);

                // The arrow is drawn in a square of side 2*endArrowRadius centred on the last
                // node.
                int endArrowRadius = 12 * scale;
                int imgId = goesUp ? R.drawable.mapping_arrow_up : R.drawable.mapping_arrow_down;
                Bitmap endImage = BitmapFactory.decodeResource(context.getResources(), imgId);

                int left = endPoint.x-endArrowRadius;
                int top = endPoint.y-endArrowRadius;
                int right =  endPoint.x+endArrowRadius;
                int bottom = endPoint.y+endArrowRadius;

                canvas.drawBitmap(endImage, null, new RectF(left, top, right, bottom), imgPaint);
            }

            // The start dot is drawn last, so it sits on top of the line's first point.
            Node beginNode = nodes.get(0);
            canvas.drawCircle(beginNode.x, beginNode.y, 5 * scale, fillPaint);
        }

        return bitmap;
    }
}
