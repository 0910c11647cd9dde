// Stand-in for Play Core's update options (app store, not served here): 0 flexible, 1 immediate.
package updates;

public class UpdateFlags {
    public final int type;

    private UpdateFlags(int type) {
        this.type = type;
    }

    public static UpdateFlags forType(int type) {
        return new UpdateFlags(type);
    }
}
