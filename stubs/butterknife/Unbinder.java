// Stand-in for ButterKnife's Unbinder. The code's bindings implement it under either name:
// a() (renamed) or unbind(); each hands on to the other, so a binding overrides one of them.
package butterknife;

public interface Unbinder {
    /** unbind */
    default void a() {
        unbind();
    }

    default void unbind() {
        a();
    }
}
