// Stand-in for ContextCompat under its renamed name `a`: the same class as ContextCompat.
package android.support.v4.content;

public class a_2 extends ContextCompat {
}
