package au.com.welvavan.evie.Models;

/**
 * Tells a MapHelper that its map engine has started.
 */
class MapReadyRunnable implements Runnable {

    final MapHelper owner;

    MapReadyRunnable(MapHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This marks the engine ready and draws whatever was asked before it started.
        owner.onEngineStarted();
    }
}
