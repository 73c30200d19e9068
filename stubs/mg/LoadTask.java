// Stand-in for the maker's paywall library (not served): one paywall preload, as handed to the load callback.
package mg;

public final class LoadTask {

    private final String placement;

    public LoadTask(String placement) {
        this.placement = placement;
    }

    @Override
    public String toString() {
        return "LoadTask{" + placement + "}";
    }
}
