package com.elrovex.fling;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * The media store of a device for an app of legacy storage (target SDK 23): a new row may name its
 * file by path (_data), as the older send screens do. Robolectric's media provider refuses that path,
 * as for apps of scoped storage; here the row names the same file by folder and name instead.
 */
@Implements(ContentResolver.class)
public class ShadowLegacyMediaStore extends ShadowContentResolver {

    @Implementation
    @Override
    protected Uri insert(Uri uri, ContentValues values) {
        if (!MediaStore.AUTHORITY.equals(uri.getAuthority()) || !values.containsKey(MediaStore.MediaColumns.DATA)) {
            return super.insert(uri, values);
        }
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        ContentValues named = new ContentValues(values);
        named.remove(MediaStore.MediaColumns.DATA);
        named.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        named.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.getExternalStorageDirectory().toURI().relativize(file.getParentFile().toURI()).getPath());
        return super.insert(uri, named);
    }
}
