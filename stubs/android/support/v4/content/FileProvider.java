/*
 * Stand-in for support-v4's android.support.v4.content.FileProvider (support-v4 is served only as
 * an .aar). Only getUriForFile is kept: it names a file under the app's files dir as
 * content://<authority>/files/<path relative to the files dir>. As with a provider whose only
 * configured root is the files dir, a file outside it is refused with IllegalArgumentException.
 */
package android.support.v4.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider {

    /**
     * Any authority is accepted here, while the support library throws when no provider declares
     * it.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String root;
        String path;
        try {
            root = context.getFilesDir().getCanonicalPath();
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
        if (!path.startsWith(root + File.separator)) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath("files").appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/"))
                .build();
    }
}
