// Stand-in for the support library's FileProvider: AndroidX's FileProvider.
package android.support.v4.content;

public class FileProvider extends androidx.core.content.FileProvider {
}
